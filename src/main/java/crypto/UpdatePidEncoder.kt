/*
 * A TripleDesCipher subclass whose key comes from AesDecryptor.getKey. verifyPackage encodes a
 * package name with that key and compares the result with the fixed value from getPidSeed.
 * encodeUpdatePID encodes with its own literal key string instead.
 */
package crypto

import app.crypto2.AesDecryptor

class UpdatePidEncoder: TripleDesCipher() {

    override fun getSecretKey(): String {
        return AesDecryptor.getKey(
            "pDBsOcoXVg45IT+BBsqdQooVXnNtVMoV764Fmy+qK0ILpi0jQhBuc8zOac51RclD+6hsm/GX+TqqMSD2e+dCyYP3tryGDfyc4nMBE7ubJJdA+dqhatlwpWbW+cziCq0PmJXW5CGN4Px4IgfR0+vovIEFqiB0Tg==")
    }

    fun getPidSeed(): String {
        return "fb31d5e5217f436baf7bbf65b5e2086da98c25aa79cef1342351c45c0cfc99ca"
    }

    @Throws(Exception::class)
    fun encodeUpdatePID(pid: String): String {
        return internalEncode("PID_SECRET_KEY_PLACEHOLDER", pid)
    }

    @Throws(Exception::class)
    fun verifyPackage(packageName: String): Boolean {
        return getPidSeed() == internalEncode(getSecretKey(), packageName)
    }

    companion object {
        private var instance: UpdatePidEncoder? = null

        @JvmStatic
        fun getInstance(): UpdatePidEncoder {
            // The instance is created on the first call and the same one is returned afterwards.
            if (instance == null) {
                instance =
                    UpdatePidEncoder()
            }
            return instance!!
        }
    }
}
