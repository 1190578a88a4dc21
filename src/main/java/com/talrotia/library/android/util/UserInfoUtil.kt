/*
 * Keeps login details in the "userInfo" SharedPreferences file: the current login id, a
 * remember-me flag, a set of saved login ids and the selected server region, which is also cached
 * in memory. initUserInfo runs two migrations. It moves the "loginServer" key to
 * "selectedLoginServer", defaulting to "HK", and it adds the stored login id to the saved set when
 * that set is empty. Adding or removing an id rewrites the whole set. Removing the current id also
 * clears "loginId".
 */
package com.talrotia.library.android.util

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

@Keep
object UserInfoUtil {
    private var cachedUsername = ""
    /**
     * Holds the last region passed to setSelectedServerRegion, and stays empty until that runs.
     */
    private var cachedServerRegion = ""

    private fun getSharedPreferences(context: Context): SharedPreferences? =
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)

    @JvmStatic
    fun addToSavedUsernameList(context: Context, newUsername: String) {
        // Copies into a new mutable set, because the set returned by getStringSet must not be
        // modified. Adding an id that is already there changes nothing.
        val set = getUsernameList(context).toMutableSet()
        set.add(newUsername)
        saveUsernameList(context, set.toSet())
    }

    @JvmStatic
    private fun clearUsername(context: Context) {
        getSharedPreferences(context)?.edit()?.remove("loginId")?.apply()
    }

    @JvmStatic
    private fun clearUsernameList(context: Context) {
        getSharedPreferences(context)?.edit()?.remove("loginIdList")?.apply()
    }

    @JvmStatic
    fun getSelectedServerRegion() = cachedServerRegion

    @JvmStatic
    fun getUsername(context: Context) = getSharedPreferences(context)?.getString("loginId", "") ?: ""

    @JvmStatic
    fun getUsernameList(context: Context): Set<String> =
        getSharedPreferences(context)?.getStringSet("loginIdList", emptySet()) ?: emptySet()

    @JvmStatic
    fun initUserInfo(context: Context) {
        getSharedPreferences(context)?.let { sp ->
            cachedUsername = getUsername(context)
            setSelectedServerRegion(context, runServerRegionMigration(sp))
        }
        runUsernameListMigration(context)
    }

    @JvmStatic
    fun isRememberUsername(context: Context) =
        getSharedPreferences(context)?.getBoolean("rememberMe", false) ?: false

    @JvmStatic
    fun removeFromSavedUsernameList(context: Context, username: String) {
        val set = getUsernameList(context).toMutableSet()
        set.removeAll { it == username }
        saveUsernameList(context, set.toSet())
        // Clears "loginId" only when it matches the removed entry. For example, removing "amy"
        // while "loginId" is "bob" leaves it alone.
        if (getUsername(context) == username) {
            clearUsername(context)
        }
    }

    /**
     * If the old key exists, its value is copied to "selectedLoginServer" (null or empty becomes
     * "HK") and the old key is removed, so the migration happens only once. Otherwise the new key
     * is read with the same "HK" fallback.
     */
    private fun runServerRegionMigration(sp: SharedPreferences) =
        if (sp.contains("loginServer")) {
            (sp.getString("loginServer", "HK") ?: "HK").ifEmpty { "HK" }.also { region ->
                sp.edit().run {
                    putString("selectedLoginServer", region)
                    remove("loginServer")
                    apply()
                }
            }
        } else (sp.getString("selectedLoginServer", "HK") ?: "HK").ifEmpty { "HK" }

    private fun runUsernameListMigration(context: Context) {
        // Seeds the set only when it is empty and a non-empty login id is stored.
        if (getUsernameList(context).isEmpty()) {
            val username = getUsername(context)
            if (username.isNotEmpty()) {
                addToSavedUsernameList(context, username)
            }
        }
    }

    @JvmStatic
    fun saveUserInfo(context: Context, username: String, isRememberUsername: Boolean) {
        runCatching {
            getSharedPreferences(context)?.edit()?.also { sp ->
                sp.apply {
                    if (isRememberUsername) {
                        putString("loginId", username)
                        // Writes the set through its own editor, separate from the one holding
                        // "loginId" and "rememberMe".
                        addToSavedUsernameList(context, username)
                    } else {
                        // Putting null removes the "loginPassword" key.
                        putString("loginPassword", null)
                    }
                    putBoolean("rememberMe", isRememberUsername)
                    apply()
                }
            }
        }
    }

    @JvmStatic
    fun saveUsernameList(context: Context, usernameList: Set<String>) {
        getSharedPreferences(context)?.edit()?.putStringSet("loginIdList", usernameList.toSet())?.apply()
    }

    @JvmStatic
    fun setSelectedServerRegion(context: Context, newServerRegion: String) {
        runCatching {
            getSharedPreferences(context)?.edit()?.also { sp ->
                sp.apply {
                    putString("selectedLoginServer", newServerRegion)
                    apply()
                }
            }
            // The in-memory region is updated only if nothing above threw. It is still updated
            // when no preferences object was returned.
            cachedServerRegion = newServerRegion
        }
    }

    /**
     * Removes every key in "userInfo" but leaves the in-memory cached values as they were.
     */
    fun clear(context: Context) {
        getSharedPreferences(context)?.edit()?.clear()?.apply()
    }
}
