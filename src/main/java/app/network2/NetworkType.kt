/*
 * Models a network connection as one of four cases, where only the Wifi case carries a signal
 * strength.
 */
package app.network2

import com.dorravio.android.talrotia.network.model.NetworkSignalStrength

sealed class NetworkType {
    data class Wifi(
        val strength: NetworkSignalStrength,
    ) : NetworkType()
    data object Cellular : NetworkType()
    data object None : NetworkType()
    data object Other : NetworkType()
}
