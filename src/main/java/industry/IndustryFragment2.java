/*
 * Shows a ranked list of rising or falling industries, each with its leading stock. A sorted-codes
 * request fills industryCodes and a QuoteData per code in the inherited resultMap, and collects
 * each industry's leading stock code. A second request then fetches those stocks, and
 * setReturnData writes their name and change into resultMap. The list and map are shared by
 * reference with IndustryAdapter, so they are cleared and refilled in place. Responses end in
 * handler message 2, which _refreshUI turns into hiding the loading state, finishing a pull
 * refresh and redrawing the list.
 */
package industry;

import android.content.Context;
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

import app.futures.cache.MarketDataCache;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.url.UrlRequest2;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大市行業榜(升跌)
 */
public class IndustryFragment2 extends BaseQuoteListFragment {

    private View rootView;
    private IndustryAdapter adapter;

    /**
     * The same list object is held by the adapter, so it must only be mutated, never reassigned,
     * or the list view would keep showing the old one.
     */
    private List<String> industryCodes = new ArrayList<String>();
    /**
     * Leading stock codes from the latest sorted response; setReturnData only writes quote fields
     * for codes in this list.
     */
    private List<String> leadingCodes = new ArrayList<String>();
    private String requestUrl;//url
    private TransTextView updownTitle;
    private TransTextView updownStockTitle;
    private MyListView listView;
    private MyScrollView scrollView;
    /**
     * Passed as the count of the sorted request starting at offset 0, so at most 100 industries
     * are asked for.
     */
    private int pageSize = 100;
    /**
     * Only the exact string "up" selects rising mode; null or any other value gives falling mode.
     */
    private String type = "";// "up" lists rising industries, anything else falling ones
    public TalroTiaDoubleRemarkView remarkView;
    private View noDataView;

    private LinearLayout tagLayout;
    private LinearLayout updownLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the bundle has no "type" key, type becomes null, and the "up".equals checks then pick
        // falling mode.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    /**
     * Use this instead of the constructor so that type survives fragment recreation through the
     * arguments bundle.
     */
    public static IndustryFragment2 newInstance(String type) {
        IndustryFragment2 fragment = new IndustryFragment2();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
        initViews(inflater.getContext());
        return createView(rootView);
    }

    private void initViews(Context mContext) {
        // The request URL is resolved once per view creation and reused by every later
        // sendRequest.
        requestUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as pull-triggered so that _refreshUI calls swipe.refreshFinish
                // when message 2 arrives.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        noDataView = rootView.findViewById(R.id.industry_up_nodata);
        listView = rootView.findViewById(R.id.industry_up);
        // The adapter gets the fragment's own list and map, so updates made by the response
        // handlers show after notifyDataSetChanged without rebinding.
        adapter = new IndustryAdapter(industryCodes, resultMap);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the adapter count belong to the remark footer added below, which
                // has no industry behind it.
                if (position >= adapter.getCount()) {
                    return;
                }
                String code = industryCodes.get(position);
                QuoteData quoteData = (QuoteData) resultMap.get(code);
                if (quoteData != null) {
                    // An industry whose formatted value begins with "+" opens its detail sorted
                    // descending ("D"); any other value opens it ascending ("A").
                    StockViewHelper.sortOrder = quoteData.getIev().startsWith("+") ? "D" : "A";
                    StockViewHelper.selectedCode = code;
                    StockViewHelper.commonActTitle = quoteData.getIep();
                    StockViewHelper.startCommonAct(21);
                }
            }
        });
        scrollView = rootView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
        scrollView.setSwipe(swipe);
        tagLayout = rootView.findViewById(R.id.tag_ll);
        updownLayout = rootView.findViewById(R.id.updown_ll);
        updownTitle = rootView.findViewById(R.id.tv_updown);
        updownStockTitle = rootView.findViewById(R.id.tv_updown2);

        if ("up".equals(type)) {
            updownTitle.setText(CommonUtils.getString(R.string.com_talrotia_fid_chg_per_short));
            updownStockTitle.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
        } else {
            updownTitle.setText(CommonUtils.getString(R.string.com_talrotia_dashboard_decrease));
            updownStockTitle.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
        }

        // keeps the up/down header pinned below the tag bar while scrolling
        final MyScrollView.OnScrollListener onScrollListener = new MyScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                // Pins the header to whichever is lower: the tag bar's top or the scroll offset.
                // With a tag top of 300, scrollY 120 lays it at 300; with scrollY 450 it lays it
                // at 450.
                int top = tagLayout.getTop();
                int y = Math.max(scrollY, top);
                updownLayout.layout(0, y, updownLayout.getWidth(), y + updownLayout.getHeight());
            }
        };
        scrollView.setOnScrollListener(onScrollListener);
        // A layout pass puts updownLayout back at its layout position, so the pinned position is
        // applied again after every global layout.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollListener.onScroll(scrollView.getScrollY());
            }
        };
        // The listener is added on attach and removed on detach, so it is registered only while
        // main_ll is in a window.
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
        // Footer that shows the time of the sorted response, set in handleCodes.
        remarkView = new TalroTiaDoubleRemarkView(mContext);
        remarkView.setState(TalroTiaRemarkViewBase.State.RT);
        listView.addFooterView(remarkView);
    }

    @Override
    public void sendRequest(boolean isUseCache) {
        // Only the registered code list is reset; QuoteData entries from earlier loads stay in
        // resultMap and are reused by registerCode.
        codes.clear();
        if ("up".equals(type)) {
            requestIndustryCodes(true);
        } else {
            requestIndustryCodes(false);
        }

    }

    private void requestIndustryCodes(boolean isup) {
        final List<String> allCodes = industryCodes;
        final List<String> limitupCodes = leadingCodes;
        final View noData = noDataView;
        final IndustryAdapter mAdapter = adapter;
        // Rising mode keeps rows whose field 153 is at least 0, falling mode keeps rows below 0.
        // The secondary column 901 or 902 matches the mode.
        String filters = isup ? "153>=0" : "153<0";
        String orders = "153," + (isup ? "901" : "902");
        RequestCommand.CodesResponseHandler codesHandler = new RequestCommand.CodesResponseHandler() {
            @Override
            public void handleCodes(List<String>
                                            checkCodes,
                                    HashMap<String, Object> resultMap) {
                if (remarkView != null) {
                    // With no "time" key in the response, the footer time is cleared by passing
                    // null.
                    if (resultMap.containsKey("time")) {
                        remarkView.setTime(QuoteUtils.formatTime(resultMap.get("time").toString()));
                    } else {
                        remarkView.setTime(null);
                    }
                }
                // Cleared and refilled rather than replaced, because the adapter reads this same
                // list.
                allCodes.clear();
                allCodes.addAll(checkCodes);
                limitupCodes.clear();
                for (String singleCode : allCodes) {
                    // Registering creates the QuoteData that the next line reads from the
                    // fragment's resultMap, not from the response map of the same name.
                    registerCode(singleCode);
                    QuoteData quoteData = (QuoteData) IndustryFragment2.this.resultMap.get(singleCode);
                    HashMap<String, Object> singlequoteData = (HashMap<String, Object>) resultMap.get(singleCode);
                    // The display name comes from the cached industry table for the current
                    // language, not from the response.
                    quoteData.setIep(MarketDataCache.getIndustryName(0, quoteData.getCode(), SettingLibHelper.globalLan));
                    if (singlequoteData.containsKey("153")) {
                        // A key present with a null value gives empty text. Otherwise the value is
                        // rounded to two places and "%" is appended. onItemClick and the row
                        // colour both read this string.
                        quoteData.setIev(singlequoteData.get("153") == null ? "" : StringUtil.formatRoundNumber(singlequoteData.get("153"), 2, true) + "%");
                        String limitupCode = null;
                        if (singlequoteData.containsKey("901")) {
                            limitupCode = QuoteUtils.getStringFromMap(singlequoteData, "901");
                        }
                        // Checked after 901, so when both keys are present the 902 value wins.
                        if (singlequoteData.containsKey("902")) {
                            limitupCode = QuoteUtils.getStringFromMap(singlequoteData, "902");
                        }
                        // Leading codes are registered so that handleQuoteData's codes.contains
                        // filter lets their updates through. They are also stored on the industry
                        // as limit_up for the adapter's lookup.
                        if (!TextUtils.isEmpty(limitupCode)) {
                            limitupCodes.add(limitupCode);
                            quoteData.setLimit_up(limitupCode);
                            registerCode(limitupCode);
                        }
                    }
                }
                // With rows, the no-data view hides and leading stocks are fetched only if any
                // were found. With none, the no-data view shows and loading stops here.
                if (!allCodes.isEmpty()) {
                    noData.setVisibility(View.GONE);
                    if (!limitupCodes.isEmpty()) {
                        requestLeadingStocks(limitupCodes);
                    }
                } else {
                    noData.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void errorResponse() {
                // An error still posts message 2, so the loading state and any pull refresh end.
                mHandler.sendEmptyMessage(2);
            }
        };
        // Sort direction follows the mode, "D" for rising and "A" for falling, with pageSize rows
        // from offset 0.
        RequestCommand.send4SortedCodes(codesHandler, requestUrl, "6", "7", "153", isup ? "D" : "A",
                0, pageSize, orders,
                filters, true);

    }

    private void requestLeadingStocks(List<String> limitupCodes) {
        DataRequests.requestMarketLeadingStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                int sizeMQ = quoteQueue.size();
                // An empty queue changes nothing; message 2 is posted only if needRefresh was set.
                if (sizeMQ > 0) {
                    List<QuoteStruct> queue = quoteQueue.getQueue();
                    for (QuoteStruct q : queue) {
                        String code = q.getCode();
                        Map<String, Object> valuesChang = (Map<String, Object>) q.getFieldValueMap();
                        if (!TextUtils.isEmpty(code)) {
                            // Only codes registered by the last sorted response are applied, and
                            // only if their QuoteData already exists.
                            if (codes.contains(code)) {
                                QuoteData oldData = (QuoteData) resultMap.get(code);
                                if (oldData != null) {
                                    setReturnData(code, oldData, valuesChang);
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
                if (needRefresh) {
                    // The inherited flag is reset before posting, so one batch of updates produces
                    // one redraw.
                    needRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }
            }


            @Override
            public void handleTime(String[] time) {
                // The time array is forwarded in a message whose what value is not handled by the
                // switch in _refreshUI below.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
            }
        }, QuoteUtils.convertToString(limitupCodes), true);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when the list is already at the top, so the caller handles it. Otherwise
        // it scrolls up, reloads without the update-type flag, and reports true.
        if (scrollView.getScrollY() == 0) {
            return false;
        } else {
            scrollView.smoothScrollTo(0, 0);
            performRequest(false);
            return true;
        }
    }


    @Override
    public void _refreshUI(Message msg) {
        // Only message 2 is handled here: it ends loading and any pull refresh, then redraws.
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

    /**
     * Idempotent: repeated calls add neither a duplicate code nor a second QuoteData, and empty
     * codes are ignored.
     */
    private void registerCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            if (!codes.contains(code)) {
                codes.add(code);
            }
            if (!resultMap.containsKey(code)) {
                resultMap.put(code, new QuoteData(code));
            }
        }
    }

    @Override
    public void setReturnData(String code, QuoteData oldData, Map<String, Object> valuesChang) {
        // Only leading stocks take the name built from fields 2, 3 and 4 and the change from field
        // 36; industry entries keep the values set in handleCodes.
        if (leadingCodes.contains(code)) {
            oldData.setName(CommonUtils.processCodeName(valuesChang.get("2"), valuesChang.get("3"), valuesChang.get("4")));
            oldData.setChgPercent(StringUtil.formatChgPer(valuesChang.get("36"), 2, true));
        }
    }


    /**
     * Reads the fragment's code list and result map directly, so it holds no copy of its own. The
     * initial empty collections are replaced in the constructor.
     */
    public static class IndustryAdapter extends BaseAdapter {
        private List<String> codes = new ArrayList<String>();
        private Map<String, Object> resultMap = new HashMap<String, Object>();

        public IndustryAdapter(List<String> codes, Map<String, Object> resultMap) {
            this.codes = codes;
            this.resultMap = resultMap;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list rather than failing.
            if (codes == null) {
                return 0;
            }
            return codes.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated from CommonUtils.currentActivity, not from the parent's
                // context.
                LayoutInflater inflater = LayoutInflater.from(CommonUtils.currentActivity);
                convertView = inflater.inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
                // The row height scales a base of 45 by the app's resize factor and screen scale.
                convertView.getLayoutParams().height = (int) (45 * CommonUtils.getResize() * CommonUtils.screenScale);
                viewHolder = new ViewHolder();
                viewHolder.stockName = convertView.findViewById(R.id.stock_name);
                viewHolder.stockPercent = convertView.findViewById(R.id.stock_percent);
                viewHolder.leadName = convertView.findViewById(R.id.lead_name);
                viewHolder.leadPercent = convertView.findViewById(R.id.lead_percent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String code = codes.get(position);
            QuoteData quoteData = (QuoteData) resultMap.get(code);
            if (quoteData != null) {
                viewHolder.stockName.setText(quoteData.getIep());
                viewHolder.stockPercent.setText(quoteData.getIev());
                // Element 0 of the returned array is used as the text colour for the change value.
                Object[] currentColorArrowInt = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,
                        quoteData.getIev());
                viewHolder.stockPercent.setTextColor((Integer) currentColorArrowInt[0]);
                quoteData.getIev().startsWith("+");
                // Looks up the leading stock by the code stored as limit_up. If that stock has no
                // name yet, the columns are blanked.
                QuoteData limitupCode = (QuoteData) resultMap.get(quoteData.getLimit_up());
                if (limitupCode != null && !TextUtils.isEmpty(limitupCode.getName())) {
                    viewHolder.leadName.setText(limitupCode.getName());
                    viewHolder.leadPercent.setText(limitupCode.getChgPercent());
                    final Object[] values = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,
                            limitupCode.getChgPercent());
                    viewHolder.leadPercent.setTextColor((Integer) values[0]);
                } else {
                    viewHolder.leadName.setText("");
                    viewHolder.leadPercent.setText("");
                }
            }
            return convertView;
        }

        /**
         * Caches the four text views per row so that recycled rows skip findViewById.
         */
        private static class ViewHolder {
            private TransTextView stockName;
            private TransTextView stockPercent;
            private TransTextView leadName;
            private TransTextView leadPercent;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen name is reported only when the fragment becomes visible, not when it is
        // hidden.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Industry_ADU");
        }
    }

}
