/*
 * Shows the user's bookmarked news in a list. sendRequest fetches headlines only when
 * NewsCommentary reports a non-empty collection string; the response replaces newsList, is copied
 * into allNews and goes to the adapter, and otherwise the list is emptied on the fragment handler.
 * Tapping a row opens the news content screen with allNews and the tapped position, so allNews has
 * to match what the adapter shows. A message with what 0 and refreshChildAndScrollTop both reload
 * through performRequest(false).
 */
package app.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.dividend.NewsFormatter;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.news2.NewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCollectionFragment extends RefreshContentFragment {
    private ListView listView;
    private NewsAdapter adapter;
    private ArrayList<HashMap<String, Object>> newsList;
    /**
     * Passed to the content screen on click; it is cleared and refilled, never replaced.
     */
    private final ArrayList<HashMap<String, Object>> allNews = new ArrayList<>();

    @Override
    public void _refreshUI(Message msg) {
        // Only message 0 triggers a reload; other codes are ignored.
        if (msg.what == 0) {
            performRequest(false);
        }
    }

    public boolean isTop() {
        // The list counts as at the top when its first item is the first row and that row's view
        // doesn't start above the list's edge; an empty list counts too.
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            if (topChildView == null || topChildView.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_news_collection, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        listView = view.findViewById(R.id.collection_lv);

        newsList = new ArrayList<>();
        adapter = new NewsAdapter(context, newsList);
        TextView empty_tv = view.findViewById(R.id.empty_tv);
        // empty_tv shows whenever the adapter has no rows, including before the first response
        // arrives.
        listView.setEmptyView(empty_tv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockViewHelper.startNewsContentAct(4, getAllNews(NewsCollectionFragment.this), position);
            }
        });
    }

    /**
     * Package-level accessor that returns the fragment's own allNews list, not a copy.
     */
    static ArrayList getAllNews(NewsCollectionFragment newsCollectionFragment) {
        return newsCollectionFragment.allNews;
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) {
            return false;
        }
        // At the top it returns false without reloading; otherwise it jumps to the first row,
        // reloads and returns true.
        if (isTop()) {
            return false;
        } else {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
    }

    @Override
    public void sendRequest(boolean isLogin) {
        if (!TextUtils.isEmpty(NewsCommentary.getCollectionsStr())) {
            DataRequests.requestNewsCollectionList(respond -> {
                // The old list is emptied before the reference is replaced with the formatted
                // response.
                newsList.clear();
                newsList = NewsFormatter.getHeadlineOnly4Collection(respond);
                allNews.clear();
                allNews.addAll(newsList);
                adapter.setData(newsList);
                setLoadingVisibility(false);
            }, NewsCommentary.getCollectionsStr());
        } else {
            // With no bookmarks no request is made; the list is emptied and loading is hidden
            // through mHandler.
            mHandler.post(() -> {
                if (adapter != null) {
                    newsList.clear();
                    adapter.notifyDataSetChanged();
                }
                setLoadingVisibility(false);
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible it logs the screen name, updates the ad link for the information
        // list page if a menu callback is set, and hides the side bar.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("News_Bookmark");
            if(CommonUtils.getMenuChangedCallback() != null){
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationList));
            }
            CommonUtils.hideSideBar();
        }
    }
}
