/*
 * Handles a tap on a push notification by passing the intent extras to
 * BsNotificationUtils.handleFCMBundle and then reading CommonUtils.pushTypeId to choose a route.
 * If the app is running with its activity on top, the menu jump is posted to the main thread;
 * otherwise the launcher activity is started with the same bundle. Every path finishes this
 * activity, so it never stays on screen.
 */
package com.dorravio.android.talrotia.notifications

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.push.BsNotificationUtils
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import logging.Logger2

class NotificationTrampolineActivity: AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent or any other action skips routing and reaches the final finish.
        if (intent != null && intent.action == "com.talrotia.android.mq.notification.click") {
            val bundle = intent.extras
            if (bundle == null) {
                finish()
                return
            }
            BsNotificationUtils.handleFCMBundle(bundle)
            // TextUtils.isEmpty is true for both null and empty, so either leaves nothing to
            // route.
            if (!TextUtils.isEmpty(CommonUtils.pushTypeId)) {
                if (NotificationUtils.isApplicationRunning(this, packageName)) {
                    if (NotificationUtils.isTopActivity()) {
                        // App is top activity, jump to the menu directly
                        Logger2.i("App in foreground, handle directly ${CommonUtils.pushTypeId}")
                        // Posting defers the jump until after onCreate returns, so it runs once
                        // this activity has already called finish.
                        handler.post { jumpToMenu() }
                        finish()
                        return
                    }
                    // App running in background, launch it first
                    Logger2.i("App in background, launch activity first ${CommonUtils.pushTypeId}")
                    CommonUtils.startLauncherActivity(this, bundle)
                    finish()
                    return
                }
                else {
                    // App not running, launch it first
                    Logger2.i("App not opened, launch APP first ${CommonUtils.pushTypeId}")
                    CommonUtils.startLauncherActivity(this, bundle)
                    finish()
                }
            }
        }
        finish()
    }

    private companion object {
        private fun jumpToMenu() {
            StockViewHelper.jumpToMenuFromNotification()
        }
    }
}
