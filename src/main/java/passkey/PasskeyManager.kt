/*
 * Gives blocking access to passkey tokens cached per username, backed by a repository over a data
 * store taken from the context. Each method first rejects a null or empty username, then runs the
 * suspending repository call inside runBlocking. Callers therefore wait on the current thread
 * until the store answers.
 */
package passkey

import android.content.Context
import com.dorravio.android.talrotia.datastore.bsPasskeyUserCachesStore
import com.dorravio.android.talrotia.datastore.BsPasskeyUserCachesRepository
import kotlinx.coroutines.runBlocking

class PasskeyManager(context: Context) {
    private val mRepository: BsPasskeyUserCachesRepository = BsPasskeyUserCachesRepository(context.bsPasskeyUserCachesStore)

    fun isPasskeyRegistered(username: String?): Boolean {
        if (username == null || username.isEmpty()) {
            return false
        }

        // Unlike getPasskeyToken and revokePasskeyToken, this method lets repository errors reach
        // the caller.
        return runBlocking {
            mRepository.isPasskeyRegistered(username)
        }
    }

    fun getPasskeyToken(username: String?): String? {
        // Any failure, including an invalid username, yields null instead of an exception.
        return try {
            if (username == null || username.isEmpty()) {
                throw Exception("invalid username")
            }

            runBlocking {
                mRepository.getBsPasskeyUserCacheValue(username)
            }
        } catch (_: Throwable) {
            null
        }
    }

    fun savePasskeyToken(username: String?, token: String?) {
        if (username == null || username.isEmpty()) {
            return
        }

        // A null or empty token is not written, so any entry already stored for the username stays
        // as it was.
        if (token == null || token.isEmpty()) {
            return
        }

        runBlocking {
            mRepository.putBsPasskeyUserCachesMap(username, token)
        }
    }

    fun revokePasskeyToken(username: String?) {
        try {
            if (username == null || username.isEmpty()) {
                throw Exception("invalid username")
            }

            runBlocking {
                mRepository.removeBsPasskeyUserCaches(username)
            }
        } catch (_: Throwable) {
            // failures are ignored
        }
    }
}
