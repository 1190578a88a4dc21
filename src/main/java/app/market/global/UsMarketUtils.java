/*
 * Holds US-market state and helpers: the current trade-status key, the parsed market status and
 * the last update time, all kept in static fields. sendTradeStatus requests the status, stores it
 * through setTradeStatus and handleTime, and signals the given Handler. handUSRemark then reads
 * that shared state to fill the static header views of TabbedSubMenuFragment.
 * sendTradeStatusSpecific requests the same data but only hands the value to a callback. The
 * remaining methods build request filters, reformat times and copy numbered quote fields into a
 * QuoteData.
 */
package app.market.global;

import app.quote.DataRequests;
import app.url.UsUrl;
import app.quote2.QuoteData;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UsMarketUtils {
    /**
     * Both formats are static and shared by every caller; formatTime parses with the first and
     * prints with the second.
     */
    private static final SimpleDateFormat fullDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static final SimpleDateFormat shortDateFormat = StringUtil.getSimpleDateFormat("MM-dd HH:mm");

    public static String usStatusKey = "";
    public static UsMarketStatus marketStatus = UsMarketStatus.UNKNOWN;

    public static String lastUpdateTime = "";


    /**
     * Reformats a day/month/year hour:minute string to month-day hour:minute, dropping the year.
     * Empty input gives "". If parsing fails, the input is returned unchanged after the stack
     * trace is printed. DateFormat.parse(String) ignores text after the matched part, so trailing
     * tokens are dropped from the result.
     */
    public static String formatTime(String date) {
        if (StringUtil.isEmpty(date)) {
            return "";
        }
        try {
            final Date format = fullDateFormat.parse(date);
            return shortDateFormat.format(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Joins the fixed exchange terms and any extra terms with "|" and wraps the result in
     * parentheses. For example, getFilters("x") returns the six fixed terms followed by "|x"
     * inside "(" and ")". Passing nothing yields just the fixed terms.
     */
    public static String getFilters(String... addFilters) {
        StringBuilder addFilter = new StringBuilder("451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX");
        if (addFilters != null) {
            for (String filter : addFilters) {
                addFilter.append("|").append(filter);
            }
        }

        return "(" + addFilter + ")";
    }

    /**
     * An unrecognised key shows as "--"; any other key shows its status string resource.
     */
    public static String getUsStatus(String key) {
        final UsMarketStatus usMarketStatus = UsMarketStatus.fromKey(key);
        if (usMarketStatus == UsMarketStatus.UNKNOWN) {
            return "--";
        }
        return CommonUtils.getString(usMarketStatus.getStringRes());

    }

    /**
     * The header views are static fields that may be null, so each is checked before use. In real
     * time, the left text shows only the status. Otherwise it is prefixed by one of two tip
     * strings, chosen by ConfigurationUtils.isUSQuoteTypeRT(), and followed by lastUpdateTime.
     */
    public static void handUSRemark(boolean isRealTime) {
        if (TabbedSubMenuFragment.topLayout != null) {
            TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
        }


        if (isRealTime) {
            if (TabbedSubMenuFragment.leftText != null) {
                TabbedSubMenuFragment.leftText.setVisibility(View.VISIBLE);
                TabbedSubMenuFragment.leftText.setText(UsMarketUtils.getUsStatus(usStatusKey));
            }

        } else {
            if (TabbedSubMenuFragment.leftText != null) {
                TabbedSubMenuFragment.leftText.setVisibility(View.VISIBLE);

                String quoteType =
                        ConfigurationUtils.isUSQuoteTypeRT() ?
                                CommonUtils.getString(R.string.com_talrotia_tip_last_update) : CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                TabbedSubMenuFragment.leftText.setText(quoteType + UsMarketUtils.getUsStatus(usStatusKey) + " " + UsMarketUtils.lastUpdateTime);
            }

        }
    }

    public static boolean isPreMarket() {
        return marketStatus == UsMarketStatus.PRE_MARKET;
    }


    public static void sendPrePostMarketContent(String filter, String code) {

        // Only the pre-market status sends a request. The key comes from the DL or non-DL constant
        // and has its domain replaced before it is sent for the code.
        switch (UsMarketStatus.fromKey(filter)) {
            case PRE_MARKET:

                String filters = (ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentPreDlKey : RequestCommand.contentPreKey);
                filters = UsUrl.MarketPreUs.INSTANCE.getReplacedDomain(filters);
                RequestCommand.sendQuoteRequestBmp(null,
                        filters,
                        code,
                        "");
                break;
        }
    }

    public static void sendTradeStatus(Handler reFreshHandle) {
        DataRequests.requestUSTradeStatus(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // Every quote coded "US" that carries field 302 updates the shared status and
                // posts message 11113. A queue with several such entries therefore signals several
                // times, and the last one wins.
                if (queue.size() > 0) {
                    for (QuoteStruct quote : queue.getQueue()) {
                        if ("US".equals(quote.getCode())) {
                            if (!quote.getFieldValueMap().containsKey("302")) {
                                continue;
                            }
                            UsMarketUtils.setTradeStatus(QuoteUtils.getStringFromMap(quote.getFieldValueMap(), "302"));

                            reFreshHandle.sendEmptyMessage(11113);
                        }
                    }

                }
            }

            @Override
            public void handleTime(String[] time) {
                // time[1] is kept only when at least two entries arrive. If it has three or more
                // space-separated tokens, the third is appended after the reformatted value. For
                // example, "A B C" becomes formatTime("A B C") + " C".
                if (time != null && time.length > 1) {
                    lastUpdateTime = time[1];
                    String timepart2 = "";

                    if (lastUpdateTime != null) {
                        String[] timeSplit = lastUpdateTime.split(" ");
                        if (timeSplit.length > 2) {
                            //给日期添加
                            timepart2 = lastUpdateTime.split(" ")[2];
                        }
                    }
                    UsMarketUtils.lastUpdateTime = formatTime(UsMarketUtils.lastUpdateTime) + " " + timepart2;
                }
            }

            @Override
            public void errorResponse() {

            }
        });
    }

    public static void sendTradeStatusSpecific(TradeStatusCallback callback) {
        DataRequests.requestUSTradeStatus(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if (queue.size() > 0) {
                    for (QuoteStruct quote : queue.getQueue()) {
                        // Only the first "US" quote carrying field 302 is reported, and the loop
                        // stops there. A null or empty value is passed on as "". If no such quote
                        // arrives, neither callback method runs.
                        if ("US".equals(quote.getCode()) && quote.getFieldValueMap().containsKey("302")) {
                            String tradeStatus = QuoteUtils.getStringFromMap(quote.getFieldValueMap(), "302");
                            callback.onSuccess(TextUtils.isEmpty(tradeStatus) ? "" : tradeStatus);
                            break;
                        }
                    }
                }
            }

            @Override
            public void handleTime(String[] time) {
            }

            @Override
            public void errorResponse() {
                callback.onError();
            }
        });
    }

    /**
     * Copies each numbered field present in fieldObj into r, formatting prices, changes and
     * percentages as it goes; absent keys leave r's values untouched. Any exception is printed and
     * swallowed, so fields set before the failure stay set.
     */
    public static void setReturnCodeData(String code, QuoteData r, Map<String, Object> fieldObj) {
        if (r == null || fieldObj == null) {
            return;
        }
        try {
            r.setCode(code);
            if (fieldObj.containsKey("4"))
                r.setName(QuoteUtils.getStringFromMap(fieldObj, "4"));
            if (fieldObj.containsKey("9"))
                r.setMthHigh(QuoteUtils.formatUsPrice((fieldObj.get("9"))));
            if (fieldObj.containsKey("10"))
                r.setMthLow(QuoteUtils.formatUsPrice((fieldObj.get("10"))));
            if (fieldObj.containsKey("11"))
                r.setWkHigh52(QuoteUtils.formatUsPrice((fieldObj.get("11"))));
            if (fieldObj.containsKey("12"))
                r.setWkLow52(QuoteUtils.formatUsPrice((fieldObj.get("12"))));
            if (fieldObj.containsKey("49"))
                r.setPrvClose(QuoteUtils.formatUsPrice((fieldObj.get("49"))));
            if (fieldObj.containsKey("34"))
                r.setNominal(QuoteUtils.formatUsPrice((fieldObj.get("34"))));
            if (fieldObj.containsKey("41"))
                r.setHigh(QuoteUtils.formatUsPrice((fieldObj.get("41"))));
            if (fieldObj.containsKey("42"))
                r.setLow(QuoteUtils.formatUsPrice((fieldObj.get("42"))));
            if (fieldObj.containsKey("40"))
                r.setChg(QuoteUtils.formatUsChg((fieldObj.get("40"))));
            if (fieldObj.containsKey("36"))
                r.setChgPercent(StringUtil.formatChgPer(fieldObj.get("36"), 2, true));
            if (fieldObj.containsKey("286"))
                r.setSuspend(QuoteUtils.getStringFromMap(fieldObj, "286"));
            if (fieldObj.containsKey("223"))
                r.setEvent(QuoteUtils.getStringFromMap(fieldObj, "223"));
            // Field 451 chooses which field supplies the status: "NASDAQ" reads field 470, and any
            // other value reads field 471.
            if (fieldObj.containsKey("451"))
                r.setFin_status(QuoteUtils.getStringFromMap(fieldObj, "NASDAQ".equals(QuoteUtils.getStringFromMap(fieldObj, "451")) ? "470" : "471"));
            if (fieldObj.containsKey("477"))
                r.setPreNominal(QuoteUtils.formatUsPrice(fieldObj.get("477")));
            if (fieldObj.containsKey("478"))
                r.setPreChg(QuoteUtils.formatUsChg(fieldObj.get("478")));
            if (fieldObj.containsKey("479"))
                r.setPreChgPercent(StringUtil.formatChgPer(fieldObj.get("479"), 2, true));
            if (fieldObj.containsKey("474"))
                r.setPreHigh(QuoteUtils.formatUsPrice(fieldObj.get("474")));
            if (fieldObj.containsKey("475"))
                r.setPreLow(QuoteUtils.formatUsPrice(fieldObj.get("475")));
            if (fieldObj.containsKey("485"))
                r.setPreTurnover(fieldObj.get("485") == null ? "" : StringUtil.formatToKBM(StringUtil.parseToLongObject(fieldObj.get("485")), 2));
            if (fieldObj.containsKey("467"))
                r.setPreVolume(StringUtil.formatToKBMVolume(StringUtil.parseToLongObject(fieldObj.get("467")), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the raw key for display and its parsed form for isPreMarket(); both are updated
     * together.
     */
    public static void setTradeStatus(String tradeStatus) {
        usStatusKey = tradeStatus;
        marketStatus = UsMarketStatus.fromKey(tradeStatus);
    }


    public static boolean isPreMarket(String preStatus) {
        return UsMarketStatus.fromKey(preStatus) == UsMarketStatus.PRE_MARKET;
    }


    public interface TradeStatusCallback {
        void onSuccess(String us_trade_status);

        void onError();
    }
}
