/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters, or
 * an empty string on error.
 */
package app.request.util

import timber.log.Timber
import java.nio.charset.Charset
import java.security.MessageDigest

object Md5HashUtil {
    /**
     * 对字符串进行通用MD5加密
     * @param s 要加密的字符串
     * @return 加密后的MD5字串，加密失败返回空字符串
     */
    @JvmStatic
    fun generateHashString(s: String): String {
        return try {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            md5.reset()
            val charset = charset("UTF-8")
            val data = s.toByteArray(charset)
            md5.update(data)
            val digest = md5.digest()
            val hexStringBuffer = StringBuffer()
            for (b: Byte in digest) {
                // Masks the sign-extended byte to 0..255, e.g. -1 becomes 255, written as ff.
                val i: Int = b.toInt() and 0x000000FF
                // Single-digit values get a leading zero, e.g. 10 becomes 0a, keeping two
                // characters per byte.
                if (i.toString(16).length == 1) {
                    hexStringBuffer.append("0")
                    hexStringBuffer.append(i.toString(16))
                } else {
                    hexStringBuffer.append(i.toString(16))
                }
            }
            hexStringBuffer.toString()
        } catch (tr: Throwable) {
            Timber.w(tr, "getMD5HashString failed")
            ""
        }
    }
}
