/*
 * Adapts a Volley listener for a list of strings: onResponse hands the list straight to the
 * subclass's handleChartData, and each instance can carry a code, label or request id set by its
 * setter or constructors.
 */
package app.core;

import com.android.volley.Response;

import java.util.List;

public abstract class ChartDataListener implements Response.Listener<List<String>> {

    protected String code;
    public String label;
    public long requestId;

    public ChartDataListener() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ChartDataListener(String label) {
        this.label = label;
    }

    @Override
    public void onResponse(List<String> dataList) {
        handleChartData(dataList);
    }

    public abstract void handleChartData(List<String> dataList);

    public ChartDataListener(long requestId) {
        this.requestId = requestId;
    }


}
