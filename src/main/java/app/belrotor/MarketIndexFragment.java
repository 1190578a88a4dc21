/*
 * Shows one market index: a header with its quote fields and an optional small chart, above a
 * sortable list of constituent codes. The parent IndexBaseFragment drives it through sendRequest,
 * which compares the parent's currentCode with indexCode and queues MSG_RESET, MSG_SETUP and
 * MSG_REQUEST on mHandler; _refreshUI maps these to resetViews, setupContent and loadData.
 * setupContent derives the A-share flag, adapter, chart, sort type and pinned constituent header
 * from the index code. loadData then chooses streaming subscriptions or
 * DataRequests/RequestCommand calls by isStreaming. Quote values arrive through _refresh or
 * IndexQuoteListener, and both write into the shared quoteData before redrawing the header.
 */
package app.belrotor;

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
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;
import com.talrotia.library.marketquote.basefragments.ViewModeQuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import app.watchlist3.AShareListAdapter;
import app.watchlist3.WatchlistAdapter2;
import app.bean.IndexItem;
import app.futures.cache.MarketDataCache;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketIndexFragment extends MultiSortableFragment {

    public View rootView, headerView;
    public TransTextView headerTitle;
    public TextView nominalText, changeText, closeText, openText, highText, lowText;
    public TextView turnoverText;
    public ImageView arrowImage;
    public QuoteDralaNixFrag dralaNixFrag;
    public ImageView viewModeButton;
    public View pinnedHeader;
    public View dralaNixLayout;
    public Group turnoverGroup;
    public boolean hasHeader;
    /**
     * Empty until sendRequest copies the parent's currentCode; onDestroyView empties it again, so
     * the next sendRequest with a non-empty parent code reruns setup. While it is empty,
     * sendRequest skips MSG_RESET.
     */
    public String indexCode = "";
    /**
     * Single QuoteData shared by _refresh and IndexQuoteListener: setReturnData writes field
     * values into it and updateQuoteViews reads them.
     */
    public QuoteData quoteData = new QuoteData();
    /**
     * Set by setupContent to true for any code not starting with "HSIS"; it picks the list
     * adapter, the mapper in setReturnData and the list request in sendCurQuoteRequestTcp.
     */
    public boolean isAShare;
    /**
     * Message codes dispatched in _refreshUI; MSG_TIME_REMARK is also sent by
     * IndexQuoteListener.handleTime.
     */
    public final int MSG_SETUP = 10001, MSG_RESET = 10002, MSG_REQUEST = 10003, MSG_TIME_REMARK = 321443;
    /**
     * Sort type for the non-streaming sorted-codes request; setupContent sets it per index code
     * and falls back to "3". Streaming sort requests always pass "3".
     */
    public String sortType = "3";

    /**
     * Static accessors that let IndexQuoteListener reach this fragment's chart, quote data, code
     * and header refresh.
     */
    public static QuoteDralaNixFrag getDralaNix(MarketIndexFragment fragment) {
        return fragment.dralaNixFrag;
    }

    public static QuoteData getQuoteData(MarketIndexFragment fragment) {
        return fragment.quoteData;
    }

    public static String getIndexCode(MarketIndexFragment fragment) {
        return fragment.indexCode;
    }

    public static void refreshQuote(MarketIndexFragment fragment, QuoteData quoteData) {
        fragment.updateQuoteViews(quoteData);
    }

    /**
     * headerView must already be inflated; these lookups must run before updateQuoteViews, which
     * uses the views without null checks.
     */
    public final void findHeaderViews() {
        nominalText = headerView.findViewById(R.id.nominal_value);
        arrowImage = headerView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowImage, 13, 13);
        changeText = headerView.findViewById(R.id.change_per);
        turnoverText = headerView.findViewById(R.id.turnover);
        turnoverGroup = headerView.findViewById(R.id.group_turnover);
        closeText = headerView.findViewById(R.id.close_value);
        openText = headerView.findViewById(R.id.open_value);
        highText = headerView.findViewById(R.id.high_value);
        lowText = headerView.findViewById(R.id.low_value);
    }

    /**
     * Copies the quote fields into the header. Colour and arrow come from StockViewHelper as an
     * Object[] holding text colour, arrow drawable and arrow visibility at indices 0 to 2. They
     * change only when the change value is non-empty, so an empty change keeps the previous
     * colours, and an empty turnover likewise keeps the old turnover text.
     */
    public final void updateQuoteViews(QuoteData quoteData) {
        nominalText.setText(quoteData.getNominal());
        changeText.setText(String.format(Locale.CHINA, "%s %s", quoteData.getChg(), quoteData.getChgPercent()));
        if (!StringUtil.isEmpty(quoteData.getChg())) {
            Object[] result = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, "" + quoteData.getChg());
            nominalText.setTextColor((int) result[0]);
            changeText.setTextColor((int) result[0]);
            arrowImage.setImageDrawable((Drawable) result[1]);
            arrowImage.setVisibility((int) result[2]);
        }
        if (!StringUtil.isEmpty(quoteData.getTurnover())) {
            turnoverText.setText(quoteData.getTurnover());
        }
        // The turnover row is hidden for exactly the two codes "HSIS.VHS" and "HSIS.VCE" and shown
        // for all others; INVISIBLE keeps its space in the layout.
        if (turnoverGroup != null)
            turnoverGroup.setVisibility("HSIS.VHS".equals(indexCode) || "HSIS.VCE".equals(indexCode) ? View.INVISIBLE : View.VISIBLE);
        closeText.setText(quoteData.getPrvClose());
        openText.setText(quoteData.getOpen());
        highText.setText(quoteData.getHigh());
        lowText.setText(quoteData.getLow());
    }

    /**
     * Runs once from onCreateView after both layouts are inflated. The header is added as a list
     * header so it scrolls with the rows, and swipe is attached to the list only when it reports
     * itself pullable.
     */
    private void initViews() {
        findHeaderViews();
        dralaNixLayout = headerView.findViewById(R.id.small_chart_ly);
        listView2 = (MyListViewItemNoMove) (rootView.findViewById(R.id.list));
        ((MyListViewItemNoMove) listView2).addHeaderView(headerView);
        initPullToRefresh(rootView);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
    }

    /**
     * Blanks the header and hides the pinned header and arrow so no values of the previous index
     * remain visible. Each view is null-checked because pinnedHeader stays null until setupContent
     * inflates it for an index with a header. Clearing codes and passing the empty list to
     * updateAdapterCodes empties the constituent list.
     */
    private void resetViews() {
        View[] views = new View[]{pinnedHeader, arrowImage};
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        TextView[] textViews = new TextView[]{nominalText, changeText, turnoverText, closeText, openText, highText, lowText};
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setText("");
            }
        }
        codes.clear();
        updateAdapterCodes(codes);
    }

    /**
     * After the base class handles the items, scans each QuoteQueue for the current index code and
     * updates quoteData and the header directly, as IndexQuoteListener does through a posted
     * runnable. The whole item list is then passed to the chart when one exists.
     */
    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        super._refresh(quoteItems);
        for (QuoteItem entry : quoteItems) {
            if (entry instanceof QuoteQueue) {
                QuoteQueue resultQueue = (QuoteQueue) entry;
                if (resultQueue.size() > 0) {
                    List<QuoteStruct> quoteList = resultQueue.getQueue();
                    for (QuoteStruct quoteStruct : quoteList) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> valueMap = quoteStruct.getFieldValueMap();
                        if (indexCode.equals(code)) {
                            setReturnData(code, quoteData, valueMap);
                            updateQuoteViews(quoteData);
                            if (dralaNixFrag != null && valueMap.containsKey("49")) {
                                dralaNixFrag.handleClose(code, valueMap);
                            }
                        }
                    }
                }

            }
        }
        if (dralaNixFrag != null)
            dralaNixFrag._refresh(quoteItems);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                // Message 2 is also sent by changeViewMode to redraw the list in the new mode.
                adapter.notifyDataSetChanged();
                break;
            case MSG_SETUP:
                setupContent();
                break;
            case MSG_RESET:
                resetViews();
                break;
            case MSG_REQUEST:
                loadData();
                break;
            case MSG_TIME_REMARK:
                // The parent's time remark is updated here only when there is no constituent
                // header; with a header, only message 7859631 updates it, passing true. Either way
                // this message ends pull-to-refresh and hides the loading indicator.
                if (this.getParentFragment() instanceof IndexBaseFragment) {
                    if (!hasHeader) {
                        ((IndexBaseFragment) this.getParentFragment()).updateTimeRemark(msg.obj, false);
                    }
                }
                if (isRefreshing) {
                    completeRefresh();
                }
                setLoadingVisibility(false);
                break;
            case 7859631:
                if (this.getParentFragment() instanceof IndexBaseFragment) {
                    if (hasHeader) {
                        ((IndexBaseFragment) this.getParentFragment()).updateTimeRemark(msg.obj, true);
                    }
                }
                break;
            case 10086:
                // Tells the parent whether this index has constituents, and when the header exists
                // redraws the sort arrows from the current and previous selection.
                if (this.getParentFragment() instanceof IndexBaseFragment) ((IndexBaseFragment) this.getParentFragment()).setHasConstituents(hasHeader);
                if (hasHeader) {
                    resetArrow();
                    changeArrow(selectedIds, previousSelectedIds);
                }
                break;
            case 8575494:
                // The body is a comma-separated list of constituent codes. An empty list only
                // stops the loading and refresh indicators. Otherwise the codes are prepared for
                // sorting, the subset visible in listView2 is taken into visibleCodes and a
                // ViewModeRefreshThread is started.
                String body = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(body, ","));
                adapter.setList(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        completeRefresh();
                    }
                } else {
                    structureDataForSort(codes);
                    visibleCodes.clear();
                    visibleCodes.addAll(QuoteUtils.getTempListWithCache(listView2, codes));
                    new ViewModeQuoteListFragment.ViewModeRefreshThread().start();
                }
                break;
        }
    }

    /**
     * Indexed by QuoteDataUtils.mode: mode 0 shows the list icon and mode 1 the graph icon.
     */
    public final int[] viewModeIcons = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};

    /**
     * Toggles the static QuoteDataUtils.mode between 0 and 1, so the change is global rather than
     * per fragment. The button icon, the list fragment's view mode and a fresh request follow the
     * new value; switching to mode 0 also cancels the timer.
     */
    public void changeViewMode() {
        if (QuoteDataUtils.mode == 0) {
            QuoteDataUtils.mode = 1;
        } else if (QuoteDataUtils.mode == 1) {
            QuoteDataUtils.mode = 0;
        }
        viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
        ViewModeQuoteListFragment.setViewMode(QuoteDataUtils.mode);
        performRequest(false);
        if (QuoteDataUtils.mode == 0) {
            cancelTimer();
        }
        mHandler.sendEmptyMessage(2);
        setLoadingVisibility(false);
        SettingHelper.changeMarketViewMode();
    }

    /**
     * Gives the pinned header's top relative to the list. While the first row (the header view) is
     * visible, top is that row's bottom; once it has scrolled away, top stays 0. The pinned
     * header's height is then subtracted, for example a bottom of 300 and a height of 79 give 221.
     * Callers clamp negative results to 0, so the pinned header sticks at the list top.
     * pinnedHeader must be non-null.
     */
    public int getTop(AbsListView listView) {
        int top = 0;
        View v = listView.getChildAt(0);
        if (v == null)
            return 0;
        if (listView.getFirstVisiblePosition() <= 0)
            top = v.getBottom();
        return top - pinnedHeader.getHeight();
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAllStreaming() {
        return isStreaming;
    }

    /**
     * Inflates and initialises only on the first call. When the view is recreated, the cached
     * rootView is reused and the existing chart fragment is put back into its container. The
     * header layout is inflated without a parent because initViews adds it to the list as a
     * header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.com_talrotia_market_index_main_layout, container, false);
            headerView = inflater.inflate(R.layout.com_talrotia_market_index_main_header_layout, null);
            code108 = new String[]{"18", "17", "7"};
            initViews();

        } else {
            if (dralaNixFrag != null)
                CommonUtils.switchFragment(this, R.id.small_chart_ly, dralaNixFrag);
        }
        return createView(rootView);
    }

    /**
     * Emptying indexCode makes the next sendRequest treat the parent's code as new and run setup
     * again. rootView is detached from its parent because a view that still has a parent cannot be
     * added again when onCreateView returns it next time. The chart's data is cleared, but the
     * chart fragment itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        indexCode = "";
        resetViews();

        ((ViewGroup) (rootView.getParent())).removeView(rootView);

        if (dralaNixFrag != null)
            dralaNixFrag.clearChartAndData();
    }

    @Override
    public void onPause() {
        // loadData enables orientation events only when a chart exists; pausing turns them off.
        super.onPause();
        CommonUtils.disableOrientationEventListener();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the pinned header following the header row while scrolling, using the same clamp
        // as the layout listener registered in setupContent.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (hasHeader && view != null && view.getChildAt(0) != null && pinnedHeader != null) {
            int scrollY = Math.max(getTop(view), 0);
            pinnedHeader.layout(0, scrollY, pinnedHeader.getWidth(), scrollY + pinnedHeader.getHeight());
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> curEntityCodes) {
        if (isStreaming) QuoteRequests.removeMarketQuoteIndexCurlist(curEntityCodes);
    }

    @Override
    public void removeRequest() {
        // Only streaming subscriptions are removed; in non-streaming mode this does nothing.
        // sortSeqNo is reset to -1 so loadData does not remove the sort subscription a second
        // time, and lastRequestedCodes is emptied after its codes are unsubscribed.
        if (isStreaming) {
            if (dralaNixFrag != null) dralaNixFrag.removeChartRequest();
            RequestCommand.removeSortRequestTcp("3", sortSeqNo, sortField);
            sortSeqNo = -1;
            removeCurQuoteRequestTcp(lastRequestedCodes);
            QuoteRequests.removeMarketQuoteIndex(indexCode);
            lastRequestedCodes.clear();
        }
    }

    /**
     * Requests the chart (only when a chart exists and a Context is available), the index quote
     * and, when the index has a constituent header, its sorted constituent codes. Streaming mode
     * subscribes, first removing any earlier sort subscription (sortSeqNo not -1) under
     * previousSortField. Non-streaming mode requests the quote through IndexQuoteListener and the
     * sorted codes with sortType and mHandler. Without a header there is no list to wait for, so
     * loading is hidden at once.
     */
    public final void loadData() {
        if (dralaNixFrag != null) {
            Context context = getContext();
            if (context != null)
                dralaNixFrag.requestChartData(context, indexCode, ChartCommand.ReqTypeOfChart.Index);
            CommonUtils.enableOrientationEventListener();
        } else {
            CommonUtils.disableOrientationEventListener();
        }
        if (isStreaming) {
            QuoteRequests.requestMarketQuoteIndex(indexCode);
            if (sortSeqNo != -1)
                RequestCommand.removeSortRequestTcp("3", sortSeqNo, previousSortField);
            if (hasHeader)
                sendSortRequest("3", indexCode, sortField, sortOrder3, 0, 1000, "", "", "", false);
        } else {
            requestQuoteIndex();
            if (hasHeader)  RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.baseUrl), sortType, indexCode, sortField, sortOrder3, 0, 1000, "", "");
        }

        if (!hasHeader) setLoadingVisibility(false);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> curEntityCodes) {
        if (isStreaming) {
            QuoteRequests.requestMarketQuoteIndexCurlist(curEntityCodes);
        } else {
            if (isAShare)
                DataRequests.requestMarketQuoteAShareIndexList(quoteListener, QuoteUtils.convertToString(curEntityCodes), QuoteDataUtils.mode);
            else {
                DataRequests.requestMarketQuoteIndexList(quoteListener, QuoteUtils.convertToString(curEntityCodes), QuoteDataUtils.mode);
            }
        }

    }

    @Override
    public void sendRequest(boolean isStreaming) {
        IndexBaseFragment indexFragment = null;
        if (getParentFragment() instanceof IndexBaseFragment)
            indexFragment = (IndexBaseFragment) getParentFragment();
        if (indexFragment != null && indexFragment.currentCode != null && indexCode != null && !indexFragment.currentCode.equals(indexCode)) {
            if (!TextUtils.isEmpty(indexCode))
                mHandler.sendEmptyMessage(MSG_RESET);
            indexCode = indexFragment.currentCode;
            mHandler.sendEmptyMessage(MSG_SETUP);
        }
        mHandler.sendEmptyMessage(MSG_REQUEST);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> valueMap) {
        if (isAShare) {
            QuoteDataMapper.setReturnCodeData(code, quoteData, valueMap);
        } else {
            QuoteDataUtils.setReturnCodeData(code, quoteData, valueMap);
            if (valueMap.containsKey("37"))
                quoteData.setTurnover(valueMap.get("37") == null ? "--" : StringUtil.format2KBMIncludeLan((Long) valueMap.get("37"), 2));
            QuoteDataUtils.setReturnCodeDataHK(code, quoteData, valueMap);
        }
    }

    /**
     * Non-streaming index quote request. Each call creates a new IndexQuoteListener that feeds the
     * result back to this fragment; the last flag is true for non-A-share indices.
     */
    public final void requestQuoteIndex() {
        DataRequests.requestMarketQuoteIndex(new IndexQuoteListener(this), indexCode, !isAShare);
    }

    /**
     * Rebuilds everything that depends on the index code; runs through MSG_SETUP after sendRequest
     * has adopted a new code.
     */
    public final void setupContent() {
        isAShare = !indexCode.startsWith("HSIS");
        // Codes starting with "HSIS" get WatchlistAdapter2 and all others get AShareListAdapter;
        // both are built on the same codes, resultMap and imageCache2.
        adapter = !isAShare ? new WatchlistAdapter2(codes, resultMap, imageCache2) : new AShareListAdapter(codes, resultMap, imageCache2);
        listView2.setAdapter(adapter);
        initRight(ConfigurationUtils.isHkQuoteTypeSs() && !isAShare);
        // When no chart is created, dralaNixFrag is null, and every caller checks for that.
        if (isStreaming || isAShare || !CommonUtils.isIndex60DLwithNonStreaming()) {
            // The chart is created when streaming, for A-share indices, or when
            // isIndex60DLwithNonStreaming is false. A non-streaming, non-A-share index with that
            // flag set gets no chart, and its container is hidden.
            dralaNixFrag = QuoteDralaNixFrag.newInstance(true, false);
            dralaNixLayout.setVisibility(View.VISIBLE);
            dralaNixFrag.setNeedPullToRefresh(false, null);
            CommonUtils.switchFragment(this, R.id.small_chart_ly, dralaNixFrag);
        } else {
            dralaNixFrag = null;
            dralaNixLayout.setVisibility(View.GONE);
        }
        typeParam = RequestCommand.groupIdKey + "=rt";
        if (this.getParentFragment() instanceof IndexBaseFragment)
            if (!isStreaming)
                ((IndexBaseFragment) this.getParentFragment()).setRefreshIconStasu(true);

        // headerName stays empty unless cached index data exists and its getHasDetail is "2"; an
        // empty name means no constituent header.
        IndexItem indexData = MarketDataCache.getIndexData(indexCode);
        String headerName = "";
        if (indexData != null && "2".equals(indexData.getHasDetail())) {
            headerName = indexData.getHeader();
        }

        // Shenzhen indices sort with type 16, CSI indices with type 14
        switch (indexCode) {
            case "SZSE.399001":
            case "SZSE.399004":
            case "SZSE.399015":
                sortType = "16";
                break;
            case "CSI.000002":
            case "CSI.000009":
            case "CSI.000010":
                sortType = "14";
                break;
            default:
                sortType = "3";
                break;
        }
        if (!TextUtils.isEmpty(indexCode) && indexCode.startsWith("HSIS.") && !TextUtils.isEmpty(headerName)) {
            sortType = "3";
        }
        // With a header name, hasHeader turns on and the pinned header is inflated from its
        // ViewStub the first time only. Later setups for other indices change only the title and
        // visibility. The list header's blank_view is given the same height, 79, as the pinned
        // header.
        if (!"".equals(headerName)) {
            hasHeader = true;
            if (pinnedHeader == null) {
                pinnedHeader = ((ViewStub) rootView.findViewById(R.id.header2)).inflate();
                CommonUtils.reSizeView(pinnedHeader, -1, 79);
                CommonUtils.reSizeView(headerView.findViewById(R.id.blank_view), -1, 79);
                headerTitle = pinnedHeader.findViewById(R.id.title_bar1);
                viewModeButton = pinnedHeader.findViewById(R.id.view_mode);
                viewModeButton.setVisibility(View.VISIBLE);
                viewModeButton.setImageResource(viewModeIcons[QuoteDataUtils.mode]);
                viewModeButton.setOnClickListener(v -> changeViewMode());
                CommonUtils.reSizeView(viewModeButton, 21, 21);
                fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
                fieldTitles = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
                findTitleAndSetClick(pinnedHeader);
                listView2.setOnScrollListener(this);
                // Repositions the pinned header after every layout pass, not only on scroll, with
                // the same getTop clamp as onScroll. The check on hasHeader matters because the
                // listener stays registered when a later index has no header.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (listView2 != null && hasHeader && listView2.getChildAt(0) != null) {
                        int scrollY = Math.max(getTop(listView2), 0);
                        pinnedHeader.layout(0, scrollY, pinnedHeader.getWidth(), scrollY + pinnedHeader.getHeight());
                    }
                });
            }
            headerTitle.setText(headerName);
            pinnedHeader.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
        } else {
            // Without a header, the pinned header (if it was ever inflated) and the blank space
            // are hidden, and the ViewStub stays uninflated.
            hasHeader = false;
            if (pinnedHeader != null)
                pinnedHeader.setVisibility(View.GONE);
            headerView.findViewById(R.id.blank_view).setVisibility(View.GONE);
        }
    }

}
