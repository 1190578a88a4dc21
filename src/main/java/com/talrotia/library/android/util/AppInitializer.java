/*
 * Sets up process-wide state in CommonUtils and related helpers when the app starts. init binds
 * the application context and resources, computes display parameters, resets configuration and
 * registers the activity with the loading dialog helper. initDeviceParams keeps density and a text
 * resize factor in the devicePref preferences, and recomputes them only on a first run or when the
 * screen's short or long side changes. initSetting and initCommonIQ load settings, while initData
 * runs history, watchlist, news and cache setup on a background thread.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.utilities.ThreadUtil;
import app.core2.FormatterConfig;
import app.future.FutureUtils;
import logging.Logger;
import me.u_2;
import app.crypto3.PidCipher;
import app.watchlist3.WatchlistManager;

public class AppInitializer {

    private static void initBmpBrokerNames(Context context) {
        Bmp108CacheManager.initBmpBrokerNameSender();
    }

    private static void applyContextAndResources(Context context) {
        CommonUtils.context = context;
        CommonUtils.resources = context.getResources();
    }

    /**
     * Divides a target text size, one ninth of the shorter screen side, by the text size of
     * resize_view in a freshly inflated layout. For example, a smallerScreenSize of 1080 gives 120
     * px, and a view text size of 40 px then yields a factor of 3.0.
     */
    public static float calculateResize(Context context, int smallerScreenSize) {
        float resize = (smallerScreenSize * 0.11111111F);
        float oldsize = ((TextView) LayoutInflater.from(context).inflate(R.layout.com_talrotia_resize_layout, null).findViewById(R.id.resize_view)).getTextSize();
        return resize / oldsize;
    }

    private static void initHistoryAndWatchlists(Context context) {
        WatchlistManager.initHistory();
        WatchlistManager.initWatchList();
        FutureUtils.initFutureWatchList(context);
        NewsCommentary.initNewsCollection(context);
    }

    private static void initBmpData(Context context) {
        Bmp108CacheManager.initData(context);
    }

    /**
     * Stores the application context rather than the activity, while display values are still read
     * through the activity passed in.
     */
    public static void init(FragmentActivity fragmentActivity) {
        applyContextAndResources(fragmentActivity.getApplicationContext());
        initDeviceParams(fragmentActivity);

        ConfigurationUtils.resetToDefaultRight();
        LoadingDialogHelper.setCurrentActivity(fragmentActivity);
    }

    public static void initCommonIQ(Context context) {
        // The search code is built only once, so later calls keep the existing value.
        if (CommonUtils.searchCode == null) {
            CommonUtils.initSearchCode();
        }
        CommonUtils.defaultErrorCode = "";
        SettingHelper.initSetupParams(context);
        LoadingDialogHelper.isSplitMode = false;
    }

    /**
     * Returns at once, and the three setup steps run in order on a thread from ThreadUtil, so
     * callers cannot assume the watchlists or caches are ready when this returns.
     */
    public static void initData(Context context) {
        ThreadUtil.launchInThread(() -> {
            initHistoryAndWatchlists(context);

            initBmpBrokerNames(context);

            initBmpData(context);

            return u_2.a;
        });
    }

    public static void initDeviceParams(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences("devicePref", 0);
        boolean complete = preferences.getBoolean("hadCalculateDeviceParams", false);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels, screenWidth = dm.widthPixels;

        int smallerScreenSize = Math.min(screenHeight, screenWidth);
        int largerScreenSize = Math.max(screenHeight, screenWidth);

        // The stored sizes are held as shorter side and longer side, so a rotation that swaps
        // width and height does not count as a change. Any mismatch, including whatever
        // CommonUtils holds before the first call, sets the flag to 1.
        int screenChanged = CommonUtils.screenHeight == largerScreenSize && CommonUtils.screenWidth == smallerScreenSize ? 0 : 1;
        if (screenChanged != 0) {
            CommonUtils.screenWidth = smallerScreenSize;
            CommonUtils.screenHeight = largerScreenSize;
        }
        if (!complete || screenChanged != 0) {
            CommonUtils.screenScale = dm.density;
            CommonUtils.resize = calculateResize(context, smallerScreenSize);
            // The completion flag is written only after the commit of density and resize succeeds,
            // so a failed write forces a recalculation on the next start.
            if (preferences.edit().putFloat("density", CommonUtils.screenScale).putFloat("resize", CommonUtils.getResize()).commit()) {
                preferences.edit().putBoolean("hadCalculateDeviceParams", true).apply();
            }
        } else {
            // Falls back to 1.0 if the stored floats are missing.
            CommonUtils.screenScale = preferences.getFloat("density", 1.0f);
            CommonUtils.resize = preferences.getFloat("resize", 1.0f);
        }
        if (screenChanged != 0) {
            Logger.i("initDeviceParams screenSizeChanged\n" +
                    "screenWidth = " + CommonUtils.screenWidth + "\n" +
                    "screenHeight = " + CommonUtils.screenHeight + "\n" +
                    "density = " + CommonUtils.screenScale + "\n" +
                    "resize = " + CommonUtils.getResize());
        }
    }

    public static void initSetting(Context context) {
        WatchlistManager.init(context);
        FormatterConfig.init(context);
        initCommonIQ(context);
        UserInfoUtil.initUserInfo(context);
    }

    /**
     * Verifies the package name of the given context.
     * @param ctx context to read package name from.
     * @return a boolean indicating whether the package name has been verified; false if the
     * verification failed with an exception.
     */
    public static boolean isPackageNameVerified(Context ctx) {
        try {
            return PidCipher.getInstance().verifyPackage(ctx.getPackageName());
        } catch (Exception e) {
            Logger.e(e, "isPackageNameVerified failed");
            return false;
        }
    }
}
