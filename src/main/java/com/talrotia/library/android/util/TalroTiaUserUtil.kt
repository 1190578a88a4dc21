/*
 * Keeps a free user with a fixed uid and an optional current user, and returns the uid and token
 * of one of them. The current user is used when CommonUtils reports a streaming right, otherwise
 * the free user; a missing user or token gives an empty string.
 */
package com.talrotia.library.android.util

import androidx.annotation.Keep

@Keep
object TalroTiaUserUtil {

    data class TalroTiaUser(
        val uid: String,
        var token: String?,
    )

    private const val BMP_FREE_USER_UID = "BMPuser"

    private var freeUser = TalroTiaUser(BMP_FREE_USER_UID, null)
    private var currentUser: TalroTiaUser? = null

    @JvmStatic
    fun updateFreeUser(token: String?) {
        freeUser.token = token
    }

    @JvmStatic
    fun setCurrentUser(uid: String, token: String?) {
        currentUser = TalroTiaUser(uid, token)
    }

    @JvmStatic
    fun resetToFreeUser() {
        // Shares the freeUser instance, so later updateFreeUser calls change the current user's
        // token too.
        currentUser = freeUser
    }

    @JvmStatic
    fun getUID(): String {
        return getUser()?.uid ?: ""
    }

    @JvmStatic
    fun getToken(): String {
        return getUser()?.token ?: ""
    }

    private fun getUser(): TalroTiaUser? {
        return when {
            CommonUtils.isStreamingRightAvailable() -> currentUser
            else -> freeUser
        }
    }
}
