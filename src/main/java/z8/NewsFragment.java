/*
 * Shows related news for one quote code in a pinned-header list grouped by topic, with
 * pull-to-refresh and paged load-more. requestNews asks for news and hands each response to a
 * RelatedNewsThread. That thread parses off the main thread, then posts the merge into topics,
 * newsByTopic and newsList to mHandler, along with the adapter update and message 2. Message 2
 * makes _refreshUI stop the loading indicators and toggle the empty text. The last news date and
 * id from each response form the cursor for the next page. A reload clears all three collections
 * and starts again from the first page; it runs only while needReload is set, which happens when
 * the page becomes visible or is pulled to refresh.
 */
package z8;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.chart.NewsCommentaryCache;
import app.dividend.NewsFormatter;
import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.utilities.MarketBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m7.NewsAdapter;

public class NewsFragment extends RefreshContentFragment {

    public NewsAdapter adapter;
    public PinnedHeaderListView listView;
    public TransTextView emptyText;

    /**
     * Cursor of the last loaded item; both stay empty until a response carries newsdate2 and
     * newsid.
     */
    public String lastNewsDate = "";
    public String lastNewsId = "";
    public String quoteCode;

    /**
     * True means the next sendRequest discards the loaded pages and fetches from the start.
     */
    public boolean needReload = true;
    /**
     * Number of pages merged since the last reset; the footer check in RelatedNewsThread caps
     * load-more with it.
     */
    public int pageCount = 0;
    /**
     * Maps a topic title to its rows gathered so far; topics keeps the order in which topics first
     * appeared, and newsList holds every row across topics in arrival order.
     */
    public final Map<String, ArrayList<HashMap<String, Object>>> newsByTopic = new HashMap<String, ArrayList<HashMap<String, Object>>>();
    public final ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
    public final List<String> topics = new ArrayList<String>();

    /**
     * Parses a related-news response and merges it into the fragment's topics and lists.
     */
    public static class RelatedNewsThread extends Thread {
        private final String response;
        private final NewsFragment fragment;

        public RelatedNewsThread(NewsFragment fragment, final String response) {
            this.fragment = fragment;
            this.response = response;
        }

        @Override
        public void run() {
            // Parsing fills fresh temporary collections, so the fragment's collections are touched
            // only inside the posted runnable.
            List<String> tempTopics = new ArrayList<String>();
            Map<String, ArrayList<HashMap<String, Object>>> tempNewsMapping = new HashMap<String, ArrayList<HashMap<String, Object>>>();
            ArrayList<HashMap<String, Object>> tempNewsList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> params = NewsFormatter.formatNewsList(response, tempTopics,
                    tempNewsMapping, tempNewsList);
            // All merging runs in this posted runnable, so the fragment's fields change only on
            // the handler's thread.
            fragment.mHandler.post(() -> {
            if (params.containsKey("newsdate2")) {
                fragment.lastNewsDate = params.get("newsdate2").toString();
            }
            if (params.containsKey("newsid")) {
                fragment.lastNewsId = params.get("newsid").toString();
            }
            for (int i = 0; i < tempTopics.size(); i++) {
                // A new topic is appended in first-seen order with its parsed list; a known topic
                // gets the new rows appended to its existing list, so later pages extend topics
                // instead of replacing them.
                if (!fragment.topics.contains(tempTopics.get(i))) {
                    fragment.topics.add(tempTopics.get(i));
                    fragment.newsByTopic.put(tempTopics.get(i), tempNewsMapping.get(tempTopics.get(i)));
                } else {
                    fragment.newsByTopic.get(tempTopics.get(i))
                            .addAll(tempNewsMapping.get(tempTopics.get(i)));
                    fragment.newsByTopic.put(tempTopics.get(i), fragment.newsByTopic.get(tempTopics.get(i)));
                }
            }
            fragment.newsList.addAll(tempNewsList);
            fragment.adapter.setData(fragment.topics, fragment.newsByTopic, fragment.newsList);
            // Message 2 makes _refreshUI hide the loading views, end a pull-to-refresh, and show
            // the empty text when the adapter has no items.
            fragment.mHandler.sendEmptyMessage(2);
            // The count goes up before the footer check, so after the eleventh merged page
            // pageCount is 11 and load-more hides even if that page held 100 or more rows.
            fragment.pageCount = fragment.pageCount + 1;
            // offer more pages while under the page limit and the last page was full
            fragment.listView.setFooterVisibility(
                    fragment.pageCount <= 10 && tempNewsList.size() >= 100);
            });
        }
    };

    /**
     * The collections are cleared at once, but hiding the footer and emptying the adapter are
     * posted to the handler.
     */
    private void resetList() {
        pageCount = 0;
        topics.clear();
        newsByTopic.clear();
        newsList.clear();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setFooterVisibility(false);
                adapter.setEmptyData();
            }
        });
    }

    /**
     * Each load-more request passes a newsdate_newsid_to parameter made of the encoded last date
     * and the last id, joined by an underscore.
     */
    private void setupLoadMore() {
        listView.initFooterView();
        listView.setOnLoadingMoreListener(new MarketBaseFragment() {
            @Override
            public void onLoadingMore() {
                String newCommands = "&newsdate_newsid_to="+ NewsCommentaryCache.encode(lastNewsDate)
                        + "_" + lastNewsId;
                requestNews(newCommands);
            }
        });
    }

    /**
     * Message 201 starts a non-tablet request, and 101 puts the adapter back on the list; other
     * codes are ignored.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                listView.setLoadingView(false);
                // Only a refresh started by the pull gesture is finished here, so message 2 from a
                // load-more page leaves the refresh layout alone.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 201:
                performRequest(false);
                break;
            case 101:
                listView.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_calendar_ipo_new, container, false);
        return createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        listView = view.findViewById(R.id.list);
        adapter = new NewsAdapter(context);
        adapter.setNeedTopic(true);
        emptyText = (TransTextView) view.findViewById(R.id.empty_tv);
        emptyText.setTextSize(18);
        setupLoadMore();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // The row id is used as the index into the adapter's items, which are passed along
                // to the news content screen.
                StockViewHelper.startNewsContentAct(1, adapter.items, (int) id);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }
        });
        swipe = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            needReload = true;
            // A pull sends the tablet flag as true only when updateType is 1.
            boolean isTablet = SettingLibHelper.updateType == 1;
            performRequest(isTablet);
        });
        listView.setSwipe(swipe);
        // use a code handed over by the caller once, otherwise the current quote code
        if (TextUtils.isEmpty(StockViewHelper.pendingCode)) {
            quoteCode = CommonUtils.getQuoteCode();
            return;
        }
        quoteCode = StockViewHelper.pendingCode;
        StockViewHelper.pendingCode = "";
    }

    /**
     * Starts a fresh load when a reload is pending; otherwise only hides the loading indicator.
     */
    @Override
    public void sendRequest(final boolean isTablet) {
        if (needReload) {
            resetList();
            requestNews("");
            // The flag is cleared once the request starts, so later calls only hide the loading
            // view until becoming visible or a pull sets it again.
            needReload = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible records the screen name and forces a fresh load on the next
        // sendRequest; becoming hidden cancels any pending reload.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Quote_RelNews");
            needReload = true;
        } else {
            needReload = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * An empty newCommands string asks for the first page, while load-more passes the cursor
     * parameter; each response starts its own RelatedNewsThread.
     */
    public final void requestNews(String newCommands) {
        DataRequests.requestQuoteNewsRelated(
                response -> new RelatedNewsThread(this, response).start(), quoteCode, newCommands);
    }

}
