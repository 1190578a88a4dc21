/*
 * Shows the stocks of one US industry in a multi-column sortable list, with a bar for the
 * industry's up/down counts. sendRequest works in two modes chosen by isStreaming. In streaming
 * mode it opens TCP subscriptions that feed handleQuoteStruct. Otherwise it makes one-shot calls:
 * a listener parses the industry's CSV row into the bar, and the sorted stock codes arrive as a
 * comma-separated string in message 8575494. removeRequest and removeCurQuoteRequestTcp cancel
 * only streaming subscriptions.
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
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.format.CountWithNoTrvFormatter;
import app.market.UsMarketStatusHelper;
import app.futures.data.UpDownCount;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.url.UsEndpoint;
import app.watchlist3.ConstituentAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsIndustryFragment extends MultiSortableFragment {
    // 行业详情
    public QuoteADUIBar quoteBar;
    public UpDownCount industryQuote;

    public String industryCode;

    /**
     * Computed once in onCreateView from the DL quote-type flag, then passed to every
     * non-streaming sorted-code request.
     */
    public String replacedDomain;

    public View rootView;

    private void initViews() {
        // 设置字段码
        fieldIds = new int[]{
                R.id.code,
                R.id.name,
                R.id.nominal,
                R.id.change,
                R.id.changePer
        };
        // 设置字段码
        fieldCodes = new String[]{"1", "4", "34", "40", "36"};
        fieldTitles = new String[] { "1", "4", "34", "40", "36", "37", "38", "43" };

        findTitleAndSetClick(rootView, sortField, true);
        StockViewHelper.setTitleSortBG(rootView);
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new ConstituentAdapter(codes, resultMap);

        listView.setAdapter(adapter);
        if(swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        quoteBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
    }

    /**
     * Only stores the code; unlike the Hong Kong version it neither cancels nor sends requests, so
     * the next sendRequest picks up the new industry.
     */
    public void jumpFromUpDownIndustry(String industryCode) {
        this.industryCode = industryCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        code108 = new String[] { "90_US"};
        // initRight is called with the Ss quote-type flag before initViews builds the list and
        // titles.
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        initViews();
        mHandler.sendEmptyMessage(10086);
        replacedDomain = UsEndpoint.CommonSortUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey:RequestCommand.contentKey);
        return createView(rootView);
    }


    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 11113:
                // The US remark text is refreshed according to whether data is streaming.
                UsMarketStatusHelper.handUSRemark(isStreaming);
                break;
            case 2: {
                adapter.notifyDataSetChanged();
            }
            break;
            case 8575494: {
                String codeString = (String) msg.obj;
                // The list is replaced, not merged. For example, "A,B,C" yields three codes.
                // Loading and any pull-to-refresh are ended even when the list is empty, but
                // quotes are fetched only when at least one code arrived.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(codeString, ","));
                updateAdapterCodes(codes);
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                if (codes.size() > 0) {
                    structureDataForSort(codes);
                    sendFirstListData();
                }
            }
            break;
            case 10086:
                resetArrow();
                previousSelectedIds = selectedIds;
                // Unlike the Hong Kong version, there is no fallback when sortField has no entry
                // in codeToIds.
                selectedIds = codeToIds.get(sortField);
                changeArrow(selectedIds, previousSelectedIds);
                sortPopup.setSortFieldOrder(sortField, sortOrder3);
                adapter.notifyDataSetChanged();
                break;
            case 1003:
                if (industryQuote != null) {
                    quoteBar.setVisibility(View.VISIBLE);
                    quoteBar.update(industryQuote);
                }
                break;
        }
    }

    @Override
    public void sendRequest(boolean isScroll) {
        if(isStreaming) {
            // In streaming mode a scroll sends nothing, because the subscription already covers up
            // to 2000 rows; only a non-scroll call removes and reopens it.
            if(!isScroll){
                if(sortRequestId!=-1){
                    RequestCommand.removeSortRequestTcp("21",sortRequestId,previousSortField,true);
                }
                if(TextUtils.isEmpty(industryCode)){
                    setLoadingVisibility(false);
                    return;
                }
                QuoteRequests.requestADUIUS(industryCode);
                QuoteRequests.requestUSTradeStatus();
                // The rows are filtered by UsMarketStatusHelper.getFilters().
                sendSortRequest("21", industryCode, sortField, sortOrder3, 0,2000,"",UsMarketStatusHelper.getFilters(),"",true);
            }
        }else {
            if(TextUtils.isEmpty(industryCode)){
                setLoadingVisibility(false);
                return;
            }
            // The bar's code is set in a runnable posted to mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    quoteBar.setCode(industryCode);
                }
            });
            DataRequests.requestUSIndustryADUI(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> result) {
                    // Titles are read from entry 2 and CSV values from entry 3, so fewer than four
                    // entries are ignored. The value under the "160" title is used when non-empty;
                    // for example, titles "1,160" match at i=1, so fieldA[1] is formatted. Parse
                    // errors are printed and skipped, leaving the bar unchanged.
                    if (result.size() > 3) {
                        String[] titleA = result.get(2).split(",");
                        String[] fieldA;
                        try {
                            fieldA = StringUtil.buildCsvArray(result.get(3));
                            for (int i = 0; i < titleA.length; i++) {
                                if (("160".equals(titleA[i])) && !TextUtils.isEmpty(fieldA[i])) {
                                    quoteBar.setVisibility(View.VISIBLE);
                                    industryQuote = (UpDownCount) CountWithNoTrvFormatter.getInstance().formatString(fieldA[i]);
                                    quoteBar.update(industryQuote);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, industryCode);
            // Requests the sorted code list for the industry, covering offsets 0 to 2000 with the
            // same filters, and passes mHandler so the reply reaches it.
            RequestCommand.send4SortedCodes(mHandler, replacedDomain, "21", industryCode, sortField, sortOrder3,0,2000,"",UsMarketStatusHelper.getFilters());

        }

    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> sortCodeMap) {
        super.handleQuoteStruct(quoteStruct, sortCodeMap);
        String code = quoteStruct.getCode();
        if (!TextUtils.isEmpty(code)) {
            Map<String, Object> fieldsMap = quoteStruct.getFieldValueMap();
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
        UsMarketStatusHelper.setReturnCodeData(code, quoteData, recMap);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> listCodes) {
        if (isStreaming) {
            // Streaming subscribes to the codes; polling sends a trade-status request and a single
            // stock-data request with the codes joined into one string.
            QuoteRequests.requestUSListStockCodeData(listCodes);
        } else {
            UsMarketStatusHelper.sendTradeStatus(mHandler);
            String codes = QuoteUtils.convertToString(listCodes);
            DataRequests.requestUSStock(quoteListener, codes);
        }
    }


    @Override
    public void removeCurQuoteRequestTcp(List<String> listCodes) {
        // Only streaming holds subscriptions; polled requests have nothing to cancel.
        if(isStreaming)
            QuoteRequests.removeUSListStockCodeData(listCodes);
    }

    @Override
    public void removeRequest() {
        // Does nothing when not streaming. Otherwise it unsubscribes the industry feed, the sort
        // subscription and the listed codes, and resets sortRequestId to -1.
        if(isStreaming) {
            QuoteRequests.removeADUIUS(industryCode);
            RequestCommand.removeSortRequestTcp("21",sortRequestId,sortField,true);
            sortRequestId = -1;
            QuoteRequests.removeUSListStockCodeData(requestedCodes);
            requestedCodes.clear();
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Cancels any streaming subscriptions, then resends with isScroll false so both modes
        // fetch the current industry again.
        removeRequest();
        sendRequest(false);
    }
}
