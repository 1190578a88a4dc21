package com.dorravio.android.talrotia.domain_switching

import android.content.Context
import app.connectionstatus.ConnectionRouteMapper
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.server.ConnectionRoute

enum class UserConnectionPreference(
    val key: String,
    val connectionRoute: ConnectionRoute?,
    val stringRes: Int
) {
    /**
     * Uses the currently connected ConnectionRoute; no route is forced.
     */
    Auto("auto", null, R.string.connection_route_auto),

    /**
     * Force usage of the primary (Main) ConnectionRoute.
     */
    Main("main", ConnectionRoute.Main, R.string.connection_route_main),

    /**
     * Force usage of the Backup1 ConnectionRoute.
     */
    Backup1("backup1", ConnectionRoute.Backup1, R.string.connection_route_backup_1),

    /**
     * Force usage of the Backup2 ConnectionRoute.
     */
    Backup2("backup2", ConnectionRoute.Backup2, R.string.connection_route_backup_2),

    /**
     * Force usage of the Backup3 ConnectionRoute.
     */
    Backup3("backup3", ConnectionRoute.Backup3, R.string.connection_route_backup_3);


    /**
     * Returns a human-friendly display string for this connection preference.
     *
     * Appends the currently connected route's name in parentheses if in Auto mode.
     *
     * @param context Android context to access resources.
     * @return A string like “Auto (Main)”.
     */
    fun getDisplayString(context: Context): String =
        when (this) {
            // Reads the store's route on every call, so the text follows the current connection.
            Auto -> String.format(
                "%s (%s)",
                context.getString(stringRes),
                context.getString(
                    ConnectionRouteMapper.getStringRes(
                        ConnectionRouteSwitchingUtils.currentConnectedRoute
                    )
                )
            )
            else -> context.getString(stringRes)
        }

    companion object {
        /**
         * A list of all UserConnectionPreference entries, in declaration order.
         */
        val availableRoutes by lazy {
            // Listed by hand: a new constant must be added here, or fromKey never returns it.
            listOf(Auto, Main, Backup1, Backup2, Backup3)
        }

        /**
         * A map of raw keys to UserConnectionPreference instances for quick lookup.
         */
        private val keyToInstance by lazy {
            // Keys must be unique: associateBy keeps the last entry for a duplicate key, which
            // would leave the earlier constant unreachable from fromKey.
            availableRoutes.associateBy { it.key }
        }

        /**
         * Parses a raw key (e.g., “auto”, “main”) into its UserConnectionPreference.
         *
         * @param key The raw string from SharedPreferences or elsewhere.
         * @return The matching UserConnectionPreference, or null if the key is missing or unrecognized.
         */
        fun fromKey(key: String?): UserConnectionPreference? {
            // Input is lowercased in a locale-independent way before lookup, so "MAIN" matches
            // too, and keys must stay lowercase. A null key returns null at once.
            val lowercaseKey = key?.lowercase() ?: return null
            return keyToInstance[lowercaseKey]
        }
    }
}
