/*
 * Reacts to the broadcast Android sends when this app's own package is replaced, and on a separate
 * thread unsubscribes notifications for the current language setting, then subscribes again.
 */
package com.talrotia.library.android.mq.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.notification.NotificationUtils;

public class AppUpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent != null) {
            // A null action becomes "" so the equals check below cannot throw; other intents
            // simply fail it.
            String action = intent.getAction() == null ? "" : intent.getAction();
            if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // Renew all notification subscriptions in the background after the app was updated
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unsubscribing runs before resubscribing on the same thread, so the
                            // order holds.
                            NotificationUtils.unSubscribeAll(SettingLibHelper.getLang());
                            NotificationUtils.initSubscribeAll();
                        } catch (Exception e) {
                            // Failures are only printed; nothing retries.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

}
