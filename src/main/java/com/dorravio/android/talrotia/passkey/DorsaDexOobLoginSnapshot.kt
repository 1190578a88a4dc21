/*
 * Immutable state for one out-of-band login: a phase plus optional message, result and error text,
 * where the no-argument form means IDLE with everything null.
 */
package com.dorravio.android.talrotia.passkey

data class DorsaDexOobLoginSnapshot(
    val phase: Phase = Phase.IDLE,
    val messageType: String? = null,
    val rawMessage: String? = null,
    val resultType: String? = null,
    val refId: String? = null,
    val operation: String? = null,
    val errorClass: String? = null,
    val errorMessage: String? = null,
) {
    enum class Phase {
        IDLE,
        QR_DETECTED,
        COMPLETED,
        INITIALIZATION_FAILURE,
    }
}
