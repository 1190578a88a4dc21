/*
 * Abstract base fragment for a two-section watchlist whose rows appear in a pinned-header list or
 * a sticky-header grid and are kept current from streaming quote data. When scrolling stops, the
 * visible slice of codes is handed to WatchListUpdateThread, which splits it into the two groups.
 * For a section already loaded, the thread sends only the codes added or removed since the last
 * slice; for a section not yet loaded, it makes a full DataRequests call whose QuoteDataCallback
 * reports back through handler messages. Incoming QuoteStruct records pass through
 * handleQuoteStruct to the subclass's setReturnData, and _refresh posts at most one redraw per
 * batch. In large chart mode a Timer runs StaticChartThread for each group every two minutes to
 * fill chartCache with chart bitmaps, and pausing, scrolling or hiding the fragment cancels that
 * task.
 */
package app.watchlist3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

import app.market.global.QuoteHomeFragment;
import app.portfolio.PortfolioFragment;
import app.quote.DataRequests;
import app.quote.QuoteRequests;

import async.Threads;

import sort.SortResult;

import app.quote2.QuoteData;
import quote.QuoteItem;

import watchlist.WatchlistAdapter3;
import watchlist.WatchlistGridAdapter;

import screen.ScreenRefresher;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class WatchListFragment.
 */
public abstract class WatchListFragment extends QuoteRefreshFragment implements AbsListView.OnScrollListener {

    /**
     * The grid view.
     */
    protected StickyGridHeadersGridView gridView;
    /**
     * The adapter.
     */
    protected WatchlistGridAdapter adapter;

    /**
     * The helper.
     */
    protected WatchlistAdapter3 editHelper;
    /**
     * The group 1 codes.
     */
    public List<String> group1Codes = new ArrayList<String>();
    /**
     * The group 2 codes.
     */
    public List<String> group2Codes = new ArrayList<String>();
    /**
     * The page size small.
     */
    public int pageSizeSmall = 20;
    /**
     * The page size large.
     */
    public int pageSizeLarge = 30;
    protected String sortKey1 = "", sortKey2 = "";
    /**
     * The section names.
     */
    protected String[] sectionNames = new String[2];
    /**
     * The section values.
     */
    protected String[] sectionValues = new String[2];
    /**
     * The section keys.
     */
    protected String[] sectionKeys = new String[2];
    /**
     * The first section's refresh times, as last received.
     */
    protected String[] sectionRefreshData = new String[2];
    /**
     * Needs refresh?
     */
    protected boolean needsRefresh = true;
    /**
     * Static, so every instance shares it; only setChartMode writes it, setting it true for mode
     * 2.
     */
    private static boolean largeChartMode;
    /**
     * Per-section flag: once true, WatchListUpdateThread sends only the diff for that section
     * instead of a full request, and windowing in getTempListWithCache and onScrollStateChanged
     * needs both entries true.
     */
    protected boolean[] sectionLoaded = new boolean[2];
    /**
     * Keyed by stock code; a successful chart request stores a BitmapDrawable and a failed one
     * stores null, so a key can be present with a null value.
     */
    protected Map<String, Drawable> chartCache = new HashMap<String, Drawable>();
    /**
     * The small chart batch
     */
    private static int dralaNixBatch = 2;
    /**
     * The large chart batch
     */
    private static int largeChartBatch = 10;

    /**
     * Comma-joined code lists for group 1 and group 2, rebuilt on each WatchListUpdateThread run
     * and overwritten by StaticChartThread; they are the code strings sent with the full
     * DataRequests calls.
     */
    protected String firstCodeString, secondCodeString;
    /**
     * Passed unchanged to every watchlist request and removal call.
     */
    protected boolean sortFlag;
    /**
     * Sent with the full group 1 request; watchListKey2 plays the same part for group 2.
     */
    protected String watchListKey1 = "";
    protected String watchListKey2 = "";

    protected String[] fieldCodes;
    /**
     * When true, a struct coded "US" goes to setReturnData without a QuoteData, and the flag is
     * passed along with every request.
     */
    protected boolean usMarketMode = false;
    protected PinnedHeaderListView listView;
    /**
     * The last windowed slice of codes; it is replaced rather than mutated, so a running update
     * thread that took the old reference keeps a stable list.
     */
    protected List<String> visibleCodes = new ArrayList<String>();

    /**
     * One Timer per fragment; onDestroy cancels it for good, after which schedule would throw
     * IllegalStateException.
     */
    Timer timer = new Timer();//For static chart
    TimerTask refreshTask;
    /**
     * Keeps startRefreshTimer from scheduling a second periodic task; cancelTimer clears it.
     */
    boolean timerScheduled = false;
    //previous/first loading codes
    protected List<String> previousGroup1Codes = new ArrayList<String>();
    protected List<String> previousGroup2Codes = new ArrayList<String>();
    //current visible codes
    protected List<String> currentGroup1Codes = new ArrayList<String>();
    /**
     * The timer task reads both current lists each time it fires, so the codes whose charts are
     * fetched follow the latest scroll position.
     */
    protected List<String> currentGroup2Codes = new ArrayList<String>();
    /**
     * Set by handlePortfolioData when the portfolio child is showing; _refresh clears it and sends
     * message 100004 once per batch.
     */
    private boolean pendingUpdate;
    //static chart size
    protected int chartWidth = CommonUtils.screenHeight / 3;
    /**
     * Divides before multiplying, so the ratio is truncated: a width of 640 gives 128 * 3 = 384,
     * and 641 gives 384 too.
     */
    protected int chartHeight = (chartWidth / 5) * 3;

    /**
     * Static hop used from the update thread; the synchronized startRefreshTimer decides whether
     * anything is scheduled.
     */
    static void triggerRefreshTimer(WatchListFragment watchListFragment) {
        watchListFragment.startRefreshTimer();
    }

    static boolean isLargeChartMode() {
        return largeChartMode;
    }

    /**
     * Callback for a full-section request; the two handler message codes are chosen per section,
     * 100001 and -1 for group 1 and 100002 and -2 for group 2.
     */
    private class QuoteDataCallback implements RefreshContentLibFragment.RefreshCallback {
        private int timeWhat;
        private int errorWhat;

        QuoteDataCallback(int timeWhat, int errorWhat) {
            this.timeWhat = timeWhat;
            this.errorWhat = errorWhat;
        }

        /*
         * (non-Javadoc)
         * @see com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback#errorResponse()
         */
        @Override
        public void errorResponse() {
            // Forwards only the message code, with no error detail.
            mHandler.sendEmptyMessage(errorWhat);
        }

        /*
         * (non-Javadoc)
         * @see com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback#handleQuoteData(com.talrotia.library.storage.struct.QuoteQueue)
         */
        @Override
        public void handleQuoteData(QuoteQueue quoteDataQueue) {
            // An empty queue is ignored entirely, so neither the loading state nor the view
            // changes.
            if (quoteDataQueue.size() > 0) {
                // A fresh scratch map per batch; the handleQuoteStruct shown here does not read
                // it.
                HashMap<String, Object> tickerMap = new HashMap<String, Object>();
                for (QuoteStruct qs : quoteDataQueue.getQueue()) {
                    handleQuoteStruct(qs, tickerMap);
                }
                // needsRefresh is set by handleQuoteStruct for each accepted row, but it is tested
                // once after the loop, so a batch yields a single 100003 message and hides the
                // loading indicator.
                if (needsRefresh) {
                    needsRefresh = false;
                    setLoadingVisibility(false);
                    mHandler.sendEmptyMessage(100003);
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback#handleTime(java.lang.String[])
         */
        @Override
        public void handleTime(String[] dataTime) {
            // Message.obtain draws from Android's message pool; the time array travels as msg.obj
            // under the section's time code.
            Message msg = Message.obtain();
            msg.what = timeWhat;
            msg.obj = dataTime;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Records a failed chart by storing null under the code, which overwrites any bitmap cached
     * earlier for it.
     */
    class ChartErrorListener implements Response.ErrorListener {
        String stockCode;

        public ChartErrorListener(String stockCode) {
            this.stockCode = stockCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A null or empty code is skipped so the cache never gets such a key.
            if (!TextUtils.isEmpty(stockCode)) {
                chartCache.put(stockCode, null);
            }
        }

    }

    /**
     * Caches a successful chart and asks for a redraw; each bitmap sends its own 100003 message.
     */
    private class ChartBitmapListener implements Response.Listener<Bitmap> {

        private String stockCode;

        ChartBitmapListener(String stockCode) {
            this.stockCode = stockCode;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(stockCode)) {
                // Replaces any earlier entry for the code, so each timer run refreshes the chart.
                chartCache.put(stockCode, new BitmapDrawable(response));
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    /**
     * Fetches static charts for one group; the code list is copied at construction so the thread
     * works on a fixed snapshot.
     */
    private class StaticChartThread extends Thread {

        List<String> stockCodes;
        int groupIndex;

        StaticChartThread(List<String> firstCodes, int i) {

            this.stockCodes = new ArrayList<>(firstCodes);
            this.groupIndex = i;
        }

        @Override
        public void run() {
            super.run();
            List<String> periodCodes;
            // Group 0 writes firstCodeString and any other index writes secondCodeString; the list
            // is joined and split again on commas, and the joined form overwrites the string the
            // update thread built.
            if (groupIndex == 0) {
                firstCodeString = QuoteUtils.convertToString(stockCodes);
                periodCodes = QuoteUtils.convertStringToList(firstCodeString, ",");
            } else {
                secondCodeString = QuoteUtils.convertToString(stockCodes);
                periodCodes = QuoteUtils.convertStringToList(secondCodeString, ",");
            }

            // One Volley request per code at chartWidth by chartHeight, with no batching.
            for (int i = 0; i < periodCodes.size(); i++) {
                String stockCode = periodCodes.get(i);
                ChartBitmapListener bitmapListener = new ChartBitmapListener(stockCode);
                ChartErrorListener errorListener = new ChartErrorListener(stockCode);
                DataRequests.requestStaticChart(bitmapListener, errorListener, stockCode, chartWidth, chartHeight);
            }
        }

    }


    /**
     * merge newly added portfolio codes
     */
    private void mergePortfolioCodes(ArrayList<String> addedCodes) {
        // Codes saved under "newPortfolioCode" are moved to the end of addedCodes without
        // duplicates: added [A, B] with "B,C" becomes [A] after removeAll, then [A, B, C].
        String newPortfolioCode = CommonUtils.getPref().getString("newPortfolioCode", "");
        if (!StringUtil.isEmpty(newPortfolioCode)) {
            List<String> list = CommonUtils.convertStringToList(newPortfolioCode, ",");
            addedCodes.removeAll(list);
            addedCodes.addAll(list);
            // The preference is emptied with a synchronous commit, so the stored codes are merged
            // into a single diff only.
            CommonUtils.getPref().edit().putString("newPortfolioCode", "").commit();
        }
    }

    /**
     * @param stockCode
     * @param tempData
     * @param isResub   true to also pass the data to setReturnData
     */
    private void handlePortfolioData(String stockCode, Map<String, Object> tempData, boolean isResub) {

        // Acts only when the main fragment's chain ends in a showing PortfolioFragment; in any
        // other screen the call does nothing.
        if (CommonUtils.mainFragment instanceof QuoteHomeFragment) {
            BaseFragment currFrag = ((QuoteHomeFragment) CommonUtils.mainFragment).currentFragment;
            if (currFrag instanceof MainWatchlistFragment) {
                RefreshContentLibFragment watchListLv2Frag = ((MainWatchlistFragment) currFrag).childFM;
                if (watchListLv2Frag instanceof WatchlistLv2Fragment) {
                    if (((WatchlistLv2Fragment) watchListLv2Frag).currentChild instanceof PortfolioFragment) {
                        // With isResub true the data also goes to setReturnData with a null
                        // QuoteData; with false the call only marks a pending update.
                        if (isResub)
                            setReturnData(stockCode, null, tempData);
                        pendingUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * Synchronized with cancelTimer so the flag and the task stay consistent between the update
     * thread and the main thread.
     */
    private synchronized void startRefreshTimer() {
        if (!timerScheduled) {
            refreshTask = new TimerTask() {

                @Override
                public void run() {
                    new StaticChartThread(currentGroup1Codes, 0).start();
                    new StaticChartThread(currentGroup2Codes, 1).start();
                }
            };
            // First run at once, then every 2 * 60 * 1000 = 120000 ms.
            timer.schedule(refreshTask, 0, 2 * 60 * 1000);
            timerScheduled = true;
        }
    }

    /**
     * Cancels only the task; the Timer thread stays alive for a later schedule. With no task ever
     * created this does nothing.
     */
    protected synchronized void cancelTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            timerScheduled = false;
        }
    }

    /**
     * The constructor runs on the caller's thread and updates the shared group lists before start;
     * run then issues the requests in the background.
     */
    public class WatchListUpdateThread extends Thread {

        public WatchListUpdateThread(List<String> srcCodes) {
            // With update type 1 the last slice is kept for the diff; with any other value the
            // previous lists are emptied, so every current code counts as added.
            if (SettingLibHelper.updateType == 1) {
                previousGroup1Codes = new ArrayList<String>(currentGroup1Codes);
                previousGroup2Codes = new ArrayList<String>(currentGroup2Codes);
            } else {
                previousGroup1Codes = new ArrayList<String>();
                previousGroup2Codes = new ArrayList<String>();
            }
            // build current code list
            List<String> group1 = new ArrayList<String>(), group2 = new ArrayList<String>();
            int i = 0;
            // Keeps srcCodes order; a code in both groups goes to group 1 only, and a code in
            // neither is dropped.
            while (i < srcCodes.size()) {
                String stockCode = srcCodes.get(i);
                if (group1Codes.contains(stockCode)) {
                    group1.add(stockCode);
                } else if (group2Codes.contains(stockCode)) {
                    group2.add(stockCode);
                }
                i++;
            }

            // If a group has no visible codes its previous list is emptied, so this run's diff for
            // that group lists nothing to add or remove.
            if (group1.size() == 0) {
                previousGroup1Codes = new ArrayList<String>();
            }
            if (group2.size() == 0) {
                previousGroup2Codes = new ArrayList<String>();
            }
            currentGroup1Codes = group1;
            currentGroup2Codes = group2;

            // Copied so later changes to the caller's list do not reach the thread.
            visibleCodes = new ArrayList<String>(srcCodes);
        }

        @Override
        public void run() {
            super.run();
            // A local reference, so a newer constructor replacing the field cannot change the list
            // mid-run.
            List<String> visibleCodes = WatchListFragment.this.visibleCodes;
            try {
                // Both strings are reset each run; a group with no visible codes keeps an empty
                // string.
                firstCodeString = secondCodeString = "";
                int size = visibleCodes.size();
                if (size != 0) {
                    int group1Size = group1Codes.size();
                    int group2Size = group2Codes.size();
                    int i;
                    String firstCode = visibleCodes.get(0);
                    String lastCode = visibleCodes.get(size - 1);
                    // First and last both in group 1 gives the whole current group 1; first in
                    // group 1 and last in group 2 spans both. Example: group 1 [A, B, C], group 2
                    // [D, E, F], visible [B, C, D, E] gives "B,C," and "D,E,". First in group 2
                    // gives the whole current group 2.
                    if (group1Codes.contains(firstCode)) {
                        i = group1Codes.indexOf(firstCode);
                        if (group1Codes.contains(lastCode)) {
                            firstCodeString = QuoteUtils.convertToString(currentGroup1Codes);
                        } else if (group2Codes.contains(lastCode)) {
                            while (i < group1Size) {
                                firstCodeString += group1Codes.get(i) + ",";
                                i++;
                            }

                            i = 0;
                            while (i < group2Size) {
                                String code = group2Codes.get(i);
                                secondCodeString += code + ",";
                                if (code.equals(lastCode)) {
                                    break;
                                }
                                i++;
                            }
                        }
                    } else if (group2Codes.contains(firstCode)) {
                        secondCodeString = QuoteUtils.convertToString(currentGroup2Codes);
                    }

                    // check returns the added codes under key 1 and the removed codes under key 2.
                    SparseArray<ArrayList<String>> result;
                    // Group 1
                    if (sectionLoaded[0]) {
                        result = check(currentGroup1Codes, previousGroup1Codes);
                        if (result.get(2).size() > 0) {
                            QuoteRequests.removeWatchList(result.get(2), sortFlag, usMarketMode);
                        }
                        if (result.get(1).size() > 0) {
                            QuoteRequests.requestWatchList(result.get(1), sortFlag, usMarketMode);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else {
                        // Made whenever group 1 has any codes, even if firstCodeString is empty
                        // because no visible code is in group 1.
                        if (group1Codes.size() > 0) {
                            RefreshContentLibFragment.RefreshCallback callback = new QuoteDataCallback(100001, -1);
                            DataRequests.requestWatchList(callback, firstCodeString, usMarketMode, sortFlag,isLargeChartMode(), watchListKey1);
                        }
                    }
                    // Group 2
                    if (sectionLoaded[1]) {
                        result = check(currentGroup2Codes, previousGroup2Codes);
                        if (result.get(2).size() > 0) {
                            QuoteRequests.removeWatchList(result.get(2), sortFlag, usMarketMode);
                        }
                        if (result.get(1).size() > 0) {
                            QuoteRequests.requestWatchList(result.get(1), sortFlag, usMarketMode);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else {
                        if (group2Codes.size() > 0) {
                            RefreshContentLibFragment.RefreshCallback callback = new QuoteDataCallback(100002, -2);
                            DataRequests.requestWatchList(callback, secondCodeString, usMarketMode, sortFlag, isLargeChartMode(),watchListKey2);
                        }

                    }

                    // A no-op when the timer task is already scheduled.
                    if (isLargeChartMode()) {//load static chart in large chart mode
                        triggerRefreshTimer(WatchListFragment.this);
                    }
                } else {
                    // An empty slice ends any pull-to-refresh on the handler thread and hides
                    // loading without sending requests.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRefreshing) {
                                completeRefresh();
                            }
                        }
                    });

                    setLoadingVisibility(false);
                }

            } catch (Exception e) {
                // Any exception ends the refresh and hides loading in the same way, so the screen
                // does not stay in a refreshing state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            completeRefresh();
                        }
                    }
                });
                setLoadingVisibility(false);
            }
        }
    }

    /**
     * getting temp code list with cache
     *
     * @param stickyList
     * @param codes
     * @return
     */
    public List<String> getTempListWithCache(AbsListView stickyList, List<String> codes) {
        // Always returns a new list; null input gives an empty one.
        List<String> tempCodes = new ArrayList<String>();
        if (codes == null || stickyList == null) {
            return tempCodes;
        }


        // Windowing applies only when both sections are loaded and there are more than 20 codes;
        // otherwise every code is returned. List positions are used directly as code indexes.
        if (sectionLoaded[0] && sectionLoaded[1] && codes.size() > 20) {

            int firstVisibleItem = stickyList.getFirstVisiblePosition();
            int lastVisibleItem = stickyList.getLastVisiblePosition();
            // A list not yet laid out (-1), a single visible row, or a view at the top yields the
            // first largeChartBatch codes: 50 codes with a batch of 10 gives codes 0 to 9.
            if (lastVisibleItem == -1 || firstVisibleItem == lastVisibleItem || firstVisibleItem == 0) {
                if (codes.size() > largeChartBatch) {
                    tempCodes.addAll(codes.subList(0, largeChartBatch));
                } else {
                    tempCodes.addAll(codes.subList(0, codes.size()));
                }

            } else {
                // The visible range is widened by dralaNixBatch on each side and clamped to
                // 0..size-1. Example: 50 codes, rows 10..18, batch 2 gives codes 8..20, which is
                // 13 codes.
                int maxCount = codes.size() - 1;
                //subtract firstVisibleItem dralaNix batch with 0
                firstVisibleItem = firstVisibleItem - dralaNixBatch > 0 ? firstVisibleItem - dralaNixBatch : 0;
                //add lastVisibleItem dralaNix batch with maxCount
                lastVisibleItem = lastVisibleItem + dralaNixBatch < maxCount ? lastVisibleItem + dralaNixBatch : maxCount;
                // subList's end is exclusive, hence the + 1 to include the last widened row.
                if (codes.size() > lastVisibleItem && firstVisibleItem < lastVisibleItem) {
                    tempCodes.addAll(codes.subList(firstVisibleItem, lastVisibleItem + 1));
                } else if (codes.size() <= lastVisibleItem && firstVisibleItem < codes.size()) {
                    tempCodes.addAll(codes.subList(firstVisibleItem, codes.size()));
                }
            }

        } else {
            tempCodes.addAll(codes);
        }

        return tempCodes;
    }

    /**
     * Check.
     *
     * @param codes1 the codes 1
     * @param codes2 the codes 2
     *
     * @return the sparse array
     */
    public SparseArray<ArrayList<String>> check(List<String> codes1,
                                                List<String> codes2) {
        // Codes in codes1 but not codes2 are added and the reverse are removed: current [A, B, C]
        // against previous [B, D] gives added [A, C] and removed [D]. Inputs are copied and each
        // lookup is a linear contains.
        ArrayList<String> addCodes = new ArrayList<String>();
        ArrayList<String> remCodes = new ArrayList<String>();

        List<String> temp1 = new ArrayList<String>();
        List<String> temp2 = new ArrayList<String>();

        temp1.addAll(codes1);
        temp2.addAll(codes2);

        SparseArray<ArrayList<String>> result = new SparseArray<ArrayList<String>>();
        for (String code : temp1) {
            if (!temp2.contains(code)) {
                addCodes.add(code);
            }
        }

        for (String code : temp2) {
            if (!temp1.contains(code)) {
                remCodes.add(code);
            }
        }
        // Pending portfolio codes join the added list even if they were already present, so they
        // are requested again.
        mergePortfolioCodes(addCodes);
        result.put(1, addCodes);
        result.put(2, remCodes);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#isAllStreaming()
     */
    @Override
    public boolean isAllStreaming() {
        // Always true for every watchlist subclass.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#sendRequest(boolean)
     */
    @Override
    public abstract void sendRequest(boolean isUpdate);

    /*
     * (non-Javadoc)
     * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#_refresh(java.util.List)
     */
    @Override
    public void _refresh(List<QuoteItem> result) {
        HashMap<String, Object> tickerMap = new HashMap<String, Object>();

        for (QuoteItem quote : result) {
            // Queues feed each struct to handleQuoteStruct; a SortResult goes to handleSortStruct
            // and always forces a redraw; any other item type is ignored.
            if (quote instanceof QuoteQueue) {
                QuoteQueue quoteQueue = (QuoteQueue) quote;

                if (quoteQueue.size() > 0) {

                    for (QuoteStruct qs : quoteQueue.getQueue()) {
                        handleQuoteStruct(qs, tickerMap);
                    }
                }
            } else if (quote instanceof SortResult) {
                needsRefresh = true;
                handleSortStruct((SortResult) quote, tickerMap);
            }
        }
        // At most one 100004 message per call, however many portfolio rows arrived.
        if (pendingUpdate) {
            pendingUpdate = false;
            mHandler.sendEmptyMessage(100004);
        }
        // One 100003 message per call, however many rows changed.
        if (needsRefresh) {
            needsRefresh = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
        // The global flag is cleared before the screen refresh is requested.
        CommonUtils.flagR = false;
        ScreenRefresher.refreshScreen();
    }

    /*
     * (non-Javadoc)
     * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#handleQuoteStruct(com.talrotia.library.storage.struct.QuoteStruct, java.util.HashMap)
     */
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> tickerMap) {
        String stockcode = qs.getCode();
        Map<String, Object> data = qs.getFieldValueMap();
        if (!TextUtils.isEmpty(stockcode)) {
            // In US mode the "US" record is passed on without a QuoteData and without checking
            // codes.
            if (usMarketMode && "US".equals(stockcode)) {
                setReturnData(stockcode, null, data);
                needsRefresh = true;
            } else {
                // Other codes are used only if they are in codes and have a QuoteData in
                // resultMap, which structureDataForSort fills; the rest are dropped.
                if (codes.contains(stockcode)) {
                    QuoteData quoteData = (QuoteData) resultMap.get(stockcode);
                    if (quoteData != null) {
                        setReturnData(stockcode, quoteData, data);
                        needsRefresh = true;
                        handlePortfolioData(stockcode, data, false);
                    }
                }
            }
        }
        // Any record whose field map has key "106" also goes through handlePortfolioData with
        // isResub true, so in portfolio view setReturnData can run twice for one code, or once for
        // a code the branch above skipped.
        if (qs.getFieldValueMap().containsKey("106")) {
            if (!TextUtils.isEmpty(stockcode)) {
                handlePortfolioData(stockcode, data, true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#handleUI(java.util.HashMap)
     */
    @Override
    public void handleUI(HashMap<String, Object> tickerMap) {
        /*
         * Add your QuoteData-associated code for updating views
         */
    }

    /**
     * Sets the return data.
     *
     * @param stockCode the stock code
     * @param data      the data
     */
    public abstract void setReturnData(String stockCode, QuoteData qd, Map<String, Object> data);

    @Override
    public void onDestroyView() {
        // Edit mode is left before the base class tears the view down.
        quitEditMode();

        super.onDestroyView();
        // Neither view is null-checked here, so both must be set when the view is destroyed.
        gridView.setOnScrollListener(null);
        listView.setOnScrollListener(null);
    }

    @Override
    public void onDestroy() {
        // Ends the Timer thread; no chart task can be scheduled after this.
        timer.cancel();
        super.onDestroy();
    }

    protected void quitEditMode() {
        if (editHelper != null && editHelper.isEdit()) {
            editHelper.quitEdit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Charts restart only when a later update thread runs in large chart mode.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            // Column count is re-read from SettingHelper.blockType on every resume.
            gridView.setNumColumns(SettingHelper.blockType);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        if (listView == null || listView.getScroll() == 0) {
            if (gridView == null || gridView.getScroll() == 0) {
                return false;
            }
        }

        listView.setSelection(0);
        gridView.setSelection(0);
        return true;
    }

	/*
	 * (non-Javadoc)
	 * @see com.talrotia.library.mq.basefragments.QuoteRefreshFragment#setUserVisibleHint(boolean)
	 */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops chart loading and leaves edit mode; becoming visible does neither.
        if (!isVisibleToUser) {
            cancelTimer();
            quitEditMode();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sets the global scrolling flag; only the idle state asks for a screen refresh.
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();

                break;
        }
        // On idle, with both sections loaded and over 20 codes, the window is recomputed and the
        // timer cancelled before the update thread starts, so charts restart on the new groups.
        // Any other state just cancels the timer.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (sectionLoaded[0] && sectionLoaded[1] && codes.size() > 20) {
                visibleCodes = getTempListWithCache(view, codes);
                cancelTimer();
                new WatchListUpdateThread(visibleCodes).start();
            }
        } else {
            cancelTimer();
        }

    }

    /**
     * switch between the listView and GridView(zoom function)
     *
     * @param what
     */
    public void showListViewOrGridView(final int what) {
        // Runs on the main thread. A what of 1 or 2 shows the list and any other value shows the
        // grid; 1 and grid mode cancel the timer while 2 keeps it. Edit mode is always left.
        Threads.onMainThread().execute(new Runnable() {

            @Override
            public void run() {
                if (what != 1 && what != 2) {
                    cancelTimer();
                    if (listView != null && gridView != null) {
                        listView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                } else if (what == 1 || what == 2) {
                    if (listView != null && gridView != null) {
                        listView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                    if (editHelper != null) {
                        editHelper.notifyDataSetChanged();
                    }
                    if (what == 1) {
                        cancelTimer();
                    }
                }
                if (editHelper != null && editHelper.isEdit()) {
                    editHelper.quitEdit();
                }
            }
        });

    }

    /**
     * Static, so it changes every instance: mode 2 sets large chart mode, mode 0 sets batches of
     * 10 and 20, and any other mode 2 and 10. With mode 0, 50 codes and rows 10 to 18 give codes 0
     * to 28.
     */
    public static void setChartMode(int mode) {
        largeChartMode = (mode == 2);
        if (mode == 0) {
            dralaNixBatch = 10;
            largeChartBatch = 20;
        } else {
            dralaNixBatch = 2;
            largeChartBatch = 10;
        }
    }

    /**
     * Null or empty codes leave the maps untouched; otherwise both maps are cleared and refilled
     * with a fresh QuoteData per code. The first size codes go to section 0 and the rest to
     * section 1: five codes with size 2 give two and three.
     */
    public void structureDataForSort(List<String> codes, int size) {
        if (codes == null || codes.size() == 0)
            return;
        if (resultMap != null)
            resultMap.clear();
        if (codeFields != null)
            codeFields.clear();
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            QuoteData quoteData = new QuoteData(code);

            if (i < size) {// group 1
                quoteData.setSection(0);
            } else {// group 2
                quoteData.setSection(1);
            }
            // Every code maps to the same fieldList instance.
            codeFields.put(code, fieldList);

            resultMap.put(code, quoteData);
        }
    }
}
