/*
 * Shows one ranking tab as a list of quote codes that are sorted and filtered on the server,
 * refreshed by polling requests. onCreate reads type and index from the arguments. initViews
 * builds the list and then calls configureSort(index), which sets the url, sort field, order and
 * filter that sendRequest passes to RequestCommand.send4SortedCodes. _refreshUI receives the
 * sorted codes as one comma-joined string, refills the shared codes list and starts a
 * CodesRefreshThread. sendCurCodesData picks a quote request by mode, type and index, and callback
 * merges each reply into resultMap through setReturnData before posting message 2 to redraw.
 */
package app.market.rank;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.url.UrlRequest2;
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.url.UrlRequest;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.quote2.QuoteData;
import watchlist.WatchlistAdapter2;

import java.util.List;
import java.util.Map;

public class FenmeTroFragment2 extends BaseQuoteListFragment {
    private View rootView;
    private WatchlistAdapter2 adapter;
    private LinearLayout noDataView;
    private TalroTiaSingleRemarkView remarkView;

    /**
     * Any value other than 0, 1 or 2 leaves sortType at "1" and makes the type switches in
     * sendCurCodesData (outside mode 0) and setReturnData do nothing.
     */
    private int type; //0:股票，1：认股证,2:牛熊证
    /**
     * The tab index given to configureSort; together with type 0, index 4 switches to the
     * short-sell request, parser and adapter type 3.
     */
    private int index;
    private final String sortAscending = "A";
    private final String sortDescending = "D";

    /**
     * These defaults stay in force only when configureSort gets a tag outside 0 to 6.
     */
    public String sortOrder = sortDescending; //A:升序(小到大) D:降序 (大到小)
    public String sortField = "235";

    private String url;
    /**
     * Set in onCreate from type, and the numbering differs: type 1 gives "3", type 2 gives "2".
     */
    private String sortType = "1"; // 1:股票 2:牛熊证  3/轮证

    /**
     * Empty means no filter; only tabs 0 and 1 set one.
     */
    private String filter = "";

    /**
     * Static accessor used by the Runnable in setUserVisibleHint.
     */
    static int getType(FenmeTroFragment2 fragment) {
        return fragment.type;
    }

    // Maps the ranking tab index to the sort field, order and filter
    private void configureSort(int tag) {
        // Reset first, so a filter left by tab 0 or 1 does not carry over to tabs 2 to 6, which
        // set none.
        filter = "";
        switch (tag) {
            case 0:
                sortField = "36";
                sortOrder = sortDescending;
                // Tabs 0 and 1 sort the same field in opposite directions and keep only one sign;
                // for example, tag 1 gives field "36", order "A" and filter "36<0".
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
        // Runs for every tag, including unknown ones, so url is always set before sendRequest
        // hands it to send4SortedCodes.
        lastKey = RequestCommand.groupIdKey + "=rt";
        url = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
    }

    /**
     * Type and index go through the arguments Bundle, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static final FenmeTroFragment2 newInstance(int type, int index) {
        FenmeTroFragment2 fragment = new FenmeTroFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void _refreshUI(final Message msg) {
        // Runs on mHandler, and msg.what selects the step.
        switch (msg.what) {
            case 7859631: // refresh time update
                if (remarkView != null) {
                    // msg.obj is the String[] that callback.handleTime wraps in this message.
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
                }
                break;
            case 2: // update content view
                setLoadingVisibility(false);
                // The swipe spinner is finished only when a pull started this round.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // Rebinds the list after callback has written new values into resultMap.
                adapter.setList(codes);
                break;
            case 8575494: // sorted codes received
                String groupCode = (String) msg.obj;
                // Clear and addAll keep the same list instance that the adapter was built with.
                codes.clear();
                List<String> sortCodes = QuoteUtils.convertStringToList(groupCode, ",");
                codes.addAll(sortCodes);
                adapter.setList(codes);
                // With no codes, this branch starts no quote request, so the loading view and
                // swipe are ended here.
                if(codes.size() == 0){
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                }else{
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    structureDataForSort(codes);
                    // Fetches quotes for a list built by QuoteUtils from the list view and codes,
                    // not necessarily for every code.
                    new CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(listView, codes)).start();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, type and index stay 0, which is the stock list on tab 0.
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
        // The layout is inflated and wired before createView wraps the root view.
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, container, false);
        initViews(inflater.getContext());
        return createView(rootView);
    }

    private void initViews(final Context context) {
        StockViewHelper.initHeaderTitle(rootView);
        noDataView = rootView.findViewById(R.id.nodata);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets _refreshUI finish the spinner when data or an empty result
                // arrives.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = rootView.findViewById(R.id.list);
        // The adapter shares codes, resultMap and imageCache with the fragment, so it shows
        // whatever they hold on the next setList.
        adapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        remarkView = new TalroTiaSingleRemarkView(context);
        // The footer is in SS or RT state, chosen by ConfigurationUtils.isHkQuoteTypeSs().
        remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
        ((MyListViewItemNoMove)listView).addFooterView(remarkView);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        // The list stays hidden until a non-empty sorted result shows it.
        listView.setVisibility(View.GONE);
        // Runs last in view setup; sendRequest depends on the url and sort fields it sets.
        configureSort(index);
    }

    @Override
    public void sendCurCodesData(List<String> codeListCur) {
        // Mode 0 uses one collapse request for every type; other modes pick by type, and type 0
        // with index 4 uses the short-sell request.
        if (QuoteDataUtils.mode == 0) {
            DataRequests.requestMarketHKStockCollapse(callback, QuoteUtils.convertToString(codeListCur));
        } else {
            switch (type) {
                case 0:
                    if (index == 4) {
                        DataRequests.requestFenmeTroShortSell(callback, QuoteUtils.convertToString(codeListCur));
                    } else {
                        DataRequests.requestFenmeTroHKStock(callback, QuoteUtils.convertToString(codeListCur));
                    }
                    break;
                case 1:
                    DataRequests.requestFenmeTroWarrant(callback, QuoteUtils.convertToString(codeListCur));
                    break;
                case 2:
                    DataRequests.requestFenmeTroCbbc(callback, QuoteUtils.convertToString(codeListCur));
                    break;
            }
        }
    }

    @Override
    public void sendRequest(boolean retry) {
        // Set before the sorted-code request so rows match the data kind; type 0 on tab 4 is
        // overridden to 3 for short-sell rows.
        adapter.setType(type);
        if (type == 0 && index == 4) {
            adapter.setType(3);
        }
        // The retry flag is ignored here, so every call requests the sorted codes again with the
        // current sort settings.
        RequestCommand.send4SortedCodes(mHandler, url, "6", sortType, sortField, sortOrder, 0, 20,
                "", filter);
    }

    RefreshContentLibFragment.RefreshCallback callback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // Only codes still in the list that already have a QuoteData in resultMap are updated;
            // other structs are skipped.
            if (quoteQueue.size() > 0) {
                for (QuoteStruct struct : quoteQueue.getQueue()) {
                    String code = struct.getCode();
                    Map<String, Object> resultMapTemp = struct.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);
                        if (quoteData != null) {
                            setReturnData(code, quoteData, resultMapTemp);
                            needRefresh = true;
                        }
                    }
                }
            }
            // needRefresh is cleared before posting, so a batch with updates posts a single
            // message 2.
            if (needRefresh) {
                needRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] times) {
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
        }

        @Override
        public void errorResponse() {
            // Message 2 is posted on error too, so the loading view and swipe spinner are still
            // ended.
            mHandler.sendEmptyMessage(2);
        }
    };

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> params) {
        // Common fields are set first, then the type-specific ones; the branches mirror
        // sendCurCodesData so each reply is parsed like its request.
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
            // The analytics screen name is set in a Runnable posted to mHandler, chosen by type: 0
            // stock, 1 warrant, 2 CBBC.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (getType(FenmeTroFragment2.this) == 0) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Stock");
                    } else if (getType(FenmeTroFragment2.this) == 1) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_Warrant");
                    } else if (getType(FenmeTroFragment2.this) == 2) {
                        StockViewHelper.setGAscreen("HKStock_Ranking_CBBC");
                    }
                }
            });

        }
    }

}
