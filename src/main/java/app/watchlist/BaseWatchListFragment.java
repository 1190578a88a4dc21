/*
 * Keeps live quotes for a two-section watch list of stock codes, shown either as a pinned-header
 * list or as a sticky-header grid. Subclasses supply setReturnData. requestQuotes splits a range
 * of codes into a first and a second section and sends one watch-list request per section. It may
 * also send extended-hours and static chart requests. The callbacks and _refresh write each result
 * into the superclass's resultMap through setReturnData, then post 100003 to mHandler.
 * structureDataForSort must fill resultMap with a QuoteData for each code before quotes arrive,
 * because quotes for codes missing from it are dropped.
 */
package app.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import async.Threads;
import app.market.UsMarketStatusHelper;
import app.quote2.QuoteData;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.watchlist3.WatchlistAdapter;
import app.watchlist3.WatchlistGridAdapter;

public abstract class BaseWatchListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {

    public WatchlistAdapter editor;
    public WatchlistGridAdapter adapter;
    public PinnedHeaderListView listView;
    public StickyGridHeadersGridView gridView;
    /**
     * Static, so one value is shared by every instance. When it is true, requestQuotes also
     * fetches a chart bitmap for each code.
     */
    public static boolean chartMode;
    /**
     * Codes of the first and second section in display order. requestQuotes searches them to find
     * where a requested range crosses from one section to the other.
     */
    public List<String> listCodes = new ArrayList<String>();
    public List<String> gridCodes = new ArrayList<String>();
    /**
     * Set when at least one code in a batch received data. It is cleared before posting, so each
     * batch sends one 100003 message, not one per code.
     */
    public boolean pendingUpdate;
    public boolean isDelayed;

    public int pageSize = 20;
    public int maxCodes = 30;

    /**
     * Comma-joined codes that the latest requestQuotes call sent for each section.
     */
    public String firstCodes = "";
    public String secondCodes = "";

    public String[] sortFieldIds = new String[2];
    public String[] sortDirections = new String[2];
    public String[] sortTypes = new String[2];
    /**
     * Maps a code to its chart drawable. A failed chart load stores null under the code.
     */
    public Map<String, Drawable> bitmapCache = new HashMap<String, Drawable>();

    public String[] headers;

    /**
     * Field lists passed to the first and second section's watch-list requests.
     */
    public String fieldsFirst = "";
    public String fieldsSecond = "";
    /**
     * When true, requestQuotes adds pre-market or post-market requests depending on
     * UsMarketStatusHelper.
     */
    public boolean isUsMarket = false;

    /**
     * Integer arithmetic: if CommonUtils.screenWidth were 1080, the width is 360 and the height 360/5*3 =
     * 216.
     */
    public final int chartWidth = CommonUtils.screenWidth / 3;
    public final int chartHeight = chartWidth / 5 * 3;

    @Override
    public void _refresh(List<QuoteItem> data) {
        // Only QuoteQueue items are read; other QuoteItem types in the batch are skipped.
        for (QuoteItem ret : data) {
            if (ret instanceof QuoteQueue) {
                QuoteQueue qq = (QuoteQueue) ret;
                if (qq.size() > 0) {
                    for (QuoteStruct qs : qq.getQueue()) {
                        String code = qs.getCode();
                        Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                        // Market status is updated from any struct carrying field "302", even one
                        // whose code is not tracked.
                        if (fieldValueMap.containsKey("302") && fieldValueMap.get("302") != null)
                            UsMarketStatusHelper.setUsMarketStatus(QuoteUtils.getStringFromMap(fieldValueMap, "302"));

                        // A code is applied only if it is in codes and already has a QuoteData in
                        // resultMap.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData == null) {
                                continue;
                            }
                            setReturnData(code,quoteData,fieldValueMap);
                            pendingUpdate = true;
                        }
                    }
                }
            }
        }
        // The view message is posted and loading is hidden once for the whole batch, not once per
        // code.
        if (pendingUpdate) {
            pendingUpdate = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    public static void setChartMode(int display_index) {
        // Only index 2 turns chart mode on, for example 2 gives true and 0 or 1 give false.
        chartMode = display_index == 2;
    }

    /**
     * Called once per tracked code that has a QuoteData, with the raw field map from one quote
     * struct.
     */
    public abstract void setReturnData(String code,QuoteData quoteData, Map<String, Object> fieldValueMap);

    public void showListViewOrGridView(final int viewType) {
        Threads.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Types 1 and 2 show the list and hide the grid. Any other value shows the grid.
                if (viewType == 1 || viewType == 2) {
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (null != editor) {
                        editor.notifyDataSetChanged();
                    }
                } else {
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                }
                // Edit mode is left whichever view becomes visible.
                if (editor != null && editor.isEdit()) {
                    editor.quitEdit();
                }
            }
        });
    }

    // Splits the requested codes between the first and second section and requests their quotes (and charts in chart mode).
    public final void requestQuotes(final List<String> codeList, List<String> listCodes, List<String> gridCodes) {

        // Reset before the size check, so an empty codeList leaves both strings empty.
        firstCodes = "";
        secondCodes = "";

        int codesSize = codeList.size();

        if (codesSize == 0) {
            return;
        }

        int firstListSize = listCodes.size();
        int secondListSize = gridCodes.size();

        String firstCode = codeList.get(0);
        String lastCode = codeList.get(codesSize - 1);

        // Example: listCodes [A,B,C], gridCodes [D,E,F], codeList [B,C,D,E]. B is in the list at
        // index 1 and E is in the grid, so firstCodes becomes "B,C," and secondCodes becomes
        // "D,E,".
        if (listCodes.contains(firstCode)) {

            int startIndex = listCodes.indexOf(firstCode);
            if (listCodes.contains(lastCode)) {
                firstCodes = QuoteUtils.convertToString(codeList);
            } else if (gridCodes.contains(lastCode)) {
                // The first loop takes the list section from startIndex to its end. The second
                // loop takes the grid from its start up to and including lastCode.
                for (int i = startIndex; i < firstListSize; i++) {
                    String code = listCodes.get(i);
                    firstCodes += code + ",";
                }
                for (int i = 0; i < secondListSize; i++) {
                    String code = gridCodes.get(i);
                    secondCodes += code + ",";
                    if (code.equals(lastCode)) {
                        break;
                    }
                }
            }
        } else if (gridCodes.contains(firstCode)) {
            // The range starts in the grid, so all of codeList goes to the second section.
            secondCodes = QuoteUtils.convertToString(codeList);
        }
        // Both watch-list requests are sent whatever the code strings hold. The extended-hours
        // requests below are sent only for sections with codes.
        DataRequests.requestWatchList(new QuoteCallback(100001,-1),firstCodes,isUsMarket,isDelayed,chartMode,fieldsFirst);

        DataRequests.requestWatchList(new QuoteCallback(100002, -2), secondCodes, isUsMarket, isDelayed, chartMode,fieldsSecond);

        if (isUsMarket) {
            if(UsMarketStatusHelper.isOvernightOrPreMarket()){
                if(!TextUtils.isEmpty(firstCodes))
                    DataRequests.requestQuoteUsStockPreMarket(new QuoteCallback(100001,-3),firstCodes);
                if(!TextUtils.isEmpty(secondCodes))
                    DataRequests.requestQuoteUsStockPreMarket(new QuoteCallback(100002,-4),secondCodes);
            }else if(UsMarketStatusHelper.isPostMarket()){
                if(!TextUtils.isEmpty(firstCodes))
                    DataRequests.requestQuoteUsStockPostMarket(new QuoteCallback(100001,-3),firstCodes);
                if(!TextUtils.isEmpty(secondCodes))
                    DataRequests.requestQuoteUsStockPostMarket(new QuoteCallback(100002,-4),secondCodes);
            }
        }
        if (chartMode) {
            // One chart request per code in each section, sized by chartWidth and chartHeight.
            // Each result is stored under its code by the listeners.
            List<String> firstList = QuoteUtils.convertStringToList(firstCodes, ",");
            for (int i =0;i<firstList.size();i++) {
                String stockCode = firstList.get(i);
                DataRequests.requestStaticChart(new BitmapResponseListener(stockCode), new BitmapErrorListener(stockCode), stockCode, chartWidth, chartHeight);
            }
            List<String> secondList = QuoteUtils.convertStringToList(secondCodes, ",");
            for (int i =0;i <secondList.size();i++) {
                String stockCode = secondList.get(i);
                DataRequests.requestStaticChart(new BitmapResponseListener(stockCode), new BitmapErrorListener(stockCode), stockCode, chartWidth, chartHeight);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Edit mode is left before the view is torn down, then both views drop this fragment as
        // scroll listener.
        quitEditMode();
        super.onDestroyView();
        if (gridView != null) gridView.setOnScrollListener(null);
        if (listView != null) listView.setOnScrollListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid's column count is reread from SettingHelper.blockType on each resume, so a
        // changed setting takes effect when the user returns.
        if (gridView != null) gridView.setNumColumns(SettingHelper.blockType);
        if (adapter != null) adapter.notifyDataSetChanged();

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // Returns false when each present view reports a scroll of 0. Otherwise both views jump to
        // their first item and it returns true.
        if ((listView==null||listView.getScroll()==0)
                && (gridView==null||gridView.getScroll() == 0)) {
            return false;
        }
        if (listView != null) listView.setSelection(0);
        if (gridView != null) gridView.setSelection(0);
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaves edit mode when the fragment is hidden, for example on a pager swipe.
        if (!isVisibleToUser) {
            quitEditMode();
        }
    }

    public void quitEditMode() {
        if (editor != null && editor.isEdit()) {
            editor.quitEdit();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Runs requestQuotes on its own thread, so the request building and sending stay off the
     * caller's thread.
     */
    public class CodeSortThread extends Thread {

        public final List<String> codeList;
        public final List<String> listCodes;
        public final List<String> gridCodes;

        public CodeSortThread(List<String> codeList) {
            // Copies are taken at construction, so later changes to the fragment's lists do not
            // alter a request already queued.
            this.codeList = new ArrayList<String>(codeList);
            this.listCodes = new ArrayList<String>(BaseWatchListFragment.this.listCodes);
            this.gridCodes = new ArrayList<String>(BaseWatchListFragment.this.gridCodes);
        }

        @Override
        public void run() {
            super.run();
            // An empty range sends no requests and only hides the loading indicator.
            if (!codeList.isEmpty()) {
                requestQuotes(codeList, listCodes, gridCodes);
            } else {
                setLoadingVisibility(false);
            }
        }

    }


    /**
     * Routes one request's outcome to mHandler. requestQuotes uses 100001 with -1 for the first
     * section and 100002 with -2 for the second.
     */
    public class QuoteCallback implements RefreshContentLibFragment.RefreshCallback{
        public final int successWhat;
        public final int errorWhat;
        public QuoteCallback(int successWhat,int errorWhat){
            this.successWhat = successWhat;
            this.errorWhat = errorWhat;
        }

        @Override
        public void handleTime(String[] time) {
            // The time array travels as the message object under successWhat.
            Message message = Message.obtain();
            message.what = successWhat;
            message.obj = time;
            mHandler.sendMessage(message);
        }

        @Override
        public void handleQuoteData(QuoteQueue dataQueue) {
            // Same per-code handling as _refresh, but for one queue. An empty queue posts nothing.
            if(dataQueue.size()>0){
                for (QuoteStruct qs : dataQueue.getQueue()) {
                    String code = qs.getCode();
                    Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                    if (fieldValueMap.containsKey("302") && fieldValueMap.get("302") != null)
                        UsMarketStatusHelper.setUsMarketStatus(QuoteUtils.getStringFromMap(fieldValueMap, "302"));

                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);

                        if (quoteData==null) {
                            continue;
                        }
                        setReturnData(code,quoteData,fieldValueMap);
                        pendingUpdate = true;
                    }
                }
                if (pendingUpdate) {
                    pendingUpdate = false;
                    mHandler.sendEmptyMessage(100003);
                    setLoadingVisibility(false);
                }
            }

        }

        @Override
        public void errorResponse() {
            // Failure posts only errorWhat, with no payload, so the handler can tell the section
            // and request kind only from that code.
            mHandler.sendEmptyMessage(errorWhat);
        }
    }

    /**
     * Example: codeList [A,B,C] with sublistIndex 2 puts A and B in section 0 and C in section 1.
     */
    public void structureDataForSort(List<String> codeList, int sublistIndex) {
        if (codeList == null || codeList.isEmpty()) {
            return;
        }
        // Earlier entries are cleared, so codes from a previous range stop receiving updates.
        if (resultMap != null) {
            resultMap.clear();
        }

        if (codeFields != null) {
            codeFields.clear();
        }

        for (int i = 0; i < codeList.size(); i++) {
            String code = codeList.get(i);
            QuoteData data = new QuoteData(code);
            if (i < sublistIndex) {
                data.setSection(0);
            } else {
                data.setSection(1);
            }
            // Every code maps to the same fieldList instance.
            codeFields.put(code, fieldList);
            resultMap.put(code, data);
        }
    }

    public class BitmapResponseListener implements Response.Listener<Bitmap> {
        public String stockCode;

        public BitmapResponseListener(String stockCode) {
            super();
            this.stockCode = stockCode;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            // Stores the chart and posts 100003 so the views can redraw with it.
            if (!TextUtils.isEmpty(stockCode)) {
                Drawable drawable = new BitmapDrawable(bitmap);
                BaseWatchListFragment.this.bitmapCache.put(stockCode, drawable);
                BaseWatchListFragment.this.mHandler.sendEmptyMessage(100003);
            }
        }
    }

    public class BitmapErrorListener implements Response.ErrorListener {
        public String stockCode;

        public BitmapErrorListener(String stockCode) {
            super();
            this.stockCode = stockCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            if (!TextUtils.isEmpty(stockCode)) {
                // Stores null under the code, so the map still holds an entry for a chart that
                // failed to load.
                BaseWatchListFragment.this.bitmapCache.put(stockCode, null);
            }
        }
    }
}
