package app.watchlist.hk;

import app.core.AppFacade;
import app.core.CodeResponseCallback;
import app.marketindex.IndexPanel;
import app.quote.QuoteRequests;
import app.url.UrlRequest2;
import app.watchlist.SortableFieldFragment;
import app.watchlist.WatchlistFragment;
import app.watchlist3.WatchlistGridAdapter;
import app.watchlist3.WatchlistManager;
import app.watchlist3.ZalsaToAdapter;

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
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.ad_banner.WatchListBannerAdView;
import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger;

import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;


/**
 * The HK watchlist page of the watchlist menu (WatchlistFragment, and the first tab of
 * WatchlistTabFragment): the stored HK watchlist in one section. When HK quotes stream its codes
 * are subscribed over TCP and sorted by a TCP sort subscription; otherwise (ZenraTroSplitFragment)
 * they are quoted over HTTP (real-time or delayed by the HK quote type) and, for any sort other than
 * the user's own order, sorted once by commonSort. The US page (app.zalsaTo.ZalsaToFragment) is the
 * same page over the US watchlist.
 */
public class ZenraTroFragment extends SortableFieldFragment implements WatchlistManager.PortfolioItemActions {
    private final List<List<String>> codeLists = new ArrayList<>();
    private String codesString = "";
    private String[] sectionTimes = new String[1];
    /** Sequence number of the TCP sort subscription; -1 when none is open. */
    private int sortSeqNo = -1;

    /** List type in the adapters: the HK watchlist (the one with the pin button). */
    protected int listType() {
        return 10002;
    }

    /** Whether the section is subscribed over TCP rather than polled. */
    protected boolean streaming() {
        return ConfigurationUtils.isHkQuoteTypeSs();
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
        sortFieldNames = popupFieldCodes();
        initViews(inflater.getContext());
        sortEnabled = false;
        return createView(view);
    }

    /** Reloads the section from the stored watchlist. */
    private void updateCodeLists() {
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
        tabsLoaded[0] = streaming();
        extraFields = new String[1];
        extraFields[0] = CommonUtils.getString(streaming() ? R.string.com_talrotia_streaming
                : isDelayed() ? R.string.com_talrotia_tip_dl15 : R.string.com_talrotia_tip_realtime);
        requestKey1 = isDelayed() ? RequestCommand.contentDlKey : RequestCommand.contentKey;
        findTitleAndSetClick(view, savedSortField(), savedSortOrder());
        View footer = WatchlistManager.getWatchListFooter(getParentFragment());
        gridView = view.findViewById(R.id.stickyGridHeadersGridView1);
        gridView.setNumColumns(SettingHelper.blockType);
        adapter = new WatchlistGridAdapter(context, listType(), codes, resultMap);
        adapter.setRemarks(extraFields);
        adapter.setFooter(footer);
        gridView.setHeadersIgnorePadding(true);
        gridView.setAdapter(adapter);
        listView6 = view.findViewById(R.id.pinnedHeaderListView1);
        listView6.addFooterView(footer);
        editHelper = new ZalsaToAdapter(context, codeLists, resultMap, imageCache4, listType());
        initPullToRefresh(view);
        if (swipe != null && swipe.getPullable()) {
            gridView.setSwipe(swipe);
            listView6.setSwipe(swipe);
            swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
                // A pull also reloads the index strip of the watchlist screen.
                if (getParentFragment() instanceof WatchlistFragment) {
                    IndexPanel indexPanel = ((WatchlistFragment) getParentFragment()).quoteUpdater;
                    if (indexPanel != null) {
                        indexPanel.sendRequest();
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
        showListViewOrGridView(WatchlistManager.hkMode);
        bannerAdView = view.findViewById(R.id.bs_ad_banner_watchlist);
        loadBannerAd();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100001:
                if (isRefreshing && swipe != null) completeRefresh();
                sectionTimes[0] = QuoteUtils.getAllRefreshTime((String[]) msg.obj, timeMarket());
                refreshGridOrList();
                break;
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
        structureDataForSort(codes, group1Codes.size());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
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
            if (CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), adPage()));
            }
            CommonUtils.hideSideBar();
        }
    }

    @Override
    public boolean isAllStreaming() {
        return tabsLoaded[0];
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, field, includeUs);
            sortSeqNo = -1;
        }
        if (streaming() && currentGroup1.size() > 0) {
            QuoteRequests.removeWatchList(currentGroup1, sortEnabled, includeUs);
        }
        previousGroup1.clear();
        currentGroup1.clear();
        cachedCodes.clear();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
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
        if (isMyOrder()) {
            if (sortSeqNo != -1) {
                RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousField, includeUs);
                sortSeqNo = -1;
            }
            updateCodeLists();
            new SortRequestThread(getTempListWithCache(WatchlistManager.hkMode == 0 ? gridView : listView6, codes)).start();
        } else {
            sendSortRequest();
        }
    }

    /**
     * Asks for the watchlist in the chosen order (a TCP sort subscription when streamed, commonSort
     * otherwise), then quotes the codes in that order.
     */
    public void sendSortRequest() {
        if (streaming()) {
            if (sortSeqNo != -1) {
                RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousField, includeUs);
            }
            sortSeqNo = RequestCommand.sendSortRequestTcp("6", sortSeqNo, commandType, sortCategory(),
                    field, order, 0, group1Codes.size(), "", "",
                    QuoteUtils.convertToStringWithSome(group1Codes), includeUs);
            return;
        }
        CodeResponseCallback callback = new CodeResponseCallback() {
            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(100003);
            }

            @Override
            public String handleCodes(String response) {
                codes.clear();
                group1Codes.clear();
                group1Codes.addAll(QuoteUtils.convertStringToList(response, ","));
                // Watchlist codes the sort left out are kept, after the sorted ones.
                List<String> rest = new ArrayList<>(watchlistCodes());
                rest.removeAll(group1Codes);
                group1Codes.addAll(rest);
                codes.addAll(group1Codes);
                new SortRequestThread(getTempListWithCache(listView6, codes)).start();
                mHandler.sendEmptyMessage(100003);
                return null;
            }
        };
        String url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(requestKey1);
        RequestCommand.send4SortedCodes(callback, url, "6", sortCategory(), field, order, 0,
                group1Codes.size(), codesString, "", false);
    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> results) {
        if (sortResult.getSeqNo() != sortSeqNo) {
            return;
        }
        List<String> left = new ArrayList<>(group1Codes);
        codes.clear();
        group1Codes.clear();
        group1Codes.addAll(sortResult.getList());
        left.removeAll(group1Codes);
        group1Codes.addAll(left);
        codes.addAll(group1Codes);
        new SortRequestThread(getTempListWithCache(listView6, codes)).start();
        refreshGridOrList();
    }

    @Override
    public void changePorSort(String field, String order) {
        saveSort(field, order);
    }

    @Override
    public void reset() {
        saveSort("myOrder", "D");
        super.reset();
    }

    @Override
    public boolean isMyOrder() {
        return "myOrder".equals(field);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        codeLists.clear();
        group1Codes.clear();
        resultMap.clear();
        if (swipe != null) {
            swipe.setOnRefreshListener(null);
            swipe = null;
        }
        gridView = null;
        listView6 = null;
        adapter = null;
        editHelper = null;
        clearListenerForTitle();
        // Kept so that the next view opens with the same sort.
        saveSort(field, order);
    }

    protected void refreshGridOrList() {
        mHandler.post(() -> {
            if (adapter != null) {
                adapter.setTimes(sectionTimes);
                adapter.setList(codes);
            }
            if (editHelper != null) {
                editHelper.setTimes(sectionTimes);
                editHelper.setList(codeLists);
            }
        });
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        TradeUtil.setReturnDataForHK(code, data, map);
    }

    @Override
    public void delete(String code) {
        codes.remove(code);
        group1Codes.remove(code);
        codesString = QuoteUtils.convertToString(group1Codes);
        WatchlistManager.editWatchList(group1Codes, marketType());
        if (streaming() && currentGroup1.remove(code)) {
            List<String> removed = new ArrayList<>();
            removed.add(code);
            QuoteRequests.removeWatchList(removed, sortEnabled, includeUs);
        }
        refreshGridOrList();
    }

    @Override
    public void pin(String code) {
        if (group1Codes.remove(code)) {
            group1Codes.add(0, code);
            codes.remove(code);
            codes.add(0, code);
            WatchlistManager.editWatchList(group1Codes, marketType());
            refreshGridOrList();
        }
    }
}
