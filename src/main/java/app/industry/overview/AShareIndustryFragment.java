/*
 * Shows a sortable quote list of the stocks in one industry, for market type 0 ("SH") or any other
 * type ("SZ"), with an industry spinner and an up/down count bar. onCreate reads the type and sets
 * the per-market request parameters. onCreateView builds the views and posts message 10086, which
 * sets up the sort arrows and the shared bottom bar. sendRequest posts sortMessageWhat; its
 * handler fills the spinner, settles industryCode, loads the bar counts and asks for the sorted
 * codes. Case 8575494 then stores the codes and starts a refresh thread, and quoteCallback merges
 * the quote fields into resultMap and posts message 2 to redraw.
 */
package app.industry.overview;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.url.UrlRequest2;
import app.futures.cache.MarketDataCache;
import app.futures.data.UpDownCount;
import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.url.UrlRequest;
import app.quote2.QuoteData;
import app.watchlist3.AShareListAdapter;
import app.format.CountWithNoTrvFormatter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.QuoteADUIBar;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.mq.basefragments.SortArrowFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareIndustryFragment extends SortArrowFragment {
    private int marketType;
    private String requestDomain;
    private String requestType;
    private String industryCode;
    /**
     * Message code posted by sendSortRequest and handled in _refreshUI, so the spinner, bar and
     * sort request all run on the handler's thread.
     */
    private final int sortMessageWhat = 100056;
    private AShareListAdapter listAdapter;
    private CustomSpinner industrySpinner;
    /**
     * industryCodes and industryNames are parallel lists rebuilt by structList: entry i of one
     * belongs to entry i of the other, and selectedIndex indexes both as well as the spinner.
     */
    private List<String> industryCodes = new ArrayList<>();
    private List<String> industryNames = new ArrayList<>();
    /**
     * Becomes -1 when setIndustryCode finds no industries or an unknown code; the spinner call at
     * the end of the sort case clamps that to 0.
     */
    private int selectedIndex = 0;
    /**
     * Passed unchanged as the interval argument of every send4SortedCodes call.
     */
    private int refreshInterval = 2000;
    private QuoteADUIBar industryBar;
    private UpDownCount industryInfo;
    private View rootView;
    private String marketName;

    /**
     * onCreate reads the value stored under "type": 0 selects the SH settings and any other value
     * selects SZ.
     */
    public static AShareIndustryFragment newInstance(int type) {
        AShareIndustryFragment f = new AShareIndustryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            marketType = bundle.getInt("type");
            // Type 0 uses request type "15" and code108 "78", while the else branch uses "17" and
            // "79"; both branches take the domain replaced with RequestCommand.contentDlKey.
            if (marketType == 0) {
                marketName = "SH";
                typeParamA = "&type=csistock" + RequestCommand.contentKey + "=dl";
                requestType = "15";
                code108 = new String[]{"78"};
                requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
            } else {
                marketName = "SZ";
                typeParamA = "&type=szstock" + RequestCommand.contentKey + "=dl";
                requestType = "17";
                code108 = new String[]{"79"};
                requestDomain =UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, null);
        initViews();
        // Posting 10086 instead of calling the setup directly lets the arrow and bottom-bar work
        // run through _refreshUI after initViews has assigned the views.
        mHandler.sendEmptyMessage(10086);
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Setting isRefreshing first lets case 2 or an empty code list in case 8575494 end the
        // pull animation with refreshFinish; the request gets true only when
        // SettingLibHelper.updateType is 1.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The adapter is built on the fragment's own codes list and resultMap, so setList(codes)
        // after codes is changed redraws with the latest merged quotes.
        listAdapter = new AShareListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(listAdapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        // findTitleAndSetClick attaches the sort clicks to these five header views; sortFieldNames
        // lists the eight sort field ids.
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        findTitleAndSetClick(rootView);
        industrySpinner = rootView.findViewById(R.id.spinner);
        industrySpinner.setPopupWidth(getResources().getDisplayMetrics().widthPixels);
        industrySpinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        // A pick records the position, resolves the code through setIndustryCode, requests again
        // without the loading flag and scrolls back to the top.
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                setIndustryCode(industryCodes.get(position));
                performRequest(false);
                listView.setSelection(0);
            }
        });
        industryBar = rootView.findViewById(R.id.bar_ll);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // previousSortIndex keeps the old arrow so changeArrow can clear it; a sortField
            // missing from fieldIndexMap falls back to index 0. The remark text and the side
            // layout depend on the market: hidden for 0, shown for 1, and left alone for any other
            // type.
            case 10086:
                TabbedSubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
                resetArrow();
                previousSortIndex = sortIndex;
                if (fieldIndexMap.get(sortField) != null) {
                    sortIndex = fieldIndexMap.get(sortField);
                } else {
                    sortIndex = 0;
                }
                changeArrow(sortIndex, previousSortIndex);
                sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
                TabbedSubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
                switch (marketType) {
                    case 0:
                        TabbedSubMenuFragment.sideLayout.setVisibility(View.GONE);
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 1:
                        TabbedSubMenuFragment.sideLayout.setVisibility(View.VISIBLE);
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        break;
                }
                // getParentFragment is null when this fragment is not nested, and then the
                // parent's refresh view is left as it is.
                BaseLibFragment parentFragment = (BaseFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                }
                break;
            // Posted by quoteCallback once a batch has changed at least one entry: it hides the
            // loading view, ends any pull refresh and redraws the list.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                listAdapter.setList(codes);
                break;
            // setIndustryCode re-resolves selectedIndex from the current code. For example, codes
            // [A, B] and a null code give index 0 and code A. applyPendingIndustry runs next, so a
            // code chosen on another screen wins before the bar and both requests read
            // industryCode.
            case sortMessageWhat:
                String[] nameArray = new String[industryNames.size()];
                CustomSpinner.StringSpinnerAdapter sp = new CustomSpinner.StringSpinnerAdapter(industryNames.toArray(nameArray));
                industrySpinner.setAdapter(sp);
                setIndustryCode(industryCode);
                applyPendingIndustry();
                industryBar.setCode(industryCode);
                // Row 2 of the result holds comma-separated field ids and row 3 holds CSV values
                // in the same positions. The value at the position whose id is "160" is parsed
                // into an UpDownCount and shown in the bar; for example, "1,160" with "x,y" parses
                // y. Any exception is logged and leaves the bar as it was.
                DataRequests.requestMarketIndustryADUI(new Response.Listener<List<String>>(){

                    @Override
                    public void onResponse(List<String> result) {
                        if (result.size() > 3) {
                            String[] indexes = result.get(2).split(",");
                            String[] values;
                            try {
                                values = StringUtil.buildCsvArray(result.get(3));
                                for (int i = 0; i < indexes.length; i++) {
                                    if ("160".equals(indexes[i]) && !TextUtils.isEmpty(values[i])) {
                                        industryBar.setVisibility(View.VISIBLE);
                                        industryInfo = (UpDownCount) CountWithNoTrvFormatter.getInstance().formatString(values[i]);
                                        industryBar.update(industryInfo);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }, industryCode);
                // selectedIndex can be -1 here (no industries, or a code not in the list), so it
                // is clamped to 0 for the spinner.
                industrySpinner.setSelection(selectedIndex >= 0 ? selectedIndex : 0);
                RequestCommand.send4SortedCodes(mHandler, requestDomain, requestType, industryCode, sortField, sortOrder, 0, refreshInterval, "", "");
                break;

            // msg.obj is a comma-separated code string that replaces codes. An empty list only
            // stops the loading and refresh views and returns before any quote request. Otherwise
            // structureDataForSort prepares the entries and the refresh thread receives the subset
            // that getTempListWithScreenCache picks from the list view, with 50 as its count
            // argument.
            case 8575494:
                String aRic = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(aRic, ","));
                listAdapter.setList(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    return;
                }
                structureDataForSort(codes);
                new BaseQuoteListFragment.CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(listView, codes, 50)).start();
                break;
            // Posted by quoteCallback.handleTime: the tip string is prefixed to the refresh times
            // formatted for marketName.
            case 7859631:
                String time = marketType == 0 ? (CommonUtils.getString(R.string.com_talrotia_tip_dl15)) : (CommonUtils.getString(R.string.com_talrotia_tip_dl15));
                String[] times = (String[]) msg.obj;
                TabbedSubMenuFragment.leftText.setText(time + QuoteUtils.getAllRefreshTime(times, marketName));
                break;
        }
    }

    @Override
    public void sendRequest(boolean showLoading) {
        sendSortRequest();
    }

    @Override
    public void sendCurCodesData(List<String> tempList) {
        // QuoteDataUtils.mode 0 uses the rank request and any other mode uses the expand request;
        // both send the codes joined into one string and answer through quoteCallback.
        if (QuoteDataUtils.mode == 0) {
            final StringBuilder codeStr = new StringBuilder(QuoteUtils.convertToString(tempList));
            DataRequests.requestMarketAShareRank(quoteCallback, codeStr.toString());
        } else {
            final StringBuilder codeStr = new StringBuilder(QuoteUtils.convertToString(tempList));
            DataRequests.requestAStockExpand(quoteCallback, codeStr.toString());
        }

    }

    public void sendSortRequest() {
        mHandler.sendEmptyMessage(sortMessageWhat);
    }

    @Override
    public void setReturnData(String code, QuoteData aData, Map<String, Object> fieldValueMap) {
        QuoteDataMapper.setReturnCodeData(code, aData, fieldValueMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (applyPendingIndustry()) {
                industrySpinner.setSelection(selectedIndex);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (marketType) {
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

    @Override
    public void structList() {
        super.structList();
        industryCodes.clear();
        industryNames.clear();
        if (marketType == 0) {
            industryCodes.addAll(MarketDataCache.getIndustryCodes(1));
            for (String code : industryCodes) {
                industryNames.add(MarketDataCache.getIndustryName(1, code, SettingLibHelper.globalLan));
            }
        } else if (marketType == 1) {
            industryCodes.addAll(MarketDataCache.getIndustryCodes(2));
            for (String code : industryCodes) {
                industryNames.add(MarketDataCache.getIndustryName(2, code, SettingLibHelper.globalLan));
            }
        }
    }

    /**
     * An empty list gives -1. An empty code picks the first industry and index 0. Otherwise
     * indexOf gives the position, or -1 with the unknown code kept.
     */
    public void setIndustryCode(String code) {
        this.industryCode = code;
        if (industryCodes.isEmpty()) {
            selectedIndex = -1;
        } else {
            if (TextUtils.isEmpty(this.industryCode)) {
                selectedIndex = 0;
                this.industryCode = industryCodes.get(0);
            } else {
                selectedIndex = industryCodes.indexOf(this.industryCode);
            }
        }
    }

     // Takes over an industry chosen on another screen, if one is waiting.
     private boolean applyPendingIndustry() {
        // The flag is cleared before the search, so a pending jump is used once. If the code is
        // not in the list, industryCode still takes it, selectedIndex stays unchanged and false is
        // returned.
        if (QuoteUtils.pendingIndustryJump) {
            QuoteUtils.pendingIndustryJump = false;
            industryCode = QuoteUtils.pendingIndustryCode;
            for (int i = 0; i < industryCodes.size(); i++) {
                if (industryCodes.get(i).equals(industryCode)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

     /**
      * handleTime posts 7859631. handleQuoteData merges only structs with a non-empty code that is
      * in codes and already has a resultMap entry; others are dropped. errorResponse does nothing.
      */
     RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleTime(String[] times) {
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            if (queue.size() > 0)
                for (QuoteStruct struct : queue.getQueue()) {
                    String code = struct.getCode();
                    Map<String, Object> fieldValueMap = struct.getFieldValueMap();
                    if (!TextUtils.isEmpty(code))
                        if (codes.contains(code)) {
                            QuoteData aData = (QuoteData) resultMap.get(code);
                            if (null != aData) {
                                setReturnData(code, aData, fieldValueMap);
                                needRefresh = true;
                            }
                        }
                }
            // The flag is reset before posting, so a batch with many updated codes triggers just
            // one redraw.
            if (AShareIndustryFragment.this.needRefresh) {
                needRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void errorResponse() {
        }
    };
}
