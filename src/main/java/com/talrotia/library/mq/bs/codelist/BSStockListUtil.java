/*
 * Keeps two stock lists in memory (a CCOG list and a quabetec list split by exchange section) and
 * answers whether a given stock code belongs to them. The init methods either parse the payload
 * cached under "BS_TABLE" or request a fresh one through BSStockListApi. A fetched payload is
 * cached, then passed through the on*Received hooks to the handlers, which parse it with
 * BSListParser and refill the static maps. The query methods first turn a code into the
 * "<exchange_code>:<code>" key form and then look it up. They report false, or hand the code back
 * unchanged, until an init call has filled the maps.
 */
package com.talrotia.library.mq.bs.codelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorravio.android.request.ApiCallback;
import com.talrotia.library.android.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import k4.BSStockListApi;
import logging.Logger;
import q9.ShareCodeUtil;
import s7.BSListParser;
import s7.StockInfo;

public class BSStockListUtil {

    /**
     * One map per exchangeCode section of the quabetec payload. A refresh replaces a map only when
     * its section is present in the payload, so a map keeps its old entries when its section is
     * missing.
     */
    private static final LinkedHashMap<String, StockInfo> quabetecHkMap = new LinkedHashMap<>();
    private static final LinkedHashMap<String, StockInfo> quabetecShMap = new LinkedHashMap<>();
    private static final LinkedHashMap<String, StockInfo> quabetecSzMap = new LinkedHashMap<>();
    private static final LinkedHashMap<String, StockInfo> quabetecUsMap = new LinkedHashMap<>();
    private static final LinkedHashMap<String, StockInfo> quabetecIpoMap = new LinkedHashMap<>();
    /**
     * Filled only by handleCcogData; read by getBSCCOGCode, isCCOG and isValidCCOGMap.
     */
    private static final LinkedHashMap<String, StockInfo> ccogMap = new LinkedHashMap<>();

    /**
     * exchange_code values are the prefixes of map keys, written as "<exchange_code>:<code>", and
     * the section names in the quabetec payload.
     */
    public enum exchangeCode {
        HK("HKEX"),
        SH("SH-A"),
        SZ("SZ-A"),
        US("US"),
        IPO("PRE-IPO");

        public String exchange_code;

        exchangeCode(String value) {
            this.exchange_code = value;
        }
    }

    /**
     * Package-level hook that the request callbacks use to hand over a payload, whether fetched or
     * cached.
     */
    static void onCcogReceived(String data) {
        handleCcogData(data);
    }

    static void onQuabetecReceived(String data) {
        handleQuabetecData(data);
    }

    /**
     * The map is cleared before parsing. If the parser throws, the exception is logged and the map
     * is left empty rather than holding the previous list.
     */
    private static void handleCcogData(String result) {
        try {
            ccogMap.clear();
            ccogMap.putAll(BSListParser.parseBSCCOGStockList(result));
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleCCOGData failed",e);
        }
        Logger.d("BS_CN", "CCOGMap : " + ccogMap.size());
    }

    /**
     * Deletes every cached payload in "BS_TABLE", both "CCOG" and "QUABETEC", but not the
     * in-memory maps. The next non-forced init then finds the cache empty and fetches again.
     */
    public static void clearData(Context context) {
        if (null == context) return;
        SharedPreferences prefs = context.getSharedPreferences("BS_TABLE",
                Context.MODE_PRIVATE);
        if (null == prefs) return;
        prefs.edit().clear().apply();
    }

    /**
     * Parsing runs outside the per-section try blocks. Only a failure while copying one section is
     * caught, which leaves that one map cleared while the other sections still get updated.
     */
    private static void handleQuabetecData(String result) {
        Map<String, LinkedHashMap<String, StockInfo>> temp = BSListParser.parseBSQuabetecStockList(result);
        //港股
        try {
            // Example: a payload with only "HKEX" and "US" sections refreshes the HK and US maps
            // and leaves the SH, SZ and PRE-IPO maps as they were.
            if (temp.containsKey(exchangeCode.HK.exchange_code)) {
                quabetecHkMap.clear();
                quabetecHkMap.putAll(temp.get(exchangeCode.HK.exchange_code));
            }
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleQuabetecData hk failed",e);
        }

        //内地沪市
        try {
            if (temp.containsKey(exchangeCode.SH.exchange_code)) {
                quabetecShMap.clear();
                quabetecShMap.putAll(temp.get(exchangeCode.SH.exchange_code));
            }
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleQuabetecData sh failed",e);
        }

        //内地深市
        try {
            if (temp.containsKey(exchangeCode.SZ.exchange_code)) {
                quabetecSzMap.clear();
                quabetecSzMap.putAll(temp.get(exchangeCode.SZ.exchange_code));
            }
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleQuabetecData sz failed",e);
        }

        //美股
        try {
            if (temp.containsKey(exchangeCode.US.exchange_code)) {
                quabetecUsMap.clear();
                quabetecUsMap.putAll(temp.get(exchangeCode.US.exchange_code));
            }
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleQuabetecData us failed",e);
        }

        //PRE IPO
        try {
            if (temp.containsKey(exchangeCode.IPO.exchange_code)) {
                quabetecIpoMap.clear();
                quabetecIpoMap.putAll(temp.get(exchangeCode.IPO.exchange_code));
            }
        }catch (Exception e){
            Logger.e("BSStockListUtil","handleQuabetecData ipo failed",e);
        }
        Logger.d("BS_CN", "QuabetecStockMap : hk = " + quabetecHkMap.size() + "; sh = " + quabetecShMap.size() + "; sz = " + quabetecSzMap.size() + "; us = " + quabetecUsMap.size() + "; ipo = " + quabetecIpoMap.size());
    }

    // redirect code
    public static String getBSCCOGCode(String code) {
        // Maps a code to its CCOG key when that key exists. Example: "A.600000", if ShareCodeUtil
        // calls it a Shanghai code, becomes "SH.600000" and then "SH-A:600000". The key is
        // returned if ccogMap contains it; otherwise "SH.600000" is returned, so an "A." input
        // always comes back rewritten. An empty or null code is returned as is.
        String tempCode = code;
        if (TextUtils.isEmpty(tempCode)) return tempCode;
        if (tempCode.startsWith("A.")) {
            tempCode = tempCode.replace("A.", "");
            tempCode = ShareCodeUtil.isAShareShCode(tempCode) ? "SH." + tempCode : "SZ." + tempCode;
        }
        if (tempCode.startsWith("SH")) {
            String code_temp = tempCode.replace("SH.", exchangeCode.SH.exchange_code + ":");
            tempCode = ccogMap.containsKey(code_temp) ? code_temp : tempCode;
        } else if (tempCode.startsWith("SZ")) {
            String code_temp = tempCode.replace("SZ.", exchangeCode.SZ.exchange_code + ":");
            tempCode = ccogMap.containsKey(code_temp) ? code_temp : tempCode;
        }
        return tempCode;
    }

    /**
     * Each getter returns the live static map itself. Callers see later refreshes, and any change
     * they make alters the shared list.
     */
    public static LinkedHashMap<String, StockInfo> getQuabetecStockMap_hk() {
        return quabetecHkMap;
    }

    public static LinkedHashMap<String, StockInfo> getQuabetecStockMap_ipo() {
        return quabetecIpoMap;
    }

    public static LinkedHashMap<String, StockInfo> getQuabetecStockMap_sh() {
        return quabetecShMap;
    }

    public static LinkedHashMap<String, StockInfo> getQuabetecStockMap_sz() {
        return quabetecSzMap;
    }

    public static LinkedHashMap<String, StockInfo> getQuabetecStockMap_us() {
        return quabetecUsMap;
    }

    public static void initBSCCOGList(final Context context, boolean isForce) {
        // Hits the network only when isForce is set or no "CCOG" payload is cached. Otherwise the
        // cached text is parsed at once, before this method returns.
        final SharedPreferences prefs = context.getSharedPreferences("BS_TABLE",
                Context.MODE_PRIVATE);
        if (isForce || TextUtils.isEmpty(prefs.getString("CCOG", ""))) {
            BSStockListApi.requestBSCCOGList(context, new ApiCallback<String>() {
                @Override
                public void onResponse(String result) {
                    // An empty response never overwrites the cache. It falls back to the last
                    // stored payload, which is "" if none was ever stored.
                    if (TextUtils.isEmpty(result))
                        result = prefs.getString("CCOG", "");
                    else
                        prefs.edit().putString("CCOG", result).apply();
                    BSStockListUtil.onCcogReceived(result);
                }

                @Override
                public void onFailure(Throwable error) {
                    // On failure the cached payload is parsed. If nothing was ever cached, that is
                    // the empty string and ccogMap ends up whatever the parser makes of it.
                    BSStockListUtil.onCcogReceived(context.getSharedPreferences("BS_TABLE",
                            Context.MODE_PRIVATE).getString("CCOG", ""));
                }
            });
        } else {
            handleCcogData(prefs.getString("CCOG", ""));
        }
    }

    /* 初始化 强平垫保股list */
    public static void initBSQuabetecStockList(final Context context, boolean isForce) {
        final SharedPreferences prefs = context.getSharedPreferences("BS_TABLE",
                Context.MODE_PRIVATE);
        // Same cache rules as the CCOG list, keyed by "QUABETEC".
        if (isForce || TextUtils.isEmpty(prefs.getString("QUABETEC", ""))) {
            // Same flow as initBSCCOGList, using requestMarginStockList and the "QUABETEC" cache
            // key.
            BSStockListApi.requestMarginStockList(context, new ApiCallback<String>() {
                @Override
                public void onResponse(String result) {
                    if (TextUtils.isEmpty(result))
                        result = prefs.getString("QUABETEC", "");
                    else
                        prefs.edit().putString("QUABETEC", result).apply();
                    BSStockListUtil.onQuabetecReceived(result);
                }

                @Override
                public void onFailure(Throwable error) {
                    BSStockListUtil.onQuabetecReceived(context.getSharedPreferences("BS_TABLE",
                            Context.MODE_PRIVATE).getString("QUABETEC", ""));
                }
            });
        } else {
            handleQuabetecData(prefs.getString("QUABETEC", ""));
        }
    }

    public static boolean isCCOG(String code) {
        // Uses the same normalisation as getBSCCOGCode. Codes starting with neither "SH" nor "SZ"
        // are looked up unchanged. Example: "SZ.000001" is checked as "SZ-A:000001".
        if (TextUtils.isEmpty(code)) return false;
        if (code.startsWith("A.")) {
            code = code.replace("A.", "");
            code = ShareCodeUtil.isAShareShCode(code) ? "SH." + code : "SZ." + code;
        }
        if (code.startsWith("SH")) {
            String code_temp = code.replace("SH.", exchangeCode.SH.exchange_code + ":");
            return ccogMap.containsKey(code_temp);
        } else if (code.startsWith("SZ")) {
            String code_temp = code.replace("SZ.", exchangeCode.SZ.exchange_code + ":");
            return ccogMap.containsKey(code_temp);
        }
        return ccogMap.containsKey(code);
    }

    public static boolean isQuabetec(String code) {
        // Unlike isCCOG, this does not rewrite "A." codes. An all-numeric code is taken as Hong
        // Kong and formatted by StringUtil.formatCode with width 5 before the "HKEX:" prefix is
        // added. Any other code is checked against the US map, e.g. "US.AAPL" as "US:AAPL". A code
        // without "US." is looked up unchanged.
        if (TextUtils.isEmpty(code)) return false;
        if (code.startsWith("SH")) {
            String tempCode = code.replace("SH.", exchangeCode.SH.exchange_code + ":");
            return quabetecShMap.containsKey(tempCode);
        } else if (code.startsWith("SZ")) {
            String tempCode = code.replace("SZ.", exchangeCode.SZ.exchange_code + ":");
            return quabetecSzMap.containsKey(tempCode);
        } else if (StringUtil.isNumeric(code)) {
            String tempCode = exchangeCode.HK.exchange_code + ":" + StringUtil.formatCode(code, 5);
            return quabetecHkMap.containsKey(tempCode);
        } else {
            String tempCode = code.replace("US.", exchangeCode.US.exchange_code + ":");
            return quabetecUsMap.containsKey(tempCode);
        }
    }

    /**
     * False before any CCOG payload has been handled, and also after a parse that produced nothing
     * or threw.
     */
    public static boolean isValidCCOGMap() {
        return !ccogMap.isEmpty();
    }

}
