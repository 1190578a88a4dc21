/*
 * Decodes a URL-encoded string as UTF-8 and returns the input unchanged on any failure.
 */
package app.network

import java.net.URLDecoder

fun String.urlDecode(): String = try {
    URLDecoder.decode(this, "UTF-8")
} catch (e: Throwable) {
    this
}
