/*
 * Holds the app's user settings as static fields, copies several of them into SettingLibHelper and
 * other modules, and saves each change to the "prefSetting" shared preferences. At startup,
 * initLan and initSetupParams load the stored values, falling back to the device locale and night
 * mode when nothing is saved. The change and set methods update a field and write its key with
 * apply. The FromSetting variants also send an analytics event and subscribe or unsubscribe push
 * topics under the current language. All methods share the static prefs handle, which is reopened
 * lazily when null.
 */
package com.dorravio.android.talrotia.setting.level_two;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.Keep;

import app.chart.NewsCommentaryCache;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.dorravio.android.request.DefaultResponse;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.api.request.GeneralApiRequests;
import kotlin.jvm.functions.Function0;
import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.network.ResultCallback;
import app.push.TopicManager;
import app.watchlist3.WatchlistManager;

import logging.Logger2;

import app.news7.GcmRegistration;

import java.util.Locale;

import kotlin.Unit;

/**
 * Every member is static; no instance state exists.
 */
public class SettingHelper {
    /**
     * background color, white or dark
     */
    @Keep
    public static int bgColor = 1;
    @Keep
    public static final int WHITE = 0;
    @Keep
    public static final int DARK = 1;
    /**
     * time out, one of the TIMEOUT_ values
     */
    @Keep
    public static int timeout;
    @Keep
    public static final int TIMEOUT_FIVE = 5;
    @Keep
    public static final int TIMEOUT_TEN = 10;
    @Keep
    public static final int TIMEOUT_FIFTEEN = 15;
    @Keep
    public static final int TIMEOUT_TWENTY = 20;
    @Keep
    public static final int TIMEOUT_THIRTY = 30;
    @Keep
    public static final int TIMEOUT_SIXTY = 60;
    /**
     * When loaded, a stored 0 or 60 is replaced by TIMEOUT_THIRTY.
     */
    @Keep
    public static final int TIMEOUT_ZERO = 0;

    @Keep
    public static final String RESET_TIME = "resetTime";


    @Keep
    public static boolean floatingIcon;
    /**
     * up/down color used by the widget
     */
    @Keep
    public static int upDownColor4Widget;

    @Keep
    public static boolean ipo_notice;
    /**
     * Mirrors the system notification permission, refreshed by checkNoticeRight; it is also the
     * default for the dividend, ex-date, pay-date and watch-list news switches.
     */
    @Keep
    public static boolean enable_notice;
    @Keep
    public static boolean news_notice, mkt_notice;
    @Keep
    public static boolean us_news_notice;
    /**
     * Defaults to true when nothing is stored.
     */
    @Keep
    public static boolean unSubscribeAll;
    @Keep
    public static boolean dividend_notice;
    @Keep
    public static boolean exdate_notice;
    @Keep
    public static boolean paydate_notice;
    @Keep
    public static boolean watchListnews_notice;
    @Keep
    public static int voiceInputLan;
    @Keep
    public static int buttonType;
    @Keep
    public static int blockType;
    /**
     * blockType loads as THREE_BLOCK when nothing is stored.
     */
    @Keep
    public static final int TWO_BLOCK = 2;
    @Keep
    public static final int THREE_BLOCK = 3;

    public static boolean defaultFlag;
    /**
     * Language picked from the device locale by initFirstRun or initLan; initSetupParams uses it
     * as the fallback for the stored "language".
     */
    public static int defaultLan;
    /** Set when the language is switched in settings; the personal centre applies it to the main screen on leaving. */
    public static boolean languageChanged;

    /**
     * Opened when the class is first used, so CommonUtils.context must already be set;
     * initSetupParams replaces this handle and getSharedPreferences reopens it if null.
     */
    public static SharedPreferences prefs = CommonUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);

    /**
     * Saves the real theme value, so initLan reads it back instead of following the system.
     */
    public static void setBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        SettingLibHelper.bgColor = bgColor;
        getSharedPreferences().edit().putInt("bgColor", SettingHelper.bgColor).apply();
    }

    /**
     * Each notice setter like this one updates only the flag and its key; topic subscriptions are
     * handled by the matching FromSetting method.
     */
    public static void setMktNotice(boolean enabled){
        mkt_notice = enabled;
        getSharedPreferences().edit().putBoolean("mktNotice",enabled).apply();
        Logger2.i("changeMktNotice %s",enabled);
    }

    public static void setIpoNotice(boolean enabled){
        ipo_notice = enabled;
        getSharedPreferences().edit().putBoolean("ipoNotice",enabled).apply();
        Logger2.i("changeIpoNotice %s",enabled);
    }

    public static void setNewsNotice(boolean enabled){
        news_notice = enabled;
        getSharedPreferences().edit().putBoolean("newsNotice",enabled).apply();
        Logger2.i("changeNewsNotice %s",enabled);
    }

    public static void setUsNewsNotice(boolean enabled){
        us_news_notice = enabled;
        getSharedPreferences().edit().putBoolean("usNewsNotice",enabled).apply();
        Logger2.i("changeUsNewsNotice %s",enabled);
    }

    /**
     * Updates only the library global and the stored value; changeLanFromSetting also applies the
     * locale and the push changes.
     */
    public static void setLanguage(int lan){
        SettingLibHelper.globalLan = lan;
        getSharedPreferences().edit().putInt("language", SettingLibHelper.globalLan).apply();
    }
    /**
     * Writes -1 instead of the theme, so on the next launch initLan finds no saved choice and
     * derives the theme again from the system night mode on API levels above P.
     */
    public static void changeBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        SettingLibHelper.bgColor = bgColor;
        getSharedPreferences().edit().putInt("bgColor", -1).apply();
    }

    /**
     * upDownColor4Widget is the widget's copy; it stays in step with SettingLibHelper.upDownColor
     * here and in initSetupParams.
     */
    public static void changeUpDownColor(int upDownColor) {
        SettingLibHelper.upDownColor = upDownColor;
        upDownColor4Widget = upDownColor;
        getSharedPreferences().edit().putInt("upDownColor", SettingLibHelper.upDownColor).apply();
    }

    @Keep
    public static void changeUpDownColorFromSetting(int upDownColor) {
        changeUpDownColor(upDownColor);
        // Any value other than GREEN_UP is reported as "redup".
        StockViewHelper.setGAevent("Settings", "Settings_UpDownColor_" + (upDownColor == SettingLibHelper.GREEN_UP ? "greenup" : "redup"));
    }

    public static void changeNewsFontSize(int size) {
        // Only stored here; initSetupParams later copies it into NewsCommentaryCache.sizeLevel.
        getSharedPreferences().edit().putInt("newsFontSize", size).apply();
    }

    /**
     * Saves whatever QuoteDataUtils.mode holds, so callers set it first.
     */
    public static void changeMarketViewMode() {
        getSharedPreferences().edit().putInt("marketViewMode", QuoteDataUtils.mode).apply();
    }

    /**
     * setup the default language on the first run
     */
    public static void initFirstRun() {
        // "first" defaults to true, so this block runs only until the flag is written false below.
        if (prefs.getBoolean("first", true)) {
            Locale cur = getCurrentLocale(CommonUtils.context);
            Logger2.i("initFirstRun = %s/%s", cur, cur.getCountry());
            // Example: locale "zh_CN" gives SC, while "zh_TW" or "en_US" give TC.
            if (cur.toString().contains("zh")&&cur.toString().contains("CN")){
                defaultLan = SettingLibHelper.SC;
            }else{
                defaultLan = SettingLibHelper.TC;
            }
            setLanguage(defaultLan);
            prefs.edit().putBoolean("first", false).apply();
        }
    }

    /**
     * language code for globalLan
     */
    public static String getLanguage() {
        // Unknown values fall back to "B", the same code as TC.
        switch (SettingLibHelper.globalLan) {
            case SettingLibHelper.TC:return "B";
            case SettingLibHelper.SC:return "G";
            case SettingLibHelper.ENG:return "E";
            default:return "B";
        }
    }

    public static String getFramingLanguage(){
        return SettingLibHelper.globalLan == SettingLibHelper.SC ? "sc":"tc"; //fw support sc and tc only
    }

    /**
     * retrieve params after app launched
     */
    public static void initSetupParams(Context context) {
        // Runs first, using the handle opened at class load, so a language stored on a first run
        // is present for the "language" read below.
        initFirstRun();
        prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        NotificationUtils.priceNum = prefs.getInt("GCM_PRICE_NUM", 0);
        NotificationUtils.newsNum = prefs.getInt("GCM_NEWS_NUM", 0);
        // Falls back to the defaultLan chosen by initFirstRun or initLan.
        SettingLibHelper.globalLan = prefs.getInt("language", defaultLan);
        upDownColor4Widget = SettingLibHelper.upDownColor = prefs.getInt("upDownColor", SettingLibHelper.GREEN_UP);
        SettingLibHelper.setUpdateType(-1);
        voiceInputLan = prefs.getInt("voiceInput", 1);
        blockType = prefs.getInt("investmentPortfolio", THREE_BLOCK);

        timeout = prefs.getInt("sessionTimeout", TIMEOUT_THIRTY);
        // The change is in memory only; the stored value is not rewritten. Example: stored 60
        // gives 30, while stored 15 stays 15.
        if (timeout == TIMEOUT_ZERO || timeout == TIMEOUT_SIXTY) {
            timeout = TIMEOUT_THIRTY;
        }

        AuxiliaryUtil.setQuoteTimeOut(timeout);

        // Loads the push and notice switches and refreshes enable_notice.
        initNoticeSetup(context);

        buttonType = prefs.getInt("stepUpButton", 0);
        floatingIcon = prefs.getBoolean("floatingIcon", false);
        enable_vibration = prefs.getBoolean("vibration", true);
        // Applies the language loaded above to the app's resources through the library.
        SettingLibHelper.changeLanOnly(context, SettingLibHelper.globalLan);

        QuoteDataMapper.viewMode = prefs.getInt("ashareViewMode", 0);
        QuoteDataUtils.mode = prefs.getInt("marketViewMode", 0);
        NewsCommentaryCache.sizeLevel = prefs.getInt("newsFontSize", 2);
        // Runs after sizeLevel is assigned, so it sees the loaded font level, which defaults to 2.
        NewsCommentaryCache.setLevel();
    }

    @Keep
    public static void checkNoticeRight() {
        enable_notice = isNotificationEnabled(CommonUtils.context);
    }

    public static void initNoticeSetup(Context context) {
        // The null guard lets this run on its own, outside initSetupParams.
        if (prefs==null)
            prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        // Must run before the last four reads, whose defaults are enable_notice. Example: with
        // notifications off and nothing stored, all four come out false.
        checkNoticeRight();
        mkt_notice = prefs.getBoolean("mktNotice", false);
        ipo_notice = prefs.getBoolean("ipoNotice", false);
        news_notice = prefs.getBoolean("newsNotice", false);
        us_news_notice = prefs.getBoolean("usNewsNotice", false);
        unSubscribeAll = prefs.getBoolean("unSubscribeAll", true);

        dividend_notice = prefs.getBoolean("dividendNotice", enable_notice);
        exdate_notice = prefs.getBoolean("exdateNotice", enable_notice);
        paydate_notice = prefs.getBoolean("paydateNotice", enable_notice);
        watchListnews_notice = prefs.getBoolean("watchListNewsNotice", enable_notice);
    }

    /**
     * Switches on the raw values 0, 1 and 2; anything else, including -1, yields simplified
     * Chinese.
     */
    public static Locale getCurLocale() {
        switch (SettingLibHelper.globalLan) {
            case 0:
                return Locale.TRADITIONAL_CHINESE;

            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    @Keep
    public static void changeStepUpBtn(int type) {
        buttonType = type;
        getSharedPreferences().edit().putInt("stepUpButton", buttonType).apply();
    }

    @Keep
    public static void changeBlockType(int type) {
        blockType = type;
        getSharedPreferences().edit().putInt("investmentPortfolio", blockType).apply();
    }

    @Keep
    public static void changeWatchListNewsNotice(boolean enabled) {
        watchListnews_notice = enabled;
        getSharedPreferences().edit().putBoolean("watchListNewsNotice", watchListnews_notice).apply();
        Logger2.i("changeWatchListNewsNotice %s",enabled);
    }

    @Keep
    public static void changeDividendNotice(boolean enabled) {
        dividend_notice = enabled;
        getSharedPreferences().edit().putBoolean("dividendNotice", dividend_notice).apply();
        Logger2.i("changeDividendNotice %s",enabled);
    }

    @Keep
    public static void changeExdateNotice(boolean enabled) {
        exdate_notice = enabled;
        getSharedPreferences().edit().putBoolean("exdateNotice", exdate_notice).apply();
        Logger2.i("changeExdateNotice %s",enabled);
    }

    @Keep
    public static void changePaydateNotice(boolean enabled) {
        paydate_notice = enabled;
        getSharedPreferences().edit().putBoolean("paydateNotice", paydate_notice).apply();
        Logger2.i("changePaydateNotice %s",enabled);
    }

    @Keep
    public static void changeFloatingIcon(boolean enabled) {
        floatingIcon = enabled;
        getSharedPreferences().edit().putBoolean("floatingIcon", floatingIcon).apply();
        Logger2.i("changeFloatingIcon %s",enabled);
    }

    @Keep
    public static void changeVoiceInputLan(int inputLan) {
        voiceInputLan = inputLan;
        getSharedPreferences().edit().putInt("voiceInput", inputLan).apply();
    }

    @Keep
    public static void changeUnSubscribeAll(boolean enabled) {
        unSubscribeAll = enabled;
        getSharedPreferences().edit().putBoolean("unSubscribeAll", unSubscribeAll).apply();
        Logger2.i("changeUnSubscribeAll %s",enabled);
    }

    @Keep
    public static boolean isDarkTheme() {
        return bgColor == DARK;
    }

    /**
     * Any exception, such as from a null NotificationManager, is logged and reported as enabled
     * (true).
     */
    public static boolean isNotificationEnabled(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled();
        } catch (Exception e) {
            Logger2.w(e,"isNotificationEnabled failed");
            return true;
        }
    }

    public static boolean isThemeConfigurationFollowSystem() {
        // Defaults to false; initLan sets it to true when the theme was taken from the system
        // night mode.
        return getSharedPreferences().getBoolean("Follow System", false);
    }

    public static void setThemeConfigurationFollowSystem(boolean followSystem) {
        getSharedPreferences().edit().putBoolean("Follow System", followSystem).apply();
    }

    /**
     * Reopens the shared handle if it is null; most setters go through this rather than reading
     * prefs directly.
     */
    public static SharedPreferences getSharedPreferences() {
        if (prefs==null)
            prefs= CommonUtils.context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        return prefs;
    }

    @Keep
    public static void changeThemeFromSetting(int theme) {
        setBgColor(theme);
        StockViewHelper.setGAevent("Settings", "Settings_Background_" + (theme == SettingHelper.WHITE ? "White" : "Dark"));
    }
    /**
     * Logs the event, stores the flag, then subscribes or unsubscribes topic "002" under the
     * language from SettingLibHelper.getLang.
     */
    @Keep
    public static void changeIpoNoticeFromSetting(boolean isChecked) {
        StockViewHelper.setGAevent("Settings", "Settings_Push_IPO_" + (isChecked ? "ON" : "OFF"));
        setIpoNotice(isChecked);
        String lang = SettingLibHelper.getLang();
        if (isChecked) {
            TopicManager.subscribeToTopic("002",lang);
        } else {
            TopicManager.unsubscribeFromTopic("002",lang);
        }
        Logger2.i("changeIpoNoticeFromSetting %s",isChecked);
    }
    /**
     * Same sequence as the IPO switch, but for topic "001".
     */
    @Keep
    public static void changeMktNoticeFromSetting(boolean isChecked) {
        StockViewHelper.setGAevent("Settings", "Settings_Push_News_" + (isChecked ? "ON" : "OFF"));
        setMktNotice(isChecked);
        String lang = SettingLibHelper.getLang();
        if (isChecked) {
            TopicManager.subscribeToTopic("001",lang);
        } else {
            TopicManager.unsubscribeFromTopic("001",lang);
        }
        Logger2.i("changeMktNoticeFromSetting %s",isChecked);
    }
    @Keep
    public static void changeNewsNoticeFromSetting(boolean isChecked) {
        StockViewHelper.setGAevent("Settings", "Settings_Push_Market_" + (isChecked ? "ON" : "OFF"));
        setNewsNotice(isChecked);
        String lang = SettingLibHelper.getLang();
        // Topic "105" is dropped in both cases; only "205" follows the switch.
        TopicManager.unsubscribeFromTopic("105",lang);
        if (isChecked){
            TopicManager.subscribeToTopic("205",lang);
        }else{
            TopicManager.unsubscribeFromTopic("205",lang);
        }
        Logger2.i("changeNewsNoticeFromSetting %s",isChecked);
    }
    /**
     * Switches topics "700", "701" and "702" together; unlike the other FromSetting methods, no
     * analytics event is sent.
     */
    @Keep
    public static void changeUSNewsNoticeFromSetting(boolean isChecked) {
        setUsNewsNotice(isChecked);
        String lang = SettingLibHelper.getLang();
        if (isChecked) {
            TopicManager.subscribeToTopic("700",lang);
            TopicManager.subscribeToTopic("701",lang);
            TopicManager.subscribeToTopic("702",lang);
        } else {
            TopicManager.unsubscribeFromTopic("700",lang);
            TopicManager.unsubscribeFromTopic("701",lang);
            TopicManager.unsubscribeFromTopic("702",lang);
        }
        Logger2.i("changeUSNewsNoticeFromSetting %s",isChecked);
    }
    /**
     * Returns the first locale in the current resource configuration's list.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.getLocales().get(0);
    }
    public static void initLan(Context context){
        if (prefs==null)
            prefs= context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        // -1 marks that no language has been saved yet.
        SettingLibHelper.globalLan = prefs.getInt("language", -1);
        if (SettingLibHelper.globalLan==-1){
            Locale cur = getCurrentLocale(context);
            Logger2.i("initLan %s/%s", cur, cur.getCountry());
            String country = cur.getCountry();
            // Example tags: "zh-Hans-HK" gives SC by script, "zh-TW", "zh-HK" and "zh-MO" give TC,
            // any CN country such as "en-CN" gives SC, and anything else such as "en-US" gives TC;
            // the result is kept in memory only and not written to prefs here.
            if (cur.toLanguageTag().contains("Hans")){
                defaultLan = SettingLibHelper.SC;
            } else if (cur.getLanguage().contains("zh")&&(country.contains("TW")||country.contains("MO")||country.contains("HK"))){
                defaultLan = SettingLibHelper.TC;
            }else if (country.contains("CN")){
                defaultLan = SettingLibHelper.SC;
            } else {
                defaultLan=SettingLibHelper.TC;
            }
            SettingLibHelper.globalLan = defaultLan;
        }
        SettingLibHelper.changeLanOnly(context, SettingLibHelper.globalLan);
        // -1 means no stored theme, which is also what changeBgColor writes.
        bgColor = prefs.getInt("bgColor", -1);
        if (bgColor==-1){
            // Above API 28 the system night mode decides and the follow-system flag is saved;
            // older versions default to DARK.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                Configuration configuration=context.getResources().getConfiguration();
                int flag=configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (flag) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        bgColor=DARK;
                        setThemeConfigurationFollowSystem(true);
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        bgColor=WHITE;
                        setThemeConfigurationFollowSystem(true);
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }else {
                bgColor=DARK;
            }
        }
        // Clamps larger stored values to DARK before copying to SettingLibHelper.
        if (bgColor>DARK)bgColor=DARK;
        SettingLibHelper.bgColor = bgColor;
    }
    @Keep
    public static int[] getActivityAnim(){
        // Positions 0 to 3 hold push_left_in, push_left_out, push_right_in and push_right_out in
        // that order.
        return new int[]{R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out};
    }
    @Keep
    public static final String MOBILE_SEND_DATA = "mobileSendData";
    @Keep
    public static final String MOBILE_RECEIVED_DATA = "mobileReceivedData";
    @Keep
    public static final String WIFI_SEND_DATA = "wifiSendData";
    @Keep
    public static final String WIFI_RECEIVED_DATA = "wifiReceivedData";
    @Keep
    public static final String HISTORY_TOTAL_SEND_DATA = "historyTotalSendData";
    @Keep
    public static final String HISTORY_TOTAL_RECEIVED_DATA = "historyTotalReceivedData";
    /**
     * icon display right side
     */
    @Keep
    public static final int RIGHT_PLUS = 0;
    /**
     * icon display left side
     */
    @Keep
    public static final int LEFT_PLUS = 1;

    @Keep
    public static final int HORIZONTAL = 0;
    @Keep
    public static final int VERTICAL = 1;

    /**
     * Same keys that initSetupParams reads to restore NotificationUtils.newsNum and priceNum.
     */
    @Keep
    public static final String NEWS_NUM = "GCM_NEWS_NUM";
    @Keep
    public static final String PRICE_NUM = "GCM_PRICE_NUM";

    /**
     * Loaded from "vibration", defaulting to true.
     */
    @Keep
    public static boolean enable_vibration;

    /**
     * set the time out value
     */
    @Keep
    public static void changeTimeout(Context context, int newTimeout, Function0<Unit> callback) {
        // The session is first renewed on the server with the new timeout, and local state changes
        // only on success.
        GeneralApiRequests.postRenewSession(context, new ResultCallback<DefaultResponse>() {
            @Override
            public void onResponse(DefaultResponse response) {
                // Only return code "RTN00000", in any letter case, counts as success. The timeout
                // is then stored and passed to the quote layer, the quote server is renewed, and
                // the session-expiry timer restarts with the current session id. Finally callback
                // runs. Any other code or a failure leaves everything unchanged and never calls
                // callback.
                if (response != null && response.getReturnCode().equalsIgnoreCase("RTN00000")) {
                    timeout = newTimeout;
                    getSharedPreferences().edit().putInt("sessionTimeout", timeout).apply();
                    AuxiliaryUtil.setQuoteTimeOut(timeout);
                    AuxiliaryUtil.renewQuoteServer(context);
                    AuxiliaryUtil.initTimerForSessionExpired(context, LoginUtil.getValue("sessionId"));
                    callback.invoke();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.w(t, "changeTimeout postRenewSession failed");
            }
        }, LoginUtil.getSessionID(), newTimeout);
    }

    @Keep
    public static void changeLanFromSetting(Context context,int lan){
        // curLan and the unregister call use the language still active, so old registrations and
        // topics are removed under it before the switch.
        String curLan=SettingLibHelper.getLang();
        GcmRegistration.unregister(context,null, NotificationUtils.getRegId(), SettingLibHelper.getLang(), "101","109");
        TopicManager.unsubscribeFromAllTopics(curLan);
        String oldLan;
        // oldLan is captured before changeLanOnly, for the analytics label below.
        if (SettingLibHelper.checkLan(SettingLibHelper.TC)){
            oldLan = "TC";
        }else if (SettingLibHelper.checkLan(SettingLibHelper.SC)){
            oldLan = "SC";
        }else {
            oldLan = "EN";
        }
        SettingLibHelper.changeLanOnly(CommonUtils.context,lan);
        SettingHelper.setLanguage(lan);
        // Drops cached news loaded in the old language.
        NewsCommentaryCache.clearNewsList();
        String lanStr,wlNewsLan;
        // Example: switching from TC to SC sends event "Settings_Language_TC_SC" and sets
        // watch-list news code "3".
        if (SettingLibHelper.checkLan(SettingLibHelper.TC)){
            lanStr = "_TC";
            wlNewsLan="2";
        }else if (SettingLibHelper.checkLan(SettingLibHelper.SC)){
            lanStr = "_SC";
            wlNewsLan="3";
        }else {
            lanStr = "_EN";
            wlNewsLan="4";
        }
        StockViewHelper.setGAevent("Settings", "Settings_Language_"+oldLan+lanStr);
        // Each news language field is replaced only when it currently holds "2", "3" or "4"; any
        // other value is kept.
        if (WatchlistManager.newsLan.equals("2")||WatchlistManager.newsLan.equals("3")||WatchlistManager.newsLan.equals("4")){
            WatchlistManager.newsLan=wlNewsLan;
        }
        if (WatchlistManager.marketNewsLan.equals("2")||WatchlistManager.marketNewsLan.equals("3")||WatchlistManager.marketNewsLan.equals("4")){
            WatchlistManager.marketNewsLan=wlNewsLan;
        }
        if (WatchlistManager.stockNewsLan.equals("2")||WatchlistManager.stockNewsLan.equals("3")||WatchlistManager.stockNewsLan.equals("4")){
            WatchlistManager.stockNewsLan=wlNewsLan;
        }
        if (WatchlistManager.watchListNewsLan.equals("2")||WatchlistManager.watchListNewsLan.equals("3")||WatchlistManager.watchListNewsLan.equals("4")){
            WatchlistManager.watchListNewsLan=wlNewsLan;
        }
        // Re-registers "101", plus "109" when watch-list news is on, only while logged in.
        if (CommonUtils.loginOn) {
            GcmRegistration.register(context,null,NotificationUtils.getRegId(), "101");
            if (SettingHelper.watchListnews_notice){
                GcmRegistration.register(context,null,NotificationUtils.getRegId(), "109");
            }
        }
        // Runs after the new language is stored, so topic setup and GcmRegistration.changeLan see the
        // new language.
        TopicManager.init();
        GcmRegistration.changeLan(CommonUtils.context,NotificationUtils.getRegId());
    }
}
