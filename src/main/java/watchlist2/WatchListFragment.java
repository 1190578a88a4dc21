/*
 * Shows the user's A-share watchlist in two sections, as a grid or a pinned-header list, sorted
 * either in the user's own order or by a chosen field. On resume, updateCodeLists rebuilds the
 * section lists from WatchlistManager. sendRequest then either restores the user's order or starts
 * sendSortRequest, which asks for sorted codes over TCP for streaming sections and over HTTP for
 * the others. TCP replies arrive in handleSortStruct, matched by stored sequence numbers, and HTTP
 * replies in callbacks; both rebuild codes and redraw through the handler. Handler messages update
 * section refresh times and end pull-to-refresh, and delete and pin write the list back to
 * WatchlistManager.
 */
package watchlist2;

import app.url.UrlRequest2;
import app.core.AppFacade;
import app.core.CodeResponseCallback;
import app.marketindex.IndexPanel;
import app.quote.QuoteRequests;
import app.url.UrlRequest;
import app.watchlist3.MainWatchlistFragment;
import app.watchlist3.SortPopupTitleBase;
import app.watchlist3.WatchlistManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import async.Threads;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.WatchListBannerAdView;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;

import sort.SortResult;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;

import watchlist.WatchlistAdapter3;
import watchlist.WatchlistGridAdapter;

public class WatchListFragment extends SortPopupTitleBase implements WatchlistManager.PortfolioItemActions {
    private final String defaultSortType = "1";
    /**
     * Holds the two section lists themselves, not copies, so the list adapter built in initViews
     * sees later changes to group1Codes and group2Codes.
     */
    private final List<List<String>> codeLists = new ArrayList<>();
    private String quoteType = "1";

    /**
     * Sequence numbers of the live TCP sort subscriptions per section; -1 means none is active.
     * handleSortStruct uses them to tell which section a reply belongs to.
     */
    private int shSortSeqNo = -1;
    private int szSortSeqNo = -1;
    /**
     * Joined forms of the section codes, rebuilt by updateCodeLists: the plain strings go to HTTP
     * sort requests and the WithSome strings to TCP sort requests.
     */
    private String shCodesString = "";
    private String szCodesString = "";
    private String shCodesWithSome = "";
    private String szCodesWithSome = "";
    private View view;
    private WatchListBannerAdView bannerAdView;

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (shSortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", this.shSortSeqNo, sortField);
            shSortSeqNo = -1;
        }
        if (szSortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", this.szSortSeqNo, sortField);
            szSortSeqNo = -1;
        }
        if (currentGroup1Codes.size() > 0 && sectionLoaded[0]) {
            QuoteRequests.removeWatchList(currentGroup1Codes, sortFlag, usMarketMode);
        }
        if (currentGroup2Codes.size() > 0 && sectionLoaded[1]) {
            QuoteRequests.removeWatchList(currentGroup2Codes, sortFlag, usMarketMode);
        }
        previousGroup2Codes.clear();
        currentGroup2Codes.clear();
        previousGroup1Codes.clear();
        currentGroup1Codes.clear();
        visibleCodes.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, container, false);
        popupFields = new String[]{"1", "2", "34", "40", "36", "37", "38"};
        updateQuoteTypeFlags();
        initViews(inflater.getContext());
        // Cleared after initViews so the fragment starts with sorting off.
        sortFlag = false;
        return createView(view);
    }

    /**
     * Decides section order and streaming flags. SH streaming gives quoteType "1", with section 1
     * streaming only if SZ streams too. SZ streaming alone gives quoteType "2" with only section 0
     * streaming. Otherwise quoteType is "1" and the flags are left as they were.
     */
    private void updateQuoteTypeFlags() {
        if (ConfigurationUtils.isShQuoteTypeSs()) {
            sectionLoaded[0] = true;
            this.quoteType = "1";
            if (ConfigurationUtils.isSzQuoteTypeSs()) {
                sectionLoaded[1] = true;
            }
        } else if (ConfigurationUtils.isSzQuoteTypeSs()) {
            sectionLoaded[0] = true;
            sectionLoaded[1] = false;
            this.quoteType = "2";
        } else {
            this.quoteType = "1";
        }
    }

    /**
     * Every watchlist code goes into group2Codes, so group1Codes stays empty and codes mirrors
     * group2Codes. The joined strings are refreshed from the new lists.
     */
    private void updateCodeLists() {
        group1Codes.clear();
        group2Codes.clear();
        codes.clear();
        codeLists.clear();
        fieldList.clear();
        group2Codes.addAll(WatchlistManager.getAWatchListCode());
        codes.addAll(group1Codes);
        codes.addAll(group2Codes);
        codeLists.add(group1Codes);
        codeLists.add(group2Codes);
        shCodesString = QuoteUtils.convertToString(group1Codes);
        szCodesString = QuoteUtils.convertToString(group2Codes);
        shCodesWithSome = QuoteUtils.convertToStringWithSome(group1Codes);
        szCodesWithSome = QuoteUtils.convertToStringWithSome(group2Codes);
    }

    private void loadBannerAd() {
        // Logged-out users see the banner, logged-in users have it hidden. The catch only covers
        // fetching the link and posting the task, since the lambda runs later on the main thread.
        if (!AppFacade.isLoginOn()) {
            try {
                final String url = BSAdAPI.getWatchListSzShBannerAdLink();
                Threads.onMainThread().execute(() -> {
                    bannerAdView.setVisibility(View.VISIBLE);
                    bannerAdView.loadUrl(url);
                });
            } catch (Exception e) {
                Logger.w(e, "loadBannerAd failed");
            }
        } else {
            Threads.onMainThread().execute(() -> bannerAdView.setVisibility(View.GONE));
        }
    }

    /**
     * Builds both the grid and list views over the shared data so showListViewOrGridView can
     * switch between them. The sort title is seeded from the field and order that onDestroyView
     * saved in WatchlistManager. Both views get a page size of 20.
     */
    private void initViews(Context context) {
        if (view != null) {
            sectionValues = new String[2];
            pageSizeSmall = 20;
            pageSizeLarge = 20;
            // With quoteType "1" the second section is labelled and fetched as delayed data
            // (contentDlKey). With "2" both sections use contentKey.
            if (quoteType.equals("1")) {
                sectionValues[0] = CommonUtils.getString(R.string.com_talrotia_tip_realtime);
                sectionValues[1] = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                watchListKey1 = RequestCommand.contentKey;
                watchListKey2 = RequestCommand.contentDlKey;
            } else {
                sectionValues[0] = CommonUtils.getString(R.string.com_talrotia_sz_ss);
                sectionValues[1] = CommonUtils.getString(R.string.com_talrotia_sh_rt);
                watchListKey1 = RequestCommand.contentKey;
                watchListKey2 = RequestCommand.contentKey;
            }
            findTitleAndSetClick(view, WatchlistManager.usSortField, WatchlistManager.usSortOrder);
            View footer = WatchlistManager.getWatchListFooter(getParentFragment());
            gridView = view.findViewById(R.id.stickyGridHeadersGridView1);
            gridView.setNumColumns(SettingHelper.blockType);
            adapter = new WatchlistGridAdapter(context, 10004, codes, resultMap);
            adapter.setRemarks(sectionValues);
            adapter.setFooter(footer);
            gridView.setHeadersIgnorePadding(true);
            gridView.setAdapter(adapter);
            listView = view.findViewById(R.id.pinnedHeaderListView1);
            listView.addFooterView(footer);
            editHelper = new WatchlistAdapter3(context, codeLists, resultMap, chartCache, 10004);
            initPullToRefresh(view);
            if (swipe.getPullable()) {
                gridView.setSwipe(swipe);
                listView.setSwipe(swipe);
                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // isRefreshing stays set until the next 100001, 100002 or 100003 message
                        // calls completeRefresh.
                        isRefreshing = true;
                        WatchListFragment.this.performRequest(SettingLibHelper.updateType == 1);

                        // also refresh the index panel of the parent watchlist screen
                        BaseFragment parentFragment = (BaseFragment) WatchListFragment.this.getParentFragment();
                        if (parentFragment != null && parentFragment instanceof MainWatchlistFragment) {
                            IndexPanel indexPanel = ((MainWatchlistFragment) parentFragment).ssDataManager;
                            if (indexPanel != null)
                                indexPanel.sendRequest();
                        }
                    }
                });
            }

            editHelper.setRemarks(sectionValues);
            editHelper.setFooter(footer);
            editHelper.setmEditCallBack(this);
            listView.setAdapter(editHelper);
            gridView.setOnScrollListener(this);
            listView.setOnScrollListener(this);
            showListViewOrGridView(WatchlistManager.hkMode);
            bannerAdView = view.findViewById(R.id.bs_ad_banner_watchlist);
            loadBannerAd();
        }
    }

    @Override
    public boolean isAllStreaming() {
        // True only when both sections stream. If either section fetches over HTTP, the result is
        // false.
        return (sectionLoaded[0] && sectionLoaded[1]);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 100001 and 100002 carry a String array in msg.obj used to build the section 0 and
        // section 1 refresh-time labels. 100003 redraws and hides the loading view. 10086
        // re-applies the current sort, passing an empty order when sorting by the user's own
        // order.
        switch (msg.what) {
            case 100001:
                if (isRefreshing && swipe != null) completeRefresh();
                sectionRefreshData = (String[]) msg.obj;
                sectionNames[0] = QuoteUtils.getAllRefreshTime(sectionRefreshData, "SH");
                break;

            case 100002:
                if (isRefreshing && swipe != null) completeRefresh();
                sectionKeys = (String[]) msg.obj;
                // The second section is labelled "SH" when quoteType is "2", matching the swapped
                // section order from updateQuoteTypeFlags.
                sectionNames[1] = QuoteUtils.getAllRefreshTime(sectionKeys, "2".equals(quoteType) ? "SH" : "SZ");
                break;
            case 100003:
                if (isRefreshing && swipe != null) completeRefresh();
                refreshGridOrList();
                setLoadingVisibility(false);
                break;
            case 10086:
                setRefreshVisibility(true);
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
        }
    }

    @Override
    public void onResume() {
        // Lists are rebuilt before the base resume runs, so the data structured for sorting
        // matches the current watchlist.
        getCodesAndStruct();
        super.onResume();
    }

    public void getCodesAndStruct() {
        updateCodeLists();
        // The second argument is the size of the first section, where codes splits into group1 and
        // group2.
        structureDataForSort(codes, group1Codes.size());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // hkMode selects the screen name reported for analytics: 0 grid, 1 list, 2 chart. Any
            // other value reports nothing.
            switch (WatchlistManager.hkMode) {
                case 0:
                    StockViewHelper.setGAscreen("Portfolio_AWatchlist_grid");
                    break;
                case 1:
                    StockViewHelper.setGAscreen("Portfolio_AWatchlist_list");
                    break;
                case 2:
                    StockViewHelper.setGAscreen("Portfolio_AWatchlist_chart");
                    break;
            }

            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(
                        BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.SelectWatchListSzSh)
                );
            }
            CommonUtils.hideSideBar();
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Drops every subscription first so sendRequest registers fresh ones instead of stacking
        // on old sequence numbers.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void sendRequest(boolean is15) {
        // "myOrder" means the user's own order. No server sort is needed, so sort subscriptions
        // are dropped and the cached rows are updated for whichever view hkMode shows (0 grid,
        // otherwise list).
        if (sortField.equals("myOrder")) {
            removeSortRequests();
            new WatchListUpdateThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView, codes)).start();
        } else {
            sendSortRequest();
        }
        // True only when both joined code strings are empty. With nothing to request, 100003 is
        // sent directly so the loading view still hides.
        if (!(!StringUtil.isEmpty(shCodesString) || !StringUtil.isEmpty(szCodesString)))
            mHandler.sendEmptyMessage(100003);
    }

    // drops the streaming sort requests and reloads the code lists in the user's own order
    private void removeSortRequests() {
        // Cancels with previousSortField rather than sortField, the same field sendSortRequest
        // uses when cancelling. The SZ branch cancels whenever that section streams, without
        // checking its sequence number.
        if (!TextUtils.isEmpty(shCodesString) && sectionLoaded[0] && shSortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", shSortSeqNo, previousSortField);
            shSortSeqNo = -1;
        }
        if (!TextUtils.isEmpty(szCodesString) && sectionLoaded[1]) {
            RequestCommand.removeSortRequestTcp("6", szSortSeqNo, previousSortField);
            szSortSeqNo = -1;
        }
        updateCodeLists();
    }

    /**
     * Runs off the main thread. codes is emptied first on the handler and rebuilt when the sort
     * replies arrive.
     */
    public void sendSortRequest() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Posted to the handler so the clear happens on the same thread as the adapter
                // updates in refreshGridOrList, not on this worker thread.
                mHandler.post(() -> codes.clear());
                if (!TextUtils.isEmpty(shCodesString)) {
                    // streaming sections sort over TCP, the others fetch the sorted codes over HTTP
                    if (sectionLoaded[0]) {
                        // An existing SH subscription is cancelled before a new one is opened. The
                        // returned sequence number replaces the old one so handleSortStruct can
                        // recognise the reply.
                        if (shSortSeqNo != -1) {
                            RequestCommand.removeSortRequestTcp("6", shSortSeqNo, previousSortField);
                        }
                        shSortSeqNo = RequestCommand.sendSortRequestTcp("6", shSortSeqNo, commandType, "13",
                                sortField, sortOrder, 0, group1Codes.size(), "",
                                "", shCodesWithSome);
                    } else {
                        CodeResponseCallback shCallback = new CodeResponseCallback() {

                            // Errors are ignored here, so the SH section keeps its previous order.
                            @Override
                            public void errorResponse() {
                            }

                            @Override
                            public String handleCodes(String response) {
                                // Rebuilds section 1 in server order, then appends watchlist codes
                                // the server omitted. Example: watchlist [A,B,C] and response
                                // "C,A" give [C,A,B].
                                codes.clear();
                                group1Codes.clear();
                                group1Codes.addAll(QuoteUtils.convertStringToList(response, ","));
                                List<String> missingCodes = new ArrayList<>(WatchlistManager.getAWatchListCode());
                                missingCodes.removeAll(group1Codes);
                                group1Codes.addAll(missingCodes);
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                new WatchListUpdateThread(getTempListWithCache(listView, codes)).start();
                                return null;
                            }
                        };
                        String urlShSort = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(watchListKey1);

                        RequestCommand.send4SortedCodes(shCallback, urlShSort, "6", "13", sortField, sortOrder, 0, group1Codes.size(), shCodesString, "", false);
                    }
                }
                if (!TextUtils.isEmpty(szCodesString)) {
                    if (sectionLoaded[1]) {
                        RequestCommand.removeSortRequestTcp("6", szSortSeqNo, previousSortField);
                        szSortSeqNo = RequestCommand.sendSortRequestTcp("6", szSortSeqNo, commandType, "13", sortField,
                                sortOrder, 0, group2Codes.size(), "", "",
                                szCodesWithSome);
                    } else {
                        // Delayed content is the default. contentKey is used when SZ is CCOG, or
                        // when SZ streams but section 1 does not, as in the quoteType "2" layout.
                        String urlSzSort = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
                        if (ConfigurationUtils.isSzQuoteTypeCCOG() || (ConfigurationUtils.isSzQuoteTypeSs() && !sectionLoaded[1]))
                            urlSzSort = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                        CodeResponseCallback szCallback = new CodeResponseCallback() {

                            @Override
                            public void errorResponse() {
                                // On failure, codes is rebuilt in the unsorted section order and
                                // the view is redrawn, so the list does not stay empty after the
                                // earlier clear.
                                codes.clear();
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                mHandler.sendEmptyMessage(100003);
                            }

                            @Override
                            public String handleCodes(String response) {
                                codes.clear();
                                group2Codes.clear();
                                // Same merge as the SH callback: server order first, then missing
                                // watchlist codes, so no code is lost from the section.
                                group2Codes.addAll(QuoteUtils.convertStringToList(response, ","));
                                List<String> missingCodes = new ArrayList<>(WatchlistManager.getAWatchListCode());
                                missingCodes.removeAll(group2Codes);
                                group2Codes.addAll(missingCodes);
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                new WatchListUpdateThread(getTempListWithCache(listView, codes)).start();
                                mHandler.sendEmptyMessage(100003);
                                return null;
                            }
                        };
                        RequestCommand.send4SortedCodes(szCallback, urlSzSort, "6", "13", sortField, sortOrder, 0, group2Codes.size(), szCodesString, "", false);
                    }

                }
            }
        }.start();
    }

    @Override
    public boolean isMyOrder() {
        return sortField.equals("myOrder");
    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> final_results) {
        // A reply matches at most one section by sequence number. Codes absent from the reply keep
        // their old relative order at the end. Example: group2Codes [A,B,C] and reply [C,A] give
        // [C,A,B].
        if (sortResult.getSeqNo() == shSortSeqNo) {
            List<String> group1CodesTemp = new ArrayList<>(group1Codes);
            codes.clear();
            group1Codes.clear();
            for (String s : sortResult.getList()) {
                group1Codes.add(s);
            }
            group1CodesTemp.removeAll(group1Codes);
            group1Codes.addAll(group1CodesTemp);
            codes.addAll(group1Codes);
            codes.addAll(group2Codes);
            new WatchListUpdateThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView, codes)).start();
            refreshGridOrList();
        }
        if (sortResult.getSeqNo() == szSortSeqNo) {
            List<String> group2CodesTemp = new ArrayList<>(group2Codes);
            codes.clear();
            group2Codes.clear();
            for (String s : sortResult.getList()) {
                group2Codes.add(s);
            }
            group2CodesTemp.removeAll(group2Codes);
            group2Codes.addAll(group2CodesTemp);
            codes.addAll(group1Codes);
            codes.addAll(group2Codes);
            new WatchListUpdateThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView, codes)).start();
            refreshGridOrList();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases data and view references so late callbacks find null adapters, which
        // refreshGridOrList checks for. The sort field and order are saved for the next initViews.
        super.onDestroyView();
        codes.clear();
        codeLists.clear();
        group1Codes.clear();
        group2Codes.clear();
        resultMap.clear();
        adapter.notifyDataSetChanged();
        editHelper.notifyDataSetChanged();
        gridView.setOnScrollListener(this);
        listView.setOnScrollListener(this);
        swipe.setOnRefreshListener(null);
        swipe = null;
        gridView = null;
        listView = null;
        adapter = null;
        editHelper = null;
        clearListenerForTitle();
        WatchlistManager.usSortField = sortField;
        WatchlistManager.usSortOrder = sortOrder;
    }

    /**
     * Posted to the handler because sort replies and callbacks arrive on worker threads. The null
     * checks cover updates that arrive after onDestroyView.
     */
    protected void refreshGridOrList() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setTimes(sectionNames);
                    adapter.setList(codes);
                }
                if (editHelper != null) {
                    editHelper.setTimes(sectionNames);
                    editHelper.setList(codeLists);
                }
            }
        });
    }

    @Override
    public void setReturnData(String code, QuoteData _data, Map<String, Object> map) {
        WatchlistManager.setReturnDataForAshare(code, _data, map);
    }

    @Override
    public void delete(String code) {
        // The code is removed from the combined list and from at most one section, then the
        // watchlist is saved and the view redrawn.
        codes.remove(code);
        if (group1Codes.contains(code)) {
            group1Codes.remove(code);
        } else if (group2Codes.contains(code)) {
            group2Codes.remove(code);
        }
        updateWatchListCode(code);
        // checkCodeValid returning 1 or 2 selects the market. Only codes in a streaming market
        // have a quote subscription, so only those are unsubscribed and dropped from the current
        // tracking lists.
        if ((CommonUtils.checkCodeValid(code) == 1 && ConfigurationUtils.isShQuoteTypeSs()) ||
                (CommonUtils.checkCodeValid(code) == 2 && ConfigurationUtils.isSzQuoteTypeSs())) {
            List<String> codeArray = new ArrayList<String>();
            codeArray.add(code);
            QuoteRequests.removeWatchList(codeArray, sortFlag, usMarketMode);
            if (currentGroup1Codes.contains(code)) {
                currentGroup1Codes.remove(code);
            } else if (currentGroup2Codes.contains(code)) {
                currentGroup2Codes.remove(code);
            }
        }
    }

    @Override
    public void pin(String code) {
        // Moves the code to the front of its own section. A code found in neither section only
        // triggers the save and redraw.
        if (group1Codes.contains(code)) {
            group1Codes.remove(code);
            group1Codes.add(0, code);
        } else if (group2Codes.contains(code)) {
            group2Codes.remove(code);
            group2Codes.add(0, code);
        }
        updateWatchListCode(code);
    }

    private void updateWatchListCode(String code) {
        // group2Codes is saved under the group number that checkCodeValid returns for the code,
        // and then the view is redrawn.
        int watchlistGroup = CommonUtils.checkCodeValid(code);
        WatchlistManager.editWatchList(group2Codes, watchlistGroup);
        refreshGridOrList();
    }
}
