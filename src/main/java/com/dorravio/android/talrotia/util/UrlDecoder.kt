/*
 * URL-decodes nullable strings as UTF-8 and returns the input unchanged when decoding throws.
 * turnUnicode also converts literal backslash-n pairs into newlines.
 */
package com.dorravio.android.talrotia.util

import android.os.Build
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

fun String?.turnUnicode(): String? {
  return runCatching {
    var result = urlDecode()
    if (result != null && result.contains("\\n")) {
      result = result.replace("\\n", "\n")
    }
    result
  }.getOrNull() ?: this
}

fun String?.urlDecode(): String? {
  // A null receiver makes decode throw, which is caught, so null comes back.
  return runCatching {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      URLDecoder.decode(this, StandardCharsets.UTF_8)
    } else {
      URLDecoder.decode(this, "UTF-8")
    }
  }.getOrNull() ?: this
}
