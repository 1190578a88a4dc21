/*
 * Shows news for the user's watchlist stocks in a sectioned list that loads page by page. When
 * needsRefresh is set, sendRequest clears the list and calls requestPortfolioCodes, which fetches
 * the stock codes and then calls requestNews. requestNews parses each response on a worker thread
 * and merges the result into newsIds, newsMap and newsItems on the main thread through mHandler.
 * Message 0 then chooses between showing the list and showing the add-watchlist layout. The
 * newsDate and newsId values saved from each response form the cursor that load-more sends for the
 * next page.
 */
package news.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import logging.Logger;

import app.news8.NewsAdapter;
import app.news8.NewsFragment;

import app.dividend.NewsFormatter;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.MsgJsonParser;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.utilities.LoadMoreListener;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import portfolio.PortfolioRequests;

public class NewsWatchlistFragment extends RefreshContentFragment {
	
	private final int firstPage = 0;
	/**
	 * Counts the pages merged since the last resetList; requestNews stops offering the footer once
	 * this passes 10.
	 */
	private int pageIndex = 0;
	private PinnedHeaderListView listView;

	/**
	 * Holds the normalised, duplicate-free stock codes from the last successful portfolio
	 * response; requestNews sends them joined into one parameter.
	 */
	private final ArrayList<String> watchlistCodes = new ArrayList<>();
	private final List<String> newsIds = new ArrayList<>();
	/**
	 * Maps each id in newsIds to its rows, and newsIds keeps the display order; when a later page
	 * repeats an id, its rows are added to the list already stored.
	 */
	private final Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<>();
	private final ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
	/**
	 * Together with newsId, this is the cursor taken from the newsdate2 and newsid values of the
	 * last parsed page; only the load-more request sends it.
	 */
	private String newsDate = "";
	private String newsId = "";
	private NewsAdapter adapter;
	/**
	 * When true, the next sendRequest discards the list and reloads it. It is cleared once a load
	 * produces rows, set again by the edit button, and follows the user-visible hint.
	 */
	private boolean needsRefresh = true;
	private View addLayout;
	
	@Override
	public void _refreshUI(Message msg){
		switch (msg.what) {
		// Reached after every load attempt, including failures and an empty watchlist. With no
		// rows, the add layout replaces the list and the footer is hidden; with rows, needsRefresh
		// is cleared so that returning to the tab keeps the list.
		case 0:
			setLoadingVisibility(false);
			listView.setLoadingView(false);
			if (adapter == null || adapter.allItems.size() == 0) {
				// create new watchlist
				if (addLayout != null) {
					addLayout.setVisibility(View.VISIBLE);
					listView.setFooterVisibility(false);
				}
			} else {
				needsRefresh = false;
				
				if (addLayout != null) {
					addLayout.setVisibility(View.GONE);
				}
			}
			
			if (adapter != null) {
				mHandler.post(adapter::notifyDataSetChanged);
			}
			break;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_talrotia_news_watchlist, container, false);
		return createView(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context c = view.getContext();
		addLayout = view.findViewById(R.id.add_ly);
		listView = view.findViewById(R.id.a_share_list);
		initLoadMore();
		adapter = new NewsAdapter(c);
		adapter.setNeedTopic(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				// A row with id -1 opens nothing; any other id is passed as the index into
				// adapter.allItems.
				if (id == -1) {
					return;
				}

				StockViewHelper.setGAscreen("News_Watchlist");
				StockViewHelper.startNewsContentAct(1, adapter.allItems, (int)id);
			}

			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

			}

		});
		
		addLayout.setOnClickListener(editClickListener);
		
		// The parent's edit button shares the same listener, so either entry point marks the list
		// for reload.
		NewsFragment parent = (NewsFragment) getParentFragment();
		if (parent != null) {
			parent.editView.setOnClickListener(editClickListener);
		}
	}
	
	private final View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			StockViewHelper.commonActTitle = com.talrotia.library.android.util.CommonUtils.getString(R.string.com_talrotia_watchlist_news_edit);
			StockViewHelper.startCommonAct(998);
			// The edit screen can change the watchlist, so the next sendRequest reloads starting
			// from the portfolio codes.
			needsRefresh = true;
		}
	};
	
	private void resetList() {
		listView.setFooterVisibility(false);
		pageIndex = 0;
		
		newsIds.clear();
		newsMap.clear();
		newsItems.clear();
		
		// The adapter is told on the main thread, after the backing lists have been emptied, so it
		// does not draw rows that no longer exist.
		mHandler.post(() -> {
			adapter.notifyDataSetChanged();
			listView.setLoadingView(false);
		});
	}
	
	private void requestNews(boolean reload) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			public void onResponse(String response) {
				new Thread() {
					public void run() {
						super.run();

						// Parsing goes into local lists off the main thread, so the shared fields
						// are touched only inside the task posted below.
						List<String> newsIds = new ArrayList<String>();
						Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
						ArrayList<HashMap<String, Object>> newsItems = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> resultMap = NewsFormatter.formatNewsList(response, newsIds, newsMap, newsItems);

						if (resultMap.containsKey("newsdate2")) {
							NewsWatchlistFragment.this.newsDate = resultMap.get("newsdate2").toString();
						}

						if (resultMap.containsKey("newsid")) {
							NewsWatchlistFragment.this.newsId = resultMap.get("newsid").toString();
						}

						// The rows change on the main thread, with the list told in the same task.
						mHandler.post(() -> {
						// Ids new to the fragment are appended in response order; an id already
						// present gets this page's rows added to its existing list.
						for (int i = 0; i < newsIds.size(); i++) {
							if (!NewsWatchlistFragment.this.newsIds.contains(newsIds.get(i))) {
								NewsWatchlistFragment.this.newsIds.add(newsIds.get(i));
								NewsWatchlistFragment.this.newsMap.put(newsIds.get(i), newsMap.get(newsIds.get(i)));
							} else {
								NewsWatchlistFragment.this.newsMap.get(newsIds.get(i)).addAll(newsMap.get(newsIds.get(i)));
								ArrayList<HashMap<String, Object>> repeatList = NewsWatchlistFragment.this.newsMap.get(newsIds.get(i));
								NewsWatchlistFragment.this.newsMap.put(newsIds.get(i), repeatList);
							}
						}

						NewsWatchlistFragment.this.newsItems.addAll(newsItems);
						adapter.setData(NewsWatchlistFragment.this.newsIds, NewsWatchlistFragment.this.newsMap, NewsWatchlistFragment.this.newsItems);
						adapter.notifyDataSetChanged();

						// The message is handled after this task finishes, so it sees the rows
						// just merged.
						mHandler.sendEmptyMessage(0);
						pageIndex++;
						// The footer offers another page only while at most 10 pages have loaded
						// and this page had at least 100 items; a page of 40 items, for example,
						// ends paging.
						if(pageIndex <= 10 && newsItems.size() >= 100){
							listView.setFooterVisibility(true);
						}else {
							listView.setFooterVisibility(false);
						}
						});
					}
				}.start();
			}
		};
		
		// reload is the load-more path and passes the saved date and id cursor; otherwise the
		// first page is requested.
		if (reload) {
			DataRequests.requestNewsWatchlist(listener, QuoteUtils.convertToStringWithSome(watchlistCodes), newsDate, newsId);
		} else {
			DataRequests.requestNewsWatchlist(listener, QuoteUtils.convertToStringWithSome(watchlistCodes));
		}
	}
	
	private void requestPortfolioCodes() {
		Context c = getContext();
		if (c == null) {
			return;
		}
		PortfolioRequests.requestPortfolioCodeList(c, new ResponseCallback<String>() {
			@Override
			public void onFailure(Throwable e) {
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(String response) {
				HashMap<String, Object> fromSelectMsges = new MsgJsonParser().formatSelectMsges(response);
				// Any failure code, and an empty code list, ends in message 0, which shows the add
				// layout when no rows exist.
				if (fromSelectMsges != null && fromSelectMsges.size() > 0) {
					String resultcode = fromSelectMsges.get("resultCode").toString();
					if (resultcode != null && resultcode.equals("0")) {
						ArrayList<String> results = (ArrayList<String>) fromSelectMsges.get("result");
						
						watchlistCodes.clear();
						
						for (String code : results) {
							try {
								// The round trip through Integer drops leading zeros and rejects
								// non-numeric codes; for example, "00700" becomes "700". A code
								// that fails to parse is logged and skipped, and codes that become
								// equal after this are kept once.
								String codeOnly = Integer.valueOf(code) + "";
								if (!watchlistCodes.contains(codeOnly)) {
									watchlistCodes.add(codeOnly);
								}
							} catch (Exception e) {
								Logger.w(e, "requestPortfolioCodeList failed");
							}

						}
						
						if (watchlistCodes == null || watchlistCodes.size() <= 0) {
							mHandler.sendEmptyMessage(0);
						} else {
							requestNews(false);
						}
						
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}, NotificationUtils.getGcm_pid(), TalroTiaUserUtil.getUID());
	}
	
	private void initLoadMore() {
		listView.initFooterView();
		listView.setOnLoadingMoreListener(new LoadMoreListener() {

			@Override
			public void onLoadingMore() {
				requestNews(true);
			}
		});

	}
	
	@Override
	public boolean refreshChildAndScrollTop() {
		// Only when the list is scrolled does this jump to the top, reload and return true; at the
		// top it returns false and does nothing.
		if (listView != null && listView.getScroll() != 0) {
			listView.setSelection(0);
			performRequest(false);
			return true;
		}
		return false;
	}

	@Override
	public void sendRequest(boolean isForce) {
		// Without needsRefresh, the current rows stay and only the loading indicator is hidden.
		if (needsRefresh) {
			resetList();
			requestPortfolioCodes();
		} else {
			setLoadingVisibility(false);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the page becomes visible the flag is set, so its next sendRequest reloads;
		// hiding the page clears it.
		needsRefresh = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (CommonUtils.getMenuChangedCallback() != null) {
				CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(BSAdAPI.Ad1LinkPage.InformationWatchlist));
			}
			CommonUtils.hideSideBar();
		}
	}
	
}
