/*
 * Keeps process-wide static state for news commentary authors, font sizes and saved collections,
 * and offers helpers for formatting and sharing news. checkTradeDay passes the Hong Kong trade day
 * to checkNewsData. That method prefers author JSON cached in SharedPreferences under language-
 * and day-specific keys, parses it into langAuthorsMap through NewsFormatter, then
 * initCurrentNewsMap points the three current-language fields at that language's entries. On a
 * cache miss or a new trade day it requests fresh data, caches only usable responses, falls back
 * to the cache on empty or failed replies, and prefetches the other language into the cache.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import app.url.ShareUrl;
import app.chart2.ChartDataUtils;
import app.model.NewsItem;
import app.quote.DataRequests;
import app.dividend.NewsFormatter;
import logging.Logger;
import app.chart.PushRegistry;
import app.push.IntentManager;

import com.talrotia.library.external.utils.SettingLibHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentary {
    /**
     * Index into the size tables used by setLevel; valid values are 0 to 4, and the default 2
     * selects the middle entries.
     */
    public static int langIndex = 2;
    /**
     * Drives only the line spacing in setLevel, not the font sizes.
     */
    public static int sizeLevel = 2;
    /**
     * Parallel tables of five entries each, all indexed by langIndex.
     */
    private static final int[] headLineSizes = {14, 16, 20, 24, 28},
            dateSizes = {12, 14, 14, 16, 18},
            contentSizes = {14, 16, 20, 24, 28},
            featureSizes = {32, 40, 50, 60, 70};
    public static int savedTabCount = -1;
    /**
     * Starting values used until setLevel runs; featureFontSize starts at 40 although
     * featureSizes[2] is 50.
     */
    private static int headLineSize = 20;
    private static int dateSize = 14;
    private static int contentSize = 20;
    private static int featureFontSize = 40;
    private static float lineSpace = 1.25f;
    /**
     * Resolved once, when the class is first initialised.
     */
    public static final String newsUrl = ShareUrl.ShareRumor.INSTANCE.getUrl();
    public static String collectionsStr = "";
    /**
     * After initCurrentNewsMap runs, this and the next two fields refer to the same objects stored
     * inside langAuthorsMap, so clearing them also empties those stored entries.
     */
    private static Map<String, List<NewsItem>> newsTypeAuthorsMap = new HashMap<>();
    private static List<String> newsTypeList = new ArrayList<>();
    private static Map<String, NewsItem> newsAllAuthorsMap=new HashMap<>();
    /**
     * Outer key is a language code ("sc" or "tc"); each value holds that language's all-authors
     * map, type map and type list under allKey, typeKey and listKey.
     */
    private static Map<String, Map<String, Object>> langAuthorsMap = new HashMap<>();
    /**
     * Language codes that also form the preference keys, for example "newsAuthorsData_sc" and
     * "tradeDay_sc".
     */
    private static String simplifiedKey = "sc", traditionalKey = "tc";
    public static String allKey = "all", typeKey = "type", listKey = "key";
    public static String placeholderDash = "－";
    /**
     * Loaded lazily by getCachePrefs and then reused.
     */
    private static SharedPreferences prefs;
    private static String shareContent,headline;

    /**
     * Returns the same instance as getCachePrefs, so both names refer to one preferences file.
     */
    static SharedPreferences getNewsPrefs() {
        return getCachePrefs();
    }

    /**
     * Fills in today's trade day only when it is still empty, so an already-set value is reused.
     */
    public static void checkTradeDay() {
        if (TextUtils.isEmpty(ChartDataUtils.todayHK)) {
            ChartDataUtils.todayHK = TradeDayUtil.getToday_HK();
        }
        checkNewsData(ChartDataUtils.todayHK);
    }

    /**
     * 清空新闻列表
     */
    public static void clearNewsList() {
        // Because these fields may alias entries inside langAuthorsMap, this also empties the
        // parsed data for the current language.
        newsAllAuthorsMap.clear();
        newsTypeAuthorsMap.clear();
        newsTypeList.clear();
    }

    static void refreshCurrentNewsMap() {
        initCurrentNewsMap();
    }

    private static void checkNewsData(String tradeDay) {
        try {
            // Any language setting other than simplified Chinese is treated as traditional.
            final String lang = SettingLibHelper.globalLan == SettingLibHelper.SC ? simplifiedKey : traditionalKey;
            final String authorsDataKey = "newsAuthorsData_" + lang;
            final String tradeDayKey = "tradeDay_" + lang;

            // 优先读取缓存
            String cachedTradeDay = getCachePrefs().getString(tradeDayKey, null);
            // The cache counts only when it was saved for the same trade day; a day change falls
            // through to the network request below.
            if (!TextUtils.isEmpty(cachedTradeDay) && cachedTradeDay.equals(tradeDay)) {
                // 有缓存且交易日一致，先展示缓存内容
                String cachedData = getCachePrefs().getString(authorsDataKey, null);
                if (!TextUtils.isEmpty(cachedData)) {
                    if (getLangAuthorsMap() == null) {
                        prefetchOtherLanguages(lang, tradeDay);
                        return;
                    }
                    // Parsing happens only when the in-memory data for this language is missing or
                    // its all-authors map is empty; otherwise the parsed data is reused.
                    if (getLangAuthorsMap().get(lang) == null
                            || getLangAuthorsMap().get(lang).size() <= 0
                            ||
                            getLangAuthorsMap().get(lang).get(allKey) == null
                            ||
                            ((Map<String, NewsItem>) getLangAuthorsMap().get(lang).get(allKey)).size() <= 0) {
                        NewsFormatter.formatNewsAuthors(getLangAuthorsMap(), cachedData);
                        // If parsing still yields nothing, both keys are removed and execution
                        // continues to the network request, so unreadable cached JSON is not read
                        // again.
                        if (getLangAuthorsMap().get(lang) == null || getLangAuthorsMap().get(lang).size() <= 0) {
                            // 解析失败，清除缓存，走网络
                            android.content.SharedPreferences.Editor editor = getCachePrefs().edit();
                            editor.remove(authorsDataKey);
                            editor.remove(tradeDayKey);
                            editor.apply();
                        } else {
                            initCurrentNewsMap();
                            prefetchOtherLanguages(lang, tradeDay);
                            return;
                        }
                    } else {
                        // Data is already in memory, so this path issues no request and no
                        // prefetch.
                        initCurrentNewsMap();
                        return;
                    }
                }
            }

            // 无缓存或交易日变化，始终请求最新数据并缓存
            DataRequests.requestNewsCommentaryAuthor(response -> {
                boolean hasData = false;
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONArray array = new JSONArray(response);
                        int length = array.length();
                        // The response is treated as an array of objects; hasData becomes true at
                        // the first object that has a key equal to the language code with a
                        // non-empty array. For lang "tc", {"tc":[x]} qualifies, but {"sc":[x]}
                        // alone does not.
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = array.getJSONObject(i);

                            Iterator<String> iterator = obj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!lang.equals(key)) continue;
                                JSONArray jsonArray = obj.getJSONArray(key);
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    hasData = true;
                                    break;
                                }
                            }
                            if (hasData) break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.w(e, "requestNewsCommentaryAuthor failed");
                }
                // The raw response and its trade day are cached together, so the next call on the
                // same day takes the cache path.
                if (hasData) {
                    android.content.SharedPreferences.Editor editor = getNewsPrefs().edit();
                    editor.putString(authorsDataKey, response);
                    editor.putString(tradeDayKey, tradeDay);
                    editor.apply();
                    // Clears all parsed data and reparses; the following refresh re-points the
                    // current-language fields at the new entries.
                    formatNewsAuthors(response);
                    refreshCurrentNewsMap();
                } else {
                    // On an empty or unmatched reply the cache is read without checking its trade
                    // day, and it is parsed only when nothing is in memory for this language.
                    String cached = getNewsPrefs().getString(authorsDataKey, null);
                    if (!TextUtils.isEmpty(cached)) {
                        if (getLangAuthorsMap() == null
                                || getLangAuthorsMap().get(lang) == null
                                || getLangAuthorsMap().get(lang).size() <= 0) {
                            NewsFormatter.formatNewsAuthors(getLangAuthorsMap(), cached);
                            if (getLangAuthorsMap().get(lang) == null || getLangAuthorsMap().get(lang).size() <= 0) {
                                // 解析失败，清除缓存
                                android.content.SharedPreferences.Editor editor = getNewsPrefs().edit();
                                editor.remove(authorsDataKey);
                                editor.remove(tradeDayKey);
                                editor.apply();
                            } else {
                                refreshCurrentNewsMap();
                            }
                        }
                    }
                }
            }, error ->{
                // The error path reuses the same cache fallback as an empty reply.
                String cached = getNewsPrefs().getString(authorsDataKey, null);
                if (!TextUtils.isEmpty(cached)) {
                    if (getLangAuthorsMap() == null
                            || getLangAuthorsMap().get(lang) == null
                            || getLangAuthorsMap().get(lang).size() <= 0) {
                        NewsFormatter.formatNewsAuthors(getLangAuthorsMap(), cached);
                        if (getLangAuthorsMap().get(lang) == null || getLangAuthorsMap().get(lang).size() <= 0) {
                            // 解析失败，清除缓存
                            android.content.SharedPreferences.Editor editor = getNewsPrefs().edit();
                            editor.remove(authorsDataKey);
                            editor.remove(tradeDayKey);
                            editor.apply();
                        } else {
                            refreshCurrentNewsMap();
                        }
                    }
                }
            } , lang);
            
            // 预加载其他语言数据
            prefetchOtherLanguages(lang, tradeDay);
        } catch (Exception e) {
            Logger.w(e, "checkNewsData failed");
        }
    }
    
    /**
     * URL编码
     */
    public static String encode(String url) {
        // Spaces become '+', for example "a b" becomes "a+b"; if the encoding throws, the input is
        // returned unchanged.
        try {
            url = java.net.URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return url;
    }
    
    /**
     * 预加载其他语言的数据
     */
    private static void prefetchOtherLanguages(String currentLang, String tradeDay) {
        // 获取其他可能的语言
        String[] allLangs = {traditionalKey, simplifiedKey};
        
        // With two codes, this fetches only the one that is not currentLang.
        for (String lang : allLangs) {
            if (!lang.equals(currentLang)) {
                final String langKey = lang;
                final String authorsDataKey = "newsAuthorsData_" + langKey;
                final String tradeDayKey = "tradeDay_" + langKey;
                
                // 检查是否已经有该语言的数据
                String cachedTradeDay = getCachePrefs().getString(tradeDayKey, null);
                // Skipped only when that language already has non-empty data cached for the same
                // trade day.
                if (!TextUtils.isEmpty(cachedTradeDay) && cachedTradeDay.equals(tradeDay)) {
                    String cachedData = getCachePrefs().getString(authorsDataKey, null);
                    if (!TextUtils.isEmpty(cachedData)) {
                        continue; // 已有缓存，跳过
                    }
                }
                
                // 发起预加载请求
                DataRequests.requestNewsCommentaryAuthor(response -> {
                    // Any non-empty reply is stored as-is, without the per-language check or
                    // parsing; it is parsed later when checkNewsData runs for that language.
                    if (!TextUtils.isEmpty(response)) {
                        android.content.SharedPreferences.Editor editor = getCachePrefs().edit();
                        editor.putString(authorsDataKey, response);
                        editor.putString(tradeDayKey, tradeDay);
                        editor.apply();
                    }
                }, error -> {
                    // 预加载失败不影响主流程
                }, langKey);
            }
        }
    }

    public static void formatNewsAuthors(String newsData) {
        // Everything is cleared before parsing, so the current-language fields stay empty until
        // initCurrentNewsMap re-points them.
        getLangAuthorsMap().clear();
        newsTypeAuthorsMap.clear();
        newsAllAuthorsMap.clear();
        newsTypeList.clear();
        NewsFormatter.formatNewsAuthors(getLangAuthorsMap(), newsData);
    }

    /** 格式化新闻内容 */
    public static String formatNewsContent(String prompt) {
        try {
            // Strips HTML markup to plain text; a failure is logged and yields an empty string.
            return Html.fromHtml(prompt).toString();
        } catch (Exception e) {
            Logger.w(e, "formatNewsContent failed");
            return "";
        }
    }

    /** 格式化时间 */
    public static String formatTime(String releaseTime) {
        if (!TextUtils.isEmpty(releaseTime)) {
            try {
                // A slash form is read as dd/MM/yyyy and rewritten to yyyy-MM-dd. A string too
                // short for these substrings throws, is caught, and the input is returned
                // unchanged.
                if (releaseTime.contains("/")) {
                    String day = releaseTime.substring(0, 2);
                    String month = releaseTime.substring(3, 5);
                    String year = releaseTime.substring(6, 10);
                    releaseTime = year + "-" + month + "-" + day;
                } else if (releaseTime.contains("-")) {
                    // A dash form is cut to its first 10 characters, so "yyyy-MM-dd HH:mm" becomes
                    // "yyyy-MM-dd", while shorter strings are kept whole. Null, empty or other
                    // strings are returned unchanged.
                    int leng = Math.min(releaseTime.length(), 10);
                    releaseTime = releaseTime.substring(0, leng);
                }
            } catch (Exception e) {
                Logger.w(e, "formatTime failed");
            }
        }
        return releaseTime;
    }

    /** 格式化美股的时间 */
    public static String formatUSNewsTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        try {
            // Expects the full "yyyy-MM-dd HH:mm:ss" pattern; a parse failure is logged and yields
            // an empty string.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            if (date == null) {
                throw new Exception("Invalid Date");
            }
            return StringUtil.formatMinuteToTime(date.getTime());
        } catch (Exception e) {
            Logger.w(e ,"formatUSNewsTime failed");
            return "";
        }
    }

    private static SharedPreferences getCachePrefs() {
        // Requires CommonUtils.context to be set before the first call; all cache keys live in the
        // "news_commentary_json" file.
        return null == prefs ? (prefs = CommonUtils.context.getSharedPreferences("news_commentary_json", Context.MODE_PRIVATE)) : prefs;
    }

    public static String getCollectionsStr() {
        return collectionsStr;
    }

    public static int getContentSize() {
        return contentSize;
    }

    public static int getDateSize() {
        return dateSize;
    }

    public static int getFeatureFontSize() {
        return featureFontSize;
    }

    public static int getHeadLineSize() {
        return headLineSize;
    }

    public static Map<String, Map<String, Object>> getLangAuthorsMap() {
        // Never returns null, because a missing map is recreated empty.
        if (null == langAuthorsMap) {
            langAuthorsMap = new HashMap<>();
        }
        return langAuthorsMap;
    }

    public static float getLineSpace() {
        return lineSpace;
    }

    public static Map<String, NewsItem> getNewsAllAuthorsMap() {
        return newsAllAuthorsMap;
    }

    public static Map<String, List<NewsItem>> getNewsTypeAuthorsMap() {
        return newsTypeAuthorsMap;
    }

    public static List<String> getNewsTypeList() {
        return newsTypeList;
    }

    private static void initCurrentNewsMap() {
        try {
            if (getLangAuthorsMap() != null) {
                String lang = SettingLibHelper.globalLan == SettingLibHelper.SC ? simplifiedKey : traditionalKey;
                Map<String, Object> langAuthors = getLangAuthorsMap().get(lang);
                // A missing or empty entry for the current language leaves the three fields
                // unchanged. A key absent from the entry leaves that field null, and a value of
                // the wrong type throws, which is caught after any earlier fields are already
                // reassigned.
                if (langAuthors != null && langAuthors.size() > 0) {
                    newsAllAuthorsMap = (Map<String, NewsItem>) langAuthors.get(allKey);
                    newsTypeAuthorsMap = (Map<String, List<NewsItem>>) langAuthors.get(typeKey);
                    newsTypeList = (List<String>) langAuthors.get(listKey);
                }
            }
        } catch (Exception e) {
            Logger.w(e, "initCurrentNewsMap failed");
        }
    }

    public static void initNewsCollection(Context mContext) {
        // Loads the stored collection string, defaulting to empty when nothing is saved.
        collectionsStr = mContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE)
                .getString(CommonUtils.newsIdParamName, "");
    }

    public static void setLevel() {
        try {
            // A langIndex outside 0 to 4 throws on this first line, so the catch leaves every size
            // and the line spacing unchanged.
            headLineSize = headLineSizes[langIndex];
            dateSize = dateSizes[langIndex];
            contentSize = contentSizes[langIndex];
            featureFontSize = featureSizes[langIndex];
            // A sizeLevel of 2 gives 1.5, 4 gives 2.0 and 0 gives 1.0.
            lineSpace = 1.5f + ((sizeLevel - 2) / 4f);
        } catch (Exception e1) {
        }
    }

    /**
     * 展示分享新闻的页面
     */
    public static void showShareInterface(HashMap<String, Object> newsData, String formatLang, String newsStr) {
        // formatLang is only checked for being non-empty and is not otherwise used.
        if (newsData != null && !TextUtils.isEmpty(formatLang)) {
            // The "hl" value is preferred, with "headline" as the fallback; both are stored in
            // static fields.
            headline = newsData.get("hl") == null ? "" : newsData.get("hl").toString();
            if (TextUtils.isEmpty(headline)) {
                headline = newsData.get("headline") == null ? "" : newsData.get("headline").toString();
            }
            shareContent = newsStr;
            // Nothing is shared when newsStr is null or no IntentManager is registered; otherwise
            // the text is the headline, a newline, then newsStr.
            if (shareContent != null) {
                IntentManager intentManager = PushRegistry.getIntentManager();
                if (intentManager != null)
                    intentManager.shareText(headline + "\n" + shareContent);
            }
        }
    }
}
