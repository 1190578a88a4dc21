/*
 * Shows the same grouped hot sector list, but it gets quotes by registering all codes at once
 * through QuoteRequests and refreshes on timers. structList builds codes, resultMap and the
 * per-sector lists; sendRequest registers the codes, removing any earlier registration first, and
 * removeRequest withdraws them and cancels both timer tasks. A daemon Timer re-sorts every 15
 * seconds after a 1-second delay, while handleUI re-sorts only when the sort field or order has
 * changed and otherwise just refreshes the adapter. Each sort posts message 2, which refreshes the
 * adapter and restores a saved section position once. In grid mode, chart images for visible rows
 * are requested when scrolling stops, after sorts, and every 2 minutes.
 */
package app.market.hotsector;

import app.url.UrlRequest;
import app.url.DomainUrl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.SortFieldFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.mq.basefragments.QuoteListFragment;

import app.futures.cache.MarketIndex;
import app.futures.cache.MarketDataCache;
import app.quote.QuoteRequests;
import app.watchlist.WatchlistAdapter;
import app.quote2.QuoteData;
import app.market.global.QuoteDataUtils;
import sort.Sorter;
import screen.ScreenRefresher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotSectorTimerFragment extends SortFieldFragment {
    private View rootView;
    private PinnedHeaderListView pinnedListView;
    private WatchlistAdapter adapter;
    private final List<List<String>> sectorCodeLists = new ArrayList<>();
    private final List<String> sortedCodes = new ArrayList<>();
    /**
     * Set to false after the first restore of the saved section position and never set back to
     * true, so the restore happens at most once for this instance.
     */
    private boolean restorePending = true;
    /**
     * Records whether the codes are registered, so sendRequest removes the old registration before
     * registering again.
     */
    private boolean requested;
    /**
     * A daemon timer made in initViews; the 15-second sort task runs on it.
     */
    private Timer refreshTimer;
    /**
     * The sort task currently scheduled, or null when none is running.
     */
    private TimerTask refreshTimerTask;
    /**
     * sortField and sortOrder joined as text at the last sort; it starts null, so the first
     * handleUI always sorts.
     */
    private String lastSortKey;

    private void initViews(Context context) {
        lastSortIndex = -2;
        code108 = new String[]{"81"};
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};

        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        typeParam = RequestCommand.groupIdKey + "=rt";
        initPullToRefresh(rootView);
        pinnedListView = rootView.findViewById(R.id.list);
        // swipe comes from initPullToRefresh; the list is linked to it only when pulling is
        // enabled.
        if (swipe.getPullable()) {
            pinnedListView.setSwipe(swipe);
        }
        pinnedListView.setOnScrollListener(HotSectorTimerFragment.this);
        adapter = new WatchlistAdapter(context, resultMap, imageCache);

        pinnedListView.setAdapter(adapter);
        createRefreshTimer();
    }

    private boolean sortKeyChanged() {
        // Besides answering the question, this call records the new key, so it must be called once
        // per decision; a second call would return false.
        String currentSortKey = sortField + sortOrder;
        if (currentSortKey.equals(lastSortKey)) {
            return false;
        } else {
            lastSortKey = currentSortKey;
            return true;
        }
    }

    private void cancelRefreshTimerTask() {
        if (refreshTimerTask != null) {
            // Only the task is cancelled, so refreshTimer can still schedule the new task that
            // startRefreshTimer creates each time, since a cancelled TimerTask cannot be scheduled
            // again.
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
    }

    /**
     * Request for static chart
     *
     * @param arrayList
     * @param notAppend: true:read image from cache, false:read image from url
     */
    private void requestStaticCharts(List<String> arrayList, boolean notAppend) {
        if (arrayList.size() > 0) {
            int n = arrayList.size();
            for (int i = 0; i < n; i++) {
                String code = arrayList.get(i);
                if (!"-1".equals(code)) {
                    // As in requestStaticCharts elsewhere, notAppend true skips codes that already
                    // have a cached image, and false fetches them all.
                    boolean removeLast = notAppend && imageCache.get(code) != null;
                    if (!removeLast) {
                        RequestCommand.send4StaticChart(new QuoteListFragment.BitmapResponseListener(code), new QuoteListFragment.ImageErrorListener(code), UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), code, typeParam, chartWidth, chartHeight);
                    }
                }
            }
        }
    }

    private void createRefreshTimer() {
        cancelRefreshTimerTask();
        refreshTimer = new Timer(true);
    }

    private void startRefreshTimer() {
        // Cancelling first means that onResume and message 10086 both calling this still leave
        // only one sort task running.
        cancelRefreshTimerTask();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The lists the adapter reads are sorted and rebuilt on
                // the handler, and sendSortRequest's message 2 then refreshes the adapter.
                mHandler.post(() -> {
                    sendSortRequest();
                    if (QuoteListFragment.gridMode) {
                        lastCodes.clear();
                        lastCodes.addAll(curCodes);
                        curCodes.clear();
                        curCodes.addAll(QuoteUtils.getTempListWithCache(pinnedListView, sortedCodes));
                        List<String>[] codes = checkCodes(curCodes, lastCodes);
                        // Only entries in the first list returned by checkCodes are requested,
                        // with notAppend true; a null result requests nothing.
                        if (codes != null && codes[0].size() > 0) {
                            requestStaticCharts(codes[0], true);
                        }
                    }
                });
            }
        };
        // The first run is 1 second after scheduling, then every 15 seconds measured from the
        // previous run.
        refreshTimer.schedule(refreshTimerTask, 1000L, 15000);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The superclass handles the message first; this class then adds its own handling.
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                // Data sorted
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // Restore the saved section position only once
                    if (restorePending && StockViewHelper.selectedTabIndex != 0) {
                        restorePending = false;
                        pinnedListView.setSelection((int) adapter.getItemId(StockViewHelper.selectedTabIndex, 0));
                        StockViewHelper.selectedTabIndex = 0;
                    }
                }
                break;
            case 10086:
                ((TabbedSubMenuFragment) getParentFragment()).logoImage.setVisibility(View.VISIBLE);
                resetArrow();
                changeArrow(sortIndex, lastSortIndex);
                // The periodic sort starts only here or in onResume.
                startRefreshTimer();
                break;
        }
    }


    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // removeRequest also cancels the sort task, and sendRequest does not start it again; it
        // restarts on onResume or message 10086.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleUI(HashMap<String, Object> dataMap) {
        // A changed sort key needs a full sort, which posts message 2 itself; otherwise the new
        // values are shown in their current order.
        if (sortKeyChanged()) {
            sendSortRequest();
        } else {
            adapter.notifyDataSetChanged();
        }
        // timerStarted keeps this 2-minute chart task to a single schedule. It starts at once and
        // requests every visible chart with notAppend false, so cached images are fetched again.
        if (QuoteListFragment.gridMode && !timerStarted) {
            refreshTask = new TimerTask() {

                @Override
                public void run() {
                    // Rebuilds curCodes on the handler, where the sort and scrolling change it.
                    mHandler.post(() -> {
                        curCodes.clear();
                        curCodes.addAll(QuoteUtils.getTempListWithCache(pinnedListView, sortedCodes));
                        requestStaticCharts(curCodes, false);
                    });
                }
            };
            timer.schedule(refreshTask, 0L, 120000L);
            timerStarted = true;
        }
    }


    @Override
    protected void notifyImage() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_hot_sector, container, false);
        initViews(inflater.getContext());
        if (TabbedSubMenuFragment.topLayout != null) {
            TabbedSubMenuFragment.topLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // selectedTabIndex is static, so resetting it stops a later screen from jumping to a stale
        // section.
        StockViewHelper.selectedTabIndex = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            startRefreshTimer();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The static isScrolling flag is true while touching or flinging; on idle it is cleared
        // and ScreenRefresher.refreshScreen is called.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            default:
                break;
        }
        // State 0 is idle. curCodes is replaced by the new list rather than filled, and only
        // uncached charts are requested.
        if (scrollState == 0 && QuoteListFragment.gridMode) {
            curCodes.clear();
            List<String> visibleCodes = QuoteUtils.getTempListWithCache(view, sortedCodes);
            curCodes = visibleCodes;
            requestStaticCharts(visibleCodes, true);
        }
    }

    @Override
    protected void onTitleSortClick() {
        // Header sort clicked, re-sort the data.
        lastSortKey = sortField + sortOrder;
        sendSortRequest();
        if (QuoteListFragment.gridMode) {
            lastCodes.clear();
            lastCodes.addAll(curCodes);
            curCodes.clear();
            curCodes.addAll(QuoteUtils.getTempListWithCache(pinnedListView, sortedCodes));
            List<String>[] split = checkCodes(curCodes, lastCodes);
            if (split != null && split[0].size() > 0) {
                requestStaticCharts(split[0], true);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        boolean canScrollTop = false;
        // Unlike a pull refresh, scrolling to the top here sends no request.
        if (pinnedListView != null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            canScrollTop = true;
        }
        return canScrollTop;
    }

    @Override
    public void removeRequest() {
        cancelTimer();
        cancelRefreshTimerTask();
        QuoteRequests.removeMarketHotSector(codes);
        // Clearing the flag lets the next sendRequest register without first removing.
        requested = false;
    }

    @Override
    public void sendRequest(boolean isAutoRefresh) {
        // Send request to get data.
        if (codes.size() == 0) {
            setLoadingVisibility(false);
            return;
        }
        if (requested) {
            // Removing before registering again keeps the same codes from being registered twice.
            QuoteRequests.removeMarketHotSector(codes);
        }
        QuoteRequests.requestMarketHotSector(codes);
        requested = true;
    }

    public void sendSortRequest() {
        // Sort each sector's codes by the selected field.
        String compareType = "";
        if ("1".equals(sortField)) {
            // code
            compareType = "getCode";
        } else if ("4".equals(sortField) || "2".equals(sortField) || "3".equals(sortField)) {
            // name
            compareType = "getName";
        } else if ("34".equals(sortField)) {
            // Current price
            compareType = "getNominal";
        } else if ("40".equals(sortField)) {
            // Change
            compareType = "getChg";
        } else if ("36".equals(sortField)) {
            // % change
            compareType = "getChgPercent";
        } else if ("37".equals(sortField)) {
            // Turnover
            compareType = "getTurnover";
        } else if ("38".equals(sortField)) {
            // Volume
            compareType = "getVolume";
        } else if ("43".equals(sortField)) {
            // P/E ration
            compareType = "getPeRatio";
        } else if ("55".equals(sortField)) {
            // Yield
            compareType = "getYield";
        }
        sortedCodes.clear();
        // Each sector is sorted in place and added after a "-1" marker; two sectors [A,B] and [C]
        // give ["-1",A,B,"-1",C].
        for (List<String> list : sectorCodeLists) {
            sortedCodes.add("-1");
            Sorter.getInstance().sort(resultMap, list, compareType, sortOrder);
            sortedCodes.addAll(list);
        }
        // The adapter refresh runs from message 2 on the handler rather than here.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        QuoteDataUtils.setReturnCodeData(code, data, map);
        QuoteDataUtils.setReturnCodeDataHK(code, data, map);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //GA
            StockViewHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        codes.clear();
        resultMap.clear();
        sectorCodeLists.clear();

        //Set data
        List<MarketIndex> hotSectors = MarketDataCache.getHotSectorList();
        // A null cache list is treated as zero sectors.
        int hotSectorCount = hotSectors == null ? 0 : hotSectors.size();
        String[] headers = new String[hotSectorCount];
        for (int i = 0; i < hotSectorCount; i++) {
            MarketIndex hotSector = hotSectors.get(i);
            headers[i] = hotSector.getName();
            // This local array shadows the codes field; a code in two sectors is added twice to
            // codes but keeps one shared QuoteData in resultMap.
            String[] codes = hotSector.getS_Codes();
            sectorCodeLists.add(Arrays.asList(codes));
            for (String code : codes) {
                this.codes.add(code);
                resultMap.put(code, new QuoteData(code));
            }
        }
        // headers[i] labels sectorCodeLists.get(i), so both must stay in the same order.
        adapter.setList(sectorCodeLists); // Set the specific item list for each section
        adapter.setRemarks(headers); // Set the section header
    }
}
