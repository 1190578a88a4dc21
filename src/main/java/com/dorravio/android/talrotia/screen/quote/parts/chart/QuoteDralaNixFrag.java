/*
 * Shows a compact quote chart with six period tabs, indicator selection, an OHLC readout while the
 * crosshair is active and, for some stocks, a side panel of transaction records. A load starts in
 * requestChartData, which runs on mHandler, sets the market flags and calls onTabChanged directly
 * or selects the tab so the tab listener calls it. onTabChanged builds a fresh ChartSettings, sets
 * up the spinner and indicators, and calls subscribeData only if its request time still equals
 * curRequestTime. subscribeData then subscribes to streaming and requests history with a
 * SubscribeChartCallback. Streaming updates arrive in handleQuoteStruct and are merged into the
 * loaded container, or queued in the settings' SsDataHistory until the callback replays them.
 * curRequestTime, the static currentIndex and chartLibraryModel, which is also used as a lock, are
 * shared with that callback.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.BSChartStyleHolder;
import com.dorravio.android.talrotia.chart.view.chart.BSSmallLayerChart;
import com.dorravio.android.talrotia.chart.view.chart.BSSmallLayerChartBase;
import com.dorravio.android.talrotia.chart.view.chart.BSSmallLayerTiChartContainer;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.model.MagnetStyle;
import com.talrotia.library.android.mq.chart.USTradePeriod;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.google.android.material.tabs.TabLayout;

import chart.core.state.ChartStateManager;
import chart.core.state.ChartTouchAdapter;
import chart.core.state.ChartView;
import chart.data2.ChartDataContainer;
import chart.layout.ChartLayoutConfig;
import chart.layout.HighlightedSection;
import chart.layout.HighlightValue;
import chart.layout.TimeSection;
import app.chart.style2.ChartAdapterSet;
import app.chart.style2.ChartSettings;
import app.chart.style2.ChartStyles;
import app.chart.style2.ChartThemes;
import app.chart.style2.ChartUtil;
import app.chart.style2.TiSettings;
import chartstream.DisplayTimeFactory;
import app.chart.stream.StreamingDataIntegrator;
import app.chart.style.ChartStyle;
import chart.time.DisplayTime;
import chart.time.TimeZoneConfig;
import app.chart2.ChartDataUtils;
import androidx.core.content.ContextCompat;
import app.core.ChartDataListener;
import app.indicator.state.IndicatorState;
import app.indicator.state.IndicatorStateBase;
import app.indicator.state.IndicatorState2;
import logging.Logger2;
import app.style.TiConfigurationPopupStyle;
import app.chart.ChartPreferences;
import app.quote.DataRequests;
import app.futures.data.AuctionPercent;
import app.quote.TransactionQueue;
import app.quote.TransQueueEntry;
import ti.config.popup.TiConfigurationPopup;

import kotlin.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fragment holding one chart session at a time; it also serves as the indicator popup's selection
 * and dismiss listener, so popup changes come back through onMainTiStatesChanged,
 * onSubTiStatesChanged and the save callbacks below.
 */
@Keep
public class QuoteDralaNixFrag extends BaseQuoteFragment implements TiConfigurationPopup.TiSelectionListener, PopupWindow.OnDismissListener {
    /**
     * Subtracted from the height given to updateChartHeight to leave room for the tab row; the
     * value is used as is, with no density scaling.
     */
    private final static int tabHeight = 30;
    /**
     * Static, so every instance shares the selected tab and it outlives a recreated fragment;
     * SubscribeChartCallback reads it through getCurrentIndex. Index 0 is the instant-minute
     * chart, 1 five days, 2 days, 3 weeks, 4 months and 5 years, matching the branches of
     * createDisplayTimeList.
     */
    private static int currentIndex = 2;
    private String mCode = null;
    private ReqTypeOfChart type = ReqTypeOfChart.Stock;
    private boolean isFromTrade = false;
    private QuoteChartRequestParam requestParam = new QuoteChartRequestParam();
    /**
     * Stamp of the newest tab or trade-period request, -1 before the first one; onTabChanged and
     * SubscribeChartCallback compare against it so that older requests and responses are dropped.
     */
    private long curRequestTime = -1L;
    /**
     * NaN until handleClose parses field "49" for the current code; reset to NaN by every
     * requestChartData.
     */
    private double prvClose = Double.NaN;
    private boolean isAShareCode = false;
    /**
     * Set in requestChartData; only when true are the transaction records and buy/sell bar handled
     * and the right panel shown on tab 0.
     */
    private boolean isSummaryEnable = false;
    private QuoteChartOHLCBarView ohlcBarView;
    private BSSmallLayerChart layerChartView;
    private BSSmallLayerTiChartContainer layerTiChartContainer;
    /**
     * Replaced with a new instance on every tab change, so a pending callback keeps the settings
     * of its own request; also used as the lock around SsDataHistory and the data container.
     */
    private ChartSettings chartLibraryModel;
    private QuoteChartRightPanel quoteChartRightPanel;
    private View layoutTabs;
    private View layoutInterval;
    private int defaultOHLCColor;
    private USTradePeriod tradePeriod = USTradePeriod.CORE;
    /**
     * Base layout config; refreshChartLayoutConfig copies it before changing the width, so this
     * builder itself is never altered, and the indicator container receives it unchanged.
     */
    private final ChartLayoutConfig.Builder chartLayoutConfigBuilder = new ChartLayoutConfig.Builder()
            .setUseLeftYAxis(true)
            .setUseTransparentAxis(true)
            .setShowOnlyMinMaxValueOnYAxis(true);
    private final TiSettings bsChartTiSetting = TiSettings.getDefaultTiSettings();
    private final ChartView dataAdapter = new ChartView();
    private ChartStateManager layoutManager;
    private ChartTouchAdapter touchAdapter;
    /**
     * Transaction records, oldest first: getMoreTranslData prepends older pages and
     * handleQuoteStruct appends newer streamed entries, so element 0 is the key for loading more.
     */
    private final ArrayList<TransQueueEntry> allTransStructList = new ArrayList<>();
    /**
     * Latest value of quote field "88"; handed to the right panel in handleUI and onTabChanged.
     */
    private AuctionPercent mBuySellBarStruct = null;
    private DecimalFormat decimalFormat;
    private TabLayout tabLayout;
    private String dataFormatPattern;
    /**
     * Main-chart indicators; copies of the loaded states, with at most one expected active because
     * the tap handler in onViewCreated activates a single class.
     */
    private final ArrayList<IndicatorState> selectedMainTiList = new ArrayList<>();
    /**
     * Sub-chart indicators shown in the indicator container; left out of the chart data when the
     * fragment is opened from trade.
     */
    private final ArrayList<IndicatorStateBase> selectedSubTiList = new ArrayList<>();
    private boolean isNeedPullToRefresh = true;
    private PullToRefreshLayout swipe = null;

    /**
     * Defaults to three decimals; initChartConnections switches to two for index codes once a code
     * is known.
     */
    public QuoteDralaNixFrag() {
        dataFormatPattern = "0.000";
        decimalFormat = new DecimalFormat(dataFormatPattern);
    }

    public static QuoteDralaNixFrag newInstance(boolean isFromTrade) {
        return newInstance(false, isFromTrade);
    }

    /**
     * Both flags must be set before onViewCreated, which reads type and isFromTrade to decide on
     * the summary panel and the indicator container.
     */
    public static QuoteDralaNixFrag newInstance(boolean isIndex, boolean isFromTrade) {
        QuoteDralaNixFrag frag = new QuoteDralaNixFrag();
        frag.setType(isIndex);
        frag.setFromTrade(isFromTrade);
        return frag;
    }

    /**
     * Static accessors read by SubscribeChartCallback to check that a response still matches the
     * fragment's current request and to hand the result to the chart.
     */
    public static long getCurRequestTime(QuoteDralaNixFrag frag) {
        return frag.curRequestTime;
    }

    public static String getCode(QuoteDralaNixFrag frag) {
        return frag.mCode;
    }

    public static QuoteChartRequestParam getRequestParam(QuoteDralaNixFrag frag) {
        return frag.requestParam;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static BSSmallLayerChart getLayerChartView(QuoteDralaNixFrag frag) {
        return frag.layerChartView;
    }

    public static List<DisplayTime> getDisplayTimeList(QuoteDralaNixFrag frag, String code, Interval interval, ChartDataContainer dataContainer) {
        return frag.createDisplayTimeList(code, interval, dataContainer);
    }

    public static ChartView getDataAdapter(QuoteDralaNixFrag frag) {
        return frag.dataAdapter;
    }

    public static double getPrvClose(QuoteDralaNixFrag frag) {
        return frag.prvClose;
    }

    private void clearSummaryData() {
        clearSummaryData(true);
    }

    /**
     * Drops the held records and the buy/sell bar; isReset is passed on to the panel, and
     * requestChartData passes true only when the code changed.
     */
    private void clearSummaryData(boolean isReset) {
        allTransStructList.clear();
        if (quoteChartRightPanel != null) {
            quoteChartRightPanel.clearSummaryData(isReset);
        }
        mBuySellBarStruct = null;
    }

    /**
     * Clears the chart data, and the summary data too when it is enabled.
     */
    public void clearChartAndData() {
        dataAdapter.reset();
        if (isSummaryEnable) {
            clearSummaryData();
        }
    }

    /**
     * Picks the light or dark chart style from BSChartStyleHolder, passing the negation of
     * SettingLibHelper.isUpDownColorRedUp() as the flag.
     */
    private ChartStyle getChartStyle() {
        boolean isRedUp = !SettingLibHelper.isUpDownColorRedUp();
        if (isLightStyle()) {
            return ChartStyles.getLightChartStyle(isRedUp);
        } else {
            return ChartStyles.getDarkChartStyle(isRedUp);
        }
    }

    /**
     * Builds the x-axis time labels for the current tab. Tabs 0 and 1 depend on the market: US
     * codes use the trade period or the US five-day calendar, A-share codes the A-share layout
     * (codes starting with "SZ" use the SZ five-day helper, others the SH one), and all others the
     * HK layout. Days, weeks and months are bounded by the request limit of the tab, years have no
     * limit, and an unknown index gives an empty list.
     */
    private List<DisplayTime> createDisplayTimeList(String code, Interval interval, ChartDataContainer dataContainer) {
        switch (currentIndex) {
            case 0:
                if (ChartDataUtils.isUSStockIndex(code)) {
                    return DisplayTimeFactory.Creator.createDisplayTimeListForUsInstantMinutes(dataContainer, interval, chartLibraryModel.getUsTradePeriod());
                } else if (ChartDataUtils.isAShareStockIndex(code)) {
                    return DisplayTimeFactory.Creator.createDisplayTimeListForAInstantMinutes(dataContainer, interval);
                } else {
                    return DisplayTimeFactory.Creator.createDisplayTimeListForHkInstantMinutes(dataContainer, interval);
                }
            case 1:
                if (ChartDataUtils.isUSStockIndex(code)) {
                    return DisplayTimeFactory.Creator.createDisplayTimeListForUSFiveDays(dataContainer, interval, TradeDayUtil.getUSLast5DaysInMillis(TimeZoneConfig.getUSDefault()));
                } else if (ChartDataUtils.isAShareStockIndex(code)) {
                    if(code.startsWith("SZ")) {
                        return DisplayTimeFactory.Creator.createDisplayTimeListForAFiveDays(dataContainer, interval, TradeDayUtil.getSZLast5DaysInMillis(TimeZoneConfig.getDefault()));
                    }else {
                        return DisplayTimeFactory.Creator.createDisplayTimeListForAFiveDays(dataContainer, interval, TradeDayUtil.getSHLast5DaysInMillis(TimeZoneConfig.getDefault()));
                    }
                } else {
                    return DisplayTimeFactory.Creator.createDisplayTimeListForHkFiveDays(dataContainer, interval, TradeDayUtil.getHKLast5DaysInMillis(TimeZoneConfig.getDefault()));
                }
            case 2:
                return DisplayTimeFactory.Creator.createDisplayTimeListForDays(dataContainer, requestParam.getLimit(currentIndex));
            case 3:
                return DisplayTimeFactory.Creator.createDisplayTimeListForWeeks(dataContainer, requestParam.getLimit(currentIndex));
            case 4:
                return DisplayTimeFactory.Creator.createDisplayTimeListForMonths(dataContainer, requestParam.getLimit(currentIndex));
            case 5:
                return DisplayTimeFactory.Creator.createDisplayTimeListForYears(dataContainer);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Opens the indicator popup once; a second tap while it shows does nothing. Exactly one main
     * indicator must be chosen and from zero to four sub indicators, and on dismiss the saved
     * states are reloaded through onDismiss.
     */
    private void displayTiConfigurationMenu(final Context context) {
        if (tiConfigurationPopupWindow != null && tiConfigurationPopupWindow.isShowing()) {
            return;
        }
        tiConfigurationPopupWindow = new TiConfigurationPopup.Builder(context, getTiConfigurationPopupStyle())
                .setAvailableMainTiStates(bsChartTiSetting.loadMainTiStates(context))
                .setAvailableSubTiStates(bsChartTiSetting.loadSubTiStates(context))
                .setDisabledStates(bsChartTiSetting.getDisabledStates(context))
                .setMinSelectedMainTi(1)
                .setMaxSelectedMainTi(1)
                .setMinSelectedSubTi(0)
                .setMaxSelectedSubTi(4)
                .setOnDismissListener(this)
                .setTiSelectedListener(this)
                .build();
        tiConfigurationPopupWindow.show(requireView());
    }

    private TiConfigurationPopupStyle getTiConfigurationPopupStyle() {
        if (isLightStyle()) {
            return ChartThemes.INSTANCE.getLightStyle();
        }
        return ChartThemes.INSTANCE.getDarkStyle();
    }

    private boolean isLightStyle() {
        return BSChartStyleHolder.isLight();
    }

    /**
     * True for tab 0 and tab 1, which draw an area line with no main indicators and request
     * exactly the tab limit.
     */
    private boolean isMinuteOr5DaysChart() {
        return currentIndex >= 0 && currentIndex < 2;
    }

    /**
     * Applies a tab switch: records the index, shows or hides the right panel, rebuilds the chart
     * settings for mCode and the tab's interval, sets up the spinner, indicators and shape, clears
     * the chart, then subscribes if this is still the newest request.
     */
    private void onTabChanged(final Context context, int newIndex, final long requestTime) {
        currentIndex = newIndex;
        // The panel is visible only on tab 0 with the summary enabled; when the up/down bar is not
        // shown, the held records are cleared and the first page is fetched again with a null
        // start key.
        if (quoteChartRightPanel != null) {
            if (isSummaryEnable) {
                if (newIndex == 0) {
                    quoteChartRightPanel.setVisibility(View.VISIBLE);
                    boolean isShowUpDownBar = !isAShareCode && ConfigurationUtils.isHkQuoteTypeSs();
                    quoteChartRightPanel.showUpDownBar(isShowUpDownBar);
                    if (isShowUpDownBar) {
                        quoteChartRightPanel.updateBuySellBarStruct(mBuySellBarStruct);
                    } else {
                        clearSummaryData();
                        getMoreTranslData(null);
                    }
                } else {
                    quoteChartRightPanel.setVisibility(View.GONE);
                }
            } else {
                quoteChartRightPanel.setVisibility(View.GONE);
            }
        }
        chartLibraryModel = new ChartSettings();
        // An empty string stands in for a missing code so that ChartSettings and the later equals
        // checks never see null.
        if (mCode == null) {
            mCode = "";
        }
        chartLibraryModel.setCode(mCode);
        chartLibraryModel.setInterval(requestParam.getInterval(newIndex));
        // US codes: tab 0 restores the saved trade period and shows the trade-period spinner, tab
        // 1 forces CORE with no spinner, longer tabs force CORE with the indicator spinner; the
        // chosen period goes into both the settings and the chart.
        if (ChartDataUtils.isUSStockIndex(mCode)) {
            if (newIndex == 0) {
                tradePeriod = ChartPreferences.getTradePeriod(context);
                layerChartView.setUpSpinnerMode(BSSmallLayerChartBase.SpinnerMode.TRADE_PERIOD);
                layerChartView.showSpinnerText();
            } else if (newIndex == 1) {
                tradePeriod = USTradePeriod.CORE;
                layerChartView.setUpSpinnerMode(BSSmallLayerChartBase.SpinnerMode.NONE);
                layerChartView.hideSpinnerText();
            } else {
                tradePeriod = USTradePeriod.CORE;
                layerChartView.setUpSpinnerMode(BSSmallLayerChartBase.SpinnerMode.TI);
                layerChartView.showSpinnerText();
            }
            chartLibraryModel.setUsTradePeriod(tradePeriod);
            layerChartView.setTradePeriod(tradePeriod);
            layerChartView.setSpinnerText(tradePeriod.getString(context));
        } else {
            // Other markets always use the indicator spinner, with its text hidden on the minute
            // and five-day tabs.
            if (newIndex < 2) {
                layerChartView.hideSpinnerText();
            } else {
                layerChartView.showSpinnerText();
            }
            layerChartView.setUpSpinnerMode(BSSmallLayerChartBase.SpinnerMode.TI);
        }
        // Global values in StockViewHelper are updated too, so other screens read the code and
        // interval of this chart.
        StockViewHelper.chartInterval = requestParam.getInterval(newIndex);
        StockViewHelper.chartCode = mCode;
        // The layout width depends on currentIndex, so it is rebuilt after the index changes and
        // before the chart is reset.
        refreshChartLayoutConfig();
        // Indicators are updated without reset; refreshTI then removes the main indicators on tabs
        // 0 and 1.
        updateTiData(false);
        refreshTI(RefreshScope.ALL);
        layerChartView.getLayerChart().setShape(isMinuteOr5DaysChart() ? Shape.AREA : Shape.CANDLE_STICK);
        dataAdapter.reset();
        // only the latest tab request goes on to subscribe
        if (requestTime != curRequestTime) {
            return;
        }
        subscribeData(context, chartLibraryModel);
    }

    /**
     * Fetches 20 transaction records for mCode ending before startKey, or the newest page when
     * startKey is null, and merges them in front of allTransStructList.
     */
    private void getMoreTranslData(final String startKey) {
        ChartDataListener listener = new ChartDataListener(startKey) {
            @Override
            public void handleChartData(final List<String> response) {
                // A first-page response must still belong to mCode, and a load-more response must
                // carry the same label as the start key it asked for; anything else is an outdated
                // reply and is ignored.
                if (startKey == null) {
                    if (code == null || !code.equals(mCode)) {
                        return;
                    }
                } else if (!startKey.equals(label)) {
                    return;
                }
                if (response != null) {
                    final List<TransQueueEntry> transStructList = new ArrayList<>();
                    for (int index = 0, size = response.size(); index < size; index++) {
                        try {
                            final String csvLine = response.get(index);
                            final String[] arr = StringUtil.buildCsvArray(csvLine);
                            // Lines with fewer than seven columns are skipped; a line that fails
                            // to parse is logged and skipped, so one bad record does not drop the
                            // page.
                            if (arr == null || arr.length < 7) {
                                continue;
                            }
                            final TransQueueEntry ts = new TransQueueEntry();

                            // Column 1 holds the time as digits; a five-digit value gets a leading
                            // zero, so "93005" becomes "093005" and is written as "09:30:05".
                            if (!TextUtils.isEmpty(arr[1]) && arr[1].length() == 5) {
                                arr[1] = '0' + arr[1];
                            }
                            ts.setTime(arr[1].substring(0, 2) + ':' + arr[1].substring(2, 4) + ':' + arr[1].substring(4));
                            ts.setTransNo(arr[2]);
                            ts.setTransType(arr[3]);
                            ts.setBidAskFlag(arr[4]);
                            ts.setVolume(StringUtil.parseToLong(arr[5]));
                            ts.setPrice(StringUtil.parseDouble(arr[6]));


                            transStructList.add(ts);
                        } catch (Exception e) {
                            Logger2.w(e, "getMoreTranslData parse failed");
                        }
                    }
                    // Merge: into an empty list the page is taken whole. If the page's last record
                    // is not older than the first held one (compared as strings), only the part
                    // before the overlap is prepended. For example, with "105" held first and a
                    // page of "101","103","105","107", the backward scan stops at "103" and
                    // prepends "101","103".
                    if (transStructList.size() > 0) {
                        if (allTransStructList.isEmpty()) {
                            allTransStructList.addAll(transStructList);
                        } else {
                            TransQueueEntry lastFlowFrom100TrfCache = transStructList.get(transStructList.size() - 1);
                            TransQueueEntry firstFlowStruct = allTransStructList.get(0);
                            if (lastFlowFrom100TrfCache.getTransNo().compareTo(firstFlowStruct.getTransNo()) >= 0) {
                                // prepend only the records older than the first one already held
                                int lastOlderIndex = -1;
                                for (int i = transStructList.size() - 1; i >= 0; i--) {
                                    if (transStructList.get(i).getTransNo().compareTo(firstFlowStruct.getTransNo()) < 0) {
                                        lastOlderIndex = i;
                                        break;
                                    }
                                }
                                if (lastOlderIndex >= 0) {
                                    allTransStructList.addAll(0, transStructList.subList(0, lastOlderIndex + 1));
                                }
                            } else {
                                allTransStructList.addAll(0, transStructList);
                            }
                        }
                    }
                    if (quoteChartRightPanel != null) {
                        // The footer for loading more is shown while the oldest held record
                        // number, parsed as an int, is above 1.
                        quoteChartRightPanel.setFooterViewVisibility(!allTransStructList.isEmpty() && StringUtil.parseToInt(allTransStructList.get(0).getTransNo()) > 1);
                        quoteChartRightPanel.setData(allTransStructList);
                        quoteChartRightPanel.setLoadingView(false);
                    }
                }
            }
        };
        listener.setCode(mCode);
        DataRequests.requestQuoteTransRecord(listener, mCode, startKey, 20);
    }

    /**
     * Colours an OHLC value by comparing it with prvClose, falling back to the theme colour read
     * in onViewCreated.
     */
    private int getOHLCTextColor(double val) {
        return StockViewHelper.getOHLCColor(val, prvClose, defaultOHLCColor);
    }

    /**
     * NaN gives an empty string so the bar clears; US codes use the US price format, others the
     * decimal format of the code type.
     */
    private String getOHLCText(double val, boolean isUSIndex, DecimalFormat df) {
        return Double.isNaN(val) ? "" : isUSIndex ? CommonUtils.formatUsPrice(val) : df.format(val);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSummaryViews(final View rootView) {
        quoteChartRightPanel = rootView.findViewById(R.id.layout_right_panel);
        if (quoteChartRightPanel != null) {
            quoteChartRightPanel.setVisibility(View.GONE);
            quoteChartRightPanel.setQuoteChartRightPanelActionListener(new QuoteChartRightPanel.QuoteChartRightPanelActionListener() {
                @Override
                public void onListTouched() {
                    // Stops the parent from taking the touch so the record list can scroll inside
                    // scrolling containers.
                    rootView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public void onItemClickListener(int position) {
                    // For codes that are not A-share, a tap opens the common activity for this
                    // code with the values set just before the call.
                    if (!isAShareCode) {
                        CommonUtils.jumpPosition = 1;
                        StockViewHelper.commonActCode = mCode;
                        StockViewHelper.startCommonAct(38);
                    }
                }

                @Override
                public void onLoadingMoreListener() {
                    // Loading more uses the oldest held record's number as the start key; with no
                    // records held nothing is requested.
                    if (!allTransStructList.isEmpty()) {
                        TransQueueEntry ts = allTransStructList.get(0);
                        if (ts != null) {
                            getMoreTranslData(ts.getTransNo());
                        }
                    }
                }
            });
            // The swipe layout is taken from setNeedPullToRefresh, which therefore has to run
            // before the view is created.
            if (isNeedPullToRefresh) {
                quoteChartRightPanel.setSwipe(swipe);
            }
        }
    }

    /**
     * Writes all four OHLC values and their colours at once; a NaN value shows as blank text.
     */
    private void updateOHLCBarView(final double open, final double high, final double low, final double close, final boolean isUSIndex, final DecimalFormat df) {
        if (ohlcBarView != null) {
            ohlcBarView.setValue(
                    getOHLCText(open, isUSIndex, df),
                    getOHLCText(high, isUSIndex, df),
                    getOHLCText(low, isUSIndex, df),
                    getOHLCText(close, isUSIndex, df)
            );
            ohlcBarView.setTextColor(
                    getOHLCTextColor(open),
                    getOHLCTextColor(high),
                    getOHLCTextColor(low),
                    getOHLCTextColor(close)
            );
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_talrotia_small_chart_main, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Sets up the views, the touch handling and data adapters shared by both charts, the
        // listeners for indicators, trade period, crosshair and tabs, and then loads the saved
        // indicator states.
        final Context context = rootView.getContext();

        // Theme color for OHLC text, read from CommonUtils.currentActivity. It is -1 if the attribute
        // is missing, and the TypedArray is recycled right after.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data});
        defaultOHLCColor = typedArray.getColor(0, -1);
        typedArray.recycle();

        layoutTabs = rootView.findViewById(R.id.layout_tabs);
        layoutInterval = rootView.findViewById(R.id.layout_interval);

        rootView.findViewById(R.id.btn_ti_settings).setOnClickListener(v -> {
            displayTiConfigurationMenu(v.getContext());
        });

        ohlcBarView = rootView.findViewById(R.id.ohlc_bar_view);

        layerChartView = rootView.findViewById(R.id.layer_chart);
        layerTiChartContainer = rootView.findViewById(R.id.layer_ti_chart_container);
        // Opened from trade, the indicator container is hidden and every later call on it is
        // skipped behind isFromTrade.
        layerTiChartContainer.setVisibility(isFromTrade ? View.GONE : View.VISIBLE);
        layerChartView.getLayerChart().setShape(Shape.CANDLE_STICK);
        layerChartView.getLayerChart().setRowSize(5, true);

        // Created with the current style; onResume applies the style again after the theme is
        // read.
        layoutManager = new ChartStateManager(getChartStyle());

        touchAdapter = new ChartTouchAdapter(context, dataAdapter, layoutManager);
        touchAdapter.setMagnetStyle(new MagnetStyle.SnappingStyle.SnapValuesStyle());
        touchAdapter.setCrossInteractionStyle(new ChartTouchAdapter.CrossInteractionStyle.DelayedCrossStyle(1000L));

        // Zoom is off; the crosshair snaps to values and is created with DelayedCrossStyle(1000L).
        touchAdapter.setZoomable(false);

        // A tap on the main chart opens the full chart page with the current code and interval,
        // once settings exist; taps on other views go to the indicator container.
        touchAdapter.setOnClickListener(view -> {
            if (view == layerChartView.getLayerChart()) {
                if (chartLibraryModel != null) {
                    StockViewHelper.isFromDralaNix = true;
                    StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, chartLibraryModel.getCode(), chartLibraryModel.getInterval());
                }
            } else {
                if (!isFromTrade && layerTiChartContainer != null) {
                    layerTiChartContainer.handleOnClickEvent(view);
                }
            }
        });

        refreshChartLayoutConfig();

        // One adapter set serves the main chart and the indicator container so both draw the same
        // data and share the touch state.
        ChartAdapterSet adapterSet = new ChartAdapterSet<>(dataAdapter, layoutManager, touchAdapter);
        layerChartView.setAdapters(adapterSet);
        if (!isFromTrade) {
            layerTiChartContainer.setAdapters(adapterSet);
        }

        // Tapping a main indicator activates only the state of the same class, deactivates the
        // rest, reapplies with reset and saves the list.
        layerChartView.setTiItemClickedListener(clickedState -> {
            for (IndicatorState state : selectedMainTiList) {
                state.setActive(state.getClass() == clickedState.getClass());
            }
            updateTiData(true);
            refreshTI(RefreshScope.MAIN);
            onSaveMainTiStates(selectedMainTiList);
        });

        // A new trade period is saved and applied, then the data is requested again under a fresh
        // stamp.
        layerChartView.setTradePeriodItemClickedListener(tradePeriod -> {
            ChartPreferences.saveTradePeriod(rootView.getContext(), tradePeriod);
            this.tradePeriod = tradePeriod;
            chartLibraryModel.setUsTradePeriod(tradePeriod);
            layerChartView.setTradePeriod(this.tradePeriod);

            curRequestTime = System.currentTimeMillis();
            // Pre- and post-market on the five-day tab switch to tab 0; selecting it fires
            // onTabSelected, which makes the request, while any other case reloads the current tab
            // directly.
            boolean isPreOrPostMarket = currentIndex == 1 && (
                    this.tradePeriod == USTradePeriod.PRE_MARKET
                            || this.tradePeriod == USTradePeriod.POST_MARKET
            );
            if (isPreOrPostMarket) {
                TabLayout.Tab dayTab = tabLayout.getTabAt(0);
                if (dayTab != null) {
                    tabLayout.selectTab(dayTab);
                }
            } else {
                onTabChanged(rootView.getContext(), currentIndex, curRequestTime);
            }
        });

        if (!isFromTrade) {
            // Swaps one sub indicator for another by class: the old one is deactivated and the new
            // one activated, and a callback missing either state is ignored.
            layerTiChartContainer.setBsSmallLayerTiChartCallback((oldState, newState) -> {
                if (oldState == null || newState == null) {
                    return;
                }

                for (IndicatorStateBase state : selectedSubTiList) {
                    if (state.getClass() == oldState.getClass()) {
                        state.setActive(false);
                    }
                    if (state.getClass() == newState.getClass()) {
                        state.setActive(true);
                    }
                }

                updateTiData(true);
                refreshTI(RefreshScope.SUB);

                onSaveSubTiStates(selectedSubTiList);
            });
        }

        // An xAxisIndex of -1 means the crosshair is gone, so the interval row returns and the
        // OHLC bar hides. Otherwise the bar shows the selected point's values, or blanks when
        // there is no value. Visibility changes are posted to mHandler, while the text is set in
        // the listener.
        layoutManager.setChartCrossValueSelectedListener((code, interval, xAxisIndex, value, targetLocation) -> {
            if (xAxisIndex != -1) {
                final boolean isUSIndex = ChartDataUtils.isUSStockIndex(mCode);
                final double open, high, low, close;
                if (value != null) {
                    open = value.getOpen();
                    high = value.getHigh();
                    low = value.getLow();
                    close = value.getClose();
                } else {
                    open = high = low = close = Double.NaN;
                }
                updateOHLCBarView(open, high, low, close, isUSIndex, decimalFormat);
                mHandler.post(() -> {
                    if (layoutInterval != null) {
                        layoutInterval.setVisibility(View.GONE);
                    }
                    if (ohlcBarView != null) {
                        ohlcBarView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mHandler.post(() -> {
                    if (layoutInterval != null) {
                        layoutInterval.setVisibility(View.VISIBLE);
                    }
                    if (ohlcBarView != null) {
                        ohlcBarView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Six tabs with custom views; the one matching currentIndex is added as selected before
        // the listener is registered, so no selection event fires here and the first load comes
        // from requestChartData.
        tabLayout = rootView.findViewById(R.id.tab_layout);
        final List<Integer> tabTitles = Arrays.asList(
                R.string.com_talrotia_chart_time_minute_hour,
                R.string.com_talrotia_chart_time_5day,
                R.string.com_talrotia_chart_time_dayk,
                R.string.com_talrotia_chart_time_weekk,
                R.string.com_talrotia_chart_time_monthk,
                R.string.com_talrotia_chart_time_yeark
        );
        for (int index = 0; index < tabTitles.size(); index++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.layout_quote_chart_tab_item_view);
            View tabView = tab.getCustomView();
            if (tabView != null) {
                TextView textView = tabView.findViewById(R.id.text_view);
                textView.setText(tabTitles.get(index));
            }
            tabLayout.addTab(tab, index == currentIndex);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection gets a new stamp, which turns any earlier request into an
                // outdated one.
                curRequestTime = System.currentTimeMillis();
                onTabChanged(rootView.getContext(), tab.getPosition(), curRequestTime);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The leaving tab's stream is unsubscribed while chartLibraryModel still holds its
                // code and interval, before onTabSelected replaces it.
                if (needSendOrRemoveTcp(mCode, type)) {
                    unsubscribeData(chartLibraryModel);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Uses the type given to newInstance; index fragments never get the summary panel.
        if (type != ReqTypeOfChart.Index) {
            initSummaryViews(rootView);
        }

        // Default states are set first, then onStatesLoaded replaces them with the saved ones when
        // an activity is available.
        layerChartView.setAvailableStates(bsChartTiSetting.getDefaultMainStates());
        if (!isFromTrade) {
            layerTiChartContainer.setAvailableStates(bsChartTiSetting.getDefaultSubStates());
        }
        onStatesLoaded();

        rootView.findViewById(R.id.btn_ti_settings).setVisibility(isFromTrade ? View.GONE : View.VISIBLE);
    }

    /**
     * Width is 0.8 on tab 0 with the summary panel, 0.85 when opened from trade, otherwise the
     * base value; copies leave chartLayoutConfigBuilder unchanged. US codes opened from trade also
     * get extra info padding of 20 on tabs 0 and 1 and 10 on the others.
     */
    public void refreshChartLayoutConfig() {
        ChartLayoutConfig.Builder configBuilder;
        if (isSummaryEnable && currentIndex == 0) {
            configBuilder = new ChartLayoutConfig.Builder(chartLayoutConfigBuilder)
                    .setWidthPercent(0.8f);
        } else if (isFromTrade) {
            configBuilder = new ChartLayoutConfig.Builder(chartLayoutConfigBuilder)
                    .setWidthPercent(0.85f);
        } else {
            configBuilder = new ChartLayoutConfig.Builder(chartLayoutConfigBuilder);
        }

        configBuilder.setShowTiInfoOnlyWhenTouched(true);

        if (mCode != null && isFromTrade && ChartDataUtils.isUSStockIndex(mCode)) {
            if (layerChartView != null) {
                if (currentIndex < 2) {
                    layerChartView.setExtraInfoHeightPadding(20f);
                } else {
                    layerChartView.setExtraInfoHeightPadding(10f);
                }
            }
        }

        if (layerChartView != null) {
            layerChartView.setChartLayoutConfig(configBuilder);
        }
        if (!isFromTrade && layerTiChartContainer != null) {
            layerTiChartContainer.setChartLayoutConfig(chartLayoutConfigBuilder);
        }
    }

    /**
     * Reads the previous close from field "49" for the current code; a missing, null or empty
     * value leaves NaN. The chart gets it only on tab 0 (NaN otherwise), posted to mHandler, while
     * the right panel gets the raw value.
     */
    public void handleClose(final String code, final Map<String, Object> fields) {
        if (code.equals(mCode)) {
            String closeStr = null;
            if (fields.containsKey("49")) {
                Object close = fields.get("49");
                if (close != null) {
                    closeStr = close.toString();
                }
            }

            if (closeStr != null) {
                if (!TextUtils.isEmpty(closeStr)) {
                    prvClose = StringUtil.parseDouble(closeStr);
                } else {
                    prvClose = Double.NaN;
                }
            } else {
                prvClose = Double.NaN;
            }

            mHandler.post(() -> {
                dataAdapter.setPreviousClose(currentIndex == 0 ? prvClose : Double.NaN, true);
            });

            if (quoteChartRightPanel != null) {
                quoteChartRightPanel.setPreviousClose(prvClose);
            }
        }
    }

    @Override
    public void handleQuoteStruct(final QuoteStruct quoteStruct, final HashMap<String, Object> updatedFieldIds) {
        final String code = quoteStruct.getCode();
        if (code.equals(mCode)) {

            final Map<String, Object> fields = quoteStruct.getFieldValueMap();

            if (isSummaryEnable) {
                if (fields.containsKey("88")) {
                    mBuySellBarStruct = (AuctionPercent) fields.get("88");
                    updatedFieldIds.put("88", code);
                }

                // A value that is not a TransactionQueue skips the merge, but "82S1" is still
                // marked as updated.
                if (fields.containsKey("82S1")) {
                    if (fields.get("82S1") != null && fields.get("82S1") instanceof TransactionQueue) {
                        try {
                            TransactionQueue transQueue = (TransactionQueue) fields.get("82S1");
                            if (transQueue != null && transQueue.getTransQueueStruct() != null) {
                                Vector<TransQueueEntry> transArr = transQueue.getTransQueueStruct();
                                if (transArr != null) {
                                    TransQueueEntry lastFlow = null;
                                    if (!allTransStructList.isEmpty()) {
                                        lastFlow = allTransStructList.get(allTransStructList.size() - 1);
                                    }
                                    // If nothing is held or the queue starts after the last held
                                    // record, the whole queue is appended. Otherwise the queue is
                                    // walked from its end, keeping entries newer than the last
                                    // held one and stopping at the first that is not. For example,
                                    // with 50 held last and 48 to 52 arriving, only 51 and 52 are
                                    // appended, in that order.
                                    if (lastFlow == null || StringUtil.parseToInt(lastFlow.getTransNo()) < StringUtil.parseToInt(transArr.get(0).getTransNo())) {
                                        allTransStructList.addAll(transArr);
                                        mHandler.post(() -> {
                                            if (quoteChartRightPanel != null) {
                                                quoteChartRightPanel.setFooterViewVisibility(allTransStructList.isEmpty() || StringUtil.parseToInt(allTransStructList.get(0).getTransNo()) > 1);
                                                quoteChartRightPanel.setLoadingView(false);
                                            }
                                        });
                                    } else {
                                        List<TransQueueEntry> list = new ArrayList<>();
                                        for (int i = transArr.size() - 1; i >= 0; i--) {
                                            TransQueueEntry item = transArr.get(i);
                                            if (StringUtil.parseToInt(item.getTransNo()) > StringUtil.parseToInt(lastFlow.getTransNo())) {
                                                list.add(item);
                                            } else {
                                                break;
                                            }
                                        }
                                        for (int i = list.size() - 1; i >= 0; i--) {
                                            allTransStructList.add(list.get(i));
                                        }
                                    }
                                    // The newest entry is flagged as latest only when records were
                                    // already held before this update.
                                    if (lastFlow != null && !allTransStructList.isEmpty()) {
                                        allTransStructList.get(allTransStructList.size() - 1).setLasted(true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger2.w(e, "handleQuoteStruct %s failed", "82S1");
                        }
                    }
                    updatedFieldIds.put("82S1", code);
                }
            }

            // Streaming bars apply only when the code and the current tab's interval match the
            // settings and the fields carry a value under that interval key.
            if (chartLibraryModel != null) {
                String retrieved = requestParam.getInterval(currentIndex);

                synchronized (chartLibraryModel) {
                    if (code.equals(chartLibraryModel.getCode())
                            && !TextUtils.isEmpty(retrieved)
                            && retrieved.equals(chartLibraryModel.getInterval())
                            && fields.get(chartLibraryModel.getInterval()) != null) {

                        if (code.equals(chartLibraryModel.getCode())) {
                            // Before the history response has arrived the container is null, so
                            // the update is queued in SsDataHistory for SubscribeChartCallback to
                            // replay.
                            final ChartDataContainer chartDataContainer = chartLibraryModel.getChartDataContainer();
                            if (chartDataContainer != null) {
                                final String interval = retrieved;

                                dataAdapter.updateData(target -> {
                                    // check again that the held data still belongs to this code
                                    if (chartDataContainer.getCode().equals(code)) {
                                        final ChartDataContainer cachedData = StreamingDataIntegrator.handleStreamingData(chartDataContainer, "default", code, interval, fields, false);
                                        chartLibraryModel.setChartDataContainer(cachedData);
                                        // The pair carries the merged container and true; a
                                        // container that now belongs to another code is returned
                                        // with false.
                                        return new Pair<>(cachedData, true);
                                    }
                                    return new Pair<>(chartDataContainer, false);
                                });
                            } else {
                                chartLibraryModel.getSsDataHistory().add(fields);
                            }
                        }
                    }
                }

                // Sets the inherited isNeedRefresh flag whenever any summary field was marked.
                if (!updatedFieldIds.isEmpty()) {
                    isNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public void handleUI(final HashMap<String, Object> ids) {
        if (TextUtils.isEmpty(mCode) || quoteChartRightPanel == null) {
            return;
        }
        if (mCode.equals(ids.get("88"))) {
            quoteChartRightPanel.updateBuySellBarStruct(mBuySellBarStruct);
        }
        if (mCode.equals(ids.get("82S1"))) {
            quoteChartRightPanel.setData(allTransStructList);
        }
    }

    private void setType(boolean isIndex) {
        this.type = isIndex ? ReqTypeOfChart.Index : ReqTypeOfChart.Stock;
    }

    private void setFromTrade(boolean isFromTrade) {
        this.isFromTrade = isFromTrade;
    }

    /**
     * Decides whether this code has streaming data that should be subscribed and unsubscribed.
     * Empty codes and users without the streaming right get false. US codes, the SH/CSI prefixes
     * and the SZ prefixes each depend on their own market setting, and every other code falls to
     * the isHkQuoteTypeSs branch, where futures also need the futures right.
     */
    public boolean needSendOrRemoveTcp(String code, ReqTypeOfChart type) {
        if (StringUtil.isEmpty(code))
            return false;
        else if (!CommonUtils.isStreamingRightAvailable())
            return false;
        else if (ChartDataUtils.isUSStockIndex(code)) {
            if (ConfigurationUtils.isUSQuoteTypeSs()) {
                return true;
            }
        } else if (code.startsWith("SH.") || code.startsWith("CSI.")) {
            if (ConfigurationUtils.isShQuoteTypeSs()) {
                return true;
            }
        } else if (code.startsWith("SZ.0") || code.startsWith("SZ.3") || code.startsWith("SZSE.")) {
            if (ConfigurationUtils.isSzQuoteTypeSs()) {
                return true;
            }
        } else if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (type != ReqTypeOfChart.Future) {
                return true;
            } else if (ConfigurationUtils.isFutureSsRight()) {
                return true;
            }
        }
        return false;
    }

    private void initChartConnections(String code) {
        // Picks the market from the code, rebuilds the request parameters that give each tab's
        // interval and limit, and sets two decimals for index codes and three for others on both
        // the chart axis and the OHLC format.
        boolean isIndex = ReqTypeOfChart.Index == type;

        QuoteChartRequestParam.StockMarket stockMarket;
        if (ChartDataUtils.isUSStockIndex(code)) {
            stockMarket = QuoteChartRequestParam.StockMarket.US;
        } else if (ChartDataUtils.isAShareStockIndex(code)) {
            stockMarket = QuoteChartRequestParam.StockMarket.ASHARE;
        } else {
            stockMarket = QuoteChartRequestParam.StockMarket.HK;
        }

        requestParam = new QuoteChartRequestParam(isIndex, stockMarket);

        if (isIndex)
            dataFormatPattern = "0.00";
        else
            dataFormatPattern = "0.000";

        layerChartView.getLayerChart().setNumberFormat(dataFormatPattern, true);
        decimalFormat = new DecimalFormat(dataFormatPattern);
    }

    /**
     * Highlight bands are refreshed on the caller's thread; the rest runs on the task executor and
     * first checks again that the settings still match mCode and the current tab, since a later
     * switch may have replaced them.
     */
    private void subscribeData(final Context context, final ChartSettings model) {
        refreshUSHighlightValue(context, false);
        CommonUtils.taskExecutor.execute(() -> {
            final String code = model.getCode();
            final String interval = model.getInterval();

            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(interval) && code.equals(mCode) &&
                    interval.equals(requestParam.getInterval(currentIndex))) {
                final boolean is1Min = ChartDataUtils.is1Min(interval);

                if (needSendOrRemoveTcp(code, this.type)) {
                    // commandType becomes "0" when SettingLibHelper.updateType is 1 and "1"
                    // otherwise.
                    commandType = SettingLibHelper.updateType == 1 ? "0" : "1";
                    ChartCommand.subscribeSSData(code, interval, commandType, ChartDataUtils.isUSStockIndex(code));
                }

                synchronized (model) {
                    // History is cleared under the model lock before the request, so only updates
                    // that arrive after it are replayed onto the response.
                    model.getSsDataHistory().clear();
                }

                // Tabs 0 and 1 request exactly the limit; longer tabs ask for 50 more bars. The
                // callback takes curRequestTime as read when this task runs.
                int chartLimit = requestParam.getLimit(currentIndex);

                ChartCommand.requestChartData(new SubscribeChartCallback(this, curRequestTime, interval, model),
                        (error) -> {
                            Logger2.w(error, "subscribeData request failed");
                        }, code, interval, this.type, is1Min,
                        isMinuteOr5DaysChart() ? chartLimit : (chartLimit + 50),
                        model.getUsTradePeriod());
            }
        });
    }

    /**
     * Stops the stream of the current settings, if any.
     */
    public void removeChartRequest() {
        unsubscribeData(chartLibraryModel);
    }

    private void unsubscribeData(ChartSettings model) {
        if (model != null && needSendOrRemoveTcp(model.getCode(), type)) {
            ChartCommand.unsubscribeSSData(model.getCode(), model.getInterval(), ChartDataUtils.isUSStockIndex(model.getCode()));
        }
    }

    /**
     * Builds the indicator list for the data adapter: main indicators only on tabs 2 to 5, sub
     * indicators only when not opened from trade.
     */
    private void updateTiData(boolean isReset) {
        final ArrayList<IndicatorState2> tiStates = new ArrayList<>();
        if (!isMinuteOr5DaysChart()) {
            tiStates.addAll(selectedMainTiList);
        }
        if (!isFromTrade) {
            tiStates.addAll(selectedSubTiList);
        }

        dataAdapter.setTiStates(tiStates, isReset);
    }

    /**
     * ALL redraws both charts; MAIN and SUB redraw one, and the main chart gets an empty list on
     * tabs 0 and 1.
     */
    private void refreshTI(final RefreshScope scope) {
        if (scope == RefreshScope.ALL || scope == RefreshScope.MAIN) {
            updateMainTiChart(isMinuteOr5DaysChart() ? Collections.emptyList() : selectedMainTiList);
        }

        if (scope == RefreshScope.ALL || scope == RefreshScope.SUB) {
            updateSubTiChart(selectedSubTiList);
        }
    }

    private void updateSubTiChart(List<IndicatorStateBase> selected) {
        layerTiChartContainer.setActiveStates(selected);
    }

    /**
     * After the main states are set, US charts on tabs 0 and 1 get the trade-period text back on
     * the spinner.
     */
    private void updateMainTiChart(List<IndicatorState> selectedList) {
        layerChartView.setSelectedStates(selectedList);
        if (chartLibraryModel != null && ChartDataUtils.isUSStockIndex(chartLibraryModel.getCode()) && currentIndex < 2) {
            Context context = getContext();
            if (context != null) {
                layerChartView.setSpinnerText(chartLibraryModel.getUsTradePeriod().getString(context));
            }
        }
    }

    @Override
    public void onDismiss() {
        final FragmentActivity activity = CommonUtils.currentActivity;
        if (activity == null) {
            return;
        }

        onMainTiStatesChanged(bsChartTiSetting.loadMainTiStates(activity));
        onSubTiStatesChanged(bsChartTiSetting.loadSubTiStates(activity));
    }

    /**
     * Held so that onPause can close it and a second open can be refused while it shows.
     */
    private TiConfigurationPopup tiConfigurationPopupWindow = null;

    @Override
    public void onPause() {
        super.onPause();
        if (tiConfigurationPopupWindow != null) {
            tiConfigurationPopupWindow.dismiss();
        }
    }

    @Override
    public void onMainTiStatesChanged(List<? extends IndicatorState> states) {
        if (!selectedMainTiList.equals(states)) {
            selectedMainTiList.clear();
            selectedMainTiList.addAll(ChartUtil.copyStates(states));

            updateTiData(true);
            refreshTI(RefreshScope.MAIN);
        }
    }

    @Override
    public void onSubTiStatesChanged(List<? extends IndicatorStateBase> states) {
        if (!selectedSubTiList.equals(states)) {
            selectedSubTiList.clear();
            selectedSubTiList.addAll(ChartUtil.copyStates(states));

            updateTiData(true);
            refreshTI(RefreshScope.SUB);
        }
    }

    @Override
    public void onSaveMainTiStates(List<? extends IndicatorState> states) {
        final FragmentActivity activity = CommonUtils.currentActivity;
        if (activity == null) {
            return;
        }

        bsChartTiSetting.saveMainTiStates(activity, states);
    }

    @Override
    public void onSaveSubTiStates(List<? extends IndicatorStateBase> states) {
        final FragmentActivity activity = CommonUtils.currentActivity;
        if (activity == null) {
            return;
        }

        bsChartTiSetting.saveSubTiStates(activity, states);
    }

    @Override
    public Pair<List<IndicatorState>, List<IndicatorStateBase>> onResetData() {
        return new Pair<>(bsChartTiSetting.getDefaultMainStates(), bsChartTiSetting.getDefaultSubStates());
    }

    /**
     * Loads the saved main and sub states into the fragment, doing nothing while
     * CommonUtils.currentActivity is null.
     */
    public void onStatesLoaded() {
        final FragmentActivity activity = CommonUtils.currentActivity;
        if (activity == null) {
            return;
        }

        onMainTiStatesChanged(bsChartTiSetting.loadMainTiStates(activity));
        onSubTiStatesChanged(bsChartTiSetting.loadSubTiStates(activity));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshChartLayoutConfig();
        boolean isDarkTheme = SettingHelper.isDarkTheme();
        BSChartStyleHolder.setCurrentStyle(isDarkTheme
                ? BSChartStyleHolder.Style.DARK
                : BSChartStyleHolder.Style.LIGHT);

        final int defaultBgColor = isLightStyle() ? Color.WHITE : Color.BLACK;
        if (layoutTabs != null) {
            layoutTabs.setBackgroundColor(defaultBgColor);
        }

        if (quoteChartRightPanel != null) {
            quoteChartRightPanel.setBackgroundColor(defaultBgColor);
        }

        layoutManager.setChartStyle(getChartStyle());
        if (layerChartView != null) {
            layerChartView.setStyle(isLightStyle());
        }
        if (!isFromTrade && layerTiChartContainer != null) {
            layerTiChartContainer.setStyle(isLightStyle());
        }

        onStatesLoaded();
    }

    public enum RefreshScope {
        ALL, MAIN, SUB;

        /**
         * Returns a new array on each call, so callers may change it.
         */
        public static RefreshScope[] getAllScopes() {
            return new RefreshScope[]{ALL, MAIN, SUB};
        }
    }

    /**
     * Uses chartLibraryModel's code, interval and trade period, so it must run after onTabChanged
     * has built the settings; the result is applied on mHandler.
     */
    private void refreshUSHighlightValue(final Context context, final boolean isReset) {
        final HighlightValue highlightValue = getUSHighLightValue(context, chartLibraryModel.getCode(), Interval.getInterval(chartLibraryModel.getInterval()), chartLibraryModel.getUsTradePeriod());
        mHandler.post(() -> dataAdapter.setHighlightValue(highlightValue, isReset));
    }

    /**
     * Gives background bands only for US codes with a minute interval: three sections for
     * pre-market, one for post-market, none for other periods. Any other case returns null.
     */
    private HighlightValue getUSHighLightValue(final Context context, final String code, final Interval interval, final USTradePeriod usTradePeriod) {
        if (!TextUtils.isEmpty(code) && ChartDataUtils.isUSStockIndex(code) && interval != null && interval.isMin()) {
            LinkedList<HighlightedSection> sessionBandList = new LinkedList<>();
            final int backgroundColor = ContextCompat.getColor(context, R.color.us_pre_post_sessions);
            if (usTradePeriod == USTradePeriod.PRE_MARKET) {
                sessionBandList.add(new HighlightedSection(new TimeSection(2100, 2400), backgroundColor));
                sessionBandList.add(new HighlightedSection(new TimeSection(0, 400), backgroundColor));
                sessionBandList.add(new HighlightedSection(new TimeSection(400, 930), backgroundColor));
            } else if (usTradePeriod == USTradePeriod.POST_MARKET) {
                sessionBandList.add(new HighlightedSection(new TimeSection(1600, 2000), backgroundColor));
            }

            return new HighlightValue(sessionBandList, interval);
        }
        return null;
    }

    @Override
    public void setRefreshSelectedFragment() {

    }

    /**
     * Starts a load of code on mHandler: resets the previous close, works out the A-share and
     * summary flags, rebuilds the request parameters when the code changes, and clears the chart
     * and the summary data.
     */
    public void requestChartData(final Context context, final String code, final ReqTypeOfChart type) {
        mHandler.post(() -> {
            prvClose = Double.NaN;
            this.type = type;
            isAShareCode = type != ReqTypeOfChart.Index && ChartDataUtils.isAShareStockIndex(code);
            // The summary is enabled only for stock-type codes that are neither US nor A-share and
            // only when not opened from trade.
            isSummaryEnable = !isFromTrade && !ChartDataUtils.isUSStockIndex(code) && type == ReqTypeOfChart.Stock && !isAShareCode;

            boolean isCodeChanged = false;
            // initChartConnections runs before mCode is assigned because the comparison needs the
            // old code.
            if (mCode == null || !mCode.equals(code)) {
                initChartConnections(code);
                isCodeChanged = true;
            }
            mCode = code;

            dataAdapter.reset();
            if (isSummaryEnable) {
                clearSummaryData(isCodeChanged);
            }

            // Reselecting the current tab fires no selection event, so onTabChanged is called
            // directly with a fresh stamp; otherwise selecting the tab triggers the load through
            // onTabSelected.
            if (tabLayout.getSelectedTabPosition() == currentIndex) {
                curRequestTime = System.currentTimeMillis();
                onTabChanged(context, currentIndex, curRequestTime);
            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(currentIndex);
                if (tab != null) {
                    tab.select();
                }
            }
        });
    }

    public void setNeedPullToRefresh(boolean isNeedPullToRefresh, PullToRefreshLayout swipe) {
        this.isNeedPullToRefresh = isNeedPullToRefresh;
        this.swipe = swipe;
    }

    /**
     * The chart gets the given height minus the tab row; for example 300 gives 270, and the layout
     * config is rebuilt afterwards.
     */
    public void updateChartHeight(int height) {
        int chartHeight = height - tabHeight;
        if (layerChartView != null) {
            internalSetHeight(layerChartView, chartHeight);
        }
        refreshChartLayoutConfig();
    }

    private void internalSetHeight(View view, int pixels) {
        if (view == null) {
            return;
        }
        CommonUtils.reSizeView(view,0,pixels);
    }
}
