/*
 * Standalone list fragment on RefreshContentFragment that shows paired future and underlying rows
 * from quoteMap, plus two ChartPanel views. It refreshes through pull-to-refresh or sendRequest.
 * sendRequest asks DataRequests for the HSI market state, stores field 292 in
 * FutureUtils.defaultDecimal, and then posts work to the handler. That work rebuilds the night
 * flags, fires the request hooks and loads the selected row into the charts. Quote batches come in
 * through handleDataStruct and quoteListener, and both may end by sending handler message 2.
 * _refreshUI uses message 2 to stop the refresh spinner and push the code lists to the adapter.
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
import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureQuoteFragment extends RefreshContentFragment implements ChartDataListener, FutureListAdapter.OnItemClickListener {
    protected String title;
    protected View rootView;
    protected ViewPagerListView listView;
    /**
     * Quotes keyed by code. The adapter receives this same map, so upDate calls here change what
     * the rows show.
     */
    protected Map<String, FutureDataStruct> quoteMap = new HashMap<>();
    protected SparseIntArray nightMap = new SparseIntArray();
    /**
     * Read once by the posted runnable in sendRequest, which clears it after rebuilding nightMap.
     */
    protected boolean needsNightInit = false;
    protected List<String> underlyCodes = new ArrayList<>();
    protected List<String> futureCodes = new ArrayList<>();
    protected String[] pairCodes = new String[2];
    protected FutureWatchlistAdapter adapter;
    protected String emptyText = "";
    protected String chartViewList = "";
    protected List<View> chartViews;
    protected ChartPanel chartPanel, dayChart;
    /**
     * When it is true, the next non-null quoteListener batch sends message 2 a single time and
     * clears it.
     */
    protected boolean pendingRefresh = false;

    /**
     * Only codes in the inherited codes set that already have a quote in quoteMap are updated.
     * Message 2 is sent only if at least one quote changed, so an empty queue or a batch of
     * unknown codes sends nothing.
     */
    protected void handleDataStruct(QuoteQueue quoteQueue) {
        int size = quoteQueue.size();
        boolean needRefresh = false;
        if (size > 0) {
            List<QuoteStruct> queue = quoteQueue.getQueue();
            for (QuoteStruct struct : queue) {
                String code = struct.getCode();
                if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                    FutureDataStruct quote = quoteMap.get(code);
                    if (quote != null) {
                        quote.upDate(struct);
                        needRefresh = true;
                    }
                }
            }
        }
        if (needRefresh) {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * errorResponse and handleTime do nothing. A null batch returns without touching
     * pendingRefresh.
     */
    protected final RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {


        @Override
        public void errorResponse() {
        }

        @Override
        public void handleQuoteData(QuoteQueue quotes) {
            if (quotes == null) {
                return;
            }
            List<QuoteStruct> queue = quotes.getQueue();
            for (QuoteStruct struct : queue) {
                String code = struct.getCode();
                // setUnderlyData returns false here, so this block runs only when a subclass
                // overrides it to accept the struct.
                if (setUnderlyData(struct)) {
                    // "49" and "34" are the underlying's price fields that trigger a chart redraw
                    if (code.equals(dayChart.quote == null ? null : dayChart.quote.getUnderlyCode()) && (struct.getFieldValueMap().containsKey("49") || struct.getFieldValueMap().containsKey("34"))) {
                        // Matching is done against dayChart's underlying code, so dayChart must
                        // exist. The panel redraw needs a selected row, then the defaultDecimal
                        // and defaultSortOrder match or an empty preClose, and finally
                        // changeUnderlyCloseOrNominal returning true. The redraws are posted to
                        // mHandler.
                        if (chartPanel != null && adapter.getSelectedPosition() >= 0 && (FutureUtils.defaultDecimal == FutureUtils.defaultSortOrder || TextUtils.isEmpty(chartPanel.preClose)) && chartPanel.changeUnderlyCloseOrNominal()) {
                            mHandler.post(() -> chartPanel.reDrawChart());
                        }
                        if (struct.getFieldValueMap().containsKey("49") && dayChart.changeUnderlyCloseOrNominal()) {
                            mHandler.post(() -> dayChart.reDrawChart());
                        }
                    }
                }
            }
            // Sent after the whole batch is processed, so the list refreshes once per batch.
            if (pendingRefresh) {
                pendingRefresh = false;
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] timeCodes) {
        }
    };

    /**
     * Only message 2 is handled. It finishes the spinner when a pull-to-refresh is in progress and
     * then hands the adapter the lists in the same order as its constructor.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 2) {
            if (isRefreshing) {
                isRefreshing = false;
                swipe.refreshFinish(0);
            }
            if (adapter != null)
                adapter.setList(futureCodes, underlyCodes);
        }
    }

    public boolean setUnderlyData(QuoteStruct struct) {
        return false;
    }

    /**
     * Needs adapter to exist already. View 1 backs chartPanel and view 0 backs dayChart, and the
     * click listener flags follow the same order.
     */
    protected void initViewPager(Context context) {
        chartViews = new ArrayList<>();
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));
        chartViews.add(LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_mine_chart, null));

        chartViews.get(0).setOnClickListener(new FutureChartClickListener(true));
        chartViews.get(1).setOnClickListener(new FutureChartClickListener(false));

        // Shifts each legend left by the right-hand data width that FutureUtils reports.
        int rigthDrawDataLength = (int) FutureUtils.getRigthDrawDataLength();

        for (View v : chartViews) {
            View legend = v.findViewById(R.id.legend);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, rigthDrawDataLength, 0);
            legend.setLayoutParams(params);
        }

        chartPanel = new ChartPanel((LinearLayout) chartViews.get(1), this);
        dayChart = new ChartPanel((LinearLayout) chartViews.get(0), this);
        adapter.setChartViews(chartViews.get(0), chartViews.get(1));

    }

    /**
     * isRefreshing is set before the request, so the message 2 handler knows to finish the
     * spinner. The argument is true only when updateType is 1. The adapter gets title as its label
     * text.
     */
    public void initViews(Context context) {
        if (rootView != null) {
            swipe = rootView.findViewById(R.id.refresh_layout);
            swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                sendRequest(SettingLibHelper.updateType == 1);
            });
            listView = rootView.findViewById(R.id.future_listview);
            listView.setSwipe(swipe);

            adapter = new FutureWatchlistAdapter(quoteMap, futureCodes, underlyCodes, title, this, swipe);
            adapter.setShowNightMap(nightMap);

            listView.setAdapter(adapter);
            initViewPager(context);
        }
    }

    /**
     * Opens the full chart page for the code held by dayChart (flag true) or chartPanel (flag
     * false). It does nothing when no row is selected or the panel has no quote.
     */
    class FutureChartClickListener implements View.OnClickListener {

        private boolean isFirstChart;

        public FutureChartClickListener(boolean isFirstChart) {
            this.isFirstChart = isFirstChart;
        }

        @Override
        public void onClick(View v) {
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
     * The request hook runs before the new position is stored in the adapter. The charts load only
     * for quotes with monthIndex 1 or less. With monthIndex 3, the row is only selected and
     * scrolled to.
     */
    @Override
    public void onItemClick(int position, FutureDataStruct quote, FutureDataStruct pairQuote) {
        sendRequestOnItemClick(position, quote, pairQuote);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (quote != null && quote.getMonthIndex() <= 1) {
            if (dayChart != null)
                dayChart.handleChartData(quote);
            if (chartPanel != null)
                chartPanel.handleChartData(pairQuote);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hook that does nothing here. It receives the clicked row and both quotes before selection
     * changes.
     */
    protected void sendRequestOnItemClick(int position, FutureDataStruct quote, FutureDataStruct pairQuote) {

    }

    /**
     * Returns false when there is no list or it is already at the top. Otherwise it posts
     * setSelection(0) and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null)
            return false;
        if (listView.isTop()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
        return true;
    }

    /**
     * Scrolls to the selected row and refreshes it before passing the quote to the panel chosen by
     * isTCode.
     */
    @Override
    public void sendChartData(FutureDataStruct quote) {
        listView.smoothScrollToPosition(adapter.getSelectedPosition());
        adapter.notifyDataSetChanged();
        if (quote.isTCode()) {
            dayChart.handleChartData(quote);
        } else {
            chartPanel.handleChartData(quote);
        }
    }

    /**
     * Both an error and an empty result send message 2, so a pull-to-refresh spinner still stops.
     */
    @Override
    public void sendRequest(boolean fromRefresh) {
        DataRequests.requestMarketState(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleTime(String[] timeStr) {

            }

            @Override
            public void errorResponse() {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleQuoteData(QuoteQueue quotes) {
                if (quotes == null || quotes.size() <= 0) {
                    mHandler.sendEmptyMessage(2);
                    return;
                }
                List<QuoteStruct> queue = quotes.getQueue();
                for (QuoteStruct struct : queue) {
                    if (struct.getCode().equals("HSI")) {
                        // A missing or unparseable 292 value becomes 0.
                        FutureUtils.defaultDecimal = StringUtil.parseToInt((String) struct.getFieldValueMap().get("292"), 0);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Row i gets 1 only when underlyCodes has a non-empty entry at i
                                // and defaultDecimal equals defaultSortOrder. With three futures
                                // and underlying codes ["X"], row 0 follows the comparison and
                                // rows 1 and 2 get 0.
                                if (needsNightInit) {
                                    needsNightInit = false;
                                    for (int i = 0; i < futureCodes.size(); i++) {
                                        if (underlyCodes.size() > i && !TextUtils.isEmpty(underlyCodes.get(i))) {
                                            nightMap.put(i, FutureUtils.defaultDecimal == FutureUtils.defaultSortOrder ? 1 : 0);
                                        } else {
                                            nightMap.put(i, 0);
                                        }
                                    }
                                }
                                sendRequestForFuture();
                                sendRequestForUnderly();
                                // Here dayChart gets the selected future code's quote and
                                // chartPanel gets the underlying code's quote. A selected index
                                // beyond either list skips that panel.
                                int selectedPosition = adapter.getSelectedPosition();
                                if (selectedPosition >= 0 && futureCodes.size() > selectedPosition) {
                                    dayChart.handleChartData(quoteMap.get(futureCodes.get(selectedPosition)));
                                }
                                if (selectedPosition >= 0 && underlyCodes.size() > selectedPosition) {
                                    chartPanel.handleChartData(quoteMap.get(underlyCodes.get(selectedPosition)));
                                }
                            }
                        });
                    }
                }
            }
        }, "HSI");
    }

    /**
     * Hook that does nothing here. The posted runnable in sendRequest calls it after
     * sendRequestForFuture.
     */
    public void sendRequestForUnderly() {
    }

    public void sendRequestForFuture() {

    }

}
