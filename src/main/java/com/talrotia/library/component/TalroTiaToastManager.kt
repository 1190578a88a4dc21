/*
 * Shows queued toasts one after another on the main looper. addToast enqueues a toast and starts a
 * cycle if none is running, using currentID as a 0/1 running flag. Each cycle shows the head of
 * the queue and schedules its hide and the next cycle after that toast's duration.
 */
package com.talrotia.library.component

import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

@Keep
object TalroTiaToastManager {

    @JvmStatic
    private val toastHandler = Handler(Looper.getMainLooper())
    @JvmStatic
    private val currentID = AtomicInteger(0)
    @JvmStatic
    private val toastQueue: BlockingQueue<ToastObject> = LinkedBlockingDeque()

    @JvmStatic
    private val mActivate = Runnable { activeQueue() }

    @JvmStatic
    private fun activeQueue() {
        val t = toastQueue.poll()
        if (t != null) {
            toastHandler.post(t.mShow)
            toastHandler.postDelayed(t.mHide, t.mDuration)
            toastHandler.postDelayed(mActivate, t.mDuration)
        } else {
            // An empty queue ends the cycle by setting the flag back to 0; the recheck restarts it
            // for a toast offered between the poll and the decrement.
            currentID.decrementAndGet()
            if (!toastQueue.isEmpty() && currentID.compareAndSet(0, 1)) {
                toastHandler.post(mActivate)
            }
        }
    }

    @JvmStatic
    fun clear() {
        // Removes only waiting toasts, so one already on screen still hides on schedule.
        toastQueue.clear()
    }

    internal fun addToast(toast: ToastObject) {
        toastQueue.offer(toast)
        if (currentID.compareAndSet(0, 1)) {
            toastHandler.post(mActivate)
        }
    }

}
