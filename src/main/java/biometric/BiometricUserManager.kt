package biometric

/**
 * The store of users who turned on biometric login: each keeps the encrypted biometric token and
 * the IV it was encrypted with.
 */
interface BiometricUserManager {
    interface UserRecord {
        val username: String
        val biometricToken: String
        val iv: String
    }

    fun saveUser(username: String, biometricToken: String, iv: String): Boolean

    fun getUserToken(username: String): String?

    fun getUserIV(username: String): String?
}
