/*
 * Holds a provider, set through init, that builds the intent for the launcher activity.
 */
package app.chart

import android.content.Context
import android.content.Intent

object LauncherActivityHolder {

     var launcherActivity: LauncherActivityProvider? = null

    @JvmStatic
    fun init(launcherActivity: LauncherActivityProvider) {
        this.launcherActivity = launcherActivity
    }

    @JvmStatic
    fun getLauncherActivityIntent(context: Context): Intent? {
        // Returns null until init has supplied a provider.
        return launcherActivity?.getLauncherActivityIntent(context)
    }


    interface LauncherActivityProvider{
        fun getLauncherActivityIntent(context: Context): Intent
    }
}
