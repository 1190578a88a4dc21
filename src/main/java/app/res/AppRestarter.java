/*
 * Restarts the app by scheduling its launcher activity about 100 ms ahead through AlarmManager and
 * then exiting. A counter in the "PrefAll" preferences caps repeated relaunches.
 */
package app.res;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.chart.LauncherActivityHolder;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.CommonUtils;

import logging.Logger;

public class AppRestarter {

    public static void relaunch(){
        // Consecutive relaunches are counted; after three the app just exits and the counter resets.
        Context context = CommonUtils.context;
        AppStatus appStatus = CommonUtils.getAppStatus();

        SharedPreferences prefs = context.getSharedPreferences("PrefAll", 0);
        int relaunchCount = prefs.getInt("relaunchCount", 0);
        Logger.i("AppRestartProcessor relaunch count = %s", relaunchCount);
        // Stored counts 0, 1 and 2 relaunch; the fourth call in a row sees 3, resets the counter
        // and only exits.
        if (relaunchCount > 2) {
            prefs.edit().putInt("relaunchCount", 0).apply();
            if (appStatus != null)
                appStatus.exit();
        }else {
            prefs.edit().putInt("relaunchCount", relaunchCount + 1).apply();
            Intent intent = LauncherActivityHolder.getLauncherActivityIntent(context);
            if (intent != null) {
                // The request code is a random number from 0 to 1000, and FLAG_IMMUTABLE is added
                // on Android 12 and later, where the system requires a mutability flag.
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) Math.round(Math.random() * 1000), intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires on wall-clock time and does not wake the device.
                manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pIntent);
            }
            if (appStatus != null)
                appStatus.exit();
        }
    }
}
