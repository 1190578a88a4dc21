/*
 * Runs the version check and owns the dialogs and store navigation that follow from it.
 * checkClientVersion resets the server domain when no user is logged in, then posts the app
 * version and a device token with a ClientVersionCallback. That callback calls back into the show
 * dialog methods, which build dialogs on the main scope through the configure functions of the
 * dialog objects. Those dialogs' buttons in turn call isPlayStoreInstalled and
 * openMarketAndFinish.
 */
package com.dorravio.android.talrotia.check_client_version

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import app.api.request.GeneralApiRequests
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.util.DeviceInfo
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import ui.dialog.BaseMessageDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.core.AppFacade
import app.request.APIUtil
import app.serverconfig.ServerConfig

object ClientVersionChecker {
    /**
     * Builds a view intent for this app's store page and keeps only the handlers whose package is
     * one of six listed store packages. It offers them in a chooser: the first match becomes the
     * chooser's main intent and the rest go in as initial intents. Nothing is started when no
     * handler resolves the store link.
     */
    fun launchMarketChooser(paramActivity: Context) {
        val localIntent = Intent(
            "android.intent.action.VIEW",
            Uri.parse("market://details?id="+paramActivity.packageName)
        )
        val localList = paramActivity.packageManager.queryIntentActivities(localIntent, 0)
        val intentChooser: Intent?
        if (localList.isNotEmpty()) {
            val localArrayList: MutableList<Intent> = ArrayList()
            val localIterator = localList.iterator()
            while (localIterator.hasNext()) {
                // A fresh copy is made for each handler, because setPackage pins each copy to a
                // single store.
                val localIntent2 = Intent(localIntent)
                val activity = localIterator.next().activityInfo
                when (activity.packageName) {
                    "com.android.vending",
                    "com.baidu.appsearch",
                    "com.tencent.android.qqdownloader",
                    "com.qihoo.appstore",
                    "com.huawei.appmarket",
                    "com.xiaomi.shop" -> {
                        localIntent2.setPackage(activity.packageName)
                        localArrayList.add(localIntent2)
                    }
                }
            }
            intentChooser = Intent.createChooser(
                localArrayList.removeAt(0),
                paramActivity.getString(R.string.com_talrotia_filter_market)
            )
            if (intentChooser != null) {
                intentChooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    localArrayList.toTypedArray<Parcelable>()
                )
                paramActivity.startActivity(intentChooser)
            }
        }
    }

    /**
     * Looks for the same store package that heads the list in launchMarketChooser; any exception
     * while listing packages counts as not installed.
     */
    fun isPlayStoreInstalled(context: Context): Boolean {
        return runCatching {
            val packageInfos = context.packageManager.getInstalledPackages(0)
            packageInfos.any { it.packageName == "com.android.vending" }
        }.getOrDefault(false)
    }

    /**
     * Finishes the activity right after starting the chooser, so the user leaves this screen for
     * the store.
     */
    fun openMarketAndFinish(context: Activity) {
        launchMarketChooser(context)
        context.finish()
    }

    /**
     * callback is handed to the response handler and runs only on the paths where the app may
     * continue.
     */
    fun checkClientVersion(activity: Activity, callback: (() -> Unit)?) {
        // Reset to default domain
        val isLogin = AppFacade.isLoginOn()
        // Only a logged-out session goes back to the default domains; a logged-in one keeps its
        // current server settings.
        if (!isLogin)
            resetDomain()


        val mAppVersion = DeviceInfo.getAppVersion()
        val imeiName: String = getIMEI(activity)
        GeneralApiRequests.postCheckClientVersion(
            activity, ClientVersionCallback(callback, activity), mAppVersion, imeiName)
    }

    /**
     * Each dialog is built in a coroutine on the main scope, so it runs on the main thread
     * whichever thread delivers the response.
     */
    fun showErrorDialog(activity:Activity, stringResId: Int) {
        MainScope().launch {
            BaseMessageDialog.showSingleButtonMessageDialog(activity,
                { ErrorDialogCoroutine.configureErrorDialog(stringResId, activity, this) })
        }
    }
    fun showMustUpdateDialog(activity:Activity) {
        MainScope().launch {
            BaseMessageDialog.showSingleButtonMessageDialog(activity,
                { MustUpdateDialogCoroutine.configureMustUpdateDialog(activity, this) })
        }
    }
    fun showNewVersionDialog(activity:Activity, callback: (() -> Unit)?) {
        MainScope().launch {
            BaseMessageDialog.showTwinButtonMessageDialog(activity,
                { NewVersionDialogCoroutine.configureNewVersionDialog(callback, activity, this) })
        }
    }

    /**
     * Returns the stored FCM device token, sent as the IMEI for client version checking,
     * or "NOFCM" when none is stored
     */
    fun getIMEI(context: Context): String {
        // A missing or empty token is replaced by a fixed text, so the request never sends an
        // empty value.
        var imei: String? = SharedPreferencesHelper.loadFcmDeviceToken(context)
        if (imei.isNullOrEmpty())
            imei = "NOFCM"
        return imei
    }

    /**
     * Reset to default domain
     */
    fun resetDomain() {
        LoginUtil.resetGameServer()
        LoginUtil.resetLoginPromptMessage()

        // Clears the new API server flag, sets the trade domain to the default from resources, and
        // then resets the server config's trade domain.
        ServerConfig.isSupportNewAPIServer = false
        val defaultTradeDomain = AuxiliaryUtil.getString(R.string.domain_bs_trade)
        APIUtil.setTradeDomain(defaultTradeDomain)
        ServerConfig.resetTradeDomain()
    }
}
