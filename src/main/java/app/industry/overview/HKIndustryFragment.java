/*
 * Shows a sortable quote list for one industry chosen in a spinner, with an up/down count bar and
 * a remark view showing refresh times. onCreateView sets code108, builds the views, posts 10086
 * for the sort arrows and publishes the fragment in the static instance field. structList reloads
 * the industry codes, picks the selected one and fills the spinner on the handler. sendRequest
 * runs sendSortRequest, which loads the bar counts and asks for the sorted codes. Case 8575494
 * stores the codes and starts a refresh thread, and sendCurCodesData's callback merges quote
 * fields into resultMap and posts message 2 to redraw.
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
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.quote2.QuoteData;
import app.url.UrlRequest;
import app.format.CountWithNoTrvFormatter;
import watchlist.WatchlistAdapter2;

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
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.basefragments.BaseQuoteListFragment;
import com.talrotia.library.mq.basefragments.SortArrowFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HKIndustryFragment extends SortArrowFragment {
    /**
     * Set in onCreateView, so it holds the fragment whose view was created last.
     */
    public static HKIndustryFragment instance;
    private int selectedIndex;
    private CustomSpinner industrySpinner;
    private List<String> displayNames = new ArrayList<>();
    /**
     * Array the spinner adapter is built from; it is recreated on every structList run.
     */
    private String[] industryNameArray;
    private List<String> industryCodes = new ArrayList<>();
    private String industryCode;
    private TalroTiaDoubleRemarkView remarkView;
    private WatchlistAdapter2 listAdapter;
    private QuoteADUIBar industryBar;
    private UpDownCount industryInfo;
    private String requestDomain;
    private View rootView;
    private int refreshInterval = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, container, false);
        // code108 is set before initViews, which also sets the other request fields, so both are
        // ready before message 10086 is handled.
        code108 = new String[]{"77"};
        initViews();
        mHandler.sendEmptyMessage(10086);
        instance = this;
        if (TabbedSubMenuFragment.topLayout != null) TabbedSubMenuFragment.topLayout.setVisibility(View.GONE);
        return createView(rootView);
    }

    private void initViews() {
        // Both typeParamA and requestDomain use RequestCommand.contentKey, where the other market
        // fragment uses the dl key for its domain.
        typeParamA = RequestCommand.contentKey + "=rt";
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Nine sort field ids, one more ("55") than the other market fragment;
        // findTitleAndSetClick attaches sort clicks to the five header views.
        sortFieldNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43","55"};
        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        listAdapter = new WatchlistAdapter2(codes, resultMap, imageCache);
        listView.setAdapter(listAdapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        industrySpinner = rootView.findViewById(R.id.spinner);
        industrySpinner.setPopupWidth(rootView.getResources().getDisplayMetrics().widthPixels);
        industrySpinner.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
        // The code is taken straight from industryCodes, so a pick always lands on a listed
        // industry and needs no index lookup.
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                industryCode = industryCodes.get(position);
                performRequest(false);
                listView.setSelection(0);
            }
        });
        industryBar = rootView.findViewById(R.id.bar_ll);
        remarkView = rootView.findViewById(R.id.remark_view);
        // The remark view starts in state RT; case 7859631 later writes the refresh times into it.
        remarkView.setState(TalroTiaRemarkViewBase.State.RT);
    }


     // Takes over an industry chosen on another screen, if one is waiting.
     private boolean applyPendingIndustry() {
        // The flag is consumed even when the code is missing from industryCodes; true is returned
        // only for a match, and only then does the caller move the spinner.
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

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Restores the arrow for the current sortField; an unknown field falls back to index
            // 0, and previousSortIndex lets changeArrow clear the old arrow.
            case 10086:
                resetArrow();
                previousSortIndex = sortIndex;
                if (fieldIndexMap.get(sortField) != null) {
                    sortIndex = fieldIndexMap.get(sortField);
                } else {
                    sortIndex = 0;
                }
                changeArrow(sortIndex, previousSortIndex);
                sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
                break;
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                listAdapter.setList(codes);
                break;
            // codes is replaced by the comma-separated list in msg.obj. An empty list just ends
            // the loading and refresh views; otherwise the refresh thread gets the subset chosen
            // by getTempListWithScreenCache.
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
                new BaseQuoteListFragment.CodesRefreshThread(QuoteUtils.getTempListWithScreenCache(listView, codes)).start();
                break;
            // remarkView is checked for null before the refresh times are formatted for "HK".
            case 7859631:
                if (remarkView != null) {
                    String[] times = (String[]) msg.obj;
                    remarkView.setTime(QuoteUtils.getAllRefreshTime(times, "HK"));
                }
                break;
        }
    }

    /**
     * Only stores the code and rebuilds the list; structList selects it, or falls back to the
     * first industry, and updates the spinner, but no request is sent here.
     */
    public void jumpFromMarketIndustryUpDown(String industryCode_) {
        this.industryCode = industryCode_;
        structList();
    }

    @Override
    public void sendRequest(boolean showLoading) {
        sendSortRequest();
    }

    @Override
    public void sendCurCodesData(List<String> tempList) {
        // QuoteDataUtils.mode is passed along. The callback merges only codes that are in codes
        // and have a resultMap entry, and posts a single message 2 per batch.
        DataRequests.requestMarketHKStock(new RefreshContentLibFragment.RefreshCallback() {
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
                if (HKIndustryFragment.this.needRefresh) {
                    needRefresh = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
            }
        },QuoteUtils.convertToString(tempList),QuoteDataUtils.mode);
    }

    public void sendSortRequest() {
        // Without a code, both requests are skipped and only the loading view is hidden, so
        // nothing loads until structList or a spinner pick supplies a code.
        if (TextUtils.isEmpty(industryCode)) {
            setLoadingVisibility(false);
            return;
        }
        // The bar's code is set through the handler; the counts then come from the column whose
        // field id is "160", parsed the same way as in the other market fragment.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                industryBar.setCode(industryCode);
            }
        });
        DataRequests.requestMarketIndustryADUI(new Response.Listener<List<String>>() {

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
        // Request type "2" with the current industry, sort field and order.
        RequestCommand.send4SortedCodes(mHandler, requestDomain, "2", industryCode, sortField, sortOrder,
                0, refreshInterval, "", "");
    }

    @Override
    public void setReturnData(String code, QuoteData aData, Map<String, Object> fieldValueMap) {
        // The general field mapping runs first, then the HK-specific one, on the same QuoteData.
        QuoteDataUtils.setReturnCodeData(code, aData, fieldValueMap);
        QuoteDataUtils.setReturnCodeDataHK(code, aData, fieldValueMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The screen tag and a pending industry are handled before the superclass call.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Industry");
            if (applyPendingIndustry()) {
                industrySpinner.setSelection(selectedIndex);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void structList() {
        super.structList();
        // industryCodes is handed to QuoteDataUtils.getIndustryOrderByEnName with 0 and read back
        // afterwards; names come from MarketDataCache category 0 in SettingLibHelper.globalLan.
        QuoteDataUtils.getIndustryOrderByEnName(industryCodes, 0);
        displayNames.clear();
        // Reset to 0, then set to the position of industryCode if it is listed;
        // applyPendingIndustry may replace both afterwards.
        selectedIndex = 0;
        for (int i = 0; i < industryCodes.size(); i++) {
            String code = industryCodes.get(i);
            displayNames.add(MarketDataCache.getIndustryName(0, code, SettingLibHelper.globalLan));
            if (code.equals(industryCode)) {
                selectedIndex = i;
            }
        }
        applyPendingIndustry();
        // Falls back to the first industry when none was matched.
        if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
            // This also runs when the match really was at index 0, which just rewrites the same
            // code. For example, codes [A, B, C] with code X leave index 0 and make the code A,
            // while an empty list leaves the code untouched.
            industryCode = industryCodes.get(selectedIndex);
        }
        // The spinner is rebuilt on the handler's thread, so it shows the names and index as they
        // stand when the runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                industryNameArray = new String[displayNames.size()];
                industrySpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(displayNames.toArray(industryNameArray)));
                industrySpinner.setSelection(selectedIndex);
            }
        });
    }

}
