/*
 * Supplies a device identifier kept in a private per-package SharedPreferences file. It is created
 * the first time it is asked for and reused after that.
 */
package com.talrotia.library.android.util

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import java.util.UUID

@Keep
object UUIDUtil {

    private const val FIELD_UUID = "device_uuid"

    private fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_uuid", Context.MODE_PRIVATE)

    private fun generateUUID(): String = UUID.randomUUID().toString()

    /**
     * A stored empty string counts as missing, so a fresh random UUID replaces it. apply writes in
     * the background, so the new value is returned before it reaches disk.
     */
    @JvmStatic
    fun getUUID(context: Context): String =
        getSharedPreferences(context).getString(FIELD_UUID, "").takeUnless { it.isNullOrEmpty() } ?: run {
            val uuid = generateUUID()
            setUUID(context, uuid)
            uuid
        }

    private fun setUUID(context: Context, uuid: String) =
        getSharedPreferences(context).edit().putString(FIELD_UUID, uuid).apply()

    private fun resetUUID(context: Context) = getSharedPreferences(context).edit().clear().apply()

}
