/*
 * Shows quotes for two groups of stock codes in a list view or a sticky-header grid, and requests
 * data only for the rows near the visible area. When scrolling stops, onScrollStateChanged picks a
 * window of codes and starts SortRequestThread. That thread splits the window into the two groups
 * and diffs each group against the previous request, or sends a full callback request for a tab
 * that is not loaded yet. Incoming quotes arrive through _refresh or WatchlistCallback and pass to
 * handleQuoteStruct, which hands matching codes to the subclass's setReturnData and sets
 * dataChanged. In chart mode a two-minute timer fetches static chart bitmaps into imageCache4. The
 * group lists, cachedCodes, codeList1/codeList2 and dataChanged are shared between the UI thread,
 * the request threads and the timer thread.
 */
package app.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import app.market.global.QuoteHomeFragment;
import app.portfolio.PortfolioFragment;
import app.quote2.QuoteData;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import screen.ScreenRefresher;
import sort.SortResult;
import async.Threads;
import app.watchlist3.ZalsaToAdapter;
import app.watchlist3.WatchlistGridAdapter;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to scroll state so that new quote requests go out only once the list or grid comes to
 * rest.
 */
public abstract class BaseStockListFragment extends BaseQuoteFragment implements OnScrollListener{
	public String codeList1,codeList2;
	public String[] extraFields;
	public String[] fieldArray1 = new String[2], fieldArray2 = new String[2], fieldArray3 = new String[2];
	/**
	 * Full code lists of each group; a code found in both is treated as group 1 when a window is
	 * split.
	 */
	public List<String> group1Codes = new ArrayList<String>(), group2Codes = new ArrayList<String>();
	
	/**
	 * The current lists hold the group codes in the latest window, and the previous lists hold
	 * what was requested before, so check can diff them.
	 */
	public List<String> currentGroup1 = new ArrayList<String>(),
			previousGroup1 = new ArrayList<String>();
	public List<String> currentGroup2 = new ArrayList<String>(),
			previousGroup2 = new ArrayList<String>();
	
	public List<String> cachedCodes = new ArrayList<String>();
	public int threshold = 20, maxSize = 30;
	public static boolean chartModeOn = false;
	public Timer timer = new Timer();
	public boolean timerStarted = false;
	public TimerTask refreshTask;
	/**
	 * Each chart cell is a third of the screen width, and its height is 3/5 of that with integer
	 * division: a width of 1080 gives 360, then 360/5*3 = 216.
	 */
	public final int itemWidth = CommonUtils.screenWidth/3;
	public final int itemHeight = itemWidth/5*3;
	/**
	 * Static, so setChartMode changes the window size for every instance at once.
	 */
	public static int cacheLimit = 10;
	public static int visibleMargin = 2;
	/**
	 * Maps a code to its chart drawable; a failed download stores null under the code.
	 */
	public Map<String, Drawable> imageCache4 = new HashMap<String, Drawable>();
	public String requestKey1 = "", requestKey2 = "";
	public String tempText1 = "", tempText2 = "";
	public WatchlistGridAdapter adapter;
	public StickyGridHeadersGridView gridView;
	public PinnedHeaderListView listView6;

	/**
	 * Starts true, so the first _refresh or callback pass posts 100003 and hides the loading view
	 * even if no code matched.
	 */
	public boolean dataChanged = true;
	/**
	 * One flag per group: once a group is loaded, SortRequestThread sends only added and removed
	 * codes through QuoteRequests.
	 */
	public boolean[] tabsLoaded = new boolean[2];
	public boolean sortEnabled;
	/**
	 * Set by refreshChartPage and cleared in _refresh, which then posts message 100004.
	 */
	public boolean pendingRefresh = false;
	public ZalsaToAdapter editHelper;
	
	/**
	 * When true, the code "US" reaches setReturnData with null data even though it is not in
	 * codes.
	 */
	public boolean includeUs = false;
	@Override
	public void onDestroyView() {
		// Leaves edit mode before the view is torn down; both views are dereferenced afterwards
		// without a null check, so both must have been assigned.
		quitEditMode();
		super.onDestroyView();
		gridView.setOnScrollListener(null);
		listView6.setOnScrollListener(null);
	}
	@Override
	public void _refresh(List<QuoteItem> list) {
		// One scratch map is shared by every struct in this pass and is handed on to
		// handleQuoteStruct and handleSortStruct.
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		for (QuoteItem quoteItem : list) {
			if (quoteItem instanceof QuoteQueue) {
				QuoteQueue queue = (QuoteQueue) quoteItem;
				if(queue.size()>0) {
					Iterator<QuoteStruct> it = queue.getQueue().iterator();
					while(it.hasNext()){
						QuoteStruct quoteStruct = it.next();
						handleQuoteStruct(quoteStruct, tempMap);
					}
				}
			} else if(quoteItem instanceof SortResult){ // set sorting helper variable
				dataChanged = true;
				handleSortStruct((SortResult) quoteItem, tempMap);
			}
		}
		
		// Message 100004 is posted before 100003 when both flags are set in the same pass.
		if(pendingRefresh) {
			pendingRefresh = false;
			mHandler.sendEmptyMessage(100004);
		}
		if (dataChanged) {
			dataChanged = false;
			mHandler.sendEmptyMessage(100003);
			setLoadingVisibility(false);
		}
		// Cleared only after all items are handled, then the screen refresher is signalled.
		CommonUtils.isHandlingData = false;;
		ScreenRefresher.refreshScreen();
	}
	

	
	@Override
	public boolean isAllStreaming() {
		return true;
	}
	
	/**
	 * Customize the set return data callback which used for handling the response.
	 *  
	 * @param code current code returned 
	 * @param data current quoteData returned
	 * @param tempMap1 the data map is merged to current fieldMap
	 */
	public abstract  void setReturnData(String code , QuoteData data ,Map<String, Object> tempMap1 );
	
	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> tempMap1) {
		String code = quoteStruct.getCode();
		Map<String, Object> tempMap = quoteStruct.getFieldValueMap();
		if(!TextUtils.isEmpty(code)) {
			if(includeUs) {
				if("US".equals(code)) {
					setReturnData(code , null ,tempMap );
					dataChanged = true;
				} else if(codes.contains(code)) {
					QuoteData data = (QuoteData)resultMap.get(code);
					if(data != null) {
						setReturnData(code , data ,tempMap );
						dataChanged = true;
						refreshChartPage(code, tempMap, false);
					}
				} 
			} else if(codes.contains(code)){
				QuoteData data = (QuoteData)resultMap.get(code);
				if(data != null) {
					setReturnData(code , data ,tempMap );
					dataChanged = true;
					refreshChartPage(code, tempMap, false);
				}
			} 
		}
		if (quoteStruct.getFieldValueMap().containsKey("106")) {
			if(!TextUtils.isEmpty(code)) refreshChartPage(code , tempMap, true); 
		}
	}
	
	
	/**
	 * Acts only when the main fragment is a QuoteHomeFragment showing a WatchlistFragment whose
	 * child is a WatchlistTabFragment on a PortfolioFragment. In that case it marks
	 * pendingRefresh, and for a portfolio update it first passes the raw map to setReturnData with
	 * null data.
	 */
	public final void refreshChartPage(String code , Map<String, Object> tempMap ,boolean isPortfolioUpdate){
		if(CommonUtils.mainFragment instanceof QuoteHomeFragment) {
			QuoteHomeFragment temp = (QuoteHomeFragment) CommonUtils.mainFragment;
			BaseFragment pager = temp.currentFragment ;
			if(pager instanceof WatchlistFragment) {
				RefreshContentLibFragment refresher = ((WatchlistFragment)pager).childFM;
				if(refresher instanceof WatchlistTabFragment
						&& ((WatchlistTabFragment)refresher).currentFragment instanceof PortfolioFragment) {
					if(isPortfolioUpdate) {
						setReturnData(code, null, tempMap);
					}
					pendingRefresh = true;
				}
			}
		}
		
	}
	
	@Override
	public void handleUI(HashMap<String, Object> tempMap) {}
	
	@Override
	public boolean refreshChildAndScrollTop() {
		super.refreshChildAndScrollTop();
		// Either view being scrolled resets both, so both must be non-null whenever either one is
		// scrolled.
		if ((listView6 != null && listView6.getScroll() != 0) || (gridView != null && gridView.getScroll() != 0)) {
			listView6.setSelection(0);
			gridView.setSelection(0);
			return true;
		}
		return  false;
	}
	
	/**
	 * Routes results of a full-string request: quotes go through handleQuoteStruct, an error posts
	 * errorType, and time strings are posted as messageType with the array as obj.
	 * SortRequestThread uses 100001/-1 for group 1 and 100002/-2 for group 2.
	 */
	public class WatchlistCallback implements RefreshContentLibFragment.RefreshCallback{
		public final int messageType, errorType;
		public WatchlistCallback(int messageType, int errorType){
			this.messageType = messageType;
			this.errorType = errorType;
		}
		@Override
		public void handleQuoteData(QuoteQueue queue) {
			// An empty queue does nothing and leaves the loading view as it is.
			if(queue.size()>0) {
				HashMap<String, Object> tempMap = new HashMap<String, Object>();
				Iterator<QuoteStruct> it = queue.getQueue().iterator();
				while(it.hasNext()){
					QuoteStruct quoteStruct = it.next();
					handleQuoteStruct(quoteStruct, tempMap);
				}
				if(dataChanged ){
					dataChanged = false;
					setLoadingVisibility(false);
					mHandler.sendEmptyMessage(100003);
				}
			}
		}
		@Override
		public void errorResponse() {
			mHandler.sendEmptyMessage(errorType);
			
		}
		@Override
		public void handleTime(String[] timeStrings) {
			Message message = Message.obtain();;
			message.what = messageType;
			message.obj = timeStrings; 
			mHandler.sendMessage(message);
		}
		
	}
	

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			CommonUtils.isScrolling = true;
		}
		else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			CommonUtils.isScrolling = true;
		}
		else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			CommonUtils.isScrolling =  false;
			ScreenRefresher.refreshScreen(); //screen fully shown, issue refresh signal
		}
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
			// Windowing starts only when both tabs are loaded and more than 20 codes exist;
			// otherwise scrolling sends no request.
			if(tabsLoaded[0] && tabsLoaded[1] && codes.size() > 20) {
				cachedCodes = getTempListWithCache(view, codes);
				// The timer is cancelled first so that timerStarted is false and SortRequestThread
				// can schedule a fresh chart task for the new window.
				cancelTimer();
				new SortRequestThread(cachedCodes).start();
			}
		}else {
			cancelTimer();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	
	/**
	 * <p>Check the old and new codes and return the group result as sparseArray.</p>
	 * <p>The result containing two lists.</p>
	 * <p>1.sendRequestCodes-></p>
	 * <p>2.removeCodes-></p>
	 * 
	 * @param currentCodes the codes currently needs to request
	 * @param cachedCodes the codes previously have been requested
	 * @return the result containing two lists. <p>The first list of sendRequestCodes</p> <p>The second list of removeCodes</p>
	 */
	public SparseArray<ArrayList<String>> check(List<String> currentCodes ,List<String> cachedCodes) {
		// Working copies are used for the comparison; only the new send list is later changed by
		// mergePendingPortfolio. For example, current [A,B] and cached [B,C] give key 1 = [A] and
		// key 2 = [C].
		List<String> temp1 = new ArrayList<String>(currentCodes);
		List<String> temp2 = new ArrayList<String>(cachedCodes);
		SparseArray<ArrayList<String>> result = new SparseArray<ArrayList<String>>();
		ArrayList<String> sendRequestCodes = new ArrayList<String>();
		ArrayList<String> removeCodes = new ArrayList<String>();
		
		for(String s : temp1) 
			if(!temp2.contains(s)) sendRequestCodes.add(s);
		
		for(String s : temp2) 
			if(!temp1.contains(s)) removeCodes.add(s);
		
		// Pending portfolio codes join the send list even when they were already requested.
		mergePendingPortfolio(sendRequestCodes);
		
		result.put(1, sendRequestCodes);
		result.put(2, removeCodes);
		return result;
	}
	
	/**
	 * Reads a comma-separated list from the "newPortfolioCode" preference and moves those codes to
	 * the end of the send list without duplicates. For example, [A,B] with "B,C" becomes [A,B,C].
	 * The preference is then emptied with commit, so each pending code is merged only once.
	 */
	public final void mergePendingPortfolio(ArrayList<String> sendRequestCodes ) {
		String newPortfolioCode = CommonUtils.getPref().getString("newPortfolioCode", "");
		if(!StringUtil.isEmpty(newPortfolioCode)) {
			List<String> temp = CommonUtils.convertStringToList(newPortfolioCode, ",");
			sendRequestCodes.removeAll(temp);
			sendRequestCodes.addAll(temp);
			
			CommonUtils.getPref().edit().putString("newPortfolioCode", "").commit();
		}
	}
	
	/**
	 * Copies the code list at construction, so later changes to the group lists do not affect a
	 * running fetch. run stores the joined string in codeList1 or codeList2, which
	 * SortRequestThread also writes, and requests one chart per code at the cell size.
	 */
	public class StaticChartThread extends Thread{
		public List<String> codes;
		public int group;
		public StaticChartThread(List<String> codes, int group){
			this.codes = new ArrayList<String>(codes);
			this.group = group;
		}
		@Override
		public void run() {
			super.run();
			List<String> temp = null;
			if(group == 0){
				codeList1 = QuoteUtils.convertToString(codes);
				temp = QuoteUtils.convertStringToList(codeList1, ",");
			}else{
				codeList2 = QuoteUtils.convertToString(codes);
				temp = QuoteUtils.convertStringToList(codeList2, ",");
			}
			for (int i = 0; i < temp.size(); i++) {
				String code = temp.get(i);
				DataRequests.requestStaticChart(new ChartResponseListener(code), new ChartErrorListener(code), code, itemWidth, itemHeight);
			}
		}
		
	}
	/**
	 * Caches the bitmap as a drawable under its code and posts 100003; a response with an empty
	 * code is ignored.
	 */
	public class ChartResponseListener implements Response.Listener<Bitmap>{
		public final String code;
		public ChartResponseListener(String code){
			this.code = code;
		}
		@Override
		public void onResponse(Bitmap bitmap) {
			if(!TextUtils.isEmpty(code)) {
				imageCache4.put(code, new BitmapDrawable(bitmap));
				mHandler.sendEmptyMessage(100003);
			}
		}
	}
	public class ChartErrorListener implements Response.ErrorListener{
		public String code;
		public ChartErrorListener(String code){
			this.code = code;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			// The key is still added with a null value, so a failed code stays present in the
			// cache map.
			if(!TextUtils.isEmpty(code)) imageCache4.put(code, null);
		}
	}
	
	/**
	 * Rebuilds the result data for the given codes; codes before the split point go to section 0,
	 * the rest to section 1.
	 */
	public void structureDataForSort(List<String> codes,int gpSplitPt ){ // prepare quote data for sorting
		// A null or empty list returns early and leaves the previous resultMap and codeFields
		// untouched.
		if(codes == null || codes.size() == 0) {
			return;
		}
		if(resultMap != null) resultMap.clear();
		if(codeFields != null) codeFields.clear();
		// Every code gets the same fieldList. For example, codes [A,B,C] with split point 2 put A
		// and B in section 0 and C in section 1.
		for(int i = 0 ; i < codes.size(); i++) {
			String code = codes.get(i);
			QuoteData data  = new QuoteData(code);
			if(i < gpSplitPt) {
				data.setSection(0);
			}else{
				data.setSection(1);
			}
			codeFields.put(code, fieldList);
			resultMap.put(code, data);
		}
	}
	
	@Override
	public abstract void sendRequest(boolean isPeriodic);
	
	/**
	 * <h2>Thread for requesting watchlist quotes</h2>
	 *
	 */
	public class SortRequestThread extends Thread{
		/**
		 * Runs on the caller's thread before start. With updateType 1 the last request becomes the
		 * previous list, so only differences are sent; otherwise previous is emptied and the whole
		 * window counts as new.
		 */
		public SortRequestThread(List<String> codes){
			if(SettingLibHelper.updateType == 1){
				previousGroup1 = new ArrayList<String>(currentGroup1);
				previousGroup2 = new ArrayList<String>(currentGroup2);
			}else{
				previousGroup1 = new ArrayList<String>();
				previousGroup2 = new ArrayList<String>();
			}
			List<String> group1 = new ArrayList<String>(), group2 = new ArrayList<String>();
			for (String s : codes) {
				if(group1Codes.contains(s)) group1.add(s);
				else if(group2Codes.contains(s)) group2.add(s);
			}
			// A group with no codes in the window also gets an empty previous list, so check finds
			// nothing to remove for it.
			if(group1.isEmpty()) previousGroup1 = new ArrayList<String>();
			if(group2.isEmpty()) previousGroup2 = new ArrayList<String>();
			currentGroup1 = group1;
			currentGroup2 = group2;
			cachedCodes = new ArrayList<String>(codes);
		}
		@Override
		public void run() {
			super.run();
			// Reads the field assigned in the constructor into a local, which shadows it for the
			// rest of run.
			List<String> cachedCodes = BaseStockListFragment.this.cachedCodes;
			try {
				codeList1 = "";
				codeList2 = "";
				int totalSize = cachedCodes.size();
				// An empty window ends any pull-to-refresh on the handler, hides loading and sends
				// nothing.
				if(totalSize == 0){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(isRefreshing )completeRefresh();
							
						}
					});
					setLoadingVisibility(false);
					return;
				}
				
				int size1 = group1Codes.size();
				int size2 = group2Codes.size();
				String firstCode = cachedCodes.get(0);
				String lastCode = cachedCodes.get(totalSize - 1);
				// The code strings depend on where the window starts and ends. For example, group1
				// [A,B,C], group2 [D,E,F] and window [B,C,D,E] give codeList1 "B,C," and codeList2
				// "D,E,". A first code found in neither group leaves both strings empty.
				if(group1Codes.contains(firstCode)){//the temp list contains group1,then group2.
					int firstPosInGp1 = group1Codes.indexOf(firstCode);
					if(group1Codes.contains(lastCode)){
						codeList1 = QuoteUtils.convertToString(currentGroup1);
					}else if(group2Codes.contains(lastCode)){
						for(int i = firstPosInGp1; i < size1; i++){
							codeList1 += group1Codes.get(i) + ",";
						}
						for(int i = 0; i < size2; i++){
							String temp = group2Codes.get(i);
							codeList2 += temp + ",";
							if(temp.equals(lastCode))break;
						}
					}
				}else if(group2Codes.contains(firstCode)){ // the temp list is in group 2
					codeList2 = QuoteUtils.convertToString(currentGroup2);
				}
				
				// Once a tab is loaded, only the added and removed codes go through QuoteRequests.
				// Before that, the whole code string is requested with a callback. The error types
				// -1 and -2 are passed to the handler as given.
				if(tabsLoaded[0]) {
					SparseArray<ArrayList<String>> codesSparseArray1 = check(currentGroup1 , previousGroup1);
					if(!codesSparseArray1.get(2).isEmpty()) {
						List<String> codes = codesSparseArray1.get(2);
						QuoteRequests.removeWatchList(codes, sortEnabled, includeUs);
					}
					
					// When there is nothing new to add, the loading view is hidden directly,
					// because no response will do it.
					if( !codesSparseArray1.get(1).isEmpty()) {
						List<String> codes = codesSparseArray1.get(1);
						QuoteRequests.requestWatchList(codes, sortEnabled, includeUs);
					} else 
						setLoadingVisibility(false);
					
				} else if(!group1Codes.isEmpty()) {
					WatchlistCallback callback = new WatchlistCallback(100001, -1);
					DataRequests.requestWatchList(callback, codeList1, includeUs, sortEnabled, isChartMode(), requestKey1);
				}
				
				if(tabsLoaded[1]) {
					SparseArray<ArrayList<String>> codesSparseArray1 = check(currentGroup2 , previousGroup2);
					if(!codesSparseArray1.get(2).isEmpty()) {
						List<String> codes = codesSparseArray1.get(2);
						QuoteRequests.removeWatchList(codes, sortEnabled, includeUs);
					}
					
					if(!codesSparseArray1.get(1).isEmpty()) {
						List<String> codes = codesSparseArray1.get(1);
						QuoteRequests.requestWatchList(codes, sortEnabled, includeUs);
					} else 
						setLoadingVisibility(false);
					
				} else if(!group2Codes.isEmpty()){
					WatchlistCallback callback = new WatchlistCallback(100002, -2);
					DataRequests.requestWatchList(callback, codeList2, includeUs, sortEnabled, isChartMode(), requestKey2);
				}
				// startRefreshTimer does nothing if a task is already scheduled.
				if(isChartMode()){
					startRefreshTimer();//restart timer for static chart when scrolled.
				}
			} catch (Exception e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(isRefreshing )completeRefresh();
					}
				});
				setLoadingVisibility(false);
			}
		}
	}
	/**
	 * Id 2 turns chart mode on. Id 0 widens the window to margin 10 and limit 20, and every other
	 * id uses margin 2 and limit 10. The values are static and shared by all instances.
	 */
	public static void setChartMode(int checkedId) {
		chartModeOn = checkedId == 2;
		if (checkedId == 0) {
			visibleMargin = 10;
			cacheLimit = 20;
		} else {
			visibleMargin = 2;
			cacheLimit = 10;
		}
	}
	public static boolean isChartMode() {
		return chartModeOn;
	}
	@Override
	public void onPause() {
		super.onPause();
		cancelTimer();
	}
	@Override
	public void onResume() {
		// Reapplies the grid column count from settings and redraws the adapter in case it changed
		// while the fragment was paused.
		super.onResume();
		if(gridView != null){
			gridView.setNumColumns(SettingHelper.blockType);
		}
		if(adapter != null)adapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroy() {
		// Cancels the Timer itself, not just the task; a cancelled java.util.Timer rejects further
		// schedule calls.
		timer.cancel();
		super.onDestroy();
	}
	/**
	 * Returns the codes around the visible rows when both tabs are loaded and the list is long,
	 * otherwise all codes.
	 */
	public List<String> getTempListWithCache(AbsListView view ,List<String> temp){
		List<String> result = new ArrayList<String>();
		if(temp != null && view != null){
			if(tabsLoaded[0] && tabsLoaded[1]){
				// Below 21 codes the whole list is returned, even after both tabs have loaded.
				if(temp.size() > 20){
					int firstVisiblePos = view.getFirstVisiblePosition();
					int lastVisiblePos = view.getLastVisiblePosition();
					// No visible rows, a single visible row, or a list at the top all fall back to
					// the first cacheLimit codes.
					if(lastVisiblePos == -1 || firstVisiblePos == lastVisiblePos || firstVisiblePos == 0){
						if(temp.size() > cacheLimit){
							result.addAll(temp.subList(0,cacheLimit));
						}else{
							result.addAll(temp.subList(0,temp.size()));
						}
					}else{
						// The window is the visible range padded by visibleMargin on each side and
						// clamped to the list. For example, 50 codes with rows 10..15 visible and
						// margin 2 give first 8 and last 17, so subList(8,18) returns 10 codes. If
						// first is not below last, the result is empty.
						int max = temp.size() -1;
						int first = 0, last = 0;
						if(firstVisiblePos - visibleMargin > 0) first = firstVisiblePos - visibleMargin;
						if(lastVisiblePos + visibleMargin < max) last = lastVisiblePos + visibleMargin;
						else last = max;
						
						 if(temp.size() > last && first < last)
							 result.addAll(temp.subList(first, last + 1));
						 else if(temp.size() <=last && first < temp.size())
							 result.addAll(temp.subList(first, temp.size()));
					}
				}else{
					result.addAll(temp);
				}
			}else{
				result.addAll(temp);
			}
			 
		}
		return result;
	}
	
	/**
	 * Posts to the main thread because it changes view visibility. Modes 1 and 2 show the list,
	 * and mode 1 also stops the chart timer; any other mode stops the timer and shows the grid.
	 * Edit mode is always left afterwards.
	 */
	public void showListViewOrGridView(final int mode) {
		Threads.onMainThread().execute(new Runnable() {
			@Override
			public void run() {
				if(mode == 1 || mode == 2){
					if(listView6 != null && gridView != null){
						listView6.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}
					if(editHelper != null){
						editHelper.notifyDataSetChanged();
					}
					if(mode == 1)cancelTimer();
				}else{
					cancelTimer();
					if(listView6 != null && gridView != null){
						listView6.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
					}
				}
				if(editHelper != null && editHelper.isEdit()){
					editHelper.quitEdit();
				}
				
			}
		});
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the page stops chart fetching and leaves edit mode; becoming visible restarts
		// nothing here.
		if(!isVisibleToUser) {
			cancelTimer();
			quitEditMode();
		}
	}
	
	/**
	 * Guarded by timerStarted, so repeated calls keep one task. The task runs at once and then
	 * every 2*60*1000 = 120000 ms, and each run fetches charts for whatever the current groups
	 * hold at that moment.
	 */
	public final void startRefreshTimer(){
		if(!timerStarted){
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					new StaticChartThread(currentGroup1, 0).start();
					new StaticChartThread(currentGroup2, 1).start();
				}
			};
			timer.schedule(refreshTask, 0, 2*60*1000);
			timerStarted = true;
		}
	}
	/**
	 * Cancels only the task and keeps the Timer, so startRefreshTimer can schedule a new task
	 * later; with no task yet, timerStarted is left unchanged.
	 */
	public void cancelTimer(){
		if(refreshTask != null){
			refreshTask.cancel();
			timerStarted = false;
		}
	}
	public void quitEditMode() {
		if((editHelper != null && editHelper.isEdit())) {
			editHelper.quitEdit();
		}
	}
	
}
