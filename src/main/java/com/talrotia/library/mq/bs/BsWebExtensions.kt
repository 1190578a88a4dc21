/*
 * Converts a string to UTF-8 bytes, optionally URL-encoding it first, and returns null after
 * logging a warning when any step throws.
 */
package com.talrotia.library.mq.bs

import android.os.Build
import logging.Logger
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun String.encodeToByteArray(isRequireUrlEncode: Boolean = false): ByteArray? = runCatching {
    if (isRequireUrlEncode)
        // The Charset overload of URLEncoder.encode exists only from API 33, so older devices pass
        // the charset name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            URLEncoder.encode(this, StandardCharsets.UTF_8).toByteArray(Charsets.UTF_8)
        else
            URLEncoder.encode(this, "UTF-8").toByteArray(Charsets.UTF_8)
    else
        this.toByteArray(Charsets.UTF_8)
}.onFailure {
    Logger.tag("BsWebExtensions").w(it, "encodeToByte $this")
}.getOrNull()
