/*
 * Single-method callback that reports whether an operation succeeded, so callers can pass a Kotlin
 * lambda.
 */
package com.talrotia.library.android.util

fun interface BooleanResultListener {
    fun onResult(isSuccess: Boolean)
}
