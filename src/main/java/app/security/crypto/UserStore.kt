/*
 * Declares storage of per-user biometric tokens and their IVs, looked up by username; saveUser
 * reports success as a Boolean.
 */
package app.security.crypto

interface UserStore {
    interface UserRecord {
        fun getIv(): String
        fun getBiometricToken(): String
        fun getUsername(): String
    }

    fun getUserToken(username: String): String

    fun getUserIV(username: String): String?

    fun saveUser(username: String?, biometricToken: String?, iv: String?): Boolean
}
