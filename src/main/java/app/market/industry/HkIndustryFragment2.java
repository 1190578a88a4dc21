/*
 * Shows a sortable list of the stocks in one chosen Hong Kong industry, with a bar above it
 * showing that industry's up/down counts. structList fills a spinner with industry codes and names
 * and picks the current industry, either the one already set or a jump target left pending in
 * QuoteUtils. Choosing an industry cancels the old subscriptions through removeRequest, stores the
 * new code and calls performRequest, which leads to sendRequest. Incoming records pass through
 * handleQuoteStruct, and handler messages carry the results to _refreshUI.
 */
package app.market.industry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.QuoteADUIBar;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.MarketBaseFragment;
import com.talrotia.library.marketquote.basefragments.SortTitleFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.data.UpDownCount;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.market.global.QuoteDataUtils;
import app.quote.QuoteRequests;
import app.watchlist3.WatchlistAdapter2;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HkIndustryFragment2 extends SortTitleFragment {
    // 行业详情
    public QuoteADUIBar quoteBar;
    public UpDownCount industryQuote;
    public String industryCode;

    public int selectedIndex2;
    public CustomSpinner spinner;
    public final List<String> displayNames = new ArrayList<String>();
    public final List<String> industryCodes = new ArrayList<String>();
    /**
     * Passed to sendSortRequest as the row count, so at most 2000 rows starting from offset 0 are
     * requested.
     */
    public int maxResults = 2000;
    /**
     * Set to the most recently created view in onCreateView, so other code can reach the live
     * fragment statically.
     */
    public static HkIndustryFragment2 instance;

    public View rootView;

    private void initViews() {
        // 设置字段码
        requestUrl = RequestCommand.groupIdKey+"=rt";
        fieldIds = new int[]{
                R.id.code,
                R.id.name,
                R.id.nominal,
                R.id.change,
                R.id.changePer
        };
        sortNames = new String[] { "1", "2", "34", "40", "36", "37", "38" , "43", "55"};

        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new WatchlistAdapter2(codes, resultMap, adapterOption);

        listView.setAdapter(adapter);
        // The swipe gesture is attached to the list only when pull-to-refresh is enabled.
        if(swipe.getPullable()){
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        spinner = (CustomSpinner) rootView.findViewById(R.id.spinner);
        spinner.setPopupWidth(CommonUtils.popupWidth);
        spinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // removeRequest must run before industryCode is replaced, because it unsubscribes
                // the up/down feed by the current code; swapping the two steps would leave the old
                // industry subscribed.
                selectedIndex2 = position;
                removeRequest();
                industryCode = industryCodes.get(position);
                quoteBar.setCode(industryCode);
                performRequest(false);
                // Scrolls back to the first row so the new industry's list starts at the top.
                listView.setSelection(0);

            }
        });
        quoteBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
    }

    // 如有待跳转的行业，选中该行业
    private boolean applyPendingSelection() {
        // The pending flag is cleared on first use, so a jump is applied at most once.
        // industryCode switches to the jump target even when that code is not in industryCodes; in
        // that case selectedIndex2 keeps its old value and false is returned.
        if (QuoteUtils.industryJumpPending) {
            QuoteUtils.industryJumpPending = false;
            industryCode = QuoteUtils.industryJumpCode;
            for (int i = 0; i < industryCodes.size(); i++) {
                if (industryCodes.get(i).equals(industryCode)) {
                    selectedIndex2 = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the current industry's requests before switching codes, then rebuilds the spinner so
     * the new code gets selected.
     */
    public void jumpFromUpDownIndustry(String industryCode) {
        removeRequest();
        this.industryCode = industryCode;
        structList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, container, false);
        code108 = new String[] { "77"};
        initViews();
        // Queues message 10086 so that _refreshUI lines up the sort arrows and sort popup with the
        // current field once the views exist.
        mHandler.sendEmptyMessage(10086);
        instance = this;
        if (MarketBaseFragment.bottomLayout != null) {
            MarketBaseFragment.bottomLayout.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Industry");
            // A jump requested while the page was hidden takes effect when it becomes visible; the
            // spinner moves only if the target code was found.
            if (applyPendingSelection()) {
                spinner.setSelection(selectedIndex2);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 10086:
                resetArrow();
                previousIndex = selectedIndex;
                // Falls back to column 0 when currentField has no entry in fieldIndexMap.
                if ( fieldIndexMap.get(currentField) != null) {
                    selectedIndex = fieldIndexMap.get(currentField);
                } else {
                    selectedIndex = 0;
                }
                changeArrow(selectedIndex, previousIndex);

                sortPopup.setSortFieldOrder(currentField, currentOrder);
                break;
            case 1003:
                // Stays null until handleQuoteStruct stores a value from field "160", so the bar
                // remains hidden until then.
                if (industryQuote != null) {
                    quoteBar.setVisibility(View.VISIBLE);
                    quoteBar.update(industryQuote);
                }
                break;
        }
    }

    @Override
    public void sendRequest(boolean scroll){
        // An id of -1 means no sort subscription is live. Otherwise the old subscription is
        // removed under previousField, the field it was opened with.
        if(sortRequestId!=-1){
            RequestCommand.removeSortRequestTcp("2",sortRequestId,previousField);
        }
        // With no industry chosen, the loading indicator is hidden and nothing is requested.
        if(TextUtils.isEmpty(industryCode)){
            setLoadingVisibility(false);
            return;
        }
        QuoteRequests.requestADUI(industryCode);
        sendSortRequest("2", industryCode, currentField, currentOrder, 0, maxResults, "", "", "");
    }
    @Override
    public void structList() {
        super.structList();
        // 填充行业列表
        QuoteDataUtils.getIndustryOrderByEnName(industryCodes, 0);

        // 填充界面列表
        displayNames.clear();
        // The selection starts at 0 and moves to the row whose code matches industryCode; a
        // pending jump checked next can override it.
        selectedIndex2 = 0;
        for (int i = 0; i < industryCodes.size(); i++) {
            String code = industryCodes.get(i);
            String name = MarketDataCache.getIndustryName(0, code, SettingLibHelper.globalLan);
            displayNames.add(name);
            if (code.equals(industryCode)) {
                selectedIndex2 = i;
            }
        }
        applyPendingSelection();
        // 设置默认选择值
        if (selectedIndex2 == 0 && industryCodes.size() > selectedIndex2) {
            industryCode = industryCodes.get(selectedIndex2);
        }
        // The spinner's adapter and selection are set in a runnable posted to mHandler rather than
        // directly inside structList.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(displayNames));
                spinner.setSelection(selectedIndex2);
            }
        });

    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> sortCodeMap) {
        super.handleQuoteStruct(quoteStruct, sortCodeMap);
        String code = quoteStruct.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> fieldsMap = quoteStruct.getFieldValueMap();
            // Only the selected industry's own record feeds the bar. Field "160" holds its
            // UpDownCount, and message 1003 shows it.
            if (code.equals(industryCode)) {
                if (fieldsMap.containsKey("160")) {
                    industryQuote = (UpDownCount) fieldsMap.get("160");
                    mHandler.sendEmptyMessage(1003);
                }
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> sortCodeMap) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> recMap) {
        // 设置股票返回数据
        QuoteDataUtils.setReturnCodeData(code, quoteData, recMap);
        // The generic setter runs first and the Hong Kong one second, so the latter can add to or
        // override what the first wrote into recMap.
        QuoteDataUtils.setReturnCodeDataHK(code, quoteData, recMap);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> listCodes) {
        QuoteRequests.requestIndustryOverviewListCodes(listCodes);
    }

    @Override
    public void removeRequest() {
        // Unsubscribes everything sendRequest and sendCurQuoteRequestTcp opened. sortRequestId is
        // reset to -1 so a later sendRequest does not try to remove it again, and requestedCodes
        // is emptied after use.
        QuoteRequests.removeADUI(industryCode);
        RequestCommand.removeSortRequestTcp("2",sortRequestId,currentField);
        sortRequestId = -1;
        QuoteRequests.removeIndustryOverviewListCodes(requestedCodes);
        requestedCodes.clear();
    }

    @Override
    public void forceRefresh() {
        // Drops every live subscription, then sends fresh ones for the current industry and sort.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }
}
