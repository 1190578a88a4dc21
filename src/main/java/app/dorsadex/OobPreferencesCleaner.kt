/*
 * Deletes the nnl_sdk_config entry from the private OOBPreferences file, editing only when the key
 * exists; apply writes asynchronously.
 */
package app.dorsadex

import android.content.Context

object OobPreferencesCleaner {
    fun clear(context: Context) {
        val preferences = context.getSharedPreferences("OOBPreferences", Context.MODE_PRIVATE)
        if (preferences.contains("nnl_sdk_config")) {
            preferences.edit().remove("nnl_sdk_config").apply()
        }
    }
}
