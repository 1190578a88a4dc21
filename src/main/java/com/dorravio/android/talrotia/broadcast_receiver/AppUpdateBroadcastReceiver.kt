/*
 * When the app's own package is replaced, this re-registers push topic subscriptions on a
 * background thread. It unsubscribes from every topic for the saved language and then initialises
 * the topic manager again.
 */
package com.dorravio.android.talrotia.broadcast_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talrotia.library.external.utils.SettingLibHelper
import app.push.TopicManager

class AppUpdateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // The action is compared ignoring case. Any other action, or a null intent, does
            // nothing.
            if (intent.action.equals(Intent.ACTION_MY_PACKAGE_REPLACED, true)) {
                Thread(Runnable {
                    resubscribeTopics()
                }).start()
            }
        }
    }

    companion object {
        /**
         * Drops all topic subscriptions for the current language and registers them again.
         * */
        fun resubscribeTopics() = runCatching {
            val language = SettingLibHelper.getLang()
            TopicManager.unsubscribeFromAllTopics(language)
            TopicManager.init()
        }
    }
}
