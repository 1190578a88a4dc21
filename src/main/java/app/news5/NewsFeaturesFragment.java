/*
 * Shows feature news in a pinned-header list, filtered by a topic spinner. sendRequest fetches the
 * topic list; setFeatureTopics fills the names and aliases, puts a "latest" entry first, rebuilds
 * the spinner and calls requestNews. requestNews asks for the latest feed for entry 0 and for a
 * topic alias otherwise. Its listener formats the response into section headers, per-section rows
 * and a flat item list, which row clicks pass to the news content screen. Images in rows are
 * loaded with Glide through onLoadImage.
 */
package app.news5;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dividend.NewsFormatter;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import logging.Logger;

import news.ui.NewsSectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeaturesFragment extends RefreshContentFragment implements NewsSectionAdapter.ImageLoader {

	/**
	 * After setFeatureTopics, entry 0 is the "latest" label and entry i for i of 1 or more pairs
	 * with aliases entry i - 1.
	 */
	private final ArrayList<String> menuNames = new ArrayList<>();
	private final ArrayList<String> aliases = new ArrayList<>();
	/**
	 * Flat list of every shown article, passed whole to the content screen together with the
	 * clicked article's position.
	 */
	private final ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();

	/**
	 * Static, so the chosen topic survives recreation; setFeatureTopics resets it to 0 when the
	 * new menu is too short.
	 */
	private static int selectedCategory = 0;
	private PinnedHeaderListView newsList;
	private NewsSectionAdapter listAdapter;

	private CustomSpinner newsSpinner;
	private CustomSpinner.StringSpinnerAdapter spinnerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View view = inflater.inflate(R.layout.com_talrotia_news_common, container, false);
		return createView(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context context = view.getContext();
		RelativeLayout spinnerLayout = view.findViewById(R.id.rl_news_spinner);
		newsSpinner = view.findViewById(R.id.news_talrotia_spinner);
		newsList = view.findViewById(R.id.a_share_list);

		spinnerLayout.setVisibility(View.VISIBLE);
		// Starts over the list as it stands when the view is created; setFeatureTopics replaces
		// this adapter once topics arrive.
		spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(menuNames);
		newsSpinner.setAdapter(spinnerAdapter);
		newsSpinner.setPopupWidth(view.getResources().getDisplayMetrics().widthPixels);
		newsSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int i) {
				if (i <= menuNames.size()) {
					selectedCategory = i;
					requestNews();
				}
			}
		});
		listAdapter = new NewsSectionAdapter(context, this);
		newsList.setAdapter(listAdapter);
		newsList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int sectionIndex, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int sectionIndex, int itemIndex, long id) {
				StockViewHelper.setGAscreen("News_FeaturesContent");
				// The adapter's item id for the section and row is cast to int and passed as the
				// position within newsItems.
				StockViewHelper.startNewsContentAct(7, newsItems, (int) listAdapter.getItemId(sectionIndex, itemIndex));
			}
		});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			StockViewHelper.setGAscreen("News_Features");
			if(CommonUtils.getMenuChangedCallback() != null) {
				CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(),  BSAdAPI.Ad1LinkPage.InformationTopicNews));
			}
			CommonUtils.hideSideBar();
		}
	}

	@Override
	public void sendRequest(boolean checkUpdate) {
		// Topics are always reloaded first; the news itself is only fetched after they arrive.
		DataRequests.requestNewsFeatureTopics(this::setFeatureTopics);
	}

	/**
	 * Example: {"topic_menu":[{"name":"A","alias":"a"},{"name":"B","alias":"b"}]} gives menuNames
	 * [latest, A, B] and aliases [a, b]; with selectedCategory 2, requestNews uses alias b, and if
	 * a later response lists only A, the size is 2 and the selection falls back to 0.
	 */
	private void setFeatureTopics(String response) {
		try {
			menuNames.clear();
			aliases.clear();
			JSONArray topicArray = new JSONObject(response).optJSONArray("topic_menu");
			// A missing "topic_menu" array leaves only the "latest" entry.
			for (int i = 0; topicArray != null && i < topicArray.length(); i++) {
				JSONObject nameObj = topicArray.getJSONObject(i);
				menuNames.add(nameObj.optString("name"));
				aliases.add(nameObj.optString("alias"));
			}
			menuNames.add(0, CommonUtils.getString(R.string.com_talrotia_latest_topic));
			spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(menuNames);
			newsSpinner.setAdapter(spinnerAdapter);

			if (selectedCategory >= menuNames.size()) {
				selectedCategory = 0;
			}
			newsSpinner.setSelection(selectedCategory);
			requestNews();
		} catch (JSONException ex) {
			// On a parse failure no news request is made and only a warning is logged.
			Logger.w(ex, "requestNewsFeatureTopics parse result failed");

		}
	}

	private void requestNews() {
		// isLatest and the category are fixed when the request is sent.
		boolean isLatest = selectedCategory == 0;
		final int requestedCategory = selectedCategory;
		Response.Listener<String> listener = response -> {
			setLoadingVisibility(false);
			// An empty response hides the loading view but keeps the list that was already shown.
			if (TextUtils.isEmpty(response)) {
				return;
			}
			ArrayList<String> premenu = new ArrayList<>();
			HashMap<String, ArrayList<HashMap<String, Object>>> data = new HashMap<>();
			ArrayList<HashMap<String, Object>> getdata = new ArrayList<>();
			NewsFormatter.formatFeatureNewsList(response, premenu, data, getdata, isLatest,
					requestedCategory < menuNames.size() ? menuNames.get(requestedCategory) : null);
			if (listAdapter != null) {
				listAdapter.setData(premenu, data);
				listAdapter.notifyDataSetChanged();
				newsItems.clear();
				newsItems.addAll(getdata);
				// The list jumps back to the top so a new topic is not shown at the old scroll
				// offset.
				newsList.setSelection(0);
			}
		};

		if (isLatest) {
			DataRequests.requestNewsFeatureLatest(listener);
		} else {
			// the first menu entry is "latest", so aliases are shifted by one
			DataRequests.requestNewsFeatureCatAlias(listener, aliases.get(selectedCategory - 1));
		}

	}

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public boolean refreshChildAndScrollTop() {
		if (newsList != null && newsList.getScroll() != 0) {
			newsList.setSelection(0);
			performRequest(false);
			return true;
		}
		return false;
	}

	@Override
	public void onLoadImage(ImageView imageView, String url) {
		// A null view is skipped; otherwise the URL loads with a crossfade and a loading
		// placeholder, tied to this fragment's lifecycle.
		if (imageView == null) {
			return;
		}
		Glide.with(this).load(url).transition(crossFadeOptions).placeholder(R.drawable.com_talrotia_loading).into(imageView);
	}

	/**
	 * One static crossfade option object is shared by all image loads.
	 */
	private static final DrawableTransitionOptions crossFadeOptions = DrawableTransitionOptions.withCrossFade();
}
