/*
 * Keeps one provider that the app installs through init and hands launcher-intent lookups to it.
 * Before init is called, getLauncherActivityIntent returns null. A later init replaces the earlier
 * provider.
 */
package com.talrotia.library.android.util

import android.content.Context
import android.content.Intent

object LauncherActivityUtil {
    private var provider: LauncherActivityProvider? = null

    @JvmStatic
    fun init(iLauncherActivity: LauncherActivityProvider) {
        this.provider = iLauncherActivity
    }

    @JvmStatic
    fun getLauncherActivityIntent(context: Context): Intent? {
        return provider?.getLauncherActivityIntent(context)
    }

    interface LauncherActivityProvider {
        fun getLauncherActivityIntent(context: Context): Intent?
    }
}
