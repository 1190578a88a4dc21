/*
 * Copies quote fields from a map keyed by numeric-string field ids into a QuoteData, formatting
 * each value as display text. It also sets a limit-up or limit-down icon on an ImageView from the
 * current activity's theme. Both mapping methods check each key with containsKey, so a field
 * absent from the map keeps whatever value the QuoteData already held. The HK variant reads the
 * same core keys plus event, date and key 437, and skips the A-share event, limit state, market
 * cap, open and key 438. The static fields hold list sort and display settings shared with other
 * code.
 */
package app.market.global;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.futures.data.AuctionIndicators;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger;
import app.quote2.QuoteData;

import java.util.Map;

public class QuoteDataMapper {
    public static int sortType, sortOrder;
    /** The A-share lists' display (0 list, 1 graph), kept by the settings as "ashareViewMode". */
    public static int viewMode;

    /**
     * A limitState of "1" shows an up-limit icon and "2" a down-limit icon; any other number
     * leaves the image untouched. A null, empty or literal "null" state returns before the theme
     * is read. A non-numeric state or a null current activity throws, which is caught and logged,
     * so the image is never changed in those cases.
     */
    public static void checkLimitUpAndDown(String limitState, ImageView img) {
        try {
            if (TextUtils.isEmpty(limitState) || "null".equals(limitState)) {
                return;
            }

            // The order of the four attributes fixes the indices read below: 0 red up, 1 red down,
            // 2 green up, 3 green down.
            TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_red_up_limit,
                    R.attr.com_talrotia_red_down_limit,
                    R.attr.com_talrotia_green_up_limit,
                    R.attr.com_talrotia_green_down_limit
            });

            Drawable defaultRedUpLimit = ta.getDrawable(0);
            Drawable defaultRedDownLimit = ta.getDrawable(1);
            Drawable defaultGreenUpLimit = ta.getDrawable(2);
            Drawable defaultGreenDownLimit = ta.getDrawable(3);

            // Recycling must come after all four getDrawable calls, because the TypedArray may not
            // be read once recycled; the drawables already fetched stay usable.
            ta.recycle();
            int limitStateInt = Integer.parseInt(limitState);
            if (limitStateInt == 1) {
                // With upDownColor 0, up is red and down is green; any other value swaps them. For
                // example, state "2" with upDownColor 1 picks the red down icon.
                if (SettingLibHelper.upDownColor == 0) {
                    img.setImageDrawable(defaultRedUpLimit);
                } else {
                    img.setImageDrawable(defaultGreenUpLimit);
                }
            } else if (limitStateInt == 2) {
                if (SettingLibHelper.upDownColor == 0) {
                    img.setImageDrawable(defaultGreenDownLimit);
                } else {
                    img.setImageDrawable(defaultRedDownLimit);
                }
            }

        } catch(Exception e) {
            Logger.w(e, "checkLimitUpAndDown failed");
        }
    }

    /**
     * Fields whose key is present but whose value is null mostly become empty strings. The casts
     * below are not guarded, so a value of the wrong boxed type throws ClassCastException to the
     * caller, leaving the QuoteData partly updated.
     */
    public static void setReturnCodeData(String returnCode, QuoteData quoteData, Map<String, Object> data) {
        quoteData.setCode(returnCode);
        if(data.containsKey("315"))
            quoteData.setAshareEvent(QuoteUtils.getAEventFromMap(data));
        // Any one of keys 2, 3 or 4 triggers the name update; the missing ones are passed on as
        // null.
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            quoteData.setName(CommonUtils.processCodeName(data.get("2"), data.get("3"), data.get("4")));
        }
        // Highs and lows are rounded to 3 decimals, and a null value yields an empty string rather
        // than a formatted zero.
        if(data.containsKey("9"))
            quoteData.setMthHigh(data.get("9") == null ? "" : StringUtil.formatRoundNumber(data.get("9"), 3));
        if(data.containsKey("10"))
            quoteData.setMthLow(data.get("10") == null ? "" : StringUtil.formatRoundNumber(data.get("10"), 3));
        if(data.containsKey("11"))
            quoteData.setWkHigh52(data.get("11") == null ? "" : StringUtil.formatRoundNumber(data.get("11"), 3));
        if(data.containsKey("12"))
            quoteData.setWkLow52(data.get("12") == null ? "" : StringUtil.formatRoundNumber(data.get("12"), 3));
        if(data.containsKey("34"))
            quoteData.setNominal(StringUtil.formatStockNominal(data.get("34"), 3));
        if(data.containsKey("40"))
            quoteData.setChg(StringUtil.formateChg(data.get("40"), 3, true));
        if(data.containsKey("36"))
            quoteData.setChgPercent(StringUtil.formatChgPer(data.get("36"), 2, true));
        if(data.containsKey("327"))
            quoteData.setLimitState(QuoteUtils.getStringFromMap(data, "327"));
        // Turnover and volume must arrive as Long; an Integer or Double value for key 37 or 38
        // would fail the cast.
        if(data.containsKey("37"))
            quoteData.setTurnover(data.get("37") == null ? "" : StringUtil.formatToKBM(((Long)data.get("37")), 2));
        if(data.containsKey("41"))
            quoteData.setHigh(data.get("41") == null ? "" : StringUtil.formatRoundNumber(data.get("41"), 3));
        if(data.containsKey("42"))
            quoteData.setLow(data.get("42") == null ? "" : StringUtil.formatRoundNumber(data.get("42"), 3));
        // The percent sign is added only to a non-empty result, so a formatted "3.25" becomes
        // "3.25%", while an empty result stays empty instead of showing a lone "%".
        if(data.containsKey("55")){
            String result = StringUtil.formatRoundNumber(data.get("55"), 2,false);
            if(!TextUtils.isEmpty(result)){
                result = result+"%";
            }
            quoteData.setYield(result);
       }
        // Unlike most keys here, a null value for market cap is passed on to formatToKBM rather
        // than mapped to an empty string.
        if(data.containsKey("18")){
            quoteData.setMktCap(StringUtil.formatToKBM((Double)data.get("18"), 2));
        }

        if(data.containsKey("43"))
            quoteData.setPeRatio(data.get("43") == null ? "" : StringUtil.formatToKBM(((Double) data.get("43")), 2));
        if(data.containsKey("38"))
            quoteData.setVolume(data.get("38") == null ? "" : StringUtil.formatToKBM(((Long) data.get("38")), 2));
        if(data.containsKey("319"))
            quoteData.setCodeType(QuoteUtils.getStringFromMap(data, "319"));

        // Concatenation turns a null value into the text "null" rather than an empty string.
        if(data.containsKey("286"))
            quoteData.setSuspend(data.get("286")+"");

        // The VCM flag is true when either the morning or the afternoon indicator is set; a null
        // entry leaves the previous flag in place.
        if(data.containsKey("422")){
            AuctionIndicators auctionIndicators = (AuctionIndicators) data.get("422");
            if(auctionIndicators != null){
                quoteData.setVcmIndicator(auctionIndicators.getAfternoonIndicator().isIndicator()||auctionIndicators.getMorningIndicator().isIndicator());
            }
        }

        // Open and previous close go through the same nominal-price formatting as key 34, with no
        // empty-string guard for null.
        if(data.containsKey("54"))
            quoteData.setOpen(StringUtil.formatStockNominal(data.get("54"), 3));

        if(data.containsKey("49"))
            quoteData.setPrvClose(StringUtil.formatStockNominal(data.get("49"), 3));

        if(data.containsKey("438"))
            quoteData.setSzProInvester(QuoteUtils.getStringFromMap(data, "438"));
    }

    /**
     * Used for Hong Kong quotes; it shares the formatting rules of setReturnCodeData for every key
     * both methods read. It takes no limit state, so checkLimitUpAndDown has nothing new to show
     * for these quotes.
     */
    public static void setReturnCodeDataForHK(String returnCode, QuoteData quoteData, Map<String, Object> data) {
        quoteData.setCode(returnCode);

        // Event and date values are turned into text with concatenation, but only after the null
        // check, so "null" never appears for them.
        if(data.containsKey("223"))
            quoteData.setEvent(data.get("223") == null ? "" : data.get("223")+"");
        if(data.containsKey("217"))
            quoteData.setHk_ip_date(data.get("217") == null ? "" : data.get("217")+"");

        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            quoteData.setName(CommonUtils.processCodeName(data.get("2"), data.get("3"), data.get("4")));
        }
        if(data.containsKey("9"))
            quoteData.setMthHigh(data.get("9") == null ? "" : StringUtil.formatRoundNumber(data.get("9"), 3));
        if(data.containsKey("10"))
            quoteData.setMthLow(data.get("10") == null ? "" : StringUtil.formatRoundNumber(data.get("10"), 3));
        if(data.containsKey("11"))
            quoteData.setWkHigh52(data.get("11") == null ? "" : StringUtil.formatRoundNumber(data.get("11"), 3));
        if(data.containsKey("12"))
            quoteData.setWkLow52(data.get("12") == null ? "" : StringUtil.formatRoundNumber(data.get("12"), 3));
        // Previous close is read before the nominal price here; each key is set on its own, so the
        // order has no effect on the result.
        if(data.containsKey("49"))
            quoteData.setPrvClose(StringUtil.formatStockNominal(data.get("49"), 3));

        if(data.containsKey("34"))
            quoteData.setNominal(StringUtil.formatStockNominal(data.get("34"), 3));

        if(data.containsKey("40"))
            quoteData.setChg(StringUtil.formateChg(data.get("40"), 3, true));

        if(data.containsKey("36"))
            quoteData.setChgPercent(StringUtil.formatChgPer(data.get("36"), 2, true));

        if(data.containsKey("37"))
            quoteData.setTurnover(data.get("37") == null ? "" : StringUtil.formatToKBM(((Long)data.get("37")), 2));

        if(data.containsKey("41"))
            quoteData.setHigh(data.get("41") == null ? "" : StringUtil.formatRoundNumber(data.get("41"), 3));
        if(data.containsKey("42"))
            quoteData.setLow(data.get("42") == null ? "" : StringUtil.formatRoundNumber(data.get("42"), 3));
        if(data.containsKey("55")){
            String result = StringUtil.formatRoundNumber(data.get("55"), 2,false);
            if(!TextUtils.isEmpty(result)){
                result = result+"%";
            }
            quoteData.setYield(result);
        }
        if(data.containsKey("43"))
            quoteData.setPeRatio(data.get("43") == null ? "" : StringUtil.formatToKBM(((Double) data.get("43")), 2));
        if(data.containsKey("38"))
            quoteData.setVolume(data.get("38") == null ? "" : StringUtil.formatToKBM(((Long) data.get("38")), 2));
        if(data.containsKey("319"))
            quoteData.setCodeType(QuoteUtils.getStringFromMap(data, "319"));

        // As in setReturnCodeData, a null suspend value becomes the text "null".
        if(data.containsKey("286"))
            quoteData.setSuspend(data.get("286")+"");

        // An AuctionIndicators value that is present but null leaves the VCM flag from any earlier
        // update.
        if(data.containsKey("422")){
            AuctionIndicators auctionIndicators = (AuctionIndicators) data.get("422");
            if(auctionIndicators != null){
                quoteData.setVcmIndicator(auctionIndicators.getAfternoonIndicator().isIndicator()||auctionIndicators.getMorningIndicator().isIndicator());
            }
        }

        //深股通标识
        if(data.containsKey("437"))
            quoteData.setCodeType4SZ_HK(QuoteUtils.getStringFromMap(data, "437"));
    }
}
