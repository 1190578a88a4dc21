/*
 * A singleton over TripleDesCipher whose encode and decode both pass the key from getSecretKey to
 * the parent's internal routines.
 */
package app.crypto3

import app.crypto2.KeyDecryptor

class EncryptedTextCodec : TripleDesCipher() {

    companion object EncryptedTextCodecHolder {

        private var INSTANCE: EncryptedTextCodec? = null

        fun getInstance(): EncryptedTextCodec {
            // Created on first use and reused after that.
            return INSTANCE ?: EncryptedTextCodec().also { INSTANCE = it }
        }
    }

    @Throws(Exception::class)
    fun decode(encryptedText: String): String {
        return internalDecode(getSecretKey(), encryptedText)
    }

    @Throws(Exception::class)
    fun encode(plainText: String): String {
        return internalEncode(getSecretKey(), plainText)
    }

    /**
     * Runs the stored string through KeyDecryptor.getKey on every call and does not cache the
     * result.
     */
    override fun getSecretKey(): String {
        val key = "pwtdAMpaVQQIDSPlCOSrc40EZDBcEZUF6b88oC/LMGoSpDICXzp9UNXjbexkYONZ95wbw6jW4j67cg73f7FY3/7jxL7vAdfUnsimcJb4MXm31f8B7AqyGcI="
        return KeyDecryptor.getKey(key)
    }
}
