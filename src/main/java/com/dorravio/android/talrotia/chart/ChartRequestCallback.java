/*
 * Receives chart data for one fragment and interval, and builds each response on a new
 * ChartDataBuildThread, off the listener's thread.
 */
package com.dorravio.android.talrotia.chart;

import java.util.List;

import app.core.ChartDataListener;

/**
 * Callback for chart data request
 */
class ChartRequestCallback extends ChartDataListener {

    final ChartFragment fragment;
    final String interval;

    ChartRequestCallback(ChartFragment fragment, String interval) {
        this.fragment = fragment;
        this.interval = interval;
    }

    @Override
    public void handleChartData(List<String> dataList) {
        new ChartDataBuildThread(this, dataList).start();
    }

}
