/*
 * Collects SDK operation callbacks as formatted text blocks so they can be read back later as one
 * string. onComplete and onFailure each append one block to an in-memory list. snapshot joins the
 * blocks with a dashed separator, and clear empties the list. These four methods are synchronized
 * on the instance, so callbacks from other threads cannot interleave with a read. Values are
 * rendered as pretty-printed JSON where possible.
 */
package app.dorsadex

import com.google.gson.GsonBuilder
import com.dorrotro.android.client.appsdk.AppSDKException
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener
import com.dorrotro.android.client.appsdk_plus.OperationResultListener
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap

class EventLogger : IOperationResultListener {
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Grows without limit until clear is called.
     */
    private val events = mutableListOf<String>()

    @Synchronized
    fun clear() {
        events.clear()
    }

    @Synchronized
    override fun onComplete(
        operation: OperationResultListener.ListenerOperationType,
        result: IOperationResultListener.OperationData?,
        extras: HashMap<String, String>?
    ) {
        events += buildString {
            appendLine("OperationResultListener.onComplete")
            appendLine("operation=$operation")
            appendLine("result=${toJson(result)}")
            // The last line uses append, not appendLine, so blocks joined by snapshot carry no
            // trailing newline.
            append("extras=${toJson(extras)}")
        }
    }

    @Synchronized
    override fun onFailure(
        operation: OperationResultListener.ListenerOperationType,
        exception: RuntimeException?,
        extras: HashMap<String, String>?
    ) {
        events += buildString {
            appendLine("OperationResultListener.onFailure")
            appendLine("operation=$operation")
            appendLine("extras=${toJson(extras)}")
            append(formatThrowable(exception))
        }
    }

    @Synchronized
    fun snapshot(): String {
        return if (events.isEmpty()) {
            "(no OperationResultListener events)"
        } else {
            // Blank lines around the dashes separate events in the output.
            events.joinToString("\n\n-----\n\n")
        }
    }

    private fun toJson(value: Any?): String {
        return try {
            gson.toJson(value)
        } catch (t: Throwable) {
            // Falls back to toString, so a value Gson cannot serialize is still recorded, with the
            // failure message appended.
            value.toString() + " (JSON serialization failed: ${t.message})"
        }
    }

    fun formatThrowable(throwable: Throwable?): String {
        return buildString {
            if (throwable == null) {
                append("throwable=null")
                // A null exception yields the single line throwable=null with no stack trace.
                return@buildString
            }
            appendLine("exceptionClass=${throwable.javaClass.name}")
            appendLine("message=${throwable.message}")
            if (throwable is AppSDKException) {
                appendLine("resultType=${throwable.resultType}")
                appendLine("subSystem=${throwable.subSystem}")
                appendLine("additionalData=${toJson(throwable.additionalData)}")
            }
            appendLine("stackTrace=")
            // printStackTrace writes the full trace, including causes, into the writer, and its
            // text is appended.
            append(StringWriter().also { writer ->
                throwable.printStackTrace(PrintWriter(writer))
            })
        }
    }
}
