/*
 * Requests reference data sets identified by field codes and routes each response into in-memory
 * formatters and, when allowed, a disk cache. Responses arrive through finishInitBrokerNames,
 * which skips codes already in CommonUtils.fieldIdSet except the four trade-day codes.
 * store108Data then formats, checks, records and optionally writes the data. The Ss code lists
 * hold only codes whose cache checks fail, while the Bmp lists are copies of fixed lists.
 */
package com.talrotia.library.utilities;

import app.url.UrlRequest2;
import app.chart2.ChartDataUtils;
import app.futures.cache.MarketDataCache;
import app.quote.DataRequests;
import app.url.ServerEndpoint;
import app.url.UrlRequest;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import app.format.ValueFormatter;

public class QuoteCacheLoader {

    private static String formatLogMessage(String fieldId) {
        return String.format(Locale.CHINA, "format108Data(%s)", fieldId);
    }

    /**
     * The registered formatter for the code receives the JSON even when it is empty. For a
     * trade-day code, the matching ChartDataUtils date is then refreshed, and code 17 also runs
     * NewsCommentary.checkTradeDay.
     */
    private void store108Data(String fieldId, String jsonResult, boolean needWrite) {
        Logger.i(formatLogMessage(fieldId));


        ValueFormatter dataFormatter = MarketDataCache.providers.get(fieldId);
        if (dataFormatter != null) {
            dataFormatter.formatData(fieldId, "108", jsonResult);
            switch (fieldId) {
                case "17":
                    ChartDataUtils.todayHK = TradeDayUtil.getToday_HK();
                    NewsCommentary.checkTradeDay();
                    break;
                case "65":
                    ChartDataUtils.todaySH = TradeDayUtil.getToday_SH();
                    break;
                case "75":
                    ChartDataUtils.todaySZ = TradeDayUtil.getToday_SZ();
                    break;
                case "87_US":
                    ChartDataUtils.todayUS = TradeDayUtil.getToday_US();
                    break;

            }
        }
        // Empty results stop here, so the code is neither recorded in fieldIdSet nor written.
        if (StringUtil.isEmpty(jsonResult)) return;
        if ("7".equals(fieldId)) {
            // When isValidSpreadTableCache still reports false after formatting, code 7 is not
            // recorded, so a later response for it is not skipped.
            if (!MarketDataCache.isValidSpreadTableCache()) {
                return;
            }
        }

        // MS_IB data must parse as a non-empty string map; otherwise it is not recorded, and a
        // later response for it is still processed.
        if ("MS_IB".equals(fieldId)) {
            Map<String, String> tempList;
            try {
                tempList = GsonUtil.getGson().fromJson(jsonResult, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                Logger.w(e, "%s failed", formatLogMessage("MS_IB"));
                return;
            }
            if (tempList.isEmpty()) {
                Logger.w("%s empty list", formatLogMessage("MS_IB"));
                return;
            }
            Logger.i("%s success", formatLogMessage("MS_IB"));
        }

        // Recording the code here is what makes finishInitBrokerNames ignore later responses for
        // it, trade-day codes excepted.
        CommonUtils.fieldIdSet.add(fieldId);
        if (!needWrite) {
            Logger.i("%s no need to write", formatLogMessage(fieldId));
            return;
        }

        // Writing needs needWrite and both CacheWriteUtil checks to pass; the check outcome is
        // logged either way.
        boolean isValidCode = CacheWriteUtil.isValidCodeToWriteToCache(fieldId);
        boolean isValidTime = CacheWriteUtil.isValidTimeToWriteToCache();
        boolean isValid = isValidCode && isValidTime;

        Logger.i(formatLogMessage(fieldId) + " -> isValidCode: " + isValidCode + " | isValidTime: " + isValidTime + " ==> " + isValid);

        if (isValid) {
            Bmp108Loader.write108Data(fieldId, jsonResult);
        }
    }


    /**
     * True only for the four codes whose handling in store108Data refreshes a ChartDataUtils date;
     * null or empty gives false.
     */
    private boolean isTradeDayCode(String fieldId) {
        if (TextUtils.isEmpty(fieldId))
            return false;

        return "17".equals(fieldId) //HK trade day
                || "65".equals(fieldId) //SH trade day
                || "75".equals(fieldId) //SZ trade day
                || "87_US".equals(fieldId) //US trade day
                ;
    }


    public void finishInitBrokerNames(String requestCode,
                                      String result,
                                      boolean isCacheMode) {

        // Trade-day codes bypass the duplicate check so every response refreshes the dates;
        // isCacheMode is passed as needWrite.
        if (!isTradeDayCode(requestCode)) {
            if (CommonUtils.fieldIdSet.contains(requestCode))
                return;
        }
        store108Data(requestCode, result, isCacheMode);

    }

    /**
     * Copied on each getHkBmp108Codes call, so callers can change their list; Arrays.asList itself
     * is fixed-size.
     */
    private static final List<String> hkBmpCodes =
            Arrays.asList("29",
                    "4",
                    "7",
                    "9",
                    "18",
                    "19",
                    "37",
                    "40",
                    "43",
                    "8",
                    "39",
                    "60",
                    "70",
                    "77",
                    "78",
                    "79",
                    "41",
                    "81",
                    "104",
                    "indexJson"
            );

    private static final List<String> usBmpCodes =
            Arrays.asList(
                    "90_US",
                    "MS_IB");

    /**
     * Adds codes in a fixed order, one per failed check; with every check passing and a non-empty
     * trading-time map the result is empty. Code 18 depends on CommonUtils.getTradingTimeMap
     * rather than MarketDataCache.
     */
    public List<String> getHkSs108Codes() {
        List<String> codes = new ArrayList<>();
        if (!MarketDataCache.isValidAShareShCache()) {
            codes.add("60");
        }
        if (!MarketDataCache.isValidAShareSzCache()) {
            codes.add("70");
        }
        if (!MarketDataCache.isValidBrokerCache()) {
            codes.add("5");
        }
        if (!MarketDataCache.isValidSpreadTableCache()) {
            codes.add("7");
        }
        if (!MarketDataCache.isValidStockTypeMap()) {
            codes.add("8");
        }
        if (!MarketDataCache.isValidAhCache()) {
            codes.add("4");
        }
        if (CommonUtils.getTradingTimeMap() == null || CommonUtils.getTradingTimeMap().isEmpty()) {
            codes.add("18");
        }
        if (!MarketDataCache.isValidAdrCache()) {
            codes.add("9");
        }
        if (!MarketDataCache.isValidEtfCache()) {
            codes.add("19");
        }

        if (!MarketDataCache.isValidDtdcCache()) {
            codes.add("40");
        }
        if (!MarketDataCache.isValidDcmCache()) {
            codes.add("104");
        }
        if (!MarketDataCache.isValidFutureCache()) {
            codes.add("37");
        }
        if (!MarketDataCache.isValidFutureUnderlyingCache()) {
            codes.add("41");
        }

        if (!MarketDataCache.isValidAhFtCache()) {
            codes.add("39");
        }

        if (!MarketDataCache.isValidScreenListCache()) {
            codes.add("43");
        }

        if (!MarketDataCache.isValidHkIndustryCache()) {
            codes.add("77");
        }
        if (!MarketDataCache.isValidShIndustryCache()) {
            codes.add("78");
        }
        if (!MarketDataCache.isValidSzIndustryCache()) {
            codes.add("79");
        }
        if (!MarketDataCache.isValidSectorCache()) {
            codes.add("81");
        }
        if (!MarketDataCache.isValidIndexJsonCache()) {
            codes.add("indexJson");
        }
        if (!MarketDataCache.isValidIssueCache()) {
            codes.add("29");
        }
        return codes;
    }

    /**
     * If only the MS_IB mapping check fails, for example, the result is ["MS_IB"].
     */
    public List<String> getUsSs108Codes() {
        List<String> codes = new ArrayList<>();
        if (!MarketDataCache.isValidUsIndustryCache()) {
            codes.add("90_US");
        }
        if (!MarketDataCache.isValidUsMsIbMappingCache()) {
            codes.add("MS_IB");
        }
        return codes;
    }


    public List<String> getHkBmp108Codes() {
        return new ArrayList<>(hkBmpCodes);
    }

    public List<String> getUsBmp108Codes() {
        return new ArrayList<>(usBmpCodes);
    }


    public void requestAllUSCodes() {
        List<String> usBmpCodes = getUsBmp108Codes();
        if (usBmpCodes != null && !usBmpCodes.isEmpty()) {
            String codes = "";
            // MS_IB goes through its own request; the other codes are joined with "_US" removed
            // and a trailing comma, so the current list sends "90,".
            for (String fieldId : usBmpCodes) {
                if ("MS_IB".endsWith(fieldId)) {
                    requestUsMsIbMapping();
                } else {
                    codes += fieldId.replace("_US", "") + ",";
                }
            }
            DataRequests.requestUS108Data(null, codes);
        }
    }


    /**
     * Non-empty responses go to finishInitBrokerNames with isCacheMode true, so they may be
     * written to disk.
     */
    public void requestIndexJsonData() {
        //indexJson
        RequestCommand.send4StringData(s -> {
            if (!StringUtil.isEmpty(s)) {
                finishInitBrokerNames("indexJson", s, true);
            }
        }, null, ServerEndpoint.IndexJson.INSTANCE.getReplacedDomain(), null);
    }


    /**
     * Sends three requests whose callbacks run independently: the startUpFull list, a no-retry
     * common-list request for codes 104 and 5, and the indexJson request.
     */
    public void requestStartUpFull() {

        //get startUpFull
        RequestCommand.send4ListData(new Response.Listener<List<String>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(List<String> result) {
                // Each "content" line starts a row seeded with "1,1,1", the next two lines are
                // dropped, later lines are added, and "*****" ends the section. For example,
                // content, a, b, c, d, ***** gives [1,1,1, c, d]; lines outside a section are
                // ignored.
                int length = result.size();
                List<Vector> broker = new ArrayList<Vector>();
                Vector<String> row = null;
                int now = -1;
                for (int i = 0; i < length; i++) {
                    if ("content".equals(result.get(i))) {
                        row = new Vector<String>();
                        row.add("1,1,1");
                        broker.add(row);
                        now = i;
                    } else if ("*****".equals(result.get(i))) {
                        row = null;
                        now = -1;
                    } else if (now != -1) {
                        int offset = i - now;
                        if (offset == 1 || offset == 2) {
                            // the two lines right after "content" are skipped
                        } else {
                            row.add(result.get(i));
                        }
                    }
                }
                if (!broker.isEmpty()) {
                    for (Vector b : broker) {
                        if (b != null) {
                            // initBmpBrokerNameSender runs on the response thread before each
                            // row's processing is submitted to the shared thread pool.
                            Bmp108Loader.initBmpBrokerNameSender();
                            CommonUtils.threadPool.execute(() -> Bmp108Loader.getBmpProcess().processData(b));
                        }
                    }
                }
            }
        }, null, UrlRequest2.StartUpFull.INSTANCE.getReplacedDomain(RequestCommand.contentKey), null);

        RequestCommand.sendQuoteRequestBmpNoRetry(null, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "104" + ","
                + "5", "");

        //indexJson
        requestIndexJsonData();
    }

    /**
     * Non-empty results go to finishInitBrokerNames with isCacheMode true.
     */
    public void requestUsMsIbMapping() {
        DataRequests.requestUsMsIbMapping(result -> {
            if (!TextUtils.isEmpty(result)) {
                finishInitBrokerNames("MS_IB", result, true);
            }
        });
    }
}
