/*
 * Turns a string into bytes, optionally URL-encoding it first as UTF-8; any failure is logged and
 * yields null instead of throwing.
 */
package com.talrotia.library.mq.bs

import android.os.Build
import logging.Logger
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun String.encodeToByteArray(isRequireUrlEncode: Boolean = false): ByteArray? =
    runCatching {
        if (isRequireUrlEncode) {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                URLEncoder.encode(this, StandardCharsets.UTF_8)
            } else {
                @Suppress("DEPRECATION")
                URLEncoder.encode(this, "UTF-8")
            }).toByteArray()
        } else {
            toByteArray()
        }
    }.onFailure {
        Logger.tag("BsWebExtensions").w(it, "encodeToByte $this")
    }.getOrNull()
