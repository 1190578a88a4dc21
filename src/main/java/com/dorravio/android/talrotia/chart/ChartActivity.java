/*
 * Shows ChartFragment as a full-screen chart in split mode, with the chosen locale, theme and
 * slide transitions. An orientation listener keeps landscape in split mode and, on portrait,
 * leaves split mode and finishes the activity unless StockViewHelper.isFinalOrder is set. When the
 * theme follows the system and the night mode changes, it sets SettingLibHelper.bgColor and
 * recreates the activity. The fragment's state travels through the static pendingArgs to the next
 * onCreate. Split-mode and visibility state live in static flags of StockViewHelper and
 * CommonUtils, which other screens also read.
 */
package com.dorravio.android.talrotia.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.external.utils.SettingLibHelper;

import me.u_2;

import app.core.LocaleContextWrapper;
import app.core.StatusBarUtil;

import app.login.duplicate.DuplicateLoginController;

public class ChartActivity extends FragmentActivity {
    /**
     * Indices 0 and 1 are used when starting another activity, and 2 and 3 when finishing. The
     * array is filled in onCreate, so any start or finish before that would fail on null.
     */
    private int[] anims;
    private ChartFragment chartFragment;
    private OrientationListener orientationListener;
    /**
     * Holds the night-mode bits last seen. After a fresh start it stays 0, so any nonzero night
     * bits in the first configuration change count as a change.
     */
    private int uiMode;

    /**
     * Pending args to be set in fragment when recreate
     */
    private static Bundle pendingArgs;

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
            // flat.
            if (orientation == -1)
                return;

            // Rotations are ignored while the app is in the background, outside split mode, or
            // while the duplicate-login dialog is showing.
            if (!CommonUtils.getAppStatus().isAppOnForeground()) {
                return;
            }
            if (!StockViewHelper.isSplitMode) {
                return;
            }
            if (DuplicateLoginController.isShowingDuplicateLoginDialog()) {
                return;
            }
            // Landscape keeps split mode and clears the final-order flag. Portrait leaves split
            // mode and closes the chart only when no final order is pending.
            OrientationCheckUtil.checkOrientation(orientation, isLand -> {
                if (isLand) {
                    StockViewHelper.isSplitMode = true;
                    if (StockViewHelper.isFinalOrder) {
                        StockViewHelper.isFinalOrder = false;
                    }
                } else {
                    if (!StockViewHelper.isFinalOrder) {
                        StockViewHelper.isSplitMode = false;
                        getChartActivity().finish();
                    }
                }
                return u_2.a;
            });
        }

        private ChartActivity getChartActivity() {
            return ChartActivity.this;
        }
    }

    private static int[] getTransitionAnims(Activity context) {
        return new int[] {
                R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the current app locale so that resources resolve in the
        // selected language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()));
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit slide after finishing.
        overridePendingTransition(anims[2], anims[3]);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The night-mode check runs only on API levels above P and only when the theme follows the
        // system setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.isThemeConfigurationFollowSystem()) {
                // The mask keeps only the night bits. Example: a switch to dark mode gives
                // UI_MODE_NIGHT_YES, which sets bgColor to 1 and recreates the activity.
                int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (uiMode != newUiMode) {
                    uiMode = newUiMode;
                    switch (uiMode) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            SettingLibHelper.bgColor = 1;
                            recreate();
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            SettingLibHelper.bgColor = 0;
                            recreate();
                            break;
                    }

                    // pendingArgs is filled after recreate() returns, with the fragment's current
                    // state. The new instance reads it in onCreate and clears it.
                    Bundle args = new Bundle();
                    pendingArgs = args;
                    args.putAll(chartFragment.createSaveBundle());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (bundle != null) {
            // For a restored instance, the night bits start from the current configuration, so an
            // unchanged mode does not trigger recreation.
            uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }

        // The theme is set before setContentView so that the layout inflates with the dark or
        // classic style.
        CommonUtils.currentActivity = this;
        if (SettingLibHelper.isDarkTheme()) {
            setTheme(R.style.Theme_Dark);
            StatusBarUtil.setStatusBarTheme(this, false);
        } else {
            setTheme(R.style.Theme_Classic);
            StatusBarUtil.setStatusBarTheme(this, true);
        }
        anims = getTransitionAnims(this);

        CommonUtils.isChartActivityShown = true;
        setContentView(R.layout.com_talrotia_activity_chart);

        Intent intent = getIntent();
        // A "loginState" extra overrides the global login state, and notLoggedIn is kept as its
        // inverse.
        if (intent != null && intent.hasExtra("loginState")) {
            CommonUtils.setLoginOn(intent.getBooleanExtra("loginState", false));
            CommonUtils.notLoggedIn = !CommonUtils.isLoginOn();
        }
        Bundle bundle1 = getIntent().getExtras();
        // Split mode is switched on so that the orientation listener acts on rotations.
        StockViewHelper.isSplitMode = true;

        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        // The toast is only a warning; the listener is still created, and enabled in onResume.
        if (!orientationListener.canDetectOrientation()) {
            new TalroTiaCustomToast(this).
                    setText("Can't Detect Orientation!").setDuration(Toast.LENGTH_LONG).show();
        }

        chartFragment = new ChartFragment();
        // Arguments saved during a theme recreation take priority over the intent extras.
        if (pendingArgs != null) {
            chartFragment.setArguments(pendingArgs);
            pendingArgs = null;
        } else {
            chartFragment.setArguments(bundle1);
        }

        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        // The fragment is added with replace and the tag "TiChart", so main_content holds only
        // this chart.
        ft.replace(R.id.main_content, chartFragment, "TiChart");
        ft.commit();

    }

    @Override
    protected void onDestroy() {
        CommonUtils.isChartActivityShown = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, clears split mode and sets
        // isLanguageSwitched. The key still goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            StockViewHelper.isLanguageSwitched = true;
            StockViewHelper.isSplitMode = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is active only while the activity is resumed.
        orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims currentActivity on resume, since other screens may have set it while this one
        // was paused.
        CommonUtils.currentActivity = this;
        orientationListener.enable();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the enter slide to each activity started from here.
        overridePendingTransition(anims[0], anims[1]);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(anims[0], anims[1]);

    }
}
