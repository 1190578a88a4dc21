/*
 * Receives the history response of one subscribeData request and turns it into the chart shown by
 * QuoteDralaNixFrag. Responses whose request stamp, code or interval no longer match the fragment
 * are dropped. The list is parsed into a container, streaming updates queued in the settings'
 * SsDataHistory during the request are replayed on top under the settings lock, and the result is
 * installed on mHandler with time labels and the previous close. The fragment's static accessors
 * supply all the state it compares against.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart;

import com.talrotia.chart.library.data.config.Interval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.ChartDataListener;

import app.chart.style2.ChartSettings;

import app.chart.stream.ChartDataParser;
import app.chart.stream.StreamingDataIntegrator;

import chart.data2.ChartData;
import chart.data2.ChartDataContainer;

import chart.time.DisplayTime;

import app.chart2.ChartDataUtils;
import logging.Logger2;

import app.futures.cache.MarketDataCache;

public class SubscribeChartCallback extends ChartDataListener {
    public final QuoteDralaNixFrag frag;
    public final String interval;
    public final ChartSettings settings;
    /**
     * requestTime becomes the requestId checked against the fragment's curRequestTime; the
     * settings instance is the one whose history and container this response fills.
     */
    public SubscribeChartCallback(QuoteDralaNixFrag frag, final long requestTime, final String interval, final ChartSettings settings) {
        super(requestTime);
        this.frag = frag;
        this.interval = interval;
        this.settings = settings;
    }

    @Override
    public void handleChartData(final List<String> dataList) {
        // ignore responses of outdated requests
        if (requestId != QuoteDralaNixFrag.getCurRequestTime(frag) || !code.equals(QuoteDralaNixFrag.getCode(frag))
                || !interval.equals(QuoteDralaNixFrag.getRequestParam(frag).getInterval(QuoteDralaNixFrag.getCurrentIndex()))) {
            return;
        }

        final String interval = this.interval;
        final Interval intervalForDataContainer;
        // The year tab's data is parsed with the MONTH interval, and an interval that cannot be
        // resolved drops the response.
        if (ChartDataUtils.isYear(interval)) {
            intervalForDataContainer = Interval.MONTH;
        } else {
            intervalForDataContainer = Interval.getInterval(interval);
        }

        if (intervalForDataContainer == null) {
            return;
        }

        ChartDataContainer chartDataContainerToSet = ChartDataParser.createChartData(code, intervalForDataContainer, dataList);

        // Tab 5 gets the year-specific reshaping after parsing.
        if (QuoteDralaNixFrag.getCurrentIndex() == 5) {
            chartDataContainerToSet = ChartDataParser.specialHandlingForYearDralaNix(chartDataContainerToSet);
        }

        synchronized (settings) {
            final List<Map<String, Object>> tempHistory = new ArrayList<>(settings.getSsDataHistory());

            if (!tempHistory.isEmpty()) {
                if (chartDataContainerToSet != null) {
                    ChartData data = null;
                    if (chartDataContainerToSet.getDefaultChartData() != null
                            && chartDataContainerToSet.getDefaultChartData().getChartData() != null) {
                        data = chartDataContainerToSet.getDefaultChartData().getChartData();
                    }
                    // The newest time of the fetched data is given to StreamingDataIntegrator
                    // before replaying queued updates.
                    if (data != null && data.getMaxTime() != null) {
                        StreamingDataIntegrator.setHttpLastTime(data.getMaxTime());
                    }

                    // merge the streaming updates received while the request was pending
                    for (final Map<String, Object> next : tempHistory) {
                        chartDataContainerToSet = StreamingDataIntegrator.handleStreamingData(chartDataContainerToSet, "default", code
                                , ChartDataUtils.getCorrectInterval(code, interval), next, true);
                    }
                    // History is cleared only after a replay onto a parsed container; when parsing
                    // gave null the queued updates stay.
                    settings.getSsDataHistory().clear();
                }
            }
        }

        try {
            // Checked again because parsing and replay take time, and the user may have switched
            // code or tab meanwhile.
            if (code.equals(QuoteDralaNixFrag.getCode(frag)) && interval.equals(QuoteDralaNixFrag.getRequestParam(frag).getInterval(QuoteDralaNixFrag.getCurrentIndex()))) {
                if (chartDataContainerToSet != null && chartDataContainerToSet.getDefaultChartData() != null && chartDataContainerToSet.getDefaultChartData().getChartData() != null &&
                        chartDataContainerToSet.getDefaultChartData().getChartData().getLastData() != null) {
                    // The spread is looked up for the last close; without a result the chart gets
                    // NaN.
                    final Double spread = MarketDataCache.getSpreadByPrice(code,"" + chartDataContainerToSet.getDefaultChartData().getChartData().getLastData().getClose());
                    QuoteDralaNixFrag.getLayerChartView(frag).getLayerChart().setSpread(spread != null ? spread : Double.NaN,false);
                }
                final ChartDataContainer chartDataContainer = chartDataContainerToSet;
                frag.mHandler.post(() -> {
                    settings.setChartDataContainer(chartDataContainer);
                    List<DisplayTime> displayTimeList = QuoteDralaNixFrag.getDisplayTimeList(frag, code, intervalForDataContainer, chartDataContainer);

                    // The previous close applies only on tab 0; the data and time labels are set
                    // in the same posted task so they change together.
                    QuoteDralaNixFrag.getDataAdapter(frag).setPreviousClose(QuoteDralaNixFrag.getCurrentIndex() == 0 ? QuoteDralaNixFrag.getPrvClose(frag) : Double.NaN, false);
                    QuoteDralaNixFrag.getDataAdapter(frag).setData(chartDataContainer, true, false);
                    QuoteDralaNixFrag.getDataAdapter(frag).setDisplayTimeList(displayTimeList, true);
                });
            }

            // The range reset is posted even when the response no longer matches.
            frag.mHandler.post(QuoteDralaNixFrag.getDataAdapter(frag)::resetRange);
        } catch (Exception e) {
            Logger2.w(e, "subscribeData parse failed");
        }
    }
}
