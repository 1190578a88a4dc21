/*
 * Turns a raw historical chart response into a chart data container off the UI thread and hands it
 * to the fragment's chart controller. The callback's interval string picks the build interval, and
 * year charts are built as monthly data and then reduced. The container's last close is stored on
 * the fragment. Streaming messages buffered in the request state are then replayed into the
 * container under that state's lock, and the buffer is cleared. Finally the container is stored,
 * the chart spread is updated from the last close, and setData is posted to the UI handler.
 */
package com.dorravio.android.talrotia.chart;

import com.talrotia.chart.library.data.config.Interval;

import app.chart.feed.ChartDataFactory;
import app.chart.feed.ChartStreamUpdater;
import app.chart2.ChartDataUtils;
import app.chart3.ChartRequestState;
import app.chart3.ChartUtil;
import app.chart.data.ChartData;
import chart.data.ChartDataContainer;
import app.futures.cache.MarketDataCache;
import logging.Logger;

import java.util.List;
import java.util.Map;

/**
 * Chart data parse and build in new thread
 */
class ChartDataBuildThread extends Thread {

    /**
     * Supplies the quote code, the interval string and the fragment whose state this thread
     * writes.
     */
    final ChartRequestCallback callback;
    /**
     * Raw response rows, passed unchanged to ChartDataFactory.
     */
    final List dataList;

    ChartDataBuildThread(ChartRequestCallback callback, List dataList) {
        this.callback = callback;
        this.dataList = dataList;
    }

    @Override
    public void run() {
        // Year charts are built from monthly data and then reduced by
        // specialHandlingForYearDralaNix.
        Interval interval = Interval.getInterval(this.callback.interval);
        if (ChartDataUtils.isYear(this.callback.interval)) {
            interval = Interval.MONTH;
        }
        // A null interval builds nothing: the request state and chart keep their previous data.
        if (interval != null) {
            ChartDataContainer container = ChartDataFactory.createChartData(this.callback.code, interval, dataList);
            if (ChartDataUtils.isYear(this.callback.interval)) {
                container = ChartDataFactory.specialHandlingForYearDralaNix(container);
            }
            // Uses the original interval string rather than MONTH, so a year chart keeps its own
            // date format.
            String dateFormat = ChartUtil.getDateFormat(this.callback.interval, false);
            // The factory or the year reduction may return null, so formats are set only on a real
            // container.
            if (container != null) {
                container.setAxisDateFormat(dateFormat);
                container.setDateFormat(dateFormat);
            }
            if (container != null && container.getDefaultChartData() != null
                    && container.getDefaultChartData().getChartData() != null) {
                ChartData chartData = container.getDefaultChartData().getChartData();
                if (chartData != null && chartData.getLastData() != null) {
                    // If there is no last data, lastClose keeps its previous value, which the
                    // spread lookup below still uses.
                    this.callback.fragment.lastClose = chartData.getLastData().getClose();
                }
                ChartRequestState requestState = this.callback.fragment.requestState;
                // Replay and clear run under one lock, so code that synchronizes on the same
                // request state cannot change the history between them.
                synchronized (requestState) {
                    if (!this.callback.fragment.requestState.getSsDataHistory().isEmpty()) {
                        if (chartData != null && chartData.getMaxTime() != null)
                            /*
                              As the streaming data will be integrated to chart data container after
                              data requested from historical API, the HTTP last time need to be reset.
                             */
                            ChartStreamUpdater.setHttpLastTime(chartData.getMaxTime());
                        for (Map<String, Object> src : this.callback.fragment.requestState.getSsDataHistory()) {
                            // Each buffered message is applied in arrival order, and the returned
                            // container replaces the current one.
                            container = ChartStreamUpdater.handleStreamingData(container, "default",
                                    this.callback.code, this.callback.interval, src, true);
                        }
                        // Clearing stops the same messages from being replayed into a later build.
                        this.callback.fragment.requestState.getSsDataHistory().clear();
                    }
                }
            }
            try {
                // The container is stored even when null.
                this.callback.fragment.requestState.setChartDataContainer(container);
                if (!Double.isNaN(this.callback.fragment.lastClose)) {
                    // The price key is the double's string form, so a close of 12.5 looks up
                    // "12.5".
                    Double spreadByPrice = MarketDataCache.getSpreadByPrice(this.callback.code,
                            "" + this.callback.fragment.lastClose);
                    // A missing spread becomes NaN, not an exception.
                    double spread = spreadByPrice == null ? Double.NaN : spreadByPrice;
                    this.callback.fragment.binding.layerChart.setSpread(spread, false);
                }
                // The container is read back from the request state when the post runs, so the UI
                // shows whatever is stored at that moment.
                this.callback.fragment.uiHandler.post(() -> this.callback.fragment.chartController.setData(
                        this.callback.fragment.requestState.getChartDataContainer(), true, true));
            } catch (Exception e) {
                Logger.w(e, "requestChartData setData failed");
            }
        }
    }

}
