/*
 * Static helpers for market and quote screens. They sort industry codes by the English name from
 * MarketDataCache, size a pair of bull/bear bars from two share totals, and keep a shared
 * index-code list with a selected position. They also copy fields from a map keyed by field-number
 * strings into a QuoteData as display strings. Each setReturnCodeData* method writes only the
 * fields whose keys are present in the map. They can therefore be applied one after another to the
 * same QuoteData to layer general, warrant, HK, CBBC, short-sell and ETF fields without
 * overwriting each other's results.
 */
package app.market.global;

import android.text.TextUtils;
import android.view.View;

import app.futures.cache.MarketDataCache;
import app.futures.data.AuctionIndicators;
import app.futures.data.BullBearSummary;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuoteDataUtils {
    public static Map<String, Integer> industryIndexMap = new HashMap<>();
    public static String[] indexCodes = new String[]{"GLOBAL.FTSE", "GLOBAL.KLSE","GLOBAL.STI"};
    public static int mode = 0;

    /**
     * Both are set together by initIndexData; selectedIndexPos stays -1 until then, and is also -1
     * when the current code is not in the list.
     */
    public static List<String> indexCodeList = new ArrayList<>();
    public static int selectedIndexPos = -1;
    /**
     * Refills the caller's list in place, sorted by English name. It builds a name-to-code map,
     * sorts the names, then maps each name back to its code. If two codes share a name, the map
     * keeps the later code, so that code is added twice and the earlier one does not appear.
     */
    public static void getIndustryOrderByEnName(List<String> codes, int type){
        codes.clear();
        codes.addAll(MarketDataCache.getIndustryCodes(type));
        Map<String, String> codeMaps = new HashMap<>();
        List<String> enNames = new ArrayList<>();
        for (String code : codes) {
            // The name fetched here is the sort key and the map key.
            String enName = MarketDataCache.getIndustryName(type, code, 2);
            codeMaps.put(enName, code);
            enNames.add(enName);
        }
        Collections.sort(enNames);
        codes.clear();
        for(String enName : enNames){
            codes.add(codeMaps.get(enName));
        }
    }

    /**
     * Does nothing when the summary is null. Otherwise it fills or hides the bull and bear bars
     * and texts.
     */
    public static void handleOutstandingBar(BullBearSummary bullBearSummary, View parentView, TransTextView bullTV, TransTextView bearTV, TransTextView bullProgessBar, TransTextView bearProgessBar){
        if(bullBearSummary != null){
            // bull/bear equivalent share
            Double bullEquivalentShare = bullBearSummary.getTotalBullEquivalentShare();
            Double bearEquivalentShare = bullBearSummary.getTotalBearEquivalentShare();
            // A missing total counts as zero, so one side can still be drawn from the other.
            bullEquivalentShare = Objects.isNull(bullEquivalentShare)?0:bullEquivalentShare;
            bearEquivalentShare = Objects.isNull(bearEquivalentShare)?0:bearEquivalentShare;
            double total = bullEquivalentShare+bearEquivalentShare;
            double w = parentView.getWidth();
            // This needs a laid-out parent (width above zero) and a positive total, which also
            // rules out dividing by zero. Otherwise both bars are hidden and both texts are
            // cleared.
            if(w > 0 && total > 0){
                bullProgessBar.setVisibility(View.VISIBLE);
                bearProgessBar.setVisibility(View.VISIBLE);
                // Worked numbers: bull 300 and bear 100 give a total of 400, so the ratios are 75
                // and 25.
                double bullShareRatio = bullEquivalentShare/ total*100;
                double bearShareRatio = bearEquivalentShare/ total*100;
                String bullShareRatioP = StringUtil.formatChgPer(bullShareRatio,1,false,false);
                String bearShareRatioP = StringUtil.formatChgPer(bearShareRatio,1,false,false);
                String textBull = " ("+StringUtil.formatDistribution(bullEquivalentShare)+")";
                String textBear = " ("+StringUtil.formatDistribution(bearEquivalentShare)+")";
                // The bull text gets a leading space and the bear text a trailing space, padding
                // their outer edges.
                bullTV.setText(" "+bullShareRatioP+textBull);
                bearTV.setText(bearShareRatioP+textBear + " ");
                // With a parent 800 px wide and ratios of 75 and 25, the bars get 600 px and 200
                // px. Each bar takes its height from the matching text view.
                bullProgessBar.setWidth((int) (bullShareRatio * w / 100),bullTV.getHeight());
                bearProgessBar.setWidth((int) (w * bearShareRatio / 100),bearTV.getHeight());
            }else{
                bullProgessBar.setVisibility(View.GONE);
                bearProgessBar.setVisibility(View.GONE);
                bullTV.setText("");
                bearTV.setText("");
            }
        }
    }

    /**
     * An empty current code returns early and leaves the previous list and position unchanged. A
     * null source list leaves indexCodeList empty, so selectedIndexPos becomes -1.
     */
    public static void initIndexData(List<String> indexCodeList1,String curIndexCode){
        if(TextUtils.isEmpty(curIndexCode)) return;
        indexCodeList.clear();
        if(indexCodeList1 != null){
            indexCodeList.addAll(indexCodeList1);
        }
        selectedIndexPos = indexCodeList.indexOf(curIndexCode);
    }

    /**
     * The code is always set. Every other field is written only when its key is present, so absent
     * keys keep the QuoteData's earlier values. For several keys, a present but null value becomes
     * an empty string. The price keys (49, 54, 34, 41, 42, 40, 36) pass their value to the
     * formatter as is.
     */
    public static void setReturnCodeData(String code, QuoteData quoteData, Map<String, Object> map) {
        quoteData.setCode(code);

        // The name is built from whichever of keys 2, 3 and 4 are present; missing ones reach
        // processCodeName as null.
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            quoteData.setName(CommonUtils.processCodeName(map.get("2"), map.get("3"), map.get("4")));
        }
        int decimal = 3;
        if (map.containsKey("9"))
            quoteData.setMthHigh(map.get("9") == null ? "" : StringUtil.formatRoundNumber(map.get("9"), 3));
        if (map.containsKey("10"))
            quoteData.setMthLow(map.get("10") == null ? "" : StringUtil.formatRoundNumber(map.get("10"), 3));
        if (map.containsKey("11"))
            quoteData.setWkHigh52(map.get("11") == null ? "" : StringUtil.formatRoundNumber(map.get("11"), decimal));
        if (map.containsKey("12"))
            quoteData.setWkLow52(map.get("12") == null ? "" : StringUtil.formatRoundNumber(map.get("12"), decimal));
        if (map.containsKey("49"))
            quoteData.setPrvClose(StringUtil.formatStockNominal(map.get("49"), decimal));
        if (map.containsKey("54"))
            quoteData.setOpen(StringUtil.formatStockNominal(map.get("54"), decimal));
        if (map.containsKey("34"))
            quoteData.setNominal(StringUtil.formatStockNominal(map.get("34"), decimal));
        if (map.containsKey("41"))
            quoteData.setHigh(StringUtil.formatStockNominal(map.get("41"), decimal));
        if (map.containsKey("42"))
            quoteData.setLow(StringUtil.formatStockNominal(map.get("42"), decimal));
        if (map.containsKey("40"))
            quoteData.setChg(StringUtil.formateChg(map.get("40"), decimal, true));
        if (map.containsKey("36"))
            quoteData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
        // Turnover and volume values are cast to Long, so a value of another type throws
        // ClassCastException.
        if (map.containsKey("37"))
            quoteData.setTurnover(map.get("37") == null ? "" : StringUtil.formatToKBM((Long) map.get("37"), 2));
        if (map.containsKey("38"))
            quoteData.setVolume(map.get("38") == null ? "" : StringUtil.formatToKBM((Long) map.get("38"), 2));
        if (map.containsKey("286"))
            quoteData.setSuspend(map.get("286") == null ? "" : "" + map.get("286"));
        if (map.containsKey("223"))
            quoteData.setEvent(map.get("223") == null ? "" : "" + map.get("223"));
        if (map.containsKey("217"))
            quoteData.setHk_ip_date(map.get("217") != null ? "" + map.get("217") : "");
        // Key 422 holds an AuctionIndicators object. The VCM flag is true if either its morning or
        // its afternoon indicator is set.
        if (map.containsKey("422")) {
            AuctionIndicators auctionIndicators = (AuctionIndicators) map.get("422");
            if (auctionIndicators != null) {
                quoteData.setVcmIndicator(auctionIndicators.getAfternoonIndicator().isIndicator() || auctionIndicators.getMorningIndicator().isIndicator());
            }
        }
    }

    /**
     * Adds warrant fields. The IV gets a percent sign when present and becomes empty when null.
     */
    public static void setReturnCodeDataWarrant(String code, QuoteData quoteData, Map<String, Object> map) {
        if (map.containsKey("20")) {
            quoteData.setIep(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20"), 3));
        }
        if (map.containsKey("64")) {
            quoteData.setIV(map.get("64") != null ? (StringUtil.formatRoundNumber(map.get("64"), 2)) + "%" : "");
        }

    }


    /**
     * Adds HK fields. The PE ratio value is cast to Double.
     */
    public static void setReturnCodeDataHK(String code, QuoteData quoteData, Map<String, Object> map) {
        if (map.containsKey("43")) {
            quoteData.setPeRatio(map.get("43") == null ? "" : StringUtil.formatToKBM((Double) map.get("43"), 2));
        }
        if (map.containsKey("55")) {
            String yieldRate = StringUtil.formatRoundNumber(map.get("55"), 2,false);
            // The percent sign is appended only when formatting produced text, so an empty yield
            // stays empty.
            quoteData.setYield(!TextUtils.isEmpty(yieldRate)?yieldRate+"%":yieldRate);
        }
    }

    /**
     * Adds CBBC fields. Key 20 feeds the IEP the same way as in the warrant method, and key 202
     * gets a percent sign.
     */
    public static void setReturnCodeDataCbbc(String code, QuoteData quoteData, Map<String, Object> map) {
        if (map.containsKey("20")) {
            quoteData.setIep(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20"), 3));
        }
        if (map.containsKey("202")) {
            quoteData.setIev(map.get("202") != null ? (StringUtil.formatRoundNumber(map.get("202"), 2, true)) + "%" : "");
        }

    }

    /**
     * The short-sell value is cast to Long and formatted with three decimals. The PE ratio uses
     * the same key and cast as the HK method.
     */
    public static void setReturnCodeDataShortSell(String code, QuoteData quoteData, Map<String, Object> map) {
        if (map.containsKey("78")) {
            quoteData.setShortSell(map.get("78") == null ? "" : StringUtil.formatToKBM((Long) map.get("78"), 3));
        }
        if (map.containsKey("43")) {
            quoteData.setPeRatio(map.get("43") != null ? StringUtil.formatToKBM((Double) map.get("43"), 2) : "");
        }
    }


    /**
     * For ETFs the PE ratio comes from key 289, not key 43, and is rounded to three decimals.
     */
    public static void setReturnCodeDataETF(String code, QuoteData quoteData, Map<String, Object> map) {
        if (map.containsKey("55")) {
            String yield = StringUtil.formatRoundNumber(map.get("55"), 2,false);
            quoteData.setYield(!TextUtils.isEmpty(yield)?yield+"%":yield);
        }
        if (map.containsKey("289")) {
            quoteData.setPeRatio(StringUtil.formatRoundNumber(map.get("289"), 3,false));
        }
    }
}
