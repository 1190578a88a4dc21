/*
 * Shows quota, balance and net capital flow for four groups of market symbols, above a swipeable
 * pager with one history page per title. Each page holds a daily list and a monthly list, and the
 * first two pages also hold a net-flow chart. onCreateView fills the symbol lists in prepareCodes
 * before initViews builds the pages, so later requests and lookups find every code. sendRequest
 * either subscribes to streaming updates or asks once through QuoteDataCallback, and it always
 * reloads the selected page's history. setReturnData stores field 37 per symbol, which handleUI
 * renders, and the static selectedPage ties the pager, the listeners and adjustPagerHeight
 * together.
 */
package app.raldelia.quota;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.ViewPagerScrollView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.android.volley.Response;

import app.ashare.quote.QuotaFormatter;
import app.banner.LoopPagerAdapter;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;
import screen.ScreenRefresher;
import app.url.ServletEndpoint;
import quota.history.BaseQuotaAdapter;
import quota.history.NorthboundQuotaAdapter;
import quota.history.QuotaHistoryAdapter;
import quota.history.SouthboundQuotaAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaldeLiaQuotaFragment extends QuoteListFragment {
    /**
     * Summary cells: the Quota fields show field 37 of a DQ symbol, the Balance fields that of the
     * matching DL symbol, and the CapFlow fields the BT minus ST difference, as wired in handleUI.
     */
    private TransTextView hkHdQuota, hkHdBalance, hkHCapFlow, hkKdQuota, hkKdBalance, hkKCapFlow;
    private TransTextView szZdQuota, szZdBalance, szCapFlow;
    private TransTextView shSouthQuota, shSouthBalance, shCapFlow;
    /**
     * quotaConnectTab sits in the scrolling content. topTab is a second strip on the same pager
     * and titles, which the scroll listener moves so that it stays visible once the inline strip
     * scrolls out of view.
     */
    private TabPagerStrip quotaConnectTab, topTab;
    private ViewPagerScrollView scrollLayout;
    private MyScrollView.OnScrollListener scrollListener;
    private View rootView;

    /**
     * Maps each symbol to its latest field-37 value as a long, with Long.MIN_VALUE marking a value
     * not yet received or empty. structureDataForSort seeds every code, so the lookups in
     * updateNetFlow find an entry.
     */
    private final HashMap<String, Long> turnoverMap = new HashMap<>();

    /**
     * Page titles; their count sets the number of pages and of pageViews entries.
     */
    private String[] quotaTitles;
    public ViewPager viewPager;
    /**
     * Cleared when a drag starts. While it is false, each page-scroll callback turns off
     * pull-to-refresh, so a horizontal swipe is not taken as a pull.
     */
    private boolean swipeEnabled = true;
    /**
     * Static, so it is shared by every instance. Listeners that are not tied to a page may read it
     * when data arrives to pick the page that receives the data.
     */
    public static int selectedPage = 0;

    /**
     * prepareCodes fills exactly one of streamingCodes and nonStreamingCodes, chosen by
     * ConfigurationUtils.isHkQuoteTypeSs. nonStreamingCodes are fetched once per sendRequest
     * through QuoteDataCallback.
     */
    private final List<String> nonStreamingCodes = new ArrayList<>();
    /**
     * Codes already subscribed when updateType is 1. sendRequest compares them with
     * streamingCodes, and removeRequest empties them so that the next send subscribes everything
     * again.
     */
    private final List<String> requestedStreamingCodes = new ArrayList<>();

    private final List<String> streamingCodes = new ArrayList<>();
    /**
     * Scratch lists that QuotaFormatter refills on each daily-history response. They are cleared
     * before each fill so that data from the previous response does not carry over.
     */
    private final List<String> dailyCapFlowList = new ArrayList<>();
    private final List<String> chartValues = new ArrayList<>();
    private final List<String> monthlyCapFlowList = new ArrayList<>();

    private final List<HashMap<String, String>> dailyQuotaList = new ArrayList<>();
    /**
     * Package-private because MonthlyQuotaListener clears and refills it.
     */
    final List<HashMap<String, String>> monthlyQuotaList = new ArrayList<>();

    /**
     * One holder per title, indexed by pager position; createPageViews builds them before the
     * pager adapter is set.
     */
    QuotaPageHolder[] pageViews;
    /**
     * Root views of the pages, in the same order as pageViews, handed to LoopPagerAdapter.
     */
    private final List<View> pageViewList = new ArrayList<>();



    /**
     * Handles two message codes: 10086 toggles the parent's refresh button, and 7859631 shows a
     * refresh time passed as a String array in msg.obj.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

        switch (msg.what) {
            case 10086:
                BaseLibFragment fragment = (BaseFragment) this.getParentFragment();
                if (fragment != null) {
                    // The condition reduces to streaming rights being available and the HK quote
                    // type being Ss. Only then is the manual refresh button hidden; otherwise the
                    // button and the shared top layout are shown.
                    if (CommonUtils.isStreamingRightAvailable() && (!CommonUtils.isStreamingRightAvailable()
                            || ConfigurationUtils.isHkQuoteTypeSs())) {
                        fragment.refresh.setVisibility(View.GONE);
                    } else {
                        fragment.refresh.setVisibility(View.VISIBLE);
                        if (TabbedSubMenuFragment.topLayout != null) {
                            TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case 7859631:
                String[] times = (String[]) msg.obj;
                // Sets the same remark-plus-latest-HK-time text that QuoteDataCallback.handleTime
                // sets.
                String time = QuoteUtils.getLatestRefreshTime(times, "HK");
                TabbedSubMenuFragment.leftText.setText(CommonUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + time);
                break;
        }
    }

    /**
     * Builds the text for a quota cell from the QuoteData stored in resultMap under key, whose
     * turnover setReturnData fills from field 37. A missing entry or an empty turnover gives "--".
     * A turnover of -1 gives the quota-available string, and any other value is formatted by
     * StringUtil.formatToKBM with two decimals.
     */
    private String formatToKbm(String key) {
        QuoteData quoteData = (QuoteData) resultMap.get(key);
        if (quoteData == null) {
            return "--";
        } else {
            String turnover = quoteData.getTurnover();
            if (TextUtils.isEmpty(turnover)) {
                return "--";
            } else if (StringUtil.parseToLong(turnover) == -1L) {
                return CommonUtils.getString(R.string.com_talrotia_connect_quota_available);
            } else {
                long time = StringUtil.parseToLong(quoteData.getTurnover());
                return StringUtil.formatToKBM(time, 2);
            }

        }
    }

    /**
     * Balance text is the keyed turnover formatted with no decimals and prefixed with the
     * balance-of-total string. A missing entry, an empty turnover or an empty formatted result
     * gives an empty string, so the cell is blank rather than showing "--".
     */
    private String formatToBalance(String key) {
        QuoteData quoteData = (QuoteData) resultMap.get(key);
        if (quoteData == null) {
            return "";
        } else {
            String turnover = quoteData.getTurnover();
            if (TextUtils.isEmpty(turnover)) {
                return "";
            } else {
                long time = StringUtil.parseToLong(turnover);
                String quotaRemain = StringUtil.formatToKBM(time, 0);
                if (TextUtils.isEmpty(quotaRemain)) {
                    quotaRemain = "";
                } else {
                    quotaRemain = CommonUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total) + quotaRemain;
                }
                return quotaRemain;
            }

        }
    }


    /**
     * Order matters: prepareCodes fills the code lists and seeds turnoverMap before initViews
     * builds the views, and the base class's createView receives the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_raldelia_quota, container, false);
        prepareCodes();
        initViews(inflater.getContext());
        return createView(rootView);
    }

    /**
     * Clears and refills the inherited codes and fieldList with the same 16 symbols: DQ, DL, BT
     * and ST for each of the H, S, Z and K groups. It then copies those symbols into either
     * streamingCodes or nonStreamingCodes. Clearing first keeps a recreated view from doubling the
     * lists.
     */
    private void prepareCodes() {
        streamingCodes.clear();
        nonStreamingCodes.clear();
        codes.clear();
        fieldList.clear();
        // Field 37 is the only field requested, and setReturnData reads it for every symbol.
        fieldList.add("37");
        codes.add("GLOBAL.HDQ");
        codes.add("GLOBAL.HDL");
        codes.add("HSIS.HBT");
        codes.add("HSIS.HST");
        codes.add("HSIS.SDQ");
        codes.add("GLOBAL.SDL");
        codes.add("HSIS.SBT");
        codes.add("HSIS.SST");
        codes.add("HSIS.ZDQ");
        codes.add("GLOBAL.ZDL");
        codes.add("HSIS.ZBT");
        codes.add("HSIS.ZST");
        codes.add("GLOBAL.KDQ");
        codes.add("GLOBAL.KDL");
        codes.add("HSIS.KBT");
        codes.add("HSIS.KST");
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            streamingCodes.add("HSIS.SDQ");
            streamingCodes.add("GLOBAL.SDL");
            streamingCodes.add("HSIS.SBT");
            streamingCodes.add("HSIS.SST");
            streamingCodes.add("HSIS.ZDQ");
            streamingCodes.add("GLOBAL.ZDL");
            streamingCodes.add("HSIS.ZBT");
            streamingCodes.add("HSIS.ZST");

            streamingCodes.add("GLOBAL.HDL");
            streamingCodes.add("GLOBAL.HDQ");
            streamingCodes.add("HSIS.HBT");
            streamingCodes.add("HSIS.HST");

            streamingCodes.add("GLOBAL.KDL");
            streamingCodes.add("GLOBAL.KDQ");
            streamingCodes.add("HSIS.KBT");
            streamingCodes.add("HSIS.KST");

        } else {
            nonStreamingCodes.add("HSIS.SDQ");
            nonStreamingCodes.add("GLOBAL.SDL");
            nonStreamingCodes.add("HSIS.SBT");
            nonStreamingCodes.add("HSIS.SST");
            nonStreamingCodes.add("HSIS.ZDQ");
            nonStreamingCodes.add("GLOBAL.ZDL");
            nonStreamingCodes.add("HSIS.ZBT");
            nonStreamingCodes.add("HSIS.ZST");

            nonStreamingCodes.add("GLOBAL.HDL");
            nonStreamingCodes.add("GLOBAL.HDQ");
            nonStreamingCodes.add("HSIS.HBT");
            nonStreamingCodes.add("HSIS.HST");

            nonStreamingCodes.add("GLOBAL.KDL");
            nonStreamingCodes.add("GLOBAL.KDQ");
            nonStreamingCodes.add("HSIS.KBT");
            nonStreamingCodes.add("HSIS.KST");

        }
        // Dispatches to this class's override, which also seeds turnoverMap with Long.MIN_VALUE
        // for every code.
        structureDataForSort(codes);
    }

    /**
     * Sets the pager height to the sum of the selected page's chart title, chart, both list titles
     * and both lists, plus an extra margin for pages 2 and up. For example, with getResize() 1 and
     * screenScale 2, a page-2 layout gets 24 × 1 × 2 = 48 extra pixels. The method reads measured
     * heights, so callers post it through mHandler rather than calling it straight after changing
     * data.
     */
    void adjustPagerHeight() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        int viewHeight = (pageViews[selectedPage].chartTitle.getHeight() + pageViews[selectedPage].barChartView.getHeight()
                + pageViews[selectedPage].titleQuotaList.getHeight() + pageViews[selectedPage].listView.getHeight()
                + pageViews[selectedPage].titleQuotaList12m.getHeight() + pageViews[selectedPage].monthlyListView.getHeight());
        int barWidth = 0;
        if (selectedPage >= 2) {
            barWidth = (int) (CommonUtils.getResize() * 24 * CommonUtils.screenScale);
        }
        params.height = viewHeight + barWidth;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(params);

    }


    /**
     * When the scroll view is away from the top, it scrolls back smoothly, reloads without the
     * auto-push flag and returns true to mark the action as consumed. At the top it returns false
     * and does nothing.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollLayout != null && scrollLayout.getScrollY() != 0) {
            scrollLayout.smoothScrollTo(0, 0);
            performRequest(false);
            return true;
        }
        return false;
    }



    /**
     * Builds one page per title from the history layout. Pages 0 and 1 show the net-flow chart and
     * its title and the cap-flow column in the daily header, and they use the southbound monthly
     * adapter and header. Later pages hide the chart and use the northbound variants. The lists
     * are made non-focusable and non-clickable so they take neither focus nor clicks inside the
     * scrolling content.
     */
    @SuppressLint("InflateParams")
    private void createPageViews(Context context) {
        pageViews = new QuotaPageHolder[quotaTitles.length];
        pageViewList.clear();
        for (int i = 0; i < pageViews.length; i++) {
            View quotaView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_raldelia_quota_history, null);
            pageViews[i] = new QuotaPageHolder();

            pageViews[i].chartTitle = quotaView.findViewById(R.id.chart_title);
            pageViews[i].titleQuotaList = quotaView.findViewById(R.id.title_quota_list);
            pageViews[i].titleQuotaList12m = quotaView.findViewById(R.id.title_quota_list_12m);
            pageViews[i].listView = quotaView.findViewById(R.id.quota_list);
            pageViews[i].monthlyListView = quotaView.findViewById(R.id.quota_list_12m);
            pageViews[i].barChartView = quotaView.findViewById(R.id.quota_pn_bar_chart_view);
            if (i < 2) {
                pageViews[i].chartTitle.setVisibility(View.VISIBLE);
                pageViews[i].barChartView.setVisibility(View.VISIBLE);
            } else {
                pageViews[i].chartTitle.setVisibility(View.GONE);
                pageViews[i].barChartView.setVisibility(View.GONE);
            }
            // The chart height scales with screenScale and getResize(): 260 × 2 × 1 = 520 pixels
            // when screenScale is 2 and getResize() is 1.
            pageViews[i].barChartView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (CommonUtils.screenScale * 260 * CommonUtils.getResize())));
            pageViews[i].listView.setFocusable(false);
            pageViews[i].listView.setClickable(false);
            pageViews[i].monthlyListView.setFocusable(false);
            pageViews[i].monthlyListView.setClickable(false);
            // The flag is true for the first two pages, matching the chart and cap-flow column
            // shown there.
            pageViews[i].quotaAdapter = new QuotaHistoryAdapter(i < 2);
            pageViews[i].monthlyAdapter = i < 2 ? new SouthboundQuotaAdapter(context) : new NorthboundQuotaAdapter(context);
            pageViews[i].headerView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_raldelia_quota_history_list_header, null);
            pageViews[i].headerView.findViewById(R.id.item_cap_flow).setVisibility(i < 2 ? View.VISIBLE : View.GONE);
            pageViews[i].monthlyHeaderView = LayoutInflater.from(CommonUtils.currentActivity).inflate(i < 2 ?
                            R.layout.com_talrotia_raldelia_quota_history_southbound_12m_list_header
                            : R.layout.com_talrotia_raldelia_quota_history_northbound_12m_list_header,
                    null);

            // Headers are added before setAdapter, because on older Android versions ListView
            // rejects addHeaderView once an adapter is set.
            pageViews[i].listView.addHeaderView(pageViews[i].headerView);
            pageViews[i].listView.setAdapter(pageViews[i].quotaAdapter);
            pageViews[i].monthlyListView.addHeaderView(pageViews[i].monthlyHeaderView);
            pageViews[i].monthlyListView.setAdapter(pageViews[i].monthlyAdapter);
            // The chart is attached to its view through CommonUtils.setBackgroundDrawable.
            // requestPageData later feeds it data and invalidates the view so that it redraws.
            pageViews[i].barChart = new NetFlowChart(pageViews[i].barChartView);

            CommonUtils.setBackgroundDrawable(pageViews[i].barChartView, pageViews[i].barChart);

            pageViewList.add(quotaView);
        }
        // Posted rather than called directly, because the newly inflated pages have not been
        // measured yet.
        mHandler.post(this::adjustPagerHeight);
    }

    /**
     * Finds the summary cells and tabs, then sets up pull-to-refresh, click-through on the four
     * summary layouts, both tab strips, the pages and the pager listeners. createPageViews must
     * run before LoopPagerAdapter is built from pageViewList.
     */
    private void initViews(Context context) {
        quotaTitles = CommonUtils.getArray(R.array.com_talrotia_connect_quota_array);
        LinearLayout shHkNorthLayout = rootView.findViewById(R.id.sh_hk_north_layout);
        LinearLayout shHkSouthLayout = rootView.findViewById(R.id.sh_hk_south_layout);
        LinearLayout szHkNorthLayout = rootView.findViewById(R.id.sz_hk_north_layout);
        LinearLayout szHkSouthLayout = rootView.findViewById(R.id.sz_hk_south_layout);
        hkHdQuota = rootView.findViewById(R.id.hk_hdq);
        hkHdBalance = rootView.findViewById(R.id.hk_hdl);
        hkHCapFlow = rootView.findViewById(R.id.hk_h_cap_flow);
        hkKdQuota = rootView.findViewById(R.id.hk_kdq);
        hkKdBalance = rootView.findViewById(R.id.hk_kdl);
        hkKCapFlow = rootView.findViewById(R.id.hk_k_cap_flow);
        shSouthQuota = rootView.findViewById(R.id.sh_sdq);
        shSouthBalance = rootView.findViewById(R.id.sh_sdl);
        shCapFlow = rootView.findViewById(R.id.sh_cap_flow);
        szZdQuota = rootView.findViewById(R.id.sz_zdq);
        szZdBalance = rootView.findViewById(R.id.sz_zdl);
        szCapFlow = rootView.findViewById(R.id.sz_cap_flow);
        quotaConnectTab = rootView.findViewById(R.id.quota_connect_tab);
        topTab = rootView.findViewById(R.id.top_tab);
        viewPager = rootView.findViewById(R.id.viewpage);
        scrollLayout = rootView.findViewById(R.id.scroll_layout);

        // With streaming rights and quote type Ss, initPullToRefresh handles the setup. Otherwise
        // swipe comes from the local refresh layout, and a pull sets isRefreshing and calls
        // performRequest(true).
        if (CommonUtils.isStreamingRightAvailable() && ConfigurationUtils.isHkQuoteTypeSs()) {
            initPullToRefresh(rootView);
        } else {
            swipe = rootView.findViewById(R.id.refresh_layout);
            swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                performRequest(true);
            });
        }
        // swipe must be non-null here in both branches; the scroll view is given it only when
        // pulling is enabled.
        if (swipe.getPullable()) {
            scrollLayout.setSwipe(swipe);
        }

        // Each summary layout opens a common screen with its own title and a fixed type number
        // from 40 to 43.
        shHkSouthLayout.setOnClickListener(v -> {
            StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_hk_sh_title, 40);
        });
        szHkSouthLayout.setOnClickListener(v -> {
            StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_hk_sz_title, 41);
        });
        shHkNorthLayout.setOnClickListener(v -> {
            StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_sh, 42);
        });
        szHkNorthLayout.setOnClickListener(v -> {
            StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_sz, 43);
        });
        // Both strips track the same pager and start at the static selectedPage, which
        // onDestroyView resets to 0.
        quotaConnectTab.setTitles(viewPager, quotaTitles);
        quotaConnectTab.setCurrentItem(selectedPage);
        topTab.setTitles(viewPager, quotaTitles);
        topTab.setCurrentItem(selectedPage);
        createPageViews(context);

        LoopPagerAdapter pageAdapter = new LoopPagerAdapter(pageViewList);
        viewPager.setAdapter(pageAdapter);
        // Pins topTab by laying it out at the larger of the scroll offset and the inline strip's
        // top. With the inline strip at 500, a scroll of 200 leaves topTab over the strip at 500,
        // and a scroll of 800 moves it to 800, the top of the visible area.
        scrollListener = scrollPosition -> {
            int y = Math.max(scrollPosition, quotaConnectTab.getTop());
            topTab.layout(0, y, topTab.getWidth(), y + topTab.getHeight());
        };
        scrollLayout.setOnScrollListener(scrollListener);
        View main = rootView.findViewById(R.id.quota_main_layout);
        // Re-applied after each layout pass, because a pass lays topTab out again at its normal
        // place and undoes the manual position.
        main.getViewTreeObserver().addOnGlobalLayoutListener(() -> scrollListener.onScroll(scrollLayout.getScrollY()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (swipe != null && !swipeEnabled) {
                    swipe.setPullable(false);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Updates the static selectedPage first, because adjustPagerHeight and
                // MonthlyQuotaListener read it when the new page's data arrives.
                selectedPage = i;
                setLoadingVisibility(true);
                requestPageData(i);
                quotaConnectTab.setCurrentItem(i);
                topTab.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // CommonUtils.isScrolling is a global flag set while the pager drags or settles.
                // When the pager comes to rest, the flag is cleared and
                // ScreenRefresher.refreshScreen runs.
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    CommonUtils.isScrolling = false;
                    ScreenRefresher.refreshScreen();
                } else if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    swipeEnabled = false;
                    CommonUtils.isScrolling = true;
                } else if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    CommonUtils.isScrolling = true;
                }
            }
        });
        // Shows the shared top layout; with quote type Ss, its left remark text is hidden.
        if (TabbedSubMenuFragment.topLayout != null) {
            TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                TabbedSubMenuFragment.leftText.setVisibility(View.GONE);
            }
        }
        TabbedSubMenuFragment.showTalroTiaRemark();
    }

    /**
     * Dismisses the selected page's chart, then resets the static selectedPage so that the next
     * instance starts on the first page.
     */
    @Override
    public void onDestroyView() {
        pageViews[selectedPage].barChart.dismiss();
        selectedPage = 0;
        super.onDestroyView();
    }

    /**
     * Renders the summary from resultMap and turnoverMap; objMap is not read here.
     */
    @Override
    public void handleUI(HashMap<String, Object> objMap){
        shSouthQuota.setText(formatToKbm("HSIS.SDQ"));
        szZdQuota.setText(formatToKbm("HSIS.ZDQ"));
        hkHdQuota.setText(formatToKbm("GLOBAL.HDQ"));
        hkKdQuota.setText(formatToKbm("GLOBAL.KDQ"));

        shSouthBalance.setText(formatToBalance("GLOBAL.SDL"));
        szZdBalance.setText(formatToBalance("GLOBAL.ZDL"));
        hkHdBalance.setText(formatToBalance("GLOBAL.HDL"));
        hkKdBalance.setText(formatToBalance("GLOBAL.KDL"));

        updateNetFlow(shCapFlow, "HSIS.SBT", "HSIS.SST");
        updateNetFlow(szCapFlow, "HSIS.ZBT", "HSIS.ZST");
        updateNetFlow(hkHCapFlow, "HSIS.HBT", "HSIS.HST");
        updateNetFlow(hkKCapFlow, "HSIS.KBT", "HSIS.KST");
    }

    /**
     * Requests the history for page i, with the index choosing the column set: H, K, S or Z
     * columns for pages 0 to 3, and empty columns for any other index. Two posts go to the same
     * quota servlet. One uses limit 10 and minType 100 and fills the daily list, and the other
     * uses limit 12 and minType 102 and is handled by MonthlyQuotaListener.
     */
    private void requestPageData(int i) {
        String daysCol;
        String monthsCol;
        switch (i) {
            case 0: {
                daysCol = "HDQ|HDL|HBT|HST|HTT|HKTURNOVER";
                monthsCol = "HBT|HABT|HST|HAST|HTT|HATT|";
                break;
            }
            case 1: {
                daysCol = "KDQ|KDL|KBT|KST|KTT|HKTURNOVER";
                monthsCol = "KBT|KABT|KST|KAST|KTT|KATT|";
                break;
            }
            case 2: {
                daysCol = "SDQ|SDL|SBT|SST|STT|SHTURNOVER";
                monthsCol = "SBT|SABT|SST|SAST|STT|SATT|";
                break;
            }
            case 3: {
                daysCol = "ZDQ|ZDL|ZBT|ZST|ZTT|SZTURNOVER";
                monthsCol = "ZBT|ZABT|ZST|ZAST|ZTT|ZATT|";
                break;
            }
            default: {
                daysCol = "";
                monthsCol = "";
                break;
            }
        }
        // Only the column list is URL-encoded, so its | separators are sent as %7C.
        String paramStringLast10Days = "minType=100&limit=10&col=" + URLEncoder.encode(daysCol) + "&token=" + TalroTiaUserUtil.getToken() + "&uid=" + TalroTiaUserUtil.getUID();
        String paramStringLast12Months = "minType=102&limit=12&col=" + URLEncoder.encode(monthsCol) + "&token=" + TalroTiaUserUtil.getToken() + "&uid=" + TalroTiaUserUtil.getUID();
        // Captures i, so these results land on the page that asked even if another page is
        // selected by then. The monthly listener, by contrast, uses selectedPage at arrival.
        Response.Listener<List<String>> resultListener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                dailyQuotaList.clear();
                dailyCapFlowList.clear();
                chartValues.clear();
                monthlyCapFlowList.clear();
                QuotaFormatter.formatLast10DaysQuota(response, dailyQuotaList, dailyCapFlowList, chartValues, monthlyCapFlowList);
                // chartValues and monthlyCapFlowList feed the chart, and invalidate makes the
                // chart view redraw with them.
                pageViews[i].barChart.setData(chartValues, monthlyCapFlowList);
                pageViews[i].barChartView.invalidate();
                pageViews[i].quotaAdapter.setData(dailyQuotaList);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPagerHeight();
                    }
                });
                setLoadingVisibility(false);
            }
        };

        CommonUtils.FragmentErrorListener errorListener = new CommonUtils.FragmentErrorListener(true);
        ServletEndpoint servlet = ServletEndpoint.QuotaServlet.INSTANCE;
        // Each post has its own error listener, and the two responses are handled independently in
        // whatever order they arrive.
        RequestCommand.postForList(resultListener, errorListener, servlet.getReplacedDomain(), paramStringLast10Days);
        RequestCommand.postForList(new MonthlyQuotaListener(this), new CommonUtils.FragmentErrorListener(true),
                servlet.getReplacedDomain(), paramStringLast12Months);
    }

    /**
     * Unsubscribes the streaming codes only when updateType is 1 and the list is non-empty. It
     * also empties requestedStreamingCodes, so the next sendRequest sees nothing subscribed and
     * requests every code again.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (SettingLibHelper.updateType == 1 && streamingCodes.size() > 0) {
            QuoteRequests.removeMarketConnectQuota(streamingCodes);
            requestedStreamingCodes.clear();
        }
    }


    /**
     * Streaming codes are subscribed only on calls that are not auto-push. With updateType 1 the
     * request is incremental: checkCodes compares the wanted codes with those already requested,
     * the first returned list is subscribed and the second is removed. Other update types
     * resubscribe the whole list each time.
     */
    @Override
    public void sendRequest(boolean isAutoPush) {
        if (streamingCodes.size() > 0) {
            if (!isAutoPush) {
                if (SettingLibHelper.updateType == 1) {
                    List<String>[] checkList = checkCodes(streamingCodes, requestedStreamingCodes);
                    if (checkList[0].size() > 0) {
                        QuoteRequests.requestMarketConnectQuota(checkList[0]);
                        // After a subscription the record becomes a full copy of streamingCodes,
                        // so later calls find nothing new to add.
                        requestedStreamingCodes.clear();
                        requestedStreamingCodes.addAll(streamingCodes);
                    }
                    if (checkList[1].size() > 0) {
                        QuoteRequests.removeMarketConnectQuota(checkList[1]);
                    }
                } else {
                    QuoteRequests.requestMarketConnectQuota(streamingCodes);
                }


            }
        }
        // Non-streaming codes are sent as one joined string, and the reply comes through
        // QuoteDataCallback.
        if (nonStreamingCodes.size() > 0) {
            DataRequests.requestQuota(new QuoteDataCallback(this), QuoteUtils.convertToString(nonStreamingCodes));
        }
        // Every call, auto-push or not, reloads the selected page's history.
        requestPageData(selectedPage);
    }


    /**
     * Stores field 37 for an updated symbol. For the eight DQ and DL symbols, it becomes
     * QuoteData's turnover as a string, or an empty string when the value is null; formatToKbm and
     * formatToBalance read it later. Other symbols get an empty turnover. turnoverMap then stores
     * the value as a long, or Long.MIN_VALUE when its string form is empty, and updateNetFlow
     * reads it for the BT and ST pairs.
     */
    @Override
    public void setReturnData(String symbol, QuoteData quoteData, Map<String, Object> update) {
        if (update.containsKey("37")) {
            quoteData.setTurnover((symbol.equals("HSIS.SDQ") || symbol.equals("GLOBAL.HDQ") ||
                    symbol.equals("HSIS.ZDQ") || symbol.equals("GLOBAL.KDQ") ||
                    symbol.equals("GLOBAL.SDL") || symbol.equals("GLOBAL.HDL") ||
                    symbol.equals("GLOBAL.ZDL") || symbol.equals("GLOBAL.KDL")
            ) ? (update.get("37") != null ? update.get("37") + "" : "") : "");
        }
        turnoverMap.put(symbol, StringUtil.isEmpty(update.get("37") + "") ? Long.MIN_VALUE : StringUtil.parseToLong(update.get("37") + ""));

    }

    /**
     * Views, adapters and chart for one pager page; instances are created only in createPageViews.
     */
    static class QuotaPageHolder {
        NetFlowChart barChart;
        MyListView listView;
        View headerView;
        QuotaHistoryAdapter quotaAdapter;
        MyListView monthlyListView;
        View monthlyHeaderView;
        BaseQuotaAdapter monthlyAdapter;
        View barChartView;
        View chartTitle;
        View titleQuotaList;
        View titleQuotaList12m;

        private QuotaPageHolder() {}
    }

    /**
     * Shows BT minus ST in one summary cell, and either side still at Long.MIN_VALUE gives "--".
     * The difference is computed as a long and then widened to double. For example, BT 5,000,000
     * and ST 3,000,000 give 2,000,000, shown by format2KBMIncludeLan with two decimals in the up
     * colour. A negative result takes the down colour, and zero shows "--".
     */
    private void updateNetFlow(TransTextView capFlow, String bt, String st) {
        if (capFlow == null) {
            return;
        }
        // With either side unset, the flow shows "--".
        if (turnoverMap.get(bt) == Long.MIN_VALUE || turnoverMap.get(st) == Long.MIN_VALUE) {
            capFlow.setText("--");
            return;
        }
        double v = turnoverMap.get(bt) - turnoverMap.get(st);
        if (v != 0) {
            capFlow.setText(StringUtil.format2KBMIncludeLan(v, 2, true));
            capFlow.setTextColor(CommonUtils.getColorByUpDown(v > 0));
        } else {
            capFlow.setText("--");
        }

    }

    /**
     * Extends the base behaviour by setting every given code to Long.MIN_VALUE in turnoverMap. As
     * a result, net flows read "--" until both sides arrive, and updateNetFlow never unboxes a
     * missing entry for these codes.
     */
    @Override
    public void structureDataForSort(List<String> code) {
        super.structureDataForSort(code);
        for (String cod : code) {
            turnoverMap.put(cod, Long.MIN_VALUE);
        }

    }
}
