/*
 * Drives the app's launch screen. onCreate records deep-link and push-notification state in
 * companion fields, then runs startup only when this activity is the task root, asking for
 * notification permission first. Every permission outcome ends in continueStartup, which chains
 * asynchronous steps (company verification, client version check, enterprise login check, data
 * init, domain request), each started from the previous step's callback. After a 3-second delay,
 * initializeApp sets colour defaults, starts MainActivity, finishes this screen and runs a root
 * check on a background thread. The companion fields are static, so they keep their values after
 * this activity is gone.
 */
package com.talrotia.android.iq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.AppVersionHelper
import com.dorravio.android.talrotia.util.NotificationPermissionHelper
import com.dorravio.android.request.RequestCallback
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import com.talrotia.library.android.interfaces.RetryInterface
import com.talrotia.library.android.util.AppInitUtil
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.OrientationCheckUtil
import com.talrotia.library.android.util.RootCheckUtil
import com.talrotia.library.android.util.UUIDUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.notification.NotificationUtils
import com.talrotia.library.utilities.ThreadUtil

import common.AppLog
import common.LocaleContextWrapper
import common.StartupHelper

import databinding.ActivityWelcomeBinding

import dialog.DialogHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kotlin.system.exitProcess

import ums.UmsApi

import version.ClientVersionChecker

class Welcome : AppCompatActivity(), RetryInterface {

    private lateinit var binding : ActivityWelcomeBinding

    /**
     * Wraps the base context with the locale stored in SettingHelper before any resources load, so
     * this screen's strings follow the in-app language setting.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            LocaleContextWrapper.wrap(
                newBase,
                SettingHelper.getCurLocale()
            )
        )
    }

    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity starts. Granted or denied, the result only continues startup.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onPermissionResult(this, isGranted) }

    private fun checkNotificationPermission() {
        // The notification runtime permission exists only from API 33, so older devices skip
        // straight to startup. The lambdas supply the rationale check and the launcher. Showing
        // the rationale here just proceeds to the request, and the rationale result also continues
        // startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionHelper.requestNotificationPermission(
                this,
                { permission -> shouldShowRequestPermissionRationale(permission) },
                { permission -> permissionLauncher.launch(permission) },
                { onRequestPermission, _ -> onRequestPermission() },
                { isGranted -> continueAfterRationale(this, isGranted) },
            )
        } else {
            continueStartup()
        }
    }

    /**
     * Back exits the whole application through MyApplication instead of only closing this screen.
     * If the application is not a MyApplication, back does nothing.
     */
    override fun onBackPressed() {
        (application as? MyApplication)?.exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.data?.path?.let {
            // The static flag is only ever set to true here, never cleared, so a value from an
            // earlier launch in the same process stays.
            if (it.contains("/account/uat-et-app-account-open")) {
                isAccountOpen = true
            }
        }

        // Deep link landing handling
        intent.data?.toString()?.takeIf {
            // For a landing deep link, an existing current activity handles the landing itself and
            // this Welcome finishes at once. With no current activity, the sanitizer is kept in
            // landingSanitizer instead.
            it.startsWith("baobao://") && it.contains("landing")
        }?.let { uri ->
            val sanitizer = UrlQuerySanitizer(uri)
            val activity = AuxiliaryUtil.getCurActivity()
            if (activity != null) {
                BSWebAPILanding.deepLinkLandingHandle(activity, sanitizer) { webLanding ->
                    handleLanding(sanitizer, webLanding)
                }
                finish()
                return
            } else {
                landingSanitizer = sanitizer
            }
        }
        // Reset on every creation so push state from an earlier launch does not carry over.
        hasPushBundle = false
        intent.extras?.takeIf {
            (it.keySet()?.isNotEmpty() == true)
        }?.let { bundle ->
            val categoryIsValid =
                bundle.containsKey("category") &&
                        !bundle.getString("category").isNullOrEmpty()

            val clientAccIdIsValid =
                bundle.containsKey("client_acc_id") &&
                        !bundle.getString("client_acc_id").isNullOrEmpty()

            // A device-bind push needs a non-empty category and a non-empty client_acc_id, with
            // the category matched case-insensitively. For example, category "Device_Bind" with
            // client_acc_id "123" counts even without body or title.
            val isDeviceBind =
                categoryIsValid &&
                        clientAccIdIsValid &&
                        bundle.getString("category")
                            ?.equals("device_bind", true) == true
            // Otherwise a push counts only when body and title are present and neither typeId nor
            // srvUserId is.
            if ((bundle.containsKey("body")
                && bundle.containsKey("title")
                && !bundle.containsKey("typeId")
                && !bundle.containsKey("srvUserId")) || isDeviceBind
            ) {
                hasPushBundle = true
            }
            // Logs every extra. runCatching stops a failure on one key from aborting the loop or
            // onCreate.
            bundle.keySet().forEach { key ->
                runCatching {
                    val value = bundle.getString(key)
                    AppLog.d("Gen_BS_PUSH", String.format("%s : %s", key, value))
                }
            }
        }

        if (hasPushBundle) {
            // Copies the launch intent into a static field so the push extras survive after this
            // activity finishes.
            pendingIntent = Intent(intent)
        }

        NotificationUtils.handleFCMBundle(intent.extras)
        // A Welcome launched into an existing task finishes right after passing its extras to
        // NotificationUtils. Only a root instance initialises and runs startup.
        if (!isTaskRoot) {
            finish()
            return
        } else {
            AppInitUtil.init(this)
            binding.retry.run {
                setOnClickListener {
                    StartupHelper.onWelcomeRetryClick(this@Welcome)
                }
            }
            showAppVersion()
            checkNotificationPermission()
        }
    }

    override fun retry() {
        // Posting to the button's view runs the visibility change on the main thread, whichever
        // thread calls retry.
        binding.retry.post { showRetryButton(this) }
    }

    override fun retryFinish() {
        binding.retry.post { hideRetryButton(this) }
    }

    /**
     * Margin requests have no effect on this screen.
     */
    override fun setMargin(margin: Int) {

    }

    companion object {
        @JvmField
        var isAccountOpen: Boolean = false
        @JvmField
        var pendingIntent : Intent? = null
        @JvmField
        var isMainStarted = false
        @JvmField
        var hasPushBundle : Boolean = false
        @JvmField
        var landingSanitizer : UrlQuerySanitizer? = null
        private fun showRetryButton(welcome: Welcome) {
            welcome.binding.retry.visibility = View.VISIBLE
        }
        private fun hideRetryButton(welcome: Welcome) {
            welcome.binding.retry.visibility = View.GONE
        }
        private fun handleLanding(sanitizer: UrlQuerySanitizer?, landing: BSWebAPILanding?) {
            // Only a sidebar landing keeps the sanitizer for later; other landing types discard
            // it.
            when (landing) {
                BSWebAPILanding.LANDING_SIDEBAR -> {
                    Companion.landingSanitizer = sanitizer
                }

                else -> {}
            }
        }
        /**
         * Both permission callbacks ignore isGranted, so startup continues whether or not the
         * permission is granted.
         */
        private fun continueAfterRationale(welcome: Welcome, isGranted: Boolean) {
            welcome.continueStartup()
        }
        private fun onPermissionResult(welcome: Welcome, isGranted: Boolean) {
            welcome.continueStartup()
        }
    }

    private fun checkRootStatus() {
        val pref = getSharedPreferences("checkroot", Context.MODE_PRIVATE)
        // Chooses "sc" when SettingLibHelper.checkLan(1) is true, otherwise "tc".
        val lang = if (SettingLibHelper.checkLan(1)) "sc" else "tc"
        BSWebAPI.requestRootCheckAPI(this, { rootCheck ->
            if (rootCheck == "") {
                val editor = pref.edit()
                editor.putString("checkroot", rootCheck)
                editor.apply()
            } else if (rootCheck == "error") {
                // Request failed: fall back to the cached message, if any
                val rootCheckIsCache = pref.getString("checkroot", "")?.takeIf { it.isNotEmpty() }
                if (rootCheckIsCache != null) {
                    showRootWarning(rootCheckIsCache)
                }
            } else {
                showRootWarning(rootCheck!!)
                val editor = pref.edit()
                editor.putString("checkroot", rootCheck)
                editor.apply()
            }
        }, null, "?lang=$lang&device=AOS&vendor=ET")
    }

    private fun showRootWarning(rootCheck: String) {
        // The dialog goes to whichever activity is current, because this check runs after Welcome
        // has finished itself. With no current activity, nothing is shown.
        AuxiliaryUtil.getCurActivity()?.let { activity ->
            DialogHelper.showSingleButtonMessageDialog(activity) {
                setWidthPercent(0.75f)
                setTitle(R.string.com_talrotia_setting_statement)
                setMessage(rootCheck)
                setButton(R.string.confirm)
            }
        }
    }

    private fun initializeApp() {
        val restrictedCopyVal = StartupHelper.getIsRestrictedCopy()
        // The upDownColor default is written only when no value is stored yet: "N" gives 0 and "Y"
        // gives 1. Any other value leaves the setting unset.
        if (restrictedCopyVal == "N") {
            if (!SettingHelper.preferences.contains("upDownColor"))
                SettingHelper.changeUpdownColor(0)
        } else if (restrictedCopyVal == "Y") {
            if (!SettingHelper.preferences.contains("upDownColor"))
                SettingHelper.changeUpdownColor(1)
        }
        CommonActivityLauncher.checkPlayServices(this)
        migrateNewsTopic()
        // MainActivity is started before the root check, so any warning from that check appears
        // over the new screen.
        launchMainActivity()
        checkRootInBackground()
    }

    private fun launchMainActivity() {
        AppLog.d("isStaticDataExist", "Welcome finish")
        // Set before startActivity so the static flag is already true while MainActivity starts.
        isMainStarted = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun migrateNewsTopic() {
        AppLog.d("Welcome", "ready to run News Topic Migration from 105 -> 205")
        NotificationUtils.newsTopicMigration()
    }

    private fun checkRootInBackground() {
        // isDeviceRooted runs off the main thread, and only a device found rooted triggers the
        // server request.
        ThreadUtil.launchInThread {
            if (RootCheckUtil.isDeviceRooted()) {
                checkRootStatus()
            }
        }
    }

    private fun verifyCompany(callback : () -> Unit) {
        UmsApi.requestVerifyCompany(this, object : RequestCallback<VerifyCompanyObject> {

            override fun onFailure(t: Throwable) {
                AppLog.e("UMS_LOG", "requestVerifyCompany failed", t)
                // A failed request still continues startup. Only a response that is not valid
                // blocks it.
                callback()
            }

            override fun onResponse(response: VerifyCompanyObject?) {
                AppLog.d("UMS_LOG", "requestVerifyCompany response = $response")
                if (response?.isValid == true) {
                    callback()
                } else {
                    // The dialog is shown on the main thread. Its close button finishes this
                    // screen and ends the process, and the startup callback is never called.
                    MainScope().launch {
                        DialogHelper.showSingleButtonMessageDialog(AuxiliaryUtil.getCurActivity()) {
                            setTitle(R.string.com_talrotia_checkversion_title)
                            setMessage(R.string.com_talrotia_checkversion_termination)
                            setButton(R.string.com_talrotia_checkversion_close) {
                                this@Welcome.finish()
                                exitProcess(0)
                            }
                        }
                    }
                }
            }

        }, UUIDUtil.getUUID(this), CommonUtils.isUATAccount())
    }

    private fun checkClientVersion(callback : () -> Unit) {
        // Continues only when ClientVersionChecker calls back.
        ClientVersionChecker.checkClientVersion(this) { callback() }
    }

    private fun requestDomain(callback : () -> Unit) {
        // Continues only when the domain request calls back.
        BSWebAPI.requestGetDomainAPI(this) { callback() }
    }

    private fun showAppVersion() {
        binding.versionText.text = AppVersionHelper.getAppVersionString(this, true)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun continueStartup() {
        CommonActivityLauncher.setGAPropertyId("UA-00000000-0")
        CommonActivityLauncher.setWelcomeGA()
        StartupHelper.setRetryInterface(this)
        // Locks the screen to portrait before the startup chain begins.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // If the package name cannot be verified, the app goes to BlankActivity and finishes, with
        // none of the startup steps run.
        if (AppInitUtil.isPackageNameVerified(this)) {
            AppInitUtil.initSetting(this)
            // The nesting fixes the order of the steps. Each step begins only inside the previous
            // step's callback, so a step that never calls back halts startup at that point.
            CoroutineScope(Dispatchers.IO).launch {
                verifyCompany {
                    checkClientVersion {
                        OrientationCheckUtil.initDefaultOrientation(this@Welcome)
                        EnterpriseLoginUtil.startChecking(this@Welcome) { hasChecked ->
                            AppLog.d("Welcome", "EnterpriseLoginUtil.startChecking ${if (hasChecked) "Y" else "N"}")
                            AppInitUtil.initData(this@Welcome)
                            requestDomain {
                                // Waits 3000 ms after the domain request returns before
                                // initializeApp runs.
                                ThreadUtil.postDelay(3000) {
                                    initializeApp()
                                }
                            }
                        }
                    }
                }
            }

        } else {
            startActivity(Intent(this, BlankActivity::class.java))
            finish()
        }
    }

}
