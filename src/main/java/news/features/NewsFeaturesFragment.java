/*
 * Shows feature news in a pinned-header list, filtered by a topic spinner. sendRequest fetches the
 * topic menu, rebuilds topicNames and topicAliases with a fixed latest entry at index 0, restores
 * the spinner selection and then calls loadNews. loadNews requests either the latest list or the
 * alias for selectedTopic. Its callback hands the parsed categories to the list adapter and keeps
 * the flat item list for opening content. selectedTopic is static, so every instance shares the
 * choice, and onLoadImage loads row images through Glide.
 */
package news.features;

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

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import newslist.NewsListAdapter;

import app.dividend.NewsFormatter;

import request.NewsRequests;

public class NewsFeaturesFragment extends RefreshContentFragment implements NewsListAdapter.ImageLoadCallback {
    /**
     * Index 0 is the latest entry inserted after parsing, so topicNames[i] pairs with
     * topicAliases[i - 1] for i of 1 or more.
     */
    public final ArrayList<String> topicNames = new ArrayList<>();
    public final ArrayList<String> topicAliases = new ArrayList<>();
    /**
     * Flat list of the last loaded items, passed whole to the content screen along with the
     * clicked row's adapter id.
     */
    public final ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
    public static final DrawableTransitionOptions crossFadeOptions = DrawableTransitionOptions.withCrossFade();
    public CustomSpinner topicSpinner;
    public PinnedHeaderListView newsList;
    public CustomSpinner.StringSpinnerAdapter spinnerAdapter;
    public NewsListAdapter listAdapter;
    /**
     * Static, so the selection outlives a single fragment instance and is shared by all of them.
     */
    public static int selectedTopic = 0;

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * The topic is captured at call time, so a response that arrives after the spinner changes
     * still gets the name of the topic it was requested for. Topic 0 requests the latest list;
     * topic n uses alias n - 1, e.g. position 2 requests alias index 1.
     */
    public final void loadNews() {
        boolean isLatest = selectedTopic == 0;
        final int requestedTopic = selectedTopic;
        Response.Listener<String> resultListener = newsFeatureJson -> {
            // Hidden before the empty check, so an empty response still ends the loading state.
            setLoadingVisibility(false);
            if (!TextUtils.isEmpty(newsFeatureJson)) {
                ArrayList<String> categoryOrder = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> categoryMap = new HashMap<>();
                ArrayList<HashMap<String, Object>> newsList = new ArrayList<>();
                // A topic index past the end of topicNames passes a null topic name to the
                // formatter.
                String topicName = requestedTopic < topicNames.size() ? topicNames.get(requestedTopic) : null;
                NewsFormatter.formatFeatureNewsList(newsFeatureJson, categoryOrder, categoryMap, newsList, isLatest, topicName);
                // Before onViewCreated has built the adapter, the parsed result is dropped and
                // newsItems keeps its previous content.
                if (listAdapter != null) {
                    listAdapter.setData(categoryOrder, categoryMap);

                    newsItems.clear();
                    newsItems.addAll(newsList);

                    // this.newsList is the list view field; the local newsList above shadows it.
                    this.newsList.setSelection(0);
                }
            }
        };

        if (isLatest) {
            NewsRequests.requestNewsFeatureLatest(resultListener);
        } else {
            String url = topicAliases.get(selectedTopic - 1);
            NewsRequests.requestNewsFeatureCatAlias(resultListener, url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_news_common, container, false);
        return createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        RelativeLayout spinnerLayout = view.findViewById(R.id.rl_news_spinner);
        topicSpinner = view.findViewById(R.id.news_talrotia_spinner);
        newsList = view.findViewById(R.id.a_share_list);

        spinnerLayout.setVisibility(View.VISIBLE);

        spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(topicNames);
        topicSpinner.setAdapter(spinnerAdapter);
        topicSpinner.setPopupWidth(CommonUtils.spinnerPopupWidth);
        topicSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

            @Override
            public void onItemClick(int position) {
                if (position <= topicNames.size()) {
                    selectedTopic = position;
                    loadNews();
                }
            }
        });

        listAdapter = new NewsListAdapter(context, this);
        newsList.setAdapter(listAdapter);
        newsList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                StockViewHelper.setGAscreen("News_FeaturesContent");
                // The adapter's id for the clicked section and position is cast to int and passed
                // with newsItems and 7 to open the content screen.
                StockViewHelper.startNewsContentAct(7, newsItems, (int) listAdapter.getItemId(section, position));
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when scrolled away from the top does this jump to the first row, refresh and return
        // true; otherwise it does nothing and returns false.
        if (newsList != null && newsList.getScroll() != 0) {
            newsList.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean b) {
        // Both lists are cleared before parsing, so a missing topic_menu leaves only the latest
        // entry, and a JSON error leaves both empty and the spinner unchanged.
        Response.Listener<String> resultListener = newsFeaturesJson -> {
            try {
                topicNames.clear();
                topicAliases.clear();
                JSONArray topicMenuArray = new JSONObject(newsFeaturesJson)
                        .optJSONArray("topic_menu");
                for (int i = 0; topicMenuArray != null && i < topicMenuArray.length(); ++i) {
                    JSONObject jsonObj = topicMenuArray.getJSONObject(i);
                    topicNames.add(jsonObj.optString("name"));
                    topicAliases.add(jsonObj.optString("alias"));
                }
                // Inserted after the loop so alias indices stay one behind name indices.
                topicNames.add(0, CommonUtils.getString(R.string.com_talrotia_latest_topic));
                spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(topicNames);
                topicSpinner.setAdapter(spinnerAdapter);
                // Clamps a stale selection when the new menu is shorter, e.g. topic 5 with only 3
                // names becomes 0.
                if (selectedTopic >= topicNames.size()) {
                    selectedTopic = 0;
                }
                topicSpinner.setSelection(selectedTopic);
                loadNews();
            } catch (JSONException e) {
                Logger.w(e, "requestNewsFeatureTopics parse result failed");
            }
        };
        NewsRequests.requestNewsFeatureTopics(resultListener);
    }

    @Override
    public void onLoadImage(ImageView imageView, String imageUrl) {
        // Null views are skipped; Glide bound to this fragment ties the load to the fragment's
        // lifecycle.
        if (imageView == null) {
            return;
        }
        final RequestManager requestManager = Glide.with(this);
        requestManager.load(imageUrl)
                .transition(crossFadeOptions)
                .placeholder(R.drawable.com_talrotia_loading)
                .into(imageView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only on becoming visible: records the screen name, updates the ad for this page when a
        // menu callback is registered, and hides the side bar.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("News_Features");
            if (CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationTopicNews));
            CommonUtils.hideSideBar();
        }
    }
}
