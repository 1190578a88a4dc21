/*
 * Shows a sortable list of the stocks in one Hong Kong industry, chosen from a spinner, with an
 * up/down count bar above the list and refresh times in a remark view. The chosen industry is held
 * as a code in selectedIndustry, and structList turns it into a spinner position after loading the
 * industry list, then posts the spinner rebuild to the handler. sendSortRequest requests the bar
 * data and the sorted codes for that industry directly; a code list arriving as message 8575494
 * replaces codes and starts quote fetching, and each sendCurCodesData call makes a new callback
 * that merges quotes into resultMap and posts message 2. A static instance lets
 * jumpFromMarketIndustryUpDown reselect an industry on the fragment whose view was created last.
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
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.marketquote.basefragments.SortableTitleFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.futures.data.UpDownCount;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.market.global.QuoteDataUtils;
import app.format.CountWithNoTrvFormatter;
import app.url.UrlRequest2;
import app.quote.DataRequests;
import app.watchlist3.WatchlistAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.futures.cache.MarketDataCache;

public class HkIndustryFragment extends SortableTitleFragment {

    private View rootView;

    private String domain;
    // ADUI and industry
    private QuoteADUIBar quoteBar;
    private CustomSpinner spinner;
    /**
     * Code of the shown industry; an empty or null value makes sendSortRequest skip both requests.
     */
    private String selectedIndustry;
    private String[] spinnerLabels;
    private UpDownCount aduiData;
    private List<String> industryNames = new ArrayList<>();
    private List<String> industryCodes = new ArrayList<>();
    /**
     * Position of selectedIndustry in industryCodes, recomputed by structList and moved by the
     * spinner and by applySavedIndustry.
     */
    private int selectedIndex = 0;
    private int refreshDelay = 2000;
    TalroTiaDoubleRemarkView remarkView;
    WatchlistAdapter2 adapter;
    /**
     * Set in onCreateView, so it points to the fragment whose view was created most recently.
     */
    public static HkIndustryFragment instance;
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // codes is the list the adapter was built with, so resetting it redraws rows with
                // the merged quotes.
                adapter.setList(codes);
                break;
            case 8575494:
                String result = (String) msg.obj;
                // Clearing and refilling keeps the list instance shared with the adapter and quote
                // callbacks.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(result, ","));
                adapter.setList(codes);
                // With no codes no quotes will come, so loading is hidden here.
                if (0 == codes.size()) {
                    setLoadingVisibility(false);
                } else {
                    structureDataForSort(codes);
                    // Unlike the A-share list, the two-argument screen subset is used before
                    // starting the CodesThread.
                    new QuoteListFragment.CodesThread(QuoteUtils.getTempListWithScreenCache(listView, codes)).start();
                }
                break;
            case 10086:
                // Only moves the sort arrow; a sortField missing from codeToId falls back to
                // column 0.
                resetArrow();
                previousSortIndex = currentSortIndex;
                if (codeToId.get(sortField) != null) {
                    currentSortIndex = codeToId.get(sortField);
                } else {
                    currentSortIndex = 0;
                }
                changeArrow(currentSortIndex, previousSortIndex);
                sortPopup.setSortFieldOrder(sortField, sortOrder2);
                break;
            case 7859631:
                // The times are formatted for HK and shown in the remark view, if it was found in
                // the layout.
                if (remarkView != null) {
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[]) msg.obj, "HK"));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_industryoverview, container, false);
        // code108 and the other request settings are set when the view is created, before any
        // request can be sent from it.
        code108 = new String[]{"77"};
        initViews();
        mHandler.sendEmptyMessage(10086);
        instance = this;
        // The shared bottom layout of the sub menu is hidden while this view exists, if it has
        // been created.
        View bottomL = SubMenuFragment.bottomLayout;
        if (bottomL != null) {
            bottomL.setVisibility(View.GONE);
        }
       return createView(rootView);
    }

    private void initViews() {
        // Query fragment and sortable field ids/titles used by the base class; domain is worked
        // out once here.
        textView = RequestCommand.groupIdKey + "=" + "rt";
        fieldIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        fieldTitles = new String[]{"1","2", "34", "40","36", "37", "38", "43","55"};
        StockViewHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);
        domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);

        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing makes the next message 2 end the pull animation.
                isRefreshing = true;
                performRequest( SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new WatchlistAdapter2(codes,resultMap,adapterListener);
        listView.setAdapter(adapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);
        spinner = (CustomSpinner) rootView.findViewById(R.id.spinner);
        spinner.setPopupWidth(CommonUtils.popupWidth);
        spinner.setListViewPadding(CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // Index and code change before performRequest so the new request uses the picked
                // industry, then the list scrolls to the top.
                selectedIndex = position;
                selectedIndustry = industryCodes.get(position);
                performRequest(false);
                listView.setSelection(0);
            }
        });
        quoteBar = (QuoteADUIBar) rootView.findViewById(R.id.bar_ll);
        remarkView = (TalroTiaDoubleRemarkView) rootView.findViewById(R.id.remark_view);
        remarkView.setState(TalroTiaRemarkViewBase.State.RT);

    }

    /**
     * Clears the global pending flag on first use and returns true only when the jump code is in
     * industryCodes. A code that is not found still replaces selectedIndustry but leaves
     * selectedIndex unchanged.
     */
    private boolean applySavedIndustry() {
        if (QuoteUtils.industryJumpPending) {
            QuoteUtils.industryJumpPending = false;
            selectedIndustry = QuoteUtils.jumpIndustryCode;
            int size = industryCodes.size();
            for (int i = 0; i < size; i++) {
                if (industryCodes.get(i).equals(selectedIndustry)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setReturnData(String code, QuoteData resultData, Map<String, Object> tempMap) {
        // The general field mapping runs first and the HK-specific mapping second on the same
        // QuoteData.
        QuoteDataUtils.setReturnCodeData(code, resultData, tempMap);
        QuoteDataUtils.setReturnCodeDataHK(code, resultData, tempMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The screen report and any pending jump are handled before the base class sees the
        // visibility change.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("HKStock_Industry");
            if (applySavedIndustry()) {
                spinner.setSelection(selectedIndex);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * structList resolves the new code to a spinner position and rebuilds the spinner.
     */
    public void jumpFromMarketIndustryUpDown(String code){
        selectedIndustry=code;
        structList();
    }

    @Override
    public void sendRequest(boolean isScroll) {
        sendSortRequest();
    }

    public void sendSortRequest() {
        // No industry chosen yet, for example before structList has loaded any, means no requests;
        // only loading is hidden.
        if (TextUtils.isEmpty(selectedIndustry)) {
            setLoadingVisibility(false);
        } else {
            // The bar's code is set through the handler, while both requests go out at once.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    quoteBar.setCode(selectedIndustry);
                }
            });
            DataRequests.requestMarketIndustryADUI(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> result) {
                    // Needs at least four entries: entry 2 holds comma-separated field ids and
                    // entry 3 the CSV values at the same positions. Only the value under id "160"
                    // updates the bar; exceptions such as a short value array are printed and
                    // ignored.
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
            }, selectedIndustry);
            // The sorted list uses rank code "2" with the current sort field and order.
            RequestCommand.send4SortedCodes(mHandler, domain, "2", selectedIndustry, sortField, sortOrder2, 0, refreshDelay, "", "");
        }
    }

    @Override
    public void sendCurCodesData(List<String> curCodes) {
        // A new callback per call merges quotes only for listed codes that already have an entry
        // in resultMap; dataChanged is cleared before message 2 is posted, so each changed batch
        // triggers one redraw.
        DataRequests.requestMarketHKStock(new RefreshContentLibFragment.RefreshCallback() {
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
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
            }

            @Override
            public void errorResponse() {

            }
        }, QuoteUtils.convertToString(curCodes), QuoteDataUtils.mode);
    }

    @Override
    public void structList() {
        super.structList();
        // industryCodes is not cleared here; the loop reads whatever it holds after this call.
        QuoteDataUtils.getIndustryOrderByEnName(industryCodes, 0);
        industryNames.clear();
        // The index starts at 0 and moves to the position of selectedIndustry if present; a
        // pending jump may override it. If the index is still 0 the first code is taken, so with
        // [A,B,C] a selected X, or a jump to X, ends as A at index 0.
        selectedIndex = 0;
        for (int i = 0, size = industryCodes.size(); i < size; i++) {
            String code = industryCodes.get(i);
            industryNames.add(MarketDataCache.getIndustryName(0, code, SettingLibHelper.globalLan));
            if (code.equals(selectedIndustry)) {
                selectedIndex = i;
            }
        }
        applySavedIndustry();
        if (selectedIndex == 0) {
            if (industryCodes.size() > 0) {
                selectedIndustry = industryCodes.get(selectedIndex);
            }
        }
        // The spinner is rebuilt through the handler from the names gathered above, then set to
        // the resolved index.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                spinnerLabels = new String[industryNames.size()];
                spinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(industryNames.toArray(spinnerLabels)));
                spinner.setSelection(selectedIndex);
            }
        });

    }

}
