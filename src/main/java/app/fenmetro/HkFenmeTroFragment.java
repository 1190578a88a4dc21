/*
 * Shows a ranked list of quotes for one board, chosen by the "type" argument, sorted by a column
 * chosen by the "index" argument. sendRequest asks RequestCommand.send4SortedCodes for a sorted
 * code list. _refreshUI receives that list as message 8575494, puts it into the shared codes list,
 * then shows either the list or the no-data view. Quote fields for those codes arrive through
 * quoteCallback from the DataRequests calls in sendCurCodesData. The callback parses them into
 * resultMap and posts message 2 to redraw. Refresh times arrive as message 7859631 and go to the
 * footer remark view.
 */
package app.fenmetro;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import app.watchlist3.WatchlistAdapter2;

public class HkFenmeTroFragment extends QuoteListFragment {

    public TalroTiaSingleRemarkView remarkView ;
    public WatchlistAdapter2 adapter;
    public View rootView;
    public LinearLayout noDataView;
    /**
     * Board taken from the "type" argument. Only 0, 1 and 2 are handled; any other value keeps
     * rankCategory "1", gets only the common parse in setReturnData, and sends no quote request
     * when QuoteDataUtils.mode is not 0.
     */
    public int rankType;
    /**
     * Sort column index (0 to 6) read in applySortType; with rankType 0, index 4 also selects the
     * short-sell adapter type, parser and request.
     */
    public int rankIndex;
    public String baseUrl;
    private String pageTitle;
    public final String ascendingFlag="A";
    public final String descendingFlag="D";
    /**
     * Sent as the sort order; always one of the two flags above.
     */
    public String sortOrder5 = descendingFlag;
    /**
     * Defaults match index 2, so an index outside 0 to 6 sorts by "235" descending with no filter.
     */
    public String sortField="235";
    public String rankCategory="1";
    /**
     * An empty string sends no filter; only indexes 0 and 1 set one.
     */
    public String filter="";

    /**
     * Built in the constructor so it exists before any DataRequests call passes it.
     */
    public RefreshContentLibFragment.RefreshCallback quoteCallback;

    public HkFenmeTroFragment(){
        quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // An update is applied only when its code is non-empty, is in the current codes
                // list and already has a QuoteData in resultMap. Codes replaced by a newer sort
                // result are therefore ignored.
                if (queue.size() > 0) {
                    String code;
                    for (QuoteStruct quoteStruct : queue.getQueue()) {
                        code = quoteStruct.getCode();
                        Map<String, Object> map = quoteStruct.getFieldValueMap();
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            QuoteData quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, map);
                                pendingUpdate = true;
                            }
                        }
                    }
                }
                // The flag is cleared before posting, so a batch with several matching codes posts
                // message 2 only once; a batch with no match posts nothing unless the flag was
                // already set.
                if (pendingUpdate) {
                    pendingUpdate = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void handleTime(String[] arr) {
                // The time strings travel as the message object and are formatted in _refreshUI
                // for the remark view.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, arr));
            }

            @Override
            public void errorResponse() {
                // Message 2 is posted on error too, so the loading indicator and any running
                // pull-to-refresh still end.
                mHandler.sendEmptyMessage(2);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments rankType and rankIndex stay 0, which gives category "1" and sort index
        // 0.
        Bundle args = getArguments();
        if (args != null) {
            rankType=args.getInt("type");
            rankIndex=args.getInt("index");
        }
        // Board 0 maps to category "1", board 1 to "3" and board 2 to "2"; this value is sent with
        // every sort request.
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
        // initViews looks everything up in rootView, so it must run after the inflate.
        initViews(inflater.getContext());
        return createView(rootView);
    }

    private void initViews(Context ctx) {
        StockViewHelper.initHeaderTitle(rootView);
        noDataView = rootView.findViewById(R.id.nodata);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing makes the next message 2, or an empty sort result, call
                // refreshFinish. performRequest gets true only when SettingLibHelper.updateType is
                // 1.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The adapter is built on the fragment's own codes list and resultMap, so changes made in
        // _refreshUI and quoteCallback show after setList.
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        remarkView = new TalroTiaSingleRemarkView(ctx);
        // The footer shows state SS when ConfigurationUtils.isHkQuoteTypeSs() is true, otherwise
        // RT.
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
        ((MyListViewItemNoMove)listView).addFooterView(remarkView);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);

        listView.setOnScrollListener(this);
        // Kept hidden until a non-empty sort result arrives.
        listView.setVisibility(View.GONE);
        // sendRequest reads baseUrl, sortField, sortOrder5 and filter set here; a request made
        // before this call would use the defaults and a null baseUrl.
        applySortType(rankIndex);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
        case 8575494: // sorted code list received
            String receive = (String) msg.obj;
            codes.clear();
            // The object is a comma-separated string, for example "A,B" gives [A, B]; the old
            // codes are cleared first so stale entries never mix with the new order.
            codes.addAll(QuoteUtils.convertStringToList(receive, ","));
            adapter.setList(codes);
            // An empty result shows the no-data view and ends loading and pull-to-refresh without
            // starting any quote request.
            if (codes.size() == 0) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                setLoadingVisibility(false);
                if(isRefreshing){
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                structureDataForSort(codes);
                // Quotes are fetched on a CodesThread for the list that
                // QuoteUtils.getTempListWithScreenCache builds from the list view and the codes.
                new CodesThread(QuoteUtils.getTempListWithScreenCache(listView, codes)).start();
            }
            break;
        case 2: // quote data updated
            setLoadingVisibility(false);
            if(isRefreshing){
                isRefreshing = false;
                swipe.refreshFinish(0);
            }
            // Setting the same list again makes the adapter redraw with the values just written
            // into resultMap.
            adapter.setList(codes);
            break;
        case 7859631: // refresh time received
            if (remarkView != null)
                remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
            break;
        default:
            break;
        }
    }

    /**
     * Indexes 0 and 1 both sort by "36", descending and ascending, with opposite filters; 2 to 6
     * sort descending by "235", "38", "78", "95" and "96" with no filter. Any other index keeps
     * the previous field and order.
     */
    private void applySortType(int index){
        // Cleared first so that only indexes 0 and 1 carry a filter.
        filter = "";
        switch(index) {
            case 0:
                sortField="36";
                sortOrder5 = descendingFlag;
                filter = "36>0";
                break;
            case 1:
                sortField="36";
                sortOrder5 = ascendingFlag;
                filter = "36<0";
                break;
            case 2:
                sortField="235";
                sortOrder5 = descendingFlag;
                break;
            case 3:
                sortField="38";
                sortOrder5 = descendingFlag;
                break;
            case 4:
                sortField="78";
                sortOrder5 = descendingFlag;
                break;
            case 5:
                sortField="95";
                sortOrder5 = descendingFlag;
                break;
            case 6:
                sortField="96";
                sortOrder5 = descendingFlag;
                break;
            default:
                break;
        }
        String paramType = RequestCommand.groupIdKey + "=rt";
        pageTitle = paramType;
        // The URL does not depend on the index; it comes from the CommonSort domain replacement
        // applied to RequestCommand.contentKey.
        baseUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
    }

    /**
     * Passes type and index as arguments, which onCreate reads back.
     */
    public static final HkFenmeTroFragment newInstance(int type, int index) {
        HkFenmeTroFragment overseaRankingFragment = new HkFenmeTroFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", index);
        overseaRankingFragment.setArguments(bundle);
        return overseaRankingFragment;
    }

    @Override
    public void sendRequest(boolean refresh) {
        // The adapter type is reset from the board on every request, before the short-sell
        // override.
        adapter.setType(rankType);
        if (rankType == 0 && rankIndex == 4) {
            adapter.setType(3); // for short sell use
        }
        // Every request uses the fixed arguments "6", 0 and 20 and an empty string, plus the
        // category, field, order and filter chosen from the arguments.
        RequestCommand.send4SortedCodes(mHandler, baseUrl, "6",
                rankCategory, sortField, sortOrder5, 0, 20, "", filter);
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
        // Common fields are parsed first, then the board-specific fields; the branches match those
        // in sendCurCodesData.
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
    public void sendCurCodesData(List<String> list) {
        // When QuoteDataUtils.mode is 0, every board uses the single collapse request; otherwise
        // the request follows the board and index, with codes joined by
        // QuoteUtils.convertToString.
        if (QuoteDataUtils.mode == 0) {
            DataRequests.requestMarketHKStockCollapse(quoteCallback, QuoteUtils.convertToString(list));
        } else {
            if (rankType == 0) {
                if (rankIndex != 4) {
                    DataRequests.requestFenmeTroHKStock(quoteCallback, QuoteUtils.convertToString(list));
                } else {
                    DataRequests.requestFenmeTroShortSell(quoteCallback, QuoteUtils.convertToString(list));
                }
            } else if (rankType == 1) {
                DataRequests.requestFenmeTroWarrant(quoteCallback, QuoteUtils.convertToString(list));
            } else if (rankType == 2) {
                DataRequests.requestFenmeTroCbbc(quoteCallback, QuoteUtils.convertToString(list));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posted to mHandler so the screen name is reported after this callback returns;
            // boards other than 0, 1 and 2 report none.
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
