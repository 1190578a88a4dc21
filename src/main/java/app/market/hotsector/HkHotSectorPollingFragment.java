/*
 * Polling version of the HK hot-sector list: it shows the same per-sector rows, but the codes are
 * registered once with QuoteRequests instead of sent as one-off batches. When data arrives,
 * handleUI re-sorts only if the sort field or order changed, and otherwise just redraws. A daemon
 * sortTimer re-sorts every 15 seconds through mHandler and fetches charts for newly visible codes.
 * A second task on the inherited timer refetches all visible charts every 120 seconds.
 * removeRequest stops both and unregisters, and sendSortRequest always ends by posting message 2,
 * where the adapter is redrawn and a pending section is scrolled to once.
 */
package app.market.hotsector;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.marketquote.basefragments.SortTitleFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.url.UrlRequest;
import app.watchlist2.WatchlistAdapter;
import sort.ListSorter;
import screen.ScreenRefresher;
import sector.HotSectorInfo;
import app.futures.cache.MarketDataCache;

public class HkHotSectorPollingFragment extends SortTitleFragment {

    public PinnedHeaderListView listView;

    public WatchlistAdapter adapter;
    public final List<List<String>> sectorCodeLists = new ArrayList<>();
    public final List<String> sortedCodes = new ArrayList<>();
    /**
     * True while codes are registered with QuoteRequests; sendRequest then unregisters before
     * registering again, and removeRequest clears it.
     */
    public boolean timerStarted;
    /**
     * Daemon timer made by resetTimer; only sortTask is scheduled on it.
     */
    public Timer sortTimer;
    public TimerTask sortTask;
    public View rootView;
    /**
     * Field and order of the last sort, joined as text; hasSortChanged compares against it.
     */
    public String lastSortKey;
    /**
     * Allows the pending-section scroll only once per fragment instance, even if pendingSection is
     * set again later.
     */
    public boolean needScrollRestore = true;

    private void initViews(Context c) {
        previousIndex = -2;
        code108 = new String[]{"81"};
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);

        typeParam = RequestCommand.groupIdKey + "=rt";
        initPullToRefresh(rootView);

        listView = rootView.findViewById(R.id.list);
        // The list gets the refresh layout only when pulling is enabled.
        if (swipe.getPullable())
            listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        adapter = new WatchlistAdapter(c, resultMap, imageCache);
        listView.setAdapter(adapter);
        // A fresh sortTimer has to exist before startRefreshTimer schedules on it.
        resetTimer();
    }

    /**
     * Requests intraday chart bitmaps, skipping "-1" header markers; with withScreenCache set,
     * only codes without an image in imageCache are fetched.
     */
    private void requestStaticCharts(List<String> codes, boolean withScreenCache) {
        if (codes.size() > 0) {
            int n = codes.size();
            for (int i = 0; i < n; i++) {
                String code = codes.get(i);
                if ("-1".equals(code))
                    continue; //head
                if (!withScreenCache || imageCache.get(code) == null) {
                    RequestCommand.send4StaticChart(
                            new SimpleBitmapListener(code),
                            new SimpleBitmapErrorListener(code),
                            UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(),
                            code,
                            typeParam,
                            chartWidth,
                            chartHeight);
                }
            }
        }
    }

    private void startRefreshTimer() {
        // Replaces any earlier sort task, so repeated calls from onResume, forceRefresh and
        // message 10086 leave one task running: the first run comes after 1 s, then one every 15
        // s.
        cancelRefreshTask();
        sortTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. The lists the adapter reads are sorted and rebuilt on
                // the handler, and message 2 then refreshes the list.
                mHandler.post(() -> {
                    sendSortRequest();
                    if (quoteActive) {
                        lastRequestedCodes.clear();
                        lastRequestedCodes.addAll(visibleCodes);
                        visibleCodes.clear();
                        visibleCodes.addAll(QuoteUtils.getTempListWithCache(listView, sortedCodes));
                        // Compares the rows now on screen with those of the previous pass. Only
                        // the first list checkCodes returns is fetched, and only when it is
                        // non-empty.
                        List<String>[] splitCodes = checkCodes(visibleCodes, lastRequestedCodes);
                        if (splitCodes != null && splitCodes[0].size() > 0) {
                            requestStaticCharts(splitCodes[0], true);
                        }
                    }
                });
            }
        };
        sortTimer.schedule(sortTask, 1000, 15 * 1000);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first.
        super._refreshUI(msg);
        switch (msg.what) {
            case 10086:
                // Shows the shared sub-menu spinner, sets the sort arrows and starts the periodic
                // sort.
                SubMenuFragment.spinner.setVisibility(View.VISIBLE);
                resetArrow();
                changeArrow(selectedIndex, previousIndex);
                startRefreshTimer();
                break;
            case 2:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // After a redraw, a section set in StockViewHelper.pendingSection is scrolled
                    // to through the adapter's id for its first row; needScrollRestore and the
                    // reset to 0 keep this to one jump.
                    if (needScrollRestore) {
                        int tmp = StockViewHelper.pendingSection;
                        if (tmp != 0) {
                            needScrollRestore = false;
                            listView.setSelection((int) adapter.getItemId(tmp, 0));
                            StockViewHelper.pendingSection = 0;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void forceRefresh() {
        // Drops the current registration and timers before registering again, so the codes are not
        // left registered twice; the sort timer restarts only while the page is visible.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
        if (isVisible)
            startRefreshTimer();
    }

    @Override
    public void handleUI(HashMap<String, Object> val) {
        // lastSortKey starts null, so the first data always sorts. Later data sorts only after the
        // field or order changed, and otherwise rows are just redrawn with the new values.
        if (hasSortChanged()) {
            sendSortRequest();
        } else {
            adapter.notifyDataSetChanged();
        }
        // refreshTaskScheduled keeps this to one 120 s task; it runs at once and then refetches
        // every visible chart, cached or not.
        if (quoteActive && !refreshTaskScheduled) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Rebuilds visibleCodes on the handler, where the sort and scrolling change it.
                    mHandler.post(() -> {
                        visibleCodes.clear();
                        visibleCodes.addAll(QuoteUtils.getTempListWithCache(listView, sortedCodes));
                        requestStaticCharts(visibleCodes, false);
                    });
                }
            };
            timer.schedule(refreshTask, 0, 120 * 1000);
            refreshTaskScheduled = true;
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
        if (SubMenuFragment.bottomLayout != null) {
            SubMenuFragment.bottomLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StockViewHelper.pendingSection = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible)
            startRefreshTimer();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sets the global scrolling flag; once scrolling stops the screen is refreshed.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
        }
        if (scrollState == SCROLL_STATE_IDLE && quoteActive) {
            visibleCodes.clear();
            // visibleCodes is replaced by the rows now shown, and charts are fetched only for
            // those without a cached image.
            requestStaticCharts(visibleCodes = QuoteUtils.getTempListWithCache(view, sortedCodes), true);
        }
    }

    @Override
    public void onTitleSortClick() {
        // Storing the key before sorting makes the next handleUI see no change and only redraw.
        lastSortKey = currentField + currentOrder;
        sendSortRequest();

        // Charts are then fetched for rows the sort newly brought on screen, the same way the sort
        // timer does it.
        if (quoteActive) {
            lastRequestedCodes.clear();
            lastRequestedCodes.addAll(visibleCodes);
            visibleCodes.clear();
            visibleCodes.addAll(QuoteUtils.getTempListWithCache(listView, sortedCodes));
            List<String>[] splitCodes = checkCodes(visibleCodes, lastRequestedCodes);
            if (splitCodes != null && splitCodes[0].size() > 0) {
                requestStaticCharts(splitCodes[0], true);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only jumps to the top and returns true; no request is sent. A missing or unscrolled list
        // returns false.
        if (listView != null && (listView.getScroll() != 0)) {
            listView.setSelection(0);
            return true;
        }
        return false;
    }

    @Override
    public void removeRequest() {
        // cancelRefreshTask stops sortTask. Clearing timerStarted means the next sendRequest
        // registers without unregistering first.
        cancelTimer();
        cancelRefreshTask();
        QuoteRequests.removeMarketHotSector(codes);
        timerStarted = false;
    }

    /**
     * Has a side effect: a changed key is stored, so two calls with the same field and order
     * return true, then false.
     */
    public final boolean hasSortChanged() {
        String sortKey = currentField + currentOrder;
        if (sortKey.equals(lastSortKey)) {
            return false;
        } else {
            lastSortKey = sortKey;
            return true;
        }
    }

    @Override
    public void sendRequest(boolean needResend) {
        // Empty codes hide the loading view and register nothing.
        if (codes.size() == 0) {
            setLoadingVisibility(false);
            return;
        }

        // An earlier registration is removed first so the same codes are not requested twice.
        if (timerStarted) {
            QuoteRequests.removeMarketHotSector(codes);
        }
        QuoteRequests.requestMarketHotSector(codes);
        timerStarted = true;
    }

    public void sendSortRequest() {
        // Maps currentField to the QuoteData getter name ListSorter sorts by, e.g. "40" to
        // "getChg"; unknown fields give an empty name.
        String sortStr = "1".equals(currentField) ? "getCode" :
                (("4".equals(currentField) || "2".equals(currentField) || "3".equals(currentField)) ? "getName" :
                        "34".equals(currentField) ? "getNominal" :
                                "40".equals(currentField) ? "getChg" :
                                        "36".equals(currentField) ? "getChgPercent" :
                                                "37".equals(currentField) ? "getTurnover" :
                                                        "38".equals(currentField) ? "getVolume" :
                                                                "43".equals(currentField) ? "getPeRatio" :
                                                                        "55".equals(currentField) ? "getYield" : "");
        // Each sector gets a "-1" header marker, then its codes sorted by sortStr and
        // currentOrder, so stocks stay within their sector.
        sortedCodes.clear();

        for (List<String> sectorCodeList : sectorCodeLists) {
            sortedCodes.add("-1"); //head
            ListSorter.getInstance().sort(resultMap,sectorCodeList,sortStr,currentOrder);
            sortedCodes.addAll(sectorCodeList);
        }

        // The redraw happens in _refreshUI on message 2, where the pending-section scroll is also
        // applied.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
        // Copies the returned field map into quoteData: common fields first, then the HK ones.
        QuoteDataUtils.setReturnCodeData(code,quoteData,map);
        QuoteDataUtils.setReturnCodeDataHK(code,quoteData,map);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        // Clears and refills codes, resultMap and sectorCodeLists from the cached sector list; a
        // null list yields no sectors. Remarks hold the sector names in the same index order as
        // sectorCodeLists. A code in two sectors is added to codes twice but keeps one QuoteData,
        // the one made last.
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

    /**
     * Only sortTask is cancelled, and sortTimer stays usable for the next schedule.
     */
    public final void cancelRefreshTask() {
        if (sortTask != null) {
            sortTask.cancel();
            sortTask = null;
        }
    }

    /**
     * The new Timer is a daemon, so its thread does not keep the process alive.
     */
    public final void resetTimer() {
        cancelRefreshTask();
        sortTimer = new Timer(true);
    }
}
