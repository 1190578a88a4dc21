/*
 * Shows the constituents of one US market category as a list of codes sorted by a chosen field,
 * with their quotes. sendRequest gets the sorted codes in one of two ways: when not streaming it
 * asks for a one-time sorted list through mHandler, and when streaming it opens a TCP sort
 * subscription whose handle is kept in sortSeqNo, with -1 meaning there is none. A received code
 * string is split into codes and passed to the inherited sort and first-request steps. Quote
 * requests for the codes are sent and removed by sendCurQuoteRequestTcp and
 * removeCurQuoteRequestTcp, which also branch on isStreaming. The category is stored in the
 * arguments by newInstance and read back in onCreate.
 */
package app.market.constituent;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.UsMarketStatusHelper;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.url.UsEndpoint;
import watchlist.UsQuoteListAdapter;

public class UsConstituentFragment extends MultiSortableFragment {
    public View rootView;
    public String requestDomain;
    /**
     * Used only by the non-streaming sorted-code request; the streaming request passes its own
     * limit of 5000.
     */
    public int pageSize = 5000;
    /**
     * Stays empty unless arguments exist; Bundle.getString returns null when the key is absent, so
     * a category set without the key becomes null.
     */
    public String category = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_constituent, container, false);
        initRight(ConfigurationUtils.isUSQuoteTypeSs());
        chartEnabled = false;
        initViews();
        return createView(rootView);
    }
    
    private void initViews() {
        // fieldIds and fieldCodes are paired by index, so R.id.code shows field "1" and
        // R.id.changePer shows field "36".
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        fieldCodes = new String[]{"1", "4", "34", "40", "36"};
        // fieldTitles holds the five column codes plus three more that have no column view in this
        // layout.
        fieldTitles = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        findTitleAndSetClick(rootView, "36", true);
        // The DL quote-type flag picks which content key is put into the sort endpoint's domain.
        requestDomain = UsEndpoint.CommonSortUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey);
        initPullToRefresh(rootView);
        listView2 = rootView.findViewById(R.id.list);
        // The adapter is built on the inherited codes list, which later steps refill in place
        // rather than replace.
        adapter = new UsQuoteListAdapter(codes, resultMap);
        listView2.setAdapter(adapter);
        ((MyListViewItemNoMove) listView2).setSwipe(swipe);
        listView2.setOnScrollListener(this);
    }
    
    
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(codes);
                break;
            case 8575494: // sorted code list received
                String codeStr = (String) msg.obj;
                // Clearing and refilling keeps the same list instance that the adapter and the
                // sort structures use.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(codeStr, ","));
                adapter.setList(codes);
                // An empty result hides the loading view and ends any refresh, and no quote
                // requests are sent.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                } else {
                    // The sort lookup structures are built from the new codes before the first
                    // batch of quote data is requested.
                    structureDataForSort(codes);
                    sendFirstListData();
                }
                break;
            
            case 10086: // refresh the sort arrows
                resetArrow();
                // The old selection is saved before it is overwritten, so changeArrow gets both
                // the arrows to clear and the arrows to mark.
                previousSelectedIds = selectedIds;
                selectedIds = codeToIds.get(sortField);
                changeArrow(selectedIds, previousSelectedIds);
                sortPopup.setSortFieldOrder(sortField, sortOrder3);
                break;
            case 11113:
                UsMarketStatusHelper.handUSRemark(isStreaming);
                break;
        }
    }
    
    @Override
    public void sendCurQuoteRequestTcp(List<String> list) {
        // Without streaming, each call requests trade status and a one-time quote for the
        // comma-joined codes; with streaming, the codes are subscribed instead.
        if(!isStreaming) {
            UsMarketStatusHelper.sendTradeStatus(mHandler);
            DataRequests.requestUSStock(quoteListener, QuoteUtils.convertToString(list));
        } else {
            QuoteRequests.requestUSListStockCodeData(list);
        }
    }
    
    @Override
    public void removeCurQuoteRequestTcp(List<String> list) {
        super.removeCurQuoteRequestTcp(list);
        // Only streaming subscriptions need an explicit unsubscribe; one-time requests leave
        // nothing to remove.
        if(isStreaming) {
            QuoteRequests.removeUSListStockCodeData(list);
        }
    }
    
    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        UsMarketStatusHelper.setReturnCodeData(code,data ,map);
    }
    
    @Override
    public void sendRequest(boolean isRepeat) {
        if (isStreaming) {
            // A repeat call sends nothing while streaming, because the subscription pushes updates
            // itself. A first call drops the previous sort subscription, keyed by
            // previousSortField, and stores the new handle.
            if (!isRepeat) {
                QuoteRequests.requestUSTradeStatus();
                if(sortSeqNo!=-1){
                    RequestCommand.removeSortRequestTcp("20", sortSeqNo, previousSortField, true);
                }
                sortSeqNo = RequestCommand.sendSortRequestTcp("20", sortSeqNo, commandType,category, sortField, sortOrder3, 0, 5000, "", UsMarketStatusHelper.getFilters(), "", true);
            }
        } else {
            // Every call, repeat or not, fetches the sorted codes again, from row 0 to pageSize.
            RequestCommand.send4SortedCodes(mHandler, requestDomain, "20", category, sortField, sortOrder3, 0, pageSize, "", UsMarketStatusHelper.getFilters());
        }
    }
    
    /**
     * The category travels in the fragment arguments so that onCreate can read it back.
     */
    public static final UsConstituentFragment newInstance(String category) {
        UsConstituentFragment fragment = new UsConstituentFragment();
        Bundle b = new Bundle();
        b.putString("category", category);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void handleUI(HashMap<String, Object> result) {
        // Finishes loading the same way as message 2 and rebinds the current codes.
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        adapter.setList(codes);
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Removing first means the non-repeat sendRequest that follows opens a new streaming
        // subscription rather than a second one.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void removeRequest() {
        if(isStreaming){
            QuoteRequests.removeUSTradeStatus();
            QuoteRequests.removeUSListStockCodeData(visibleCodes);
            // Resetting sortSeqNo to -1 makes the next sendRequest skip removing a subscription
            // that is already gone.
            RequestCommand.removeSortRequestTcp("20", sortSeqNo,  sortField, true);
            sortSeqNo = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = this.getArguments();
        if(arg != null) {
          category = arg.getString("category");
        }
    }
}
