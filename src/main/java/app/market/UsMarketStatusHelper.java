/*
 * Keeps the US market session status and the trade-time text in static fields, and builds the
 * related display text and request filter. The two send methods request the trade status. Their
 * callbacks parse field 302 of the entry coded US into a UsMarketStatus through setUsMarketStatus
 * and reformat the time text. They then either message a Handler or call a MarketStatusCallback.
 * The status checks, handUSRemark and getUsMarketStatusString all read that shared status, so they
 * report UNKNOWN until a response arrives. setReturnCodeData separately copies formatted fields
 * from a quote value map into a QuoteData.
 */
package app.market;

import android.os.Handler;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UsMarketStatusHelper {

    public static final SimpleDateFormat fullDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat shortDateFormat = StringUtil.getSimpleDateFormat("MM-dd HH:mm");

    /**
     * Starts as UNKNOWN; within this class it changes only through the setUsMarketStatus
     * overloads.
     */
    public static UsMarketStatus usMarketStatus = UsMarketStatus.UNKNOWN;
    /**
     * Holds the reformatted time plus zone from the last handleTime call, and stays empty until
     * then.
     */
    public static String tradeTimeText = "";

    /**
     * Converts dd/MM/yyyy HH:mm text to MM-dd HH:mm. Empty input gives an empty string, and
     * unparseable input is returned unchanged. DateFormat.parse reads from the start and may leave
     * trailing text unread, so a trailing zone token does not stop parsing but is dropped from the
     * output.
     */
    public static String formatTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        try {
            Date date = fullDateFormat.parse(time);
            return shortDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Wraps the six fixed 451 terms in parentheses, with each extra argument appended after a bar,
     * so getFilters("a", "b") ends with |a|b). An explicit null array adds nothing.
     */
    public static String getFilters(String... nums) {
        StringBuilder filter = new StringBuilder("451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX");
        if (nums != null) {
            for (String s : nums) {
                filter.append("|").append(s);
            }
        }
        return "(" + filter + ")";
    }

    public static UsMarketStatus getUsMarketStatus() {
        return usMarketStatus;
    }

    public static String getUsMarketStatusString() {
        // UNKNOWN is shown as -- instead of a string resource.
        return usMarketStatus == UsMarketStatus.UNKNOWN ? "--"
                : CommonUtils.getString(usMarketStatus.getStringRes());
    }

    public static void handUSRemark(boolean isRealTime) {
        // The bottom layout is shown in both modes. Each title branch also checks centerTitle for
        // null, so nothing is written when it is absent.
        if (SubMenuFragment.bottomLayout != null) SubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
        if (isRealTime && SubMenuFragment.centerTitle != null) {
            SubMenuFragment.centerTitle.setVisibility(View.VISIBLE);
            SubMenuFragment.centerTitle.setText(getUsMarketStatusString());
        } else if (SubMenuFragment.centerTitle != null) {
            SubMenuFragment.centerTitle.setVisibility(View.VISIBLE);
            // The non-real-time text is the tip picked by ConfigurationUtils.isUSQuoteTypeRT, then
            // the status, a space and tradeTimeText. It therefore shows no time until handleTime
            // has run.
            String tip_lastUpdate = CommonUtils.getString(ConfigurationUtils.isUSQuoteTypeRT() ? R.string.com_talrotia_tip_last_update : R.string.com_talrotia_tip_dl15);
            SubMenuFragment.centerTitle.setText(tip_lastUpdate + getUsMarketStatusString() + " " + tradeTimeText);
        }
    }

    public static boolean isOvernightMarket() {
        return usMarketStatus == UsMarketStatus.OVERNIGHT;
    }

    public static boolean isOvernightOrPreMarket() {
        // Unlike isPreMarket, this delegates to the status's own isPreMarket check rather than
        // testing for PRE_MARKET alone.
        return usMarketStatus.isPreMarket();
    }

    public static boolean isPostMarket() {
        return usMarketStatus.isPostMarket();
    }

    public static boolean isPreMarket() {
        return usMarketStatus == UsMarketStatus.PRE_MARKET;
    }

    public static void sendTradeStatus(Handler handler) {
        // Errors are ignored here; the status changes only when data arrives.
        DataRequests.requestUSTradeStatus(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {

            }

            @Override
            public void handleQuoteData(QuoteQueue queue){
                if (queue.size() <= 0) return;
                // No break: every entry coded US that carries 302 updates the status and sends
                // message 11113, so one queue can send it more than once.
                for (QuoteStruct data : queue.getQueue()) {
                    if (!"US".equals(data.getCode()) || !data.getFieldValueMap().containsKey("302")) continue;

                    String state = QuoteUtils.getStringFromMap(data.getFieldValueMap(), "302");
                    setUsMarketStatus(state);

                    handler.sendEmptyMessage(11113);
                }
            }

            @Override
            public void handleTime(String[] arr){
                // Needs at least two elements, and arr[1] is taken as the time text. The zone is
                // the third space-separated token, read before formatTime rewrites the text, and
                // appended after a space. When there is no zone, a trailing space is left.
                if(arr != null && arr.length > 1) {
                    tradeTimeText = arr[1];
                    String timezone = "";
                    if(tradeTimeText != null){
                        String[] arr2 = tradeTimeText.split(" ");
                        if(arr2.length > 2){
                            timezone = tradeTimeText.split(" ")[2];
                        }
                    }
                    tradeTimeText = formatTime(tradeTimeText)+" "+timezone;
                }
            }
        });
    }

    /**
     * Works like sendTradeStatus but reports through the callback: onError on a failed request,
     * and onSuccess for the first matching entry only. An empty queue, or one without a US entry
     * carrying 302, calls neither.
     */
    public static void sendTradeStatusSpecific(final MarketStatusCallback callback) {
        DataRequests.requestUSTradeStatus(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
                callback.onError();
            }

            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if (queue.size() <= 0) return;
                for (QuoteStruct data : queue.getQueue()) {
                    if (!"US".equals(data.getCode()) || !data.getFieldValueMap().containsKey("302")) continue;

                    String state = QuoteUtils.getStringFromMap(data.getFieldValueMap(), "302");
                    // The status is parsed once, and the same value is both stored and passed to
                    // the callback.
                    UsMarketStatus status = UsMarketStatus.fromKey(state);
                    setUsMarketStatus(status);

                    callback.onSuccess(status);

                    break;
                }
            }

            @Override
            public void handleTime(String[] arr){
                // Same time handling as in sendTradeStatus.
                if(arr != null && arr.length > 1) {
                    tradeTimeText = arr[1];
                    String timezone = "";
                    if(tradeTimeText != null){
                        String[] arr2 = tradeTimeText.split(" ");
                        if(arr2.length > 2){
                            timezone = tradeTimeText.split(" ")[2];
                        }
                    }
                    tradeTimeText = formatTime(tradeTimeText)+" "+timezone;
                }
            }
        });
    }

    /**
     * Copies each recognised key present in valueMap into data, formatting prices, changes,
     * percentages, turnover and volume; absent keys leave the matching fields unchanged. A null
     * data or map returns without touching data. Any exception stops the remaining keys, keeps
     * those already set, and is only printed.
     */
    public static void setReturnCodeData(String code, QuoteData data, Map<String, Object> valueMap) {
        if (data == null || valueMap == null) return;
        try {
            data.setCode(code);

            if (valueMap.containsKey("4")) data.setName(QuoteUtils.getStringFromMap(valueMap, "4"));

            if (valueMap.containsKey("9")) data.setMthHigh(QuoteUtils.formatUsPrice(valueMap.get("9")));

            if (valueMap.containsKey("10")) data.setMthLow(QuoteUtils.formatUsPrice(valueMap.get("10")));
            if (valueMap.containsKey("11")) data.setWkHigh52(QuoteUtils.formatUsPrice(valueMap.get("11")));
            if (valueMap.containsKey("12")) data.setWkLow52(QuoteUtils.formatUsPrice(valueMap.get("12")));

            if (valueMap.containsKey("49")) data.setPrvClose(QuoteUtils.formatUsPrice(valueMap.get("49")));

            if (valueMap.containsKey("34")) data.setNominal(QuoteUtils.formatUsPrice(valueMap.get("34")));
            if (valueMap.containsKey("41")) data.setHigh(QuoteUtils.formatUsPrice(valueMap.get("41")));
            if (valueMap.containsKey("42")) data.setLow(QuoteUtils.formatUsPrice(valueMap.get("42")));

            if (valueMap.containsKey("40")) data.setChg(QuoteUtils.formatUsChg(valueMap.get("40")));

            if (valueMap.containsKey("36"))
                data.setChgPercent(StringUtil.formatChgPer(valueMap.get("36"), 2, true));

            if (valueMap.containsKey("286")) data.setSuspend(QuoteUtils.getStringFromMap(valueMap, "286"));
            if (valueMap.containsKey("223")) data.setEvent(QuoteUtils.getStringFromMap(valueMap, "223"));

            if (valueMap.containsKey("451")) {
                String exchange = QuoteUtils.getStringFromMap(valueMap, "451");
                // The 451 value picks where the status is read from: NASDAQ reads key 470, and any
                // other exchange reads key 471.
                data.setFin_status(QuoteUtils.getStringFromMap(valueMap, "NASDAQ".equals(exchange) ? "470" : "471"));
            }

            if (valueMap.containsKey("477")) {
                data.setPreNominal(QuoteUtils.formatUsPrice(valueMap.get("477")));
            }
            if (valueMap.containsKey("478")) {
                data.setPreChg(QuoteUtils.formatUsChg(valueMap.get("478")));
            }
            if (valueMap.containsKey("479")) {
                data.setPreChgPercent(StringUtil.formatChgPer(valueMap.get("479"), 2, true));
            }
            if (valueMap.containsKey("474")) {
                data.setPreHigh(QuoteUtils.formatUsPrice(valueMap.get("474")));
            }
            if (valueMap.containsKey("475")) {
                data.setPreLow(QuoteUtils.formatUsPrice(valueMap.get("475")));
            }
            if (valueMap.containsKey("485")) {
                // A null turnover value becomes an empty string instead of being formatted.
                String turnover = valueMap.get("485") == null ? "" : StringUtil.formatToKBM(StringUtil.parseToLongObject(valueMap.get("485")), 2);
                data.setPreTurnover(turnover);
            }
            if (valueMap.containsKey("467")) {
                String volume = StringUtil.formatToKBMVolume(StringUtil.parseToLongObject(valueMap.get("467")), 2);
                data.setPreVolume(volume);
            }

            if (valueMap.containsKey("494")) {
                data.setPostNominal(QuoteUtils.formatUsPrice(valueMap.get("494")));
            }
            if (valueMap.containsKey("495")) {
                data.setPostChg(QuoteUtils.formatUsChg(valueMap.get("495")));
            }
            if (valueMap.containsKey("496")) {
                data.setPostChgPercent(StringUtil.formatChgPer(valueMap.get("496"), 2, true));
            }
            if (valueMap.containsKey("491")) {
                data.setPostHigh(QuoteUtils.formatUsPrice(valueMap.get("491")));
            }
            if (valueMap.containsKey("492")) {
                data.setPostLow(QuoteUtils.formatUsPrice(valueMap.get("492")));
            }
            if (valueMap.containsKey("502")) {
                String turnover = valueMap.get("502") == null ? "" : StringUtil.formatToKBM(StringUtil.parseToLongObject(valueMap.get("502")), 2);
                data.setPostTurnover(turnover);
            }
            if (valueMap.containsKey("468")) {
                String volume = StringUtil.formatToKBMVolume(StringUtil.parseToLongObject(valueMap.get("468")), 2);
                data.setPostVolume(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the key with UsMarketStatus.fromKey and logs the result; the other overload stores a
     * value that is already parsed.
     */
    public static void setUsMarketStatus(String state) {
        usMarketStatus = UsMarketStatus.fromKey(state);
        Logger.i("setUsMarketStatus to %s", usMarketStatus);
    }

    public static void setUsMarketStatus(UsMarketStatus state) {
        usMarketStatus = state;
        Logger.i("setUsMarketStatus to %s", usMarketStatus);
    }

    /**
     * Used by sendTradeStatusSpecific. onSuccess runs after the shared status has been updated.
     */
    public interface MarketStatusCallback {
        void onSuccess(UsMarketStatus status);

        void onError();
    }
}
