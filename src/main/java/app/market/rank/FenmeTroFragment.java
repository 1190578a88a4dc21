/*
 * Shows a ranked list of A-share codes for exchange "SH" (type 0) or "SZ" (type 1), sorted and
 * filtered by one of eight sort options chosen by tankIndex. sendRequest asks
 * RequestCommand.send4SortedCodes for a sorted code list, and the reply reaches _refreshUI as
 * message 8575494. That handler fills codes, builds sort data and starts a CodesRefreshThread,
 * whose quote requests go through sendCurCodesData. quoteCallback writes returned fields into the
 * QuoteData objects in resultMap and posts message 2 to redraw, while refresh times come back as
 * message 7859631 for the footer. The arguments from newInstance fix the market and the sort
 * option before the views are built.
 */
package app.market.rank;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.url.UrlRequest2;
import app.quote.DataRequests;
import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.url.UrlRequest;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;
import app.watchlist3.AShareListAdapter;

public class FenmeTroFragment extends BaseQuoteListFragment {
    private LinearLayout ashareHintLayout;
    private TransTextView ashareHintText;
    private LinearLayout ashareSzHintLayout;
    private String baseUrl;
    private View rootView;
    private int type;
    private View timeRemarkView;
    private TransTextView timeText;
    /**
     * Defaults to "1". onCreate replaces it with "9" for type 0 or "11" for type 1; any other type
     * keeps the default, along with a null exchange and baseUrl.
     */
    private String marketCode = "1";
    private String exchange;
    private String timePrefix = "";
    private final String ascending = "A";
    private final String descending = "D";
    /**
     * orderType holds ascending "A" or descending "D". With sortField "37", these defaults match
     * sort option 2, but applySortOption overwrites both for indices 0 to 7.
     */
    public String orderType = descending;
    public String sortField = "37";
    private int tankIndex;
    /**
     * Empty unless the chosen sort option adds a filter; it is sent as the last argument of
     * send4SortedCodes.
     */
    private String filterExpr = "";

    private AShareListAdapter adapter;

    /**
     * The arguments go into a Bundle so they survive fragment re-creation; onCreate reads them
     * back under the same keys.
     */
    public static FenmeTroFragment newInstance(int type, int tankIndex) {
        FenmeTroFragment fragment = new FenmeTroFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("tank_index", tankIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, type and tankIndex stay 0, but marketCode, exchange and baseUrl keep
        // their defaults, so the type 0 setup does not run.
        if (args != null) {
            type = args.getInt("type");
            tankIndex = args.getInt("tank_index");
            if (type == 0) {
                this.marketCode = "9";
                exchange = "SH";
                timePrefix = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                // typeParamA is a parent-class field; this fragment sets it but never reads it
                // itself.
                typeParamA = "&type=csistock" + RequestCommand.groupIdKey + "=dl";
                baseUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
            } else if (type == 1) {
                this.marketCode = "11";
                exchange = "SZ";
                timePrefix = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
                typeParamA = "&type=szstock" + RequestCommand.groupIdKey + "=dl";
                baseUrl = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup ViewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_rank, null);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        StockViewHelper.initHeaderTitle(rootView);
        PullToRefreshLayout pullToRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        this.swipe = pullToRefreshLayout;
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        this.listView = rootView.findViewById(R.id.list);
        // The adapter is built on the parent's codes and resultMap. Later calls to setList with
        // codes are how new rows reach the screen.
        this.adapter = new AShareListAdapter(this.codes, this.resultMap, imageCache);
        this.timeRemarkView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_time_remark, null);
        this.timeText = this.timeRemarkView.findViewById(com.qualevik.fidosdklib.R.id.time);
        this.ashareHintLayout = this.timeRemarkView.findViewById(R.id.ashare_hint);
        this.ashareSzHintLayout = this.timeRemarkView.findViewById(R.id.ashare_sz_hint);
        this.ashareHintText = this.timeRemarkView.findViewById(R.id.ashare_hint_tv);
        ((MyListViewItemNoMove) this.listView).addFooterView(this.timeRemarkView);
        this.listView.setAdapter(this.adapter);
        setSwipeToListView(this.swipe);
        this.listView.setOnScrollListener(this);
        // Sets sortField, orderType and filterExpr from tankIndex; sendRequest reads all three.
        applySortOption(tankIndex);
    }

    @Override
    public void sendRequest(boolean isScroll) {
        // Only baseUrl, marketCode and the three sort values vary. The "6", 0, 20 and empty-string
        // arguments are the same on every request.
        RequestCommand.send4SortedCodes(this.mHandler, baseUrl, "6", this.marketCode, sortField, orderType, 0, 20, "", filterExpr);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Message 2 comes from quoteCallback after quotes change or a quote request fails. It
            // ends loading and any pull refresh, then redraws the list from codes.
            case 2:
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                setLoadingVisibility(false);
                adapter.setList(codes);
                break;
            // Hides the shared top and bottom layouts of TabbedSubMenuFragment and shows the
            // A-share hint. Type 0 gets the SH remark; any other type also shows the SZ hint
            // layout and gets the SZ remark.
            case 10086:
                View view = TabbedSubMenuFragment.topLayout;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    TabbedSubMenuFragment.bottomLayout.setVisibility(View.GONE);
                }
                this.ashareHintLayout.setVisibility(View.VISIBLE);
                if (type == 0) {
                    this.ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                } else {
                    this.ashareSzHintLayout.setVisibility(View.VISIBLE);
                    this.ashareHintText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                }
                // getParentFragment is null when this fragment is not nested; only in that case is
                // the parent's refresh view left alone.
                BaseFragment parentFragment = (BaseFragment) this.getParentFragment();
                if (parentFragment != null) {
                    parentFragment.refresh.setVisibility(View.VISIBLE);
                    break;
                } else {
                    break;
                }
            // msg.obj is the String array passed to quoteCallback.handleTime. The footer shows
            // timePrefix followed by the result of QuoteUtils.getAllRefreshTime for this exchange.
            case 7859631:
                this.timeText.setText(this.timePrefix + QuoteUtils.getAllRefreshTime((String[]) msg.obj, exchange));
                this.timeRemarkView.setVisibility(View.VISIBLE);
                break;
            // msg.obj is a comma-separated code list that replaces codes. An empty list stops
            // loading, ends a pull refresh and starts no quote refresh.
            case 8575494:
                String result = (String) msg.obj;
                this.codes.clear();
                this.codes.addAll(QuoteUtils.convertStringToList(result, ","));
                this.adapter.setList(this.codes);
                // Example: "A,B" gives two codes, so sort data is built and a CodesRefreshThread
                // starts on the list returned by getTempListWithScreenCache with 50. An empty
                // string gives no codes and takes the else branch.
                if (this.codes.size() != 0) {
                    this.structureDataForSort(this.codes);
                    new CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(this.listView, this.codes, 50)).start();
                    break;
                } else {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    break;
                }
        }
    }

    @Override
    public void setReturnData(String code, QuoteData updateCache, Map<String, Object> data) {
        // quoteCallback calls this once for each returned quote whose code is listed and already
        // has a QuoteData.
        QuoteDataMapper.setReturnCodeData(code, updateCache, data);
    }

    @Override
    public void sendCurCodesData(List<String> codes) {
        // QuoteDataUtils.mode picks the request: 0 uses the A-share rank request, any other value
        // uses the expanded A-stock request. Both join the codes into one string and deliver to
        // quoteCallback.
        if (QuoteDataUtils.mode == 0)
            DataRequests.requestMarketAShareRank(quoteCallback, QuoteUtils.convertToString(codes));
        else
            DataRequests.requestAStockExpand(quoteCallback, QuoteUtils.convertToString(codes));
    }


    /**
     * Maps a sort option index to a sort field, a direction and a filter. filterExpr is reset
     * first so that options without a filter don't inherit an earlier one. An index outside 0 to 7
     * keeps the previous sortField and orderType.
     */
    private void applySortOption(int index) {
        filterExpr = "";
        switch(index) {
            case 0:
                sortField = "36";
                orderType = descending;
                // Options 0 and 1 both sort on field 36: descending with 36>0, and ascending with
                // 36<0. Each therefore lists only one sign of that field.
                filterExpr = "36" + ">0";
                break;
            case 1:
                sortField = "36";
                orderType = ascending;
                filterExpr = "36" + "<0";
                break;
            case 2:
                sortField = "37";
                orderType = descending;
                break;
            case 3:
                sortField = "38";
                orderType = descending;
                break;
            case 4:
                sortField = "95";
                orderType = descending;
                break;
            case 5:
                sortField = "96";
                orderType = descending;
                break;
            case 6:
                sortField = "1";
                orderType = ascending;
                // Options 6 and 7 both sort field 1 ascending and differ only in filtering field
                // 327 to 1 or to 2.
                filterExpr = "327" + "=1";
                break;
            case 7:
                sortField = "1";
                orderType = ascending;
                filterExpr = "327" + "=2";
                break;
        }
    }

    /**
     * Receives quote replies for the codes sent by sendCurCodesData. Both a failure and an applied
     * change lead to message 2 on mHandler, so the UI work stays in _refreshUI.
     */
    RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void handleQuoteData(QuoteQueue result) {
            if (result.size() > 0) {
                for (QuoteStruct quote : result.getQueue()) {
                    String quoteCode = quote.getCode();
                    Map<String, Object> curMap = quote.getFieldValueMap();
                    // A quote is applied only when its code is non-empty, still in codes and
                    // already has a QuoteData in resultMap; replies for codes dropped by a newer
                    // list are skipped.
                    if (!TextUtils.isEmpty(quoteCode) && codes.contains(quoteCode)) {
                        QuoteData data = (QuoteData) resultMap.get(quoteCode);
                        if (data != null) {
                            setReturnData(quoteCode, data, curMap);
                            needRefresh = true;
                        }
                    }
                }
            }
            // A batch that applies no quote sets nothing and posts nothing. needRefresh is cleared
            // before posting, so the next batch starts from false.
            if (needRefresh) {
                needRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] time) {
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Adds no behaviour beyond the parent's setUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
