/*
 * Shows a sortable list of the instruments of one sector, chosen by the "type" argument (ETF, REIT
 * or LIP), and keeps its quotes current. onCreateView sets the request URL and market code, then
 * builds the title row, list adapter, pull-to-refresh and remark view. sendRequest asks for the
 * sorted code list and passes mHandler; its reply, message 8575494, replaces the shared codes
 * list, and message 2 redraws the adapter from codes and resultMap. sendCurCodesData fetches
 * quotes for a code list, writes them into the matching resultMap entries and posts message 2 once
 * per batch, while the refresh time reaches the remark view as message 7859631.
 */
package market.sector;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.marketquote.basefragments.SortableTitleFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.watchlist3.WatchlistAdapter2;

/**
 * After setup, every adapter notification and remark view update happens inside _refreshUI,
 * reached through handler messages.
 */
public class SectorEtfFragment extends SortableTitleFragment {
    public WatchlistAdapter2 adapter;
    /**
     * Read from the arguments in onCreate, so it is null when the fragment was created without
     * arguments; it selects the market code, titles, adapter type, field parsing and screen name.
     */
    public String sectorType;
    /**
     * Set by initRequestParams; marketCode is only assigned for ETF, REIT and LIP.
     */
    public String requestUrl, marketCode;
    public TalroTiaDoubleRemarkView remarkView;

    /**
     * The type travels in the arguments Bundle so onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static SectorEtfFragment newInstance(String type) {
        SectorEtfFragment fragment = new SectorEtfFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sectorType = args.getString("type");
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
        // refresh the list
        case 2:
            // Hides the loading indicator and ends the pull-to-refresh animation only when a swipe
            // started this load, since isRefreshing is set only in the onRefresh listener.
            setLoadingVisibility(false);
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(0);
            }
            // The adapter is handed codes again on each redraw, so after message 8575494 it shows
            // the new order.
            adapter.setList(codes);
            adapter.notifyDataSetChanged();
            break;
        // update the refresh time of the remark view
        case 7859631:
            if (remarkView != null) {
                remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
            }
            break;
        // sorted code list received
        case 8575494:
            String codeList = (String) msg.obj;
            // The old codes are cleared first so the reply replaces the previous list rather than
            // extending it.
            codes.clear();
            codes.addAll(QuoteUtils.convertStringToList(codeList, ","));
            // structureDataForSort and the CodesThread run only after codes holds the new list,
            // since both are given it.
            structureDataForSort(codes);
            new QuoteListFragment.CodesThread(QuoteUtils.getTempListWithScreenCache( listView, codes)).start();
            // Message 2 is sent right after the thread starts, so the list redraws in the new
            // order without waiting for the thread to finish.
            mHandler.sendEmptyMessage(2);
            break;
        default:
            break;
        }
    }

    private void initViews(View contentView) {
        // Five row views are bound; the title sets differ by type only in their last two entries,
        // "43","55" for REIT and "55","289" for other types.
        fieldIds = new int[] { R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer };
        if ("REIT".equals(sectorType)) {
            fieldTitles = new String[] { "1", "2", "34", "40", "36", "37", "38", "43", "55" };
            StockViewHelper.setTitleSortBG(contentView);
        } else {
            fieldTitles = new String[] { "1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        findTitleAndSetClick(contentView);

        listView = contentView.findViewById(R.id.list);
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        if ("REIT".equals(sectorType)) {
            // Adapter type 0 for REIT and 4 otherwise, following the same test as the title set
            // above.
            adapter.setType(0);
        } else {
            adapter.setType(4);
        }
        listView.setAdapter(adapter);
        swipe = contentView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing is set before the request so message 2 knows to end the swipe
                // animation; performRequest gets true only when SettingLibHelper.updateType is 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        remarkView = contentView.findViewById(R.id.remark_view);
        // The remark view shows state SS when ConfigurationUtils.isHkQuoteTypeSs() is true, and RT
        // otherwise.
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    public final void initRequestParams() {
        requestUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        // equals is called on sectorType directly, so a type argument is required here; the market
        // code set below goes into every sort request.
        if (sectorType.equals("ETF")) {
            marketCode = "4";
        } else if (sectorType.equals("REIT")) {
            marketCode = "15";
        } else if (sectorType.equals("LIP")) {
            marketCode = "16";
        }
        extraInfo = RequestCommand.groupIdKey + "=" + "rt";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A screen name is reported only when the page becomes visible, one per known type; any
        // other type reports nothing.
        if(isVisibleToUser) {
            if("ETF".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_ETF");
            } else if("REIT".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_Reits");
            } else if("LIP".equals(sectorType)) {
                StockViewHelper.setGAscreen("HKStock_Sector_LIP");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.com_talrotia_market_etf_main, container, false);
        // Request parameters are set before the views, so requestUrl and marketCode exist before
        // the refresh listener can trigger a request.
        initRequestParams();
        initViews(mainView);
        return createView(mainView);
    }

    @Override
    public void sendRequest(boolean isUpdate) {
        sendSortRequest();
    }

    public void sendSortRequest() {
        // mHandler is passed along with the market code and the inherited sortField and
        // sortOrder2, and the sorted codes are handled as message 8575494 in _refreshUI.
        RequestCommand.send4SortedCodes(mHandler, requestUrl, "6", marketCode, sortField, sortOrder2, 0, 500, "", "");
    }

    @Override
    public void setReturnData(String code, QuoteData quoteDataContainer, Map<String, Object> map) {
        // Every type gets the common fields first; REIT then adds the HK field set, while ETF, LIP
        // and any other type add the ETF set.
        QuoteDataUtils.setReturnCodeData(code, quoteDataContainer, map);
        if ("REIT".equals(sectorType)) {
            QuoteDataUtils.setReturnCodeDataHK(code, quoteDataContainer, map);
        } else {
            QuoteDataUtils.setReturnCodeDataETF(code, quoteDataContainer, map);
        }
    }

    @Override
	public void sendCurCodesData(List<String> data) {
        // The code list is joined into one string and sent with sectorType; results come back
        // through the callback below.
        DataRequests.requestMarketETFCurCodeList(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String[] timeArr) {
                // The time array is posted as message 7859631 so the remark view is updated in
                // _refreshUI rather than inside this callback.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, timeArr));
            }

            @Override
            public void handleQuoteData(QuoteQueue dataList) {
                if (dataList.size() > 0) {
                    for (QuoteStruct struct : dataList.getQueue()) {
                        String code = struct.getCode();
                        Map<String, Object> maps = struct.getFieldValueMap();
                        // Quotes with an empty code, a code no longer in codes, or no resultMap
                        // entry are dropped, so a late reply for a replaced list changes nothing.
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        if (codes.contains(code)) {
                            QuoteData quoteDataContainer = (QuoteData) resultMap.get(code);
                            if (quoteDataContainer != null) {
                                setReturnData(code, quoteDataContainer, maps);
                                pendingUpdate = true;
                            }
                        }
                    }
                }
                // One redraw per batch: pendingUpdate is cleared before message 2 is sent, and an
                // empty or fully skipped batch sends no message.
                if (pendingUpdate) {
                    pendingUpdate = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
            }

        }, QuoteUtils.convertToString(data), sectorType);
    }

}
