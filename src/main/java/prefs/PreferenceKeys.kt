package prefs

/**
 * Keys in the "PrefAll" shared preferences.
 */
object PreferenceKeys {
    /** The push token last registered with the message server; removed once the server deletes it. */
    const val REGISTRATION_ID = "registration_id"
}
