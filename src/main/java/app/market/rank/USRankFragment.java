/*
 * Shows one U.S. ranking list on its own screen, chosen by the category and tab index passed to
 * newInstance. onCreate reads those arguments. onCreateView builds the list and calls
 * applySortFilters, which sets the sort field, order, filters, request group and HTTP domain
 * before any request goes out. In streaming mode (isStreaming), sendRequest opens a TCP sort
 * subscription whose sequence number is kept in sortSeqNo, and removeRequest tears it down;
 * otherwise the sorted codes are fetched over HTTP with mHandler given for the reply. _refreshUI
 * turns the code-list message into the codes list, and handleUI stops the loading indicator and
 * pull refresh and redraws.
 */
package app.market.rank;

import app.url.UsUrl;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import watchlist.UsQuoteListAdapter;

import app.market.global.UsMarketUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseStreamingQuoteFragment;

import app.quote2.QuoteData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 美股    排行榜Fragment
 */
public class USRankFragment extends BaseStreamingQuoteFragment {
    private LinearLayout noDataView;
    /**
     * category is passed as the market argument of the sort request in both modes; domain is read
     * only by the HTTP path in sendRequest.
     */
    private String category = "", domain;
    private final String ascValue = "A";
    private final String descValue = "D";
    private View rootView;
    private TransTextView timeRemarkView;
    /**
     * Defaults used until applySortFilters runs; a tab position other than 0, 1 or 2 keeps
     * whatever field and order were set before, while the filters are still cleared.
     */
    public String sortOrder = "D";
    public String sortField = "235";
    private String filters = "";
    /**
     * Tab position taken from the arguments; applySortFilters maps it to a sort setup.
     */
    private int index;
    private String tipText;

    /**
     * Maps the tab position to a sort. 0 gives field 36 descending limited to 36>0, 1 gives field
     * 36 ascending limited to 36<0, and 2 gives field 38 descending with the default filters.
     * typeParam and tipText follow the real-time flag: the rt group and realtime tip when it is
     * set, the dl group and dl15 tip otherwise.
     */
    private void applySortFilters(int position) {
        // Cleared first so a position outside 0 to 2 sends no filters left from an earlier call.
        filters = "";
        boolean isRefreshMode = ConfigurationUtils.isUSQuoteTypeRT();

        switch (position) {
            case 0:
                sortField = "36";
                sortOrder = descValue;
                filters = UsMarketUtils.getFilters("36>0");
                break;
            case 1:
                sortField = "36";
                sortOrder = ascValue;
                filters = UsMarketUtils.getFilters("36<0");
                break;
            case 2:
                sortField = "38";
                sortOrder = descValue;
                filters = UsMarketUtils.getFilters();
                break;
        }

        if (isRefreshMode) {
            typeParam = RequestCommand.groupIdKey + "=rt";
            tipText = CommonUtils.getString(R.string.com_talrotia_tip_realtime);
        } else {
            typeParam = RequestCommand.groupIdKey + "=dl";
            tipText = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
        }

        // The DL content key is used when the delayed quote type is set, otherwise the normal
        // content key; this test uses the DL flag, while typeParam above uses the RT flag.
        domain = UsUrl.CommonSortUs.INSTANCE.getReplacedDomain(
                ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey
        );
    }

    private void initViews() {
        StockViewHelper.initHeaderTitle(rootView);
        noDataView = rootView.findViewById(R.id.nodata);
        initPullToRefresh(rootView);
        listView = rootView.findViewById(R.id.list);
        // The adapter is built on the same codes list and resultMap that the handlers fill, so
        // later changes show once setList or notifyDataSetChanged is called.
        adapter = new UsQuoteListAdapter(codes, resultMap);
        // The footer holds the time remark that _refreshUI fills when message 11113 arrives.
        View footerView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_time_remark, null);
        timeRemarkView = footerView.findViewById(com.qualevik.fidosdklib.R.id.time);
        ((MyListViewItemNoMove) listView).addFooterView(footerView);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        // Must run before the first sendRequest, since both request paths read sortField,
        // sortOrder, filters and domain set here.
        applySortFilters(index);
        View remarkLayout = footerView.findViewById(R.id.talrotia_remark);
        if (remarkLayout != null)
            remarkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The values go into the fragment arguments so onCreate can read them back, including when the
     * system recreates the fragment.
     */
    public static final USRankFragment newInstance(String category, int index) {
        USRankFragment financeFragment = new USRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putInt("index", index);
        financeFragment.setArguments(bundle);
        return financeFragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Stops the loading indicator and any running pull refresh, then rebinds the current
            // codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(codes);
                break;
            // A comma-separated code list; when it is empty, loading and any pull refresh stop and
            // no quotes are requested.
            case 8575494:
                String returnCode = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(returnCode, ","));
                adapter.setList(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                } else {
                    // Every code gets a fresh QuoteData entry before the first list data is sent
                    // for.
                    structureDataForSort(codes);
                    sendFirstListData();
                }
                break;
            case 11113:
                String timeLabel = CommonUtils.getString(
                        ConfigurationUtils.isUSQuoteTypeRT()
                                ? R.string.com_talrotia_tip_last_update
                                : R.string.com_talrotia_tip_dl15
                );
                // In streaming mode only the market status is shown; otherwise the text joins the
                // label (the last-update tip when real-time, else the dl15 tip), the status, a
                // space and lastUpdateTime.
                if (isStreaming) {
                    timeRemarkView.setText(UsMarketUtils.getUsStatus(UsMarketUtils.usStatusKey));
                } else {
                    timeRemarkView.setText(
                            timeLabel
                                    + UsMarketUtils.getUsStatus(UsMarketUtils.usStatusKey)
                                    + " "
                                    + UsMarketUtils.lastUpdateTime
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void forceRefresh() {
        // The old subscription is dropped before a new one is sent, so the earlier sort sequence
        // is cancelled; passing false makes the streaming branch actually resend.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        // Posted to mHandler so the adapter is notified on that handler's thread instead of the
        // caller's.
        mHandler.post(adapter::notifyDataSetChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            index = args.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> codes) {
        // Only streaming mode holds per-code subscriptions to remove; in polling mode this does
        // nothing.
        if (isStreaming) {
            QuoteRequests.removeUSListStockCodeData(codes);
        }
    }

    @Override
    public void removeRequest() {
        if (isStreaming) {
            QuoteRequests.removeUSTradeStatus();
            QuoteRequests.removeUSListStockCodeData(currentCodes);
            // The sort request is cancelled by sortSeqNo and the current sortField, so this has to
            // run while sortField still holds the value it was opened with; -1 then marks that no
            // sort subscription is open.
            RequestCommand.removeSortRequestTcp("22", sortSeqNo, sortField, true);
            sortSeqNo = -1;
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> codes) {
        if (isStreaming) {
            QuoteRequests.requestUSListStockCodeData(codes);
        } else {
            // Polling path: each call asks for the trade status through mHandler and for a one-off
            // quote fetch of the codes joined into one string, answered through quoteDataListener.
            UsMarketUtils.sendTradeStatus(mHandler);
            DataRequests.requestUSStock(quoteDataListener, QuoteUtils.convertToString(codes));
        }
    }

    @Override
    public void sendRequest(boolean fromRefresh) {
        if (isStreaming) {
            // A refresh sends nothing in streaming mode; otherwise the returned sequence number
            // replaces sortSeqNo so removeRequest can cancel this subscription.
            if (!fromRefresh) {
                sortSeqNo = RequestCommand.sendSortRequestTcp(
                        "22",
                        sortSeqNo,
                        commandType,
                        category,
                        sortField,
                        sortOrder,
                        0,
                        20,
                        "",
                        filters,
                        "",
                        true
                );
                QuoteRequests.requestUSTradeStatus();
            }
        } else {
            // Polling mode fetches again on every call, refresh or not, with mHandler passed for
            // the reply.
            RequestCommand.send4SortedCodes(
                    mHandler,
                    domain,
                    "22",
                    category,
                    sortField,
                    sortOrder,
                    0,
                    20,
                    "",
                    filters
            );
        }
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> quoteMap) {
        // Merges a pushed field map into the code's QuoteData through the shared U.S. helper.
        UsMarketUtils.setReturnCodeData(code, data, quoteMap);
    }
}
