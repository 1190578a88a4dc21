/*
 * Shows a ranking of US industries, either rising or falling depending on the "type" argument,
 * where each row gives an industry's change percent and its leading stock. Data arrives by one of
 * two paths. In streaming mode, sendRequest subscribes to a sort, and handleSortStruct passes each
 * result to updateSortedCodes, which subscribes industry quotes. Otherwise, fetchSortedCodes makes
 * a one-shot sorted-codes request, and requestLeadingStockQuotes then fetches the leaders. Both
 * paths fill upCodes (industries), limitUpCodes (leaders) and the inherited codes and resultMap
 * through addCode, and the list redraws when handler message 2 reaches _refreshUI.
 */
package industry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.ViewModeQuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.UsMarketStatusHelper;
import app.url.UsUrl;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import sort.SortResult;
import app.futures.cache.MarketDataCache;

/**
 * US industrial ranking page
 */
public class IndustryFragment extends ViewModeQuoteListFragment {
    public MyListView industryListView;
    public MyScrollView scrollView;
    public TransTextView upDownText, upDownText2;
    public LinearLayout tagLayout, upDownLayout;
    public IndustryAdapter industryAdapter;
    public View noDataView, rootView;
    public String url;
    /**
     * Industry codes in ranking order; fetchSortedCodes hands this same list to the adapter, so
     * changing it changes what the list shows.
     */
    public List<String> upCodes = new ArrayList<>();
    /**
     * Leading stock codes taken from field 901 (rising) or 902 (falling) of each industry; these
     * are requested separately for their names and change percents.
     */
    public List<String> limitUpCodes = new ArrayList<>();
    /**
     * Bundle key under which newInstance stores the sort direction and onCreate reads it back.
     */
    private final static String type = "type";
    /**
     * The sort requests start at offset 0 with this size, so up to 1000 industries come back in a
     * single page.
     */
    public int pageSize = 1000;
    /**
     * Read from the arguments in onCreate; "up" selects a descending sort filtered to field 153 >=
     * 0, and any other value selects an ascending sort filtered to 153 < 0.
     */
    public String sortType = "";

    /**
     * Creates the page for rising or falling industries.
     *
     * @param type "up" for rising industries, anything else for falling ones
     * @return the new fragment
     */
    public final static IndustryFragment newInstance(String type) {
        IndustryFragment fragment = new IndustryFragment();
        Bundle args = new Bundle();
        args.putString(IndustryFragment.type, type);
        fragment.setArguments(args);
        return fragment;
    }

    // initialize layout
    private void initViews() {
        initPullToRefresh(rootView);
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        industryListView = rootView.findViewById(R.id.industry_up);
        // The adapter copies upCodes here, so later changes reach the list only through setList.
        industryAdapter = new IndustryAdapter(upCodes, resultMap);
        industryListView.setAdapter(industryAdapter);
        industryListView.setFocusable(false);
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String code = (String) industryAdapter.getItem(position);
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data != null) {
                    // The sort order follows the sign of the industry's change text: "+1.25%"
                    // gives "D" and "-0.40%" gives "A". The selection is stored in StockViewHelper
                    // before the activity starts.
                    StockViewHelper.selectedSortOrder = data.getIev().startsWith("+") ? "D" : "A";
                    StockViewHelper.selectedCode = code;
                    StockViewHelper.selectedName = data.getIep();
                    StockViewHelper.startCommonAct(64);
                }
            }
        });
        scrollView = rootView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
        // The scroll view is linked to the pull-to-refresh container only when that container can
        // pull.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        tagLayout = rootView.findViewById(R.id.tag_ll);
        upDownLayout = rootView.findViewById(R.id.updown_ll);
        upDownText = rootView.findViewById(R.id.tv_updown);
        upDownText2 = rootView.findViewById(R.id.tv_updown2);

        if ("up".equals(sortType)) {
            upDownText.setText(CommonUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            upDownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        } else {
            upDownText.setText(CommonUtils.getString(R.string.com_talrotia_dashboard_decrease));
            upDownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }

        // Keeps the header row sticky. With tagLayout's top at 300, a scrollY of 120 keeps the
        // header at 300, while a scrollY of 450 lays it out at 450, pinned to the top of the
        // visible area.
        final MyScrollView.OnScrollListener listener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(final int scrollY) {
                final int topY = Math.max(scrollY, tagLayout.getTop());
                upDownLayout.layout(0, topY, upDownLayout.getWidth(), topY + upDownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(listener);
        // A layout pass can put upDownLayout back at its normal position, so every global layout
        // re-applies the scroll offset.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listener.onScroll(scrollView.getScrollY());
            }
        };
        // The global-layout listener is added only while main_ll is attached and removed on
        // detach, so it never runs on a detached view tree.
        rootView.findViewById(R.id.main_ll).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    /**
     * List adapter for the industry rows
     */
    public static class IndustryAdapter extends BaseAdapter {
        /**
         * Copied in the constructor, but setList stores the caller's list directly without
         * copying.
         */
        public List<String> codes;
        public Map<String, Object> resultMap;

        /**
         * The rows read quote data from the shared resultMap by code, so updates made by the
         * fragment appear after notifyDataSetChanged without rebuilding the adapter.
         */
        public IndustryAdapter(List<String> listCodes, Map<String, Object> resultMap) {
            this.codes = new ArrayList<>(listCodes);
            this.resultMap = resultMap;
        }

        @Override
        public int getCount() {
            return (codes == null) ? 0 : codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
                // Row height is 45 scaled by the resize factor and screen scale; for example,
                // resize 1 and scale 2 give 90 px. It is set only when a row is inflated.
                convertView.getLayoutParams().height = (int) (45 * CommonUtils.getResize() * CommonUtils.screenScale);
                holder = new ViewHolder();
                holder.stockName = convertView.findViewById(R.id.stock_name);
                holder.stockPercent = convertView.findViewById(R.id.stock_percent);
                holder.leadName = convertView.findViewById(R.id.lead_name);
                holder.leadPercent = convertView.findViewById(R.id.lead_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String code = codes.get(position);
            QuoteData quoteData = (QuoteData) resultMap.get(code);
            if (quoteData != null) {
                holder.stockName.setText(quoteData.getIep());
                holder.stockPercent.setText(quoteData.getIev());
                // Element 0 of the returned array is used as the text color for the change
                // percent.
                Object o[] = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, quoteData.getIev());
                holder.stockPercent.setTextColor((Integer) o[0]);
                boolean isUp = quoteData.getIev().startsWith("+");

                // The industry's leader is looked up in the same resultMap by its limit_up code.
                // Both leader fields are blanked when there is no entry or no name, so a recycled
                // row does not keep an earlier leader.
                QuoteData leadingData = (QuoteData) resultMap.get(quoteData.getLimit_up());
                if (leadingData != null && !TextUtils.isEmpty(leadingData.getName())) {
                    holder.leadName.setText(leadingData.getName());
                    holder.leadPercent.setText(leadingData.getChgPercent());
                    o = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, leadingData.getChgPercent());
                    holder.leadPercent.setTextColor((Integer) o[0]);
                } else {
                    holder.leadName.setText("");
                    holder.leadPercent.setText("");
                }
            }
            return convertView;
        }


        public class ViewHolder {
            public TransTextView stockName;
            public TransTextView stockPercent;
            public TransTextView leadName;
            public TransTextView leadPercent;
        }

        /**
         * The caller's list becomes the adapter's list: fetchSortedCodes passes upCodes itself,
         * and updateSortedCodes passes a snapshot.
         */
        public void setList(List<String> codes) {
            this.codes = codes;
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the sorted codes request and processes the returned data
     */
    private void fetchSortedCodes(boolean isUp) {
        // The callback works through these captured references rather than the fields.
        final List<String> upList = upCodes;
        final List<String> limitList = limitUpCodes;
        final View noDataView = this.noDataView;
        final IndustryAdapter adapter = this.industryAdapter;
        // Field 153 is filtered to non-negative values for rising and negative values for falling;
        // UsMarketStatusHelper.getFilters then adjusts the filter.
        String ref = isUp ? "153>=0" : "153<0";
        ref = UsMarketStatusHelper.getFilters(ref);
        RequestCommand.send4SortedCodes(new RequestCommand.CodesResponseHandler() {
            @Override
            public void errorResponse() {
                // Message 2 hides the loading indicator and ends any pull refresh, even though no
                // data arrived.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleCodes(List<String> codes, HashMap<String, Object> maps) {
                // upCodes is replaced in the response's order, and limitUpCodes is rebuilt from
                // scratch below.
                upList.clear();
                upList.addAll(codes);
                limitList.clear();
                for (String code : upList) {
                    // addCode creates the resultMap entry first, so the lookup on the next line
                    // finds one for every non-empty code.
                    addCode(code);

                    QuoteData quoteData = (QuoteData) resultMap.get(code);
                    HashMap<String, Object> map = (HashMap<String, Object>) maps.get(code);
                    quoteData.setIep(MarketDataCache.getIndustryNameUS(code));
                    // limitList gets an entry only for industries that carried field 153 and a
                    // leading stock.
                    if (map.containsKey("153")) {
                        // The value of 153 is rounded to two decimals with "%" appended; a null
                        // value gives an empty string.
                        quoteData.setIev(map.get("153") == null ? "" : StringUtil.formatRoundNumber(map.get("153"), 2, true) + "%");

                        String key = isUp ? "901" : "902";
                        String limit_up;
                        if (map.containsKey(key)) {
                            limit_up = QuoteUtils.getStringFromMap(map, key);
                        } else {
                            limit_up = null;
                        }
                        if (!TextUtils.isEmpty(limit_up)) {
                            limitList.add(limit_up);
                            quoteData.setLimit_up(limit_up);
                            addCode(limit_up);
                        }
                    }
                }
                // Leader quotes are requested only if at least one industry named a leader. An
                // empty result shows the no-data view and hides loading here, because no message 2
                // follows.
                if (upList.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    if (limitList.size() > 0) {
                        requestLeadingStockQuotes(limitList);
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                adapter.setList(upList);
            }
        }, this.url, "6", "18", "153", isUp ? "D" : "A", 0, pageSize, "", ref, true);
    }

    private void requestLeadingStockQuotes(List<String> leadingStocks) {
        DataRequests.requestMarketUsLeadingStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String time[]) {
                // The time array is passed to the handler as the message object.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    for (QuoteStruct struct : quoteQueue.getQueue()) {
                        String code = struct.getCode();
                        Map<String, Object> fields = struct.getFieldValueMap();

                        // Only codes already added through addCode are applied. For leaders,
                        // setReturnData stores the name (field 4) and change percent (field 36).
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData data = (QuoteData) resultMap.get(code);
                            if (data != null) {
                                setReturnData(code, data, fields);
                                // The flag collapses any number of updates in one batch into a
                                // single message 2.
                                isNeedRefresh = true;
                            }
                        }
                    }
                }

                if (isNeedRefresh) {
                    isNeedRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteUtils.convertToString(leadingStocks));
    }

    /**
     * Empty codes are ignored, and duplicates are neither re-listed nor replaced, so existing
     * QuoteData entries keep their fields. Every non-empty code ends up with an entry, which the
     * casts elsewhere depend on.
     */
    private void addCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (!codes.contains(code))
                codes.add(code);

            if (!resultMap.containsKey(code)) {
                resultMap.put(code, new QuoteData(code));
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top. Otherwise it scrolls up, and when updateType is 1
        // it also drops the subscriptions.
        if (scrollView.getScrollY() == 0)
            return false;
        else {
            scrollView.smoothScrollTo(0, 0);
            if (SettingLibHelper.updateType == 1) {
                removeRequest();
            }
            return true;
        }
    }

    /**
     * Sends the sort request and requests quotations
     */
    @Override
    public void sendRequest(boolean isRefresh) {
        // In streaming mode, a refresh call sends nothing; a full request fetches the trade status
        // and subscribes to the same sort and filter that fetchSortedCodes uses, with results
        // arriving through handleSortStruct.
        if (isStreaming) {
            if (!isRefresh) {
                QuoteRequests.requestUSTradeStatus();
                if ("up".equals(sortType)) {
                    sendSortRequest("6", "18", "153", "D", 0, pageSize, "", UsMarketStatusHelper.getFilters("153>=0"), "", true);
                } else {
                    sendSortRequest("6", "18", "153", "A", 0, pageSize, "", UsMarketStatusHelper.getFilters("153<0"), "", true);
                }
            }
        } else {
            UsMarketStatusHelper.sendTradeStatus(mHandler);
            // The code list is emptied before the one-shot fetch, so addCode rebuilds it only from
            // the new response.
            codes.clear();
            if ("up".equals(sortType)) {
                fetchSortedCodes(true);
            } else {
                fetchSortedCodes(false);
            }
        }
    }

    @Override
    public void removeRequest() {
        // Cancels the sort subscription under its sequence number, unsubscribes industries and
        // leaders, and only then clears both lists, since the unsubscribe calls need their
        // contents.
        RequestCommand.removeSortRequestTcp("6", sortSeqNo, "153", true);
        //remove code list
        QuoteRequests.removeMarketUSIndustryCodes(upCodes);
        QuoteRequests.removeMarketUSIndustryStockListCodes(limitUpCodes);
        upCodes.clear();
        limitUpCodes.clear();
    }

    public final void updateSortedCodes(final List<String> newCodes) {
        final List<String> upList = upCodes;
        // A snapshot of the previous ranking, used below to work out which codes changed.
        final List<String> currentCodes = new ArrayList<>();
        currentCodes.addAll(upList);
        upList.clear();
        upList.addAll(newCodes);
        for (String code : upList) {
            addCode(code);
        }
        final View noDataView = this.noDataView;
        final IndustryAdapter adapter = this.industryAdapter;
        // The posted runnable gets its own copy, so it shows this ranking even if upCodes changes
        // before it runs.
        final List<String> shownCodes = new ArrayList<>(upList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shownCodes.size() == 0) {
                    setLoadingVisibility(false);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                adapter.setList(shownCodes);
            }
        });
        final List<String> limitList = limitUpCodes;
        // With command type "2", only the difference is handled: entries in codes[1] lose their
        // leader subscription and resultMap entry and are unsubscribed, and codes[0] are
        // subscribed. Any other type resubscribes the whole list.
        if (commandType.equals("2")) {
            List<String>[] codes = checkCodes(upList, currentCodes);
            for (String code : codes[1]) {
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data != null) {
                    String stockCode = data.getLimit_up();
                    if (limitList.contains(stockCode)) {
                        limitList.remove(stockCode);
                        QuoteRequests.removeMarketUSIndustryStockListCodes(stockCode);
                    }
                }
                resultMap.remove(code);
            }
            QuoteRequests.removeMarketUSIndustryCodes(codes[1]);
            QuoteRequests.requestMarketUSIndustryCodes(codes[0]);
        } else {
            QuoteRequests.requestMarketUSIndustryCodes(upList);
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        super.handleQuoteStruct(struct, map);
        String code = struct.getCode();
        // Adds the "updown" key that handleUI checks for, but only for this page's industries and
        // leaders.
        if (upCodes.contains(code) || limitUpCodes.contains(code)) {
            map.put("updown", null);
        }
    }

    @Override
    public void handleSortStruct(SortResult sort, HashMap<String, Object> map) {
        // Results from other sort subscriptions are skipped by comparing sequence numbers.
        if (sortSeqNo == sort.getSeqNo()) {
            updateSortedCodes(sort.getList());
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // Any quote batch that touched this page's codes redraws the whole list.
        if (map.containsKey("updown")) {
            industryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> fieldValues) {
        String leading_code = null;
        List<String> leading_codes = null;
        String percent = null;
        boolean can_update;
        // Industry codes update their name and change percent, and possibly their leader, only
        // when field 153 is present. Leader codes update only the name and change percent. Any
        // other code leaves the data unchanged.
        if (upCodes.contains(code)) {
            quoteData.setIep(MarketDataCache.getIndustryNameUS(quoteData.getCode()));
            if (fieldValues.containsKey("153")) {
                can_update = true;
                percent = fieldValues.get("153") == null ? "" : StringUtil.formatRoundNumber(fieldValues.get("153"), 2, true) + "%";
                if (upCodes.contains(code)) {
                    if ("up".equals(sortType)) {
                        if (fieldValues.containsKey("901")) {
                            leading_code = QuoteUtils.getStringFromMap(fieldValues, "901");
                        }
                    } else {
                        if (fieldValues.containsKey("902")) {
                            leading_code = QuoteUtils.getStringFromMap(fieldValues, "902");
                        }
                    }

                    // Passing limitUpCodes lets updateLimitUpCode swap the old leader for the new
                    // one in that list.
                    leading_codes = limitUpCodes;
                }
            } else {
                can_update = false;
            }
        } else if (limitUpCodes.contains(code)) {
            can_update = false;
            if (fieldValues.containsKey("4")) {
                quoteData.setName(CommonUtils.processCodeName(null, null, fieldValues.get("4")));
            }
            if (fieldValues.containsKey("36")) {
                quoteData.setChgPercent(StringUtil.formatChgPer(fieldValues.get("36"), 2, true));
            }
        } else {
            can_update = false;
        }
        // updateLimitUpCode runs even when the leader is unchanged. An old leader "A" and a new
        // leader "A" remove "A" from the list (and unsubscribe it under type "2"), add it back,
        // and request it again.
        if (can_update) {
            quoteData.setIev(percent);
            if (!TextUtils.isEmpty(leading_code)) {
                updateLimitUpCode(code, leading_code, leading_codes);
            }
        }
    }

    public final void updateLimitUpCode(String code, String leading_code, List<String> codes) {
        QuoteData data = (QuoteData) resultMap.get(code);
        if (data != null) {
            String oldLeadingCode = data.getLimit_up();
            // With a null list, the bookkeeping is skipped, but the leader is still recorded and
            // requested.
            if (codes != null) {
                // List.remove drops only the first occurrence of the old leader.
                if (codes.contains(oldLeadingCode)) {
                    codes.remove(oldLeadingCode);
                    if (commandType.equals("2")) {
                        QuoteRequests.removeMarketUSIndustryStockListCodes(oldLeadingCode);
                    }
                }
                codes.add(leading_code);
            }
            data.setLimit_up(leading_code);
            // Creates the leader's resultMap entry so the adapter can show it once quotes arrive.
            addCode(leading_code);
            QuoteRequests.requestMarketUSIndustryStockListCodes(leading_code);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads sortType, which onCreate has already set from the arguments, since a
        // fragment's onCreate runs before onCreateView.
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        initViews();
        // The endpoint depends on whether US quotes are delayed or realtime, with the domain
        // rewritten by UsUrl.CommonSortIndustryUs.
        url = UsUrl.CommonSortIndustryUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey);
        return super.createView(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortType = bundle.getString(type);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 11113 updates the US market remark. Message 2 hides loading, finishes any pull
        // refresh and redraws the list. Other message codes are not handled here.
        switch (msg.what) {
            case 11113: {
                UsMarketStatusHelper.handUSRemark(isStreaming);
                break;
            }
            case 2: {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                industryAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes all requests and sends them again
     */
    @Override
    public void forceRefresh() {
        // A non-refresh sendRequest follows removeRequest, so in streaming mode the sort
        // subscription is sent again after it was cancelled.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

}
