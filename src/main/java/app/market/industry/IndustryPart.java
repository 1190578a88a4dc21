/*
 * Shows two small grids of industries in a market screen: those whose field 153 is zero or above,
 * and those whose field 153 is below zero, each cell pairing an industry with one linked stock
 * taken from field 901 or 902. Codes arrive in one of two ways: a one-shot sorted-codes request
 * that fetches the upper side and then the lower side, or TCP sort subscriptions whose results are
 * passed in through the list overload of sendLeadingIndustry. Both adapters read from a shared
 * quoteMap of QuoteData keyed by code. handleQuoteStruct writes streamed fields into that map and
 * flags which grid changed, and handleUI then refreshes only that grid on the handler's thread.
 */
package app.market.industry;

import app.url.UrlRequest2;
import app.quote2.QuoteData;
import app.futures.cache.MarketDataCache;
import app.market.base.BaseQuoteSection;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.url.UrlRequest;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryPart extends BaseQuoteSection {
    private View partView;
    private MyGridView upGrid;
    private MyGridView downGrid;
    private TransTextView upNoData;
    private TransTextView downNoData;
    private IndustryAdapter upAdapter;
    private IndustryAdapter downAdapter;
    /**
     * Industry codes in display order; initView hands these exact list objects to the adapters, so
     * the one-shot path only has to call notifyDataSetChanged.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();
    /**
     * Linked stock codes taken from fields 901 and 902; handleQuoteStruct uses them to route a
     * stock update to the grid that shows it.
     */
    private List<String> upStockCodes = new ArrayList<>();
    private List<String> downStockCodes = new ArrayList<>();
    /**
     * Every industry and stock code passed to addCode, without duplicates; it is cleared before
     * each one-shot request.
     */
    private List<String> allCodes = new ArrayList<>();
    /**
     * Code to QuoteData, shared by both adapters: getView looks up the industry, then looks up its
     * limit_up stock in the same map.
     */
    private Map<String, Object> quoteMap = new HashMap<>();
    /**
     * Row count passed to every sort request; it matches the three slots IndustryAdapter reports.
     */
    private int columnCount = 3;
    /**
     * Set in handleQuoteStruct and cleared by handleUI once the matching adapter has been
     * refreshed.
     */
    public boolean upChanged;
    public boolean downChanged;
    /**
     * Starts at -1 and is replaced by the id returned from sendSortRequestTcp; the previous id is
     * passed back on the next send and is used by removeRequest to cancel.
     */
    public int upRequestId = -1;
    public int downRequestId = -1;
    private String domain;
    private View div;
    private LinearLayout container;

    /**
     * Leaves the stock code lists and request ids as they are; because the adapters still hold
     * upCodes and downCodes, both grids report zero items after their next refresh.
     */
    public void clearData() {
        upCodes.clear();
        downCodes.clear();
        quoteMap.clear();
        allCodes.clear();
    }

    /**
     * Values are applied only for a code that already has an entry in quoteMap. The grid flag is
     * still set for any code found in that side's industry or stock list. For example, a stock
     * found in upStockCodes puts the key "up" and sets upChanged.
     */
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> changedMaps) {
        String code = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        if (code != null && !"".equals(code)) {
            QuoteData quoteData = (QuoteData) quoteMap.get(code);
            if (quoteData != null) {
                setReturnData(code, quoteData, fieldValueMap);
            }
        }
        // Only the presence of the key matters to handleUI, so null is stored as its value.
        if (upCodes.contains(code) || upStockCodes.contains(code)) {
            changedMaps.put("up", null);
            upChanged = true;
        }

        if (downCodes.contains(code) || downStockCodes.contains(code)) {
            changedMaps.put("down", null);
            downChanged = true;
        }
    }

    /**
     * Needs both the key from this batch and the flag before it refreshes a grid. It runs through
     * handler.post, so adapter updates stay on that handler's thread.
     */
    public void handleUI(HashMap<String, Object> changedMaps) {
        if (changedMaps.containsKey("up")) {
            if (upChanged) {
                upAdapter.notifyDataSetChanged();
                upChanged = false;
            }
        }
        if (changedMaps.containsKey("down")) {
            if (downChanged) {
                downAdapter.notifyDataSetChanged();
                downChanged = false;
            }
        }
    }


    public void initView(LinearLayout layout) {

        // True selects the TCP sort subscription path in sendRequest; false selects the one-shot
        // sendLeadingIndustry(true) chain.
        requestSent = ConfigurationUtils.isHkQuoteTypeSs();
        partView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_industry_part, null);
        LinearLayout innerContainer = partView.findViewById(R.id.industry_ll);
        // A height of 206 holds both grids, and 102 holds one; the container drops to 102 only
        // when both code lists are empty.
        CommonUtils.reSizeView(innerContainer, 0, 206);
        this.container = innerContainer;
        div = partView.findViewById(R.id.div_view);
        CommonUtils.reSizeView(div, 0, 2);

        upGrid = partView.findViewById(R.id.gridview_industry_up);
        downGrid = partView.findViewById(R.id.gridview_industry_down);

        upNoData = partView.findViewById(R.id.industry_up_nodata);
        downNoData = partView.findViewById(R.id.industry_down_nodata);

        CommonUtils.reSizeView(upGrid, 0, 102);
        CommonUtils.reSizeView(downGrid, 0, 102);

        CommonUtils.reSizeView(upNoData, 0, 102);
        CommonUtils.reSizeView(downNoData, 0, 102);
        upAdapter = new IndustryAdapter(upCodes, quoteMap);
        downAdapter = new IndustryAdapter(downCodes, quoteMap);
        upGrid.setAdapter(upAdapter);
        downGrid.setAdapter(downAdapter);
        layout.addView(partView);
    }

    @Override
    public void removeRequest() {
        // Both sort subscriptions are cancelled first; the code lists are cleared only after the
        // remove calls, so those calls get the current contents.
        RequestCommand.removeSortRequestTcp("6", downRequestId, "153");
        RequestCommand.removeSortRequestTcp("6", upRequestId, "153");
        QuoteRequests.removeMarketIndustryCodes(upCodes);
        QuoteRequests.removeMarketIndustryCodes(downCodes);
        QuoteRequests.removeMarketIndustryStockListCodes(upStockCodes);
        QuoteRequests.removeMarketIndustryStockListCodes(downStockCodes);
        upCodes.clear();
        downCodes.clear();
        upStockCodes.clear();
        downStockCodes.clear();
    }

    /**
     * Requests the top columnCount codes for one side. The upper side uses condition 153>=0, order
     * D and extra field 901; the lower side uses 153<0, order A and field 902. The response
     * rebuilds codes and stockCodes, fills each QuoteData and sets visibility. The upper response
     * then starts the lower request, so the two requests run one after the other.
     */
    public void sendLeadingIndustry(final boolean isUp) {
        domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        final List<String> codes = isUp ? upCodes : downCodes;
        final List<String> stockCodes = isUp ? upStockCodes : downStockCodes;
        final TransTextView noData = isUp ? upNoData : downNoData;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final MyGridView grid = isUp ? upGrid : downGrid;

        String condition = isUp ? "153>=0" : "153<0";
        String fields = "153," + (isUp ? "901" : "902");
        RequestCommand.CodesResponseHandler response = new RequestCommand.CodesResponseHandler() {
            public void errorResponse() {
            }

            // Each code goes through addCode before quoteMap.get, so the lookup finds an entry for
            // every non-empty code.
            public void handleCodes(List<String> cs, HashMap<String, Object> returnKeyValues) {
                codes.clear();
                codes.addAll(cs);
                stockCodes.clear();
                for (String code : codes) {
                    addCode(code);
                    QuoteData quoteData = (QuoteData) quoteMap.get(code);
                    HashMap<String, Object> fieldValueMap = (HashMap<String, Object>) returnKeyValues.get(code);
                    quoteData.setIep(MarketDataCache.getIndustryName(0,quoteData.getCode(),SettingLibHelper.globalLan));
                    if (fieldValueMap.containsKey("153")) {
                        quoteData.setIev(fieldValueMap.get("153") == null ? "" : StringUtil.formatRoundNumber(fieldValueMap.get("153"), 2, true) + "%");
                        String limitUp = null;
                        // Each request asks for only one of 901 or 902, so one of them applies; if
                        // both were present, 902 would be used.
                        if (fieldValueMap.containsKey("901")) {
                            limitUp = QuoteUtils.getStringFromMap(fieldValueMap, "901");
                        }
                        if (fieldValueMap.containsKey("902")) {
                            limitUp = QuoteUtils.getStringFromMap(fieldValueMap, "902");
                        }
                        // stockCodes gets one entry for each industry whose map holds field 153,
                        // in the same order as codes.
                        stockCodes.add(limitUp);
                        if (!TextUtils.isEmpty(limitUp)) {
                            quoteData.setLimit_up(limitUp);
                            addCode(limitUp);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // When this side has rows, the container is restored to full height and the
                // divider is shown. The other side's no-data label is shown if its list is empty.
                if (codes.size() > 0) {
                    grid.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    CommonUtils.reSizeView(container, 0, 206);
                    div.setVisibility(View.VISIBLE);
                    if (stockCodes.size() > 0) {
                        requestLeadingStocks(stockCodes);
                    }
                    // During the upper response, downCodes still holds the previous result, so the
                    // lower label reflects that result until the lower response arrives.
                    if (upCodes.size() == 0) {
                        upNoData.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }
                    if (downCodes.size() == 0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    grid.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    // Only when both sides are empty does the part collapse to one row, reuse
                    // upNoData for the generic no-data text and hide downNoData, so that a single
                    // message is shown.
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        div.setVisibility(View.GONE);
                        CommonUtils.reSizeView(container, 0, 102);
                        upNoData.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                }
                // The lower side is requested only after the upper side has been handled, which
                // keeps the label checks above in order.
                if (isUp) {
                    sendLeadingIndustry(false);
                }
            }
        };
        // Start index 0 and count columnCount; the sort order flag is D for the non-negative side
        // and A for the negative side.
        RequestCommand.send4SortedCodes(response, domain, "6", "7", "153", isUp ? "D" : "A", 0, columnCount, fields, condition, true);
    }

    @Override
    public void sendRequest(int quoteNo, Handler handler, final String code, final boolean isRefresh) {
        // handler and currentCode are stored first, because the callbacks and the list overload of
        // sendLeadingIndustry read them later.
        this.handler = handler;
        this.currentCode = code;
        // If field id 77 is not loaded yet, it is fetched through request81 and the same branching
        // runs in its callback; otherwise the branching runs at once.
        if (!CommonUtils.fieldIdSet.contains("77")) {
            QuoteDataLoader.DataChecker onSuccess = new QuoteDataLoader.DataChecker() {
                public void checkData() {
                    if (requestSent) {
                        // On a refresh the existing subscriptions stay in place. The lower side is
                        // sent before the upper side, each passing its previous id so it can be
                        // reused.
                        if (!isRefresh) {
                            downRequestId = RequestCommand.sendSortRequestTcp("6", downRequestId, code, "7", "153", "A", 0, columnCount, "", "153<0", "");
                            upRequestId = RequestCommand.sendSortRequestTcp("6", upRequestId, code, "7", "153", "D", 0, columnCount, "", "153>=0", "");
                        }
                    } else {
                        allCodes.clear();
                        sendLeadingIndustry(true);
                    }
                }
            };
            DataRequests.request81(onSuccess, "77");
        } else {
            if (requestSent) {
                if (!isRefresh) {
                    downRequestId = RequestCommand.sendSortRequestTcp("6", downRequestId, code, "7", "153", "A", 0, columnCount, "", "153<0", "");
                    upRequestId = RequestCommand.sendSortRequestTcp("6", upRequestId, code, "7", "153", "D", 0, columnCount, "", "153>=0", "");
                }
            } else {
                // In one-shot mode every call, refresh or not, clears allCodes and re-runs the
                // chained request.
                allCodes.clear();
                sendLeadingIndustry(true);
            }
        }
    }

    /**
     * Subscribes to all given stock codes at once, joined into one string by
     * QuoteUtils.convertToString.
     */
    private void requestLeadingStocks(List<String> newCodes) {
        RefreshContentLibFragment.RefreshCallback refreshCallBack = new RefreshContentLibFragment.RefreshCallback() {

            public void handleQuoteData(QuoteQueue queue) {
                int queueSize = queue.size();
                if (queueSize > 0) {
                    List<QuoteStruct> allQuote = queue.getQueue();
                    // A single changedMaps collects the whole batch, so handleUI refreshes each
                    // grid at most once per queue.
                    final HashMap<String, Object> changedMaps = new HashMap<>();
                    for (QuoteStruct quoteStruct : allQuote) {
                        handleQuoteStruct(quoteStruct, changedMaps);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(changedMaps);
                        }
                    });
                }
            }

            public void handleTime(String[] value) {
                // The handler is read from the field at call time; the call does nothing if
                // sendRequest has not stored one yet.
                Handler handler = IndustryPart.this.handler;
                if (handler == null) {
                    return;
                }
                handler.sendMessage(Message.obtain(handler, 32141, value));
            }

            public void errorResponse() {
            }
        };
        DataRequests.requestMarketLeadingStock(refreshCallBack, QuoteUtils.convertToString(newCodes), true);
    }

    /**
     * Points an industry at a new linked stock. The old stock code is swapped for the new one in
     * limitCodes, and it is unsubscribed only when currentCode is "2". Then the new code is
     * registered and subscribed. Example: if X had limit_up S1 and an update brings S2,
     * upStockCodes goes from [S1] to [S2], X.limit_up becomes S2 and quoteMap gains an entry for
     * S2.
     */
    private void replaceLimitUp(String code, String newLimitCode, List<String> limitCodes) {
        QuoteData quoteData = (QuoteData) quoteMap.get(code);
        if (quoteData != null) {
            String limitUp = quoteData.getLimit_up();
            // With a null list only the QuoteData and the subscription are updated; the list is
            // left as it was.
            if (limitCodes != null) {
                if (limitCodes.contains(limitUp)) {
                    limitCodes.remove(limitUp);
                    if (currentCode.equals("2"))
                        QuoteRequests.removeMarketIndustryStockListCodes(limitUp);
                }
                limitCodes.add(newLimitCode);
            }
            quoteData.setLimit_up(newLimitCode);
            addCode(newLimitCode);
            QuoteRequests.requestMarketIndustryStockListCodes(newLimitCode);
        }
    }

    /**
     * The industry block runs only in TCP mode. The stock block runs in either mode, so a code
     * found in both kinds of list gets both sets of fields.
     */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> fieldValueMap) {
        if (requestSent && (upCodes.contains(code) || downCodes.contains(code))) {
            quoteData.setIep(MarketDataCache.getIndustryName(0,quoteData.getCode(),SettingLibHelper.globalLan));
            if (fieldValueMap.containsKey("153")) {
                String percent = fieldValueMap.get("153") == null ? "" : StringUtil.formatRoundNumber(fieldValueMap.get("153"), 2, true) + "%";
                String limitUp = null;
                List<String> limitCodes = null;
                // The upper list is checked first, so a code present on both sides takes field
                // 901.
                if (upCodes.contains(code)) {
                    if (fieldValueMap.containsKey("901")) {
                        limitUp = QuoteUtils.getStringFromMap(fieldValueMap, "901");
                        limitCodes = upStockCodes;
                    }
                } else if (downCodes.contains(code)) {
                    if (fieldValueMap.containsKey("902")) {
                        limitUp = QuoteUtils.getStringFromMap(fieldValueMap, "902");
                        limitCodes = downStockCodes;
                    }
                }
                // The percentage is stored whether or not a linked stock field came with it, and
                // is empty when field 153 is null.
                quoteData.setIev(percent);
                if (!TextUtils.isEmpty(limitUp)) {
                    replaceLimitUp(code, limitUp, limitCodes);
                }
            }
        }

        if (upStockCodes.contains(code) || downStockCodes.contains(code)) {
            // Fields 2, 3 and 4 are combined into one name; field 36 is formatted to 2 decimals
            // and field 40 to 3.
            if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
                quoteData.setName(CommonUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")));
            }
            if (fieldValueMap.containsKey("36")) {
                quoteData.setChgPercent(StringUtil.formatChgPer(fieldValueMap.get("36"), 2, true, false));
            }
            if (fieldValueMap.containsKey("40")) {
                quoteData.setChg(StringUtil.formateChg(fieldValueMap.get("40"), 3, true));
            }
        }
    }

    /**
     * Empty codes are ignored, and an existing QuoteData is never replaced, so values already
     * streamed in survive when the codes are re-ranked.
     */
    private void addCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (!allCodes.contains(code)) {
                allCodes.add(code);
            }
            if (!quoteMap.containsKey(code)) {
                quoteMap.put(code, new QuoteData(code));
            }
        }
    }

    /**
     * Replaces one side's industry codes with newCodes, keeping a copy of the old ones for
     * comparison. View changes are posted to handler, while subscription changes run on the
     * calling thread; handler and currentCode must already be set by sendRequest.
     */
    public void sendLeadingIndustry(final boolean isUp, List<String> newCodes) {
        final List<String> codes = isUp ? upCodes : downCodes;
        final List<String> codes2 = isUp ? upStockCodes : downStockCodes;
        final View noData = isUp ? upNoData : downNoData;
        final IndustryAdapter adapter = isUp ? upAdapter : downAdapter;
        final MyGridView grid = isUp ? upGrid : downGrid;
        final List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(codes);
        codes.clear();
        codes.addAll(newCodes);
        for (String code : codes) {
            addCode(code);
        }
        handler.post(new Runnable() {
            public void run() {
                // setList gives the adapter its own copy, so from here on it no longer shares the
                // codes list.
                adapter.setList(codes);
                noData.setVisibility(View.GONE);
                if (codes.size() == 0) {
                    grid.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    if (upCodes.size() == 0 && downCodes.size() == 0) {
                        div.setVisibility(View.GONE);
                        CommonUtils.reSizeView(container, 0, 102);
                        upNoData.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
                        downNoData.setVisibility(View.GONE);
                    }
                } else {
                    // upNoData may still hold the generic no-data text from an earlier empty
                    // result, so its side-specific text is restored first.
                    upNoData.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                    CommonUtils.reSizeView(container, 0, 206);
                    grid.setVisibility(View.VISIBLE);
                    div.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    if (upCodes.size() == 0) {
                        upNoData.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoData.setVisibility(View.VISIBLE);
                    }
                    if (downCodes.size() == 0) {
                        downNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // When currentCode is "2", index 1 of checkCodes is treated as codes to drop: their linked
        // stock is removed from codes2 and unsubscribed, and their QuoteData is deleted. Index 0
        // is subscribed. Otherwise the whole list is requested again.
        if (currentCode.equals("2")) {
            List<String>[] returnCodes = checkCodes(codes, oldCodes);
            for (String code : returnCodes[1]) {
                QuoteData quoteData = (QuoteData) quoteMap.get(code);
                if (quoteData != null) {
                    String limitUp = quoteData.getLimit_up();
                    if (codes2.contains(limitUp)) {
                        codes2.remove(limitUp);
                        QuoteRequests.removeMarketIndustryStockListCodes(limitUp);
                    }
                }
                quoteMap.remove(code);
            }
            QuoteRequests.removeMarketIndustryCodes(returnCodes[1]);
            QuoteRequests.requestMarketIndustryCodes(returnCodes[0]);
        } else {
            QuoteRequests.requestMarketIndustryCodes(codes);
        }
    }

    /**
     * Binds each code to a cell showing the industry name (iep) and value (iev), coloured by
     * StockViewHelper, along with the linked stock's name, change and change percent.
     */
    class IndustryAdapter extends BaseAdapter {
        private List<String> codes = new ArrayList<>();
        private Map<String, Object> quoteMap;

        public IndustryAdapter(List<String> codes, Map<String, Object> quoteMap) {
            this.codes = codes;
            this.quoteMap = quoteMap;
        }

        // Three fixed slots are shown as soon as there is any data
        public int getCount() {
            if (codes.size() == 0) {
                return 0;
            } else {
                return 3;
            }
        }

        public Object getItem(int position) {
            return codes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            IndustryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_industry_item, parent, false);
                holder = new IndustryViewHolder();
                holder.priceView = convertView.findViewById(R.id.value1);
                holder.changeView = convertView.findViewById(R.id.value2);

                holder.nameView = convertView.findViewById(R.id.value3);
                holder.chgView = convertView.findViewById(R.id.chg);
                holder.chgPercentView = convertView.findViewById(R.id.chg_per);
                holder.layoutView = convertView.findViewById(com.qualevik.fidosdklib.R.id.layout);

                // The padding is 10 scaled by getResize and screenScale, then truncated: with 1.0
                // and 2.0 it comes to 20 pixels on each side.
                int padding = (int) (CommonUtils.getResize() * 10.0F * CommonUtils.screenScale);
                holder.layoutView.setPadding(padding, padding, padding, padding);


                CommonUtils.reSizeView(holder.priceView, 0, 20);
                CommonUtils.reSizeView(holder.changeView, 0, 24);
                CommonUtils.reSizeView(holder.nameView, 0, 20);
                CommonUtils.reSizeView(holder.chgView, 0, 20);
                CommonUtils.reSizeView(holder.chgPercentView, 0, 20);
                convertView.setTag(holder);
            } else {
                holder = (IndustryViewHolder) convertView.getTag();
            }
            // getCount can exceed the list size; with two codes, position 2 is blanked and made
            // unclickable.
            if (codes.size() == 0 || position >= codes.size()) {
                resetHolder(holder);
                convertView.setOnClickListener(null);
                return convertView;
            }
            final String code = codes.get(position);
            final QuoteData qq = (QuoteData) quoteMap.get(code);
            // With no QuoteData for the code, the view is returned without binding.
            if (qq == null) {
                return convertView;
            } else {
                holder.priceView.setText(qq.getIep());
                holder.changeView.setText(qq.getIev());
                Object[] arrowIntAndColor = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, qq.getIev());
                holder.changeView.setTextColor((Integer) arrowIntAndColor[0]);
                QuoteData stock = (QuoteData) quoteMap.get(qq.getLimit_up());
                if (stock != null) {
                    // An empty stock name leaves the previous text in place, while an empty change
                    // or percent shows "--".
                    if (!StringUtil.isEmpty(stock.getName())) {
                        holder.nameView.setText(stock.getName());
                    }
                    holder.chgView.setText(!StringUtil.isEmpty(stock.getChg()) ? stock.getChg() : "--");
                    holder.chgPercentView.setText(!StringUtil.isEmpty(stock.getChgPercent()) ? stock.getChgPercent() : "--");
                }
                // The order is chosen from the sign prefix of iev: "+" gives D and anything else
                // gives A. On click, the order, the code and the title are stored in
                // StockViewHelper statics before screen 21 starts.
                final String dir = qq.getIev().startsWith("+") ? "D" : "A";
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StockViewHelper.sortOrder = dir;
                        StockViewHelper.selectedCode = code;
                        StockViewHelper.commonActTitle = qq.getIep();
                        StockViewHelper.startCommonAct(21);
                    }
                });
                return convertView;
            }
        }

        private void resetHolder(IndustryViewHolder holder) {
            holder.priceView.setText("");
            holder.changeView.setText("");
            holder.nameView.setText("");
            holder.chgView.setText("");
            holder.chgPercentView.setText("");
        }


        /**
         * The list is copied, so later changes to the caller's list do not reach the grid until
         * setList is called again.
         */
        public void setList(List<String> codes) {
            this.codes = new ArrayList<>(codes);
            notifyDataSetChanged();
        }

        /**
         * Cached on the row view through setTag, so a recycled convertView skips the findViewById
         * and resize calls.
         */
        class IndustryViewHolder {
            TextView nameView;
            TransTextView priceView;
            TransTextView changeView;
            TransTextView chgView;
            TransTextView chgPercentView;
            LinearLayout layoutView;
        }
    }

}
