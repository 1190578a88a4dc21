/*
 * Keeps the list live through subscriptions managed by QuoteListFragment, not through polling.
 * onViewCreated builds the list and then calls configureSort(index), which sets typeParam and the
 * sort settings. sendRequest opens the sort subscription with sendSortRequest, and the base class
 * calls sendCurQuoteRequestTcp and removeCurQuoteRequestTcp to subscribe or drop code lists
 * through the per-type QuoteRequests calls. removeRequest cancels the sort subscription and the
 * lastCodes subscription. forceRefresh runs removeRequest and then sendRequest so that a new sort
 * subscription replaces the old one.
 */
package app.market.rank;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.market.global.QuoteDataUtils;
import app.quote.QuoteRequests;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import app.quote2.QuoteData;
import watchlist.WatchlistAdapter2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the same tab-to-sort mapping as FenmeTroFragment2, but it is driven by subscriptions.
 * The sort subscription is tracked by sortSeqNo, and code subscriptions are added and removed per
 * list.
 */
public class HKFenmeTroFragment extends QuoteListFragment {
    private View rootView;

    /**
     * Selects the request, removal and parser branches; values other than 0, 1 or 2 make those
     * switches do nothing.
     */
    private int type; //0:股票，1：认股证,2:牛熊证
    /**
     * The tab index given to configureSort; with type 0, index 4 selects the short-sell branches
     * and adapter type 3.
     */
    private int index;
    private final String sortAscending = "A";
    private final String sortDescending = "D";

    public String sortOrder = sortDescending; //A:升序(小到大) D:降序 (大到小)
    public String sortField = "235";

    /**
     * Set in onCreate: type 0 gives "1", type 1 gives "3", type 2 gives "2".
     */
    private String sortType = "1"; // 1:股票 2:牛熊证  3/轮证

    private String filter = "";

    static int getType(HKFenmeTroFragment fragment) {
        return fragment.type;
    }

    // Maps the ranking tab index to the sort field, order and filter
    private void configureSort(int tag) {
        // Set before the switch, so typeParam is assigned even for an unknown tag.
        typeParam = RequestCommand.groupIdKey + "=rt";
        // Reset so a filter left by tab 0 or 1 does not carry over to the tabs that set none.
        filter = "";
        switch (tag) {
            case 0:
                sortField = "36";
                sortOrder = sortDescending;
                // For example, tag 0 gives field "36", order "D" and filter "36>0"; tag 1 keeps
                // the same field, ascending, with "36<0".
                filter = "36>0";
                break;
            case 1:
                sortField = "36";
                sortOrder = sortAscending;
                filter = "36<0";
                break;
            case 2:
                sortField = "235";
                sortOrder = sortDescending;
                break;
            case 3:
                sortField = "38";
                sortOrder = sortDescending;
                break;
            case 4:
                sortField = "78";
                sortOrder = sortDescending;
                break;
            case 5:
                sortField = "95";
                sortOrder = sortDescending;
                break;
            case 6:
                sortField = "96";
                sortOrder = sortDescending;
                break;
        }
    }

    public static final HKFenmeTroFragment newInstance(int type, int index) {
        HKFenmeTroFragment fragment = new HKFenmeTroFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void _refreshUI(final Message msg) {
        // The base class handles the message first; message 2 then redraws from resultMap.
        super._refreshUI(msg);
        switch (msg.what) {
            case 2: // update content view
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Old subscriptions are removed before the new sort request, so the previous sortSeqNo and
        // lastCodes are dropped.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            index = bundle.getInt("index");
            switch (type) {
                case 0:
                    sortType = "1";
                    break;
                case 1:
                    sortType = "3";
                    break;
                case 2:
                    sortType = "2";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; the list and footer are wired in onViewCreated.
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, container, false);
        return createView(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before swipe.getPullable() is read.
        initPullToRefresh(view);
        StockViewHelper.initHeaderTitle(view);
        listView = view.findViewById(R.id.list);
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        // adapter is held as its base type, so it is cast to WatchlistAdapter2 here and in
        // sendRequest.
        listView.setAdapter((WatchlistAdapter2) adapter);
        if(swipe.getPullable()){
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        // Sets typeParam and the sort settings that sendRequest reads.
        configureSort(index);
        ((MyListViewItemNoMove) listView).addFooterView(new TalroTiaSingleRemarkView(view.getContext()));
    }

    public void removeMarketHKRank(List<String> list) {
        // The branches mirror requestMarketHKRank, so each list is unsubscribed with the call that
        // matches how it was subscribed.
        switch (type) {
            case 0:
                if (index == 4) {
                    QuoteRequests.removeMarketHKRankShortSell(list);
                } else {
                    QuoteRequests.removeMarketHKRankStock(list);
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

    public void requestMarketHKRank(List<String> list) {
        switch (type) {
            case 0:
                if (index == 4) {
                    QuoteRequests.requestMarketHKRankShortSell(list);
                } else {
                    QuoteRequests.requestMarketHKRankStock(list);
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

    @Override
    public void sendCurQuoteRequestTcp(List<String> list) {
        // The base class calls this hook to subscribe the given code list.
        requestMarketHKRank(list);
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> list) {
        removeMarketHKRank(list);
    }

    @Override
    public void sendRequest(boolean retry) {
        ((WatchlistAdapter2) adapter).setType(type);
        if (type == 0 && index == 4) {
            ((WatchlistAdapter2) adapter).setType(3);
        }
        // A retry only resets the adapter type and sends no new sort subscription.
        if (!retry) {
            sendSortRequest("6", sortType, sortField, sortOrder, 0, 20,
                    "", filter, "");
        }

    }

    @Override
    public void removeRequest() {
        // Removal is keyed by sortSeqNo and the current sortField; -1 then marks that no sort
        // subscription is active.
        RequestCommand.removeSortRequestTcp("6", sortSeqNo, this.sortField);
        sortSeqNo = -1;
        // The last subscribed codes are dropped through the per-type removal.
        removeMarketHKRank(lastCodes);
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The map is not read; the adapter redraws from resultMap.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> params) {
        // Common fields are set first, then the type-specific ones, using the same branches as
        // requestMarketHKRank.
        QuoteDataUtils.setReturnCodeData(code, quoteData, params);
        switch (type) {
            case 0:
                if (index == 4) {
                    QuoteDataUtils.setReturnCodeDataShortSell(code, quoteData, params);
                } else {
                    QuoteDataUtils.setReturnCodeDataHK(code, quoteData, params);
                }
                break;
            case 1:
                QuoteDataUtils.setReturnCodeDataWarrant(code, quoteData, params);
                break;
            case 2:
                QuoteDataUtils.setReturnCodeDataCbbc(code, quoteData, params);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The analytics screen is posted to mHandler and named by type: 0 stock, 1 warrant, 2
            // CBBC.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (getType(HKFenmeTroFragment.this) == 0) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Stock");
                    } else if (getType(HKFenmeTroFragment.this) == 1) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Warrant");
                    } else if (getType(HKFenmeTroFragment.this) == 2) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_CBBC");
                    }
                }
            });

        }
    }
}
