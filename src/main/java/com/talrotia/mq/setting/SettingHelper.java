/*
 * Keeps the app's user settings in static fields, mirrors several of them into SettingLibHelper,
 * and persists them in the "prefSetting" SharedPreferences file. At startup, initLan chooses the
 * language and background colour, and initSetupParams loads the rest, including the notice flags
 * through initNoticeSetup. Most change methods then update a static field and write the matching
 * preference key; some also send an analytics event or change push topic subscriptions. A timeout
 * change is saved only after the server accepts a session renewal. A language change re-registers
 * push and topics, and repeats the old-language unsubscribe 30 seconds later on a Timer.
 */
package com.talrotia.mq.setting;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.AppUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ServerUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.mq.notification.PushHelper;
import com.android.volley.Response;

import logging.AppLogger;

import lang.LanCodes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import state.StateFragment;

import news.NewsHelper;

import session.SessionService;

import store.SessionStore;

import market.MarketHelper;

import ashare.AShareHelper;

public class SettingHelper {
    /**
     * Session timeout choices. initSetupParams turns a stored 0 or 60 back into 30, its default.
     */
    @Keep
    public static final int TIMEOUT_ZERO = 0;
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
    @Keep
    public static final int LEFT_PLUS = 1;
    @Keep
    public static final int RIGHT_PLUS = 0;
    /**
     * blockType is stored under "investmentPortfolio" and loads as 3, THREE_BLOCK, when nothing is
     * saved.
     */
    @Keep
    public static final int TWO_BLOCK = 2;
    @Keep
    public static final int THREE_BLOCK = 3;
    @Keep
    public static final int HORIZONTAL = 0;
    @Keep
    public static final int VERTICAL = 1;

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
    @Keep
    public static final String RESET_TIME = "resetTime";
    /**
     * These two values equal the literal keys that initSetupParams reads into
     * NotificationUtils.newsNum and priceNum.
     */
    @Keep
    public static final String NEWS_NUM = "GCM_NEWS_NUM";
    @Keep
    public static final String PRICE_NUM = "GCM_PRICE_NUM";
    /**
     * Codes held in bgColor. changeThemeFromSetting labels them White, Red and Dark in its event,
     * and initLan picks 0 or 2 from the system night mode.
     */
    @Keep
    public static final int WHITE = 0;
    @Keep
    public static final int RED = 1;
    @Keep
    public static final int DARK = 2;

    /**
     * Created at class load, so CommonUtils.context must be set before SettingHelper is first
     * touched. getSetupPref recreates it if it is null.
     */
    public static SharedPreferences setupPref = CommonUtils.context.getSharedPreferences("prefSetting", 0);
    /**
     * Locale-derived fallback language, set by initDefaultLan or initLan and used when "language"
     * has no stored value.
     */
    private static int defaultLan;
    /**
     * Holds the delayed old-language cleanup. It is replaced on every language change because a
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    private static Timer lanChangeTimer = new Timer();
    @Keep
    public static boolean news_notice;
    @Keep
    public static boolean mkt_notice;
    @Keep
    public static boolean dividend_notice;
    @Keep
    public static boolean exdate_notice;
    @Keep
    public static boolean paydate_notice;
    @Keep
    public static boolean watchListnews_notice;
    @Keep
    public static boolean ipo_notice;
    /**
     * This false is only the value before load. initNoticeSetup reads "unSubscribeAll" with a
     * default of true.
     */
    @Keep
    public static boolean unSubscribeAll = false;
    @Keep
    public static int buttonType = 0;
    @Keep
    public static boolean floatingIcon = false;
    @Keep
    public static boolean enable_notice ;
    @Keep
    public static boolean enable_vibration;
    @Keep
    public static boolean isDebugging = false;
    @Keep
    public static int blockType = 0;
    @Keep
    public static int voiceInputLan;
    /**
     * Session timeout passed to SessionService and AuxiliaryUtil, changed only after a successful
     * renewal.
     */
    @Keep
    public static int timeout;
    /**
     * Copy of SettingLibHelper.upDownColor, always assigned together with it.
     */
    @Keep
    public static int upDownColor4Widget;
    /**
     * Starts as 2 (DARK) until initLan reads the stored or system-derived value.
     */
    @Keep
    public static int bgColor = 2;
    public static boolean pendingFlag = false;

    /**
     * Lazily recreates the preferences from CommonUtils.context, so the setters below work even
     * when setupPref was cleared.
     */
    public static SharedPreferences getSetupPref() {
        if(setupPref==null)setupPref = CommonUtils.context.getSharedPreferences("prefSetting", 0);
        return setupPref;
    }

    /**
     * Saves the chosen colour itself, so the next initLan restores it rather than following the
     * system night mode.
     */
    private static void applyBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        SettingLibHelper.bgColor = bgColor;
        getSetupPref().edit().putInt("bgColor", SettingHelper.bgColor).apply();
    }


    /**
     * Changes the colour in memory but stores -1, the marker initLan treats as no saved choice, so
     * the next start derives the colour from the system night mode again.
     */
    public static void changeBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        SettingLibHelper.bgColor = bgColor;
        getSetupPref().edit().putInt("bgColor", -1).apply();
    }

    @Keep
    public static void changeFloatingIcon(boolean floatingIcon) {
        SettingHelper.floatingIcon = floatingIcon;
        getSetupPref().edit().putBoolean("floatingIcon", SettingHelper.floatingIcon).apply();
    }

    @Keep
    public static void changeStepUpBtn(int buttonType) {
        SettingHelper.buttonType = buttonType;
        getSetupPref().edit().putInt("stepUpButton", SettingHelper.buttonType).apply();
    }

    @Keep
    public static void changeVibrarion(boolean enable_vibration) {
        SettingHelper.enable_vibration = enable_vibration;
        getSetupPref().edit().putBoolean("vibration", SettingHelper.enable_vibration).apply();
    }

    @Keep
    public static void changeThemeFromSetting(int type) {
        applyBgColor(type);
        AppUtil.setGAevent("Settings", "Settings_Background_" + (type == 0 ? "White" : (type == 1 ? "Red" : "Dark")));
    }

    @Keep
    public static void changeBlockType(int blockType) {
        SettingHelper.blockType = blockType;
        getSetupPref().edit().putInt("investmentPortfolio", SettingHelper.blockType).apply();
    }

    @Keep
    public static void changeVoiceInputLan(int lan) {
        SettingHelper.voiceInputLan = lan;
        getSetupPref().edit().putInt("voiceInput", SettingHelper.voiceInputLan).apply();
    }

    /**
     * The new time is adopted only when the renewal response contains RTN00000. On any other
     * response, or on an error (no error listener is passed), the old timeout and its preference
     * remain.
     */
    @Keep
    public static void changeTimeout(Context context, int time) {
        SessionService.renewSession(SessionStore.getValue("sessionId"), time, new Response.Listener<String>() {
            @Override
            public void onResponse(String xml) {
                // The timeout is stored before the quote server is renewed and the expiry timer is
                // restarted, so both use the new value.
                if(xml!=null && xml.contains("RTN00000")){
                    SettingHelper.timeout = time;
                    getSetupPref().edit().putInt("sessionTimeout",SettingHelper.timeout).apply();
                    AuxiliaryUtil.setQuoteTimeOut(SettingHelper.timeout);
                    AuxiliaryUtil.renewQuoteServer(context);
                    AuxiliaryUtil.initTimerForSessionExpired(context, SessionStore.getValue("sessionId"));
                }
            }
        }, null);
    }

    /**
     * Persists whatever MarketHelper.marketViewMode holds, so callers set that field first.
     */
    public static void changeMarketViewMode(){
        getSetupPref().edit().putInt("marketViewMode", MarketHelper.marketViewMode).apply();
    }

    /**
     * The preference is saved before the topic call, so the stored flag changes whether or not the
     * subscription call succeeds. Turning it off unsubscribes using the current language from
     * SettingLibHelper.getLang.
     */
    @Keep
    public static void changeIpoNoticeFromSetting(boolean ipo_notice) {
        AppUtil.setGAevent("Settings", "Settings_Push_IPO_" + (ipo_notice ? "ON" : "OFF"));
        setIpoNotice(ipo_notice);
        if (ipo_notice)
            NotificationUtils.subscribeToTopic("002");
        else
            NotificationUtils.unsubscribeFromTopic("002", SettingLibHelper.getLang());
    }

    @Keep
    public static void changeMktNoticeFromSetting(boolean mkt_notice) {
        AppUtil.setGAevent("Settings", "Settings_Push_News_" + (mkt_notice ? "ON" : "OFF"));
        setMktNotice(mkt_notice);
        if (mkt_notice)
            NotificationUtils.subscribeToTopic("001");
        else
            NotificationUtils.unsubscribeFromTopic("001", SettingLibHelper.getLang());
    }

    @Keep
    public static void changeNewsNoticeFromSetting(boolean news_notice) {
        AppUtil.setGAevent("Settings", "Settings_Push_Market_" + (news_notice ? "ON" : "OFF"));
        setNewsNotice(news_notice);
        String lan = SettingLibHelper.getLang();
        // Topic 105 is dropped on every change, in both directions, before 205 is subscribed or
        // unsubscribed according to the flag.
        NotificationUtils.unsubscribeFromTopic("105", lan);
        if (news_notice)
            NotificationUtils.subscribeToTopic("205");
        else
            NotificationUtils.unsubscribeFromTopic("205", lan);
    }

    @Keep
    public static void changeDividendNotice(boolean dividend_notice) {
        SettingHelper.dividend_notice = dividend_notice;
        getSetupPref().edit().putBoolean("dividendNotice", SettingHelper.dividend_notice).apply();
    }

    @Keep
    public static void changeExdateNotice(boolean exdate_notice) {
        SettingHelper.exdate_notice = exdate_notice;
        getSetupPref().edit().putBoolean("exdateNotice", SettingHelper.exdate_notice).apply();
    }

    @Keep
    public static void changePaydateNotice(boolean paydate_notice) {
        SettingHelper.paydate_notice = paydate_notice;
        getSetupPref().edit().putBoolean("paydateNotice", SettingHelper.paydate_notice).apply();
    }

    //change  watchlist newsnotice setting
    @Keep
    public static void changeWatchListNewsNotice(boolean watchListnews_notice) {
        SettingHelper.watchListnews_notice = watchListnews_notice;
        getSetupPref().edit().putBoolean("watchListNewsNotice", SettingHelper.watchListnews_notice).apply();
    }

    private static void setIpoNotice(boolean ipo_notice) {
        SettingHelper.ipo_notice = ipo_notice;
        getSetupPref().edit().putBoolean("ipoNotice", SettingHelper.ipo_notice).apply();
    }

    private static void setMktNotice(boolean mkt_notice) {
        SettingHelper.mkt_notice = mkt_notice;
        getSetupPref().edit().putBoolean("mktNotice", SettingHelper.mkt_notice).apply();
    }

    private static void setNewsNotice(boolean news_notice) {
        SettingHelper.news_notice = news_notice;
        getSetupPref().edit().putBoolean("newsNotice", SettingHelper.news_notice).apply();
    }

    @Keep
    public static void changeUnSubscribeAll(boolean unSubscribeAll) {
        SettingHelper.unSubscribeAll = unSubscribeAll;
        getSetupPref().edit().putBoolean("unSubscribeAll", SettingHelper.unSubscribeAll).apply();
    }

    @Keep
    public static void changeUpDownColorFronSetting(int update) {
        changeUpdownColor(update);
        AppUtil.setGAevent("Settings", "Settings_UpDownColor_" + (update == 1 ? "greenup" : "redup"));
    }

    /**
     * Sets no analytics event, unlike changeUpDownColorFronSetting, which wraps it and reports 1
     * as "greenup" and any other value as "redup".
     */
    public static void changeUpdownColor(int update) {
        SettingLibHelper.upDownColor = update;
        upDownColor4Widget = update;
        getSetupPref().edit().putInt("upDownColor", SettingLibHelper.upDownColor).apply();
    }

    @Keep
    public static void changeUpdateType(int updateType) {
        SettingLibHelper.updateType = updateType;
        getSetupPref().edit().putInt("updateType", SettingLibHelper.updateType).apply();
    }

    /**
     * 初始化全局语言设置
     */
    private static void initDefaultLan(){
        // Runs only while the "first" flag is unset or true, and then writes the flag as false, so
        // the locale guess happens once per install.
        if(setupPref.getBoolean("first", true)){
            //判断语言代码
            Locale locale = getCurrentLocale(CommonUtils.context);
            String chEng = locale.getCountry();
            AppLogger.d("test_lan", "0 = " + locale);
            // Tests the whole locale string: "zh_CN" gives 1, while "zh_TW" or "en_US" give 0. The
            // result is persisted through setGlobalLan.
            if (locale.toString().contains("zh") && locale.toString().contains("CN") ) {
                defaultLan = 1;
            }else{
                defaultLan = 0;
            }
            setGlobalLan(defaultLan);
            //改变标志
            setupPref.edit().putBoolean("first", false).apply();
        }
    }

    /**
     * Maps globalLan 0, 1 and 2 to Traditional Chinese, Simplified Chinese and English; any other
     * value falls back to Simplified Chinese.
     */
    public static Locale getCurLocale() {
        int lang = SettingLibHelper.globalLan;
        if (lang == 0) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (lang == 1) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (lang == 2) {
            return Locale.ENGLISH;
        } else {
            return Locale.SIMPLIFIED_CHINESE;
        }
    }

    public static Locale getCurrentLocale(Context context) {
        // From API 24 onward the first entry of the configuration locale list is used; earlier
        // versions use the single deprecated locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    //全局设置语言
    private static void setGlobalLan(int lan){
        SettingLibHelper.globalLan = lan;
        getSetupPref().edit().putInt("language", SettingLibHelper.globalLan).apply();
    }

    /**
     * The old language is torn down first, because PushHelper.unregister and unSubscribeAll use
     * SettingLibHelper.getLang before changeLanOnly switches it.
     */
    @Keep
    public static void changeLanFromSetting(Context context, int lan) {
        PushHelper.unregister(context, null,NotificationUtils.getRegId(), "101");
        PushHelper.unregister(context, null,NotificationUtils.getRegId(), "109");
        NotificationUtils.unSubscribeAll(SettingLibHelper.getLang());
        // Cancelling drops a cleanup still pending from an earlier switch. The new task keeps the
        // old language string and repeats the unregister and unsubscribe after 30000 ms.
        lanChangeTimer.cancel();
        LanChangeTask task = new LanChangeTask(context, SettingLibHelper.getLang());
        lanChangeTimer = new Timer();
        lanChangeTimer.schedule(task, 30000);

        //装换之前的语言
        String lanFrom = SettingLibHelper.checkLan(0) ? "TC" : (SettingLibHelper.checkLan(1) ? "SC" : "EN");
        //改变本地语言
        SettingLibHelper.changeLanOnly(CommonUtils.context, lan);
        //更新当前参数
        setGlobalLan(lan);
        //清除新闻缓存
        NewsHelper.clearNewsList();
        //换语言code
        String lanFromSetting = "_EN", newsCode = "4";
        // Example: switching from Traditional Chinese, with checkLan(0) true before the change and
        // neither checkLan(0) nor checkLan(1) true after it, gives the event
        // "Settings_Language_TC_EN" and newsCode "4".
        if(SettingLibHelper.checkLan(0)){
            lanFromSetting = "_TC";
            newsCode = "2";
        }else if(SettingLibHelper.checkLan(1)){
            lanFromSetting = "_SC";
            newsCode = "3";
        }
        AppUtil.setGAevent("Settings", "Settings_Language_" + lanFrom + lanFromSetting);
        // Only codes that are currently "2", "3" or "4" are replaced; any other code in LanCodes
        // is left as it was.
        if(LanCodes.newsLanCode.equals("2") || LanCodes.newsLanCode.equals("3") || LanCodes.newsLanCode.equals("4"))LanCodes.newsLanCode = newsCode;
        if(LanCodes.priceLanCode.equals("2") || LanCodes.priceLanCode.equals("3") || LanCodes.priceLanCode.equals("4"))LanCodes.priceLanCode = newsCode;
        if(LanCodes.alertLanCode.equals("2") || LanCodes.alertLanCode.equals("3") || LanCodes.alertLanCode.equals("4"))LanCodes.alertLanCode = newsCode;
        if(LanCodes.chartLanCode.equals("2") || LanCodes.chartLanCode.equals("3") || LanCodes.chartLanCode.equals("4"))LanCodes.chartLanCode = newsCode;

        // Re-subscribes and updates the push registration only after globalLan and the codes hold
        // the new language.
        NotificationUtils.initSubscribeAll();
        PushHelper.changeLan(CommonUtils.context, NotificationUtils.getRegId());
    }

    @Keep
    public static int[] getActivityAnim(Activity act) {
        return new int[]{R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out};//这个是作为进入动画，一个是作为退出动画
    }
    /**
     * 初始化相关设置
     * @param context
     */
    public static void initSetupParams (Context context){
        //初始化默认语言
        initDefaultLan();
        // initDefaultLan runs before this reassignment, so it uses the instance created at class
        // load.
        setupPref = context.getSharedPreferences("prefSetting", 0);

        NotificationUtils.priceNum = setupPref.getInt("GCM_PRICE_NUM", 0);
        NotificationUtils.newsNum = setupPref.getInt("GCM_NEWS_NUM", 0);
        // The defaultLan computed above applies only when no "language" value has been stored.
        SettingLibHelper.globalLan = setupPref.getInt("language", defaultLan);
        upDownColor4Widget =
                SettingLibHelper.upDownColor = setupPref.getInt("upDownColor", 1);

        // Always reset to -1 at load; the stored "updateType" is not read back here.
        SettingLibHelper.updateType = -1;
        voiceInputLan = setupPref.getInt("voiceInput", 1);
        blockType = setupPref.getInt("investmentPortfolio", 3);
        timeout = setupPref.getInt("sessionTimeout", 30);
        // A stored 0 or 60 loads as 30, so a saved 60-minute choice does not survive a restart.
        if(timeout == 0 ||timeout==60){ //默认是30分钟
            timeout = 30;
        }
        AuxiliaryUtil.setQuoteTimeOut(timeout);

        // Notice flags load after the quote timeout is set and before the button, icon and
        // vibration preferences.
        initNoticeSetup(context);

        buttonType = setupPref.getInt("stepUpButton", 0);
        floatingIcon = setupPref.getBoolean("floatingIcon", false);
        enable_vibration = setupPref.getBoolean("vibration", true);

        // Applies the loaded language to the given context before the view modes and the news
        // level are set.
        SettingLibHelper.changeLanOnly(context, SettingLibHelper.globalLan);
        AShareHelper.ashareViewMode = setupPref.getInt("ashareViewMode", 0);
        MarketHelper.marketViewMode =
                setupPref.getInt("marketViewMode", 0);

        NewsHelper.newsFontSize =
                setupPref.getInt("newsFontSize", 2);
        NewsHelper.setLevel();

        // The server region is set from MainHelper's restricted-region check, not from the
        // "loginServer" key that changeServerRegion writes.
        MainHelper.setServerRegion(MainHelper.getCheckRestrictedServerRegion());
        CommonUtils.userUid =
                        setupPref.getString( "userUid", "");
    }

    /*
    * 初始化关于通知的信息
    * */
    public static void initNoticeSetup(Context context) {
        // Also works when called on its own, before initSetupParams has run.
        if (setupPref == null) setupPref = context.getSharedPreferences("prefSetting", 0);
        // Refreshes enable_notice first, because it is the default for the four flags read below.
        SettingHelper.checkNoticeRight();
        SettingHelper.mkt_notice = setupPref.getBoolean("mktNotice", false);
        SettingHelper.ipo_notice = setupPref.getBoolean("ipoNotice", false);
        SettingHelper.news_notice = setupPref.getBoolean("newsNotice", false);
        // Defaults to true when nothing is stored, unlike the field's initial false.
        SettingHelper.unSubscribeAll = setupPref.getBoolean("unSubscribeAll", true);
        SettingHelper.dividend_notice = setupPref.getBoolean("dividendNotice", SettingHelper.enable_notice);
        SettingHelper.exdate_notice = setupPref.getBoolean("exdateNotice", SettingHelper.enable_notice);
        SettingHelper.paydate_notice = setupPref.getBoolean("paydateNotice", SettingHelper.enable_notice);
        SettingHelper.watchListnews_notice = setupPref.getBoolean("watchListNewsNotice", SettingHelper.enable_notice);
    }


    /*
    * 初始化关于语言的设置
    * */
    public static void initLan(Context context) {
        if(setupPref==null) setupPref = context.getSharedPreferences("prefSetting", 0);
        // -1 marks no saved language. The locale-derived choice below is applied but not written
        // back to preferences.
        SettingLibHelper.globalLan = setupPref.getInt("language", -1);
        if(SettingLibHelper.globalLan == -1){
            //判断语言代码
            Locale locale = getCurrentLocale(context);
            String country = locale.getCountry();
            AppLogger.d("test_lan", "1 = " + locale);
            // Checks run in order: a "Hans" script gives 1; zh with TW, MO or HK gives 0; country
            // CN gives 1; anything else gives 0. For example, zh-Hans-HK gives 1 because the
            // script test comes first.
            if (locale.toLanguageTag().contains("Hans")) {
                defaultLan = 1;
            } else if ((locale.getLanguage().contains("zh")
                    && (country.contains("TW") || country.contains("MO") || country.contains("HK")))) {
                defaultLan = 0;
            } else if(country.contains("CN")) {
                defaultLan = 1;
            } else {
                defaultLan = 0;
            }
            SettingLibHelper.globalLan = defaultLan;
        }
        SettingLibHelper.changeLanOnly(context, SettingLibHelper.globalLan);

        // -1 means no stored choice, either on first run or after changeBgColor.
        bgColor = setupPref.getInt("bgColor", -1);
        if (bgColor == -1) {
            // Above API 28 the colour follows night mode: NO gives 0 and YES gives 2, and both
            // record "Follow System". Any other mode leaves bgColor at -1. Older versions get 2.
            if (Build.VERSION.SDK_INT > 28) {
                switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_NO: // 日间模式
                        bgColor = 0;
                        SettingHelper.getSetupPref().edit().putBoolean("Follow System",true).apply();
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:  // 夜间模式
                        bgColor = 2;
                        SettingHelper.getSetupPref().edit().putBoolean("Follow System",true).apply();
                        break;
                }
            } else bgColor = 2;
        }
        SettingLibHelper.bgColor = bgColor;
    }

    /*
    * 是否有通知的权限
    * */
    public static boolean isNotificationEnabled(Context context) {
        // Every exception ends in the final return true, so a failed check reports notifications
        // as enabled.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isOpened = notificationManager.areNotificationsEnabled();
                return isOpened;
            } else {
                // Before API 24 the check uses reflection: it reads AppOpsManager's
                // OP_POST_NOTIFICATION value and calls checkOpNoThrow with it, the app uid and the
                // package, then compares the result with MODE_ALLOWED.
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class<?> appOpsClass = null;
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int opPostNotificationValue = (Integer) opPostNotificationField.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /*
     * 检查系统通知的权限
     * */
    @Keep
    public static void checkNoticeRight(){
        // Uses CommonUtils.context, so it can run without a caller context, as initNoticeSetup
        // does.
        SettingHelper.enable_notice = SettingHelper.isNotificationEnabled(CommonUtils.context);
    }

    /**
     * Runs on the Timer's background thread, 30 seconds after a language change, with the language
     * that was active before the switch.
     */
    private static class LanChangeTask extends TimerTask {
        private final String lang;
        private final Context context;

        LanChangeTask(Context context, String lang) {
            this.context = context;
            this.lang = lang;
        }

        /**
         * Uses NotificationUtils.regId directly and a five-argument unregister that takes the
         * saved language, while changeLanFromSetting uses getRegId.
         */
        @Override
        public void run() {
            PushHelper.unregister(context, null, NotificationUtils.regId, lang, "101");
            PushHelper.unregister(context, null, NotificationUtils.regId, lang, "109");
            NotificationUtils.unSubscribeAll(lang);
        }
    }

    @Keep
    public static void changeServerRegion() {
        // Saves the region ServerUtil currently reports under "loginServer".
        getSetupPref().edit().putString("loginServer",ServerUtil.getServerRegion()).apply();
    }

    public static void changeUserUid() {
        getSetupPref().edit().putString("userUid",CommonUtils.userUid).apply();
    }

    @Keep
    public static String getLastSelectedServerRegion() {
        // Returns an empty string when no region has been saved.
        return getSetupPref().getString("lastSelectedLoginServer", "");
    }

    @Keep
    public static void saveLastSelectedServerRegion(String region) {
        getSetupPref().edit().putString("lastSelectedLoginServer",region).apply();
    }

    @Keep
    public static void changeTimeout(Context context, int time, StateFragment sf) {
        SessionService.renewSession(SessionStore.getValue("sessionId"), time, new Response.Listener<String>() {
            @Override
            public void onResponse(String xml) {
                if(xml!=null && xml.contains("RTN00000")){
                    SettingHelper.timeout = time;
                    getSetupPref().edit().putInt("sessionTimeout", SettingHelper.timeout).apply();
                    AuxiliaryUtil.setQuoteTimeOut(SettingHelper.timeout);
                    AuxiliaryUtil.renewQuoteServer(context);
                    AuxiliaryUtil.initTimerForSessionExpired(context, SessionStore.getValue("sessionId"));
                    // Called only when the fragment is non-null and still attached, because the
                    // response can arrive after it was removed.
                    if(sf!=null&&sf.isAdded())sf.changeState();
                }
            }
        }, null);
    }

    /**
     * Only persists the size; NewsHelper.newsFontSize and its level are updated at the next
     * initSetupParams.
     */
    public static void changeNewsFontSize(int size){
        getSetupPref().edit().putInt("newsFontSize",size).apply();
    }

    /**
     * Uses the same mapping as getCurLocale: 0 and unknown values give "B", 1 gives "G", 2 gives
     * "E".
     */
    public static String getLanguage() {
        int lang = SettingLibHelper.globalLan;
        if (lang == 0) {
            return "B";
        } else if (lang == 1) {
            return "G";
        } else if (lang == 2) {
            return  "E";
        } else {
            return  "B";
        }
    }
}
