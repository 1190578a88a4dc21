/*
 * Returns the MD5 digest of a string as lowercase hex, hashing its UTF-8 bytes so non-ASCII text
 * such as Chinese hashes the same everywhere.
 */
package app.request

import logging.Logger2
import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Hasher {

    /** 支持中文的 MD5 加密算法 */
    @JvmStatic
    fun generateHashString(s: String): String {
        return kotlin.runCatching {
            val messageDigest = MessageDigest.getInstance("MD5").also {
                it.reset()
            }.also {
                it.update(s.toByteArray(charset("UTF-8")))
            }.digest()
            StringBuffer().also { stringBuffer ->
                messageDigest.forEach {
                    // Masking with 0xff maps each signed byte to 0..255, and a single hex digit
                    // gets a leading zero, so byte 10 gives "0a" and the 16-byte digest becomes 32
                    // characters.
                    it.toInt().and(0xff).also { int ->
                        if (Integer.toHexString(int).length == 1) {
                            stringBuffer.append("0").append(Integer.toHexString(int))
                        } else {
                            stringBuffer.append(Integer.toHexString(int))
                        }
                    }
                }
            }.toString()
        }.getOrElse {
            // Any exception is logged and an empty string is returned.
            Logger2.w(it, "getMD5HashString failed")
            ""
        }
    }
}
