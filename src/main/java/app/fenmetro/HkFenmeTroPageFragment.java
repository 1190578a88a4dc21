/*
 * Shows the same ranked list as HkFenmeTroFragment, built on SimpleQuoteListFragment and driven
 * through TCP subscriptions. sendRequest starts a sort subscription with sendSortRequest, using
 * the category, field, order and filter taken from the arguments. The overridden
 * sendCurQuoteRequestTcp and removeCurQuoteRequestTcp receive code lists and route them by board
 * and index to the matching QuoteRequests subscribe or unsubscribe call. removeRequest cancels the
 * sort and the last quote subscriptions, and forceRefresh runs it before sending a new sort.
 * Message 2 and handleUI both redraw the adapter.
 */
package app.fenmetro;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.marketquote.basefragments.SimpleQuoteListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import app.quote.QuoteRequests;
import app.watchlist3.WatchlistAdapter2;

public class HkFenmeTroPageFragment extends SimpleQuoteListFragment {

    public View rootView;
    public int rankType;
    public int rankIndex;
    public final String ascendingFlag="A";
    public final String descendingFlag="D";
    /**
     * Sent as the sort order to sendSortRequest; always one of the two flags above.
     */
    public String sortOrder6 = descendingFlag;
    /**
     * Defaults match index 2, so an index outside 0 to 6 sorts by "235" descending.
     */
    public String sortField="235";
    public String rankCategory="1";
    /**
     * Empty means no filter; only indexes 0 and 1 set one.
     */
    public String filter="";

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; message 2 then also redraws the rows.
        super._refreshUI(msg);
        switch (msg.what) {
        case 2: // quote data updated
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both values stay 0, giving category "1" and sort index 0.
        if (args != null) {
            rankType=args.getInt("type");
            rankIndex=args.getInt("index");
        }
        // The same category mapping as HkFenmeTroFragment: board 0 gives "1", 1 gives "3", 2
        // gives "2".
        if (rankType == 0) {
            rankCategory="1";
        } else if (rankType == 1) {
            rankCategory="3";
        } else if (rankType == 2) {
            rankCategory="2";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, container, false);
        // Views are wired in onViewCreated, after this layout is returned.
        return createView(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before swipe.getPullable() below reads the pull-to-refresh layout.
        initPullToRefresh(view);
        StockViewHelper.initHeaderTitle(view);
        listView3 = (MyListViewItemNoMove) view.findViewById(R.id.list);
        // The adapter shares the codes list and resultMap, so notifyDataSetChanged shows values
        // written by setReturnData.
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache3);
        listView3.setAdapter(adapter);
        // The list is attached to the refresh layout only when it allows pulling.
        if (swipe.getPullable())
            setSwipeToListView(swipe);
        listView3.setOnScrollListener(this);
        // Sets typeParam, the sort field, the order and the filter, which sendRequest and
        // removeRequest read later.
        applySortType(rankIndex);
        // This footer keeps no reference here, so no state or time is set on it in this class.
        TalroTiaSingleRemarkView remarkView = new TalroTiaSingleRemarkView(view.getContext());
        ((MyListViewItemNoMove) listView3).addFooterView(remarkView);
    }

    /**
     * Same index mapping as HkFenmeTroFragment: indexes 0 and 1 use "36" in opposite orders with
     * opposite filters, 2 to 6 sort descending; other values keep the previous field and order.
     */
    private void applySortType(int index) {
        String paramType = RequestCommand.groupIdKey + "=rt";
        typeParam = paramType;
        filter = "";
        switch(index) {
            case 0:
                sortField="36";
                sortOrder6 = descendingFlag;
                filter = "36>0";
                break;
            case 1:
                sortField="36";
                sortOrder6 = ascendingFlag;
                filter = "36<0";
                break;
            case 2:
                sortField="235";
                sortOrder6 = descendingFlag;
                break;
            case 3:
                sortField="38";
                sortOrder6 = descendingFlag;
                break;
            case 4:
                sortField="78";
                sortOrder6 = descendingFlag;
                break;
            case 5:
                sortField="95";
                sortOrder6 = descendingFlag;
                break;
            case 6:
                sortField="96";
                sortOrder6 = descendingFlag;
                break;
            default:
                break;
        }
    }

    public static final HkFenmeTroPageFragment newInstance(int type, int index) {
        final HkFenmeTroPageFragment overseaRankingFragment = new HkFenmeTroPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", index);
        overseaRankingFragment.setArguments(bundle);
        return overseaRankingFragment;
    }

    @Override
    public void removeRequest() {
        // Cancels the sort subscription by its sequence number and the current sortField, then
        // marks none active with -1 before dropping the quote subscriptions for
        // lastRequestedCodes.
        RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField);
        sortSeqNo = -1;
        removeMarketHKRank(lastRequestedCodes);
    }

    @Override
    public void sendRequest(boolean refresh) {
        ((WatchlistAdapter2) adapter).setType(rankType);
        // The short-sell adapter type replaces the board type only for board 0, index 4.
        if (rankType == 0 && rankIndex == 4) {
            ((WatchlistAdapter2) adapter).setType(3); // for short sell use
        }
        // Only a non-refresh call starts a sort subscription; with refresh true, only the adapter
        // type is set.
        if (!refresh) {
            sendSortRequest("6", rankCategory, sortField, sortOrder6, 0, 20, "", filter, "");
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> codeList) {
        removeMarketHKRank(codeList);
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> codeList) {
        requestMarketHKRank(codeList);
    }

    /**
     * Uses the same board and index choice as requestMarketHKRank, so each list subscribed through
     * one branch is removed through the matching branch.
     */
    public void removeMarketHKRank(List<String> list) {
        if (rankType == 0) {
            if (rankIndex != 4) {
                QuoteRequests.removeMarketHKRankStock(list);
            } else {
                QuoteRequests.removeMarketHKRankShortSell(list);
            }
        } else if (rankType == 1) {
            QuoteRequests.removeMarketHKRankShortWar(list);
        } else if (rankType == 2) {
            QuoteRequests.removeMarketHKRankShortCbbc(list);
        }
    }

    public void requestMarketHKRank(List<String> list) {
        if (rankType == 0) {
            if (rankIndex != 4) {
                QuoteRequests.requestMarketHKRankStock(list);
            } else {
                QuoteRequests.requestMarketHKRankShortSell(list);
            }
        } else if (rankType == 1) {
            QuoteRequests.requestMarketHKRankWar(list);
        } else if (rankType == 2) {
            QuoteRequests.requestMarketHKRankCbbc(list);
        }
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
        // Common fields first, then the parser chosen by board and index, as in the subscribe
        // routing.
        QuoteDataUtils.setReturnCodeData(code, quoteData, map);
        if (rankType == 0) {
            if (rankIndex != 4) {
                QuoteDataUtils.setReturnCodeDataHK(code, quoteData, map);
            } else {
                QuoteDataUtils.setReturnCodeDataShortSell(code, quoteData, map);
            }
        } else if (rankType == 1) {
            QuoteDataUtils.setReturnCodeDataWarrant(code, quoteData, map);
        } else if (rankType == 2) {
            QuoteDataUtils.setReturnCodeDataCbbc(code, quoteData, map);
        }
    }

    @Override
    public void forceRefresh() {
        // The old sort and quote subscriptions are removed before a new non-refresh sort request,
        // so only one sort stays active.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The map is not read; the rows are redrawn from resultMap.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posted to mHandler so the screen name is reported after this callback; boards other
            // than 0, 1 and 2 report none.
            mHandler.post(new Runnable() {
                public void run() {
                    if (rankType == 0) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Stock");
                    } else if (rankType == 1) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Warrant");
                    } else if (rankType == 2) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_CBBC");
                    }
                }
            });
        }
    }
}
