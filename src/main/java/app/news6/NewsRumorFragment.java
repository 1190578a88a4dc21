/*
 * Shows rumour news entries in a pinned-header list inside a refreshable fragment. onViewCreated
 * builds the adapter and the click handling. sendRequest fetches the list and uses NewsFormatter
 * to split the response into date keys, per-date items and one flat list. It hands these to the
 * adapter, with the redraw posted through the fragment's handler. Becoming visible sets the
 * analytics screen name, updates the menu's ad link and hides the side bar.
 */
package app.news6;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.news8.NewsAdapter;

public class NewsRumorFragment extends RefreshContentFragment {
    private PinnedHeaderListView listView;
    private NewsAdapter adapter;

    /**
     * Lets the anonymous click listener read the adapter through the captured fragment.
     */
    static NewsAdapter getAdapter(NewsRumorFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void _refreshUI(Message message) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_news_common, container, false);
        return createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        NewsRumorFragment fragment = this;
        listView = view.findViewById(R.id.a_share_list);
        adapter = new NewsAdapter(context);
        adapter.setNeedTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, int position, long itemId) {
                StockViewHelper.setGAscreen("News_RumorContent");
                // The item id is cast to int and used as the index into the adapter's flat item
                // list.
                StockViewHelper.startNewsContentAct(3, getAdapter(fragment).allItems, (int) itemId);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long sectionId) {
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list exists and is scrolled: it jumps to the top, requests again with
        // false and returns true. Otherwise it returns false.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isFirst) {
        NewsRumorFragment fragment = this;
        DataRequests.requestNewsRumoursList(response -> {
            // The loading indicator is hidden for every response. An empty or null response leaves
            // the adapter's data unchanged.
            fragment.setLoadingVisibility(false);
            if (!TextUtils.isEmpty(response)) {
                final ArrayList<String> date = new ArrayList<String>();
                final HashMap<String, ArrayList<HashMap<String, Object>>> data = new HashMap<String, ArrayList<HashMap<String, Object>>>();
                final ArrayList<HashMap<String, Object>> allItems = new ArrayList<HashMap<String, Object>>();
                // The three empty collections are filled by the formatter, then passed to the
                // adapter together.
                NewsFormatter.formatNewsList(response, date, data, allItems);
                // The adapter is null until onViewCreated has run.
                if (adapter != null) {
                    adapter.setData(date, data, allItems);
                    // The redraw is posted to mHandler instead of running on the callback's own
                    // thread.
                    mHandler.post(adapter::notifyDataSetChanged);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("News_Rumor");
            if (CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationRumours));
            CommonUtils.hideSideBar();
        }
    }
}
