/*
 * Shows the same sector quote list as the other sector fragment, but on SortFieldFragment, which
 * drives the sort and live-quote subscriptions. Every known sector type sorts by field "235"
 * descending and differs only in market code, sort fields and adapter type. sendRequest drops the
 * active sort request before sending a new one; removeRequest also unsubscribes the last codes and
 * resets the sort sequence. Redraws come from message 2 and handleUI.
 */
package app.sector;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import watchlist.WatchlistAdapter2;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.mq.basefragments.SortFieldFragment;

import app.quote.QuoteRequests;
import app.quote2.QuoteData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;

public class SectorQuoteFragment extends SortFieldFragment{
    private String sectorType;
    private String marketCode;

    public static SectorQuoteFragment newInstance(String marketCode) {
        SectorQuoteFragment etfFragment = new SectorQuoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", marketCode);
        etfFragment.setArguments(bundle);
        return etfFragment;
    }

    private void initRequestParams() {
        // All three types use the same sort field and order; any other type leaves marketCode null
        // and the sort fields as the base class set them.
        if (sectorType.equals("ETF")) {
            marketCode = "4";
            sortField = "235";
            sortOrder = "D";
        } else if (sectorType.equals("REIT")) {
            marketCode = "15";
            sortField = "235";
            sortOrder = "D";
        } else if (sectorType.equals("LIP")) {
            marketCode = "16";
            sortField = "235";
            sortOrder = "D";
        }
        typeParam = RequestCommand.groupIdKey + "=rt";
    }

    private void initViews(View v){
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        if ("REIT".equals(sectorType)) {
            // As in the other sector list, only REIT changes the last two sort field names and
            // gets the sort title background.
            sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
            StockViewHelper.setTitleSortBG(v);
        } else {
            sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        findTitleAndSetClick(v);

        listView = v.findViewById(R.id.list);
        // This adapter gets the chart images, and quote redraws reach it through message 2 and
        // handleUI.
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        if ("REIT".equals(sectorType)) {
            ((WatchlistAdapter2) adapter).setType(0);
        } else {
            ((WatchlistAdapter2) adapter).setType(4);
        }
        listView.setAdapter(adapter);
        initPullToRefresh(v);
        // The list is tied to the swipe layout only when initPullToRefresh left it pullable.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
    }

    @Override public void _refreshUI(Message msg) {
        // The base class handles every message first; this fragment only adds a redraw for message
        // 2.
        super._refreshUI(msg);
        switch (msg.what) {
            // redraw the list
            case 2:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override public void forceRefresh() {
        // Calling the base first and then removing every subscription means the new sort request
        // starts from an empty state.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    @Override public void handleUI(HashMap<String, Object> object) {
        // Any update redraws the whole list; the map passed in is not read.
        adapter.notifyDataSetChanged();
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
        return  createView(v);
    }

    @Override public void removeCurQuoteRequestTcp(List<String> nowList) {
        QuoteRequests.removeMarketETF(nowList);
    }

    @Override public void removeRequest() {
        // The local "6" hides the sectorType field, so the sort request is removed under this
        // request type, not the sector name.
        String sectorType = "6";
        RequestCommand.removeSortRequestTcp(sectorType, sortSeqNo, sortField);
        // Resetting to -1 tells sendRequest that no sort request is active, so it will not try to
        // remove one again.
        sortSeqNo = -1;
        QuoteRequests.removeMarketETF(lastCodes);
        // lastCodes is emptied after unsubscribing, so the next subscription starts with no codes.
        lastCodes.clear();
    }

    @Override public void sendCurQuoteRequestTcp(List<String> addList) {
        QuoteRequests.requestMarketETF(addList);
    }

    @Override public void sendRequest(boolean isRefresh) {
        String sectorType = "6";
        // An active sort request is removed first, under lastSortField rather than sortField,
        // because that is the field it was sent with.
        if(sortSeqNo != -1){
            RequestCommand.removeSortRequestTcp(sectorType, sortSeqNo, lastSortField);
        }
        sendSortRequest(sectorType, marketCode, sortField, sortOrder, 0,
                500, "", "", "");
    }

    @Override public void setReturnData(String code, QuoteData quoteData, Map<String, Object> fieldValueMap) {
        // The common fields are filled first, then REIT adds its HK fields and the other types add
        // the ETF fields.
        QuoteDataUtils.setReturnCodeData(code, quoteData, fieldValueMap);
        if ("REIT".equals(sectorType)) {
            QuoteDataUtils.setReturnCodeDataHK(code, quoteData, fieldValueMap);
        } else {
            QuoteDataUtils.setReturnCodeDataETF(code, quoteData, fieldValueMap);
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only visible pages report a screen, and only for the three known sector types.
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
