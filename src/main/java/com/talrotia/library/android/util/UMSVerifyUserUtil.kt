/*
 * Caches verify-user responses per user through a datastore-backed repository and exposes them to
 * Java callers as blocking calls. init must run before any other call: it assigns the lateinit
 * repository and deletes a separate verify-user SharedPreferences file. Calling another method
 * first throws UninitializedPropertyAccessException. saveLoginResponse checks its inputs and
 * stores the response with its expiry. getVerifyUserResponse and isTokenExpired read that cache
 * back.
 */
package com.talrotia.library.android.util

import android.content.Context

import com.dorravio.android.talrotia.datastore.TalroTiaVerifyUserCachesRepository
import com.dorravio.android.talrotia.datastore.verifyUserCachesStore

import logging.Logger

import kotlinx.coroutines.runBlocking

object UMSVerifyUserUtil {
    /**
     * Assigned only in init.
     */
    private lateinit var repository: TalroTiaVerifyUserCachesRepository

    sealed class VerifyUserCachingException : Exception() {
        class InvalidResponseException : VerifyUserCachingException()
        class JsonParsingException : VerifyUserCachingException()
    }

    /**
     * Blocks the calling thread until the repository lookup finishes, and turns a missing value
     * into an empty string.
     */
    @JvmStatic
    fun getVerifyUserResponse(userId: String): String =
        runBlocking { repository.getVerifyUserResponseCacheValue(userId).orEmpty() }

    @JvmStatic
    fun init(context: Context) {
        repository = TalroTiaVerifyUserCachesRepository(context.verifyUserCachesStore)
        // Runs after the repository is assigned, and any failure is swallowed by runCatching, so
        // init still completes.
        clearVerifyUserPreferences(context)
    }

    @JvmStatic
    fun saveLoginResponse(usernameHash: String?, expiryTime: String?, response: String?) {
        try {
            val expiryTimestamp = expiryTime?.toLongOrNull()
            // Rejects a null or empty hash or response, and an expiry that is not a number or is
            // negative. For example, expiryTime "abc" or "-5" throws InvalidResponseException,
            // which is caught below and only logged.
            if (usernameHash.isNullOrEmpty() || expiryTimestamp == null || expiryTimestamp < 0 || response.isNullOrEmpty())
                throw VerifyUserCachingException.InvalidResponseException()

            runBlocking {
                repository.putVerifyUserResponseCachesMap(
                    username = usernameHash,
                    expiryTime = expiryTimestamp,
                    responseCache = response
                )
            }

            Logger.i("saveLoginResponse success")
        } catch (ex: VerifyUserCachingException.InvalidResponseException) {
            Logger.w(ex, "saveLoginResponse failed InvalidResponseException")
        } catch (ex: VerifyUserCachingException.JsonParsingException) {
            Logger.w(ex, "saveLoginResponse failed JsonParsingException")
        } catch (en: Exception) {
            // Any other failure, including a repository write error, is logged and not rethrown,
            // so callers never see it.
            Logger.w(en, "saveLoginResponse failed")
        }
    }

    // Clears and deletes the verify-user SharedPreferences file.
    private fun clearVerifyUserPreferences(context: Context) = runCatching {
        val sharedPreferences = context.getSharedPreferences(
            "${context.packageName}_verify_user_data",
            Context.MODE_PRIVATE
        )
        sharedPreferences.edit().run() {
            clear()
            apply()
        }
        context.deleteSharedPreferences("${context.packageName}_verify_user_data")
    }

    /**
     * This one suspends, unlike the blocking methods, so callers must run it from a coroutine.
     */
    suspend fun clear() {
        repository.clear()
    }

    /**
     * A null or empty token counts as expired without asking the repository. Otherwise this blocks
     * until isCacheExpired answers.
     */
    @JvmStatic
    fun isTokenExpired(token: String?) : Boolean =
        if (token.isNullOrEmpty()) true else runBlocking {
            repository.isCacheExpired(token)

        }


}
