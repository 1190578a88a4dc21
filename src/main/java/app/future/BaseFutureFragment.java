/*
 * Shared base for a quote-refresh list fragment that pairs an underlying code with a future code
 * on each row, keeps their FutureDataStruct quotes in quoteMap and mirrors the selected row in two
 * ChartPanel views. initViews must run once rootView is set, because it builds the adapter and the
 * two charts that later calls use. Streamed QuoteStruct updates enter through handleQuoteStruct,
 * which updates quotes and charts and puts marker keys into dataSet. handleUI then reads those
 * keys to refresh the list or redraw a chart. Field 292 of the HSI quote is stored in
 * FutureUtils.defaultDecimal, and it drives the night flags and the first code requests.
 */
package app.future;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart.ChartDataListener;
import app.chart.ChartPanel;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import futures.depth.FutureDepthFragment;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFutureFragment extends QuoteRefreshFragment implements ChartDataListener, FutureListAdapter.OnItemClickListener {
    protected View rootView;
    protected ViewPagerListView listView;
    /**
     * Quotes keyed by code. The same map is passed to the adapter, so quotes changed here through
     * upDate are what the list rows read.
     */
    protected Map<String, FutureDataStruct> quoteMap = new HashMap<>();
    /**
     * Per-row flag, 1 or 0, keyed by row index. canShowNight fills it, and the adapter reads it
     * through setShowNightMap.
     */
    protected SparseIntArray nightMap = new SparseIntArray();
    /**
     * Asks canShowNight to rebuild nightMap a single time. canShowNight clears it on use, so
     * further calls leave the flags alone until it is set again.
     */
    protected boolean needsNightInit = false;
    /**
     * Row-indexed list that runs parallel to underlyCodes. The adapter's selected position indexes
     * both lists.
     */
    protected List<String> futureCodes = new ArrayList<>();
    protected List<String> underlyCodes = new ArrayList<>();
    protected FutureListAdapter adapter;
    protected List<View> chartViewList;
    protected ChartPanel chartPanel, dayChart;
    public String underlyCode;
    protected String remarkText = CommonUtils.getString(R.string.com_talrotia_future_remark_show_chart);

    /**
     * Needs adapter to exist already, as initViews arranges. View 0 backs dayChart and view 1
     * backs chartPanel, and each click listener's flag matches that order.
     */
    protected void initViewPager(Context context) {
        chartViewList = new ArrayList<>();
        chartViewList.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViewList.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));

        chartViewList.get(0).setOnClickListener(new BaseChartClickListener(true));
        chartViewList.get(1).setOnClickListener(new BaseChartClickListener(false));

        // Keeps each legend clear of the width that FutureUtils reports for the right-hand data
        // area.
        int rigthDrawDataLength = (int) FutureUtils.getRigthDrawDataLength();

        for (View v : chartViewList) {
            View legend = v.findViewById(R.id.legend);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, rigthDrawDataLength, 0);
            legend.setLayoutParams(params);
        }

        dayChart = new ChartPanel((LinearLayout) chartViewList.get(0), this);
        chartPanel = new ChartPanel((LinearLayout) chartViewList.get(1), this);

        adapter.setChartViews(chartViewList.get(0), chartViewList.get(1));

        // When updateType is 1, both panels start out marked as subscribed.
        if (SettingLibHelper.updateType == 1) {
            chartPanel.subscribed = true;
            dayChart.subscribed = true;
        }
    }

    /**
     * Does nothing when rootView is null, and then adapter, listView and both charts stay null for
     * every later handler.
     */
    public void initViews(Context context) {
        if (rootView != null) {

            initPullToRefresh(rootView);
            listView = rootView.findViewById(R.id.future_listview);
            if (swipe.getPullable())
                listView.setSwipe(swipe);
            // Depth fragments get the depth adapter and all others get the watchlist adapter. Both
            // adapters share the same code lists and quoteMap, so later changes to those lists
            // reach the list view.
            if(this instanceof FutureDepthFragment){
                adapter = new app.futures.FutureDepthAdapter(underlyCodes, futureCodes, quoteMap, this, swipe);
            }else{
                adapter = new FutureWatchlistAdapter(quoteMap, underlyCodes, futureCodes, remarkText, this, swipe);
            }
            adapter.setShowNightMap(nightMap);
            listView.setAdapter(adapter);
            adapter.setNeedChangeBg(true);
            initViewPager(context);
        }
    }

    /**
     * Loads the selected row into the charts before firing the request hooks. The size checks skip
     * a chart whose list is too short, for example selected row 2 with two underlying codes skips
     * dayChart.
     */
    protected void sendRequestForCodes() {
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition >= 0 && underlyCodes.size() > selectedPosition) {
            dayChart.handleChartData(quoteMap.get(underlyCodes.get(selectedPosition)));
        }
        if (selectedPosition >= 0 && futureCodes.size() > selectedPosition) {
            chartPanel.handleChartData(quoteMap.get(futureCodes.get(selectedPosition)));
        }
        sendRequestForUnderly();
        sendRequestForFuture();
    }

    /**
     * Hook that does nothing here. sendRequestForCodes calls it after the charts are loaded.
     */
    public void sendRequestForFuture() {
    }

    public void sendRequestForUnderly() {
    }

    /**
     * Opens the full chart page for the code shown in one of the two panels. The flag true means
     * dayChart and false means chartPanel.
     */
    class BaseChartClickListener implements View.OnClickListener {

        private boolean isFirstChart;

        public BaseChartClickListener(boolean isFirstChart) {
            this.isFirstChart = isFirstChart;
        }

        @Override
        public void onClick(View v) {
            // Acts only while a row is selected. If the chosen panel or its quote is null, it
            // returns before jumping. The panel's code is stored in
            // StockViewHelper.lastChartInterval, and that value is what the jump uses.
            if (adapter.getSelectedPosition() >= 0) {
                StockViewHelper.isFinalOrder = true;
                if (isFirstChart) {
                    if (dayChart == null)
                        return;
                    FutureDataStruct quote = dayChart.quote;
                    if (quote == null)
                        return;
                    StockViewHelper.lastChartInterval = quote.getCode();
                } else {
                    if (chartPanel == null)
                        return;
                    FutureDataStruct quote = chartPanel.quote;
                    if (quote == null)
                        return;
                    StockViewHelper.lastChartInterval = quote.getCode();
                }
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, StockViewHelper.lastChartInterval, "I5");
            }
        }

    }

    /**
     * Selects and scrolls to the row first. The charts load only when monthIndex is 1 or less, so
     * a quote with monthIndex 2 just highlights its row. A second notify is posted to mHandler so
     * it runs after the chart calls.
     */
    @Override
    public void onItemClick(int position, FutureDataStruct quote, FutureDataStruct pairQuote) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (quote != null && quote.getMonthIndex() <= 1) {
            if (dayChart != null)
                dayChart.handleChartData(quote);
            if (chartPanel != null)
                chartPanel.handleChartData(pairQuote);
        }
        mHandler.post(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Returns false when there is no list or it is already at the top. Otherwise it posts the jump
     * to row 0 and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null)
            return false;
        if (listView.isTop()) {
            return false;
        }
        mHandler.post(() -> listView.setSelection(0));
        return true;
    }

    /**
     * Routes the quote by isTCode: T-code quotes go to dayChart and the rest go to chartPanel.
     * Both panels must already exist.
     */
    @Override
    public void sendChartData(FutureDataStruct quote) {
        if (quote.isTCode()) {
            dayChart.handleChartData(quote);
        } else {
            chartPanel.handleChartData(quote);
        }
    }

    /**
     * Each row gets 1 only when it has a non-empty future code and defaultDecimal equals
     * defaultSortOrder. With three underlying codes and futures ["A", ""], row 0 follows the
     * comparison, row 1 gets 0 because its code is empty, and row 2 gets 0 because it has no
     * entry.
     */
    public void canShowNight() {
        if (needsNightInit) {
            needsNightInit = false;
            for (int i = 0; i < underlyCodes.size(); i++) {
                if (futureCodes.size() > i && !TextUtils.isEmpty(futureCodes.get(i))) {
                    nightMap.put(i, FutureUtils.defaultDecimal == FutureUtils.defaultSortOrder ? 1 : 0);
                } else {
                    nightMap.put(i, 0);
                }
            }
        }
    }

    public abstract boolean setUnderlyData(QuoteStruct struct);

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    /**
     * Values in messageInfo are null, so only the presence of a key matters. The day and chart
     * keys redraw a panel only once it holds a quote, and dayChart and chartPanel must be
     * non-null.
     */
    @Override
    public void handleUI(HashMap<String, Object> messageInfo) {
        if (messageInfo.containsKey("adapter")) {
            if (adapter != null)
                adapter.setList(underlyCodes, futureCodes);
        }
        if (messageInfo.containsKey("day")) {
            if (dayChart.quote != null)
                dayChart.reDrawChart();
        }
        if (messageInfo.containsKey("chart")) {
            if (chartPanel.quote != null)
                chartPanel.reDrawChart();
        }
    }

    /**
     * Starts at -1, so the first later status that differs from it counts as a change.
     */
    int lastMarketStatus = -1;

    /**
     * A value that cannot be parsed becomes 0. The first call clears firstLoad and sends the
     * initial requests without setting lastMarketStatus. Later calls act only when the value
     * differs from lastMarketStatus, and the panels react only while a row is selected. Any
     * exception is logged and swallowed.
     */
    public void handleMarketStatus(String fieldValue, HashMap<String, Object> dataSet) {
        try {
            int defaultDecimal = StringUtil.parseToInt(fieldValue, 0);
            FutureUtils.defaultDecimal = defaultDecimal;
            if (firstLoad) {
                firstLoad = false;
                canShowNight();
                sendRequestForCodes();
            } else {
                if (lastMarketStatus != defaultDecimal) {
                    lastMarketStatus = defaultDecimal;
                    canShowNight();
                    if (adapter.getSelectedPosition() >= 0) {
                        dayChart.changeMarketStatus();
                        chartPanel.changeMarketStatus();
                    }
                }
            }
            mHandler.post(() -> StockViewHelper.handleGesture(CommonUtils.mainFragment.getView()));
        } catch (Exception e) {
            Logger.w(e, "handleMarketStatus failed");
        }
    }

    public boolean firstLoad = true;

    /**
     * Codes the superclass tracks in codes update their quote and mark the adapter. If field I5 is
     * present, they also mark the panel chosen by isTCode, then update the charts and return
     * early. Because of that early return, tracked codes never reach the underlying branch.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> dataSet) {
        String code = struct.getCode();
        Map<String, Object> map = struct.getFieldValueMap();
        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
            FutureDataStruct quote = quoteMap.get(code);
            if (quote != null) {
                isNeedRefresh = true;
                quote.upDate(struct);
                dataSet.put("adapter", null);
                if (map.get("I5") != null)
                    dataSet.put(quote.isTCode() ? "day" : "chart", null);
            }
            updateCharts(struct);
            return;
        }
        // An HSI struct carrying field 292 is handled as market status and returns before
        // updateCharts. An HSI struct without field 292 falls through.
        if (code.equals("HSI")) {
            if(map.containsKey("292")){
                handleMarketStatus((String) map.get("292"), dataSet);
                return;
            }
        }
        if (setUnderlyData(struct)) {
            isNeedRefresh = true;
            dataSet.put("underly", null);
            // Chart effects apply only to the current underlyCode, and only when the update
            // carries field 49 or 34.
            if (code.equals(underlyCode) && (map.containsKey("49") || map.containsKey("34"))) {
                // changeUnderlyCloseOrNominal is evaluated last. It therefore runs only when the
                // panel exists, a row is selected, and defaultDecimal matches defaultSortOrder or
                // preClose is empty.
                if ((chartPanel != null && (FutureUtils.defaultDecimal == FutureUtils.defaultSortOrder || TextUtils.isEmpty(chartPanel.preClose)) && adapter.getSelectedPosition() >= 0 && chartPanel.changeUnderlyCloseOrNominal()))
                    dataSet.put("chart", null);
                // The day panel reacts only to field 49.
                if (dayChart != null && struct.getFieldValueMap().containsKey("49") && dayChart.changeUnderlyCloseOrNominal())
                    dataSet.put("day", null);
            }
        }
        updateCharts(struct);
        if (map.containsKey("I5")) {
            dataSet.put("day", null);
        }
    }

    /**
     * Passes the struct to each chart that exists, so it is safe to call before initViewPager has
     * run.
     */
    private void updateCharts(QuoteStruct struct) {
        if(dayChart != null){
            dayChart.upDateChartData(struct);
        }
        if(chartPanel != null){
            chartPanel.upDateChartData(struct);
        }
    }

    @Override
    public void structList() {
        super.structList();
    }
}
