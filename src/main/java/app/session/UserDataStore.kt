/*
 * Keeps the last login user id and a temporary user id in a private SharedPreferences file named
 * after the package, as a process-wide singleton. init must run first. Until then, every helper's
 * runCatching absorbs the uninitialized lateinit, so reads return null and writes are dropped.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.qualevik.BindedSecuritiesHelper

object UserDataStore {

    private lateinit var sharedPreferences: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(
            context.packageName + ".enterprise_user_data",
            Context.MODE_PRIVATE
        )
        restoreLastLoginUserId(context)
    }

    /**
     * An id is seeded only when none is stored yet, using the display name of the last bound user.
     * With no bound users, nothing is written.
     */
    private fun restoreLastLoginUserId(context: Context) {
        if (getLastLoginUserId() != null) {
            return
        }
        val user = BindedSecuritiesHelper.getBindedUsers(context).lastOrNull() ?: return
        putString("last_login_user_id", user.userDisplayName)
    }

    fun getLastLoginUserId(): String? {
        return readString("last_login_user_id")
    }

    @JvmStatic
    fun saveTempUserId(tempUserId: String) {
        putString("temp_user_id", tempUserId)
    }

    fun getTempUserId(): String? {
        return readString("temp_user_id")
    }

    fun saveLastLoginUserId(lastLoginUserId: String) {
        putString("last_login_user_id", lastLoginUserId)
    }

    fun removeLastLoginUserId() {
        removeString("last_login_user_id")
    }

    @JvmStatic
    fun removeTempUserId() {
        removeString("temp_user_id")
    }

    /**
     * Removes every key in the file, both ids included.
     */
    fun clear() {
        runCatching {
            sharedPreferences.edit {
                clear()
            }
        }
    }

    private fun putString(key: String, value: String) {
        runCatching {
            sharedPreferences.edit {
                putString(key, value)
            }
        }
    }

    private fun removeString(key: String) {
        runCatching {
            sharedPreferences.edit {
                remove(key)
            }
        }
    }

    private fun readString(key: String): String? {
        return runCatching {
            // A stored empty string reads as null, the same as a missing key.
            sharedPreferences.getString(key, "")?.takeIf { it.isNotEmpty() }
        }.getOrNull()
    }
}
