package com.dorravio.android.request

import java.net.URLDecoder

/**
 * @return Decoded URL
 * @see [URLEncoder]
 */
fun String.urlDecode(): String = runCatching {
    // If decoding throws, for example on a malformed % escape, the input string is returned
    // unchanged; "+" decodes to a space.
    URLDecoder.decode(
        this,
        "UTF-8"
    )
}.getOrNull() ?: this
