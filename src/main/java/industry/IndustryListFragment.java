/*
 * Shows a ranked list of industry sectors for one of two markets, either rising or falling
 * depending on the "updown" argument, with each row paired with a leading stock. onCreate reads
 * the arguments, and onCreateView inflates the layout and wires it in initViews. sendRequest calls
 * requestIndustryRank, which refills sortedCodes, leadCodes and the inherited resultMap. It then
 * calls requestLeadingStocks, whose snapshots reach the lead quotes through setReturnData. Screen
 * updates go through mHandler message 2 to _refreshUI. The adapter holds the same sortedCodes list
 * and resultMap objects, so they are cleared and refilled in place rather than replaced.
 */
package industry;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.url.UrlRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryListFragment extends QuoteListFragment {

    /**
     * Built in initViews and passed as the endpoint to RequestCommand.send4SortedCodes.
     */
    private String url;
    private MyListView industryListView;
    private IndustryAdapter adapter;
    /**
     * Picks the request market parameter ("10" or "12"), the refresh-time suffix ("SH" or "SZ")
     * and the activity id (35 or 36); it is set from the arguments and then by selectTab.
     */
    private int marketType; //0上海，1深圳

    private TransTextView shTabText;
    private TransTextView szTabText;

    private TransTextView timeText;


    /**
     * Hard-coded defaults are set in initViews; the unselected colour and drawable are then
     * replaced by theme attributes.
     */
    private int unselectedTextColor;
    private int selectedTextColor;
    private Drawable selectedBg;
    private Drawable unselectedBg;

    private View rootView;
    /**
     * Stores both ints under "updown" and "type", which onCreate reads back; an upDown of 0 gives
     * the rising ranking and any other value gives the falling one.
     */
    public static final IndustryListFragment newInstance(int upDown, int type) {
        IndustryListFragment f = new IndustryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("updown", upDown);
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    private int upDown = 0;
    /**
     * The same list object the adapter reads, so its order is the row order on screen.
     */
    private List<String> sortedCodes = new ArrayList<>();
    /**
     * Lead-stock codes collected from the last rank response; setReturnData only updates quotes
     * whose code is in this list.
     */
    private List<String> leadCodes = new ArrayList<>();

    private View noDataView;
    private MyScrollView scrollView;

    /**
     * Row count requested from offset 0 in each rank request.
     */
    private int pageSize = 100;
    private LinearLayout tagLayout;
    private TransTextView updownText;
    private TransTextView updownText2;
    private LinearLayout updownLayout;

    /**
     * Needs rootView already inflated and marketType and upDown already read, which holds because
     * onCreate runs before onCreateView.
     */
    private void initViews() {
        url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the refresh as user-started so that _refreshUI knows to end the
                // pull-to-refresh animation.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType==1);
            }
        });
        shTabText = rootView.findViewById(R.id.sh_tab_tv);
        szTabText = rootView.findViewById(R.id.sz_tab_tv);

        CommonUtils.reSizeView(shTabText,80,0);
        CommonUtils.reSizeView(szTabText,80,0);

        unselectedTextColor = Color.parseColor("#899198");
        selectedTextColor = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);

        selectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        unselectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_unselected_bg);

        // Theme values override the defaults above, and white is the fallback when the colour
        // attribute is missing.
        TypedArray a = CommonUtils.context.obtainStyledAttributes( new int[] {R.attr.com_talrotia_trade_unselected_text,
                R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = a.getColor(0, Color.WHITE);
        unselectedBg = a.getDrawable(1);
        a.recycle();


        shTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0, true);
            }
        });
        szTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1, true);
            }
        });

        // Passing false only styles the tabs, so no request is sent while views are still being
        // set up.
        selectTab(marketType, false);
        //无数据
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        industryListView = rootView.findViewById(R.id.industry_up);
        // The adapter gets the lists by reference, so later in-place changes show up after
        // notifyDataSetChanged.
        adapter = new IndustryAdapter(sortedCodes, resultMap);
        industryListView.setAdapter(adapter);
        industryListView.setFocusable(false);
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = sortedCodes.get(position);
                QuoteData quote = (QuoteData) resultMap.get(code);
                // A sector percent such as "+1.23%" gives sort order "D", and any other text gives
                // "A"; the activity id is 35 for market 0 and 36 otherwise.
                StockViewHelper.sortOrder = quote.getIev().startsWith("+") ? "D" : "A";
                StockViewHelper.selectedCode = code;
                StockViewHelper.selectedName = quote.getIep();
                StockViewHelper.startCommonAct(marketType == 0 ? 35 : 36);
            }
        });

        scrollView = rootView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
        scrollView.setSwipe(swipe);
        timeText = rootView.findViewById(com.qualevik.fidosdklib.R.id.time);
        tagLayout = rootView.findViewById(R.id.tag_ll);
        updownLayout = rootView.findViewById(R.id.updown_ll);
        updownText = rootView.findViewById(R.id.tv_updown);
        updownText2 = rootView.findViewById(R.id.tv_updown2);
        if (upDown == 0) {
            updownText.setText(CommonUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            updownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        } else {
            updownText.setText(CommonUtils.getString(R.string.com_talrotia_dashboard_decrease));
            updownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }
        // Pins the up/down header by moving it to the larger of the scroll offset and tagLayout's
        // top. With tagLayout at 200, a scrollY of 50 keeps it at 200, and a scrollY of 300 moves
        // it to 300.
        MyScrollView.OnScrollListener scrollListener = new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int newTop = Math.max(scrollY,tagLayout.getTop());
                updownLayout.layout(0, newTop, updownLayout.getWidth(), newTop + updownLayout.getHeight());

            }
        };
        scrollView.setOnScrollListener(scrollListener);
        // A layout pass positions updownLayout again, so the pinned position is reapplied after
        // every global layout.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                scrollListener.onScroll(scrollView.getScrollY());
            }
        };
        // The layout listener is added on attach and removed on detach, so it is only registered
        // while the view is in a window.
        swipe.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            upDown = bundle.getInt("updown");
            marketType = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_ashare, container, false);

        initViews();
        return createView(rootView);
    }

    @Override
    public void setReturnData(String code, QuoteData quote, Map<String, Object> snapshotMap) {
        if (leadCodes.contains(code)) {
            quote.setName(CommonUtils.processCodeName(snapshotMap.get("2"), snapshotMap.get("3"), snapshotMap.get("4")));
            quote.setChgPercent(StringUtil.formatChgPer(snapshotMap.get("36"), 2, true));
        }
    }

    private void selectTab(int type, boolean reQuote) {
        // Set before the request so that sendRequest and the request parameters use the newly
        // chosen market.
        marketType = type;
        if (marketType == 0) {
            AuxiliaryUtil.setBackgroundDrawable(shTabText, selectedBg);
            shTabText.setTextColor(selectedTextColor);
            AuxiliaryUtil.setBackgroundDrawable(szTabText, unselectedBg);
            szTabText.setTextColor(unselectedTextColor);
        } else {
            AuxiliaryUtil.setBackgroundDrawable(szTabText, selectedBg);
            szTabText.setTextColor(selectedTextColor);
            AuxiliaryUtil.setBackgroundDrawable(shTabText, unselectedBg);
            shTabText.setTextColor(unselectedTextColor);
        }
        if (reQuote) {
            sendRequest(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }



    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0) {
            return false;
        }
        scrollView.smoothScrollTo(0, 0);
        performRequest(false);
        return true;
    }

    /**
     * Adds the code to the inherited codes list at most once and creates an empty QuoteData for it
     * if none exists, so later lookups in resultMap find an entry; empty codes are ignored.
     */
    private void addStockCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (!codes.contains(code)) {
                codes.add(code);
            }
            if (!resultMap.containsKey(code)) {
                resultMap.put(code, new QuoteData(code));
            }
        }
    }

    /**
     * Rising mode filters field 153 >= 0, sorts it descending and asks for lead field 901; falling
     * mode filters 153 < 0, sorts ascending and asks for 902. For example, rising mode sends the
     * fields "2,3,4,153,901".
     */
    private void requestIndustryRank(final boolean isUp) {

        // The callback uses these captured locals, so inside it the name codes means sortedCodes,
        // while addStockCode and requestLeadingStocks use the inherited codes field.
        final List<String> codes = sortedCodes;
        final List<String> leads = leadCodes;
        final View nodataView = noDataView;
        final IndustryAdapter adp = adapter;
        String expression = isUp?"153>=0":"153<0";
        String fids = "2,3,4,153,";
        fids += (isUp ? "901" : "902");
        RequestCommand.send4SortedCodes(new RequestCommand.CodesResponseHandler() {

            @Override
            public void handleCodes(List<String> codeList, HashMap<String, Object> supplementField) {
                // The refresh time is shown only when the response includes a "time" entry.
                if (supplementField.containsKey("time")) {
                    timeText.setVisibility(View.VISIBLE);
                    String tip = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                    timeText.setText(tip + QuoteUtils.formatTime(supplementField.get("time").toString()));
                }
                // Refilled in place to keep the adapter's reference valid.
                codes.clear();
                codes.addAll(codeList);
                leads.clear();
                for (String code : codes) {
                    addStockCode(code);
                    QuoteData quote = (QuoteData) resultMap.get(code);
                    // Each sector code has its own map of supplementary fields in the response.
                    HashMap<String, Object> newData = (HashMap<String, Object>) supplementField.get(code);
                    if (newData.containsKey("2") || newData.containsKey("3") || newData.containsKey("4")) {
                        quote.setIep(CommonUtils.processCodeName(newData.get("2"), newData.get("3"), newData.get("4")));
                    }

                    if (newData.containsKey("153")) {
                        // A null value gives an empty string; otherwise the value is rounded to
                        // two signed decimals and "%" is added.
                        String percent = newData.get("153") == null ? "" : StringUtil.formatRoundNumber(newData.get("153"), 2, true) + "%";
                        // Any formatted value containing "0.00%" is replaced with the direction's
                        // smallest step. For example, "-0.00%" in the rising list becomes
                        // "+0.01%", so row colour and click sort order follow the list direction.
                        if (percent.contains("0.00%")) {//0.00%或"+0.00%" or "-0.00%"
                            if (isUp) {
                                percent = "+0.01%";
                            } else {
                                percent = "-0.01%";
                            }
                        }
                        quote.setIev(percent);
                        // A lead code is only read when field 153 is present; if both 901 and 902
                        // were present, 902 would win.
                        String leadCode = null;
                        if (newData.containsKey("901"))
                            leadCode = QuoteUtils.getStringFromMap(newData, "901");
                        if (newData.containsKey("902"))
                            leadCode = QuoteUtils.getStringFromMap(newData, "902");
                        if (!TextUtils.isEmpty(leadCode)) {
                            leads.add(leadCode);
                            // The sector quote stores its lead's code, which the adapter uses to
                            // look up the lead's QuoteData in the same map.
                            quote.setLimit_up(leadCode);
                            // Registers the lead so that requestLeadingStocks' response can find
                            // its quote.
                            addStockCode(leadCode);
                        }
                    }
                }
                // Leads are requested only when there are sectors and at least one lead code; an
                // empty result shows the no-data view and stops the loading indicator at once.
                if (codes.size() > 0) {
                    nodataView.setVisibility(View.GONE);
                    if (leads.size() > 0) {
                        requestLeadingStocks(leads);
                    }
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                adp.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {
                // Existing rows stay on failure, and the no-data view is shown only when no sector
                // is loaded.
                if (codes.isEmpty()) {
                    nodataView.setVisibility(View.VISIBLE);
                }
                mHandler.sendEmptyMessage(2);
            }
        }, url, "6", marketType == 0 ? "10" : "12", "153"
                , isUp ? "D" : "A", 0, pageSize, fids, expression, true);
    }

    /**
     * Joins the lead codes with QuoteUtils.convertToString and applies each returned snapshot
     * through setReturnData.
     */
    private void requestLeadingStocks(List<String> leadCodes) {
        DataRequests.requestMarketLeadingStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String[] times) {
                timeText.setVisibility(View.VISIBLE);
                String tip = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                // The refresh time is taken for "SH" when marketType is 0 and for "SZ" otherwise.
                timeText.setText(tip + QuoteUtils.getAllRefreshTime(times, marketType == 0 ? "SH" : "SZ"));
            }

            @Override
            public void handleQuoteData(QuoteQueue queue) {
                if (queue.size() > 0) {
                    for (QuoteStruct struct : queue.getQueue()) {
                        String code = struct.getCode();
                        Map<String, Object> snapshotMap = struct.getFieldValueMap();
                        if (!TextUtils.isEmpty(code)) {
                            // Only codes registered through addStockCode are applied, and all
                            // updates in one batch lead to a single message 2.
                            if (codes.contains(code)) {
                                QuoteData quote = (QuoteData) resultMap.get(code);
                                if (quote != null) {
                                    setReturnData(code, quote, snapshotMap);
                                    pendingUpdate = true;
                                }
                            }
                        }
                    }
                }
                if (pendingUpdate) {
                    pendingUpdate = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteUtils.convertToString(leadCodes), false);
    }

    /**
     * Static, so it only sees the list and map given to its constructor rather than fragment
     * state.
     */
    private static class IndustryAdapter extends BaseAdapter {

        private List<String> codes = new ArrayList<>();
        private Map<String, Object> resultMap;
        private Map<String, Integer> sectionFlags = new HashMap<>();

        public IndustryAdapter(List<String> codes, Map<String, Object> map) {
            this.codes = codes;
            this.resultMap = map;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return codes == null ? 0 : codes.size();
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
                // The row height is 45 scaled by CommonUtils.getResize() and screenScale.
                convertView.getLayoutParams().height = (int) (CommonUtils.getResize() * 45.0F * CommonUtils.screenScale);

                holder = new ViewHolder();
                holder.stockNameText = convertView.findViewById(R.id.stock_name);
                holder.stockPercentText = convertView.findViewById(R.id.stock_percent);
                holder.leadNameText = convertView.findViewById(R.id.lead_name);
                holder.leadPercentText = convertView.findViewById(R.id.lead_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String code = codes.get(position);
            QuoteData quote = (QuoteData) resultMap.get(code);
            if (quote != null) {
                holder.stockNameText.setText(quote.getIep());
                holder.stockPercentText.setText(quote.getIev());
                Object[] color = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getIev());
                holder.stockPercentText.setTextColor((Integer) color[0]);
                boolean isUp = quote.getIev().startsWith("+");

                // The lead is found through the code stored by setLimit_up.
                QuoteData lead = (QuoteData) resultMap.get(quote.getLimit_up());

                // A missing or nameless lead clears both lead fields, which stops a recycled row
                // from showing the previous row's lead.
                if (lead != null && !TextUtils.isEmpty(lead.getName())) {
                    holder.leadNameText.setText(lead.getName());

                    holder.leadPercentText.setText(lead.getChgPercent());
                    Object[] colorPer = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, lead.getChgPercent());
                    holder.leadPercentText.setTextColor((Integer) colorPer[0]);
                } else {
                    holder.leadNameText.setText("");
                    holder.leadPercentText.setText("");
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TransTextView stockNameText, stockPercentText;
            TransTextView leadNameText, leadPercentText;
        }
    }

    @Override
    public void sendRequest(boolean isAutoRefresh) {
        codes.clear();
        if (upDown == 0)
            requestIndustryRank(true);//上涨
        else
            requestIndustryRank(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            StockViewHelper.setGAscreen("HKStock_Industry_ADU");
    }

}
