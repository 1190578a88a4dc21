/*
 * Shows news headlines for a category picked from a spinner, grouped into pinned-header sections.
 * Picking a category, becoming visible or a pull back to the top clears the list and calls
 * requestNews. Its listener parses the reply on a worker thread, then merges the sections and rows
 * into the shared fields on the main thread through mHandler. The last parsed item's date and id
 * serve as a cursor for load-more requests from the list footer. The selected category is a static
 * field, so every instance shares it and it survives re-creation of the view.
 */
package app.news4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.dividend.NewsFormatter;
import app.news8.NewsAdapter;
import app.news8.StringResponseListener;
import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.utilities.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCategoryFragment extends  RefreshContentFragment{
    private String[] categoryNames ;
    private CustomSpinner categorySpinner;
    private PinnedHeaderListView newsListView;
    private NewsAdapter adapter;
    /**
     * Spinner position of the chosen category, shared across instances; it picks both the request
     * parameter and categoryKey.
     */
    public static int currentCategory = 0;
    /**
     * Load-more cursor taken from the last parsed item; written on the worker thread in
     * requestNews.
     */
    private String newsDate = "";
    private String newsId = "";
    /**
     * Section key to its rows, filled in merge order; sectionKeys keeps each key's first-seen
     * order for the adapter.
     */
    private final Map<String, ArrayList<HashMap<String,Object>>> newsMap = new HashMap<>();
    private final ArrayList<HashMap<String,Object>> newsItems = new ArrayList<>();
    private final List<String> sectionKeys = new ArrayList<>();
    /**
     * When true, the next sendRequest clears the list and fetches page one; otherwise sendRequest
     * only hides the loading view.
     */
    private boolean needsLoad = true;
    /**
     * Pages merged since the last reset; it caps how many load-more pages are offered.
     */
    private int pageIndex = 0;
    private String categoryKey;

    @Override
    public void _refreshUI(Message msg) {
        // What 0 is sent after each merged page to end the loading state; what 1 switches the
        // adapter to its empty state.
        switch(msg.what) {
            case 0:
                setLoadingVisibility(false);
                newsListView.setLoadingView(false);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                adapter.setEmptyData();
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_news_talrotia_news, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before anything else so categoryKey matches the restored static category before any
        // analytics call.
        updateCategoryKey();
        Context context = view.getContext();
        categoryNames = context.getResources().getStringArray(R.array.com_talrotia_news_talrotia_news_array);
        categorySpinner = view.findViewById(R.id.news_talrotia_spinner);
        newsListView = view.findViewById(R.id.news_talrotia_list);
        CustomSpinner.StringSpinnerAdapter spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(categoryNames);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setPopupWidth(CommonUtils.screenWidth);
        // currentCategory must be set before changeSubMenu, because updateCategoryKey and
        // requestNews both read it.
        categorySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                if (newsListView != null && adapter!=null) {
                    newsListView.setAdapter(adapter);
                }
                currentCategory = position;
                categorySpinner.setSelection(position);
                changeSubMenu(position);
            }
        });
        // Only registers the footer and its listener; the listener is not called until the list
        // scrolls to the footer, and by then adapter is set.
        setupLoadMore();
        adapter = new NewsAdapter(context);
        adapter.setNeedTopic(true);
        newsListView.setAdapter(adapter);
        // Restores the spinner to the shared category, which may have been chosen in an earlier
        // instance.
        categorySpinner.setSelection(currentCategory);
        newsListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, int position, long id) {
                // Rows reporting id -1 are ignored; for other rows the id is the index passed with
                // adapter.allItems to the content screen.
                if (id == -1) {
                    return;
                }
                StockViewHelper.setGAscreen("News_NewsContent_" + categoryKey);
                StockViewHelper.startNewsContentAct(1, adapter.allItems, (int)id);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int index, long id) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility arms or disarms a reload before the base class reacts, so only a visible
        // fragment fetches in sendRequest.
        needsLoad = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && CommonUtils.getMenuChangedCallback() != null){
            CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.InformationTalroTiaNews));
        }
        if(isVisibleToUser)
            CommonUtils.hideSideBar();
    }

    @SuppressLint("SimpleDateFormat")
    private void changeSubMenu(int index) {
        // Recomputes the key from currentCategory, empties the list and forces a fresh first-page
        // request.
        updateCategoryKey();
        resetList();
        needsLoad = true;
        performRequest(false);
    }

    private void resetList() {
        // The footer stays hidden until a merged page proves more data may exist.
        newsListView.setFooterVisibility(false);
        pageIndex = 0;
        sectionKeys.clear();
        newsMap.clear();
        newsItems.clear();
        // The adapter refresh is posted to the main thread, since resetList can run while a
        // worker's merge is pending.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                newsListView.setLoadingView(false);
            }
        });
    }

    private void requestNews(final boolean isLoadMore) {
        // The listener is tagged with the category at request time.
        StringResponseListener listener = new StringResponseListener(currentCategory) {
            @Override
            public void onResponse(final String s) {

                // A reply whose tag no longer matches the current category is dropped, so a late
                // answer for an old spinner choice never mixes into the new list.
                if (currentCategory != requestId) {
                    return;
                }

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<String> sections = new ArrayList<String>();
                        Map<String, ArrayList<HashMap<String, Object>>> dataMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
                        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
                        // Parsing fills fresh local lists, not the shared fields, so the worker
                        // thread never touches what the adapter is reading.
                        HashMap<String, Object> lastHashPMap = NewsFormatter.formatNewsList(s, sections, dataMap, dataList);

                        // The returned map's date and id become the cursor that the next load-more
                        // request sends.
                        if(lastHashPMap.containsKey("newsdate2")){
                            newsDate = lastHashPMap.get("newsdate2").toString();
                        }
                        if(lastHashPMap.containsKey("newsid")){
                            newsId = lastHashPMap.get("newsid").toString();
                        }

                        // The rows change on the main thread, with the list told in the same task.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        for(int i = 0; i<sections.size(); i++){
                            // A section that appears again in a later page gets its new rows
                            // appended to the existing list instead of a second header.
                            if(!sectionKeys.contains(sections.get(i))){
                                sectionKeys.add(sections.get(i));
                                newsMap.put(sections.get(i),dataMap.get(sections.get(i)));
                            }else{
                                newsMap.get(sections.get(i)).addAll(dataMap.get(sections.get(i)));
                                newsMap.put(sections.get(i),newsMap.get(sections.get(i)));
                            }
                        }

                        newsItems.addAll(dataList);
                        adapter.setData(sectionKeys, newsMap, newsItems);
                        adapter.notifyDataSetChanged();

                        // Sends what 0 to _refreshUI so the loading view and footer spinner are
                        // cleared after the rows are in place.
                        mHandler.sendEmptyMessage(0);
                        pageIndex++;
                        // Keep offering "load more" only while full pages arrive, up to a page limit
                        if (pageIndex > 10 || dataList.size() < 100) {
                            newsListView.setFooterVisibility(false);
                        } else {
                            newsListView.setFooterVisibility(true);
                        }
                            }
                        });
                    }
                }.start();
            }
        };

        // Load-more sends the saved date and id so the server continues after the last row; a
        // first page sends only the category.
        if (isLoadMore) {
            DataRequests.requestNewsList(listener, String.valueOf(currentCategory), newsDate, newsId);
        } else {
            DataRequests.requestNewsList(listener, String.valueOf(currentCategory));
        }
    }

    private void updateCategoryKey(){
        // Maps spinner positions 0 to 16 to the key used in analytics screen names; any other
        // position leaves the previous key.
        switch (currentCategory) {
            case 0:
                categoryKey = "latest";
                break;
            case 1:

                categoryKey = "editorchoice";
                break;
            case 2:
                categoryKey = "blocktrade";
                break;
            case 3:
                categoryKey = "china";
                break;
            case 4:
                categoryKey = "market";
                break;
            case 5:
                categoryKey = "brokerreport";
                break;
            case 6:
                categoryKey = "macro";
                break;
            case 7:
                categoryKey = "economy";
                break;
            case 8:
                categoryKey = "company";
                break;
            case 9:
                categoryKey = "result";
                break;
            case 10:
                categoryKey = "property";
                break;
            case 11:
                categoryKey = "ipo";
                break;
            case 12:
                categoryKey = "forexmetals";
                break;
            case 13:
                categoryKey = "warrant";
                break;
            case 14:
                categoryKey = "dailyrecommend";
                break;
            case 15:
                categoryKey = "RMB";
                break;
            case 16:
                categoryKey = "ashare";
                break;
        }
    }

    private void setupLoadMore() {
        newsListView.initFooterView();
        newsListView.setOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                // Runs when the list reaches its footer; requestNews(true) appends the next page
                // using the saved cursor.
                requestNews(true);
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top or before the view exists, so the caller can
        // handle the gesture itself.
        if (newsListView==null || newsListView.getScroll()==0) {
            return false;
        }
        newsListView.setSelection(0);
        // Jumping to the top also reloads page one of the current category.
        needsLoad = true;
        performRequest(false);
        return true;
    }

    @Override
    public void sendRequest(boolean needsLoading) {
        // Reports the screen for the current category on every call, even when no reload happens.
        StockViewHelper.setGAscreen("News_Categorized_" + categoryKey);
        if (needsLoad) {
            resetList();
            requestNews(false);
            // Cleared after the first-page request so repeated calls do not refetch until
            // something sets needsLoad again.
            needsLoad = false;
        }else{
            setLoadingVisibility(false);
        }
    }

}
