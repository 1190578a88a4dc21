/*
 * Shows a sortable quote list for one Hong Kong industry, with a spinner to pick the industry and
 * a bar above the list that displays that industry's UpDownCount. structList rebuilds the industry
 * lists, works out which entry is selected (including a pending jump read from QuoteUtils), then
 * posts the spinner update to mHandler. sendRequest subscribes the bar data and a sort request for
 * selectedCode, and removeRequest undoes both together with the per-row subscriptions. Incoming
 * bar data is stored in industryData and shown through handler message 1003. The last created
 * instance is published in the static sInstance field.
 */
package app.industry.overview;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import watchlist.WatchlistAdapter2;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.QuoteADUIBar;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.SortFieldFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.data.UpDownCount;
import app.futures.cache.MarketDataCache;
import app.quote.QuoteRequests;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkIndustryOverviewFragment extends SortFieldFragment {

    /**
     * Assigned in onCreateView and never cleared here, so it holds the most recently created
     * instance.
     */
    public static HkIndustryOverviewFragment sInstance;
    private View rootView;
    private CustomSpinner spinner;
    /**
     * industryNames and industryCodes are parallel lists: entry i of one describes entry i of the
     * other, and both are rebuilt in structList.
     */
    private final List<String> industryNames = new ArrayList<>();
    private final List<String> industryCodes = new ArrayList<>();
    /**
     * selectedCode is the key for every subscription here, and selectedIndex is its position in
     * the spinner.
     */
    private String selectedCode;
    private int selectedIndex;
    /**
     * Number of rows requested from offset 0 in sendRequest; there is no paging.
     */
    private int requestSize = 2000;
    private QuoteADUIBar industryBar;
    private UpDownCount industryData;

    /**
     * Must run after rootView is inflated, because it fills the base-class fields typeParam,
     * fieldIds and sortFieldNames and looks up child views.
     */
    private void initViews() {
        typeParam = RequestCommand.groupIdKey + "=rt";
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change,
                R.id.changePer};
        sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The adapter shares codes and resultMap with the base class, so notifyDataSetChanged
        // shows whatever the base class has stored.
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        listView.setAdapter(adapter);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);


        spinner = rootView.findViewById(R.id.spinner);
        spinner.setPopupWidth(getResources().getDisplayMetrics().widthPixels);
        spinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding,
                CustomSpinner.listPadding, CustomSpinner.listPadding);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // removeRequest runs before selectedCode changes because it unsubscribes by
                // selectedCode; reversing the order would leave the old industry subscribed.
                selectedIndex = position;
                removeRequest();
                selectedCode = industryCodes.get(position);
                industryBar.setCode(selectedCode);
                performRequest(false);
                // Jumps back to the top so the new industry's list starts at its first row.
                listView.setSelection(0);
            }
        });
        industryBar = rootView.findViewById(R.id.bar_ll);
    }

    /**
     * @return true if code is found in the list
     */
    private boolean selectPendingCode() {
        if (QuoteUtils.pendingIndustryJump) {
            QuoteUtils.pendingIndustryJump = false;
            selectedCode = QuoteUtils.pendingIndustryCode;
            // A pending jump is used only once: the flag is cleared and selectedCode is replaced
            // even when the code is missing from the list, and in that case selectedIndex keeps
            // its old value.
            for (int i = 0; i < industryCodes.size(); i++) {
                if (industryCodes.get(i).equals(selectedCode)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Message 2 redraws the rows, 10086 brings the sort arrows and popup in line with
            // sortField, and 1003 shows the industry bar.
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 10086:
                resetArrow();
                lastSortIndex = sortIndex;
                // A sortField missing from codeToId falls back to column 0.
                if (codeToId.get(sortField) != null){
                    sortIndex = codeToId.get(sortField);
                } else {
                    sortIndex = 0;
                }
                changeArrow(sortIndex , lastSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder);
                break;
            case 1003:
                // The field value itself may be null, so the bar is only shown once real data
                // exists.
                if (industryData != null) {
                    industryBar.setVisibility(View.VISIBLE);
                    industryBar.update(industryData);
                }
                break;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Old subscriptions are dropped first so the resend does not duplicate them.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> mapIndex) {
        super.handleQuoteStruct(quoteStruct, mapIndex);
        String code = quoteStruct.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> map = quoteStruct.getFieldValueMap();
            // Only the struct for the selected industry code carries the bar data; the list rows
            // are handled by the super call.
            if (code.equals(selectedCode)) {
                if (map.containsKey("160")) {
                    industryData = (UpDownCount) map.get("160");
                    // The bar is updated later in _refreshUI through mHandler rather than here.
                    mHandler.sendEmptyMessage(1003);
                }
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> mapIndex) {
        adapter.notifyDataSetChanged();
    }

    public void jumpFromUpDownIndustry(String code) {
        // The code is set before structList runs so the rebuild can find its index.
        selectedCode = code;
        structList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, container, false);
        code108 = new String[]{"77"};
        initViews();
        // Queued so the sort arrows are synced after initViews has created the title views.
        mHandler.sendEmptyMessage(10086);
        sInstance = this;
        // Hides the shared top layout of TabbedSubMenuFragment while this screen is built.
        if (TabbedSubMenuFragment.topLayout != null) {
            TabbedSubMenuFragment.topLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        QuoteRequests.removeADUI(selectedCode);
        RequestCommand.removeSortRequestTcp("2", sortSeqNo, sortField);
        sortSeqNo = -1;
        // lastCodes is cleared so the next visible-row request does not try to remove codes that
        // are already gone.
        QuoteRequests.removeIndustryOverviewListCodes(lastCodes);
        lastCodes.clear();
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> curCodes) {
        QuoteRequests.requestIndustryOverviewListCodes(curCodes);
    }

    @Override
    public void sendRequest(boolean loadMore) {
        //HK
        if (sortSeqNo != -1)
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, lastSortField);
        // Before structList has chosen a code, nothing is requested and the loading indicator is
        // hidden.
        if (TextUtils.isEmpty(selectedCode)) {
            setLoadingVisibility(false);
            return;
        }
        QuoteRequests.requestADUI(selectedCode);
        // loadMore is ignored; the whole list of up to requestSize rows is requested from offset
        // 0.
        sendSortRequest("2", selectedCode, sortField, sortOrder, 0, requestSize, "", "", "");
    }

    @Override
    public void setReturnData(final String id, final QuoteData quoteData, Map<String, Object> currentMap) {
        // The general mapping is applied first, then the HK-specific one, to the same currentMap.
        QuoteDataUtils.setReturnCodeData(id, quoteData, currentMap);
        QuoteDataUtils.setReturnCodeDataHK(id, quoteData, currentMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Industry");
            // The spinner is moved only when the pending code was found in the current list.
            if (selectPendingCode()) {
                spinner.setSelection(selectedIndex);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void structList() {
        super.structList();
        // selectedIndex is reset below so that a code no longer in the refilled list falls back to
        // the first entry.
        QuoteDataUtils.getIndustryOrderByEnName(industryCodes, 0);
        industryNames.clear();
        selectedIndex = 0;
        for (int i = 0; i < industryCodes.size(); i++) {
            String code = industryCodes.get(i);
            industryNames.add(MarketDataCache.getIndustryName(0, code, SettingLibHelper.globalLan));
            if (code.equals(selectedCode)) {
                selectedIndex = i;
            }
        }
        selectPendingCode();
        // Index 0 covers both "matched the first code" and "no match", so selectedCode is forced
        // to the first code; for codes [A, B] and selectedCode "Z" the index stays 0 and
        // selectedCode becomes A. The size check guards an empty list.
        if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
            selectedCode = industryCodes.get(selectedIndex);
        }
        // Posted to mHandler so the spinner changes only after both lists are fully built.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(industryNames));
                spinner.setSelection(selectedIndex);
            }
        });
    }
}
