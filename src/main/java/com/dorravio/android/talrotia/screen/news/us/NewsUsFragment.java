/*
 * Shows US market news in a pinned-header list grouped by day, mixing notification news with paged
 * news content. sendRequest clears all state and fetches notification items of types 700, 701 and
 * 702 into cachedNews; their callback starts a thread that calls requestNews, and load-more also
 * calls requestNews for each further page. requestNews merges each page with the notification
 * items still cached, appends to allNews, sorts it newest first and regroups all of it into
 * sectionKeys and sectionData through NewsUSFormatter.formatNewsUS. Handler message 0 then hands
 * those two collections to the adapter in _refreshUI and re-enables the list.
 */
package com.dorravio.android.talrotia.screen.news.us;

import com.talrotia.library.utilities.LoadMoreListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.quote.DataRequests;
import logging.Logger;
import app.news.model.NewsItem;
import news.list.NewsListAdapter;
import notification.NotificationNewsRequest;

public class NewsUsFragment extends RefreshContentFragment {
    private PinnedHeaderListView newsList;
    private NewsListAdapter adapter;
    /**
     * Maps a day key to that day's items. It is rebuilt from all of allNews on every page, always
     * together with sectionKeys.
     */
    private final Map<String,List<NewsItem>> sectionData = new HashMap<>();
    private final List<String> sectionKeys = new ArrayList<>();//List to provide the order of keys
    /**
     * Parses the "date" values for filtering and sorting; values not matching this pattern count
     * as unparsable.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Paging cursors sent with each content request. firstNewsId is taken from the first row of a
     * page only while it is empty; lastNewsId comes from the last row of every page.
     */
    private String firstNewsId = "", lastNewsId = "";


    /**
     * Every item shown so far across pages; this is the only source used for regrouping.
     */
    private final ArrayList<HashMap<String, Object>> allNews = new ArrayList<>();
    /**
     * Notification items not yet merged into allNews; an entry leaves it once removeDuplicateDates
     * matches its date.
     */
    private final ArrayList<HashMap<String, Object>> cachedNews = new ArrayList<>();
    /**
     * Raw content rows of every page in arrival order, handed to the news content screen on a tap.
     */
    private final ArrayList<HashMap<String, Object>> latestNews = new ArrayList<>();

    private final int defaultIndex;

    public NewsUsFragment(){
        defaultIndex = -1;
    }

    /**
     * Also resets the paging ids, so the next content request starts again from the first page.
     */
    private void clearData(){
        firstNewsId = "";
        lastNewsId = "";
        allNews.clear();
        cachedNews.clear();
        latestNews.clear();
        sectionData.clear();
        sectionKeys.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_news_us, container, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        swipe = view.findViewById(R.id.refresh_layout);
        swipe.setPullable(false);

        newsList = view.findViewById(R.id.notification_news);
        newsList.setDividerHeight(0);

        adapter = new NewsListAdapter(context);
        newsList.setAdapter(adapter);
        TransTextView loading = view.findViewById(R.id.empty_tv);
        newsList.setEmptyView(loading);

        PinnedHeaderListView.OnItemClickListener sectionItemClickListener = new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // The exceptions below only bail out of the chain of lookups. The empty catch
                // swallows them, so a tap on stale or missing data does nothing.
                if (id != -1)
                    try {
                        if (sectionData.isEmpty()) {
                            throw new Exception("Empty News Data");
                        }
                        if (sectionKeys.isEmpty()) {
                            throw new Exception("Empty News Section");
                        }
                        if (sectionKeys.size() <= section) {
                            throw new Exception("Section out of range");
                        }
                        String key = sectionKeys.get(section);
                        if (sectionData.get(key) == null) {
                            throw new Exception("Cannot retrieve data");
                        }

                        List<NewsItem> newsArray = sectionData.get(key);
                        if (newsArray == null || newsArray.size() <= position) {
                            throw new Exception("Cannot retrieve data");
                        }
                        NewsItem newsData = newsArray.get(position);
                        if (newsData == null) {
                            throw new Exception("Invalid NewsUSStruct");
                        }
                        String typeId = newsData.getTypeId();

                        // Notification types 700, 701 and 702 end the tap here with no action.
                        if (!StringUtil.isEmpty(typeId))
                            switch (typeId) {
                                case "700":

                                    return;
                                case "701":

                                    return;
                                case "702":

                                    return;
                            }
                        // Only items with a reference id open the content screen. It receives the
                        // content rows and the tap id cast to int.
                        if (!StringUtil.isEmpty(newsData.getRefID())) {
                            if (latestNews == null || latestNews.isEmpty()) {
                                return;
                            }
                            StockViewHelper.startNewsContentAct(8, latestNews, (int) id);
                        }
                    } catch (Exception ignore) {

                    }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        };

        newsList.setOnItemClickListener( sectionItemClickListener);

        setupLoadMore();

    }



    private void setupLoadMore(){

        newsList.setOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                // The list is re-enabled in _refreshUI once the page has been processed.
                newsList.setEnabled(false);
                requestNews();
            }
        });

        newsList.initFooterView(16, CommonUtils.getString(R.string.com_talrotia_dividend_loading));
        newsList.setFooterVisibility(true);
    }

    /**
     * Removes entries from cachedNews, not from mainList: each cached item whose trimmed "date"
     * text equals, ignoring case, that of any item in mainList. cachedIndex is stepped back after
     * a removal so the element that slid into that slot is still checked. A missing date becomes
     * the text "null", so two undated items also match.
     */
    private void removeDuplicateDates(ArrayList<HashMap<String, Object>> mainList){
        if(cachedNews==null||mainList==null)
            return ;

        try{
            for(int cachedIndex = 0 ;cachedIndex< cachedNews.size();cachedIndex++){
                for(int i = 0;i<mainList.size();i++){
                    try{
                        if(mainList.size()>i&&cachedNews.size()>cachedIndex&&String.valueOf(mainList.get(i).get("date")).trim().equalsIgnoreCase(String.valueOf(cachedNews.get(cachedIndex).get("date")).trim()))
                        {
                            cachedNews.remove(cachedNews.get(cachedIndex));
                            cachedIndex--;
                            break;
                        }
                    }catch (Exception ignore){ }
                }
            }
        }catch(Exception e){
            Logger.w(e,"deleteInsertItem failed");
        }
    }

    /**
     * Returns a new list and leaves both inputs unchanged; the result is empty when either list is
     * null or oldList is empty. Passing true copies all of oldList. Otherwise an item of oldList
     * is kept only if its date is strictly later than the date of the last item of resList: with
     * that last item at 10:00, a cached item at 11:00 is kept, and ones at 10:00 or 09:00 are
     * dropped.
     */
    private ArrayList<HashMap<String, Object>> filterOldNews(ArrayList<HashMap<String, Object>> oldList, ArrayList<HashMap<String, Object>> resList, boolean ... isDefault){
        ArrayList<HashMap<String, Object>> filterResultsNewsList = new ArrayList<>();


        if(oldList==null||resList==null||oldList.size()==0)
            return  filterResultsNewsList;

        try{
            boolean isSetDefaultNews = false;

            if(isDefault!=null&&isDefault.length>0)
                isSetDefaultNews = isDefault[0];



            if(isSetDefaultNews){
                if(oldList.size()>0)
                    filterResultsNewsList.addAll(oldList);


            }else{
                //Filter for news
                int oldListPosition = resList.size() - 1;
                // newListPosition is the last index of oldList, and oldListPosition above is the
                // last index of resList. If resList is empty, nothing is kept.
                int newListPosition = oldList.size() - 1;
                if(oldListPosition>=0&&newListPosition>=0){
                    String oldDateString ;
                    String newDateString ;

                    long oldDateLong = 0;
                    long newDateLong = 0;

                    try{
                        oldDateString = "" + resList.get(oldListPosition).get("date");
                        newDateString =  "" +oldList.get(newListPosition).get("date");

                        // If parsing fails, oldDateLong stays 0, so every item with a parsable
                        // date after the epoch is kept.
                        oldDateLong = dateFormat.parse(oldDateString).getTime();
                        newDateLong = dateFormat.parse(newDateString).getTime();


                    }catch (Exception e){
                        Logger.w(e,"filterOldList parse r6 failed");
                    }

                    for(int i = 0;i<oldList.size();i++){
                        String dateStr = "";
                        try {

                            dateStr =  "" + oldList.get(i).get("date");
                            long toCompareDateLong = dateFormat.parse(dateStr).getTime();

                            if(toCompareDateLong>oldDateLong){
                                filterResultsNewsList.add(oldList.get(i));

                            }

                        }catch (Exception ignore){
                            // An item whose date cannot be parsed is skipped, not kept.
                            Logger.w(ignore,"filterOldList format date failed");
                        }
                    }
                }
            }
        }catch (Exception e){
            Logger.w(e,"filterOldList failed");
        }
        return filterResultsNewsList;

    }




    private void fetchNotificationNews() {
        Context context = getContext();
        if (context == null)
            return;

        // The language code is en or sc by the app setting, falling back to tc. The last argument
        // asks for types 700, 701 and 702.
        NotificationNewsRequest.getNotificationNews(context, new ResponseCallback<String>() {
            @Override
            public void onFailure(Throwable error) {
                // A failure is passed to the shared fragment error listener wrapped as a
                // VolleyError, and no content request follows.
                new CommonUtils.FragmentErrorListener().onErrorResponse(new VolleyError(error));

            }

            @Override
            public void onResponse(String response) {

                if(TextUtils.isEmpty(response))
                    return;
                try {
                    // The notification items must be cached before requestNews runs, since
                    // requestNews merges them; the request is then started from a new thread.
                    cachedNews.addAll(NewsUSFormatter.formatNewsUSBefore(response));
                    Thread worker = new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {


                                requestNews();


                            } catch (Exception e) {
                                Logger.w(e,"getDataR6 failed");
                            }
                        }
                    };
                    worker.start();

                }catch (Exception e){
                    Logger.w(e,"getNotificationNews parse failed");
                }
            }
        }, SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "en" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc",
                NotificationUtils.getGcm_pid(),
                "700|701|702");


    }

    private void requestNews(){
        DataRequests.requestNewsUsContent(response -> {

            if(TextUtils.isEmpty(response))
                return;


            try {

                ArrayList<HashMap<String, Object>> newsNowArray = new ArrayList<>();


                ArrayList<HashMap<String, Object>> latestList = NewsUSFormatter.formatNewsUSLater(response);

                // Sections are cleared here and rebuilt below from the whole of allNews, not only
                // from this page.
                sectionData.clear();
                sectionKeys.clear();

                // A page under 100 rows is treated as the last one: the footer is hidden and every
                // cached item is taken without a date filter. Because newsNowArray then holds the
                // same maps as cachedNews, removeDuplicateDates matches each of them and so
                // empties cachedNews.
                if(latestList.size()==0||latestList.size()<100){
                    newsList.setFooterVisibility(false);
                    if(cachedNews!=null&&cachedNews.size()>0){
                        newsNowArray.addAll(filterOldNews(cachedNews,latestList,true));
                        removeDuplicateDates(newsNowArray);
                    }
                }

                if (latestList.size() > 0) {
                    int lastIndex = latestList.size() - 1;

                    // A missing newsid concatenates to the text "null" here and below.
                    if(StringUtil.isEmpty(firstNewsId)){
                        String firstNewsIdStr = !StringUtil.isEmpty(latestList.get(0).get("newsid") + "") ? latestList.get(0).get("newsid") + "" : "";
                        firstNewsId = firstNewsIdStr;
                    }
                    String lastNewsIdStr = !StringUtil.isEmpty(latestList.get(lastIndex ).get("newsid") + "") ? latestList.get( lastIndex).get("newsid") + "" : "";
                    lastNewsId = lastNewsIdStr;

                }

                try{
                    // On a full page, only cached items newer than the page's last row are merged,
                    // and removeDuplicateDates then drops them from cachedNews so a later page
                    // does not merge them again. After a short page the cache has already been
                    // emptied above, so this adds nothing.
                    newsNowArray.addAll(filterOldNews(cachedNews, latestList));
                    removeDuplicateDates(newsNowArray);

                }catch (Exception e){
                    Logger.w(e,"getDataR6 delete failed");
                }

                latestNews.addAll(latestList);
                allNews.addAll(newsNowArray);
                allNews.addAll(latestList);
                // allNews grows with every page and is re-sorted as a whole. Gson turns the list
                // of maps into the JSON array that formatNewsUS expects.
                sortByDate(allNews);
                if (!allNews.isEmpty()) {
                    String allJson = new Gson().toJson(allNews);
                    NewsUSFormatter.formatNewsUS(allJson, sectionKeys, sectionData);
                }
            } catch (Exception e) {
                Logger.w(e, "getDataR6 parse failed");
            }

            // Sent even when parsing failed above, so _refreshUI still re-enables the list.
            mHandler.sendEmptyMessage(0);

        }, firstNewsId, lastNewsId);

    }

    private void sortByDate(ArrayList<HashMap<String, Object>> array){

        // Comparing f2 before f1 orders the list newest first. Items whose date cannot be parsed
        // get Long.MIN_VALUE and sink to the end.
        try{
            //Latest date to older
            Collections.sort(array, (f1, f2) -> Long.compare(parseDateOrMin(f2), parseDateOrMin(f1)));
        }catch (Exception e){
            Logger.w(e,"sortPoolList sort failed");

        }

    }

    private long parseDateOrMin(HashMap<String, Object> item){
        try {
            return dateFormat.parse(String.valueOf(item.get("date"))).getTime();
        }catch (Exception e){
            Logger.w(e,"sortPoolList failed");
        }
        return Long.MIN_VALUE;
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        clearData();
        fetchNotificationNews();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled away from the top does it jump back, reload and return
        // true; otherwise it returns false and requests nothing.
        if (newsList != null) {

            if (newsList.getScroll() != 0) {
                newsList.setSelection(0);
                performRequest(false);
                return true;
            }

        }

        return false;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 is the only one handled; requestNews sends it after each page.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (adapter != null) {
                    adapter.setData(sectionKeys, sectionData);
                    adapter.notifyDataSetChanged();
                }
                newsList.setLoadingView(false);
                // Pairs with setEnabled(false) in the load-more listener.
                newsList.setEnabled(true);


                if (newsList.getFooterViewsCount() == 0) {
                    newsList.setFooterVisibility(true);
                }


                break;
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the ad slot is pointed at the US market page link and the side bar
        // is hidden.
        if (isVisibleToUser) {
            if (CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.MarketUs));
            CommonUtils.hideSideBar();
        }
    }

}
