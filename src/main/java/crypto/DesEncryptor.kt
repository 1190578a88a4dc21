/*
 * Encrypts text with Triple DES under a key that AesDecryptor.getKey derives from a fixed string.
 * The text is first space-padded to a multiple of eight characters. The cipher bytes are then
 * mapped one-to-one into characters and URL-encoded. encrypt chains getEncryptionKey into
 * encryptDesEde, and any exception inside encryptDesEde becomes a null result.
 */
package crypto

import app.crypto2.AesDecryptor

import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object DesEncryptor {

    private const val BLOCK_SIZE = 8

    fun padToBlockSize(input: String): String {
        val sb = StringBuffer()
        sb.append(input)
        // Example: "abc" has length 3, so 8 - 3 = 5 spaces are added to reach 8. A length that is
        // already a multiple of 8 gets no padding.
        if (input.length % BLOCK_SIZE != 0) {
            val paddingLength: Int = BLOCK_SIZE - (input.length % BLOCK_SIZE)
            for (i in 0 until paddingLength) {
                sb.append(" ")
            }
        }
        return sb.toString()
    }

    fun getEncryptionKey(): String = AesDecryptor.getKey(
        "5x18AM0sXhY5HRmkC9uJVIETIyF3ENZm65c7wSeBEnQAwC0EQjkwV8y4DoYuS8Ea7pcH7PPM8nWDCw63fPJWyY2Nn7KYIeic4nMBE7vKD89izJqdfIps/yTHwNCeUrQttezw5CGNYNjA5Jx3kqJ4EtV4ijFyOw=="
    )

    fun encryptDesEde(key: String, plainText: String): String? {
        return runCatching {
            val cipher = Cipher.getInstance("DESede/ECB/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.ISO_8859_1), "DESede"))
            val paddedText = padToBlockSize(plainText)
            val plainTextBytes = paddedText.toByteArray(Charsets.UTF_8)
            val cipherText: ByteArray = cipher.doFinal(plainTextBytes)
            // ISO-8859-1 maps each byte value 0–255 to exactly one character, so the cipher bytes
            // survive the trip into a String before URL encoding.
            val encodedText = String(cipherText, Charsets.ISO_8859_1)
            URLEncoder.encode(encodedText, "UTF-8")
        }.getOrNull()
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String): String? {
        return encryptDesEde(
            key = getEncryptionKey(),
            plainText = plainText
        )
    }

}
