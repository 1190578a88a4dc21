package app.qualevik

import android.content.Context
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper.UserData

/**
 * The users bound to this device for FIDO login, as the sign-in SDK stores them
 * ([SharedPreferencesHelper]). Securities users are those of the securities service, the one
 * [SharedPreferencesHelper.getServiceUserDataByUserId] searches.
 */
object BindedSecuritiesHelper {
    private const val SECURITIES_SERVICE_KEY = "2D99E55D-1852-4B97-8710-45EBBA88322F"

    /** All bound users of every service, in stored order. */
    @JvmStatic
    fun getBindedUsers(context: Context): List<UserData> =
        SharedPreferencesHelper.getServiceUserData(context).toList()

    @JvmStatic
    fun getBindedSecuritiesUsers(context: Context): List<UserData> =
        SharedPreferencesHelper.getServiceUserData(context, SECURITIES_SERVICE_KEY).toList()

    @JvmStatic
    fun getBindedUsersByUserId(context: Context, userId: String?): UserData? =
        userId?.let { SharedPreferencesHelper.getServiceUserDataByUserId(context, it) }

    /** The securities user whose display name (the login name) matches, ignoring case. */
    @JvmStatic
    fun getBindedUsersByUsername(context: Context, username: String?): UserData? =
        username?.let { name ->
            getBindedSecuritiesUsers(context).firstOrNull { it.userDisplayName.equals(name, ignoreCase = true) }
        }

    @JvmStatic
    fun isBindedUserExist(context: Context): Boolean = getBindedSecuritiesUsers(context).isNotEmpty()

    @JvmStatic
    fun isBindedUserExistByDisplayName(context: Context, displayName: String?): Boolean =
        getBindedUsersByUsername(context, displayName) != null

    /** Forgets every bound user; the saved FCM token stays. */
    @JvmStatic
    fun clear(context: Context) {
        SharedPreferencesHelper.removeAllServiceUserData(context)
    }
}
