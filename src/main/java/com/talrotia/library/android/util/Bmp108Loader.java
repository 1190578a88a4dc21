/*
 * Loads and refreshes the "108" reference data for the HK and US markets, and keeps it current
 * with an hourly timer. initData sends the free-token request and the trade-day requests. It polls
 * three volatile status fields until they settle, then starts the timer and loads the data; if any
 * request failed, it calls the retry hook instead. When a market keeps the same trade day, codes
 * whose SharedPreferences entry carries the current trade-day stamp are served from cache, and the
 * rest are requested in batches of ten. When the trade day has changed, the caches are cleared and
 * full startup requests are sent.
 */
package com.talrotia.library.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.url.UrlRequest2;
import app.network.ResultCallback;
import app.protocol.MessageDispatcher;
import app.quote.DataRequests;
import app.api.request.GeneralApiRequests;
import app.url.DomainUrl;
import app.url.UsEndpoint;

import com.dorravio.android.request.general.model.BmpChartTokenResponse;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.utilities.QuoteCacheLoader;
import com.talrotia.library.utilities.Static108DataUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

import app.core.TimeResponseCallback;

import app.futures.cache.MarketDataCache;

public class Bmp108Loader {
    /**
     * Written only by the two synchronized timer methods, so scheduling and cancelling never
     * interleave.
     */
    public static Timer refreshTimer;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour. It is both the timer period and the first delay
     * that initData passes to start108Timer.
     */
    public static long refreshInterval = 60 * 60 * 1000;
    /**
     * Created together with bmpProcess by initBmpBrokerNameSender. The load and refresh methods
     * use it directly, so that method must have run first.
     */
    public static QuoteCacheLoader bmpBrokerSender;
    public static MessageDispatcher bmpProcess;
    /**
     * Bound to the main looper, so work posted from the timer thread runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Each status is -1 while its request is pending, 0 after a failure and 1 after a response.
     * The request methods reset it to -1, and initData polls it from another thread.
     */
    public static volatile int tradeDayStatus = -1;
    public static volatile int usTradeDayStatus = -1;
    public static volatile int freeTokenStatus = -1;

    public static void setFreeTokenStatus(int freeTokenStatus) {
        Bmp108Loader.freeTokenStatus = freeTokenStatus;
    }

    public static void setTradeDayStatus(int tradeDayStatus) {
        Bmp108Loader.tradeDayStatus = tradeDayStatus;
    }

    /**
     * Clearing the field lets the next schedule create a fresh Timer, because a cancelled Timer
     * accepts no new tasks.
     */
    public static synchronized void cancelBmp108Timer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public static void setUsTradeDayStatus(int usTradeDayStatus) {
        Bmp108Loader.usTradeDayStatus = usTradeDayStatus;
    }

    /**
     * The first run comes after delay, then one every refreshInterval at a fixed rate.
     * start108Timer cancels any existing timer before calling this.
     */
    @SuppressLint("DiscouragedApi")
    public static synchronized void scheduleBmp108Timer(final Context context, final long delay) {
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This blocks the timer thread, not the main thread, for up to ten seconds. Index
                // 0 is the HK/A-share same-day flag and index 1 the US flag.
                boolean[] bArr = TradeDayUtil.checkTradeDayInThread();
                // Full login is checked first, then level-one streaming login; otherwise the
                // before-login case applies.
                BackgroundHandlingUtil.HandleCase handleCase = CommonUtils.loginOn
                        ? BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN
                        : CommonUtils.isLevelOneLoginOn()
                        ? BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING
                        : BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN;
                // The chosen case and both flags are captured here, and the handling runs on the
                // main looper.
                getMainHandler().post(() ->
                        BackgroundHandlingUtil.handleBackFromBackground(context, handleCase, bArr[0], bArr[1]));
            }
        }, delay, refreshInterval);
    }

    /**
     * Plain alias for initBmp108Data, called by initData.
     */
    public static void reinitBmp108Data(boolean clearHK, boolean clearUS) {
        initBmp108Data(clearHK, clearUS);
    }

    /**
     * Callers pass the same-trade-day flag, so true reuses cached codes and requests only the
     * rest. False clears the HK caches, drops the codes from CommonUtils.fieldIdSet and sends the
     * full startup request.
     */
    public static void loadHkBmp108Data(boolean clearData, List<String> hkBmp108Codes) {
        if (clearData) {
            // filterCachedCodes returns null for a null or empty input, which the next check
            // treats as nothing to request.
            List<String> filteredList = filterCachedCodes(hkBmp108Codes, bmpBrokerSender);
            if (filteredList != null && !filteredList.isEmpty()) {
                // "indexJson" does not go through the batched quote request; the sender fetches it
                // with its own request.
                if (filteredList.contains("indexJson")) {
                    filteredList.remove("indexJson");
                    bmpBrokerSender.requestIndexJsonData();
                }
                // Ten codes per request: 23 uncached codes become three requests of 10, 10 and 3.
                requestQuoteInBatches(filteredList, 10, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey));
            }
        } else {
            refreshHkBmp108Data();
            bmpBrokerSender.requestStartUpFull();
        }
    }

    /**
     * "abc" becomes "abc_timeStamp". A null or empty key yields null, so no stamp is read or
     * written.
     */
    public static String get108TimeStampKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return key + "_timeStamp";
    }

    /**
     * Unlike getBmpProcess, this getter creates the sender and dispatcher on first use.
     */
    public static QuoteCacheLoader getBmpBrokerSender() {
        initBmpBrokerNameSender();
        return bmpBrokerSender;
    }

    public static MessageDispatcher getBmpProcess() {
        return bmpProcess;
    }

    /**
     * Mirrors loadHkBmp108Data for the US codes. "MS_IB" is split out to its own mapping request,
     * and batches go to the US common-list domain.
     */
    public static void loadUsBmp108Data(boolean clearData, List<String> usBmp108Codes) {
        if (clearData) {
            List<String> filteredList = filterCachedCodes(usBmp108Codes, bmpBrokerSender);
            if (filteredList != null && !filteredList.isEmpty()) {
                if (filteredList.contains("MS_IB")) {
                    filteredList.remove("MS_IB");
                    bmpBrokerSender.requestUsMsIbMapping();
                }
                requestQuoteInBatches(filteredList, 10, UsEndpoint.CommonListUs.INSTANCE.getReplacedDomain());
            }
        } else {
            refreshUsBmp108Data();
            bmpBrokerSender.requestAllUSCodes();
        }
    }

    /**
     * Does nothing when orderBookEntry is null. The code lists come from orderBookEntry, but
     * loading still goes through bmpBrokerSender, so that must already exist. When the HK trade
     * day changed, code "5" is requested as well.
     */
    public static void applySs108Data(boolean clearHk, boolean clearUs, QuoteCacheLoader orderBookEntry) {
        if (orderBookEntry != null) {
            loadHkBmp108Data(clearHk, orderBookEntry.getHkSs108Codes());
            loadUsBmp108Data(clearUs, orderBookEntry.getUsSs108Codes());
            if (!clearHk) {
                DataRequests.request108Data(null, "5");
            }
        }
    }

    /**
     * Creates the shared sender if needed, then loads both markets from the sender's own code
     * lists.
     */
    public static void initBmp108Data(boolean clearHK, boolean clearUS) {
        initBmpBrokerNameSender();
        loadHkBmp108Data(clearHK, bmpBrokerSender.getHkBmp108Codes());
        loadUsBmp108Data(clearUS, bmpBrokerSender.getUsBmp108Codes());
    }

    public static void initBmpBrokerNameSender() {
        // If either object is missing, both are rebuilt, so the dispatcher always points at the
        // current sender.
        if (bmpBrokerSender == null || bmpProcess == null) {
            bmpBrokerSender = new QuoteCacheLoader();
            bmpProcess = new MessageDispatcher(0);
            bmpProcess.initMap();
            bmpProcess.setBrokerNameSender(bmpBrokerSender);
        }
    }

    // 等待免费 token 与交易日请求都有结果；全部成功则启动定时器并加载数据，否则重试
    public static void initData(Context context) {
        // Blocks the calling thread: it polls every 100 ms, with no upper bound, until all three
        // statuses leave -1.
        long startTime = System.currentTimeMillis();
        // Both request methods reset their status fields to -1 before sending, so values left from
        // an earlier attempt cannot end the wait early.
        initFreeToken(context);
        requestTradeDay108();
        while (true) {
            // The token status is read once into a local, so the success and failure branches test
            // the same value.
            int tokenStatus = freeTokenStatus;
            if (tokenStatus == 1 && tradeDayStatus == 1 && usTradeDayStatus == 1) {
                // The trade days were just fetched, so the flags come from the ChartDataUtils day
                // fields without a new request.
                boolean[] booleans = TradeDayUtil.checkTradeDayInThreadNoRequest();
                long diff = System.currentTimeMillis() - startTime;
                Logger2.i("initData complete %s ms", diff);
                // The data is loaded right here, so the first timer run comes one refreshInterval
                // later.
                start108Timer(context, refreshInterval);
                reinitBmp108Data(booleans[0], booleans[1]);
                return;
            } else if (tokenStatus != -1 && tradeDayStatus != -1 && usTradeDayStatus != -1) {
                break;
            } else {
                long diff = System.currentTimeMillis() - startTime;
                Logger2.i("initData waiting %s ms", diff);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }
        // The retry hook is optional; when it is null, the failure is only logged.
        if (CommonUtils.getmRetry() != null) {
            CommonUtils.getmRetry().retry();
        }
        long diff = System.currentTimeMillis() - startTime;
        Logger2.w("initData retry %s ms", diff);
    }

    /**
     * onResponse sets status 1 even when the token is invalid or the user update throws, so 1
     * means a response arrived, not that the token is valid. Only onFailure sets 0.
     */
    public static void initFreeToken(Context context) {
        freeTokenStatus = -1;
        GeneralApiRequests.requestBMPChartToken(context, new ResultCallback<BmpChartTokenResponse>() {
            @Override
            public void onResponse(BmpChartTokenResponse response) {
                try {
                    if (response != null && response.isValid()) {
                        TalroTiaUserUtil.updateFreeUser(response.getToken());
                        Logger2.i("initFreeToken token success");
                    } else {
                        Logger2.w("initFreeToken token invalid");
                    }
                } catch (Exception e) {
                    Logger2.w(e, "initFreeToken failed");
                }
                setFreeTokenStatus(1);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.w(error, "initFreeToken failed");
                setFreeTokenStatus(0);
            }
        });
    }

    /**
     * Waits up to ten seconds for the trade-day check, then applies the order-book code lists with
     * the two flags.
     */
    public static void initSs108DataInThread(QuoteCacheLoader orderBookEntry) {
        boolean[] bArr = TradeDayUtil.checkTradeDayInThread();
        applySs108Data(bArr[0], bArr[1], orderBookEntry);
    }

    /**
     * The final true selects the retrying request variant in getTradeDay108. Each callback settles
     * only its own market's status.
     */
    public static void requestTradeDay108() {
        tradeDayStatus = -1;
        usTradeDayStatus = -1;
        TradeDayUtil.getTradeDay108(new TimeResponseCallback() {
            @Override
            public void handleTime(String[] strings) {
                Logger2.i("init tradeDay success");
                setTradeDayStatus(1);
            }

            @Override
            public void errorResponse() {
                Logger2.w("init tradeDay failed");
                setTradeDayStatus(0);
            }
        }, new TimeResponseCallback() {
            @Override
            public void handleTime(String[] strings) {
                Logger2.i("init tradeDayUs success");
                setUsTradeDayStatus(1);
            }

            @Override
            public void errorResponse() {
                Logger2.w("init tradeDayUs failed");
                setUsTradeDayStatus(0);
            }
        }, true);
    }

    /**
     * Also stores the preferences object in prefs108 as a side effect. CommonUtils.context must be
     * set before any call.
     */
    public static String read108Data(String key) {
        SharedPreferences sharedPreferences = CommonUtils.context.getSharedPreferences("108Data", Context.MODE_PRIVATE);
        prefs108 = sharedPreferences;
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getString(key, null);
    }

    // 缓存的交易日与当前一致时直接使用缓存数据，其余代码返回以便请求
    public static List<String> filterCachedCodes(List<String> codes, QuoteCacheLoader sender) {
        // A code is served from cache only when its stamp equals the current trade day and its
        // cached value is non-empty; write108Data writes both together. Returns null for null or
        // empty input, otherwise a list that may be empty.
        if (codes == null || codes.isEmpty()) {
            return null;
        }
        List<String> nonCachedCodes = new ArrayList<>();
        for (String code : codes) {
            String storedTradeDay = read108Data(get108TimeStampKey(code));
            String currentTradeDay = Static108DataUtil.getTradeDayFor108(code);
            boolean isUseCache = storedTradeDay != null && storedTradeDay.equals(currentTradeDay);
            Logger2.i("readData(%s): today(%s) vs cache(%s) -> %s", code, currentTradeDay, storedTradeDay, isUseCache ? "[USE CACHE]" : "[REQUEST]");
            String cachedData = read108Data(code);
            if (isUseCache && !StringUtil.isEmpty(cachedData)) {
                // Cached data reaches the sender with flag false, while the network path in
                // Bmp108UsageUtil passes true.
                if (sender != null) {
                    sender.finishInitBrokerNames(code, cachedData, false);
                }
            } else {
                // Requests use the bare code, so "AAA_US" is sent as "AAA". replace removes every
                // "_US" occurrence, not only the suffix.
                if (code.endsWith("_US")) {
                    code = code.replace("_US", "");
                }
                nonCachedCodes.add(code);
            }
        }
        return nonCachedCodes;
    }

    /**
     * Clears the HK market cache and unmarks the HK codes in fieldIdSet, so the full startup
     * request that follows reloads them.
     */
    public static void refreshHkBmp108Data() {
        MarketDataCache.clearHkCacheForLoginOrLogout();
        List<String> hkBmp108Codes = bmpBrokerSender.getHkBmp108Codes();
        // Adding "5" makes removeCachedCodes drop that code from CommonUtils.fieldIdSet too.
        hkBmp108Codes.add("5");
        removeCachedCodes(hkBmp108Codes);
    }

    public static void refreshUsBmp108Data() {
        MarketDataCache.clearUsCacheForLoginOrLogout();
        removeCachedCodes(bmpBrokerSender.getUsBmp108Codes());
    }

    /**
     * Iterates a copy of CommonUtils.fieldIdSet, so removing from the real set cannot break the
     * iteration.
     */
    public static void removeCachedCodes(List<String> codes) {
        Set<String> cachedCopy = new HashSet<>(CommonUtils.fieldIdSet);
        Iterator<String> iterator = cachedCopy.iterator();
        while (iterator.hasNext()) {
            String cachedCode = iterator.next();
            if (codes.contains(cachedCode)) {
                CommonUtils.fieldIdSet.remove(cachedCode);
            }
        }
    }

    // 按 batchSize 分批发送请求
    public static void requestQuoteInBatches(List<String> codes, int batchSize, String domain) {
        // batchSize must be positive, because it is a divisor. With 23 codes and size 10:
        // batchCount 2, remainder 3, requests 3, ranges [0,10), [10,20), [20,23). With 20 codes
        // there are exactly two requests.
        if (codes != null && codes.size() > 0) {
            int batchCount = codes.size() / batchSize;
            int remainder = codes.size() % batchSize;
            int total = codes.size();
            int requests = remainder == 0 ? batchCount : batchCount + 1;
            for (int i = 1; i <= requests; i++) {
                int start = (i - 1) * batchSize;
                int end = i * batchSize;
                // Clamps the last range to the list size.
                if (end >= total) {
                    end = total;
                }
                List<String> subList = codes.subList(start, end);
                if (subList != null && subList.size() > 0) {
                    String codeStr = StringUtil.convertToString(subList);
                    RequestCommand.sendQuoteRequestBmpNoRetry(null, domain, codeStr, "");
                }
            }
        }
    }

    public static String read108SpreadTableData() {
        return read108Data("7");
    }

    /**
     * Cancelling first leaves only one timer alive. The interval becomes the first delay as well
     * as the period.
     */
    public static void start108Timer(Context context, long interval) {
        cancelBmp108Timer();
        scheduleBmp108Timer(context, interval);
    }

    /**
     * The value and its trade-day stamp go into one apply, which lets filterCachedCodes compare
     * the stamp later. An empty key or value writes nothing.
     */
    public static void write108Data(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences sharedPreferences = CommonUtils.context.getSharedPreferences("108Data", Context.MODE_PRIVATE);
            prefs108 = sharedPreferences;
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                String timeStampKey = get108TimeStampKey(key);
                if (!TextUtils.isEmpty(timeStampKey)) {
                    editor.putString(timeStampKey, Static108DataUtil.getTradeDayFor108(key));
                }
                editor.apply();
                Logger2.i("write108Data -> %s|%s", key, timeStampKey);
            }
        }
    }

    /**
     * Holds the last preferences object fetched by read108Data or write108Data; null until one of
     * them runs.
     */
    public static SharedPreferences prefs108;
}
