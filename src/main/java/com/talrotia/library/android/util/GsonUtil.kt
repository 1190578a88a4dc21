/*
 * Holds one shared lenient Gson that serializes and deserializes only fields marked with @Expose.
 */
package com.talrotia.library.android.util

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness

@Keep
object GsonUtil {
    private val _gson: Gson = GsonBuilder().setStrictness(Strictness.LENIENT)
        .excludeFieldsWithoutExposeAnnotation()
        .create()

    @JvmStatic
    val gson: Gson
        get() = _gson
}
