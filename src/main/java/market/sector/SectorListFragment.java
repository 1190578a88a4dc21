/*
 * Shows a sector list (ETF, REIT or LIP by the "type" argument) through a TCP sort subscription
 * handled by MultiSortableFragment. onCreateView fixes the market code, the initial sort field and
 * order, and typeParam, then builds the titles, adapter and pull-to-refresh. sendRequest closes
 * any open sort subscription and opens a new one, while sendCurQuoteRequestTcp and
 * removeCurQuoteRequestTcp request and remove quotes for given code lists. removeRequest undoes
 * both kinds, and sortSeqNo at -1 marks that no sort subscription is open, which keeps
 * forceRefresh from removing it twice.
 */
package market.sector;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import app.quote.QuoteRequests;
import app.watchlist3.WatchlistAdapter2;

public class SectorListFragment extends MultiSortableFragment {
    /**
     * sectorType comes from the arguments in onCreate; marketCode is set by initRequestParams for
     * the three known types only.
     */
    public String sectorType, marketCode;

    public static SectorListFragment newInstance(String type) {
        SectorListFragment fragment = new SectorListFragment();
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

    private void initViews(View contentView) {
        fieldIds = new int[] { R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer };
        if ("REIT".equals(sectorType)) {
            fieldTitles = new String[] { "1", "2", "34", "40", "36", "37", "38", "43", "55" };
            // Only the REIT layout gets the title sort background.
            StockViewHelper.setTitleSortBG(contentView);
        } else {
            fieldTitles = new String[] { "1", "2", "34", "40", "36", "37", "38", "55", "289" };
        }
        findTitleAndSetClick(contentView);

        listView2 = contentView.findViewById(R.id.list);
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache2);
        if ("REIT".equals(sectorType)) {
            ((WatchlistAdapter2) adapter).setType(0);
        } else {
            ((WatchlistAdapter2) adapter).setType(4);
        }
        listView2.setAdapter(adapter);
        initPullToRefresh(contentView);
        // The list is linked to the pull layout only when the layout reports itself pullable.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView2.setOnScrollListener(this);
    }


    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; message 2 then also redraws the adapter.
        super._refreshUI(msg);
        switch (msg.what) {
        // refresh the list
        case 2:
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    private void initRequestParams() {
        // All three types start sorted on field 235 in order D and differ only in market code;
        // sectorType must be non-null since equals is called on it.
        if (sectorType.equals("ETF")) {
            marketCode = "4";
            sortField = "235";
            sortOrder3 = "D";
        } else if (sectorType.equals("REIT")) {
            marketCode="15";
            sortField = "235";
            sortOrder3 = "D";
        } else if (sectorType.equals("LIP")) {
            marketCode="16";
            sortField = "235";
            sortOrder3 = "D";
        }
        // typeParam is set the same way whatever the type.
        typeParam = RequestCommand.groupIdKey + "=" + "rt";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        initRequestParams();
        initViews(mainView);
        return createView(mainView);
    }


    @Override
    public void forceRefresh() {
        // removeRequest resets sortSeqNo to -1, so the sendRequest that follows skips its own
        // removal and just opens a fresh subscription.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The map is not read; any update only redraws the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendRequest(boolean isUpdate) {
        // -1 means no sort subscription is open. The previous one is removed under previousSortField,
        // the field it was opened with.
        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousSortField);
        }

        sendSortRequest("6", marketCode, sortField, sortOrder3, 0, 500, "", "", "", false);

    }

    @Override
    public void setReturnData(String code, QuoteData quoteDataContainer, Map<String, Object> map) {
        QuoteDataUtils.setReturnCodeData(code, quoteDataContainer, map);
        if ("REIT".equals(sectorType)) {
            QuoteDataUtils.setReturnCodeDataHK(code, quoteDataContainer, map);
        } else {
            QuoteDataUtils.setReturnCodeDataETF(code, quoteDataContainer, map);
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> familyLevelCodeList) {
        // Every sector type, REIT included, goes through the ETF market quote requests, here and
        // in sendCurQuoteRequestTcp.
        QuoteRequests.removeMarketETF(familyLevelCodeList);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> familyLevelCodeList) {
        QuoteRequests.requestMarketETF(familyLevelCodeList);
    }

    @Override
    public void removeRequest() {
        // This removes under sortField. Resetting the id to -1 stops sendRequest from removing
        // it a second time.
        RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField);
        sortSeqNo = -1;
        // Quote requests for the visible codes are removed as well, and the list is emptied so a
        // later removal has nothing left to repeat.
        QuoteRequests.removeMarketETF(visibleCodes);
        visibleCodes.clear();
    }


}
