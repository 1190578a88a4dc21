/*
 * Sets up shared static state in CommonUtils and several helpers when the app starts. init stores
 * the application context and resources, measures the screen and works out a design scale factor,
 * resets configuration and records the current activity. Screen values are cached in the
 * "devicePref" preferences, so the layout inflation in calculateResize reruns only on first launch
 * or when the screen's short or long side changes. initSetting and initData load watchlist,
 * formatter, user and news data, and initData does its cache loading on another thread through
 * ThreadUtil.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.UserInfoUtil;
import com.talrotia.library.utilities.ThreadUtil;

import crypto.UpdatePidEncoder;
import app.core2.FormatterConfig;
import logging.Logger2;
import app.future.FutureUtils;
import app.watchlist3.WatchlistManager;

import kotlin.Unit;

/**
 * Configures external libraries, sets up application contexts, and initializes device parameters.
 */
public class AppInitializer {
	// --- Initialization Methods ---

	public static void init(FragmentActivity activity) {
		// CommonUtils.context is set before anything else runs; NewsCommentaryCache.preferences
		// reads it and throws if it is still null.
		setAppContext(activity.getApplicationContext());
		initDeviceParams(activity);
		ConfigurationUtils.resetToDefaultRight();
		StockViewHelper.setCurrentActivity(activity);
	}

	public static void setAppContext(Context context) {
		CommonUtils.context = context;
		CommonUtils.resources = context.getResources();
	}

	/**
	 * Detects screen metrics and calculates design size multiplier (resize).
	 */
	public static void initDeviceParams(Context context) {
		SharedPreferences sp = context.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
		boolean hadCalculateDeviceParams = sp.getBoolean("hadCalculateDeviceParams", false);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Taking min and max makes the values independent of orientation: 1080x2340 in portrait
		// and 2340x1080 in landscape both give width 1080 and height 2340, so rotating alone is
		// not a size change.
		int screenWidth = Math.min(height, width);
		int screenHeight = Math.max(height, width);
		boolean screenSizeChanged = (CommonUtils.screenHeight != screenHeight || CommonUtils.screenWidth != screenWidth);

		if (screenSizeChanged) {
			CommonUtils.screenWidth = CommonUtils.screenShortSide = screenWidth;
			CommonUtils.screenHeight = screenHeight;
		}

		// Density and resize are recomputed on first run or after a size change; otherwise the
		// stored values are reused, falling back to 1.0 if a key is missing.
		if (!hadCalculateDeviceParams || screenSizeChanged) {
			CommonUtils.screenScale = dm.density;
			CommonUtils.resize = calculateResize(context, screenWidth);

			SharedPreferences.Editor editor = sp.edit();
			editor.putFloat("density", CommonUtils.screenScale);
			editor.putFloat("resize", CommonUtils.getResize());
			// The flag is written only after the values commit, so a failed write leaves it false
			// and the next launch recomputes.
			if (editor.commit()) {
				sp.edit().putBoolean("hadCalculateDeviceParams", true).apply();
			}
		} else {
			CommonUtils.screenScale = sp.getFloat("density", 1.0f);
			CommonUtils.resize = sp.getFloat("resize", 1.0f);
		}

		if (screenSizeChanged) {
			Logger2.i("initDeviceParams screenSizeChanged"
					+ "\nscreenWidth = " + CommonUtils.screenWidth
					+ "\nscreenHeight = " + CommonUtils.screenHeight
					+ "\ndensity = " + CommonUtils.screenScale
					+ "\nresize = " + CommonUtils.getResize());
		}
	}

	public static void initCommonIQ(Context context) {
		if (CommonUtils.searchCode == null)
			CommonUtils.initSearchCode();

		CommonUtils.iqCode = "";
		SettingHelper.initSetupParams(context);
		StockViewHelper.commonIqReady = false;
	}

	public static void initSetting(Context context) {
		WatchlistManager.init(context);
		FormatterConfig.init(context);
		initCommonIQ(context);
		UserInfoUtil.initUserInfo(context);
	}

	public static void initData(Context context) {
		// The three loaders run in this order on the thread ThreadUtil starts, not on the caller's
		// thread; the lambda returns Unit.INSTANCE because it is a Kotlin function type.
		ThreadUtil.launchInThread(() -> {
			initDataCaches(context);
			initBrokerNameSender(context);
			initLibraryData(context);
			return Unit.INSTANCE;
		});
	}

	public static void initDataCaches(Context context) {
		WatchlistManager.initHistory();
		WatchlistManager.initWatchList();
		FutureUtils.initFutureWatchList(context);
		NewsCommentaryCache.initNewsCollection(context);
	}

	public static void initLibraryData(Context context) {
		Bmp108Loader.initData(context);
	}

	public static void initBrokerNameSender(Context context) {
		Bmp108Loader.initBmpBrokerNameSender();
	}

	public static boolean isPackageNameVerified(Context context) {
		try {
			String packageName = context.getPackageName();
			UpdatePidEncoder encoder = UpdatePidEncoder.getInstance();
			// Any exception, including one from getInstance, is logged and reported as not
			// verified.
			return encoder.verifyPackage(packageName);
		} catch (Exception e) {
			Logger2.e(e, "isPackageNameVerified failed");
		}
		return false;
	}

	public static float calculateResize(Context context, int screenWidth) {
		// Resize is one ninth of the short screen side divided by the text size of resize_view;
		// for a width of 1080 that is 120 px, and a 40 px text size gives 3.0.
		final float focusSize = 0.11111111f;
		LayoutInflater inflater = LayoutInflater.from(context);
		View resizeLayout = inflater.inflate(R.layout.com_talrotia_resize_layout, null);
		TextView resizeView = resizeLayout.findViewById(R.id.resize_view);
		return screenWidth * focusSize / resizeView.getTextSize();
	}
}
