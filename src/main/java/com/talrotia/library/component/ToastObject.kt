/*
 * Internal contract exposing two Runnable actions and a mutable Long duration, kept from code
 * shrinking.
 */
package com.talrotia.library.component

import androidx.annotation.Keep

@Keep
internal interface ToastObject {
    val mShow: Runnable
    val mHide: Runnable
    var mDuration: Long
}
