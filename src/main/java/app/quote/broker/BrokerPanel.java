/*
 * Builds and feeds a quote tab that shows either a multi-level bid/ask book with broker queues, or
 * a single best bid/ask row, depending on whether the stock code is numeric. updateCode must run
 * first: it sets the mode, the percent-data key and which layouts are visible. Data then arrives
 * in two phases. setReturnData parses a raw field map into shared state (the per-spread book,
 * broker rows, base prices) and writes marker keys into a second map. setValue reads those markers
 * and pushes snapshots to the adapters and text views, with both phases locking on the panel
 * around the shared lists and map. setReturnDataCCOG is a separate path that parses string fields
 * straight into the top row.
 */
package app.quote.broker;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.BidAskUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import app.futures.cache.MarketDataCache;
import app.futures.data.BidAskPercent;
import app.futures.data.BrokerQueueBook;
import app.futures.data.BrokerQueueLevel;
import app.futures.data.OrderBookLevel;
import app.futures.data.OrderBookMap;
import app.ui.spinner.ValuePicker;
import app.broker.BrokerCodeFormatter;
import market.stock.BrokerSrchStruct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerPanel {
    /**
     * Caps the broker rows: fillBrokerRows only starts another spread while a list holds at most
     * 40 entries, so the last spread added can push the list past 40.
     */
    private final int maxRows2 = 40;
    /**
     * The base prices are the formatted values of keys 53 and 52 from setReturnData and anchor
     * every spread-price lookup. clearAll resets them to null, after which fillBrokerRows uses a
     * base of 0.
     */
    private String stockCode, marketCode, bidBasePrice, askBasePrice;
    /**
     * Read once in the constructor from the streaming configuration. When true, the depth picker,
     * the broker header and the list layout stay hidden in mode 0.
     */
    private boolean level1Only = true;
    private View tabView, bidPercentBar, askPercentBar;
    private ViewGroup askFieldLayout;
    public ValuePicker depthSelector, queueSizeSelector;
    private TransTextView bidPercentTxt, askPercentTxt, bidPriceTxt, bidVolumeTxt, askPriceTxt, askVolumeTxt, bidTextView, askTextView;
    private MyListView bidListView, askListView;
    private BidAskAdapter bidAdapter, askAdapter;
    private BrokerQueueAdapter bidQueueAdapter, askQueueAdapter;
    private List<String> bidRows = new ArrayList<>();
    private List<String> askRows = new ArrayList<>();
    /**
     * True when the last updateCode call moved the panel from one mode to the other.
     */
    private boolean codeChanged;
    /**
     * Key under which BidAskPercent data is read: "87" in mode 0 and "158" in mode 1, assigned
     * only when updateCode changes mode.
     */
    private String dataKey;
    /**
     * Broker arrays keyed by spread number. They are created on first use and never cleared, so a
     * spread missing from a newer book keeps the arrays of an earlier one.
     */
    private Map<Integer, String[]> bidBrokerMap, askBrokerMap;
    private ViewGroup listviewLayout, percentLayout, oneRowHkLayout, brokerHeaderLayout, oneRowALayout;
    /**
     * Holds spreads 0 to 9 in mode 0 and only spread 0 in mode 1 and the CCOG path. Updates merge
     * into it field by field, and the adapters receive copies of it rather than the map itself.
     */
    private Map<Integer, OrderBookLevel> bidAskMap2 = new HashMap<>();//by each spread no
    /**
     * A value of -1 means the previous close is unknown, and resolvePriceColor then returns the
     * default text color.
     */
    private double prvClose2 = -1;
    /**
     * -1 until the first updateCode, 0 for numeric codes, 1 otherwise. While it is -1,
     * setReturnData takes the non-numeric branch and clearAll resets only the shared state.
     */
    private int mode = -1;
    private boolean isCcog = false;

    public BrokerPanel() {
        // Inflated without a parent; getTab_BrokerView hands this view to the caller to attach.
        tabView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_a_stock_tab_broker, null);
        percentLayout = tabView.findViewById(R.id.ln_percent);
        CommonUtils.reSizeView(percentLayout, 0, 20);
        oneRowHkLayout = tabView.findViewById(R.id.one_row_hk);
        View bidask_header = tabView.findViewById(R.id.bidask_header);
        CommonUtils.reSizeView(bidask_header, 0, 25);
        brokerHeaderLayout = tabView.findViewById(R.id.broker_header);
        CommonUtils.reSizeView(brokerHeaderLayout, 0, 25);
        bidPercentBar = tabView.findViewById(R.id.bid_percent_bar);
        askPercentBar = tabView.findViewById(R.id.ask_percent_bar);
        bidPercentTxt = tabView.findViewById(R.id.bid_percent_txt);
        askPercentTxt = tabView.findViewById(R.id.ask_percent_txt);

        oneRowALayout = tabView.findViewById(R.id.one_row_a);

        bidPriceTxt = tabView.findViewById(R.id.bid_price);
        bidVolumeTxt = tabView.findViewById(R.id.bid_volume);
        askPriceTxt = tabView.findViewById(R.id.ask_price);
        askVolumeTxt = tabView.findViewById(R.id.ask_volume);

        View bid_a_ll = tabView.findViewById(R.id.bid_a_ll);
        View ask_a_ll = tabView.findViewById(R.id.ask_a_ll);
        bid_a_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-row click opens a buy order at whatever price text is shown; the ask row
                // below does the same as a sell.
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(bidPriceTxt.getText()), stockCode);
            }
        });
        ask_a_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteUtils.openNewOrderWindow("S", StringUtil.parseDouble(askPriceTxt.getText()), stockCode);
            }
        });

        bidTextView = tabView.findViewById(R.id.bid_text);
        askTextView = tabView.findViewById(R.id.ask_text);
        askFieldLayout = tabView.findViewById(R.id.ask_field_ll);
        bidListView = tabView.findViewById(R.id.bid_list);
        askListView = tabView.findViewById(R.id.ask_list);
        // getCount returns maxRows, which is 0 until setMax is called, so the lists stay empty
        // until a picker reports a value.
        bidAdapter = new BidAskAdapter(true);
        bidListView.setAdapter(bidAdapter);
        askAdapter = new BidAskAdapter(false);
        askListView.setAdapter(askAdapter);
        bidListView.setFocusable(false);
        askListView.setFocusable(false);
        listviewLayout = tabView.findViewById(R.id.listview_layout);
        MyListView bidQueueListView = tabView.findViewById(R.id.quote_broker_queuebid);
        MyListView askQueueListView = tabView.findViewById(R.id.quote_broker_queueask);
        bidQueueListView.setFocusable(false);
        askQueueListView.setFocusable(false);
        // Each queue adapter gets its side's theme color for spread header rows.
        bidQueueAdapter = new BrokerQueueAdapter(R.attr.com_talrotia_quote_buy_text);
        askQueueAdapter = new BrokerQueueAdapter(R.attr.com_talrotia_quote_sell_text);

        level1Only = !ConfigurationUtils.isHkQuoteStreamingLevel2();

        // This picker sets the depth of both the bid and the ask lists. Index 0
        // gives one row, index 2 gives ten.
        int[] depthChoices = new int[]{1, 5, 10};
        depthSelector = new ValuePicker(tabView.findViewById(R.id.num_1), depthChoices, (int value) -> {
            bidAdapter.setMax(value);
            askAdapter.setMax(value);
        });
        // Level-1 streaming starts at the single-row depth with the picker hidden, while level 2
        // starts at the deepest choice.
        depthSelector.setSelect(level1Only ? 0 : 2);
        depthSelector.setVisibility(level1Only ? View.GONE : View.VISIBLE);

        int[] queueSizeChoices = new int[]{5, 10, 40};
        queueSizeSelector = new ValuePicker(tabView.findViewById(R.id.num_2), queueSizeChoices, (int value) -> {
            bidQueueAdapter.setMax(value);
            askQueueAdapter.setMax(value);
        });
        // Index 1 starts both broker queues at 10 rows. The queue adapters always report that many
        // rows and leave any rows past the end of their lists blank.
        queueSizeSelector.setSelect(1);

        bidQueueListView.setAdapter(bidQueueAdapter);
        askQueueListView.setAdapter(askQueueAdapter);
    }

    /**
     * Rewrites numeric entries in place as "formattedCode name" and leaves non-numeric entries as
     * they are. The name is chosen by language setting (checkLan(0) traditional, checkLan(1)
     * simplified, else English) and falls back to English when that name is null or empty. engName
     * is reset for each entry, so an unknown broker becomes the formatted code plus a trailing
     * space rather than inheriting the previous broker's name. The array passed in is the one
     * returned.
     */
    private String[] formatBrokerNames(String[] brokerNames) {
        if (brokerNames == null) {
            return null;
        }
        String engName = "";
        for (int k = 0; k < brokerNames.length; k++) {
            String brokerNum = brokerNames[k];
            if (StringUtil.isNumeric(brokerNum)) {
                engName = "";
                String formatted = BrokerCodeFormatter.formatBrokerCode(brokerNum);
                BrokerSrchStruct bss = MarketDataCache.getBrokerStruct(formatted, false);
                if (bss != null) {
                    if (SettingLibHelper.checkLan(0)) {
                        engName = bss.getTcName();
                    } else if (SettingLibHelper.checkLan(1)) {
                        engName = bss.getScName();
                    } else {
                        engName = bss.getEngName();
                    }
                    if (engName == null || engName.equals("")) {//default english
                        engName = bss.getEngName();
                    }
                }
                brokerNames[k] = formatted + " " + engName;
            }
        }
        return brokerNames;
    }

    /**
     * Reads the theme's default text color on every call. It returns the up color when the parsed
     * price is above prvClose and the down color when it is below. It returns the default color
     * when they are equal, when the text is empty, or when prvClose is -1. Example: prvClose 10.0
     * and "10.020" give the up color; "9.980" gives the down color.
     */
    private static int resolvePriceColor(String priceStr, double prvClose) {
        int defaultColor = new int[]{R.attr.com_talrotia_txt01}[0];
        TypedArray arr = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{defaultColor});
        int txtColor = arr.getColor(0, -1);
        arr.recycle();
        if (!TextUtils.isEmpty(priceStr) && prvClose != -1) {
            double price = StringUtil.parseDouble(priceStr);
            if (price > prvClose) {
                return CommonUtils.getColorByUpDown(true);
            } else if (price < prvClose) {
                return CommonUtils.getColorByUpDown(false);
            }
        }
        return txtColor;
    }

    private void updateBidAskLabels() {
        // CCOG codes get the real-time suffix on both queue titles. updateCode calls this on every
        // code change, even when the mode stays the same.
        String rtSuffix = isCcog ? AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix) : "";
        bidTextView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid_queue) + rtSuffix);
        askTextView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask_queue) + rtSuffix);
    }

    /**
     * A null argument blanks both bars and labels. The bars share their row by layout weight:
     * width 0 and height -1, which is MATCH_PARENT, with the weight set to each side's fraction.
     */
    private void updateBidAskPercent(BidAskPercent bidAskPercent) {
        float bidPer = 0;
        float askPer = 0;
        if (bidAskPercent != null) {
            bidPer = bidAskPercent.getBidPer().floatValue();
            askPer = bidAskPercent.getAskPer().floatValue();
        }
        bidPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, bidPer));
        askPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, askPer));
        if (bidPer > 0 || askPer > 0) {
            // The percent pattern multiplies by 100, so a fraction of 0.63 prints as "63%". The
            // single spaces pad the labels away from the bar edge.
            DecimalFormat df = new DecimalFormat("0%");
            String bidText = df.format(bidPer);
            String askText = df.format(askPer);
            bidPercentTxt.setText(" " + bidText);
            askPercentTxt.setText(askText + " ");
        } else {
            askPercentTxt.setText(" ");
            bidPercentTxt.setText(" ");
        }
    }

    /**
     * Refreshes the mode-1 top row. Key 49 only updates prvClose2 so the colors below compare
     * against the newest value, while key 318 merely triggers the refresh. The prices themselves
     * come from spread 0 of bidAskMap2, not from the map passed in.
     */
    private void updateBidAskPrices(HashMap<String, Object> map) {
        if (map.containsKey("49")) {
            prvClose2 = StringUtil.parseDouble(map.get("49").toString());
        }
        if (map.containsKey("318")) {
            OrderBookLevel ba1 = bidAskMap2.get(0);
            if (null != ba1) {
                String bidPriceStr = StringUtil.formatStockNominal(ba1.getBidPrice(), 3);
                bidPriceTxt.setText(bidPriceStr);
                bidPriceTxt.setTextColor(resolvePriceColor(bidPriceStr, prvClose2));
                // Volumes are replaced only when present, so a price-only update keeps the last
                // shown volume.
                if (null != ba1.getBidVolume()) {
                    bidVolumeTxt.setText(ba1.getBidVolumePlain());
                }
                String askPriceStr = StringUtil.formatStockNominal(ba1.getAskPrice(), 3);
                askPriceTxt.setText(askPriceStr);
                askPriceTxt.setTextColor(resolvePriceColor(askPriceStr, prvClose2));
                if (null != ba1.getAskVolume()) {
                    askVolumeTxt.setText(ba1.getAskVolumePlain());
                }
            }
        }
    }

    /**
     * An existing level is patched only with the non-null fields of the new one, so partial
     * updates keep earlier values. Example: a level holding bid 10.0 and volume 500 that receives
     * only a new bid price keeps volume 500. A missing key stores the new object itself, or an
     * empty level if null, and later merges modify that same object.
     */
    private void mergeBidAskStruct(int key, OrderBookLevel new_ba) {
        OrderBookLevel structToMerge = bidAskMap2.get(key);
        if (structToMerge != null) {
            if (new_ba.getAskNumber() != null) {
                structToMerge.setAskNumber(new_ba.getAskNumber());
            }
            if (new_ba.getBidNumber() != null) {
                structToMerge.setBidNumber(new_ba.getBidNumber());
            }
            if (new_ba.getAskPrice() != null) {
                structToMerge.setAskPrice(new_ba.getAskPrice());
            }
            if (new_ba.getBidPrice() != null) {
                structToMerge.setBidPrice(new_ba.getBidPrice());
            }
            if (new_ba.getAskVolume() != null) {
                structToMerge.setAskVolume(new_ba.getAskVolume());
            }
            if (new_ba.getBidVolume() != null) {
                structToMerge.setBidVolume(new_ba.getBidVolume());
            }
            if (new_ba.getAskVolumePlain() != null) {
                structToMerge.setAskVolumePlain(new_ba.getAskVolumePlain());
            }
            if (new_ba.getBidVolumePlain() != null) {
                structToMerge.setBidVolumePlain(new_ba.getBidVolumePlain());
            }
        } else {
            bidAskMap2.put(key, new_ba == null ? new OrderBookLevel() : new_ba);
        }
    }

    /**
     * Formats and stores each spread's broker arrays, then appends rows to bidRows and askRows up
     * to each side's limit. setReturnData clears those lists first, so repeated calls do not stack
     * rows. A null or empty base price becomes 0 for the spread lookups. The bid side uses prefix
     * "-", so its spread offsets are negative.
     */
    private void updateBrokerMaps(BrokerQueueBook bk) {
        if (bidBrokerMap == null) {
            bidBrokerMap = new HashMap<>();
        }
        if (askBrokerMap == null) {
            askBrokerMap = new HashMap<>();
        }
        for (Integer spreadNo : bk.getMap().keySet()) {
            String[] bidBrokers = ((BrokerQueueLevel) bk.getMap().get(spreadNo)).getBidBrokers();
            String[] askBrokers = ((BrokerQueueLevel) bk.getMap().get(spreadNo)).getAskBrokers();
            bidBrokers = formatBrokerNames(bidBrokers);
            askBrokers = formatBrokerNames(askBrokers);
            bidBrokerMap.put(spreadNo, bidBrokers);
            askBrokerMap.put(spreadNo, askBrokers);
        }
        int askLimRef = bk.getAskLim();
        int bidLimRef = bk.getBidLim();
        fillBrokerRows(bidBrokerMap, bidRows, bidLimRef, "-",
                bidBasePrice != null && !bidBasePrice.equals("") ? Double.valueOf(bidBasePrice.equals("") ? "0" : bidBasePrice) : 0);
        fillBrokerRows(askBrokerMap, askRows, askLimRef, "+",
                askBasePrice != null && !askBasePrice.equals("") ? Double.valueOf(askBasePrice.equals("") ? "0" : askBasePrice) : 0);
    }

    /**
     * Walks spreads 0 to limit inclusive. Spread 0 adds its broker names directly, or one blank
     * row when absent. Each later spread adds a header row of prefix, number, "s", two spaces and
     * the spread price, tagged "|titleTag", followed by its names or one blank row. Example: on
     * the bid side, spread 2 with a looked-up price gives "-2s  " plus that price rounded to 3
     * decimals. A null lookup leaves the price part empty. BrokerQueueAdapter strips the tag and
     * colors those rows.
     */
    private void fillBrokerRows(Map<Integer, String[]> brokerMap, List<String> targetRows, int limit,
                                String prefix, Double basePrice) {
        for (int k = 0; k <= limit && targetRows.size() <= maxRows2; k++) {
            if (brokerMap.get(k) != null) {
                if (k == 0) {
                    targetRows.addAll(Arrays.asList(brokerMap.get(k)));
                } else {
                    String priceStr = "";
                    if (MarketDataCache.getSpreadPrice(marketCode, basePrice, prefix.equals("-") ? -k : k) != null) {
                        priceStr = StringUtil.formatRoundNumber(
                                MarketDataCache.getSpreadPrice(marketCode, basePrice, prefix.equals("-") ? -k : k), 3);
                    }
                    targetRows.add(prefix + k + "s  " + priceStr + "|titleTag");
                    if (brokerMap.get(k) != null) {
                        targetRows.addAll(Arrays.asList(brokerMap.get(k)));
                    }
                }
            } else {
                if (k == 0) {
                    targetRows.add(" ");
                } else {
                    String priceStr = "";
                    if (MarketDataCache.getSpreadPrice(marketCode, basePrice, prefix.equals("-") ? -k : k) != null) {
                        priceStr = StringUtil.formatRoundNumber(
                                MarketDataCache.getSpreadPrice(marketCode, basePrice, prefix.equals("-") ? -k : k), 3);
                    }
                    targetRows.add(prefix + k + "s  " + priceStr + "|titleTag");
                    targetRows.add(" ");
                }
            }
        }
    }

    /**
     * Resets prices and the shared book. In mode 0 it pushes the emptied lists and map to all four
     * adapters and blanks the percent bars; in mode 1 it blanks the top-row text. The per-spread
     * broker maps are left as they are.
     */
    public void clearAll() {
        askBasePrice = bidBasePrice = null;
        bidAskMap2.clear();
        if (mode == 0) {
            askRows.clear();
            bidRows.clear();
            askQueueAdapter.setList(askRows);
            bidQueueAdapter.setList(bidRows);
            bidAdapter.clearOtherData();
            askAdapter.clearOtherData();
            bidAdapter.setBidAskMap(bidAskMap2);
            askAdapter.setBidAskMap(bidAskMap2);
            updateBidAskPercent(null);
        } else if (mode == 1) {
            bidPriceTxt.setText("");
            bidVolumeTxt.setText("");
            askPriceTxt.setText("");
            askVolumeTxt.setText("");
        }
        prvClose2 = -1;
    }

    public void dismiss() {
        depthSelector.dismiss();
        queueSizeSelector.dismiss();
    }

    /**
     * Returns the view inflated in the constructor; the caller attaches it.
     */
    public View getTab_BrokerView() {
        return tabView;
    }

    /**
     * First phase of an update. Fields found in returnObj change the shared state, and marker keys
     * are written into streamObj so setValue knows what to push to the views. In mode 0 that
     * covers the previous close, both base prices, the market code, the broker book under key 83
     * and the depth book under BidAskUtil.getBidAsk(). Mode 1 without CCOG handles only keys 49
     * and 318, and CCOG codes rely on setReturnDataCCOG instead.
     */
    public void setReturnData(Map<String, Object> returnObj, Map<String, Object> streamObj) {
        if (mode == 0) {
            // Forwarded as 3-decimal text; setValue parses it back into a double for the colors.
            if (returnObj.containsKey("49")) {//last as prv close
                streamObj.put("49", StringUtil.formatStockNominal(returnObj.get("49"), 3));
            }
            if (returnObj.containsKey("53")) {//bid
                // The base price is kept as formatted text for the broker rows and given to the
                // adapter as a double for its spread-price column.
                bidBasePrice = StringUtil.formatStockNominal(returnObj.get("53"), 3);
                bidAdapter.setOriginalPrice(StringUtil.parseDouble(bidBasePrice));
                streamObj.put("53", bidBasePrice);
            }
            if (returnObj.containsKey("52")) {//ask
                askBasePrice = StringUtil.formatStockNominal(returnObj.get("52"), 3);
                askAdapter.setOriginalPrice(StringUtil.parseDouble(askBasePrice));
                streamObj.put("52", askBasePrice);
            }
            if (returnObj.containsKey("201")) {
                marketCode = (returnObj.get("201") == null ? "" : (String) returnObj.get("201"));
            }
            if (returnObj.containsKey("83")) {
                // Rows are cleared even when the value is null or of another type, so such an
                // update empties both queues once setValue copies the rows. The lock matches the
                // one setValue holds while copying.
                synchronized (this) {
                    bidRows.clear();
                    askRows.clear();
                    if (returnObj.get("83") != null) {
                        if (returnObj.get("83") instanceof BrokerQueueBook) {
                            updateBrokerMaps((BrokerQueueBook) returnObj.get("83"));
                        }
                    }
                }
                // The empty "adapter" marker tells setValue to copy the rebuilt rows into the
                // queue adapters.
                streamObj.put("adapter", "");
            }
            if (returnObj.containsKey(BidAskUtil.getBidAsk())) {
                if (returnObj.get(BidAskUtil.getBidAsk()) != null &&
                        returnObj.get(BidAskUtil.getBidAsk()) instanceof OrderBookMap) {
                    OrderBookMap bk = (OrderBookMap) returnObj.get(BidAskUtil.getBidAsk());
                    synchronized (this) {
                        // Only spreads 0 to 9 are merged; any other keys in the book are ignored.
                        for (int i = 0; i < 10; i++) {
                            if (bk.containKey(i)) {
                                mergeBidAskStruct(i, bk.getStruct(i));
                            }
                        }
                    }
                    streamObj.put(BidAskUtil.getBidAsk(), "");
                }
            }
        } else {
            if (!isCcog) {
                if (returnObj.containsKey("49")) {
                    streamObj.put("49", StringUtil.formatStockNominal(returnObj.get("49"), 3));
                }
                if (returnObj.containsKey("318")) {
                    if (returnObj.get("318") != null &&
                            returnObj.get("318") instanceof OrderBookMap) {
                        // Only spread 0 is taken in mode 1, matching the single top row that
                        // updateBidAskPrices draws.
                        OrderBookMap bk = (OrderBookMap) returnObj.get("318");
                        if (bk.containKey(0)) {
                            mergeBidAskStruct(0, bk.getStruct(0));
                        }
                        streamObj.put("318", "");
                    }
                }
            }
        }

        // Percent data is forwarded in both modes, under whichever key updateCode assigned.
        if (returnObj.containsKey(dataKey)) {
            if (returnObj.get(dataKey) != null && returnObj.get(dataKey) instanceof BidAskPercent) {
                BidAskPercent bp = (BidAskPercent) returnObj.get(dataKey);
                streamObj.put(dataKey, bp);
            }
        }
    }

    /**
     * Parses a string field map for CCOG codes and updates the top row immediately, without the
     * setValue phase. A nominal value above 0 is stored under key 49, which prices are colored
     * against. A level-0 level is built from whichever of the four fields are present and merged
     * into the shared book. Prices at or below 0 are skipped, so the merge keeps the earlier
     * prices.
     */
    public void setReturnDataCCOG(HashMap<String, String> res) {
        HashMap<String, Object> fieldValues = new HashMap<>();
        if (res.containsKey("3")) {
            double nominal = QuoteUtils.checkData(res.get("3"));//Nominal
            if (nominal > 0)
                fieldValues.put("49", StringUtil.formatRoundNumber(nominal, 3));//prevclose
        }

        if (res.containsKey("11") || res.containsKey("12") || res.containsKey("24") || res.containsKey("25")) {
            OrderBookLevel struct = new OrderBookLevel();//by each spread no
            struct.setSpreadNo(0);
            double bidPrice = QuoteUtils.checkData(res.get("11"));
            if (bidPrice > 0) struct.setBidPrice(StringUtil.formatStockNominal(bidPrice, 3));
            double askPrice = QuoteUtils.checkData(res.get("12"));
            if (askPrice > 0) struct.setAskPrice(StringUtil.formatStockNominal(askPrice, 3));
            // The parsed volume is truncated by longValue, so 1234.9 is stored as "1234". The raw
            // text is kept separately as the plain volume that the top row shows.
            Double bidVolume = StringUtil.formatKMBToDouble(res.get("24"));
            if (bidVolume != null) struct.setBidVolume("" + bidVolume.longValue());
            String bidVolumeStr = res.get("24");
            if (null != bidVolumeStr) struct.setBidVolumePlain(bidVolumeStr);
            Double askVolume = StringUtil.formatKMBToDouble(res.get("25"));
            if (askVolume != null) struct.setAskVolume("" + askVolume.longValue());
            String askVolumeStr = res.get("25");
            if (null != askVolumeStr) struct.setAskVolumePlain(askVolumeStr);
            mergeBidAskStruct(0, struct);
            // The empty 318 marker makes updateBidAskPrices redraw from spread 0 of the merged
            // book.
            fieldValues.put("318", "");
        }
        updateBidAskPrices(fieldValues);
    }

    /**
     * Second phase, reading the markers left by setReturnData. The lock matches the one held while
     * the rows and book are rebuilt. The adapters keep their own copies (setList copies the rows,
     * setBidAskMap copies the map), so later changes to the shared state do not reach the screen
     * until the next call. Key 49 updates the panel's and both adapters' previous close, which
     * drives the price colors.
     */
    public void setValue(HashMap<String, Object> streamObj) {
        if (mode == 0) {
            if (streamObj.containsKey("adapter")) {
                synchronized (this) {
                    bidQueueAdapter.setList(bidRows);
                    askQueueAdapter.setList(askRows);
                }
            }
            if (streamObj.containsKey(BidAskUtil.getBidAsk())) {
                synchronized (this) {
                    bidAdapter.setBidAskMap(bidAskMap2);
                    askAdapter.setBidAskMap(bidAskMap2);
                }
            }
            if (streamObj.containsKey("49")) {//prv
                double prvClose = StringUtil.parseDouble(streamObj.get("49").toString());
                prvClose2 = prvClose;
                bidAdapter.setPrvClose(prvClose);
                askAdapter.setPrvClose(prvClose);
            }
        } else {
            if (!isCcog) {
                // CCOG codes are skipped because setReturnDataCCOG already redrew the top row.
                updateBidAskPrices(streamObj);
            }
        }

        if (streamObj.containsKey(dataKey)) {
            if (streamObj.get(dataKey) != null && streamObj.get(dataKey) instanceof BidAskPercent) {
                BidAskPercent bp = (BidAskPercent) streamObj.get(dataKey);
                updateBidAskPercent(bp);
            }
        }
    }

    /**
     * Call this before feeding data, because mode and dataKey decide how every later update is
     * read. Labels and the CCOG flag refresh on every call, but layouts switch only when the mode
     * changes. Example: "00700" then "00005" keeps the mode-0 layout; "00700" then "ABC" switches
     * to the single row. Mode 1 always hides the book, the percent bar and the broker lists,
     * whatever the streaming level.
     */
    public void updateCode(String code) {
        this.stockCode = code;
        int oldMode = mode;
        isCcog = BsCcogCache.isCCOG(code);
        updateBidAskLabels();
        mode = StringUtil.isNumeric(this.stockCode) ? 0 : 1;
        codeChanged = (oldMode != mode);
        if (codeChanged) {
            if (mode == 0) {
                dataKey = "87";

                depthSelector.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                oneRowHkLayout.setVisibility(View.VISIBLE);
                brokerHeaderLayout.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                listviewLayout.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);

                oneRowALayout.setVisibility(View.GONE);
                bidTextView.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));

            } else {
                dataKey = "158";
                depthSelector.setVisibility(View.GONE);
                oneRowHkLayout.setVisibility(View.GONE);
                brokerHeaderLayout.setVisibility(View.GONE);
                listviewLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.GONE);

                oneRowALayout.setVisibility(View.VISIBLE);
                bidTextView.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
            }
        }
    }

    /**
     * Cached child views of one bid/ask row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private class RowHolder {
        TransTextView lineNumTxt;
        TransTextView priceTxt;
        TransTextView volumeTxt;
        TransTextView numberTxt;
        View tagView;
    }

    /**
     * Shows one side of the book, where row position equals spread number. Positions with no level
     * in the map render blank. The price column is derived from a base price and the spread number
     * rather than read from the level, except when queueMode is set, in which case it uses the
     * level's own price to 2 decimals.
     */
    private class BidAskAdapter extends BaseAdapter {
        private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
        int maxRows;
        double prvClose = -1, originalPrice = -1;
        private boolean isBid = true;
        private boolean queueMode = false;
        private int sideColor;
        private int textSize = -1;
        private Handler handler;
        private long lastNotifyTime = 0;
        /**
         * Minimum spacing in milliseconds between refreshes that notifyDataByTime posts.
         */
        private long notifyIntervalMs = 500;
        private boolean notifyPending = false;

        public BidAskAdapter(boolean isBid) {
            // The no-argument Handler binds to the looper of the constructing thread, so the panel
            // must be built on a thread with a looper, normally the UI thread.
            handler = new Handler();
            this.isBid = isBid;
            TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(
                    new int[]{R.attr.com_talrotia_quote_buy_text, R.attr.com_talrotia_quote_sell_text});
            // Index 0 is the buy color for the bid side and 1 the sell color for the ask side; it
            // fills the line-number badge.
            sideColor = array.getColor(isBid ? 0 : 1, -1);
            array.recycle();
        }

        private boolean needsAnimation(String oldValue, String newValue) {
            return StreamingAnimationUtil.checkNeedAnimation(oldValue, newValue);
        }

        /**
         * With both values back at -1, rows show no derived price and use the default color until
         * new data arrives.
         */
        public void clearOtherData() {
            originalPrice = -1;
            prvClose = -1;
        }

        @Override
        public int getCount() {
            // Always maxRows rows, so a depth of 10 shows ten rows even when fewer levels are
            // known.
            return maxRows;
        }

        @Override
        public Object getItem(int position) {
            return bidAskMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row by recycling views through RowHolder. Text sizes follow setMax: a depth of
         * 1 gives labels 16 and price 22 with a view height of 27, otherwise 12 and 17. The number
         * column appears only outside queueMode with level-2 streaming. Values are compared with
         * the text already shown, and a change starts the streaming animation on the price or on
         * the tag view.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            RowHolder holder;
            if (v == null) {
                v = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_bid_ask_item, parent, false);
                holder = new RowHolder();
                holder.lineNumTxt = v.findViewById(R.id.line_num);
                holder.priceTxt = v.findViewById(R.id.price);
                holder.volumeTxt = v.findViewById(R.id.volume);
                holder.numberTxt = v.findViewById(R.id.number);
                holder.tagView = v.findViewById(R.id.tag_view);
                holder.lineNumTxt.setTextColor(Color.WHITE);
                holder.lineNumTxt.setBackgroundColor(sideColor);
                CommonUtils.reSizeView(holder.lineNumTxt, 16, 16);
                v.setTag(holder);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the price back from the row's holder, so it uses the
                        // price shown at click time rather than the one at bind time.
                        StreamingAnimationUtil.startStreamingFieldAnimation(v);
                        String tradeType = isBid ? "B" : "S";
                        RowHolder rowHolder = (RowHolder) v.getTag();
                        QuoteUtils.openNewOrderWindow(tradeType, StringUtil.parseDouble(rowHolder.priceTxt.getText()), stockCode);
                    }
                });
            } else {
                holder = (RowHolder) v.getTag();
            }
            if (!queueMode && ConfigurationUtils.isHkQuoteStreamingLevel2()) {
                holder.numberTxt.setVisibility(View.VISIBLE);
            } else {
                holder.numberTxt.setVisibility(View.GONE);
            }
            if (textSize != -1) {
                holder.lineNumTxt.setTextSize(textSize);
                int priceTextSize = textSize;
                if (maxRows == 1) {
                    priceTextSize = 22;
                }
                CommonUtils.reSizeView(holder.priceTxt, 0, priceTextSize + 5);
                holder.priceTxt.setTextSize(priceTextSize);
                holder.volumeTxt.setTextSize(textSize);
                holder.numberTxt.setTextSize(textSize);
            }
            holder.lineNumTxt.setVisibility(maxRows == 1 ? View.GONE : View.VISIBLE);
            OrderBookLevel s = bidAskMap.get(position);

            String pInfo = "";
            String vInfo = "";
            String nInfo = "";
            String lineNum = "";
            if (s != null) {
                lineNum = position + 1 + "";
                if (isBid) {
                    if (!queueMode) {
                        vInfo = s.getBidVolume();
                        nInfo = s.getBidNumber();
                        // A price is derived only when the base is known and the volume is
                        // non-empty, so empty levels show no price. Bids step down from the base:
                        // spread 3 looks up offset -3, and the ask branch below uses +3.
                        if (originalPrice != -1 && !TextUtils.isEmpty(vInfo)) {
                            Double priceV = MarketDataCache.getSpreadPrice(marketCode, originalPrice, -s.getSpreadNo());
                            pInfo = priceV != null ? StringUtil.formatRoundNumber(priceV, 3) : "";
                        }
                    } else {
                        vInfo = NumberDisplayFormatter.getNumberOfShareDisplay(s.getBidVolume());
                        pInfo = StringUtil.formatRoundNumber(s.getBidPrice(), 2);
                        nInfo = "";
                    }
                } else {
                    if (!queueMode) {
                        vInfo = s.getAskVolume();
                        nInfo = s.getAskNumber();
                        if (originalPrice != -1 && !TextUtils.isEmpty(vInfo)) {
                            Double priceV = MarketDataCache.getSpreadPrice(marketCode, originalPrice, s.getSpreadNo());
                            pInfo = priceV != null ? StringUtil.formatRoundNumber(priceV, 3) : "";
                        }
                    } else {
                        vInfo = NumberDisplayFormatter.getNumberOfShareDisplay(s.getAskVolume());
                        pInfo = StringUtil.formatRoundNumber(s.getAskPrice(), 2);
                        nInfo = "";
                    }
                }
                // Coloring compares against this adapter's prvClose, which setValue keeps in step
                // with the panel's.
                holder.priceTxt.setTextColor(resolvePriceColor(pInfo, prvClose));
            }
            // Keeps the shown price on the row under spread_price for code that reads the tag.
            v.setTag(R.id.spread_price, pInfo);
            holder.lineNumTxt.setText(lineNum);
            if (holder.priceTxt != null) {
                if (needsAnimation(holder.priceTxt.getText(), pInfo)) {
                    StreamingAnimationUtil.startStreamingFieldAnimation(holder.priceTxt);
                }
                holder.priceTxt.setText(pInfo);
            }
            if (holder.volumeTxt != null && holder.numberTxt != null) {
                String oldVol = holder.volumeTxt.getText();
                String oldNum = holder.numberTxt.getText();
                if (holder.tagView != null &&
                        (needsAnimation(oldVol, vInfo) || needsAnimation(oldNum, nInfo))) {
                    StreamingAnimationUtil.startStreamingFieldAnimation(holder.tagView);
                }
                holder.volumeTxt.setText(vInfo);
                holder.numberTxt.setText(nInfo);
            }
            return v;
        }
        /**
         * Throttles refreshes to one per 500 ms. If the last post was at least that long ago, it
         * posts at once. Otherwise it schedules one delayed refresh for the remaining time, and
         * notifyPending stops further ones from queueing. Example: last post at t=1000 and a call
         * at t=1200 schedule a refresh in 300 ms; a call at t=1300 adds nothing. The delayed
         * refresh still shows the newest data because getView reads the current map.
         */
        public void notifyDataByTime() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNotifyTime >= notifyIntervalMs) {
                handler.post(this::notifyDataSetChanged);
                lastNotifyTime = System.currentTimeMillis();
            } else if (!notifyPending) {
                notifyPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPending = false;
                        lastNotifyTime = System.currentTimeMillis();
                        notifyDataSetChanged();
                    }
                }, notifyIntervalMs - (System.currentTimeMillis() - lastNotifyTime));
            }
        }

        public void setBidAskMap(Map<Integer, OrderBookLevel> map) {
            // Copies the map so later merges into the shared book do not show until the next
            // snapshot.
            this.bidAskMap = new HashMap<>(map);
            notifyDataByTime();
        }

        /**
         * Also sets the text sizes getView applies: 16 for a single row and 12 otherwise. The
         * refresh is posted directly, bypassing the throttle, so a depth change shows at once.
         */
        public void setMax(int maxRows) {
            this.maxRows = maxRows;
            textSize = maxRows == 1 ? 16 : 12;
            handler.post(BidAskAdapter.this::notifyDataSetChanged);
        }

        /**
         * Sets no refresh of its own; the next notify picks the new base up.
         */
        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setPrvClose(double prvClose) {
            this.prvClose = prvClose;
            notifyDataByTime();
        }
    }

    /**
     * Shows a list of strings as broker queue rows. Entries ending in "|titleTag" are spread
     * headers, drawn without the tag in the title color; all others use the list text color.
     */
    private static class BrokerQueueAdapter extends BaseAdapter {
        int maxRows;
        List<String> lines = new ArrayList<>();
        int normalColor;
        int textColor;
        int titleColor;
        private long lastNotifyTime = 0;
        private long notifyIntervalMs = 500;
        private boolean notifyPending = false;
        /**
         * Bound to the main looper, so refreshes run on the UI thread whichever thread calls
         * setList.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * title is a theme attribute for header rows. Index 0 reads the default text color, 1 the
         * list color and 2 the header color.
         */
        public BrokerQueueAdapter(int title) {
            TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(
                    new int[]{R.attr.com_talrotia_txt01, R.attr.com_talrotia_broker_list, title});
            normalColor = array.getColor(0, -1);
            textColor = array.getColor(1, -1);
            titleColor = array.getColor(2, -1);
            array.recycle();
        }

        @Override
        public int getCount() {
            // Reports maxRows, not the list size, so lines past maxRows are not shown and shorter
            // lists are padded with blank rows.
            return lines == null ? 0 : maxRows;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TextView textView;
            if (v == null) {
                v = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_broker_text, parent, false);
                // Row height is 20 units scaled by the app's resize factor and screen scale.
                v.getLayoutParams().height = (int) (CommonUtils.getResize() * 20 * CommonUtils.screenScale);
                textView = v.findViewById(R.id.text1);
                CommonUtils.setTextSize(textView, 12);
                v.setTag(textView);
            } else {
                textView = (TextView) v.getTag();
            }
            String amout = "";
            if (position < lines.size()) {
                amout = lines.get(position) == null ? "" : lines.get(position);
                // Only the text after the last "|" is checked. Example: "+1s  10.020|titleTag"
                // shows "+1s  10.020" in the title color, while "1234 Name" uses the list color.
                if (amout.lastIndexOf("|") >= 0 && amout.substring(amout.lastIndexOf("|") + 1).equals("titleTag")) {
                    amout = amout.substring(0, amout.lastIndexOf("|"));
                    textView.setTextColor(titleColor);
                } else {
                    textView.setTextColor(textColor);
                }
                // Trimming turns the " " placeholder rows into empty text.
                textView.setText(amout.trim());
            } else {
                textView.setText(amout);
            }
            return v;
        }
        public void notifyDataByTime() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNotifyTime >= notifyIntervalMs) {
                handler.post(this::notifyDataSetChanged);
                lastNotifyTime = System.currentTimeMillis();
            } else if (!notifyPending) {
                notifyPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPending = false;
                        lastNotifyTime = System.currentTimeMillis();
                        notifyDataSetChanged();
                    }
                }, notifyIntervalMs - (System.currentTimeMillis() - lastNotifyTime));
            }
        }

        /**
         * Copies into its own list, so the panel can clear and rebuild its rows afterwards without
         * changing what is shown.
         */
        public void setList(List<String> lists) {
            this.lines.clear();
            this.lines.addAll(lists);
            notifyDataByTime();
        }

        public void setMax(int maxRows) {
            this.maxRows = maxRows;
            // Posted directly, bypassing the throttle, so a new queue size shows at once.
            handler.post(BrokerQueueAdapter.this::notifyDataSetChanged);
        }
    }
}
