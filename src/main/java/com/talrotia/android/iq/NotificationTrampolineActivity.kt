/*
 * Handles notification taps that use the action "com.talrotia.android.mq.notification.click" and
 * decides where to send the user. The notification extras are first passed to
 * NotificationUtils.handleFCMBundle. Without extras, or when CommonUtils.q0 is empty, it just
 * closes. If the app is already at the top, the menu jump is posted to the main looper. In every
 * other case the launcher activity is started with the extras.
 */
package com.talrotia.android.iq

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.mq.notification.NotificationUtils

import common.AppLog

class NotificationTrampolineActivity : AppCompatActivity() {

    /**
     * The handler is bound to the main looper, so posted work runs after onCreate returns.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.action == "com.talrotia.android.mq.notification.click") {
            // Extras may be null, which is why let is used with an explicit null check.
            intent.extras.let { extras ->
                if(extras == null){
                    finish()
                    return
                }
                NotificationUtils.handleFCMBundle(extras)
                // TextUtils.isEmpty is true for both null and "", so a missing q0 also finishes
                // without launching anything.
                if (TextUtils.isEmpty(CommonUtils.q0)) {
                    finish()
                    return
                }
                if (NotificationUtils.isApplicationRunning(this@NotificationTrampolineActivity, packageName)) {
                    if(NotificationUtils.isTopActivity()){
                        AppLog.i("NotificationTrampoline", "程序在前台，直接跳转  ${CommonUtils.q0}")
                        // The jump is posted, so finish() below is issued before it runs.
                        handler.post { CommonActivityLauncher.jumpToMenuFromNotification() }
                        finish()
                    }else{
                        AppLog.i("NotificationTrampoline", "程序在后台，先回到前台再跳转  ${CommonUtils.q0}")
                        // The app is running but not on top, so the launcher activity is started
                        // with the original extras to bring it forward.
                        CommonUtils.startLauncherActivity(this@NotificationTrampolineActivity, extras)
                        finish()
                    }
                } else {
                    AppLog.i("NotificationTrampoline", "程序没有打开，直接发送intent start welcome ${CommonUtils.q0}")
                    // The app is not running, so it takes the same launcher path with the original
                    // extras.
                    CommonUtils.startLauncherActivity(this@NotificationTrampolineActivity, extras)
                    finish()
                }
            }


        }
    }

    companion object

}
