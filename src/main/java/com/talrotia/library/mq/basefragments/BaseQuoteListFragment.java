/*
 * Keeps a quote list up to date from queued quote updates and loads a small static chart image for
 * listed codes. _refresh writes each update into that code's QuoteData in resultMap through the
 * subclass's setReturnData, then asks mHandler to redraw. When scrolling stops far enough from the
 * last refresh point, a CodesRefreshThread sends the codes near the screen to the sendCurCodesData
 * hook. In compact mode it also requests their charts. Chart replies fill imageCache, keyed by
 * code, and trigger the same redraw message.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import app.quote2.QuoteData;
import quote.QuoteItem;
import app.quote.DataRequests;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseQuoteListFragment extends RefreshContentFragment implements OnScrollListener {
    /**
     * Static, so every instance shares one mode; setViewMode writes it and CodesRefreshThread
     * reads it to decide whether to request charts.
     */
    protected static boolean isCompactMode;

    protected AbsListView listView;

    /**
     * The first visible row at the last scroll-triggered refresh, which onScrollStateChanged
     * measures the next scroll against.
     */
    protected int firstVisiblePosition = 0;
    protected String lastKey;
    /**
     * Set while _refresh applies any update and cleared before the redraw message is sent, so each
     * batch posts at most one message 2.
     */
    public boolean needRefresh;
    /**
     * Filled by the chart listeners; a code present with a null value means its chart request
     * failed.
     */
    public Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
    protected boolean staticChartEnabled = true;
    protected int chartWidth, chartHeight;
    public String typeParamA = "", typeParamB = "";

    public BaseQuoteListFragment() {
        super();
        // Integer arithmetic that divides before it multiplies: a screenHeight of 1920 gives width
        // 640 and height 640/5*3 = 384, and a width of 642 also gives 384.
        chartWidth = CommonUtils.screenHeight / 3;
        chartHeight = chartWidth / 5 * 3;
    }

    /**
     * Only mode 1 turns compact mode on; any other value turns it off for all instances.
     */
    public static void setViewMode(int mode) {
        if (mode == 1) {
            isCompactMode = true;
        } else {
            isCompactMode = false;
        }
    }


    /**
     * Updates data in the list based on the latest values from the Queue
     *
     * @param quoteItems - A list of items from the Queue
     */

    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        // Only QuoteQueue items are read. A quote is applied only when its code is non-empty, is
        // in codes and already has a QuoteData in resultMap, so updates for codes outside the list
        // are dropped.
        for (QuoteItem quoteItem : quoteItems) {
            if (quoteItem instanceof QuoteQueue) {
                QuoteQueue queue = (QuoteQueue) quoteItem;
                if (queue.size() > 0) {
                    List<QuoteStruct> quotes = queue.getQueue();
                    for (QuoteStruct quote : quotes) {
                        String code = quote.getCode();
                        Map<String, Object> fieldValueMap = quote.getFieldValueMap();
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData data = (QuoteData) resultMap.get(code);
                            if (data != null) {
                                setReturnData(code, data, fieldValueMap);
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
        }
        if (needRefresh) {
            needRefresh = false;
            mHandler.sendEmptyMessage(2);
        }
    }

    public void checkCodesAndRequestStaticChart(final List<String> currentCodes) {
        sendRequest4StaticChart(currentCodes);
    }

    protected void notifyImage() {
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Reacts only to a move of more than 10 rows: going from row 0 to row 11 triggers it,
            // 0 to 10 does not. The new position is recorded even when the list is too short for a
            // refresh.
            if (Math.abs(view.getFirstVisiblePosition() - firstVisiblePosition) > 10) {
                firstVisiblePosition = view.getFirstVisiblePosition();
                if (codes.size() > 50) {
                    // The code window is built on the calling thread from the list view, and the
                    // requests then run on the new thread.
                    CodesRefreshThread refreshThread = new CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(view, codes));
                    refreshThread.start();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Once listView is set, this always jumps to the first row and returns true; it returns false
     * only while there is no list view.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) return false;
        boolean atTop = false;
        if (listView instanceof MyListViewItemNoMove) {
            atTop = ((MyListViewItemNoMove) listView).isTop();
        }
        listView.setSelection(0);
        return true;
    }


    /**
     * Runs the data hook first and then the chart requests, off the UI thread. Charts are
     * requested only if the shared compact flag and this instance's staticChartEnabled are both
     * on.
     */
    public class CodesRefreshThread extends Thread {
        private List<String> codeList;

        public CodesRefreshThread(List<String> codeList) {
            this.codeList = codeList;
        }

        @Override
        public void run() {
            super.run();
            sendCurCodesData(codeList);
            if (BaseQuoteListFragment.isCompactMode && staticChartEnabled) {
                checkCodesAndRequestStaticChart(codeList);
            }
        }
    }

    /**
     * Empty hook; subclasses override it to request data for the given codes.
     */
    public void sendCurCodesData(List<String> codes) {
    }

    public class ChartImageListener implements Response.Listener<Bitmap> {
        protected String code;

        public ChartImageListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            // Replies for an empty code are ignored. Otherwise the bitmap is cached as a drawable
            // and the same redraw message used for quote updates is posted.
            if (!TextUtils.isEmpty(code)) {
                imageCache.put(code, new BitmapDrawable(bitmap));
                notifyImage();
            }
        }

    }

    public class ChartErrorListener implements Response.ErrorListener {
        String code;

        public ChartErrorListener(String code) {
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

    public void sendRequest4StaticChart(List<String> currentCodes) {
        // Sends one request per code, each with listeners bound to that code and using the chart
        // size fixed in the constructor.
        if (currentCodes.size() > 0) {
            int len = currentCodes.size();
            for (int i = 0; i < len; i++) {
                String code = currentCodes.get(i);
                DataRequests.requestStaticChart(new ChartImageListener(code),
                        new ChartErrorListener(code), code, chartWidth, chartHeight);
            }
        }
    }

    protected void setSwipeToListView(PullToRefreshLayout mPullToRefreshLayout) {
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(mPullToRefreshLayout);

        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(mPullToRefreshLayout);
        }
    }

    public void structureDataForSort(List<String> codes) {
        // Null or empty input leaves resultMap as it was. Otherwise resultMap is rebuilt with an
        // empty QuoteData per code, and duplicate codes collapse into one entry.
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
     * Called for each accepted update, on whatever thread delivered the queue; implementations
     * copy fieldValueMap into data.
     */
    public abstract void setReturnData(String code, QuoteData data, Map<String, Object> fieldValueMap);
}
