/*
 * Hosts one chart fragment in a themed, localized activity and closes it when the device turns
 * away from portrait. onCreate picks the theme, records the login state passed in the intent, and
 * places a ChartFragment under the "TiChart" tag. onResume enables and onPause disables a sensor
 * listener whose callback can finish the activity. When the theme follows the system, a night-mode
 * change stores the fragment's state in a static bundle and recreates the activity, and the next
 * onCreate hands that bundle to the new fragment. Shared flags in CommonUtils, such as isPortrait
 * and isRotate, gate the listener across these steps.
 */
package com.talrotia.library.android.mq.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cb.UnitResult;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.external.utils.SettingLibHelper;

import o9.LoginDialogHelper;

import q7.LocaleWrapper;
import q7.StatusBarHelper;

import s6.AnimRes;
import s6.IdRes;
import s6.LayoutRes;
import s6.StyleRes;

import t6.ChartFragment;

public class ChartActivity extends FragmentActivity {
    /**
     * Static so it outlives the activity being recreated; set after a night-mode change and
     * cleared as soon as onCreate hands it on.
     */
    private static Bundle pendingArguments;
    /**
     * Indices 0 and 1 are the enter and exit animations for starting another activity; 2 and 3 are
     * used when this one finishes.
     */
    private int[] transitionAnimations;
    private ChartFragment chartFragment;
    private OrientationListener orientationListener;
    /**
     * Night bits of the last seen uiMode; stays 0 on a fresh launch, so the first NIGHT_NO or
     * NIGHT_YES reported (both nonzero) counts as a change.
     */
    private int lastUiMode;

    private static int[] getTransitionAnimations(Activity activity) {
        return new int[]{
                AnimRes.push_left_in,
                AnimRes.push_left_out,
                AnimRes.push_right_in,
                AnimRes.push_right_out
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from settings before any resource is read, so
        // strings and layouts resolve in that language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, SettingLibHelper.getCurLocale()));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the push-right pair replaces the default exit transition.
        overridePendingTransition(transitionAnimations[2], transitionAnimations[3]);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences sf = CommonUtils.context.getSharedPreferences("prefSetting", 0);
        // Only API 29 and above with the "Follow System" preference on react to the system night
        // mode; otherwise the change is ignored here.
        boolean isDeviceTheme = (Build.VERSION.SDK_INT > 28 && sf.getBoolean("Follow System", false));
        if (isDeviceTheme) {
            int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (lastUiMode != newUiMode) {
                lastUiMode = newUiMode;
                // Any other night value, such as undefined, updates lastUiMode without recreating,
                // though the bundle below is still stored for the next onCreate.
                switch (newUiMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        SettingLibHelper.bgColor = 0;
                        this.recreate();
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        SettingLibHelper.bgColor = 1;
                        this.recreate();
                        break;
                }
                // Taken from the current fragment so the recreated instance restores the chart
                // instead of using the intent extras.
                pendingArguments = new Bundle();
                pendingArguments.putAll(chartFragment.createSaveBundle());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-reads the night bits after recreation so the mode that caused it is not seen as a
            // change again.
            lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        CommonUtils.baseActivity = this;
        // The theme is set before setContentView so the inflated layout uses it; the status bar
        // flag is the opposite of the dark flag.
        if (SettingLibHelper.isDarkTheme()) {
            setTheme(StyleRes.Theme_Dark);
            StatusBarHelper.setStatusBarTheme(this, false);
        } else {
            setTheme(StyleRes.Theme_Classic);
            StatusBarHelper.setStatusBarTheme(this, true);
        }
        this.transitionAnimations = getTransitionAnimations(this);
        CommonUtils.inApp = true;
        setContentView(LayoutRes.com_talrotia_activity_chart);
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("loginState")) {
            CommonUtils.setLoginOn(intent.getBooleanExtra("loginState",false));
            // entryChartCount is the inverse of the login state, so loginState false gives true.
            CommonUtils.entryChartCount = !CommonUtils.isLoginOn();
        }
        Bundle extras = this.getIntent().getExtras();
        // Set before the listener exists so its callback can act on the first reading once
        // onResume enables it.
        CommonUtils.isPortrait = true;
        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (!orientationListener.canDetectOrientation()) {
            new TalroTiaCustomToast(this).setText("Can't Detect Orientation!").setDuration(Toast.LENGTH_LONG).show();
        }
        chartFragment = new ChartFragment();
        // A bundle left by a night-mode recreation takes precedence over the launch extras and is
        // used only once.
        if (pendingArguments != null) {
            chartFragment.setArguments(pendingArguments);
            pendingArguments = null;
        } else {
            chartFragment.setArguments(extras);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(IdRes.main_content, chartFragment, "TiChart");
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        CommonUtils.inApp = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check limits this to the first back event of a press; clearing
        // isPortrait stops the orientation callback from acting while the back key closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            CommonUtils.ivStatusBar = true;
            CommonUtils.isPortrait = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enable in onResume so the sensor is not read while paused.
        orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.baseActivity = this;
        orientationListener.enable();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied after each launch so the push-left pair replaces the default transition;
        // startActivityForResult does the same.
        overridePendingTransition(transitionAnimations[0], transitionAnimations[1]);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(transitionAnimations[0], transitionAnimations[1]);
    }

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Skips readings where the device lies too flat to give an angle.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // Acts only while the app is in the foreground, the screen is still marked portrait
            // and no duplicate-login dialog is showing.
            if (CommonUtils.getAppStatus().isAppOnForeground() && CommonUtils.isPortrait && !LoginDialogHelper.isShowingDuplicateLoginDialog()) {
                OrientationCheckUtil.checkOrientation(orientation, it -> {
                    // A true result keeps the chart open and clears isRotate; a false one finishes
                    // the activity unless isRotate is set, in which case nothing changes.
                    if (it) {
                        CommonUtils.isPortrait = true;
                        if (CommonUtils.isRotate) {
                            CommonUtils.isRotate = false;
                        }
                    } else {
                        if (!CommonUtils.isRotate) {
                            CommonUtils.isPortrait = false;
                            getChartActivity().finish();
                        }
                    }
                    return UnitResult.INSTANCE;
                });
            }
        }

        private ChartActivity getChartActivity() {
            return ChartActivity.this;
        }

    }

}
