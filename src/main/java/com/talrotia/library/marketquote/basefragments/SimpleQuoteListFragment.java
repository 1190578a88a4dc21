/*
 * Keeps a quote list in sync with sort replies and quote pushes, and in chart view mode loads a
 * small intraday chart bitmap for each row into imageCache3. A sort reply whose sequence number
 * matches sortSeqNo replaces codes, rebuilds resultMap and codeFields through structureData, hands
 * the list to the adapter on mHandler, recomputes visibleCodes from listView3 and starts a
 * SimpleRefreshThread. That thread sends quote requests for the visible codes, records them in
 * lastRequestedCodes, and either schedules a repeating chart TimerTask or cancels it. Each pushed
 * QuoteStruct goes to the abstract setReturnData and sets isNeedRefresh. The scroll callbacks, the
 * refresh thread and the timer task coordinate through the fragment's monitor.
 */
package com.talrotia.library.marketquote.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.url.UrlRequest;
import app.quote2.QuoteData;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;


import watchlist.BaseListAdapter;

import sort.SortResult;

import screen.ScreenRefresher;

public abstract class SimpleQuoteListFragment extends BaseQuoteFragment implements AbsListView.OnScrollListener {
    /**
     * visibleCodes holds the rows chosen by QuoteUtils.getTempListWithCache for the current scroll
     * position; lastRequestedCodes holds what the refresh thread last sent, so the next run can
     * compare against it.
     */
    public List<String> visibleCodes, lastRequestedCodes;
    public AbsListView listView3;
    /**
     * A code mapped to null records a failed chart load, which differs from a code that has no key
     * yet.
     */
    public Map<String, Drawable> imageCache3;
    public Timer timer;
    public TimerTask refreshTask;
    /**
     * Set only after refreshTask is scheduled and reset by cancelTimer, so each refresh thread run
     * adds at most one repeating task.
     */
    public boolean refreshTaskScheduled;
    /**
     * Static, so setViewMode switches chart mode for every instance of this class and its
     * subclasses at once.
     */
    public static boolean viewMode;
    public int chartWidth3, chartHeight3;
    public boolean chartEnabled;
    public String typeParam;
    /**
     * Stays -1 until sendSortRequest stores the number returned for a request; handleSortStruct
     * applies only replies carrying that number.
     */
    public int sortSeqNo = -1;
    public BaseListAdapter adapter;

    public SimpleQuoteListFragment() {
        super();
        visibleCodes = new ArrayList<String>();
        lastRequestedCodes = new ArrayList<String>();
        imageCache3 = new HashMap<String, Drawable>();
        // onDestroy cancels and nulls this timer; the refresh thread builds a new one only while
        // the fragment is added.
        timer = new Timer();
        chartEnabled = true;
        // With a screenWidth of 1000 the width is 333 and the height is 333 / 5 * 3 = 66 * 3 =
        // 198, because each integer division truncates before the next step.
        chartWidth3 = CommonUtils.screenWidth / 3;
        chartHeight3 = CommonUtils.screenWidth / 3 / 5 * 3;
    }

    /**
     * An index of 1 turns chart mode on; any other value turns it off.
     */
    public static void setViewMode(int index) {
        if (index == 1) {
            viewMode = true;
        } else {
            viewMode = false;
        }
    }

    /**
     * Only the task is cancelled, so the timer can take a new task later. Clearing
     * refreshTaskScheduled lets the next refresh thread build and schedule a fresh TimerTask,
     * because a cancelled TimerTask cannot be scheduled again.
     */
    public void cancelTimer() {
        synchronized (this) {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTaskScheduled = false;
            }
        }
    }

    @Override
    public boolean isAllStreaming() {
        // Returns true whatever the connection state is.
        return true;
    }

    /**
     * Called only from handleQuoteStruct, after the code has been checked against codes and its
     * QuoteData taken from resultMap; map is the pushed field-value map.
     */
    public abstract void setReturnData(String code, QuoteData quoteData, Map<String, Object> map);

    public void notifyImage() {
        // Sends message 2 so that the redraw is handled on mHandler's looper and not on the thread
        // that delivered the bitmap.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the chart task while paused but keeps the timer so that a later refresh can reuse
        // it.
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs under the monitor the refresh thread holds, so the thread cannot schedule on a
        // timer that is being cancelled at the same moment.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Binds one chart reply to the code it was requested for; a null or empty code is ignored and
     * nothing is cached.
     */
    public class SimpleBitmapListener implements Response.Listener<Bitmap> {
        public String code;

        public SimpleBitmapListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code)) {
                imageCache3.put(code, new BitmapDrawable(response));
                notifyImage();
            }
        }
    }

    public class SimpleBitmapErrorListener implements Response.ErrorListener {
        public String code;

        public SimpleBitmapErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (!TextUtils.isEmpty(code)) {
                // Keeps a null entry for the failed code and still notifies, so the row can be
                // redrawn without a chart.
                imageCache3.put(code, null);
                notifyImage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // CommonUtils.isScrolling is shared state: touch scroll and fling set it, and only the
        // idle state clears it and triggers ScreenRefresher.refreshScreen.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            default:
                break;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // With 20 or fewer codes, stopping a scroll sends nothing new, and the visible set
            // from the last sort reply stays in use.
            if (codes.size() > 20) {
                synchronized (this) {
                    visibleCodes.clear();
                    visibleCodes = QuoteUtils.getTempListWithCache(view, codes);
                }
                // The running chart task is cancelled first so the thread schedules a new one with
                // zero delay, and charts for the newly shown rows are requested at once.
                cancelTimer();
                new SimpleRefreshThread().start();
            }
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> extraMap) {
        // A push is dropped when its code is null or empty, is not in codes, or has no QuoteData
        // in resultMap yet, for example before structureData has run for it.
        String code = quoteStruct.getCode();
        Map<String, Object> map = quoteStruct.getFieldValueMap();
        if (code != null && !"".equals(code)) {
            if (codes.contains(code)) {
                QuoteData quoteData = (QuoteData) resultMap.get(code);
                if (quoteData != null) {
                    setReturnData(code, quoteData, map);
                    isNeedRefresh = true;
                }
            }
        }
    }

    public void setSwipeToListView(PullToRefreshLayout swipe) {
        // Only these two list types take the swipe layout; any other list type is left unchanged.
        if (listView3 instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView3).setSwipe(swipe);
        } else if (listView3 instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView3).setSwipe(swipe);
        }
    }

    /**
     * @return true 表示已经处理回到顶部的工作 </br>
     * false 表示没有处理 , 需要父类处理
     */
    public boolean refreshChildAndScrollTop() {
        // With no list there is nothing to scroll, so the caller has to handle the request.
        if (listView3 == null) {
            return false;
        }
        if (listView3 instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView3).isTop();
        }
        listView3.setSelection(0);
        return true;
    }

    @Override
    public void handleSortStruct(SortResult sortResponse, HashMap<String, Object> extraMap) {
        // The base class sees every reply; the work below runs only for the reply to the latest
        // request.
        super.handleSortStruct(sortResponse, extraMap);
        // For example, with sortSeqNo at 5, a late reply numbered 4 reaches only
        // super.handleSortStruct.
        if (sortSeqNo == sortResponse.getSeqNo()) {
            // The old list is copied before codes is cleared so structureData can tell added codes
            // from dropped ones; if codes is null, oldCodes stays empty and structureData rebuilds
            // everything.
            List<String> oldCodes = new ArrayList<String>();
            if (codes != null) {
                oldCodes.addAll(codes);
                this.codes.clear();
                if (sortResponse.getList() != null) {
                    this.codes.addAll(sortResponse.getList());
                }
            }
            structureData(sortResponse.getList(), oldCodes);
            // The adapter is updated on mHandler's thread, after resultMap already holds an entry
            // for each new code.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateAdapterCodes(codes);
                }
            });

            // An empty result hides the loading view, unsubscribes the rows last shown and clears
            // both lists, so the next non-empty reply starts from scratch.
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                synchronized (this) {
                    if (visibleCodes.size() > 0) {
                        removeCurQuoteRequestTcp(visibleCodes);
                        visibleCodes.clear();
                        lastRequestedCodes.clear();
                    }
                }
            } else {
                // The visible rows are worked out from listView3 for the new list before the
                // refresh thread sends requests for them.
                List<String> tempList = QuoteUtils.getTempListWithCache(listView3, codes);
                synchronized (this) {
                    visibleCodes.clear();
                    visibleCodes.addAll(tempList);
                }
                new SimpleRefreshThread().start();
            }
        }
    }

    public void updateAdapterCodes(List<String> newCodes) {
        if (adapter != null) {
            adapter.setList(newCodes);
        }
    }

    /**
     * The current sortSeqNo is passed in and replaced by the number that comes back. If the call
     * throws, the previous number is kept and returned, so replies are still matched against the
     * earlier request.
     */
    public int sendSortRequest(String category, String filter, String reqType, String path,
                                  int start, int limit, String sortingField, String ascending, String EXTRA_UP_FIELDS) {
        try {
            sortSeqNo = RequestCommand.sendSortRequestTcp(category, sortSeqNo,
                    commandType, filter, reqType, path, start, limit, sortingField, ascending, EXTRA_UP_FIELDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortSeqNo;
    }

    /**
     * Empty here, so calls made by this class do nothing unless a subclass overrides this method;
     * the same holds for sendCurQuoteRequestTcp below.
     */
    public void removeCurQuoteRequestTcp(List<String> tmpCodes) {
    }

    public void sendCurQuoteRequestTcp(List<String> codes) {
    }

    /**
     * Works on a copy of staticCodes so the loop is not affected if the caller's list changes.
     * Each code except "HSIS.AOI" gets its own request with a listener pair bound to that code,
     * sized chartWidth3 by chartHeight3.
     */
    public void sendRequest4StaticChart(List<String> staticCodes) {
        List<String> newlyAddedCodes = new ArrayList<String>(staticCodes);
        int len = newlyAddedCodes.size();
        for (int i = 0; i < len; i++) {
            String strTmp = newlyAddedCodes.get(i);
            if (!"HSIS.AOI".equals(strTmp)) {
                RequestCommand.send4StaticChart(new SimpleBitmapListener(strTmp),
                        new SimpleBitmapErrorListener(strTmp),
                        UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), strTmp,
                        updateMarketType(strTmp), chartWidth3, chartHeight3);
            }
        }
    }

    /**
     * Codes with other check results keep the typeParam that the page set.
     */
    private String updateMarketType(String code) {
        // The result becomes the market-type argument of send4StaticChart; for example, a check
        // result of 1 gives "&type=csistock".
        int type = CommonUtils.checkCodeValid(code);
        switch (type) {
            case 1:
                return "&type=csistock";
            case 2:
                return "&type=szstock";
            default:
                return typeParam;
        }
    }

    /**
     * The whole run holds the fragment's monitor, including the request calls, so scroll, sort and
     * timer-task code that takes the lock waits until it finishes.
     */
    public class SimpleRefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (SimpleQuoteListFragment.this) {
            // When commandType is "2", checkCodes compares the visible codes with the last
            // request: results[1] is passed to removeCurQuoteRequestTcp and results[0] to
            // sendCurQuoteRequestTcp. If results[0] is empty, the loading view is hidden on
            // mHandler.
            if (commandType.equals("2")) {
                List<String>[] results = checkCodes(visibleCodes, lastRequestedCodes);
                removeCurQuoteRequestTcp(results[1]);
                sendCurQuoteRequestTcp(results[0]);
                if (results[0].isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisibility(false);
                        }
                    });
                }
                lastRequestedCodes.clear();
                lastRequestedCodes.addAll(visibleCodes);
            } else {
                // For any other commandType, every visible code is sent again and nothing is
                // removed first.
                sendCurQuoteRequestTcp(visibleCodes);
                lastRequestedCodes.clear();
                lastRequestedCodes.addAll(visibleCodes);
            }
            // Charts refresh on a timer only when the static viewMode and this instance's
            // chartEnabled are both true; otherwise the next refresh run cancels any running task.
            if (viewMode && chartEnabled) {
                if (!refreshTaskScheduled) {
                    // re-request the static charts every two minutes
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The snapshot is taken under the lock and the chart requests are sent
                            // outside it, so the network calls do not hold the monitor.
                            List<String> snapshot;
                            synchronized (SimpleQuoteListFragment.this) {
                                snapshot = new ArrayList<String>(visibleCodes);
                            }
                            sendRequest4StaticChart(snapshot);
                        }
                    };
                    // A page shown again after onDestroy needs a new timer; a late reply starts none.
                    if (timer == null && isAdded()) {
                        timer = new Timer();
                    }
                    if (timer != null) {
                        // A delay of 0 makes the first chart request run straight away.
                        timer.schedule(refreshTask, 0, 120000);
                        refreshTaskScheduled = true;
                    }
                }
            } else {
                cancelTimer();
            }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops the chart task; showing it again does not restart the task here,
        // since only a later refresh thread run does that.
        if (!isVisibleToUser) {
            cancelTimer();
        }
    }

    /**
     * Replaces resultMap with a fresh QuoteData for each given code; a null or empty list leaves
     * resultMap as it was, and codeFields is never touched.
     */
    public void structureDataForSort(List<String> componentCodes) {
        if (componentCodes != null) {
            if (componentCodes.size() != 0) {
                if (null != resultMap) {
                    resultMap.clear();
                }
                for (int i = 0; i < componentCodes.size(); i++) {
                    String tmpCode = componentCodes.get(i);
                    QuoteData rData = new QuoteData(tmpCode);
                    resultMap.put(tmpCode, rData);
                }
            }
        }
    }

    /**
     * Updates resultMap and codeFields from the difference between the two lists. For example,
     * with old [A, B] and new [B, C], C gets a new QuoteData and fieldList and, in chart mode, a
     * chart request; A is removed; B keeps its existing QuoteData.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes) {
        if (codeFields == null || resultMap == null) {
            return;
        }
        // An empty or null new list clears both maps.
        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
        } else {
            // With no previous list both maps are rebuilt, and this branch sends no chart request;
            // every code maps to the same fieldList object.
            if (oldCodes.size() == 0) {
                codeFields.clear();
                resultMap.clear();
                for (int i = 0; i < newCodes.size(); i++) {
                    String tmpCode = newCodes.get(i);
                    codeFields.put(tmpCode, fieldList);

                    QuoteData rData = new QuoteData(tmpCode);
                    resultMap.put(tmpCode, rData);
                }
            } else {
                List<String> newlyAddedCodes = new ArrayList<String>();
                for (int i = 0; i < newCodes.size(); i++) {
                    String tmpCode = newCodes.get(i);
                    if (!oldCodes.contains(tmpCode)) {
                        newlyAddedCodes.add(tmpCode);
                        QuoteData rData = new QuoteData(tmpCode);
                        resultMap.put(tmpCode, rData);

                        codeFields.put(tmpCode, fieldList);
                    }
                }

                // Only codes that were not in the old list get a chart request here.
                if (viewMode && chartEnabled) {
                    sendRequest4StaticChart(newlyAddedCodes);
                }

                for (int i = 0; i < oldCodes.size(); i++) {
                    String code = oldCodes.get(i);
                    if (!newCodes.contains(code)) {
                        resultMap.remove(code);
                        codeFields.remove(code);
                    }
                }
            }
        }
    }
}
