/*
 * Shows a sortable list of US stocks for one industry code, with a bar showing that industry's
 * UpDownCount, in one of two modes chosen by isStreaming. In streaming mode, sendRequest opens TCP
 * subscriptions: industry bar data, trade status, a "21" sort request and per-row list data, and
 * removeRequest closes them. Bar data then arrives through handleQuoteStruct and message 1003.
 * Otherwise, sendRequest makes HTTP calls: the bar is filled from the requestUSIndustryADUI
 * response, and the sorted codes are asked for through send4SortedCodes. The handler case 8575494
 * rebuilds the list from a comma-joined code string and then fetches row data. industryCode is set
 * only by jumpFromUpDownIndustry.
 */
package app.industry.overview;

import app.url.UsUrl;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import watchlist.UsQuoteListAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.QuoteADUIBar;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.data.UpDownCount;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.market.global.UsMarketUtils;
import app.quote2.QuoteData;
import app.format.CountWithNoTrvFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsIndustryOverviewFragment extends MultiSortArrowFragment {
    private View rootView;
    /**
     * Set only by jumpFromUpDownIndustry; while it is empty, sendRequest sends nothing in either
     * mode.
     */
    private String industryCode;
    private QuoteADUIBar industryBar;
    private UpDownCount industryData;
    /**
     * Worked out once in onCreateView from the quote-type setting, and used only for the
     * non-streaming sorted-code request.
     */
    private String replacedDomain;

    private void initViews() {
        // titleViewIds and sortFieldCodes pair up by index with five entries each, while
        // sortFieldNames lists eight.
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        sortFieldCodes = new String[]{"1", "4", "34", "40", "36"};
        sortFieldNames = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        findTitleAndSetClick(rootView, sortField, true);
        StockViewHelper.setTitleSortBG(rootView);
        initPullToRefresh(rootView);

        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The adapter shares codes and resultMap with the base class, so redraws show the stored
        // data.
        adapter = new UsQuoteListAdapter(codes, resultMap);
        listView.setAdapter(adapter);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        industryBar = rootView.findViewById(R.id.bar_ll);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 8575494:
                // msg.obj is a comma-joined code string that replaces the list; for "A,B", codes
                // becomes [A, B]. Row data is requested only for a non-empty list.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList((String) msg.obj, ","));
                updateAdapterCodes(codes);
                setLoadingVisibility(false);
                // Ends a pull-to-refresh that started this load.
                if (isRefreshing) {
                    completeRefresh();
                }
                if (codes.size() > 0) {
                    structureDataForSort(codes);
                    sendFirstListData();
                }
                break;
            case 10086:
                resetArrow();
                previousSelectedIds = selectedIds;
                selectedIds = fieldIdsMap.get(sortField);
                changeArrow(selectedIds, previousSelectedIds);
                sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
                // falls through to refresh the list
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 1003:
                if (industryData != null) {
                    industryBar.setVisibility(View.VISIBLE);
                    industryBar.update(industryData);
                }
                break;
            case 11113:
                // Passes the current mode on to the market remark handling.
                UsMarketUtils.handUSRemark(isStreaming);
                break;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> mapIndex) {
        super.handleQuoteStruct(quoteStruct, mapIndex);
        String code = quoteStruct.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> map = quoteStruct.getFieldValueMap();
            // Only the struct for the industry code itself carries the bar data.
            if (code.equals(industryCode)) {
                if (map.containsKey("160")) {
                    industryData = (UpDownCount) map.get("160");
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
        // Only stores the code; nothing is requested until the next sendRequest.
        industryCode = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        code108 = new String[]{"90_US"};
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        initViews();
        mHandler.sendEmptyMessage(10086);
        // The content key is picked by the DL quote-type flag, then resolved to the domain for the
        // sort endpoint.
        replacedDomain = UsUrl.CommonSortUs.INSTANCE.getReplacedDomain((ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey));
        return createView(rootView);
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> curCodes) {
        // Only streaming mode has TCP row subscriptions to drop.
        if (isStreaming) {
            QuoteRequests.removeUSListStockCodeData(curCodes);
        }
    }

    @Override
    public void removeRequest() {
        // In non-streaming mode this does nothing; HTTP requests are not cancelled here.
        if (isStreaming) {
            QuoteRequests.removeADUIUS(industryCode);
            RequestCommand.removeSortRequestTcp("21", sortSeqNo, sortField, true);
            sortSeqNo = -1;
            QuoteRequests.removeUSListStockCodeData(previousCodes);
            previousCodes.clear();
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> curCodes) {
        if (isStreaming) {
            QuoteRequests.requestUSListStockCodeData(curCodes);
        } else {
            // Without streaming, the visible codes are fetched once over HTTP as a comma-joined
            // string, together with the trade status.
            UsMarketUtils.sendTradeStatus(mHandler);
            DataRequests.requestUSStock(quoteDataListener, QuoteUtils.convertToString(curCodes));
        }
    }

    @Override
    public void sendRequest(boolean loadMore) {
        if (isStreaming) {
            //US
            if (!loadMore) {
                // The previous sort subscription is dropped with previousSortField, the field it
                // was opened with, before a new one is sent.
                if (sortSeqNo != -1)
                    RequestCommand.removeSortRequestTcp("21", sortSeqNo, previousSortField, true);
                //send industry request
                if (TextUtils.isEmpty(industryCode)) {
                    setLoadingVisibility(false);
                    return;
                }
                QuoteRequests.requestADUIUS(industryCode);
                QuoteRequests.requestUSTradeStatus();
                sendSortRequest("21", industryCode, sortField, sortOrder, 0, 2000, "", UsMarketUtils.getFilters(), "", true);
            }
        } else {//US
            if (TextUtils.isEmpty(industryCode)) {
                setLoadingVisibility(false);
                return;
            }
            // The bar code is set through mHandler so the view is changed on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    industryBar.setCode(industryCode);
                }
            });
            DataRequests.requestUSIndustryADUI(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> strings) {
                    // The response must have at least four rows: row 2 holds comma-separated field
                    // ids and row 3 holds CSV values in the same order. For fields "x,160", the
                    // value at index 1 is parsed into the bar. Any parse or index error is caught
                    // and printed.
                    if (strings.size() > 3) {
                        String[] fiedls = strings.get(2).split(",");
                        try {
                            String[] values = StringUtil.buildCsvArray(strings.get(3));
                            for (int i = 0; i < fiedls.length; i++) {
                                if ("160".equals(fiedls[i]) && !TextUtils.isEmpty(values[i])) {
                                    industryBar.setVisibility(View.VISIBLE);
                                    industryData = (UpDownCount) CountWithNoTrvFormatter.getInstance().formatString(values[i]);
                                    industryBar.update(industryData);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, industryCode);
            // The sorted-code request is handed mHandler, the same handler whose case 8575494
            // rebuilds the list from a code string.
            RequestCommand.send4SortedCodes(mHandler, replacedDomain, "21", industryCode, sortField, sortOrder, 0, 2000, "", UsMarketUtils.getFilters());
        }
    }

    @Override
    public void setReturnData(final String id, final QuoteData quoteData, Map<String, Object> currentMap) {
        // Field mapping for US rows is fully delegated to UsMarketUtils.
        UsMarketUtils.setReturnCodeData(id, quoteData, currentMap);
    }

}
