/*
 * Shows a sortable list of the stocks in one industry of the SH or SZ A-share market, chosen from
 * a spinner, with a bar of up/down counts for that industry above the list. onCreate reads the
 * "type" argument and fixes the exchange, rank code and request fragments, and onCreateView wires
 * the views and posts message 10086 to set up the sort header. Each sendRequest posts
 * sortRequestWhat, which rebuilds the spinner from the lists filled by structList, settles the
 * industry code, asks for the bar data and requests the sorted codes. A comma-separated code list
 * arriving as message 8575494 replaces codes, and quote batches reaching quoteListener update
 * resultMap and post message 2 to redraw. All UI changes go through mHandler.
 */
package app.market.industry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.QuoteADUIBar;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.marketquote.basefragments.SortableTitleFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.data.UpDownCount;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.format.CountWithNoTrvFormatter;
import app.url.UrlRequest2;
import app.quote.DataRequests;
import app.watchlist3.AShareListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.futures.cache.MarketDataCache;

public class AShareIndustryFragment extends SortableTitleFragment {

    /**
     * 0 selects SH in onCreate and any other value selects SZ, but structList and the header
     * switch act only on 0 and 1.
     */
    private int type;
    private String exchange;

    private String domain;
    private String rankCode;
    private View rootView;
    private AShareListAdapter adapter;

    // ADUI and industry
    private QuoteADUIBar quoteBar;
    private CustomSpinner industrySpinner;
    private String industryCode;
    private UpDownCount aduiData;
    /**
     * Posted by sendSortRequest, so the spinner rebuild and the industry requests all run in
     * _refreshUI on the handler.
     */
    final private int sortRequestWhat = 100056;
    /**
     * Parallel to industryNames: the name at index i belongs to the code at index i, and both are
     * refilled together by structList.
     */
    private List<String> industryCodes = new ArrayList<>();
    private List<String> industryNames = new ArrayList<>();
    /**
     * Index into industryCodes of the shown industry, or -1 when no industries are loaded.
     */
    private int selectedIndex = 0;
    /**
     * Passed as the refresh delay argument of every send4SortedCodes call.
     */
    private int refreshDelay = 2000;
    /**
     * Takes only quotes whose code is in the current codes list and already has an entry in
     * resultMap, so quotes for codes no longer listed are ignored. The shared dataChanged flag is
     * cleared before message 2 is posted, giving one redraw per batch that changed anything.
     */
    public RefreshContentLibFragment.RefreshCallback quoteListener =new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue dataQueue) {
            if (dataQueue.size() > 0) {
                for (QuoteStruct q : dataQueue.getQueue()) {
                    String code = q.getCode();
                    Map<String, Object> tempMap = q.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData resultData = resultMap.get(code);
                        if (resultData != null) {
                            setReturnData(code, resultData, tempMap);
                            dataChanged = true;
                        }
                    }
                }
            }
            if (dataChanged) {
                dataChanged = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] time) {
            // Refresh times are handed to the handler so the header text is set by _refreshUI.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
        }

        @Override
        public void errorResponse() {
        }

    };

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // codes is the list the adapter was built with, so resetting it makes the rows
                // redraw with the merged quote values.
                adapter.setList(codes);
                break;
            case 8575494:
                String result = (String) msg.obj;
                // Clearing and refilling keeps the same list instance that the adapter and the
                // quote listener read.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(result, ","));
                adapter.setList(codes);
                // An empty result gets no quote request, so the loading indicator is hidden here
                // or it would stay shown.
                if (0 == codes.size()) {
                    setLoadingVisibility(false);
                } else {
                    structureDataForSort(codes);
                    // A subset of the codes, worked out from the list view and the codes, goes to
                    // a new CodesThread, so quote fetching starts off the UI thread.
                    new QuoteListFragment.CodesThread(QuoteUtils.getTempListWithScreenCache(listView, codes, 50)).start();
                }
                break;
            // Moves the sort arrow to the column of sortField; a field missing from codeToId falls
            // back to column 0, and the previous index is kept so changeArrow can clear the old
            // arrow.
            case 10086:
                SubMenuFragment.topLayout.setVisibility(View.VISIBLE);
                resetArrow();
                previousSortIndex = currentSortIndex;
                if (codeToId.get(sortField) != null) {
                    currentSortIndex = codeToId.get(sortField);
                } else {
                    currentSortIndex = 0;
                }
                changeArrow(currentSortIndex, previousSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder2);
                SubMenuFragment.topLayout.setVisibility(View.VISIBLE);
                // Type 0 hides the sub menu and type 1 shows it, each with its own remark; any
                // other type leaves both unchanged.
                switch (type) {
                    case 0:
                        SubMenuFragment.subMenuLayout.setVisibility(View.GONE);
                        SubMenuFragment.rightTitle.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 1:
                        SubMenuFragment.subMenuLayout.setVisibility(View.VISIBLE);
                        SubMenuFragment.rightTitle.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        break;
                }
                BaseLibFragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
            case 7859631:
                // The header tip is followed by the refresh times formatted for this fragment's
                // exchange.
                String tip;
                if (type == 0) {
                    tip = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                } else {
                    tip = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                }
                tip = tip + QuoteUtils.getAllRefreshTime((String[]) msg.obj, exchange);
                SubMenuFragment.centerTitle.setText(tip);
                break;
            // Order matters: setIndustryCode resolves an empty code to the first industry, then
            // applySavedIndustry may replace it with a pending jump code, and only then do the bar
            // and list requests read industryCode. With codes [A,B,C] and a null code, A at index
            // 0 is chosen; a pending jump to C then gives C at index 2. A jump code not in the
            // list still replaces industryCode but leaves selectedIndex unchanged.
            case sortRequestWhat:
                String[] tempArray = new String[industryNames.size()];
                CustomSpinner.StringSpinnerAdapter indAdapter = new CustomSpinner.StringSpinnerAdapter(industryNames.toArray(tempArray));
                industrySpinner.setAdapter(indAdapter);
                setIndustryCode(industryCode);
                applySavedIndustry();
                quoteBar.setCode(industryCode);
                DataRequests.requestMarketIndustryADUI(new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> result) {
                        // Needs at least four entries: entry 2 holds comma-separated field ids and
                        // entry 3 the CSV values at the same positions. Only the value under id
                        // "160" is formatted into UpDownCount and shown; any exception, such as
                        // fewer values than ids, is printed and the bar keeps its previous state.
                        if (result.size() > 3) {
                            String[] tempCode = result.get(2).split(",");
                            try {
                                String[] tempValue = StringUtil.buildCsvArray(result.get(3));
                                for (int i = 0; i < tempCode.length; i++) {
                                    if ("160".equals(tempCode[i]) && !TextUtils.isEmpty(tempValue[i])) {
                                        quoteBar.setVisibility(View.VISIBLE);
                                        aduiData = (UpDownCount) CountWithNoTrvFormatter.getInstance().formatString(tempValue[i]);
                                        quoteBar.update(aduiData);
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, industryCode);
                // -1 from an empty industry list is mapped to 0 so the spinner gets a valid
                // position.
                industrySpinner.setSelection(selectedIndex > -1 ? selectedIndex : 0);
                // The sorted code list is requested for the resolved industry with the current
                // sort field and order.
                RequestCommand.send4SortedCodes(mHandler, domain, rankCode, industryCode, sortField, sortOrder2, 0, refreshDelay, "", "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arg = getArguments();
        if (arg != null) {
            type = arg.getInt("type");
            if (type == 0) {
                exchange = "SH";
                // The query fragment, rank code and code108 entry differ by exchange, while the
                // domain is computed the same way for both.
                textView = "&type=csistock" + RequestCommand.groupIdKey + "=" + "dl";
                rankCode = "15";
                code108 = new String[]{"78"};
                domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);

            } else {
                exchange = "SZ";
                textView = "&type=szstock" + RequestCommand.groupIdKey + "=" + "dl";
                rankCode = "17";
                code108 = new String[]{"79"};
                domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        initViews();
        // The header setup is posted rather than run inline, so it runs on the handler after the
        // view is returned.
        mHandler.sendEmptyMessage(10086);
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds pull-to-refresh, list, sortable titles, industry spinner and bar; the adapter shares
     * codes and resultMap with the quote listener.
     */
    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing makes the next message 2 end the pull animation.
                isRefreshing = true;
                // The argument is true only when SettingLibHelper.updateType is 1.
                performRequest( SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new AShareListAdapter(codes,resultMap,adapterListener);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change,R.id.changePer};
        fieldTitles = new String[]{"1","2", "34", "40","36", "37", "38", "43"};
        findTitleAndSetClick(rootView);
        industrySpinner = (CustomSpinner) rootView.findViewById(R.id.spinner);
        industrySpinner.setPopupWidth(CommonUtils.popupWidth);
        industrySpinner.setListViewPadding(CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding);
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // The index and code change before performRequest so the new request uses the
                // picked industry, and the list jumps back to its first row.
                selectedIndex = position;
                setIndustryCode(industryCodes.get(position));
                performRequest(false);
                listView.setSelection(0);
            }
        });
        quoteBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
    }

    /**
     * Three cases: no industries loaded gives index -1 and keeps the code as given; an empty code
     * picks the first industry at index 0; any other code takes its list position, which is -1 if
     * it is not in the list.
     */
    public void setIndustryCode(String code) {
        industryCode = code;
        if (industryCodes.isEmpty()) {
            selectedIndex = -1;
        } else if (TextUtils.isEmpty(industryCode)) {
            selectedIndex = 0;
            industryCode = industryCodes.get(0);
        } else {
            selectedIndex = industryCodes.indexOf(industryCode);
        }
    }

    @Override
    public void setReturnData(String code, QuoteData resultData, Map<String, Object> tempMap) {
        QuoteDataMapper.setReturnCodeData(code, resultData, tempMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When shown, a pending industry jump is applied to the spinner, and the screen name for
        // the exchange is reported through a posted runnable.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (applySavedIndustry()) {
                industrySpinner.setSelection(selectedIndex);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            StockViewHelper.setGAscreen("AShare_Industry_SH");
                            break;
                        case 1:
                            StockViewHelper.setGAscreen("AShare_Industry_SZ");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the fragment with its "type" argument, read back in onCreate.
     */
    public static AShareIndustryFragment newInstance(int type){
        AShareIndustryFragment fragment = new AShareIndustryFragment();
        Bundle bundle= new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restore the industry code if necessary
     */
    public final boolean applySavedIndustry() {
        // The global pending flag is cleared on first use whether or not the code is found, so a
        // jump is applied once. True only when the jump code is in industryCodes, with
        // selectedIndex set to its position.
        if (QuoteUtils.industryJumpPending) {
            QuoteUtils.industryJumpPending = false;
            industryCode = QuoteUtils.jumpIndustryCode;
            int size = industryCodes.size();
            for (int i = 0; i < size; i++) {
                if (industryCodes.get(i).equals(industryCode)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isScroll) {
        sendSortRequest();
    }

    /**
     * Posting defers the rebuild and both requests to the handler.
     */
    public void sendSortRequest() {
            mHandler.sendEmptyMessage(sortRequestWhat);
    }

    @Override
    public void sendCurCodesData(List<String> curCodes) {
        // Mode 0 asks for rank quotes and any other mode for expanded quotes; both deliver to
        // quoteListener.
        if(QuoteDataUtils.mode==0){
            DataRequests.requestMarketAShareRank(quoteListener, QuoteUtils.convertToString(curCodes));
        } else {
            DataRequests.requestAStockExpand(quoteListener, QuoteUtils.convertToString(curCodes));
        }
    }

    @Override
    public void structList() {
        super.structList();
        industryCodes.clear();
        industryNames.clear();
        if (type == 0) {
            industryCodes.addAll(MarketDataCache.getIndustryCodes(1));
            for (String code : industryCodes) {
                industryNames.add(MarketDataCache.getIndustryName(1, code, SettingLibHelper.globalLan));
            }
        } else if (type == 1) {
            industryCodes.addAll(MarketDataCache.getIndustryCodes(2));
            for (String code : industryCodes) {
                industryNames.add(MarketDataCache.getIndustryName(2, code, SettingLibHelper.globalLan));
            }
        }
    }

}
