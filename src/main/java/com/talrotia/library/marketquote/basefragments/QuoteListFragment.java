/*
 * Abstract base for quote list screens that keeps a code-to-QuoteData map (resultMap), fills it
 * from pushed quote queues through the subclass's setReturnData, and asks its handler to redraw
 * with message 2. When a list of more than 50 codes is scrolled far enough, a background thread
 * requests data for the rows the screen needs and, in list mode, a static chart image for each of
 * them. Chart images are cached by code in imageCache, and each load or failure also triggers a
 * redraw. The list-mode flag is static, so one setViewMode call changes it for every instance.
 */
package com.talrotia.library.marketquote.basefragments;

import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.quote2.QuoteData;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuoteListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    public AbsListView listView;
    /**
     * First visible row at the last scroll-triggered request.
     */
    public int lastFirstVisible = 0;
    public boolean pendingUpdate;
    public String sortKey = "";
    public String sortOrder = "";
    public String extraInfo;

    /**
     * Code to chart drawable; a failed load stores null, so a key with a null value marks a failed
     * request.
     */
    public Map<String,Drawable> imageCache = new HashMap<>();
    /**
     * Set when the instance is created: with a screenWidth of 1080, the width is 360 and the
     * height is 360 / 5 * 3 = 216, using integer division.
     */
    public int chartWidth = CommonUtils.screenWidth /3;
    public int chartHeight = chartWidth / 5 * 3;
    public boolean staticChartEnabled = true;
    public static boolean listMode = false;

    // mode 1 is the list mode
    public static void setViewMode(int mode) {
        // Any mode other than 1, including 0, turns list mode off.
        if (mode == 1){
            listMode = true;
        } else {
            listMode = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: last row 0, now 15 gives a difference of 15, which is more than 10, so the
        // request runs. A move of 10 or less does nothing, and lastFirstVisible changes only when
        // the move is large enough, even if the list has 50 or fewer codes.
        if (scrollState == SCROLL_STATE_IDLE) {
            // only request again after moving more than ten rows since the last request
            if(Math.abs(view.getFirstVisiblePosition()-lastFirstVisible) > 10){
                lastFirstVisible = view.getFirstVisiblePosition();
                if(codes.size() > 50){
                    // The thread keeps the requests off the UI thread; the codes come from
                    // getTempListWithScreenCache, given the view and the full list.
                    new CodesThread(QuoteUtils.getTempListWithScreenCache(view, codes)).start();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when there is no list to scroll; otherwise jumps to the first row and
        // returns true.
        if(listView == null){
            return false;
        }
        if(listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).isTop();
        }
        listView.setSelection(0);
        return true;
    }

    public void structureDataForSort(List<String> excodes) {
        // A null or empty list keeps the current map; otherwise the map is cleared and gets one
        // fresh QuoteData per code, and a repeated code leaves one entry.
        if (excodes == null || excodes.size() == 0) {
            return;
        }
        if(resultMap !=null) {
            resultMap.clear();
        }
        QuoteData data;
        String excode;
        for (int i = 0; i < excodes.size(); i++) {
            excode = excodes.get(i);
            data = new QuoteData(excode);
            resultMap.put(excode, data);
        }
    }

    public abstract void setReturnData(String code, QuoteData dataSet, Map<String, Object> map);

    public void setSwipeToListView(PullToRefreshLayout mSwipeRefreshLayout) {
        // Only these two list types receive the pull-to-refresh layout; any other list is left
        // unchanged.
        if(listView instanceof MyListViewItemNoMove){
            ((MyListViewItemNoMove)listView).setSwipe(mSwipeRefreshLayout);
        } else if(listView instanceof PinnedHeaderListView){
            ((PinnedHeaderListView) listView).setSwipe(mSwipeRefreshLayout);
        }
    }

    @Override
    public void _refresh(List<QuoteItem> datas) {
        String code;
        for(QuoteItem quoteItem : datas){
            // Only QuoteQueue items are read. A row is used only if its code is not empty, appears
            // in codes and already has a resultMap entry.
            if(quoteItem instanceof QuoteQueue) {
                QuoteQueue quoteQueue = (QuoteQueue) quoteItem;
                if(quoteQueue.size()>0){
                    for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                        code = quoteStruct.getCode();
                        Map<String, Object> valueMap = quoteStruct.getFieldValueMap();
                        if(!TextUtils.isEmpty(code) && codes.contains(code)){
                            QuoteData dataSet = (QuoteData) resultMap.get(code);
                            if (dataSet != null) {
                                setReturnData(code, dataSet, valueMap);
                                pendingUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        // One redraw message per call, however many rows changed; the flag is cleared first for
        // the next batch.
        if(pendingUpdate){
            pendingUpdate = false;
            mHandler.sendEmptyMessage(2);
        }
    }

    public void checkCodesAndRequestStaticChart(List<String> tempCodes) {
        sendRequest4StaticChart(tempCodes);
    }

    public void sendRequest4StaticChart(List<String> tempCodes) {
        // One static chart request per code at the fragment's chart size; an empty list sends
        // none.
        if(tempCodes.size()>0) {
            int size = tempCodes.size();
            String code;
            for (int i = 0; i < size; i++) {
                code = tempCodes.get(i);
                DataRequests.requestStaticChart(new ImageLoadListener(code), new ImageErrorListener(code), code, chartWidth, chartHeight);
            }
        }
    }

    /**
     * Does nothing here; subclasses override it to request quote data for the codes.
     */
    public void sendCurCodesData(List<String> tempCodes){};

    public class ImageLoadListener implements  Response.Listener<Bitmap>{
        public String code;
        public ImageLoadListener(String code){
            this.code = code;
        }
        @Override
        public void onResponse(Bitmap response) {
            // Caches the bitmap under its code and redraws; a listener with an empty code does
            // neither.
            if(!TextUtils.isEmpty(code)) {
                imageCache.put(code, new BitmapDrawable(response));
                notifyImage();
            }
        }
    }

    public void notifyImage(){
        mHandler.sendEmptyMessage(2);
    }

    public class ImageErrorListener implements Response.ErrorListener{
        public String code;
        public ImageErrorListener(String code){
            this.code = code;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            if(!TextUtils.isEmpty(code)) {
                // Null marks this code's chart as failed, and the list still redraws.
                imageCache.put(code, null);
                notifyImage();
            }
        }
    }

    public class CodesThread  extends Thread {
        /**
         * Shadows the fragment's codes field and holds only the subset chosen for this request.
         */
        public List<String> codes;
        public CodesThread(List<String> codes){
            this.codes = codes;
        }

        @Override
        public void run() {
            super.run();
            sendCurCodesData(codes);
            // Chart images are requested only in list mode, and only while staticChartEnabled is
            // true.
            if(listMode && staticChartEnabled){
                checkCodesAndRequestStaticChart(codes);
            }
        }
    }
}
