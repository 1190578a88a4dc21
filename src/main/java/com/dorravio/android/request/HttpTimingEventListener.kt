/*
 * Logs each OkHttp call event with the seconds since that call started, under a debug tag built
 * from the call's hash code. callStart stores the start time for the call, callEnd and callFailed
 * remove it, and canceled only reads it.
 */
package com.dorravio.android.request

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.EventListener
import timber.log.Timber

/**
 * Logs the time of each call event in seconds since that call's callStart.
 */
class HttpTimingEventListener : EventListener() {
    companion object

    @Volatile
    private var callStartNanos: Long = -1
    private val callStartNanosByCall = ConcurrentHashMap<Int, Long>()

    private fun logEvent(
        eventName: String,
        callId: Int,
        url: String,
    ) {
        val nowNanos = System.nanoTime()
        if (eventName == "callStart") {
            callStartNanos = nowNanos
            callStartNanosByCall[callId] = nowNanos
        }
        // End events remove the entry so finished calls don't stay in the map.
        val startNanos = if (eventName == "callEnd" || eventName == "callFailed") {
            callStartNanosByCall.remove(callId)
        } else {
            callStartNanosByCall[callId]
        } ?: callStartNanos
        // For example, a start at 1,000,000,000 ns and an event at 1,250,000,000 ns logs 0.25000.
        val elapsedNanos = nowNanos - startNanos
        Timber.tag("http_elapsed_${callId}").d(
            "%.5f %s(%s)%n",
            elapsedNanos / 1000000000f,
            eventName,
            url,
        )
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
        call.request().url.toString()
        logEvent("callStart", call.hashCode(), call.request().url.toString())
    }

    override fun canceled(call: Call) {
        super.canceled(call)
        logEvent("canceled", call.hashCode(), call.request().url.toString())
    }
}
