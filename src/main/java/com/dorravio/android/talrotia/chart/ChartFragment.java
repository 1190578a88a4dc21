/*
 * Shows an intraday or K-line chart for one code. The chart is fed by an HTTP history request
 * plus, where needSendOrRemoveTcp allows, a streaming subscription. On first resume
 * RestoreChartThread requests missing 108 data, polls isAllDataLoaded until ready or paused, then
 * posts restoreFromBundle and resubscribeAndRefresh; later resumes only resubscribe and refresh.
 * Code, interval and trade-period changes all lead to requestChartData, whose ChartDataCallback
 * parses on a worker thread, replays streaming maps buffered in ssDataHistory and posts the
 * container to tiManager. _refresh merges pushed updates or buffers them, with the chartState
 * object as the shared lock.
 */
package com.dorravio.android.talrotia.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.talrotia.chart.library.data.OriginalChartValues;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartItemSelectListener;
import com.talrotia.chart.library.main.model.MagnetStyle;
import com.talrotia.library.android.mq.chart.USTradePeriod;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import chart.layout.ChartLayoutConfig;
import chart.layout.HighlightedSection;
import chart.layout.HighlightValue;
import chart.layout.TimeSection;
import chart.core.state.ChartStateManager;
import chart.core.state.ChartTouchAdapter;
import chart.core.state.ChartView;
import chart.data2.ChartData;
import chart.data2.ChartDataContainer;
import app.chart.style2.ChartAdapterSet;
import app.chart.style2.ChartSettings;
import app.chart.style2.ChartStyles;
import app.chart.style2.ChartThemes;
import app.chart.style2.ChartUtil;
import app.chart.style2.QuotePanelView;
import app.chart.style2.TiSettings;
import app.chart.ChartPreferences;
import app.chart.stream.ChartDataParser;
import app.chart.stream.StreamingDataIntegrator;
import app.chart.style.ChartStyle;
import app.chart2.ChartDataUtils;
import app.futures.cache.MarketDataCache;
import app.binding.ChartFragmentBinding;
import app.url.UsEndpoint;
import app.bean.IndexItem;
import logging.Logger2;
import app.chart.popup.IntervalMenu;
import app.chart.popup.ShapeMenu;
import app.chart.popup.TradePeriodMenu;
import app.style.TiConfigurationPopupStyle;
import quote.QuoteItem;
import app.core.ChartDataListener;
import screen.ScreenRefresher;
import search.CodeSearchPopup;
import app.quote.DataRequests;
import app.indicator.state.IndicatorState;
import app.indicator.state.IndicatorStateBase;
import app.indicator.state.IndicatorState2;
import ti.config.popup.TiConfigurationPopup;
import chart.time.TimeZoneConfig;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * 分时数据图/K线图
 */
public class ChartFragment extends BaseLibFragment implements CodeSearchPopup.CodeSearchListener, ShapeMenu.OnShapeChangedListener, IntervalMenu.OnIntervalChangedListener, TradePeriodMenu.OnTradePeriodChangedListener, TiConfigurationPopup.TiSelectionListener, ChartItemSelectListener, PopupWindow.OnDismissListener {
    /**
     * Set in onPause and cleared in onCreateView and onResume; the two wait threads read it on
     * each loop pass, so pausing ends their polling and leaves the chart unrestored or
     * unrefreshed.
     */
    public boolean paused = false;
    /**
     * Becomes true only at the end of restoreFromBundle, even when the bundle was null. Until then
     * the name area, minutes label and selectors ignore taps, and onResume starts a new
     * RestoreChartThread instead of refreshing.
     */
    public boolean dataReady = false;
    /**
     * Cleared each time the search popup opens and set by onFinishSearchCode; the popup's dismiss
     * handler puts the saved code and name back unless a search finished and left non-empty code
     * text.
     */
    public boolean fromSearch = false;
    /**
     * DecimalFormat pattern for non-US prices in onItemSelected and for the main chart;
     * restoreFromBundle and changeCode replace it with ChartUtil.getNumberFormatPattern for the
     * current code and type.
     */
    public String numberFormatPattern = "0.000";
    /**
     * Code as it arrived, before any future-month conversion, and the one updateCodeAndNameTv
     * displays; for a future code containing a dot after its first character, restoreFromBundle
     * stores its changeMonthTo108 form here instead.
     */
    public String originalCode;
    /**
     * NaN until a parsed HTTP response has a last bar; then it holds that bar's close, used for
     * the spread lookup and as the reference for the OHLC text colours.
     */
    public double lastClose = Double.NaN;
    /**
     * Built lazily by loadIndexNames; it stays null while the cached index list is null or empty,
     * so each getIndexName call retries the load.
     */
    public Map<String, String> indexNameMap;

    /**
     * Copies of the indicator states last applied; the change handlers compare incoming lists
     * against them to skip redundant updates, and updateTiStates joins them main first, then sub.
     */
    public final ArrayList<IndicatorState> mainTiStates = new ArrayList<>();
    public final ArrayList<IndicatorStateBase> subTiStates = new ArrayList<>();

    /**
     * Assigned only in onCreateView. Holds code, interval, shape, trade period, the chart data
     * container, the buffered streaming maps and the quote panel; the object itself is the monitor
     * guarding the container and ssDataHistory across the worker threads and _refresh.
     */
    public ChartSettings chartState;
    /**
     * Views currently marked as the selected interval in the normal row and the next-month row;
     * updateIntervalTv deselects the old one before picking a new one, and applyColorScheme
     * recolours whichever is held.
     */
    public TextView intervalTv, nextMonthIntervalTv;

    /**
     * Filled by applyColorScheme for the active theme and read by updateIntervalTv; until the
     * first applyColorScheme they hold 0.
     */
    public int colorPrimary, colorGrey, colorSelected, colorUnselected;
    public int colorBackground;

    /**
     * Inflated in onCreateView; most methods dereference it without a null check, so they assume
     * the view exists.
     */
    public ChartFragmentBinding binding;
    /**
     * Created on the first tap on the name area and reused after that; onCreateView sets it back
     * to null so the next tap builds a new one.
     */
    public CodeSearchPopup codeSearchPopup;
    /**
     * Indicator configuration popup; showPrivoTroPopup rebuilds it whenever it is null or not
     * showing, onPause dismisses it if showing, and onDestroyView dismisses and drops it.
     */
    public TiConfigurationPopup privoTroPopup;
    public final TiSettings tiSettings = TiSettings.getDefaultTiSettings();
    /**
     * One builder serves both chart areas: the main chart receives a config built once in
     * onCreateView, while the sub-chart container receives the builder itself.
     */
    public final ChartLayoutConfig.Builder layoutBuilder = new ChartLayoutConfig.Builder()
            .setUseLeftYAxis(true)
            .setUseRightTextAlign(true)
            .setWidthPercent(0.9f);
    /**
     * Chart engine that receives data, indicator states and highlight bands; refresh, changeCode,
     * onIntervalChanged and onTradePeriodChanged call reset on it before new data is requested.
     */
    public final ChartView tiManager = new ChartView();
    /**
     * Built during field initialisation with getChartStyle, which reads BSChartStyleHolder before
     * this fragment's onStyleChanged has run; onStyleChanged later applies the style for the
     * current theme.
     */
    public final ChartStateManager chartCrossController = new ChartStateManager(getChartStyle());
    /**
     * Created in onCreateView only when getContext returns non-null; otherwise it keeps its
     * earlier value and is still handed to ChartAdapterSet.
     */
    public ChartTouchAdapter interaction;
    /**
     * Snapshot of the code and name text taken just before the search popup opens, written back on
     * dismiss when no search completed.
     */
    public String savedCode, savedName;
    /**
     * Most recent load or refresh thread; startLoadThread and refreshBmpDataForCurPage each
     * replace it with a newly started thread.
     */
    public Thread refreshThread;
    /**
     * Field ids that must all appear in CommonUtils.fieldIdSet before the chart is usable. The
     * wait threads route a missing entry by its form: an entry ending in _US goes to
     * requestUS108Data with the suffix removed, indexJson triggers requestIndexJsonData, and every
     * other entry goes to request108Data.
     */
    public final String[] requestTypes = {"37", "43", "18", "indexJson", "17", "65", "75", "87_US"};

    /**
     * True only when every requestTypes entry is in fieldIdSet and all four ChartDataUtils today
     * strings are non-empty. The wait threads call it before and after each 500 ms sleep, so it
     * runs off the main thread against static shared fields.
     */
    public final boolean isAllDataLoaded() {
        for (String type : requestTypes) {
            if (!CommonUtils.fieldIdSet.contains(type)) return false;
        }
        if (TextUtils.isEmpty(ChartDataUtils.todayHK)) return false;
        if (TextUtils.isEmpty(ChartDataUtils.todaySH)) return false;
        if (TextUtils.isEmpty(ChartDataUtils.todaySZ)) return false;
        if (TextUtils.isEmpty(ChartDataUtils.todayUS)) return false;
        return true;
    }

    /**
     * requests missing 108 data, waits until it is loaded, then restores the chart from the bundle
     */
    public class RestoreChartThread extends Thread {
        /**
         * Holds the bundle until the data is ready; if the loop ends because the fragment paused,
         * nothing is restored, dataReady stays false and the next onResume starts a fresh
         * RestoreChartThread with the arguments again.
         */
        private final ChartFragment fragment;
        private final Bundle bundle;

        public RestoreChartThread(ChartFragment fragment, Bundle bundle) {
            this.fragment = fragment;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // load 108 data before restore
            boolean allDataLoaded = true;
            // Starts true and turns false only when indexJson is missing from fieldIdSet; that
            // false value is what sends requestIndexJsonData below.
            boolean needWaitForHsiResult = true;
            // Comma-terminated id lists built from the missing entries; for example, with only 37
            // and 87_US missing and all today strings set, hstTypes ends as "37," and
            // ushsiInfoReqType as "87,".
            String hstTypes = "";
            String ushsiInfoReqType = "";
            for (String type : requestTypes) {
                if (!CommonUtils.fieldIdSet.contains(type)) {
                    if ("indexJson".equals(type)) {
                        // indexJson
                        needWaitForHsiResult = false;
                    } else {
                        if (type.contains("_US")) {
                            ushsiInfoReqType += type.replace("_US", "") + ",";
                        } else {
                            hstTypes += type + ",";
                        }
                    }
                    allDataLoaded = false;
                }
            }
            // Each empty today string adds one more id to the matching list, whether or not the
            // loop above already added it, and marks the data as not loaded.
            if (TextUtils.isEmpty(ChartDataUtils.todayHK)) {
                hstTypes += "17,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todaySH)) {
                hstTypes += "65,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todaySZ)) {
                hstTypes += "75,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todayUS)) {
                ushsiInfoReqType += "87_US".replace("_US", "") + ",";
                allDataLoaded = false;
            }
            // if data is not ready, request it and wait for it
            if (!allDataLoaded) {
                // Only non-empty lists are sent. No listener is passed to these calls; completion
                // is noticed only by polling isAllDataLoaded.
                if (!TextUtils.isEmpty(hstTypes)) {
                    DataRequests.request108Data(null, hstTypes);
                }
                if (!TextUtils.isEmpty(ushsiInfoReqType)) {
                    DataRequests.requestUS108Data(null, ushsiInfoReqType);
                }
                if (!needWaitForHsiResult) {
                    // 请求hsi相关数据
                    Bmp108Loader.getBmpBrokerSender().requestIndexJsonData();
                }
                // check if all data is ready
                allDataLoaded = isAllDataLoaded();
                // There is no time limit: the loop checks every 500 ms until the data is loaded or
                // onPause sets paused. An interrupt is logged and the loop simply checks again.
                while (!allDataLoaded && !fragment.paused) {
                    // wait for 500ms
                    try {
                        sleep(500);
                        // check if data is ready, until paused
                        allDataLoaded = isAllDataLoaded();
                    } catch (InterruptedException e) {
                        Logger2.w(e, "waiting 108 failed");
                    }
                }
            }
            // False here means the loop ended through paused, and then nothing is posted.
            final boolean isReady = allDataLoaded;
            if (isReady) {
                // Restore updates views, so it is posted to uiHandler rather than run on this
                // thread; resubscribeAndRefresh follows so the restored code and interval are
                // requested.
                fragment.uiHandler.post(() -> {
                    fragment.restoreFromBundle(bundle);
                    fragment.resubscribeAndRefresh();
                });
            }
        }
    }

    /**
     * requests missing 108 data, waits until it is loaded, then refreshes the chart
     */
    public class RefreshChartThread extends Thread {
        /**
         * Same request-and-wait sequence as RestoreChartThread but with no bundle: once the 108
         * data is loaded it only posts refresh, which reuses the code and interval already held in
         * chartState.
         */
        private final ChartFragment fragment;

        public RefreshChartThread(ChartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // load 108 data before refresh
            boolean allDataLoaded = true;
            // As in RestoreChartThread, false means indexJson is missing, and requestIndexJsonData
            // is sent below.
            boolean needWaitForHsiResult = true;
            String hstTypes = "";
            String ushsiInfoReqType = "";
            for (String type : requestTypes) {
                if (!CommonUtils.fieldIdSet.contains(type)) {
                    if ("indexJson".equals(type)) {
                        needWaitForHsiResult = false;
                    } else {
                        if (type.contains("_US")) {
                            ushsiInfoReqType += type.replace("_US", "") + ",";
                        } else {
                            hstTypes += type + ",";
                        }
                    }
                    allDataLoaded = false;
                }
            }
            // The today checks append ids exactly as in RestoreChartThread; for example, an empty
            // todaySZ adds "75," to hstTypes.
            if (TextUtils.isEmpty(ChartDataUtils.todayHK)) {
                hstTypes += "17,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todaySH)) {
                hstTypes += "65,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todaySZ)) {
                hstTypes += "75,";
                allDataLoaded = false;
            }
            if (TextUtils.isEmpty(ChartDataUtils.todayUS)) {
                ushsiInfoReqType += "87_US".replace("_US", "") + ",";
                allDataLoaded = false;
            }
            // if data is not ready, request it and wait for it
            if (!allDataLoaded) {
                if (!TextUtils.isEmpty(hstTypes)) {
                    DataRequests.request108Data(null, hstTypes);
                }
                if (!TextUtils.isEmpty(ushsiInfoReqType)) {
                    DataRequests.requestUS108Data(null, ushsiInfoReqType);
                }
                if (!needWaitForHsiResult) {
                    // 请求恒指数相关数据
                    Bmp108Loader.getBmpBrokerSender().requestIndexJsonData();
                }
                // check if all data is ready
                allDataLoaded = isAllDataLoaded();
                // Polls twice a second until loaded or paused; an interrupted sleep is logged and
                // polling continues.
                while (!allDataLoaded && !fragment.paused) {
                    // wait for 500ms
                    try {
                        sleep(500);
                        // check if data is ready, until paused
                        allDataLoaded = isAllDataLoaded();
                    } catch (InterruptedException e) {
                        Logger2.w(e, "waiting 108 failed");
                    }
                }
            }
            final boolean isReady = allDataLoaded;
            if (isReady) {
                // refresh touches views and the binding, so it is posted to uiHandler instead of
                // running on this worker.
                fragment.uiHandler.post(fragment::refresh);
            }
        }
    }

    /**
     * Receives the quote reply that updateCodeAndNameTv requests for a US code. Each quote
     * carrying field 4 posts that value as the displayed name, so with several such quotes the
     * last one posted stays on screen; a null queue, an error or a time message changes nothing.
     */
    public class QuoteUpdateListener implements RefreshContentLibFragment.RefreshCallback {
        private final ChartFragment fragment;

        public QuoteUpdateListener(ChartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleQuoteData(QuoteQueue quotes) {
            if (quotes != null) {
                for (QuoteStruct quote : quotes.getQueue()) {
                    if (quote.getFieldValueMap().containsKey("4")) {
                        final String name = (String) quote.getFieldValueMap().get("4");
                        fragment.uiHandler.post(() -> fragment.binding.tvName.setText(name));
                    }
                }
            }
        }

        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] time) {
        }
    }

    /**
     * Bound to the interval in effect when the request was made; that captured value, not the
     * current one, picks the parser interval and date format and is compared with chartState to
     * drop stale replies.
     */
    public class ChartDataCallback extends ChartDataListener {
        private final ChartFragment fragment;
        private final String interval;

        public ChartDataCallback(ChartFragment fragment, final String interval) {
            this.fragment = fragment;
            this.interval = interval;
        }

        @Override
        public void handleChartData(List<String> data) {
            // Parsing runs on its own thread; only tiManager.setData is posted back through
            // uiHandler.
            new ChartDataBuildThread(this, data).start();
        }

        /**
         * Parsing, streaming replay and container storage all happen on this thread; only the
         * final tiManager.setData call goes through uiHandler.
         */
        public class ChartDataBuildThread extends Thread {
            private final ChartDataCallback callback;
            private final List data;

            public ChartDataBuildThread(final ChartDataCallback callback, List data) {
                this.callback = callback;
                this.data = data;
            }

            @Override
            public void run() {
                // Interval.getInterval may give null for a string it does not know; such a reply
                // is dropped and nothing is stored. Year strings become MONTH here, so they always
                // reach the parser.
                Interval interval = Interval.getInterval(callback.interval);
                // Year intervals are requested and parsed as monthly data;
                // specialHandlingForYearDralaNix then post-processes the monthly container for
                // the year chart.
                if (ChartDataUtils.isYear(callback.interval)) {
                    interval = Interval.MONTH;
                }
                if (interval != null) {
                    ChartDataContainer chartDataContainer = ChartDataParser.createChartData(callback.code, interval, data);
                    if (ChartDataUtils.isYear(callback.interval)) {
                        chartDataContainer = ChartDataParser.specialHandlingForYearDralaNix(chartDataContainer);
                    }
                    // The date format comes from the requested interval string, so a year chart
                    // parsed as monthly data still gets the year format.
                    String afDateFormat = ChartUtil.getDateFormat(callback.interval, false);
                    if (chartDataContainer != null) {
                        chartDataContainer.setAxisDateFormat(afDateFormat);
                        chartDataContainer.setDateFormat(afDateFormat);
                    }
                    // ignore responses of outdated requests: the code or interval changed while it was on its way
                    if (!callback.code.equals(callback.fragment.chartState.getCode()) || !callback.interval.equals(callback.fragment.chartState.getInterval())) {
                        return;
                    }
                    // lastClose and the streaming replay only happen when the container has
                    // default chart data; otherwise the container is still stored below and
                    // lastClose keeps its earlier value.
                    if (chartDataContainer != null && chartDataContainer.getDefaultChartData() != null && chartDataContainer.getDefaultChartData().getChartData() != null) {
                        // record last close
                        ChartData tempChartData = chartDataContainer.getDefaultChartData().getChartData();
                        if (tempChartData != null && tempChartData.getLastData() != null) {
                            callback.fragment.lastClose = tempChartData.getLastData().getClose();
                        }
                        // handle saved ss data
                        ChartSettings currentChartSettings = callback.fragment.chartState;
                        // Same monitor as _refresh and requestChartData, so no streaming map is
                        // added or cleared during the replay. setHttpLastTime gets the HTTP data's
                        // max time first, the buffered maps are then merged in arrival order, and
                        // the list is cleared so none is applied twice.
                        synchronized (currentChartSettings) {
                            if (!callback.fragment.chartState.getSsDataHistory().isEmpty()) {
                                if (tempChartData != null && tempChartData.getMaxTime() != null) {
                                    // 初始化上一次http时间
                                    StreamingDataIntegrator.setHttpLastTime(tempChartData.getMaxTime());
                                }
                                for (Map<String, Object> map : callback.fragment.chartState.getSsDataHistory()) {
                                    chartDataContainer = StreamingDataIntegrator.handleStreamingData(chartDataContainer, "default", callback.code, callback.interval, map, true);
                                }
                                callback.fragment.chartState.getSsDataHistory().clear();
                            }
                        }
                    }
                    try {
                        // The container is stored on this worker thread. The posted lambda reads
                        // chartState again when it runs, so it shows whatever container is current
                        // then, including any later streaming merge.
                        callback.fragment.chartState.setChartDataContainer(chartDataContainer);
                        // set spread
                        if (!Double.isNaN(callback.fragment.lastClose)) {
                            Double spread = MarketDataCache.getSpreadByPrice(callback.code, callback.fragment.lastClose + "");
                            double speardValue = spread == null ? Double.NaN : spread.doubleValue();
                            callback.fragment.binding.mainChart.setSpread(speardValue, false);
                        }
                        // apply data @callback.fragment.chartState.getChartDataContainer()
                        callback.fragment.uiHandler.post(() -> callback.fragment.tiManager.setData(callback.fragment.chartState.getChartDataContainer(), true, true));
                    } catch (Exception e1) {
                        Logger2.w(e1, "requestChartData setData failed");
                    }
                }
            }
        }
    }

    /**
     * Decides whether a code uses streaming data, and that answer drives subscribeSSData,
     * unsubscribeSSData and whether the refresh button is hidden. An empty code or a missing
     * streaming right gives false. Prefixes are tested in order: SH., then SZ.0 or SZ.3, then the
     * US test. Anything else follows the HK rules, so a code such as SZ.2xxxx is judged by the HK
     * setting unless isUSStockIndex accepts it.
     */
    private boolean needSendOrRemoveTcp(String code, ChartCommand.ReqTypeOfChart reqTypeOfChart) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (!CommonUtils.isStreamingRightAvailable()) {
            return false;
        }
        if (code.startsWith("SH.")) {
            // 上证
            return ConfigurationUtils.isShQuoteTypeSs();
        } else if (code.startsWith("SZ.0") || code.startsWith("SZ.3")) {
            // 深证
            return ConfigurationUtils.isSzQuoteTypeSs();
        } else if (ChartDataUtils.isUSStockIndex(code)) {
            // 美股
            return ConfigurationUtils.isUSQuoteTypeSs();
        } else {
            // 默认使用HK
            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                // With HK streaming on, non-future codes stream unless they start with CSI. or
                // SZSE., and futures need the separate future right. A null request type counts as
                // non-future.
                if (reqTypeOfChart != ChartCommand.ReqTypeOfChart.Future) {
                    // CSI和SZSE不订阅实时
                    return !code.startsWith("CSI.") && !code.startsWith("SZSE.");
                } else {
                    // 期货
                    return ConfigurationUtils.isFutureSsRight();
                }
            }
            // 默认不再要tcp协议
            return false;
        }
    }

    /**
     * Returns null unless a context exists, the code passes isUSStockIndex and the interval is a
     * minute interval. For CORE or ALL it returns a HighlightValue with an empty band list rather
     * than null.
     */
    public final HighlightValue buildTradePeriodHighlight(String code, final Interval interval, final USTradePeriod tradePeriod) {
        Context ctx = getContext();
        if (ctx != null && !TextUtils.isEmpty(code) && ChartDataUtils.isUSStockIndex(code)) {
            if (interval != null && interval.isMin()) {
                // Times are hhmm integers. The pre-market span is given as separate bands meeting
                // at 2400/0 and at 400 rather than as one range crossing midnight.
                LinkedList<HighlightedSection> bands = new LinkedList<>();
                int color = ContextCompat.getColor(ctx, R.color.us_pre_post_sessions);
                if (tradePeriod == USTradePeriod.PRE_MARKET) {
                    // pre-market时段：21:00 ~ 24:00、00:00 ~ 04:00 和 04:00 ~ 09:30高亮
                    bands.add(new HighlightedSection(new TimeSection(2100, 2400), color));
                    bands.add(new HighlightedSection(new TimeSection(0, 400), color));
                    bands.add(new HighlightedSection(new TimeSection(400, 930), color));
                } else if (tradePeriod == USTradePeriod.POST_MARKET) {
                    // post-market时段：16:00 ～ 20:00高亮
                    bands.add(new HighlightedSection(new TimeSection(1600, 2000), color));
                }
                return new HighlightValue(bands, interval);
            }
        }
        return null;
    }

    /**
     * Applies defaults first: interval I5, candlestick shape and the CORE period, each replaced by
     * the stored preference when a context exists, and the bundle then overrides them. With a null
     * bundle nothing is applied to chartState, but dataReady still becomes true.
     */
    public final void restoreFromBundle(final Bundle bundle) {
        // apply default interval
        String interval = "I5";
        Shape shape = Shape.CANDLE_STICK;
        int tradePeriodKey = USTradePeriod.CORE.getKey();
        Context ctx = getContext();
        if (ctx != null) {
            interval = ChartPreferences.getInterval(ctx, interval);
            shape = ChartPreferences.getShape(ctx);
            tradePeriodKey = ChartPreferences.getTradePeriod(ctx).getKey();
        }
        if (bundle != null) {
            // restore data
            String code = bundle.getString("code");
            // apply default code
            if (code == null) code = "1";
            if (TextUtils.isEmpty(code)) {
                code = StockViewHelper.lastCode;
                if (TextUtils.isEmpty(code)) {
                    code = CommonUtils.defaultCode;
                }
            }
            String bundleInterval = bundle.getString("interval");
            if (bundleInterval != null) {
                interval = bundleInterval;
            }
            // Reached when the interval chosen so far is empty; a code starting with SH. or SZ.
            // gets I5A, any other code gets I5.
            if (TextUtils.isEmpty(interval)) {
                // restore default
                interval = code.startsWith("SH.") || code.startsWith("SZ.") ? "I5A" : "I5";
            }
            if (bundle.containsKey("trade_period")) {
                tradePeriodKey = bundle.getInt("trade_period");
            }
            ChartCommand.ReqTypeOfChart typeOfChart = null;
            // The request type comes from the bundle when one is stored; otherwise
            // ChartCommand.getTypeForChart infers it from the code.
            if (bundle.containsKey("type")) {
                typeOfChart = (ChartCommand.ReqTypeOfChart) bundle.getSerializable("type");
            }
            if (typeOfChart == null) {
                typeOfChart = ChartCommand.getTypeForChart(code);
            }
            // release saved data
            bundle.clear();
            // Futures keep two forms. A code with a dot after its first character stays as the
            // chart code, and its changeMonthTo108 form becomes originalCode. Any other code
            // becomes originalCode and is converted with change108ToMonth for chartState.
            if (ChartCommand.ReqTypeOfChart.Future.equals(typeOfChart)) {
                // save original code
                if (code.indexOf(".") > 0) {
                    originalCode = ChartCommand.changeMonthTo108(code);
                } else {
                    originalCode = code;
                    // convert code to month
                    code = ChartCommand.change108ToMonth(code);
                }
            } else {
                originalCode = code;
            }
            // check if interval correct
            String realInterval = ChartDataUtils.getCorrectInterval(code, interval);
            // apply code and interval
            chartState.setCode(code);
            chartState.setInterval(realInterval);
            USTradePeriod tradePeriod = USTradePeriod.getTradePeriod(tradePeriodKey);
            chartState.setUsTradePeriod(tradePeriod);
            chartState.setShape(shape);
            // chartState receives code, interval, period and shape before the views are updated,
            // and the number format is applied before onTradePeriodChanged, which resets tiManager
            // and then requests data or switches to I60.
            updateNextMonthViews(chartState.isNextMonthFut());
            updateCodeAndNameTv(originalCode, typeOfChart);
            // apply different number pattern
            binding.mainChart.setSpreadOffset(0.001D, false);
            // The Y axis is divided evenly for every type except Stock, and also for forex or US
            // codes even when they are typed Stock.
            binding.mainChart.setEvenDivideYAxis(typeOfChart != ChartCommand.ReqTypeOfChart.Stock || ChartDataUtils.isForexStock(code) || ChartDataUtils.isUSStockIndex(code), false);
            numberFormatPattern = ChartUtil.getNumberFormatPattern(code, typeOfChart);
            binding.mainChart.setNumberFormat(numberFormatPattern, true);
            // apply interval and chart shape
            updateIntervalTv(realInterval);
            // onTradePeriodChanged and onShapeChanged also write their values back to preferences.
            // For a day, week, month or year interval with a non-CORE period, onTradePeriodChanged
            // switches the interval to I60.
            onTradePeriodChanged(tradePeriod);
            onShapeChanged(shape);
        }
        dataReady = true;
    }


    /**
     * Maps code to name from the cached index list; a repeated code keeps the last name. A null or
     * empty list leaves indexNameMap untouched.
     */
    public final void loadIndexNames() {
        List<IndexItem> indexList = MarketDataCache.getIndexJsonList();
        if (indexList != null && indexList.size() > 0) {
            indexNameMap = new HashMap<String, String>();
            for (IndexItem item : indexList) {
                indexNameMap.put(item.getCode(), item.getName());
            }
        }
    }

    /**
     * Returns null when the cache has no list yet or the code is not in it; updateCodeAndNameTv
     * passes that result straight to the name view.
     */
    public final String getIndexName(String code) {
        if (indexNameMap == null) {
            loadIndexNames();
        }
        if (indexNameMap != null) {
            return indexNameMap.get(code);
        }
        return null;
    }

    /**
     * Binds a new QuotePanelView to the fragment's views and stores it in chartState, where
     * refresh, changeCode, onPause and onStyleChanged find it.
     */
    public final void initQuoteView(View chartView) {
        if (chartView != null) {
            final QuotePanelView panelView = new QuotePanelView();
            panelView.initQuoteView(chartView);
            chartState.setQuoteStruct(panelView);
        }
    }

    /**
     * Wires every header control. One listener dispatches by view id for the name area, minutes
     * label, refresh and close. The shape, indicator and trade-period selectors have their own
     * lambdas, and a second shared listener maps the fixed interval buttons to interval strings.
     */
    public final void setupClickListeners() {
        View.OnClickListener nameClickListener = (view) -> {
            if (view.getId() == R.id.layout_name) {
                if (dataReady) {
                    // Texts are snapshotted with + "" so each CharSequence becomes a String; these
                    // are what the dismiss handler restores.
                    savedCode = binding.tvCode.getText() + "";
                    savedName = binding.tvName.getText() + "";
                    if (codeSearchPopup == null) {
                        codeSearchPopup = new CodeSearchPopup(CommonUtils.baseActivity, this, "Chart");
                        // Registered once when the popup is created. On dismiss it hides the
                        // keyboard, restores the old texts if the code field is empty or no search
                        // completed, and shows the name area again.
                        codeSearchPopup.setOnDismissListener(() -> {
                            codeSearchPopup.hideSoftKeyboard();
                            if (TextUtils.isEmpty(binding.tvCode.getText()) || !fromSearch) {
                                binding.tvName.setText(savedName);
                                binding.tvCode.setText(savedCode);
                            }
                            setNameViewHidden(false);
                        });

                    }
                    // fromSearch is cleared before showing so a previous search does not count for
                    // this session, and the name area is hidden while the popup is up.
                    fromSearch = false;
                    setNameViewHidden(true);
                    codeSearchPopup.setCurChartCode(chartState.getCode(), chartState.getType());
                    codeSearchPopup.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
                }
            } else if (view.getId() == R.id.tv_minutes) {
                if (dataReady) {
                    // A fresh menu is built per tap with the current interval and code, and it
                    // reports the pick through onIntervalChanged on this fragment.
                    new IntervalMenu(CommonUtils.baseActivity, chartState.getInterval(), chartState.getCode(), this).showAsDropDown(view);
                }
            } else if (view.getId() == R.id.btn_refresh) {
                refresh();
            } else if (view.getId() == R.id.btn_close) {
                // Finishes the hosting activity and records in StockViewHelper that the chart is
                // closed and not showing.
                CommonUtils.baseActivity.finish();
                StockViewHelper.chartClosed = true;
                StockViewHelper.chartShowing = false;
            }
        };
        binding.layoutName.setOnClickListener(nameClickListener);
        binding.tvCode.setOnClickListener(nameClickListener);

        // These selectors ignore taps until restoreFromBundle has set dataReady.
        binding.shapeSelector.setOnContentClickListener(view -> {
            if (!dataReady) return;
            new ShapeMenu(CommonUtils.baseActivity, chartState.getShape(), this).showAsDropDown(view);
        });
        binding.tiSelector.setOnContentClickListener(view -> {
            if (!dataReady) return;
            showPrivoTroPopup();
        });
        binding.tradePeriodSelector.setOnContentClickListener(view -> {
            if (!dataReady) return;
            new TradePeriodMenu(CommonUtils.baseActivity, chartState.getUsTradePeriod(), this).showAsDropDown(view);
        });


        binding.btnRefresh.setOnClickListener(nameClickListener);
        binding.btnClose.setOnClickListener(nameClickListener);
        binding.tvMinutes.setOnClickListener(nameClickListener);

        // optIntervalDay
        View.OnClickListener intervalClickListener = (view) -> {
            boolean isUSStockIndex = ChartDataUtils.isUSStockIndex(chartState.getCode());
            // The A-share test runs only for codes that are not US.
            boolean isAStockIndex = !isUSStockIndex && ChartDataUtils.isAShareStockIndex(chartState.getCode());
            String interval = "I5";
            if (view.getId() == R.id.tv_future_min_1) {
                interval = isUSStockIndex ? "I1US" : isAStockIndex ? "I1A" : "I1";
            } else if (view.getId() == R.id.tv_future_min_3) {
                interval = isUSStockIndex ? "I3US" : isAStockIndex ? "I3A" : "I3";
            } else if (view.getId() == R.id.tv_future_min_5) {
                interval = isUSStockIndex ? "I5US" : isAStockIndex ? "I5A" : "I5";
            } else if (view.getId() == R.id.tv_future_min_15) {
                interval = isUSStockIndex ? "I15US" : isAStockIndex ? "I15A" : "I15";
            } else if (view.getId() == R.id.tv_future_min_30) {
                interval = isUSStockIndex ? "I30US" : isAStockIndex ? "I30A" : "I30";
            } else if (view.getId() == R.id.tv_future_min_60) {
                interval = isUSStockIndex ? "I60US" : isAStockIndex ? "I60A" : "I60";
            } else if (view.getId() == R.id.tv_day) {
                // I103为指数日线
                interval = isUSStockIndex ? "I100US" : chartState.getType() == ChartCommand.ReqTypeOfChart.Index ? "I103" : "I100";
            } else if (view.getId() == R.id.tv_week) {
                // I104为指数周线
                interval = isUSStockIndex ? "I101US" : chartState.getType() == ChartCommand.ReqTypeOfChart.Index ? "I104" : "I101";
            } else if (view.getId() == R.id.tv_month) {
                // I105为指数月线
                interval = isUSStockIndex ? "I102US" : chartState.getType() == ChartCommand.ReqTypeOfChart.Index ? "I105" : "I102";
            } else if (view.getId() == R.id.tv_year) {
                // I107为指数年线
                interval = isUSStockIndex ? "I106US" : chartState.getType() == ChartCommand.ReqTypeOfChart.Index ? "I107" : "I106";
            }
            onIntervalChanged(interval);
        };

        binding.tvDay.setOnClickListener(intervalClickListener);
        binding.tvWeek.setOnClickListener(intervalClickListener);
        binding.tvMonth.setOnClickListener(intervalClickListener);
        binding.tvYear.setOnClickListener(intervalClickListener);
        binding.tvFutureMin1.setOnClickListener(intervalClickListener);
        binding.tvFutureMin3.setOnClickListener(intervalClickListener);
        binding.tvFutureMin5.setOnClickListener(intervalClickListener);
        binding.tvFutureMin15.setOnClickListener(intervalClickListener);
        binding.tvFutureMin30.setOnClickListener(intervalClickListener);
        binding.tvFutureMin60.setOnClickListener(intervalClickListener);
    }

    /**
     * Reads stored indicator states through the base activity and passes them to the change
     * handlers, which do nothing if the lists match the current copies; with no activity nothing
     * changes.
     */
    public final void loadTiStates() {
        FragmentActivity activity = CommonUtils.baseActivity;
        if (activity == null) return;
        onMainTiStatesChanged(tiSettings.loadMainTiStates(activity));
        onSubTiStatesChanged(tiSettings.loadSubTiStates(activity));
    }

    /**
     * Does nothing when the code is unchanged, and code must not be null. The old subscription is
     * removed before setCode because unsubscribeData reads code and interval from the state. The
     * old interval is carried over through getCorrectInterval, the quote panel moves to the new
     * code, and the chart is reset before requestChartData fetches history and subscribes again.
     */
    public final void changeCode(String code, ChartCommand.ReqTypeOfChart typeOfChart) {
        final ChartSettings curState = this.chartState;
        if (!code.equals(curState.getCode())) {
            String oldInterval = curState.getInterval();
            // unsubscribe ss data
            unsubscribeData(curState);
            if (curState.getQuoteStruct() != null) {
                curState.getQuoteStruct().removeRequest();
            }
            curState.setCode(code);
            String realInterval = ChartDataUtils.getCorrectInterval(code, oldInterval);
            curState.setInterval(realInterval);
            updateNextMonthViews(curState.isNextMonthFut());
            if (curState.getQuoteStruct() != null) {
                curState.getQuoteStruct().setCode(code);
            }
            updateIntervalTv(curState.getInterval());
            updateCodeAndNameTv(originalCode, typeOfChart);
            // apply different number pattern
            binding.mainChart.setSpreadOffset(0.001D, false);
            binding.mainChart.setEvenDivideYAxis(typeOfChart != ChartCommand.ReqTypeOfChart.Stock || ChartDataUtils.isForexStock(code) || ChartDataUtils.isUSStockIndex(code), false);
            numberFormatPattern = ChartUtil.getNumberFormatPattern(code, typeOfChart);
            binding.mainChart.setNumberFormat(numberFormatPattern, true);
            tiManager.reset();
            if (curState.getQuoteStruct() != null) {
                curState.getQuoteStruct().sendRequest();
            }
            // get historical data via HTTP and subscribe streaming data via TCP
            requestChartData(curState);
        }
    }

    /**
     * Shrinks the main chart's share of the height as active sub-indicators are added: none gives
     * 1.0, one 0.75, two 0.6, three or more 0.5. The guideline change is posted to uiHandler.
     */
    public final void updateLayoutRatio() {
        float ratio = 1f;
        List<IndicatorStateBase> activeStates = ChartUtil.filterActiveStates(subTiStates);
        if (activeStates.isEmpty()) {
            ratio = 1f;
        } else if (activeStates.size() == 1) {
            ratio = 0.75f;
        } else if (activeStates.size() == 2) {
            ratio = 0.6f;
        } else {
            ratio = 0.5f;
        }
        final float fRatio = ratio;
        uiHandler.post(() -> binding.guideline.setGuidelinePercent(fRatio));
    }

    /**
     * The band set is computed on the calling thread and applied through uiHandler; a null result
     * from buildTradePeriodHighlight is passed on as it is.
     */
    public final void updateHighlight(final boolean delay) {
        final HighlightValue highlight = buildTradePeriodHighlight(chartState.getCode(), Interval.getInterval(chartState.getInterval()), chartState.getUsTradePeriod());
        uiHandler.post(() -> tiManager.setHighlightValue(highlight, delay));
    }

    /**
     * Points the quote panel at the current code again before refresh resends its request and
     * fetches chart data.
     */
    public final void resubscribeAndRefresh() {
        if (chartState.getQuoteStruct() != null) {
            chartState.getQuoteStruct().setCode(chartState.getCode());
        }
        refresh();
    }

    public final void setNameViewHidden(boolean hidden) {
        binding.layoutName.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Exactly one interval row is visible: a next-month future gets the minute-only row,
     * everything else the normal row.
     */
    public final void updateNextMonthViews(final boolean isNextMonthFut) {
        if (isNextMonthFut) {
            binding.intervalLayout.setVisibility(View.GONE);
            binding.nextMonthIntervalLayout.setVisibility(View.VISIBLE);
            return;
        }
        binding.intervalLayout.setVisibility(View.VISIBLE);
        binding.nextMonthIntervalLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the restore-and-wait sequence for the given arguments; onResume calls it whenever
     * dataReady is still false.
     */
    public final void startLoadThread(Bundle bundle) {
        refreshThread = new RestoreChartThread(this, bundle);
        refreshThread.start();
    }

    public final boolean isLightStyle() {
        return BSChartStyleHolder.isLight();
    }

    /**
     * isCNUp is the inverse of the red-up setting; light or dark then picks which style set is
     * used.
     */
    public final ChartStyle getChartStyle() {
        boolean isCNUp = !SettingLibHelper.isUpDownColorRedUp();
        boolean isLight = isLightStyle();
        return isLight ? ChartStyles.getLightChartStyle(isCNUp) : ChartStyles.getDarkChartStyle(isCNUp);
    }

    /***
     * get talrotia lib style for different ti configuration layout
     */
    public final TiConfigurationPopupStyle getTiConfigurationPopupStyle() {
        ChartThemes styleManager = ChartThemes.INSTANCE;
        return isLightStyle() ? styleManager.getLightStyle() : styleManager.getDarkStyle();
    }


    /**
     * Handles pushed quote updates. An empty list does nothing, not even a screen refresh. When
     * specialFieldCounts is empty, reformToRealFieldID is first called for the current interval
     * and code. The quote panel always gets the list; then each struct whose code matches the
     * chart and whose map has an entry under the current interval string is merged into the chart.
     */
    @Override
    public void _refresh(List<QuoteItem> updatedData) {
        final ChartSettings curState = this.chartState;
        if (updatedData.size() > 0) {
            if (curState != null && CommonUtils.specialFieldCounts.isEmpty()) {
                ArrayList<String> fields = new ArrayList<>(1);
                fields.add(curState.getInterval());
                ArrayList<String> codes = new ArrayList<>(1);
                codes.add(curState.getCode());
                CommonUtils.reformToRealFieldID(fields, false, codes);
            }
            // handle quote data
            if (curState != null && curState.getQuoteStruct() != null) {
                curState.getQuoteStruct()._refreshData(updatedData);
            }
            for (QuoteItem item : updatedData) {
                if (item instanceof QuoteQueue) {
                    QuoteQueue queue = (QuoteQueue) item;
                    if (queue.size() > 0) {
                        for (QuoteStruct quoteStruct : queue.getQueue()) {
                            String code = quoteStruct.getCode();
                            if (code != null && code.equals(chartState.getCode())) {
                                Map fieldValueMap = quoteStruct.getFieldValueMap();
                                try {
                                    if (fieldValueMap.get(chartState.getInterval()) != null) {
                                        // Under the chartState lock, a map is merged through
                                        // tiManager.updateData when a container is present;
                                        // otherwise it is buffered in ssDataHistory so the HTTP
                                        // callback can replay it once history arrives.
                                        synchronized (curState) {
                                            if (chartState.getChartDataContainer() != null) {
                                                // The lambda checks the code again because it may
                                                // run after the chart switched; it returns the
                                                // merged container with true, or the data it
                                                // received with false.
                                                tiManager.updateData((data) -> {
                                                    if (data != null && chartState.getCode().equals(code)) {
                                                        ChartDataContainer currentState = StreamingDataIntegrator.handleStreamingData(data, "default", chartState.getCode(), chartState.getInterval(), fieldValueMap, false);
                                                        chartState.setChartDataContainer(currentState);
                                                        return new Pair<>(currentState, true);
                                                    }
                                                    return new Pair<>(data, false);
                                                });
                                            } else {
                                                // 将接收到的tcp数据缓存，稍后做处理。
                                                chartState.getSsDataHistory().add(fieldValueMap);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failing merge is logged and the loop moves on to the next
                                    // struct.
                                    Logger2.w(e, "streaming chart data integration failed");
                                }
                            }
                        }
                    }
                }
            }
            ScreenRefresher.refreshScreen();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 1 is handled; a null name shows as an empty string.
        if (msg.what == 1) {
            final String name = (String) msg.obj;
            binding.tvName.setText((name == null) ? "" : name);
        }
    }

    /**
     * Saves the keys restoreFromBundle reads; trade_period is not written, so a restore from this
     * bundle takes the period from preferences.
     */
    public Bundle createSaveBundle() {
        Bundle saveBundle = new Bundle();
        saveBundle.putString("code", chartState.getCode());
        saveBundle.putString("interval", chartState.getInterval());
        saveBundle.putSerializable("type", chartState.getType());
        return saveBundle;
    }

    @Override
    public void refreshBmpDataForCurPage() {
        // Runs the base refresh, then a RefreshChartThread that waits for 108 data before posting
        // refresh.
        super.refreshBmpDataForCurPage();
        refreshThread = new RefreshChartThread(this);
        refreshThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts unready and unpaused, and codeSearchPopup is dropped so the next
        // tap builds a new one. chartState must exist before initQuoteView and onStyleChanged,
        // which both dereference it, and the listeners and indicator states are set up after it.
        binding = ChartFragmentBinding.inflate(inflater, container, false);
        binding.mainChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dataReady = false;
        paused = false;
        CommonUtils.chartReady = false;
        codeSearchPopup = null;
        SettingLibHelper.changeLanOnly(CommonUtils.context, SettingLibHelper.globalLan);
        setNameViewHidden(false);
        if (getContext() != null) {
            // interaction joins touch input to tiManager and the cross controller; ChartAdapterSet
            // then combines all three for the main chart and the sub charts.
            interaction = new ChartTouchAdapter(getContext(), tiManager, chartCrossController);
            interaction.setMagnetStyle(new MagnetStyle.SnappingStyle.SnapValuesStyle());
            interaction.setCrossInteractionStyle(new ChartTouchAdapter.CrossInteractionStyle.DelayedCrossStyle(1000L));
        }
        binding.mainChart.setChartLayoutConfig(layoutBuilder.build());
        binding.subCharts.setChartLayoutConfigBuilder(layoutBuilder);
        ChartAdapterSet adapterSet = new ChartAdapterSet<>(tiManager, chartCrossController, interaction);
        adapterSet.insertIntoView(binding.mainChart);
        binding.subCharts.setAdapters(adapterSet);
        binding.mainChart.setDrawHighLowValues(true, true);
        binding.mainChart.setDrawScrollingIndicator(true);
        binding.mainChart.setRowSize(4, true);
        chartCrossController.setChartCrossValueSelectedListener(this);
        // init chart state for chart
        chartState = new ChartSettings();
        initQuoteView(binding.getRoot());
        // apply listeners
        setupClickListeners();
        CommonUtils.initCcog();
        // loading ti configuration
        loadTiStates();
        onStyleChanged();
        return binding.getRoot();
    }

    /**
     * Clears the base selected fragment when none is set or when it has this class, compared by
     * class name, then calls closeCcog to pair with the initCcog in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (privoTroPopup != null) {
            privoTroPopup.dismiss();
            privoTroPopup = null;
        }
        if (CommonUtils.getBaseSelectedFragment() == null || CommonUtils.getBaseSelectedFragment().getClass().getName().equals(getClass().getName())) {
            CommonUtils.setBaseSelectedFragment(null);
        }
        CommonUtils.closeCcog();
    }

    /**
     * Called when the indicator popup closes; reloading from storage picks up any saved changes,
     * and the change handlers skip lists that match.
     */
    @Override
    public void onDismiss() {
        // reload ti configuration
        loadTiStates();
    }

    /**
     * originalCode keeps the code as picked, and fromSearch tells the dismiss handler to keep the
     * new texts. Futures are converted to month form before changeCode.
     */
    @Override
    public void onFinishSearchCode(final String code, final ChartCommand.ReqTypeOfChart typeOfChart) {
        originalCode = code;
        fromSearch = true;
        String talroTiaCode = code;
        if (ChartCommand.ReqTypeOfChart.Future.equals(typeOfChart)) {
            // convert code to month
            talroTiaCode = ChartCommand.change108ToMonth(code);
        }
        changeCode(talroTiaCode, typeOfChart);
    }

    /**
     * Ignored without a context or when the interval is unchanged. The preference is saved and the
     * old subscription removed before setInterval, since unsubscribeData reads the interval from
     * the state. Day, week, month and year allow only CORE: with another period,
     * onTradePeriodChanged(CORE) runs and requests data itself, and non-US codes request once more
     * here. Every other path requests once.
     */
    @Override
    public void onIntervalChanged(final String newInterval) {
        Context ctx = getContext();
        if (ctx != null) {
            final ChartSettings curState = this.chartState;
            if (!newInterval.equals(curState.getInterval())) {
                // save interval
                ChartPreferences.saveInterval(ctx, newInterval);
                unsubscribeData(this.chartState);
                curState.setInterval(newInterval);
                updateIntervalTv(newInterval);
                tiManager.reset();
                Interval interval = Interval.getInterval(newInterval);
                if (ChartDataUtils.isYear(newInterval) || (interval != null && interval.isDayWeekMonth())) {
                    // 日/周/月/年线只支持core时段
                    if (this.chartState.getUsTradePeriod() != USTradePeriod.CORE) {
                        onTradePeriodChanged(USTradePeriod.CORE);
                        if (!ChartDataUtils.isUSStockIndex(this.chartState.getCode())) {
                            requestChartData(this.chartState);
                        }
                    } else {
                        // 重新请求历史数据并订阅
                        requestChartData(curState);
                    }
                } else {
                    // 重新请求历史数据并订阅
                    requestChartData(curState);
                }
            }
        }
    }

    /**
     * Fills the value bar for the bar under the cross; index -1 shows the empty-selection view
     * instead. A null value yields NaN prices, shown as empty text, and an empty time. interval
     * and timeZoneConfig are dereferenced, so they must not be null.
     */
    @Override
    public void onItemSelected(final String code, final Interval interval,
                               final int index, final OriginalChartValues value, final TimeZoneConfig timeZoneConfig) {
        if (index != -1) {
            boolean isUSStockIndex = ChartDataUtils.isUSStockIndex(code);

            // Get OHLC values if available, otherwise use NaN
            double open = Double.NaN, high = Double.NaN, low = Double.NaN, close = Double.NaN;
            if (value != null) {
                open = value.getOpen();
                high = value.getHigh();
                low = value.getLow();
                close = value.getClose();
            }

            // Set text color based on light/dark mode
            int textColor = isLightStyle() ? Color.BLACK : Color.WHITE;

            // Format and set date
            String interval2 = "I" + interval.getServerRequestFormat(false);
            // Year charts arrive as MONTH bars; switching the key to I106 makes the time text use
            // the year format.
            if (interval == Interval.MONTH) {
                // 年线数据以月线返回，使用年线的日期格式
                if (chartState != null && ChartDataUtils.isYear(chartState.getInterval())) {
                    interval2 = "I106";
                }
            }
            Format sdf = timeZoneConfig.getSimpleDateFormat(ChartUtil.getDateFormat(interval2, true));
            String dataStr = (value != null) ? sdf.format(value.getTime()) : "";
            binding.tvTime.setText(dataStr);

            // Format OHLC values
            NumberFormat decimalFormat = new DecimalFormat(numberFormatPattern);
            // US codes go through formatUsPrice, others through numberFormatPattern; with "0.000",
            // 12.3456 shows as 12.346.
            binding.tvOpenValue.setText(!Double.isNaN(open) ? (isUSStockIndex ? CommonUtils.formatUsPrice(open) : decimalFormat.format(open)) : "");
            binding.tvHighValue.setText(!Double.isNaN(high) ? (isUSStockIndex ? CommonUtils.formatUsPrice(high) : decimalFormat.format(high)) : "");
            binding.tvLowValue.setText(!Double.isNaN(low) ? (isUSStockIndex ? CommonUtils.formatUsPrice(low) : decimalFormat.format(low)) : "");
            binding.tvCloseValue.setText(!Double.isNaN(close) ? (isUSStockIndex ? CommonUtils.formatUsPrice(close) : decimalFormat.format(close)) : "");

            // Set colors
            binding.tvTime.setTextColor(textColor);
            // Each price is coloured by CommonUtils.getOHLCColor against lastClose, with the theme
            // text colour also passed in.
            binding.tvOpenValue.setTextColor(CommonUtils.getOHLCColor(open, lastClose, textColor));
            binding.tvHighValue.setTextColor(CommonUtils.getOHLCColor(high, lastClose, textColor));
            binding.tvLowValue.setTextColor(CommonUtils.getOHLCColor(low, lastClose, textColor));
            binding.tvCloseValue.setTextColor(CommonUtils.getOHLCColor(close, lastClose, textColor));

            // show the selected values
            binding.noSelectionLayout.setVisibility(View.GONE);
            binding.valueLayout.setVisibility(View.VISIBLE);
        } else {
            // shown nothing view
            binding.noSelectionLayout.setVisibility(View.VISIBLE);
            binding.valueLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Skips work when the list equals the stored copy. Otherwise it stores ChartUtil.copyStates of
     * the list, rebuilds the combined indicator list and gives the main chart only the active
     * entries.
     */
    @Override
    public void onMainTiStatesChanged(List<? extends IndicatorState> states) {
        if (!mainTiStates.equals(states)) {
            mainTiStates.clear();
            mainTiStates.addAll(ChartUtil.copyStates(states));
            updateTiStates();
            // update chart indicator
            binding.mainChart.setStates(ChartUtil.filterActiveStates(states));
        }
    }

    /**
     * paused stops the wait threads. The quote request and streaming subscription are dropped, the
     * keyboard is hidden if the search popup is up, and a showing indicator popup is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (chartState.getQuoteStruct() != null) {
            chartState.getQuoteStruct().removeRequest();
        }
        // remove streaming data if necessary
        unsubscribeData(chartState);
        if (codeSearchPopup != null && codeSearchPopup.isShowing()) {
            codeSearchPopup.hideSoftKeyboard();
        }
        final PopupWindow tiPopup = this.privoTroPopup;
        if (tiPopup != null && tiPopup.isShowing()) {
            tiPopup.dismiss();
        }
    }

    @Override
    public Pair<List<IndicatorState>, List<IndicatorStateBase>> onResetData() {
        // Returns the default main and sub indicator lists from tiSettings, cast to the interface
        // list types.
        return new Pair<>((List<IndicatorState>) tiSettings.getDefaultMainStates(), (List<IndicatorStateBase>) tiSettings.getDefaultSubStates());
    }

    @Override
    public void onResume() {
        // Style is applied and the fragment registered as selected before super.onResume. paused
        // is cleared before a load thread starts, since that thread's loop exits while paused is
        // true. A ready fragment only resubscribes and refreshes; otherwise the restore sequence
        // runs with the fragment arguments.
        onStyleChanged();
        CommonUtils.setBaseSelectedFragment(this);
        if (!isHidden()) {
            CommonUtils.mainFragment = this;
        }
        Bundle bundle = getArguments();
        SettingLibHelper.changeLanOnly(CommonUtils.context, SettingLibHelper.globalLan);
        super.onResume();
        paused = false;
        if (dataReady) {
            // 恢复
            resubscribeAndRefresh();
        } else {
            // 首次加载数据或并没有数据加载完毕
            // init observed data and restore if needed
            startLoadThread(bundle);
        }
    }

    @Override
    public void onSaveMainTiStates(List<? extends IndicatorState> states) {
        tiSettings.saveMainTiStates(CommonUtils.baseActivity, states);
    }

    @Override
    public void onSaveSubTiStates(List<? extends IndicatorStateBase> states) {
        tiSettings.saveSubTiStates(CommonUtils.baseActivity, states);
    }

    @Override
    public void onSearchChanged(String newCode) {
        // Mirrors the search text into the code label while typing; the dismiss handler may later
        // restore the saved code.
        binding.tvCode.setText(newCode);
    }

    @Override
    public void onShapeChanged(final Shape newShape) {
        // Without a context nothing changes, not even chartState; otherwise the shape is
        // persisted, stored, labelled and drawn.
        Context ctx = getContext();
        if (ctx == null) return;
        ChartPreferences.saveShape(ctx, newShape);
        this.chartState.setShape(newShape);
        updateMainShapeTv();
        binding.mainChart.setShape(newShape);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingLibHelper.changeLanOnly(CommonUtils.context, SettingLibHelper.globalLan);
    }

    public void onStyleChanged() {
        // The holder style is set first because applyColorScheme, the quote panel colour and
        // getChartStyle all read BSChartStyleHolder.
        BSChartStyleHolder.setCurrentStyle(SettingLibHelper.isDarkTheme() ? BSChartStyleHolder.Style.DARK : BSChartStyleHolder.Style.LIGHT);
        applyColorScheme(BSChartStyleHolder.isLight());
        if (chartState.getQuoteStruct() != null) {
            chartState.getQuoteStruct().setColor(BSChartStyleHolder.isLight());
        }
        // apply style for chart cross controller (text field)
        chartCrossController.setChartStyle(getChartStyle());
    }

    @Override
    public void onSubTiStatesChanged(List<? extends IndicatorStateBase> states) {
        // Skips identical lists. updateLayoutRatio reads subTiStates, so it runs after the copy is
        // stored; the combined list and the sub-chart active states follow.
        if (!subTiStates.equals(states)) {
            subTiStates.clear();
            subTiStates.addAll(ChartUtil.copyStates(states));
            // Change the ratio of main chart.
            updateLayoutRatio();
            // Update ChartView adapters.
            updateTiStates();
            // Change the state of the sub-chart state.
            binding.subCharts.setActiveStates(ChartUtil.filterActiveStates(states));
        }
    }

    @Override
    public void onTradePeriodChanged(final USTradePeriod usTradePeriod) {
        // Ignored without a context. Otherwise the period is persisted and stored, the label
        // updated and the chart reset. Day, week, month and year charts only allow CORE, so
        // choosing PRE_MARKET on a day chart switches to I60 through onIntervalChanged, which
        // requests the data; every other case requests directly here.
        Context ctx = getContext();
        if (ctx == null) return;
        ChartPreferences.saveTradePeriod(ctx, usTradePeriod);
        final ChartSettings curState = this.chartState;
        curState.setUsTradePeriod(usTradePeriod);
        updateTradePeriodText();
        tiManager.reset();
        Interval interval = Interval.getInterval(curState.getInterval());
        if (ChartDataUtils.isYear(curState.getInterval()) || (interval != null && interval.isDayWeekMonth())) {
            // 日/周/月/年线只支持core时段
            if (usTradePeriod != USTradePeriod.CORE) {
                // 切换到60min，触发数据更新(所以这里不需要更新数据)
                onIntervalChanged("I60");
            } else {
                // 重新请求历史数据并订阅
                requestChartData(curState);
            }
        } else {
            // 重新请求历史数据并订阅
            requestChartData(curState);
        }
    }

    @Override
    public void refresh() {
        // Uses whatever code and interval chartState holds; the quote panel request is resent and
        // the chart reset before the new history request.
        final ChartSettings curState = this.chartState;
        tiManager.reset();
        if (curState.getQuoteStruct() != null) {
            curState.getQuoteStruct().sendRequest();
        }
        // get historical data via HTTP and subscribe streaming data via TCP
        requestChartData(curState);
    }

    public final void unsubscribeData(final ChartSettings state) {
        // Uses the same needSendOrRemoveTcp test as requestChartData, so the unsubscribe follows
        // the subscribe rule; callers invoke it before changing code or interval in the state.
        if (needSendOrRemoveTcp(state.getCode(), state.getType())) {
            ChartCommand.unsubscribeSSData(state.getCode(), state.getInterval(), ChartDataUtils.isUSStockIndex(state.getCode()));
        }
    }

    public final void requestChartData(final ChartSettings chartState) {
        // Highlight bands are updated first, then the work moves to taskExecutor. There the
        // streaming subscription is sent when allowed, code and interval are re-read, and the HTTP
        // request goes out only if neither changed meanwhile. ssDataHistory is cleared under the
        // lock just before the request, so only maps arriving afterwards are replayed. Every
        // caller passes this fragment's chartState, which is also what the lock and trade period
        // use.
        updateHighlight(false);
        CommonUtils.taskExecutor.execute(() -> {
            String code = chartState.getCode();
            String interval = chartState.getInterval();
            if (!TextUtils.isEmpty(code)) {
                ChartCommand.ReqTypeOfChart reqType = chartState.getType();
                // if subscribe ss data
                if (needSendOrRemoveTcp(code, reqType)) {
                    ChartCommand.subscribeSSData(code, interval, "0", ChartDataUtils.isUSStockIndex(code));
                }
                // if code or interval changed meanwhile, skip the http data request
                if (code.equals(chartState.getCode()) && interval.equals(chartState.getInterval())) {
                    // reset ssDataHistory
                    synchronized (this.chartState) {
                        this.chartState.getSsDataHistory().clear();
                    }
                    // The requested fields are the URL-encoded list OPEN|HIGH|LOW|CLOSE|VOL; the
                    // callback captures interval so stale replies can be recognised, and failures
                    // are only logged.
                    ChartCommand.requestChartData(new ChartDataCallback(this, interval), e -> Logger2.w(e, "requestChartData request failed"), code, interval, "OPEN%7CHIGH%7CLOW%7CCLOSE%7CVOL", reqType, false, 401, new USTradePeriod[]{this.chartState.getUsTradePeriod()});
                }
            }
        });
    }

    /**
     * notify talrotia ti states
     */
    public final void updateTiStates() {
        // Main states come before sub states in the list given to tiManager.
        ArrayList<IndicatorState2> tiStates = new ArrayList<IndicatorState2>();
        tiStates.addAll(mainTiStates);
        tiStates.addAll(subTiStates);
        tiManager.setTiStates(tiStates, true);
    }


    /**
     * Only the primary and background colours and the arrow drawable differ between themes; grey,
     * selected and unselected have the same RGB in both. All interval labels are first reset to
     * unselected, then the views held in intervalTv and nextMonthIntervalTv get the selected
     * colour, so a theme change keeps the current selection visible.
     */
    public final void applyColorScheme(boolean light) {
        int arrow;
        if (light) {
            colorPrimary = Color.rgb(0, 0, 0);
            colorGrey = Color.rgb(137, 145, 152);
            colorSelected = Color.rgb(247, 144, 30);
            colorUnselected = Color.rgb(137, 145, 152);
            colorBackground = Color.rgb(255, 255, 255);
            arrow = R.drawable.com_talrotia_submenu_arrow;
        } else {
            colorPrimary = Color.rgb(255, 255, 255);
            colorGrey = Color.rgb(137, 145, 152);
            colorSelected = Color.rgb(247, 144, 30);
            colorUnselected = Color.rgb(137, 145, 152);
            colorBackground = Color.rgb(16, 19, 24);
            arrow = R.drawable.com_talrotia_icon_submenu_arrow;
        }
        binding.tvDay.setTextColor(colorUnselected);
        binding.tvWeek.setTextColor(colorUnselected);
        binding.tvMonth.setTextColor(colorUnselected);
        binding.tvYear.setTextColor(colorUnselected);
        binding.tvMinutes.setTextColor(colorUnselected);
        binding.minutesArrow.setImageResource(arrow);
        binding.tvFutureMin1.setTextColor(colorUnselected);
        binding.tvFutureMin3.setTextColor(colorUnselected);
        binding.tvFutureMin5.setTextColor(colorUnselected);
        binding.tvFutureMin15.setTextColor(colorUnselected);
        binding.tvFutureMin30.setTextColor(colorUnselected);
        binding.tvFutureMin60.setTextColor(colorUnselected);
        if (nextMonthIntervalTv != null)
            nextMonthIntervalTv.setTextColor(colorSelected);
        if (intervalTv != null)
            intervalTv.setTextColor(colorSelected);

        binding.tvCode.setTextColor(colorPrimary);
        binding.tvName.setTextColor(colorPrimary);
        binding.tvOpenTitle.setTextColor(colorGrey);
        binding.tvHighTitle.setTextColor(colorGrey);
        binding.tvLowTitle.setTextColor(colorGrey);
        binding.tvCloseTitle.setTextColor(colorGrey);
        binding.getRoot().setBackgroundColor(colorBackground);
    }

    public void updateIntervalTv(final String newInterval) {
        // In next-month mode only minute intervals map to a button; for any other interval the
        // previously held view stays and is marked selected again. In normal mode the minutes
        // label is reset to its generic text first, so day, week, month or year leave it generic,
        // while a minute interval writes its own label and selects tvMinutes. An interval matching
        // nothing keeps the previous intervalTv.
        if (chartState.isNextMonthFut()) {
            //next month fut
            if (nextMonthIntervalTv != null) {
                nextMonthIntervalTv.setSelected(false);
                nextMonthIntervalTv.setTextColor(colorUnselected);
            }
            if (ChartDataUtils.is1Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin1;
            } else if (ChartDataUtils.is3Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin3;
            } else if (ChartDataUtils.is5Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin5;
            } else if (ChartDataUtils.is15Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin15;
            } else if (ChartDataUtils.is30Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin30;
            } else if (ChartDataUtils.is60Min(newInterval)) {
                nextMonthIntervalTv = binding.tvFutureMin60;
            }
            if (nextMonthIntervalTv != null) {
                nextMonthIntervalTv.setSelected(true);
                nextMonthIntervalTv.setTextColor(colorSelected);
            }
        } else {
            if (intervalTv != null) {
                intervalTv.setSelected(false);
                intervalTv.setTextColor(colorUnselected);
            }

            binding.tvMinutes.setText(CommonUtils.getString(R.string.com_talrotia_chart_time_minutes));
            Resources res = CommonUtils.resources;
            if (ChartDataUtils.is1Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_1)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.is3Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_3)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.is5Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_5)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.is15Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_15)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.is30Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_30)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.is60Min(newInterval)) {
                binding.tvMinutes.setText(res.getString((R.string.com_talrotia_chart_optIntervalMin_60)));
                intervalTv = binding.tvMinutes;
            } else if (ChartDataUtils.isDay(newInterval)) {
                intervalTv = binding.tvDay;
            } else if (ChartDataUtils.isWeek(newInterval)) {
                intervalTv = binding.tvWeek;
            } else if (ChartDataUtils.isMonth(newInterval)) {
                intervalTv = binding.tvMonth;
            } else if (ChartDataUtils.isYear(newInterval)) {
                intervalTv = binding.tvYear;
            }
            if (intervalTv != null) {
                intervalTv.setSelected(true);
                intervalTv.setTextColor(colorSelected);
            }
        }
    }

    public void updateCodeAndNameTv(final String code, ChartCommand.ReqTypeOfChart typeOfChart) {
        // A null type is resolved from the code. The refresh button is hidden when the code
        // streams and shown otherwise. The code label and name then depend on the market: US codes
        // request the name through QuoteUpdateListener, Stock codes through getNameData, Index
        // codes use the cached index names and futures use getDraviNixName. The trade-period
        // selector is shown only for US codes.
        if (typeOfChart == null) {
            typeOfChart = ChartCommand.getTypeForChart(code);
        }
        if (needSendOrRemoveTcp(code, typeOfChart)) {
            binding.btnRefresh.setVisibility(View.GONE);
        } else {
            binding.btnRefresh.setVisibility(View.VISIBLE);
        }
        // if is us stock, switch name
        if (ChartDataUtils.isUSStockIndex(code)) {
            binding.tvCode.setText(MarketDataCache.getUSIBCode(code));
            // 更新code name
            RequestCommand.sendQuoteRequestBmpHandleBySelf(new QuoteUpdateListener(this), UsEndpoint.StockNameUs.INSTANCE.getReplacedDomain(), code, null, false);
        } else if (ChartCommand.ReqTypeOfChart.Stock.equals(typeOfChart)) {
            binding.tvCode.setText(StringUtil.formatAShareAndHkCode(code, 5));
            // 更新code name
            RequestCommand.getNameData((result) -> {
                String name = "";
                List<String> list = RequestCommand.retrieveName(result);
                if (list.size() > 0) {
                    name = list.get(0);
                }
                // Only the part after the first | is shown, so "A|Name" becomes "Name"; without a
                // | the text is used whole, and an empty reply list gives an empty name.
                final String pureName = name.contains("|") ? name.substring(name.indexOf("|") + 1) : name;
                uiHandler.post(() -> binding.tvName.setText(pureName == null ? "" : pureName));
            }, code);
        } else if (ChartCommand.ReqTypeOfChart.Index.equals(typeOfChart)) {
            binding.tvCode.setText(ChartCommand.getFutureDisplayCode(code));
            binding.tvName.setText(getIndexName(code));
        } else if (ChartCommand.ReqTypeOfChart.Future.equals(typeOfChart)) {
            // future
            binding.tvCode.setText(ChartCommand.getFutureDisplayCode(code));
            binding.tvName.setText(ChartCommand.getDraviNixName(code));
        }

        binding.tradePeriodSelector.setVisibility(ChartDataUtils.isUSStockIndex(code) ? View.VISIBLE : View.GONE);
    }

    public void updateMainShapeTv() {
        Resources res = CommonUtils.resources;
        // Shapes outside the four listed cases leave the label as it was.
        switch (chartState.getShape()) {
            case CANDLE_STICK:
                binding.shapeSelector.setContent(res.getString((R.string.com_talrotia_chart_optMainShapeCandle)));
                break;
            case BAR:
                binding.shapeSelector.setContent(res.getString((R.string.com_talrotia_chart_optMainShapeHighLow)));
                break;
            case LINE:
                binding.shapeSelector.setContent(res.getString((R.string.com_talrotia_chart_optMainShapeLine)));
                break;
            case AREA:
                binding.shapeSelector.setContent(res.getString((R.string.com_talrotia_chart_optMainShapeArea)));
                break;
        }
    }

    public final void updateTradePeriodText() {
        Resources res = CommonUtils.resources;
        // Without resources nothing is updated; each US trade period maps to its own label.
        if (res != null) {
            switch (chartState.getUsTradePeriod()) {
                case ALL:
                    binding.tradePeriodSelector.setContent(res.getString(R.string.us_trade_period_all));
                    break;
                case PRE_MARKET:
                    binding.tradePeriodSelector.setContent(res.getString(R.string.us_trade_period_pre_market));
                    break;
                case CORE:
                    binding.tradePeriodSelector.setContent(res.getString(R.string.us_trade_period_core));
                    break;
                case POST_MARKET:
                    binding.tradePeriodSelector.setContent(res.getString(R.string.us_trade_period_post_market));
                    break;
            }
        }
    }

    public void setTCPData(HashMap<String, String> values) {
        // Handle TCP/streaming price updates
        if (chartState != null && chartState.getQuoteStruct() != null)
            chartState.getQuoteStruct().setReturnDataCCOG(values);
    }

    public final void showPrivoTroPopup() {
        FragmentActivity activity = CommonUtils.baseActivity;
        if (activity == null) return;
        // Builds a fresh popup only when none is showing, loading both available indicator lists
        // from storage. At most one main and four sub indicators can be selected, none required,
        // and this fragment receives both the selection and the dismiss callbacks.
        if (privoTroPopup == null || !privoTroPopup.isShowing()) {
            privoTroPopup = new TiConfigurationPopup.Builder(activity, getTiConfigurationPopupStyle())
                    .setAvailableMainTiStates(tiSettings.loadMainTiStates(activity))
                    .setAvailableSubTiStates(tiSettings.loadSubTiStates(activity))
                    .setMinSelectedMainTi(0).setMaxSelectedMainTi(1)
                    .setMinSelectedSubTi(0).setMaxSelectedSubTi(4)
                    .setTiSelectedListener(this)
                    .setOnDismissListener(this)
                    .build();
            privoTroPopup.show(binding.getRoot());
        }
    }
}
