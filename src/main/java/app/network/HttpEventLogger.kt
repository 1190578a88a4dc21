/*
 * Logs the timing of each OkHttp call at debug level, tagged with the call's hash code. callStart
 * records a start time. Later events log the seconds elapsed since that start. callEnd and
 * callFailed also drop the entry, while canceled reads it and leaves it in place.
 */
package app.network

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import logging.Logger2
import okhttp3.Call
import okhttp3.EventListener

class HttpEventLogger : EventListener() {
    /**
     * Each call's callStart time, by the call's hash, until its callEnd or callFailed.
     */
    private val callStartNanos = ConcurrentHashMap<Int, Long>()

    fun logEvent(name: String, hash: Int, url: String) {
        val nowNanos = System.nanoTime()
        if (name == "callStart") callStartNanos[hash] = nowNanos
        val startNanos = if (name == "callEnd" || name == "callFailed") callStartNanos.remove(hash) else callStartNanos[hash]
        // If no start was recorded, the start falls back to now, so the logged time is 0.
        val elapsedNanos = nowNanos - (startNanos ?: nowNanos)
        // Nanoseconds are divided by 1e9 to give seconds. For example, a callEnd 250,000,000 ns
        // after callStart logs 0.25000 callEnd(url).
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
