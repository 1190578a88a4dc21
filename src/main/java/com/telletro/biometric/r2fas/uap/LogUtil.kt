/*
 * Wraps android.util.Log behind a single printLog switch, through static methods and a Builder
 * that keeps its tag for later calls.
 */
package com.telletro.biometric.r2fas.uap

import android.util.Log

object LogUtil {
    /**
     * Because this is a compile-time false, every method returns without logging. Callers still
     * build their message strings before calling.
     */
    private const val printLog = false

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (printLog) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (printLog) {
            Log.e(tag, msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (printLog) {
            Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun tag(tag: String): Builder {
        return Builder(tag)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (printLog) {
            Log.w(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String, error: Exception) {
        if (printLog) {
            Log.e(tag, msg, error)
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String, t: Throwable) {
        if (printLog) {
            Log.w(tag, msg, t)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable) {
        if (printLog) {
            // The throwable is wrapped in a new Exception, so the logged trace shows the wrapper
            // with the original throwable as its cause.
            Log.e(tag, msg, Exception(throwable))
        }
    }

    /**
     * Holds a fixed tag so that each call passes only the message.
     */
    class Builder(private val tag: String) {
        fun d(msg: String) {
            if (printLog) {
                Log.d(tag, msg)
            }
        }

        fun e(msg: String) {
            if (printLog) {
                Log.e(tag, msg)
            }
        }

        fun i(msg: String) {
            if (printLog) {
                Log.i(tag, msg)
            }
        }

        /**
         * Returns a new Builder, and this one keeps its tag. For example, tag("A").tag("B") logs
         * under "A_B".
         */
        fun tag(tag: String): Builder {
            return Builder(this.tag + "_" + tag)
        }

        fun w(msg: String) {
            if (printLog) {
                Log.w(tag, msg)
            }
        }

        fun e(msg: String, error: Exception) {
            if (printLog) {
                Log.e(tag, msg, error)
            }
        }

        fun w(msg: String, t: Throwable) {
            if (printLog) {
                Log.w(tag, msg, t)
            }
        }
    }
}
