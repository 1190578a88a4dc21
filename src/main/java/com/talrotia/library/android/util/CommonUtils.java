/*
 * Holds the app-wide static state that the quote and trade screens share, along with helpers they
 * all use: resource and preference lookups, rise and fall colours, US price formatting,
 * trading-time lookup per code, view sizing and fragment switching. Collaborators such as the app
 * status, window handler, side bar, retry handler, message handler and orientation listener are
 * registered through setters. Calls through them are skipped while they are null, except in
 * FragmentErrorListener. context, and normally resources and currentActivity, must be set before
 * the lookup, preference and view helpers run. setSearchCode, setSecQuoteCode and initSearchCode
 * all write currentCodeType, so the code set last decides it.
 */
package com.talrotia.library.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.ICcogAction;
import com.talrotia.library.android.interfaces.ISideBarControl;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import app.chart.LauncherActivityHolder;
import app.futures2.StringResources;
import app.futures.cache.MarketDataCache;
import app.futures.cache.TradingTime;
import app.futures.data.AuctionPercent;
import app.cache.CutOffCache;
import app.core2.FormatterConfig;
import app.core.StatusBarUtil;
import app.format.ValueFormatter;
import logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonUtils {
	public static Dialog dialog;
	/**
	 * Trading times keyed by market and then by type or DEFAULT. getTradingTime fills this lazily
	 * from MarketDataCache, and the objects in it are adjusted in place on lookup.
	 */
	private static Map<String, Map<String, TradingTime>> tradingTimeMap;

	public static Context context;
	public static Resources resources;
	/**
	 * Raw time text stored by setTime. getTime reformats it on every read rather than storing the
	 * converted form.
	 */
	static String time;
	/**
	 * Market of the code set last. setSearchCode and setSecQuoteCode store checkCodeValid's 0 to 3
	 * or -1. initSearchCode stores only 0, 1 or 2.
	 */
	private static int currentCodeType;
	public static ArrayList<Dialog> dialogs = new ArrayList<>();
	public static ArrayList<PopupWindow> popupWindows = new ArrayList<>();
	/**
	 * For each code and each real field ID, counts how often each requested special field ID
	 * mapped to it. reformToRealFieldID only ever adds to these counts.
	 */
	public static Map<String, Map<String, Map<String, Integer>>> specialFieldCounts = new HashMap<String, Map<String, Map<String, Integer>>>();
	public static BaseLibFragment mainFragment;
	public static String defaultText = "";
	public static String extraText = "";
	private static boolean uatAccount = false;
	public static Set<String> fieldIdSet = new HashSet<>();

	private static MenuChangeCallBack menuChangeCallback = null;
	public static Object lock = new Object();
	public static boolean toggleFlag = false;
	/**
	 * Up to 20 tasks run at once and the rest wait in the pool's queue. singleThreadPool below
	 * runs its tasks one at a time, in submission order.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(20);
	public static ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
	public static String jumpTo = null;
	public static int defaultIndex = -1;
	public static String refreshInterval = "120000";
	public static boolean markerFlag = false;
	public static String defaultErrorCode = "ET-005";


	/**
	 * Extra scale factor that reSizeView and setTextSize apply on top of screenScale. A value of 1
	 * leaves sizes as designed.
	 */
	public static float resize = 1;
	/**
	 * Selects secQuoteCode over searchCode in getQuoteCode. Only setShowSec writes it, and that
	 * method also swaps mainFragment with backupFragment.
	 */
	private static boolean showSec = false;
	/**
	 * getColorByUpDown, getNavigationBarHeight, isNavigationBarExist and hideSoftInput all
	 * dereference this without a null check.
	 */
	public static FragmentActivity currentActivity;
	public static BaseLibFragment backupFragment;
	public static FragmentActivity baseActivity;
	/**
	 * setLoginOn(true) clears this flag. isStreamingRightAvailable accepts either this login or
	 * the full one.
	 */
	private static boolean levelOneLogin = false;
	public static boolean loginOn = false;
	/** Restriction flags of the logged-in account, as the login answer gives them. */
	public static String isRestricted = "", isRestrictedCopy = "";
	/** The pre-IPO stock the trade screens open on. */
	public static String preIPOCode = "";
	public static boolean notLoggedIn = true;
	/** The current main menu page was opened from the menu (not by a jump). */
	public static boolean jumpFromMenu = false;
	/** The full-screen chart has its data and views ready; ChartFragment clears it when it builds its view. */
	public static boolean chartReady = false;
	/** The code the chart opens on when it is given none and none was viewed before (00001). */
	public static String defaultCode = "1";
	/** A quote refresh arrived while the page could not take it; the page refreshes when it can. */
	public static boolean refreshPending = false;
	/** A finger is on a list or pull-to-refresh; screen refreshes wait for it to lift. */
	public static boolean isTouching = false;
	/** A list is scrolling; screen refreshes wait for it to stop. */
	public static boolean isScrolling = false;
	/** A batch of quote data is being applied to the page. */
	public static boolean isHandlingData = false, isRefreshingData = false;
	/** The paused page was a top-level page (no parent fragment). */
	public static boolean flagR = false;
	/** Which code search the search screen runs (set by the page that opens it). */
	public static int searchType = 0;
	/** While set, returning from the background does not reload the current page's static data. */
	public static boolean isPageRefreshBlocked = false;
	/** While set, web pages such as the account-opening page load their URL when their view is created. */
	public static boolean isPageLoadEnabled = true;
	/** Watch-list news (its news tab and its notification setting) is offered; both also need the SS quote type. */
	public static boolean showWatchlistNews = true;
	/** Whether the global market page pushes its ad only while visible; nothing sets it, so ads go out on every tab change. */
	public static boolean requireVisible;
	/** The code search pop opened from the quote page is showing (set by the quote hosts' showPopupBar). */
	public static boolean popupBarShowing = false;
	/** The HK quote page configures real-time quotes (QuoteUtils.configNeedRt) when it loads. */
	public static boolean needRtOnLoad = false;
	/** Runs the quote pages' data handling off the main thread, one batch at a time. */
	public static ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
	public static boolean optionFlag = false;
	private static String postString = "";
	public static String newsIdParamName = "newsIdStr";
	public static boolean settingFlag = false;
	public static boolean checkFlag = false;
	public static List<String> statusList = new ArrayList<String>();
	private static ISideBarControl sideBarControl = null;

	public static int jumpPosition = -1;
	/** Pending tab of the IPO page (IpoMergeFragment), -1 when none. */
	public static int indexG = -1;
	/** Pending sub-page of the quote page (QuoteMainFragment), -1 when none. */
	public static int jumpIndexD = -1;
	/** Deep-link login landings use the login/logout button flow of the web portal. */
	public static boolean showPortalLoginOrLogoutBtn = false;
	public static int selectedIndex = -1;
	private static int jumpMarketPosition = -1;
	public static int currentIndex = -1;
	public static int targetIndex = -1;
	public static String labelText = "";
	/** While set, the news and watchlist pagers restore their saved tab instead of following the selection. */
	public static boolean flagX2 = false;
	/** While set, the level-2 watchlist page restores its saved tab once. */
	public static boolean flagY = false;
	/** Tab of the US index page picked last (0, 1 or 2). */
	public static int usIndexTab = 0;
	/** Set when the watchlist should scroll back to its top on the next load. */
	public static boolean scrollTopPending = false;
	/** Futures contract the futures quote page selects when it opens, -1 when none. */
	public static int pendingDraviNix = -1;
	public static boolean isDataRefreshed = false;
	public static boolean dataReceived = false;
	public static boolean controlFlag = false;
	public static String pendingValue = null;
	public static String storedValue = null;
	public static TradeAPIInterface tradeApi = null;
	public static WindowHandleInterface windowHandleInterface = null;

	// related to menu and navigation bar.
	public static int defaultSpacing = 8;
	public static int defaultPadding = 7;
	public static float defaultMenuDp = 60;
	public static float defaultMenuWidthDp = 75;
	public static int screenWidth;
	public static int screenHeight;
	public static float screenScale;
	public static int screenShortSide;
	/**
	 * These initialisers run once at class load, while screenShortSide and screenHeight are still
	 * 0, so menuWidth, menuItemSpacing and menuItemWidth all start at 0. initMenuParam later
	 * recomputes them from defaultMenuDp and the current screenHeight.
	 */
	public static float menuWidth = screenShortSide / 14;
	public static int menuItemSpacing = (int) (menuWidth / 10 * 2);
	public static int menuItemWidth = screenHeight / 5;

	public static String pendingText;

	// T: stream messages are dispatched even while the app is in the background.
	public static boolean T = false;
	// A TCP reconnect to quote server address 0, 1 or 2 is running.
	public static boolean isReconnectingIp0 = false;
	public static boolean isReconnectingIp1 = false;
	public static boolean isReconnectingIp2 = false;
	// Minute grouping of the chart time axis; null means none is set.
	public static Object groupSetting;
	public static boolean isGroupByActualTime = false;
	// Codes whose 108 (static code) data has been loaded.
	public static Set<String> loaded108Codes = new HashSet<>();


	/**
	 * formatTime parses with the first pattern and prints with the second. Day/month/year
	 * hour:minute text comes out as year-month-day hour:minute.
	 */
	private static final SimpleDateFormat dayMinuteFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
	private static final SimpleDateFormat isoMinuteFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");


	/** Type of the push the app was opened from (typeId, or the DEVICE_BIND/APP_APPROVAL category); handled once by StockViewHelper.jumpToMenuFromNotification. */
	public static String pushTypeId;
	/** The account (bound user) a DEVICE_BIND/APP_APPROVAL push is for. */
	public static String pushClientAccId;
	/** Set once a pull-to-refresh error has been handled on the page; later errors then skip the retry bar. */
	public static boolean refreshErrorHandled = false;
	/** While set, the company check's answer is not looked at and start-up goes on. */
	public static boolean skipCompanyVerify = false;
	/** Height of MainActivity's content area, kept up to date on layout changes. */
	public static int deviceHeight;
	/** Width in dp beside the bottom-bar tabs (the More button) that the tabs do not share. */
	public static int navigationBarPaddingDp = 48;
	/** Trade screen tab to open once when the trade menu is next shown (-1: none). */
	public static int pendingChildIndex = -1;
	/** The watch list opens its edit screen once when next shown (set from the home-screen widget). */
	public static boolean goToEditPending = false, pendingEditWatchlist = false;
	/** Region results of the news-region look-up: "N" in mainland China, "" otherwise; nonMainlandFlag "Y"/"N". */
	public static String newsRegionFlag = "", nonMainlandFlag = "";

	/** IQ code of the session; AppInitializer.initCommonIQ clears it. */
	public static String iqCode = "";
	/** Design size of the up/down arrow in list rows, for reSizeView; 0 keeps the layout's size. */
	public static int arrowWidth = 0, arrowHeight = 0;
	public static String pushNewsRefId;
	public static String pushNewsLang;
	public static String pushNewsTitle;
	private static BaseLibFragment secBase;
	/**
	 * Opened on first use by getPref and getPrefPriceAlert and reused afterwards. Both methods
	 * need context set by that first call.
	 */
	private static SharedPreferences pref;
	private static SharedPreferences prefPriceAlert;
	/**
	 * Main quote code. setSearchCode stores it with leading zeros dropped, and initSearchCode
	 * loads it from preferences.
	 */
	public static String searchCode;
	/**
	 * Secondary quote code, which getQuoteCode returns instead of searchCode while showSec is set.
	 */
	public static String secQuoteCode;
	public static boolean stateFlag;
	public static boolean modeFlag;
	public static boolean statusFlag;
	public static boolean switchFlag;
	/**
	 * Target of both sendMessage overloads. Messages sent while no handler is set are dropped.
	 */
	private static Handler handler;
	private static OrientationEventListener orientationListener;
	private static AppStatus appStatus;
	private static ICcogAction ccogAction;
	private static BaseLibFragment baseSelectedFragment;


	/**
	 * Reports false when no listener has been registered through setmOrientationEventListener.
	 */
	public static boolean canDetectOrientation() {
		return orientationListener != null ? orientationListener.canDetectOrientation() : false;
	}

	/**
	 * Sets the colour first, then replaces the text with the string resource specified, resolved
	 * through getString. A null view is ignored.
	 */
	public static void changeSpecifiedFieldColor(TextView text, int specified, int color) {
		if (text != null) {
			text.setTextColor(color);
			text.setText("");
			text.setText(getString(specified));
		}
	}

	/**
	 * The A-share and US tests run before the general security-type test, so an A-share or US code
	 * never falls through to 0. isStreaming, setSearchCode and setSecQuoteCode rely on this
	 * result. initSearchCode uses its own prefix test instead, which gives 0 for a US code.
	 */
	public static int checkCodeValid(String searchCode) {
		if (MarketDataCache.isAShareShCode(searchCode)) { // SH
			return 1;
		} else if (MarketDataCache.isAShareSzCode(searchCode)) { // SZ
			return 2;
		} else if (MarketDataCache.isUsCode(searchCode) || searchCode.startsWith("US.")) { // US
			return 3;
		} else if (MarketDataCache.getSecType(searchCode) != -1) { // HK
			return 0;
		} else {
			return -1;
		}
	}

	public static void closeCcog() {
		if (ccogAction != null) {
			ccogAction.closeCcog();
		}
	}

	/**
	 * regex is a regular expression, so separators such as | or . need escaping. String.split
	 * drops trailing empty pieces, and null or empty input gives an empty list rather than null.
	 */
	public static List<String> convertStringToList(String listString, String regex) {
		List<String> fullList = new ArrayList<>();
		if (!TextUtils.isEmpty(listString)) {
			String[] codeList = listString.split(regex);
			for (String code : codeList) {
				fullList.add(code);
			}
		}
		return fullList;
	}

	/**
	 * Joins with commas and cuts the single trailing comma, so ["700","5"] becomes "700,5". An
	 * empty list gives "".
	 */
	public static String convertToString(List<String> stringList) {
		String ret = "";
		for (String code : stringList) {
			ret += code + ",";
		}
		if (!TextUtils.isEmpty(ret) && ret.endsWith(",")) {
			return ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	/**
	 * Multiplies by the display density without rounding; for example, 10dp at density 2.75 is
	 * 27.5px.
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale;
	}

	public static void disableOrientationEventListener() {
		if (orientationListener != null)
			orientationListener.disable();
	}

	public static void dismissLoginOrLogoutPop() {
		WindowHandleInterface windowHandleInterface = getWindowHandleInterface();
		if (windowHandleInterface != null)
			windowHandleInterface.dismissLoginOrLogoutPop();
	}

	public static void enableOrientationEventListener() {
		if (orientationListener != null)
			orientationListener.enable();
	}

	/**
	 * Rewrites every &-separated piece of postString that contains type=RELATEDSTOCK to
	 * type=RELATEDSTOCK followed by the code. It then rejoins the pieces with & after each one, so
	 * a=1&type=RELATEDSTOCK5 with code 700 becomes a=1&type=RELATEDSTOCK700&. split drops the
	 * trailing empty piece, so repeated calls do not pile up & signs. An empty postString becomes
	 * &.
	 */
	public static void filterNewsPostString(String code) {
		String[] newsIdStr = postString.split("&");
		for (int i = 0; i < newsIdStr.length; i++) {
			if (newsIdStr[i].contains("type=RELATEDSTOCK")) {
				newsIdStr[i] = "type=RELATEDSTOCK" + code;
			}
		}
		String mString = "";
		for (int i = 0; i < newsIdStr.length; i++) {
			mString += newsIdStr[i] + "&";
		}
		postString = mString;
	}

	/**
	 * Text that does not parse is returned unchanged. Null or empty input gives "".
	 */
	public static String formatTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return "";
		}
		try {
			Date date = dayMinuteFormat.parse(time);
			time = isoMinuteFormat.format(date);
		} catch (ParseException ignored) {

		}
		return time;
	}

	/**
	 * BigDecimal turns forms such as 1E+2 into plain digits first. Input that BigDecimal cannot
	 * read is logged and returned as its own toString. A negative price is always below 100 and
	 * takes the first branch.
	 */
	public static String formatUsPrice(Object price) {
		if (price == null)
			return "";
		// return plain string without exponential part
		String priceText;
		try {
			priceText = new BigDecimal(price.toString()).toPlainString();
		} catch (Exception e) {
			Logger.w(e, "formatUsPrice failed");
			return price.toString();
		}
		double p = StringUtil.parseDouble(priceText);
		// < 100, 3 dec places, [100-10W), +-%.3f, >= 10W, round to unit
		if (p < 100) {
			int index = priceText.indexOf(".");
			// A plain string with at most two decimals, such as 12.5 (dot at 2, length 4), is
			// rounded to three places by formatRoundNumber. A string with three or more decimals
			// goes to the loop below. Text with no dot, such as 42, is returned as it stands.
			if (index > 0 && priceText.length() - index < 4) {
				return StringUtil.formatRoundNumber(priceText, 3);
			} else if (index > 0) {
				// Walks back from the end while past the third decimal and cuts at the last
				// non-zero digit. For example, 1.234500 becomes 1.2345. If every digit past the
				// third decimal is zero, or there are exactly three decimals, the text is returned
				// whole.
				for (int i = priceText.length(); i > index + 4; i--) {
					if (priceText.charAt(i - 1) != '0') {
						return priceText.substring(0, i);
					}
				}
			}
			return priceText;
		} else if (p >= 100000) {
			return StringUtil.formatRoundNumber(priceText, 0);
		} else {
			return StringUtil.formatRoundNumber(priceText, 3);
		}
	}

	/**
	 * Strips a leading minus, formats the magnitude with formatUsQuotePrice and then puts the sign
	 * back. A positive change gets +, while zero and unparsable text get no sign, so 0.5 comes out
	 * as + followed by the three-place form of 0.5.
	 */
	public static String formatUsQuoteChg(Object quoteChg) {
		if (quoteChg == null)
			return "";
		String value = quoteChg.toString();
		boolean neg = value.startsWith("-");
		if (neg) {
			value = value.substring(1);
		}
		return (neg ? "-" : (StringUtil.parseDouble(value, 0.0) > 0.0 ? "+" : "")) + formatUsQuotePrice(value);
	}

	/**
	 * The choice of decimals depends on the magnitude in plain form. Any negative price is below
	 * 1.0 and gets three places, which is why formatUsQuoteChg passes in only the unsigned value.
	 */
	public static String formatUsQuotePrice(Object price) {
		if (price == null)
			return "";
		// return plain string without exponential part
		String priceText;
		try {
			priceText = new BigDecimal(price.toString()).toPlainString();
		} catch (Exception e) {
			Logger.w(e, "formatUsQuotePrice failed");
			return price.toString();
		}
		// less than 1.0, 3 dec places, otherwise 2 dec places
		double p = StringUtil.parseDouble(priceText);
		if (p < 1.0) {
			return StringUtil.formatRoundNumber(priceText, 3);
		} else {
			return StringUtil.formatRoundNumber(priceText, 2);
		}
	}

	/**
	 * Package-private twin of getAppStatus, read by FragmentErrorListener.
	 */
	static AppStatus getAppStatusRaw() {
		return appStatus;
	}

	public static AppStatus getAppStatus() {
		return appStatus;
	}

	/**
	 * If resources has not been set, the first call fails, resources is taken from context and the
	 * lookup runs again. Any failure with resources already set, such as an unknown id, gives
	 * null.
	 */
	public static String[] getArray(int id) {
		try {
			return resources.getStringArray(id);
		} catch (Exception e) {
			if (resources == null) {
				resources = context.getResources();
				return getArray(id);
			}
		}
		return null;
	}

	public static List<String> getArrayToList(String[] codes) {
		List<String> codeList = new ArrayList<String>();
		if (codes != null) {
			for (String code : codes) {
				codeList.add(code);
			}
		}
		return codeList;
	}

	public static BaseLibFragment getBaseSelectedFragment() {
		return baseSelectedFragment;
	}

	/**
	 * If the lookup fails while resources is unset, resources is loaded from context and the
	 * colour is looked up again, this time outside the try. A failure with resources already set
	 * gives Color.BLACK.
	 */
	public static int getColor(int id) {
		try {
			return resources.getColor(id);
		} catch (Exception e) {
			return (resources == null) ? (resources = context.getResources()).getColor(id) : Color.BLACK;
		}
	}

	/**
	 * Reads the theme's up and down list colours from currentActivity and maps them through the
	 * user's setting. With RED_UP, a rise takes the up colour and a fall the down colour. GREEN_UP
	 * swaps the two, and any other setting gives transparent. An attribute missing from the theme
	 * yields -1, which as ARGB is opaque white.
	 */
	public static int getColorByUpDown(boolean up) {
		TypedArray a = currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
		int upColor = a.getColor(0, -1);
		int downColor = a.getColor(1, -1);
		a.recycle();
		if (up) {
			if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
				return upColor;
			} else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
				return downColor;
			} else {
				return Color.TRANSPARENT;
			}
		} else {
			if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
				return downColor;
			} else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
				return upColor;
			} else {
				return Color.TRANSPARENT;
			}
		}
	}

	/**
	 * Removes every empty pair of parentheses, so HKD() becomes HKD. A missing key, a null map and
	 * a non-String value all give "", because the exception is caught.
	 */
	public static String getCurrencyFromMap(Map<String, Object> map, String tag) {
		try {
			if (map.get(tag) == null) {
				return "";
			} else {
				return ((String) (map.get(tag))).replace("()", "");
			}
		} catch (Exception e) {
			Logger.w(e, "getCurrencyFromMap failed");
			return "";
		}
	}

	public static int getCurrentCodeType() {
		return currentCodeType;
	}

    /**
     * With a context set, ContextCompat resolves the drawable against that context's theme;
     * otherwise resources is used. A failure while resources is unset loads resources from context
     * and repeats the call. Other failures give null.
     */
    public static Drawable getDrawable(int resId) {
	    try {
	        if(context != null)
            return ContextCompat.getDrawable(context, resId);
	        else
            return resources.getDrawable(resId);
        } catch (Exception e) {
            if (resources == null) {
                resources = context.getResources();
                return getDrawable(resId);
            }
        }
        return null;
    }

	public static int getJumpMarketPosition() {
		return jumpMarketPosition;
	}

	public static int getJumpPosition() {
		return jumpPosition;
	}

	/**
	 * Null gives null rather than an empty array. getArrayToList, by contrast, turns null into an
	 * empty list.
	 */
	public static String[] getListToArray(List<String> codeList) {
		if (codeList == null) {
			return null;
		}
		String[] code = new String[codeList.size()];
		for (int i = 0; i < codeList.size(); i++) {
			code[i] = codeList.get(i);
		}
		return code;
	}

	/**
	 * Joins the two values as low - high, with N/A for a missing side, so ("", "12") gives N/A -
	 * 12. Both missing gives "".
	 */
	public static String getLow_High(String low, String high) {
		if (TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
			return "";
		}
		String low_High = "";
		low_High += TextUtils.isEmpty(low) ? "N/A" : low;
		low_High += " - ";
		low_High += TextUtils.isEmpty(high) ? "N/A" : high;
		return low_High;
	}

	/**
	 * Joins the values the same way but uses -- for a missing side, so ("3", null) gives 3 - --.
	 * Both missing gives -- on its own.
	 */
	public static String getLow_HighCASPOS(String low, String high) {
		if (TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
			return "--";
		}
		String low_High = "";
		low_High += TextUtils.isEmpty(low) ? "--" : low;
		low_High += " - ";
		low_High += TextUtils.isEmpty(high) ? "--" : high;
		return low_High;
	}

	public static MenuChangeCallBack getMenuChangedCallback() {
		return menuChangeCallback;
	}

	/**
	 * Uses real metrics, which include system bars. The overlap is deviceHeight + status bar + bar
	 * - real height. For example, 2200 + 80 + 150 - 2400 = 30 reduces a 150px bar to 120.
	 */
	@SuppressLint("NewApi")
	public static int getNavigationBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		int navigationBarHeight = 0;
		// The bar height is read only when the decor view has a navigationBarBackground child.
		// Otherwise the result is 0, whatever the system dimen holds.
		if (isNavigationBarExist()) {
			Resources resources = currentActivity.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
					"android");
			//The device has a navigation bar
			if (resourceId > 0) {
				navigationBarHeight = resources.getDimensionPixelSize(resourceId);
			}
		}
		if (navigationBarHeight > 0) {
			int overlapHeight = deviceHeight + StatusBarUtil.getStatusBarHeight(currentActivity)
					+ navigationBarHeight - usableHeight;
			// Only a positive overlap is subtracted. When content plus status bar plus bar falls
			// short of the real height, the full bar height stands.
			if (overlapHeight > 0) {
				navigationBarHeight -= overlapHeight;
			}
		}
		return navigationBarHeight;
	}

	/**
	 * Compares with Double.compareTo, so equal values keep originalColor, and so does a null on
	 * either side. For example, 10.5 against a previous close of 10.2 takes the rise colour.
	 */
	public static int getOHLCColor(Double val, Double preClosePx, int originalColor) {
		if (val != null && preClosePx != null) {
			int result = val.compareTo(preClosePx);
			if (result > 0) {
				return CommonUtils.getColorByUpDown(true);
			} else if (result < 0) {
				return CommonUtils.getColorByUpDown(false);
			}
		}
		return originalColor;
	}

	/**
	 * Both preference files are private to the app and cached after the first open. getSearchCode
	 * reads the SearchCode key from this one.
	 */
	public static SharedPreferences getPref() {
		if (pref == null) {
			pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		}
		return pref;
	}

	public static SharedPreferences getPrefPriceAlert() {
		if (prefPriceAlert == null) {
			prefPriceAlert = context.getSharedPreferences("PrefPriceAlert", Context.MODE_PRIVATE);
		}
		return prefPriceAlert;
	}

	public static String getQuoteCode() {
		return isShowSec() ? secQuoteCode : searchCode;
	}

	public static float getResize() {
		return resize;
	}

	/**
	 * Returns the saved code, or 1 when none was saved. initSearchCode copies the result into
	 * searchCode.
	 */
	public static String getSearchCode() {
		SharedPreferences pref = getPref();
		return pref.getString("SearchCode", "1");
	}

	public static BaseLibFragment getSecBase() {
		return secBase;
	}

	public static String getString(int id, Object... fill) {
		try {
			// fill is passed as format arguments only when it is non-empty. Without arguments,
			// text containing % is returned raw instead of going through String.format.
			if (fill.length > 0) {
				return resources.getString(id, fill);
			} else {
				return resources.getString(id);
			}
		} catch (Exception e) {
			// If resources is unset, they are loaded from context and the lookup retried. If
			// resources are set, currentActivity is tried next, and with no activity the result is
			// null.
			if (resources == null) {
				resources = context.getResources();
				return getString(id, fill);
			} else {
				if (currentActivity != null) {
					return currentActivity.getString(id, fill);
				}
			}
		}
		return null;
	}

	/**
	 * A null map, a missing key and a null value all give "". Other values give their toString.
	 */
	public static String getStringFromMap(Map<String, Object> map, String tag) {
		try {
			if (map.get(tag) == null) {
				return "";
			} else {
				return map.get(tag).toString();
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static String getTime() {
		return formatTime(time);
	}

	/**
	 * Codes take the form MARKET.TYPE; for example, PRS.HS1 is market PRS with type HS1. A code
	 * with no type never reads the map and only gets the built-in market times at the end. A blank
	 * code, or a market with no map entry and no built-in times, gives null.
	 */
	public static TradingTime getTradingTime(String code) {
		if (code != null && !code.trim().equals("")) {
			String market = null;
			String type = null;
			// Only the first two dot-separated parts are used, so A.B.C keeps B as the type.
			if (code.split("\\.").length > 1) {
				market = code.split("\\.")[0];
				type = code.split("\\.")[1];
			} else {
				market = code.split("\\.")[0];
			}
			// The map is fetched again on every call while it is null or empty, so a cache filled
			// later is still picked up.
			if (tradingTimeMap == null || tradingTimeMap.isEmpty()) {
				tradingTimeMap = MarketDataCache.getTRADING_TIME_MAP();
			}
			// With no trading data yet, a built-in table is handed as 108 data to the provider
			// keyed 18, or to a new CutOffCache, and the lookup restarts to read the map that call
			// is expected to fill. Rows are separated by |, and each starts with a market and a
			// type followed by five time fields, shaped like the fallback strings below.
			if (tradingTimeMap == null || tradingTimeMap.isEmpty()) {
				ValueFormatter dataFormatter = MarketDataCache.providers.get("18");
				if (dataFormatter == null) {
					dataFormatter = new CutOffCache();
				}
				dataFormatter.formatData("18", "108", "MDF,DEFAULT,930,1200,1230,1300,1600|"
						+ "MDF,4362,930,,,,1600|"
						+ "MDF,4363,930,,,,1600|"
						+ "HSIL,DEFAULT,930,1200,1230,1300,1600|"
						+ "HSIL,AHA,,,,,|"
						+ "HSIL,AHP,,,,,|"
						+ "HSIL,AHX,,,,,|"
						+ "HSIL,AHC,,,,,|"
						+ "PRS,DEFAULT,915,1200,1240,1300,1630|"
						+ "PRS,GDR,830,,,,1630|"
						+ "PRS,HS1,,,,,|"
						+ "PRS,HH1,,,,,|"
						+ "PRS,MH1,,,,,|"
						+ "PRS,MC1,,,,,|"
						+ "PRS,CU1,,,,,|"
						+ "ETNET,UPG_MTS,845,1200,,1230,1630|"
						+ "CIIS,DEFAULT,930,1130,1200,1300,1500|"
						+ "CSI,DEFAULT,930,1130,1200,1300,1500|"
						+ "SSCC,DEFAULT,930,1130,1230,1300,1500|"
						+ "SZSE,DEFAULT,930,1130,1230,1300,1500|"
						+ "PRS,CUS,830,,,,1630|"
						+ "PRS,CEU,830,,,,1630|"
						+ "PRS,CJP,830,,,,1630|"
						+ "PRS,CAU,830,,,,1630|"
						+ "PRS,UCN,830,,,,1630|"
						+ "PRS,CE1,,,,,|"
						+ "PRS,CJ1,,,,,|"
						+ "PRS,CA1,,,,,|"
						+ "PRS,UC1,,,,,|"
						+ "PRS,GDU,830,,,,1630|"
						+ "PRS,GR1,,,,,|"
						+ "PRS,GU1,,,,,"
				);
				return getTradingTime(code);
			}
			Map<String, TradingTime> tradingTimes = tradingTimeMap.get(market);
			// For a known market with a type, the type's own entry is used, or else the market's
			// DEFAULT entry. The adjustments below write into that cached TradingTime, so they
			// persist for every later lookup.
			if (tradingTimes != null && type != null) {

				TradingTime tradingTime = tradingTimes.get(type);
				if (tradingTime == null) {
					tradingTime = tradingTimes.get("DEFAULT");
				}
				// MS entries with neither a morning open nor an afternoon open are given a 930
				// open and a 1600 close.
				if (market.equals("MS") && TextUtils.isEmpty(tradingTime.getAmOpen()) && TextUtils.isEmpty(tradingTime.getPmOpen())) {
					tradingTime.setAmOpen("930");
					tradingTime.setPmClose("1600");
				}

				// A PRS afternoon close at or below 600 is moved past 2400. For example, 200
				// becomes 2600, so the close stays later than an evening open such as 1715.
				if (market.equals("PRS") && !TextUtils.isEmpty(tradingTime.getPmClose()) && TextUtils.isDigitsOnly(tradingTime.getPmClose())) {

					try {
						int pmClose = Integer.valueOf(tradingTime.getPmClose());
						if (pmClose <= 600) {
							pmClose += 2400;
							tradingTime.setPmClose(String.valueOf(pmClose));
						}
					} catch (Exception _ex) {
					}

				}
				// Types ending in HS1, MH1, HH1, HT2, MC1 or CU1 get a 1715 open and a 2700 close
				// wherever those are blank, on the same past-2400 clock. Because endsWith is used,
				// any longer type ending in these letters also matches.
				if (market.equals("PRS") && (type.endsWith("HS1") || type.endsWith("MH1"))) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("1715");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("HH1")) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("1715");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("HT2")) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("1715");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("MC1")) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("1715");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("CU1")) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("1715");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("2700");
					}
				}
				// A blank PRS DEFAULT entry falls back to 915 and 1630, the same values as the PRS
				// built-in string below.
				if (market.equals("PRS") && type.endsWith("DEFAULT")) {
					if (TextUtils.isEmpty(tradingTime.getAmOpen())) {
						tradingTime.setAmOpen("915");
					}
					if (TextUtils.isEmpty(tradingTime.getPmClose())) {
						tradingTime.setPmClose("1630");
					}
				}
				return tradingTime;
			} else {
				// No map entry, or no type: a known market gets its built-in string, split in
				// order into am open, am close, cut-off, pm open and pm close. A new object is
				// built on each call, so nothing is cached here.
				String timeStr = null;
				if ("CIIS".equals(market)) {
					timeStr = "930,1130,1200,1300,1500";
				} else if ("SZSE".equals(market)) {
					timeStr = "930,1130,1230,1300,1500";
				} else if ("CSI".equals(market)) {
					timeStr = "930,1130,1200,1300,1500";
				} else if ("PRS".equals(market)) {
					timeStr = "915,1200,1240,1300,1630";
				} else if ("HSIL".equals(market) || "MDF".equals(market)) {
					timeStr = "930,1200,1230,1300,1600";
				} else if ("SSCC".equals(market)) {
					timeStr = "930,1130,1230,1300,1500";
				}
				if (!TextUtils.isEmpty(timeStr)) {
					TradingTime time = new TradingTime();
					String[] times = timeStr.split(",");
					if (times != null && times.length == 5) {
						time.setAmOpen(times[0]);
						time.setAmClose(times[1]);
						time.setCutOff(times[2]);
						time.setPmOpen(times[3]);
						time.setPmClose(times[4]);
					}
					return time;
				}
			}


		}
		return null;
	}

	/**
	 * Stays null until getTradingTime first runs with a non-blank code.
	 */
	public static Map<String, Map<String, TradingTime>> getTradingTimeMap() {
		return tradingTimeMap;
	}




	public static String getUserCount() {
		return "0";
	}

	public static WindowHandleInterface getWindowHandleInterface() {
		return windowHandleInterface;
	}

	public static ICcogAction getiCcogAction() {
		return ccogAction;
	}
	/**
	 * Before each activity-level switchFragment, the retry handler is told that its retry is
	 * finished.
	 */
	public static RetryInterface retry;
	/** The trade host reopens on the tab it showed last (currentChildIndex) instead of a pending one. */
	public static boolean restoreChildIndex = false;

	public static RetryInterface getmRetry() {
		return retry;
	}

	/**
	 * Tests lastPx against nHigh first and oHigh second through compareStockNominal. The first
	 * match gives huhl the rise colour and swaps prompt to the matching short label. Otherwise
	 * huhl takes order and prompt shows the high string in colorid. With no last price, only the
	 * two colours are reset and prompt keeps its current text.
	 */
	public static void handleHigh(TextView prompt, int high, TextView huhl, String lastPx, String nHigh, String oHigh, int colorid, int order) {
		if (TextUtils.isEmpty(lastPx)) {
			prompt.setTextColor(colorid);
			huhl.setTextColor(order);
			return;
		}
		if (StringUtil.compareStockNominal(true, lastPx, nHigh)) {
			int colorByUpDown = CommonUtils.getColorByUpDown(true);
			huhl.setTextColor(colorByUpDown);
			CommonUtils.changeSpecifiedFieldColor(prompt, StringResources.com_talrotia_fid_nhigh_short, colorByUpDown);
		} else if (StringUtil.compareStockNominal(true, lastPx, oHigh)) {
			int colorByUpDown = CommonUtils.getColorByUpDown(true);
			huhl.setTextColor(colorByUpDown);
			CommonUtils.changeSpecifiedFieldColor(prompt, StringResources.com_talrotia_fid_onemthhigh_short, colorByUpDown);
		} else {
			huhl.setTextColor(order);
			CommonUtils.changeSpecifiedFieldColor(prompt, high, colorid);
		}
	}

	/**
	 * Mirror of handleHigh for lows: it tests nLow, then oLow, using the fall colour and the low
	 * short labels.
	 */
	public static void handleLow(TextView prompt, int low, TextView hlhv, String lastPx, String nLow, String oLow, int colorid, int order) {
		if (TextUtils.isEmpty(lastPx)) {
			prompt.setTextColor(colorid);
			hlhv.setTextColor(order);
			return;
		}
		if (StringUtil.compareStockNominal(false, lastPx, nLow)) {
			int colorByUpDown = CommonUtils.getColorByUpDown(false);
			hlhv.setTextColor(colorByUpDown);
			CommonUtils.changeSpecifiedFieldColor(prompt, StringResources.com_talrotia_fid_nlow_short, colorByUpDown);
		} else if (StringUtil.compareStockNominal(false, lastPx, oLow)) {
			int colorByUpDown = CommonUtils.getColorByUpDown(false);
			hlhv.setTextColor(colorByUpDown);
			CommonUtils.changeSpecifiedFieldColor(prompt, StringResources.com_talrotia_fid_onemthlow_short, colorByUpDown);
		} else {
			hlhv.setTextColor(order);
			CommonUtils.changeSpecifiedFieldColor(prompt, low, colorid);
		}
	}

	/**
	 * Reports false when no AppStatus has been registered.
	 */
	public static boolean haveGoneToBackground() {
		return appStatus != null ? appStatus.haveGoneToBackground() : false;
	}

	public static void hideSideBar() {

		if (sideBarControl != null) {
			sideBarControl.hideSideBar();
		}
	}

	public static void hideSoftInput(EditText et) {
		et.requestFocus();
		// Lets et take focus while keeping the keyboard hidden. In MainActivity the window also
		// uses adjust-nothing, so the layout is not resized. The two reflective calls below then
		// turn off show-on-focus, and each is tried on its own, with a missing method silently
		// ignored.
		if (currentActivity.getLocalClassName().contains("MainActivity")) {
			// prevent input method pops up
			currentActivity.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} else {
			currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		Class<EditText> cls = EditText.class;
		Method setShowSoftInputOnFocus;
		try {
			setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
			setShowSoftInputOnFocus.setAccessible(true);

			setShowSoftInputOnFocus.invoke(et, false);
		} catch (Exception e) {

		}
		try {
			setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
			setShowSoftInputOnFocus.setAccessible(true);

			setShowSoftInputOnFocus.invoke(et, false);
		} catch (Exception e) {

		}
	}

	public static void initCcog() {
		if (ccogAction != null) {
			ccogAction.initCcog();
		}
	}

	/**
	 * menuWidth becomes defaultMenuDp in pixels, so 60dp at density 3 is 180px, which gives
	 * menuItemSpacing 36. menuItemWidth is a fifth of screenHeight, so screenHeight must be set
	 * first.
	 */
	public static void initMenuParam(Context context){
		Resources r = context.getResources();
		menuWidth = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMenuDp, r.getDisplayMetrics());
		menuItemSpacing = (int) (menuWidth / 10 * 2);
		menuItemWidth =  screenHeight/5;
	}

	/**
	 * Unlike setSearchCode, this tests only the SH and SZ prefixes, so a US code gets type 0 here
	 * but 3 from checkCodeValid.
	 */
	public static void initSearchCode() {
		searchCode = getSearchCode();
		if (searchCode.startsWith("SH")) {
			currentCodeType = 1;
		} else if (searchCode.startsWith("SZ")) {
			currentCodeType = 2;
		} else {
			currentCodeType = 0;
		}
	}

	/**
	 * isTradeCore always returns false, so the answer rests on the index_type string. It is true
	 * only when that string is 2 and HK quotes are not of the SS type, and an empty value gives
	 * false.
	 */
	public static boolean isIndex60DLwithNonStreaming() {
		String index_type = getString(StringResources.index_type);
		if (isTradeCore()) {
			if (!ConfigurationUtils.isHkQuoteTypeSs()) {
				return true;
			}
		} else {
			if (TextUtils.isEmpty(index_type)) {
				return false;
			}
			if (index_type.equals("2")) {
				if (!ConfigurationUtils.isHkQuoteTypeSs()) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isLevelOneLoginOn() {
		return levelOneLogin;
	}

	public static boolean isSkipCompanyVerify() {
		return skipCompanyVerify;
	}

	public static boolean isLoginOn() {
		return loginOn;
	}

	/**
	 * Scans the decor view's direct children for one whose resource entry name is
	 * navigationBarBackground, stopping at the first match. currentActivity must be set.
	 */
	public static boolean isNavigationBarExist() {
		boolean hasNavigationBar = false;
		ViewGroup rootView = (ViewGroup) currentActivity.getWindow().getDecorView();
		if (rootView != null) {
			for (int i = 0; i < rootView.getChildCount(); i++) {
				String packageName = rootView.getChildAt(i).getContext().getPackageName();
				if (rootView.getChildAt(i).getId() != View.NO_ID && "navigationBarBackground".equals(currentActivity.getResources().getResourceEntryName(rootView.getChildAt(i).getId()))) {
					hasNavigationBar = true;
					break;
				}
			}
		}
		return hasNavigationBar;
	}

	public static boolean isShowSec() {
		return showSec;
	}

	/**
	 * Maps the market from checkCodeValid onto that market's SS quote-type setting. An unknown
	 * code (-1) gives false.
	 */
	public static boolean isStreaming(String secCode) {
		int codeValid = checkCodeValid(secCode);
		switch (codeValid) {
			case 0:
				return ConfigurationUtils.isHkQuoteTypeSs();
			case 1:
				return ConfigurationUtils.isShQuoteTypeSs();
			case 2:
				return ConfigurationUtils.isSzQuoteTypeSs();
			case 3:
				return ConfigurationUtils.isUSQuoteTypeSs();
		}
		return false;
	}

	public static boolean isStreamingRightAvailable() {
		return isLevelOneLoginOn() || isLoginOn();
	}

	public static boolean isTradeCore() {
		return false;
	}

	public static boolean isUATAccount() {
		return uatAccount;
	}

	public static boolean isWindowShowing() {
		WindowHandleInterface windowHandleInterface = getWindowHandleInterface();
		return (windowHandleInterface != null) ? windowHandleInterface.isWindowShowing() : false;
	}

	/**
	 * Empty strings count as missing. Simplified Chinese prefers chineseName, then englishName.
	 * English prefers englishName, then brochureName. Any other language prefers brochureName,
	 * then englishName. When both are missing the result is "". Preferred names become text by
	 * concatenation, and fallbacks by a String cast.
	 */
	public static String processCodeName(Object brochureName, Object chineseName, Object englishName) {
		if ("".equals(brochureName))
			brochureName = null;
		if ("".equals(chineseName))
			chineseName = null;
		if ("".equals(englishName))
			englishName = null;
		if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
			if (chineseName == null) {
				if (englishName == null)
					return "";
				else
					return (String) englishName;
			} else {
				return chineseName + "";
			}
		} else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
			if (englishName == null) {
				if (brochureName == null)
					return "";
				else
					return (String) brochureName;
			} else {
				return englishName + "";
			}
		} else {
			if (brochureName == null) {
				if (englishName == null)
					return "";
				else
					return (String) englishName;
			} else {
				return brochureName + "";
			}
		}
	}

	/**
	 * Divides by scaledDensity, which includes the user's font scale, so 33px at 2.75 is 12sp.
	 */
	public static float px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return pxValue / fontScale;
	}

	/**
	 * Positive sizes are design sizes scaled by resize and screenScale, so 16 at resize 1 and
	 * screenScale 1.5 becomes 24px. Negative values such as WRAP_CONTENT (-2) and MATCH_PARENT
	 * (-1) pass through unscaled, and 0 keeps the current size. The view must already have layout
	 * params.
	 */
	public static void reSizeView(View view, int width, int height) {
		if (view == null) {
			return;
		}
		LayoutParams param = view.getLayoutParams();
		if (width > 0) {
			width = (int) (width * CommonUtils.getResize() * screenScale);
		}
		if (height > 0) {
			height = (int) (height * CommonUtils.getResize() * screenScale);
		}
		if (width != 0) {
			param.width = width;
		}
		if (height != 0) {
			param.height = height;
		}
		view.setLayoutParams(param);
	}

	/**
	 * Writes Fragment's private mActivity field by reflection. If that field does not exist in the
	 * Fragment class in use, the failure is only logged and nothing changes.
	 */
	public static void reassociateWithActivity(Fragment fragment, Activity activity) {
		Field field;
		try {
			field = Fragment.class.getDeclaredField("mActivity");
			field.setAccessible(true);
			field.set(fragment, activity);
		} catch (Exception e) {
			Logger.w(e, "reassociateWithActivity failed");
		}
	}

	/**
	 * Expands requested field IDs into the IDs actually used. An ID in FormatterConfig's special
	 * map is replaced by its real IDs, each added once, and other IDs pass through.
	 * withNonStreamBase drops IDs 2, 3 and 4. For example, special X mapped to [A, B] with codes
	 * [700] yields A and B and raises counts 700→A→X and 700→B→X by 1. With no special map the
	 * result is empty. The method is synchronized on the class.
	 */
	public static synchronized Vector<String> reformToRealFieldID(List<String> fieldIds, boolean withNonStreamBase, List<String> codeList) {
		Vector<String> realFieldID = new Vector<String>();
		for (int i = 0; i < fieldIds.size(); i++) {
			if (withNonStreamBase && (fieldIds.get(i).equals("2") || fieldIds.get(i).equals("3") || fieldIds.get(i).equals("4"))) {
				continue;
			}
			if (FormatterConfig.getSpecialFieldMap() != null) {
				String[] realIds = FormatterConfig.getSpecialFieldMap().get(fieldIds.get(i));
				if (realIds == null) {
					realFieldID.add(fieldIds.get(i));
				} else {
					for (int j = 0; j < realIds.length; j++) {
						if (!realFieldID.contains(realIds[j])) {
							realFieldID.add(realIds[j]);
						}

						for (String code : codeList) {
							Map<String, Map<String, Integer>> codeMap = specialFieldCounts.get(code);
							if (codeMap == null) {
								codeMap = new HashMap<String, Map<String, Integer>>();
								specialFieldCounts.put(code, codeMap);
							}
							Map<String, Integer> realFieldCount = codeMap.get(realIds[j]);
							if (realFieldCount == null) {
								realFieldCount = new HashMap<String, Integer>();
								codeMap.put(realIds[j], realFieldCount);
							}
							Integer count = realFieldCount.get(fieldIds.get(i)) == null ? 0 : realFieldCount.get(fieldIds.get(i));
							count = count + 1;
							realFieldCount.put(fieldIds.get(i), count);
						}
					}
				}
			}
		}
		return realFieldID;
	}

	/**
	 * Committing with state loss allowed lets this run after the parent's state is saved, but the
	 * removal is then not part of that saved state. A null parent is ignored, and failures are
	 * logged.
	 */
	public static void removeFragment(Fragment parent, Fragment child) {
		if (parent == null) {
			return;
		}
		try {
			FragmentTransaction ft = parent.getChildFragmentManager().beginTransaction();
			ft.remove(child);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.w(e, "removeFragment failed");
		}
	}

	public static void sendMessage(int msg) {
		if (handler != null) {
			handler.sendEmptyMessage(msg);
		}
	}

	public static void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public static void setAppStatus(AppStatus status) {
		appStatus = status;
	}

	/**
	 * Clears the fragment's private mArguments field by reflection. If the field is missing, the
	 * call does nothing.
	 */
	public static void setArgumentsNull(Fragment component) {
		Field mArguments;
		try {
			mArguments = Fragment.class.getDeclaredField("mArguments");
			mArguments.setAccessible(true);
			mArguments.set(component, null);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
	}


	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View v, Drawable drawable) {
		v.setBackground(drawable);
	}

	public static void setBaseSelectedFragment(BaseLibFragment baseSelectedFragment) {
		CommonUtils.baseSelectedFragment = baseSelectedFragment;
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void setICcogAction(ICcogAction action) {
		ccogAction = action;
	}

	public static void setISideBarControl(ISideBarControl iSideBarControl) {
		sideBarControl = iSideBarControl;
	}

	public static void setJumpMarketPosition(int jumpMarketPosition) {
		CommonUtils.jumpMarketPosition = jumpMarketPosition;
	}

	public static void setJumpPosition(int jumpPosition) {
		CommonUtils.jumpPosition = jumpPosition;
	}

	public static void setJumpTo(String jumpTo) {
		CommonUtils.jumpTo = jumpTo;
	}

	public static void setLevelOneLoginOn(boolean loginOn) {
		levelOneLogin = loginOn;
	}

	/**
	 * A full login clears the level-one login, while logging out leaves it as it was.
	 */
	public static void setLoginOn(boolean isLogin) {
		loginOn = isLogin;
		if (loginOn) {
			setLevelOneLoginOn(false);
		}
	}

	public static void setMenuChangeCallBack(MenuChangeCallBack menuChangeCallBack) {
		menuChangeCallback = menuChangeCallBack;
	}

	public static void setPushNewsLang(String lang) {
		pushNewsLang = lang;
	}

	public static void setPushNewsRefId(String refId) {
		pushNewsRefId = refId;
	}

	public static void setPushNewsTitle(String title) {
		pushNewsTitle = title;
	}

	public static void setRetryInterface(RetryInterface retryInterface) {
		retry = retryInterface;
	}

	/**
	 * A numeric code loses its leading zeros, so 00700 is stored as 700. Anything that is not an
	 * int, including a number beyond int range, is kept exactly as given. currentCodeType then
	 * follows checkCodeValid.
	 */
	public static void setSearchCode(String code) {
		try {
			int intValue = Integer.parseInt(code);
			searchCode = "" + intValue;
		} catch (Exception e) {
			searchCode = code;
		}
		currentCodeType = checkCodeValid(searchCode);
	}

	public static void setSecBase(BaseLibFragment secBase) {
		CommonUtils.secBase = secBase;
	}

	/**
	 * Normalises the code the same way as setSearchCode and also overwrites currentCodeType, so
	 * whichever of the two setters ran last decides it.
	 */
	public static void setSecQuoteCode(String code) {
		try {
			int intValue = Integer.parseInt(code);
			secQuoteCode = "" + intValue;
		} catch (Exception e) {
			secQuoteCode = code;
		}
		currentCodeType = checkCodeValid(secQuoteCode);
	}

	/**
	 * Entering secondary mode saves mainFragment in backupFragment, and leaving restores
	 * mainFragment from it. Setting the current value again returns early, so a second call cannot
	 * overwrite the backup.
	 */
	public static void setShowSec(boolean isShowSec) {
		if (isShowSec == showSec) {
			return;
		}
		showSec = isShowSec;
		if (showSec) {
			backupFragment = mainFragment;
		} else {
			mainFragment = backupFragment;
		}
	}

	/**
	 * Shows a long snackbar in dark grey at about 90% opacity (alpha 230 of 255), with a confirm
	 * action whose click only lets the snackbar dismiss itself. A null view shows nothing.
	 */
	public static void setSnackbar(View v, String msg) {
		if (v != null) {
			Snackbar mSnackbar = Snackbar
					.make(v, msg, Snackbar.LENGTH_LONG)
					.setAction(StringResources.com_talrotia_confirm, new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					});
			mSnackbar.setTextColor(Color.WHITE);
			mSnackbar.setBackgroundTint(Color.argb(230, 61, 67, 73));
			mSnackbar.setActionTextColor(Color.rgb(95, 157, 240));
			mSnackbar.show();
		}
	}

	/**
	 * Converts fz from dp to px and then to sp before scaling by resize. Since TextView treats the
	 * value as sp, the font scale cancels out: at density 3 and font scale 1.3, 10 becomes about
	 * 7.7sp, which draws at 30px, or 10dp.
	 */
	@Deprecated
	public static void setTextSize(View v, float fz) {
		if (v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.setTextSize(px2sp(context, dip2px(context, fz)) * CommonUtils.getResize());
		}
	}

	/**
	 * Uses fz directly as sp, so the text follows the user's font scale and resize is not applied.
	 */
	public static void setTextSizeCorrect(View v, float fz) {
		if (v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fz);
		}
	}

	public static void setTime(String timeText) {
		time = timeText;
	}

	public static void setTradeAPIInterface(TradeAPIInterface inter) {
		tradeApi = inter;
	}

	/**
	 * Kept from code shrinking so that it can still be reached by name.
	 */
	@Keep
	public static void setUATAccount(boolean isUATAccount) {
		uatAccount = isUATAccount;
	}

	public static void setWindowHandleInterface(WindowHandleInterface whinterface) {
		windowHandleInterface = whinterface;
	}

	public static void setmOrientationEventListener(OrientationEventListener orientationEventListener) {
		orientationListener = orientationEventListener;
	}

	public static void showLoginOrLogoutPop(Context ctx) {
		WindowHandleInterface windowHandleInterface = getWindowHandleInterface();
		if (windowHandleInterface != null) {
			windowHandleInterface.showLoginOrLogoutPop(ctx);
		}
	}

	/**
	 * Shows the side bar before handing it the page to display. Nothing happens while no control
	 * is registered.
	 */
	public static void showSideBar(BsSideBarDisplayPage page) {

		if (sideBarControl != null) {
			sideBarControl.showSideBar();
			sideBarControl.updateSideBar(page);
		}
	}

	/**
	 * Starts the launcher activity with the MAIN action and LAUNCHER category, the way the home
	 * screen does. RESET_TASK_IF_NEEDED brings an existing task forward, and NEW_TASK allows a
	 * start from a non-activity context. Any failure, including a missing intent call, is logged.
	 */
	public static void startLauncherActivity(Context context, Bundle extras) {
		try {
			final Intent intent = LauncherActivityHolder.getLauncherActivityIntent(context);
			if (intent != null) {
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtras(extras);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Logger.w(e, "startLauncherActivity failed");
		}
	}

	@SuppressLint("NewApi")
	public static void updateBuySellBarStruct(final LibTransTextView[] textviews, AuctionPercent auctionPercent, final LinearLayout linear) {
		// Views 0 and 1 hold the bid AM and PM shares, and the ask shares are stored reversed
		// (index 3 is ask AM), so the two AM parts sit at the outer ends. With no auction data,
		// every view is reset as in the all-zero case.
		if (textviews.length >= 4) {
			if (auctionPercent != null) {
				setBackgroundDrawable(linear, null);

				double[] percentage = new double[4];
				double bidSum = auctionPercent.getBidPer();
				percentage[0] = bidSum * auctionPercent.getBidAMPer();
				percentage[1] = bidSum * auctionPercent.getBidPMPer();
				double askSum = auctionPercent.getAskPer();
				percentage[3] = askSum * auctionPercent.getAskAMPer();
				percentage[2] = askSum * auctionPercent.getAskPMPer();

				// When every share is zero, each view gets wrap-content width, a design height of
				// 16 scaled by reSizeView, and no text.
				if (percentage[0] == 0.0 && percentage[1] == 0.0 && percentage[2] == 0.0 && percentage[3] == 0.0) {
					for (int i = 0, len = textviews.length; i < len; i++) {
						reSizeView(textviews[i], LayoutParams.WRAP_CONTENT, 16);
						textviews[i].setText("");
					}
				} else {
					// Labels show whole percents rounded half up, so 0.125 shows 13% and 0.004
					// rounds to 0 and shows nothing.
					for (int i = 0; i < 4; i++) {
						int tmp = (int) (percentage[i] * 100 + 0.5);
						textviews[i].setText(tmp > 0 ? tmp + "%" : "");
					}

					// For widths, shares under 0.005 take no space and shares from 0.005 to 0.1
					// get a fixed 0.1. Larger shares split what is left in proportion: 0.05, 0.15,
					// 0.3 and 0.5 become 0.1 fixed, then 0.9 is shared over 0.95 as about 0.142,
					// 0.284 and 0.474.
					double percentageSum = 1;
					double keepSum = 0;
					for (int i = 0; i < 4; i++) {
						if (percentage[i] < 0.005) {
							percentage[i] = 0;
							percentageSum += 0;
						} else if (percentage[i] >= 0.005 && percentage[i] <= 0.1) {
							percentageSum -= 0.1;
							percentage[i] = 0.1;
						} else {
							keepSum += percentage[i];
						}
					}
					// keepSum is only divided by when some share is above 0.1, and that share has
					// already been added to keepSum, so it is never zero here.
					for (int i = 0; i < 4; i++) {
						if (percentage[i] > 0.1) {
							percentage[i] = percentage[i] * percentageSum / keepSum;
						}
					}

					// Before the bar has been measured its width is 0, so the widths are set once
					// in the next pre-draw pass. Returning false cancels that one frame, and the
					// bar is drawn again with the new widths.
					final int total = linear.getMeasuredWidth();
					if (total <= 0) {
						final double[] ratios = percentage;
						linear.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								final int total = linear.getMeasuredWidth();
								for (int i = 0; i < 4; i++) {
									textviews[i].setWidth((int) (total * ratios[i]), LayoutParams.MATCH_PARENT);
								}
								linear.getViewTreeObserver().removeOnPreDrawListener(this);
								return false;
							}
						});
					} else {
						for (int i = 0; i < 4; i++) {
							textviews[i].setWidth((int) (total * percentage[i]), LayoutParams.MATCH_PARENT);
						}
					}
				}
			} else {
				for (int i = 0, len = textviews.length; i < len; i++) {
					reSizeView(textviews[i], LayoutParams.WRAP_CONTENT, 16);
					textviews[i].setText("");
				}
			}
		}
	}
	/**
	 * Volley error listener that captures mainFragment and its child and grandchild refresh
	 * fragments when constructed. The error is therefore reported against the page shown when the
	 * request was made. onErrorResponse passes these, any of which may be null, to the registered
	 * AppStatus along with showError, which defaults to true.
	 */
	public static class FragmentErrorListener implements Response.ErrorListener {
		private boolean showError = true;
		private final BaseLibFragment fragment = CommonUtils.mainFragment;
		private RefreshContentLibFragment childFragment;
		private RefreshContentLibFragment grandChildFragment;

		public FragmentErrorListener() {
			if (fragment != null) {
				childFragment = fragment.childFM;
			}
			if (childFragment != null) {
				grandChildFragment = childFragment.child;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// There is no null check here, so setAppStatus must have run before any request using
			// this listener fails.
			CommonUtils.getAppStatusRaw().onErrorResponse(fragment, childFragment, grandChildFragment, showError);
		}

		/**
		 * Chains to the no-argument constructor, so the fragments are captured before showError is
		 * set.
		 */
		public FragmentErrorListener(boolean showError) {
			this();
			this.showError = showError;
		}

	}

	/**
	 * Provide fragment switch method
	 *
	 * @param activity
	 * @param layoutId
	 * @param newFragment
	 */
	public static void switchFragment(FragmentActivity activity, int layoutId, Fragment newFragment) {
		// Marks any pending retry finished, then replaces whatever occupies layoutId with
		// newFragment. State loss is allowed, so the switch can happen after the activity has
		// saved its state.
		if (getmRetry() != null) getmRetry().retryFinish();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, newFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Provide fragment switch method
	 *
	 * @param fragment
	 * @param layoutId
	 * @param newFragment
	 */
	public static void switchFragment(final Fragment fragment, int layoutId, Fragment newFragment) {
		// A fragment that has lost its activity is first pointed back at currentActivity by
		// reflection, so its child manager can be used. Any failure is logged and the switch is
		// dropped.
		try {
			if (fragment.getActivity() == null) {
				CommonUtils.reassociateWithActivity(fragment, currentActivity);
			}
			FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
			ft.replace(layoutId, newFragment);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.w(e, "switchFragment failed");
		}
	}
}
