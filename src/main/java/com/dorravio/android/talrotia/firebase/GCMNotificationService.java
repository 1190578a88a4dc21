/*
 * Handles notification click intents on the IntentService worker thread. The extras go first to
 * NotificationUtils.handleFCMBundle; then, if CommonUtils.notificationJumpTarget is set, the app
 * either jumps to the target menu in place or starts the launcher activity with the same extras.
 * It jumps in place when it is running with an activity on top, and starts the launcher when it is
 * in the background or not running at all.
 */
package com.dorravio.android.talrotia.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.mq.notification.NotificationUtils;

import appcommon.AppLog;

/**
 * Push Notification
 */
@Deprecated
public class GCMNotificationService extends IntentService {
    public static String clickAction = "com.talrotia.android.mq.notification.click";

    public GCMNotificationService() {
        super("GCMNotificationService");
    }

    /**
     * Created along with the service on the main thread, so jumps posted through it leave the
     * worker thread and run on the main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Bundle extra = intent.getExtras();
        // Intents with other actions, and click intents without extras, are ignored.
        if (intent.getAction().equals(clickAction) && extra != null) {
            NotificationUtils.handleFCMBundle(extra);
            //GCM前後台點擊事件
            if (TextUtils.isEmpty(CommonUtils.notificationJumpTarget))
                return;
            if (NotificationUtils.isApplicationRunning(this, getPackageName())) {//程式有打開
                if (NotificationUtils.isTopActivity()) {//有前台
                    AppLog.i("GCMNotificationService", "程序在前台，直接跳转  " + CommonUtils.notificationJumpTarget);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StockViewHelper.jumpToMenuFromNotification();
                        }
                    });
                } else {
                    AppLog.i("GCMNotificationService", "程序在后台，先回到前台再跳转  " + CommonUtils.notificationJumpTarget);
                    CommonUtils.startLauncherActivity(this, extra);
                }
            } else {
                AppLog.i("GCMNotificationService", "程序没有打开，直接发送intent start welcome " + CommonUtils.notificationJumpTarget);
                CommonUtils.startLauncherActivity(this, extra);
            }
        }
    }
}
