/*
 * Hosts a chart fragment, applying the saved dark or classic theme, system-bar insets as margins,
 * and slide animations on each open and close. It keeps shared flags in StockViewHelper and
 * CommonUtils in step with the page: a showing flag while the activity lives, isChart for chart
 * mode, and login state taken from the launching intent. An orientation listener runs only between
 * onResume and onPause. It finishes the activity when OrientationCheckUtil reports a non-chart
 * orientation, unless tiGoChart is set. When system night mode flips and the theme follows the
 * system, the fragment's state is stored in a companion bundle so the next onCreate can hand it
 * back.
 */
package com.dorravio.android.talrotia.chart

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import app.binding.ComTalrotiaActivityChartBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.OrientationCheckUtil
import com.talrotia.library.component.TalroTiaCustomToast
import com.talrotia.library.external.utils.SettingLibHelper
import androidx.core.graphics.Insets
import login3.DuplicateLoginController
import app.core.LocaleContextWrapper
import helper.DialogStatusBarThemer

class ChartActivity : AppCompatActivity() {

    lateinit var binding: ComTalrotiaActivityChartBinding
    /**
     * Holds the night-mode bits last seen. It stays 0 on a fresh start, so the first change to
     * UI_MODE_NIGHT_NO (0x10) or UI_MODE_NIGHT_YES (0x20) always counts as different.
     */
    private var uiMode = 0

    lateinit var mOrientationEventListener: OrientationWatcher

    private var chartFragment: ChartFragment? = null

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()))
    }

    /**
     * Indexes 0 and 1 hold the enter and exit animations for opening another activity; 2 and 3
     * hold those for closing this one. The array is assigned in onCreate, before finish or
     * startActivity can use it.
     */
    lateinit var anim: IntArray

    override fun finish() {
        super.finish()
        // The close transition follows super.finish(). API 34 and up use
        // overrideActivityTransition; older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, anim[2], anim[3])
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(anim[2], anim[3])
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies only above API 28, and only when the theme setting follows the system.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.isThemeConfigurationFollowSystem()) {
                val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (uiMode != currentNightMode) {
                    uiMode = currentNightMode
                    // The library background colour is switched before recreate(). Any other night
                    // value, such as UI_MODE_NIGHT_UNDEFINED, updates uiMode but recreates
                    // nothing.
                    when (uiMode) {
                        Configuration.UI_MODE_NIGHT_NO -> {
                            SettingLibHelper.bgColor = SettingLibHelper.WHITE
                            recreate()
                        }

                        Configuration.UI_MODE_NIGHT_YES -> {
                            SettingLibHelper.bgColor = SettingLibHelper.DARK
                            recreate()
                        }
                    }
                    // The fragment's state goes into savedBundle for the next onCreate. With no
                    // fragment, or a null result, the stored bundle is empty, and onCreate then
                    // falls back to the intent extras.
                    val bundle = Bundle()
                    chartFragment?.let {
                        it.createSaveBundle()
                    }?.let {
                        bundle.putAll(it)
                    }
                    savedBundle = bundle
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // uiMode is seeded only when the instance is restored.
        savedInstanceState?.let {
            uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        }
        CommonUtils.currentActivity = this

        // setTheme runs before the layout is inflated, so the inflated views use the chosen theme.
        if (SettingLibHelper.isDarkTheme()) {
            setTheme(R.style.Theme_Dark)
            DialogStatusBarThemer.setStatusBarAndNavigationBarTheme(window, getColor(R.color.black), false)
        } else {
            setTheme(R.style.Theme_Classic)
            DialogStatusBarThemer.setStatusBarAndNavigationBarTheme(window, getColor(R.color.white), true)
        }
        anim = intArrayOf(
            R.anim.push_left_in,
            R.anim.push_left_out,
            R.anim.push_right_in,
            R.anim.push_right_out
        )

        StockViewHelper.isChartPageShowing = true

        binding = ComTalrotiaActivityChartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Insets from system bars, the display cutout and the keyboard become margins on the root
        // view.
        binding.root.setInsetForView(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime()
        ) { applyInsetMargins(this, it) }

        // A back press replaces the default handling: it clears isChart, sets chartBackPressed and
        // finishes.
        onBackPressedDispatcher.addCallback {
            finishAndResetFlags(this@ChartActivity, this)
        }

        // Take over the login state handed in by the caller
        intent?.let {
            // The login state changes only when the extra is present. notLoggedIn becomes true
            // whenever login ends up off.
            if (it.hasExtra("loginState")) {
                val loginState = intent.getBooleanExtra("loginState", false)
                CommonUtils.setLoginOn(loginState)
                CommonUtils.notLoggedIn = !CommonUtils.isLoginOn()
            }
        }

        // The intent extras become the fragment arguments unless a non-empty stored bundle takes
        // precedence below.
        val bundle = intent.extras
        StockViewHelper.isChart = true

        // The callback only finishes this activity; whether to leave the chart is decided in
        // OrientationWatcher.
        mOrientationEventListener = OrientationWatcher(this, SensorManager.SENSOR_DELAY_NORMAL) {
            finishActivity(this)
        }
        // Without a usable sensor, only a toast is shown; the listener is still enabled in
        // onResume.
        if (!mOrientationEventListener.canDetectOrientation()) {
            TalroTiaCustomToast(this@ChartActivity)
                .setText("Can't Detect Orientation!")
                .setDuration(Toast.LENGTH_LONG)
                .show()
        }

        chartFragment = ChartFragment()
        // A non-empty savedBundle is used once and then cleared. An empty one stays set, and the
        // intent extras are used instead.
        if (savedBundle != null) {
            if (savedBundle?.isEmpty == false) {
                chartFragment!!.arguments = savedBundle
                savedBundle = null
            } else {
                chartFragment!!.arguments = bundle
            }
        } else {
            chartFragment!!.arguments = bundle
        }

        // replace swaps out any fragment already in the container.
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, chartFragment!!, "TiChart")
            .commit()
    }

    override fun onDestroy() {
        // The flag is cleared before super.onDestroy().
        StockViewHelper.isChartPageShowing = false
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with enable() in onResume, so sensor readings are only taken while the activity is
        // in the foreground.
        mOrientationEventListener.disable()
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.currentActivity = this
        mOrientationEventListener.enable()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The open transition follows the launch, with the same API split as in finish().
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, anim[0], anim[1])
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(anim[0], anim[1])
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, anim[0], anim[1])
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(anim[0], anim[1])
        }
    }

    /**
     * Readings are forwarded to OrientationCheckUtil only while the orientation is known, the app
     * is in the foreground, chart mode is on and no duplicate-login dialog is showing.
     */
    class OrientationWatcher(context: Context, rate: Int, private val onFinish: () -> Unit) :
        OrientationEventListener(context, rate) {

        override fun onOrientationChanged(orientation: Int) {
            if (orientation != ORIENTATION_UNKNOWN && CommonUtils.getAppStatus().isAppOnForeground() && StockViewHelper.isChart
                && !DuplicateLoginController.isShowingDuplicateLoginDialog()
            ) {
                OrientationCheckUtil.checkOrientation(orientation) {
                    // A true result keeps chart mode and clears any pending tiGoChart. A false
                    // result finishes the activity only if tiGoChart is unset; otherwise nothing
                    // changes.
                    if (it) {
                        StockViewHelper.isChart = true
                        if (StockViewHelper.tiGoChart) {
                            StockViewHelper.tiGoChart = false
                        }
                    } else {
                        if (!StockViewHelper.tiGoChart) {
                            StockViewHelper.isChart = false
                            onFinish()
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Lives in the companion, so it survives recreate() across instances in the same process.
         * It is written in onConfigurationChanged and read in onCreate.
         */
        private var savedBundle: Bundle? = null

        private fun applyInsetMargins(
            params: ViewGroup.MarginLayoutParams, insets: Insets
        ) {
            // Each inset edge maps to the margin on the same side.
            params.topMargin = insets.top
            params.leftMargin = insets.left
            params.bottomMargin = insets.bottom
            params.rightMargin = insets.right
        }

        fun finishAndResetFlags(
            chartActivity: ChartActivity,
            callback: OnBackPressedCallback
        ) {
            // The callback parameter is not used. The flags are reset before finish().
            StockViewHelper.isChart = false
            StockViewHelper.chartBackPressed = true
            chartActivity.finish()
        }
        private fun finishActivity(chartActivity: ChartActivity) {
            chartActivity.finish()
        }
    }
}
