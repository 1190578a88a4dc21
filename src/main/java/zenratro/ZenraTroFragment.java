/*
 * Keeps one section of codes, group1Codes, mirrored into codes for the grid adapter and codeLists
 * for the list adapter. updateCodeLists reloads it from watchlistCodes() on each resume, and
 * sendRequest then either quotes it in stored order or asks for a sorted order first. The
 * protected hooks carry the market-specific values, so a subclass can point the same page at
 * another market. Results return through the inherited handler as messages 100001 (refresh times)
 * and 100003 (loading done), and through handleSortStruct for a TCP sort.
 */
package zenratro;

import app.core.AppFacade;
import app.core.CodeResponseCallback;
import app.market.global.QuoteDataMapper;
import app.marketindex.IndexPanel;
import app.quote.QuoteRequests;
import app.url.UrlRequest2;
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

import async.Threads;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.ad_banner.WatchListBannerAdView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger;

import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;

import watchlist.WatchlistAdapter3;
import watchlist.WatchlistGridAdapter;

/**
 * The HK watchlist page of the market home (MainWatchlistFragment): the stored HK watchlist in one
 * section. Polled (real-time or delayed by the HK quote type) it is quoted over HTTP and, for any
 * sort other than the user's own order, sorted once by commonSort; streamed ({@link #streaming},
 * ZenraTroGridFragment) its codes are subscribed over TCP and sorted by a TCP sort subscription.
 * The US page (app.watchlist.us.ZalsaToFragment) is the same page over the US watchlist.
 */
public class ZenraTroFragment extends SortPopupTitleBase implements WatchlistManager.PortfolioItemActions {
    /**
     * Holds the group1Codes list itself, not a copy, so reordering in pin, delete or a sort
     * reaches the list adapter without rebuilding this list.
     */
    private final List<List<String>> codeLists = new ArrayList<>();
    /**
     * group1Codes as one string for the HTTP sort; rebuilt in updateCodeLists and delete, and when
     * empty sendRequest stops early.
     */
    private String codesString = "";
    /** Whether the section is subscribed over TCP rather than polled. */
    protected boolean streaming = false;
    /** Sequence number of the TCP sort subscription; -1 when none is open. */
    private int sortSeqNo = -1;

    /** List type in the adapters: the HK watchlist (the one with the pin button). */
    protected int listType() {
        return 10002;
    }

    /** Fields of the sort popup (index 1, the name, follows the language). */
    protected String[] popupFieldCodes() {
        return new String[]{"1", "2", "34", "40", "36", "37", "38"};
    }

    /** commonSort category of a custom code list of this market. */
    protected String sortCategory() {
        return "0";
    }

    /** Market type of WatchlistManager.editWatchList. */
    protected int marketType() {
        return 0;
    }

    protected List<String> watchlistCodes() {
        return WatchlistManager.getZenraTroCode();
    }

    protected boolean isDelayed() {
        return ConfigurationUtils.isHkQuoteTypeDL();
    }

    protected String savedSortField() {
        return WatchlistManager.hkSortField;
    }

    protected String savedSortOrder() {
        return WatchlistManager.hkSortOrder;
    }

    protected void saveSort(String field, String order) {
        WatchlistManager.hkSortField = field;
        WatchlistManager.hkSortOrder = order;
    }

    protected String bannerAdLink() {
        return BSAdAPI.getWatchListHkBannerAdLink();
    }

    protected BSAdAPI.Ad1LinkPage adPage() {
        return BSAdAPI.Ad1LinkPage.SelectWatchListHk;
    }

    /** Analytics screen name prefix; the view mode is appended. */
    protected String screenName() {
        return "Portfolio_HKWatchlist_";
    }

    /** Market of the section's refresh time (QuoteUtils.getAllRefreshTime). */
    protected String timeMarket() {
        return "HK";
    }
    private View view;
    private WatchListBannerAdView bannerAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, container, false);
        popupFields = popupFieldCodes();
        initViews(inflater.getContext());
        sortFlag = false;
        return createView(view);
    }

    /** Reloads the section from the stored watchlist. */
    private void updateCodeLists() {
        // Every list is cleared and refilled in place because codeLists holds group1Codes itself,
        // and codes and codeLists are what refreshGridOrList hands to the adapters.
        group1Codes.clear();
        group2Codes.clear();
        codes.clear();
        codeLists.clear();
        fieldList.clear();
        group1Codes.addAll(watchlistCodes());
        codes.addAll(group1Codes);
        codeLists.add(group1Codes);
        codesString = QuoteUtils.convertToString(group1Codes);
    }

    private void loadBannerAd() {
        // The banner shows only when logged out; both branches post the visibility change to the
        // main thread, so this may be called from any thread.
        if (!AppFacade.isLoginOn()) {
            try {
                final String url = bannerAdLink();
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

    private void initViews(Context context) {
        // A streamed section counts as loaded from the start; isAllStreaming reports this flag.
        sectionLoaded[0] = streaming;
        sectionValues = new String[1];
        sectionValues[0] = CommonUtils.getString(streaming ? R.string.com_talrotia_streaming
                : isDelayed() ? R.string.com_talrotia_tip_dl15 : R.string.com_talrotia_tip_realtime);
        // Delayed quotes use the delayed content key, and sendSortRequest builds its commonSort
        // URL from this key, so the sort follows the same quote type.
        watchListKey1 = isDelayed() ? RequestCommand.contentDlKey : RequestCommand.contentKey;
        findTitleAndSetClick(view, savedSortField(), savedSortOrder());
        // One footer view is shared by the grid adapter, the list view and the list adapter.
        View footer = WatchlistManager.getWatchListFooter(getParentFragment());
        gridView = view.findViewById(R.id.stickyGridHeadersGridView1);
        gridView.setNumColumns(SettingHelper.blockType);
        adapter = new WatchlistGridAdapter(context, listType(), codes, resultMap);
        adapter.setRemarks(sectionValues);
        adapter.setFooter(footer);
        gridView.setHeadersIgnorePadding(true);
        gridView.setAdapter(adapter);
        listView = view.findViewById(R.id.pinnedHeaderListView1);
        listView.addFooterView(footer);
        editHelper = new WatchlistAdapter3(context, codeLists, resultMap, chartCache, listType());
        initPullToRefresh(view);
        // Both views share the one swipe layout, so a pull from either runs the same refresh;
        // isRefreshing lets message 100001 or 100003 end the spinner.
        if (swipe != null && swipe.getPullable()) {
            gridView.setSwipe(swipe);
            listView.setSwipe(swipe);
            swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
                // A pull also reloads the index strip of the home watchlist screen.
                if (getParentFragment() instanceof MainWatchlistFragment) {
                    IndexPanel indexPanel = ((MainWatchlistFragment) getParentFragment()).ssDataManager;
                    if (indexPanel != null) {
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

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                // Both messages end a pull's spinner; 100001 carries a String array in obj, which
                // getAllRefreshTime turns into the section's time label for timeMarket().
                if (isRefreshing && swipe != null) completeRefresh();
                sectionNames[0] = QuoteUtils.getAllRefreshTime((String[]) msg.obj, timeMarket());
                refreshGridOrList();
                break;
            // 100003 marks loading done; it is sent by sendRequest on an empty watchlist and by
            // both HTTP sort callbacks.
            case 100003:
                if (isRefreshing && swipe != null) completeRefresh();
                refreshGridOrList();
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so that codes added or removed elsewhere show.
        getCodesAndStruct();
        super.onResume();
    }

    public void getCodesAndStruct() {
        updateCodeLists();
        // Runs after updateCodeLists so the sort structure gets the fresh codes and section size.
        structureDataForSort(codes, group1Codes.size());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // View modes 0, 1 and 2 append grid, list and chart to the analytics screen name; any
            // other mode logs no screen.
            switch (WatchlistManager.hkMode) {
                case 0:
                    StockViewHelper.setGAscreen(screenName() + "grid");
                    break;
                case 1:
                    StockViewHelper.setGAscreen(screenName() + "list");
                    break;
                case 2:
                    StockViewHelper.setGAscreen(screenName() + "chart");
                    break;
            }
            // With no menu callback registered the top ad is simply not updated.
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), adPage()));
            }
            CommonUtils.hideSideBar();
        }
    }

    @Override
    public boolean isAllStreaming() {
        return sectionLoaded[0];
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Closes the open TCP sort subscription first, then unsubscribes the streamed codes; the
        // tracking lists are cleared either way, so the next request starts with nothing
        // subscribed.
        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField, usMarketMode);
            sortSeqNo = -1;
        }
        if (streaming && currentGroup1Codes.size() > 0) {
            QuoteRequests.removeWatchList(currentGroup1Codes, sortFlag, usMarketMode);
        }
        previousGroup1Codes.clear();
        currentGroup1Codes.clear();
        visibleCodes.clear();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Every subscription is dropped before asking again, so no earlier sort sequence number
        // outlives the refresh.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void sendRequest(boolean isUpdate) {
        if (TextUtils.isEmpty(codesString)) {
            // An empty watchlist gets no answer, so the page is marked loaded here.
            mHandler.sendEmptyMessage(100003);
            return;
        }
        // The user's own order needs no sort: any TCP sort is closed, the codes are reloaded in
        // stored order, which undoes an earlier sort, and then quoted through the grid in mode 0
        // or else the list.
        if (isMyOrder()) {
            if (sortSeqNo != -1) {
                RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousSortField, usMarketMode);
                sortSeqNo = -1;
            }
            updateCodeLists();
            new WatchListUpdateThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView, codes)).start();
        } else {
            sendSortRequest();
        }
    }

    /**
     * Asks for the watchlist in the chosen order (a TCP sort subscription when streamed, commonSort
     * otherwise), then quotes the codes in that order.
     */
    public void sendSortRequest() {
        // Streaming: the previous subscription, if any, is closed under the previous sort field,
        // and the returned number becomes sortSeqNo; the sorted codes arrive later in
        // handleSortStruct, matched by that number. The range 0 to the section size asks for the
        // whole section.
        if (streaming) {
            if (sortSeqNo != -1) {
                RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousSortField, usMarketMode);
            }
            sortSeqNo = RequestCommand.sendSortRequestTcp("6", sortSeqNo, commandType, sortCategory(),
                    sortField, sortOrder, 0, group1Codes.size(), "", "",
                    QuoteUtils.convertToStringWithSome(group1Codes), usMarketMode);
            return;
        }
        // Polled path: commonSort answers once over HTTP, and both outcomes end by sending 100003.
        CodeResponseCallback callback = new CodeResponseCallback() {
            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(100003);
            }

            @Override
            public String handleCodes(String response) {
                codes.clear();
                group1Codes.clear();
                // The answer is read as comma-separated codes. E.g. watchlist A,B,C and answer
                // "C,A" give C,A,B.
                group1Codes.addAll(QuoteUtils.convertStringToList(response, ","));
                // Watchlist codes the sort left out are kept, after the sorted ones.
                List<String> rest = new ArrayList<>(watchlistCodes());
                rest.removeAll(group1Codes);
                group1Codes.addAll(rest);
                codes.addAll(group1Codes);
                new WatchListUpdateThread(getTempListWithCache(listView, codes)).start();
                mHandler.sendEmptyMessage(100003);
                return null;
            }
        };
        // The domain follows watchListKey1, so real-time and delayed pages ask different hosts.
        String url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(watchListKey1);
        RequestCommand.send4SortedCodes(callback, url, "6", sortCategory(), sortField, sortOrder, 0,
                group1Codes.size(), codesString, "", false);
    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> results) {
        // The number comes from the sort frame's header line (ScreenRefresher.readSort); frames of
        // any other subscription are ignored.
        if (sortResult.getSeqNo() != sortSeqNo) {
            return;
        }
        // Same merge as the HTTP path: sorted codes first, then the codes the frame left out, in
        // their previous order. E.g. section A,B,C,D and frame D,B give D,B,A,C.
        List<String> left = new ArrayList<>(group1Codes);
        codes.clear();
        group1Codes.clear();
        group1Codes.addAll(sortResult.getList());
        left.removeAll(group1Codes);
        group1Codes.addAll(left);
        codes.addAll(group1Codes);
        new WatchListUpdateThread(getTempListWithCache(listView, codes)).start();
        refreshGridOrList();
    }

    @Override
    public void changePorSort(String field, String order) {
        // Stored through saveSort, so each market keeps its own saved field and order.
        saveSort(field, order);
    }

    @Override
    public void reset() {
        // Saved before super.reset, so the stored sort returns to the user's own order.
        saveSort("myOrder", "D");
        super.reset();
    }

    @Override
    public boolean isMyOrder() {
        return "myOrder".equals(sortField);
    }

    @Override
    public void onDestroyView() {
        // Views and adapters are dropped here, which is why refreshGridOrList checks adapter and
        // editHelper for null: a posted update may run after this.
        super.onDestroyView();
        codes.clear();
        codeLists.clear();
        group1Codes.clear();
        resultMap.clear();
        if (swipe != null) {
            // The refresh listener holds this fragment, so it is unhooked before the swipe
            // reference is dropped.
            swipe.setOnRefreshListener(null);
            swipe = null;
        }
        gridView = null;
        listView = null;
        adapter = null;
        editHelper = null;
        clearListenerForTitle();
        // Kept so that the next view opens with the same sort.
        saveSort(sortField, sortOrder);
    }

    protected void refreshGridOrList() {
        // Posted through mHandler, so both adapters are updated on that handler's thread whatever
        // thread asks; each gets the same codes and times.
        mHandler.post(() -> {
            if (adapter != null) {
                adapter.setTimes(sectionNames);
                adapter.setList(codes);
            }
            if (editHelper != null) {
                editHelper.setTimes(sectionNames);
                editHelper.setList(codeLists);
            }
        });
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        // Quote fields are mapped with the HK rules.
        QuoteDataMapper.setReturnCodeDataForHK(code, data, map);
    }

    @Override
    public void delete(String code) {
        // Removed from both lists, codesString rebuilt and the list stored through editWatchList;
        // a streamed code is unsubscribed only if it was among the subscribed ones.
        codes.remove(code);
        group1Codes.remove(code);
        codesString = QuoteUtils.convertToString(group1Codes);
        WatchlistManager.editWatchList(group1Codes, marketType());
        if (streaming && currentGroup1Codes.remove(code)) {
            List<String> removed = new ArrayList<>();
            removed.add(code);
            QuoteRequests.removeWatchList(removed, sortFlag, usMarketMode);
        }
        refreshGridOrList();
    }

    @Override
    public void pin(String code) {
        // Only a code already in the section moves; it goes to the front of both lists and the new
        // order is stored. E.g. A,B,C with C pinned gives C,A,B.
        if (group1Codes.remove(code)) {
            group1Codes.add(0, code);
            codes.remove(code);
            codes.add(0, code);
            WatchlistManager.editWatchList(group1Codes, marketType());
            refreshGridOrList();
        }
    }
}
