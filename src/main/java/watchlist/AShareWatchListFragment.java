/*
 * Shows the user's A-share watchlist as a grid or a list, keeps each group of codes sorted by the
 * chosen field, and shows a banner ad to users who are not logged in. Codes are held in two group
 * lists plus a flat list called codes that is group1Codes followed by group2Codes; each sort or
 * edit rebuilds that flat list from the groups. Groups with streaming quotes are sorted through
 * TCP sort requests whose answers come back in handleSortStruct, matched by sequence number. Other
 * groups are sorted through an HTTP request whose callback reorders the group directly. Handler
 * messages 100001 to 100003 then update the refresh times and push the lists into both adapters.
 */
package watchlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.WatchListBannerAdView;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;

import app.core.AppFacade;
import app.core.CodeResponseCallback;
import async.Threads;
import logging.Logger2;
import app.marketindex.IndexPanel;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import sort.SortResult;
import app.url.UrlRequest2;
import app.watchlist.SortableFieldFragment;
import app.watchlist3.WatchlistManager;
import app.watchlist.WatchlistFragment;
import app.watchlist3.ZalsaToAdapter;
import app.watchlist3.WatchlistGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AShareWatchListFragment extends SortableFieldFragment implements WatchlistManager.PortfolioItemActions {
    /**
     * Inflated in onCreateView; initViews does nothing while this is null.
     */
    public View rootView;
    public WatchListBannerAdView bannerAdView;

    /**
     * Not read anywhere in this class.
     */
    public final String defaultSortType = "1";
    /**
     * Holds the group1Codes and group2Codes list objects themselves, in that order. The list
     * adapter sees later changes to either group without this list being rebuilt.
     */
    public final List<List<String>> codeGroups = new ArrayList<>();

    /**
     * Set only by updateQuoteTypes, to "1" or "2"; "2" changes the remark labels, the request keys
     * and which label the second group's refresh time is read under.
     */
    public String quoteType = "1";
    /**
     * The -1 value means no TCP sort request is outstanding for this group. A real value is what
     * handleSortStruct compares incoming results against.
     */
    public int shSortSeqNo = -1;
    public int szSortSeqNo = -1;
    /**
     * Built from the matching group by rebuildCodeLists. An empty value means the group has no
     * codes, so no sort request is sent for it.
     */
    public String shCodeString = "";
    public String szCodeString = "";
    /**
     * The form of the codes sent with TCP sort requests; the plain strings go with the HTTP sort
     * requests.
     */
    public String shCodeStringWithSome = "";
    public String szCodeStringWithSome = "";

    private void loadBannerAd(){
        // Logged-in users get the banner hidden instead of loaded; both branches change the view
        // on the main thread.
        if(!AppFacade.isLoginOn()) {
            try {
                // Only the link lookup and the posting can throw inside this try; a failure is
                // logged and the banner keeps its current visibility.
                String szShBannerAdLink = BSAdAPI.getWatchListSzShBannerAdLink();
                Threads.onMainThread().execute(() -> {
                    bannerAdView.setVisibility(View.VISIBLE);
                    bannerAdView.loadUrl(szShBannerAdLink);
                });
            } catch (Exception ex) {
                Logger2.w(ex, "loadBannerAd failed");
            }
        } else {
            Threads.onMainThread().execute(() -> {
                bannerAdView.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, container, false);
        // Must be set before initViews, which sets up the sortable title row through
        // findTitleAndSetClick.
        sortFieldNames = new String[] {"1", "2", "34", "40", "36", "37", "38"};
        // Runs before initViews because initViews picks labels and request keys from quoteType.
        updateQuoteTypes();
        initViews(inflater.getContext());
        sortEnabled = false;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are emptied and the adapters told before the references are nulled. This stops
        // an adapter still attached to a view from reading data that is about to go away.
        codes.clear();
        codeGroups.clear();
        group1Codes.clear();
        group2Codes.clear();
        resultMap.clear();
        adapter.notifyDataSetChanged();
        editHelper.notifyDataSetChanged();
        gridView.setOnScrollListener(this);
        listView6.setOnScrollListener(this);
        swipe.setOnRefreshListener(null);
        swipe = null;
        gridView = null;
        listView6 = null;
        adapter = null;
        editHelper = null;
        clearListenerForTitle();
        // Keeps the current sort field and order in static fields, so the next view restores the
        // same sort through findTitleAndSetClick in initViews.
        WatchlistManager.aShareSortField = field;
        WatchlistManager.aShareSortOrder = order;
    }

    @Override
    public void onResume() {
        // The code lists and sort structure are rebuilt before the superclass resume logic runs.
        getCodesAndStruct();
        super.onResume();
    }

    private void initViews(Context context) {
        if (rootView != null) {
            extraFields = new String[2];
            // Both limits are 20.
            threshold = maxSize = 20;
            // For quoteType "1" the second group uses the delayed content key; for "2" both groups
            // use the real-time key.
            if (quoteType.equals("1")) {
                extraFields[0] = CommonUtils.getString(R.string.com_talrotia_tip_realtime);
                extraFields[1] = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                requestKey1 = RequestCommand.contentKey;
                requestKey2 = RequestCommand.contentDlKey;
            } else {
                extraFields[0] = CommonUtils.getString(R.string.com_talrotia_sz_ss);
                extraFields[1] = CommonUtils.getString(R.string.com_talrotia_sh_rt);
                requestKey1 = RequestCommand.contentKey;
                requestKey2 = RequestCommand.contentKey;
            }

            findTitleAndSetClick(rootView, WatchlistManager.aShareSortField, WatchlistManager.aShareSortOrder);
            // One footer view is shared by the grid adapter, the list view and the list adapter.
            View footer = WatchlistManager.getWatchListFooter(getParentFragment());
            gridView = rootView.findViewById(R.id.stickyGridHeadersGridView1);
            gridView.setNumColumns(SettingHelper.blockType);
            adapter = new WatchlistGridAdapter(context, 10004, codes, resultMap);
            adapter.setRemarks(extraFields);
            adapter.setFooter(footer);
            gridView.setHeadersIgnorePadding(true);
            gridView.setAdapter(adapter);
            listView6 = rootView.findViewById(R.id.pinnedHeaderListView1);
            listView6.addFooterView(footer);
            // The list adapter is given codeGroups, so it shows the two groups under separate
            // headers. The grid adapter gets the flat codes list instead.
            editHelper = new ZalsaToAdapter(context, codeGroups, resultMap, imageCache4, 10004);
            initPullToRefresh(rootView);
            // The refresh listener is only attached when the swipe layout allows pulling.
            if (swipe.getPullable()) {
                gridView.setSwipe(swipe);
                listView6.setSwipe(swipe);

                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefreshing = true;
                        // The argument is true only when SettingLibHelper.updateType is 1.
                        performRequest(SettingLibHelper.updateType == 1);
                        // also refresh the index panel of the parent watchlist page
                        BaseFragment watchlistFragment = (BaseFragment) getParentFragment();
                        if (watchlistFragment != null && watchlistFragment instanceof WatchlistFragment) {
                            IndexPanel indexPanel = ((WatchlistFragment) watchlistFragment).quoteUpdater;
                            if (indexPanel != null) {
                                indexPanel.sendRequest();
                            }
                        }
                    }
                });
            }
            editHelper.setRemarks(extraFields);
            editHelper.setFooter(footer);
            editHelper.setmEditCallBack(this);
            listView6.setAdapter(editHelper);
            gridView.setOnScrollListener(this);
            listView6.setOnScrollListener(this);


            // WatchlistManager.hkMode picks the layout: 0 is the grid, and the other values use
            // the list view elsewhere in this class.
            showListViewOrGridView(WatchlistManager.hkMode);

            bannerAdView = (WatchListBannerAdView) rootView.findViewById(R.id.bs_ad_banner_watchlist);
            loadBannerAd();
        }

    }

    public final void rebuildCodeLists() {
        // group1Codes is emptied here and never refilled, so after a rebuild all watchlist codes
        // sit in group2Codes and codes equals group2Codes. For example, a watchlist [A, B] gives
        // group1Codes [], group2Codes [A, B] and codes [A, B].
        group1Codes.clear();
        group2Codes.clear();
        codes.clear();
        codeGroups.clear();
        // fieldList is emptied together with the code lists.
        fieldList.clear();
        group2Codes.addAll(WatchlistManager.getAWatchListCode());
        codes.addAll(group1Codes);
        codes.addAll(group2Codes);
        codeGroups.add(group1Codes);
        codeGroups.add(group2Codes);
        shCodeString = QuoteUtils.convertToString(group1Codes);
        szCodeString = QuoteUtils.convertToString(group2Codes);
        shCodeStringWithSome = QuoteUtils.convertToStringWithSome(group1Codes);
        szCodeStringWithSome = QuoteUtils.convertToStringWithSome(group2Codes);
    }

    public final void updateQuoteTypes() {
        // Shanghai streaming: tab 0 is marked loaded and quoteType is "1"; tab 1 is marked too
        // only if Shenzhen also streams. Only Shenzhen streaming: tab 0 is loaded, tab 1 is not,
        // and quoteType becomes "2". Neither streams: quoteType is "1" and tabsLoaded is left as
        // it was.
        if (ConfigurationUtils.isShQuoteTypeSs()) {
            tabsLoaded[0] = true;
            quoteType = "1";
            if (ConfigurationUtils.isSzQuoteTypeSs()) {
                tabsLoaded[1] = true;
            }
        } else if (ConfigurationUtils.isSzQuoteTypeSs()) {
            tabsLoaded[0] = true;
            tabsLoaded[1] = false;
            quoteType = "2";
        } else {
            quoteType = "1";
        }
    }

    @Override
    public boolean isMyOrder() {
        // "myOrder" stands for the user's own watchlist order rather than a quote field.
        return field.equals("myOrder");
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Each outstanding TCP sort request is removed under the current field, then marked none
        // with -1.
        if (shSortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", shSortSeqNo, field);
            shSortSeqNo = -1;
        }
        if (szSortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", szSortSeqNo, field);
            szSortSeqNo = -1;
        }
        // Streaming subscriptions are removed only for groups that hold codes and whose tab is
        // loaded.
        if (currentGroup1.size() > 0 && tabsLoaded[0]) {
            QuoteRequests.removeWatchList(currentGroup1, sortEnabled, includeUs);
        }
        if (currentGroup2.size() > 0 && tabsLoaded[1]) {
            QuoteRequests.removeWatchList(currentGroup2, sortEnabled, includeUs);
        }
        // All subscription tracking is reset, so the next request starts with no previous or
        // current groups.
        previousGroup2.clear();
        currentGroup2.clear();
        previousGroup1.clear();
        currentGroup1.clear();
        cachedCodes.clear();
    }

    @Override
    public void sendRequest(boolean refreshTimeOnly) {
        // In "myOrder" mode no server sort is needed: any TCP sorts are cancelled, the lists go
        // back to watchlist order, and quote data is fetched for the visible grid or list.
        if (field.equals("myOrder")) {
            cancelSortRequests();
            new SortRequestThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView6, codes)).start();
        } else {
            sendSortRequest();
        }
        // With no codes in either group no answer will arrive, so message 100003 is sent at once
        // to refresh the views and hide the loading state.
        if (StringUtil.isEmpty(shCodeString) && StringUtil.isEmpty(szCodeString)) {
            mHandler.sendEmptyMessage(100003);
        }
    }

    public final void cancelSortRequests() {
        // Sort requests are removed under previousField, the field they were sent with. The lists
        // are then rebuilt in plain watchlist order.
        if (!TextUtils.isEmpty(shCodeString) && tabsLoaded[0]) {
            if (shSortSeqNo != -1) {
                RequestCommand.removeSortRequestTcp("6", shSortSeqNo, previousField);
                shSortSeqNo = -1;
            }
        }
        if (!TextUtils.isEmpty(szCodeString) && tabsLoaded[1]) {
            RequestCommand.removeSortRequestTcp("6", szSortSeqNo, previousField);
            szSortSeqNo = -1;
        }
        rebuildCodeLists();
    }

    public void getCodesAndStruct() {
        rebuildCodeLists();
        // The size of group1Codes tells the sort structure where the first group ends inside
        // codes.
        structureDataForSort(codes, group1Codes.size());
    }

    public void sendSortRequest() {
        // Runs off the main thread. The sequence numbers are written here and read again in
        // handleSortStruct; codes is emptied on the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Posted rather than run here, so codes is emptied on the handler's thread.
                mHandler.post(() -> codes.clear());
                if (!TextUtils.isEmpty(shCodeString)) {
                    if (tabsLoaded[0]) {
                        // Any earlier TCP sort for this group is withdrawn under its old field
                        // before a new one is sent. The returned sequence number replaces the old
                        // one.
                        if (shSortSeqNo != -1) {
                            RequestCommand.removeSortRequestTcp("6", shSortSeqNo, previousField);
                        }
                        // Ranges run from 0 to the group's size, so the whole group is sorted in
                        // one request.
                        shSortSeqNo = RequestCommand.sendSortRequestTcp("6", shSortSeqNo, commandType, "13", field, order, 0, group1Codes.size(), "", "", shCodeStringWithSome);
                    } else {
                        // Streaming is off for this group, so the sorted order comes from an HTTP
                        // request. This callback rebuilds the group from that answer.
                        CodeResponseCallback callback = new CodeResponseCallback() {
                            @Override
                            public String handleCodes(String result) {
                                codes.clear();
                                group1Codes.clear();
                                // The answer is a comma-separated list of codes in sorted order.
                                group1Codes.addAll(QuoteUtils.convertStringToList(result, ","));
                                // codes missing from the sorted result keep their place at the end
                                List<String> tempGroup = new ArrayList<>(WatchlistManager.getAWatchListCode());
                                // Worked case: watchlist [A, B, C] and answer "C,A" give
                                // group1Codes [C, A]; [A, B, C] minus [C, A] leaves [B]; the group
                                // becomes [C, A, B].
                                tempGroup.removeAll(group1Codes);
                                group1Codes.addAll(tempGroup);
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                new SortRequestThread(getTempListWithCache(listView6, codes)).start();
                                return null;
                            }

                            @Override
                            public void errorResponse() {
                            }
                        };
                        RequestCommand.send4SortedCodes(callback, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(requestKey1), "6", "13", field, order, 0, group1Codes.size(), shCodeString, "", false);
                    }
                }

                if (!TextUtils.isEmpty(szCodeString)) {
                    if (tabsLoaded[1]) {
                        RequestCommand.removeSortRequestTcp("6", szSortSeqNo, previousField);
                        szSortSeqNo = RequestCommand.sendSortRequestTcp("6", szSortSeqNo, commandType, "13", field, order, 0, group2Codes.size(), "", "", szCodeStringWithSome);
                    } else {
                        // The delayed content key is the default. Inside this branch tabsLoaded[1]
                        // is false, so the second test depends only on isSzQuoteTypeSs; either
                        // test switches to the real-time key.
                        String url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
                        if (ConfigurationUtils.isSzQuoteTypeCCOG() || (ConfigurationUtils.isSzQuoteTypeSs() && !tabsLoaded[1])) {
                            url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                        }
                        CodeResponseCallback callback2 = new CodeResponseCallback() {
                            @Override
                            public String handleCodes(String result) {
                                codes.clear();
                                group2Codes.clear();
                                group2Codes.addAll(QuoteUtils.convertStringToList(result, ","));
                                List<String> tempGroup = new ArrayList<>(WatchlistManager.getAWatchListCode());
                                tempGroup.removeAll(group2Codes);
                                group2Codes.addAll(tempGroup);
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                new SortRequestThread(getTempListWithCache(listView6, codes)).start();
                                // Only the second group's callback sends 100003, so its answer is
                                // what triggers the list refresh and hides the loading state.
                                mHandler.sendEmptyMessage(100003);
                                return null;
                            }

                            @Override
                            public void errorResponse() {
                                codes.clear();
                                codes.addAll(group1Codes);
                                codes.addAll(group2Codes);
                                mHandler.sendEmptyMessage(100003);
                            }
                        };
                        RequestCommand.send4SortedCodes(callback2, url, "6", "13", field, order, 0, group2Codes.size(), szCodeString, "", false);
                    }
                }
            }
        }.start();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                if (isRefreshing) {
                    if (swipe != null) {
                        completeRefresh();
                    }
                }
                // Refresh time for the first group goes in fieldArray1[0] and for the second in
                // fieldArray1[1]. With quoteType "2", the second group is Shanghai, so its time is
                // read under the "SH" label.
                fieldArray2 = (String[]) msg.obj;
                fieldArray1[0] = QuoteUtils.getAllRefreshTime(fieldArray2, "SH");
                break;
            // Each of the three update messages ends a pull-to-refresh in progress, provided the
            // swipe view still exists.
            case 100002:
                if (isRefreshing) {
                    if (swipe != null) {
                        completeRefresh();
                    }
                }
                fieldArray3 = (String[]) msg.obj;
                fieldArray1[1] = QuoteUtils.getAllRefreshTime(fieldArray3, "2".equals(quoteType) ? "SH" : "SZ");
                break;
            case 100003:
                if (isRefreshing) {
                    if (swipe != null) {
                        completeRefresh();
                    }
                }
                refreshGridOrList();
                setLoadingVisibility(false);
                break;
            // Re-applies the current sort. "myOrder" gets an empty order because the user's own
            // order has no direction.
            case 10086:
                setRefreshVisibility(true);
                changeFieldAndOrder(field, "myOrder".equals(field) ? "" : order);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleSortStruct(SortResult sr2, HashMap<String, Object> returnContent) {
        // A result whose sequence number matches neither group is ignored. Each branch copies the
        // old group first so that codes left out of the sorted answer can be added back at the
        // end.
        if (sr2.getSeqNo() == shSortSeqNo) {
            List<String> tempGroup = new ArrayList<>(group1Codes);
            codes.clear();
            group1Codes.clear();
            for (String code : sr2.getList()) {
                group1Codes.add(code);
            }
            // Worked case: old group [A, B, C] and result [C, A] give [C, A] followed by [B], that
            // is [C, A, B].
            tempGroup.removeAll(group1Codes);
            group1Codes.addAll(tempGroup);
            codes.addAll(group1Codes);
            codes.addAll(group2Codes);
            // Quote data is requested for the new order on the view in use: the grid when hkMode
            // is 0, otherwise the list.
            new SortRequestThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView6, codes)).start();
            refreshGridOrList();
        }
        if (sr2.getSeqNo() == szSortSeqNo) {
            List<String> tempGroup = new ArrayList<>(group2Codes);
            codes.clear();
            group2Codes.clear();
            for (String code : sr2.getList()) {
                group2Codes.add(code);
            }
            tempGroup.removeAll(group2Codes);
            group2Codes.addAll(tempGroup);
            codes.addAll(group1Codes);
            codes.addAll(group2Codes);
            new SortRequestThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView6, codes)).start();
            refreshGridOrList();
        }
    }

    public void refreshGridOrList() {
        // Posted to the handler, so the adapters are only changed there. The null checks matter
        // because onDestroyView nulls both adapters while posted runnables may still run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setTimes(fieldArray1);
                    adapter.setList(codes);
                }
                if (editHelper != null) {
                    editHelper.setTimes(fieldArray1);
                    // The list adapter gets codeGroups, which already holds the updated group
                    // lists; the grid adapter gets the flat codes.
                    editHelper.setList(codeGroups);
                }
            }
        });
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> resultMap) {
        WatchlistManager.setReturnDataForAshare(code, quoteData, resultMap);
    }

    @Override
    public boolean isAllStreaming() {
        // True only when both groups are marked loaded.
        return tabsLoaded[0] && tabsLoaded[1];
    }

    @Override
    public void delete(String code) {
        // The code is removed from the flat list and from the first group that holds it.
        codes.remove(code);

        if (group1Codes.contains(code)) {
            group1Codes.remove(code);
        } else if (group2Codes.contains(code)) {
            group2Codes.remove(code);
        }
        // Saves the shortened group through addWatchListCode and refreshes both views.
        addWatchListCode(code);

        // When checkCodeValid gives 1 and the SH quote type streams, or 2 and the SZ quote type
        // streams, this code has a live subscription. It is removed alone and dropped from the
        // current group, so a later removeRequest does not remove it again.
        if ((CommonUtils.checkCodeValid(code) == 1 && ConfigurationUtils.isShQuoteTypeSs()) || (CommonUtils.checkCodeValid(code) == 2 && ConfigurationUtils.isSzQuoteTypeSs())) {
            List<String> removeCodes = new ArrayList<>();
            removeCodes.add(code);
            QuoteRequests.removeWatchList(removeCodes, sortEnabled, includeUs);

            if (currentGroup1.contains(code)) {
                currentGroup1.remove(code);
            } else if (currentGroup2.contains(code)) {
                currentGroup2.remove(code);
            }
        }
    }

    @Override
    public void pin(String code) {
        // Moves the code to the front of whichever group holds it; a code in neither group is left
        // alone, but the save and refresh still run.
        if (group1Codes.contains(code)) {
            group1Codes.remove(code);
            group1Codes.add(0, code);
        } else if (group2Codes.contains(code)) {
            group2Codes.remove(code);
            group2Codes.add(0, code);
        }
        addWatchListCode(code);
    }

    public final void addWatchListCode(String sortCode) {
        // The market type comes from the given code, but group2Codes is always the list handed to
        // editWatchList.
        int marketType = CommonUtils.checkCodeValid(sortCode);
        WatchlistManager.editWatchList(group2Codes, marketType);
        refreshGridOrList();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Drops every outstanding sort and streaming request before sending a full request again,
        // not just a refresh-time one.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records a screen name for the mode in view: 0 grid, 1 list, 2 chart. Any other value
            // records nothing.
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
                default:
                    break;
            }
            // The ad link is sent only when a menu callback is registered. The side bar is hidden
            // each time the page becomes visible.
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.SelectWatchListSzSh));
            }
            CommonUtils.hideSideBar();
        }
    }
}
