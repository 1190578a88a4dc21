/*
 * Receives push events from Firebase Cloud Messaging and passes incoming messages and refreshed
 * registration tokens to pushManager; when pushManager is null, both events stop after the base
 * calls.
 */
package com.dorravio.android.talrotia

import com.talrotia.library.android.util.pushManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BSFirebaseMessagingService : FirebaseMessagingService() {
    companion object {

    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        pushManager?.onMessageReceived(this,message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushManager?.registerPushTokenIfNecessary(this,token)
    }
}
