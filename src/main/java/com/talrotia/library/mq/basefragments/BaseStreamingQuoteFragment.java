/*
 * Streams quotes for a sortable list and subscribes only the codes near the screen. currentCodes
 * holds the window wanted now and previousCodes the one last sent; both are guarded by
 * synchronizing on the fragment. handleSortStruct replaces codes when the reply matches the latest
 * sort request. It then rebuilds resultMap and codeFields through structureData, updates the
 * adapter on the handler, and starts a QuoteRequestThread. That thread subscribes the window, as a
 * diff against previousCodes in SS streaming mode or as the full window otherwise. In static chart
 * mode it also fetches charts, every 120 s while streaming and once when not. Quote updates reach
 * setReturnData through quoteDataListener or handleQuoteStruct. The chart timer task is cancelled
 * on pause, on hide and on destroy.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import app.url.UrlRequest;
import app.market.global.UsMarketUtils;
import app.quote2.QuoteData;
import screen.ScreenRefresher;
import sort.SortResult;
import app.url.DomainUrl;
import watchlist.BaseListAdapter;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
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

public abstract class BaseStreamingQuoteFragment extends QuoteRefreshFragment implements OnScrollListener {
    /**
     * Static, so setViewMode switches chart mode for every instance at once.
     */
    protected static boolean staticChartMode;
    protected AbsListView listView;

    /**
     * The code window wanted now; scroll, sort and first-load paths rewrite it, and the worker
     * threads read it, all under the fragment's lock.
     */
    public List<String> currentCodes = new ArrayList<String>();
    /**
     * Snapshot of the window after the last subscription, which checkCodes diffs against.
     */
    public List<String> previousCodes = new ArrayList<String>();
    public Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
    protected Timer refreshTimer = new Timer();
    protected boolean staticChartEnabled = true;
    public BaseListAdapter adapter;
    protected int chartWidth, chartHeight;
    /**
     * True while refreshTask is scheduled, so QuoteRequestThread never schedules a second
     * repeating chart task.
     */
    protected boolean timerRunning;
    protected TimerTask refreshTask;
    /**
     * Null until a page assigns it, so resolveMarketType returns null for other codes until then.
     */
    public String typeParam;
    /**
     * Sequence number of the latest sort request; -1 before any request, and handleSortStruct
     * ignores replies that carry any other number.
     */
    public int sortSeqNo = -1;
    public RefreshContentLibFragment.RefreshCallback quoteDataListener = new RefreshContentLibFragment.RefreshCallback() {

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // Applies the same filter as handleQuoteStruct. It is the only place in this class
            // that clears isNeedRefresh and posts redraw message 2, so it also sends any flag left
            // set by handleQuoteStruct or handleSortStruct.
            if (quoteQueue.size() > 0) {
                List<QuoteStruct> quotes = quoteQueue.getQueue();
                for (QuoteStruct quote : quotes) {
                    String code = quote.getCode();
                    Map<String, Object> fieldValueMap = quote.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData data = (QuoteData) resultMap.get(code);
                        if (data != null) {
                            setReturnData(code, data, fieldValueMap);
                            isNeedRefresh = true;
                        }
                    }
                }
            }
            if (isNeedRefresh) {
                isNeedRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] strings) {
            // Passes the string array as the message object under what = 7859631 for mHandler to
            // handle.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, strings));
        }

        @Override
        public void errorResponse() {

        }
    };

    /**
     * Only results 1 and 2 have their own type. Any other result uses the typeParam that the page
     * set.
     */
    private String resolveMarketType(String code) {
        // checkCodeValid decides the type suffix added to each chart request.
        switch (CommonUtils.checkCodeValid(code)) {
            case 1:
                return "&type=csistock";
            case 2:
                return "&type=szstock";
            default:
                return typeParam;
        }
    }

    public static void setViewMode(int mode) {
        if (mode == 1) {
            staticChartMode = true;
        } else {
            staticChartMode = false;
        }
    }

    public BaseStreamingQuoteFragment() {
        super();
        chartWidth = CommonUtils.screenHeight / 3;
        chartHeight = chartWidth / 5 * 3;
    }

    /**
     * Cancels only the task and keeps the Timer. Clearing timerRunning lets the next
     * QuoteRequestThread schedule a fresh task on the same timer.
     */
    public void cancelTimer() {
        synchronized (this) {
            if (refreshTask != null) {
                refreshTask.cancel();
                timerRunning = false;
            }
        }
    }

    /**
     * Updates the quote data in the list.
     *
     * @param quote           - A quote returned by the stream.
     * @param codeFieldRefMap - unused.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> codeFieldRefMap) {
        // Sets isNeedRefresh but sends no message itself; the redraw is left to whichever path
        // next consumes the flag.
        String code = quote.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> fieldValueMap = quote.getFieldValueMap();
            if (codes.contains(code)) {
                QuoteData data = (QuoteData) resultMap.get(code);
                if (data != null) {
                    setReturnData(code, data, fieldValueMap);
                    isNeedRefresh = true;


                }
            }
            // Code "US" carrying field "302" updates the shared trade status and posts message
            // 11113, whether or not "US" is in the list.
            if ("US".equals(code) && fieldValueMap.containsKey("302")) {//us
                UsMarketUtils.setTradeStatus(QuoteUtils.getStringFromMap(fieldValueMap, "302"));
                mHandler.sendEmptyMessage(11113);
            }

        }
    }

    @Override
    public void handleSortStruct(SortResult sort, HashMap<String, Object> codeFieldRefMap) {
        super.handleSortStruct(sort, codeFieldRefMap);
        // Old codes are copied before codes is replaced, so structureData can compare them. For
        // example, old [A,B,C] and new [B,C,D] add D and drop A.
        if (sortSeqNo == sort.getSeqNo()) {
            List<String> tmpList = new ArrayList<String>();
            if (this.codes != null) {
                tmpList.addAll(this.codes);
                this.codes.clear();
                if (sort.getList() != null) {
                    this.codes.addAll(sort.getList());
                }
            }
            structureData(sort.getList(), tmpList);

            // Runs on the handler's thread because the adapter is a view component.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateAdapterCodes(codes);
                }
            });

            // An empty result hides loading, unsubscribes everything still in currentCodes and
            // clears both lists, so the next window is treated as all new.
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                synchronized (this) {
                    if (currentCodes.size() > 0) {
                        removeCurQuoteRequestTcp(currentCodes);
                        currentCodes.clear();
                        previousCodes.clear();
                    }
                }
            } else {
                // Otherwise the window becomes the codes around the current scroll position, and a
                // thread subscribes them.
                List<String> listWithCache = QuoteUtils.getTempListWithCache(listView, codes);
                synchronized (this) {
                    currentCodes.clear();
                    currentCodes.addAll(listWithCache);
                }
                QuoteRequestThread quoteRequestThread = new QuoteRequestThread();
                quoteRequestThread.start();
            }
        }
    }


    @Override
    public boolean isAllStreaming() {
        // Just reports isStreaming, so this fragment counts as all-streaming exactly when
        // streaming is on.
        return isStreaming;
    }

    protected void notifyImage() {
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the Timer itself; QuoteRequestThread makes a new one only if the fragment is
        // added again.
        synchronized (this) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // CommonUtils.isScrolling is a shared flag; reaching idle clears it and asks
        // ScreenRefresher to redraw.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The window is capped at 20 codes when streaming and 50 otherwise. A streaming list
            // of 30 codes re-subscribes on each idle, while one of 15 does nothing here.
            int streaming_limit = isStreaming ? 20 : 50;
            if (codes.size() > streaming_limit) {
                synchronized (this) {
                    currentCodes.clear();
                    // The reference is replaced under the lock, so threads that copy currentCodes
                    // under the same lock see either the old list or the new one.
                    currentCodes = QuoteUtils.getTempListWithCache(view, codes);
                }

                // Cancelling first lets the new thread schedule a chart task for the new window.
                cancelTimer();

                QuoteRequestThread quoteRequestThread = new QuoteRequestThread();
                quoteRequestThread.start();
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) return false;
        // Only MyListViewItemNoMove can report being at the top. Other list types are always
        // scrolled to row 0 and return true; a list already at the top returns false.
        boolean atTop = false;
        if (listView instanceof MyListViewItemNoMove) {
            atTop = ((MyListViewItemNoMove) listView).isTop();
        }
        if (!atTop) {
            listView.setSelection(0);
            return true;
        } else {
            return false;
        }
    }

    public void sendFirstListData() {
        int streaming_limit = isStreaming ? 20 : 50;
        synchronized (this) {
            currentCodes.clear();
            // Uses the same cap as scrolling: with streaming on and 100 codes, only 20 around the
            // list position are sent; with 12 codes, all are sent.
            if (codes.size() > streaming_limit) {
                currentCodes = QuoteUtils.getTempListWithCache(listView, codes, streaming_limit);
            } else {
                currentCodes.addAll(codes);
            }
        }
        QuoteRequestThread quoteRequestThread = new QuoteRequestThread();
        quoteRequestThread.start();
    }

    protected class StreamChartImageListener implements Response.Listener<Bitmap> {
        protected String code;

        public StreamChartImageListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, new BitmapDrawable(bitmap));
                notifyImage();
            }
        }

    }

    protected class StreamChartErrorListener implements Response.ErrorListener {
        String code;

        public StreamChartErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, null);
                notifyImage();
            }
        }
    }

    /**
     * Updates the adapter of the list with the given codes.
     */
    protected void updateAdapterCodes(List<String> codes) {
        if (adapter != null) {
            adapter.setList(codes);
        }
    }

    public void sendRequest4StaticChart(List<String> currentCodes) {
        List<String> codes;
        synchronized (this) {
            // Copied under the lock because the timer thread, scroll handling and sort replies can
            // all change the list. Replies then arrive on the request library's callback thread.
            codes = new ArrayList<String>(currentCodes);
        }
        int len = codes.size();
        for (int i = 0; i < len; i++) {
            String code = codes.get(i);
            // Code "HSIS.AOI" never gets a chart request.
            if ("HSIS.AOI".equals(code)) {
                continue;
            }

            RequestCommand.send4StaticChart(new StreamChartImageListener(code), new StreamChartErrorListener(code), UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), code, resolveMarketType(code), chartWidth, chartHeight);
        }
    }

    /**
     * Empty hook; subclasses subscribe the given codes.
     */
    public void sendCurQuoteRequestTcp(List<String> currentCodes) {
    }

    public void removeCurQuoteRequestTcp(List<String> removeCodes) {
    }

    public int sendSortRequest(String marketType, String language, String sortBy, String sortType, int start, int end, String businessArea, String sector, String continuingType, boolean cancel) {
        try {
            // The previous sequence number is passed in and the returned one kept. If the send
            // throws, sortSeqNo keeps its old value and that value is returned.
            sortSeqNo = RequestCommand.sendSortRequestTcp(marketType, sortSeqNo, commandType, language, sortBy, sortType, start, end, businessArea, sector, continuingType, cancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortSeqNo;
    }

    public class QuoteRequestThread extends Thread {
        @Override
        public void run() {
            super.run();
            // In SS streaming mode only the difference is sent: from how the result is used, index
            // 1 holds codes to unsubscribe and index 0 codes to subscribe. Unsubscribing runs
            // first.
            if (isStreaming && SettingLibHelper.updateType == SettingLibHelper.SS) {
                List<String>[] sortCodes;
                synchronized (BaseStreamingQuoteFragment.this) {
                    sortCodes = checkCodes(currentCodes, previousCodes);
                }
                removeCurQuoteRequestTcp(sortCodes[1]);
                sendCurQuoteRequestTcp(sortCodes[0]);
                // Nothing new to subscribe means no data reply will hide the loading view, so it
                // is hidden here on the handler.
                if (sortCodes[0].size() == 0) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setLoadingVisibility(false);
                        }
                    });
                }
                // Records the window just handled so the next diff starts from it.
                synchronized (BaseStreamingQuoteFragment.this) {
                    previousCodes.clear();
                    previousCodes.addAll(currentCodes);
                }
            } else {
                List<String> codesToSend;
                synchronized (BaseStreamingQuoteFragment.this) {
                    // Outside SS streaming, the whole window is sent every time.
                    codesToSend = new ArrayList<String>(currentCodes);
                }
                sendCurQuoteRequestTcp(codesToSend);

                synchronized (BaseStreamingQuoteFragment.this) {
                    previousCodes.clear();
                    previousCodes.addAll(currentCodes);
                }
            }

            if (staticChartMode && staticChartEnabled) {
                if (isStreaming) {
                    synchronized (BaseStreamingQuoteFragment.this) {
                        // While streaming, a single repeating task starting at once refetches
                        // charts every 120000 ms for whatever currentCodes holds when it runs.
                        if (!timerRunning) {
                            refreshTask = new TimerTask() {
                                @Override
                                public void run() {
                                    sendRequest4StaticChart(currentCodes);
                                }
                            };
                            // A page shown again after onDestroy needs a new timer; a late reply starts none.
                            if (refreshTimer == null && isAdded()) {
                                refreshTimer = new Timer();
                            }
                            if (refreshTimer != null) {
                                refreshTimer.schedule(refreshTask, 0, 120000L);
                                timerRunning = true;
                            }
                        }
                    }
                } else {
                    // When not streaming, charts are fetched just once per thread run.
                    sendRequest4StaticChart(currentCodes);
                }
            } else {
                // Leaving chart mode stops the repeating task.
                cancelTimer();
            }

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops chart refreshes; showing it again restarts nothing until the next
        // QuoteRequestThread.
        if (!isVisibleToUser) {
            cancelTimer();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void setSwipeToListView(PullToRefreshLayout mPullToRefreshLayout) {
        // Other list types are left without a swipe link.
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(mPullToRefreshLayout);

        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(mPullToRefreshLayout);
        }
    }

    /**
     * @param newCodes - if newCodes is null or newCodes size is 0 - removes all codes from the list
     * @param oldCodes - if newCodes is not 0 and oldCodes is not 0, then codes that are not in newCodes will
     *                 be removed from the list of codes to be refreshed.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes) {
        // Does nothing unless both maps exist. Every code is mapped to the same fieldList.
        if (codeFields == null || resultMap == null) return;
        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            return;
        }

        int oldSize = oldCodes.size();
        // With no old codes, both maps are rebuilt from newCodes alone.
        if (oldSize == 0) {
            codeFields.clear();
            resultMap.clear();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                codeFields.put(code, fieldList);
                resultMap.put(code, new QuoteData(code));
            }
        } else {
            //Append

            List<String> addCodes = new ArrayList<String>();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                if (!oldCodes.contains(code)) {
                    addCodes.add(code);
                    resultMap.put(code, new QuoteData(code));
                    codeFields.put(code, fieldList);
                }
            }
            // Only newly added codes get charts here; codes kept from before keep their cached
            // images.
            if (staticChartMode && staticChartEnabled)
                sendRequest4StaticChart(addCodes);

            //Delete
            for (int i = 0; i < oldCodes.size(); i++) {
                String code = oldCodes.get(i);
                if (!newCodes.contains(code)) {
                    resultMap.remove(code);
                    codeFields.remove(code);
                }
            }
        }
    }

    public void structureDataForSort(List<String> codes) {
        // Null or empty input leaves resultMap untouched. Unlike structureData, this leaves
        // codeFields unchanged.
        if (codes == null || codes.size() == 0) return;
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            QuoteData data = new QuoteData(code);
            resultMap.put(code, data);
        }
    }

    /**
     * Called for each accepted update, on the thread that delivered it; implementations copy the
     * field values into data.
     */
    public abstract void setReturnData(String code, QuoteData data, Map<String, Object> fieldTypes);
}
