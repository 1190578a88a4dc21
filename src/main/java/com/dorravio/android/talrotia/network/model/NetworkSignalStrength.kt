/*
 * Lists signal levels from EXCELLENT down to NONE, with UNKNOWN declared last.
 */
package com.dorravio.android.talrotia.network.model

enum class NetworkSignalStrength {
    EXCELLENT,
    GOOD,
    FAIR,
    WEAK,
    NONE,
    UNKNOWN,
}
