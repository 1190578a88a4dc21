package app.network

import java.io.IOException
import logging.Logger2
import okhttp3.Call
import okhttp3.EventListener

class HttpEventLogger : EventListener() {
    /**
     * Stays -1 until the first callStart. Elapsed time is measured from the latest callStart seen
     * by this listener.
     */
    private var callStartNanos: Long = -1

    fun logEvent(name: String, hash: Int, url: String) {
        val nowNanos = System.nanoTime()
        if (name == "callStart") callStartNanos = nowNanos
        // A call that ends 1.5 s after its start logs "1.50000 callEnd(url)".
        val elapsedNanos = nowNanos - callStartNanos
        // The call's hash is part of the tag, so lines from one call can be grouped.
        Logger2.AppLogger.tag("http_elapsed_$hash")
            .d("%.5f %s(%s)%n", elapsedNanos / 1000000000f, name, url)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        logEvent("callEnd", call.hashCode(), call.request().url.toString())
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        logEvent("callFailed", call.hashCode(), call.request().url.toString())
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        call.request().url.toString().run {
            logEvent("callStart", call.hashCode(), call.request().url.toString())
        }
    }

    override fun canceled(call: Call) {
        super.canceled(call)
        logEvent("canceled", call.hashCode(), call.request().url.toString())
    }

    companion object
}
