/*
 * Persists biometric login records as one JSON array under the "user" key of a private
 * SharedPreferences file named from the package. Every write reads the whole set through
 * getUserList, edits it in memory and writes the whole set back, which keeps one record per
 * username ignoring case. A missing or unparsable stored value reads as an empty set.
 */
package com.dorravio.android.talrotia.util

import android.content.Context
import android.content.SharedPreferences
import biometric.BiometricUserManager
import com.dorravio.android.talrotia.util.BiometricUserStore.BiometricUser
import com.talrotia.library.android.util.GsonUtil
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import logging.Logger2

class BiometricUserStore(context: Context) : BiometricUserManager {

  private val preferenceName = "${context.packageName}.biometric.login_user_set"
  private val preferences: SharedPreferences =
    context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

  fun clearUserList() {
    runCatching { preferences.edit().clear().apply() }
  }

  fun getUser(username: String): BiometricUserManager.UserRecord? {
    // Case-insensitive match. The three-argument saveUser stores names uppercased, and saveUser keeps
    // one record per name ignoring case, so any case of the name finds it.
    return getUserList().find { it.username.equals(username, ignoreCase = true) }
  }

  fun getUserList(): Set<BiometricUserManager.UserRecord> {
    return runCatching {
      val savedJsonUser = preferences.getString("user", "")
      if (savedJsonUser.isNullOrEmpty()) {
        null
      } else {
        // Parsing as a list and then converting to a set drops records that are equal as data
        // classes.
        GsonUtil.gson.fromJson<List<BiometricUser>>(savedJsonUser, BiometricUserListType().type).toSet()
      }
    }.getOrNull() ?: setOf()
  }

  fun removeUser(username: String): Boolean {
    return runCatching {
      val userSet = getUserList().toMutableSet()
      // Removal matches case-insensitively, as getUser does.
      userSet.removeAll { it.username.equals(username, ignoreCase = true) }
      val saveJsonUser = GsonUtil.gson.toJson(userSet, BiometricUserSetType().type)
      preferences.edit().putString("user", saveJsonUser).apply()
      true
    }.onFailure { Logger2.appLogger.w(it, "removeUser $username failed") }.getOrElse { false }
  }

  override fun saveUser(username: String, biometricToken: String, iv: String): Boolean {
    val user = BiometricUser(
      username = username.uppercase(),
      biometricToken = biometricToken,
      iv = iv,
    )
    return saveUser(user)
  }

  fun saveUser(biometricUser: BiometricUserManager.UserRecord): Boolean {
    return runCatching {
      val userSet = getUserList().toMutableSet()
      // Dropping any record with the same name ignoring case before adding replaces its token and
      // IV, e.g. saving "USER1" after "user1" leaves a single record.
      userSet.removeAll { it.username.equals(biometricUser.username, ignoreCase = true) }
      userSet.add(biometricUser)

      val saveJsonUser = GsonUtil.gson.toJson(userSet, BiometricUserSetSaveType().type)
      // apply() writes to disk asynchronously, so a true result means the in-memory preferences
      // were updated, not that the file write finished.
      preferences.edit().putString("user", saveJsonUser).apply()
      true
    }.onFailure {
      Logger2.appLogger.w(it, "saveUser failed")
    }.getOrElse { false }
  }

  override fun getUserToken(username: String): String? {
    return getUser(username)?.biometricToken
  }

  override fun getUserIV(username: String): String? {
    return getUser(username)?.iv
  }

  data class BiometricUser(
    @Expose
    @SerializedName("username")
    override val username: String = "",
    @Expose
    @SerializedName("bio_token")
    override val biometricToken: String = "",
    @Expose
    @SerializedName("iv")
    override val iv: String = "",
  ) : BiometricUserManager.UserRecord

  private class BiometricUserListType : TypeToken<List<BiometricUser>>()

  private class BiometricUserSetType : TypeToken<Set<BiometricUser>>()

  private class BiometricUserSetSaveType : TypeToken<Set<BiometricUser>>()

  companion object
}
