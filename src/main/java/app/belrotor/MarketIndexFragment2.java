/*
 * Shows one market index's quote header, an optional small chart and, when the index has a
 * constituent header, a sortable list of its constituents. The parent IndexQuoteFragment supplies
 * the code: sendRequest posts clear, setup and refresh messages to mHandler, so resetViews,
 * setupContent and requestQuotes run in that order through _refreshUI. Streamed quotes arrive
 * through _refresh, and non-streamed ones through QuoteDataListener. Both routes write into the
 * shared quoteData via setReturnData and redraw with showQuoteData. The pinned title bar is laid
 * out by hand from onScroll and a global layout listener, so it follows the list's first row.
 */
package app.belrotor;

import app.url.UrlRequest2;
import app.url.UrlRequest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.bean.IndexItem;
import app.quote2.QuoteData;
import quote.QuoteItem;
import app.watchlist3.AShareListAdapter;
import watchlist.BaseListAdapter;
import watchlist.WatchlistAdapter2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketIndexFragment2 extends MultiSortArrowFragment {

    /**
     * These are posted by sendRequest, but _refreshUI switches on the literals 10001, 10002 and
     * 10003, so the values here must stay equal to those.
     */
    private final int setupMsg = 10001, clearMsg = 10002, refreshMsg = 10003;
    /**
     * QuoteDataListener.handleTime sends the literal 321443, so this value must match it for the
     * time remark and loading state to be handled.
     */
    private final int timeMsg = 321443;

    /**
     * Null whenever setupContent decides no chart is shown, so every use checks for null first.
     */
    private QuoteDralaNixFrag dralaNixFragment;
    /**
     * pinnedHeader is inflated once from a ViewStub, the first time a code with constituents is
     * set up, and is then reused for later codes.
     */
    private View dralaNixLayout, pinnedHeader;
    private TextView nominalView, changeView, turnoverView, closeView, openView, highView, lowView;
    private ImageView arrowView, viewModeButton;
    private Group turnoverGroup;
    /**
     * Decides whether sort requests are sent, whether the pinned title bar is shown and which
     * time-remark message reaches the parent.
     */
    private boolean hasConstituents;
    /**
     * Set in setupContent and true for any code not starting with "HSIS". It picks the adapter,
     * the field mapper in setReturnData and the non-streaming list request.
     */
    private boolean isAShare;

    private View rootView;
    private View headerView;
    /**
     * Empty until sendRequest copies the parent's code, and reset to "" in onDestroyView, so the
     * next sendRequest sees a differing code and runs setup again.
     */
    private String currentCode2 = "";
    /**
     * One instance is mutated in place by both the streaming path and QuoteDataListener, and
     * showQuoteData always reads this same object.
     */
    private QuoteData quoteData = new QuoteData();

    /**
     * Only the non-streaming send4SortedCodes call uses this, because the streaming sort request
     * always passes "3".
     */
    private String sortType = "3";

    private TransTextView headerTitleView;

    /**
     * Indexed by QuoteDataUtils.mode, which changeViewMode toggles between 0 (list icon) and 1
     * (graph icon).
     */
    protected final int[] viewModeIcons = new int[]{
            R.drawable.com_talrotia_icon_list_view
            , R.drawable.com_talrotia_icon_graph_view
    };

    /**
     * The header is added here, before setupContent ever calls setAdapter, because older ListView
     * versions reject addHeaderView once an adapter is set.
     */
    private void initViews() {
        bindViews();
        dralaNixLayout = headerView.findViewById(R.id.small_chart_ly);
        listView = rootView.findViewById(R.id.list);
        ((MyListViewItemNoMove) listView).addHeaderView(headerView);
        initPullToRefresh(rootView);
        if (swipe.getPullable()) setSwipeToListView(swipe);
    }

    /**
     * These static accessors let QuoteDataListener reach the fragment's private chart, quote data,
     * code and redraw method.
     */
    static QuoteDralaNixFrag getDralaNixFragment(MarketIndexFragment2 fragment) {
        return fragment.dralaNixFragment;
    }

    static QuoteData getQuoteData(MarketIndexFragment2 fragment) {
        return fragment.quoteData;
    }

    static String getCurrentCode(MarketIndexFragment2 fragment) {
        return fragment.currentCode2;
    }

    static void applyQuoteData(MarketIndexFragment2 fragment, QuoteData quoteData) {
        fragment.showQuoteData(quoteData);
    }

    /**
     * Runs on clearMsg before a new code is set up, and from onDestroyView. Views may not be bound
     * yet, hence the null checks.
     */
    private void resetViews() {
        for (View view : new View[]{pinnedHeader, arrowView}) {
            if (view != null) view.setVisibility(View.GONE);
        }
        for (TextView textView : new TextView[]{nominalView, changeView, turnoverView, closeView, openView, highView, lowView}) {
            if (textView != null) textView.setText("");
        }
        // The adapter gets an empty list so the previous index's constituents do not stay on
        // screen.
        codes.clear();
        updateAdapterCodes(codes);
    }

    /**
     * Requests chart data for the current code and turns the orientation listener on only when a
     * chart exists. When streaming, it subscribes to the index quote, drops any previous sort
     * subscription and subscribes to sorted constituents 0 to 1000. Otherwise it fetches the index
     * once through a QuoteDataListener and asks for sorted codes back on mHandler.
     */
    private void requestQuotes() {
        if (dralaNixFragment != null) {
            Context context = getContext();
            if (context != null)
                dralaNixFragment.requestChartData(context, currentCode2, ChartCommand.ReqTypeOfChart.Index);
            CommonUtils.enableOrientationEventListener();
        } else {
            CommonUtils.disableOrientationEventListener();
        }

        if (isStreaming) {
            QuoteRequests.requestMarketQuoteIndex(currentCode2);
            // A sortSeqNo of -1 means no sort subscription is active; removeRequest resets it to
            // that value.
            if (sortSeqNo != -1)
                RequestCommand.removeSortRequestTcp("3", sortSeqNo, previousSortField);
            if (hasConstituents)
                sendSortRequest("3", currentCode2, sortField, sortOrder, 0, 1000, "", "", "", false);
        } else {
            requestIndexData();
            if (hasConstituents)
                RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey)
                        , sortType, currentCode2, sortField, sortOrder, 0, 1000, "", "");
        }
        // Without constituents no list load follows, so the loading indicator is hidden straight
        // away.
        if (!hasConstituents) setLoadingVisibility(false);
    }

    private void requestIndexData() {
        // A fresh listener is made for each call, and the last argument is true for non-A-share
        // codes.
        DataRequests.requestMarketQuoteIndex(new QuoteDataListener(this), currentCode2, !isAShare);
    }

    private void bindViews() {
        nominalView = headerView.findViewById(R.id.nominal_value);
        arrowView = headerView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowView, 13, 13);
        changeView = headerView.findViewById(R.id.change_per);
        turnoverView = headerView.findViewById(R.id.turnover);
        turnoverGroup = headerView.findViewById(R.id.group_turnover);
        closeView = headerView.findViewById(R.id.close_value);
        openView = headerView.findViewById(R.id.open_value);
        highView = headerView.findViewById(R.id.high_value);
        lowView = headerView.findViewById(R.id.low_value);
    }

    /**
     * The change line joins change and percent with one space; for example "+12.3" and "+0.52%"
     * give "+12.3 +0.52%". From the casts, the helper's array holds a colour, an arrow drawable
     * and a visibility, in that order.
     */
    private void showQuoteData(QuoteData quoteData) {
        nominalView.setText(quoteData.getNominal());
        changeView.setText(String.format(Locale.CHINA, "%s %s", quoteData.getChg(), quoteData.getChgPercent()));
        // Colours and the arrow are only updated when there is a change value, so an empty change
        // keeps the previous styling.
        if (!StringUtil.isEmpty(quoteData.getChg())) {
            Object[] objects = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChg() + "");
            nominalView.setTextColor((Integer) objects[0]);
            changeView.setTextColor((Integer) objects[0]);
            arrowView.setImageDrawable((Drawable) objects[1]);
            arrowView.setVisibility((Integer) objects[2]);
        }
        // An empty turnover keeps the text already shown instead of blanking it.
        if (!StringUtil.isEmpty(quoteData.getTurnover()))
            turnoverView.setText(quoteData.getTurnover());
        if (turnoverGroup != null)
            turnoverGroup.setVisibility("HSIS.VHS".equals(currentCode2) || "HSIS.VCE".equals(currentCode2) ? View.INVISIBLE : View.VISIBLE);
        closeView.setText(quoteData.getPrvClose());
        openView.setText(quoteData.getOpen());
        highView.setText(quoteData.getHigh());
        lowView.setText(quoteData.getLow());
    }

    private void setupContent() {
        // For example, "HSIS.VHS" gets WatchlistAdapter2, while "CSI.000002" gets
        // AShareListAdapter.
        isAShare = !currentCode2.startsWith("HSIS");
        BaseListAdapter adapter;
        if (isAShare) {
            adapter = new AShareListAdapter(codes, resultMap, imageCache);
        } else {
            adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        }
        this.adapter = adapter;
        listView.setAdapter(adapter);
        // The right-hand columns use the SS quote type only for HK codes when the configuration
        // asks for it.
        initRight(ConfigurationUtils.isHkQuoteTypeSs() && !isAShare);

        // Only a non-streaming HK index with isIndex60DLwithNonStreaming set goes without a chart.
        // Otherwise a new chart fragment replaces whatever sits in small_chart_ly on each setup.
        if (isStreaming || isAShare || !CommonUtils.isIndex60DLwithNonStreaming()) {
            dralaNixFragment = QuoteDralaNixFrag.newInstance(true, false);
            dralaNixLayout.setVisibility(View.VISIBLE);
            dralaNixFragment.setNeedPullToRefresh(false, null);
            CommonUtils.switchFragment(this, R.id.small_chart_ly, dralaNixFragment);
        } else {
            dralaNixFragment = null;
            dralaNixLayout.setVisibility(View.GONE);
        }
        typeParam = RequestCommand.groupIdKey + "=rt";
        // In non-streaming mode the parent shows its manual refresh icon.
        if (getParentFragment() instanceof IndexQuoteFragment && !isStreaming) {
            ((IndexQuoteFragment) getParentFragment()).setRefreshIconStasu(true);
        }

        String header = "";
        IndexItem indexInfo = MarketDataCache.getIndexData(currentCode2);
        // The header is only taken when the cached index has detail "2"; otherwise it stays "" and
        // the index is treated as having no constituents.
        if (indexInfo != null && "2".equals(indexInfo.getHasDetail())) {
            header = indexInfo.getHeader();
        }
        // sortType is reassigned for these codes and for HSIS codes that have a header. Any
        // other code uses the default "3".
        switch (currentCode2) {
            case "CSI.000002":
            case "CSI.000009":
            case "CSI.000010":
                sortType = "14";
                break;
            case "SZSE.399004":
            case "SZSE.399001":
            case "SZSE.399015":
                sortType = "16";
                break;
            default:
                sortType = "3";
                break;
        }
        if (!TextUtils.isEmpty(currentCode2) && currentCode2.startsWith("HSIS.") && !TextUtils.isEmpty(header)) {
            sortType = "3";
        }
        // True whenever header is not the empty string.
        hasConstituents = !"".equals(header);
        if (hasConstituents) {
            // A ViewStub can be inflated only once, so this block runs a single time. The list
            // header's blank view gets the same 79 height so the first rows are not hidden under
            // the pinned bar.
            if (pinnedHeader == null) {
                pinnedHeader = ((ViewStub) rootView.findViewById(R.id.header2)).inflate();
                CommonUtils.reSizeView(pinnedHeader, -1, 79);
                View blankView = headerView.findViewById(R.id.blank_view);
                CommonUtils.reSizeView(blankView, -1, 79);
                headerTitleView = pinnedHeader.findViewById(R.id.title_bar1);

                viewModeButton = pinnedHeader.findViewById(R.id.view_mode);
                viewModeButton.setVisibility(View.VISIBLE);
                viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
                viewModeButton.setOnClickListener(view -> changeViewMode());
                CommonUtils.reSizeView(viewModeButton, 21, 21);

                // These arrays feed findTitleAndSetClick in the superclass, which wires the
                // sortable column titles.
                titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
                sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
                findTitleAndSetClick(pinnedHeader);
                // Scroll events reach onScroll, which keeps the pinned bar positioned.
                listView.setOnScrollListener(this);
                // keeps the pinned title bar in place while the list lays out
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (listView != null && hasConstituents && listView.getChildAt(0) != null) {
                        // getTop goes negative once the list header scrolls away, and clamping to
                        // 0 pins the bar at the top.
                        int scrollY = Math.max(getTop(listView), 0);
                        pinnedHeader.layout(0, scrollY, pinnedHeader.getWidth(), scrollY + pinnedHeader.getHeight());
                    }
                });
            }
            // The title is set on every setup because the pinned bar is reused across codes.
            headerTitleView.setText(header);
            pinnedHeader.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
        } else {
            if (pinnedHeader != null) pinnedHeader.setVisibility(View.GONE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void _refresh(List<QuoteItem> queueList) {
        super._refresh(queueList);
        for (QuoteItem item : queueList) {
            if (item instanceof QuoteQueue) {
                QuoteQueue queue = (QuoteQueue) item;
                if (queue.size() > 0) {
                    for (QuoteStruct qs : queue.getQueue()) {
                        String struct = qs.getCode();
                        Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                        if (currentCode2.equals(struct)) {
                            setReturnData(struct, quoteData, fieldValueMap);
                            showQuoteData(quoteData);
                            if (dralaNixFragment != null && fieldValueMap.containsKey("49")) {
                                dralaNixFragment.handleClose(struct, fieldValueMap);
                            }
                        }
                    }
                }
            }
        }
        if (dralaNixFragment != null) dralaNixFragment._refresh(queueList);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Sent by changeViewMode to redraw the list in the new mode.
            case 2:
                adapter.notifyDataSetChanged();
                break;
            // A time remark for an index with constituents. The timeMsg case below covers the case
            // without them.
            case 7859631:
                if ((getParentFragment() instanceof IndexQuoteFragment) && hasConstituents)
                    ((IndexQuoteFragment) getParentFragment()).updateTimeRemark(msg.obj, true);
                break;
            case timeMsg:
                if ((getParentFragment() instanceof IndexQuoteFragment) && !hasConstituents)
                    ((IndexQuoteFragment) getParentFragment()).updateTimeRemark(msg.obj, false);
                if (isRefreshing) completeRefresh();
                setLoadingVisibility(false);
                break;
            case 10001:
                setupContent();
                break;
            case 10002:
                resetViews();
                break;
            case 10003:
                requestQuotes();
                break;
            // Syncs the parent's constituent flag and, when there are constituents, redraws the
            // sort arrows for the current selection.
            case 10086:
                if (getParentFragment() instanceof IndexQuoteFragment)
                    ((IndexQuoteFragment) getParentFragment()).setHasConstituents(hasConstituents);
                if (hasConstituents) {
                    this.resetArrow();
                    this.changeArrow(selectedIds, previousSelectedIds);
                }
                break;
            case 8575494:
                // obj is a comma-separated code string; for example "A,B,C" becomes codes [A, B,
                // C].
                String codesStr = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(codesStr, ","));
                adapter.setList(codes);

                // An empty result stops loading and returns before any sort structures or quote
                // thread are set up.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) completeRefresh();
                    return;
                }
                structureDataForSort(codes);
                currentCodes.clear();
                // currentCodes gets the subset picked by getTempListWithCache from the list view
                // and codes, and the quote thread then requests those codes.
                currentCodes.addAll(QuoteUtils.getTempListWithCache(listView, codes));
                (new QuoteRequestThread()).start();
                break;
        }
    }


    /**
     * Toggles the shared static mode between 0 and 1, and leaves any other value unchanged. The
     * icon, the list mode and the requests then follow it. In mode 0 the timer is cancelled, and
     * the setting is saved through SettingHelper.
     */
    public void changeViewMode() {
        if (QuoteDataUtils.mode == 0) QuoteDataUtils.mode = 1;
        else if (QuoteDataUtils.mode == 1) QuoteDataUtils.mode = 0;
        viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        setViewMode(QuoteDataUtils.mode);
        performRequest(false);
        if (QuoteDataUtils.mode == 0) {
            cancelTimer();
        }
        mHandler.sendEmptyMessage(2);
        setLoadingVisibility(false);
        SettingHelper.changeMarketViewMode();
    }

    /**
     * Gives where the pinned bar's top should sit: the first child's bottom minus the bar's
     * height. For example, a bottom of 200 and a height of 79 give 121. Once the first visible
     * position is past 0, the result is -79, which callers clamp to 0.
     */
    public int getTop(AbsListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) return 0;
        int top = c.getBottom();
        if (listView.getFirstVisiblePosition() > 0) top = 0;
        return top - pinnedHeader.getHeight();
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isAllStreaming() {
        return isStreaming;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.com_talrotia_market_index_main_layout, container, false);
            headerView = inflater.inflate(R.layout.com_talrotia_market_index_main_header_layout, null);
            code108 = new String[]{"18", "17", "7"};
            initViews();
        } else {
            if (dralaNixFragment != null)
                CommonUtils.switchFragment(this, R.id.small_chart_ly, dralaNixFragment);
        }
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentCode2 = "";
        resetViews();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        if (dralaNixFragment != null) dralaNixFragment.clearChartAndData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // requestQuotes turns this listener back on when a chart exists.
        CommonUtils.disableOrientationEventListener();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (hasConstituents && view != null && view.getChildAt(0) != null && pinnedHeader != null) {
            int scrollY = Math.max(getTop(view), 0);
            pinnedHeader.layout(0, scrollY, pinnedHeader.getWidth(), scrollY + pinnedHeader.getHeight());
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> list) {
        if (isStreaming)
            QuoteRequests.removeMarketQuoteIndexCurlist(list);
    }

    @Override
    public void removeRequest() {
        if (isStreaming) {
            if (dralaNixFragment != null) dralaNixFragment.removeChartRequest();
            RequestCommand.removeSortRequestTcp("3", sortSeqNo, sortField);
            sortSeqNo = -1;
            removeCurQuoteRequestTcp(previousCodes);
            QuoteRequests.removeMarketQuoteIndex(currentCode2);
            previousCodes.clear();
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> list) {
        if (isStreaming) {
            QuoteRequests.requestMarketQuoteIndexCurlist(list);
        } else if (isAShare) {
            DataRequests.requestMarketQuoteAShareIndexList(quoteDataListener, QuoteUtils.convertToString(list), QuoteDataUtils.mode);
        } else {
            DataRequests.requestMarketQuoteIndexList(quoteDataListener, QuoteUtils.convertToString(list), QuoteDataUtils.mode);
        }
    }

    @Override
    public void sendRequest(boolean isInit) {
        IndexQuoteFragment parent = getParentFragment() instanceof IndexQuoteFragment ? (IndexQuoteFragment) getParentFragment() : null;
        if (parent != null && parent.currentCode != null && currentCode2 != null && !parent.currentCode.equals(currentCode2)) {
            if (!TextUtils.isEmpty(currentCode2)) mHandler.sendEmptyMessage(clearMsg);
            currentCode2 = parent.currentCode;
            mHandler.sendEmptyMessage(setupMsg);
        }
        mHandler.sendEmptyMessage(refreshMsg);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> returnData) {
        if (isAShare) {
            QuoteDataMapper.setReturnCodeData(code, quoteData, returnData);
        } else {
            QuoteDataUtils.setReturnCodeData(code, quoteData, returnData);
            if (returnData.containsKey("37")) {
                quoteData.setTurnover(returnData.get("37") == null ? "--" : StringUtil.format2KBMIncludeLan((Long) returnData.get("37"), 2));
            }
            QuoteDataUtils.setReturnCodeDataHK(code, quoteData, returnData);
        }
    }
}
