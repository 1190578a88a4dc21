/*
 * Builds a fixed, non-scrolling block of related news for a quote inside a LinearLayout.
 * NewsListAdapter is not attached to a list view. Its getView is called by hand for each row, and
 * its getCount also shows or hides the trailing load-more row and sets that row's text and click
 * action. After each response or clearAll, the container is emptied and rebuilt row by row, with
 * the load-more row added last. updateCode decides whether old news is dropped before a request is
 * made.
 */
package app.quote.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.quote.DataRequests;

public class RelatedNewsView {
	private LinearLayout newsContainer;
	private NewsListAdapter adapter;
	private View rootView, loadMoreView;
	private ArrayList<HashMap<String,Object>> newsList = new ArrayList<>();
	private TextView loadMoreText;
	private String quoteCode;
	private boolean loaded;

	@SuppressLint("InflateParams")
	public RelatedNewsView(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(R.layout.com_talrotia_a_stock_relatednews_ll, null);
		newsContainer = rootView.findViewById(R.id.relative_ll);
		loadMoreView = LayoutInflater.from(ctx).inflate(R.layout.com_talrotia_a_stock_loadmore, null);
		loadMoreText = loadMoreView.findViewById(R.id.loadmore);
		CommonUtils.setTextSizeCorrect(loadMoreText, 15);
		newsContainer.setFocusable(false);
		adapter = new NewsListAdapter(ctx);
		// The adapter is still empty here, so no rows are added and getCount leaves the footer
		// showing the loading text.
		int length = adapter.getCount();
		for(int i = 0; i < length; i++){
			View view = adapter.getView(i, null, null);
			newsContainer.addView(view);
		}
		newsContainer.addView(loadMoreView);
	}

	class NewsListAdapter extends BaseAdapter {
		private final ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
		private final Context context;
		private final View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_title_news);
				// The quote code is handed over through pendingTitle, which RelatedNewsFragment
				// reads once and clears when it builds its view.
				StockViewHelper.pendingTitle = quoteCode;
				StockViewHelper.startCommonAct(2);
			}
		};
		private final View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					NewsItemViewHolder viewHolder = (NewsItemViewHolder) v.getTag();
					// The holder's position is updated on every bind, so a click opens the item at
					// the index that row currently shows.
					StockViewHelper.startNewsContentAct(1, newsItems, viewHolder.position);
				}
			}
		};

		NewsListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Besides returning the size, sets the footer state. From 1 to 9 items hide the footer and
		 * pull it up by its own height. With no items, it shows loading or no-data depending on
		 * loaded. With 10 or more, it shows the more text, which opens the full news screen. For
		 * example, 5 items give 5 rows and no footer, while 12 items give 12 rows plus more.
		 */
		@Override
		public int getCount() {
			int size = newsItems.size();
			if (size > 0 && size < 10) {
				loadMoreView.setVisibility(View.GONE);
				loadMoreView.setPadding(0, -loadMoreView.getHeight(), 0, 0);
				return size;
			}
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setPadding(0, 0, 0, 0);
			if (size == 0) {
				loadMoreText.setText(loaded ? R.string.com_talrotia_nodata : R.string.com_talrotia_dividend_loading);
				loadMoreText.setOnClickListener(null);
				return size;
			}
			loadMoreText.setText(R.string.com_talrotia_click_more);
			loadMoreText.setOnClickListener(moreClickListener);
			return size;
		}

		@Override
		public Object getItem(int position) {
			return newsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
            NewsItemViewHolder viewHolder;
			if (view == null) {
                viewHolder = new NewsItemViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item, viewGroup, false);
				viewHolder.headerView = view.findViewById(R.id.header);
				viewHolder.timeView = view.findViewById(com.qualevik.fidosdklib.R.id.time);
				view.setTag(viewHolder);
				view.setOnClickListener(itemClickListener);
			} else {
                viewHolder = (NewsItemViewHolder) view.getTag();
			}
			viewHolder.position = position;
			HashMap<String, Object> data = newsItems.get(position);
			// Topic and headline are joined with no separator, each treated as empty when absent,
			// so with no topic only the headline shows.
			String text = (data.get("topic") == null ? "" : data.get("topic")) + "" + (data.get("headline") == null ? "" : data.get("headline"));
			viewHolder.headerView.setText(text);
			viewHolder.timeView.setText(data.get("newsdate") == null ? "" : data.get("newsdate") + "");
			return view;
		}

		public void setData(ArrayList<HashMap<String, Object>> newItemList) {
			this.newsItems.clear();
			this.newsItems.addAll(newItemList);
			this.notifyDataSetChanged();
		}

		private class NewsItemViewHolder {
		    int position;
			TextView headerView, timeView;
		}
	}

	public void updateCode(String newCode) {
		// An empty code is ignored and a new code clears the old news first. The same code still
		// triggers a fresh request.
		if (TextUtils.isEmpty(newCode)) {
			return;
		} else if (!newCode.equals(quoteCode)) {
			clearAll();
			quoteCode = newCode;
		}
		requestNews();
	}

	private void requestNews(){
		DataRequests.requestQuoteNewsRelated(news -> {
			loaded = true;
			newsList = news;
			int length = 0;
			if (adapter != null) {
				adapter.setData(news);
				// getCount runs after setData so that the footer state matches the new size before
				// the rows are rebuilt.
				length = adapter.getCount();
			}
			newsContainer.removeAllViews();
			for (int i = 0; i < length; i++) {
				// Each row is inflated anew without a recycled view, since the container was just
				// emptied.
				View view = adapter.getView(i, null, null);
				newsContainer.addView(view);
			}
			newsContainer.addView(loadMoreView);
		}, quoteCode);
	}


	public void clearAll() {
		loaded = false;
		newsList.clear();
		// setData copies the items into the adapter's own list, so clearing newsList first leaves
		// the adapter empty too.
		adapter.setData(newsList);
		// Called only for its side effect: with loaded now false and no items, the footer goes
		// back to the loading text.
		adapter.getCount();
		newsContainer.removeAllViews();
		newsContainer.addView(loadMoreView);
	}

	public View getTab_NewsView() {
		return rootView;
	}
	
}
