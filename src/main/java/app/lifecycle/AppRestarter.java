/*
 * Relaunches the app by scheduling its launcher activity and exiting, counting attempts in shared
 * preferences so repeated relaunches stop.
 */
package app.lifecycle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.chart.LauncherActivityHolder;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.CommonUtils;

import logging.Logger2;

/**
 * Schedules a relaunch of the launcher activity and exits the app.
 * After three relaunches in a row the counter is reset and the app only exits.
 */
public class AppRestarter {

    /**
     * Counts 0, 1 and 2 schedule a launch and store count plus one; the fourth call in a row reads
     * 3, resets to 0 and only exits.
     */
    public static void relaunch() {
        Context context = CommonUtils.context;
        AppStatus appStatus = CommonUtils.getAppStatus();
        SharedPreferences prefs = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        int retryCount = prefs.getInt("relaunchCount", 0);
        Logger2.i("AppRestartProcessor relaunch count = %s", retryCount);

        if (retryCount > 2) {
            prefs.edit().putInt("relaunchCount", 0).apply();
            if (appStatus != null) {
                appStatus.exit();
            }
        } else {
            prefs.edit().putInt("relaunchCount", retryCount + 1).apply();
            Intent launchIntent = LauncherActivityHolder.getLauncherActivityIntent(context);
            if (launchIntent != null) {
                // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is
                // added there.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_CANCEL_CURRENT;
                // A random request code from 0 to 1000 is used and the alarm fires on wall-clock
                // time 100 ms later, after the exit below.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)Math.round(Math.random() * 1000), launchIntent, flags);
                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            }
            if (appStatus != null) {
                appStatus.exit();
            }
        }
    }
}
