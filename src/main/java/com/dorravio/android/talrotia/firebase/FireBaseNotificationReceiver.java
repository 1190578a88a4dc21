/*
 * Counts incoming notification broadcasts that carry extras in two counters kept in the setup
 * preferences. A typeId of "101" bumps GCM_PRICE_NUM, and any other or missing typeId bumps
 * GCM_NEWS_NUM; each new value is also copied into the matching static field of NotificationUtils.
 */
package com.dorravio.android.talrotia.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.mq.notification.NotificationUtils;

@Keep
public class FireBaseNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            SharedPreferences edit = SettingHelper.getSetupPref();
            String p = "GCM_PRICE_NUM";
            String n = "GCM_NEWS_NUM";
            String typeId = extras.getString("typeId");
            int value = 0;
            // the counters wrap back to 1 once they pass 1000000
            if ("101".equals(typeId)) {
                // A missing key reads as 0, so the first notification stores 1; a stored 1000000
                // becomes 1000001, fails the limit check and is reset to 1.
                value = edit.getInt(p, 0) + 1;
                if (value > 1000000) value = 1;
                NotificationUtils.priceNum = value;
                edit.edit().putInt(p, value).apply();
            } else {
                value = edit.getInt(n, 0) + 1;
                if (value > 1000000) value = 1;
                NotificationUtils.newsNum = value;
                edit.edit().putInt(n, value).apply();
            }

        }
    }


}
