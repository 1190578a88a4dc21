/*
 * Static helpers for the quote screens. They rewrite date strings from one fixed pattern to
 * another, format US prices and price changes with decimals chosen by size, and read theme colours
 * for rises, falls and buy/sell shares. They also size a four-part buy/sell bar, fill a pie chart,
 * cut long code lists down to the rows near a list's visible window, and build the argument bundle
 * for the order screen. Mutable static fields carry state between screens: the code list and index
 * set by InitQuoteData, the pending industry jump, and one lazily created RtData whose setCode
 * wipes the earlier stock's data. The colour, popup and layout helpers read
 * CommonUtils.currentActivity, so they need a live activity. SimpleDateFormat is not thread-safe,
 * and the format fields are shared statics, so the formatting methods belong on one thread.
 */
package com.dorravio.android.talrotia.screen.quote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.futures.data.AuctionSession;
import app.futures.data.AuctionIndicators;
import app.futures.data.AuctionPercent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.core.AppFacade;
import logging.Logger;

public class QuoteUtils {

    public static boolean needRt = false;
    /**
     * needRtMenu and needRtQuote are always written together by configNeedRt, and only while the
     * current code type is 0.
     */
    public static boolean needRtMenu = false;
    public static boolean needRtQuote = false;
    /** Whether the quote page's extra field grid is open; shared by every QuoteDetailPanel. */
    public static boolean isExpanded = false;
    /**
     * Created on the first getRtData call and reused after that; calling setCode on it clears the
     * previous stock's data.
     */
    private static RtData rtData;
    public static boolean quoteFlag = false;
    public static String quoteValue;
    public static boolean refreshFlag = false;
    public static String refreshValue;
    public static String lv2Code;
    /**
     * Each formatTime-style method parses with one of these patterns and writes with another. For
     * example, formatTime reads dd/MM/yyyy HH:mm and writes yyyy-MM-dd HH:mm.
     */
    private static SimpleDateFormat dateTimeFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat isoDateTimeFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat dateTimeFormatAlt = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat shortDateTimeFormat = StringUtil.getSimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat dayFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat isoDayFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat slashDayFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat monthFormat = StringUtil.getSimpleDateFormat("yyyy-MM");
    /**
     * getEventHK returns this value in place of the given code when the event date matches
     * TradeDayUtil.getToday_HK().
     */
    private static String hkIpoCode = "HK_IPO";
    /**
     * InitQuoteData fills this list. quoteIndex is the opened code's position in it, or -1 when
     * the code is absent or went through the search-code path.
     */
    public static List<String> quoteCodes = new ArrayList<>();
    public static int quoteIndex = -1;
    /**
     * Set with pendingIndustryCode when a screen asks the industry page to open on one industry;
     * the industry page takes the code once and clears the flag.
     */
    public static boolean pendingIndustryJump = false;
    public static String pendingIndustryCode;

    /**
     * Annotation type used only as a holder for status constants; isUSPreStatus and
     * isUsPrePostStatus compare against PRE and POST.
     */
    @Keep
    public @interface USMarketStatus {
        String EMPTY = "";
        String NOT_OPEN = "N";
        String OPEN = "O";
        String CLOSE = "C";
        String PRE = "R";
        String POST = "P";
    }

    /**
     * Records the codes the user can page through and where the opened code sits among them. An
     * empty or null code returns before anything is cleared, so the earlier list and index stay as
     * they were.
     */
    public static void InitQuoteData(List<String> list, String code) {
        if (TextUtils.isEmpty(code))
            return;
        quoteCodes.clear();
        // A code without a dot, with the HK quote type set to RT and a user count other than "0",
        // goes to CommonUtils.setSearchCode. The list stays empty and the index becomes -1.
        if (!code.contains(".") && ConfigurationUtils.isHkQuoteTypeRT() && !"0".equals(CommonUtils.getUserCount())) {
            // hk code type in custom quote
            CommonUtils.setSearchCode(code);
            quoteIndex = -1;
        } else {
            // The caller's list is copied into quoteCodes, so later changes to the caller's list
            // don't reach it; indexOf gives -1 when the code is not in the list.
            if (list != null)
                quoteCodes.addAll(list);
            quoteIndex = quoteCodes.indexOf(code);
        }
    }

    /**
     * Returns 0 for null or empty text; any other text goes to StringUtil.parseDouble, which
     * decides the result for non-numeric text.
     */
    public static double checkData(String data) {
        if (!TextUtils.isEmpty(data))
            return StringUtil.parseDouble(data);
        return 0.0d;
    }

    /**
     * Only counts as triggered when all three strings are non-empty. Returns the trigger state
     * and, when a view is given, paints it to match.
     */
    public static boolean checkHighShortSellTrigger(TransTextView v, String shortSellProportion, String last, String volume) {
        boolean isTrigger = false;
        if (!TextUtils.isEmpty(shortSellProportion) && !TextUtils.isEmpty(last) && !TextUtils.isEmpty(volume)) {
            double shortSellProportionDb = StringUtil.parseDouble(shortSellProportion);
            double lastDb = StringUtil.parseDouble(last);
            double volumeDb = StringUtil.parseDouble(volume);
            // All three tests must pass. With proportion 3E07, last 1E07 and volume 25 this is
            // true; with the same values and volume 20 it is false, because the volume test is
            // strict.
            isTrigger = (shortSellProportionDb > lastDb && volumeDb > 20.0
                    && shortSellProportionDb > 2E07);
        }
        if (v != null) {
            int color = CommonUtils.getColor(R.color.com_talrotia_red);
            if (!isTrigger) {
                // Without a trigger the text takes the theme's quote-data colour, or -1 if the
                // attribute is missing. recycle must follow getColor because it hands the
                // TypedArray back.
                TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_quote_data_text});
                color = a.getColor(0, -1);
                a.recycle();
		    }
		    v.setTextColor(color);
        }
        return isTrigger;
    }

    /**
     * Does nothing unless the current code type is 0. The flags become true only when isRt is true
     * and the user count is not the string "0".
     */
    public static void configNeedRt(boolean isRt) {
        if (CommonUtils.getCurrentCodeType() == 0) {
            boolean isNeedRtMenu = isRt && !"0".equals(CommonUtils.getUserCount());
            needRtMenu = isNeedRtMenu;
            needRtQuote = isNeedRtMenu;
            Logger.i("configNeedRt isNeedRtMenu: %s", isNeedRtMenu);
        }
    }

    /**
     * Returns null for a null array; otherwise a new Vector holding the elements in order, null
     * elements included.
     */
    public static List<String> convertArrayToList(String[] data) {
        if (data == null)
            return null;
        List<String> list = new Vector<>();
        for (String aData : data) {
            list.add(aData);
        }
        return list;
    }

    /**
     * order is a regular expression for String.split, so separators such as "|" or "." need
     * escaping. split drops trailing empty pieces, and a null or empty source gives an empty list.
     */
    public static List<String> convertStringToList(String source, String order) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(source)) {
            String[] sources = source.split(order);
            for (String s : sources) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Works on a copy of the list, so stringList must not be null (the copy constructor throws).
     * ["a", "b"] gives "a,b" and an empty list gives "".
     */
    public static String convertToString(List<String> stringList) {
        StringBuilder buffer = new StringBuilder();
        List<String> tempList = new ArrayList<>(stringList);
        for(String string : tempList){
            buffer.append(string);
            buffer.append(",");
        }
        String string = buffer.toString();
        // Drops the single trailing comma added after the last element.
        if (!TextUtils.isEmpty(string)&&string.endsWith(","))
            buffer = new StringBuilder(buffer.substring(0, buffer.length() - 1));
        return buffer.toString();
    }

    /**
     * Joins with "|": ["00700", "00005"] becomes "00700|00005". A list holding one empty string
     * gives "", because the lone "|" is cut off. A null list throws in the loop.
     */
    public static String convertToStringWithSome(List<String> codes) {
        String joined="";
        for (String code : codes) {
            joined += code + "|";
        }
        if (!TextUtils.isEmpty(joined)&&joined.endsWith("|"))
            return joined.substring(0, joined.length()-1);
        return joined;
    }

    /**
     * Keeps only year and month: a dd/MM/yyyy input comes back as yyyy-MM. Empty input gives "--".
     * Unparseable input is returned unchanged after the stack trace is printed.
     */
    public static String formatAhDividendFinancialYear(String strDate) {
        if (StringUtil.isEmpty(strDate)) return "--";
        String formatTime = strDate;
        try {
            Date date = dayFormat.parse(strDate);
            formatTime = monthFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * A code with a dot keeps only what follows the first dot, so "SH.600000" gives "600000". A
     * code without a dot goes to StringUtil.formatCode with width 5, and null gives "".
     */
    public static String formatCodeByRealCode(String realCode) {
    	if(realCode == null){
    		return "";
    	}
        if (realCode.contains(".")) {
            return realCode.substring(realCode.indexOf(".") + 1);
        } else {
            return StringUtil.formatCode(realCode, 5);
        }
    }

    /**
     * Rewrites yyyy/MM/dd as yyyy-MM-dd. Empty input gives "--" and unparseable input comes back
     * unchanged.
     */
    public static String formatDividendTime(String strDate) {
        if (StringUtil.isEmpty(strDate)) return "--";
        String formatTime = strDate;
        try {
            Date date = slashDayFormat.parse(strDate);
            formatTime = isoDayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Fewer decimals as the value grows: below 100 it rounds to 3 places (12.3456), from 100 to
     * below 1000 to 2 places (512.345), from 1000 up to 0 places. Negative values give "".
     */
    public static String formatInlineWarrPrice(double num) {
        if (num < 0)
            return "";
        else if (num < 100)
            return StringUtil.formatRoundNumber(Double.valueOf(num), 3);
        else if (num < 1000)
            return StringUtil.formatRoundNumber(Double.valueOf(num), 2);
        else {
            return StringUtil.formatRoundNumber(Double.valueOf(num), 0);
        }
    }

    /**
     * Empty input gives "" here, while formatTime2 gives "--". Unparseable text is returned
     * unchanged.
     */
    public static String formatTime(String strDate) {
        if (StringUtil.isEmpty(strDate)) return "";
        String formatTime = strDate;
        try {
            Date date = dateTimeFormat.parse(strDate);
            formatTime = isoDateTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * parse reads only as much text as the pattern needs, so a dd/MM/yyyy HH:mm string also parses
     * here and its time part is dropped.
     */
    public static String formatTime2(String strDate) {
        if (StringUtil.isEmpty(strDate)) return "--";
        String formatTime = strDate;
        try {
            Date date = dayFormat.parse(strDate);
            formatTime = isoDayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Same input pattern as formatTime, but the output drops the year and keeps MM-dd HH:mm.
     */
    public static String formatTime4(String strDate) {
        if (StringUtil.isEmpty(strDate)) return "";
        String formatTime = strDate;
        try {
            Date date = dateTimeFormatAlt.parse(strDate);
            formatTime = shortDateTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Removes a leading minus, formats the size with formatUsPrice and puts the sign back.
     * Negative input keeps "-", a positive value gets "+", and zero or text that parses to the
     * default 0 gets no sign.
     */
    public static String formatUsChg(Object num) {
        if (num != null) {
            String chg = num.toString();
            boolean isMinus = chg.startsWith("-");
            if (isMinus) {
                chg = chg.substring(1);
            }
            return (isMinus ? "-" : StringUtil.parseDouble(chg, 0) > 0 ? "+" : "") + formatUsPrice(chg);
        }
        return "";
    }

    public static String formatUsField(Object num) {
        if (num != null) {
            String strNum = num.toString();
            double dNum = StringUtil.parseDouble(strNum);
            if (dNum < 100000) {
                return StringUtil.formatRoundNumber(strNum, 2);
            } else {
                return StringUtil.formatRoundNumber(strNum, 0);
            }
        }
        return "";
    }

    /**
     * Expands exponent forms first, so "1.2E-5" becomes "0.000012". Text BigDecimal can't read is
     * returned as is. Values below 100 keep at least 3 decimals without rounding longer ones;
     * values from 100 to below 100000 round to 3 places; larger values round to 0 places.
     */
    public static String formatUsPrice(Object num) {
        if (num != null) {
            String strNum = num.toString();
            String plainString = strNum;
            try {
                BigDecimal bm = new BigDecimal(strNum);
                plainString = bm.toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
                return strNum;
            }
            double dNum = StringUtil.parseDouble(plainString);
            // Negative values also take this branch, since any negative number is below 100.
            if (dNum < 100) {
                int index = plainString.indexOf(".");
                // length - index below 4 means at most 2 digits after the dot, so "1.5" is padded
                // through rounding to 3 places.
                if (index > 0 && plainString.length() - index < 4) {
                    return StringUtil.formatRoundNumber(plainString, 3);
                }
                // With 3 or more decimals the digits are kept exactly, not rounded. "1.234" comes
                // back unchanged because the loop below runs zero times.
                int lastIndex = plainString.length();
                if (index > 0) {
                    // Walks back from the end over trailing zeros but never past the 4th decimal,
                    // cutting at the last non-zero digit found. "0.123400" becomes "0.1234", and
                    // "0.000012" is kept whole because it ends in a non-zero digit.
                    for (int i = lastIndex; i > (index + 4); i--) {
                        char lastChar = plainString.charAt(i - 1);
                        if (lastChar != '0') {
                            lastIndex = i;
                            break;
                        }
                    }
                    CharSequence cs = plainString.subSequence(0, lastIndex);
                    return cs.toString();
                } else {
                    return StringUtil.formatRoundNumber(plainString, 3);
                }
            } else if (dNum < 100000) {
                return StringUtil.formatRoundNumber(plainString, 3);
            } else {
                return StringUtil.formatRoundNumber(plainString, 0);
            }
        }
        return "";
    }

    /**
     * Same sign handling as formatUsChg, but the size goes through formatUsQuotePrice, which has
     * different decimal rules.
     */
    public static String formatUsQuoteChg(Object num) {
        if (num != null) {
            String chg = num.toString();
            boolean isMinus = chg.startsWith("-");
            if (isMinus) {
                chg = chg.substring(1);
            }
            return (isMinus ? "-" : StringUtil.parseDouble(chg, 0) > 0 ? "+" : "") + formatUsQuotePrice(chg);
        }
        return "";
    }

    /**
     * Expands exponent forms with BigDecimal and returns unreadable text unchanged.
     */
    public static String formatUsQuotePrice(Object num) {
        if (num != null) {
            String strNum = num.toString();
            String plainString = strNum;
            try {
                BigDecimal bm = new BigDecimal(strNum);
                plainString = bm.toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
                return strNum;
            }
            double dNum = StringUtil.parseDouble(plainString);
            // Values below 1, negatives included, round to 3 places; all others round to 2.
            if (dNum < 1) {
                return StringUtil.formatRoundNumber(plainString, 3);
            } else {
                return StringUtil.formatRoundNumber(plainString, 2);
            }
        }
        return "";
    }

    /**
     * Reads key "315" as text and removes one trailing '2' if present, so "X2" gives "X". A
     * missing key gives "".
     */
    public static String getAEventFromMap(Map<String, Object> map) {
        String aEvent = getStringFromMap(map, "315");
        if (aEvent.length() > 0 && aEvent.charAt(aEvent.length() - 1) == '2') {
             aEvent = aEvent.substring(0, aEvent.length() - 1);
        }
        return aEvent;
    }

    /**
     * refreshTime[1] holds comma-separated times, so the array needs at least two slots. A null
     * array or null second slot gives "".
     */
    public static String getAllRefreshTime(String[] refreshTime, String marketType) {
        String allRefreshTime = "";
        String[] times;
        if (refreshTime != null && refreshTime[1] != null) {
            times = refreshTime[1].split(",");
        } else {
            return allRefreshTime;
        }
        if (times.length != 0) {
            // A single entry is formatted whatever the market is.
            if (times.length == 1) {
                allRefreshTime = times[0];
                allRefreshTime = formatTime(allRefreshTime);
            } else {
                // With several entries the market picks the slot: HK takes index 0, SH index 1, SZ
                // index 2. Any other market leaves "", which formatTime returns as "". marketType
                // must not be null here.
                if (marketType.equals("HK")) {
                    allRefreshTime = times[0];
                } else if (marketType.equals("SH")) {
                    allRefreshTime = times[1];
                } else if (marketType.equals("SZ")) {
                    allRefreshTime = times[2];
                }
                allRefreshTime = formatTime(allRefreshTime);
            }
        }
        return allRefreshTime;
    }

    /**
     * q must not be null. Missing theme attributes give -1.
     */
    public static int getColorByUpDown(Number q) {
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down,
                R.attr.com_talrotia_list_price_unchange});
        @ColorInt int upColor = a.getColor(0, -1);
        @ColorInt int downColor = a.getColor(1, -1);
        @ColorInt int unchColor = a.getColor(2, -1);
        a.recycle();
        int color = unchColor;
        // With upDownColor 0 a rise takes the up colour and a fall the down colour; with 1 they
        // swap. Zero, and any other setting value, keep the unchanged colour.
        if (q.doubleValue() > 0) {
            switch (SettingLibHelper.upDownColor) {
                case 0:
                    color = upColor;
                    break;
                case 1:
                    color = downColor;
                    break;
            }
        } else if (q.doubleValue() < 0) {
            switch (SettingLibHelper.upDownColor) {
                case 0:
                    color = downColor;
                    break;
                case 1:
                    color = upColor;
                    break;
            }
        }
        return color;
    }

    /**
     * convert currency to short word
     */
    public static String getCurrencyFromMap(Map<String, Object> maps, String key) {
        // Removes every "()" from the stored text. A missing key or null value gives "". A null
        // map or a non-String value throws inside the try, and the catch also ends in "".
        try {
            if (maps.get(key) == null)
                return "";
            return ((String)maps.get(key)).replace("()", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rewrites a MM/dd/yyyy date as yyyyMMdd by reusing the same formatter with a new pattern. If
     * parsing fails, dateStr keeps its original form and matches only if it already equals today's
     * value.
     */
    public static String getEventHK(String code, String dateStr) {
        String event = code;
        if (!TextUtils.isEmpty(dateStr)) {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
            try {
                Date date = sdf.parse(dateStr);
                sdf.applyPattern("yyyyMMdd");
                dateStr = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // On a match the event becomes hkIpoCode; otherwise, and for an empty date, the given
            // code is returned.
            if (dateStr.equals(TradeDayUtil.getToday_HK()))
                event = hkIpoCode;
        }
        return event;
    }

    /**
     * Picks the market whose entry in refreshTime[1] has the latest date, then formats that entry
     * through getAllRefreshTime. An empty market defaults to HK first.
     */
    public static String getLatestRefreshTime(String[] refreshTime, String marketType) {
        if (StringUtil.isEmpty(marketType)) {
            marketType = "HK";
        }
        Date[] dates = new Date[3];
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String[] times;
        try {
            // Expects three comma-separated entries. With fewer, or any parse failure, the catch
            // leaves marketType as passed, or HK when it was empty. The pattern has no time, so
            // only the day part is compared.
            times = refreshTime[1].split(",");
            dates[0] = format.parse(times[0]);
            dates[1] = format.parse(times[1]);
            dates[2] = format.parse(times[2]);
            /* Get the latest time */
            if (dates[0].getTime() - dates[1].getTime() >= 0 && dates[0].getTime() - dates[2].getTime() >= 0) {
                // HK wins when its date is at least as late as both others, and SH wins a tie with
                // SZ. Dates of days 1, 3 and 2 pick SH.
                marketType = "HK";
            } else if (dates[1].getTime() - dates[2].getTime() >= 0) {
                marketType = "SH";
            } else {
                marketType = "SZ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getAllRefreshTime formats the chosen entry as dd/MM/yyyy HH:mm, so a date-only entry
        // fails to parse there and comes back unchanged.
        return getAllRefreshTime(refreshTime, marketType);
    }

    /**
     * Falls back to prevClose when nominal is null or empty, and to "" when prevClose is null too.
     */
    public static String getNominalText(String nominal, String prevClose) {
        return TextUtils.isEmpty(nominal) ? prevClose == null ? "" : prevClose : nominal;
    }

    /**
     * Four theme colours in the order of the four description views in updateBuySellPieChart; a
     * missing attribute gives -1.
     */
    public static int[] getPieChartColors(){
        int[] chartColors;
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_sell_bg1, R.attr.com_talrotia_sell_bg2,
                R.attr.com_talrotia_buy_bg2, R.attr.com_talrotia_buy_bg1});
        @ColorInt int sellBg = a.getColor(0, -1);
        @ColorInt int sellShortBg = a.getColor(1, -1);
        @ColorInt int buyBg = a.getColor(2, -1);
        @ColorInt int buyShortBg = a.getColor(3, -1);
        a.recycle();
        // Under RED_UP the buy colours come first; otherwise the sell colours lead.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP)
            chartColors = new int[]{buyShortBg, buyBg, sellShortBg, sellBg};
        else
            chartColors = new int[]{sellBg, sellShortBg, buyBg, buyShortBg};
        return chartColors;
    }

    /**
     * Lazily creates the one shared holder, and every later call returns that same instance.
     */
    public static RtData getRtData() {
        if (rtData == null) {
            rtData = new RtData();
        }

        return rtData;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns a label that starts with a
     * space. Unparseable text gives "". A null date is not caught, because only ParseException is
     * handled.
     */
    public static String getShortSellDate(String date) {
        SimpleDateFormat df = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tempDate;
        try {
            tempDate = df.parse(date);
            int intHour = tempDate.getHours();
            int intMonth = tempDate.getMonth() + 1;
            int intDay = tempDate.getDate();
            String month;
            String day;
            if (intMonth < 10) {
                month = "0" + intMonth;
            } else {
                month = intMonth + "";
            }

            if (intDay < 10) {
                day = "0" + intDay;
            } else {
                day = intDay + "";
            }
            String label = "";
            // Hours before 13 give the localised AM text in brackets. Later hours give the
            // zero-padded day/month, so 15:00 on day 7 of month 3 gives " (07/03)".
            if (intHour < 13) {
                label += " ("+ CommonUtils.getString(R.string.com_talrotia_fid_am)+")";
            } else {
                label += " (" + day + "/" + month + ")";
            }
            return label;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return return empty string instead of null
     */
    public static String getStringFromMap(Map<String, Object> maps, String key) {
        // Any value becomes text through toString. A null map throws inside the try and is logged,
        // giving "" just like a missing key.
        try {
            if (maps.get(key) == null)
                return "";
            return maps.get(key).toString();
        } catch (Exception e) {
            Logger.w(e, "getStringFromMap %s failed", key);
            return "";
        }
    }

    /**
     * When the list contains more than threshold codes, returns the codes from
     * firstVisibleItem - 2 to lastVisibleItem + 2 (capped to the list range),
     * or the first 18 codes when the list is at its top or not laid out yet.
     * Otherwise returns the full list.
     */
    public static List<String> getTempListWithCache(AbsListView v, List<String> codes, int... threshold) {
        // A null list gives a new empty list; every other path below returns a new list except the
        // null-view case.
        List<String> nearbyCodes = new ArrayList<>();
        if (codes == null)
            return nearbyCodes;
        // Without a list view the caller's own list is returned, not a copy.
        if (v == null)
            return codes;
        int wantedSize;
        // The first vararg replaces the size limit. Without it the limit is 50 when updateType is
        // -1 and 20 otherwise.
        if (threshold != null && threshold.length > 0)
            wantedSize = threshold[0];
        else
            wantedSize = SettingLibHelper.updateType == -1 ? 50 : 20;
        int listSize = codes.size();
        if (listSize <= wantedSize) {
            nearbyCodes.addAll(codes);
            return nearbyCodes;
        }
        int firstVisibleItem = v.getFirstVisiblePosition();
        int lastVisibleItem = v.getLastVisiblePosition();
        // -1 means no rows are laid out yet.
        if (lastVisibleItem == -1) {
            int endPos = listSize <= 18 ? listSize : 18;
            nearbyCodes.addAll(codes.subList(0, endPos));
            return nearbyCodes;
        } 
        // A single visible row, or a list scrolled to its top, also takes the first 18 codes.
        if (firstVisibleItem == lastVisibleItem || firstVisibleItem == 0) {
            int endPos = listSize <= 18 ? listSize : 18;
            nearbyCodes.addAll(codes.subList(0, endPos));
            return nearbyCodes;
        } 
        // endPos is an inclusive index. With 100 codes and rows 30 to 40 visible, startPos is 28
        // and endPos 42, giving codes 28 through 42 (15 codes). With rows 95 to 99 visible, the
        // range is 93 through 99.
        int endPos = listSize - 1;
        int startPos = firstVisibleItem - 2;
        int lastResIndex = lastVisibleItem + 2;
        if (startPos <= 0) startPos = 0;
        if (lastResIndex < endPos) endPos = lastResIndex;
        if (listSize > endPos && startPos < endPos) {
            nearbyCodes.addAll(codes.subList(startPos, endPos + 1));
        } else if (listSize <= endPos && startPos < listSize) {
            nearbyCodes.addAll(codes.subList(startPos, listSize));
        }
        return nearbyCodes;
    }

    /**
     * When the list contains more than threshold codes, returns the codes from
     * firstVisiblePosition - 10 up to firstVisiblePosition + 20; otherwise the full list.
     */
    public static List<String> getTempListWithScreenCache(AbsListView v, List<String> codes, int... threshold) {
        // Unlike getTempListWithCache, this method never returns the caller's own list.
        List<String> nearbyCodes = new ArrayList<>();
        if (codes == null) {
            return nearbyCodes;
        }
        // A missing view gives an empty list here, where getTempListWithCache returns the whole
        // list.
        if (v == null) {
            return nearbyCodes;
        }
        int wantedSize;
        if (threshold != null && threshold.length > 0) {
            wantedSize = threshold[0];
        } else {
            wantedSize = SettingLibHelper.updateType == -1 ? 50 : 20;
        }

        int listSize = codes.size();
        if (listSize <= wantedSize) {
            nearbyCodes.addAll(codes);
            return nearbyCodes;
        }

        int firstVisibleItem = v.getFirstVisiblePosition();

        // The upper bound is exclusive and both ends are clamped. First visible row 5 in 100 codes
        // gives codes 0 to 24; first visible row 90 gives 80 to 99.
        nearbyCodes.addAll(codes.subList(Math.max(0, firstVisibleItem-10), Math.min(codes.size(), firstVisibleItem + 20)));


        return nearbyCodes;
    }

    /**
     * equalsIgnoreCase returns false for null, so a null status is not treated as pre-market.
     */
    public static boolean isUSPreStatus(String marketStatus) {
        return USMarketStatus.PRE.equalsIgnoreCase(marketStatus);
    }

    public static boolean isUsPrePostStatus(String marketStatus) {
        return isUSPreStatus(marketStatus) || USMarketStatus.POST.equalsIgnoreCase(marketStatus);
    }

    /**
     * Packs the order arguments into a Bundle. When logged in, it passes them to the common
     * activity for menu 2001. Otherwise it stores them in StockViewHelper.settingsArgs, sets
     * pendingTradeLogin and pendingMenuId, sets the search code and shows the login popup.
     */
    public static void openNewOrderWindow(String bidAsk, double price, String stockCode) {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putString("STOCK_CODE", stockCode);
        args.putString("BID_ASK", bidAsk);
        args.putBoolean("SET_NOMINAL_PRICE", false);
        args.putDouble("PRICE", price);
        args.putInt("QTY", 0);
        args.putString("ORDER_ACTION", "N");
        args.putInt("SRC", 2001);
        // stockCode must not be null. NEED_JUMPTO is 2 for SH. and SZ. codes, 1 for US. codes and
        // 0 for any other prefix.
        if (stockCode.startsWith("SH.") || stockCode.startsWith("SZ.")) {
            args.putInt("NEED_JUMPTO", 2);
        } else if (stockCode.startsWith("US.")) {
            args.putInt("NEED_JUMPTO", 1);
        } else
            args.putInt("NEED_JUMPTO", 0);
        intent.putExtras(args);
        StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_trade);
        if (AppFacade.isLoginOn()) {
            StockViewHelper.activityArgs = args;
            StockViewHelper.startCommonAct(2001);
        } else {
            // The lv2Code entry is added only when the main fragment is a StockQuoteFragment.
            if (CommonUtils.mainFragment instanceof StockQuoteFragment)
                args.putString("lv2Code", stockCode);
            StockViewHelper.settingsArgs = args;
            StockViewHelper.pendingTradeLogin = true;
            StockViewHelper.placeOrderLabel = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
            StockViewHelper.pendingMenuId = 2001;
            CommonUtils.setSearchCode(stockCode);
            AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
        }
    }


    /**
     * Keeps the first occurrence of each value in its original order and rewrites the given list
     * in place, returning that same list. ["a", "b", "a"] becomes ["a", "b"]. The list must be
     * non-null and modifiable.
     */
    public static List<String> removeDuplicate(List<String> list) {
        HashSet<String> seen = new HashSet<String>(list.size());
        List<String> unique = new ArrayList<>(list.size());
        for (String x : list) {
            if (seen.add(x)) {
                unique.add(x);
            }
        }
        list.clear();
        list.addAll(unique);
        return list;
    }

    /**
     * Builds the full-screen popup on first use and toggles it on every call: a showing popup is
     * dismissed, a hidden one is centred in parent's window. Callers must keep the returned
     * instance and pass it back, or a new popup is built each time.
     */
    public static PopupWindow showHighShortSellPopup(View parent, PopupWindow popup) {
        if (popup == null) {
            popup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_high_shortsell, null);
            LinearLayout layout = view.findViewById(R.id.main_linearlayout);
            TextView tv1 = view.findViewById(R.id.tv1);
            TextView tv2 = view.findViewById(R.id.tv2);
            TextView tv3 = view.findViewById(R.id.tv3);
            //set fontSize
            CommonUtils.setTextSize(tv1, 15f);
            CommonUtils.setTextSize(tv2, 15f);
            CommonUtils.setTextSize(tv3, 15f);
            popup.setContentView(view);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            final PopupWindow popup2 = popup;
            // Tapping the popup's root closes it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup2.dismiss();
                }
            });
            // setOnClickListener makes a view clickable even with a null listener. Taps on the
            // content are consumed there, so only taps around the content reach the root and close
            // the popup.
            layout.setOnClickListener(null);
        }
        if (popup.isShowing())
            popup.dismiss();
        else
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * Needs at least four views, or nothing changes. Slots 0 and 1 are the bid AM and PM shares
     * scaled by the bid share; slot 3 is the ask AM share and slot 2 the ask PM share, both scaled
     * by the ask share.
     */
    @SuppressLint("NewApi")
    public static void updateBuySellBarStruct(TransTextView[] views, AuctionPercent bsps, LinearLayout container) {
        if (views.length >= 4) {
            if (bsps != null) {
                CommonUtils.setBackgroundDrawable(container, null);
                double[] data = new double[4];
                double bidper = bsps.getBidPer();
                data[0] = bsps.getBidAMPer() * bidper;
                data[1] = bsps.getBidPMPer() * bidper;
                double askper = bsps.getAskPer();
                data[3] = bsps.getAskAMPer() * askper;
                data[2] = bsps.getAskPMPer() * askper;
                // When every share is zero, and likewise when bsps is null, the labels are cleared
                // and each view goes back to wrap-content size through CommonUtils.reSizeView.
                if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0) {
                    for (TransTextView view : views) {
                        CommonUtils.reSizeView(view, LayoutParams.WRAP_CONTENT, 16);
                        view.setText("");
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        // Adding 0.5 before the int cast rounds to the nearest percent, so 0.126
                        // gives 13%. A share below 0.005 rounds to 0 and shows no label.
                        int percent = (int) (data[i] * 100 + 0.5);
                        views[i].setText(percent > 0 ? percent + "%" : "");
                    }

                    // Bar widths come from the same shares, adjusted so small parts stay visible.
                    // Below 0.005 a part gets no width. From 0.005 to 0.1 it gets a fixed 0.1
                    // taken out of the total. Larger parts split what is left in proportion.
                    double sum = 1d;
                    double validSum = 0d;
                    for (int i = 0; i < 4; i++) {
                        if (data[i] < 0.005) {
                            data[i] = 0d;
                            sum += 0d;
                        } else if (data[i] >= 0.005 && data[i] <= 0.1) {
                            sum -= 0.1;
                            data[i] = 0.1;
                        } else
                            validSum += data[i];
                    }
                    // With shares 0.6, 0.3, 0.05 and 0.05, the two small parts get 0.1 each, sum
                    // becomes 0.8 and validSum 0.9. The large parts become 0.533 and 0.267, so all
                    // four add up to 1.
                    for (int i = 0; i < 4; i++) {
                        if (data[i] > 0.1) {
                            data[i] = (data[i] * sum) / validSum;
                        }
                    }
                    // A measured width of 0 means the container is not laid out yet. The widths
                    // are then applied just before the next draw, the listener removes itself so
                    // it runs once, and returning false cancels that draw pass so the new widths
                    // take effect.
                    int containerWidth = container.getMeasuredWidth();
                    if(containerWidth <= 0){
                        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                int laidOutWidth = container.getMeasuredWidth();
                                for (int i = 0; i < 4; i++) {
                                    views[i].setWidth((int)(laidOutWidth*data[i]), LayoutParams.MATCH_PARENT);
                                }
                                container.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });
                    } else {
                        for (int i = 0; i < 4; i++) {
                            views[i].setWidth((int)(containerWidth*data[i]), LayoutParams.MATCH_PARENT);
                        }
                    }
                }
            } else {
                for (TransTextView view : views) {
                    CommonUtils.reSizeView(view, LayoutParams.WRAP_CONTENT, 16);
                    view.setText("");
                }
            }
        }
    }

    /**
     * data must hold exactly four values; otherwise the labels are blanked (when four views are
     * given) and the chart is cleared.
     */
    public static void updateBuySellPieChart(PieChartView pieChartView, double[] data,TransTextView[] descViews){
        if(data==null || data.length!=4){
            if(descViews !=null && descViews.length==4) {
                for (TransTextView descView : descViews) {
                    descView.setText("");
                }
            }
            pieChartView.clear();
            return;
        }
        LinkedHashMap<String, Double> dataMap = new LinkedHashMap<>();
        // Labels get their text and colour only when exactly four views are given; the chart is
        // drawn either way.
        if(descViews !=null && descViews.length==4){
            int[] colors = getPieChartColors();
            for(int i=0;i<4;i++){
                descViews[i].setText(StringUtil.format2KBMIncludeLan(Double.valueOf(data[i]), 2));
                descViews[i].setTextColor(colors[i]);
            }
        }
        // The LinkedHashMap keeps the insertion order for the slices: block sell, private sell,
        // private buy, block buy. This matches the order of data and of getPieChartColors.
        dataMap.put(CommonUtils.getString(R.string.com_talrotia_quote_block_sell_s), data[0]);
        dataMap.put(CommonUtils.getString(R.string.com_talrotia_quote_private_sell_s), data[1]);
        dataMap.put(CommonUtils.getString(R.string.com_talrotia_quote_private_buy_s), data[2]);
        dataMap.put(CommonUtils.getString(R.string.com_talrotia_quote_block_buy_s), data[3]);
        pieChartView.setDataMap(dataMap);
        pieChartView.startDraw(1500);
    }

    /**
     * Nothing happens when layoutMP_discount is null. Otherwise both layouts are emptied.
     * vcmLayout is only cleared, and at most one session row is added to layoutMP_discount.
     */
    public static void updateVcmStruct(AuctionIndicators vcm, LinearLayout layoutMP_discount, LinearLayout vcmLayout) {
        if (layoutMP_discount != null) {
            layoutMP_discount.removeAllViews();
            if(vcmLayout!=null) vcmLayout.removeAllViews();
            if (vcm != null) {
                List<AuctionSession> sessions = vcm.getAllRecord();
                if (sessions == null || sessions.isEmpty())
                    return;
                // Reversing puts the last record first, so the loop's first indicator session is
                // the last one in record order.
                Collections.reverse(sessions);
                // only the latest indicator session is shown
                for (AuctionSession session : sessions) {
                    if (session.isIndicator()) {
                        // The close control in the row is hidden.
                        View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.vcm_line_item, null);
                        view.findViewById(R.id.vcm_close).setVisibility(View.GONE);
                        TextView tv_time = view.findViewById(R.id.vcm_time);
                        TextView tv_refPrice = view.findViewById(R.id.vcm_ref_price);
                        TextView tv_range = view.findViewById(R.id.bid_ask_range);
                        tv_time.setText(CommonUtils.getLow_High(session.getStartTime(),session.getEndTime()));
                        tv_refPrice.setText(session.getRefPrice());
                        tv_range.setText(CommonUtils.getLow_HighCASPOS(session.getLowPrice(),session.getUpperPrice()));
                        layoutMP_discount.addView(view);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Per-stock holder for the quote page. setCode is the only method that clears it, so setters
     * called before setCode for the same stock are undone.
     */
    public static class RtData {

        private ClientPortfolioStruct cps;
        private boolean rt;
        /**
         * getMap returns this live map, so callers fill and read it directly. reset clears it
         * instead of replacing it, so any reference taken earlier sees it emptied.
         */
        private HashMap<String, Object> map = new HashMap<>();
        private String code;
        private ArrayList<HashMap<String, Object>> dividendData;
        private List<String[]> fiveTopTurnoverData;

        private double maxValue;

        /**
         * code and maxValue are not touched here; maxValue keeps the earlier stock's value until
         * setFiveTopTurnoverData runs again.
         */
        private void reset() {
            cps = null;
            rt = false;
            map.clear();
            dividendData = null;
            fiveTopTurnoverData = null;
        }

        public String getCode() {
            return code;
        }

        public ArrayList<HashMap<String, Object>> getDividendData() {
            return dividendData;
        }

        public List<String[]> getFiveTopTurnoverData() {
            return fiveTopTurnoverData;
        }

        public HashMap<String, Object> getMap() {
            return map;
        }

        /**
         * Returns the value stored with the five top-turnover rows by setFiveTopTurnoverData.
         */
        public double getmMaxValue() {
            return maxValue;
        }

        public boolean isRT() {
            return rt;
        }

        /**
         * Wipes the earlier data before storing the code, even when the same code is set again.
         */
        public void setCode(String code) {
            reset();
            this.code = code;
        }

        public void setCps(ClientPortfolioStruct cps) {
            this.cps = cps;
        }

        public void setDividendData(ArrayList<HashMap<String, Object>> dividendData) {
            this.dividendData = dividendData;
        }

        /**
         * The rows and their maximum are stored in one call, so they always come from the same
         * caller.
         */
        public void setFiveTopTurnoverData(List<String[]> fiveTopTurnoverData, double maxValue) {
            this.fiveTopTurnoverData = fiveTopTurnoverData;
            this.maxValue = maxValue;
        }
    }
}
