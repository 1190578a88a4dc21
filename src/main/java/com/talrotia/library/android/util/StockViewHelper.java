/*
 * Static helpers for the quote and trading screens. They style small quote badges (month or
 * 52-week high and low, suspension, VCM, event reminder, financial status) and choose up/down
 * colors from theme attributes and the red-up or green-up setting. They also drive a shared
 * message dialog, loading dialog, toasts and status popup, and route widget and push jumps to
 * menus, CommonActivity screens or the chart. Most methods read CommonUtils.currentActivity, so
 * setCurrentActivity must run first, and prepareMessageDialog must run before any showErrorMsg.
 * jumpToMenu reads CommonUtils.jumpTo and CommonUtils.pushTypeId and clears each after routing it,
 * except on one early return in the 101 case.
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.ChartActivity;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import app.sort.TradeMainFragment;
import com.dorravio.android.talrotia.screen.web_portal.Bs2faWebPortalActivity;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.general.model.PcOnlineResponse;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.CommonActivity;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import alert.AlertListActivityFragment;
import app.pendingaction.approval.AppPendingActionApprovalUtil;
import app.qualevik.BindedSecuritiesHelper;
import app.chart2.ChartDataUtils;
import app.core.AppFacade;
import app.core.StatusBarUtil;
import app.future.FutureUtils;
import app.belrotor.IndexListFragment;
import app.belrotor.MarketIndexFragment;
import app.ipo2.IpoMergeFragment;
import json.MoshiHolder;
import logging.Logger;
import login2.LoginOrLogoutInterface;
import app.notifications.NotificationHelper;
import app.auth.dialog.AuthDialogFactory;
import app.auth.dialog.PasscodeDialogManager;
import portfolio.PortfolioFragment;
import app.quote2.QuoteData;
import app.reminder.EventReminder;
import app.quote.DataRequests;

/**
 * Methods with a New suffix build the same badges as their older twins, with three differences.
 * They use a plain TextView instead of TransTextView. They size text, corner radius and margin in
 * sp and dp through TypedValue instead of the getResize times screenScale factor. They limit the
 * label to one line, ellipsized at the end. Theme colors are resolved on every call from the
 * current activity, so a theme switch shows up on the next bind without extra caching.
 */
public class StockViewHelper {
    /**
     * Fragment given the first chance at a back press in handleOnKeyBack. It is set through
     * setSelectedRefresh or setRefreshSelectedFragment, and a null value simply skips that step.
     */
    private static RefreshContentFragment selectedRefreshFragment;
    /**
     * Created lazily by the first showPopMessage call and kept for the process. Later calls only
     * swap its content view, so width, background and focusability are fixed by that first call.
     */
    private static PopupWindow statusPopup;
    /**
     * Null until prepareMessageDialog runs. The showErrorMsg variants use it without a null check.
     * Because one dialog is reused, a title set by showErrorMsgWithTitle stays on it for later
     * messages unless replaced.
     */
    private static TradeMsgDialog msgDialog;
    /**
     * Replaced by each showLoadingDialog call. dismissLoadingDialog hides it but keeps the
     * reference.
     */
    private static TradeMsgDialog loadingDialog;
    public static Bundle argsBundle;
    public static Bundle extraBundle;
    public static ArrayList<Integer> idList = new ArrayList<>();
    public static ArrayList<Integer> selectedIdList = new ArrayList<>();
    public static HashMap<Integer, String> codeToNameMap = new HashMap<>();
    public static boolean refreshPending = false;
    /**
     * Resolved once, when the class is first loaded, so it keeps the text of the language active
     * at that moment even after a later language switch.
     */
    public static String placeOrderLabel = AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order);
    public static boolean orderPending = false;
    public static boolean quotePending = false;
    public static boolean newsPending = false;
    public static boolean jumpAfterLogin = false;
    /**
     * Menu target used after login. The logged-out 101 push branch in jumpToMenuFromNotification
     * sets it to 9992 together with jumpAfterLogin before showing the login screen.
     */
    public static int pendingMenuId = 2001;
    public static boolean menuChanged = false;
    public static boolean tabChanged = false;
    /**
     * Written by startNewsContentAct just before it launches CommonActivity with type 0. It holds
     * a copy of the caller's list, so later changes to the caller's list do not reach it.
     */
    public static ArrayList<HashMap<String, Object>> newsList = null;
    public static Bundle newsBundle = null;
    public static String defaultIndexCode = "HSIS.HSI";
    /**
     * Title handed to the next CommonActivity. startCommonActWithTitle,
     * startCommonActWithArrayTitle, startWarrantCBBC and the 001 push case write it immediately
     * before launching, so callers that use plain startCommonAct inherit whatever title was stored
     * last.
     */
    public static String commonActTitle = "";
    public static String selectedCode = "";
    public static String selectedIndexCode = "HSIS.HSI";
    public static String selectedName = "";
    public static HashMap<String, Object> extraParams = new HashMap<>();
    public static int selectedPosition = 0;
    public static boolean settingPending = false;
    public static boolean chartPending = false;
    public static boolean ipoPending = false;
    public static String lastCode = "";
    public static String lastName = "";
    public static String lastType = "";
    public static boolean loginPending = false;
    public static boolean tradePending = false;
    public static boolean alertPending = false;

    // Navigation and screen state shared between the screens (set by one, read by the next).
    public static boolean afterLoginWithTitle = false, backFromLand = false, chartBackPressed = false, chartClosed = false, chartJumpFlag = false, chartShowing = false, commonIqReady = false, fromLandscape = false, fromMorePopLogin = false, gotoTradeAlt = false, gotoTradeFlag = false, isAddLoginButtonClicked = false, isChart = false, isChartJump = false, isChartJumpBlocked = false, isChartPageShowing = false, isClickRegNow = false, isFromDralaNix = false, isJumpToChart = false, isLanChange = false, isLandscape = false, isLoginMenuClicked = false, jumpFromChart = false, jumpFromChartIcon = false, landModeEnabled = false, landingFlag = false, landingFlagAlt = false, landscapeLocked = false, logoutUpdate8Landing = false, needMsgDaon = false, needReloadWebView = false, needShowDassDialog = false, pendingJump = false, pendingJumpWithTitle = false, pendingLanding = false, pendingRefresh = false, redirectLanding = false, refreshRequested = false, restoreComAct = false, resumeLanding = false, summaryLanding = false, tiGoChart = false, toLandscape = false, update8Landing = false, useDummyAcc = false;
    public static String activityTitle = "", afterLoginTitle = "", bsErrorMsg = "", chartCode = "", chartInterval = "", chartType = "", commonActCode = "", commonCode = "", commonEvent = "", currentChartCode = "", currentCode = "", currentStockCode = "", mDummyAccId = "", menuTitle = "", pageTitle = "", pendingCode = "", pendingJumpTitle = "", pendingTitle = "", selectedSortOrder = "", sortOrder = "", warrantCode = "";
    public static int afterLoginCode = 0, commonActIndex = 0, pendingJumpType = 0, pendingSection = 0;
    public static Bundle pendingBundle, preIpoSource, savedBundle, tradeArguments, tradeBundle;
    public static HashMap<String, String> commonNameMap = new HashMap<>();
    public static HashMap<String, String> indexNameMap = new HashMap<>();
    public static HashMap<Integer, String> commonEventMap = new HashMap<>();
    /** Common-activity types to open one after another (after login). */
    public static ArrayList<Integer> comActTypeListForJump = new ArrayList<>();
    public static ArrayList<Integer> tabIds = new ArrayList<>();
    public static ArrayList<Integer> defaultTabIds = new ArrayList<>();
    public static ArrayList<Integer> tabList = new ArrayList<>();
    public static boolean gestureHintShown = false, isFinalOrder = false, isFromWidget = false, isLanguageSwitched = false, isLoginPopupShown = false, isNewsFilterEnabled = false, isPendingRefresh = false, isPendingTradeLogin = false, isQuoteModeSwitched = false, isSplitMode = false, isWindowHandled = false, language_switched = false, pendingTradeLogin = false, regionRestricted = false;
    public static String defaultChartCode = "", lastChartInterval = "", widgetPageKey = "";
    public static Bundle activityArgs, arguments, settingsArgs;
    public static int selectedTabIndex = 0;
    public static HashMap<String, Object> extraParamMap = new HashMap<>();
    public static HashMap<Integer, String> comActMapCache = new HashMap<>();
    /** Common-activity types waiting to be opened, oldest first. */
    public static ArrayList<Integer> pendingIdList = new ArrayList<>();
    // Province names treated as outside mainland China
    private static final List<String> nonMainlandRegionKeywords = Arrays.asList(new String[]{"\u9999\u6e2f",
            "\u6fb3\u95e8", "\u6fb3\u9580", "\u53f0\u6e7e", "\u53f0\u7063"});

    /**
     * Case-sensitive prefix test, so "SH.600000" and "SZ.000001" match while "sh.600000" does not.
     * A null code throws; jumpToChartPage checks for null before calling it.
     */
    private static boolean isMainlandStock(String code) {
        return code.startsWith("SH.") || code.startsWith("SZ.");
    }

    /**
     * Any earlier loading dialog is dismissed first, so at most one tracked loading dialog is
     * visible. The new dialog is bound to the activity current at call time and shows a fixed
     * string resource.
     */
    public static void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new TradeMsgDialog(CommonUtils.currentActivity, TradeMsgDialog.LOADING);
        loadingDialog.Loading(AuxiliaryUtil.getString(R.string.com_talrotia_logining));
    }

    /**
     * Does nothing when no loading dialog was created or it is already hidden. The reference is
     * not cleared, so later checks may see a non-null but hidden dialog.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Binds the shared message dialog to the activity current at call time. After the current
     * activity changes, it must be called again, or messages keep appearing over the activity that
     * was current when it last ran.
     */
    public static void prepareMessageDialog() {
        msgDialog = new TradeMsgDialog(CommonUtils.currentActivity, TradeMsgDialog.ONLY_CONFIRM_BTN);
    }

    /**
     * The string is resolved on the calling thread; only the toast itself is posted when isPost is
     * true.
     */
    public static void showMessage(int resId, boolean isPost) {
        showMessage(CommonUtils.getString(resId), isPost);
    }

    /**
     * Resolves the id with the given context, then shows it on the shared message dialog, so
     * prepareMessageDialog must already have run.
     */
    public static void showErrorMsg(Context context, int str_id) {
        showErrorMsg(context.getString(str_id));
    }

    /**
     * Both ids are resolved as strings through context.getString and passed to the title variant,
     * which skips an empty title.
     */
    public static void showErrorMsgWithTitle(Context context, int titleAttr, int msgAttr) {
        showErrorMsgWithTitle(context.getString(titleAttr), context.getString(msgAttr));
    }

    public static void setSelectedRefresh(RefreshContentFragment refresh) {
        setRefreshSelectedFragment(refresh);
    }

    /**
     * Dismisses whichever of the two shared dialogs is showing. The references stay, and the
     * status popup is left alone.
     */
    public static void onMainActivityDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (msgDialog == null || !msgDialog.isShowing()) {
            return;
        }
        msgDialog.dismiss();
    }

    /**
     * The theme is applied before the activity is stored. Android applies a theme set this way
     * only to views inflated afterwards, so this call belongs before setContentView.
     */
    public static void setCurrentActivity(FragmentActivity activity) {
        if (SettingHelper.isDarkTheme()) {
            activity.setTheme(R.style.Theme_Dark);
        } else {
            activity.setTheme(R.style.Theme_Classic);
        }
        CommonUtils.currentActivity = activity;
    }

    /**
     * With applyWindowColors the window background and navigation bar also take the theme's app
     * background color. Otherwise only the theme and status bar style change. StatusBarUtil
     * receives false for the dark theme and true for the classic one. A null activity returns
     * without any change.
     */
    public static void setTheme(Activity activity, boolean applyWindowColors) {
        if (activity == null) {
            return;
        }
        if (SettingHelper.isDarkTheme()) {
            activity.setTheme(R.style.Theme_Dark);
            if (applyWindowColors) {
                activity.getWindow().setBackgroundDrawableResource(R.color.com_talrotia_dark_app_bg);
                activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.com_talrotia_dark_app_bg));
            }
            StatusBarUtil.setStatusBarTheme(activity, false);
            return;
        }
        activity.setTheme(R.style.Theme_Classic);
        if (applyWindowColors) {
            activity.getWindow().setBackgroundDrawableResource(R.color.com_talrotia_classic_app_bg);
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.com_talrotia_classic_app_bg));
        }
        StatusBarUtil.setStatusBarTheme(activity, true);
    }

    /**
     * Each call creates a new listener; showError is passed straight to
     * CommonUtils.FragmentErrorListener.
     */
    public static Response.ErrorListener newRequestErrorListener(boolean showError) {
        return new CommonUtils.FragmentErrorListener(showError);
    }

    /**
     * Maps a direction to a theme color through the setting. Under RED_UP, up returns the price_up
     * color and down returns price_down. Under GREEN_UP the two are swapped. For any other setting
     * value it returns 0, which is fully transparent. The styled attributes are read from the
     * current activity on every call and recycled before returning.
     */
    public static int getColorByUpDown(boolean up) {
        TypedArray textColorArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
        int u_color = textColorArray.getColor(0, -1);
        int d_color = textColorArray.getColor(1, -1);
        textColorArray.recycle();
        if (up) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                return u_color;
            }
            if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                return d_color;
            }
            return 0;
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            return d_color;
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
            return u_color;
        }
        return 0;
    }

    /**
     * Strips plus signs, spaces, percent signs, commas and parentheses, then compares the number
     * with zero. For example, "+1,234.5%" becomes "1234.5", which is positive and returns u_color
     * under RED_UP. Under GREEN_UP the up and down colors are swapped first, so the same input
     * returns the d_color argument. An empty or null amount, or one that parses to exactly zero,
     * returns no_color.
     */
    public static int getUpDownColor(String amount, int u_color, int d_color, int no_color) {
        if (!TextUtils.isEmpty(amount)) {
            double dAmount = StringUtil.parseDouble(amount.replaceAll("[+ % , ( )]", ""));
            if (SettingLibHelper.upDownColor != SettingLibHelper.RED_UP && SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                int temp = u_color;
                u_color = d_color;
                d_color = temp;
            }
            if (dAmount > 0.0d) {
                return u_color;
            }
            if (dAmount < 0.0d) {
                return d_color;
            }
            return no_color;
        }
        return no_color;
    }

    /**
     * If either value is null, or the two are equal, it returns def. Otherwise the comparison sets
     * the direction, for example p = 10.5 against pc = 10.2 yields getColorByUpDown(true).
     */
    public static int getOHLCColor(Double p, Double pc, int def) {
        if (p != null && pc != null) {
            if (p.compareTo(pc) > 0) {
                return getColorByUpDown(true);
            }
            if (p.compareTo(pc) < 0) {
                return getColorByUpDown(false);
            }
            return def;
        }
        return def;
    }

    /**
     * Builds a hidden badge and shows it only when today's high exceeds the one-month high or the
     * 52-week high. Colors come from eight theme attributes: indices 0 to 3 are text colors and 4
     * to 7 the matching backgrounds. The caller receives a view with layout params for a
     * LinearLayout parent, whether or not it became visible.
     */
    public static TransTextView handleHi(QuoteData qd) {
        TypedArray textColorArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text, R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text, R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg, R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int wh_color = textColorArray.getColor(0, -1);
        int wl_color = textColorArray.getColor(1, -1);
        int mh_color = textColorArray.getColor(2, -1);
        int ml_color = textColorArray.getColor(3, -1);
        int wh_bg = textColorArray.getColor(4, -1);
        int wl_bg = textColorArray.getColor(5, -1);
        int mh_bg = textColorArray.getColor(6, -1);
        int ml_bg = textColorArray.getColor(7, -1);
        textColorArray.recycle();
        GradientDrawable greenGradientDrawable = new GradientDrawable();
        greenGradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
        TransTextView hi_qd = new TransTextView(CommonUtils.currentActivity, null);
        hi_qd.setTextSize(9.0f);
        hi_qd.setPadding(8, 4, 8, 4);
        hi_qd.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (CommonUtils.getResize() * CommonUtils.screenScale);
        hi_qd.setLayoutParams(layoutParams);
        // An empty high leaves this sentinel far below any real price, so neither comparison
        // passes and the badge stays GONE.
        double high = -1E20;
        if (!TextUtils.isEmpty(qd.getHigh())) {
            high = StringUtil.parseDouble(qd.getHigh());
        }
        // Under RED_UP, a new high is drawn with the low-palette attributes (ml and wl); otherwise
        // it uses the high palette (mh and wh). Both checks write to the same view and drawable.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(qd.getMthHigh()) && high > StringUtil.parseDouble(qd.getMthHigh())) {
                hi_qd.setTextColor(ml_color);
                greenGradientDrawable.setColor(ml_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
            // This check runs after the month check. When the high beats both, the 52-week text
            // and colors overwrite the month badge. For example, a high of 12 against a month high
            // of 11 and a 52-week high of 11.5 ends with the 52-week label.
            if (!TextUtils.isEmpty(qd.getWkHigh52()) && high > StringUtil.parseDouble(qd.getWkHigh52())) {
                hi_qd.setTextColor(wl_color);
                greenGradientDrawable.setColor(wl_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(qd.getMthHigh()) && high > StringUtil.parseDouble(qd.getMthHigh())) {
                hi_qd.setTextColor(mh_color);
                greenGradientDrawable.setColor(mh_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkHigh52()) && high > StringUtil.parseDouble(qd.getWkHigh52())) {
                hi_qd.setTextColor(wh_color);
                greenGradientDrawable.setColor(wh_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
        }
        return hi_qd;
    }

    /**
     * Same decision rules as handleHi, including the palette choice and the 52-week label
     * overriding the month label. Only the view class and the units for size, radius and margin
     * differ.
     */
    public static TextView handleHiNew(QuoteData qd) {
        TypedArray textColorArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text, R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text, R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg, R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int wh_color = textColorArray.getColor(0, -1);
        int wl_color = textColorArray.getColor(1, -1);
        int mh_color = textColorArray.getColor(2, -1);
        int ml_color = textColorArray.getColor(3, -1);
        int wh_bg = textColorArray.getColor(4, -1);
        int wl_bg = textColorArray.getColor(5, -1);
        int mh_bg = textColorArray.getColor(6, -1);
        int ml_bg = textColorArray.getColor(7, -1);
        textColorArray.recycle();
        GradientDrawable greenGradientDrawable = new GradientDrawable();
        greenGradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, CommonUtils.resources.getDisplayMetrics()));
        TextView hi_qd = new TextView(CommonUtils.currentActivity, null);
        hi_qd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
        hi_qd.setPadding(8, 4, 8, 4);
        hi_qd.setVisibility(View.GONE);
        hi_qd.setMaxLines(1);
        hi_qd.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, CommonUtils.resources.getDisplayMetrics());
        hi_qd.setLayoutParams(layoutParams);
        double high = -1E20;
        if (!TextUtils.isEmpty(qd.getHigh())) {
            high = StringUtil.parseDouble(qd.getHigh());
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(qd.getMthHigh()) && high > StringUtil.parseDouble(qd.getMthHigh())) {
                hi_qd.setTextColor(ml_color);
                greenGradientDrawable.setColor(ml_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkHigh52()) && high > StringUtil.parseDouble(qd.getWkHigh52())) {
                hi_qd.setTextColor(wl_color);
                greenGradientDrawable.setColor(wl_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(qd.getMthHigh()) && high > StringUtil.parseDouble(qd.getMthHigh())) {
                hi_qd.setTextColor(mh_color);
                greenGradientDrawable.setColor(mh_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkHigh52()) && high > StringUtil.parseDouble(qd.getWkHigh52())) {
                hi_qd.setTextColor(wh_color);
                greenGradientDrawable.setColor(wh_bg);
                CommonUtils.setBackgroundDrawable(hi_qd, greenGradientDrawable);
                hi_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nhigh_short));
                hi_qd.setVisibility(View.VISIBLE);
            }
        }
        return hi_qd;
    }

    /**
     * Returns true and paints both views with the up/down color for the isHigh direction when
     * StringUtil.compareStockNominal matches nominal against either target. Otherwise both views
     * get the supplied colors and it returns false. If either view is null, nothing is changed and
     * it returns false.
     */
    public static boolean handleHighLow(boolean isHigh, TransTextView titleView, TransTextView valueView, String nominal,
            String target, String altTarget, int titleColor, int valueColor) {
        if (titleView != null && valueView != null) {
            if (!StringUtil.compareStockNominal(isHigh, nominal, target) && !StringUtil.compareStockNominal(isHigh, nominal, altTarget)) {
                titleView.setTextColor(titleColor);
                valueView.setTextColor(valueColor);
                return false;
            }
            titleView.setTextColor(getColorByUpDown(isHigh));
            valueView.setTextColor(getColorByUpDown(isHigh));
            return true;
        }
        return false;
    }

    /**
     * Mirror of handleHi for lows: a badge appears when today's low is below the one-month low or
     * the 52-week low. The 52-week check runs second, so it overrides the month label when both
     * pass.
     */
    public static TransTextView handleLo(QuoteData qd) {
        TypedArray textColorArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text, R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text, R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg, R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int wh_color = textColorArray.getColor(0, -1);
        int wl_color = textColorArray.getColor(1, -1);
        int mh_color = textColorArray.getColor(2, -1);
        int ml_color = textColorArray.getColor(3, -1);
        int wh_bg = textColorArray.getColor(4, -1);
        int wl_bg = textColorArray.getColor(5, -1);
        int mh_bg = textColorArray.getColor(6, -1);
        int ml_bg = textColorArray.getColor(7, -1);
        textColorArray.recycle();
        GradientDrawable redGradientDrawable = new GradientDrawable();
        redGradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
        TransTextView lo_qd = new TransTextView(CommonUtils.currentActivity, null);
        lo_qd.setTextSize(9.0f);
        lo_qd.setPadding(8, 4, 8, 4);
        lo_qd.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (CommonUtils.getResize() * CommonUtils.screenScale);
        lo_qd.setLayoutParams(layoutParams);
        // An empty low leaves this sentinel far above any real price, so both comparisons fail and
        // the badge stays GONE.
        double low = 1E20;
        if (!TextUtils.isEmpty(qd.getLow())) {
            low = StringUtil.parseDouble(qd.getLow());
        }
        // The palettes mirror handleHi. Under RED_UP, a new low uses the high-palette attributes
        // (mh and wh); under other settings it uses the low palette (ml and wl).
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(qd.getMthLow()) && low < StringUtil.parseDouble(qd.getMthLow())) {
                lo_qd.setTextColor(mh_color);
                redGradientDrawable.setColor(mh_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkLow52()) && low < StringUtil.parseDouble(qd.getWkLow52())) {
                lo_qd.setTextColor(wh_color);
                redGradientDrawable.setColor(wh_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(qd.getMthLow()) && low < StringUtil.parseDouble(qd.getMthLow())) {
                lo_qd.setTextColor(ml_color);
                redGradientDrawable.setColor(ml_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkLow52()) && low < StringUtil.parseDouble(qd.getWkLow52())) {
                lo_qd.setTextColor(wl_color);
                redGradientDrawable.setColor(wl_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
        }
        return lo_qd;
    }

    /**
     * Same rules as handleLo, built on a plain TextView with dp and sp units, one line and end
     * ellipsis.
     */
    public static TextView handleLoNew(QuoteData qd) {
        TypedArray textColorArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_52wh_text, R.attr.com_talrotia_52wl_text, R.attr.com_talrotia_1mh_text, R.attr.com_talrotia_1ml_text, R.attr.com_talrotia_52wh_bg, R.attr.com_talrotia_52wl_bg, R.attr.com_talrotia_1mh_bg, R.attr.com_talrotia_1ml_bg});
        int wh_color = textColorArray.getColor(0, -1);
        int wl_color = textColorArray.getColor(1, -1);
        int mh_color = textColorArray.getColor(2, -1);
        int ml_color = textColorArray.getColor(3, -1);
        int wh_bg = textColorArray.getColor(4, -1);
        int wl_bg = textColorArray.getColor(5, -1);
        int mh_bg = textColorArray.getColor(6, -1);
        int ml_bg = textColorArray.getColor(7, -1);
        textColorArray.recycle();
        GradientDrawable redGradientDrawable = new GradientDrawable();
        redGradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, CommonUtils.resources.getDisplayMetrics()));
        TextView lo_qd = new TextView(CommonUtils.currentActivity, null);
        lo_qd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
        lo_qd.setPadding(8, 4, 8, 4);
        lo_qd.setVisibility(View.GONE);
        lo_qd.setMaxLines(1);
        lo_qd.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, CommonUtils.resources.getDisplayMetrics());
        lo_qd.setLayoutParams(layoutParams);
        double low = 1E20;
        if (!TextUtils.isEmpty(qd.getLow())) {
            low = StringUtil.parseDouble(qd.getLow());
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (!TextUtils.isEmpty(qd.getMthLow()) && low < StringUtil.parseDouble(qd.getMthLow())) {
                lo_qd.setTextColor(mh_color);
                redGradientDrawable.setColor(mh_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkLow52()) && low < StringUtil.parseDouble(qd.getWkLow52())) {
                lo_qd.setTextColor(wh_color);
                redGradientDrawable.setColor(wh_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(qd.getMthLow()) && low < StringUtil.parseDouble(qd.getMthLow())) {
                lo_qd.setTextColor(ml_color);
                redGradientDrawable.setColor(ml_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qd.getWkLow52()) && low < StringUtil.parseDouble(qd.getWkLow52())) {
                lo_qd.setTextColor(wl_color);
                redGradientDrawable.setColor(wl_bg);
                CommonUtils.setBackgroundDrawable(lo_qd, redGradientDrawable);
                lo_qd.setText(CommonUtils.getString(R.string.com_talrotia_fid_nlow_short));
                lo_qd.setVisibility(View.VISIBLE);
            }
        }
        return lo_qd;
    }

    /**
     * Rebuilds the badge row for one quote and returns how many badges became visible, from 0 to
     * 2. A null parent returns 0 with no change. A null quote hides the parent without removing
     * its old children.
     */
    public static int checkMth52HighLow(QuoteData qd, LinearLayout parent_ll, boolean isOneOnly) {
        if (parent_ll != null) {
            int count = 0;
            if (qd == null) {
                parent_ll.setVisibility(View.GONE);
                return 0;
            }
            parent_ll.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated binds, such as a recycled list row, from stacking
            // badges from earlier quotes.
            parent_ll.removeAllViews();
            TransTextView hi = handleHi(qd);
            TransTextView lo = handleLo(qd);
            parent_ll.addView(hi);
            if (hi.getVisibility() == View.VISIBLE) {
                count = 0 + 1;
                // With isOneOnly, a visible high badge ends the call before the low badge is even
                // added, so the row holds one child and the method returns 1.
                if (isOneOnly) {
                    return count;
                }
            }
            parent_ll.addView(lo);
            if (lo.getVisibility() == View.VISIBLE) {
                count++;
            }
            // When neither badge is visible, the whole row is hidden. Its two GONE children are
            // kept until the next rebuild.
            if (count == 0) {
                parent_ll.setVisibility(View.GONE);
                return count;
            }
            return count;
        }
        return 0;
    }

    /**
     * Same flow and return values as checkMth52HighLow, using the TextView badges from handleHiNew
     * and handleLoNew.
     */
    public static int checkMth52HighLowNew(QuoteData qd, LinearLayout parent_ll, boolean isOneOnly) {
        if (parent_ll != null) {
            int count = 0;
            if (qd == null) {
                parent_ll.setVisibility(View.GONE);
                return 0;
            }
            parent_ll.setVisibility(View.VISIBLE);
            parent_ll.removeAllViews();
            TextView hi = handleHiNew(qd);
            TextView lo = handleLoNew(qd);
            parent_ll.addView(hi);
            if (hi.getVisibility() == View.VISIBLE) {
                count = 0 + 1;
                if (isOneOnly) {
                    return count;
                }
            }
            parent_ll.addView(lo);
            if (lo.getVisibility() == View.VISIBLE) {
                count++;
            }
            if (count == 0) {
                parent_ll.setVisibility(View.GONE);
                return count;
            }
            return count;
        }
        return 0;
    }

    /**
     * Wraps loose values in a new QuoteData so the usual badge logic can run. High and low are
     * converted with toString only when non-null. The four reference prices are set as given,
     * including null, and the call never stops early at one badge.
     */
    public static void checkMth52HighLow(Object high, Object low, String wkHigh52, String wkLow52, String mthHigh,
            String mthLow, LinearLayout parent_ll) {
        QuoteData qd = new QuoteData();
        if (high != null) {
            qd.setHigh(high.toString());
        }
        if (low != null) {
            qd.setLow(low.toString());
        }
        qd.setWkHigh52(wkHigh52);
        qd.setWkLow52(wkLow52);
        qd.setMthHigh(mthHigh);
        qd.setMthLow(mthLow);
        checkMth52HighLow(qd, parent_ll, false);
    }

    /**
     * Same as the five-argument version with no VCM view.
     */
    public static void checkLabels(View w_hi, View w_lo, View m_hi, View m_lo) {
        checkLabels(w_hi, w_lo, m_hi, m_lo, null);
    }

    /**
     * Keeps the badge row short by a fixed priority. A visible 52-week high hides the week-low,
     * month-high, month-low and VCM badges. Otherwise a visible month low hides the week-low,
     * month-high and VCM badges. If neither applies, VCM is hidden only when week-low and
     * month-high are both visible. Any null view counts as not visible.
     */
    public static void checkLabels(View w_hi, View w_lo, View m_hi, View m_lo, View vcm) {
        boolean vcmFlag = false;
        boolean whi = w_hi != null && w_hi.getVisibility() == View.VISIBLE;
        boolean wlo = w_lo != null && w_lo.getVisibility() == View.VISIBLE;
        boolean mhi = m_hi != null && m_hi.getVisibility() == View.VISIBLE;
        boolean mlo = m_lo != null && m_lo.getVisibility() == View.VISIBLE;
        if (vcm != null && vcm.getVisibility() == View.VISIBLE) {
            vcmFlag = true;
        }
        // For example, with the week-high, month-high and VCM badges visible, only the week-high
        // badge stays.
        if (whi) {
            if (wlo) {
                w_lo.setVisibility(View.GONE);
            }
            if (mhi) {
                m_hi.setVisibility(View.GONE);
            }
            if (mlo) {
                m_lo.setVisibility(View.GONE);
            }
            if (vcmFlag) {
                vcm.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // This branch runs only when the week-high badge is absent or hidden, so the month-low
        // badge outranks every badge except week-high.
        if (mlo) {
            if (wlo) {
                w_lo.setVisibility(View.GONE);
            }
            if (mhi) {
                m_hi.setVisibility(View.GONE);
            }
            if (vcmFlag) {
                vcm.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // With week-low and month-high both showing, VCM would be a third badge; hiding it keeps
        // at most two of these three.
        if (wlo && mhi && vcmFlag) {
            vcm.setVisibility(View.GONE);
        }
    }

    /**
     * Only a status of exactly "1" shows the label. Any other value, including null or an empty
     * string, hides it. A null view returns before any theme lookup.
     */
    public static void checkSuspend(String status, TransTextView suspend) {
        if (suspend == null) {
            return;
        }
        TypedArray suspendArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_suspend_bg, R.attr.com_talrotia_suspend_text});
        int bg = suspendArray.getColor(0, -1);
        int txt = suspendArray.getColor(1, -1);
        suspendArray.recycle();
        if ("1".equals(status)) {
            suspend.setPadding(8, 4, 8, 4);
            suspend.setTextSize(9.0f);
            suspend.setText(CommonUtils.getString(R.string.com_talrotia_suspend));
            suspend.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
            gradientDrawable.setColor(bg);
            CommonUtils.setBackgroundDrawable(suspend, gradientDrawable);
            suspend.setTextColor(txt);
            return;
        }
        suspend.setVisibility(View.GONE);
    }

    /**
     * Same rule as the TransTextView overload, with text size given in sp and the text set from
     * the resource id directly.
     */
    public static void checkSuspend(String status, TextView suspend) {
        if (suspend == null) {
            return;
        }
        TypedArray suspendArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_suspend_bg, R.attr.com_talrotia_suspend_text});
        int bg = suspendArray.getColor(0, -1);
        int txt = suspendArray.getColor(1, -1);
        suspendArray.recycle();
        if ("1".equals(status)) {
            suspend.setPadding(8, 4, 8, 4);
            suspend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            suspend.setText(R.string.com_talrotia_suspend);
            suspend.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
            gradientDrawable.setColor(bg);
            CommonUtils.setBackgroundDrawable(suspend, gradientDrawable);
            suspend.setTextColor(txt);
            return;
        }
        suspend.setVisibility(View.GONE);
    }

    /**
     * Looks up the reminder text for the trimmed code, so ric must be non-null. An empty result
     * hides the view and returns false. A result containing "|" is shown from after the first "|",
     * and the method returns true. A result without "|" is shown whole and returns false. A null
     * view returns false before any lookup.
     */
    public static boolean checkReminder(boolean showIcon, String ric, TransTextView eventReminder, boolean isEnlargeClick) {
        if (eventReminder == null) {
            return false;
        }
        String event = EventReminder.getEventReminder(CommonUtils.context, ric.trim(), isEnlargeClick, showIcon);
        if (!TextUtils.isEmpty(event)) {
            boolean hasSplit = false;
            // For example, "A|Results" shows "Results" and reports true. Only the part before the
            // first bar is dropped, so later bars stay in the text.
            if (event.contains("|")) {
                event = event.substring(event.indexOf("|") + 1);
                hasSplit = true;
            }
            eventReminder.setText(event);
            eventReminder.setTextSize(9.0f);
            eventReminder.setPadding(8, 4, 8, 4);
            eventReminder.setVisibility(View.VISIBLE);
            // Only indices 0 (background) and 1 (text color) of this array are read for the badge
            // colors.
            TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_ex_date_bg, R.attr.com_talrotia_ex_date_text, R.attr.com_talrotia_results_bg, R.attr.com_talrotia_results_text, R.attr.com_talrotia_dividend_bg, R.attr.com_talrotia_dividend_text, R.attr.com_talrotia_ashare_bg, R.attr.com_talrotia_ashare_text});
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
            gradientDrawable.setColor(a.getColor(0, -1));
            CommonUtils.setBackgroundDrawable(eventReminder, gradientDrawable);
            eventReminder.setTextColor(a.getColor(1, -1));
            a.recycle();
            return hasSplit;
        }
        eventReminder.setVisibility(View.GONE);
        return false;
    }

    /**
     * Same lookup, split rule and return value as checkReminder, with sp text size and a dp corner
     * radius.
     */
    public static boolean checkReminderNew(boolean showIcon, String ric, TextView eventReminder, boolean isEnlargeClick) {
        if (eventReminder == null) {
            return false;
        }
        String event = EventReminder.getEventReminder(CommonUtils.context, ric.trim(), isEnlargeClick, showIcon);
        if (!TextUtils.isEmpty(event)) {
            boolean hasSplit = false;
            if (event.contains("|")) {
                event = event.substring(event.indexOf("|") + 1);
                hasSplit = true;
            }
            eventReminder.setText(event);
            eventReminder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            eventReminder.setPadding(8, 4, 8, 4);
            eventReminder.setVisibility(View.VISIBLE);
            TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_ex_date_bg, R.attr.com_talrotia_ex_date_text, R.attr.com_talrotia_results_bg, R.attr.com_talrotia_results_text, R.attr.com_talrotia_dividend_bg, R.attr.com_talrotia_dividend_text, R.attr.com_talrotia_ashare_bg, R.attr.com_talrotia_ashare_text});
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, CommonUtils.resources.getDisplayMetrics()));
            gradientDrawable.setColor(a.getColor(0, -1));
            CommonUtils.setBackgroundDrawable(eventReminder, gradientDrawable);
            eventReminder.setTextColor(a.getColor(1, -1));
            a.recycle();
            return hasSplit;
        }
        eventReminder.setVisibility(View.GONE);
        return false;
    }

    /**
     * There is no null check here, so the view must be non-null. In landscape the existing text
     * size is kept instead of being forced to 9. Either way the theme lookup runs first.
     */
    public static void checkVCM(TransTextView suspend, boolean show, boolean landscape) {
        TypedArray suspendArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_vcm_bg, R.attr.com_talrotia_quote_vcm_txt});
        int bg = suspendArray.getColor(0, -1);
        int txt = suspendArray.getColor(1, -1);
        suspendArray.recycle();
        if (show) {
            suspend.setPadding(8, 4, 8, 4);
            if (!landscape) {
                suspend.setTextSize(9.0f);
            }
            suspend.setText(CommonUtils.getString(R.string.com_talrotia_fid_vcm_short));
            suspend.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
            gradientDrawable.setColor(bg);
            CommonUtils.setBackgroundDrawable(suspend, gradientDrawable);
            suspend.setTextColor(txt);
            return;
        }
        suspend.setVisibility(View.GONE);
    }

    /**
     * Splits totalWidth into up, unchanged and down segments proportional to their counts. Each
     * non-zero segment is at least wide enough for its digits. The largest segment absorbs
     * whatever width the other two leave, so the three segment widths add up to totalWidth. The
     * views are set not to post (setIsPost(false)) before they are sized.
     */
    public static void handleUpDownBar(TransTextView upView, TransTextView unchangedView, TransTextView downView,
            long upCount, long unchangedCount, long downCount, float totalWidth) {
        upView.setIsPost(false);
        unchangedView.setIsPost(false);
        downView.setIsPost(false);
        // Approximate width of one digit; a segment's minimum is its digit count times this value.
        int charWidth = (int) (CommonUtils.screenScale * 10.0f * CommonUtils.getResize());
        long total = upCount + unchangedCount + downCount;
        // the largest bar takes the width left over by the other two
        boolean upLargest = false;
        boolean unchangedLargest = false;
        boolean downLargest = false;
        // Ties go to up first, then unchanged. For example, up = 3 with unchanged = down = 5 makes
        // unchanged the largest. With all three counts at zero, up counts as largest, every view
        // is hidden, and up is still given the full width.
        if (upCount >= unchangedCount && upCount >= downCount) {
            upLargest = true;
        } else if (unchangedCount < upCount || unchangedCount < downCount) {
            downLargest = true;
        } else {
            unchangedLargest = true;
        }
        double totalD = total;
        double widthD = totalWidth;
        int upWidth;
        // Share of width, with the digit minimum. With charWidth = 20 and totalWidth = 300, counts
        // 60, 10 and 30 give up = max(180, 40) = 180, unchanged = max(30, 40) = 40 and down =
        // max(90, 40) = 90.
        if ((int) upCount != 0) {
            upWidth = Math.max((int) (upCount / totalD * widthD), String.valueOf(upCount).length() * charWidth);
        } else {
            upWidth = 0;
        }
        int unchangedWidth;
        if ((int) unchangedCount != 0) {
            unchangedWidth = Math.max((int) (unchangedCount / totalD * widthD), String.valueOf(unchangedCount).length() * charWidth);
        } else {
            unchangedWidth = 0;
        }
        int downWidth;
        if ((int) downCount != 0) {
            downWidth = Math.max((int) (downCount / totalD * widthD), String.valueOf(downCount).length() * charWidth);
        } else {
            downWidth = 0;
        }
        // A zero count gives a zero width and hides its segment, so its label is not drawn at all.
        if (upWidth == 0) {
            upView.setVisibility(View.GONE);
        } else {
            upView.setVisibility(View.VISIBLE);
        }
        if (unchangedWidth == 0) {
            unchangedView.setVisibility(View.GONE);
        } else {
            unchangedView.setVisibility(View.VISIBLE);
        }
        if (downWidth == 0) {
            downView.setVisibility(View.GONE);
        } else {
            downView.setVisibility(View.VISIBLE);
        }
        // Continuing that example, up is largest and gets 300 - 40 - 90 = 170 instead of 180,
        // making room for the digit minimum of unchanged. The second argument of setWidth is
        // passed as -1 for every segment.
        if (upLargest) {
            upView.setWidth((int) totalWidth - unchangedWidth - downWidth, -1);
            unchangedView.setWidth(unchangedWidth, -1);
            downView.setWidth(downWidth, -1);
        } else if (unchangedLargest) {
            unchangedView.setWidth((int) totalWidth - upWidth - downWidth, -1);
            upView.setWidth(upWidth, -1);
            downView.setWidth(downWidth, -1);
        } else if (downLargest) {
            downView.setWidth((int) totalWidth - upWidth - unchangedWidth, -1);
            upView.setWidth(upWidth, -1);
            unchangedView.setWidth(unchangedWidth, -1);
        }
        // Only the unchanged segment gets a background here; the up and down segments keep
        // whatever background they already have. All three labels are white.
        unchangedView.setBackgroundColor(Color.rgb(214, 222, 228));
        unchangedView.setTextColor(Color.WHITE);
        upView.setTextColor(Color.WHITE);
        downView.setTextColor(Color.WHITE);
        upView.setText("" + upCount);
        unchangedView.setText("" + unchangedCount);
        downView.setText("" + downCount);
    }

    /**
     * Colors the six IPO column headers with the theme's header text color. Every one of the six
     * ids must exist in parent, since each view is used without a null check.
     */
    public static void initBrivetoIpoHeaderTitle(View parent) {
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_field_header_txt});
        int color = a.getColor(0, -1);
        a.recycle();
        TitleArrowTextView tt_name = parent.findViewById(R.id.tt_name);
        TitleArrowTextView tt_firstpostingdate = parent.findViewById(R.id.tt_firstpostingdate);
        TitleArrowTextView tt_board = parent.findViewById(R.id.tt_board);
        TitleArrowTextView tt_latestpostingdate = parent.findViewById(R.id.tt_latestpostingdate);
        TitleArrowTextView tt_liststatus = parent.findViewById(R.id.tt_liststatus);
        TitleArrowTextView tt_industry = parent.findViewById(R.id.tt_industry);
        tt_name.setTextColor(color);
        tt_firstpostingdate.setTextColor(color);
        tt_board.setTextColor(color);
        tt_latestpostingdate.setTextColor(color);
        tt_liststatus.setTextColor(color);
        tt_industry.setTextColor(color);
    }

    /**
     * Same pattern for the six standard list headers, using the unsorted-header text color. Each
     * id must resolve inside parent.
     */
    public static void initHeaderTitle(View parent) {
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_unsorted_field_header_txt});
        int color = a.getColor(0, -1);
        a.recycle();
        TitleArrowTextView name = parent.findViewById(R.id.name);
        TitleArrowTextView code = parent.findViewById(R.id.code);
        TitleArrowTextView change = parent.findViewById(R.id.change);
        TitleArrowTextView changePer = parent.findViewById(R.id.changePer);
        TitleArrowTextView nominal = parent.findViewById(R.id.nominal);
        TitleArrowTextView hl = parent.findViewById(R.id.high_low);
        name.setTextColor(color);
        code.setTextColor(color);
        change.setTextColor(color);
        changePer.setTextColor(color);
        nominal.setTextColor(color);
        hl.setTextColor(color);
    }

    /**
     * parent must contain the field_ll LinearLayout, whose background takes the theme's header
     * background color.
     */
    public static void setTitleSortBG(View parent) {
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_reit_field_header_bg});
        int bg = a.getColor(0, -1);
        a.recycle();
        LinearLayout bgll = parent.findViewById(R.id.field_ll);
        bgll.setBackgroundColor(bg);
    }

    /**
     * Maps a status code ("1" to "9", "A", "C", "D", "E", "G", "H", "J", "K" or "Q") to a
     * localized description. For a known code, it shows a badge with fixed background and white
     * text. Any other value, including null or a non-String object, hides the badge. The badge
     * itself always shows the same generic label text.
     */
    public static void checkFinStatus(TransTextView finStatus, Object fin_status, boolean isNeedPopMsg) {
        int bg = Color.parseColor("#567B9F");
        String fin_status_str = "";
        // The switch is case-sensitive, and a non-String value skips it entirely. For example,
        // Integer 1 or "a" both leave the description empty and hide the badge.
        if (fin_status instanceof String) {
            switch ((String) fin_status) {
                case "1":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_1);
                    break;
                case "2":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_2);
                    break;
                case "3":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_3);
                    break;
                case "4":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_4);
                    break;
                case "5":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_5);
                    break;
                case "6":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_6);
                    break;
                case "7":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_7);
                    break;
                case "8":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_8);
                    break;
                case "9":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_9);
                    break;
                case "A":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_A);
                    break;
                case "C":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_C);
                    break;
                case "D":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_D);
                    break;
                case "E":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_E);
                    break;
                case "G":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_G);
                    break;
                case "H":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_H);
                    break;
                case "J":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_J);
                    break;
                case "K":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_K);
                    break;
                case "Q":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_Q);
                    break;
                default:
                    fin_status_str = "";
                    break;
            }
        }
        if (!TextUtils.isEmpty(fin_status_str)) {
            finStatus.setVisibility(View.VISIBLE);
            finStatus.setPadding(8, 4, 8, 4);
            finStatus.setTextSize(9.0f);
            finStatus.setText(CommonUtils.getString(R.string.com_talrotia_fid_fin_status));
            // The code-specific description is reachable only through this tap popup. Without
            // isNeedPopMsg, the badge shows just the generic label.
            if (isNeedPopMsg) {
                final String status = fin_status_str;
                finStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockViewHelper.showPopMessage(finStatus, status);
                    }
                });
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(CommonUtils.getResize() * 3.0f * CommonUtils.screenScale);
            gradientDrawable.setColor(bg);
            CommonUtils.setBackgroundDrawable(finStatus, gradientDrawable);
            finStatus.setTextColor(Color.WHITE);
            return;
        }
        finStatus.setVisibility(View.GONE);
    }

    /**
     * Same code table and visibility rule as checkFinStatus, with sp text size and a dp corner
     * radius.
     */
    public static void checkFinStatusNew(TextView finStatus, Object fin_status, boolean isNeedPopMsg) {
        int bg = Color.parseColor("#567B9F");
        String fin_status_str = "";
        if (fin_status instanceof String) {
            switch ((String) fin_status) {
                case "1":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_1);
                    break;
                case "2":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_2);
                    break;
                case "3":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_3);
                    break;
                case "4":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_4);
                    break;
                case "5":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_5);
                    break;
                case "6":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_6);
                    break;
                case "7":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_7);
                    break;
                case "8":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_8);
                    break;
                case "9":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_9);
                    break;
                case "A":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_ARCA_NY_A);
                    break;
                case "C":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_C);
                    break;
                case "D":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_D);
                    break;
                case "E":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_E);
                    break;
                case "G":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_G);
                    break;
                case "H":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_H);
                    break;
                case "J":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_J);
                    break;
                case "K":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_K);
                    break;
                case "Q":
                    fin_status_str = AuxiliaryUtil.getString(R.string.com_talrotia_finStatus_Q);
                    break;
                default:
                    fin_status_str = "";
                    break;
            }
        }
        if (!TextUtils.isEmpty(fin_status_str)) {
            finStatus.setVisibility(View.VISIBLE);
            finStatus.setPadding(8, 4, 8, 4);
            finStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            finStatus.setText(CommonUtils.getString(R.string.com_talrotia_fid_fin_status));
            if (isNeedPopMsg) {
                final String status = fin_status_str;
                finStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockViewHelper.showPopMessage(finStatus, status);
                    }
                });
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, CommonUtils.resources.getDisplayMetrics()));
            gradientDrawable.setColor(bg);
            CommonUtils.setBackgroundDrawable(finStatus, gradientDrawable);
            finStatus.setTextColor(Color.WHITE);
            return;
        }
        finStatus.setVisibility(View.GONE);
    }

    public static void setRefreshSelectedFragment(RefreshContentFragment selectedRefreshFragment2) {
        selectedRefreshFragment = selectedRefreshFragment2;
    }

    public static RefreshContentFragment getRefreshSelectedFragment() {
        return selectedRefreshFragment;
    }

    /**
     * Acts only when logged in, the main fragment is a TradeMainFragment that is attached, and its
     * child is a PortfolioFragment; in every other case nothing happens.
     */
    public static void tryToPopupAccountStatus() {
        if (!AppFacade.isLoginOn()) {
            return;
        }
        Fragment mFragment = CommonUtils.mainFragment;
        if (mFragment instanceof TradeMainFragment) {
            TradeMainFragment tradeMainFragment = (TradeMainFragment) mFragment;
            if (tradeMainFragment.isAdded() && (tradeMainFragment.childFM instanceof PortfolioFragment)) {
                ((PortfolioFragment) tradeMainFragment.childFM).tryToPopupAccountStatus();
            }
        }
    }

    /**
     * Clears background activities through MyActivityManager first. Then, if a menu callback is
     * registered, it dismisses the more-popup before switching menus. Without a callback only the
     * clearing happens.
     */
    public static void clearActivityAndChangeMainMenu(int menuID) {
        MyActivityManager.getInstance().clearBackgroundActivity(CommonUtils.baseActivity);
        if (CommonUtils.getMenuChangedCallback() != null) {
            CommonUtils.getMenuChangedCallback().dismissMorePop();
            CommonUtils.getMenuChangedCallback().changeMainMenu(menuID);
        }
    }

    /**
     * Clears any confirm listener left by an earlier call, so a plain error never fires another
     * caller's callback.
     */
    public static void showErrorMsg(String msgStr) {
        msgDialog.setConfirmListener(null);
        msgDialog.showMsg(msgStr);
    }

    /**
     * The listener stays on the shared dialog until another showErrorMsg call replaces or clears
     * it.
     */
    public static void showErrorMsg(String msgStr, TradeMsgDialog.ConfirmListener listener) {
        msgDialog.setConfirmListener(listener);
        msgDialog.showMsg(msgStr);
    }

    /**
     * An empty title keeps whatever title the shared dialog already has. A null or empty message
     * is shown as an empty string.
     */
    public static void showErrorMsgWithTitle(String titleStr, String msgStr) {
        if (!TextUtils.isEmpty(titleStr)) {
            msgDialog.setTitle(titleStr);
        }
        msgDialog.setConfirmListener(null);
        if (TextUtils.isEmpty(msgStr)) {
            msgStr = "";
        }
        msgDialog.showMsg(msgStr);
    }

    /**
     * The toast is built on the current activity; callers on other threads use the isPost overload
     * below.
     */
    public static void showMessage(final String str) {
        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(str).show();
    }

    /**
     * With isPost the toast is posted to the main looper's queue through a new Handler, so this
     * can be called from any thread. Without it, the toast is shown immediately on the calling
     * thread.
     */
    public static void showMessage(final String str, boolean isPost) {
        if (isPost) {
            new Handler(CommonUtils.context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    StockViewHelper.showMessage(str);
                }
            });
        } else {
            showMessage(str);
        }
    }

    /**
     * Every CommonActivity launch passes the screen type under "activity_type" and uses request
     * code 10086. The result therefore returns to the current activity's onActivityResult.
     */
    public static void startCommonAct(int type) {
        Intent intent = new Intent(CommonUtils.currentActivity, CommonActivity.class);
        intent.putExtra("activity_type", type);
        CommonUtils.currentActivity.startActivityForResult(intent, 10086);
    }

    /**
     * Opens the web portal with the boolean extra "isBack" set to true, using the same request
     * code 10086.
     */
    public static void startWebPortalActivity() {
        Intent intent = new Intent(CommonUtils.currentActivity, Bs2faWebPortalActivity.class);
        intent.putExtra("isBack", true);
        CommonUtils.currentActivity.startActivityForResult(intent, 10086);
    }

    /**
     * Stores the resolved title in commonActTitle before launching.
     */
    public static void startCommonActWithTitle(int res_id, int type) {
        commonActTitle = CommonUtils.getString(res_id);
        startCommonAct(type);
    }

    /**
     * Takes entry pos of a string array as the title; pos must be inside the array's bounds.
     */
    public static void startCommonActWithArrayTitle(int res_id, int pos, int type) {
        commonActTitle = CommonUtils.getArray(res_id)[pos];
        startCommonAct(type);
    }

    /**
     * Despite its name, res_id is the title text itself and is stored as is.
     */
    public static void startCommonActWithTitle(String res_id, int type) {
        commonActTitle = res_id;
        startCommonAct(type);
    }

    /**
     * Like startCommonAct, but the caller's bundle is merged into the intent extras alongside the
     * type, and the title is stored first.
     */
    public static void startWarrantCBBC(String cbbcTitle, Bundle bundle, int activityType) {
        commonActTitle = cbbcTitle;
        Intent intent = new Intent(CommonUtils.currentActivity, CommonActivity.class);
        intent.putExtra("activity_type", activityType);
        intent.putExtras(bundle);
        CommonUtils.currentActivity.startActivityForResult(intent, 10086);
    }

    /**
     * Copies the list into newsList and stores type and position in newsBundle before launching
     * CommonActivity type 0. For example, the push news case passes a one-item list with position
     * 0 and type 6.
     */
    public static void startNewsContentAct(int type, ArrayList<HashMap<String, Object>> newList, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("news_type", type);
        bundle.putInt("news_pos", position);
        newsList = new ArrayList<>(newList);
        newsBundle = bundle;
        startCommonAct(0);
    }

    /**
     * Always returns true, so the back key is always treated as handled here. The order is: the
     * selected refresh fragment, then the base fragment, and the first that handles the press
     * stops the chain. Otherwise a logged-in user gets the login/logout popup and a logged-out
     * user gets the exit popup, when a window handler exists.
     */
    public static boolean handleOnKeyBack() {
        setGAevent("Back", "Back_device");
        if ((getRefreshSelectedFragment() != null && getRefreshSelectedFragment().onBackPressed()) || (CommonUtils.getBaseSelectedFragment() != null && CommonUtils.getBaseSelectedFragment().onBackPressed())) {
            return true;
        }
        if (CommonUtils.loginOn) {
            if (CommonUtils.getWindowHandleInterface() != null) {
                CommonUtils.getWindowHandleInterface().showLoginOrLogoutPop(CommonUtils.currentActivity);
                return true;
            }
            return true;
        }
        if (CommonUtils.getWindowHandleInterface() != null) {
            CommonUtils.getWindowHandleInterface().showExitPop();
            return true;
        }
        return true;
    }

    /**
     * Analytics events only go to the log under tag GA_Event as "category|action", for example
     * "Back|Back_device".
     */
    public static void setGAevent(String category, String action) {
        Logger.tag("GA_Event").i(category + "|" + action);
    }

    /**
     * Screen names only go to the log under tag GA_Screen.
     */
    public static void setGAscreen(String name) {
        Logger.tag("GA_Screen").i(name);
    }

    /**
     * Entry point for an incoming push bundle. A null bundle is ignored. Otherwise a notification
     * is always generated, and the open alert list may be refreshed in place.
     */
    public static void handleMessage(Context context, Bundle dataBundle) {
        if (dataBundle != null) {
            // With no current activity, language and the vibration preference (default true) are
            // loaded here, since no screen has initialized them yet.
            if (CommonUtils.currentActivity == null) {
                SettingHelper.initLan(context);
                SettingHelper.enable_vibration = SettingHelper.getSharedPreferences().getBoolean("vibration", true);
            }
            NotificationHelper.generateNotification(context, dataBundle);
            if (SettingHelper.enable_notice && CommonUtils.currentActivity != null) {
                FragmentActivity activity = CommonUtils.currentActivity;
                // The refresh happens only when notices are enabled, the current activity is the
                // chart or the base activity, that activity is on top, the bundle's typeId is
                // "101", and the main fragment is the alert list. The list refreshes its search
                // fragment in edit mode and its child fragment otherwise.
                if ((activity instanceof ChartActivity) || activity == CommonUtils.baseActivity) {
                    if (NotificationUtils.isTopActivity() && "101".equals(dataBundle.getString("typeId"))) {
                        if (CommonUtils.mainFragment instanceof AlertListActivityFragment) {
                            AlertListActivityFragment alFM = (AlertListActivityFragment) CommonUtils.mainFragment;
                            if (!alFM.editMode) {
                                alFM.childFM.sendRequest(false);
                            } else {
                                alFM.searchFragment.sendRequest(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Widget jumps are handled before notification jumps. If both are pending, the notification
     * runs second and may take the user elsewhere.
     */
    public static void jumpToMenu(int position) {
        jumpToMenuFromWidget(position);
        jumpToMenuFromNotification();
    }

    /**
     * Turns the widget's jumpTo key into a main menu and child index. If the target menu equals
     * position, only the child tab changes. Otherwise the main menu is switched. A null jumpTo
     * does nothing; an unknown key maps to menu -1 and child -1.
     */
    public static void jumpToMenuFromWidget(int position) {
        String jumpTo = CommonUtils.jumpTo;
        if (jumpTo != null) {
            int menuId;
            // Child 2 is kept for "ashare" and "edit"; the other known keys use child 0. The two
            // future keys also set CommonUtils.defaultIndex, 0 for "future_hsi" and 2 for
            // "future_hhi".
            int childIndex = 2;
            if ("ashare".equals(jumpTo)) {
                menuId = ModuleManager.A_SHARE;
            } else if ("market".equals(CommonUtils.jumpTo)) {
                menuId = ModuleManager.MARKET;
                childIndex = 0;
            } else if ("future_hsi".equals(CommonUtils.jumpTo)) {
                CommonUtils.defaultIndex = 0;
                menuId = ModuleManager.FUTURE;
                childIndex = 0;
            } else if ("future_hhi".equals(CommonUtils.jumpTo)) {
                CommonUtils.defaultIndex = 2;
                menuId = ModuleManager.FUTURE;
                childIndex = 0;
            } else if ("news".equals(CommonUtils.jumpTo)) {
                menuId = ModuleManager.NEWS;
                childIndex = 0;
            } else if ("quote".equals(CommonUtils.jumpTo)) {
                menuId = ModuleManager.QUOTE;
                childIndex = 0;
            } else if ("edit".equals(CommonUtils.jumpTo)) {
                CommonUtils.goToEditPending = true;
                CommonUtils.pendingEditWatchlist = true;
                menuId = ModuleManager.WATCHLIST;
            } else {
                childIndex = -1;
                menuId = -1;
            }
            // Cleared before navigating, so the jump is consumed once even if the menu change
            // triggers another call.
            CommonUtils.setJumpTo(null);
            if (position == menuId) {
                CommonUtils.mainFragment.changeMenu(childIndex);
                return;
            }
            ModuleManager.changeMainMenuByChild(menuId, childIndex);
        }
    }

    /**
     * Handles a pending push once. It runs only when CommonUtils.pushTypeId is non-empty, then
     * routes by type.
     */
    public static void jumpToMenuFromNotification() {
        String push = CommonUtils.pushTypeId;
        if (!TextUtils.isEmpty(push)) {
            // An open chart is finished first, so the target screen is not left underneath it.
            Activity activity = AuxiliaryUtil.getCurActivity();
            if (activity instanceof ChartActivity) {
                activity.finish();
            }
            // The login/logout popup is dismissed only while neither shared dialog is showing.
            if (CommonUtils.windowHandleInterface != null) {
                boolean msgDialogShowing = msgDialog != null && msgDialog.isShowing();
                boolean loadingDialogShowing = loadingDialog != null && loadingDialog.isShowing();
                if (!msgDialogShowing && !loadingDialogShowing) {
                    CommonUtils.windowHandleInterface.dismissLoginOrLogoutPop();
                }
            }
            // Matching is on the upper-cased id, so "q" and "Q" take the same branch, and so do
            // "device_bind" and "DEVICE_BIND".
            String type = push.toUpperCase();
            switch (type) {
                case "Q":
                case "X":
                case "FF":
                case "PF":
                    // When logged in on the trade main fragment, its child 2 is opened directly.
                    // Otherwise child 2 is stored in CommonUtils.pendingChildIndex and menu 6 is
                    // selected after background activities are cleared. When logged out, the login
                    // screen is shown.
                    if (CommonUtils.loginOn) {
                        BaseLibFragment fragment = CommonUtils.mainFragment;
                        if (fragment instanceof TradeMainFragment) {
                            fragment.changeMenu(2);
                            break;
                        }
                        CommonUtils.pendingChildIndex = 2;
                        clearActivityAndChangeMainMenu(6);
                        break;
                    }
                    LoginOrLogoutInterface.show(AuxiliaryUtil.getCurActivity());
                    break;
                // When the main fragment's child is already an index screen, nothing opens.
                // Otherwise CommonActivity type 6 opens with the index title.
                case "001": {
                    BaseLibFragment fragment = CommonUtils.mainFragment;
                    if (fragment != null) {
                        RefreshContentLibFragment childFM = fragment.childFM;
                        if (childFM instanceof MarketIndexFragment || childFM instanceof IndexListFragment) {
                            break;
                        }
                    }
                    commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
                    startCommonAct(6);
                    break;
                }
                // Switches to menu 5 first, then asks the shared IpoMergeFragment instance to land
                // on its page.
                case "002":
                    clearActivityAndChangeMainMenu(5);
                    IpoMergeFragment.getInstance().onLandToPage();
                    break;
                case "101":
                    if (CommonUtils.loginOn) {
                        // Java binds && tighter than ||, so this reads (quote type SS and no
                        // registration id) or quote type RT or quote type DL.
                        if (ConfigurationUtils.isHkQuoteTypeSs() && TextUtils.isEmpty(NotificationUtils.getRegId())
                                || ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL()) {
                            // This return skips the reset at the end, so pushTypeId stays set after
                            // it.
                            return;
                        }
                        // The stored price counter is reset both in memory and in preferences
                        // under GCM_PRICE_NUM before the alert screen opens.
                        NotificationUtils.priceNum = 0;
                        SettingHelper.getSharedPreferences().edit().putInt("GCM_PRICE_NUM", NotificationUtils.priceNum).apply();
                        // On the alert list, it switches to child 0; on any other main fragment,
                        // it opens CommonActivity type 9992. With no main fragment nothing opens,
                        // though the counter was already reset.
                        BaseLibFragment fragment = CommonUtils.mainFragment;
                        if (fragment != null) {
                            if (!(fragment instanceof AlertListActivityFragment)) {
                                startCommonAct(9992);
                                break;
                            }
                            fragment.changeMenu(0);
                        }
                        break;
                    }
                    // When logged out, the target is saved in jumpAfterLogin and pendingMenuId
                    // before the login screen opens, for use after login.
                    jumpAfterLogin = true;
                    pendingMenuId = 9992;
                    LoginOrLogoutInterface.show(AuxiliaryUtil.getCurActivity());
                    break;
                case "103":
                case "104":
                    ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
                    break;
                case "105":
                case "109":
                // Wraps the title, ref id and language from CommonUtils into a one-item news list
                // and opens it at position 0.
                case "205": {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("headline", CommonUtils.pushNewsTitle);
                    map.put("refid", CommonUtils.pushNewsRefId);
                    map.put("language", CommonUtils.pushNewsLang);
                    ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                    list.add(map);
                    startNewsContentAct(6, list, 0);
                    break;
                }
                case "DEVICE_BIND":
                    if (activity instanceof AppCompatActivity) {
                        // Needs an AppCompatActivity for its fragment manager. Other activities
                        // skip the dialog but still clear pushClientAccId below.
                        List<SharedPreferencesHelper.UserData> bindedUserDataList = BindedSecuritiesHelper.getBindedSecuritiesUsers(activity);
                        // An empty bound-user list shows the error dialog. Otherwise the passcode
                        // dialog receives the full list and the pushed account id.
                        if (bindedUserDataList.isEmpty()) {
                            AuthDialogFactory.createEmptyBindedUserErrorDialog(activity).show();
                        } else {
                            PasscodeDialogManager.displayPasscodeDialogForNotification(activity, bindedUserDataList, CommonUtils.pushClientAccId, ((AppCompatActivity) activity).getSupportFragmentManager());
                        }
                    }
                    CommonUtils.pushClientAccId = null;
                    break;
                case "APP_APPROVAL":
                    // Same activity requirement as DEVICE_BIND. One bound user is picked for the
                    // approval prompt, and pushClientAccId is cleared afterwards in every outcome.
                    if (activity instanceof AppCompatActivity) {
                        List<SharedPreferencesHelper.UserData> bindedUserDataList = BindedSecuritiesHelper.getBindedSecuritiesUsers(activity);
                        if (!bindedUserDataList.isEmpty()) {
                            SharedPreferencesHelper.UserData userData = null;
                            Iterator<SharedPreferencesHelper.UserData> it = bindedUserDataList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                SharedPreferencesHelper.UserData user = it.next();
                                // The first bound user whose display name matches pushClientAccId,
                                // ignoring case, is chosen. equalsIgnoreCase(null) is false, so a
                                // null name never matches. No match shows the same error as having
                                // no bound users.
                                if (user.getUserDisplayName().equalsIgnoreCase(CommonUtils.pushClientAccId)) {
                                    userData = user;
                                    break;
                                }
                            }
                            if (userData == null) {
                                AuthDialogFactory.createEmptyBindedUserErrorDialog(activity).show();
                            } else {
                                AppPendingActionApprovalUtil.displayAppPendingActionApprovalPrompt(activity, userData);
                            }
                        } else {
                            AuthDialogFactory.createEmptyBindedUserErrorDialog(activity).show();
                        }
                    }
                    // Cleared here whether or not a prompt was shown, so a stale account id cannot
                    // reach the next push.
                    CommonUtils.pushClientAccId = null;
                    break;
                default:
                    break;
            }
            // Reached after every branch except the early return in the 101 case, so each other
            // push id is handled once.
            CommonUtils.pushTypeId = null;
        }
    }

    public static void jumpToChartPage(Activity activity, String code, String interval) {
        Intent intent = new Intent(activity, ChartActivity.class);
        intent.putExtra("code", code);
        String intervalToUse = interval;
        if (code != null && isMainlandStock(code) && !TextUtils.isEmpty(interval)) {
            if (ChartDataUtils.isMin(interval) && !interval.endsWith("A")) {
                intervalToUse = interval + "A";
            } else {
                intervalToUse = interval;
            }
        }
        intent.putExtra("type", ChartCommand.getTypeForChart(code));
        intent.putExtra("interval", intervalToUse);
        activity.startActivity(intent);
    }

    /**
     * Asks the region service for the caller's province and sets the news and non-mainland flags
     * from the answer. The callback runs later, so the flags keep their previous values until a
     * response or an error arrives.
     */
    public static void getRegionForNewsFilter() {
        DataRequests.requestRegionFromPcOnline(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PcOnlineResponse pcOnlineResponse = (PcOnlineResponse) MoshiHolder.INSTANCE.getMoshi().adapter(PcOnlineResponse.class).fromJson(response);
                    if (pcOnlineResponse == null) {
                        // A null parse result is turned into an exception so it lands in the same
                        // catch as a malformed response.
                        throw new Exception("error parsing response from pconline");
                    }
                    String province = pcOnlineResponse.getProvince();
                    // An empty province, or one containing any listed keyword, clears
                    // newsRegionFlag and sets nonMainlandFlag to "Y". Any other province sets both
                    // flags to "N". Widgets are then refreshed in every successful case.
                    if (TextUtils.isEmpty(pcOnlineResponse.getProvince()) || StockViewHelper.isRestrictedRegion(province)) {
                        CommonUtils.newsRegionFlag = "";
                        CommonUtils.nonMainlandFlag = "Y";
                    } else {
                        CommonUtils.newsRegionFlag = "N";
                        CommonUtils.nonMainlandFlag = "N";
                    }
                    StockViewHelper.applyRegionResult();
                } catch (Exception e) {
                    Logger.w(e, "getRegionForNewsFilter requestRegionFromPcOnline failed");
                    // On a parse failure only newsRegionFlag is reset, and nonMainlandFlag keeps
                    // its earlier value.
                    CommonUtils.newsRegionFlag = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error resets newsRegionFlag the same way and leaves nonMainlandFlag
                // untouched.
                Logger.w(error, "getRegionForNewsFilter failed");
                CommonUtils.newsRegionFlag = "";
            }
        });
    }

    /**
     * Package-private entry point used by the response callback; it delegates to the keyword
     * search.
     */
    static boolean isRestrictedRegion(String province) {
        return containsRestrictedRegion(province);
    }

    /**
     * Substring match against each keyword in list order, returning on the first hit. A null or
     * empty region returns false.
     */
    private static boolean containsRestrictedRegion(String region) {
        if (!TextUtils.isEmpty(region)) {
            Iterator<String> it = nonMainlandRegionKeywords.iterator();
            while (it.hasNext()) {
                if (region.contains(it.next())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Single follow-up step after a region result has been stored.
     */
    static void applyRegionResult() {
        refreshWidgetsIfRestricted();
    }

    /**
     * Runs only when AppFacade reports "N". If the user has never stored an upDownColor
     * preference, the widget color is set to RED_UP and four refresh broadcasts go out, one per
     * widget size. Any exception is caught and printed, so a failure here never reaches the region
     * callback.
     */
    private static void refreshWidgetsIfRestricted() {
        try {
            if ("N".equals(AppFacade.getIsRestricted())) {
                // The preferences are opened lazily, since this can run from a network callback
                // before SettingHelper has loaded them.
                if (SettingHelper.prefs == null) {
                    SettingHelper.prefs = CommonUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
                }
                if (!SettingHelper.prefs.contains("upDownColor")) {
                    SettingHelper.upDownColor4Widget = SettingLibHelper.RED_UP;
                    CommonUtils.context.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.2x1"));
                    CommonUtils.context.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x1"));
                    CommonUtils.context.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x2"));
                    CommonUtils.context.sendBroadcast(new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x3"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in a dark rounded popup under the anchor view, 140 scaled units wide. Each call
     * builds a fresh TextView and sets it as content before the show-or-hide decision.
     */
    public static void showPopMessage(View view, String msg) {
        TextView textView = new TextView(AuxiliaryUtil.getCurActivity());
        int width = (int) (CommonUtils.getResize() * 140.0f * CommonUtils.screenScale);
        int padding = (int) (CommonUtils.getResize() * 5.0f * CommonUtils.screenScale);
        AuxiliaryUtil.setTextSize(textView, 12.0f);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        if (statusPopup == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(CommonUtils.getResize() * 5.0f * CommonUtils.screenScale);
            bg.setColor(Color.parseColor("#515661"));
            statusPopup = new PopupWindow();
            statusPopup.setWidth(width);
            statusPopup.setHeight(-2);
            statusPopup.setBackgroundDrawable(bg);
            statusPopup.setFocusable(true);
        }
        textView.setText(msg);
        statusPopup.setContentView(textView);
        // Acts as a toggle. If the popup is already showing, this call only hides it, even though
        // its new text was just set. The next call shows it again.
        if (statusPopup.isShowing()) {
            statusPopup.dismiss();
        } else {
            // The horizontal offset lines up the popup's right edge with the anchor's right edge,
            // 5 px below it. For example, an anchor 60 px wide with a popup 280 px wide gives an
            // offset of -220.
            statusPopup.showAsDropDown(view, view.getWidth() - width, 5);
        }
    }

    /**
     * Chooses message and icon from isCollected and shows a white-tinted toast with 18-unit text.
     */
    public static void showCollectedToast(boolean isCollected) {
        int msg = isCollected ? R.string.com_talrotia_collect_success : R.string.com_talrotia_uncollect_success;
        Drawable d = CommonUtils.getDrawable(isCollected ? R.drawable.com_talrotia_news_shortcut_bookmarked : R.drawable.com_talrotia_news_shortcut_bookmark);
        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(Integer.valueOf(msg)).setTextSize(18.0f).setDrawable(d).setTint(Color.WHITE).show();
    }

    /**
     * Toggles the bookmark for a news id stored in the concatenated NewsCommentary.collectionsStr.
     * An id not yet in the string is prepended, shows the bookmarked state and logs an event. An
     * id already present is removed everywhere it appears. Both paths persist the string to the
     * myCollectedNews preferences.
     */
    public static void checkCollected(ImageView ivSource, TextView tvSource, String newsId) {
        SharedPreferences preferences = CommonUtils.context.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        // An empty id, or one containing "null", only shows the unbookmarked state. It does not
        // toast, change the stored string or write preferences.
        if (TextUtils.isEmpty(newsId) || (!TextUtils.isEmpty(newsId) && newsId.contains("null"))) {
            ivSource.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
            tvSource.setText(R.string.com_talrotia_news_bookmark);
            return;
        } else if (!NewsCommentary.collectionsStr.contains(newsId)) {
            showCollectedToast(true);
            // For example, with collectionsStr "B12" and newsId "A7", the stored string becomes
            // "A7B12"; a second tap on A7 removes it again, leaving "B12".
            NewsCommentary.collectionsStr = newsId + NewsCommentary.collectionsStr;
            ivSource.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmarked);
            tvSource.setText(R.string.com_talrotia_news_bookmarked);
            setGAevent("Article", "ActionBar_bookmark");
        } else {
            showCollectedToast(false);
            NewsCommentary.collectionsStr = NewsCommentary.collectionsStr.replace(newsId, "");
            ivSource.setImageResource(R.drawable.com_talrotia_news_shortcut_bookmark);
            tvSource.setText(R.string.com_talrotia_news_bookmark);
        }
        // Written under the key named by CommonUtils.newsIdParamName with apply, so the disk write
        // happens asynchronously.
        preferences.edit().putString(CommonUtils.newsIdParamName, NewsCommentary.collectionsStr).apply();
    }

    /**
     * Plays the swipe hint at most once while FutureUtils.watchlistLoaded stays false. After the
     * hint has started, later calls only make sure watchlistDirty is set.
     */
    public static void handleGesture(View f) {
        if (f != null) {
            if (FutureUtils.watchlistLoaded) {
                if (!FutureUtils.watchlistDirty) {
                    FutureUtils.watchlistDirty = true;
                }
                return;
            }
            final ImageView gesture = f.findViewById(R.id.gesture);
            if (gesture != null) {
                // The gesture view's parent must be a LinearLayout, since its layout params are
                // cast to that type before the bottom margin is set.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gesture.getLayoutParams();
                lp.setMargins(0, 0, 0, (int) (CommonUtils.getResize() * 100.0f * CommonUtils.screenScale));
                Animation animation;
                int msgId;
                // The direction depends on whether defaultDecimal equals decimalOffset; equal
                // values pick the left-swipe animation and message, unequal values the right-swipe
                // pair.
                if (FutureUtils.defaultDecimal == FutureUtils.decimalOffset) {
                    animation = AnimationUtils.loadAnimation(CommonUtils.context, R.anim.com_talrotia_future_swipe_left);
                    msgId = R.string.com_talrotia_future_swape_left;
                } else {
                    animation = AnimationUtils.loadAnimation(CommonUtils.context, R.anim.com_talrotia_future_swipe_right);
                    msgId = R.string.com_talrotia_future_swape_right;
                }
                final String msg = CommonUtils.getString(msgId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                        // The loaded flag is set when the animation starts, not when it ends, so a
                        // second call during the animation does not restart it.
                        gesture.setVisibility(View.VISIBLE);
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(msg).setTextSize(16.0f).show();
                        FutureUtils.watchlistLoaded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        gesture.setVisibility(View.GONE);
                        FutureUtils.watchlistDirty = true;
                    }
                });
                gesture.startAnimation(animation);
            }
        }
    }

    /**
     * Returns a five-slot array: [0] text color, [1] arrow Drawable, [2] arrow visibility, [3]
     * background drawable resource id, and [4] the default text color for no change or null
     * otherwise. For an empty change, [4] stays null and [3] follows the theme. The optional txt
     * color resource replaces the unchanged text color only.
     */
    public static Object[] getCurrentColorArrowInt(Context c, String chng, int... txt) {
        int up_up = R.drawable.com_talrotia_gridview_green;
        int up_down = R.drawable.com_talrotia_gridview_red;
        int down_up = R.drawable.com_talrotia_gridview_dark_green;
        int down_down = R.drawable.com_talrotia_gridview_dark_red;
        int no_change_up = R.drawable.com_talrotia_gridview_normal;
        int no_change_down = R.drawable.com_talrotia_gridview_dark_normal;
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_arrow_down_green, R.attr.com_talrotia_quote_arrow_down_red, R.attr.com_talrotia_quote_arrow_up_green, R.attr.com_talrotia_quote_arrow_up_red, R.attr.com_talrotia_txt01});
        Drawable green = a.getDrawable(0);
        Drawable red = a.getDrawable(1);
        Drawable up_green = a.getDrawable(2);
        Drawable up_red = a.getDrawable(3);
        int txt_color = a.getColor(4, -1);
        a.recycle();
        if (StringUtil.isEmpty(chng)) {
            Object[] result = new Object[5];
            if (txt != null && txt.length > 0) {
                result[0] = CommonUtils.getColor(txt[0]);
            } else {
                result[0] = txt_color;
            }
            result[1] = green;
            result[2] = View.INVISIBLE;
            result[3] = SettingHelper.isDarkTheme() ? no_change_down : no_change_up;
            return result;
        }
        TypedArray a2 = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
        int up = a2.getColor(0, -1);
        int down = a2.getColor(1, -1);
        int unchange = a2.getColor(2, -1);
        a2.recycle();
        // A caller-supplied color resource replaces only the unchanged color, so up and down keep
        // their theme colors.
        if (txt != null && txt.length > 0) {
            unchange = CommonUtils.getColor(txt[0]);
        }
        double dChng = StringUtil.parseDouble(chng.replaceAll("[+ % , ( )]", ""));
        // The sign of the stripped change picks the colors, and the theme plus the up/down setting
        // pick the pairings. For example, "-0.5%" under the classic theme with RED_UP returns the
        // down color, the green arrow, VISIBLE and up_up. Under GREEN_UP, the same input returns
        // the up color, the red arrow and up_down. Zero always hides the arrow.
        if (SettingHelper.isDarkTheme()) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (dChng > 0.0d) {
                    return new Object[]{up, up_red, View.VISIBLE, down_down, null};
                }
                if (dChng < 0.0d) {
                    return new Object[]{down, green, View.VISIBLE, down_up, null};
                }
                return new Object[]{unchange, green, View.INVISIBLE, no_change_down, txt_color};
            }
            if (dChng > 0.0d) {
                return new Object[]{down, up_green, View.VISIBLE, down_up, null};
            }
            if (dChng < 0.0d) {
                return new Object[]{up, red, View.VISIBLE, down_down, null};
            }
            return new Object[]{unchange, red, View.INVISIBLE, no_change_down, txt_color};
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (dChng > 0.0d) {
                return new Object[]{up, up_red, View.VISIBLE, up_down, null};
            }
            if (dChng < 0.0d) {
                return new Object[]{down, green, View.VISIBLE, up_up, null};
            }
            return new Object[]{unchange, green, View.INVISIBLE, no_change_up, txt_color};
        }
        if (dChng > 0.0d) {
            return new Object[]{down, up_green, View.VISIBLE, up_up, null};
        }
        if (dChng < 0.0d) {
            return new Object[]{up, red, View.VISIBLE, up_down, null};
        }
        return new Object[]{unchange, red, View.INVISIBLE, no_change_up, txt_color};
    }

    /**
     * Same layout and selection rules as getCurrentColorArrowInt, except that slot [4] always
     * holds a row background color. That is the theme's up, down or unchanged background, chosen
     * to match the text color, or transparent for an empty change.
     */
    public static Object[] getCurColorSource(String chng, int... txt) {
        int up_up = R.drawable.com_talrotia_gridview_green;
        int up_down = R.drawable.com_talrotia_gridview_red;
        int down_up = R.drawable.com_talrotia_gridview_dark_green;
        int down_down = R.drawable.com_talrotia_gridview_dark_red;
        int no_change_up = R.drawable.com_talrotia_gridview_normal;
        int no_change_down = R.drawable.com_talrotia_gridview_dark_normal;
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_arrow_down_green, R.attr.com_talrotia_quote_arrow_down_red, R.attr.com_talrotia_quote_arrow_up_green, R.attr.com_talrotia_quote_arrow_up_red, R.attr.com_talrotia_txt01});
        Drawable green = a.getDrawable(0);
        Drawable red = a.getDrawable(1);
        Drawable up_green = a.getDrawable(2);
        Drawable up_red = a.getDrawable(3);
        int txt_color = a.getColor(4, -1);
        a.recycle();
        if (StringUtil.isEmpty(chng)) {
            Object[] result = new Object[5];
            if (txt != null && txt.length > 0) {
                result[0] = CommonUtils.getColor(txt[0]);
            } else {
                result[0] = txt_color;
            }
            result[1] = green;
            result[2] = View.INVISIBLE;
            result[3] = SettingHelper.isDarkTheme() ? no_change_down : no_change_up;
            // The empty case fills slot [4] with transparent here, so callers can apply it without
            // a null check.
            result[4] = CommonUtils.getColor(R.color.com_talrotia_transparent);
            return result;
        }
        TypedArray a2 = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange, R.attr.com_talrotia_list_bg_up, R.attr.com_talrotia_list_bg_down, R.attr.com_talrotia_list_bg_unchange});
        int up = a2.getColor(0, -1);
        int down = a2.getColor(1, -1);
        int unchange = a2.getColor(2, -1);
        int upbg = a2.getColor(3, -1);
        int downbg = a2.getColor(4, -1);
        int unchangebg = a2.getColor(5, -1);
        a2.recycle();
        if (txt != null && txt.length > 0) {
            unchange = CommonUtils.getColor(txt[0]);
        }
        double dChng = StringUtil.parseDouble(chng.replaceAll("[+ % , ( )]", ""));
        if (SettingHelper.isDarkTheme()) {
            if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                if (dChng > 0.0d) {
                    return new Object[]{up, up_red, View.VISIBLE, down_down, upbg};
                }
                if (dChng < 0.0d) {
                    return new Object[]{down, green, View.VISIBLE, down_up, downbg};
                }
                return new Object[]{unchange, green, View.INVISIBLE, no_change_down, unchangebg};
            }
            if (dChng > 0.0d) {
                return new Object[]{down, up_green, View.VISIBLE, down_up, downbg};
            }
            if (dChng < 0.0d) {
                return new Object[]{up, red, View.VISIBLE, down_down, upbg};
            }
            return new Object[]{unchange, red, View.INVISIBLE, no_change_down, unchangebg};
        }
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (dChng > 0.0d) {
                return new Object[]{up, up_red, View.VISIBLE, up_down, upbg};
            }
            if (dChng < 0.0d) {
                return new Object[]{down, green, View.VISIBLE, up_up, downbg};
            }
            return new Object[]{unchange, green, View.INVISIBLE, no_change_up, unchangebg};
        }
        if (dChng > 0.0d) {
            return new Object[]{down, up_green, View.VISIBLE, up_up, downbg};
        }
        if (dChng < 0.0d) {
            return new Object[]{up, red, View.VISIBLE, up_down, upbg};
        }
        return new Object[]{unchange, red, View.INVISIBLE, no_change_up, unchangebg};
    }

    /**
     * The text is cleared before the field string is applied, so a view already showing that
     * string still gets a fresh setText after the color change. A null view is ignored.
     */
    public static void changeSpecifiedFieldColor(TransTextView tv, int fieldId, int color) {
        if (tv != null) {
            tv.setTextColor(color);
            tv.setText("");
            tv.setText(CommonUtils.getString(fieldId));
        }
    }
}
