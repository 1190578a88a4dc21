/*
 * Holds the latest state of an out-of-band login in one process-wide snapshot and pushes each
 * change to registered listeners. Each event method first records an EventLog entry, then derives
 * a new snapshot from the current one with copy and hands it to updateSnapshot, which stores it
 * and calls every listener on the caller's thread. addListener replays the current snapshot at
 * once, and reset returns to the all-default IDLE state without logging.
 */
package com.dorravio.android.talrotia.passkey

import app.dorsadex.EventLog
import java.util.concurrent.CopyOnWriteArraySet

object DorsaDexOobLoginMonitor {
    /**
     * Iteration works on a copy of the set, so a listener may remove itself during notification;
     * removal matches by instance, so callers must pass the same lambda they added.
     */
    private val listeners = CopyOnWriteArraySet<(DorsaDexOobLoginSnapshot) -> Unit>()
    @Volatile
    var snapshot: DorsaDexOobLoginSnapshot = DorsaDexOobLoginSnapshot()
        private set

    fun addListener(listener: (DorsaDexOobLoginSnapshot) -> Unit) {
        listeners.add(listener)
        listener(snapshot)
    }

    fun removeListener(listener: (DorsaDexOobLoginSnapshot) -> Unit) {
        listeners.remove(listener)
    }

    fun reset() {
        updateSnapshot(DorsaDexOobLoginSnapshot())
    }

    fun onMessageReceived(
        messageType: String?,
        rawMessage: String?,
    ) {
        EventLog.record(
            name = "DorsaDex OOB QR message received",
            value = linkedMapOf(
                "messageType" to messageType,
                "rawMessage" to rawMessage,
            ),
        )
        // Result and error fields from an earlier run are cleared so a new QR scan starts from a
        // blank outcome.
        updateSnapshot(
            snapshot.copy(
                phase = DorsaDexOobLoginSnapshot.Phase.QR_DETECTED,
                messageType = messageType,
                rawMessage = rawMessage,
                resultType = null,
                refId = null,
                operation = null,
                errorClass = null,
                errorMessage = null,
            ),
        )
    }

    fun onCompleted(
        resultType: String?,
        refId: String?,
        operation: String?,
    ) {
        EventLog.record(
            name = "DorsaDex OOB operation completed",
            value = linkedMapOf(
                "resultType" to resultType,
                "refId" to refId,
                "operation" to operation,
            ),
        )
        // messageType and rawMessage from the QR step carry over, so a completed snapshot still
        // shows which message started it.
        updateSnapshot(
            snapshot.copy(
                phase = DorsaDexOobLoginSnapshot.Phase.COMPLETED,
                resultType = resultType,
                refId = refId,
                operation = operation,
                errorClass = null,
                errorMessage = null,
            ),
        )
    }

    fun onInitializationFailure(error: Throwable) {
        EventLog.record(
            name = "DorsaDex OOB initialization failure",
            value = linkedMapOf(
                "errorClass" to error.javaClass.name,
                "errorMessage" to error.message,
            ),
        )
        updateSnapshot(
            snapshot.copy(
                phase = DorsaDexOobLoginSnapshot.Phase.INITIALIZATION_FAILURE,
                errorClass = error.javaClass.name,
                errorMessage = error.message,
            ),
        )
    }

    private fun updateSnapshot(newSnapshot: DorsaDexOobLoginSnapshot) {
        snapshot = newSnapshot
        listeners.forEach { it(newSnapshot) }
    }
}
