/*
 * Shows related news for one quote code in a pinned-header list with swipe-to-refresh and
 * load-more paging. A request is made only while needLoad is set. The first page resets all
 * accumulated data, and each load-more sends a date-and-id cursor. Responses are parsed by
 * NewsFetchThread, which reads and changes this fragment's section keys, per-section map and flat
 * list through the static accessors, then sends message 2 to refresh the UI. The quote code comes
 * from StockViewHelper.pendingTitle when one is set, otherwise from CommonUtils.getQuoteCode().
 */
package app.quote.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.utilities.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.news8.NewsAdapter;
import app.quote.DataRequests;

public class RelatedNewsFragment extends RefreshContentFragment {
	private NewsAdapter adapter;
	private PinnedHeaderListView listView;
	private String newsDate = "";
	private String newsId = "";
	private TransTextView emptyView;
	public boolean needLoad = true;
	private String quoteCode;
	private int pageCount = 0;
	/**
	 * These collections accumulate across pages and are reset only by resetData. NewsFetchThread
	 * appends to these same instances and hands them to the adapter.
	 */
	private final Map<String, ArrayList<HashMap<String, Object>>> newsByCode = new HashMap<>();
	private final ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
	private final List<String> sectionKeys = new ArrayList<>();

	// Accessors used by NewsFetchThread
	static List<String> getSectionKeys(RelatedNewsFragment fragment) {
		return fragment.sectionKeys;
	}

	static Map<String, ArrayList<HashMap<String, Object>>> getNewsByCode(RelatedNewsFragment fragment) {
		return fragment.newsByCode;
	}

	static ArrayList<HashMap<String, Object>> getNewsList(RelatedNewsFragment fragment) {
		return fragment.newsList;
	}

	static int getPageCount(RelatedNewsFragment fragment) {
		return fragment.pageCount;
	}

	static NewsAdapter getAdapter(RelatedNewsFragment fragment) {
		return fragment.adapter;
	}

	static PinnedHeaderListView getListView(RelatedNewsFragment fragment) {
		return fragment.listView;
	}

	static void setPageCount(RelatedNewsFragment fragment, int pageCount) {
		fragment.pageCount = pageCount;
	}

	static void setNewsId(RelatedNewsFragment fragment, String newsId) {
		fragment.newsId = newsId;
	}

	static void setNewsDate(RelatedNewsFragment fragment, String newsDate) {
		fragment.newsDate = newsDate;
	}

	/**
	 * Clears the data on the calling thread, but posts the footer and adapter reset through
	 * mHandler, so the view changes run from that handler's queue.
	 */
	private void resetData() {
		pageCount = 0;
		sectionKeys.clear();
		newsByCode.clear();
		newsList.clear();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.setFooterVisibility(false);
				adapter.setEmptyData();
			}
		});
	}

	private void requestNews(String params) {
		// Each response starts a new NewsFetchThread, so parsing happens there rather than in the
		// callback.
		DataRequests.requestQuoteNewsRelated(news -> new NewsFetchThread(RelatedNewsFragment.this, news).start(), quoteCode, params);
	}

	private void initLoadMore() {
		listView.initFooterView();
		listView.setOnLoadingMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadingMore() {
				// The cursor is the encoded newsDate and newsId of the last page, joined by an
				// underscore. Before any page has arrived, both are still empty.
				final String params = "&newsdate_newsid_to=" + NewsCommentary.encode(newsDate) + "_" + newsId;
				requestNews(params);
			}
		});
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 2:
				setLoadingVisibility(false);
				listView.setLoadingView(false);
				// Only a swipe refresh sets isRefreshing, so the refresh indicator is finished
				// only on that path.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				adapter.notifyDataSetChanged();
				// The empty-state text shows only when the adapter holds no items at all after the
				// update.
				emptyView.setVisibility(adapter.allItems.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 101:
				listView.setAdapter(adapter);
				break;
			case 201:
				performRequest(false);
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.createView(inflater.inflate(R.layout.com_talrotia_calendar_ipo_new, container, false));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context ctx = view.getContext();
		listView = view.findViewById(R.id.list);
		adapter = new NewsAdapter(ctx);
		adapter.setNeedTopic(true);
		emptyView = view.findViewById(R.id.empty_tv);
		emptyView.setTextSize(18);
		initLoadMore();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
				// Do nothing
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int itemPosition, long id) {
				// The row id is passed as the index of the tapped item within adapter.allItems.
				StockViewHelper.startNewsContentAct(1, adapter.allItems, (int) id);
			}
		});
		swipe = view.findViewById(R.id.refresh_layout);
		// A pull sets needLoad, so the next sendRequest resets and reloads the first page instead
		// of only hiding the loading view.
		swipe.setOnRefreshListener(() -> {
			isRefreshing = true;
			needLoad = true;
			performRequest(SettingLibHelper.updateType == 1);
		});
		listView.setSwipe(swipe);
		// pendingTitle is read once and cleared, so only the fragment opened from the more link in
		// RelatedNewsView uses it. Later fragments fall back to the current quote code.
		if (TextUtils.isEmpty(StockViewHelper.pendingTitle)) {
			quoteCode = CommonUtils.getQuoteCode();
		} else {
			quoteCode = StockViewHelper.pendingTitle;
			StockViewHelper.pendingTitle = "";
		}
	}

	@Override
	public void sendRequest(boolean needLogin) {
		// needLoad is cleared after the first-page request, so repeated calls do nothing until a
		// change in visibility or a pull sets it again.
		if (needLoad) {
			resetData();
			requestNews("");
			needLoad = false;
		} else {
			setLoadingVisibility(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible logs the screen and arms a reload; becoming hidden disarms it.
		if (isVisibleToUser) {
			StockViewHelper.setGAscreen("Quote_RelNews");
			needLoad = true;
		} else {
			needLoad = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
