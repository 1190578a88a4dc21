/*
 * Decrypts a Base64 string with AES in GCM mode, using a fixed key and IV taken as UTF-8 bytes,
 * and repeats the decryption over several layers.
 */
package app.crypto2

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object KeyDecryptor {

    private fun decryptAes(s: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            "<AES_KEY_PLACEHOLDER>".toByteArray(Charsets.UTF_8).let { SecretKeySpec(it, "AES") },
            "<AES_IV_PLACEHOLDER>".toByteArray(Charsets.UTF_8).let { IvParameterSpec(it) }
        )
        return cipher.doFinal(Base64.decode(s, Base64.DEFAULT)).let { String(it, Charsets.UTF_8) }
    }

    private fun decryptLayers(s: String): String {
        var result = s
        // Runs three passes, each on the latest successful output; a pass that throws keeps the
        // current value, and the loop goes on.
        for (i in 0 until ("3".toIntOrNull() ?: 3)) {
            runCatching { decryptAes(result) }
                .onSuccess { result = it }
        }
        return result
    }

    /**
     * 取得金鑰：最多解密三次，解密失敗時保留前一次的結果。
     *
     * @param key 密文
     * @return 解密後的金鑰
     */
    fun getKey(key: String) = decryptLayers(key)

}
