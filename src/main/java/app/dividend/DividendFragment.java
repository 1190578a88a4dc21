/*
 * Shows a paged list of dividend entries for one of three market tabs and opens a quote screen
 * when a row is tapped. A tab click resets paging and sends message 1, whose case in _refreshUI
 * clears the list and starts a new request. Load-more and footer clicks call requestDividend for
 * page + 1. requestDividend starts a thread and uses requestAllowed so only one request runs at a
 * time. Each response appends rows to dataList and sends message 0, and _refreshUI then updates
 * the adapter, footer and scroll position and allows requests again.
 */
package app.dividend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import com.talrotia.library.utilities.LoadMoreListener;
import com.android.volley.Response;

import app.futures.cache.MarketDataCache;

import formatter.DividendFormatter;

import app.adapter.DividendListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DividendFragment extends RefreshContentFragment {

    /**
     * Tab index 0..2, matching the order of tabLayouts; set from the "tab_type" argument and by
     * changeTAB.
     */
    private int currentTab = 0;
    private View rootView;
    private MyListViewItemNoMove listView;
    /**
     * page is the last page the server reported and totalPages its page count; the footer stays
     * only while page < totalPages.
     */
    private int page, totalPages;
    /**
     * Rows from every loaded page, appended per response; cleared on refresh and on tab change.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * Rebuilt from all of dataList on each response; tab 0 codes are normalised to integer
     * strings.
     */
    private List<String> codeList;
    private DividendListAdapter adapter;
    /**
     * One-shot flag set by a tab switch: _refreshUI scrolls to the top and clears it, and while it
     * is set sendRequest always requests.
     */
    private boolean scrollToTop = false;
    /**
     * False while a request is in flight; only _refreshUI sets it back to true.
     */
    private boolean requestAllowed;
    private LinearLayout tabLayouts[];
    private TransTextView tabTexts[];
    private Drawable selectedBg, unselectedBg;
    private int selectedTextColor, unselectedTextColor;

    /**
     * Needs rootView and the tab colours and drawables set first, because changeTAB uses them;
     * onCreateView does this before the call.
     */
    private void initViews(Context context) {
        // The array position is the tab index used by currentTab, tabTexts and newInstance.
        tabLayouts = new LinearLayout[] {(LinearLayout) rootView.findViewById(R.id.hk_ll),
                (LinearLayout) rootView.findViewById(R.id.us_ll),
                (LinearLayout) rootView.findViewById(R.id.ah_ll)};

        tabTexts = new TransTextView[] {(TransTextView) rootView.findViewById(R.id.hk_tv),
                (TransTextView) rootView.findViewById(R.id.us_tv),
                (TransTextView) rootView.findViewById(R.id.ah_tv)};

        // 设置三个item点击事件
        for (int i = 0; i < tabLayouts.length; i++) {
            final int tabIndex = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the active tab, or clicks made while a request is pending, are
                    // ignored, so a tab switch cannot mix with a response that is still appending
                    // rows.
                    if (currentTab != tabIndex && requestAllowed) {
                        currentTab = tabIndex;
                        // The new tab starts at page 1 with no known page count.
                        page = 1;
                        totalPages = 0;
                        scrollToTop = true;
                        changeTAB(tabIndex);
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
        // Highlights the tab restored from the arguments.
        changeTAB(currentTab);

        // 列表初使化
        listView = rootView.findViewById(R.id.list);

        // 列表内容为空时显示
        TransTextView emptyNewsView = rootView.findViewById(R.id.empty_tv);
        listView.setEmptyView(emptyNewsView);

        listView.setOnItemClickListener(onItemClickListener);
        dataList = new ArrayList<>();
        codeList = new ArrayList<>();
        adapter = new DividendListAdapter(context);
        setupLoadMore();
        listView.setAdapter(adapter);

        // First load starts at page 1 with requests open.
        page = 1;
        requestAllowed = true;
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setPullable(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops all rows and restarts at page 1; isRefreshing makes _refreshUI
                // call refreshFinish afterwards.
                isRefreshing = true;
                dataList.clear();
                page = 1;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView.setSwipe(swipe);
        TabbedSubMenuFragment.showTalroTiaRemark();
    }

    /**
     * Maps type 993, 995 and 994 to tabs 0, 1 and 2 (for example, 995 becomes tab 1); any other
     * type stores no argument, so onCreateView falls back to tab 0.
     */
    public static DividendFragment newInstance(int type) {
        Bundle args = new Bundle();
        switch (type) {
            case 993:
                args.putInt("tab_type", 0);
                break;
            case 995:
                args.putInt("tab_type", 1);
                break;
            case 994:
                args.putInt("tab_type", 2);
                break;
        }
        DividendFragment fragment = new DividendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond dataList.size() belong to the footer row, so tapping it loads
            // the next page.
            if (position < dataList.size()) {
                String rawCode = (String) dataList.get(position).get("code");
                String code = null;
                // Tab 1 codes go through getUSMSCode. Tab 2 gets an exchange prefix, e.g. "600000"
                // becomes "SH.600000" when checkCodeValid returns 1, otherwise "SZ.600000". Tab 0
                // is parsed as an integer, so "00005" becomes "5".
                if (currentTab == 1) {
                    code = MarketDataCache.getUSMSCode(rawCode);
                } else if (currentTab == 2) {
                    code = (CommonUtils.checkCodeValid(rawCode) == 1 ? "SH" : "SZ") + "." + rawCode;
                } else {
                    code = (StringUtil.parseToInt(rawCode) + "");
                }
                List<String> list = new ArrayList<>();
                list.add(code);
                // The quote data holds just this one code before the common activity is started.
                QuoteUtils.InitQuoteData(list, code);
                StockViewHelper.startCommonAct(1);
            } else {
                requestDividend(page + 1);
            }
        }
    };

    private void setupLoadMore() {
        listView.setOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                // The list stays disabled until _refreshUI re-enables it after the response.
                listView.setEnabled(false);
                requestDividend(page + 1);
            }
        });
        listView.initFooterView(16, CommonUtils.getString(R.string.com_talrotia_dividend_more));
    }

    private void requestDividend(final int pageNo) {
        // A call made while a request is pending is dropped, not queued.
        if (!requestAllowed) {
            return;
        }
        requestAllowed = false;
        // 向服务器端请求数据
        new Thread() {
            public void run() {
                super.run();
                Response.Listener<String> listener = new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The formatter's result holds the page number string at index 0, the
                        // total pages string at 1 and the row list at 2; with fewer than three
                        // elements nothing is added.
                        ArrayList<Object> result = new DividendFormatter().formatDividendNewsest(response);
                        if (result.size() >= 3) {
                            // If parsing fails, the previous page and totalPages are kept.
                            try {
                                page = Integer.parseInt((String) result.get(0));
                                totalPages = Integer.parseInt((String) result.get(1));
                            } catch (Exception e) {
                            }
                            // 添加list数据
                            ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result.get(2);
                            // Rows are appended; callers that start again at page 1 clear dataList
                            // first.
                            dataList.addAll(datas);
                            codeList.clear();
                            for (int i = 0; i < dataList.size(); i++) {
                                String code = (String) dataList.get(i).get("code");
                                codeList.add(currentTab == 0 ? (StringUtil.parseToInt(code)+"") : code);
                            }
                        }
                        // Sent even when the result is short, so _refreshUI still reopens requests
                        // and re-enables the list.
                        mHandler.sendEmptyMessage(0);
                    }
                };
                // currentTab is read when the request is sent, so the tab chosen before this point
                // decides which market is fetched.
                DataRequests.requestDividendLatest(currentTab, listener, new CommonUtils.FragmentErrorListener(), pageNo);
            }
        }.start();
    }

    @Override
    public void _refreshUI(Message msg) {
        // Any message reopens requests, including 10086.
        requestAllowed = true;
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (dataList != null) {
                    // On the last page the footer is removed (for example, page 3 of 3); otherwise
                    // it is set up again if a tab switch removed it.
                    if (page >= totalPages) {
                        listView.removeFooterView();
                    } else if (listView.getFooterViewsCount() == 0) {
                        setupLoadMore();
                    }
                    // The adapter is told the tab before it gets the data, so rows are formatted
                    // for the current market.
                    adapter.setCurrentTabType(currentTab);
                    adapter.setData(dataList);
                    listView.setLoadingView(false);
                    listView.setEnabled(true);
                    if (scrollToTop) {
                        scrollToTop = false;
                        listView.setSelection(0);
                    }
                }
                break;
            case 1:
                // Tab switch: the list is emptied right away, with no footer, before the new tab's
                // request.
                if (dataList != null) {
                    dataList.clear();
                    listView.removeFooterView();
                    adapter.setCurrentTabType(currentTab);
                    adapter.setData(dataList);
                    listView.setLoadingView(false);
                    listView.setEnabled(true);
                    performRequest(false);
                }
                break;
            case 10086:
                // Hides the refresh control of the shared MarketViewPagerFragment instance.
                MarketViewPagerFragment.instance.refresh.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Highlights tab i and resets the others; an i outside 0..2 leaves every tab unselected but is
     * still stored in currentTab.
     */
    public void changeTAB(int i) {
        for(int j = 0; j < tabLayouts.length; j++) {
            if(i == j) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[j], selectedBg);
                tabTexts[j].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[j], unselectedBg);
                tabTexts[j].setTextColor(unselectedTextColor);
            }
        }
        currentTab = i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_content, container, false);
        if (getArguments() != null) {
            currentTab = getArguments().getInt("tab_type", 0);
        }
        // Despite its name this array holds the unselected style from the current activity's
        // theme: text colour at index 0 (defaulting to white) and background at index 1.
        TypedArray selectedArr = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text, R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = selectedArr.getColor(0, Color.WHITE);
        unselectedBg = selectedArr.getDrawable(1);
        selectedArr.recycle();

        selectedTextColor = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);
        selectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        // Colours and drawables are loaded first because initViews calls changeTAB.
        initViews(inflater.getContext());
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled down does this scroll to the top and reload, returning
        // true; at the top it returns false.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // Fetches the current page only when a tab switch is pending or no rows are loaded;
        // otherwise the rows already shown are kept and only the loading indicator is hidden.
        if (scrollToTop || dataList == null || dataList.size() == 0)
            requestDividend(page);
        else
            setLoadingVisibility(false);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records the screen name each time the page becomes visible.
            StockViewHelper.setGAscreen("Calendar_Dividend");
        }
    }
}
