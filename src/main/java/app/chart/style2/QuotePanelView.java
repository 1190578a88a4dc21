/*
 * Drives the chart's quote panel, which shows a price summary, a transaction list, a buy/sell bar
 * and a US pre/post-market block. Calls must come in order: initQuoteView binds the views and
 * builds the label sets, setCode resolves chartType and codeValidType from the code, and setColor
 * fills the color fields that other steps read. sendRequest then clears old state and subscribes
 * over TCP or polls over HTTP, depending on the user's market rights. Non-US pushes are parsed by
 * handleChartQuote into a key map that refreshQuoteViews applies, while US pushes and CCOG data
 * write cached texts and views directly. removeRequest drops the subscriptions that sendRequest
 * made.
 */
package app.chart.style2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.url.UrlRequest2;
import app.chart.BidAskField;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.LibMyListViewItemNoMove;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.quote.TransactionQueue;
import app.quote.TransQueueEntry;
import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import app.futures.data.AuctionPercent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.market.UsMarketStatusHelper;

import listener.QuoteTimeListener;
import app.core.ChartDataListener;

import app.url.UsEndpoint;
import app.url.ServletEndpoint;

import app.chart2.ChartDataUtils;
import logging.Logger2;
import stock.StockInfoView;
import adapter.QuoteChartRightPanelAdapter;
import quote.QuoteItem;
import app.ipo.ListedIpoCache;
import app.quote.DataRequests;

/**
 * Quote panel shown with the chart: quote summary, transaction list, bid/ask bar and the
 * US pre/post-market block.
 */
public class QuotePanelView {

    /**
     * One handler on the main looper for the whole class; applyTabColors uses it to post the
     * adapter refresh onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ------------------------------------------------------------------
    // static configuration
    // ------------------------------------------------------------------

    /** Quote fields requested for non-US codes. */
    private static final String[] quoteFieldIds = {
            "40",   // change
            "36",   // change %
            "41",   // high
            "42",   // low
            "9",
            "10",
            "11",   // high tag
            "12",   // low tag
            "54",   // open
            "49",   // previous close
            "37",   // turnover
            "38",   // volume
            "34",   // last price
            "39",   // no. of trans
            "85",   // currency
            "409",  // water premium or discount
            "86",
            "53",
            "52"
    };

    /** Quote fields requested for US codes. */
    private static final String[] usQuoteFieldIds = {
            "40",   // change
            "36",   // change %
            "41",   // high
            "42",   // low
            "9",
            "10",
            "11",   // high tag
            "12",   // low tag
            "54",   // open
            "49",   // previous close
            "38",   // volume
            "34",   // last price
            "85",   // currency
            "302"   // us market status
    };

    // ------------------------------------------------------------------
    // instance fields
    // ------------------------------------------------------------------

    private View panelView;
    /**
     * Container of the four buy/sell bars; sendRequest shows it only for streaming requests on
     * stock codes whose codeValidType is 0.
     */
    private LinearLayout buySellBarLayout;
    /**
     * Filled in layout order whole1 to whole4; applyTabColors colors them by index and
     * CommonUtils.updateBuySellBarStruct draws bidAskData into them.
     */
    private LibTransTextView[] buySellBars;
    /**
     * The turnover row; updateChartLabels hides it only for stock codes whose codeValidType is
     * neither 0, 1 nor 2.
     */
    private View turnoverLayout;
    /**
     * The transaction-count row; updateChartLabels shows it for futures and for stock codes with
     * codeValidType 0, and hides it otherwise.
     */
    private View transLayout;

    // header bar
    private View headerView;
    /**
     * Bound from the root view in bindDetailViews, not from the header; handleUsQuote posts its
     * status update through this view, so without it no pre/post-market request is sent.
     */
    private TextView tradeStatusView;
    /**
     * sendRequest sets this to a realtime, delayed or summary title, depending on the request path
     * and the code type.
     */
    private TextView titleView;
    /**
     * Left empty for streaming requests and set to an update or delayed-update caption for polled
     * ones.
     */
    private TextView updateTitleView;
    /**
     * Shows arrowUpRes while the panel is expanded and arrowDownRes while it is collapsed;
     * bindHeaderViews, expandClickListener and setColor all keep that pairing.
     */
    private ImageView expandArrowView;
    /**
     * Shows the currency from field 85, or an RT/DL tag for delayed stock codes; updateChartLabels
     * hides it for indexes and futures.
     */
    private TextView currencyView;

    // us pre/post
    private View usPrePostView;
    /**
     * Shows the US market status text, but only while the helper reports overnight, pre-market or
     * post-market.
     */
    private TextView usStatusView;
    /**
     * Pre/post-market price; it falls back to the close text for stocks, and its color follows
     * usChgPctText.
     */
    private TextView usPrePostPriceView;
    private TextView usPrePostChgView;
    private TextView usPrePostChgPerView;
    /**
     * Bound to R.id.iv_arrow beside the main price and driven by changePctText, not by the
     * pre/post-market values.
     */
    private ImageView usPrePostArrow;
    /**
     * Arrow next to the pre/post-market price, driven by usChgPctText through getChangeColors.
     */
    private ImageView usPrePostArrowImage;

    // quote summary
    private TextView priceView;
    /**
     * Label view for the change row; its color is set in batch through statusTextViews.
     */
    private TextView chgView;
    private TextView chgPerView;
    private TextView highView;
    private TextView lowView;
    private TextView openView;
    private TextView closeView;
    private TextView turnoverView;
    private TextView volumeView;
    private TextView transView;
    private TextView ipoRemarkView;
    /**
     * Pre/post-market change value, written by updateUsPrePostPrice and updateUsPrePostQuote from
     * field 478 or 495.
     */
    private TextView valueUsChgView;
    private TextView valueUsChgPerView;
    /**
     * Change value from field 40, or for listed IPOs the change computed against the list price.
     */
    private TextView valueChgView;
    private TextView valueChgPerView;
    /**
     * High value; besides its text, CommonUtils.handleHigh may recolor it from highTag and
     * value9Text.
     */
    private TextView valueHighView;
    /**
     * Low value; CommonUtils.handleLow may recolor it from lowTag and value10Text.
     */
    private TextView valueLowView;
    private TextView valueOpenView;
    private TextView valueCloseView;
    /**
     * Holds turnover for stocks, value9Text for indexes and the water premium for futures; those
     * paths reset its color because updateWaterPremium recolors it.
     */
    private TextView valueTurnoverView;
    /**
     * Holds volume, or value10Text for index codes.
     */
    private TextView valueVolumeView;
    private TextView valueTransView;

    // tab content
    private View contentLayout;
    /**
     * Index 0 is the detail (transaction list) layout and index 1 the quote layout; tabTitleViews
     * uses the same indexing, and selectTab shows only the entry whose index matches.
     */
    private View[] tabContentViews;
    /**
     * Lists transList through bidAskAdapter; its footer offers older pages, and scrolling to it
     * triggers requestTransList with the oldest held trans number.
     */
    private LibMyListViewItemNoMove detailListView;
    /**
     * Holds the transaction list and the previous close passed in by applyPrevClose; it is created
     * with a fixed argument of 11 in bindDetailViews.
     */
    private QuoteChartRightPanelAdapter bidAskAdapter;
    /**
     * Time, price and volume column headers; applyTabColors paints all of them with colorGreyText.
     */
    private TextView[] detailHeaderViews;

    // update info
    private View updateLayout;
    /**
     * Filled by the US BMP time callback in sendRequest, either reformatted or as the raw second
     * element of the array.
     */
    private TextView updateTimeView;

    // tab selection
    private TextView[] tabTitleViews;
    /**
     * Clicks on the content views and the detail list change it by incrementing or wrapping, and
     * selectTab hides every tab whose index differs from it.
     */
    private int selectedTab = 0; // 0=detail, 1=quote summary

    // ipo
    private StockInfoView ipoRemarkHelper;

    // ------------------------------------------------------------------
    // state
    // ------------------------------------------------------------------

    String code;
    /**
     * Resolved in setCode through ChartCommand.getTypeForChart; Stock, Future and Index drive the
     * formatting, label and layout branches throughout.
     */
    private ReqTypeOfChart chartType;
    /**
     * Non-US field ids sent and later removed over TCP; after initQuoteView it is a fixed-size
     * list backed by quoteFieldIds, so adding to it would throw UnsupportedOperationException.
     */
    private List<String> fieldIdsList = new ArrayList<>();
    /**
     * Three labels per chart type, in the order of labelViews (turnover, volume and trans rows);
     * updateChartLabels picks one set for the current code.
     */
    private String[] stockLabels;
    private String[] futureLabels;
    private String[] indexLabels;
    /**
     * Starts each request as false and becomes true only when the CCOG registration in sendRequest
     * succeeds; while true, handleChartQuote skips the price fields that setReturnDataCCOG
     * supplies, and the header labels gain the RT suffix.
     */
    private boolean isRealtime;
    /**
     * Set only by updateChartLabels and only for stock codes, so other chart types keep the last
     * stock's value (or -1). A value of 0 follows the HK streaming rights, 1 and 2 use the delayed
     * path with the field 318 order book, and any other value hides the trans and turnover rows.
     */
    private int codeValidType = -1;
    /**
     * Key passed to getReplacedDomain for polled requests; resolveRequestType and its helpers
     * overwrite it, and some branches leave the earlier value in place.
     */
    private String requestType = RequestCommand.contentKey;
    private String replacedDomain;
    /** Shared across instances so a new panel keeps the expanded/collapsed state. */
    private static boolean isPanelExpanded = true;

    // color scheme
    private int bgColorHeader, textColorHeader, textColorMain, textColorSub;
    /**
     * Both are set by initColorScheme; until setColor has run they hold the int default 0, and
     * bindHeaderViews reads them at that point.
     */
    private int arrowUpRes, arrowDownRes;
    /**
     * Bar and grey text colors from initColorScheme; applyTabColors paints bars 0 to 3 with blue,
     * light blue, dark red and red in that order, and selectTab greys unselected tab titles.
     */
    private int colorRedBar, colorDarkRedBar, colorLightBlueBar, colorBlueBar, colorGreyText;
    /**
     * upColorDefault marks the selected tab title and textColorDefault is the background of
     * contentLayout; both come from the scheme chosen in setColor.
     */
    private int upColorDefault, textColorDefault, subTextColorDefault;

    // data
    private String transText, turnoverText, volumeText;
    /**
     * A value of -1 means no close has arrived. It becomes NaN when a listed IPO lacks a list
     * price or field 49 is null, and setReturnDataCCOG computes change only when both lastPrice
     * and prevClose are above zero.
     */
    private double prevClose = -1;
    /**
     * Non-null when ListedIpoCache knows the code. In that case change and percent are computed
     * against the list price, pushed fields 36 and 40 are ignored, and the close label switches to
     * its IPO string.
     */
    private TalroTiaListedIpoData listedIpoData = null;

    // request codes and extra streaming fields
    private final List<String> activeCodes = new ArrayList<>();
    /**
     * Extra streaming fields (88 and the reformed 82S1 id) that sendRequest subscribes for
     * realtime stock codes; removeRequest removes them in a separate call.
     */
    private final List<String> pendingFieldIds = new ArrayList<>();

    // bid/ask
    private AuctionPercent bidAskData = null;
    /**
     * Order-book levels keyed by level number 0 to 9, filled from the BidAskField key when
     * codeValidType is 0; storeBidAsk merges partial updates into them.
     */
    private final Map<Integer, OrderBookLevel> bidMap = new HashMap<>();
    /**
     * Filled the same way from field 318 when codeValidType is 1 or 2; both maps are cleared on
     * every sendRequest.
     */
    private final Map<Integer, OrderBookLevel> askMap = new HashMap<>();

    // transaction list
    private List<TransQueueEntry> transList = new ArrayList<>();

    // high/low text + colors
    private String highText, lowText;
    /**
     * Raw tags from fields 11 and 12, passed with the high and low texts to CommonUtils.handleHigh
     * and handleLow.
     */
    private String highTag, lowTag;
    /**
     * Formatted values of fields 9 and 10; for index codes they fill the rows labelled with the
     * one-month high and low strings from indexLabels.
     */
    private String value9Text, value10Text;
    /**
     * Numeric last price, set only by setReturnDataCCOG and used there with prevClose to compute
     * change.
     */
    private double lastPrice;
    /**
     * Formatted change percent. getChangeColors parses it after stripping '+', '%', ',' and
     * spaces, so any other non-numeric character makes parsing throw.
     */
    private String changePctText;

    // us market state
    private boolean isUsMode;
    /**
     * Pre/post-market change percent, cached by updateUsPrePostPrice and redisplayed by
     * updateUsPrePostQuote and setColor.
     */
    private String usChgPctText;
    /**
     * Pre/post-market last price cached by updateUsPrePostPrice so that updateUsPrePostQuote can
     * redisplay it.
     */
    private String usPriceText;

    // change colors
    private int colorUp;
    /**
     * Overwritten on each getChangeColors call for the chosen scheme; it colors a positive change
     * under RED_UP and a negative change otherwise.
     */
    private int tempColorUp;
    /**
     * Color for a zero or missing change; the arrow is hidden in that case.
     */
    private int colorNeutral;
    /**
     * Arrow drawables chosen by getChangeColors; the field names do not match the drawables
     * assigned to them, so the drawable shown follows the resource.
     */
    private int arrowUpGreenRes, arrowDownGreenRes, arrowUpRedRes, arrowDownRedRes;
    /**
     * Switches to the clicked tab only when it differs from the one already selected.
     */
    private final View.OnClickListener tabClickListener;
    /**
     * Toggles the static isPanelExpanded flag and the panel body's visibility.
     */
    private final View.OnClickListener expandClickListener;
    /**
     * Passed to the DataRequests pre/post-market requests; its replies come back into
     * handleUsQuote on the main thread.
     */
    private final RefreshContentLibFragment.RefreshCallback quoteListenerHolder = new QuoteDataListener(this);
    // water premium / currency
    private String currencyText;
    /**
     * Last price text shared between the parse step (handleChartQuote, handleUsQuote,
     * setReturnDataCCOG) and the refresh step that writes priceView from it.
     */
    private String lastPriceText;

    private final int ipoAskIndex = 0;
    private final int ipoBidIndex = 1;

    public QuotePanelView() {
        // Listeners are built in the constructor because they read and write instance state such
        // as selectedTab and the bound views.
        tabClickListener = view -> {
            if (view.getId() == R.id.detail_title) {
                if (selectedTab != 0) {
                    selectedTab = 0;
                    selectTab(0);
                }
            } else if (view.getId() == R.id.quote_title && selectedTab != 1) {
                selectedTab = 1;
                selectTab(1);
            }
        };
        expandClickListener = view -> {
            // Collapsing hides the whole panel body. Because the flag is static, a panel built
            // later starts collapsed too.
            if (isPanelExpanded) {
                isPanelExpanded = false;
                expandArrowView.setImageResource(arrowDownRes);
                panelView.setVisibility(View.GONE);
                return;
            }
            isPanelExpanded = true;
            expandArrowView.setImageResource(arrowUpRes);
            panelView.setVisibility(View.VISIBLE);
        };
    }

    // ------------------------------------------------------------------
    // public API
    // ------------------------------------------------------------------

    /**
     * Binds the panel views.
     */
    public void initQuoteView(View rootView) {
        // Captures the chart-quote domain for the default content key before the field list is set
        // up.
        fieldIdsList.clear();
        replacedDomain = UrlRequest2.ChartQuoteRequest.ChartQuote.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        fieldIdsList.addAll(Arrays.asList(quoteFieldIds));
        // This last assignment is the one that stays, so fieldIdsList ends as a fixed-size view of
        // quoteFieldIds.
        fieldIdsList = Arrays.asList(quoteFieldIds);

        String volume = CommonUtils.getString(R.string.com_talrotia_fid_volume_short);
        String turnover = CommonUtils.getString(R.string.com_talrotia_fid_turnover_short);
        String noOfTrans = CommonUtils.getString(R.string.com_talrotia_fid_no_of_tr_short);
        String prem = CommonUtils.getString(R.string.com_talrotia_fid_prem_short);
        String oneMonthHigh = CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_1);
        String oneMonthLow = CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_1);

        // Each set matches labelViews in order (turnover, volume, trans); the index set leaves the
        // third label empty because updateChartLabels hides the trans row for indexes.
        stockLabels = new String[]{turnover, volume, noOfTrans};
        futureLabels = new String[]{prem, CommonUtils.getString(R.string.com_talrotia_fid_volume_short_future), noOfTrans};
        indexLabels = new String[]{oneMonthHigh, oneMonthLow, ""};

        // Header binding comes before quote binding, and the quote views are bound only when this
        // container is found.
        panelView = rootView.findViewById(R.id.quote_panel);
        bindHeaderViews(rootView);
        if (panelView != null) {
            bindQuoteViews(panelView);
        }
        // Binds the tabs, the transaction list, the update row and the buy/sell bars, all from the
        // root view rather than from panelView.
        bindDetailViews(rootView);
    }

    /**
     * Sets the current quote code and resolves its chart type. Must be called before sendRequest.
     */
    public void setCode(String code) {
        // chartType must be resolved before updateChartLabels, which reads it and, for stocks,
        // sets codeValidType from the code.
        this.code = code;
        chartType = ChartCommand.getTypeForChart(code);
        updateChartLabels();
        // A cache hit switches change, percent and close handling to list-price mode for this
        // code.
        listedIpoData = ListedIpoCache.getListedIpoData(code);
    }

    /**
     * Applies the color scheme to the panel.
     *
     * @param isUs true for the light (classic) scheme, false for the dark scheme
     */
    public void setColor(boolean isUs) {
        // Runs first because the loops and calls below read the color fields it sets.
        initColorScheme(isUs);

        // update views that reference color vars
        for (TextView tv : statusTextViews) {
            // Status and label views take the main text color, while value views take the sub
            // color.
            tv.setTextColor(textColorMain);
        }
        for (TextView tv : labelViews) {
            tv.setTextColor(textColorMain);
        }
        for (TextView tv : valueTextViews) {
            tv.setTextColor(textColorSub);
        }
        for (TextView tv : valueViews) {
            tv.setTextColor(textColorSub);
        }

        headerView.setBackgroundColor(bgColorHeader);
        titleView.setTextColor(textColorHeader);

        // high/low have dynamic colors
        CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, valueHighView, highText, highTag, value9Text, textColorMain, textColorSub);
        // High and low are recolored through CommonUtils from the cached texts, tags and field
        // 9/10 values, so their colors follow the last data received.
        CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, valueLowView, lowText, lowTag, value10Text, textColorMain, textColorSub);

        // update change/arrow colors
        int[] changeColors = getChangeColors(changePctText, isUs);
        // getChangeColors returns text color, arrow drawable and visibility, in that order, and
        // also switches isUsMode to this scheme.
        priceView.setTextColor(changeColors[0]);
        usPrePostArrow.setBackgroundResource(changeColors[1]);
        usPrePostArrow.setVisibility(changeColors[2]);

        // us pre/post
        int[] usColors = getChangeColors(usChgPctText, isUs);
        // The pre/post-market price is recolored from its own cached percent, independently of the
        // main price.
        usPrePostPriceView.setTextColor(usColors[0]);
        usPrePostArrowImage.setBackgroundResource(usColors[1]);
        usPrePostArrowImage.setVisibility(usColors[2]);

        // arrow image
        if (!isPanelExpanded) {
            // The arrow drawable ids depend on the scheme, so it is reapplied for the current
            // expanded state.
            expandArrowView.setImageResource(arrowDownRes);
        } else {
            expandArrowView.setImageResource(arrowUpRes);
        }

        // Reapplies selected and unselected tab colors, header colors, the list background and the
        // bar colors for the new scheme.
        applyTabColors();
        if (panelView != null) {
            // One divider color per scheme is applied to both the US pre/post block and the
            // divider view, each only if it is found.
            int dividerColor = Color.parseColor(isUs ? "#D9D9D9" : "#3B3B3B");
            View usLayout = panelView.findViewById(R.id.layout_us_pre_post);
            if (usLayout != null) {
                usLayout.setBackgroundColor(dividerColor);
            }
            View divider = panelView.findViewById(R.id.divider);
            if (divider != null) {
                divider.setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * Sends the realtime or delayed quote request based on current code and market rights.
     */
    public void sendRequest() {
        // Clears old book, transaction and label state first, so nothing from the previous code
        // shows while the new request is pending.
        resetViews();

        // Cleared before the new subscriptions so removeRequest later sees only the codes of this
        // request.
        activeCodes.clear();
        // Besides choosing streaming or polling, this may rewrite requestType, which the delayed
        // branch below reads.
        boolean isRealtimeReq = resolveRequestType();

        if (isRealtimeReq) {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_realtime));
            updateTitleView.setText("");
            activeCodes.add(code);
            // US stock and index codes also subscribe the "US" code, whose field 302 status
            // handleUsQuote uses to drive the pre/post-market block.
            if (ChartDataUtils.isUSStockIndex(code)) {
                activeCodes.add("US");
                RequestCommand.sendQuoteRequestTcp(activeCodes, Arrays.asList(usQuoteFieldIds), "2", true);
            } else {
                RequestCommand.sendQuoteRequestTcp(activeCodes, fieldIdsList, "2");
            }
        } else {
            // Titles follow requestType; any other value leaves the titles as they were.
            if (RequestCommand.contentKey.equals(requestType)) {
                titleView.setText(CommonUtils.getString(R.string.com_talrotia_realtime));
                updateTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_update));
            } else if (RequestCommand.contentDlKey.equals(requestType)) {
                titleView.setText(CommonUtils.getString(R.string.com_talrotia_dl));
                updateTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_update_delay));
            }

            if (ChartDataUtils.isUSStockIndex(code)) {
                // US delayed quotes use the BMP request with the "US" code and the current code
                // together, and its time callback fills updateTimeView.
                RequestCommand.sendQuoteRequestBmp(new QuoteTimeListener() {
                    @Override
                    public void handleTime(String[] dateTime) {
                        // The callback reads element 1 as text of the form "month/day/... time
                        // suffix". It is rewritten as "day-month time suffix" with the time's last
                        // three characters removed, so 09:30:15 becomes 09:30.
                        if (dateTime == null || dateTime.length <= 0) return;
                        try {
                            String[] timeParts = dateTime[1].split(" ");
                            String date = timeParts[0];
                            String day = date.split("/")[1];
                            String month = date.split("/")[0];
                            updateTimeView.setText(String.format("%s-%s %s %s", day, month, timeParts[1].substring(0, timeParts[1].length() - 3), timeParts[2]));
                        } catch (Exception e) {
                            Logger2.w(e, "handleTime failed");
                            updateTimeView.setText(dateTime[1]);
                        }
                    }

                    @Override
                    public void errorResponse() {
                    }
                }, UsEndpoint.ChtQuoteUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey), "US," + code, "");
            } else {
                // Non-US polled quotes go through send4CodesData on the domain chosen by
                // requestType.
                RequestCommand.send4CodesData(UrlRequest2.ChartQuoteRequest.ChartQuote.INSTANCE.getReplacedDomain(requestType), code, null, "", false);
            }
        }

        // Reset for every request; only the CCOG registration further down can set it to true.
        isRealtime = false;
        // US and A-share index codes show the update row instead of the tabs and lock the view on
        // the quote tab.
        if (ChartDataUtils.isUSStockIndex(code) || ChartDataUtils.isAShareStockIndex(code)) {
            // US and A-share index codes show the update time instead of the tabs
            contentLayout.setVisibility(View.GONE);
            selectTab(1);
            setContentClickable(false);
            updateLayout.setVisibility(View.VISIBLE);

            // Stock codes of type 1 or 2 on this path get the delayed title and DL tag, with no
            // buy/sell bar or update row.
            if (chartType == ReqTypeOfChart.Stock && (codeValidType == 1 || codeValidType == 2)) {
                titleView.setText(CommonUtils.getString(R.string.com_talrotia_dl));
                currencyView.setText(CommonUtils.getString(R.string.com_talrotia_DL));
                buySellBarLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);
                updateHeaderLabels();
            } else if (chartType != ReqTypeOfChart.Stock) {
                contentLayout.setVisibility(View.GONE);
                selectTab(1);
            }

            // The transaction list restarts from an HTTP fetch of the newest page (transNo null);
            // requestTransList itself returns early for codeValidType 1 or 2.
            transList.clear();
            bidAskAdapter.setList(transList);
            detailListView.setFooterViewVisibility(false);
            requestTransList(null);
        } else {
            updateLayout.setVisibility(View.GONE);
            // Indexes and futures show only the summary tab, and content clicks are disabled so
            // the tab cannot switch.
            if (chartType != ReqTypeOfChart.Stock) {
                contentLayout.setVisibility(View.GONE);
                selectTab(1);
                setContentClickable(false);
            } else {
                // Stock codes get the summary title, the tab bar and the previously selected tab.
                titleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_summary_title));
                currencyView.setText("");
                contentLayout.setVisibility(View.VISIBLE);
                selectTab(selectedTab);

                // Cleared only on this stock path; on other paths removeRequest later removes
                // whatever the last stock request left here.
                pendingFieldIds.clear();
                // A full HK stock (type 0) shows the buy/sell bar only when the request streams.
                if (codeValidType == 0) {
                    if (isRealtimeReq) {
                        buySellBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        buySellBarLayout.setVisibility(View.GONE);
                    }
                } else {
                    titleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_summary_title_dl));
                    // CCOG registration decides isRealtime, which picks the RT or DL tag here and
                    // later makes handleChartQuote skip the price fields.
                    if (CommonUtils.getiCcogAction() != null) {
                        isRealtime = CommonUtils.getiCcogAction().regCcog(code);
                    }
                    currencyView.setText(isRealtime ?
                            CommonUtils.getString(R.string.com_talrotia_RT) : CommonUtils.getString(R.string.com_talrotia_DL));
                    buySellBarLayout.setVisibility(View.GONE);
                }
                updateHeaderLabels();

                if (isRealtimeReq) {
                    // Field 88 arrives as a AuctionPercent and field 82S1 as a TransactionQueue. 82S1
                    // is first turned into the real field id for activeCodes.
                    pendingFieldIds.add("88");
                    ArrayList<String> fid = new ArrayList<>();
                    fid.add("82S1");
                    pendingFieldIds.addAll(CommonUtils.reformToRealFieldID(fid, false, activeCodes));
                    // Sent as a separate subscription so removeRequest can remove these fields
                    // apart from the base quote fields.
                    RequestCommand.sendQuoteRequestTcp(activeCodes, pendingFieldIds, "2");
                } else {
                    // Without streaming, transactions come only from the paged HTTP request.
                    transList.clear();
                    bidAskAdapter.setList(transList);
                    detailListView.setFooterViewVisibility(false);
                    requestTransList(null);
                }
                // Tab switching by tapping the content is enabled only for stock codes on this
                // path.
                setContentClickable(true);
            }
        }
    }

    /** Enables or disables clicks on the quote content area. */
    private void setContentClickable(boolean clickable) {
        // Index 1 is the quote tab, whose layout_content child is the view that takes tab-switch
        // clicks.
        View quoteLayout = tabContentViews[1].findViewById(R.id.layout_content);
        if (quoteLayout != null) quoteLayout.setClickable(clickable);
    }

    /**
     * Stops the quote requests and the CCOG registration for the current code.
     */
    public void removeRequest() {
        // CCOG is unregistered whenever the action exists, whether or not registration succeeded
        // earlier.
        if (CommonUtils.getiCcogAction() != null) {
            CommonUtils.getiCcogAction().unRegCcog(code);
        }
        // TCP removals run only with the streaming right, matching how the subscriptions were
        // made.
        if (CommonUtils.isStreamingRightAvailable()) {
            // The "US" entry marks a US subscription made with usQuoteFieldIds, so removal must
            // use the same list.
            if (activeCodes != null && activeCodes.contains("US")) {
                RequestCommand.removeQuoteRequestTcp(activeCodes, Arrays.asList(usQuoteFieldIds), true);
            } else {
                RequestCommand.removeQuoteRequestTcp(activeCodes, fieldIdsList);
            }
            // pendingFieldIds may be empty here when the last request was not a realtime stock
            // one.
            RequestCommand.removeQuoteRequestTcp(activeCodes, pendingFieldIds);
        }
    }

    /**
     * Receives CCOG quote data from the server.
     * Handles server field names ("1"=LastDone, "3"=LastClose, "5"=High, "6"=Low, "7"=Volume, "8"=Turnover)
     * and updates the quote summary labels directly.
     */
    public void setReturnDataCCOG(HashMap<String, String> map) {
        // Translates CCOG server keys into the panel's own field ids so refreshBasicViews can
        // render them. For example "1"=12.5 and "3"=12 give lastPrice 12.5 and prevClose 12, so
        // change 0.5 goes under "40" and about 4.17 percent under "36" before formatting.
        HashMap<String, Object> data = new HashMap<>();

        // 1=LastDone, 3=LastClose, 5=High, 6=Low, 7=Volume, 8=Turnover
        if (map.containsKey("1")) {
            lastPrice = StringUtil.parseDouble(map.get("1"));
            // A price not above zero clears the cached text and leaves "34" out of the map, so
            // priceView is not touched.
            lastPriceText = lastPrice > 0 ? StringUtil.formatRoundNumber(lastPrice, 3) : "";
            if (lastPrice > 0) {
                data.put("34", lastPriceText);
            }
        }
        if (map.containsKey("3")) {
            // The previous close reaches the adapter and the close row only when it is above zero.
            prevClose = StringUtil.parseDouble(map.get("3"));
            if (prevClose > 0) {
                applyPrevClose();
                data.put("49", StringUtil.formatRoundNumber(prevClose, 3));
            }
        }
        // Set when either high or low arrives, so the high/low labels are recomputed once.
        boolean needHL = false;
        if (map.containsKey("5")) {
            double val = StringUtil.parseDouble(map.get("5"));
            highText = val > 0 ? StringUtil.formatRoundNumber(val, 3) : "";
            data.put("41", highText);
            needHL = true;
        }
        if (map.containsKey("6")) {
            double val = StringUtil.parseDouble(map.get("6"));
            lowText = val > 0 ? StringUtil.formatRoundNumber(val, 3) : "";
            data.put("42", lowText);
            needHL = true;
        }
        if (needHL) {
            // Marker key telling refreshBasicViews to rerun the high/low label handling.
            data.put(REFRESH_NEED_CALCULATE, true);
        }
        if (map.containsKey("7")) {
            // Volume and turnover are parsed from their abbreviated form and re-abbreviated to two
            // decimals; a null value shows as empty.
            volumeText = map.get("7") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(map.get("7")), 2);
            data.put("38", volumeText);
        }
        if (map.containsKey("8")) {
            turnoverText = map.get("8") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(map.get("8")), 2);
            data.put("37", turnoverText);
        }
        // Change is recomputed whenever either side of the pair arrived in this push, using the
        // cached value for the other side.
        if (data.containsKey("34") || data.containsKey("49")) {
            if (lastPrice > 0 && prevClose > 0) {
                data.put("40", StringUtil.formateChg(lastPrice - prevClose, 3, true));
                changePctText = StringUtil.formatChgPer((lastPrice - prevClose) * 100.0 / prevClose, 2, true, false);
                data.put("36", changePctText);
            }
        }

        // CCOG data bypasses refreshQuoteViews and goes straight to the basic labels.
        refreshBasicViews(data);
    }

    /**
     * Applies pushed quote data to the panel.
     */
    public void _refreshData(List<QuoteItem> quoteItems) {
        // Null or empty input does nothing; otherwise all queues are parsed first and the views
        // are refreshed once at the end.
        if (quoteItems == null || quoteItems.isEmpty()) return;
        Map<String, Object> map = new HashMap<>();
        for (QuoteItem quoteItem : quoteItems) {
            if (quoteItem instanceof QuoteQueue) {
                for (QuoteStruct quoteStruct : ((QuoteQueue) quoteItem).getQueue()) {
                    String targetCode = quoteStruct.getCode();
                    // Codes starting with "US", including the "US" status code, update views
                    // directly in handleUsQuote; all others add to the shared map.
                    if (targetCode.startsWith("US")) {
                        handleUsQuote(targetCode, quoteStruct.getFieldValueMap());
                    } else {
                        handleChartQuote(targetCode, quoteStruct.getFieldValueMap(), map);
                    }
                }
            }
        }
        if (!map.isEmpty()) {
            refreshQuoteViews(map);
        }
    }

    // ------------------------------------------------------------------
    // view binding
    // ------------------------------------------------------------------

    private static final String REFRESH_NEED_CALCULATE = "isNeedCalculate";

    /**
     * Returns primary unless it is empty, then fallback, and "" if fallback is null; for example
     * ("", "12.3") gives "12.3" and ("", null) gives "".
     */
    private static String firstNonEmpty(String primary, String fallback) {
        return TextUtils.isEmpty(primary) ? (null == fallback ? "" : fallback) : primary;
    }

    /**
     * Applies the shared expanded state to the new panel and makes both the header and the arrow
     * toggle it.
     */
    private void bindHeaderViews(View rootView) {
        headerView = rootView.findViewById(R.id.layout_quote_panel_header);
        titleView = rootView.findViewById(R.id.tv_title);
        expandArrowView = rootView.findViewById(R.id.title_img);
        CommonUtils.reSizeView(expandArrowView, 12, 7);

        // The initial arrow and visibility come from the static flag, so a collapsed state carries
        // over to a new panel.
        if (!isPanelExpanded) {
            expandArrowView.setImageResource(arrowDownRes);
            panelView.setVisibility(View.GONE);
        } else {
            expandArrowView.setImageResource(arrowUpRes);
            panelView.setVisibility(View.VISIBLE);
        }

        headerView.setOnClickListener(expandClickListener);
        expandArrowView.setOnClickListener(expandClickListener);
    }

    /**
     * Binds every summary view from the panel container; the arrays at the end group the views for
     * batch recoloring in setColor and clearing in resetViews.
     */
    private void bindQuoteViews(View base) {
        currencyView = base.findViewById(R.id.tv_currency);
        usPrePostArrow = base.findViewById(R.id.iv_arrow);
        priceView = base.findViewById(R.id.tv_nominal);
        usPrePostView = base.findViewById(R.id.layout_us_pre_post);
        usStatusView = base.findViewById(R.id.tv_us_pre_post_status);
        usPrePostArrowImage = base.findViewById(R.id.iv_us_pre_post_arrow);
        usPrePostPriceView = base.findViewById(R.id.tv_us_pre_post_nominal);
        usPrePostChgView = base.findViewById(R.id.tv_us_pre_post_chg);
        usPrePostChgPerView = base.findViewById(R.id.tv_us_pre_post_chg_per);
        valueUsChgView = base.findViewById(R.id.value_us_pre_post_chg);
        valueUsChgPerView = base.findViewById(R.id.value_us_pre_post_chg_per);
        chgView = base.findViewById(R.id.tv_chg);
        chgPerView = base.findViewById(R.id.tv_chg_per);
        highView = base.findViewById(R.id.tv_high);
        lowView = base.findViewById(R.id.tv_low);
        openView = base.findViewById(R.id.tv_open);
        closeView = base.findViewById(R.id.tv_close);
        turnoverView = base.findViewById(R.id.tv_turnover);
        volumeView = base.findViewById(R.id.tv_volume);
        transView = base.findViewById(R.id.tv_trans);
        ipoRemarkView = base.findViewById(R.id.tv_remark_ipo);
        valueChgView = base.findViewById(R.id.value_chg);
        valueChgPerView = base.findViewById(R.id.value_chg_per);
        valueHighView = base.findViewById(R.id.value_high);
        valueLowView = base.findViewById(R.id.value_low);
        valueOpenView = base.findViewById(R.id.value_open);
        valueCloseView = base.findViewById(R.id.value_close);
        valueTurnoverView = base.findViewById(R.id.value_turnover);
        valueVolumeView = base.findViewById(R.id.value_volume);
        valueTransView = base.findViewById(R.id.value_trans);
        turnoverLayout = base.findViewById(R.id.layout_turnover);
        transLayout = base.findViewById(R.id.layout_trans);

        // valueViews and labelViews follow the turnover, volume, trans order that
        // updateChartLabels relies on when assigning labels.
        valueViews = new TextView[]{valueTurnoverView, valueVolumeView, valueTransView};
        labelViews = new TextView[]{turnoverView, volumeView, transView};
        statusTextViews = new TextView[]{usPrePostChgView, usPrePostChgPerView, chgView, chgPerView, closeView, openView, usStatusView, currencyView};
        valueTextViews = new TextView[]{valueUsChgView, valueUsChgPerView, valueChgView, valueChgPerView, valueCloseView, valueOpenView};
    }

    /**
     * Does nothing for a null root. Otherwise it binds the tabs, the list, the update row and the
     * bars, and wires the tab-switch clicks.
     */
    private void bindDetailViews(View rootView) {
        if (rootView == null) return;
        contentLayout = rootView.findViewById(R.id.title_ly);
        tabContentViews = new View[]{
                rootView.findViewById(R.id.detail_ly),
                rootView.findViewById(R.id.quote_ly)
        };
        detailHeaderViews = new TextView[]{
                rootView.findViewById(R.id.time_header),
                rootView.findViewById(R.id.price_header),
                rootView.findViewById(R.id.volume_header)
        };
        detailListView = rootView.findViewById(R.id.detail_listview);
        bidAskAdapter = new QuoteChartRightPanelAdapter(CommonUtils.currentActivity, 11);
        detailListView.setAdapter(bidAskAdapter);
        // Load-more and the footer need the adapter already in place.
        initDetailList();

        updateLayout = rootView.findViewById(R.id.layout_update);
        updateTimeView = rootView.findViewById(R.id.tv_update_time);
        tradeStatusView = rootView.findViewById(R.id.tv_trade_status);
        updateTitleView = rootView.findViewById(R.id.tv_update_title);
        buySellBarLayout = rootView.findViewById(R.id.updown_ly);

        // This order fixes which bar gets which color in applyTabColors.
        buySellBars = new LibTransTextView[]{
                rootView.findViewById(R.id.whole1),
                rootView.findViewById(R.id.whole2),
                rootView.findViewById(R.id.whole3),
                rootView.findViewById(R.id.whole4)
        };

        tabTitleViews = new TextView[]{
                rootView.findViewById(R.id.detail_title),
                rootView.findViewById(R.id.quote_title)
        };

        // Tab titles switch tabs only through tabClickListener, which ignores a click on the tab
        // already shown.
        for (TextView tv : tabTitleViews) {
            tv.setOnClickListener(tabClickListener);
        }

        // Tapping the content cycles tabs: the detail tab (loc 0) moves selectedTab up by one, and
        // the quote tab (the last) wraps it back to 0.
        for (int loc = 0; loc < tabContentViews.length; loc++) {
            // the quote tab takes clicks on its layout_content child; the detail tab on itself
            View contentView = tabContentViews[loc] == rootView.findViewById(R.id.quote_ly)
                    ? rootView.findViewById(R.id.layout_content)
                    : tabContentViews[loc];
            // Copied into a final local so the lambda sees this iteration's index.
            final int currentLoc = loc;
            contentView.setOnClickListener(v -> {
                if (currentLoc < tabContentViews.length - 1) {
                    selectedTab++;
                } else {
                    selectedTab = 0;
                }
                selectTab(selectedTab);
            });
        }

        // Tapping a transaction row also moves to the next tab by incrementing selectedTab.
        detailListView.setOnItemClickListener((parent, targetView, position, id) -> {
            selectedTab++;
            selectTab(selectedTab);
        });
    }

    // cached view arrays for batch color updates
    private TextView[] valueViews;
    private TextView[] labelViews;
    private TextView[] statusTextViews;
    private TextView[] valueTextViews;

    private void initDetailList() {
        // Loads an older page using the trans number of the first, oldest entry; with an empty
        // list nothing is requested.
        detailListView.setOnLoadingMoreListener(() -> {
            if (transList != null && !transList.isEmpty()) {
                TransQueueEntry tr = transList.get(0);
                if (tr != null) requestTransList(tr.getTransNo());
            }
        });
        // The footer is hidden at first, and requestTransList or streaming merges turn it on while
        // older trades remain.
        detailListView.initFooterView(12, CommonUtils.getString(R.string.com_talrotia_more_detail));
    }

    // ------------------------------------------------------------------
    // color scheme
    // ------------------------------------------------------------------

    private void initColorScheme(boolean isUs) {
        // The two schemes share header, arrow and tab-highlight values and differ in sub text,
        // bar, grey text and content background colors.
        if (isUs) {
            bgColorHeader = Color.rgb(0xf7, 0x90, 0x1e);
            textColorHeader = Color.rgb(0xff, 0xff, 0xff);
            textColorMain = Color.rgb(0x89, 0x91, 0x98);
            textColorSub = Color.rgb(0x00, 0x00, 0x00);
            arrowUpRes = R.drawable.com_talrotia_icon_submenu_arrow_up;
            arrowDownRes = R.drawable.com_talrotia_icon_submenu_arrow;
            colorRedBar = Color.rgb(0xff, 0x66, 0x33);
            colorDarkRedBar = Color.rgb(0xcc, 0x33, 0x00);
            colorLightBlueBar = Color.rgb(0x00, 0x66, 0xcc);
            colorBlueBar = Color.rgb(0x33, 0x66, 0x99);
            colorGreyText = Color.rgb(0x55, 0x55, 0x55);
            upColorDefault = Color.rgb(0xf7, 0x90, 0x1e);
            textColorDefault = Color.rgb(0xff, 0xff, 0xff);
            subTextColorDefault = Color.rgb(0x89, 0x91, 0x98);
        } else {
            bgColorHeader = Color.rgb(0xf7, 0x90, 0x1e);
            textColorHeader = Color.rgb(0xff, 0xff, 0xff);
            textColorMain = Color.rgb(0x89, 0x91, 0x98);
            textColorSub = Color.rgb(0xff, 0xff, 0xff);
            arrowUpRes = R.drawable.com_talrotia_icon_submenu_arrow_up;
            arrowDownRes = R.drawable.com_talrotia_icon_submenu_arrow;
            colorRedBar = Color.rgb(0xb3, 0x2d, 0x21);
            colorDarkRedBar = Color.rgb(0xe3, 0x2f, 0x36);
            colorLightBlueBar = Color.rgb(0x54, 0x88, 0xce);
            colorBlueBar = Color.rgb(0x3c, 0x5b, 0x85);
            colorGreyText = Color.rgb(0x89, 0x91, 0x98);
            upColorDefault = Color.rgb(0xf7, 0x90, 0x1e);
            textColorDefault = Color.rgb(0x10, 0x13, 0x18);
            subTextColorDefault = Color.rgb(0x89, 0x91, 0x98);
        }
    }

    // ------------------------------------------------------------------
    // quote data handling
    // ------------------------------------------------------------------

    /** Returns the text color, arrow drawable and arrow visibility for a change value. */
    private int[] getChangeColors(String value, boolean isUs) {
        // Records the scheme so later refresh calls, which pass isUsMode back in, keep using the
        // last setColor choice.
        if (isUsMode != isUs) {
            isUsMode = isUs;
        }
        if (isUs) {
            colorUp = Color.rgb(0x00, 0xa1, 0x4b);
            tempColorUp = Color.rgb(0xed, 0x1c, 0x24);
            colorNeutral = Color.rgb(0x00, 0x00, 0x00);
            // In the light scheme the *GreenRes fields get the classic red drawables and the
            // *RedRes fields the classic green ones; the dark branch does the same with dark
            // drawables.
            arrowUpGreenRes = R.drawable.com_talrotia_classic_up_red;
            arrowDownGreenRes = R.drawable.com_talrotia_classic_down_red;
            arrowUpRedRes = R.drawable.com_talrotia_classic_up_green;
            arrowDownRedRes = R.drawable.com_talrotia_classic_down_green;
        } else {
            colorUp = Color.rgb(0x1c, 0xaa, 0x3d);
            tempColorUp = Color.rgb(0xff, 0x3d, 0x01);
            colorNeutral = Color.rgb(0xca, 0xca, 0xca);
            arrowUpGreenRes = R.drawable.com_talrotia_dark_up_red;
            arrowDownGreenRes = R.drawable.com_talrotia_dark_down_red;
            arrowUpRedRes = R.drawable.com_talrotia_dark_up_green;
            arrowDownRedRes = R.drawable.com_talrotia_dark_down_green;
        }
        // An empty value yields the neutral color with a hidden arrow.
        if (TextUtils.isEmpty(value)) {
            return new int[]{colorNeutral, arrowDownGreenRes, View.INVISIBLE};
        }
        // Strips plus signs, percent signs, commas and spaces before parsing; "+1.25%" gives 1.25
        // and "-0.50%" gives -0.5.
        double numericValue = Double.parseDouble(value.toString().replaceAll("[+ % ,]", ""));
        int color;
        int arrow;
        int arrowVisible;
        // Under RED_UP a rise takes tempColorUp and a fall colorUp; otherwise the colors swap.
        // Zero is always neutral with the arrow hidden.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (numericValue > 0) {
                color = tempColorUp;
                arrow = arrowUpGreenRes;
                arrowVisible = View.VISIBLE;
            } else if (numericValue < 0) {
                color = colorUp;
                arrow = arrowDownRedRes;
                arrowVisible = View.VISIBLE;
            } else {
                color = colorNeutral;
                arrow = arrowDownGreenRes;
                arrowVisible = View.INVISIBLE;
            }
        } else {
            if (numericValue > 0) {
                color = colorUp;
                arrow = arrowUpRedRes;
                arrowVisible = View.VISIBLE;
            } else if (numericValue < 0) {
                color = tempColorUp;
                arrow = arrowDownGreenRes;
                arrowVisible = View.VISIBLE;
            } else {
                color = colorNeutral;
                arrow = arrowDownGreenRes;
                arrowVisible = View.INVISIBLE;
            }
        }
        return new int[]{color, arrow, arrowVisible};
    }

    /**
     * Passes the latest previous close to the list adapter.
     */
    private void applyPrevClose() {
        // The adapter is given the previous close whenever it changes, provided it is bound.
        if (bidAskAdapter != null) bidAskAdapter.setPrvClose(prevClose);
    }

    /** Returns whether HK streaming (TCP) quotes are allowed; otherwise sets the default request type. */
    private boolean isHkRealtimeRequest() {
        // With HK streaming the request type is left as it is; without it the request falls back
        // to the default content key.
        if (ConfigurationUtils.isHkQuoteTypeSs()) return true;
        requestType = RequestCommand.contentKey;
        return false;
    }

    /** Returns true only when the user has US streaming quotes (USQuoteTypeSs); otherwise sets the request type. */
    private boolean isUsRealtimeRequest() {
        // Order matters: streaming rights win over delayed rights, and having neither falls back
        // to RequestCommand.contentKey.
        if (ConfigurationUtils.isUSQuoteTypeSs()) return true;
        if (ConfigurationUtils.isUSQuoteTypeDL()) { requestType = RequestCommand.contentDlKey; return false; }
        requestType = RequestCommand.contentKey;
        return false;
    }

    /**
     * Resolves the request type for the current code.
     *
     * @return true if streaming (TCP) requests are used.
     */
    private boolean resolveRequestType() {
        // A null code polls without touching requestType.
        if (code == null) return false;
        if (ChartDataUtils.isUSStockIndex(code)) return isUsRealtimeRequest();
        // For stocks, only codeValidType 0 follows the user's HK rights. Types 1 and 2 always use
        // RequestCommand.contentDlKey, and any other type keeps the current requestType.
        if (chartType == ReqTypeOfChart.Stock) { // hk
            // Type 2 sets the delayed key and then falls through to the final return false.
            if (codeValidType == 0) {
                return isHkRealtimeRequest();
            } else if (codeValidType == 1){
                requestType = RequestCommand.contentDlKey;
                return false;
            } else if (codeValidType == 2){
                requestType = RequestCommand.contentDlKey;
            }
        } else if (chartType == ReqTypeOfChart.Future) { // futures
            // Futures stream only with both the HK streaming right and the futures streaming
            // right.
            if (ConfigurationUtils.isHkQuoteTypeSs() && ConfigurationUtils.isFutureSsRight()) return true;
            requestType = RequestCommand.contentKey;
            return false;
        } else if (code.startsWith("CSI.")) { // a-share index
            requestType = RequestCommand.contentDlKey;
            return false;
        } else if (code.startsWith("SZSE.")) { // a-share index
            requestType = RequestCommand.contentDlKey;
            return false;
        } else {
            // other chart index code
            return isHkRealtimeRequest();
        }
        return false;
    }

    /** Parses a non-US quote update into display values collected in {@code map}. */
    private void handleChartQuote(String targetCode, Map<String, Object> quoteData, Map<String, Object> map) {
        // Pushes for other codes are ignored, so a late reply for a previous code cannot change
        // the panel.
        if (!targetCode.equals(code)) return;

        boolean needCalculate = false;

        if (quoteData.containsKey("86")) {
            String numberOfShares = (String) quoteData.get("86");
        }

        // when registered for CCOG, these fields come from setReturnDataCCOG
        if (!isRealtime) {
            if (quoteData.containsKey("85")) {
                String currency = CommonUtils.getCurrencyFromMap(quoteData, "85");
                map.put("85", currency);
                currencyText = currency;
            }
            // 34 last price
            if (quoteData.containsKey("34")) {
                // For stocks, or when codeValidType is 0, an empty price falls back to the close
                // text currently shown.
                lastPriceText = formatPrice(quoteData.get("34"), chartType);
                if (chartType == ReqTypeOfChart.Stock
                        || codeValidType == 0){
                    lastPriceText = firstNonEmpty(lastPriceText, valueCloseView.getText().toString());
                }
                map.put("34", lastPriceText);

                // if this is ipo, calculate change and % change based on list price
                if (!TextUtils.isEmpty(lastPriceText) && listedIpoData != null) {
                    String listPrice = listedIpoData.getListPrice();
                    if (!TextUtils.isEmpty(listPrice)) {
                        Double change = null, changePct = null;
                        // Any parsing failure leaves the value null, and the matching map entry is
                        // then skipped.
                        try {
                            change = StringUtil.parseDouble(lastPriceText) - StringUtil.parseDouble(listPrice);
                        } catch (Exception e) {
                            // noop
                        }
                        // Throwing on a null change skips the percent as well, so a percent is
                        // never shown without a change.
                        try {
                            if (change == null) {
                                throw new Exception("Failed to calculate change");
                            }
                            changePct = change / StringUtil.parseDouble(listPrice) * 100D;
                        } catch (Exception e) {
                            // noop
                        }
                        if (change != null && !change.isNaN()) {
                            map.put("40", StringUtil.formateChg(change, 3, true)); // change
                        }
                        if (changePct != null && !changePct.isNaN()) {
                            changePctText = StringUtil.formatChgPer(changePct, 2, true, false);
                            map.put("36", changePctText); // change percent
                        }
                    }
                }
            }
            // 36 change percent
            if (quoteData.containsKey("36") && listedIpoData == null) {
                // Pushed percent and change are used only for non-IPO codes, since the IPO values
                // were computed above.
                changePctText = StringUtil.formatChgPer(quoteData.get("36"), 2, true, false);
                map.put("36", changePctText);
            }
            // 40 change
            if (quoteData.containsKey("40") && listedIpoData == null) {
                String value;
                // Futures use formatPrice's per-contract decimals, indexes two decimals and every
                // other type three.
                if (chartType == ReqTypeOfChart.Future) {
                    value = formatPrice(quoteData.get("40"), chartType);
                } else if (chartType == ReqTypeOfChart.Index) {
                    value = StringUtil.formateChg(quoteData.get("40"), 2, false);
                } else {
                    value = StringUtil.formateChg(quoteData.get("40"), 3, false);
                }
                // A positive change gets a plus sign, so "0.15" becomes "+0.15"; zero and negative
                // values are left as they are.
                if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
                    value = "+" + value;
                }
                map.put("40", value); // change
            }
            // 37 turnover
            if (quoteData.containsKey("37")) {
                // Field 37 must arrive as a Long for this cast; the text reaches the view later in
                // refreshQuoteViews.
                turnoverText = StringUtil.formatToKBM((Long) quoteData.get("37"), 2);
            }
            // 38 volume
            if (quoteData.containsKey("38")) {
                // Futures volume is shown as a whole number, while other types use the abbreviated
                // formatToKBM form.
                if (chartType.equals(ReqTypeOfChart.Future)) {
                    volumeText = StringUtil.formatRoundNumber(quoteData.get("38"), 0);
                } else {
                    volumeText = StringUtil.formatToKBM((Long) quoteData.get("38"), 2);
                }
            }
            // 41 high
            if (quoteData.containsKey("41")) {
                highText = formatPrice(quoteData.get("41"), chartType);
                // High and low are written to their views at once as well as cached, and the
                // marker below triggers recoloring.
                valueHighView.setText(highText);
                needCalculate = true;
            }
            // 42 low
            if (quoteData.containsKey("42")) {
                lowText = formatPrice(quoteData.get("42"), chartType);
                valueLowView.setText(lowText);
                needCalculate = true;
            }
        }

        // 49 last close
        if (listedIpoData != null) {
            // For IPOs the list price replaces the previous close on every push, whether or not
            // field 49 is present; a missing list price makes prevClose NaN.
            String listPrice = listedIpoData.getListPrice();
            if (!TextUtils.isEmpty(listPrice)) {
                prevClose = StringUtil.parseDouble(listPrice);
                map.put("49", formatPrice(prevClose, chartType));
            } else {
                prevClose = Double.NaN;
            }
            applyPrevClose();
        } else if (quoteData.containsKey("49")) {
            // A null field 49 stores NaN while the map still receives the formatted close, which
            // is empty for a null price.
            prevClose = (quoteData.get("49") != null) ? StringUtil.parseDouble(quoteData.get("49").toString()) : Double.NaN;
            applyPrevClose();
            map.put("49", formatPrice(quoteData.get("49"), chartType));
        }
        // 409 water premium
        if (quoteData.containsKey("409")) {
            // The raw water premium is stored as text, never null, and formatted later by
            // updateWaterPremium.
            String value = (quoteData.get("409") == null) ? "" : quoteData.get("409").toString();
            map.put("409", value);
        }
        // trans
        if (quoteData.containsKey("39")) {
            // Trade count shown with zero decimals; the view is written in refreshQuoteViews.
            transText = StringUtil.formatRoundNumber(quoteData.get("39"), 0);
        }
        if (quoteData.containsKey("9")) {
            // Fields 9 and 10 use the same per-type price formatting and trigger high/low
            // recomputation.
            value9Text = formatPrice(quoteData.get("9"), chartType);
            needCalculate = true;
        }
        if (quoteData.containsKey("10")) {
            value10Text = formatPrice(quoteData.get("10"), chartType);
            needCalculate = true;
        }
        // high low tag
        if (quoteData.containsKey("11")) {
            // Tags alone also set the marker so the label colors follow the new tag.
            highTag = CommonUtils.getStringFromMap(quoteData, "11");
            needCalculate = true;
        }
        if (quoteData.containsKey("12")) {
            lowTag = CommonUtils.getStringFromMap(quoteData, "12");
            needCalculate = true;
        }
        // open
        if (quoteData.containsKey("54")) {
            map.put("54", formatPrice(quoteData.get("54"), chartType));
        }
        // high low need to calculate
        if (needCalculate) {
            // A single marker key makes the refresh step run the high/low handling once, however
            // many of the fields arrived.
            map.put(REFRESH_NEED_CALCULATE, true);
        }

        // Transaction, ratio and order-book structures are handled only for stock codes.
        if (chartType == ReqTypeOfChart.Stock) {
            if (quoteData.containsKey("82S1")) {
                if (quoteData.get("82S1") != null && quoteData.get("82S1") instanceof TransactionQueue) {
                    TransactionQueue transactionQueue = (TransactionQueue) quoteData.get("82S1");
                    try {
                        if (null != transactionQueue && null != transactionQueue.getTransQueueStruct()) {
                            Vector<TransQueueEntry> incomingEntries = transactionQueue.getTransQueueStruct();
                            if (null != incomingEntries) {
                                TransQueueEntry lastHeld = null;
                                if (transList != null && transList.size() > 0) {
                                    lastHeld = transList.get(transList.size() - 1);
                                }
                                // Merge on overlap: if the last held trade is 100 and the push
                                // starts at 98, entries are scanned from the end and 103, 102 and
                                // 101 are kept until 100 is reached, then appended in ascending
                                // order.
                                if (lastHeld != null && (StringUtil.parseToInt(lastHeld.getTransNo()) >= StringUtil.parseToInt(incomingEntries.get(0).getTransNo()))) {
                                    // build new list with all transactions greater than that
                                    List<TransQueueEntry> newerEntries = new ArrayList<>();
                                    for (int i = incomingEntries.size() - 1; i >= 0; i--) {
                                        if (StringUtil.parseToInt(incomingEntries.get(i).getTransNo()) <= StringUtil.parseToInt(lastHeld.getTransNo())) {
                                            break;
                                        }
                                        newerEntries.add(incomingEntries.get(i));
                                    }
                                    for (int i = newerEntries.size() - 1; i >= 0; i--) {
                                        transList.add(newerEntries.get(i));
                                    }
                                } else {
                                    transList.addAll(incomingEntries);
                                    // With no overlap everything is appended, and the footer shows
                                    // while the oldest held trade number is above 1, meaning older
                                    // pages remain.
                                    detailListView.setFooterViewVisibility(transList == null || transList.size() <= 0 || StringUtil.parseToInt(transList.get(0).getTransNo()) > 1);
                                }
                                // Only after a merge into a list that already had entries is the
                                // newest entry flagged as the latest one.
                                if (lastHeld != null && transList != null && transList.size() > 0) {
                                    transList.get(transList.size() - 1).setLasted(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // noop
                    }
                }
                // The list is put in the map even when parsing failed, so refreshQuoteViews still
                // rebinds the adapter.
                map.put("82S1", transList);
            }
            if (quoteData.containsKey("88")) {
                // Field 88 is cast directly and cached for the buy/sell bars.
                bidAskData = (AuctionPercent) quoteData.get("88");
                map.put("88", bidAskData);
            }
            // Type 0 reads the book under the BidAskField key into bidMap, and types 1 and 2 read
            // field 318 into askMap; in both cases levels 0 to 9 are merged.
            if (codeValidType == 0) {
                if (quoteData.containsKey(BidAskField.getBidAsk()) && quoteData.get(BidAskField.getBidAsk()) != null && quoteData.get(BidAskField.getBidAsk()) instanceof OrderBookMap) {
                    OrderBookMap bidAskData = (OrderBookMap) quoteData.get(BidAskField.getBidAsk());
                    for (int askNo = 0; askNo < 10; askNo++) {
                        if (bidAskData.containKey(askNo)) {
                            storeBidAsk(askNo, bidAskData.getStruct(askNo), bidMap);
                        }
                    }
                    // An empty value only marks that the book changed in this push.
                    map.put(BidAskField.getBidAsk(), "");
                }
            } else if (codeValidType == 1 || codeValidType == 2) {
                if (quoteData.containsKey("318") && quoteData.get("318") != null && quoteData.get("318") instanceof OrderBookMap) {
                    OrderBookMap bidAskData = (OrderBookMap) quoteData.get("318");
                    for (int askNo = 0; askNo < 10; askNo++) {
                        if (bidAskData.containKey(askNo)) {
                            storeBidAsk(askNo, bidAskData.getStruct(askNo), askMap);
                        }
                    }
                    map.put("318", "");
                }
            }
        }
    }

    /** Handles US quote. */
    void handleUsQuote(String targetCode, Map<String, Object> quoteData) {
        // The "US" code carries the market status in field 302, which drives the pre/post block
        // and triggers the matching extra request.
        if ("US".equals(targetCode)) {
            if (quoteData.containsKey("302")) {
                String status = (String) quoteData.get("302");
                UsMarketStatusHelper.setUsMarketStatus(status);
                if (tradeStatusView != null) {
                    // The views are updated in a post on tradeStatusView, so the change runs on
                    // the UI thread.
                    tradeStatusView.post(() -> {
                        String statusTxt = UsMarketStatusHelper.getUsMarketStatusString();
                        if (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket()) {
                            usStatusView.setText(statusTxt);
                            usPrePostView.setVisibility(View.VISIBLE);
                        } else {
                            usPrePostView.setVisibility(View.GONE);
                        }
                        tradeStatusView.setText(statusTxt);
                    });

                    // Overnight and pre-market share one request and post-market uses another;
                    // replies return through quoteListenerHolder into this method.
                    switch (UsMarketStatusHelper.getUsMarketStatus()) {
                        case OVERNIGHT:
                        case PRE_MARKET:
                            DataRequests.requestQuoteUsStockPreMarket(quoteListenerHolder, code);
                            break;
                        case POST_MARKET:
                            DataRequests.requestQuoteUsStockPostMarket(quoteListenerHolder, code);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Unlike the non-US path, US updates write views directly with no map step.
        if (targetCode.equals(code)) {
            boolean needCalculate = false;
            // 85 currency
            if (quoteData.containsKey("85")) {
                currencyView.setText(CommonUtils.getCurrencyFromMap(quoteData, "85"));
            }
            // 49 last close
            if (quoteData.containsKey("49")) {
                // Close is written before price, so the price fallback below reads this push's
                // close.
                valueCloseView.setText(CommonUtils.formatUsQuotePrice(quoteData.get("49")));
            }
            // 34 last price
            if (quoteData.containsKey("34")) {
                lastPriceText = CommonUtils.formatUsQuotePrice(quoteData.get("34"));
                if (chartType == ReqTypeOfChart.Stock
                        || codeValidType == 0) {
                    priceView.setText(firstNonEmpty(lastPriceText, valueCloseView.getText().toString()));
                } else {
                    priceView.setText(lastPriceText);
                }
                // When the price is empty, the close cell is cleared after priceView has taken its
                // text.
                if (TextUtils.isEmpty(lastPriceText) && !TextUtils.isEmpty(valueCloseView.getText())) {
                    valueCloseView.setText("");
                }
            }
            // 36 change percent
            if (quoteData.containsKey("36")) {
                changePctText = StringUtil.formatChgPer(quoteData.get("36"), 2, true, false);
                // Price color and arrow follow the pushed percent under the scheme last set in
                // isUsMode.
                int[] array = getChangeColors(changePctText, isUsMode);
                priceView.setTextColor(array[0]);
                usPrePostArrow.setBackgroundResource(array[1]);
                usPrePostArrow.setVisibility(array[2]);
                valueChgPerView.setText(changePctText);
            }
            // 38 volume
            if (quoteData.containsKey("38")) {
                // Field 38 must arrive as a Long here.
                volumeText = StringUtil.formatToKBMVolume((Long) quoteData.get("38"), 2);
            }
            // 40 change
            if (quoteData.containsKey("40")) {
                String value = null;
                // Indexes use two decimals with a plus sign on rises, while other types use
                // formatUsQuoteChg.
                if (chartType == ReqTypeOfChart.Index) {
                    value = StringUtil.formateChg(quoteData.get("40"), 2, false);
                    if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
                        value = "+" + value;
                    }
                } else {
                    value = CommonUtils.formatUsQuoteChg(quoteData.get("40"));
                }
                valueChgView.setText(value); // change
            }
            if (quoteData.containsKey("9")) {
                value9Text = CommonUtils.formatUsPrice(quoteData.get("9"));
                needCalculate = true;
            }
            if (quoteData.containsKey("10")) {
                value10Text = CommonUtils.formatUsPrice(quoteData.get("10"));
                needCalculate = true;
            }
            // 11 high tag
            if (quoteData.containsKey("11")) {
                highTag = CommonUtils.getStringFromMap(quoteData, "11");
                needCalculate = true;
            }
            // 12 low tag
            if (quoteData.containsKey("12")) {
                lowTag = CommonUtils.getStringFromMap(quoteData, "12");
                needCalculate = true;
            }
            // 41 high
            if (quoteData.containsKey("41")) {
                highText = CommonUtils.formatUsQuotePrice(quoteData.get("41"));
                valueHighView.setText(highText);
                needCalculate = true;
            }
            // 42 low
            if (quoteData.containsKey("42")) {
                lowText = CommonUtils.formatUsQuotePrice(quoteData.get("42"));
                valueLowView.setText(lowText);
                needCalculate = true;
            }
            // 54 open
            if (quoteData.containsKey("54")) {
                valueOpenView.setText(CommonUtils.formatUsQuotePrice(quoteData.get("54")));
            }
            // low high
            if (needCalculate) {
                // An empty high or low resets its label text and default colors instead of calling
                // handleHigh or handleLow.
                if (!TextUtils.isEmpty(highText)) {
                    CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, valueHighView, highText, highTag, value9Text, textColorMain, textColorSub);
                } else {
                    valueHighView.setTextColor(textColorSub);
                    highView.setTextColor(textColorMain);
                    highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowText)) {
                    CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, valueLowView, lowText, lowTag, value10Text, textColorMain, textColorSub);
                } else {
                    valueLowView.setTextColor(textColorSub);
                    lowView.setTextColor(textColorMain);
                    lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
                }
            }

            // us market status
            if (UsMarketStatusHelper.isOvernightOrPreMarket()) {
                // Pre/post fields come under 477 to 479 for overnight and pre-market and under 494
                // to 496 for post-market, chosen from the status last set from field 302.
                updateUsPrePostPrice(quoteData, true);
            } else if (UsMarketStatusHelper.isPostMarket()) {
                updateUsPrePostPrice(quoteData, false);
            }

            // Stocks show the cached turnover, volume and trade texts, while indexes show field 9
            // and 10 values in the turnover and volume rows.
            if (chartType == ReqTypeOfChart.Stock) {
                valueTurnoverView.setTextColor(textColorSub);
                turnoverView.setTextColor(textColorMain);
                valueTurnoverView.setText(turnoverText);
                valueVolumeView.setText(volumeText);
                valueTransView.setText(transText);
            } else if (chartType == ReqTypeOfChart.Index) {
                valueTurnoverView.setTextColor(textColorSub);
                turnoverView.setTextColor(textColorMain);
                valueTurnoverView.setText(value9Text);
                valueVolumeView.setText(value10Text);
            }
        }
    }

    /** Refreshes the US pre/post-market labels from cached values (called from refreshUsViews). */
    private void updateUsPrePostQuote(Map<String, Object> quotationData, boolean isPre) {
        // Redisplays the cached usPriceText and usChgPctText; only the change is re-formatted from
        // the data. It needs updateUsPrePostPrice to have filled the caches.
        if (quotationData.containsKey(isPre ? "477" : "494")) { // LAST_DONE
            usPrePostPriceView.setText(usPriceText);
        }
        String advDecKey = isPre ? "478" : "495";
        if (quotationData.containsKey(advDecKey)) { // KEY_CHANGE
            String adv_dec = quotationData.get(advDecKey) == null ? "" :
                    CommonUtils.formatUsQuoteChg(quotationData.get(advDecKey));
            valueUsChgView.setText(adv_dec);
        }
        if (quotationData.containsKey(isPre ? "479" : "496")) { // KEY_CHANGE_PCTG
            int[] array = getChangeColors(usChgPctText, isUsMode);
            usPrePostPriceView.setTextColor(array[0]);
            usPrePostArrowImage.setBackgroundResource(array[1]);
            usPrePostArrowImage.setVisibility(array[2]);
            valueUsChgPerView.setText(usChgPctText);
        }
    }

    /**
     * Updates the US pre/post-market labels from incoming quote data.
     */
    private void updateUsPrePostPrice(Map<String, Object> quotationData, boolean isPre) {
        String lastDoneKey = isPre ? "477" : "494";
        if (quotationData.containsKey(lastDoneKey)) { // LAST_DONE
            String lastDone = CommonUtils.formatUsQuotePrice(quotationData.get(lastDoneKey));
            usPriceText = lastDone;
            // For stocks, or when codeValidType is 0, an empty pre/post price falls back to the
            // close text shown.
            String quoteText = chartType == ReqTypeOfChart.Stock
                    || codeValidType == 0 ? firstNonEmpty(lastDone, valueCloseView.getText().toString()) : lastDone;
            usPrePostPriceView.setText(quoteText);
        }
        String advDecKey = isPre ? "478" : "495";
        if (quotationData.containsKey(advDecKey)) { // KEY_CHANGE
            String changeText;
            // Indexes use two decimals with a plus sign on rises, and other types use
            // formatUsQuoteChg.
            if (chartType == ReqTypeOfChart.Index) {
                changeText = StringUtil.formateChg(quotationData.get(advDecKey), 2, false);
                if (!TextUtils.isEmpty(changeText) && Double.parseDouble(changeText) > 0)
                    changeText = "+" + changeText;
            } else {
                changeText = CommonUtils.formatUsQuoteChg(quotationData.get(advDecKey));
            }
            valueUsChgView.setText(changeText);
        }
        if (quotationData.containsKey(isPre ? "479" : "496")) { // KEY_CHANGE_PCTG
            // The percent is cached so that setColor and updateUsPrePostQuote can redraw it later.
            usChgPctText = StringUtil.formatChgPer(quotationData.get(isPre ? "479" : "496"), 2, true, false);
            int[] array = getChangeColors(usChgPctText, isUsMode);
            usPrePostPriceView.setTextColor(array[0]);
            usPrePostArrowImage.setBackgroundResource(array[1]);
            usPrePostArrowImage.setVisibility(array[2]);
            valueUsChgPerView.setText(usChgPctText);
        }
    }

    /**
     * Updates the static labels (RT/DL suffix to turnover/volume and high/low).
     */
    private void updateHeaderLabels() {
        // Rebuilds the high, low, close, turnover and volume labels, switching to short labels
        // with an RT suffix when isRealtime is true.
        int color = textColorMain;
        currencyView.setTextColor(color);
        String realtimeSuffix = isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : "";
        highView.setText((isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_high_short) : CommonUtils.getString(R.string.com_talrotia_fid_high)) + realtimeSuffix);
        lowView.setText((isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_low_short) : CommonUtils.getString(R.string.com_talrotia_fid_low)) + realtimeSuffix);
        highView.setTextColor(color);
        lowView.setTextColor(color);
        if (ipoRemarkHelper != null) {
            // The IPO remark is hidden according to the realtime state, and the plain remark view
            // is hidden in every case.
            ipoRemarkHelper.hideIpoRemark(isRealtime);
        }
        closeView.setText((isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_close_short) : CommonUtils.getString(R.string.com_talrotia_fid_close)) + realtimeSuffix);
        if (ipoRemarkView != null) {
            ipoRemarkView.setVisibility(View.GONE);
        }
        turnoverView.setText(CommonUtils.getString(R.string.com_talrotia_fid_turnover_short) + (isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : ""));
        turnoverView.setTextColor(color);
        volumeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume_short) + (isRealtime ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : ""));
        volumeView.setTextColor(color);
    }

    /**
     * Populates all quote summary labels from {@code quoteData} using incrementally-updated state fields.
     */
    private void refreshQuoteViews(Map<String, Object> quoteData) {
        // US stock and index codes use the US formatting in refreshUsViews instead.
        if (ChartDataUtils.isUSStockIndex(code)) {
            refreshUsViews(quoteData);
            return;
        }

        // With CCOG active the basic fields come from setReturnDataCCOG, so this map's price
        // fields are not applied.
        if (!isRealtime) {
            if (quoteData.containsKey("85")) {
                currencyView.setText(currencyText);
            }
            refreshBasicViews(quoteData);
        }
        // 54 open
        if (quoteData.containsKey("54")) {
            valueOpenView.setText(quoteData.get("54") == null ? "" : quoteData.get("54").toString());
        }
        if (chartType == ReqTypeOfChart.Stock) {
            // Turnover and volume are refreshed here only without CCOG, while the trade count
            // always comes from the stream.
            if (!isRealtime) {
                valueTurnoverView.setText(turnoverText);
                valueVolumeView.setText(volumeText);
            }
            valueTransView.setText(transText);
            if (ipoRemarkHelper != null) {
                ipoRemarkHelper.displayIpoRemark();
            }
            // Listed IPOs show the IPO close label and the remark view.
            if (listedIpoData != null) {
                if (closeView != null) closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close_ipo));
                if (ipoRemarkView != null) ipoRemarkView.setVisibility(View.VISIBLE);
            }
        } else if (chartType == ReqTypeOfChart.Index) {
            if (ipoRemarkHelper != null) {
                ipoRemarkHelper.hideIpoRemark();
            }
            if (closeView != null) closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            if (ipoRemarkView != null) ipoRemarkView.setVisibility(View.GONE);
            valueTurnoverView.setTextColor(textColorSub);
            turnoverView.setTextColor(textColorMain);
            valueTurnoverView.setText(value9Text);
            valueVolumeView.setText(value10Text);
        } else {
            if (ipoRemarkHelper != null) {
                ipoRemarkHelper.hideIpoRemark();
            }
            if (closeView != null) closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            if (ipoRemarkView != null) ipoRemarkView.setVisibility(View.GONE);
            valueTurnoverView.setTextColor(textColorSub);
            turnoverView.setTextColor(textColorMain);
            valueVolumeView.setText(volumeText);
            valueTransView.setText(transText);
        }
        // water premium for futures only
        if (quoteData.containsKey("409")) {
            // handleChartQuote always stores 409 as non-null text, so toString is called on a
            // string here.
            updateWaterPremium(quoteData.get("409").toString());
        }
        if (quoteData.containsKey("88")) {
            // The bars are redrawn from the cached ratio whenever field 88 arrived.
            CommonUtils.updateBuySellBarStruct(buySellBars, bidAskData, buySellBarLayout);
        }
        if (quoteData.containsKey("82S1")) {
            // The adapter is rebound with the merged list after each 82S1 push.
            bidAskAdapter.setList(transList);
        }
    }

    /** Updates the basic quote labels from the collected values and cached state. */
    private void refreshBasicViews(Map<String, Object> quoteData) {
        // 49 last close
        if (quoteData.containsKey("49")) {
            // A null close shows as empty text.
            valueCloseView.setText(quoteData.get("49") == null ? "" : quoteData.get("49").toString());
        }
        // 34 last price
        if (quoteData.containsKey("34")) {
            // Uses the cached lastPriceText instead of the map value; both are set together by the
            // parse step.
            priceView.setText(lastPriceText);
        }
        // 36 change percent
        if (quoteData.containsKey("36")) {
            int[] array = getChangeColors(changePctText, isUsMode);
            // getChangeColors always returns an array, so this check only guards against a null.
            if (array != null) {
                priceView.setTextColor(array[0]);
                usPrePostArrow.setBackgroundResource(array[1]);
                usPrePostArrow.setVisibility(array[2]);
            }
            valueChgPerView.setText(changePctText);
        }
        // 40 change
        if (quoteData.containsKey("40")) {
            valueChgView.setText(quoteData.get("40") != null ? quoteData.get("40").toString() : "");
        }
        // 37 turnover
        if (quoteData.containsKey("37")) {
            // Only setReturnDataCCOG puts 37 and 38 into the map; the streaming path writes
            // turnover and volume through the cached texts in refreshQuoteViews.
            valueTurnoverView.setText(quoteData.get("37").toString());
        }
        // 38 volume
        if (quoteData.containsKey("38")) {
            valueVolumeView.setText(quoteData.get("38").toString());
        }
        // 41 high
        if (quoteData.containsKey("41")) {
            valueHighView.setText(highText);
        }
        // 42 low
        if (quoteData.containsKey("42")) {
            valueLowView.setText(lowText);
        }
        // low high
        if (quoteData.containsKey(REFRESH_NEED_CALCULATE)) {
            // Without CCOG, high and low get tag-based coloring; with CCOG, only non-empty texts
            // are written.
            if (!isRealtime) {
                if (!TextUtils.isEmpty(highText)) {
                    CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, valueHighView, highText, highTag, value9Text, textColorMain, textColorSub);
                } else {
                    valueHighView.setTextColor(textColorSub);
                    highView.setTextColor(textColorMain);
                    highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowText)) {
                    CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, valueLowView, lowText, lowTag, value10Text, textColorMain, textColorSub);
                } else {
                    valueLowView.setTextColor(textColorSub);
                    lowView.setTextColor(textColorMain);
                    lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
                }
            } else {
                if (!TextUtils.isEmpty(highText)) {
                    valueHighView.setText(highText);
                }
                if (!TextUtils.isEmpty(lowText)) {
                    valueLowView.setText(lowText);
                }
            }
        }
    }

    /**
     * Used when the current code is a US stock or index whose update was collected by
     * handleChartQuote; prices and changes are re-formatted with the US helpers.
     */
    private void refreshUsViews(Map<String, Object> quoteData) {
        if (quoteData.containsKey("85")) {
            currencyView.setText(currencyText);
        }

        // 54 open
        if (quoteData.containsKey("54")) {
            valueOpenView.setText(quoteData.get("54") == null ? "" : CommonUtils.formatUsQuotePrice(quoteData.get("54")).toString());
        }
        // 49 last close
        if (quoteData.containsKey("49")) {
            // Writing the close also clears the IPO remark and restores the normal close label.
            valueCloseView.setText(quoteData.get("49") == null ? "" : CommonUtils.formatUsQuotePrice(quoteData.get("49")).toString());
            if (ipoRemarkHelper != null) {
                ipoRemarkHelper.hideIpoRemark();
            }
            if (closeView != null) closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            if (ipoRemarkView != null) ipoRemarkView.setVisibility(View.GONE);
        }
        // 34 last price
        if (quoteData.containsKey("34")) {
            priceView.setText(lastPriceText);
        }
        // 36 change percent
        if (quoteData.containsKey("36")) {
            int[] array = getChangeColors(changePctText, isUsMode);
            priceView.setTextColor(array[0]);
            usPrePostArrow.setBackgroundResource(array[1]);
            usPrePostArrow.setVisibility(array[2]);
            valueChgPerView.setText(changePctText);
        }
        // 40 change
        if (quoteData.containsKey("40")) {
            valueChgView.setText(quoteData.get("40") != null ? CommonUtils.formatUsQuoteChg(quoteData.get("40")).toString() : "");
        }
        // 41 high
        if (quoteData.containsKey("41")) {
            valueHighView.setText(highText);
        }
        // 42 low
        if (quoteData.containsKey("42")) {
            valueLowView.setText(lowText);
        }
        // A status in this map updates the shared helper and redisplays the pre/post values from
        // their caches.
        if (quoteData.containsKey("302")) { // us status
            String status = (String) quoteData.get("302");
            UsMarketStatusHelper.setUsMarketStatus(status);

            if (UsMarketStatusHelper.isOvernightOrPreMarket()) {
                updateUsPrePostQuote(quoteData, true);
            } else if (UsMarketStatusHelper.isPostMarket()) {
                updateUsPrePostQuote(quoteData, false);
            }
        }
        // low high
        if (quoteData.containsKey(REFRESH_NEED_CALCULATE)) {
            if (!TextUtils.isEmpty(highText)) {
                CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, valueHighView, highText, highTag, value9Text, textColorMain, textColorSub);
            } else {
                valueHighView.setTextColor(textColorSub);
                highView.setTextColor(textColorMain);
                highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
            }
            if (!TextUtils.isEmpty(lowText)) {
                CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, valueLowView, lowText, lowTag, value10Text, textColorMain, textColorSub);
            } else {
                valueLowView.setTextColor(textColorSub);
                lowView.setTextColor(textColorMain);
                lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
            }
        }
        // Stocks refresh only volume here, while indexes show field 9 and 10 values in the
        // turnover and volume rows.
        if (chartType == ReqTypeOfChart.Stock) { // stock
            valueVolumeView.setText(volumeText);
        } else if (chartType == ReqTypeOfChart.Index) { // index
            valueTurnoverView.setTextColor(textColorSub);
            valueTurnoverView.setText(value9Text);
            turnoverView.setTextColor(textColorMain);
            valueVolumeView.setText(value10Text);
        }
    }

    // ------------------------------------------------------------------
    // tab selection + listener
    // ------------------------------------------------------------------

    private void selectTab(int index) {
        // Stores the index so later refreshes reselect it, then shows only the matching content
        // with a bold highlighted title.
        selectedTab = index;
        for (int i = 0; i < tabContentViews.length; i++) {
            if (i == index) {
                tabContentViews[i].setVisibility(View.VISIBLE);
                tabTitleViews[i].setTextColor(upColorDefault);
                tabTitleViews[i].setSelected(true);
                tabTitleViews[i].setTypeface(null, Typeface.BOLD);
                if (i == 0) {
                    // When the detail tab becomes visible, the bars are redrawn in a post so the
                    // update runs after the current UI work.
                    buySellBarLayout.post(() -> CommonUtils.updateBuySellBarStruct(buySellBars, bidAskData, buySellBarLayout));
                }
            } else {
                tabContentViews[i].setVisibility(View.GONE);
                tabTitleViews[i].setTextColor(colorGreyText);
                tabTitleViews[i].setSelected(false);
                tabTitleViews[i].setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void applyTabColors() {
        // Reselecting the current tab reapplies the selected and unselected title colors for the
        // new scheme.
        selectTab(selectedTab);
        for (TextView tv : detailHeaderViews) {
            tv.setTextColor(colorGreyText);
        }
        contentLayout.setBackgroundColor(textColorDefault);
        // Posted to the main looper so the list redraws with the new colors.
        mainHandler.post(() -> bidAskAdapter.notifyDataSetChanged());

        buySellBars[0].setBackgroundColor(colorBlueBar);
        buySellBars[1].setBackgroundColor(colorLightBlueBar);
        buySellBars[2].setBackgroundColor(colorDarkRedBar);
        buySellBars[3].setBackgroundColor(colorRedBar);
    }

    // ------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------

    private void resetViews() {
        // Clears the ratio, book maps and transaction list, and blanks every summary value, so a
        // new code starts empty.
        bidAskData = null;
        askMap.clear();
        bidMap.clear();
        transList.clear();
        bidAskAdapter.setList(transList);
        detailListView.setFooterViewVisibility(false);
        if (ipoRemarkHelper != null) {
            ipoRemarkHelper.clear();
        }
        priceView.setText("");
        usPrePostPriceView.setText("");
        valueUsChgView.setText("");
        valueUsChgPerView.setText("");
        valueChgView.setText("");
        valueChgPerView.setText("");
        valueHighView.setText("");
        valueLowView.setText("");
        valueOpenView.setText("");
        valueCloseView.setText("");
        currencyView.setText("");
        // Clears the turnover, volume and trade values.
        for (TextView tv : valueViews) {
            tv.setText("");
        }
        usPrePostArrow.setVisibility(View.GONE);
        usPrePostView.setVisibility(View.GONE);
        if (ipoRemarkView != null) {
            ipoRemarkView.setVisibility(View.GONE);
        }
    }

    private void updateChartLabels() {
        String[] labels;
        if (chartType == ReqTypeOfChart.Stock) {
            labels = stockLabels;
            // Only stock codes update codeValidType, which then decides whether the trans and
            // turnover rows are shown.
            codeValidType = CommonUtils.checkCodeValid(code);
            if (codeValidType == 0) {
                transLayout.setVisibility(View.VISIBLE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else if (codeValidType == 1 || codeValidType == 2) {
                transLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else {
                transLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.GONE);
            }
            currencyView.setVisibility(View.VISIBLE);
        } else if (chartType == ReqTypeOfChart.Index) {
            labels = indexLabels;
            transLayout.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
        } else {
            labels = futureLabels;
            transLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
        }
        // Each label set has three entries, one per labelViews entry.
        for (int i = 0; i < labelViews.length; i++) {
            labelViews[i].setText(labels[i]);
        }
    }

    private void requestTransList(String transNo) {
        String token = TalroTiaUserUtil.getToken();
        // Without a user token no request is sent; codes of type 1 or 2 also skip the HTTP list.
        if (StringUtil.isEmpty(token)) return;
        if (codeValidType == 1 || codeValidType == 2) return;
        String url = ServletEndpoint.TransExServlet.INSTANCE.getReplacedDomain();
        // The body asks for 20 trades, and a transNo anchor asks for the page older than that
        // trade.
        String requestBody = "code=" + code + "&limit=20" + "&token=" + token + "&uid=" + TalroTiaUserUtil.getUID();
        if (!TextUtils.isEmpty(transNo)) requestBody += "&transNo=" + transNo;
        // The code is captured so a reply arriving after a code change can be recognised and
        // dropped.
        final String requestCode = code;
        // realtime transaction for main stocks code only, other code must be delay
        if (!(codeValidType == 0 && ConfigurationUtils.isHkQuoteTypeSs())) {
            requestBody += "&isDelay=y";
        }
        RequestCommand.postForList(new ChartDataListener(transNo) {
            @Override
            public void handleChartData(List<String> list) {
                // A response is dropped when the current code differs from the one it was
                // requested for.
                if (!TextUtils.equals(requestCode, QuotePanelView.this.code)) {
                    return;
                }
                if (list != null) {
                    List<TransQueueEntry> transactionList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            // Each CSV row needs at least seven columns: time at 1, trade number
                            // at 2, type at 3, bid/ask flag at 4, volume at 5 and price at 6.
                            // Shorter rows are skipped.
                            String[] columns = StringUtil.buildCsvArray(list.get(i));
                            if (columns == null || columns.length < 7) {
                                continue;
                            }
                            TransQueueEntry tr = new TransQueueEntry();
                            // A five-digit time is left-padded, so "93015" becomes "093015" and
                            // then "09:30:15".
                            if (!TextUtils.isEmpty(columns[1]) && columns[1].length() == 5) {
                                columns[1] = "0" + columns[1];
                            }
                            tr.setTime(columns[1].substring(0, 2) + ":" + columns[1].substring(2, 4) + ":" + columns[1].substring(4, columns[1].length()));
                            tr.setTransNo(columns[2]);
                            tr.setTransType(columns[3]);
                            tr.setBidAskFlag(columns[4]);
                            tr.setVolume(StringUtil.parseToLong(columns[5]));
                            tr.setPrice(StringUtil.parseDouble(columns[6]));
                            transactionList.add(tr);
                        } catch (Exception e) {
                            Logger2.w(e, "handleChartData failed");
                        }
                    }
                    // Pages hold older trades and are prepended. If the oldest held trade is 50
                    // and the page is 31 to 50, the scan from the end finds 49 and prepends 31 to
                    // 49; a page entirely older than 50 is prepended whole.
                    if (transactionList.size() > 0) {
                        if (transList == null) {
                            transList = new ArrayList<>(transactionList);
                        } else if (transList.size() == 0) {
                            transList.addAll(transactionList);
                        } else {
                            TransQueueEntry newestInPage = transactionList.get(transactionList.size() - 1);
                            TransQueueEntry oldestHeld = transList.get(0);
                            if (StringUtil.parseToInt(newestInPage.getTransNo()) >= StringUtil.parseToInt(oldestHeld.getTransNo())) {
                                int from = -1;
                                for (int i = transactionList.size() - 1; i >= 0; i--) {
                                    if (StringUtil.parseToInt(transactionList.get(i).getTransNo()) < StringUtil.parseToInt(oldestHeld.getTransNo())) {
                                        from = i;
                                        break;
                                    }
                                }
                                // If no entry in the page is older than the held list, nothing is
                                // added.
                                if (from >= 0) {
                                    transList.addAll(0, transactionList.subList(0, from + 1));
                                }
                            } else {
                                transList.addAll(0, transactionList);
                            }
                        }
                    }
                    if (transList != null) {
                        // The footer stays visible while the oldest held trade number is above 1,
                        // meaning more history can be loaded.
                        detailListView.setFooterViewVisibility(!transList.isEmpty() &&
                                !(StringUtil.parseToInt(transList.get(0).getTransNo()) <= 1));
                        bidAskAdapter.setList(transList);
                        detailListView.setLoadingView(false);
                    }
                }
            }
        }, null, url, requestBody);
    }

    private String updateWaterPremium(String value) {
        // Acts only for futures; for other types the value is returned unchanged and the views are
        // not touched.
        if (chartType == ReqTypeOfChart.Future) {
            value = formatPrice(value, chartType);
            String premLabel = CommonUtils.getString(R.string.com_talrotia_future_water_premium);
            int labelColor = textColorMain;
            int valueColor = textColorSub;
            if (!TextUtils.isEmpty(value)) {
                // A premium of 12 shows "+12" in English with the high label and up color. A
                // premium of -8 loses its minus sign in other languages and gets the low label and
                // down color.
                double disDouble = Double.parseDouble(value);
                if (disDouble > 0) {
                    if ("eng".equals(SettingLibHelper.getLang())) {
                        value = "+" + value;
                    }
                    premLabel = CommonUtils.getString(R.string.com_talrotia_future_water_high);
                    labelColor = CommonUtils.getColorByUpDown(true);
                    valueColor = CommonUtils.getColorByUpDown(true);
                } else if (disDouble < 0) {
                    if (!"eng".equals(SettingLibHelper.getLang())) {
                        value = value.replace("-", "");
                    }
                    premLabel = CommonUtils.getString(R.string.com_talrotia_future_water_low);
                    labelColor = CommonUtils.getColorByUpDown(false);
                    valueColor = CommonUtils.getColorByUpDown(false);
                }
            }
            turnoverView.setTextColor(labelColor);
            valueTurnoverView.setTextColor(valueColor);
            turnoverView.setText(premLabel);
            valueTurnoverView.setText(value);
        }
        return value;
    }

    private String formatPrice(Object price, ReqTypeOfChart chartType) {
        // A null price shows as empty text.
        if (price == null) return "";
        if (chartType == ReqTypeOfChart.Stock) {
            // hk stock: 2 decimals above 999.999, otherwise 3
            if ((new Double(price.toString()) > 999.999)) {
                return StringUtil.formatRoundNumber(price, 2);
            } else {
                return StringUtil.formatRoundNumber(price, 3);
            }
        } else if (chartType == ReqTypeOfChart.Future) {
            // futures
            if (code.startsWith("VHS")) {
                return StringUtil.formatRoundNumber(price, 2);
            } else if (code.startsWith("CHH")) {
                return StringUtil.formatRoundNumber(price, 1);
            } else if (code.startsWith("CUS") || code.startsWith("CU1")) {
                return StringUtil.formatRoundNumber(price, 4);
            } else {
                return StringUtil.formatRoundNumber(price, 0);
            }
        } else {
            // index
            return StringUtil.formatRoundNumber(price, 2);
        }
    }

    private void storeBidAsk(int askNo, OrderBookLevel quotation, Map<Integer, OrderBookLevel> bidAskMap) {
        // Merges a partial level update: only the non-null fields of the incoming level replace
        // the stored ones. The first update for a level stores the incoming object itself, or a
        // blank level if it is null.
        OrderBookLevel mQuotation = bidAskMap.get(askNo);
        if (mQuotation != null) {
            if (quotation.getAskNumber() != null) {
                mQuotation.setAskNumber(quotation.getAskNumber());
            }
            if (quotation.getBidNumber() != null) {
                mQuotation.setBidNumber(quotation.getBidNumber());
            }
            if (quotation.getAskPrice() != null) {
                mQuotation.setAskPrice(quotation.getAskPrice());
            }
            if (quotation.getBidPrice() != null) {
                mQuotation.setBidPrice(quotation.getBidPrice());
            }
            if (quotation.getAskVolume() != null) {
                mQuotation.setAskVolume(quotation.getAskVolume());
            }
            if (quotation.getBidVolume() != null) {
                mQuotation.setBidVolume(quotation.getBidVolume());
            }
        } else {
            bidAskMap.put(askNo, quotation != null ? quotation : new OrderBookLevel());
        }
    }
}
