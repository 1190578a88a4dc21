/*
 * Shows HK hot sectors as one list: a header row for each sector, followed by that sector's stock
 * quotes and optional intraday chart images. structList reads the sectors from MarketDataCache
 * into codes, resultMap and sectorCodeLists. sendRequest then asks for quotes in batches, and each
 * callback fills the matching QuoteData and posts message 2 to mHandler. _refreshUI ends the
 * loading and pull-to-refresh state on that message and calls sendSortRequest, which sorts each
 * sector and rebuilds sortedCodes, the flat row list that chart requests read. Chart images are
 * requested after each sort, and in list mode after a scroll of more than ten rows.
 */
package app.market.hotsector;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.marketquote.basefragments.SortableTitleFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.url.UrlRequest;
import app.watchlist2.WatchlistAdapter;
import sort.ListSorter;
import sector.HotSectorInfo;
import app.futures.cache.MarketDataCache;

public class HkHotSectorFragment extends SortableTitleFragment {

    public PinnedHeaderListView listView;

    public WatchlistAdapter adapter;
    public TalroTiaDoubleRemarkView remarkView;
    /**
     * One list of codes per sector, in the order MarketDataCache returns the sectors;
     * sendSortRequest sorts each list and copies it into sortedCodes.
     */
    public final List<List<String>> sectorCodeLists = new ArrayList<>();
    /**
     * Flat row order: a "-1" marker for each sector header, followed by that sector's codes; chart
     * requests skip the markers.
     */
    public final List<String> sortedCodes = new ArrayList<>();
    public View rootView;

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Sets the sort arrows from the current and previous sort index; onCreateView posts
            // this once initViews has found the title views.
            case 10086:
                resetArrow();
                changeArrow(currentSortIndex, previousSortIndex);
                break;
            // Carries the String[] passed to QuoteCallback.handleTime; the time is formatted for
            // the "HK" market and shown in the remark view.
            case 7859631:
                if (remarkView != null) {
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
                }
                break;
            // Posted by the quote callback once any quote was updated; a running pull-to-refresh
            // is ended here, and only then is the list re-sorted with the new values.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                sendSortRequest();
                break;
        }
    }

    /**
     * Requests an intraday chart bitmap for each code, skipping the "-1" header markers. With
     * checkCache set, codes that already have an image in imageCache are skipped, so scrolling
     * only fetches missing ones. An empty list sends nothing.
     */
    public final void requestStaticCharts(List<String> codes, boolean checkCache) {
        if (codes.size() > 0) {
            int n = codes.size();
            for (int i = 0; i < n; i++) {
                String code = codes.get(i);
                if ("-1".equals(code))
                    continue; //head
                if (!checkCache || imageCache.get(code) == null) {
                    RequestCommand.send4StaticChart(
                            new QuoteListFragment.BitmapListener(code),
                            new QuoteListFragment.BitmapErrorListener(code),
                            UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(),
                            code, typeParam, chartWidth, chartHeight);
                }
            }
        }
    }

    @Override
    public void notifyImage() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_hot_sector, container, false);
        initViews(inflater.getContext());
        // The arrows are set through the handler rather than directly, after initViews has built
        // the title views.
        mHandler.sendEmptyMessage(10086);
        // Hides the shared sub-menu bottom bar when one exists.
        if (SubMenuFragment.bottomLayout != null) {
            SubMenuFragment.bottomLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Works only in list mode, and only once scrolling stops more than ten rows away from the
        // last fetch point. With lastFirstVisible at 0, stopping at row 15 fetches and moves the
        // point to 15, while stopping at row 8 does nothing. Cached images are not fetched again.
        if (scrollState == SCROLL_STATE_IDLE && QuoteListFragment.listMode) {
            if (Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
                lastFirstVisible = view.getFirstVisiblePosition();
                List<String> codeList = QuoteUtils.getTempListWithScreenCache(view,sortedCodes);
                requestStaticCharts(codeList, true);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && (listView.getScroll() != 0)) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean needResend) {
        // With no codes from structList there is nothing to ask for, so the loading view is hidden
        // straight away.
        if (codes.size() == 0) {
            setLoadingVisibility(false);
            return;
        }
        {
            // One callback serves every batch, so each batch response that changes data triggers
            // its own re-sort.
            QuoteCallback quoteCallback = new QuoteCallback() {
                @Override
                public void handleTime(String[] msg) {
                    mHandler.sendMessage(Message.obtain(mHandler, 7859631, msg));
                }

                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    if (queue.size() > 0) {
                        for (QuoteStruct quoteStruct : queue.getQueue()) {
                            String code = quoteStruct.getCode();
                            Map<String, Object> map = quoteStruct.getFieldValueMap();
                            // Quotes for codes not in codes, or without a QuoteData made by
                            // structList, are dropped; matching ones are written into the existing
                            // QuoteData.
                            if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                                QuoteData quoteData = (QuoteData) resultMap.get(code);
                                if (quoteData != null) {
                                    setReturnData(code, quoteData, map);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                    // dataChanged is cleared before posting so the next response starts fresh; a
                    // response that changed nothing posts no message.
                    if (dataChanged) {
                        dataChanged = false;
                        mHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void errorResponse() {
                    //ignored
                }
            };
            // request in batches of 100 codes
            int size = codes.size();
            // Ceiling of size / 100. For example, 250 codes give 249 / 100 + 1 = 3 batches
            // covering 0-100, 100-200 and 200-250; the last batch runs to size so a partial tail
            // is included.
            int loopCount = (size - 1) / 100 + 1;
            for (int i = 0; i < loopCount; i++) {
                int end = (i == loopCount - 1) ? size : (i + 1) * 100;
                List<String> subCodeList = codes.subList(i * 100, end);
                // This local codes hides the field and holds the batch joined into one string by
                // QuoteUtils.
                String codes = QuoteUtils.convertToString(subCodeList);
                DataRequests.requestMarketHKHotSector(quoteCallback,codes);
            }
        }
    }

    public void sendSortRequest() {
        // Maps sortField to the QuoteData getter name ListSorter sorts by, e.g. "36" to
        // "getChgPercent" and "2", "3" or "4" to "getName"; any other value gives an empty name.
        String sortStr = "1".equals(sortField) ? "getCode" :
                ("4".equals(sortField) || "2".equals(sortField) || "3".equals(sortField)) ? "getName" :
                        "34".equals(sortField) ? "getNominal" :
                                "40".equals(sortField) ? "getChg" :
                                        "36".equals(sortField) ? "getChgPercent" :
                                                "37".equals(sortField) ? "getTurnover" :
                                                        "38".equals(sortField) ? "getVolume" :
                                                                "43".equals(sortField) ? "getPeRatio" :
                                                                        "55".equals(sortField) ? "getYield" : "";
        // Rebuilt from scratch each time. Each sector gets a "-1" header marker, then its own
        // codes sorted by sortStr and sortOrder, so a sort never moves a stock into another
        // sector.
        sortedCodes.clear();

        for (List<String> sectorCodeList : sectorCodeLists) {
            sortedCodes.add("-1"); //head
            ListSorter.getInstance().sort(resultMap,sectorCodeList,sortStr,sortOrder);
            sortedCodes.addAll(sectorCodeList);
        }

        // The rows on screen get their charts requested even when cached, so images follow each
        // data update.
        if (QuoteListFragment.listMode) {
            List<String> codeList = QuoteUtils.getTempListWithScreenCache(listView,sortedCodes);
            requestStaticCharts(codeList, false);
        }

        adapter.notifyDataSetChanged();
        // A section set in StockViewHelper.pendingSection is scrolled to once, through the
        // adapter's id for its first row, then cleared so later sorts keep the user's position.
        int tmp = StockViewHelper.pendingSection;
        if (tmp != 0) {
            listView.setSelection((int) adapter.getItemId(tmp, 0));
            StockViewHelper.pendingSection = 0;
        }
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> data) {
        // Copies the returned field map into quoteData: first the common fields, then the HK ones.
        QuoteDataUtils.setReturnCodeData(code,quoteData,data);
        QuoteDataUtils.setReturnCodeDataHK(code,quoteData,data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports the screen name each time the page becomes visible.
            StockViewHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        // Clears and refills codes, resultMap and sectorCodeLists from the cached sector list; a
        // null list yields no sectors. The header remarks are the sector names, in the same index
        // order as sectorCodeLists. A code listed in two sectors appears twice in codes but keeps
        // one QuoteData, the one created last.
        codes.clear();
        resultMap.clear();
        sectorCodeLists.clear();
        List<HotSectorInfo> tmpCodes = MarketDataCache.getHotSectorList();
        int n = tmpCodes == null ? 0 : tmpCodes.size();
        String[] remarks = new String[n];
        for (int i = 0; i < n; i++) {
            HotSectorInfo hotUsSectorCodes = tmpCodes.get(i);
            remarks[i] = hotUsSectorCodes.getName();
            String[] sectorCodes = hotUsSectorCodes.getS_Codes();
            sectorCodeLists.add(Arrays.asList(sectorCodes));
            for (String s : sectorCodes) {
                codes.add(s);
                resultMap.put(s, new QuoteData(s));
            }
        }
        adapter.setList(sectorCodeLists);
        adapter.setRemarks(remarks);
    }

    private void initViews(Context c) {
        userVisible = false;
        code108 = new String[]{"81"};
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // These are the sort field codes for the title row, the same ones sendSortRequest maps to
        // getters.
        fieldTitles = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        // Appended to every chart request made by requestStaticCharts.
        typeParam = RequestCommand.groupIdKey + "=rt";
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing lets message 2 end the pull spinner; performRequest receives
                // whether SettingLibHelper.updateType is 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = rootView.findViewById(R.id.list);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        adapter = new WatchlistAdapter(c, resultMap, imageCache);
        listView.setAdapter(adapter);
        remarkView = rootView.findViewById(R.id.remark_view);
        remarkView.setState(TalroTiaRemarkViewBase.State.RT);
    }
}
