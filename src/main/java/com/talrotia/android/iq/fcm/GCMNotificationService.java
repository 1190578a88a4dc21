/*
 * Deprecated IntentService that handles notification clicks on a worker thread. It accepts only
 * intents with CLICK_ACTION and extras, passes the extras to NotificationUtils.handleFCMBundle,
 * and stops if CommonUtils.notificationTargetId is then empty. If the app is running and on top,
 * it posts the jump to the menu. Otherwise it starts the launcher activity.
 */
package com.talrotia.android.iq.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NotificationHandler;
import com.talrotia.library.mq.notification.NotificationUtils;

import g4.AppLogger;

@Deprecated
public class GCMNotificationService extends IntentService {

    public static String CLICK_ACTION = "com.talrotia.android.mq.notification.click";
    /**
     * Built when the service object is created on the main thread, so posted work runs on the main
     * thread rather than the worker that runs onHandleIntent.
     */
    private final Handler handler = new Handler();
    public GCMNotificationService() {
        super("GCMNotificationService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Bundle b = intent.getExtras();
        // Intents with another action, or with no extras, are ignored before any state is touched.
        if (!intent.getAction().equals(CLICK_ACTION) || b == null) {
            return;
        }
        NotificationUtils.handleFCMBundle(b);
        // no jump target from the notification, nothing to open
        if (TextUtils.isEmpty(CommonUtils.notificationTargetId))
            return;

        // When the app is running but not on top, or not running at all, it starts the launcher
        // activity, with the target id already set.
        if (NotificationUtils.isApplicationRunning(this, getPackageName())) {
            if (NotificationUtils.isTopActivity()) {//程序在前台
                AppLogger.i("GCMNotificationService", "程序在前台，直接跳转  " + CommonUtils.notificationTargetId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHandler.jumpToMenuFromNotification();
                    }
                });
            } else {//主程序不在前台
                AppLogger.i("GCMNotificationService", "程序在后台，先回到前台再跳转  " + CommonUtils.notificationTargetId);
                CommonUtils.startLauncherActivity(this);
            }
        } else {
            AppLogger.i("GCMNotificationService", "程序没有打开，直接发送intent start welcome " + CommonUtils.notificationTargetId);
            CommonUtils.startLauncherActivity(this);
        }
    }

}
