/*
 * Shows a news list for one category, grouped by date, with a category picker and a paged "load
 * more" footer. Choosing a category, or the page becoming visible, clears the shared lists and
 * requests the first page. Each response is parsed on a worker thread, then merged into dates,
 * newsByDate and newsItems on the mHandler thread and handed to the adapter. The newsDate and
 * newsId fields come from the latest parsed response and are sent back when the footer asks for
 * more. Message 0 on mHandler ends a load by hiding the loading views and refreshing the adapter.
 */
package app.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.utilities.MarketBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dividend.NewsFormatter;
import app.quote.DataRequests;

import app.newslist.NewsAdapter;
import app.newslist.NewsRequestCallback;

public class NewsCategoryFragment extends RefreshContentFragment {
	public CustomSpinner categorySpinner;
	public PinnedHeaderListView newsList;
	public NewsAdapter adapter;
	public boolean needsReload = true;
	/**
	 * Static, so the chosen category is shared by every instance and outlives a recreated
	 * fragment; responses are checked against it.
	 */
	public static int selectedCategory = 0 ;
	public int pageCount = 0;
	public String[] categoryNames;
	/**
	 * categoryKey is only used in analytics screen names; newsDate and newsId form the paging
	 * cursor, empty until a response supplies them.
	 */
	public String categoryKey, newsDate="", newsId="";

	@SuppressWarnings("unchecked")
	public final Map<String,ArrayList<HashMap<String, Object>>> newsByDate= new HashMap<>();
	public final ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
	public final List<String> dates = new ArrayList<>();
	
	@Override
	public void sendRequest(boolean needReset) {
		StockViewHelper.setGAscreen("News_Categorized_"+ categoryKey);
		// needsReload gates the fetch, so repeated calls reuse the loaded list; changeSubMenu,
		// refreshChildAndScrollTop and setUserVisibleHint(true) set it back to true.
		if (needsReload) {
			resetList();
			requestNewsList(false);
			needsReload = false;
		}else
			setLoadingVisibility(false);
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void changeSubMenu(int subMenu) {
		// The subMenu argument is not read; the spinner listener stores the new index in
		// selectedCategory before calling this.
		updateCategoryKey();
		resetList();
		
		needsReload=true;
		performRequest(false);
	}
	
	private void resetList() {
		newsList.setFooterVisibility(false);
		// Zeroing pageCount restarts the ten-page limit; the adapter refresh is posted so it runs
		// on the handler's thread.
		pageCount=0;
		dates.clear();
		newsByDate.clear();
		newsItems.clear();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				newsList.setLoadingView(false);
			}
		});
	}
	
	private void requestNewsList(boolean isLoadMore) {
		// The category at request time is captured in the callback, so a reply that arrives after
		// the user switches category is dropped.
		NewsRequestCallback callback = new NewsRequestCallback(selectedCategory) {
			@Override
			public void onResponse(final String returnString) {
				// Ignore responses for a category that is no longer selected
				if (selectedCategory == this.category) {
					new Thread() {
						@Override public void run() {
						super.run();
						final List<String> dataDates = new ArrayList<>();
						final Map<String,ArrayList<HashMap<String, Object>>> dataNewsByDate= new HashMap<>();
						final ArrayList<HashMap<String, Object>> dataNewsItems = new ArrayList<>();
						// Parsing into local collections keeps the shared lists untouched off the
						// handler thread until the merge below.
						final HashMap<String, Object> newsObj= NewsFormatter.formatNewsList(returnString, dataDates, dataNewsByDate, dataNewsItems);
						
						if (newsObj.containsKey("newsdate2")) newsDate =newsObj.get("newsdate2").toString();
						if (newsObj.containsKey("newsid")) newsId =newsObj.get("newsid").toString();
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
						// A date already present, such as the last date of page one continuing on
						// page two, gets the new items appended to its existing list; a new date
						// is added at the end of dates, keeping arrival order.
						for (int i = 0; i < dataDates.size(); i++) {
							if(!dates.contains(dataDates.get(i))){
								dates.add(dataDates.get(i));
								newsByDate.put(dataDates.get(i),dataNewsByDate.get(dataDates.get(i)));
							}else{
								newsByDate.get(dataDates.get(i)).addAll(dataNewsByDate.get(dataDates.get(i)));
								newsByDate.put(dataDates.get(i),newsByDate.get(dataDates.get(i)));
							}
						}
						newsItems.addAll(dataNewsItems);
						adapter.setData(dates, newsByDate, newsItems);
						mHandler.sendEmptyMessage(0);
						
						pageCount=pageCount+1;
						// The footer stays only if the page just received held at least 100 items
						// and no more than ten pages are loaded. The tenth full page gives
						// pageCount 10 and keeps it; the eleventh hides it whatever its size, as
						// does any page of 99 items.
						boolean available = pageCount<=10 && (dataNewsItems.size()>=100); 
						if(available){
							newsList.setFooterVisibility(true);
						}else{
							newsList.setFooterVisibility(false);
						}
							}
						});
				}}.start();
			}}
		};

		// A load-more request sends the saved cursor; a first-page request sends only the
		// category.
		if (isLoadMore)
			DataRequests.requestNewsList(callback,selectedCategory,newsDate,newsId);
		else
			DataRequests.requestNewsList(callback,selectedCategory);
	}

	@Override
	public void _refreshUI(Message msg) {
		// What 0 finishes a load and shows the merged data; 1 empties the adapter.
		switch (msg.what) {
		case 0:
			setLoadingVisibility(false);
			newsList.setLoadingView(false);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			adapter.setEmptyData();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.com_talrotia_news_talrotia_news, container, false);
		return createView(v);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		updateCategoryKey();

		Context context=v.getContext();
		categoryNames = context.getResources().getStringArray(R.array.com_talrotia_news_talrotia_news_array);
		categorySpinner = (CustomSpinner) v.findViewById(R.id.news_talrotia_spinner);
		newsList = (PinnedHeaderListView) v.findViewById(R.id.news_talrotia_list);

		CustomSpinner.StringSpinnerAdapter adapter1 = new CustomSpinner.StringSpinnerAdapter(categoryNames);
		categorySpinner.setAdapter(adapter1);
		categorySpinner.setPopupWidth(CommonUtils.popupWidth);
		categorySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				if (newsList!=null && adapter!=null){
					newsList.setAdapter(adapter);
				}
				selectedCategory=position;
				categorySpinner.setSelection(position);
				changeSubMenu(position);
			}
		});

		initLoadMore();
		
		// News List
		adapter = new NewsAdapter(context);
		adapter.setNeedTopic(true);
		newsList.setAdapter(adapter);

		// Restores the picker to the static selection so it matches after the view is recreated.
		categorySpinner.setSelection(selectedCategory);
		newsList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, int i, long id) {
				// An id of -1 is ignored; otherwise the id is cast to int and passed with
				// adapter.newsData to open the article.
				if(id==-1) return;
				StockViewHelper.setGAscreen("News_NewsContent_"+categoryKey);
				StockViewHelper.startNewsContentAct(1, adapter.newsData, (int) id);
			}
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// When scrolled, jumps to the top and reloads, returning true; at the top it returns false
		// and does nothing.
		if ((newsList != null) && newsList.getScroll() != 0) {
			newsList.setSelection(0);
			needsReload = true;
			performRequest(false);
			return true;
		}
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Visibility sets needsReload, so returning to this page fetches again.
		needsReload = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && CommonUtils.getMenuChangedCallback() != null)
			CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationTalroTiaNews));
		if(isVisibleToUser) {
			CommonUtils.hideSideBar();
		}
	}

	public final void updateCategoryKey(){
		// Maps the spinner index to the analytics key; an index above 16 leaves the previous key.
		switch (selectedCategory) {
			case 0:
				categoryKey = "latest"; break;
			case 1:
				categoryKey = "editorchoice"; break;
			case 2:
				categoryKey = "blocktrade"; break;
			case 3:
				categoryKey = "china"; break;
			case 4:
				categoryKey = "market"; break;
			case 5:
				categoryKey = "brokerreport"; break;
			case 6:
				categoryKey = "macro"; break;
			case 7:
				categoryKey = "economy"; break;
			case 8:
				categoryKey = "company"; break;
			case 9:
				categoryKey = "result"; break;
			case 10:
				categoryKey = "property"; break;
			case 11:
				categoryKey = "ipo"; break;
			case 12:
				categoryKey = "forexmetals"; break;
			case 13:
				categoryKey = "warrant"; break;
			case 14:
				categoryKey = "dailyrecommend"; break;
			case 15:
				categoryKey = "RMB"; break;
			case 16:
				categoryKey = "ashare"; break;
		}
	}

	public final void initLoadMore() {
		// Each footer load-more call requests the next page using the cursor from the last
		// response.
		newsList.initFooterView();
		newsList.setOnLoadingMoreListener(new MarketBaseFragment() {
			@Override
			public void onLoadingMore() {
				requestNewsList(true);
			}
		});
	}

}
