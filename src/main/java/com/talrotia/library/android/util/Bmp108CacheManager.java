/*
 * Loads and refreshes cached reference data for the HK and US markets, keyed by string codes and
 * stored in the 108Data preferences with a trade-day stamp for each code. initData fires the
 * free-token and trade-day requests, then polls their volatile status fields every 100 ms. When
 * all three succeed, it starts the repeating timer and requests only codes whose stamp no longer
 * matches the expected trade day. On a day that is not a trade day for a market, that market's
 * caches are cleared and the full set is requested instead. The lazily created QuoteCacheLoader
 * and MessageDispatcher pair is shared by all methods.
 */
package com.talrotia.library.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.request.api.ApiRequests;
import app.futures.cache.MarketDataCache;
import app.core.TimeResponseCallback;
import com.dorravio.android.request.ResponseCallback;
import com.dorravio.android.request.general.model.BmpChartTokenResponse;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.utilities.QuoteCacheLoader;
import com.talrotia.library.utilities.Static108DataUtil;
import logging.Logger;
import app.protocol.MessageDispatcher;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import app.url.UsUrl.CommonListUs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Bmp108CacheManager {
    /**
     * Reassigned on every read and write, from CommonUtils.context.
     */
    private static SharedPreferences cachePrefs;
    private static QuoteCacheLoader brokerNameSender;
    private static MessageDispatcher bmpProcess;
    private static Timer bmp108Timer;

    /**
     * -1 means the request is pending, 0 that it failed and 1 that it succeeded. They are volatile
     * because response callbacks write them while the polling loop in initData reads them.
     */
    private static volatile int freeTokenStatus = -1;
    private static volatile int hkTradeDayStatus = -1;
    private static volatile int usTradeDayStatus = -1;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour. It is used both as the timer period and, from
     * initData, as the first delay.
     */
    public static long refreshInterval = 60 * 60 * 1000;
    /**
     * Bound to the main looper so work from timer ticks can be handed to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static Handler getMainHandler() {
        return mainHandler;
    }

    static void setFreeTokenStatus(int status) {
        freeTokenStatus = status;
    }

    static void setHkTradeDayStatus(int status) {
        hkTradeDayStatus = status;
    }

    /**
     * Synchronized with scheduleBmp108Timer so a cancel and a new schedule on the shared field do
     * not interleave.
     */
    public static synchronized void cancelBmp108Timer() {
        if (bmp108Timer != null) {
            bmp108Timer.cancel();
            bmp108Timer = null;
        }
    }

    static void setUsTradeDayStatus(int status) {
        usTradeDayStatus = status;
    }

    @SuppressLint("DiscouragedApi")
    private static synchronized void scheduleBmp108Timer(Context context, long delay) {
        bmp108Timer = new Timer();
        bmp108Timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so this blocking trade-day check stays off the
                // main thread. Index 0 is HK and index 1 is US.
                boolean[] isTodayTradeDayForQuoteTypes = TradeDayUtil.checkTradeDayInThread();

                // Full login takes precedence, then level-one streaming login, and otherwise the
                // case before login applies.
                BackgroundHandlingUtil.HandleCase handleCase
                        = CommonUtils.loginOn ? BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN :
                                (CommonUtils.isLevelOneLoginOn() ?
                                        BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING :
                                        BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN);

                getMainHandler().post(() ->
                        BackgroundHandlingUtil.handleBackFromBackground(context, handleCase,
                                isTodayTradeDayForQuoteTypes[0], isTodayTradeDayForQuoteTypes[1]));
            }
        }, delay, refreshInterval);
    }

    private static void reloadBmp108Data(boolean hkRequestData, boolean usRequestData) {
        initBmp108Data(hkRequestData, usRequestData);
    }

    /**
     * On a trade day, only stale codes are requested. indexJson is taken out of the batch and
     * fetched through its own loader call, and the rest go out in batches of 10. Otherwise the HK
     * cache is cleared and the loader is asked for the full startup set.
     */
    private static void handleHkBmp108Codes(boolean requestData, List<String> codes) {
        if (requestData) {
            List<String> codesToRequest = filterCodesToRequest(codes, brokerNameSender);
            if (codesToRequest != null && !codesToRequest.isEmpty()) {
                if (codesToRequest.contains("indexJson")) {
                    codesToRequest.remove("indexJson");

                    brokerNameSender.requestIndexJsonData();
                }

                sendQuoteRequestsInBatches(codesToRequest, 10,
                        UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey));
            }
            return;

        }

        clearHkCache();

        brokerNameSender.requestStartUpFull();
    }

    /**
     * For example, "7" becomes "7_timeStamp". A null or empty base gives null, which write108Data
     * skips.
     */
    public static String get108TimeStampKey(String baseKey) {
        return (TextUtils.isEmpty(baseKey) ? null : baseKey + "_timeStamp");
    }

    /**
     * Creates the loader first if needed, so the result is non-null.
     */
    public static QuoteCacheLoader getBmpBrokerSender() {
        initBmpBrokerNameSender();
        return brokerNameSender;
    }

    /**
     * Returns null until initBmpBrokerNameSender has run.
     */
    public static MessageDispatcher getBmpProcess() {
        return bmpProcess;
    }

    /**
     * US counterpart of handleHkBmp108Codes. Here MS_IB is the code taken out and fetched through
     * its own loader call.
     */
    private static void handleUsBmp108Codes(boolean requestData, List<String> codes) {
        if (requestData) {
            List<String> codesToRequest = filterCodesToRequest(codes, brokerNameSender);
            if (codesToRequest != null && !codesToRequest.isEmpty()) {
                if (codesToRequest.contains("MS_IB")) {
                    codesToRequest.remove("MS_IB");

                    brokerNameSender.requestUsMsIbMapping();
                }

                sendQuoteRequestsInBatches(codesToRequest, 10,
                        CommonListUs.INSTANCE.getReplacedDomain());
            }
            return;
        }

        clearUsCache();

        brokerNameSender.requestAllUSCodes();
    }

    /**
     * Uses the loader's Ss108 code lists rather than the Bmp108 ones. On a day that is not an HK
     * trade day, data for code "5" is also requested.
     */
    private static void handleSs108Codes(boolean isHkTradeDay, boolean isUsTradeDay, QuoteCacheLoader brokerNameSender) {
        if (brokerNameSender != null) {
            handleHkBmp108Codes(isHkTradeDay, brokerNameSender.getHkSs108Codes());
            handleUsBmp108Codes(isUsTradeDay, brokerNameSender.getUsSs108Codes());

            if (!isHkTradeDay) {
                DataRequests.request108Data(null, "5");
            }
        }
    }

    protected static void initBmp108Data(boolean hkRequest, boolean usRequest) {
        initBmpBrokerNameSender();
        handleHkBmp108Codes(hkRequest, brokerNameSender.getHkBmp108Codes());
        handleUsBmp108Codes(usRequest, brokerNameSender.getUsBmp108Codes());
    }

    public static void initBmpBrokerNameSender(){
        // Both objects are recreated if either one is missing, so the dispatcher always holds the
        // current loader.
        if (brokerNameSender != null && bmpProcess != null) {
            return;
        }

        brokerNameSender = new QuoteCacheLoader();
        bmpProcess = new MessageDispatcher(0);
        bmpProcess.initMap();
        bmpProcess.setBrokerNameSender(brokerNameSender);
    }

    public static void initData(Context context) {
        long initDataStartTime = System.currentTimeMillis();

        // init free token
        initFreeToken(context);

        // init trade days
        requestTradeDays();

        // Wait until all APIs complete
        while (true) {
            // freeTokenStatus is read once so both checks below see the same value. The loop has
            // no timeout and keeps waiting while any status is still -1.
            int tokenStatus = freeTokenStatus;
            if (tokenStatus == 1 && hkTradeDayStatus == 1 && usTradeDayStatus == 1) {
                boolean[] isTodayTradeDayForQuoteTypes = TradeDayUtil.checkTradeDayInThreadNoRequest();

                boolean isHkTradeDay = isTodayTradeDayForQuoteTypes[0];
                boolean isUsTradeDay = isTodayTradeDayForQuoteTypes[1];

                Logger.i("initData complete %s ms", System.currentTimeMillis() - initDataStartTime);

                // The first tick comes only after a full interval, because the data is loaded just
                // below.
                start108Timer(context, refreshInterval);

                reloadBmp108Data(isHkTradeDay, isUsTradeDay);

                return;
            }

            // Every request has finished, but not all of them succeeded
            if (tokenStatus != -1 && hkTradeDayStatus != -1 && usTradeDayStatus != -1) {
                break;
            }

            Logger.i("initData waiting %s ms", System.currentTimeMillis() - initDataStartTime);

            try {
                // An interrupt is ignored and polling continues.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {}
        }

        // Reached only when every request has finished and at least one has failed. The retry
        // hook, if one is set, takes over.
        if (CommonUtils.getmRetry() != null)
            CommonUtils.getmRetry().retry();
        Logger.w("initData retry %s ms", System.currentTimeMillis() - initDataStartTime);
    }

    public static void initFreeToken(Context context) {
        // Reset to pending before the request, so a result from an earlier call is not mistaken
        // for this one.
        freeTokenStatus = -1;

        // BMP free token
        ApiRequests.requestBMPChartToken(context, new ResponseCallback<BmpChartTokenResponse>() {
            @Override
            public void onFailure(Throwable r) {
                Logger.w(r, "initFreeToken failed");

                setFreeTokenStatus(0);
            }

            @Override
            public void onResponse(BmpChartTokenResponse bmpToken) {
                try {
                    if (bmpToken == null || !bmpToken.isValid()) {
                        Logger.w("initFreeToken token invalid");
                    } else {
                        // keep BMP info
                        TalroTiaUserUtil.updateFreeUser(bmpToken.getToken());

                        Logger.i("initFreeToken token success");
                    }
                } catch (Exception e) {
                    Logger.w(e, "initFreeToken failed");
                }

                // Set to 1 even when the token is invalid or handling threw, so only onFailure
                // counts as a failure.
                setFreeTokenStatus(1);
            }
        });
    }

    /**
     * Blocks the calling thread for the trade-day check. With a null loader, nothing is handled
     * after the check.
     */
    public static void initSs108DataInThread(QuoteCacheLoader brokerNameSender) {
        boolean[] isTodayTradeDayForQuoteTypes = TradeDayUtil.checkTradeDayInThread(); // Used in thread

        boolean isHkTradeDay = isTodayTradeDayForQuoteTypes[0];
        boolean isUsTradeDay = isTodayTradeDayForQuoteTypes[1];

        handleSs108Codes(isHkTradeDay, isUsTradeDay, brokerNameSender);
    }

    private static void requestTradeDays() {
        // Both are reset before the request so the polling loop waits for fresh answers.
        hkTradeDayStatus = -1;
        usTradeDayStatus = -1;

        // Request HK and US trade days
        TradeDayUtil.getTradeDay108(new TimeResponseCallback() {
            @Override
            public void errorResponse() {
                Logger.w("init tradeDay failed");

                setHkTradeDayStatus(0);
            }

            @Override
            public void handleTime(String[] times) {
                Logger.i("init tradeDay success");

                setHkTradeDayStatus(1);
            }
        }, new TimeResponseCallback() {
            @Override
            public void errorResponse() {
                Logger.w("init tradeDayUs failed");

                setUsTradeDayStatus(0);
            }

            @Override
            public void handleTime(String[] times) {
                Logger.i("init tradeDayUs success");

                setUsTradeDayStatus(1);
            }
        }, true);
    }

    private static String readCache(String key) {
        // Depends on CommonUtils.context already being set, which AppInitializer.init does.
        cachePrefs = CommonUtils.context.getSharedPreferences("108Data", Context.MODE_PRIVATE);
        if (cachePrefs == null) {
            return null;
        }

        return cachePrefs.getString(key, null);
    }

    /**
     * Returns null for null or empty input, otherwise a new list of codes that need a request. A
     * code is served from cache, and passed to the loader, only when its stamp equals today's
     * expected trade day and the stored string is non-empty.
     */
    private static List<String> filterCodesToRequest(List<String> codes, QuoteCacheLoader brokerNameSender) {
        if (codes == null || codes.isEmpty()) {
            return null;
        }

        List<String> codesToRequest = new ArrayList<>();
        for (String code : codes) {
            String timeStampKey = Bmp108CacheManager.get108TimeStampKey(code);

            // Determine whether the cache is valid
            String cachedTradeDay = readCache(timeStampKey);
            String expectedTradeDay = Static108DataUtil.getTradeDayFor108(code);

            boolean useCache = (cachedTradeDay != null && cachedTradeDay.equals(expectedTradeDay));

            Logger.i("readData(%s): today(%s) vs cache(%s) -> %s",
                    code, expectedTradeDay, cachedTradeDay, useCache ? "[USE CACHE]" : "[REQUEST]");

            String str = readCache(code);

            if (useCache && !StringUtil.isEmpty(str)) {
                if (brokerNameSender != null) {
                    brokerNameSender.finishInitBrokerNames(code, str, false);
                }

                continue;
            }

            // The cache lookup above uses the full key, but the request uses the stripped code.
            // For example, "X_US" is requested as "X", and replace strips every "_US" in the code.
            if (code.endsWith("_US")) {
                code = code.replace("_US", "");
            }

            codesToRequest.add(code);
        }

        return codesToRequest;
    }

    private static void clearHkCache() {
        MarketDataCache.clearHkCacheForLoginOrLogout();

        List<String> hkCodes = brokerNameSender.getHkBmp108Codes();

        // Adds "5" so that entry is also removed from fieldIdSet along with the HK codes.
        hkCodes.add("5");
        removeCodesInList(hkCodes);
    }

    private static void clearUsCache() {
        MarketDataCache.clearUsCacheForLoginOrLogout();

        List<String> usCodes = brokerNameSender.getUsBmp108Codes();

        removeCodesInList(usCodes);
    }

    private static void removeCodesInList(List<String> codes) {
        // Removing through the iterator avoids a ConcurrentModificationException while scanning
        // the shared set.
        Iterator<String> iter = CommonUtils.fieldIdSet.iterator();
        while (iter.hasNext()) {
            if (codes.contains(iter.next())) {
                iter.remove();
            }
        }
    }

    /**
     * Splits the list into sublist views of batchSize. For example, 23 codes with a size of 10
     * give baseCount 2, mod 3 and count 3, and so the ranges [0,10), [10,20) and [20,23).
     */
    private static void sendQuoteRequestsInBatches(List<String> list, int batchSize, String domain) {
        if (list == null || list.size() <= 0)
            return;

        int baseCount = list.size() / batchSize;

        int mod = list.size() % batchSize;

        int total = list.size();

        int count = (mod == 0) ? baseCount : (baseCount + 1);
        for (int i = 1; i <= count; i++) {
            int start = ((i - 1) * batchSize), end;
            end = i * batchSize >= total ? total : i * batchSize;
            List<String> subList = list.subList(start, end);
            if (subList != null && subList.size() > 0) {
                RequestCommand.sendQuoteRequestBmpNoRetry(
                        null, domain, StringUtil.convertToString(subList), "");
            }
        }
    }

    public static String read108SpreadTableData() {
        return readCache("7");
    }

    public static void start108Timer(Context context, long delay) {
        // Cancelling first leaves only one timer running.
        cancelBmp108Timer();

        scheduleBmp108Timer(context, delay);
    }

    /**
     * Skips an empty key or value. The value and its trade-day stamp are stored in one apply, so
     * filterCodesToRequest treats the entry as fresh until the expected trade day changes.
     */
    public static void write108Data(String key, String str) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str))
            return;

        cachePrefs = CommonUtils.context.getSharedPreferences("108Data", Context.MODE_PRIVATE);
        if (cachePrefs == null)
            return;

        SharedPreferences.Editor edit = cachePrefs.edit();
        edit.putString(key, str);

        String keyLW = Bmp108CacheManager.get108TimeStampKey(key);
        if (!TextUtils.isEmpty(keyLW)) {
            edit.putString(keyLW, Static108DataUtil.getTradeDayFor108(key));
        }

        edit.apply();

        Logger.i("write108Data -> %s|%s", key, keyLW);
    }
}
