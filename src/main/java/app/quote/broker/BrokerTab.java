/*
 * Shows a quote panel with two modes: a broker view for numeric codes (price-level lists, broker
 * queues and bid/ask percent bars) and a trade view for other codes (a single best bid/ask row).
 * updateCode picks the mode and the key used for percent data, and shows or hides the matching
 * layouts. Incoming field maps go through setReturnData, which merges levels into bidAskMap,
 * rebuilds the queue text lines and writes marker keys into a second map. setValue then reads
 * those markers and pushes the shared state into the views and adapters. setReturnDataCCOG takes
 * string-keyed responses, merges them into slot 0 and updates the trade row in one step, while
 * both adapter types limit redraws to one per 500 ms.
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

import market.stock.BrokerSrchStruct;

import app.chart.BidAskField;
import app.chart.QuoteAnimations;

import app.futures.cache.MarketDataCache;

import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import app.futures.data.BidAskPercent;
import app.futures.data.BrokerQueueBook;
import app.futures.data.BrokerQueueLevel;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import app.broker.BrokerCodeFormatter;

import app.ui.spinner.ValuePicker;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds state that the parsing methods and the display methods both use: bidAskMap, the queue line
 * lists, the original prices and prevClose. Parsing happens in setReturnData or setReturnDataCCOG,
 * and the views only change in setValue, updateTradeFields and clearAll.
 */
public class BrokerTab {
    /**
     * Root view inflated in the constructor; every widget below is looked up inside it.
     */
    public View tabView;
    // Broker: per-line bid/ask broker codes
    public Map<Integer, String[]> bidBrokers, askBrokers;
    // Broker: bid/ask rows by line index
    public Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
    // Broker: queue text lines (bid and ask sides)
    public List<String> bidLines = new ArrayList<String>(), askLines = new ArrayList<String>();
    // Broker: current query mode (0 = broker, 1 = trade)
    public int tabMode = -1;
    // Broker: whether the code is a CCOG code
    public boolean isCcog = false;
    /**
     * Passed to the order window when a bid or ask row is tapped.
     */
    public String stockCode;
    /**
     * Set by updateCode to whether the most recent call switched between broker and trade mode.
     */
    public boolean modeChanged;
    public final int maxRows = 40;
    // Broker: fields to track across updates
    public String quoteKey, priceSpreadCode, bidOriginalPrice, askOriginalPrice;
    // reference price for the up/down colors
    public double prevClose = -1;
    /**
     * Read once in the constructor from the level-2 streaming setting. When true, the depth
     * picker, broker header and queue list layout stay hidden in broker mode.
     */
    public boolean level1Only = true;

    // Broker: percent layout
    public ViewGroup percentLayout;
    // Broker: 1st row layout
    public ViewGroup hkRowLayout;
    // Broker: broker header layout
    public ViewGroup brokerHeaderLayout;

    // Broker: bid percent bar
    public View bidPercentBar;
    // Broker: ask percent bar
    public View askPercentBar;
    // Broker: percent texts
    public TransTextView bidPercentText, askPercentText;

    // Trade tab layout
    public ViewGroup aRowLayout;
    // Trade: field text views (trade tab)
    public TransTextView bidPriceText, bidVolumeText, askPriceText, askVolumeText;
    // Trade: bid/ask queue title labels (bid and ask)
    public TransTextView bidQueueTitle, askQueueTitle;
    // ask title field layout
    public ViewGroup askFieldLayout;

    // bid/ask price lists
    public MyListView bidList, askList;
    // adapters for the bid/ask price lists
    public BidAskAdapter bidAdapter, askAdapter;

    // Broker queue widgets
    public ViewGroup listLayout;
    public BrokerListAdapter bidQueueAdapter, askQueueAdapter;

    // row count selectors
    public ValuePicker depthSelector, queueSizeSelector;

    /**
     * Both adapter pairs must exist before the pickers are built, because the picker callbacks
     * call setMax on them. Until a callback runs, the row counts of the adapters stay at zero, so
     * the lists show nothing.
     */
    public BrokerTab() {
        tabView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_a_stock_tab_broker, null);

        percentLayout = tabView.findViewById(R.id.ln_percent);
        CommonUtils.reSizeView(percentLayout, 0, 20);

        hkRowLayout = tabView.findViewById(R.id.one_row_hk);
        CommonUtils.reSizeView(tabView.findViewById(R.id.bidask_header), 0, 25);
        brokerHeaderLayout = tabView.findViewById(R.id.broker_header);
        CommonUtils.reSizeView(brokerHeaderLayout, 0, 25);
        bidPercentBar = tabView.findViewById(R.id.bid_percent_bar);
        askPercentBar = tabView.findViewById(R.id.ask_percent_bar);
        bidPercentText = tabView.findViewById(R.id.bid_percent_txt);
        askPercentText = tabView.findViewById(R.id.ask_percent_txt);
        aRowLayout = tabView.findViewById(R.id.one_row_a);
        bidPriceText = tabView.findViewById(R.id.bid_price);
        bidVolumeText = tabView.findViewById(R.id.bid_volume);
        askPriceText = tabView.findViewById(R.id.ask_price);
        askVolumeText = tabView.findViewById(R.id.ask_volume);
        View bid = tabView.findViewById(R.id.bid_a_ll);
        View ask = tabView.findViewById(R.id.ask_a_ll);
        // Tapping the level-one bid row opens a buy order ("B") at the price parsed from the
        // displayed bid text; the ask row opens a sell order ("S").
        bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(bidPriceText.getText()), stockCode);
            }
        });
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteUtils.openNewOrderWindow("S", StringUtil.parseDouble(askPriceText.getText()), stockCode);
            }
        });

        // view bids queue title
        bidQueueTitle = tabView.findViewById(R.id.bid_text);
        askQueueTitle = tabView.findViewById(R.id.ask_text);
        askFieldLayout = tabView.findViewById(R.id.ask_field_ll);

        //set BID_ASK_MAP
        bidList = tabView.findViewById(R.id.bid_list);
        askList = tabView.findViewById(R.id.ask_list);
        bidAdapter = new BidAskAdapter(true);
        bidList.setAdapter(bidAdapter);
        askAdapter = new BidAskAdapter(false);
        askList.setAdapter(askAdapter);
        bidList.setFocusable(false);
        askList.setFocusable(false);

        listLayout = tabView.findViewById(R.id.listview_layout);

        //set broker queue
        MyListView queueBid = tabView.findViewById(R.id.quote_broker_queuebid);
        MyListView queueAsk = tabView.findViewById(R.id.quote_broker_queueask);
        queueBid.setFocusable(false);
        queueAsk.setFocusable(false);
        bidQueueAdapter = new BrokerListAdapter(R.attr.com_talrotia_quote_buy_text);
        askQueueAdapter = new BrokerListAdapter(R.attr.com_talrotia_quote_sell_text);
        // Level 2 streaming turns this flag off, which shows the depth picker and the broker queue
        // area.
        level1Only = ! ConfigurationUtils.isHkQuoteStreamingLevel2();
        // The depth selector drives both price-level adapters: 1 row for level 1, 10 for level 2.
        int[] depthChoices = {1, 5, 10};
        depthSelector = new ValuePicker(tabView.findViewById(R.id.num_1), depthChoices, number -> {
            bidAdapter.setMax(number);
            askAdapter.setMax(number);
        });
        // Index 0 selects 1 row and index 2 selects 10 rows from depthChoices.
        depthSelector.setSelect(level1Only ? 0 : 2);
        depthSelector.setVisibility(level1Only ? View.GONE : View.VISIBLE);

        // The queue size selector drives both broker queue adapters; 40 matches the line cap in
        // fillBrokerLines.
        int[] queueSizeChoices = {5, 10, 40};
        queueSizeSelector = new ValuePicker(tabView.findViewById(R.id.num_2), queueSizeChoices, number -> {
            bidQueueAdapter.setMax(number);
            askQueueAdapter.setMax(number);
        });
        queueSizeSelector.setSelect(1); // default is 10
        queueBid.setAdapter(bidQueueAdapter);
        queueAsk.setAdapter(askQueueAdapter);
    }

    /**
     * Resets the per-code state when the code changes. In broker mode it pushes the emptied map
     * and line lists into all four adapters and zeroes the percent bars. In trade mode it only
     * blanks the four trade fields. prevClose is reset to -1 in either mode, so later colors stay
     * neutral until a new reference price arrives.
     */
    public void clearAll() {
        bidOriginalPrice = null;
        askOriginalPrice = null;
        bidAskMap.clear();
        if (tabMode == 0) {
            bidLines.clear();
            askLines.clear();
            bidQueueAdapter.setList(bidLines);
            askQueueAdapter.setList(askLines);
            bidAdapter.clearOtherData();
            askAdapter.clearOtherData();
            bidAdapter.setBidAskMap(bidAskMap);
            askAdapter.setBidAskMap(bidAskMap);
            // With null both bar weights become 0 and both percent texts become a single space.
            updatePercentBars(null);
        } else if (tabMode == 1) {
            bidPriceText.setText("");
            bidVolumeText.setText("");
            askPriceText.setText("");
            askVolumeText.setText("");
        }
        prevClose = -1;
    }

    /**
     * Forwards to both pickers so neither stays open after the tab goes away.
     */
    public void dismiss() {
        depthSelector.dismiss();
        queueSizeSelector.dismiss();
    }

    public View getTab_BrokerView() {
        return tabView;
    }

    /**
     * Rewrites the given array in place and returns the same array; a null array comes back as
     * null. Only entries that StringUtil.isNumeric accepts are changed, each to the formatted
     * code, a space and the broker name in the current language. Other entries are left as they
     * are.
     */
    public final String[] formatBrokerCodes(String[] brokerCodes) {
        if (brokerCodes == null) {
            return null;
        }
        String brokerName = "";
        for (int i = 0; i < brokerCodes.length; i++) {
            String code = brokerCodes[i];
            if (StringUtil.isNumeric(code)) {
                // Reset for each entry so a name found for an earlier code does not carry over
                // when this code's lookup returns null; a failed lookup leaves the code followed
                // by one space.
                brokerName = "";
                String bCode = BrokerCodeFormatter.formatBrokerCode(code);
                BrokerSrchStruct brokerStruct = MarketDataCache.getBrokerStruct(bCode, false);
                if (brokerStruct != null) {
                    // Language 0 uses the TC name and language 1 the SC name; any other setting
                    // uses the English name. An empty or null localized name also falls back to
                    // English.
                    if (SettingLibHelper.checkLan(0)) {
                        brokerName = brokerStruct.getTcName();
                    } else if (SettingLibHelper.checkLan(1)) {
                        brokerName = brokerStruct.getScName();
                    } else {
                        brokerName = brokerStruct.getEngName();
                    }

                    if (brokerName == null || brokerName.equals("")) {
                        brokerName = brokerStruct.getEngName();
                    }
                }
                brokerCodes[i] = bCode + " " + brokerName;
            }
        }
        return brokerCodes;
    }

    /**
     * The suffix string is appended to both queue titles only for CCOG codes; other codes get the
     * plain titles.
     */
    public final void updateQueueTitles() {
        String rtText = "";
        if (isCcog) {
            rtText = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix);
        }
        bidQueueTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid_queue) + rtText);
        askQueueTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask_queue) + rtText);
    }

    /**
     * Bar widths are layout weights on a zero-width base, so the two bars split the row in the
     * ratio of bid to ask. For example, bid 0.6 and ask 0.4 give a 60:40 split with texts " 60%"
     * and "40 ", because the "0%" pattern multiplies by 100.
     */
    public final void updatePercentBars(BidAskPercent bidAskPercent) {
        float bid = 0;
        float ask = 0;
        if (bidAskPercent != null) {
            bid = bidAskPercent.getBidPer().floatValue();
            ask = bidAskPercent.getAskPer().floatValue();
        }
        bidPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, bid));
        askPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, ask));
        // Written as negated comparisons so a NaN percent is treated like zero and blanks both
        // labels.
        if (!(bid > 0) && !(ask > 0)) {
            askPercentText.setText(" ");
            bidPercentText.setText(" ");
            return;
        }
        NumberFormat percentFormat = new DecimalFormat("0%");
        String bidPer = percentFormat.format(bid);
        String askPer = percentFormat.format(ask);
        bidPercentText.setText(" " + bidPer);
        askPercentText.setText(askPer + " ");
    }

    /**
     * Refreshes the single trade row from slot 0 of bidAskMap. A "49" entry replaces prevClose
     * first, so prices that arrive in the same map are colored against the new value. The "318"
     * entry only acts as a marker; its value is not read.
     */
    public final void updateTradeFields(HashMap<String, Object> returnDataMap) {
        if (returnDataMap.containsKey("49")) {
            prevClose = StringUtil.parseDouble(returnDataMap.get("49").toString());
        }

        if (returnDataMap.containsKey("318")) {// Quote data field id 318
            OrderBookLevel firstStruct = bidAskMap.get(0);
            if (firstStruct != null) {
                String bidPrice = StringUtil.formatStockNominal(firstStruct.getBidPrice(), 3);
                bidPriceText.setText(bidPrice);
                bidPriceText.setTextColor(resolvePriceColor(bidPrice, prevClose));
                // Volume text is only replaced when the raw volume is present, and it shows the
                // plain form rather than the numeric one.
                if (firstStruct.getBidVolume() != null) {
                    bidVolumeText.setText(firstStruct.getBidVolumePlain());
                }

                String askPrice = StringUtil.formatStockNominal(firstStruct.getAskPrice(), 3);
                askPriceText.setText(askPrice);
                askPriceText.setTextColor(resolvePriceColor(askPrice, prevClose));
                if (firstStruct.getAskVolume() != null) {
                    askVolumeText.setText(firstStruct.getAskVolumePlain());
                }
            }
        }
    }

    /**
     * Merges one price level field by field: a null field in the update keeps the value already
     * stored, so partial updates do not erase earlier data. The spread number is not copied, so an
     * existing slot keeps the spread number it was first stored with. A slot seen for the first
     * time stores the given object itself, or an empty level when the update is null.
     */
    public final void mergeBrokerSlot(int slot, OrderBookLevel newStruct) {
        OrderBookLevel existing = bidAskMap.get(slot);
        if (existing != null) {
            if (newStruct.getAskNumber() != null) {
                existing.setAskNumber(newStruct.getAskNumber());
            }
            if (newStruct.getBidNumber() != null) {
                existing.setBidNumber(newStruct.getBidNumber());
            }
            if (newStruct.getAskPrice() != null) {
                existing.setAskPrice(newStruct.getAskPrice());
            }
            if (newStruct.getBidPrice() != null) {
                existing.setBidPrice(newStruct.getBidPrice());
            }
            if (newStruct.getAskVolume() != null) {
                existing.setAskVolume(newStruct.getAskVolume());
            }
            if (newStruct.getBidVolume() != null) {
                existing.setBidVolume(newStruct.getBidVolume());
            }
            if (newStruct.getAskVolumePlain() != null) {// plain form keeps the KB/MB display
                existing.setAskVolumePlain(newStruct.getAskVolumePlain());
            }
            if (newStruct.getBidVolumePlain() != null) {// plain form keeps the KB/MB display
                existing.setBidVolumePlain(newStruct.getBidVolumePlain());
            }
        } else {
            bidAskMap.put(slot, newStruct == null ? new OrderBookLevel() : newStruct);
        }
    }

    /**
     * Both broker maps keep entries across calls: line numbers in this book overwrite their
     * arrays, and other line numbers keep older arrays. The bid and ask text lines are then
     * rebuilt from the whole maps, and the caller clears those lists first.
     */
    public final void updateBrokerQueues(BrokerQueueBook brokerData) {
        if (bidBrokers == null) {
            bidBrokers = new HashMap<Integer, String[]>();
        }
        if (askBrokers == null) {
            askBrokers = new HashMap<Integer, String[]>();
        }

        for (Integer lineNumber : brokerData.getMap().keySet()) {
            String[] bidBrokerClone = ((BrokerQueueLevel) brokerData.getMap().get(lineNumber)).getBidBrokers();
            String[] askBrokerClone = ((BrokerQueueLevel) brokerData.getMap().get(lineNumber)).getAskBrokers();

            // The arrays returned by the book's getters are rewritten in place with code and name
            // text.
            bidBrokerClone = formatBrokerCodes(bidBrokerClone);
            askBrokerClone = formatBrokerCodes(askBrokerClone);

            bidBrokers.put(lineNumber, bidBrokerClone);
            askBrokers.put(lineNumber, askBrokerClone);
        }

        int askLim = brokerData.getAskLim();
        int bidLim = brokerData.getBidLim();
        // A null or empty original price becomes 0, which is then the base for the spread prices
        // in the header lines.
        fillBrokerLines(bidBrokers, bidLines, bidLim, "-", bidOriginalPrice == null || bidOriginalPrice.equals("") ? 0 : Double.valueOf(bidOriginalPrice.equals("") ? "0" : bidOriginalPrice));
        fillBrokerLines(askBrokers, askLines, askLim, "+", askOriginalPrice == null || askOriginalPrice.equals("") ? 0 : Double.valueOf(askOriginalPrice.equals("") ? "0" : askOriginalPrice));
    }

    /**
     * Turns the per-line broker arrays into flat display strings for indexes 0 through limit.
     * Index 0 adds its brokers with no header, or one blank entry when that line is missing. Each
     * later index adds a header such as "-2s  " plus a price and "|titleTag", which
     * BrokerListAdapter shows in the title color. The brokers follow, or one blank entry when
     * there are none. The size check runs before each index, so the last index added can take the
     * list past 40 entries.
     */
    public final void fillBrokerLines(Map<Integer, String[]> brokers, List<String> lines, int limit, String sign, Double originalPrice) {
        for (int i = 0; i <= limit && lines.size() <= 40; i++) {
            Object broker = brokers.get(i);
            if (broker != null) {
                if (i == 0) {
                    lines.addAll(Arrays.asList(brokers.get(i)));
                } else {
                    String price = "";
                    // The spread offset is negative on the bid side, so bid header i shows the
                    // price i steps below originalPrice and ask header i the price i steps above;
                    // the price stays empty when no spread price is found.
                    if (MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, sign.equals("-") ? -i : i) != null) {
                        price = StringUtil.formatRoundNumber(MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, sign.equals("-") ? -i : i), 3);
                    }
                    lines.add(sign + i + "s" + "  " + price + "|titleTag");
                    if (brokers.get(i) != null) {
                        lines.addAll(Arrays.asList(brokers.get(i)));
                    }
                }
            } else if (i == 0) {
                lines.add(" ");
            } else {
                String price = "";
                if (MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, sign.equals("-") ? -i : i) != null) {
                    price = StringUtil.formatRoundNumber(MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, sign.equals("-") ? -i : i), 3);
                }
                lines.add(sign + i + "s" + "  " + price + "|titleTag");
                lines.add(" ");
            }
        }
    }

    /**
     * Parses one update into the shared state and records what changed as marker keys in
     * returnDataMap, which setValue acts on. Broker mode handles prices, the spread code, the
     * broker queue and up to ten price levels. Trade mode merges only slot 0 and does nothing for
     * CCOG codes. The percent value under quoteKey is passed through in both modes.
     */
    public void setReturnData(Map<String, Object> dataMap, Map<String, Object> returnDataMap) {
        if (tabMode == 0) {
            if (dataMap.containsKey("49")) {
                returnDataMap.put("49", StringUtil.formatStockNominal(dataMap.get("49"), 3));
            }
            if (dataMap.containsKey("53")) {// bid original price
                bidOriginalPrice = StringUtil.formatStockNominal(dataMap.get("53"), 3);
                // The adapters get the parsed price as a double right away, but it only affects
                // rows at the next redraw.
                bidAdapter.setOriginalPrice(StringUtil.parseDouble(bidOriginalPrice));
                returnDataMap.put("53", bidOriginalPrice);
            }
            if (dataMap.containsKey("52")) {// ask original price
                askOriginalPrice = StringUtil.formatStockNominal(dataMap.get("52"), 3);
                askAdapter.setOriginalPrice(StringUtil.parseDouble(askOriginalPrice));
                returnDataMap.put("52", askOriginalPrice);
            }
            if (dataMap.containsKey("201")) {// price spread code
                priceSpreadCode = dataMap.get("201") == null ? "" : (String) dataMap.get("201");
            }
            if (dataMap.containsKey("83")) {// broker queue
                // Uses the same lock as setValue so the queue adapters never copy the lines while
                // they are half rebuilt.
                synchronized (this) {
                    bidLines.clear();
                    askLines.clear();
                    if (dataMap.get("83") != null && dataMap.get("83") instanceof BrokerQueueBook) {
                        updateBrokerQueues((BrokerQueueBook) dataMap.get("83"));
                    }
                }
                // The marker is set even when the value is not a queue book. The lines were just
                // cleared, so setValue then shows empty queues.
                returnDataMap.put("adapter", "");
            }
            if (dataMap.containsKey(BidAskField.getBidAsk())) {
                if (dataMap.get(BidAskField.getBidAsk()) != null && (dataMap.get(BidAskField.getBidAsk()) instanceof OrderBookMap)) {
                    OrderBookMap bidAskData = (OrderBookMap) dataMap.get(BidAskField.getBidAsk());
                    // Only levels 0 to 9 are merged; any higher level in the map is ignored.
                    for (int i = 0; i < 10; i++) {
                        if (bidAskData.containKey(i)) {
                            OrderBookLevel bidAskData2 = bidAskData.getStruct(i);
                            mergeBrokerSlot(i, bidAskData2);
                        }
                    }
                    returnDataMap.put(BidAskField.getBidAsk(), "");
                }
            }
        } else if (!isCcog) {// trade mode; CCOG codes are skipped here
            if (dataMap.containsKey("49")) {
                returnDataMap.put("49", StringUtil.formatStockNominal(dataMap.get("49"), 3));
            }
            if (dataMap.containsKey("318")) {
                if (dataMap.get("318") != null && (dataMap.get("318") instanceof OrderBookMap)) {
                    OrderBookMap bidAskData = (OrderBookMap) dataMap.get("318");
                    if (bidAskData.containKey(0)) {
                        OrderBookLevel bidAskData2 = bidAskData.getStruct(0);
                        mergeBrokerSlot(0, bidAskData2);
                    }
                    returnDataMap.put("318", "");
                }
            }
        }
        if (dataMap.containsKey(quoteKey)) { // 87 or 158, set in updateCode
            if (dataMap.get(quoteKey) != null && (dataMap.get(quoteKey) instanceof BidAskPercent)) {
                final BidAskPercent bidAskPercent = (BidAskPercent) dataMap.get(quoteKey);
                returnDataMap.put(quoteKey, bidAskPercent);
            }
        }
    }

    /**
     * Builds a slot-0 level from a string response and applies it at once through mergeBrokerSlot
     * and updateTradeFields, without a setValue step. The "3" value becomes the "49" reference
     * price, so prevClose here follows that value when it is above zero.
     */
    public void setReturnDataCCOG(HashMap<String, String> responseData) {
        HashMap<String, Object> returnDataMap = new HashMap<>();
        if (responseData.containsKey("3")) {
            double last = QuoteUtils.checkData(responseData.get("3"));
            if (last > 0) {
                returnDataMap.put("49", StringUtil.formatRoundNumber(last, 3));
            }
        }
        if (responseData.containsKey("11") || responseData.containsKey("12") || responseData.containsKey("24") || responseData.containsKey("25")) {
            OrderBookLevel bidAskData2 = new OrderBookLevel();
            // The spread number of 0 only takes effect when slot 0 is new, because mergeBrokerSlot
            // does not copy spread numbers into an existing slot.
            bidAskData2.setSpreadNo(0);
            double bidPrice = QuoteUtils.checkData(responseData.get("11"));
            // A price is only set when checkData gives a value above zero. Otherwise the field
            // stays null, and the merge keeps the previous price.
            if (bidPrice > 0) {
                bidAskData2.setBidPrice(StringUtil.formatStockNominal(bidPrice, 3));
            }
            double askPrice = QuoteUtils.checkData(responseData.get("12"));
            if (askPrice > 0) {
                bidAskData2.setAskPrice(StringUtil.formatStockNominal(askPrice, 3));
            }

            Double bidVolumeD = StringUtil.formatKMBToDouble(responseData.get("24"));
            if (bidVolumeD != null) {
                // The numeric volume drops any fractional part through longValue. The untouched
                // response text is stored separately as the plain volume that the trade row shows.
                bidAskData2.setBidVolume(bidVolumeD.longValue() + "");
            }
            Double askVolumeD = StringUtil.formatKMBToDouble(responseData.get("25"));
            if (askVolumeD != null) {
                bidAskData2.setAskVolume(askVolumeD.longValue() + "");
            }
            String bidVolumePlain = responseData.get("24");
            if (bidVolumePlain != null) {
                bidAskData2.setBidVolumePlain(bidVolumePlain);///////////////提供KB/MB显示
            }
            String askVolumePlain = responseData.get("25");
            if (askVolumePlain != null) {
                bidAskData2.setAskVolumePlain(askVolumePlain);///////////////提供KB/MB显示
            }
            mergeBrokerSlot(0, bidAskData2);
            returnDataMap.put("318", "");
        }
        // Runs even when no listed key was present; updateTradeFields then changes nothing.
        updateTradeFields(returnDataMap);
    }

    /**
     * Applies the markers written by setReturnData. In broker mode the queue adapters copy the
     * line lists under the shared lock, the level adapters get a fresh copy of bidAskMap, and a
     * "49" value becomes prevClose for both. In trade mode for non-CCOG codes it refreshes the
     * trade row. The percent bars update in both modes when quoteKey holds a percent value.
     */
    public void setValue(HashMap<String, Object> returnDataMap) {
        if (tabMode == 0) {
            if (returnDataMap.containsKey("adapter")) {
                synchronized (this) {
                    bidQueueAdapter.setList(bidLines);
                    askQueueAdapter.setList(askLines);
                }
            }
            if (returnDataMap.containsKey(BidAskField.getBidAsk())) {
                bidAdapter.setBidAskMap(bidAskMap);
                askAdapter.setBidAskMap(bidAskMap);
            }
            if (returnDataMap.containsKey("49")) {
                prevClose = StringUtil.parseDouble(returnDataMap.get("49").toString());
                bidAdapter.setPrvClose(prevClose);
                askAdapter.setPrvClose(prevClose);
            }
        } else if (!isCcog) {
            updateTradeFields(returnDataMap);
        }
        if (returnDataMap.containsKey(quoteKey)) { // 87 or 158, set in updateCode
            if (returnDataMap.get(quoteKey) != null && (returnDataMap.get(quoteKey) instanceof BidAskPercent)) {
                final BidAskPercent bidAskPercent = (BidAskPercent) returnDataMap.get(quoteKey);
                updatePercentBars(bidAskPercent);
            }
        }
    }

    /**
     * isCcog and the queue titles are refreshed on every call, but layouts are only toggled when
     * the mode changes. Switching between two numeric codes therefore leaves visibility alone. A
     * code that StringUtil.isNumeric accepts selects broker mode with quoteKey "87"; any other
     * code selects trade mode with "158".
     */
    public void updateCode(String code) {
        stockCode = code;
        int oldMode = tabMode;
        isCcog = BsCcogCache.isCCOG(code);
        updateQueueTitles();

        tabMode = StringUtil.isNumeric(code) ? 0 : 1;
        modeChanged = oldMode != tabMode;
        if (modeChanged) {
            if (tabMode == 0) {//broker
                quoteKey = "87";

                // In level 1 the depth picker, broker header and queue list stay hidden even in
                // broker mode; only the top row and percent bars appear.
                depthSelector.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                hkRowLayout.setVisibility(View.VISIBLE);
                brokerHeaderLayout.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                listLayout.setVisibility(level1Only ? View.GONE : View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);

                aRowLayout.setVisibility(View.GONE);
                bidQueueTitle.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));//view bid queue title
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));//view ask field
            } else {//trade
                quoteKey = "158";
                depthSelector.setVisibility(View.GONE);
                hkRowLayout.setVisibility(View.GONE);
                brokerHeaderLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.GONE);

                aRowLayout.setVisibility(View.VISIBLE);
                bidQueueTitle.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));//view bid  bg  title
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));//view ask title
            }
        }
    }

    /**
     * Starts from the theme's default text color and reads the theme on every call. The up color
     * applies when the price is above prevClose and the down color when it is below. For example,
     * with prevClose 10.0, "10.2" gets the up color, "9.8" the down color, and "10.0" keeps the
     * default. An empty price or a prevClose of -1 also keeps the default.
     */
    public static int resolvePriceColor(String price, double prevClose) {
        TypedArray ta = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        int color = ta.getColor(0, Color.WHITE);
        ta.recycle();
        if (!TextUtils.isEmpty(price) && prevClose != -1) {
            double d = StringUtil.parseDouble(price);
            if (d > prevClose) {
                color = CommonUtils.getColorByUpDown(true);
            } else if (d < prevClose) {
                color = CommonUtils.getColorByUpDown(false);
            }
        }
        return color;
    }

    /**
     * Lists price levels for one side from its own copy of the level map; the bid and ask
     * instances differ only in isBid and the highlight color.
     */
    public class BidAskAdapter extends BaseAdapter {
        public Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
        /**
         * -1 means no base price yet. While it stays -1, non-summary rows show no price even when
         * they have volume.
         */
        public double originalPrice = -1;
        public double prevClose = -1;
        public int maxRows;
        public boolean isBid = true;
        public boolean isSummary = false;
        /**
         * -1 means setMax has not run yet, so getView leaves text sizes as inflated.
         */
        public int textSize = -1;
        public long lastNotifyTime = 0;
        public long notifyInterval = 500;
        public boolean notifyPending = false;
        /**
         * Created with no looper argument, so posts run on the looper of the thread that built the
         * adapter.
         */
        public Handler handler = new Handler();
        public int highlightColor;

        public BidAskAdapter(boolean isBid) {
            this.isBid = isBid;
            TypedArray ta = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_buy_text, R.attr.com_talrotia_quote_sell_text});
            highlightColor = ta.getColor(isBid ? 0 : 1, Color.WHITE);
            ta.recycle();
        }


        /**
         * Returns both prices to their -1 sentinels so rows show no price and default colors until
         * new values arrive.
         */
        public void clearOtherData() {
            originalPrice = -1;
            prevClose = -1;
        }

        public final boolean needsAnimation(String oldValue, String newValue) {
            return QuoteAnimations.checkNeedAnimation(oldValue, newValue);
        }

        public class ViewHolder {
            public TransTextView lineNumText, priceText, volumeText, numberText;
            public View tagView;
        }

        /**
         * Always reports the picker-selected row count, so levels missing from the map still
         * render as blank rows.
         */
        @Override
        public int getCount() {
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
         * Rows are built once and reused through a ViewHolder. The click listener reads the
         * holder's current price text, so a recycled row orders at whatever price it shows now.
         * The non-summary price is not taken from the level's own price field. It is worked out
         * from originalPrice and the level's spread number, negated on the bid side, and only when
         * the level has volume.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ViewHolder clicked;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_quote_bid_ask_item, parent, false);
                holder = new ViewHolder();
                holder.lineNumText = convertView.findViewById(R.id.line_num);
                holder.priceText = convertView.findViewById(R.id.price);
                holder.volumeText = convertView.findViewById(R.id.volume);
                holder.numberText = convertView.findViewById(R.id.number);
                holder.tagView = convertView.findViewById(R.id.tag_view);
                holder.lineNumText.setTextColor(Color.WHITE);
                holder.lineNumText.setBackgroundColor(highlightColor);
                CommonUtils.reSizeView(holder.lineNumText, 16, 16);
                convertView.setTag(holder);
                clicked = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuoteAnimations.startStreamingFieldAnimation(v);
                        QuoteUtils.openNewOrderWindow(isBid ? "B" : "S", StringUtil.parseDouble(clicked.priceText.getText()), stockCode);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The broker-count column is hidden for summary rows and whenever level-2 streaming is
            // off.
            if (isSummary || ! ConfigurationUtils.isHkQuoteStreamingLevel2()) {
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.numberText.setVisibility(View.VISIBLE);
            }
            if (textSize != -1) {
                holder.lineNumText.setTextSize(textSize);
                int resizeTextSize = textSize;
                // A single-row list enlarges the price text to 22 and hides the line number, so it
                // reads like one large quote.
                if (maxRows == 1) {
                    resizeTextSize = 22;
                }
                CommonUtils.reSizeView(holder.priceText, 0, resizeTextSize + 5);
                holder.priceText.setTextSize(resizeTextSize);
                holder.volumeText.setTextSize(textSize);
                holder.numberText.setTextSize(textSize);
            }
            holder.lineNumText.setVisibility(maxRows == 1 ? View.GONE : View.VISIBLE);

            String lineNumberText = "", priceText = "", volText = "", numText = "";
            // Positions with no level keep every text empty and skip the color update.
            OrderBookLevel data = bidAskMap.get(index);
            if (data != null) {
                lineNumberText = (index + 1) + "";
                if (isBid) {
                    if (isSummary) {
                        volText = NumberDisplayFormatter.getNumberOfShareDisplay(data.getBidVolume());
                        priceText = StringUtil.formatRoundNumber(data.getBidPrice(), 2);
                    } else {
                        volText = data.getBidVolume();
                        numText = data.getBidNumber();

                        if (originalPrice != -1 && !TextUtils.isEmpty(volText)) {
                            Double spreadPrice = MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, -data.getSpreadNo());
                            if (spreadPrice != null) {
                                priceText = StringUtil.formatRoundNumber(spreadPrice, 3);
                            }
                        }
                    }
                } else {
                    if (isSummary) {
                        volText = NumberDisplayFormatter.getNumberOfShareDisplay(data.getAskVolume());
                        priceText = StringUtil.formatRoundNumber(data.getAskPrice(), 2);
                    } else {
                        volText = data.getAskVolume();
                        numText = data.getAskNumber();

                        // For example, with originalPrice set and spread number 2 on the ask side,
                        // the price is the one two steps above the base in the priceSpreadCode
                        // table.
                        if (originalPrice != -1 && !TextUtils.isEmpty(volText)) {
                            Double spreadPrice = MarketDataCache.getSpreadPrice(priceSpreadCode, originalPrice, data.getSpreadNo());
                            if (spreadPrice != null) {
                                priceText = StringUtil.formatRoundNumber(spreadPrice, 3);
                            }
                        }
                    }
                }
                holder.priceText.setTextColor(resolvePriceColor(priceText, prevClose));
            }

            convertView.setTag(R.id.spread_price, priceText);
            holder.lineNumText.setText(lineNumberText);
            if (holder.priceText != null) {
                // The price animates only when its text differs in the way QuoteAnimations checks;
                // volume and count changes animate the tag view instead.
                if (needsAnimation(holder.priceText.getText(), priceText)) {
                    QuoteAnimations.startStreamingFieldAnimation(holder.priceText);
                }
                holder.priceText.setText(priceText);
            }
            if (holder.volumeText != null && holder.numberText != null) {
                String previousVolume = holder.volumeText.getText();
                String previousNumber = holder.numberText.getText();
                if (holder.tagView != null && (needsAnimation(previousVolume, volText) || needsAnimation(previousNumber, numText))) {
                    QuoteAnimations.startStreamingFieldAnimation(holder.tagView);
                }
                holder.volumeText.setText(volText);
                holder.numberText.setText(numText);
            }
            return convertView;
        }

        /**
         * Limits redraws to one per notifyInterval. If 500 ms have passed since the last one, a
         * redraw is posted at once. Otherwise one delayed redraw is scheduled for the remaining
         * time, and notifyPending drops further requests until it runs. For example, with the last
         * redraw at 1000 ms and a call at 1300 ms, the redraw runs at about 1500 ms and a call at
         * 1400 ms adds nothing. Because data is read at draw time, the delayed redraw still shows
         * the newest state.
         */
        public void notifyDataByTime() {
            long now = System.currentTimeMillis();
            if (now - lastNotifyTime >= notifyInterval) {
                // 立即刷新
                handler.post(this::notifyDataSetChanged);
                // The time is recorded when the redraw is posted, not when it runs.
                lastNotifyTime = System.currentTimeMillis();
            } else {
                if (!notifyPending) {
                    notifyPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyPending = false;
                            lastNotifyTime = System.currentTimeMillis();
                            notifyDataSetChanged();
                        }
                    }, notifyInterval - (System.currentTimeMillis() - lastNotifyTime));
                }
            }
        }

        /**
         * The copy is shallow. It fixes which slots the adapter sees, but the OrderBookLevel objects
         * are the same instances that mergeBrokerSlot keeps mutating in bidAskMap.
         */
        public void setBidAskMap(Map<Integer, OrderBookLevel> bidAskMap) {
            // Copying the map means later slot additions in the tab only appear after the next
            // setBidAskMap call.
            this.bidAskMap = new HashMap<>(bidAskMap);
            notifyDataByTime();
        }

        /**
         * Text size becomes 16 for a single row and 12 otherwise. The redraw is posted directly,
         * so a row-count change bypasses the throttle.
         */
        public void setMax(int maxRows) {
            this.maxRows = maxRows;
            textSize = maxRows == 1 ? 16 : 12;
            handler.post(this::notifyDataSetChanged);
        }

        /**
         * Takes effect at the next redraw only; no redraw is requested here.
         */
        public void setOriginalPrice(double price) {
            this.originalPrice = price;
        }

        /**
         * Unlike setOriginalPrice, this requests a throttled redraw so the row colors follow the
         * new reference.
         */
        public void setPrvClose(double prevClose) {
            this.prevClose = prevClose;
            notifyDataByTime();
        }
    }

    /**
     * Renders flat broker queue strings. Entries ending in "|titleTag" lose that suffix and use
     * the side's title color, and all other entries use the list color. Its handler is bound to
     * the main looper, so posts always run on the UI thread whichever thread calls setList or
     * setMax.
     */
    public static class BrokerListAdapter extends BaseAdapter {
        public long lastNotifyTime = 0;
        public long notifyInterval = 500;
        public boolean notifyPending = false;
        public final Handler handler = new Handler(Looper.getMainLooper());

        public List<String> lines = new ArrayList<>();
        public int textColor, normalColor, titleColor, lineCount;

        public BrokerListAdapter(int colorId) {
            TypedArray ta = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01, R.attr.com_talrotia_broker_list, colorId});
            textColor = ta.getColor(0, Color.WHITE);
            normalColor = ta.getColor(1, Color.WHITE);
            titleColor = ta.getColor(2, Color.WHITE);
            ta.recycle();
        }

        @Override
        public int getCount() {// return the items count show in listview(maxRows should have)
            if (lines == null) {
                return 0;
            } else {
                return lineCount;
            }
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
        public View getView(int index, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_quote_broker_text, parent, false);
                // Every row gets the same fixed height, 20 scaled by the app's resize factor and
                // screen scale.
                convertView.getLayoutParams().height = (int) (CommonUtils.getResize() * 20.0F * CommonUtils.screenScale);
                itemView = convertView.findViewById(R.id.text1);
                CommonUtils.setTextSize(itemView, 12.0F);
                convertView.setTag(itemView);
            } else {
                itemView = (TextView) convertView.getTag();
            }

            String text = "";
            if (index < lines.size()) {
                text = lines.get(index) != null ? lines.get(index) : "";
                // Splits at the last "|", so "-1s  10.5|titleTag" shows "-1s  10.5" in the title
                // color. Text without a "|" or with another suffix keeps the normal color and is
                // shown unchanged.
                if (text.lastIndexOf("|") >= 0) {
                    if (text.substring(text.lastIndexOf("|") + 1).equals("titleTag")) {
                        text = text.substring(0, text.lastIndexOf("|"));
                        itemView.setTextColor(titleColor);
                    } else {
                        itemView.setTextColor(normalColor);
                    }
                } else {
                    itemView.setTextColor(normalColor);
                }
            }
            // Trimming turns the single-space placeholder entries into empty rows.
            itemView.setText(text.trim());
            return convertView;
        }

        /**
         * Same 500 ms throttle as in BidAskAdapter: an immediate post when enough time has passed,
         * otherwise one delayed refresh for the remaining time.
         */
        public void notifyDataByTime() {
            long now = System.currentTimeMillis();
            if (now - lastNotifyTime >= notifyInterval) {
                // 立即刷新
                handler.post(this::notifyDataSetChanged);
                lastNotifyTime = System.currentTimeMillis();
            } else {
                if (!notifyPending) {
                    notifyPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyPending = false;
                            lastNotifyTime = System.currentTimeMillis();
                            notifyDataSetChanged();
                        }
                    }, notifyInterval - (System.currentTimeMillis() - lastNotifyTime));
                }
            }
        }

        /**
         * Copies the entries into this adapter's own list, so the tab can clear and rebuild its
         * line lists without changing what is on screen until the next setList.
         */
        public void setList(List<String> lines) {
            this.lines.clear();
            this.lines.addAll(lines);
            notifyDataByTime();
        }

        /**
         * Sets how many rows getCount reports and redraws at once, bypassing the throttle.
         */
        public void setMax(int maxLines) {
            this.lineCount = maxLines;
            // 保证UI刷新在主线程
            handler.post(this::notifyDataSetChanged);
        }
    }
}
