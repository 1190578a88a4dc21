/*
 * Shows a ranked quote list with one tab per ranking; each tab sets a sort field, direction,
 * filter and request URL, and sendRequest asks for the top page of codes either over TCP or
 * through a URL request. Sorted codes come back through handleSortStruct or handleCode, which
 * rebuild quoteDataMap, refresh the adapter and start per-code quote requests. Quote updates
 * arrive in quoteCallback, are written into the matching QuoteData, and are announced to the
 * handler with one message per batch. initView must run first, and sendRequest must run before any
 * result arrives, because it stores the handler and currentCode that later steps use. sortedCodes
 * and requestedCodes are shared with a background thread and are only touched while holding this
 * object's monitor.
 */
package app.market.rank;

import app.url.UrlRequest2;
import app.market.base.BaseQuoteSection;
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.url.UrlRequest;
import sort.SortResult;
import app.quote2.QuoteData;
import watchlist.WatchlistAdapter2;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkFenmeTroView extends BaseQuoteSection {
    /**
     * Static, so the last tab picked for each market type outlives this instance; the click
     * listener writes them and initBtn reads them back.
     */
    public static int savedStockIndex = 0, savedWarrantIndex = 0, savedCbbcIndex = 0;
    /**
     * Used as the row count from offset 0 in both request paths, so each ranking asks for ten
     * codes.
     */
    private int pageSize = 10;
    /**
     * The adapter is built with this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    public List<String> codes = new ArrayList<>();
    public Map<String, Object> quoteDataMap = new HashMap<>();
    /**
     * sortedCodes holds the newest sorted result. requestedCodes holds the codes last passed to
     * requestMarketHKRank, so later calls know what to remove.
     */
    public List<String> sortedCodes = new ArrayList<>();
    public List<String> requestedCodes = new ArrayList<>();
    private View contentView;
    private MyListView listView;
    public WatchlistAdapter2 adapter;
    private String sortDirection = "D", sortField = "1";
    /**
     * Kept at -1 when no TCP sort request is open. The id returned by sendSortRequestTcp is passed
     * back into the next call and into removeSortRequestTcp.
     */
    public int sortRequestId = -1;
    private String requestUrl;
    private String requestDomainType;
    private String rankFilter = "";
    private final int tabIndex0 = 0, tabIndex1 = 1, tabIndex2 = 2, tabIndex3 = 3, tabIndex4 = 4, tabIndex5 = 5, tabIndex6 = 6;
    private int marketType, selectedTab, selectedTextColor, unselectedTextColor;
    /**
     * -1 tells updateTabHighlight that there is no earlier tab to reset.
     */
    private int lastSelectedTab = -1;
    private LinearLayout noDataLayout;
    private Drawable selectedBackground, unselectedBackground;
    private final String sortAscending = "A", sortDescending = "D";
    private TransTextView tabButton1, tabButton2, tabButton3, tabButton4, tabButton5, tabButton6, tabButton7, tabButton8;
    public String extraParam = "";
    private String requestMode = "1";

    /**
     * The position in this list is the tab index used by selectedTab, applyTabSettings and the
     * click listeners.
     */
    private ArrayList<TransTextView> tabButtons = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    /**
     * Resets the filter and domain first, so a tab that does not set them gets an empty filter and
     * contentKey. For example, tab 1 gives field "36", ascending, filter "36<0", and tab 5 gives
     * field "95", descending, on contentDlKey. An index outside 0–6 keeps the previous field and
     * direction.
     */
    private void applyTabSettings(int selectedTab) {
        noDataLayout.setVisibility(View.GONE);
        rankFilter = "";
        requestDomainType = RequestCommand.contentKey;

        switch (selectedTab) {
            case 0:
                sortField = "36";
                sortDirection = sortDescending;
                rankFilter = "36>0";
                break;
            case 1:
                sortField = "36";
                sortDirection = sortAscending;
                rankFilter = "36<0";
                break;
            case 2:
                sortField = "235";
                sortDirection = sortDescending;
                break;
            case 3:
                sortField = "38";
                sortDirection = sortDescending;
                break;
            case 4:
                sortField = "78";
                sortDirection = sortDescending;
                requestDomainType = RequestCommand.contentDlKey;
                break;
            case 5:
                sortField = "95";
                sortDirection = sortDescending;
                requestDomainType = RequestCommand.contentDlKey;
                break;
            case 6:
                sortField = "96";
                sortDirection = sortDescending;
                requestDomainType = RequestCommand.contentDlKey;
                break;
            default:
                break;
        }
        // The URL is built last so it matches the domain type chosen above. Only the URL path in
        // sendRequest uses it.
        requestUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(requestDomainType);
    }

    /**
     * The old tab is reset only when it differs from the new one; otherwise the new tab would be
     * painted and then unpainted. selectedTab must be a valid index into tabButtons.
     */
    private void updateTabHighlight() {
        if (lastSelectedTab != -1 && lastSelectedTab != selectedTab) {
            CommonUtils.setBackgroundDrawable(tabButtons.get(lastSelectedTab), unselectedBackground);
            tabButtons.get(lastSelectedTab).setTextColor(unselectedTextColor);
        }
        CommonUtils.setBackgroundDrawable(tabButtons.get(selectedTab), selectedBackground);
        tabButtons.get(selectedTab).setTextColor(selectedTextColor);
    }

    /**
     * Splits a comma-separated code string, so "A,B" becomes two codes. It refreshes the adapter,
     * rebuilds quoteDataMap, then asks for quotes with quoteCallback as the receiver. On an empty
     * string only the no-data layout is shown and the map is left as it was.
     */
    public void handleCode(String codesStr) {
        codes.clear();
        codes.addAll(QuoteUtils.convertStringToList(codesStr, ","));
        adapter.setList(codes);
        if (codes.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // The map must hold a QuoteData for each code before quotes arrive, because
            // handleQuoteStruct drops codes with no entry.
            structureDataForSort(codes);
            switch (marketType) {
                case 0:
                    // Stock tab 4 uses the short-sell request, and tabs 5 and 6 use the DL
                    // request, matching the contentDlKey domain set in applyTabSettings.
                    if (selectedTab == 4) {
                        DataRequests.requestFenmeTroShortSell(quoteCallback, QuoteUtils.convertToString(codes));
                    } else if (selectedTab == tabIndex5 || selectedTab == tabIndex6) {
                        DataRequests.requestFenmeTroHKStockDL(quoteCallback, QuoteUtils.convertToString(codes));
                    } else {
                        DataRequests.requestFenmeTroHKStock(quoteCallback, QuoteUtils.convertToString(codes));
                    }
                    break;
                case 1:
                    DataRequests.requestFenmeTroWarrant(quoteCallback, QuoteUtils.convertToString(codes));
                    break;
                case 2:
                    DataRequests.requestFenmeTroCbbc(quoteCallback, QuoteUtils.convertToString(codes));
                    break;
            }
        }
    }

    /**
     * Ignores structs whose code is empty or no longer listed, so late updates for codes that have
     * left the ranking are dropped. Setting hasPendingData lets sendMessage send one message for
     * the whole batch.
     */
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> fields) {
        String code = struct.getCode();
        Map<String, Object> valueMap = struct.getFieldValueMap();
        if (code == null || "".equals(code) || !codes.contains(code)) return;
        QuoteData data = (QuoteData) quoteDataMap.get(code);
        if (data == null) return;
        setReturnData(code, data, valueMap);
        hasPendingData = true;
    }

    /**
     * Copies the old codes before replacing them so structureData can keep QuoteData for codes
     * present in both lists. View changes are posted to the handler and so run on its thread. A
     * null result list leaves codes empty, which takes the no-data branch.
     */
    public void handleSortStruct(SortResult result, HashMap<String, Object> fields) {
        List<String> oldCodes = new ArrayList<>();
        if (this.codes != null) {
            oldCodes.addAll(this.codes);
            this.codes.clear();
            if (result.getList() != null) {
                this.codes.addAll(result.getList());
            }
        }
        structureData(result.getList(), oldCodes);
        if (this.adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setList(codes);
                }
            });
        }
        if (this.codes.size() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            });
            // Empty result: the codes of the previous result are released and both lists cleared,
            // so the next non-empty result starts from nothing.
            synchronized (this) {
                if (sortedCodes.size() > 0) {
                    removeMarketHKRank(sortedCodes);
                    sortedCodes.clear();
                    requestedCodes.clear();
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataLayout.setVisibility(View.GONE);
                }
            });
            // Non-empty result: sortedCodes is taken under the monitor, and the thread then brings
            // the requested quotes in line with it.
            synchronized (this) {
                sortedCodes.clear();
                sortedCodes.addAll(this.codes);
            }
            new SortRequestThread().start();
        }
    }

    /**
     * selectedPos is the market type. It restores that type's saved tab and sets its request mode.
     * Warrants and CBBC keep only the first four titles, so initView shows and binds just four
     * buttons. Highlight and tab settings are then applied for the restored tab.
     */
    public void initBtn(int selectedPos) {
        switch (selectedPos) {
            case 0:
                selectedTab = savedStockIndex;
                requestMode = "1";
                tabButton8.setVisibility(View.INVISIBLE);
                break;
            case 1:
                selectedTab = savedWarrantIndex;
                requestMode = "3";
                tabTitles = tabTitles.subList(0, 4);
                break;
            case 2:
                selectedTab = savedCbbcIndex;
                requestMode = "2";
                tabTitles = tabTitles.subList(0, 4);
                break;
            default:
                break;

        }

        updateTabHighlight();
        applyTabSettings(selectedTab);
    }

    /**
     * Must run before any other method, since it creates the adapter, the buttons and
     * noDataLayout. requestSent is read from configuration here and decides between the TCP and
     * URL paths in sendRequest and removeRequest. initBtn runs before the title loop because it
     * can shorten tabTitles.
     */
    public void initView(LinearLayout parentLayout, int type) {
        unselectedTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        selectedTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
        selectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
        unselectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
        marketType = type;
        requestSent = ConfigurationUtils.isHkQuoteTypeSs();

        contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_list_part, null);
        tabButton1 = contentView.findViewById(R.id.button1);
        tabButton2 = contentView.findViewById(R.id.button2);
        tabButton3 = contentView.findViewById(R.id.button3);
        tabButton4 = contentView.findViewById(R.id.button4);
        tabButton5 = contentView.findViewById(R.id.button5);
        tabButton6 = contentView.findViewById(R.id.button6);
        tabButton7 = contentView.findViewById(R.id.button7);
        tabButton8 = contentView.findViewById(R.id.button8);

        tabButtons.clear();
        tabButtons.add(tabButton1);
        tabButtons.add(tabButton2);
        tabButtons.add(tabButton3);
        tabButtons.add(tabButton4);
        tabButtons.add(tabButton5);
        tabButtons.add(tabButton6);
        tabButtons.add(tabButton7);
        tabButtons.add(tabButton8);

        noDataLayout = contentView.findViewById(R.id.nodata);
        listView = contentView.findViewById(R.id.listview_stock);
        adapter = new WatchlistAdapter2(codes, quoteDataMap, null);
        listView.setAdapter(adapter);
        String[] titleArr = CommonUtils.resources.getStringArray(R.array.com_talrotia_market_rank_title_array);
        tabTitles = Arrays.asList(titleArr);
        initBtn(type);
        for (int i = 0; i < tabTitles.size(); i++) {
            final int index = i;
            tabButtons.get(i).setVisibility(View.VISIBLE);
            // When the quote type is not the one checked here, tabs 4–6 get a "#" added to their
            // title.
            if (ConfigurationUtils.isHkQuoteTypeSs() || (i != 4 && i != 5 && i != 6))
                tabButtons.get(i).setText(tabTitles.get(i));
            else
                tabButtons.get(i).setText(tabTitles.get(i) + "#");
            tabButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old request is removed before selectedTab and sortField change, because
                    // removeRequest and removeMarketHKRank read them to choose what to cancel.
                    removeRequest();
                    lastSelectedTab = selectedTab;
                    selectedTab = index;
                    updateTabHighlight();
                    applyTabSettings(selectedTab);
                    // Each market type saves its own tab index and re-sends with its own response
                    // id. It uses the handler and currentCode stored by the last sendRequest.
                    if (type == 0) {
                        savedStockIndex = selectedTab;
                        sendRequest(32137, handler, currentCode, false);
                    }
                    if (type == 1) {
                        savedWarrantIndex = selectedTab;
                        sendRequest(32138, handler, currentCode, false);
                    }
                    if (type == 2) {
                        savedCbbcIndex = selectedTab;
                        sendRequest(32139, handler, currentCode, false);
                    }
                }
            });
        }
        parentLayout.addView(contentView);
        listView.setFocusable(false);
    }

    /**
     * Mirrors requestMarketHKRank, including the short-sell case for stock tab 4. It reads
     * selectedTab at call time, so it must run before the tab changes.
     */
    public void removeMarketHKRank(List<String> list) {
        switch (marketType) {
            case 0:
                if (selectedTab != 4) {
                    QuoteRequests.removeMarketHKRankStock(list);
                } else {
                    QuoteRequests.removeMarketHKRankShortSell(list);
                }
                break;
            case 1:
                QuoteRequests.removeMarketHKRankShortWar(list);
                break;
            case 2:
                QuoteRequests.removeMarketHKRankShortCbbc(list);
                break;
        }
    }

    /**
     * Only the TCP path keeps a live sort request and code requests to cancel. The URL path has
     * nothing to undo here.
     */
    @Override
    public void removeRequest() {
        if (requestSent) {
            RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
            sortRequestId = -1;
            synchronized (this) {
                removeMarketHKRank(requestedCodes);
                requestedCodes.clear();
            }
        }
    }

    public void requestMarketHKRank(List<String> list) {
        switch (marketType) {
            case 0:
                if (selectedTab != 4) {
                    QuoteRequests.requestMarketHKRankStock(list);
                } else {
                    QuoteRequests.requestMarketHKRankShortSell(list);
                }
                break;
            case 1:
                QuoteRequests.requestMarketHKRankWar(list);
                break;
            case 2:
                QuoteRequests.requestMarketHKRankCbbc(list);
                break;
        }
    }

    /**
     * Sends at most one message per batch, and only if handleQuoteStruct applied at least one
     * update since the last send.
     */
    public void sendMessage(int what) {
        if (hasPendingData) {
            handler.sendEmptyMessage(what);
            hasPendingData = false;
        }
    }

    /**
     * Stores the handler and currentCode for the posts in handleSortStruct and for
     * SortRequestThread. The adapter type is the market type, except stock tab 4, which uses 3.
     * With isFromPref true, the TCP path only updates the adapter type and sends nothing.
     */
    @Override
    public void sendRequest(int respId, Handler handler, String currentCode, boolean isFromPref) {
        this.handler = handler;
        this.currentCode = currentCode;
        if (requestSent) {
            adapter.setType(marketType);
            if (marketType == 0 && selectedTab == 4) adapter.setType(3);
            if (!isFromPref) {
                sortRequestId = RequestCommand.sendSortRequestTcp("6", sortRequestId, currentCode, requestMode, sortField, sortDirection, 0, pageSize, "", rankFilter, "");
            }
        } else {
            adapter.setType(marketType);
            if (marketType == 0 && selectedTab == 4) adapter.setType(3);
            // The URL path passes respId so the sorted codes reach the handler under that id.
            RequestCommand.send4SortedCodes(this.handler, respId, requestUrl, "6", requestMode, sortField, sortDirection, 0, pageSize, "", rankFilter);
        }
    }

    public void setLastIndex(int lastSelectedTab) {
        this.lastSelectedTab = lastSelectedTab;
    }

    /**
     * Applies the general field mapping, then the HK-specific one, to the same QuoteData.
     */
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> valueMap) {
        QuoteDataUtils.setReturnCodeData(code, quoteData, valueMap);
        QuoteDataUtils.setReturnCodeDataHK(code, quoteData, valueMap);
    }

    /**
     * Diffs the maps. With old [A,B] and new [B,C], C gets a new QuoteData, A is removed, and B
     * keeps its existing values. A null or empty new list clears the map, and an empty old list
     * rebuilds it from scratch. A repeated code shares one entry.
     */
    public void structureData(List<String> newCodes, List<String> oldCodes) {
        if (quoteDataMap == null) return;
        if (newCodes == null || newCodes.size() == 0) {
            quoteDataMap.clear();
            return;
        }
        if (oldCodes.size() == 0) {
            quoteDataMap.clear();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                QuoteData data = new QuoteData(code);
                quoteDataMap.put(code, data);
            }
        } else {
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                if (!oldCodes.contains(code)) {
                    QuoteData data = new QuoteData(code);
                    quoteDataMap.put(code, data);
                }
            }
            for (int i = 0; i < oldCodes.size(); i++) {
                String code = oldCodes.get(i);
                if (!newCodes.contains(code)) {
                    quoteDataMap.remove(code);
                }
            }
        }
    }

    /**
     * Rebuilds the map from scratch, so every code starts with a new QuoteData. A null or empty
     * list leaves the map untouched.
     */
    public void structureDataForSort(List<String> newCodes) {
        if (newCodes != null && newCodes.size() != 0) {
            if (quoteDataMap != null) {
                quoteDataMap.clear();
            }
            for (int i = 0; i < newCodes.size(); i++) {
                String code = newCodes.get(i);
                QuoteData data = new QuoteData(code);
                quoteDataMap.put(code, data);
            }
        }
    }

    com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleTime(String[] timeArr) {

        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // An empty queue sends nothing. Otherwise each struct is applied, then one message
            // goes out whose id depends on the market type.
            if (queue.size() > 0) {
                for (QuoteStruct quoteStruct : queue.getQueue()) {
                    handleQuoteStruct(quoteStruct, null);
                }
                switch (marketType) {
                    case 0:
                        sendMessage(32134);
                        break;
                    case 1:
                        sendMessage(32135);
                        break;
                    case 2:
                        sendMessage(32136);
                        break;
                }
            }
        }

        @Override
        public void errorResponse() {

        }
    };

    /**
     * Runs under the view's monitor so it sees a stable sortedCodes and requestedCodes while
     * handleSortStruct or removeRequest may change them. currentCode must not be null.
     */
    public class SortRequestThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (HkFenmeTroView.this) {
                if (currentCode.equals("2")) {
                    // For currentCode "2", element 0 of checkCodes' result is requested and
                    // element 1 removed, so only the difference between the two lists is sent.
                    List<String>[] unionList = checkCodes(sortedCodes, requestedCodes);
                    List<String> remove = unionList[1];
                    List<String> request = unionList[0];
                    removeMarketHKRank(remove);
                    requestMarketHKRank(request);
                    requestedCodes.clear();
                    requestedCodes.addAll(sortedCodes);
                } else {
                    requestMarketHKRank(sortedCodes);
                    requestedCodes.clear();
                    requestedCodes.addAll(sortedCodes);
                }
            }
        }
    }
}
