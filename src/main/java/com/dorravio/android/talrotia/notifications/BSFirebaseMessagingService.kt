/*
 * Forwards Firebase Cloud Messaging callbacks: each incoming message and each new token goes to
 * PushRegistry.pushManager, and when that manager is null both callbacks do nothing beyond the
 * base class.
 */
package com.dorravio.android.talrotia.notifications

import app.chart.PushRegistry
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BSFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        PushRegistry.pushManager?.onMessageReceived(this, message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PushRegistry.pushManager?.registerPushTokenIfNecessary(this, token)
    }

    companion object
}
