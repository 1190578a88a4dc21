/*
 * Keeps an in-memory map of CCOG stock entries that StockListParser builds from text stored in the
 * "BS_TABLE" preferences under "CCOG". initBSCCOGList fills the map: it fetches the list remotely
 * when forced or when nothing is stored, and otherwise parses the stored copy. getBSCCOGCode and
 * isCCOG rewrite "A.", "SH" and "SZ" codes into exchange-code keys and look them up. The map is
 * static and shared, so lookups miss until a parse has filled it.
 */
package com.dorravio.android.talrotia.bs_data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorravio.android.request.ResponseCallback;

import app.futures.cache.MarketDataCache;

import app.fennelix.FenneLixRequests;
import app.fennelix.BsStockObject;
import app.fennelix.StockListParser;

import logging.Logger;

import java.util.LinkedHashMap;

public class BsCodeCache {


    private static final LinkedHashMap<String, BsStockObject> cache = new LinkedHashMap<>();


    static void updateCCOG(String content) {
        handleCCOGData(content);
    }

    private static void handleCCOGData(String content) {
        try {
            // The map is cleared before parsing, so if the parser throws, the map stays empty and
            // the error is only logged.
            cache.clear();
            cache.putAll(StockListParser.parseBSCCOGStockList(content));
        } catch (Exception e) {
            Logger.e(e, "handleCCOGData failed");
        }

    }

    public static void clearData(Context context){
        if(context != null) {

            // Only the stored text is removed; entries already parsed into the in-memory map
            // remain until the next update.
            SharedPreferences table = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE);
            if(table != null){
                table.edit().clear().apply();
            }

        }
    }

    /**
     * Null or empty input comes back unchanged. Example: "A.X" becomes "SH.X" when isAShareShCode
     * accepts X, and "SZ.X" otherwise. "SH.X" is then tried as the SH exchange code plus ":X". On
     * a miss, the rewritten "SH.X" is returned, not the original "A.X".
     */
    public static String getBSCCOGCode(String bsCode) {
        if (TextUtils.isEmpty(bsCode)) {
            return bsCode;
        }
        //A.<code> -> SH.<code> / SZ.<code>
        if (bsCode.startsWith("A.")) {
            String code = bsCode.replace("A.","");
            bsCode = MarketDataCache.isAShareShCode(code)?"SH." + code:"SZ." + code;
        }
        //SH.<code> -> <SH exchange code>:<code>
        if (bsCode.startsWith("SH")) {
            String bsCodeNew = bsCode.replace("SH.", BsQuabetecStockDataUtil.ExchangeCode.SH.getCode() + ":");
            if (cache.containsKey(bsCodeNew)) {
                return bsCodeNew;
            }
        } else if(bsCode.startsWith("SZ")) {
            //SZ.<code> -> <SZ exchange code>:<code>
            String bsCodeNew = bsCode.replace("SZ.", BsQuabetecStockDataUtil.ExchangeCode.SZ.getCode() + ":");
            if (cache.containsKey(bsCodeNew)) {
                return bsCodeNew;
            }
        }

       return bsCode;
    }


    public static void initBSCCOGList(Context context, boolean force) {
        final SharedPreferences prefs = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE);
        // getString defaults to "", so a missing entry counts as empty and triggers a fetch.
        if (force || TextUtils.isEmpty(prefs.getString("CCOG", ""))) {
            FenneLixRequests.requestBSCCOGList(context, new ResponseCallback<String>() {
                @Override
                public void onResponse(String s) {
                    // An empty response falls back to the stored copy and leaves it in place. A
                    // non-empty one is saved before it is parsed.
                    if (TextUtils.isEmpty(s)) {
                        s = prefs.getString("CCOG", "");
                    }else{
                        prefs.edit().putString("CCOG", s).apply();
                    }
                    BsCodeCache.updateCCOG(s);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // On failure the last stored list is reparsed, so an earlier list still gets
                    // loaded.
                    String ccog = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE).getString("CCOG", "");
                    BsCodeCache.updateCCOG(ccog);
                }
            });
        }else{
            // Here the stored text is parsed at once, on the calling thread.
            handleCCOGData(prefs.getString("CCOG", ""));

        }


    }

    /**
     * Rewrites codes the same way as getBSCCOGCode. Codes with any other prefix are looked up as
     * they are, and empty input gives false.
     */
    public static boolean isCCOG(String bsCode) {
        if (TextUtils.isEmpty(bsCode)) {
            return false;
        }
        //A.<code> -> SH.<code> / SZ.<code>
        if (bsCode.startsWith("A.")) {
            String code = bsCode.replace("A.","");
            bsCode = MarketDataCache.isAShareShCode(code)?"SH." + code:"SZ." + code;
        }
        //SH.<code> -> <SH exchange code>:<code>
        if (bsCode.startsWith("SH")) {
            String bsCodeNew = bsCode.replace("SH.", BsQuabetecStockDataUtil.ExchangeCode.SH.getCode() + ":");
            return cache.containsKey(bsCodeNew);
        } else if(bsCode.startsWith("SZ")) {
            //SZ.<code> -> <SZ exchange code>:<code>
            String bsCodeNew = bsCode.replace("SZ.", BsQuabetecStockDataUtil.ExchangeCode.SZ.getCode() + ":");
            return cache.containsKey(bsCodeNew);
        }

        return cache.containsKey(bsCode);
    }

    /**
     * True only after a parse has put at least one entry in the map.
     */
    public static boolean isValidCCOGMap(){
        return !cache.isEmpty();
    }





}
