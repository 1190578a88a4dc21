/*
 * Keeps a quote list in sync with sort replies and quote pushes, subscribes only the rows on
 * screen, and in chart view mode loads intraday chart bitmaps into imageCache2. A matching sort
 * reply rebuilds resultMap and codeFields, updates the adapter on mHandler, recomputes
 * visibleCodes and starts a ViewModeRefreshThread; sendFirstListData starts the same thread for
 * the first page. The thread works on a copy of visibleCodes taken through copyVisibleCodes. It
 * sends quote requests and, when charts are on, either requests them once (not streaming) or
 * schedules a repeating TimerTask (streaming). Pushes arrive one at a time through
 * handleQuoteStruct or in batches through quoteListener, and both pass them to the abstract
 * setReturnData.
 */
package com.talrotia.library.marketquote.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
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

import app.url.UrlRequest;
import app.market.UsMarketStatusHelper;

import app.quote2.QuoteData;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;


import watchlist.BaseListAdapter;

import sort.SortResult;

import screen.ScreenRefresher;

public abstract class ViewModeQuoteListFragment extends BaseQuoteFragment implements AbsListView.OnScrollListener {
    /**
     * visibleCodes is replaced or cleared under the fragment's monitor, and other threads read it
     * only through copyVisibleCodes.
     */
    public List<String> visibleCodes, lastRequestedCodes;
    public AbsListView listView2;
    public Map<String, Drawable> imageCache2;
    public Timer timer;
    public TimerTask refreshTask;
    public boolean refreshTaskScheduled;
    /**
     * Static, so setViewMode affects every instance at once.
     */
    public static boolean viewMode;
    public int chartWidth2, chartHeight2;
    public boolean chartEnabled;
    public String typeParam;
    /**
     * Stays -1 until the first sendSortRequest; only a sort reply carrying this number is applied.
     */
    public int sortSeqNo = -1;
    public BaseListAdapter adapter;

    /**
     * Chart size follows from CommonUtils.screenWidth with integer division, so truncation happens before
     * the final multiply. For example, 1000 gives a width of 333 and a height of 333 / 5 * 3 =
     * 198, not 199.8.
     */
    public ViewModeQuoteListFragment() {
        super();
        visibleCodes = new ArrayList<String>();
        lastRequestedCodes = new ArrayList<String>();
        imageCache2 = new HashMap<String, Drawable>();
        timer = new Timer();
        chartEnabled = true;
        chartWidth2 = CommonUtils.screenWidth / 3;
        chartHeight2 = CommonUtils.screenWidth / 3 / 5 * 3;
    }

    /**
     * An index of 1 enables chart mode; any other value disables it.
     */
    public static void setViewMode(int index) {
        if (index == 1) {
            viewMode = true;
        } else {
            viewMode = false;
        }
    }

    /**
     * Cancels only the task and clears refreshTaskScheduled, so the timer survives and a later
     * refresh run can schedule a new TimerTask.
     */
    public void cancelTimer() {
        synchronized (this) {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTaskScheduled = false;
            }
        }
    }

    /**
     * Returns a snapshot taken under the lock, so the refresh thread and timer task can send
     * requests from a list that cannot change under them without holding the monitor during
     * network calls.
     */
    private List<String> copyVisibleCodes() {
        synchronized (this) {
            return new ArrayList<String>(visibleCodes);
        }
    }

    @Override
    public boolean isAllStreaming() {
        // Reports the base class's isStreaming flag.
        return isStreaming;
    }

    public abstract void setReturnData(String code, QuoteData quoteData, Map<String, Object> map);

    /**
     * Message 2 is also what quoteListener sends after a batch, so chart loads and quote pushes
     * redraw through the same handler path.
     */
    public void notifyImage() {
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The chart task stops while paused; the timer is kept for reuse.
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            // The task is cancelled before the timer, while holding the same monitor the refresh
            // thread uses when it schedules, so no task can be scheduled between the two steps.
            cancelTimer();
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
     * Binds one chart reply to its code; a null or empty code is ignored and nothing is cached.
     */
    public class ViewModeBitmapListener implements Response.Listener<Bitmap> {
        public String code;

        public ViewModeBitmapListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code)) {
                imageCache2.put(code, new BitmapDrawable(response));
                notifyImage();
            }
        }
    }

    public class ViewModeBitmapErrorListener implements Response.ErrorListener {
        public String code;

        public ViewModeBitmapErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (!TextUtils.isEmpty(code)) {
                // A null entry marks the failed code, and the list is still told to redraw.
                imageCache2.put(code, null);
                notifyImage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // The shared CommonUtils.isScrolling flag is set for touch scroll and fling and cleared on
        // idle, and idle also triggers ScreenRefresher.refreshScreen.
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
            // A stopped scroll recomputes the visible rows only when the list is longer than the
            // limit: 20 while streaming, 50 otherwise. For example, 30 codes trigger a refresh
            // when streaming but not when not streaming.
            int num = 50;
            if (isStreaming) {
                num = 20;
            }

            if (codes.size() > num) {
                synchronized (this) {
                    visibleCodes.clear();
                    visibleCodes = QuoteUtils.getTempListWithCache(view, codes);
                }
                // The chart task is cancelled so the thread reschedules it with zero delay for the
                // new rows.
                cancelTimer();
                new ViewModeRefreshThread().start();
            }
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> extraMap) {
        // A push is applied only when its code is non-empty, is in codes, and already has a
        // QuoteData in resultMap.
        String code = quoteStruct.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> map = quoteStruct.getFieldValueMap();
            if (codes.contains(code)) {
                QuoteData quoteData = (QuoteData) resultMap.get(code);
                if (quoteData != null) {
                    setReturnData(code, quoteData, map);
                    isNeedRefresh = true;
                }
            }
            // A push for the code "US" whose map holds a non-null field "302" updates
            // UsMarketStatusHelper and sends message 11113, whether or not "US" is in codes.
            if ("US".equals(code) && map.containsKey("302")) {
                if (map.get("302") != null) {
                    UsMarketStatusHelper.setUsMarketStatus(QuoteUtils.getStringFromMap(map, "302"));
                    mHandler.sendEmptyMessage(11113);
                }
            }
        }
    }

    public void setSwipeToListView(PullToRefreshLayout swipe) {
        if (listView2 instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView2).setSwipe(swipe);
        } else if (listView2 instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView2).setSwipe(swipe);
        }
    }

    /**
     * @return true 表示已经处理回到顶部的工作 </br>
     * false 表示没有处理 , 需要父类处理
     */
    public boolean refreshChildAndScrollTop() {
        // Without a list nothing can be scrolled, so false is returned.
        if (listView2 == null) {
            return false;
        }

        // When the list reports that it is already at the top, no scroll happens here and false is
        // returned.
        if (listView2 instanceof MyListViewItemNoMove) {
            if (((MyListViewItemNoMove) listView2).isTop()) {
                return false;
            }
        }
        listView2.setSelection(0);
        return true;
    }

    @Override
    public void handleSortStruct(SortResult sortResponse, HashMap<String, Object> extraMap) {
        super.handleSortStruct(sortResponse, extraMap);
        // Replies to older requests stop after the base class call; for example, with sortSeqNo at
        // 7, a reply numbered 6 changes nothing here.
        if (sortSeqNo == sortResponse.getSeqNo()) {
            // The old codes are copied before codes is cleared so structureData can compare the
            // two lists; if codes is null, oldCodes is empty and every code counts as new.
            List<String> oldCodes = new ArrayList<String>();
            if (codes != null) {
                oldCodes.addAll(codes);
                this.codes.clear();
                if (sortResponse.getList() != null) {
                    this.codes.addAll(sortResponse.getList());
                }
            }
            structureData(sortResponse.getList(), oldCodes);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateAdapterCodes(codes);
                }
            });

            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                // The removal hook gets a copy made before visibleCodes is cleared, so it still
                // receives the rows that were shown.
                if (visibleCodes.size() > 0) {
                    removeCurQuoteRequestTcp(copyVisibleCodes());
                    synchronized (this) {
                        visibleCodes.clear();
                    }
                    lastRequestedCodes.clear();
                }
            } else {
                // For a non-empty result, the visible rows are recomputed from listView2 before
                // the refresh thread sends requests for them.
                List<String> tempList = QuoteUtils.getTempListWithCache(listView2, codes);
                synchronized (this) {
                    visibleCodes.clear();
                    visibleCodes.addAll(tempList);
                }
                new ViewModeRefreshThread().start();
            }
        }
    }

    public void updateAdapterCodes(List<String> newCodes) {
        if (adapter != null) {
            adapter.setList(newCodes);
        }
    }

    /**
     * Sends the current sortSeqNo and stores the new number that is returned, with isHk6 passed
     * through. If the call throws, the old number is kept and returned, so earlier replies still
     * match.
     */
    public int sendSortRequest(String category, String filter, String reqType, String path,
                                  int start, int limit, String sortingField, String ascending, String EXTRA_SP_FIELDS,boolean isHk6) {
        try {
            sortSeqNo = RequestCommand.sendSortRequestTcp(category, sortSeqNo,
                    commandType, filter, reqType, path, start, limit, sortingField, ascending, EXTRA_SP_FIELDS,isHk6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortSeqNo;
    }

    /**
     * Empty here, so calls from this class do nothing unless a subclass overrides it; the same
     * holds for sendCurQuoteRequestTcp.
     */
    public void removeCurQuoteRequestTcp(List<String> tmpCodes) {
    }

    public void sendCurQuoteRequestTcp(List<String> codes) {
    }

    /**
     * Iterates over a copy of the given list and sends one chart request per code, sized
     * chartWidth2 by chartHeight2, each with its own listener pair; "HSIS.AOI" is skipped.
     */
    public void sendRequest4StaticChart(List<String> staticCodes) {
        List<String> newlyAddedCodes = new ArrayList<String>(staticCodes);
        int len = newlyAddedCodes.size();
        for (int i = 0; i < len; i++) {
            String strTmp = newlyAddedCodes.get(i);
            if (!"HSIS.AOI".equals(strTmp)) {
                RequestCommand.send4StaticChart(new ViewModeBitmapListener(strTmp),
                        new ViewModeBitmapErrorListener(strTmp),
                        UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), strTmp,
                        updateMarketType(strTmp), chartWidth2, chartHeight2);
            }
        }
    }

    /**
     * Only check results 1 and 2 have their own type. Any other code keeps the typeParam that the
     * page set.
     */
    public final String updateMarketType(String code) {
        // The returned string is the market-type argument for send4StaticChart; for example, a
        // check result of 2 gives "&type=szstock".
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
     * Takes one snapshot of visibleCodes at the start and uses it for every step, so codes that
     * change while it runs are handled by the next run.
     */
    public class ViewModeRefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            List<String> current = copyVisibleCodes();
            // While streaming with updateType equal to SettingLibHelper.SS, checkCodes compares
            // the snapshot with the last request: results[1] goes to the removal hook and
            // results[0] to the send hook. If results[0] is empty, the loading view is hidden on
            // mHandler. In every other case all visible codes are sent again.
            if (isStreaming && SettingLibHelper.updateType == SettingLibHelper.SS) {
                List<String>[] results = checkCodes(current, lastRequestedCodes);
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
                lastRequestedCodes.addAll(current);
            } else {
                sendCurQuoteRequestTcp(current);
                lastRequestedCodes.clear();
                lastRequestedCodes.addAll(current);
            }
            // When not streaming, charts are requested once for the snapshot on every refresh run
            // and no timer is used. When streaming, a repeating task is scheduled under the
            // monitor unless one is already running.
            if (viewMode && chartEnabled) {
                if (!isStreaming) {
                    sendRequest4StaticChart(current);
                } else {
                    synchronized (ViewModeQuoteListFragment.this) {
                        if (!refreshTaskScheduled) {
                            // re-request the static charts every two minutes while streaming
                            refreshTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Each run takes a fresh snapshot, so rows scrolled into view
                                    // get charts on the next cycle.
                                    sendRequest4StaticChart(copyVisibleCodes());
                                }
                            };
                            // A delay of 0 makes the first chart request immediate; after that it repeats
                            // every 120000 ms.
                            // A page shown again after onDestroy needs a new timer; a late reply starts none.
                            if (timer == null && isAdded()) {
                                timer = new Timer();
                            }
                            if (timer != null) {
                                timer.schedule(refreshTask, 0, 120000);
                                refreshTaskScheduled = true;
                            }
                        }
                    }
                }
            } else {
                // With chart mode or charts off, any running chart task is stopped.
                cancelTimer();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops the chart task; only a later refresh run schedules it again.
        if (!isVisibleToUser) {
            cancelTimer();
        }
    }

    /**
     * Sets up the first subscription: more codes than the limit (20 while streaming, 50 otherwise)
     * go through getTempListWithCache with that limit, and otherwise every code is copied. For
     * example, 35 codes while streaming are cut down by the helper, and 35 codes when not
     * streaming are all subscribed.
     */
    public void sendFirstListData() {
        int num = 50;
        if (isStreaming) {
            num = 20;
        }
        synchronized (this) {
            visibleCodes.clear();
            if (codes.size() > num) {
                visibleCodes = QuoteUtils.getTempListWithCache(listView2, codes, num);
            } else {
                visibleCodes.addAll(codes);
            }
        }
        new ViewModeRefreshThread().start();
    }

    /**
     * Gives each code in the list a fresh QuoteData in a cleared resultMap; a null or empty list
     * changes nothing, and codeFields is left alone.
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
     * Brings resultMap and codeFields in line with the new list. For example, with old [A, B] and
     * new [B, C], C is added with a new QuoteData and, in chart mode, gets a chart request; A is
     * removed; B keeps its data.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes) {
        if (codeFields == null || resultMap == null) {
            return;
        }
        // A null or empty new list empties both maps.
        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
        } else {
            // Without an old list both maps are rebuilt with the same fieldList for every code,
            // and this branch requests no charts.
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

    /**
     * Applies a whole QuoteQueue batch with the same checks as handleQuoteStruct, then sends a
     * single message 2 if any row changed. For example, a queue of three structs where two match
     * calls setReturnData twice but sends only one message.
     */
    public final RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {
        public void handleQuoteData(final QuoteQueue mQuoteQueue) {
            if (mQuoteQueue.size() > 0) {
                List<QuoteStruct> mQuoteList = mQuoteQueue.getQueue();
                for (QuoteStruct mQuoteStruct : mQuoteList) {
                    String code = mQuoteStruct.getCode();
                    Map<String, Object> map = mQuoteStruct.getFieldValueMap();
                    if (!TextUtils.isEmpty(code)) {
                        if (codes.contains(code)) {
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                ViewModeQuoteListFragment.this.setReturnData(code, quoteData, map);
                                isNeedRefresh = true;
                            }
                        }
                    }
                }
            }
            // The flag is checked even for an empty queue, so a change that handleQuoteStruct
            // flagged earlier is also redrawn here and then reset.
            if (isNeedRefresh) {
                isNeedRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        public void handleTime(final String[] array) {
            // Passes the array on to mHandler as the object of message 7859631.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, array));
        }

        // Errors are ignored; the list keeps its current data.
        public void errorResponse() {
        }
    };
}
