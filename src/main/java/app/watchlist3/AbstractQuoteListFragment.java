/*
 * Base fragment for a two-section quote watchlist that can be shown as a pinned-header list or a
 * sticky-header grid. A CodeRefreshThread snapshots the requested codes and both section lists.
 * Then updateWatchListData splits the requested range into one comma-separated code string per
 * section and sends a watchlist request for each, plus one static chart request per code when
 * chart mode is on. Quote data from those responses (QuoteDataListener) or from pushed updates
 * (_refresh) is passed to the subclass through setReturnData. After any batch that changed an
 * entry, message 100003 goes to mHandler and the loading indicator is hidden. Updates reach only
 * codes that already have a QuoteData in resultMap, which structureDataForSort builds with a
 * section number per code.
 */
package app.watchlist3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import watchlist.WatchlistAdapter;
import watchlist.WatchlistGridAdapter;

import app.quote.DataRequests;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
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

import async.Threads;
import app.quote2.QuoteData;
import quote.QuoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Abstract base fragment for quote lists shown as a list view or a grid view
 *
 */
public abstract class AbstractQuoteListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    public List<String> sectionOneCodes = new ArrayList<>();//fixed section
    public List<String> sectionTwoCodes = new ArrayList<>();//scrolled section
    public int initialLoadCount = 20;//initial number loaded
    public int loadBatchSize = 30;//number to load on each scrolling
    protected WatchlistAdapter editableAdapter;//adapter which is editable
    protected WatchlistGridAdapter adapter;//adapter for grid view
    protected PinnedHeaderListView listView;//fixed list
    protected StickyGridHeadersGridView gridView;//scrolled grid
    protected String sectionOneCodeString = "";//fixed section codes
    protected String sectionTwoCodeString = "";//scrolled section codes
    protected String lastCodeString = "";
    protected boolean isCompact;//flag for compact view(list view)
    private boolean loadingPending;//loading status
    /**
     * Static, so setChartMode switches chart mode for every instance of this class at once; it is
     * read each time requests are built.
     */
    private static boolean chartMode = false;//chart mode flag(full chart)
    protected String [] columnKeys;//column keys for subclass
    protected String[]headerTitles =new String[2];//translation dependent header list
    protected String[]headerValues =new String[2];//translation dependent header list
    protected String[]headerKeys =new String[2];//translation independent header list
    /**
     * Filled per code by the chart listeners; a failed chart stores null under its code, so a
     * present key with a null value means that request failed.
     */
    protected Map<String, Drawable>  chartDrawables= new HashMap<>();//chart mode - list of drawables
    protected String sectionOneSortKey = "";//sortKey
    protected String sectionTwoSortKey = "";//sortKey
    protected boolean isReversed = false;//sort order flag
    /**
     * Overwritten by every incoming quote that carries a non-null field "302", so it holds the
     * value from the last quote processed.
     */
    protected String lastUpdateTime = "";//update Time
    /**
     * Integer math: with screenHeight 1920 the width is 640 and the height is (640/5)*3 = 384; the
     * division by 5 truncates before the multiply.
     */
    int chartWidth = CommonUtils.screenHeight/3;//chart mode - chart width
    int chartHeight = (chartWidth/5)*3;//chart mode - chart height

    /**
     * this method is used to update the flow of codes, it will request data accordingly
     * @param targetCodes
     * @param sectionOne
     * @param sectionTwo
     */
    private void updateWatchListData(List<String> targetCodes,List<String> sectionOne, List<String> sectionTwo){
        // Both strings are reset first, so a range that falls in neither section sends empty code
        // strings in both requests.
        sectionOneCodeString = "";
        sectionTwoCodeString ="";
        int targetSize = targetCodes.size();
        if(targetSize!=0){
            int sectionOneSize = sectionOne.size();
            int sectionTwoSize = sectionTwo.size();
            String firstCode = targetCodes.get(0);
            String lastCode = targetCodes.get(targetSize-1);
            // Example: sectionOne [A,B,C], sectionTwo [D,E,F], targets [B,C,D,E]; first code B is
            // in sectionOne and last code E is in sectionTwo, so the loops below give "B,C," and
            // "D,E,".
            if(sectionOne.contains(firstCode)){//first code in fixed section
                int index = sectionOne.indexOf(firstCode);
                if(sectionOne.contains(lastCode)){
                    // The whole range lies in the fixed section, so every target goes to the first
                    // request.
                    sectionOneCodeString = QuoteUtils.convertToString(targetCodes);
                }else if(sectionTwo.contains(lastCode)){
                    // The fixed part runs from the first target to the end of sectionOne, read
                    // from sectionOne itself rather than from targetCodes, and each code gets a
                    // trailing comma.
                    for (int i = index; i < sectionOneSize; i++){
                        sectionOneCodeString += sectionOne.get(i)+",";
                    }
                    int k = 0 ;
                    // The scrolled part starts at the head of sectionTwo and stops right after
                    // adding lastCode.
                    while (k < sectionTwoSize) {
                        String code=sectionTwo.get(k);
                        sectionTwoCodeString += code+",";
                        k++;
                        if(code.equals(lastCode)){
                            break;
                        }
                    }
                }
            }else if(sectionTwo.contains(firstCode)){//first code in scrolled section
                // A range that starts in the scrolled section is sent whole in the second request.
                sectionTwoCodeString = QuoteUtils.convertToString(targetCodes);
            }
            // Both requests are sent even when a string is empty; success times come back as
            // messages 100001 and 100002, errors as -1 and -2.
            DataRequests.requestWatchList(new QuoteDataListener(100001, -1), sectionOneCodeString, isReversed, isCompact, chartMode, sectionOneSortKey);
            DataRequests.requestWatchList(new QuoteDataListener(100002, -2), sectionTwoCodeString, isReversed, isCompact, chartMode, sectionTwoSortKey);
            // In chart mode each code in either string gets its own chart request sized chartWidth
            // by chartHeight, and the results fill chartDrawables.
            if (chartMode) {
                List firstList = QuoteUtils.convertStringToList(sectionOneCodeString, ",");
                for (int i = 0; i < firstList.size(); i++) {
                    String code = (String) firstList.get(i);
                    DataRequests.requestStaticChart(new BitmapResponseListener(code), new ChartErrorListener(code), code, chartWidth, chartHeight);
                }
                List secondList = QuoteUtils.convertStringToList(sectionTwoCodeString, ",");
                for (int i = 0; i < secondList.size(); i++) {
                    String code = (String) secondList.get(i);
                    DataRequests.requestStaticChart(new BitmapResponseListener(code), new ChartErrorListener(code), code, chartWidth, chartHeight);
                }
            }
        }
    }
    /**
     * This class is used to update the codes and section breaks
     */
    public class CodeRefreshThread extends Thread{
        /**
         * The copies are taken in the constructor, on the calling thread, so run works on
         * snapshots even if the fragment's lists change afterwards.
         */
        private List<String>codesCopy,sectionOneCodesCopy,sectionTwoCodesCopy;
        public CodeRefreshThread(List<String>codes){
            codesCopy = new ArrayList<>(codes);
            sectionOneCodesCopy = new ArrayList<>(sectionOneCodes);
            sectionTwoCodesCopy = new ArrayList<>(sectionTwoCodes);
        }

        @Override
        public void run() {
            super.run();
            // With no codes there is nothing to request, so only the loading indicator is hidden.
            if(codesCopy.size() >0) {
                callUpdateWatchList(AbstractQuoteListFragment.this,codesCopy, sectionOneCodesCopy, sectionTwoCodesCopy);
            }else{
                setLoadingVisibility(false);
            }
        }
    }

    /**
     * Receives static chart bitmap
     */
    private class BitmapResponseListener implements Response.Listener<Bitmap>{
        private String code;
        BitmapResponseListener(String code){
            this.code=code;
        }
        @Override
        public void onResponse(Bitmap response) {
            // A chart with no code is dropped; otherwise the bitmap is stored and message 100003,
            // the same one sent after quote updates, goes to mHandler.
            if(!TextUtils.isEmpty(code)){
             chartDrawables.put(code,new BitmapDrawable(response));
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    /**
     *error static chart bitmap
     */

    class ChartErrorListener implements Response.ErrorListener{
        String code;
        public ChartErrorListener(String code){
            this.code = code;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            // Stores null instead of leaving the code absent, and sends no message.
            if(!TextUtils.isEmpty(code)){
                chartDrawables.put(code,null);
            }
        }
    }

    /**
     * response from request
     *
     */
    private class QuoteDataListener implements RefreshContentLibFragment.RefreshCallback {
        /**
         * Message what values chosen per request: updateWatchListData passes 100001/-1 for the
         * fixed section and 100002/-2 for the scrolled one.
         */
        private int successWhat;
        private int errorWhat;

        /***
         * @param success message what sent with the time response
         * @param error message what sent on error response
         */
        QuoteDataListener(int success, int error) {
            this.successWhat = success;
            this.errorWhat = error;
        }

        @Override
        public void errorResponse() {
            AbstractQuoteListFragment.this.mHandler.sendEmptyMessage(errorWhat);
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Each quote whose code is non-empty, is in codes and has a QuoteData in resultMap
            // goes to setReturnData and sets the loading flag. The flag makes the block below send
            // a single 100003 message for the whole queue rather than one per quote.
            if(queue.size() >0){
                List<QuoteStruct> codeData = queue.getQueue();
                for(QuoteStruct struct: codeData){
                    String code = struct.getCode();
                    Map<String,Object> fieldValues = struct.getFieldValueMap();
                    if(fieldValues.containsKey("302") && QuoteUtils.getStringFromMap(fieldValues,"302")!=null){
                        lastUpdateTime = QuoteUtils.getStringFromMap(fieldValues,"302");
                    }
                    if(!TextUtils.isEmpty(code)&& codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);
                        if(quoteData!=null){
                            setReturnData(code,quoteData,fieldValues);// method for subclass
                            setLoading(AbstractQuoteListFragment.this,true);
                        }
                    }
                }
                if(isLoading(AbstractQuoteListFragment.this)) {
                    setLoading(AbstractQuoteListFragment.this,false);
                    mHandler.sendEmptyMessage(100003);
                    setLoadingVisibility(false);
                }
            }
        }

        @Override
        public void handleTime(String[] times) {
            // Times go to mHandler as the message obj under this listener's successWhat, so the
            // handler can tell the two sections apart.
            Message message = Message.obtain();
            message.what = successWhat;
            message.obj = times;
            mHandler.sendMessage(message);
        }
    }

    /**
     * check whether it is loading
     * @param absFragment
     * @return
     */
    static boolean isLoading(AbstractQuoteListFragment absFragment){
        // Static accessor for loadingPending, used by QuoteDataListener to decide whether a batch
        // changed anything.
        return absFragment.loadingPending;
    }
    /**
     * set the loading flag
     * @param absFragment
     * @param lPending
     */
    static void setLoading(AbstractQuoteListFragment absFragment, boolean lPending){
        absFragment.loadingPending = lPending;
    }

    /**
     * This method is update the data according to code
     * @param fragment
     * @param targetCodes
     * @param sectionOne
     * @param sectionTwo
     */
    static void callUpdateWatchList(AbstractQuoteListFragment fragment, List targetCodes,List sectionOne, List sectionTwo){
        // Static bridge that CodeRefreshThread uses to run updateWatchListData on its snapshot
        // lists; it runs on the calling thread, which here is the refresh thread.
        fragment.updateWatchListData(targetCodes, sectionOne, sectionTwo);
    }
    /**
     * set the chart mode
     * @param newChartMode
     */
    public static void setChartMode(int newChartMode) {
        // Only the value 2 turns chart mode on; any other value turns it off.
        chartMode = newChartMode==2;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * abstract method , return data for set
     * @param fieldValues
     */
    public abstract void setReturnData(String code, QuoteData quoteData, Map<String,Object> fieldValues);

    /**
     * Rebuilds the result map and code fields; codes before sortFromBreak go to section 0, the rest to section 1
     * @param targetList
     * @param sortFromBreak
     */
    public void structureDataForSort(List<String> targetList, int sortFromBreak){
        // A null or empty list leaves resultMap and codeFields as they were.
        if(targetList!=null && targetList.size()!=0) {
            if (resultMap != null)
                resultMap.clear();
            if (codeFields != null)
                codeFields.clear();
            for (int index = 0; index < targetList.size(); index++) {
                String code = targetList.get(index);
                QuoteData co = new QuoteData(code);
                // Example: with sortFromBreak 2 and targets [A,B,C], A and B get section 0 and C
                // gets section 1; a break of 0 or less puts every code in section 1.
                if(index < sortFromBreak){
                    co.setSection(0);
                }else{
                    co.setSection(1);
                }
                // Every code maps to the same fieldList reference; a duplicate code keeps the
                // QuoteData and section of its last position.
                codeFields.put(code, fieldList);// set the field list from sub class
                resultMap.put(code, co);
            }
        }
    }

    /**
     * This override method is used to handle update the data which comes from other request data send source
     * @param list
     */
    @Override
    public void _refresh(List<QuoteItem> list) {
        Iterator<QuoteItem> iterator = list.iterator();
        String code;
        while (iterator.hasNext()) {
            QuoteItem item = iterator.next();
            // Only QuoteQueue items are read; other QuoteItem kinds are skipped.
            if (item instanceof QuoteQueue) {
                QuoteQueue dataQueue = (QuoteQueue) item;
                if (dataQueue.size() > 0) {
                    Iterator<QuoteStruct> dataIterator = dataQueue.getQueue().iterator();
                    while (dataIterator.hasNext()) {
                        QuoteStruct quota = dataIterator.next();
                        code = quota.getCode();
                        Map<String, Object> fieldValues = quota.getFieldValueMap();
                        if(fieldValues.containsKey("302") && QuoteUtils.getStringFromMap(fieldValues,"302")!=null){
                            lastUpdateTime = QuoteUtils.getStringFromMap(fieldValues,"302");
                        }
                        // Same filter as QuoteDataListener.handleQuoteData: a quote is applied
                        // only if its code is in codes and has a QuoteData in resultMap.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, fieldValues);// method for subclass
                                loadingPending=true;
                            }
                        }
                    }
                }
            }
        }
        // One 100003 message per call, and only if at least one quote was applied; the flag is
        // cleared first so the next batch starts from false.
        if(loadingPending){
            loadingPending = false;
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Edit mode is left before the superclass tears down the view.
        quitEditMode();
        super.onDestroyView();
        // Scroll listeners are detached so the destroyed views no longer reference this fragment
        // as their listener.
        if (gridView != null) {
            gridView.setOnScrollListener(null);
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(gridView!=null) {
            // The column count is reread on each resume, so a change to SettingHelper.blockType
            // shows when the fragment returns.
            gridView.setNumColumns(SettingHelper.blockType);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Change Listview and exit edit mode
     */
    public void showListViewOrGridView(final int interval) {
        // Posted to the main thread because it changes view visibility and notifies an adapter.
        Threads.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // An interval of 1 or 2 shows the list and refreshes editableAdapter; any other
                // value shows the grid. Edit mode is left in both cases.
                if (interval == 1 || interval == 2) {
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (editableAdapter != null) {
                        editableAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                    if (gridView != null) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                }
                if (editableAdapter != null && editableAdapter.isEdit()) {
                    editableAdapter.quitEdit();
                }
            }
        });
    }

    /**
     * quit edit mode
     */
    protected void quitEditMode() {
        if (editableAdapter != null && editableAdapter.isEdit()) {
            editableAdapter.quitEdit();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // Returns false only when each view is absent or already scrolled to 0; otherwise both
        // present views jump to position 0 and true is returned.
        if(listView ==null || listView.getScroll() == 0) {
            if(gridView ==null || gridView.getScroll() ==0) {
                return false;
            }
        }
        if (listView != null) {
            listView.setSelection(0);
        }
        if (gridView != null) {
            gridView.setSelection(0);
        }
        return true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Edit mode is left when the fragment becomes hidden, so a page the user leaves does not
        // keep edit mode open.
        if(!isVisibleToUser){
            quitEditMode();
        }
    }
}
