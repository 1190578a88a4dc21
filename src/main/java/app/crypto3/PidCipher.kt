/*
 * A singleton over TripleDesCipher that encodes PID strings and checks a package name by encoding
 * it with getSecretKey and comparing the result to a fixed string.
 */
package app.crypto3

import app.crypto2.KeyDecryptor

class PidCipher : TripleDesCipher() {

    companion object PidCipherHolder {

        private var INSTANCE: PidCipher? = null

        @JvmStatic
        fun getInstance(): PidCipher {
            return INSTANCE ?: PidCipher().also { INSTANCE = it }
        }
    }

    @Throws(Exception::class)
    fun encodeUpdatePID(pid: String): String {
        return internalEncode("PID_KEY_PLACEHOLDER", pid)
    }

    override fun getSecretKey(): String {
        val key = "pDBsOcoXVg45IT+BBsqdQooVXnNtVMoV764Fmy+qK0ILpi0jQhBuc8zOac51RclD+6hsm/GX+TqqMSD2e+dCyYP3tryGDfyc4nMBE7ubJJdA+dqhatlwpWbW+cziCq0PmJXW5CGN4Px4IgfR0+vovIEFqiB0Tg=="
        return KeyDecryptor.getKey(key)
    }

    @Throws(Exception::class)
    fun verifyPackage(packageName: String): Boolean {
        val firstHash = this.expectedPackageHash()
        val secondHash = internalEncode(getSecretKey(), packageName)
        val isPackageCorrect = firstHash == secondHash
        return isPackageCorrect
    }

    private fun expectedPackageHash(): String {
        return "fb31d5e5217f436baf7bbf65b5e2086da98c25aa79cef1342351c45c0cfc99ca"
    }
}
