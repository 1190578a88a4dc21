/*
 * Shows US industries ranked by percent change (field "153"), either the rising ones (filter
 * 153>=0, sorted descending) or the falling ones (153<0, ascending), as chosen by the "type"
 * argument. In streaming mode it subscribes to a sort, and results whose sequence number matches
 * are passed to updateList; otherwise requestSortedCodes fetches one sorted snapshot. Each
 * industry's QuoteData records a leading stock code (field "901" when rising, "902" when falling)
 * in limit_up, and these codes are tracked in limitUpCodes and quoted as well. industryCodes and
 * limitUpCodes are shared with the inherited codes list and resultMap, and removeRequest
 * unsubscribes both lists before clearing them. The adapter reads quotes straight from resultMap,
 * so a refresh only needs notifyDataSetChanged.
 */
package industry;

import app.url.UsUrl;

import android.os.Bundle;
import android.os.Handler;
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
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseStreamingQuoteFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.futures.cache.MarketDataCache;
import app.market.global.UsMarketUtils;
import sort.SortResult;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**US Market - Sectors - Up / Down*/
public class IndustryFragment3 extends BaseStreamingQuoteFragment {

    private View rootView, noDataView;
    private MyListView industryListView;
    private MyScrollView scrollView;
    private LinearLayout tagLayout, updownLayout;
    private TransTextView updownLabel,updownLabel2;

    private IndustryAdapter industryAdapter;
    /**
     * Industry codes in their current sort order. requestSortedCodes captures this same instance
     * and removeRequest clears it, so it is always changed in place and never replaced.
     */
    private List<String> industryCodes = new ArrayList<>();
    /**
     * Leading-stock codes, at most one per industry that reported a leader. setReturnData and
     * handleQuoteStruct use this list to tell leader quotes apart from industry quotes.
     */
    private List<String> limitUpCodes = new ArrayList<>();

    /**
     * Only the exact value "up" gives the rising list. Any other value gives the falling list,
     * including null when the argument lacks the "type" key.
     */
    private String sortType = "";
    private String domain;
    /**
     * Both request paths ask for rows from offset 0 up to this count.
     */
    private int pageSize = 1000;

    public static final IndustryFragment3 newInstance(String sortType) {
        IndustryFragment3 fragment = new IndustryFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("type", sortType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads back the value that newInstance stored under "type".
            sortType = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
        initRight(ConfigurationUtils.isUSQuoteTypeSs());// right view
        initViews();

        // The domain depends on whether the DL quote type is active and is used only by the
        // snapshot request in requestSortedCodes.
        domain = UsUrl.CommonSortIndustryUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey);
        return createView(rootView);
    }

    private void initViews() {
        initPullToRefresh(rootView);
        noDataView = rootView.findViewById(R.id.industry_up_nodata);

        industryListView = rootView.findViewById(R.id.industry_up);
        // The constructor copies industryCodes but keeps a reference to resultMap. Quote updates
        // therefore show after notifyDataSetChanged, while changes to the code list need setList.
        industryAdapter = new IndustryAdapter(industryCodes, resultMap);
        industryListView.setAdapter(industryAdapter);
        industryListView.setFocusable(false);

        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String indCode = (String) industryAdapter.getItem(position);
                // A click does nothing when the row has no quote yet. Otherwise it sets the static
                // StockViewHelper fields before starting screen 64.
                QuoteData indData = (QuoteData) resultMap.get(indCode);
                if (indData != null) {
                    // The sort order follows the sign of the change: "D" for a rising
                    // industry and "A" otherwise.
                    StockViewHelper.sortOrder = indData.getIev().startsWith("+") ? "D" : "A";
                    StockViewHelper.selectedCode = indCode;
                    StockViewHelper.commonActTitle = indData.getIep();
                    StockViewHelper.startCommonAct(64);
                }
            }
        });

        scrollView = rootView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
        // The scroll view is linked to the pull-to-refresh container only when that container can
        // be pulled.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        tagLayout = rootView.findViewById(R.id.tag_ll);
        updownLayout = rootView.findViewById(R.id.updown_ll);

        updownLabel = rootView.findViewById(R.id.tv_updown);
        updownLabel2 = rootView.findViewById(R.id.tv_updown2);
        // The header labels follow the same "up" test as the requests, so the text always matches
        // the direction of the list.
        if ("up".equals(sortType)){
            updownLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            updownLabel2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));}
        else{
            updownLabel.setText(CommonUtils.getString(R.string.com_talrotia_dashboard_decrease));
            updownLabel2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));}

        // Pins the updownLayout header. Its top is clamped to tagLayout's top, so it stays in
        // place until the scroll passes that point and then follows the scroll. Example: tagLayout
        // top 300 and scrollY 120 puts it at 300; scrollY 450 puts it at 450, the top of the
        // visible area.
        final MyScrollView.OnScrollListener onScrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int top = tagLayout.getTop();
                scrollY = Math.max(scrollY, top);
                updownLayout.layout(0, scrollY, updownLayout.getWidth(), scrollY + updownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(onScrollListener);

        // A layout pass puts updownLayout back at its normal position, so the pin is applied again
        // after every global layout.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollListener.onScroll(scrollView.getScrollY());
            }
        };
        // The layout listener is added on attach and removed on detach, so it never stays
        // registered on a view tree the view has left.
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

    public static class IndustryAdapter extends BaseAdapter {

        private List<String> items;
        private Map<String, Object> quoteMap;    // key: stock code, value: quote data

        public IndustryAdapter(List<String> list, Map<String, Object> quoteMap) {
            // The list is copied, so later changes to the caller's list do not reach the adapter
            // until setList is called.
            this.items = new ArrayList<String>(list);
            this.quoteMap = quoteMap;
        }

        @Override
        public int getCount() {
            // Null is checked because setList accepts any list, including null.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(CommonUtils.currentActivity);
                convertView = inflater.inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
                // Row height is 45 units scaled by the app resize factor and the screen scale.
                convertView.getLayoutParams().height = (int) (CommonUtils.getResize() * 45.0F * CommonUtils.screenScale);
                vh = new ViewHolder();
                vh.stockNameText = convertView.findViewById(R.id.stock_name);
                vh.stockPercentText = convertView.findViewById(R.id.stock_percent);
                vh.leadNameText = convertView.findViewById(R.id.lead_name);
                vh.leadPercentText = convertView.findViewById(R.id.lead_percent);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String code = items.get(position);
            // Rows are keyed by code and looked up in the shared quote map, so a row shows
            // whatever quote is current at draw time.
            QuoteData qData = (QuoteData) quoteMap.get(code);

            // Display name, %, color related
            if (null != qData) {
                vh.stockNameText.setText(qData.getIep());
                vh.stockPercentText.setText(qData.getIev());
                Object[] actValue = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, qData.getIev());
                vh.stockPercentText.setTextColor((Integer) actValue[0]);
                boolean isUp = qData.getIev().startsWith("+");

                // Lead name, %, color related
                QuoteData dataLimitUp = (QuoteData) quoteMap.get(qData.getLimit_up());
                if (dataLimitUp != null && !TextUtils.isEmpty(dataLimitUp.getName())) {
                    vh.leadNameText.setText(dataLimitUp.getName());
                    vh.leadPercentText.setText(dataLimitUp.getChgPercent());
                    actValue = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, dataLimitUp.getChgPercent());
                    vh.leadPercentText.setTextColor((Integer) actValue[0]);
                } else {
                    vh.leadNameText.setText("");
                    vh.leadPercentText.setText("");
                }
            }

            return convertView;
        }

        public void setList(List<String> list) {
            // This keeps the given list itself, not a copy, so later changes to that list show in
            // the adapter.
            this.items = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TransTextView stockNameText, leadNameText;
            TransTextView stockPercentText, leadPercentText;
        }
    }

    /**
     * Response Data
     */
    private void updateList(List<String> list) {
        // Keeps the previous codes so the differential path below can work out which industries
        // came in and which left.
        List<String> oldCodes = new ArrayList<String>();
        oldCodes.addAll(industryCodes);

        industryCodes.clear();
        industryCodes.addAll(list);

        // Initialize data
        for (String code : industryCodes) {
            // Makes sure every listed code has an entry in codes and resultMap before the adapter
            // draws it.
            addCode(code);
        }

        // The posted runnable gets its own copy, so changes to industryCodes before it runs do not
        // alter what it shows.
        final List<String> shownCodes = new ArrayList<String>(industryCodes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shownCodes.size() == 0) {
                    setLoadingVisibility(false);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                industryAdapter.setList(shownCodes);
            }
        });

        // When commandType is "2", only the difference is applied. Example: old [A,B,C] and new
        // [B,C,D] give new [D] and removed [A]. A's leader is unsubscribed and dropped from
        // limitUpCodes, A leaves resultMap, and only D is requested. Any other type requests the
        // whole list.
        if (commandType.equals("2")) {
            List<String>[] change = checkCodes(industryCodes, oldCodes);
            List<String> newCodes = change[0];
            List<String> removeCodes = change[1];

            for (String code : removeCodes) {
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data != null) {
                    String preLimitUp = data.getLimit_up();
                    // The leader is unsubscribed only while it is still tracked, so a leader that
                    // was already replaced is not removed twice.
                    if (limitUpCodes.contains(preLimitUp)) {
                        limitUpCodes.remove(preLimitUp);
                        QuoteRequests.removeMarketUSIndustryStockListCodes(preLimitUp);
                    }
                }
                resultMap.remove(code);
            }

            QuoteRequests.removeMarketUSIndustryCodes(removeCodes);

            QuoteRequests.requestMarketUSIndustryCodes(newCodes);
        } else {
            QuoteRequests.requestMarketUSIndustryCodes(industryCodes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Message 2 follows any data arrival or error. It hides the loading view, ends a
            // pull-to-refresh in progress and redraws from resultMap.
            case 2:
                setLoadingVisibility(false);

                if (isRefreshing) {
                    completeRefresh();
                }

                industryAdapter.notifyDataSetChanged();
                break;

            case 11113:
                UsMarketUtils.handUSRemark(isStreaming);
                break;
            default:
                break;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // All subscriptions are removed and the lists cleared before requesting again, so the new
        // results start from empty state.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void setReturnData(String code, QuoteData result, Map<String, Object> map) {
        // For an industry, the name comes from the cache. When "153" is present, its value is
        // formatted to two decimals with "%" appended, or becomes "" if null, and the leader code
        // is read from "901" or "902" by direction. For a tracked leader code, the name comes from
        // "4" and the change from "36".
        if (industryCodes.contains(code)) {
            result.setIep(MarketDataCache.getIndustryNameUS(result.getCode()));
            if (map.containsKey("153")) {
                String value = map.get("153") == null ? "" : StringUtil.formatRoundNumber(map.get("153"), 2, true) + "%";
                List<String> list = null;
                String limitUp = null;
                if (industryCodes.contains(code)) {
                    list = limitUpCodes;
                    if ("up".equals(sortType)) {
                        if (map.containsKey("901")) {
                            limitUp = QuoteUtils.getStringFromMap(map, "901");
                        }
                    } else {
                        if (map.containsKey("902")) {
                            limitUp = QuoteUtils.getStringFromMap(map, "902");
                        }
                    }
                }
                result.setIev(value);
                // An empty or absent leader field leaves the industry's current leader unchanged.
                if (!TextUtils.isEmpty(limitUp)) {
                    replaceLimitUp(code, limitUp, list);
                }
            }
        } else if (limitUpCodes.contains(code)) {
            if (map.containsKey("4")) {
                result.setName(CommonUtils.processCodeName(null, null, map.get("4")));
            }
            if (map.containsKey("36")) {
                result.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
            }
        }
    }

    /**
     * Swaps an industry's leader. The previous leader is dropped from the list, and unsubscribed
     * when commandType is "2". The new code is added, stored on the quote, given a quote entry and
     * requested. If the new code equals the previous one, it is removed and added again, so the
     * list never holds it twice. Nothing happens when the industry has no quote.
     */
    private void replaceLimitUp(String code, String limitUpCode, List<String> list) {
        QuoteData qData = (QuoteData) resultMap.get(code);
        if (qData != null) {
            String preLimitUp = qData.getLimit_up();
            if (list != null) {
                if (list.contains(preLimitUp)) {
                    list.remove(preLimitUp);
                    if (commandType.equals("2")) {
                        QuoteRequests.removeMarketUSIndustryStockListCodes(preLimitUp);
                    }
                }
                list.add(limitUpCode);
            }
            qData.setLimit_up(limitUpCode);
            addCode(limitUpCode);

            QuoteRequests.requestMarketUSIndustryStockListCodes(limitUpCode);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, so the caller can handle the tap itself.
        // Otherwise it scrolls up and reports that it handled the tap.
        if (scrollView.getScrollY() == 0) return false;
        scrollView.smoothScrollTo(0, 0);

        // With update type 1, subscriptions are also dropped while scrolling back.
        if (SettingLibHelper.updateType == 1) {
            removeRequest();
        }
        return true;
    }

    @Override
    public void removeRequest() {
        // Sort by %Chg
        RequestCommand.removeSortRequestTcp("6", sortSeqNo, "153", true);

        QuoteRequests.removeMarketUSIndustryCodes(industryCodes);

        QuoteRequests.removeMarketUSIndustryStockListCodes(limitUpCodes);

        // The lists are cleared only after the removal calls, because those calls need the current
        // codes.
        industryCodes.clear();
        limitUpCodes.clear();
    }

    @Override
    public void sendRequest(boolean isSort) {
        // When streaming, a call with isSort true sends nothing; otherwise it requests trade
        // status and subscribes to the sort. Without streaming, it fetches trade status through
        // the handler, clears the tracked codes and takes a one-off snapshot.
        if (isStreaming) {
            if (!isSort) {
                QuoteRequests.requestUSTradeStatus();
                if ("up".equals(sortType)) {
                    // Sort by Decreasing % Chg
                    sendSortRequest(
                            "6",
                            "18",
                            "153",
                            "D", 0, pageSize, "", UsMarketUtils.getFilters("153>=0"), "", true);
                } else {
                    // Sort by Ascending % Chg
                    sendSortRequest(
                            "6",
                            "18",
                            "153",
                            "A", 0, pageSize, "", UsMarketUtils.getFilters("153<0"), "", true);
                }
            }
        } else {
            UsMarketUtils.sendTradeStatus(mHandler);
            codes.clear();
            if ("up".equals(sortType)) {
                requestSortedCodes(true);
            } else {
                requestSortedCodes(false);
            }
        }
    }

    /**
     * The fields are captured into final locals for the response callback. Because list is
     * industryCodes itself, setList at the end hands that exact instance to the adapter, unlike
     * updateList, which hands over a copy.
     */
    private void requestSortedCodes(final boolean isUp) {
        // TRUE = Descending; FALSE = Ascending
        final List<String> list = industryCodes;
        final List<String> limitUpList = limitUpCodes;
        final View noData = noDataView;
        final IndustryAdapter rflAdapter = industryAdapter;

        // Sort by %Chg
        String condition;
        if (isUp) {
            condition = UsMarketUtils.getFilters("153>=0");
        } else {
            condition = UsMarketUtils.getFilters("153<0");
        }
        RequestCommand.send4SortedCodes(new RequestCommand.CodesResponseHandler() {
            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleCodes(List<String> codes, HashMap<String, Object> map) {
                // The previous industries and leaders are replaced completely, so a shorter
                // response leaves no stale rows behind.
                list.clear();
                list.addAll(codes);

                limitUpList.clear();
                for (String code : list) {
                    addCode(code);

                    QuoteData result = (QuoteData) resultMap.get(code);
                    // Each code's fields are looked up in the response map under that code.
                    HashMap<String, Object> fieldMap = (HashMap<String, Object>) map.get(code);

                    result.setIep(MarketDataCache.getIndustryNameUS(code));
                    if (fieldMap.containsKey("153")) {
                        String temp = fieldMap.get("153") == null ? "" : StringUtil.formatRoundNumber(fieldMap.get("153"), 2, true) + "%";
                        result.setIev(temp);

                        String limitUp;

                        if (isUp) {
                            limitUp = "901";
                        } else {
                            limitUp = "902";
                        }
                        // The variable first holds the field key for the direction, then the
                        // leader code read from that key, or null when the key is absent.
                        limitUp = fieldMap.containsKey(limitUp) ? QuoteUtils.getStringFromMap(fieldMap, limitUp) : null;
                        if (!TextUtils.isEmpty(limitUp)) {
                            limitUpList.add(limitUp);
                            result.setLimit_up(limitUp);
                            addCode(limitUp);
                        }
                    }
                }

                // Leaders are requested in one batch, and only when at least one industry has one.
                // An empty result shows the no-data view and hides the loading indicator.
                if (list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    if (limitUpList.size() > 0) {
                        requestLeadingStocks(limitUpList);
                    }
                } else {
                    noData.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                rflAdapter.setList(list);
            }
        }, domain, "6", "18", "153", (isUp ? "D" : "A"), 0, pageSize, "", condition, true);
    }

    /**
     * Fetches quotes for all leaders at once. The parameter hides the field of the same name, and
     * the caller passes that same list.
     */
    private void requestLeadingStocks(final List<String> limitUpCodes) {
        DataRequests.requestMarketUsLeadingStock(new RefreshContentLibFragment.RefreshCallback() {

            @Override
            public void handleTime(String[] time) {
                Handler handler = mHandler;
                // Forwards the time array to the handler as message 7859631.
                handler.sendMessage(Message.obtain(handler, 7859631, time));
            }

            @Override
            public void handleQuoteData(QuoteQueue datas) {
                if (datas.size() > 0) {
                    for (QuoteStruct st : datas.getQueue()) {
                        String code = st.getCode();
                        Map<String, Object> map = st.getFieldValueMap();
                        // Only codes already registered through addCode and holding a quote are
                        // applied. setReturnData then takes its leader branch because these codes
                        // are in limitUpCodes.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData qData = (QuoteData) resultMap.get(code);
                            if (qData != null) {
                                setReturnData(code, qData, map);
                                isNeedRefresh = true;
                            }
                        }
                    }
                }

                // Many applied quotes trigger only one redraw message.
                if (isNeedRefresh) {
                    isNeedRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
                // Sending message 2 on error still clears the loading state.
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteUtils.convertToString(limitUpCodes));
    }

    /**
     * Empty or null codes are ignored. A code is added to codes only once, and an existing
     * QuoteData is never replaced, so data already received survives repeated calls.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new QuoteData(code));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct st, HashMap<String, Object> bundle) {
        super.handleQuoteStruct(st, bundle);

        String code = st.getCode();
        // The key "updown" is added with a null value. handleUI tests only whether the key is
        // present, so any update to an industry or leader triggers a redraw.
        if (industryCodes.contains(code) || limitUpCodes.contains(code)) {
            bundle.put("updown", null);
        }
    }

    @Override
    public void handleSortStruct(SortResult result, HashMap<String, Object> bundle) {
        // Sort results with a different sequence number, such as ones from an earlier
        // subscription, are ignored.
        if (sortSeqNo == result.getSeqNo()) {
            updateList(result.getList());
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> bundle) {
        if (bundle.containsKey("updown")) {
            industryAdapter.notifyDataSetChanged();
        }
    }
}
