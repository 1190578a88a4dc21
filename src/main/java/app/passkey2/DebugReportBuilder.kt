/*
 * Builds plain-text diagnostic reports for OOB QR authentication. buildDebugReport places the
 * caller's status, payload and snapshot text under fixed headers, together with a DeviceReport for
 * the context and the current EventLog snapshot. formatSnapshot renders a DorsaDexOobLoginSnapshot
 * as key=value lines.
 */
package app.passkey2

import android.content.Context
import app.dorsadex.DeviceReport
import app.dorsadex.EventLog
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginSnapshot

object DebugReportBuilder {
    internal fun buildDebugReport(
        context: Context,
        status: String,
        payload: String,
        snapshot: String,
    ): String {
        val environmentReport = DeviceReport.create(context)
        // The trace is captured when the report is built, so it holds events logged up to this
        // call.
        val traceSnapshot = EventLog.snapshot()
        return buildString {
            appendLine("=== RESULT ===")
            appendLine("operation=OOB_QR_AUTHENTICATION")
            appendLine("status=$status")
            appendLine(payload)
            appendLine()
            appendLine("=== ENVIRONMENT ===")
            appendLine(environmentReport)
            appendLine()
            appendLine("=== SDK CALLBACK EVENTS ===")
            appendLine(snapshot)
            appendLine()
            appendLine("=== OOB / UAF / REST TRACE ===")
            // append rather than appendLine, so the report ends without a trailing newline.
            append(traceSnapshot)
        }
    }

    internal fun formatSnapshot(snapshot: com.dorravio.android.talrotia.passkey.DorsaDexOobLoginSnapshot): String {
        return buildString {
            appendLine("messageType=${snapshot.messageType}")
            appendLine("operation=${snapshot.operation}")
            appendLine("resultType=${snapshot.resultType}")
            appendLine("refId=${snapshot.refId}")
            appendLine("rawQrMessage=${snapshot.rawMessage}")
            appendLine("errorClass=${snapshot.errorClass}")
            // The last field has no trailing newline, unlike the lines above it.
            append("errorMessage=${snapshot.errorMessage}")
        }
    }
}
