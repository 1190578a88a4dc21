/*
 * Runs blocks off or on the main thread. launchInThread starts a new thread for each call, while
 * launchInUIThread and postDelay queue work on one Handler tied to the main looper.
 */
package com.talrotia.library.utilities

import android.os.Handler
import android.os.Looper

object ThreadUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun launchInThread(block: () -> Unit) {
        object : Thread() {
            override fun run() {
                block()
            }
        }.start()
    }

    @JvmStatic
    fun launchInUIThread(callback: () -> Unit) {
        mainHandler.post {
            // The labelled lambda is invoked at once, so the posted task just calls callback on
            // the main thread.
            block@{
                callback()
            }()
        }
    }

    @JvmStatic
    fun postDelay(delayInMillisecond: Long, block: () -> Unit) {
        mainHandler.postDelayed(
            {
                runDelayedBlock {
                    block()
                }
            },
            delayInMillisecond
        )
    }

    private fun runDelayedBlock(action: () -> Unit) {
        action()
    }
}
