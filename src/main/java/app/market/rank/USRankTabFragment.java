/*
 * Builds a ranking block for one U.S. market inside a larger screen: three sort tabs over a short
 * stock list. initView inflates the block, picks the market and its remembered tab through
 * initBtn, and wires each tab to cancel the old request, switch the sort settings and send a new
 * one. With requestSent (streaming), sort results reach handleSortStruct, which diffs codeDataMap
 * and starts a SortRequestThread that moves the per-code quote subscriptions under codesLock.
 * Otherwise handleCode takes the sorted codes and asks for a quote snapshot, answered through
 * quoteCallback. Quote updates only set hasPendingData, and refreshAdapter redraws on handler.
 */
package app.market.rank;

import app.url.UsUrl;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import watchlist.UsQuoteListAdapter;

import app.market.base.BaseQuoteSection;
import app.market.global.UsMarketUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;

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

import sort.SortResult;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * U.S. market ranking section: a row of sort tabs above a stock list,
 * for the NASDAQ, NYSE, NYSE-M or ARCA market.
 */
public class USRankTabFragment extends BaseQuoteSection {
    public int requestId = -1; // Request ID for streaming
    // Stock codes list
    public List<String> codes = new ArrayList<>();
    // Map for storing stock data
    public Map<String, Object> codeDataMap = new HashMap<>();
    /**
     * lastCodes is the newest ranking; pendingCodes is the set of codes currently subscribed,
     * which removeRequest cancels and the sort thread reconciles against.
     */
    public List<String> lastCodes = new ArrayList<>();
    public List<String> pendingCodes = new ArrayList<>();
    public String extraKeyword = "";
    public UsQuoteListAdapter adapter;
    /**
     * Static, so the chosen tab for each market outlives this instance; initBtn reads these and
     * tab clicks write them.
     */
    public static int sortIndexNasdaq;
    public static int sortIndexNyse;
    public static int sortIndexNyseM;
    public static int sortIndexArca;
    /**
     * Receives the quote snapshots that handleCode asks for through DataRequests.requestUSStock.
     */
    RefreshContentLibFragment.RefreshCallback quoteCallback;
    private final String ascValue = "A";
    private final String descValue = "D";
    // Guards lastCodes and pendingCodes, which the sort thread and the UI both change.
    private final Object codesLock = new Object();
    // UI Components
    private View rootView;
    private TransTextView tab1, tab2, tab3;
    private MyListView listView;
    private LinearLayout noDataView;
    private int inactiveColor;
    private int activeColor;
    private Drawable selectedBg;
    private Drawable unselectedBg;
    private String domain;
    private int currentIndex;
    /**
     * Number of rows asked for by every sort request, in both modes.
     */
    private int pageSize = 10;
    private int lastIndex = -1; // -1 means no previous selection
    private String sortOrder = "D";
    private String sortField = "1";
    /**
     * Sent as the market argument of each sort request; initBtn sets it from the section type.
     */
    private String market = "US.NASDAQ";
    private String filters = "";
    private List<String> tabTitles = new ArrayList<>();
    private ArrayList<TransTextView> tabButtons = new ArrayList<>();

    {
        quoteCallback = new RefreshContentLibFragment.RefreshCallback() {

            @Override
            public void handleTime(String[] strings) {
            }

            @Override
            public void handleQuoteData(QuoteQueue sQueue) {
                // Each struct only merges data and marks it pending; the adapter is redrawn once
                // after the whole queue.
                if (sQueue.size() > 0) {
                    for (QuoteStruct element : sQueue.getQueue()) {
                        handleQuoteStruct(element, null);
                    }
                    refreshAdapter();
                }
            }

            @Override
            public void errorResponse() {
            }
        };
    }

    /**
     * Uses the same tab-to-sort mapping as the full-screen ranking: 0 is field 36 descending with
     * 36>0, 1 is field 36 ascending with 36<0, and 2 is field 38 descending with the default
     * filters. Other positions keep the previous field and order. The no-data view is hidden so a
     * tab switch starts without it.
     */
    private void applySortFilters(int position) {
        noDataView.setVisibility(View.GONE);
        filters = "";

        switch (position) {
            case 0:
                sortField = "36";
                sortOrder = descValue;
                filters = UsMarketUtils.getFilters("36>0");
                break;
            case 1:
                sortField = "36";
                sortOrder = ascValue;
                filters = UsMarketUtils.getFilters("36<0");
                break;
            case 2:
                sortField = "38";
                sortOrder = descValue;
                filters = UsMarketUtils.getFilters();
                break;
        }

        domain = UsUrl.CommonSortUs.INSTANCE.getReplacedDomain(
                ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey
        );
    }

    private void updateTabColors() {
        // The previous tab is reset only when one was recorded and differs; on first setup
        // lastIndex is -1, so only the current tab is drawn. Example: lastIndex 0 and currentIndex
        // 2 greys tab 0 and highlights tab 2.
        if (lastIndex != -1 && lastIndex != currentIndex) {
            CommonUtils.setBackgroundDrawable(tabButtons.get(lastIndex), unselectedBg);
            tabButtons.get(lastIndex).setTextColor(inactiveColor);
        }

        CommonUtils.setBackgroundDrawable(tabButtons.get(currentIndex), selectedBg);
        tabButtons.get(currentIndex).setTextColor(activeColor);
    }

    /**
     * Takes a comma-separated code list. An empty list shows the no-data view and sends no quote
     * request; otherwise the map is rebuilt and one snapshot is asked for all codes.
     */
    public void handleCode(String codeString) {
        codes.clear();
        codes.addAll(QuoteUtils.convertStringToList(codeString, ","));
        adapter.setList(codes);

        if (codes.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            structureDataForSort(codes);
            DataRequests.requestUSStock(quoteCallback, QuoteUtils.convertToString(codes));
        }
    }

    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> data) {
        String code = quoteStruct.getCode();
        Map<String, Object> quoteMap = quoteStruct.getFieldValueMap();

        // Quotes for codes no longer listed, or with no prepared QuoteData, are dropped; the
        // pending flag lets refreshAdapter redraw once for the batch.
        if (code != null && !"".equals(code) && codes.contains(code)) {
            QuoteData currentData = (QuoteData) codeDataMap.get(code);
            if (currentData != null) {
                setReturnData(code, currentData, quoteMap);
                hasPendingData = true;
            }
        }
    }


    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> data) {
        // The old list is copied before codes is replaced, so structureData can keep the QuoteData
        // of codes that are still ranked.
        List<String> previousCodes = new ArrayList<>();
        if (codes != null) {
            previousCodes.addAll(codes);
            codes.clear();
            if (sortResult.getList() != null) {
                codes.addAll(sortResult.getList());
            }
        }

        structureData(sortResult.getList(), previousCodes);

        // Adapter and view changes are posted to handler rather than done on the calling thread.
        if (adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setList(codes);
                }
            });
        }

        if (codes.size() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                }
            });
            // Empty result: every code from the last ranking is unsubscribed and both lists are
            // cleared, so a later removeRequest finds nothing left to drop.
            synchronized (codesLock) {
                if (lastCodes.size() > 0) {
                    removeMarketUSRank(lastCodes);
                    lastCodes.clear();
                    pendingCodes.clear();
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.GONE);
                }
            });
            // lastCodes takes the new ranking under the lock; the started thread then reconciles
            // it with pendingCodes away from this caller.
            synchronized (codesLock) {
                lastCodes.clear();
                lastCodes.addAll(codes);
            }
            new SortRequestThread().start();
        }
    }

    /**
     * Types 0 to 3 pick NASDAQ, NYSE, NYSE-M and ARCA, each with its remembered tab. Any other
     * type leaves market and currentIndex unchanged, which on a new instance is NASDAQ and tab 0.
     */
    public void initBtn(int type) {
        switch (type) {
            case 1:
                currentIndex = sortIndexNyse;
                market = "US.NYSE";
                break;
            case 2:
                currentIndex = sortIndexNyseM;
                market = "US.NYSE-M";
                break;
            case 3:
                currentIndex = sortIndexArca;
                market = "US.ARCA";
                break;
            case 0:
                currentIndex = sortIndexNasdaq;
                market = "US.NASDAQ";
                break;
        }
        updateTabColors();
        applySortFilters(currentIndex);
    }

    public void initView(LinearLayout layout, final int type) {
        inactiveColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        activeColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
        selectedBg = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
        unselectedBg = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
        // requestSent stands for streaming mode here and chooses the branch in sendRequest and
        // removeRequest.
        requestSent = ConfigurationUtils.isUSQuoteTypeSs();
        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_us_ranklist_part, null);

        tab1 = rootView.findViewById(R.id.button1);
        tab2 = rootView.findViewById(R.id.button2);
        tab3 = rootView.findViewById(R.id.button3);
        tabButtons.clear();
        tabButtons.add(tab1);
        tabButtons.add(tab2);
        tabButtons.add(tab3);

        noDataView = rootView.findViewById(R.id.nodata);
        listView = rootView.findViewById(R.id.listview_stock);
        adapter = new UsQuoteListAdapter(codes, codeDataMap);
        listView.setAdapter(adapter);
        // The title array can hold at most three entries, one per tab button, because the loop
        // indexes tabButtons by title position.
        tabTitles = Arrays.asList(CommonUtils.resources.getStringArray(R.array.com_talrotia_us_rank_title_array));
        initBtn(type);

        for (int i = 0; i < tabTitles.size(); i++) {
            tabButtons.get(i).setVisibility(View.VISIBLE);
            tabButtons.get(i).setText(tabTitles.get(i));
            final int index = i; // Captures the value of i in a final variable

            tabButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel comes first, while sortField still holds the old tab's value that
                    // removeSortRequestTcp is keyed by.
                    removeRequest();
                    lastIndex = currentIndex;
                    currentIndex = index;

                    updateTabColors();
                    applySortFilters(currentIndex);
                    // The tab is saved in that market's static index, and each market sends its
                    // own message id (100002 to 100005), reusing the handler and currentCode
                    // stored by the last sendRequest.
                    switch (type) {
                        case 0:
                            sortIndexNasdaq = currentIndex;
                            sendRequest(100002, handler, currentCode, false);
                            break;
                        case 1:
                            sortIndexNyse = currentIndex;
                            sendRequest(100003, handler, currentCode, false);
                            break;
                        case 2:
                            sortIndexNyseM = currentIndex;
                            sendRequest(100004, handler, currentCode, false);
                            break;
                        case 3:
                            sortIndexArca = currentIndex;
                            sendRequest(100005, handler, currentCode, false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        layout.addView(rootView);
        listView.setFocusable(false);
    }

    public void refreshAdapter() {
        // Redraws only when a quote was merged since the last call, then clears the flag.
        if (hasPendingData) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            hasPendingData = false;
        }
    }

    public void removeMarketUSRank(List<String> list) {
        QuoteRequests.removeUSListStockCodeData(list);
    }

    @Override
    public void removeRequest() {
        // Only streaming mode opens subscriptions. The sort request is cancelled with requestId
        // and the current sortField, and the quotes in pendingCodes are dropped under the lock so
        // the sort thread cannot change that list meanwhile.
        if (requestSent) {
            RequestCommand.removeSortRequestTcp("22", requestId, sortField, true);
            requestId = -1;
            synchronized (codesLock) {
                removeMarketUSRank(pendingCodes);
                pendingCodes.clear();
            }
        }
    }

    public void requestMarketUSRank(List<String> list) {
        QuoteRequests.requestUSListStockCodeData(list);
    }

    @Override
    public void sendRequest(int what, Handler handler, String code, boolean isRefresh) {
        // handler and currentCode are kept for later tab clicks and for SortRequestThread, which
        // branches on currentCode.
        this.handler = handler;
        this.currentCode = code;
        if (requestSent) {
            // A refresh sends nothing in streaming mode; otherwise the returned id replaces
            // requestId so removeRequest can cancel it.
            if (!isRefresh) {
                this.requestId = RequestCommand.sendSortRequestTcp("22", this.requestId, code, market, sortField, sortOrder, 0, pageSize, "", filters, "", true);
            }
        } else {
            // Polling mode fetches on every call, with what identifying the reply on handler.
            RequestCommand.send4SortedCodes(handler, what, domain, "22", market, sortField, sortOrder, 0, pageSize, "", filters);
        }
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
        UsMarketUtils.setReturnCodeData(code, quoteData, map);
    }

    /**
     * Updates the map by difference instead of rebuilding it, so QuoteData for codes in both lists
     * keeps its values. Example: last [A, B, C] and new [B, C, D] adds D, removes A and leaves B
     * and C. A null or empty new list clears the map, and an empty last list rebuilds it from the
     * new one.
     */
    public void structureData(List<String> newList, List<String> lastList) {
        if (codeDataMap != null) {
            if (newList == null || newList.size() == 0) {
                codeDataMap.clear();
            } else {
                if (lastList.size() == 0) {
                    codeDataMap.clear();
                    for (int i = 0; i < newList.size(); i++) {
                        String code = newList.get(i);
                        codeDataMap.put(code, new QuoteData(code));
                    }
                } else {
                    for (int i = 0; i < newList.size(); i++) {
                        String code = newList.get(i);
                        if (!lastList.contains(code)) {
                            codeDataMap.put(code, new QuoteData(code));
                        }
                    }
                    for (int i = 0; i < lastList.size(); i++) {
                        String code = lastList.get(i);
                        if (!newList.contains(code)) {
                            codeDataMap.remove(code);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the map with a fresh QuoteData for every code; a null or empty list leaves the map
     * as it was.
     */
    public void structureDataForSort(List<String> list) {
        if (list != null && list.size() != 0) {
            if (codeDataMap != null) {
                codeDataMap.clear();
            }
            for (int i = 0; i < list.size(); i++) {
                String code = list.get(i);
                QuoteData quoteData = new QuoteData(code);
                codeDataMap.put(code, quoteData);
            }
        }
    }

    /**
     * Changes the per-code subscriptions off the caller's thread, holding codesLock so
     * handleSortStruct and removeRequest never see lastCodes and pendingCodes half-updated.
     */
    public class SortRequestThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (codesLock) {
                // When currentCode is "2", checkCodes compares the new ranking with the subscribed
                // codes; its element 1 is unsubscribed and element 0 subscribed. Otherwise all of
                // lastCodes is subscribed and nothing is dropped. Either way pendingCodes then
                // mirrors lastCodes.
                if (currentCode.equals("2")) {
                    List<String>[] checkResult = checkCodes(lastCodes, pendingCodes);
                    removeMarketUSRank(checkResult[1]);
                    requestMarketUSRank(checkResult[0]);
                    pendingCodes.clear();
                    pendingCodes.addAll(lastCodes);
                } else {
                    requestMarketUSRank(lastCodes);
                    pendingCodes.clear();
                    pendingCodes.addAll(lastCodes);
                }
            }
        }
    }
}
