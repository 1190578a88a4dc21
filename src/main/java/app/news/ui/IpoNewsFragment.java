/*
 * Shows a sectioned news list with pinned headers and a pull-to-refresh layout, and opens the news
 * reader when a story is tapped. A pull gesture or a scroll-to-top request starts a load through
 * performRequest. sendRequest asks DataRequests for the list and formats the reply into three
 * fresh collections for NewsAdapter. It then posts message 0 to mHandler, and _refreshUI handles
 * that message by hiding the loading view and closing any pull-to-refresh still in progress. The
 * isRefreshing flag is shared between the swipe listener and _refreshUI.
 */
package app.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.dividend.NewsFormatter;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.news8.NewsAdapter;

public class IpoNewsFragment extends RefreshContentFragment {
    private PinnedHeaderListView listView;
    private NewsAdapter adapter;
    @Override
    public void _refreshUI(Message msg){
        // Only message 0 is handled; sendRequest posts it once the adapter holds the new data, and
        // any other code is ignored.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                // isRefreshing is set only by the swipe listener, so refreshFinish runs only for a
                // refresh the user started by pulling.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_calendar_ipo_new, container, false);
        return createView(v);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        final Context mContext=v.getContext();
        swipe = v.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(() -> {
            // The flag is raised before the request so that _refreshUI knows to close the pull
            // indicator when the reply arrives.
            isRefreshing = true;
            performRequest(SettingLibHelper.updateType == 1);
        });
        listView = v.findViewById(R.id.list);
        listView.setSwipe(swipe);
        adapter = new NewsAdapter(mContext);
        adapter.setNeedTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // The adapter's item id, narrowed to int, is handed over with the whole allItems
                // list; the section and position arguments are not used.
                StockViewHelper.startNewsContentAct(1, adapter.allItems, (int)id);
            }
        });


    }
    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only after jumping to the top and reloading. It returns false when the list
        // is not built yet or is already at the top, which leaves the caller to act.
        if (listView != null && listView.getScroll()!=0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }
    @Override
    public void sendRequest(boolean needRefresh) {
        // Builds fresh collections on every response rather than reusing old ones. The list is told
        // at once, so that no layout pass meets the new data unannounced.
        DataRequests.requestNewsList(rpcBack -> {
            ArrayList<String> itemList = new ArrayList<>();
            HashMap<String, ArrayList<HashMap<String,Object>>> dataMap = new HashMap<>();
            ArrayList<HashMap<String, Object>> allItems = new ArrayList<>();
            NewsFormatter.formatNewsList(rpcBack, itemList, dataMap, allItems);
            adapter.setData(itemList,dataMap,allItems);
            adapter.notifyDataSetChanged();
            // The handler message moves the loading and pull-state cleanup into _refreshUI.
            mHandler.sendEmptyMessage(0);
        },"11");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Work is done only when the page becomes visible: it records the screen name, updates the
        // ad when a menu callback exists, and hides the side bar.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Calendar_IPO_News");
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.IpoNews));
            }
            CommonUtils.hideSideBar();
        }
    }
    @Override
    public void structList(){
        super.structList();
    }

}
