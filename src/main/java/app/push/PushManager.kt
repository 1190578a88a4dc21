package app.push

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

/**
 * Handles what Firebase delivers to the app's messaging service: a pushed message and a new device
 * token. Set in [app.chart.PushRegistry] at start-up.
 */
interface PushManager {
    fun onMessageReceived(context: Context, message: RemoteMessage)

    fun registerPushTokenIfNecessary(context: Context, token: String)
}
