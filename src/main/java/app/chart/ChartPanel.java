/*
 * Drives a mini chart that overlays a future's minute-line series on its underlying index series.
 * handleChartData takes a quote, resets the drawable and labels through initQuoteDisplay, settles
 * the underlying code and calls loadChartData. loadChartData requests both series on a thread
 * pool, waits until both ready flags are set, then posts the results to the drawable on the
 * handler's thread. Streamed updates from upDateChartData are buffered per series while that
 * series is null and replayed into it once built. A quote arriving during a load is held in
 * pendingQuotes and passed to the listener when the load finishes.
 */
package app.chart;

import app.chart2.CandleSeries;
import app.chart2.ChartDataUtils;
import app.core.ChartDataListener;
import app.futures.cache.MarketDataCache;
import app.futures.cache.TradingTime;
import app.future.FutureDataStruct;
import app.future.FutureUtils;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartPanel {

    /**
     * Holds at most one quote, because handleChartData clears it before adding; a newer quote
     * received during a load replaces an older one.
     */
    private final List<FutureDataStruct> pendingQuotes = new ArrayList<FutureDataStruct>();

    /**
     * Key used for subscriptions, chart requests and streamed maps; storeChartData drops any map
     * without a non-null value under it.
     */
    private final String fieldKey = "I5";
    /**
     * Quote currently shown; read by the worker thread, the update routing and the unsubscribe
     * logic.
     */
    public FutureDataStruct quote;
    /**
     * Data for index chart
     */
    private CandleSeries indexChartData;
    /**
     * Data for future chart
     */
    private CandleSeries futureChartData;
    /**
     * to indicate if the index chart data is loaded
     */
    private boolean indexReady;
    /**
     * to indicate if the future chart data is loaded
     */
    private boolean futureReady;
    /**
     * reference to the underlying code
     */
    private String underlyCode;
    /**
     * Streamed maps for the index that arrive while indexChartData is null; replayed into the
     * series under lock once its request returns.
     */
    private final ArrayList<Map<String, Object>> indexBuffer = new ArrayList<Map<String, Object>>();
    /**
     * Same as indexBuffer, but for the future series.
     */
    private final ArrayList<Map<String, Object>> futureBuffer = new ArrayList<Map<String, Object>>();
    /**
     * indexNominal and indexClose are copied from the quote and only feed the preClose string.
     */
    private Double indexNominal;
    private Double indexClose;
    /**
     * Reference price handed to the drawable as a string; empty when neither source value is
     * present.
     */
    public String preClose;
    /**
     * Set by handleChartData before a load and cleared when the posted result is applied; while
     * true, new quotes are queued instead of reloading.
     */
    private boolean requestPending;
    /**
     * Guards the series references, both buffers and the drawable's data.
     */
    private Object lock = new Object();
    /**
     * Flag to determine if streaming data is subscribed
     */
    public boolean subscribed = false;
    /**
     * handler for refresh quote or chart
     */
    private final Handler handler = new Handler();
    /**
     * Container for the chart panel
     */
    private LinearLayout container;
    /**
     * View for the chart
     */
    private LinearLayout chartView;
    private final ChartPanel self = this;
    /**
     * Listener to deliver the pending quote
     */
    public app.chart.ChartDataListener listener;
    /**
     * "0" when SettingLibHelper.updateType equals SS, otherwise "1"; passed as the update type on
     * every subscription.
     */
    String updateTypeCode;

    private TransTextView[] labels;

    /**
     * Drawable that paints the chart
     */

    private MiniChartDrawable chart;

    /**
     * Constructor of the chart panel
     */
    public ChartPanel(LinearLayout container, app.chart.ChartDataListener listener) {
        this.container = container;
        // With a null container the views, drawable and listener all stay null.
        if( this.container == null)
            return;
        this.chartView = this.container.findViewById(R.id.draw_chart);
        this.labels = new TransTextView[2];
        this.labels[0] = this.container.findViewById(R.id.index_text);
        this.labels[1] = this.container.findViewById(R.id.future_text);
        this.chart = new MiniChartDrawable();
        // The drawable becomes chartView's background, so invalidating chartView repaints the
        // chart.
        CommonUtils.setBackgroundDrawable(this.chartView, this.chart);
        this.listener = listener;
        if (SettingLibHelper.updateType == SettingLibHelper.SS) {
            updateTypeCode = "0";
        } else {
            updateTypeCode = "1";
        }
    }


    /**
     * Store the chart data
     * @param map chart data
     */
    private void storeChartData(final Map<String, Object> map, final CandleSeries chartData, final ArrayList<Map<String, Object>> buffer) {
        if (map.containsKey(fieldKey) && map.get(fieldKey) != null) {
            // Under lock, a map is applied straight to the series when it exists; while the series
            // is still null during a load, it is buffered for replay.
            synchronized (lock) {

                if (chartData != null) {
                    setReturnCodeData(map, chartData);
                } else {
                    buffer.add(map);
                }
            }
        }
    }

    /**
     * Apply streamed data to the minute-line chart data
     */
    private void setReturnCodeData(final Map<String, Object> map, final CandleSeries chart) {
        ChartDataUtils.setReturnCodeDataForMinuteLine(map, fieldKey, chart);
    }

    /**
     * Init all according to quote
     * @param data quote which contains the future chart data
     */
    private void initQuoteDisplay(final FutureDataStruct data) {
        if (data == null)
            return;
        String futureCode = data.getCode();
        if (TextUtils.isEmpty(futureCode))
            return;
        // underlyCode here is the quote's own value; the "HSIS." fallback in handleChartData is
        // assigned only after this method runs.
        TradingTime futureTime = ChartDataUtils.getTimeInfo(data.getCode());
        TradingTime indexTime = ChartDataUtils.getTimeInfo(underlyCode);
        DecimalFormat decimal = null;
        String formatStr;
        // Decimal pattern chosen by code prefix: a "VHS" code with 12.3 shows "12.30", "CHH" or
        // "GLD" one decimal, "CUS" or "CU1" four, and any other code whole numbers.
        if (futureCode.startsWith("VHS")) {
            formatStr = "0.00";
        } else if (futureCode.startsWith("CHH") || futureCode.startsWith("GLD")) {
            formatStr = "0.0";
        } else if (futureCode.startsWith("CUS") || futureCode.startsWith("CU1")) {
            formatStr = "0.0000";
        } else {
            formatStr = "0";
        }

        decimal = new DecimalFormat(formatStr);

        this.chart.setDf(decimal);
        // Night mode is the inverse of isTCode.
        this.chart.setNightCode(!data.isTCode());
        // Clearing the pre-close and both series stops the previous quote's chart from being drawn
        // while the new data loads.
        this.chart.setPreClose(null);
        this.chart.setTradingTime(futureTime, indexTime);
        this.chart.initChartData(null, null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                chartView.invalidate();
                String chartMode = data.isTCode() ? "F" + data.getShortCode() : "F" + data.getShortCode() + "*";
                // Text after the first dot of the underlying code, e.g. "HSIS.HSI" gives "HSI";
                // with no dot indexOf is -1, so the whole string is shown.
                labels[0].setText( data.getUnderlyCode() == null ? "--" : data.getUnderlyCode().substring(data.getUnderlyCode().indexOf(".") + 1) );
                // A short code "HHI" is labelled "FHHI" for a T code and "FHHI*" otherwise.
                labels[1].setText( chartMode );
            }
        });
    }

    /**
     * All six lists are empty, so buffered or streamed updates can still be applied when a request
     * returns no data.
     */
    private CandleSeries createEmptyChartData() {
        CandleSeries emptyChartData = new CandleSeries();
        List<String> times = new ArrayList<String>();
        List<Double> open = new ArrayList<Double>();
        List<Double> high = new ArrayList<Double>();
        List<Double> low = new ArrayList<Double>();
        List<Double> close = new ArrayList<Double>();
        List<Long> volumes = new ArrayList<Long>();

        emptyChartData.setTimeList(times);
        emptyChartData.setOpenList(open);
        emptyChartData.setHighList(high);
        emptyChartData.setLowList(low);
        emptyChartData.setCloseList(close);
        emptyChartData.setVolumeList(volumes);

        return emptyChartData;
    }

    private void loadChartData(final String updateType) {
        // Flags are reset and series nulled before the worker starts, so updates arriving
        // meanwhile go to the buffers rather than the old series.
        futureReady = false;
        indexReady = false;
        synchronized (lock) {
            futureChartData = null;
            indexChartData = null;
        }
        //load chart for underlying and future
        CommonUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String futureCode = quote.getCode();
                if (TextUtils.isEmpty(futureCode))
                    return;
                if (subscribed) {
                    ChartCommand.subscribeSSData(futureCode, fieldKey, updateType);
                }
                // Drops maps buffered for whatever code was loaded before.
                futureBuffer.clear();
                ChartCommand.requestChartData(new ChartDataListener() {
                    @Override
                    public void handleChartData(List<String> chartData) {
                        // Without streaming rights a null result stays null; the buffered maps are
                        // then replayed in arrival order and the buffer emptied.
                        futureChartData = ChartDataUtils.createChartDataLine(futureCode, chartData, fieldKey);
                        // fall back to empty chart data when none was returned
                        if( CommonUtils.isStreamingRightAvailable() && futureChartData == null) {
                            futureChartData = createEmptyChartData();
                        }
                        synchronized (lock) {
                            if (!futureBuffer.isEmpty()) {
                                for (int i = 0; i < futureBuffer.size(); i++) {
                                    setReturnCodeData(futureBuffer.get(i), futureChartData);
                                }
                                futureBuffer.clear();
                            }
                        }
                        futureReady = true;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also marks the series ready, leaving it null, so the wait
                        // below ends whether or not the request succeeded.
                        futureReady = true;
                    }
                }, futureCode, fieldKey, "CLOSE", ChartCommand.ReqTypeOfChart.Future, true, 200);

                indexBuffer.clear();
                // Only T codes request and subscribe to an index series; other codes set preClose
                // from the cached values and mark the index ready at once.
                if (quote.isTCode()) {
                    if (subscribed)
                        ChartCommand.subscribeSSData(underlyCode, fieldKey, updateType);
                    ChartCommand.requestChartData(new ChartDataListener() {
                        @Override
                        public void handleChartData(List<String> chartData) {
                            indexChartData = ChartDataUtils.createChartDataLine(underlyCode, chartData, fieldKey);
                            if( CommonUtils.isStreamingRightAvailable() && indexChartData == null) {
                                indexChartData = createEmptyChartData();
                            }
                            synchronized (lock) {
                                if (!indexBuffer.isEmpty()) {
                                    for (int i = 0; i < indexBuffer.size(); i++) {
                                        setReturnCodeData(indexBuffer.get(i), indexChartData);
                                    }
                                    indexBuffer.clear();
                                }
                            }
                            indexReady = true;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            indexReady = true;
                        }
                    }, underlyCode, fieldKey, "CLOSE", ChartCommand.ReqTypeOfChart.Index, true, 200);
                    preClose = indexClose != null ? (indexClose + "") : "";
                } else {
                    preClose = "";
                    // When defaultDecimal equals decimalOffset the close is used; otherwise the
                    // nominal is preferred, e.g. nominal null and close 100.5 gives "100.5".
                    if (FutureUtils.defaultDecimal == FutureUtils.decimalOffset) {
                        preClose = indexClose != null ? (indexClose + "") : "";
                    } else {
                        preClose = indexNominal != null ? (indexNominal + "") : (indexClose != null ? (indexClose + "") : "");
                    }
                    indexReady = true;
                }
                // Polls every 100 ms until both request callbacks have set their flags.
                while (!indexReady || !futureReady) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the new series on the handler's thread and ends the pending
                        // state before any queued quote is handed on.
                        synchronized (lock) {
                            chart.setPreClose(preClose);
                            chart.initChartData(futureChartData, indexChartData);
                            chartView.invalidate();
                            requestPending = false;
                        }
                        if (pendingQuotes.size() > 0) {
                            // rightMostIndex is the list size, so subtracting one selects the
                            // newest queued quote.
                            int rightMostIndex = pendingQuotes.size();
                            listener.sendChartData(pendingQuotes.get(rightMostIndex - 1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Change underlying chart when market status changes
     */
    public void changeMarketStatus() {
        // Reloads with the current quote; if a load is pending, the quote is queued rather than
        // reloaded.
        if (quote == null)
            return;
        handleChartData(quote);
    }

    /**
     * Change the pre-close data on underlying close or nominal data change
     */
    public boolean changeUnderlyCloseOrNominal() {
        if (quote == null)
            return false;
        // Recomputes preClose with the same rules as loadChartData: T codes use the close only,
        // other codes follow the decimal setting.
        boolean isTCode = quote.isTCode();
        String previousPre = preClose;
        preClose = "";
        indexClose = quote.getIndexClose();
        indexNominal = quote.getIndexNominal();
        if (!isTCode) {
            if (FutureUtils.defaultDecimal == FutureUtils.decimalOffset) {
                preClose = indexClose != null ? (indexClose + "") : "";
            } else {
                preClose = indexNominal != null ? (indexNominal + "") : (indexClose != null ? (indexClose + "") : "");
            }
        } else {
            preClose = indexClose != null ? (indexClose + "") : "";
        }

        // Returns true only when the string changed and a drawable exists, e.g. "100.5" to "101.0"
        // pushes the new value to the chart.
        boolean isChanged = preClose == null ? false : !preClose.equals(previousPre);
        if (isChanged && this.chart != null) {
            this.chart.setPreClose(preClose);
            return true;
        }
        return false;
    }

    /**
     * Clear all things
     */
    public void clear() {
        // Resets the pending state and queue; a worker already running still posts its result.
        requestPending = false;
        pendingQuotes.clear();
    }

    /**
     * Reload chart data and quote data on quote change
     */
    public void handleChartData(FutureDataStruct data) {
        if (data == null)
            return;
        // Emptying the queue first means the newest quote replaces any queued one, and none is
        // kept when a load can start now.
        pendingQuotes.clear();
        if (requestPending) {
            pendingQuotes.add(data);
            return;
        }
        // Unsubscribes the previous quote's codes before quote is replaced.
        this.removeTcpRequest();
        quote = data;
        indexClose = quote.getIndexClose();
        indexNominal = quote.getIndexNominal();
        underlyCode = quote.getUnderlyCode();
        initQuoteDisplay(quote);
        String futureCode = data.getCode();
        if (TextUtils.isEmpty(underlyCode)) {
            String fsym = null;
            if (!TextUtils.isEmpty(futureCode)) {
                // Symbol before the first dot is mapped to its underlying, e.g. "HHI.F1" looks up
                // "HHI"; a null lookup gives "HSIS.--".
                fsym = futureCode.substring(0, futureCode.indexOf("."));
                fsym = MarketDataCache.getFutureUnderlying(fsym);
            }
            underlyCode = "HSIS." + (fsym != null ? fsym : "--");
        }
        // After the fallback underlyCode is never empty, so this returns only for an empty future
        // code.
        if (TextUtils.isEmpty(underlyCode) || TextUtils.isEmpty(futureCode))
            return;

        requestPending = true;
        loadChartData(updateTypeCode);
    }

    /**
     * Redraw chart
     */
    public void reDrawChart() {
        // Pushes the current series, possibly null, back to the drawable under lock.
        synchronized (lock) {
            if (chart != null) {
                this.chart.initChartData(futureChartData, indexChartData);
                chartView.invalidate();
            }
        }
    }

    public void removeTcpRequest() {
        // Mirrors the subscriptions in loadChartData: the index is unsubscribed only for T codes.
        if (subscribed && quote != null) {
            String futureCode = quote.getCode();
            ChartCommand.unsubscribeSSData(futureCode, fieldKey);
            if (quote.isTCode())
                ChartCommand.unsubscribeSSData(underlyCode, fieldKey);
        }
    }

    public void upDateChartData(QuoteStruct data) {
        if (data == null || quote == null || TextUtils.isEmpty(this.quote.getCode()))
            return;
        String code = data.getCode();
        if (TextUtils.isEmpty(code))
            return;
        synchronized (lock) {
            // The incoming code need only end with the future code, while the underlying must
            // match exactly; during a load the target series is null, so storeChartData buffers
            // the map.
            if (code.endsWith(quote.getCode())) {
                storeChartData(data.getFieldValueMap(), futureChartData, futureBuffer);
            } else if (code.equals(underlyCode)) {
                storeChartData(data.getFieldValueMap(), indexChartData, indexBuffer);
            }
        }
    }
}
