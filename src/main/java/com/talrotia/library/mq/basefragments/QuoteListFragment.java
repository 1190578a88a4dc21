/*
 * Keeps a scrolling quote list in step with a server-sorted list of codes. A sort reply whose
 * sequence number matches sortSeqNo replaces codes, rebuilds resultMap and codeFields through
 * structureData, and gives the list to the adapter on the main thread. It then starts a
 * SendRequestThread, which subscribes the codes chosen for the list view's current position. When
 * commandType is "2" that thread sends only the difference from what was sent before. In grid mode
 * with charts on, it also schedules a timer task that fetches one chart image per current code
 * into imageCache. Updates to curCodes and lastCodes are made while holding the fragment's
 * monitor, and the chart task is cancelled on pause, when the page is hidden and on destroy.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import app.url.UrlRequest;
import app.url.DomainUrl;
import watchlist.BaseListAdapter;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import sort.SortResult;
import app.quote2.QuoteData;
import screen.ScreenRefresher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * gridMode is static, so setViewMode changes it for every instance at once; grid mode together
 * with chartEnabled is what turns chart image requests on.
 */
public abstract class QuoteListFragment extends QuoteRefreshFragment implements AbsListView.OnScrollListener { protected static boolean gridMode = false;
    /**
     * Codes wanted for the current scroll position; SendRequestThread diffs them against
     * lastCodes.
     */
    public List<String> curCodes = new ArrayList<String>();
    /**
     * What the last SendRequestThread run subscribed, kept as a copy of curCodes.
     */
    public List<String> lastCodes = new ArrayList<String>();
    /**
     * A null value records a failed fetch, so a key mapped to null differs from a code that was
     * never fetched.
     */
    public Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
    /**
     * Type fragment used for chart requests when updateRequestType does not recognise the code.
     */
    public String typeParam;
    /**
     * Keeps SendRequestThread from scheduling the chart task twice; only cancelTimer clears it.
     */
    protected boolean timerStarted;
    /**
     * Set to null in onDestroy and recreated in SendRequestThread while the fragment is added.
     */
    protected Timer timer = new Timer();
    protected TimerTask refreshTask;
    protected AbsListView listView;
    protected boolean chartEnabled = true;
    /**
     * Integer arithmetic when the instance is created: a screenHeight of 1920 gives a width of 640
     * and a height of 640 / 5 * 3 = 384; the division comes first, so a width of 641 also gives
     * 384.
     */
    protected int chartWidth = CommonUtils.screenHeight / 3, chartHeight = chartWidth / 5 * 3;
    /**
     * Stays -1 until the first sendSortRequest; handleSortStruct ignores replies with any other
     * sequence number, so replies to older sort requests are dropped.
     */
    public int sortSeqNo = -1;
    public BaseListAdapter adapter;

    /**
     * Only a viewMode of 1 selects grid; any other value selects list.
     */
    public static void setViewMode(int viewMode) {
        if (viewMode == 1) {
            gridMode = true;
        } else {
            gridMode = false;
        }
    }

    /**
     * For any check result other than 1 or 2, the typeParam that the page set is used.
     */
    private String updateRequestType(String item) {
        int codeTypeProd = CommonUtils.checkCodeValid(item);
        switch (codeTypeProd) {
            case 1:
                return "&type=csistock";
            case 2:
                return "&type=szstock";
            default:
                return typeParam;
        }
    }

    /**
     * Stores a fetched chart under its code and asks for a redraw; a reply for an empty code is
     * dropped.
     */
    public class BitmapResponseListener implements Response.Listener<Bitmap> {
        protected String code;

        public BitmapResponseListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, new BitmapDrawable(response));
                notifyImage();
            }
        }
    }

    /**
     * Records the failure as a null entry and still asks for a redraw.
     */
    public class ImageErrorListener implements Response.ErrorListener {
        String code;

        public ImageErrorListener(String code) {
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
     * Rebuilds resultMap with a fresh QuoteData for each code and leaves codeFields alone; a null
     * or empty list returns before clearing, so the old entries stay.
     */
    public void structureDataForSort(List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            String code = list.get(i);
            QuoteData quoteData = new QuoteData(code);
            resultMap.put(code, quoteData);
        }
    }

    /**
     * Brings resultMap and codeFields in line with newCodes and keeps the existing QuoteData for
     * codes in both lists. Example: old [A, B] and new [B, C] add C, request C's chart in grid
     * mode, remove A, and leave B's data as it was.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes) {
        if (codeFields == null || resultMap == null) return; //防止空指针异常
        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            return;
        }
        //若oldCodes为0，即首次添加code，将所有newCodes都加入
        if (oldCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                // Every code maps to the same fieldList instance.
                codeFields.put(code, fieldList);
                QuoteData quoteData = new QuoteData(code);
                resultMap.put(code, quoteData);
            }
        } else {
            List<String> newAddedList = new ArrayList<String>(); //要加的code
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                if (!oldCodes.contains(code)) {
                    newAddedList.add(code);
                    QuoteData quoteData = new QuoteData(code);
                    resultMap.put(code, quoteData);
                    codeFields.put(code, fieldList);
                }
            }
            // Only newly added codes get a chart request here; codes kept from before are not
            // requested again.
            if (gridMode && chartEnabled) {
                sendRequest4StaticChart(newAddedList);
            }
            for (int i = 0; i < oldCodes.size(); i++) {
                String code = oldCodes.get(i);
                if (!newCodes.contains(code)) { //将删除项之外的code的请求保留
                    resultMap.remove(code);
                    codeFields.remove(code);
                }
            }
        }
    }

    /**
     * Returning true makes a pull-to-refresh in SS update mode close after a second without
     * sending a request.
     */
    @Override
    public boolean isAllStreaming() {
        return true;
    }


    /**
     * Called only for codes still in codes that already have a QuoteData, with the field values
     * pushed for that code.
     */
    public abstract void setReturnData(String code, QuoteData returnObject, Map<String, Object> fieldValueMap);

    /**
     * Pushes for empty codes or codes no longer in the sorted list are ignored, so rows that were
     * just removed do not come back. Setting isNeedRefresh makes DataRefreshTask post a UI update
     * once the batch is done.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap) {
        String code = qs.getCode();
        Map<String, Object> newMap = qs.getFieldValueMap();
        if (code == null || "".equals(code) || !codes.contains(code)) {
            return;
        }
        // The qualified name reaches the field, because the parameter named resultMap hides it.
        QuoteData returnObject = (QuoteData) QuoteListFragment.this.resultMap.get(code);
        if (returnObject != null) {
            setReturnData(code, returnObject, newMap);
            isNeedRefresh = true;
        }

    }

    /**
     * Asks the handler to redraw after a chart image arrived or failed.
     */
    protected void notifyImage() {
        mHandler.sendEmptyMessage(2);
    }


    /**
     * oldCodes is copied before codes is cleared, so structureData can compare against the
     * previous order.
     */
    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> resultMap) {
        super.handleSortStruct(sortResult, resultMap);
        if (sortSeqNo == sortResult.getSeqNo()) {
            List<String> oldCodes = new ArrayList<String>();
            if (codes != null) {
                oldCodes.addAll(codes);
                codes.clear();
                if (sortResult.getList() != null)
                    codes.addAll(sortResult.getList());
            }
            structureData(sortResult.getList(), oldCodes); //先在Map中计入
            // This runs on the data task's thread, so the adapter change is posted to the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateAdapterCodes(codes);
                }
            });

            // An empty result hides loading, forces a redraw and unsubscribes whatever is still
            // subscribed. Otherwise the codes chosen for the list view's position become curCodes
            // and a background thread sends the subscriptions.
            synchronized (this) {
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;
                if (curCodes.size() > 0) {
                    removeCurQuoteRequestTcp(curCodes);
                    curCodes.clear();
                    lastCodes.clear();
                }
            } else {
                List<String> list = QuoteUtils.getTempListWithCache(listView, codes);
                curCodes.clear();
                curCodes.addAll(list);
                new SendRequestThread().start();
            }
            }
        }

    }

    /**
     * Does nothing until adapter has been assigned.
     */
    protected void updateAdapterCodes(List<String> codes) {
        if (adapter != null) {
            adapter.setList(codes);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) {
            return false;
        }
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).isTop();
        }
        listView.setSelection(0);
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * CommonUtils.isScrolling is a global flag that is set while the list is dragged or flung and
     * cleared when it stops, and the screen is refreshed at that point. When scrolling stops with
     * more than 20 codes, the subscription set is recomputed for the new position and sent again;
     * with 20 or fewer it is left unchanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                CommonUtils.isScrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                CommonUtils.isScrolling = true;
                break;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && codes.size() > 20) {

            synchronized (this) {
                curCodes.clear();
                curCodes = QuoteUtils.getTempListWithCache(view, codes);
            }
            // Cancelling clears timerStarted, so the new thread schedules a fresh chart task that
            // runs at once for the new codes.
            cancelTimer();
            new SendRequestThread().start();

        }
    }

    /**
     * Holds the fragment's monitor for the whole update. With commandType "2", curCodes [B, C]
     * against lastCodes [A, B] unsubscribes A and subscribes C; any other commandType sends all of
     * curCodes again. Either way lastCodes then becomes a copy of curCodes.
     */
    public class SendRequestThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (QuoteListFragment.this) {
            if (commandType.equals("2")) {
                List<String>[] list = checkCodes(curCodes, lastCodes);
                removeCurQuoteRequestTcp(list[1]);
                sendCurQuoteRequestTcp(list[0]);
                // If nothing new was subscribed, the loading indicator is hidden here on the main
                // thread.
                if (list[0].isEmpty()) {
                    mHandler.post(() -> owner().setLoadingVisibility(false));
                }
                lastCodes.clear();
                lastCodes.addAll(curCodes);
            } else {
                sendCurQuoteRequestTcp(curCodes);
                lastCodes.clear();
                lastCodes.addAll(curCodes);
            }
            // In grid mode with charts on, the chart task is scheduled once; otherwise a running
            // chart task is cancelled.
            if (gridMode && chartEnabled) {
                if (!timerStarted) {
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendRequest4StaticChart(curCodes);
                        }
                    };
                    // First run is immediate, then every 2 * 60 * 1000 = 120000 ms. A page shown
                    // again after onDestroy needs a new timer; a late reply starts none.
                    if (timer == null && isAdded()) {
                        timer = new Timer();
                    }
                    if (timer != null) {
                        timer.schedule(refreshTask, 0, 2 * 60 * 1000);
                        timerStarted = true;
                    }
                }
                return;
            } else {
                cancelTimer();
            }
            }
        }

        private QuoteListFragment owner() {
            return QuoteListFragment.this;
        }
    }

    /**
     * Cancels only the task, so the Timer can be scheduled again; clearing timerStarted lets the
     * next SendRequestThread reschedule it.
     */
    public void cancelTimer() {
        synchronized (this) {
            if (refreshTask != null) {
                refreshTask.cancel();
                timerStarted = false;
            }
        }
    }

    /**
     * The previous sequence number is passed in, and the one returned is what handleSortStruct
     * matches. If sending throws, the old number is kept and returned.
     */
    public int sendSortRequest(String sortField, String orderby, String marketType, String subType, int startNo, int endNo, String addField1, String addField2, String addField3) {
        try {
            sortSeqNo = RequestCommand.sendSortRequestTcp(sortField, sortSeqNo, commandType, orderby, marketType, subType, startNo, endNo, addField1, addField2, addField3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortSeqNo;

    }

    /**
     * Does nothing here; SendRequestThread and handleSortStruct call this and
     * removeCurQuoteRequestTcp, so a subclass must override both for subscriptions to go out.
     */
    public void sendCurQuoteRequestTcp(List<String> codes) {
    }

    public void removeCurQuoteRequestTcp(List<String> codes) {
    }

    /**
     * Only these two list types take the swipe layout; any other list view is left unchanged.
     */
    protected void setSwipeToListView(PullToRefreshLayout swipe) {
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(swipe);
        }

    }

    /**
     * Works on a copy, because the timer thread calls this with curCodes while other threads clear
     * and replace that list. HSIS.AOI is skipped. Each request gets its own listeners, so each
     * reply is cached under its own code.
     */
    public void sendRequest4StaticChart(List<String> codes) {
        List<String> list = new ArrayList<String>(codes);
        for (int i = 0, len = list.size(); i < len; i++) {
            String code = list.get(i);
            if ("HSIS.AOI".equals(code)) continue;

            // typeParam is a shared field, so it is read right before each send.
            synchronized (this) {
                RequestCommand.send4StaticChart(new BitmapResponseListener(code), new ImageErrorListener(code), UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), code, updateRequestType(code), chartWidth, chartHeight);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task is cancelled, so the same Timer can be used again after the page resumes.
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer cannot be scheduled again, so it is set to null and SendRequestThread
        // creates a new one if the page is shown again.
        super.onDestroy();
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops chart refreshes; showing it again does not restart them until the
        // next SendRequestThread run.
        if (!isVisibleToUser) {
            cancelTimer();
        }
    }
}
