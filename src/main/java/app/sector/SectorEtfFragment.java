/*
 * Fragment that shows a sortable quote list for one sector type, "ETF", "REIT" or "LIP", taken
 * from the "type" argument in onCreate. onCreateView must run after that, because
 * initRequestParams and initViews branch on the type to pick the market code, sort fields and
 * adapter type. A sort request sends the sorted code list back through mHandler; _refreshUI
 * refills codes, starts a refresh thread and sends message 2 to redraw. Live quotes reach
 * sendCurCodesData's callback, which updates entries in resultMap and also sends message 2.
 */
package app.sector;

import app.url.UrlRequest2;
import app.url.UrlRequest;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import watchlist.WatchlistAdapter2;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.mq.basefragments.SortArrowFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote.DataRequests;
import app.quote2.QuoteData;

import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;

public class SectorEtfFragment extends SortArrowFragment {
    private WatchlistAdapter2 quoteAdapter;
    private TalroTiaDoubleRemarkView remarkView;
    private String sectorType;
    private String domain;
    private String marketCode;

    /**
     * The parameter is stored under "type" and read back into sectorType, so callers pass the
     * sector name, not a numeric market code.
     */
    public static SectorEtfFragment newInstance(String marketCode) {
        SectorEtfFragment etfFragment = new SectorEtfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", marketCode);
        etfFragment.setArguments(bundle);
        return etfFragment;
    }

    /**
     * sectorType must already be set; if it is null, equals throws, and any other value leaves
     * marketCode null.
     */
    private void initRequestParams() {
        domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        if (sectorType.equals("ETF")) {
            marketCode = "4";
        } else if (sectorType.equals("REIT")) {
            marketCode = "15";
        } else if (sectorType.equals("LIP")) {
            marketCode = "16";
        }
        typeParamA = RequestCommand.groupIdKey + "=rt";
    }

    private void initViews(View v){
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Only the REIT list differs, in its last two sort field names, and only it gets the sort
        // title background.
        if ("REIT".equals(sectorType)) {
            sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
            StockViewHelper.setTitleSortBG(v);
        } else {
            sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        findTitleAndSetClick(v);

        listView = v.findViewById(R.id.list);
        quoteAdapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        // REIT rows use adapter type 0 and every other sector uses 4.
        if ("REIT".equals(sectorType)) {
            quoteAdapter.setType(0);
        } else {
            quoteAdapter.setType(4);
        }
        listView.setAdapter(quoteAdapter);
        swipe = v.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets message 2 end the pull animation once the list is redrawn.
                isRefreshing = true;
                // The argument is true only when SettingLibHelper.updateType is 1.
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        remarkView = v.findViewById(R.id.remark_view);
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ?TalroTiaRemarkViewBase.State.SS:TalroTiaRemarkViewBase.State.RT);
    }

    @Override public void _refreshUI(Message msg) {
        // Each message code handled here is sent on mHandler, so these updates run on that
        // handler's thread.
        switch (msg.what) {
            // refresh times for the remark view
            case 7859631:
                if(remarkView !=null){
                    // msg.obj must be the String[] of times sent by handleTime, and the times are
                    // read for "HK".
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
                }
                break;
            // redraw the list
            case 2:
                setLoadingVisibility(false);
                // Only a refresh started by the swipe gesture needs its animation finished; a
                // first load just hides the loading view.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                quoteAdapter.setList(codes);
                quoteAdapter.notifyDataSetChanged();
                break;
            // sorted code list received
            case 8575494:
                String codesStr = (String) msg.obj;
                // The whole list is replaced in the new sort order, not merged, so codes that
                // dropped out of the sort disappear.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(codesStr, ","));
                structureDataForSort(codes);
                BaseQuoteListFragment.CodesRefreshThread codesRefreshTask = new BaseQuoteListFragment.CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(listView,codes));
                codesRefreshTask.start();
                // The redraw is queued at once and does not wait for the refresh thread, so rows
                // show the new order with whatever data resultMap already holds.
                mHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            sectorType = args.getString("type");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_market_etf_main, container, false);
        initRequestParams();
        initViews(v);
        // The inflated layout is passed through createView, and its result is what the fragment
        // shows.
        return  createView(v);
    }

    @Override public void sendCurCodesData(List<String> nowList) {
        DataRequests.requestMarketETFCurCodeList(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // Only codes that are in the current list and already have a QuoteData in
                // resultMap are updated; empty codes and unknown codes are skipped.
                if (queue.size() > 0) {
                    for (QuoteStruct quoteStruct : queue.getQueue()) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        if (codes.contains(code)) {
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, fieldValueMap);
                                needRefresh = true;
                            }
                        }
                    }
                }
                // One redraw is sent per batch, not per quote, and the flag is cleared first so
                // the next batch starts clean.
                if (needRefresh) {
                    needRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }

            }

            @Override
            public void handleTime(String[] times) {
                // The times go through mHandler as message 7859631, so the remark view is updated
                // in _refreshUI.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
            }

            @Override
            public void errorResponse() {
            }
        }, QuoteUtils.convertToString(nowList), sectorType);

    }

    @Override public void sendRequest(boolean isRefresh) {
        sendSortRequest();
    }

    public void sendSortRequest() {
        // Requests the sorted code list under "6" for this sector's marketCode with the current
        // sort field and order; the reply comes back on mHandler.
        RequestCommand.send4SortedCodes(mHandler, domain, "6", marketCode, sortField, sortOrder, 0, 500, "", "");
    }

    @Override public void setReturnData(String code, QuoteData quoteData, Map<String, Object> fieldValueMap) {
        // The common fields are filled first; then REIT adds its HK-specific fields and every
        // other type adds the ETF-specific ones.
        QuoteDataUtils.setReturnCodeData(code, quoteData, fieldValueMap);
        if ("REIT".equals(sectorType)) {
            QuoteDataUtils.setReturnCodeDataHK(code, quoteData, fieldValueMap);
        } else {
            QuoteDataUtils.setReturnCodeDataETF(code, quoteData, fieldValueMap);
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is reported only when the page becomes visible, and a type outside the three
        // names reports nothing.
        if (isVisibleToUser) {
            if ("ETF".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_ETF");
            } else if ("REIT".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_Reits");
            } else if ("LIP".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_LIP");
            }
        }
    }

}
