/*
 * A flag-based lock whose tryLock and unlock each succeed only from the opposite state and throw
 * otherwise; startCountDown arms a timer that releases the lock after lockTimeInMillisecond,
 * sharing the atomic flag with callers.
 */
package com.dorravio.android.talrotia.reconnect

import app.timer.TickingCountDownTimer
import java.util.concurrent.atomic.AtomicBoolean

class CustomLock(
    private val lockTimeInMillisecond: Long,
    initialValue: Boolean
) {
    private val locked = AtomicBoolean(initialValue)
    private var timer: TickingCountDownTimer? = null

    sealed class CustomLockException(message: String): Exception(message) {
        data object LockFailedException: CustomLockException("tryLock failed")

        data object UnlockFailedException: CustomLockException("unlock failed")
    }

    fun startCountDown() {
        // Cancelling first means only the most recent countdown can release the lock.
        timer?.cancel()

        timer = TickingCountDownTimer(
            millisInFuture = lockTimeInMillisecond,
            onTickCallback = ::ignoreTick,
            onFinishCallback = { unlockQuietly() }
        )

        timer?.start()
    }

    @Throws(CustomLockException.LockFailedException::class)
    fun tryLock(): Boolean {
        if (locked.compareAndSet(false, true)) {
            return true
        } else {
            // Never returns false: a held lock surfaces as this exception.
            throw CustomLockException.LockFailedException
        }
    }

    @Throws(CustomLockException.UnlockFailedException::class)
    fun unlock(): Boolean {
        if (locked.compareAndSet(true, false)) {
            return true
        } else {
            throw CustomLockException.UnlockFailedException
        }
    }

    private fun ignoreTick(milliSecondsRemaining: Long) {}

    private fun unlockQuietly() {
        // If the lock was already released, the UnlockFailedException is swallowed.
        runCatching { unlock() }
    }
}
