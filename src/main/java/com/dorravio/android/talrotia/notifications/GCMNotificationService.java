package com.dorravio.android.talrotia.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;

import app.notifications.NotificationHelper;

import logging.Logger;

/**
 * Handles the notification click action.
 * <p>
 * If the application is running and on top, it jumps to the notification's menu directly;
 * otherwise it starts the launcher activity with the notification extras.
 */

@Deprecated
public class GCMNotificationService extends IntentService {
    /**
     * handler for main thread
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only intents whose action equals this string, ignoring case, are handled.
     */
    public static String notificationClickAction = "com.talrotia.android.mq.notification.click";

    public GCMNotificationService() {
        super("GCMNotificationService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, never on the main thread.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Intents without extras or with another action do nothing.
            if (bundle != null && notificationClickAction.equalsIgnoreCase(intent.getAction())) {
                // The bundle goes to NotificationHelper before the target check below.
                NotificationHelper.handleFCMBundle(bundle);
                // With an empty CommonUtils.pushTypeId nothing is opened at all.
                if (!TextUtils.isEmpty(CommonUtils.pushTypeId)) {
                    // Check if app is open
                    if (NotificationUtils.isApplicationRunning(this, GCMNotificationService.this.getPackageName())) {
                        if (NotificationUtils.isTopActivity()) {
                            // App is open, handle directly
                            Logger.i("App in foreground, handle directly %s", CommonUtils.pushTypeId);
                            // Posted to the main looper because this method runs off the main
                            // thread.
                            mainHandler.post(StockViewHelper::jumpToMenuFromNotification);
                        } else {
                            Logger.i("App in background, launch activity first %s", CommonUtils.pushTypeId);
                            // The app is running but not on top, so the launcher activity receives
                            // the bundle instead of jumping directly.
                            CommonUtils.startLauncherActivity(this, bundle);
                        }
                    } else {
                        Logger.i("App not opened, launch APP first %s", CommonUtils.pushTypeId);
                        CommonUtils.startLauncherActivity(this, bundle);
                    }
                }
            }
        }
    }
}
