/*
 * Shows one portfolio's stocks in a grid and a list, keeps their quotes streaming, and sums the
 * holdings into a total market value and profit/loss line. The "type" argument puts the fragment
 * in one of three groups: below 6, exactly 6, or above 6. The group picks the shared sort state in
 * WatchlistManager, the request type, the currency label, the home currency for exchange rates and
 * the helper that parses incoming fields. Becoming visible starts a background wait for the
 * layout, then a request, then message 10086, which reapplies the stored sort. The request path
 * uses either the saved order, a server sort whose reply arrives in handleSortStruct, or a local
 * profit/loss sort on a timer. Background threads and callbacks change the code lists and views
 * only through mHandler.
 */
package app.portfolio;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watchlist.WatchlistAdapter3;
import watchlist.WatchlistGridAdapter;

import app.market.global.UsMarketUtils;
import app.marketindex.IndexPanel;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.watchlist3.MainWatchlistFragment;
import app.watchlist3.SortPopupTitleBase;
import app.watchlist3.WatchListFragment;
import app.watchlist3.WatchlistLv2Fragment;
import app.watchlist3.WatchlistManager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import sort.SortResult;
import app.quote2.QuoteData;
import screen.ScreenRefresher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Portfolio fragment showing the quotes of one portfolio.
 * Types 1 to 5 are HK portfolios, type 6 is the A-share portfolio and higher types are US portfolios.
 */
public class PortfolioFragment extends SortPopupTitleBase implements AbsListView.OnScrollListener, WatchlistManager.PortfolioItemActions {

    /**
     * Default colour passed to StockViewHelper.getCurrentColorArrowInt when updateTotals picks the
     * colour of the profit/loss text.
     */
    private int colorRes = R.color.com_talrotia_white;
    /**
     * Groups shown by the list adapter. Every rebuild leaves exactly one element here, the codes
     * list object itself, so later edits to codes show up in the list without re-adding.
     */
    private List<List<String>> codeGroups = new ArrayList();
    /**
     * Read from the "type" argument only in setUserVisibleHint. Until that runs it stays 1, which
     * falls in the group below 6.
     */
    public int portfolioType = 1;
    /**
     * Non-null only while the profit/loss sort is running; startPlTimer creates it and
     * stopRefreshTimer cancels it and clears it.
     */
    private Timer plTimer;
    /**
     * Last value of field 302 received for the code "US"; message 103 turns it into the first
     * remark.
     */
    private String usTradeStatus;
    /**
     * Set in startMyTimer for each group and passed unchanged to
     * RequestCommand.sendSortRequestTcp.
     */
    private String requestType;
    /**
     * Keys are the codes of replies that carry field 106, and values are the parsed rates, or -1.0
     * when the field was empty. updateExchangeRates looks entries up by currency name to decide
     * whether a request is still needed.
     */
    private HashMap<String, Double> exchangeRates = new HashMap();
    private View rootView;
    /**
     * Copy of codes taken just before delete removes a code, so a failed server delete can restore
     * the exact list.
     */
    private List<String> backupCodes = new ArrayList();
    private TransTextView totalMvText;
    private TransTextView totalPlText;
    /**
     * One-element array given to both adapters; element 0 is the streaming label or the US trading
     * status.
     */
    private String[] remarks;

    /**
     * Runs on the handler thread for every message this fragment and its base send, after the base
     * handling.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 10086:
                setRefreshVisibility(false);
                // Only the sort field is reloaded here; sortOrder keeps whatever sendRequest or
                // setUserVisibleHint last loaded.
                if (portfolioType == 6) {
                    sortField = WatchlistManager.hkPortfolioSortField;
                } else if (portfolioType < 6) {
                    sortField = WatchlistManager.aShareSortField;
                } else {
                    sortField = WatchlistManager.usPortfolioSortField;
                }
                // Saved order has no direction, so an empty order string goes with "myOrder".
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
                return;
            case 100003:
                // completeRefresh is called only while a pull-to-refresh started in the swipe
                // listener is still open; swipe may be null before the view exists.
                if (isRefreshing && swipe != null) {
                    completeRefresh();
                }
                refreshGridOrList();
                setLoadingVisibility(false);
                return;
            case 100004:
                // Passes the inherited codes and resultMap so rates are gathered for exactly the
                // codes on screen.
                updateExchangeRates(codes, resultMap);
                return;
            case 100:
                updateTotals();
                return;
            case 103:
                String statusText = UsMarketUtils.getUsStatus(usTradeStatus);
                // The array is shared by reference, but both adapters are handed it again and
                // notified so both views redraw the status.
                remarks[0] = statusText;
                editHelper.setRemarks(remarks);
                adapter.setRemarks(remarks);
                editHelper.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    /**
     * Stores the new sort into the static slot for this group, so sendRequest, _refreshUI and
     * other instances read it later. The first argument goes to the sort-field slot and the second
     * to the sort-order slot.
     */
    @Override
    public void changePorSort(String order, String sortField) {
        super.changePorSort(order, sortField);
        if (portfolioType == 6) {
            WatchlistManager.hkPortfolioSortField = order;
            WatchlistManager.hkPortfolioSortOrder = sortField;
        } else if (portfolioType < 6) {
            WatchlistManager.aShareSortField = order;
            WatchlistManager.aShareSortOrder = sortField;
        } else {
            WatchlistManager.usPortfolioSortField = order;
            WatchlistManager.usPortfolioSortOrder = sortField;
        }
    }

    /**
     * Removes the code on screen and from WatchlistManager first, then asks the server. The
     * callback either restores or finalises the removal.
     */
    @Override
    public void delete(String code) {
        // The position is kept so a failed delete can put the code back where it was.
        final int index = codes.indexOf(code);
        if (index != -1) {
            backupCodes.clear();
            backupCodes.addAll(codes);
            codes.remove(code);
        }

        // Captured before the per-type map entry is removed, because the restore path needs the
        // old value.
        final Object value = WatchlistManager.getPorMap().get(code);
        WatchlistManager.getPorCodes(portfolioType).remove(code);
        WatchlistManager.getPorMap(portfolioType).remove(code);
        WatchlistManager.delPortfolio(portfolioType, code, new PortfolioCallback() {
            @Override
            public void showMessage(int result) {
                // -1 undoes the local removal; 0 confirms it and stops quote updates for the code.
                // Both paths redraw both adapters.
                if (result == -1) {
                    codes.clear();
                    codes.addAll(backupCodes);
                    WatchlistManager.getPorMap(portfolioType).put(code, value);
                    WatchlistManager.getPorCodes(portfolioType).add(index, code);
                } else if (result == 0) {
                    List<String> toRemove = new ArrayList();
                    toRemove.add(code);
                    QuoteRequests.removeWatchList(toRemove, sortFlag, usMarketMode);
                    currentGroup1Codes.remove(code);
                }
                editHelper.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
        // Sent at once, so the list shrinks before the server answers; the callback only redraws
        // again.
        mHandler.sendEmptyMessage(100003);
    }

    /**
     * Subscribes quotes for the given codes. For type 6, SH codes are dropped unless
     * ConfigurationUtils.isShQuoteTypeSs() is true, and SZ codes unless isSzQuoteTypeSs() is true.
     * Example: ["SH1","SZ2","X3"] with SH false and SZ true gives ["SZ2","X3"]. Other types pass
     * the list through unchanged.
     */
    public void filterCodeAndSendRequest(List<String> codeList) {
        // The copy is edited while the original is iterated, which avoids a
        // ConcurrentModificationException.
        List<String> filteredList = new ArrayList(codeList);
        if (portfolioType == 6) {
            for (String code : codeList) {
                if (code.startsWith("SH") && !ConfigurationUtils.isShQuoteTypeSs()) {
                    filteredList.remove(code);
                } else if (code.startsWith("SZ") && !ConfigurationUtils.isSzQuoteTypeSs()) {
                    filteredList.remove(code);
                }
            }
        }
        new WatchListFragment.WatchListUpdateThread(filteredList).start();
    }

    @Override
    public void forceRefresh() {
        // The old sort, timer and subscriptions are removed before sending, so one request set
        // stays active; false asks for no delay.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    /**
     * Refills resultMap with a fresh QuoteData for each code, each with section 0, and points each
     * code at the same fieldList. An empty or null codes list leaves both maps untouched. Callers
     * then overlay the stored portfolio data with putAll, so placeholders remain only for codes
     * WatchlistManager has no entry for.
     */
    public void getCodesAndStruct() {
        if (codes != null && codes.size() != 0) {
            if (resultMap != null) {
                resultMap.clear();
            }
            if (codeFields != null) {
                codeFields.clear();
            }
            for (int i = 0; i < codes.size(); i++) {
                String code = codes.get(i);
                QuoteData data = new QuoteData(code);
                data.setSection(0);
                codeFields.put(code, fieldList);
                resultMap.put(code, data);
            }
        }
    }

    @Override
    public void handleSortStruct(SortResult result, HashMap<String, Object> quoteSeqNoCodeMap) {
        // Only the reply to the current sort request is used; replies to replaced requests carry
        // another sequence number and are ignored.
        if (result.getSeqNo() == selectedColumnId) {
            codes.clear();
            group1Codes.clear();
            codeGroups.clear();
            codes.addAll(result.getList());
            // Portfolio codes missing from the server result are appended in stored order.
            // Example: result [B,A] with portfolio [A,B,C] gives [B,A,C].
            List<String> remaining = new ArrayList(WatchlistManager.getPorCodes(portfolioType));
            remaining.removeAll(codes);
            codes.addAll(remaining);
            group1Codes.addAll(codes);
            codeGroups.add(codes);
            // The sorted list is subscribed right away, so quotes follow the new order.
            filterCodeAndSendRequest(codes);
        }
    }

    @Override
    public boolean isMyOrder() {
        return sortField.equals("myOrder");
    }

    /**
     * popupFields is the set of sortable column ids. Types above 6 get eight ids without "PL"; the
     * others get nine, ending with the local "PL" sort.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_ss, container, false);
        if (portfolioType > 6) {
            popupFields = new String[]{"1", "4", "34", "40", "36", "37", "38", "85"};
        } else {
            popupFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "85", "PL"};
        }
        fieldList.clear();
        // sortFlag is true only below 6 and usMarketMode only above 6, so type 6 has both false.
        // Both flags travel with every subscribe and sort call.
        sortFlag = portfolioType < 6;
        usMarketMode = portfolioType > 6;
        return createView(rootView);
    }

    /**
     * AbsListView reports 0 for idle, 1 for touch scrolling and 2 for a fling. Quote redraws are
     * held while scrolling and forced once the list settles.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case 0:
                CommonUtils.isScrolling = false;
                ScreenRefresher.refreshScreen();
                return;
            case 1:
            case 2:
                CommonUtils.isScrolling = true;
                return;
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // US portfolios start with an empty remark, which message 103 later fills with the trading
        // status; the others show the streaming label.
        remarks = new String[]{usMarketMode ? "" : CommonUtils.getString(R.string.com_talrotia_streaming)};
        view.findViewById(R.id.portflio_total).setVisibility(View.VISIBLE);
        totalMvText = view.findViewById(R.id.portflio_total_mv);
        totalPlText = view.findViewById(R.id.portflio_total_pl);
        if (portfolioType > 6) {
            findTitleAndSetClick(view, WatchlistManager.usPortfolioSortField, WatchlistManager.usPortfolioSortOrder);
        } else if (portfolioType == 6) {
            findTitleAndSetClick(view, WatchlistManager.hkPortfolioSortField, WatchlistManager.hkPortfolioSortOrder);
        } else {
            findTitleAndSetClick(view, WatchlistManager.aShareSortField, WatchlistManager.aShareSortOrder);
        }
        // The same footer view is given to both adapters and to the list view.
        View footerView = WatchlistManager.getWatchListFooter(getParentFragment());
        gridView = view.findViewById(R.id.GridView1);
        gridView.setNumColumns(SettingHelper.blockType);
        gridView.setHeadersIgnorePadding(true);
        // Grid adapter over the shared codes list and resultMap; the middle argument is a constant
        // chosen by group.
        adapter = new WatchlistGridAdapter(view.getContext(), portfolioType == 6 ? 10006 : portfolioType < 6 ? 10005 : 10009, codes, resultMap);
        adapter.setRemarks(remarks);
        adapter.setFooter(footerView);
        gridView.setAdapter(adapter);
        listView = view.findViewById(R.id.ListView1);
        initPullToRefresh(view);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When every quote already streams and updateType is 1, a pull only closes the
                // spinner after 1000 ms. Otherwise the request runs, and message 100003 closes the
                // spinner through completeRefresh.
                if (isAllStreaming() && SettingLibHelper.updateType == 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipe.refreshFinish(0);
                        }
                    }, 1000);
                } else {
                    isRefreshing = true;
                    performRequest(SettingLibHelper.updateType == 1);
                }
                // Besides the list, the index panel of the enclosing MainWatchlistFragment is
                // refreshed. The WatchlistLv2Fragment branch is reached only when the parent is
                // not a BaseFragment, and it casts that fragment's own parent to
                // MainWatchlistFragment.
                if (getParentFragment() instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) getParentFragment();
                    if (baseFragment != null && (baseFragment instanceof MainWatchlistFragment)) {
                        IndexPanel indexPanel = ((MainWatchlistFragment) baseFragment).ssDataManager;
                        if (indexPanel != null) {
                            indexPanel.sendRequest();
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (getParentFragment() instanceof WatchlistLv2Fragment) {
                    IndexPanel indexPanel2 = ((MainWatchlistFragment) ((WatchlistLv2Fragment) getParentFragment())
                            .getParentFragment()).ssDataManager;
                    if (indexPanel2 != null) {
                        indexPanel2.sendRequest();
                    }
                }
            }
        });
        // The swipe layout is linked to the grid and the list only when it reports that pulling is
        // enabled.
        if (swipe.getPullable()) {
            gridView.setSwipe(swipe);
            listView.setSwipe(swipe);
        }
        listView.addFooterView(footerView);
        // List adapter over codeGroups, sharing resultMap and the chart cache. Edit actions come
        // back through this fragment's pin and delete.
        editHelper = new WatchlistAdapter3(view.getContext(), codeGroups, resultMap, chartCache, portfolioType == 6 ? 10006 : portfolioType < 6 ? 10005 : 10009);
        editHelper.setRemarks(remarks);
        editHelper.setFooter(footerView);
        editHelper.setmEditCallBack(this);
        listView.setAdapter(editHelper);
        // WatchlistManager.hkMode decides whether the list or the grid is shown first.
        showListViewOrGridView(WatchlistManager.hkMode);
        TransTextView textView = view.findViewById(R.id.tv_total_mv);
        TransTextView textView2 = view.findViewById(R.id.tv_total_pl);
        String currencyUnit = "(USD)";
        // Both headers get the same currency: RMB for type 6, HKD below 6, USD above 6.
        String currencyTitle = CommonUtils.getString(R.string.com_talrotia_allMV, portfolioType == 6 ? "(RMB)" : portfolioType < 6 ? "(HKD)" : "(USD)");
        if (portfolioType == 6) {
            currencyUnit = "(RMB)";
        } else if (portfolioType < 6) {
            currencyUnit = "(HKD)";
        }
        String currencyPLTitle = CommonUtils.getString(R.string.com_talrotia_allPL_per, currencyUnit);
        textView.setText(currencyTitle);
        textView2.setText(currencyPLTitle);
    }

    /**
     * Moves the code to the top, renumbers the order, and sends the new order to the server.
     * Numbers run downward, so for [C,A,B] after pinning C, C gets "2", A "1" and B "0".
     */
    @Override
    public void pin(String code) {
        codes.remove(code);
        codes.add(0, code);
        // Taken before the manager's list is overwritten below, so it still holds the previous
        // order if the server rejects the change.
        List<String> backupList = new ArrayList(WatchlistManager.getPorCodes(portfolioType));
        int size = codes.size();
        for (int i = 0; i < size; i++) {
            QuoteData data = (QuoteData) WatchlistManager.getPorMap(portfolioType).get(codes.get(i));
            if (data != null) {
                data.setCorderNO("" + (size - 1 - i));
            }
        }
        WatchlistManager.getPorCodes(portfolioType).clear();
        WatchlistManager.getPorCodes(portfolioType).addAll(codes);
        WatchlistManager.updatePortfolioOrder(portfolioType, codes, new PortfolioCallback() {
            @Override
            public void showMessage(int result) {
                // On -1 the old order and its numbers are rebuilt with the same formula; any other
                // result keeps the pinned order.
                if (result == -1) {
                    codes.clear();
                    codes.addAll(backupList);
                    for (int i = 0; i < codes.size(); i++) {
                        QuoteData data = (QuoteData) WatchlistManager.getPorMap(portfolioType).get(codes.get(i));
                        if (data != null) {
                            data.setCorderNO("" + (codes.size() - 1 - i));
                        }
                    }
                    WatchlistManager.getPorCodes(portfolioType).clear();
                    WatchlistManager.getPorCodes(portfolioType).addAll(backupList);
                }
                editHelper.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hands the current lists to both adapters on the handler thread. Each adapter may still be
     * null if this runs before onViewCreated.
     */
    protected void refreshGridOrList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setList(codes);
                }
                if (editHelper != null) {
                    editHelper.setList(codeGroups);
                }
            }
        });
    }

    /**
     * Tears down every subscription this fragment holds: the PL timer, the server sort, the quote
     * watch and the US status feed. The code tracking lists are emptied afterwards.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        stopRefreshTimer();
        if (selectedColumnId != -1) {
            // The column id is reset to -1 only after the removal call, because the call needs the
            // old id; -1 also makes late sort replies fail the check in handleSortStruct.
            RequestCommand.removeSortRequestTcp("6", selectedColumnId, sortField, usMarketMode);
            selectedColumnId = -1;
        }
        if (currentGroup1Codes.size() > 0) {
            QuoteRequests.removeWatchList(currentGroup1Codes, sortFlag, usMarketMode);
        }
        if (usMarketMode) {
            QuoteRequests.removeUSTradeStatus();
        }
        currentGroup1Codes.clear();
        previousGroup1Codes.clear();
        visibleCodes.clear();
    }

    @Override
    public void reset() {
        if (portfolioType == 6) {
            WatchlistManager.hkPortfolioSortField = "myOrder";
            WatchlistManager.hkPortfolioSortOrder = "D";
        } else if (portfolioType < 6) {
            WatchlistManager.aShareSortField = "myOrder";
            WatchlistManager.aShareSortOrder = "D";
        } else {
            WatchlistManager.usPortfolioSortField = "myOrder";
            WatchlistManager.usPortfolioSortOrder = "D";
        }
        super.reset();
    }

    @Override
    public void sendRequest(boolean portfolioDelay) {
        // Reloads the shared sort state first, because another instance or changePorSort may have
        // changed it since this fragment last sent.
        if (portfolioType == 6) {
            sortField = WatchlistManager.hkPortfolioSortField;
            sortOrder = WatchlistManager.hkPortfolioSortOrder;
        } else if (portfolioType < 6) {
            sortField = WatchlistManager.aShareSortField;
            sortOrder = WatchlistManager.aShareSortOrder;
        } else {
            sortField = WatchlistManager.usPortfolioSortField;
            sortOrder = WatchlistManager.usPortfolioSortOrder;
        }
        if (codes.size() > 0) {
            // In saved order any server sort is dropped, the list is rebuilt from
            // WatchlistManager, and the codes are subscribed directly.
            if ("myOrder".equals(sortField)) {
                removeSortRequest();
                reloadPortfolio();
                filterCodeAndSendRequest(codes);
            } else {
                sendSortRequest();
            }
            if (usMarketMode) {
                QuoteRequests.requestUSTradeStatus();
            }
        } else {
            hasSend = false;
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Starts the sort named by sortField. The code string is built before the old sort is removed.
     * Every field except "PL" is sorted by the server; "PL" is sorted locally on a timer.
     */
    public void sendSortRequest() {
        String requestCodes = QuoteUtils.convertToStringWithSome(codes);
        removeSortRequest();
        if (!sortField.equals("PL")) {
            if (codes.size() > 0) {
                // Requests rows 0 to codes.size(), so the reply covers the whole portfolio. The
                // returned id is what handleSortStruct matches replies against.
                selectedColumnId = RequestCommand.sendSortRequestTcp("6", selectedColumnId, commandType,
                        requestType, sortField, sortOrder, 0, codes.size(), "", "", requestCodes, usMarketMode);
                // Redraws after 3000 ms whether or not the sort reply has arrived by then.
                mHandler.sendEmptyMessageDelayed(100003, 3000);
                return;
            }
            setLoadingVisibility(false);
            return;
        }
        startPlTimer();
        // When updateType is not 1, the codes are also subscribed here.
        if (SettingLibHelper.updateType != 1) {
            filterCodeAndSendRequest(codes);
        }
    }

    /**
     * Stores one incoming quote update. Exchange-rate updates are handled first, then the rest go
     * to the parser for this group.
     */
    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> newValues) {
        // Field 106 carries an exchange rate as two numbers separated by "|"
        if (newValues.containsKey("106")) {
            Object value = newValues.get("106");
            if (value != null && value.toString().contains("|")) {
                String[] exchangeRateList = new String[2];
                // Only the first "|" splits the value; the rate is the first number divided by the
                // second. Example: "10|8" stores 1.25 for the code.
                int index = value.toString().indexOf("|");
                exchangeRateList[0] = value.toString().substring(0, index);
                exchangeRateList[1] = value.toString().substring(index + 1);
                double positive = StringUtil.parseDouble(exchangeRateList[0]);
                exchangeRates.put(code, positive / StringUtil.parseDouble(exchangeRateList[1]));
            }
            // An empty field 106 stores -1.0. A non-empty value without "|" stores nothing.
            if (value == null || TextUtils.isEmpty(value.toString())) {
                exchangeRates.put(code, -1.0);
                return;
            }
            return;
        } else if (portfolioType == 6) {
            WatchlistManager.setReturnDataForAshare(code, data, newValues);
            return;
        } else if (portfolioType < 6) {
            TradeUtil.setReturnDataForHK(code, data, newValues);
            return;
        } else if ("US".equals(code) && newValues.containsKey("302")) {
            usTradeStatus = QuoteUtils.getStringFromMap(newValues, "302");
            mHandler.sendEmptyMessage(103);
            return;
        } else {
            TradeUtil.setReturnDataForUS(code, data, newValues);
            return;
        }
    }

    /**
     * portfolioType is refreshed from the arguments on every call, before anything depends on it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getArguments() != null) {
            portfolioType = getArguments().getInt("type");
        }
        if (isVisibleToUser) {
            isVisible = true;
            StockViewHelper.setRefreshSelectedFragment(this);
            if (portfolioType == 6) {
                sortField = WatchlistManager.hkPortfolioSortField;
                sortOrder = WatchlistManager.hkPortfolioSortOrder;
            } else if (portfolioType < 6) {
                sortField = WatchlistManager.aShareSortField;
                sortOrder = WatchlistManager.aShareSortOrder;
            } else {
                sortField = WatchlistManager.usPortfolioSortField;
                sortOrder = WatchlistManager.usPortfolioSortOrder;
            }
            // Polls every 100 ms until the layout is ready or the fragment is paused. The request
            // is skipped if the fragment was hidden meanwhile or already sent, but 10086 is always
            // posted to reapply the sort.
            new Thread() {
                @Override
                public void run() {
                    while (!paused && !hadInitializeLayout) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!paused && isVisible && !hasSend) {
                        performRequest(false);
                    }
                    mHandler.sendEmptyMessage(10086);
                }
            }.start();
            // hkMode 0, 1 and 2 name the grid, list and chart views; any other value leaves the
            // name empty.
            String modeName = "";
            switch (WatchlistManager.hkMode) {
                case 0:
                    modeName = "grid";
                    break;
                case 1:
                    modeName = "list";
                    break;
                case 2:
                    modeName = "chart";
                    break;
            }
            // Screen names exist only for types 1 to 6, so types above 6 set none, though the side
            // bar is still hidden. US portfolios in chart mode skip both steps.
            if (!usMarketMode || WatchlistManager.hkMode != 2) {
                switch (portfolioType) {
                    case 1:
                        StockViewHelper.setGAscreen("Portfolio_HKPortfolio1_" + modeName);
                        break;
                    case 2:
                        StockViewHelper.setGAscreen("Portfolio_HKPortfolio2_" + modeName);
                        break;
                    case 3:
                        StockViewHelper.setGAscreen("Portfolio_HKPortfolio3_" + modeName);
                        break;
                    case 4:
                        StockViewHelper.setGAscreen("Portfolio_HKPortfolio4_" + modeName);
                        break;
                    case 5:
                        StockViewHelper.setGAscreen("Portfolio_HKPortfolio5_" + modeName);
                        break;
                    case 6:
                        StockViewHelper.setGAscreen("Portfolio_APortfolio6_" + modeName);
                        break;
                }
                CommonUtils.hideSideBar();
            }
        } else {
            // The timer is cancelled on every hide, but requests are removed only if the fragment
            // was visible before.
            cancelTimer();
            if (isVisible) {
                removeRequestsAndTimer();
                isVisible = false;
            }
        }
    }

    /**
     * Picks the request type and the loaded sections for the group, with US marking two sections.
     * It then syncs the portfolio from the server before the base timer starts.
     */
    @Override
    public void startMyTimer(final boolean isScreenRequest) {
        if (portfolioType == 6) {
            requestType = "13";
            sectionLoaded[0] = true;
        } else if (portfolioType < 6) {
            requestType = "0";
            sectionLoaded[0] = true;
        } else {
            requestType = "16";
            sectionLoaded[0] = true;
            sectionLoaded[1] = true;
        }
        pageSizeLarge = 50;
        WatchlistManager.getSyncPortfolio(portfolioType, new PortfolioCallback() {
            @Override
            public void showMessage(int result) {
                // Only result 0 rebuilds the lists; any other result leaves the screen as it was
                // and never starts the base timer.
                if (result == 0) {
                    codes.clear();
                    codeGroups.clear();
                    group1Codes.clear();
                    codes.addAll(WatchlistManager.getPorCodes(portfolioType));
                    group1Codes.addAll(codes);
                    codeGroups.add(codes);
                    // An empty portfolio redraws and returns without starting the base timer.
                    if (codes.size() == 0) {
                        mHandler.sendEmptyMessage(100003);
                        return;
                    }
                    getCodesAndStruct();
                    // Stored quote data replaces the blank placeholders from getCodesAndStruct for
                    // every code the manager knows.
                    resultMap.putAll(WatchlistManager.getPorMap(portfolioType));
                    PortfolioFragment.super.startMyTimer(isScreenRequest);
                }
            }
        });
    }

    /**
     * The type is read back from the "type" argument in setUserVisibleHint.
     */
    public static PortfolioFragment newInstance(int type) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Collects the currencies of the holdings and requests the exchange rates that are still missing
    // before the totals are calculated.
    private void updateExchangeRates(List<String> codes, Map<String, Object> resultMap) {
        // currencies collects the comma-separated currencies to request, with CNY as RMB and each
        // currency added once. Type 6 starts the list with "RMB," (e.g. "RMB,HKD,USD" for HKD and
        // USD holdings). HK types leave out HKD (e.g. "RMB,USD"). US types still list USD, but USD
        // alone never triggers a request.
        String currencies = "";
        // Holdings count only when they have both a currency and a non-empty getLpl value.
        // needRequest becomes true only for a non-home currency with no stored rate.
        boolean needRequest = false;
        for (int i = 0; i < codes.size(); i++) {
            QuoteData data = (QuoteData) resultMap.get(codes.get(i));
            if (data != null && !TextUtils.isEmpty(data.getCurrency())) {
                String currency = data.getCurrency();
                if (!(data.getLpl() == null || TextUtils.isEmpty(data.getLpl()))) {
                    String tempCurrency = currency;
                    if ("CNY".equals(currency)) {
                        tempCurrency = "RMB";
                    }
                    if (portfolioType == 6) {
                        if (!(TextUtils.isEmpty(tempCurrency) || tempCurrency.equals("RMB"))) {
                            if (!exchangeRates.containsKey(tempCurrency)) {
                                needRequest = true;
                            }
                            if (TextUtils.isEmpty(currencies)) {
                                currencies = "RMB," + tempCurrency;
                            } else if (!currencies.contains(tempCurrency)) {
                                currencies = currencies + "," + tempCurrency;
                            }
                        }
                    } else if (portfolioType < 6) {
                        if (!(TextUtils.isEmpty(tempCurrency) || tempCurrency.equals("HKD"))) {
                            if (!exchangeRates.containsKey(tempCurrency)) {
                                needRequest = true;
                            }
                            if (tempCurrency.contains("CNY") || tempCurrency.contains("RMB")) {
                                if (TextUtils.isEmpty(currencies)) {
                                    currencies = "RMB";
                                } else if (currencies.length() > 0) {
                                    if (!currencies.contains("RMB")) {
                                        currencies = currencies + ",RMB";
                                    }
                                }
                            } else if (TextUtils.isEmpty(currencies)) {
                                currencies = tempCurrency;
                            } else if (!currencies.contains(tempCurrency)) {
                                currencies = currencies + "," + tempCurrency;
                            }
                        }
                    } else {
                        if (!(TextUtils.isEmpty(tempCurrency) || tempCurrency.equals("USD"))) {
                            if (!exchangeRates.containsKey(tempCurrency)) {
                                needRequest = true;
                            }
                        }
                        if (tempCurrency.contains("CNY") || tempCurrency.contains("RMB")) {
                            if (TextUtils.isEmpty(currencies)) {
                                currencies = "RMB";
                            } else if (currencies.length() > 0) {
                                if (!currencies.contains("RMB")) {
                                    currencies = currencies + ",RMB";
                                }
                            }
                        } else if (TextUtils.isEmpty(currencies)) {
                            currencies = tempCurrency;
                        } else if (!currencies.contains(tempCurrency)) {
                            currencies = currencies + "," + tempCurrency;
                        }
                    }
                }
            }
        }
        // When rates are missing, the totals wait for the exchange reply; otherwise they are
        // computed at once below.
        if (needRequest) {

            DataRequests.requestMktExchange(new RefreshContentLibFragment.RefreshCallback() {
                @Override
                public void errorResponse() {}

                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    if (queue.size() > 0) {
                        for (QuoteStruct quoteStruct : queue.getQueue()) {
                            String code = quoteStruct.getCode();
                            Map<String, Object> fieldValues = quoteStruct.getFieldValueMap();
                            // Replies are accepted for the fragment's codes or for any code
                            // carrying field 106, and the latter need no QuoteData.
                            if (!TextUtils.isEmpty(code) && (codes.contains(code) || fieldValues.containsKey("106"))) {
                                QuoteData data = (QuoteData) resultMap.get(code);
                                if (data != null || fieldValues.containsKey("106")) {
                                    setReturnData(code, data, fieldValues);
                                    // needsRefresh is inherited state; it makes sure totals and
                                    // views redraw only when some reply was actually stored.
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                    if (needsRefresh) {
                        needsRefresh = false;
                        mHandler.sendEmptyMessage(100);
                        mHandler.sendEmptyMessage(100003);
                    }
                }

                @Override
                public void handleTime(String[] messages) {
                    // Time messages are forwarded to the handler unchanged.
                    mHandler.sendMessage(Message.obtain(mHandler, 7859631, messages));
                }
            }, currencies, true);
            return;
        }

        updateTotals();
    }

    /**
     * Cancels whichever sort was active before: the local timer for "PL", nothing for "-1", or the
     * server sort under the current column id.
     */
    private void removeSortRequest() {
        if (previousSortField.equals("PL")) {
            stopRefreshTimer();
        } else if (!previousSortField.equals("-1")) {
            RequestCommand.removeSortRequestTcp("6", selectedColumnId, previousSortField, usMarketMode);
        }
    }

    /**
     * Rebuilds the list from WatchlistManager's stored order and data. An empty portfolio only
     * hides the loading state, and the refresh is posted in both cases.
     */
    private void reloadPortfolio() {
        codes.clear();
        codeGroups.clear();
        group1Codes.clear();
        codes.addAll(WatchlistManager.getPorCodes(portfolioType));
        group1Codes.addAll(codes);
        codeGroups.add(codes);
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            getCodesAndStruct();
            resultMap.putAll(WatchlistManager.getPorMap(portfolioType));
        }
        refreshGridOrList();
    }

    private void updateTotals() {
        // Totals are computed from the shared codes, resultMap and the exchange rates collected so
        // far.
        WatchlistManager.PortfolioEntity portfolioEntity = WatchlistManager.calculatePortfolioData(portfolioType, codes,
                new ArrayList(), resultMap, exchangeRates);
        String totalPresentValueStr = StringUtil.format2KBMIncludeLan(portfolioEntity.totalPresentValue, 2);
        String totalPLString = StringUtil.format2KBMIncludeLan(portfolioEntity.totalPL, 2);
        String totalPLPerString = StringUtil.formatRoundNumber(Double.valueOf(portfolioEntity.totalPLPer), 2, true);
        // Gains get a leading "+", while "0" and negative values are left as they are. Example:
        // "125.50" becomes "+125.50".
        if (!(totalPLString.equals("0") || totalPLString.contains("-"))) {
            totalPLString = "+" + totalPLString;
        }
        // An empty or zero market value clears both totals rather than showing zeros.
        if (TextUtils.isEmpty(totalPresentValueStr) || "0".equals(totalPresentValueStr)) {
            totalMvText.setText("");
            totalPlText.setText("");
            return;
        }
        totalMvText.setText(totalPresentValueStr);
        if (totalPLString.equals("") || totalPLPerString.equals("")) {
            totalPlText.setText("");
        } else {
            // Example: a PL of "+125.50" and a percentage of "3.20" show as "+125.50(3.20%)".
            totalPlText.setText(totalPLString + "(" + totalPLPerString + "%)");
        }
        Object[] arrowAndColor = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,
                "" + portfolioEntity.totalPLPer, colorRes);
        if (arrowAndColor != null) {
            totalPlText.setTextColor(((Integer) arrowAndColor[0]).intValue());
        }
        // A PL of exactly "0" takes the colour at index 4 of the helper's result instead of index
        // 0.
        if (totalPLString.equals("0")) {
            totalPlText.setTextColor(((Integer) arrowAndColor[4]).intValue());
        }
    }

    /**
     * Sorts codes by profit/loss value on the calling thread. Codes whose PL string is not empty
     * are ranked by PlComparator, and codes with an empty PL follow them.
     */
    private void sortByPl() {
        final List<String> unusedCodes = new ArrayList();
        final List<String> codesWithoutPL = new ArrayList();
        Map<String, Double> plMap = new HashMap();
        PlComparator bvc = new PlComparator(plMap, sortOrder);
        TreeMap<String, Double> sorted_Map = new TreeMap(bvc);
        // Iterates resultMap rather than codes, so after this sort the displayed codes are exactly
        // the resultMap keys. Codes with no PL go last, in map order. This runs on the timer
        // thread, so the codes lists and the UI are only changed through the handler below.
        for (String key : resultMap.keySet()) {
            QuoteData data = (QuoteData) resultMap.get(key);
            String pl = WatchlistManager.getPL(data);
            if (pl.equals("")) {
                codesWithoutPL.add(data.getCode());
            } else {
                // A PL string that fails to parse counts as 0.0.
                plMap.put(data.getCode(), Double.valueOf(StringUtil.parseDouble(pl, 0.0d)));
            }
        }
        // PlComparator never returns 0, so codes with equal PL stay separate keys. Example: {A:5,
        // B:-2, C:5} with "D" ranks A and C before B.
        sorted_Map.putAll(plMap);
        unusedCodes.addAll(sorted_Map.keySet());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                codes.clear();
                codeGroups.clear();
                codes.addAll(unusedCodes);
                codes.addAll(codesWithoutPL);
                codeGroups.add(codes);
            }
        });
        // Queued after the posted runnable, so the redraw sees the reordered lists.
        mHandler.sendEmptyMessage(100003);
    }

    /**
     * Only one timer exists at a time. It sorts at once and then every 15000 ms until
     * stopRefreshTimer cancels it.
     */
    private void startPlTimer() {
        if (plTimer == null) {
            plTimer = new Timer();
            plTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sortByPl();
                }
            }, 0, 15000);
        }
    }

    /**
     * Clearing the reference lets a later startPlTimer create a fresh timer, since a cancelled
     * Timer cannot take new tasks.
     */
    private void stopRefreshTimer() {
        if (plTimer != null) {
            plTimer.cancel();
            plTimer = null;
        }
    }

    /**
     * Orders codes by the PL values in the given map: larger first for "D", smaller first for any
     * other order. Equal values return -1, so the first argument always ranks ahead of the second
     * and ties never merge.
     */
    private class PlComparator implements Comparator<String> {
        String order;
        Map<String, Double> values;

        PlComparator(Map<String, Double> values2, String order2) {
            values = values2;
            order = order2;
        }

        @Override
        public int compare(String a, String b) {
            if (order.equals("D")) {
                if (values.get(a).doubleValue() >= values.get(b).doubleValue()) {
                    return -1;
                }
                return 1;
            } else if (values.get(a).doubleValue() <= values.get(b).doubleValue()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
