/*
 * Builds and caches session tokens that combine a timestamp with a hash of a fixed salt. Tokens
 * are stored per account in BsSessionTokenCachesRepository, so init must run first. Because
 * repository is lateinit, any other access before init throws, and init also wipes the store. The
 * Blocked methods wrap the suspend ones in runBlocking and hold the calling thread until the store
 * answers.
 */
package app.request.util

import android.content.Context
import com.dorravio.android.talrotia.datastore.BsSessionTokenCachesRepository
import com.dorravio.android.talrotia.datastore.bsSessionTokenCachesStore
import logging.Logger
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Locale

object BsSessionTokenUtil {
    private lateinit var repository: BsSessionTokenCachesRepository
    private val timestampFormatLazy = lazy(::createTimestampFormat)

    private fun buildSessionToken(prefix: String?): String {
        val now = System.currentTimeMillis()
        // If formatting fails, the date part is empty, which gives a token such as "0--hash".
        val dateTime = runCatching { getTimestampFormat().format(now) }.getOrNull().orEmpty()
        val md5 = Md5HashUtil.generateHashString(
            prefix.orEmpty() + "<SESSION_TOKEN_SALT>" + dateTime
        )
        // With prefix "0" the result has the form 0-yyyyMMdd-HHmmss-hash, since the date pattern
        // carries its own hyphen; a null prefix is dropped.
        return listOfNotNull(prefix, dateTime, md5).joinToString("-")
    }

    private fun getTimestampFormat(): SimpleDateFormat {
        // SimpleDateFormat keeps mutable state, so each call works on its own clone of the single
        // lazily built instance.
        return timestampFormatLazy.value.clone() as SimpleDateFormat
    }

    private fun createTimestampFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA)
    }

    @JvmStatic
    fun clearSessionTokenBlocked() {
        runBlocking { clearSessionToken() }
    }

    @JvmStatic
    fun getAfterLoginSessionToken(accountId: String): String {
        Logger.i("getAfterLoginSessionToken using new token")
        // Any failure, including an uninitialized repository, yields an empty string. The log then
        // shows only whether the token is empty.
        val token = runCatching { getSessionTokenBlocked(accountId) }.getOrNull().orEmpty()
        Logger.i("getAfterLoginSessionToken token -> " + if (token.isEmpty()) "empty" else "***")
        return token
    }

    @JvmStatic
    fun getBeforeLoginSessionToken(): String {
        val now = System.currentTimeMillis()
        val dateTime = runCatching { getTimestampFormat().format(now) }.getOrNull().orEmpty()
        val md5 = Md5HashUtil.generateHashString(
            "<SESSION_TOKEN_SALT>" + dateTime,
        )
        // Yields yyyyMMdd-HHmmss-hash, hashed over the salt and the time with no prefix.
        return listOf(dateTime, md5).joinToString("-")
    }

    @JvmStatic
    fun getOpenAccSessionToken(): String = buildSessionToken("0")

    @JvmStatic
    fun getSessionTokenBlocked(accountId: String?): String? {
        return runBlocking { getSessionToken(accountId) }
    }

    @JvmStatic
    fun setSessionTokenBlocked(accountId: String?, sessionToken: String?) {
        runBlocking { setSessionToken(accountId, sessionToken) }
    }

    suspend fun clearSessionToken() {
        Logger.i("session token is cleared")
        repository.clear()
    }

    suspend fun getSessionToken(accountId: String?): String? {
        return repository.getSessionToken(accountId)
    }

    suspend fun init(context: Context) {
        repository = BsSessionTokenCachesRepository(context.bsSessionTokenCachesStore)
        repository.clear()
    }

    suspend fun setSessionToken(accountId: String?, sessionToken: String?) {
        repository.setSessionToken(accountId, sessionToken)
    }
}
