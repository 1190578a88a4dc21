/*
 * Decrypts Base64 text with AES/GCM under a key and IV built from fixed strings. decryptRepeatedly
 * runs that decryption in up to three passes, and getKey simply forwards to it.
 */
package app.crypto2

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {

    fun decryptAes(encryptedText: String): String {
        val key = "AES_KEY_PLACEHOLDER"
        val iv = "AES_IV_PLACEHOLDER"
        val cipher =
            Cipher.getInstance("AES/GCM/NoPadding")
        val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
        val ivParameterSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        // The input is Base64-decoded first; in GCM mode doFinal also verifies the authentication
        // tag and throws on a mismatch.
        val deEncrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT))
        return String(deEncrypted, Charsets.UTF_8)
    }

    fun decryptRepeatedly(encryptedText: String): String {
        val repeatTimes = "3".toIntOrNull() ?: 3
        var current = encryptedText
        // a failed pass keeps the previous text
        repeat(repeatTimes) {
            // Each pass feeds the last result back in; for example, text encrypted twice is plain
            // after two passes, and if the third pass throws, that text is kept.
            current = runCatching { decryptAes(current) }.getOrDefault(current)
        }
        return current
    }

    fun getKey(key: String): String {
        return decryptRepeatedly(key)
    }
}
