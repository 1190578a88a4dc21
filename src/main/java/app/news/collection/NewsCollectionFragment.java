/*
 * Lists the user's bookmarked news headlines. sendRequest fetches the bookmark list only when the
 * cached collections string is non-empty; otherwise it clears the list on mHandler. The formatted
 * headlines go into the adapter and are also mirrored into collectionItems, which item clicks hand
 * to the news content screen. Message 0 and refreshChildAndScrollTop both trigger performRequest.
 */
package app.news.collection;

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

import app.chart.NewsCommentaryCache;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.dividend.NewsFormatter;
import app.quote.DataRequests;
import news.collection.NewsCollectionAdapter;

public class NewsCollectionFragment extends RefreshContentFragment {
    public ListView listView;
    public NewsCollectionAdapter adapter;
    /**
     * Kept final and refilled in place so the click handler always reads the latest rows, in the
     * same order as the adapter.
     */
    public final ArrayList<HashMap<String, Object>> collectionItems = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> newsList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_news_collection, container, false));
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        
        listView = view.findViewById(R.id.collection_lv);
        
        // Starts empty; each fetch later replaces this reference and hands the new list to the
        // adapter through setData.
        newsList = new ArrayList<>();
        adapter = new NewsCollectionAdapter(context, newsList);
    
        TextView emptyTv = view.findViewById(R.id.empty_tv);
        listView.setEmptyView(emptyTv);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes collectionItems, which matches the adapter rows because
                // both are filled from the same list.
                StockViewHelper.startNewsContentAct(4, collectionItems, position);
            }
        });
    }
    
    @Override
    public void sendRequest(boolean isRepeat) {
        if(!TextUtils.isEmpty(NewsCommentaryCache.getCollectionsStr())) {
            DataRequests.requestNewsCollectionList(dto -> {
                // Clearing empties the old instance before the reference is swapped to the
                // formatter's new list.
                newsList.clear();
                newsList = NewsFormatter.getHeadlineOnly4Collection(dto);
                collectionItems.clear();
                collectionItems.addAll(newsList);
                adapter.setData(newsList);
                setLoadingVisibility(false);
            }, NewsCommentaryCache.getCollectionsStr());
        } else {
            mHandler.post(() -> {
                // adapter is null before onViewCreated runs, and newsList is then null too, so the
                // check guards both.
                if(adapter != null) {
                    newsList.clear();
                    adapter.notifyDataSetChanged();
                }
                setLoadingVisibility(false);
            });
        }
    }
        
    @Override
    public void _refreshUI(Message msg) {
        // Only message 0 is handled, and super is not called.
        switch(msg.what) {
            case 0:
                performRequest(false);
                break;
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible logs the screen name, updates the ad when a menu callback is
        // registered, and hides the side bar.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("News_Bookmark");
            if(CommonUtils.getMenuChangedCallback()!=null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(this.getContext(), BSAdAPI.Ad1LinkPage.InformationList));
            }
            CommonUtils.hideSideBar();
        }
    }
    
    public boolean isTop() {
        // At top means the first row is position 0 and is not scrolled above the list's top edge;
        // a first child with top -10 gives false. No child also counts as top.
        if (listView.getFirstVisiblePosition() == 0) {
            View firstVisibleItem = listView.getChildAt(0);
            return !(firstVisibleItem != null && firstVisibleItem.getTop() < 0);
        }
        return false;
    }
    
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false before the view exists.
        if (listView == null) {
            return false;
        }
        // At the top nothing happens and false is returned; otherwise the list jumps to row 0,
        // reloads, and returns true.
        if (isTop()) {
            return false;
        } else {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
    }
}
