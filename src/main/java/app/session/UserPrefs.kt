/*
 * Stores two user id strings in a private SharedPreferences file named after the app package, and
 * on init fills in the last-login id from the bound-user list if none is stored. init must run
 * before any other member, because prefs is lateinit. Reads, writes and clears are wrapped in
 * runCatching, so failures are dropped or read as null. A stored empty string reads the same as a
 * missing value.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.qualevik.BindedSecuritiesHelper

object UserPrefs {

    private const val LAST_LOGIN_USER_ID = "last_login_user_id"
    private const val TEMP_USER_ID = "temp_user_id"
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences(
            "${context.packageName}.enterprise_user_data",
            Context.MODE_PRIVATE
        )
        initLastLoginUser(context)
    }

    // Falls back to the most recently bound user when no last login is stored yet
    private fun initLastLoginUser(context: Context) {
        // Runs only when nothing is stored, so an existing last login is never overwritten; if the
        // bound list is empty or the last user's display name is null, nothing is saved.
        if (lastLoginUserId.isNullOrEmpty()) {
            BindedSecuritiesHelper.getBindedUsers(context).lastOrNull()?.userDisplayName?.let {
                savePref(LAST_LOGIN_USER_ID, it)
            }
        }
    }

    private fun savePref(name: String, value: String?) = runCatching {
        prefs.edit { putString(name, value) }
    }

    private fun readPref(name: String) = runCatching {
        // The "" default plus takeIf turns both a missing key and an empty value into null.
        prefs.getString(name, "")?.takeIf { it.isNotEmpty() }
    }.getOrNull()

    private fun removePref(name: String) = runCatching { prefs.edit { remove(name) } }

    fun clear() {
        runCatching { prefs.edit { clear() } }
    }

    val lastLoginUserId: String? get() = readPref(LAST_LOGIN_USER_ID)

    val tempUserId: String? get() = readPref(TEMP_USER_ID)

    fun saveLastLoginUserId(lastLoginUserId: String) {
        savePref(LAST_LOGIN_USER_ID, lastLoginUserId)
    }

    fun removeLastLoginUserId() {
        removePref(LAST_LOGIN_USER_ID)
    }

    @JvmStatic
    fun saveTempUserId(tempUserId: String) {
        savePref(TEMP_USER_ID, tempUserId)
    }

    @JvmStatic
    fun removeTempUserId() {
        removePref(TEMP_USER_ID)
    }


}
