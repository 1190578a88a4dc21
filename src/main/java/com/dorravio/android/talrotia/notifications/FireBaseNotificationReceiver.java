/*
 * Counts incoming push notifications by kind: each broadcast with extras bumps either a price or a
 * news counter kept in the shared preferences from SettingHelper. It also copies the new value
 * into the matching static field of NotificationUtils, so the in-memory and stored counts agree.
 */
package com.dorravio.android.talrotia.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;

/**
 * It basically use to add the new coming notification count and persist it in shared preference and take note in the {@code NotificationUtils}
 */

@Keep
public class FireBaseNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                SharedPreferences sharedPreferences = SettingHelper
                        .getSharedPreferences();
                int num;
                String key;
                String typeId = bundle.getString("typeId");
                // Only typeId "101" counts as price; a missing typeId or any other value goes to
                // the news counter.
                if ("101".equals(typeId)) {
                    num = sharedPreferences.getInt("GCM_PRICE_NUM", 0);
                    key = "GCM_PRICE_NUM";
                } else {
                    num = sharedPreferences.getInt("GCM_NEWS_NUM", 0);
                    key = "GCM_NEWS_NUM";
                }
                num++;
                // The counter wraps rather than growing without bound: a stored 1000000 becomes
                // 1000001 here, which is reset to 1.
                if (num > 1000000) {
                    num = 1;
                }
                if ("GCM_PRICE_NUM".equals(key))
                    NotificationUtils.priceNum = num;
                else
                    NotificationUtils.newsNum = num;
                // apply() writes to disk asynchronously; the static field set above already holds
                // the new count.
                sharedPreferences.edit().putInt(key, num).apply();
            }
        }
    }
}
