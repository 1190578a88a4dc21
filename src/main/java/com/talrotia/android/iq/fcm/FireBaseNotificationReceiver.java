/*
 * Counts received push notifications in two persisted counters. A broadcast whose "typeId" is
 * "101" increments the price counter; any other or missing type increments the news counter. The
 * new value is stored in a static field of NotificationUtils and in setup preferences, then posted
 * to the main looper for NotificationUtils.updateAlertCount.
 */
package com.talrotia.android.iq.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.mq.setting.SettingHelper;

@Keep
public class FireBaseNotificationReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an intent without extras changes no counter.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                SharedPreferences sharedPreferences = SettingHelper.getSetupPref();
                int RecivedMsg = 0;
                String TAGKey = "";
                if("101".equals(bundle.getString("typeId"))){
                    RecivedMsg = sharedPreferences.getInt("GCM_PRICE_NUM", 0);
                    TAGKey = "GCM_PRICE_NUM";
                }else{
                    RecivedMsg = sharedPreferences.getInt("GCM_NEWS_NUM", 0);
                    TAGKey = "GCM_NEWS_NUM";
                }
                // Stored 5 becomes 6, and stored 1000000 becomes 1000001, which the next step
                // resets to 1.
                RecivedMsg += 1;
                // counter wraps back to 1 once it passes one million
                RecivedMsg = RecivedMsg > 1000000 ? 1 : RecivedMsg;
                if("GCM_PRICE_NUM".equals(TAGKey)) {
                    NotificationUtils.priceNum = RecivedMsg;
                }else{
                    NotificationUtils.newsNum = RecivedMsg;
                }
                // apply writes the preference asynchronously, so the in-memory field is the value
                // readers see at once.
                sharedPreferences.edit().putInt(TAGKey, RecivedMsg).apply();
                final String key = TAGKey;
                final int count = RecivedMsg;
                // The update is posted to the application's main looper and runs there after
                // onReceive returns, using the final copies above.
                new Handler(CommonUtils.appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtils.updateAlertCount(key, count);
                    }
                });
            }
        }
    }
}
