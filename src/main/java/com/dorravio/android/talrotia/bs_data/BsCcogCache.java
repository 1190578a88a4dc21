/*
 * Keeps an in-memory map of CCOG stocks parsed from a list string, and caches that raw string in
 * the BS_TABLE preferences under CCOG. initBSCCOGList fills the map either from the network or
 * from the cached string. getBSCCOGCode and isCCOG turn an A., SH. or SZ. code into the
 * exchange-code-and-colon form and test it against the map. The map is static and shared by all
 * callers, so each reload replaces it for all of them.
 */
package com.dorravio.android.talrotia.bs_data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.fennelix.BsStockObject;
import app.fennelix.StockListParser;
import app.network.ResultCallback;
import fennelix.request.FenneLixRequests;
import logging.Logger2;
import app.futures.cache.MarketDataCache;

import java.util.LinkedHashMap;

public class BsCcogCache {
    //BS new CCOG
    public static final LinkedHashMap<String, BsStockObject> ccogMap = new LinkedHashMap<>();

    public static void setCcogData(String resultStr){
        updateCcogMap(resultStr);
    }

    public static void updateCcogMap(String resultStr) {
        try {
            // The map is cleared before parsing, so a parse failure leaves it empty rather than
            // holding the previous list.
            ccogMap.clear();
            ccogMap.putAll(StockListParser.parseBSCCOGStockList(resultStr));
        } catch (Exception e) {
            Logger2.e(e, "handleCCOGData failed");
        }
    }

    public static void clearData(Context context) {
        // Removes only the cached list string; the in-memory map keeps its entries until the next
        // update.
        if(context!=null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE);
            if(sharedPreferences!=null) sharedPreferences.edit().clear().apply();
        }
    }

    //give you BSCCOG stockCode or stockCode
    public static String getBSCCOGCode(String code) {
        if (TextUtils.isEmpty(code)) return code;
        String codeType = null;
        // replace "A."
        if (code.startsWith("A.")){
            code = code.replace("A.","");
            codeType = MarketDataCache.isAShareShCode(code) ? "SH." : "SZ.";
            code = codeType+code;
        }
        if(code.startsWith("SH")) {
            //SH.
            String bsCode = code.replace("SH.", BsQuabetecStockDataUtil.ExchangeCode.SH.getCode() + ":");
            if(ccogMap.containsKey(bsCode)) return bsCode;
        } else if(code.startsWith("SZ")) {
            //SZ.
            String bsCode = code.replace("SZ.", BsQuabetecStockDataUtil.ExchangeCode.SZ.getCode() + ":");
            if(ccogMap.containsKey(bsCode)) return bsCode;
        }
        return code;
    }
    public static void initBSCCOGList(Context context, boolean forceRefresh) {
        final SharedPreferences prefs = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE);
        // Fetches when forced or when no list string is cached. An empty response or a failure
        // falls back to the cached string, and only a non-empty response overwrites it. Without a
        // fetch, the cached string is parsed right away.
        if (forceRefresh||TextUtils.isEmpty(prefs.getString("CCOG", ""))) {
            FenneLixRequests.requestBSCCOGList(context, new ResultCallback<String>() {
                @Override
                public void onResponse(String resultStr) {
                    if (TextUtils.isEmpty(resultStr)) {
                        resultStr = prefs.getString("CCOG", "");
                    } else {
                        prefs.edit().putString("CCOG", resultStr).apply();
                    }
                    BsCcogCache.setCcogData(resultStr);
                }

                @Override
                public void onFailure(Throwable error) {
                    String resultStr = prefs.getString("CCOG", "");
                    BsCcogCache.setCcogData(resultStr);
                }
            });
        } else {
            String resultStr = prefs.getString("CCOG", "");
            updateCcogMap(resultStr);
        }
    }

    public static boolean isCCOG(String stockCode){
        if (TextUtils.isEmpty(stockCode)) return false;
        // replace "A."
        if (stockCode.startsWith("A.")){
            stockCode = stockCode.replace("A.","");
            String codeType = MarketDataCache.isAShareShCode(stockCode) ? "SH." : "SZ.";
            stockCode = codeType+stockCode;
        }
        if(stockCode.startsWith("SH")) {
            //SH.
            stockCode = stockCode.replace("SH.", BsQuabetecStockDataUtil.ExchangeCode.SH.getCode() + ":");
            return ccogMap.containsKey(stockCode);
        } else if(stockCode.startsWith("SZ")) {
            //SZ.
            stockCode = stockCode.replace("SZ.", BsQuabetecStockDataUtil.ExchangeCode.SZ.getCode() + ":");
            return ccogMap.containsKey(stockCode);
        }
        // Codes with neither an SH nor an SZ prefix are looked up unchanged.
        return ccogMap.containsKey(stockCode);
    }
    public static boolean isValidCCOGMap(){
        return !ccogMap.isEmpty();
    }

}
