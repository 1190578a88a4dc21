/*
 * Sends chart history requests and TCP quote subscriptions for a security code, and converts
 * futures codes between a dotted market-and-month form, a display form starting with F, and a form
 * whose market ends in '1'. requestChartData picks a servlet from the chart type, maps the period
 * to a numeric minType, adds session, delay and market flags, and posts the form through
 * RequestCommand.postForList to the listener. The subscribe and unsubscribe methods run on
 * CommonUtils.threadPool and refill two shared one-entry static lists under a lock on the code
 * list before sending. Display code and name lookups share one lazily filled futureCache.
 */
package com.talrotia.library.android.request;

import android.text.TextUtils;

import app.url.ServletEndpoint;
import app.chart2.ChartDataUtils;
import app.core.ChartDataListener;
import app.futures.cache.MarketDataCache;
import app.futures.cache.SecurityInfo;
import app.trading.MarketTimeUtil;

import com.talrotia.library.android.mq.chart.USTradePeriod;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TcpRequestHelper;
import com.talrotia.library.android.util.TextUtilKT;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.protocol.MessageDispatcher;

public class ChartCommand {
    public enum ReqTypeOfChart {
        Stock,
        Future,
        Index
    }

    /**
     * Reused by every subscribe and unsubscribe call; they are filled and read only while the lock
     * on codeList is held.
     */
    private static ArrayList<String> codeList = new ArrayList<String>(1);
    private static ArrayList<String> fieldList = new ArrayList<String>(1);

    static ArrayList getCodeList() {
        return codeList;
    }

    static ArrayList getFieldList() {
        return fieldList;
    }

    /**
     * Tests run in order, so the four listed codes follow the HK quote setting even though two of
     * them start with CSI. or SZSE., prefixes that are otherwise always delayed; an empty code, or
     * one matching no rule, is not delayed.
     */
    private static boolean isDelayedCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (ChartDataUtils.isUSStockIndex(code))
                return ConfigurationUtils.isUSQuoteTypeDL();
            else if ("CSI.HDQ".equals(code) || "SZSE.KDQ".equals(code) || "HSIS.SDQ".equals(code) || "HSIS.ZDQ".equals(code))
                return !ConfigurationUtils.isHkQuoteTypeSs();
            else if (code.startsWith("SZ.") || code.startsWith("SZSE.") || code.startsWith("SH.") || code.startsWith("CSI."))
                return true;
        }
        return false;
    }

    /**
     * Runs change108ToShow and then changeShowToMonth, so FAB12 becomes FABI2* and then AB1.M2
     * when AB1's list is [M1, M2]; a code that change108ToShow leaves alone is parsed as a display
     * code.
     */
    public static String change108ToMonth(String code) {
        return changeShowToMonth(change108ToShow(code));
    }

    /**
     * Only codes whose part before the last character ends in '1' change: FAB12 gives prefix FAB1,
     * then FABI, then FABI2*. replace swaps every '1' in the prefix, and FMC1 becomes FMCH rather
     * than FMCI.
     */
    public static String change108ToShow(String code) {
        if (TextUtils.isEmpty(code)) return code;
        String month = code.substring(code.length() - 1);
        String prefix = code.substring(0, code.length() - 1);
        if (prefix.endsWith("1")) {
            if (prefix.equals("FMC1"))//special case
                prefix = "FMCH";
            else
                prefix = prefix.replace("1", "I");
            code = prefix + month + "*";
        }
        return code;
    }

    /**
     * Runs changeMonthToShow and then changeShowTo108, so AB1.M2 gives FABI2* and then FAB12.
     */
    public static String changeMonthTo108(String code) {
        return changeShowTo108(changeMonthToShow(code));
    }

    public static String changeMonthToShow(String code) {
        if (TextUtils.isEmpty(code)) return code;
        // The code must contain a dot; the part before it is the market, and the part after it is
        // looked up in that market's list from MarketDataCache.getFutureMap.
        String code_market = code.split("\\.")[0];
        String code_day = code.split("\\.")[1];
        List<String> days = (List<String>) MarketDataCache.getFutureMap().get(code_market);
        int day_index = 0;
        if (days != null)
            day_index = days.indexOf(code_day);
        boolean contain108 = false;

        // A market ending in '1' gets its last character turned into 'I' (MC1 becomes MCH), and
        // the result is marked with a trailing '*'.
        if (code_market.endsWith("1")) {
            if (code_market.equals("MC1"))
                code_market = "MCH";
            else
                code_market = code_market.substring(0, code_market.length() - 1) + "I";
            contain108 = true;
        }

        // The position becomes one-based: with a list [M1, M2], AB1.M2 gives index 1 and then
        // FABI2*. A missing list gives 1, and a month not in the list gives 0 because indexOf
        // returns -1.
        code = "F" + code_market + ++day_index;

        if (contain108)
            code = code + "*";

        return code;
    }

    public static String changeShowTo108(String code) {
        if (TextUtils.isEmpty(code)) return code;
        if (code.endsWith("*")) {
            code = code.substring(0, code.length() - 1);
            // Puts '1' in place of the character before the final digit: FABI2* becomes FAB12 and
            // FMCH2* becomes FMC12. At least two characters must remain once the '*' is dropped.
            code = code.substring(0, code.length() - 2) + "1" + code.substring(code.length() - 1);
        }
        return code;
    }

    /**
     * Reverses changeMonthToShow but reads only the last character as the month position, so
     * positions above 9 cannot be read back.
     */
    public static String changeShowToMonth(String code) {
        if (TextUtils.isEmpty(code)) return code;
        boolean contain108 = false;
        String plainCode = code;
        if (code.endsWith("*")) {
            plainCode = code.replace("*", "");
            contain108 = true;
        }
        // Drops the leading F and the trailing digit, so FABI2 gives ABI; with the '*' marker the
        // last character becomes '1', giving AB1.
        String code_market = plainCode.substring(1, plainCode.length() - 1);
        if (contain108)
            code_market = code_market.substring(0, code_market.length() - 1) + "1";
        String day = plainCode.substring(plainCode.length() - 1);
        int day_index = StringUtil.parseToInt(day) - 1;
        List<String> months = (List<String>) MarketDataCache.getFutureMap().get(code_market);
        // Looks the position up in the market's list, so [M1, M2] with position 2 gives AB1.M2.
        // With no list, or with a position of zero or past the end, the input is returned
        // unchanged, '*' included.
        if (months != null && day_index >= 0 && months.size() > day_index)
            code = code_market + "." + months.get(day_index);
        return code;
    }

    /**
     * Maps a code to its SecurityInfo from the Chart and ProsticksChart screen lists; it is built
     * on first use by getFutureDisplayCode or getDraviNixName.
     */
    private static Map<String, SecurityInfo> futureCache;

    private static void cacheFutureItems(List<SecurityInfo> list) {
        if (list != null) {
            for (int i = 0, j = list.size(); i < j; i++) {
                SecurityInfo s = list.get(i);
                // A code found in both lists keeps the later entry, so ProsticksChart wins over
                // Chart.
                futureCache.put(s.getCode(), s);
            }
        }
    }

    /**
     * Maps the listed HSIS and GLOBAL codes to fixed index codes and keeps CSI. and SZSE. codes as
     * they are. Any other code loses everything up to its first dot, so X.ABC gives ABC, and a
     * code with no dot is returned whole. The code must not be null.
     */
    public static String exchangeIndexCode(String code) {
        if (code.equals("HSIS.HSI")) code = "HSI";
        else if (code.equals("HSIS.CEI")) code = "CEI";
        else if (code.equals("HSIS.CCI")) code = "CCI";
        else if (code.equals("HSIS.FSI")) code = "FSI";
        else if (code.equals("HSIS.USI")) code = "USI";
        else if (code.equals("HSIS.PSI")) code = "PSI";
        else if (code.equals("HSIS.CSI")) code = "CSI";
        else if (code.equals("HSIS.VHS")) code = "VHS";
        else if (code.equals("GLOBAL.SHCI")) code = "CSI.000001";
        else if (code.equals("GLOBAL.SH180")) code = "CSI.000010";
        else if (code.equals("GLOBAL.SH380")) code = "CSI.000009";
        else if (code.equals("GLOBAL.SHEA")) code = "CSI.000002";
        else if (!code.startsWith("CSI.") && !code.startsWith("SZSE."))
            code = code.substring(code.indexOf(".") + 1);
        return code;
    }

    public static String getFutureDisplayCode(String code) {
        // Rebuilt whenever the cache is empty, so if both screen lists are empty every call
        // reloads them.
        if (futureCache == null || futureCache.size() == 0) {
            futureCache = new HashMap<String, SecurityInfo>();
            cacheFutureItems(MarketDataCache.getScreenList("Chart"));
            cacheFutureItems(MarketDataCache.getScreenList("ProsticksChart"));
        }
        if (futureCache != null) {
            SecurityInfo f = futureCache.get(code);
            if (f != null)
                return f.getDisplayCode();
        }
        // Null when the code is in neither screen list.
        return null;
    }

    public static String getDraviNixName(String code) {
        if (futureCache == null || futureCache.size() == 0) {
            futureCache = new HashMap<String, SecurityInfo>();
            cacheFutureItems(MarketDataCache.getScreenList("Chart"));
            cacheFutureItems(MarketDataCache.getScreenList("ProsticksChart"));
        }
        if (futureCache != null) {
            SecurityInfo f = futureCache.get(code);
            if (f != null)
                return f.getName();
        }
        return null;
    }

    public static ReqTypeOfChart getTypeForChart(String code) {
        int type = MarketTimeUtil.getSecurityType(code);
        // security types 0, 21, 10 and 31 are charted as stocks, type 1 as futures
        if (type == 0 || type == 21 || type == 10 || type == 31) {
            return ReqTypeOfChart.Stock;
        } else if (type == 1) {
            return ReqTypeOfChart.Future;
        } else {
            return ReqTypeOfChart.Index;
        }
    }

    public static void requestChartData(ChartDataListener chartListener, Response.ErrorListener errorListener, String code, String period, ReqTypeOfChart reqTypeOfChart, boolean isAllData, int maxNumber, USTradePeriod... tradePeriod) {
        // %7C is the URL-encoded '|', so this asks for the open, high, low, close and volume
        // columns.
        final String key = "OPEN%7CHIGH%7CLOW%7CCLOSE%7CVOL";
        requestChartData(chartListener, errorListener, code, period, key, reqTypeOfChart, isAllData, maxNumber, tradePeriod);
    }

    /**
     * Only the first isDelayed value counts, with true mapping to delay 1 and no value to 0.
     */
    public static void subscribeSSData(final String code, final String keyFileds, final String ats, final boolean... isDelayed) {
        CommonUtils.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                String intervalType = ats;
                // Day, week, month or year fields with interval type 0 are sent with interval type
                // 2 instead.
                if (ChartDataUtils.isDayWeekMonthYear(keyFileds) && "0".equals(intervalType)) {
                    intervalType = "2";
                }
                int delay = 0;
                if (isDelayed != null && isDelayed.length > 0)
                    delay = isDelayed[0] ? 1 : 0;

                // Connectivity is checked before the empty-code test, so a lost connection is
                // reported even for an empty code.
                if (!TcpRequestHelper.checkTcpConnectivity(delay)) {
                    MessageDispatcher.processorNetError(delay);
                    return;
                }
                if (code == null || code.length() == 0) return;

                // Both lists are cleared, refilled with this one code and field, and sent inside
                // one lock, so a concurrent subscribe or unsubscribe cannot replace them in
                // between.
                synchronized (getCodeList()) {
                    getCodeList().clear();
                    getFieldList().clear();
                    getCodeList().add(code);
                    getFieldList().add(keyFileds);
                    Vector<String> fieldList = CommonUtils.reformToRealFieldID(getFieldList(), false, getCodeList());
                    TcpRequestHelper.sendAddQuoteCommand("1", getCodeList(), fieldList, intervalType, delay);
                }
            }
        });
    }

    /**
     * Unlike subscribeSSData, this makes no connectivity check and sends no interval type.
     */
    public static void unsubscribeSSData(final String code, final String keyFileds, final boolean... isDelayed) {
        CommonUtils.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) return;
                synchronized (getCodeList()) {
                    getCodeList().clear();
                    getFieldList().clear();
                    getCodeList().add(code);
                    getFieldList().add(keyFileds);
                    Vector<String> fieldList = CommonUtils.reformToRealFieldID(getFieldList(), false, getCodeList());
                    int delay = 0;
                    if (isDelayed != null && isDelayed.length > 0)
                        delay = isDelayed[0] ? 1 : 0;
                    TcpRequestHelper.sendRemoveQuoteCommand(getCodeList(), fieldList, delay);

                    // For each real field id, lowers the count stored under keyFileds in
                    // CommonUtils.specialFieldCounts for this code, then prunes the maps left
                    // empty.
                    for (int i = 0; i < fieldList.size(); i++) {
                        if (CommonUtils.specialFieldCounts.get(code) != null) {
                            Map<String, Integer> fieldMap = CommonUtils.specialFieldCounts.get(code).get(fieldList.get(i));
                            if (fieldMap != null) {
                                // A missing count reads as 0, so it falls to -1 and is removed; a
                                // count of 2 becomes 1 and stays.
                                int count = fieldMap.get(keyFileds) == null ? 0 : fieldMap.get(keyFileds);
                                if (--count <= 0)
                                    fieldMap.remove(keyFileds);
                                else
                                    fieldMap.put(keyFileds, count);

                                if (fieldMap.isEmpty())
                                    CommonUtils.specialFieldCounts.get(code).remove(fieldList.get(i));
                                // Once the code's entry is removed, later iterations find it null
                                // and skip the pruning.
                                if (CommonUtils.specialFieldCounts.get(code).isEmpty())
                                    CommonUtils.specialFieldCounts.remove(code);
                            }
                        }
                    }
                }
            }
        });
    }

    public static void requestChartData(ChartDataListener chartListener, Response.ErrorListener errorListener, String code, String period, String fields, ReqTypeOfChart reqTypeOfChart, boolean isAllData, int maxNumber, USTradePeriod... tradePeriod) {
        // Without a listener, nothing is requested.
        if (chartListener == null) {
            return;
        }
        String minType = null;
        String url = null;

        if (period != null && period.length() > 0) {
            // The default minType is the period without its first character; it stays only when
            // none of the period tests below match, and it stays null for a null or empty period.
            minType = period.substring(1);
        }

        String param_code = code;
        switch (reqTypeOfChart) {
            case Future:
                url = ServletEndpoint.FutServlet.INSTANCE.getReplacedDomain();
                break;
            case Index:
                // Only the request parameter uses the converted index code; the US, delay and
                // listener steps below keep the original code.
                param_code = exchangeIndexCode(param_code);
                url = ServletEndpoint.IndexServlet.INSTANCE.getReplacedDomain();
                break;
            default:
                url = ServletEndpoint.SecServlet.INSTANCE.getReplacedDomain();
        }
        // Known periods override minType: minute periods give 1 to 60, while day, week and
        // month-or-year give 103, 104 and 105 for indexes and 100, 101 and 102 otherwise.
        if (ChartDataUtils.is1Min(period)) {
            minType = "1";
        } else if (ChartDataUtils.is3Min(period)) {
            minType = "3";
        } else if (ChartDataUtils.is5Min(period)) {
            minType = "5";
        } else if (ChartDataUtils.is15Min(period)) {
            minType = "15";
        } else if (ChartDataUtils.is30Min(period)) {
            minType = "30";
        } else if (ChartDataUtils.is60Min(period)) {
            minType = "60";
        } else if (ChartDataUtils.isDay(period)) {
            if (ReqTypeOfChart.Index == reqTypeOfChart)
                minType = "103";
            else
                minType = "100";
        } else if (ChartDataUtils.isWeek(period)) {
            if (ReqTypeOfChart.Index == reqTypeOfChart)
                minType = "104";
            else
                minType = "101";
        } else if (ChartDataUtils.isMonth(period) || ChartDataUtils.isYear(period)) {
            if (ReqTypeOfChart.Index == reqTypeOfChart)
                minType = "105";
            else
                minType = "102";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("minType", minType);
        params.put("limit", String.valueOf(maxNumber));
        params.put("code", param_code);

        if (!TextUtils.isEmpty(fields)) {
            params.put("col", fields);
        }
        params.put("code", String.valueOf(param_code));
        if (ChartDataUtils.isUSStockIndex(code)) {
            // The first trade period sets the session for US stock indexes, and the pre-market
            // period forces dataType to today.
            if (tradePeriod != null && tradePeriod.length > 0 && tradePeriod[0] != null) {
                params.put("session", tradePeriod[0].getSession());
                if (tradePeriod[0] == USTradePeriod.PRE_MARKET) {
                    isAllData = true;
                }
            }
        }
        if (isAllData) {
            params.put("dataType", "today");
        } else {
            params.put("dataType", "hist_today");
        }

        params.put("token", TalroTiaUserUtil.getToken());
        params.put("uid", TalroTiaUserUtil.getUID());
        if (ChartDataUtils.isUSStockIndex(code)) {
            params.put("market", "US");
        }
        if (isDelayedCode(code)) {
            params.put("isDelay", "y");
        }
        String postData = TextUtilKT.mapToMapFormatParams(params);
        // The listener is told the original, unconverted code before the post is made.
        chartListener.setCode(code);
        RequestCommand.postForList(chartListener, errorListener, url, postData);
    }
}
