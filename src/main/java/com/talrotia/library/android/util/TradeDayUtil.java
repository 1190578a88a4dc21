/*
 * Tracks trading days for the HK/A-share and US markets and reports whether the current trade day
 * matches the one stored in preferences. checkTradeDayInThread fetches the trade-day lists and
 * feeds them to Bmp108Loader's dispatcher. It waits up to ten seconds, then compares the
 * ChartDataUtils day fields with the cached days, stores new ones and publishes the HK result
 * through isSameTradeDay. The other helpers read the trading-day vectors in MarketDataCache and
 * convert yyyyMMdd days to epoch milliseconds in a given time zone.
 */
package com.talrotia.library.android.util;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;

import app.url.UrlRequest2;
import app.storage.LandaNexManager;
import app.url.DomainUrl;
import app.url.UsEndpoint;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import chart.time.TimeZoneConfig;

import app.chart2.ChartDataUtils;

import logging.Logger2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import app.core.TimeResponseCallback;

import app.futures.cache.MarketDataCache;

@Keep
public class TradeDayUtil {
    /**
     * Observers fire only on a real change, because null or unchanged values are dropped.
     * LiveData's postValue ends in setValue on the main thread, so posted values are filtered too.
     */
    private static final MutableLiveData<Boolean> isSameTradeDay = new MutableLiveData<Boolean>() {
        @Override
        public void setValue(Boolean value) {
            Boolean old = super.getValue();
            // 值为 null 或未变化时不通知观察者
            if (value == null || old == value || value.equals(old)) {
                return;
            }

            super.setValue(value);
        }

        @Override
        public Boolean getValue() {
            // null 视为 false
            return Boolean.TRUE.equals(super.getValue());
        }
    };

    /**
     * 检查港股A股交易日是否与缓存的交易日一致
     */
    private static boolean checkHkAShareTradeDay() {
        // Either branch yields the largest of the three. Example: hk 5, sh 3, sz 7 gives max(5, 7)
        // = 7.
        int hkMax = StringUtil.parseToInt(ChartDataUtils.todayHK);
        int shMax = StringUtil.parseToInt(ChartDataUtils.todaySH);
        int szMax = StringUtil.parseToInt(ChartDataUtils.todaySZ);

        int maxHkAShareDay = 0;
        if (hkMax > shMax) {
            maxHkAShareDay = Math.max(hkMax, szMax);
        } else {
            maxHkAShareDay = Math.max(shMax, szMax);
        }
        int lastTradingDayHkAShare;
        boolean check;
        // -1 means no stored day or no preferences, which never counts as the same day.
        lastTradingDayHkAShare = getLastCachedTradingDay(false);
        if (lastTradingDayHkAShare != -1 && lastTradingDayHkAShare == maxHkAShareDay) {
            check = true;
        } else {
            check = false;
            // A -1 maximum never overwrites the stored day.
            if (maxHkAShareDay != -1){
                writeTradingDayToCache(maxHkAShareDay, false);
            }
        }
        // A changed day resets LandaNexManager's map.
        if (!check){
            LandaNexManager.resetMap();
        }

        // setValue may only be called on the main thread, so other threads post.
        if (Looper.myLooper() == Looper.getMainLooper()){
            isSameTradeDay.setValue(check);
        }else {
            isSameTradeDay.postValue(check);
        }
        return check;
    }

    /**
     * 请求港股A股及美股交易日，最多等待10秒
     *
     * @return {港股A股是否同一交易日, 美股是否同一交易日}
     */
    public static boolean[] checkTradeDayInThread() {
        // Slots hold -1 while pending, 0 after a non-empty response and 1 after an error. A null
        // or empty body leaves -1, so the wait below runs the full ten seconds. Index 0 is
        // HK/A-share, index 1 US. The caller's thread sleeps meanwhile.
        int[] statusArray = new int[]{-1, -1};
        RequestCommand.send4ListData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> bodyList) {
                if (bodyList != null && !bodyList.isEmpty()) {
                    MarketDataCache.clearHkAShareTradingList();
                    Vector<String> bmpAll = new Vector<>();
                    int bmpSize = bodyList.size();
                    // The dispatcher input starts with a fixed "1,1,1" line, followed by the body
                    // rows from index 2 on; a 5-row body gives 4 entries.
                    bmpAll.add("1,1,1");
                    for (int k = 0; k < bmpSize; k++) {
                        if (k > 1) {//跳过前两行
                            bmpAll.add(bodyList.get(k));
                        }
                    }
                    // Ensures the dispatcher exists, since the response may arrive before any
                    // loader has initialised it.
                    Bmp108Loader.initBmpBrokerNameSender();
                    Bmp108Loader.getBmpProcess().processData(bmpAll);
                    statusArray[0] = 0;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                statusArray[0] = 1;
            }
        }, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "code=17,65,75");
        RequestCommand.send4ListData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> bodyList) {
                if (bodyList != null && !bodyList.isEmpty()) {
                    MarketDataCache.clearUSTradingList();
                    Vector<String> bmpAll = new Vector<>();
                    int bmpSize = bodyList.size();
                    bmpAll.add("1,1,1");
                    for (int k = 0; k < bmpSize; k++) {
                        if (k > 1) {//跳过前两行
                            bmpAll.add(bodyList.get(k));
                        }
                    }
                    Bmp108Loader.initBmpBrokerNameSender();
                    Bmp108Loader.getBmpProcess().processData(bmpAll);
                    statusArray[1] = 0;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                statusArray[1] = 1;
            }
        }, UsEndpoint.CommonListUs.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "code=87");
        long initTimeout = System.currentTimeMillis();
        // Leaves after ten seconds or once both slots are set. The comparisons run either way, on
        // whatever day fields are present.
        while (((System.currentTimeMillis() - initTimeout) <= 10 * 1000) && (statusArray[0] == -1 || statusArray[1] == -1)) {
            try {
                Thread.sleep(300);
            } catch (Exception e) {
                Logger2.w(e, "checkTradeDayInThread loop failed");
            }
        }
        return new boolean[]{checkHkAShareTradeDay(), checkUSTradeDay()};
    }

    //不更新请求，只是从上次交易日里判断是否同一个交易日，启动时使用
    public static boolean[] checkTradeDayInThreadNoRequest() {
        // Sends nothing. It spins without sleeping until all four ChartDataUtils day fields are
        // non-empty or ten seconds pass. getTradeDay108 clears those fields, so after it this
        // waits until something sets them again.
        long initTimeout = System.currentTimeMillis();
        while (((System.currentTimeMillis() - initTimeout) <= 10 * 1000) &&
                (TextUtils.isEmpty(ChartDataUtils.todayHK) || TextUtils.isEmpty(ChartDataUtils.todaySH) || TextUtils.isEmpty(ChartDataUtils.todaySZ) || TextUtils.isEmpty(ChartDataUtils.todayUS))) {
        }
        return new boolean[]{checkHkAShareTradeDay(), checkUSTradeDay()};
    }


    //检查美股交易日期
    private static boolean checkUSTradeDay() {
        // Unlike the HK check, this neither publishes to isSameTradeDay nor resets
        // LandaNexManager.
        int maxDayUS = StringUtil.parseToInt(ChartDataUtils.todayUS);
        int lastTradingDayUS = getLastCachedTradingDay(true);

        // A missing cached day (-1) always counts as a new day.
        boolean sameUS = lastTradingDayUS != -1 && maxDayUS == lastTradingDayUS;
        if (!sameUS && maxDayUS != -1) {
            writeTradingDayToCache(maxDayUS, true);
        }
        return sameUS;
    }



    //获取近5日数据
    public static List<String> getUSLast5DaysInMillis(TimeZoneConfig timeZoneConfig) {
        // The four wrappers below share getLast5Days and differ only in the MarketDataCache vector
        // they read.
        return getLast5DaysInMillis(getUSLast5Days(), timeZoneConfig);
    }

    public static List<String> getHKLast5DaysInMillis(TimeZoneConfig timeZoneConfig) {
        return getLast5DaysInMillis(getHKLast5Days(), timeZoneConfig);
    }

    public static List<String> getSZLast5DaysInMillis(TimeZoneConfig timeZoneConfig) {
        return getLast5DaysInMillis(getSZLast5Days(), timeZoneConfig);
    }

    public static List<String> getSHLast5DaysInMillis(TimeZoneConfig timeZoneConfig) {
        return getLast5DaysInMillis(getSHLast5Days(), timeZoneConfig);
    }

    public static List<String> getUSLast5Days() {
        return getLast5Days(MarketDataCache.getTradingDay_US());
    }

    public static List<String> getHKLast5Days() {
        return getLast5Days(MarketDataCache.getTradingDay_HK());
    }

    public static List<String> getSZLast5Days() {
        return getLast5Days(MarketDataCache.getTradingDay_SZ());
    }

    public static List<String> getSHLast5Days() {
        return getLast5Days(MarketDataCache.getTradingDay_SH());
    }

    //取交易日列表中下标1到5的数据；只有一项时取该项
    private static List<String> getLast5Days(Vector<String> itradingDayVector) {
        // With 8 entries the result holds indices 1 to 5. With 1 entry it holds that entry. Sizes
        // 0 and 2 to 5 give an empty list, never null.
        ArrayList<String> result = new ArrayList<>();

        if (itradingDayVector == null || itradingDayVector.size() < 6) {
            if (itradingDayVector != null && itradingDayVector.size() == 1) {
                result.add(itradingDayVector.get(0));
            }
            return result;
        }
        try {
            result.addAll(itradingDayVector.subList(1, 6));
            return result;
        } catch (Exception e) {
            Logger2.w(e, "getLast5Days failed");
        }

        return result;
    }

    //截取5日数据, 并且换成毫秒
    private static List<String> getLast5DaysInMillis(List<String> dayList, TimeZoneConfig timeZoneConfig) {
        ArrayList<String> result = new ArrayList<>();

        // timeZoneConfig must be non-null. Parsing with a ParsePosition returns null instead of
        // throwing on bad text, so unparseable days are skipped. Any other exception yields an
        // immutable empty list.
        SimpleDateFormat simpleDateFormat = timeZoneConfig.getSimpleDateFormat("yyyyMMdd");
        try {
            for (String s : dayList) {
                Date date = simpleDateFormat.parse(s, new ParsePosition(0));
                if (date != null) {
                    String timeInMillis = String.valueOf(date.getTime());
                    if (!TextUtils.isEmpty(timeInMillis)) {
                        result.add(timeInMillis);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Logger2.w(e, "getLast5DaysInMillis failed");
        }
        return Collections.emptyList();
    }

    //取倒数第6项
    public static String getToday_HK() {
        // With 6 entries this returns index 0, with 8 entries index 2. A single entry is returned
        // as is, a case only HK handles. Other sizes give null.
        Vector<String> arrayList = MarketDataCache.getTradingDay_HK();
        if (arrayList != null && arrayList.size() >= 6) {
            return arrayList.get(arrayList.size() - 6);
        } else if (arrayList != null && arrayList.size() == 1) {
            return arrayList.get(0);
        }
        return null;
    }

    //取倒数第6项
    public static String getToday_US() {
        // Unlike getToday_HK, a one-entry vector yields null here, as in the SZ and SH versions.
        Vector<String> arrayList = MarketDataCache.getTradingDay_US();
        if (arrayList != null && arrayList.size() >= 6) {
            return arrayList.get(arrayList.size() - 6);
        }
        return null;
    }

    //取倒数第6项
    public static String getToday_SZ() {
        Vector<String> arrayList = MarketDataCache.getTradingDay_SZ();
        if (arrayList != null && arrayList.size() >= 6) {
            return arrayList.get(arrayList.size() - 6);
        }
        return null;
    }

    //取倒数第6项
    public static String getToday_SH() {
        Vector<String> arrayList = MarketDataCache.getTradingDay_SH();
        if (arrayList != null && arrayList.size() >= 6) {
            return arrayList.get(arrayList.size() - 6);
        }
        return null;
    }

    //from 1 to 5
    public static String get5thDay(Vector<String> arrayList) {
        // Returns index 1 for two or more entries and index 0 for exactly one; null or empty gives
        // null.
        if (arrayList != null && arrayList.size() > 1) {
            return arrayList.get(1);
        } else if (arrayList != null && arrayList.size() == 1) {
            return arrayList.get(0);
        }
        return null;
    }

    //取下标为4的交易日；只有一项时取该项
    public static String getLastDay(Vector<String> arrayList) {
        // Sizes 2 to 4 give null, because index 4 needs at least five entries.
        if (arrayList != null && arrayList.size() >= 5) {
            return arrayList.get(4);
        } else if (arrayList != null && arrayList.size() == 1) {
            return arrayList.get(0);
        }

        return null;
    }

    /*
     * 获取交易日期
     */
    public static void getTradeDay108(final TimeResponseCallback cb, final TimeResponseCallback cbUS, boolean isLoginOrLogout) {
        // Clears the HK/A-share list and all four day fields first, so readers such as
        // checkTradeDayInThreadNoRequest see empty values until they are set again. The US list is
        // not cleared here.
        MarketDataCache.clearHkAShareTradingList();
        ChartDataUtils.todayHK = null;
        ChartDataUtils.todaySH = null;
        ChartDataUtils.todaySZ = null;
        ChartDataUtils.todayUS = null;
        // true uses the retrying request, false the no-retry one. "17,65,75" goes to the HK
        // common-list domain and "87" to the US one.
        if (isLoginOrLogout) {
            RequestCommand.sendQuoteRequestBmp(cb, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey),
                    "17,65,75", "");
            RequestCommand.sendQuoteRequestBmp(cbUS, UsEndpoint.CommonListUs.INSTANCE.getReplacedDomain(),
                    "87", "");

        } else {
            RequestCommand.sendQuoteRequestBmpNoRetry(cb, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "17,65,75", "");
            RequestCommand.sendQuoteRequestBmpNoRetry(cbUS, UsEndpoint.CommonListUs.INSTANCE.getReplacedDomain(),
                    "87", "");
        }
    }

    /**
     * Returns the shared instance itself, so callers can observe it.
     */
    public static MutableLiveData<Boolean> isSameTradeDay() {
        return isSameTradeDay;
    }

    /**
     * Empty input, or text that does not parse as yyyyMMdd, returns -1.
     */
    public static long parseTradeDayToLongTime(String tradeDay) {
        return parseStrTimeToLongTime(tradeDay, "yyyyMMdd");
    }

    private static long parseStrTimeToLongTime(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }

        DateFormat sdf = StringUtil.getSimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            // 解析失败时返回 -1
        }
        if (date == null) {
            return -1;
        }
        return date.getTime();
    }

    /**
     * Returns -1 when preferences are unavailable or nothing has been stored.
     */
    private static int getLastCachedTradingDay(boolean isUsTradeDay) {
        SharedPreferences sharedPreferences = CommonUtils.getPref();
        if (sharedPreferences == null) {
            return -1;
        }

        return sharedPreferences.getInt(isUsTradeDay ? LAST_TRADING_DAY_US : LAST_TRADING_DAY, -1);
    }

    /**
     * Skips silently when preferences are unavailable; apply writes in the background.
     */
    private static void writeTradingDayToCache(int tradingDay, boolean isUsTradeDay) {
        SharedPreferences sharedPreferences = CommonUtils.getPref();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences
                .edit()
                .putInt(isUsTradeDay ? LAST_TRADING_DAY_US : LAST_TRADING_DAY, tradingDay)
                .apply();
    }

    /**
     * Separate keys keep the HK/A-share day and the US day apart.
     */
    private static final String LAST_TRADING_DAY = "lastTradingDay";
    private static final String LAST_TRADING_DAY_US = "lastTradingDayUS";
}
