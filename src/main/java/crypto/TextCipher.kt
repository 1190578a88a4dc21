/*
 * Gives TripleDesCipher a key obtained from AesDecryptor.getKey and exposes encode and decode over
 * internalEncode and internalDecode with that key. A single shared instance is created eagerly in
 * the companion object and returned by getInstance.
 */
package crypto

import app.crypto2.AesDecryptor

class TextCipher: TripleDesCipher() {

    override fun getSecretKey(): String {
        return AesDecryptor.getKey(
            "pwtdAMpaVQQIDSPlCOSrc40EZDBcEZUF6b88oC/LMGoSpDICXzp9UNXjbexkYONZ95wbw6jW4j67cg73f7FY3/7jxL7vAdfUnsimcJb4MXm31f8B7AqyGcI=")
    }

    @Throws(Exception::class)
    fun encode(plainText: String): String {
        return internalEncode(getSecretKey(), plainText)
    }

    @Throws(Exception::class)
    fun decode(encryptedText: String): String {
        return internalDecode(getSecretKey(), encryptedText)
    }

    companion object {
        @JvmField
        val instance: TextCipher = TextCipher()

        @JvmStatic
        fun getInstance(): TextCipher = instance
    }
}
