/*
 * Builds session-token strings from an optional trade id, a timestamp and a hash, and caches
 * per-user tokens in a DataStore-backed repository. init must finish before any get, set or clear
 * call, because the repository is lateinit. init also wipes any cached tokens. The Blocked
 * variants wrap the suspend functions in runBlocking for Java callers, and they stall the calling
 * thread until the storage work completes.
 */
package app.request

import android.content.Context
import com.dorravio.android.talrotia.datastore.bsSessionTokenCachesStore
import com.dorravio.android.talrotia.datastore.BsSessionTokenCachesRepository
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale

object BsSessionTokenUtil {
    private val dateFormat by lazy {
        createDateFormat()
    }

    private fun createDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA)

    private fun generateSessionKey(tradeId:String?): String {
        val now = System.currentTimeMillis()
        val timeString = runCatching {
            // SimpleDateFormat is not thread-safe, so the shared instance is locked. If formatting
            // fails, the time part becomes an empty string.
            synchronized(dateFormat) { dateFormat.format(now) }
        }.getOrNull() ?: ""
        val hashKey = (tradeId?:"")+"SESSION_TOKEN_SALT"+timeString
        val encodedString = Md5Hasher.generateHashString(hashKey)
        // With tradeId "0" the result has the shape "0-<time>-<hash>". With a null tradeId it is
        // "<time>-<hash>". An empty time string is kept, which leaves an empty field.
        return listOfNotNull(tradeId,timeString,encodedString).joinToString("-")
    }

    @JvmStatic
    fun getBeforeLoginSessionToken(): String {
        return generateSessionKey(null)
    }

    @JvmStatic
    fun getOpenAccSessionToken(): String = generateSessionKey("0")

    /**
     * Accessing this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var repository: BsSessionTokenCachesRepository

    suspend fun init(context: Context) {
        repository = BsSessionTokenCachesRepository(
            dataStore = context.bsSessionTokenCachesStore
        )
        repository.clear()
    }

    @JvmStatic
    fun getSessionTokenBlocked(uid: String?) = runBlocking {
        getSessionToken(uid)
    }

    @JvmStatic
    fun clearSessionTokenBlocked() = runBlocking {
        clearSessionToken()
    }

    @JvmStatic
    fun setSessionTokenBlocked(uid: String?, token: String?) = runBlocking {
        setSessionToken(uid, token)
    }

    suspend fun getSessionToken(uid: String?): String? = repository.getSessionToken(uid)
    suspend fun clearSessionToken() {
        Timber.i("session token is cleared")
        repository.clear()
    }

    suspend fun setSessionToken(uid: String?, token: String?) {
        repository.setSessionToken(uid, token)
    }

    @JvmStatic
    fun getAfterLoginSessionToken(accountId: String): String {
        Timber.i("getAfterLoginSessionToken using new token")
        // Any error, including calling this before init, yields an empty string. The log records
        // only whether a token exists, never its value.
        val token = runCatching {
            getSessionTokenBlocked(accountId)
        }.getOrNull() ?: ""
        Timber.i("getAfterLoginSessionToken token -> ${if (token.isEmpty()) "empty" else "present"}")
        return token
    }
}
