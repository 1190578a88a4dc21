/*
 * Renders a quote summary panel and its trade-detail tabs for one code at a time. A host calls
 * initQuoteView to bind views, then setColor and setCode, then sendRequest to choose realtime
 * streaming, a delayed snapshot or US requests; setCode and setColor read views that initQuoteView
 * binds. Data arrives through _refreshData, the US path from QuoteDataListener, setReturnDataCCOG
 * and the paged transaction callback in requestTransactions. Parsers turn raw field maps into
 * cached display strings plus a result map that refreshViews paints. The transaction list, bid/ask
 * maps and realtimeEnabled are shared by these paths, and removeRequest must run before the next
 * sendRequest.
 */
package app.chart3;

import app.ui.trades.LastTransAdapter;
import app.core.ChartDataListener;
import app.core.TimeResponseCallback;
import app.chart2.ChartDataUtils;
import app.quote.info.QuoteInfoView;
import app.ipo.ListedIpoCache;
import logging.Logger;
import quote.QuoteItem;
import app.futures.data.AuctionPercent;
import app.futures.data.OrderBookLevel;
import app.futures.data.OrderBookMap;
import app.futures.data.TransQueue;
import app.futures.data.TransRecord;
import app.quote.DataRequests;
import url.ChartUrl;
import app.url.ServletEndpoint;
import app.url.UsUrl;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.BidAskUtil;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * All quote state is kept per instance except listExpand, which is static. The package-level
 * static accessors below let QuoteDataListener and the anonymous transaction listener reach
 * private fields.
 */
public class QuotePanel {

    /**
     * Theme flag last seen by getUpDownColors. Handlers that colour prices pass it back in, so
     * they follow the theme from the most recent setColor.
     */
    private boolean classicTheme;
    private String currencyText;
    /**
     * Formatted display strings cached by the parsers (handleQuoteFields, handleUsQuoteFields,
     * setReturnDataCCOG) and read back by the refresh methods and setColor. When the current map
     * lacks a field, a refresh may show text parsed from an earlier update.
     */
    private String priceText;
    private String changePercent;
    /**
     * Texts from fields 9 and 10. They are passed to CommonUtils.handleHigh/handleLow with the
     * high and low, and index charts show them in the turnover and volume slots.
     */
    private String firstDetailText;
    private String secondDetailText;
    private String highPrice;
    private String highTag;
    private String lowPrice;
    private String lowTag;
    private String turnoverText;
    private String volumeText;
    private String transText;
    /**
     * Extended-session price and change percent stored by updateUsQuote. updateUsPrePost and
     * setColor redraw from these values instead of from the incoming map.
     */
    private String usPriceText;
    private String usChangeText;

    private View panelView;
    private View headerView;
    private ImageView expandArrowView;
    private TextView headerTitleView;
    private TextView[] timeHeaderViews;
    private TextView currencyView;
    public ImageView arrowView;
    private TextView nominalView;
    private View usPrePostLayout;
    private TextView usPrePostStatusView;
    public ImageView usPrePostArrowView;
    private TextView usNominalView;
    private TextView usChgView;
    private TextView usChgPerView;
    public TextView usChgValueView;
    public TextView usChgPerValueView;
    private TextView chgView;
    private TextView chgPerView;
    private TextView highView;
    private TextView lowView;
    private TextView openView;
    private TextView closeView;
    private TextView turnoverView;
    private TextView volumeView;
    private TextView transView;
    public TextView chgValueView;
    public TextView chgPerValueView;
    public TextView highValueView;
    public TextView lowValueView;
    public TextView openValueView;
    public TextView closeValueView;
    public TextView turnoverValueView;
    public TextView volumeValueView;
    public TextView transValueView;

    private LibMyListViewItemNoMove detailListView;
    private LastTransAdapter quoteAdapter;

    private View titleLayout;
    private TextView ipoRemarkLabel;
    private View turnoverLayout;
    private View transLayout;
    private QuoteInfoView ipoRemarkView;
    /**
     * Grouped views. setColor recolours each group in one loop. updateCodeLabels writes labelViews
     * from three-entry label arrays in the order turnover, volume, number of trades.
     */
    private TextView[] labelViews;
    private TextView[] usValueViews;
    private TextView[] changeTextViews;
    private TextView[] turnoverValueViews;
    private TextView tradeStatusView;
    private TextView updateTimeView;
    private LinearLayout updownLayout;
    /**
     * Four bar segments that CommonUtils.updateBuySellBarStruct fills from bidAskData; applyTheme
     * colours them with the depth colours.
     */
    private LibTransTextView[] buySellViews;

    /**
     * Index 0 is the detail panel and index 1 the quote panel. tabTitleViews uses the same
     * indices, and selectTab depends on that pairing.
     */
    private View[] tabPanels;
    private TextView[] tabTitleViews;
    private View updateLayout;
    private TextView updateTitleView;

    /**
     * Static handler on the main looper, shared by all panels. applyTheme uses it to post adapter
     * refreshes.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by setThemeColors and getUpDownColors, so setColor has to run before the refresh
     * paths paint with these values.
     */
    private int redColor;
    private int greenColor;
    private int neutralColor;
    private int grayColor;
    private int depthColor1;
    private int depthColor2;
    private int depthColor3;
    private int depthColor4;
    private int grayTextColor;
    private int selectedTabColor;
    private int headerBackgroundColor;
    private int labelColor;
    private int valueColor;
    private int arrowResUp_red;
    private int arrowResDown_red;
    private int arrowResUp_green;
    private int arrowResDown_green;
    private int headerColor;
    private int headerTextColor;
    private int expandedArrowRes;
    private int collapsedArrowRes;

    /**
     * Index of the visible tab. The tab and panel click listeners change it, and theme changes and
     * stock requests pass it back to selectTab.
     */
    private int selectedTab;
    private final int tabCount;
    private final int secondTabIndex;

    /**
     * Transactions are kept oldest first by transaction number. Streaming updates append newer
     * records at the end and paged loads insert older ones at the front, so element 0 is the
     * cursor for loading more. The adapter is handed this same list.
     */
    private List<TransRecord> transactions;
    /**
     * Field ids for non-US realtime subscriptions. initQuoteView sets it to a list over
     * quoteFieldIds, and removeRequest unsubscribes with it.
     */
    public List<String> fieldIds;
    private String[] headerLabels;
    private String[] premiumLabels;
    private String[] futureLabels;
    /**
     * Field ids subscribed for non-US codes; handleQuoteFields reads the ones it formats by these
     * same keys.
     */
    private static final String[] quoteFieldIds = new String[]{"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409", "86", "53", "52"};
    /**
     * US subscription ids. It adds 302, which is read as market status, and 477–479 and 494–496,
     * which updateUsQuote reads as price, change and change percent for the two sessions its flag
     * selects.
     */
    private static final String[] usQuoteFieldIds = new String[]{"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302", "477", "494", "478", "495", "479", "496"};
    /**
     * Static, so the expanded or collapsed state is shared by every panel and carried into the
     * next one that bindHeader binds.
     */
    private static boolean listExpand = true;
    /**
     * Set true only in sendRequest, for a stock whose codeValidity is not 0, when regCcog
     * succeeds. While it is true, handleQuoteFields skips currency, price, change, turnover,
     * volume, high and low, so the field stream does not overwrite values from setReturnDataCCOG.
     */
    private boolean realtimeEnabled;
    public String replacedDomain;
    private String code;
    /**
     * Starts at -1 until setCode sees a stock code. CommonUtils.checkCodeValid then yields 0, 1, 2
     * or another value, which picks the visible rows, the request path, the order-book source and
     * whether transaction requests add isDelay=y.
     */
    private int codeValidity;
    private double latestPrice;
    /**
     * Starts at -1 before any data. It becomes NaN when a close arrives as null or an IPO listing
     * price is blank. applyPrevClose forwards it to the transaction adapter.
     */
    private double prevClose;

    /**
     * Stock-only extras ("88" plus the remapped "82S1") that sendRequest subscribes and
     * removeRequest removes. The list is cleared on each stock request.
     */
    private final List<String> subscribedFields;
    /**
     * Last object taken from field 88 and drawn into buySellViews; clearViews resets it to null.
     */
    private AuctionPercent bidAskData;
    /**
     * Chart type derived from the code in setCode. Most parse and refresh branches switch on it,
     * so setCode must come before data arrives.
     */
    private ChartCommand.ReqTypeOfChart chartType;
    private final View.OnClickListener tabClickListener;
    private final View.OnClickListener panelClickListener;

    /**
     * Codes in the live subscription: the code itself, plus "US" for US codes. Each sendRequest
     * rebuilds it and removeRequest reads it, so calling sendRequest first would replace the old
     * codes before they are unsubscribed.
     */
    private final List<String> requestedCodes;
    /**
     * Set as a side effect of isRealtimeRequest and its helpers to RequestCommand.contentKey or
     * contentDlKey. sendRequest uses it for header text and the snapshot URL. Some branches leave
     * the previous value in place.
     */
    private String requestType;
    /**
     * The panel's own QuoteDataListener. It is passed to the US pre-market request, so replies
     * come back through dispatchUsQuote.
     */
    private final RefreshContentLibFragment.RefreshCallback refreshCallback;

    /**
     * Order-book levels keyed 0–9 and merged field by field from updates. This map serves
     * codeValidity 0; the second serves 1 or 2.
     */
    private final Map<Integer, OrderBookLevel> bidAskStructs;
    private final Map<Integer, OrderBookLevel> secondBidAskStructs;
    /**
     * Non-null when ListedIpoCache holds data for the code. Change, change percent and previous
     * close are then computed from its listing price instead of the stream.
     */
    private TalroTiaListedIpoData listedIpoData = null;
    /**
     * Latest status from field 302 on the "US" struct. PRE shows the extended-session row and
     * triggers a pre-market request.
     */
    private UsMarketStatus usMarketStatus;

    public QuotePanel() {
        fieldIds = new ArrayList<>();
        tabCount = 0;
        secondTabIndex = 1;
        selectedTab = 0;
        subscribedFields = new ArrayList<>();
        bidAskData = null;
        transactions = new ArrayList<>();
        // Title taps select their tab directly; tapping the tab that is already visible does
        // nothing.
        tabClickListener = view -> {
            if (view.getId() == R.id.detail_title) {
                if (selectedTab != 0) {
                    selectedTab = 0;
                    selectTab(0);
                }
            } else if (view.getId() == R.id.quote_title) {
                if (selectedTab != 1) {
                    selectedTab = 1;
                    selectTab(1);
                }
            }
        };
        // Header and arrow taps toggle the static listExpand flag and the panel body's visibility
        // together, so the two stay in step.
        panelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listExpand) {
                    listExpand = false;
                    expandArrowView.setImageResource(collapsedArrowRes);
                    panelView.setVisibility(View.GONE);
                } else {
                    listExpand = true;
                    expandArrowView.setImageResource(expandedArrowRes);
                    panelView.setVisibility(View.VISIBLE);
                }
            }
        };
        codeValidity = -1;
        requestedCodes = new ArrayList<String>();
        // Default request type until isRealtimeRequest picks one.
        requestType = RequestCommand.contentKey;
        refreshCallback = new QuoteDataListener(this);
        // Starts at -1, meaning no previous close yet; setReturnDataCCOG only forwards a close
        // above 0.
        prevClose = -1;
        bidAskStructs = new HashMap<Integer, OrderBookLevel>();
        secondBidAskStructs = new HashMap<Integer, OrderBookLevel>();
        usMarketStatus = UsMarketStatus.UNKNOWN;
    }


    /**
     * Returns {text colour, arrow drawable id, arrow visibility} for a signed change string. As a
     * side effect it loads the theme's red, green and neutral colours and arrow drawables. With
     * SettingLibHelper.upDownColor 0 a rise is red and a fall green; any other setting swaps them.
     * For example, "+1.25%" strips to 1.25, so setting 0 gives red, the red up arrow and VISIBLE.
     * "0.00%" gives neutral, the red down arrow and INVISIBLE.
     */
    private int[] getUpDownColors(String inputColorString, boolean btClassic2) {
        int[] colors = new int[3];
        if (this.classicTheme != btClassic2) {
            this.classicTheme = btClassic2;
        }
        if (btClassic2) {
            greenColor = Color.rgb(0, 161, 75);
            redColor = Color.rgb(237, 28, 36);
            neutralColor = Color.rgb(0, 0, 0);
            arrowResUp_red = R.drawable.com_talrotia_classic_up_red;
            arrowResDown_red = R.drawable.com_talrotia_classic_down_red;
            arrowResUp_green = R.drawable.com_talrotia_classic_up_green;
            arrowResDown_green = R.drawable.com_talrotia_classic_down_green;
        } else {
            greenColor = Color.rgb(28, 170, 61);
            redColor = Color.rgb(255, 61, 1);
            neutralColor = Color.rgb(202, 202, 202);
            arrowResUp_red = R.drawable.com_talrotia_dark_up_red;
            arrowResDown_red = R.drawable.com_talrotia_dark_down_red;
            arrowResUp_green = R.drawable.com_talrotia_dark_up_green;
            arrowResDown_green = R.drawable.com_talrotia_dark_down_green;
        }
        // Empty or null input is treated like zero change: neutral colour and a hidden arrow.
        if (TextUtils.isEmpty(inputColorString)) {
            colors[0] = neutralColor;
            colors[1] = arrowResDown_red;
            colors[2] = View.INVISIBLE;
        } else {
            // Strips '+', '%', ',' and spaces before parsing; any other non-numeric text makes
            // parseDouble throw to the caller.
            double value = Double.parseDouble(inputColorString.toString().replaceAll("[+ % ,]", ""));
            if (SettingLibHelper.upDownColor == 0) {
                if (value > 0) {
                    colors[0] = redColor;
                    colors[1] = arrowResUp_red;
                    colors[2] = View.VISIBLE;
                } else if (value < 0) {
                    colors[0] = greenColor;
                    colors[1] = arrowResDown_green;
                    colors[2] = View.VISIBLE;
                } else {
                    colors[0] = neutralColor;
                    colors[1] = arrowResDown_red;
                    colors[2] = View.INVISIBLE;
                }
            } else if (value > 0) {
                colors[0] = greenColor;
                colors[1] = arrowResUp_green;
                colors[2] = View.VISIBLE;
            } else if (value < 0) {
                colors[0] = redColor;
                colors[1] = arrowResDown_red;
                colors[2] = View.VISIBLE;
            } else {
                colors[0] = neutralColor;
                colors[1] = arrowResDown_red;
                colors[2] = View.INVISIBLE;
            }
        }
        return colors;
    }

    /**
     * Returns value unless it is null or empty, then fallback, then "". For example, ("",
     * "12.300") gives "12.300" and ("", null) gives "".
     */
    private static String firstNonEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? (fallback == null ? "" : fallback) : value;
    }

    /**
     * quoteAdapter exists only after bindTabs, so closes that arrive earlier are kept in prevClose
     * but not forwarded.
     */
    private void applyPrevClose() {
        if (quoteAdapter != null) {
            quoteAdapter.setPrvClose(prevClose);
        }
    }

    /**
     * Returns true when the HK quote type is SS and leaves requestType unchanged. Otherwise it
     * resets requestType to contentKey and returns false.
     */
    private boolean useHkRealtime() {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            return true;
        }
        requestType = RequestCommand.contentKey;
        return false;
    }

    /**
     * US codes stream only with the SS quote type. A DL type selects the delayed key; any other
     * type selects the normal key.
     */
    private boolean useUsRealtime() {
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            return true;
        }
        if (ConfigurationUtils.isUSQuoteTypeDL()) {
            requestType = RequestCommand.contentDlKey;
            return false;
        }
        requestType = RequestCommand.contentKey;
        return false;
    }

    /**
     * Repaints the extended-session row from the cached usPriceText and usChangeText when the map
     * has the matching keys, not from the map's own values. refreshUsValues calls it with isPre
     * true.
     */
    private void updateUsPrePost(Map<String, Object> fields, boolean isPre) {
        String priceField = isPre ? "477" : "494";
        if (fields.containsKey(priceField)) {
            usNominalView.setText(usPriceText);
        }
        String chgField = isPre ? "478" : "495";
        if (fields.containsKey("478")) {
            usChgValueView.setText(fields.get(chgField) == null ? "" : CommonUtils.formatUsQuoteChg(fields.get("478")));
        }
        String chgPerField = isPre ? "479" : "496";
        if (fields.containsKey(chgPerField)) {
            int[] colors = getUpDownColors(usChangeText, classicTheme);
            usNominalView.setTextColor(colors[0]);
            usPrePostArrowView.setBackgroundResource(colors[1]);
            usPrePostArrowView.setVisibility(colors[2]);
            usChgPerValueView.setText(usChangeText);
        }
    }

    /**
     * Parses one extended-session block: isPre picks keys 477/478/479, otherwise 494/495/496. It
     * writes the row directly and caches usPriceText and usChangeText for updateUsPrePost and
     * setColor.
     */
    private void updateUsQuote(Map<String, Object> fields, boolean isPre) {
        String priceField = isPre ? "477" : "494";
        if (fields.containsKey(priceField)) {
            usPriceText = CommonUtils.formatUsQuotePrice(fields.get(priceField));
            // For stocks and codeValidity 0, an empty price falls back to the regular close text
            // so the row is not left blank.
            String display = (chartType == ChartCommand.ReqTypeOfChart.Stock || codeValidity == 0) ? firstNonEmpty(usPriceText, closeValueView.getText().toString()) : usPriceText;
            usNominalView.setText(display);
        }
        String chgField = isPre ? "478" : "495";
        if (fields.containsKey(chgField)) {
            String value;
            // Index changes are formatted to 2 places and get a '+' prefix when they parse above
            // zero. Other types use the US change formatter output as it is.
            if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                value = StringUtil.formateChg(fields.get(chgField), 2, false);
                if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
                    value = "+" + value;
                }
            } else {
                value = CommonUtils.formatUsQuoteChg(fields.get(chgField));
            }
            usChgValueView.setText(value);
        }
        String chgPerField = isPre ? "479" : "496";
        if (fields.containsKey(chgPerField)) {
            // Colour and arrow follow the sign of this change percent, in the theme last passed to
            // getUpDownColors.
            usChangeText = StringUtil.formatChgPer(fields.get(chgPerField), 2, true, false);
            int[] colors = getUpDownColors(usChangeText, classicTheme);
            usNominalView.setTextColor(colors[0]);
            usPrePostArrowView.setBackgroundResource(colors[1]);
            usPrePostArrowView.setVisibility(colors[2]);
            usChgPerValueView.setText(usChangeText);
        }
    }

    /**
     * Relabels high, low, close, turnover and volume for realtimeEnabled. Realtime uses short
     * names with the realtime suffix. Otherwise high, low and close use full names, and turnover
     * and volume keep the short name without a suffix. It also hides the IPO remark label.
     */
    private void updateLabels() {
        currencyView.setTextColor(labelColor);
        String rtSuffix = realtimeEnabled ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : "";
        int highKey = realtimeEnabled ? R.string.com_talrotia_fid_high_short : R.string.com_talrotia_fid_high;
        highView.setText(CommonUtils.getString(highKey) + rtSuffix);
        int lowKey = realtimeEnabled ? R.string.com_talrotia_fid_low_short : R.string.com_talrotia_fid_low;
        lowView.setText(CommonUtils.getString(lowKey) + rtSuffix);
        highView.setTextColor(labelColor);
        lowView.setTextColor(labelColor);
        if (ipoRemarkView != null) {
            ipoRemarkView.hideIpoRemark(realtimeEnabled);
        }
        int closeKey = realtimeEnabled ? R.string.com_talrotia_fid_close_short : R.string.com_talrotia_fid_close;
        closeView.setText(CommonUtils.getString(closeKey) + rtSuffix);
        if (ipoRemarkLabel != null) {
            ipoRemarkLabel.setVisibility(View.GONE);
        }
        turnoverView.setText(CommonUtils.getString(R.string.com_talrotia_fid_turnover_short) + (realtimeEnabled ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : ""));
        turnoverView.setTextColor(labelColor);
        volumeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume_short) + (realtimeEnabled ? CommonUtils.getString(R.string.com_talrotia_fid_rt_suffix_short) : ""));
        volumeView.setTextColor(labelColor);
    }

    /**
     * Only valueColor, the four depth colours, grayTextColor and headerBackgroundColor differ
     * between the two themes. Header, label, tab and gray colours and the arrow drawables are the
     * same in both branches.
     */
    private void setThemeColors(boolean isClassic) {
        if (isClassic) {
            this.headerColor = Color.rgb(247, 144, 30);
            this.headerTextColor = Color.rgb(255, 255, 255);
            this.labelColor = Color.rgb(137, 145, 152);
            this.valueColor = Color.rgb(0, 0, 0);
            this.expandedArrowRes = R.drawable.com_talrotia_icon_submenu_arrow_up;
            this.collapsedArrowRes = R.drawable.com_talrotia_icon_submenu_arrow;
            this.depthColor4 = Color.rgb(255, 102, 51);
            this.depthColor2 = Color.rgb(204, 51, 0);
            this.depthColor1 = Color.rgb(0, 102, 204);
            this.depthColor3 = Color.rgb(51, 102, 153);
            this.grayTextColor = Color.rgb(85, 85, 85);
            this.selectedTabColor = Color.rgb(247, 144, 30);
            this.headerBackgroundColor = Color.rgb(255, 255, 255);
            this.grayColor = Color.rgb(137, 145, 152);
        } else {
            this.headerColor = Color.rgb(247, 144, 30);
            this.headerTextColor = Color.rgb(255, 255, 255);
            this.labelColor = Color.rgb(137, 145, 152);
            this.valueColor = Color.rgb(255, 255, 255);
            this.expandedArrowRes = R.drawable.com_talrotia_icon_submenu_arrow_up;
            this.collapsedArrowRes = R.drawable.com_talrotia_icon_submenu_arrow;
            this.depthColor4 = Color.rgb(179, 45, 33);
            this.depthColor2 = Color.rgb(227, 47, 54);
            this.depthColor1 = Color.rgb(84, 136, 206);
            this.depthColor3 = Color.rgb(60, 91, 133);
            this.grayTextColor = Color.rgb(137, 145, 152);
            this.selectedTabColor = Color.rgb(247, 144, 30);
            this.headerBackgroundColor = Color.rgb(16, 19, 24);
            this.grayColor = Color.rgb(137, 145, 152);
        }
    }

    /**
     * Binds the collapsible header. panelView must already be found, because the saved listExpand
     * state is applied to it here. Header and arrow share panelClickListener.
     */
    private void bindHeader(View parent) {
        this.headerView = parent.findViewById(R.id.layout_quote_panel_header);
        this.headerTitleView = (TextView) parent.findViewById(R.id.tv_title);
        this.expandArrowView = (ImageView) parent.findViewById(R.id.title_img);
        CommonUtils.reSizeView(this.expandArrowView, 12, 7);
        if (!listExpand) {
            this.expandArrowView.setImageResource(this.collapsedArrowRes);
            this.panelView.setVisibility(View.GONE);
        } else {
            this.expandArrowView.setImageResource(this.expandedArrowRes);
            this.panelView.setVisibility(View.VISIBLE);
        }
        this.headerView.setOnClickListener(panelClickListener);
        this.expandArrowView.setOnClickListener(panelClickListener);
    }

    /**
     * Looks up every value and label view inside the panel body and builds the groups used by
     * setColor, clearViews and updateCodeLabels. Later paint methods assume these lookups
     * succeeded.
     */
    private void bindViews(View parent) {
        currencyView = (TextView) parent.findViewById(R.id.tv_currency);
        arrowView = (ImageView) parent.findViewById(R.id.iv_arrow);
        nominalView = (TextView) parent.findViewById(R.id.tv_nominal);
        usPrePostLayout = parent.findViewById(R.id.layout_us_pre_post);
        usPrePostStatusView = (TextView) parent.findViewById(R.id.tv_us_pre_post_status);
        usPrePostArrowView = (ImageView) parent.findViewById(R.id.iv_us_pre_post_arrow);
        usNominalView = (TextView) parent.findViewById(R.id.tv_us_pre_post_nominal);
        usChgView = (TextView) parent.findViewById(R.id.tv_us_pre_post_chg);
        usChgPerView = (TextView) parent.findViewById(R.id.tv_us_pre_post_chg_per);
        usChgValueView = (TextView) parent.findViewById(R.id.value_us_pre_post_chg);
        usChgPerValueView = (TextView) parent.findViewById(R.id.value_us_pre_post_chg_per);
        chgView = (TextView) parent.findViewById(R.id.tv_chg);
        chgPerView = (TextView) parent.findViewById(R.id.tv_chg_per);
        highView = (TextView) parent.findViewById(R.id.tv_high);
        lowView = (TextView) parent.findViewById(R.id.tv_low);
        openView = (TextView) parent.findViewById(R.id.tv_open);
        closeView = (TextView) parent.findViewById(R.id.tv_close);
        turnoverView = (TextView) parent.findViewById(R.id.tv_turnover);
        volumeView = (TextView) parent.findViewById(R.id.tv_volume);
        transView = (TextView) parent.findViewById(R.id.tv_trans);
        ipoRemarkLabel = (TextView) parent.findViewById(R.id.tv_remark_ipo);
        chgValueView = (TextView) parent.findViewById(R.id.value_chg);
        chgPerValueView = (TextView) parent.findViewById(R.id.value_chg_per);
        highValueView = (TextView) parent.findViewById(R.id.value_high);
        lowValueView = (TextView) parent.findViewById(R.id.value_low);
        openValueView = (TextView) parent.findViewById(R.id.value_open);
        closeValueView = (TextView) parent.findViewById(R.id.value_close);
        turnoverValueView = (TextView) parent.findViewById(R.id.value_turnover);
        volumeValueView = (TextView) parent.findViewById(R.id.value_volume);
        transValueView = (TextView) parent.findViewById(R.id.value_trans);
        turnoverLayout = parent.findViewById(R.id.layout_turnover);
        transLayout = parent.findViewById(R.id.layout_trans);
        // Order matters: labelViews and turnoverValueViews pair up as turnover, volume, trades.
        turnoverValueViews = new TextView[]{turnoverValueView, volumeValueView, transValueView};
        labelViews = new TextView[]{turnoverView, volumeView, transView};
        changeTextViews = new TextView[]{usChgView, usChgPerView, chgView, chgPerView, closeView, openView, usPrePostStatusView, currencyView};
        usValueViews = new TextView[]{usChgValueView, usChgPerValueView, chgValueView, chgPerValueView, closeValueView, openValueView};
    }

    /**
     * Builds the tab area: list, adapter, load-more footer, update row, buy/sell bar and tab
     * listeners. A null root returns early and leaves those fields null.
     */
    private void bindTabs(View parent) {
        if (parent == null) {
            return;
        }
        this.titleLayout = parent.findViewById(R.id.title_ly);
        tabPanels = new View[]{parent.findViewById(R.id.detail_ly), parent.findViewById(R.id.quote_ly)};
        this.timeHeaderViews = new TextView[]{
                (TextView) parent.findViewById(R.id.time_header),
                (TextView) parent.findViewById(R.id.price_header),
                (TextView) parent.findViewById(R.id.volume_header)};
        this.detailListView = (LibMyListViewItemNoMove) parent.findViewById(R.id.detail_listview);
        // The adapter receives prevClose through applyPrevClose and its rows through setList.
        quoteAdapter = new LastTransAdapter(CommonUtils.currentActivity, 11);
        this.detailListView.setAdapter(quoteAdapter);
        initLoadMore();
        updateLayout = parent.findViewById(R.id.layout_update);
        updateTimeView = (TextView) parent.findViewById(R.id.tv_update_time);
        tradeStatusView = (TextView) parent.findViewById(R.id.tv_trade_status);
        updateTitleView = (TextView) parent.findViewById(R.id.tv_update_title);
        updownLayout = (LinearLayout) parent.findViewById(R.id.updown_ly);
        buySellViews = new LibTransTextView[]{
                (LibTransTextView) parent.findViewById(R.id.whole1),
                (LibTransTextView) parent.findViewById(R.id.whole2),
                (LibTransTextView) parent.findViewById(R.id.whole3),
                (LibTransTextView) parent.findViewById(R.id.whole4)};
        tabTitleViews = new TextView[]{
                (TextView) parent.findViewById(R.id.detail_title),
                (TextView) parent.findViewById(R.id.quote_title)};
        for (TextView textView : tabTitleViews) {
            textView.setOnClickListener(tabClickListener);
        }
        for (int i = 0; i < tabPanels.length; i++) {
            // the quote tab reacts on its content layout, the other tabs on the panel itself
            View clickTarget = tabPanels[i] == parent.findViewById(R.id.quote_ly) ? parent.findViewById(R.id.layout_content) : tabPanels[i];
            final int index = i;
            // A tap on a tab body advances one tab and wraps to 0 from the last. With two panels,
            // tapping the detail panel moves selectedTab from 0 to 1, and tapping the quote
            // content returns it to 0.
            clickTarget.setOnClickListener(view -> {
                if (index < tabPanels.length - 1) {
                    selectedTab++;
                } else {
                    selectedTab = 0;
                }
                selectTab(selectedTab);
            });
        }
        detailListView.setOnItemClickListener((parent1, view, position, id) -> selectTab(++selectedTab));
    }

    /**
     * Decides between streaming and request mode, setting requestType along the way. US codes
     * follow useUsRealtime. For stocks, codeValidity 0 follows useHkRealtime; 1 and 2 select the
     * delayed key and return false; other values return false with requestType unchanged. Other
     * non-future codes starting "CSI." or "SZSE." get the delayed key, and the rest follow
     * useHkRealtime. Futures stream only when both the HK SS type and the future SS right hold. A
     * null code returns false.
     */
    private boolean isRealtimeRequest() {
        if (code == null) {
            return false;
        }
        if (ChartDataUtils.isUSStockIndex(code)) {
            return useUsRealtime();
        }
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            if (codeValidity == 0) {
                return useHkRealtime();
            }
            if (codeValidity == 1) {
                requestType = RequestCommand.contentDlKey;
                return false;
            }
            if (codeValidity == 2) {
                requestType = RequestCommand.contentDlKey;
            }
        } else if (chartType != ChartCommand.ReqTypeOfChart.Future) {
            if (code.startsWith("CSI.")) {
                requestType = RequestCommand.contentDlKey;
                return false;
            }
            if (code.startsWith("SZSE.")) {
                requestType = RequestCommand.contentDlKey;
                return false;
            }
            return useHkRealtime();
        } else if (ConfigurationUtils.isHkQuoteTypeSs() && ConfigurationUtils.isFutureSsRight()) {
            return true;
        } else {
            requestType = RequestCommand.contentKey;
            return false;
        }
        return false;
    }

    /**
     * Toggles taps on the quote tab's content layout, whose listener advances tabs. sendRequest
     * disables it when the tab strip is hidden.
     */
    private void setContentClickable(boolean clickable) {
        View contentLayout = tabPanels[1].findViewById(R.id.layout_content);
        if (contentLayout != null) {
            contentLayout.setClickable(clickable);
        }
    }

    /**
     * Parses one struct for the current code and ignores structs for any other code. Formatted
     * text is cached in fields, and display-ready values go into result, which refreshViews paints
     * after all structs are handled. High and low are also written straight to their views. While
     * realtimeEnabled is true, the first block of fields is skipped.
     */
    private void handleQuoteFields(String senderCode, Map<String, Object> fields, Map<String, Object> result) {
        if (senderCode.equals(code)) {
            if (fields.containsKey("86")) {
                String iepNp = (String) fields.get("86");
            }
            boolean needCalculateHL = false;
            if (!realtimeEnabled) {
                if (fields.containsKey("85")) {
                    currencyText = CommonUtils.getCurrencyFromMap(fields, "85");
                    result.put("85", currencyText);
                }
                if (fields.containsKey("34")) {
                    priceText = formatPrice(fields.get("34"), chartType);
                    // For stocks and codeValidity 0, a blank price falls back to the close text
                    // already shown.
                    if (chartType == ChartCommand.ReqTypeOfChart.Stock || codeValidity == 0) {
                        priceText = firstNonEmpty(priceText, closeValueView.getText().toString());
                    }
                    result.put("34", priceText);
                    // listed IPOs show change against the listing price
                    if (!TextUtils.isEmpty(priceText) && listedIpoData != null) {
                        String price = listedIpoData.getListPrice();
                        if (!TextUtils.isEmpty(price)) {
                            // Change against the listing price. A parse failure leaves change
                            // null, and a null change leaves changePer null, so neither key is
                            // put. For example, price 10.500 and list price 10.000 give change 0.5
                            // and changePer 5.0.
                            Double change = null;
                            try {
                                change = StringUtil.parseDouble(priceText) - StringUtil.parseDouble(price);
                            } catch (Exception e) {
                            }
                            Double changePer = null;
                            try {
                                if (change == null) {
                                    throw new Exception("Failed to calculate change");
                                }
                                changePer = (change / StringUtil.parseDouble(price)) * 100;
                            } catch (Exception e) {
                            }
                            // NaN results are not put, so the views keep their previous change
                            // text.
                            if (change != null && !Double.isNaN(change.doubleValue())) {
                                result.put("40", StringUtil.formateChg(change, 3, true));
                            }
                            if (changePer != null && !Double.isNaN(changePer.doubleValue())) {
                                changePercent = StringUtil.formatChgPer(changePer, 2, true, false);
                                result.put("36", changePercent);
                            }
                        }
                    }
                }
                // With listing data present, the stream's own change percent and change are
                // ignored, keeping the listing-based values computed above.
                if (fields.containsKey("36")) {
                    if (listedIpoData == null) {
                        changePercent = StringUtil.formatChgPer(fields.get("36"), 2, true, false);
                        result.put("36", changePercent);
                    }
                }
                if (fields.containsKey("40")) {
                    if (listedIpoData == null) {
                        // Futures use formatPrice's code-prefix precision, indexes 2 places,
                        // everything else 3. A result that parses above zero gets a '+' prefix.
                        String formatted = chartType == ChartCommand.ReqTypeOfChart.Future ? formatPrice(fields.get("40"), chartType) : ChartCommand.ReqTypeOfChart.Index == chartType ? StringUtil.formateChg(fields.get("40"), 2, false) : StringUtil.formateChg(fields.get("40"), 3, false);
                        result.put("40", !TextUtils.isEmpty(formatted) && Double.parseDouble(formatted) > 0 ? "+" + formatted : formatted);
                    }
                }
                if (fields.containsKey("37")) {
                    // Turnover is only cached here; refreshViews reads turnoverText for stocks.
                    // The value must be a Long or the cast throws.
                    turnoverText = StringUtil.formatToKBM((Long) fields.get("37"), 2);
                }
                if (fields.containsKey("38")) {
                    if (chartType.equals(ChartCommand.ReqTypeOfChart.Future)) {
                        volumeText = StringUtil.formatRoundNumber(fields.get("38"), 0);
                    } else {
                        volumeText = StringUtil.formatToKBM((Long) fields.get("38"), 2);
                    }
                }
                // High and low go to their views at once as well as to the cache. needCalculateHL
                // makes the refresh recompute their labels and colours.
                if (fields.containsKey("41")) {
                    highPrice = formatPrice(fields.get("41"), chartType);
                    highValueView.setText(highPrice);
                    needCalculateHL = true;
                }
                if (fields.containsKey("42")) {
                    lowPrice = formatPrice(fields.get("42"), chartType);
                    lowValueView.setText(lowPrice);
                    needCalculateHL = true;
                }
            }
            // Listing data overrides the stream's previous close. A blank listing price gives NaN,
            // and only a parsed price is put for display.
            if (listedIpoData != null) {
                String listPrice = listedIpoData.getListPrice();
                if (TextUtils.isEmpty(listPrice)) {
                    prevClose = Double.NaN;
                } else {
                    prevClose = StringUtil.parseDouble(listPrice);
                    result.put("49", formatPrice(prevClose, chartType));
                }
                applyPrevClose();
            } else if (fields.containsKey("49")) {
                // A null close becomes NaN for the adapter but is still put through formatPrice,
                // which returns "" for null.
                prevClose = fields.get("49") != null ? StringUtil.parseDouble(fields.get("49").toString()) : Double.NaN;
                applyPrevClose();
                result.put("49", formatPrice(fields.get("49"), chartType));
            }
            // A null value is put as "" so that refreshViews has a string to call toString on.
            if (fields.containsKey("409")) {
                if (fields.get("409") == null) {
                    result.put("409", "");
                } else {
                    result.put("409", fields.get("409").toString());
                }
            }
            if (fields.containsKey("39")) {
                transText = StringUtil.formatRoundNumber(fields.get("39"), 0);
            }
            if (fields.containsKey("9")) {
                firstDetailText = formatPrice(fields.get("9"), chartType);
                needCalculateHL = true;
            }
            if (fields.containsKey("10")) {
                secondDetailText = formatPrice(fields.get("10"), chartType);
                needCalculateHL = true;
            }
            if (fields.containsKey("11")) {
                highTag = CommonUtils.getStringFromMap(fields, "11");
                needCalculateHL = true;
            }
            if (fields.containsKey("12")) {
                lowTag = CommonUtils.getStringFromMap(fields, "12");
                needCalculateHL = true;
            }
            if (fields.containsKey("54")) {
                result.put("54", formatPrice(fields.get("54"), chartType));
            }
            // Marker key that refreshQuoteValues and refreshUsValues read to redo the high/low
            // labels.
            if (needCalculateHL) {
                result.put("isNeedCalculate", Boolean.TRUE);
            }
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                // Only stock codes carry trades and order book here. A TransQueue under "82S1" is
                // merged into transactions, and an exception during the merge is swallowed. The
                // key is put whenever present, so refreshViews resets the adapter list.
                if (fields.containsKey("82S1")) {
                    if (fields.get("82S1") != null && fields.get("82S1") instanceof TransQueue) {
                        TransQueue tq = (TransQueue) fields.get("82S1");
                        if (tq != null) {
                            try {
                                if (tq.getTransQueueStruct() != null) {
                                    Vector<TransRecord> incomingRecords = tq.getTransQueueStruct();
                                    if (incomingRecords != null) {
                                        TransRecord lastTransaction = null;
                                        if (transactions != null && transactions.size() > 0) {
                                            lastTransaction = transactions.get(transactions.size() - 1);
                                        }
                                        // Overlap test: the last shown trade number is at least
                                        // the first incoming one. For example, if the list ends at
                                        // 105 and the batch holds 103..108, the loop below
                                        // collects 108, 107, 106 and stops at 105.
                                        if (lastTransaction != null && StringUtil.parseToInt(lastTransaction.getTransNo())
                                                >= StringUtil.parseToInt(incomingRecords.get(0).getTransNo())) {
                                            // append only records newer than the last one already shown
                                            List<TransRecord> filtered = new ArrayList<>();
                                            int i = incomingRecords.size() - 1;
                                            while (i >= 0 && StringUtil.parseToInt(incomingRecords.get(i).getTransNo()) > StringUtil.parseToInt(lastTransaction.getTransNo())) {
                                                filtered.add(incomingRecords.get(i));
                                                i--;
                                            }
                                            // The scan ran newest first, so adding in reverse
                                            // keeps the list ascending: 106, 107, 108.
                                            int j = filtered.size() - 1;
                                            while (j >= 0) {
                                                transactions.add(filtered.get(j));
                                                j--;
                                            }
                                        } else {
                                            transactions.addAll(incomingRecords);
                                            // Without overlap the batch is appended as it is. The
                                            // load-more footer shows if the list is empty or its
                                            // first trade number is above 1.
                                            detailListView.setFooterViewVisibility(transactions == null || transactions.size() <= 0 || StringUtil.parseToInt(transactions.get(0).getTransNo()) > 1);
                                        }
                                        // The newest record is flagged only after a merge onto an
                                        // existing list, so the first batch is not flagged.
                                        if (lastTransaction != null) {
                                            if (transactions != null && transactions.size() > 0) {
                                                transactions.get(transactions.size() - 1).setLasted(true);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e4) {
                            }
                        }
                    }
                    result.put("82S1", transactions);
                }
                if (fields.containsKey("88")) {
                    bidAskData = (AuctionPercent) fields.get("88");
                    result.put("88", bidAskData);
                }
                // For codeValidity 0 the order book arrives under BidAskUtil.getBidAsk(). Levels
                // 0–9 present in the update are merged into bidAskStructs, and an empty marker is
                // put.
                if (codeValidity == 0 && fields.containsKey(BidAskUtil.getBidAsk()) && fields.get(BidAskUtil.getBidAsk()) != null && (fields.get(BidAskUtil.getBidAsk()) instanceof OrderBookMap)) {
                    OrderBookMap newBidAskStruct = (OrderBookMap) fields.get(BidAskUtil.getBidAsk());
                    for (int i2 = 0; i2 < 10; i2++) {
                        if (newBidAskStruct.containKey(i2)) {
                            mergeBidAsk(i2, newBidAskStruct.getStruct(i2), bidAskStructs);
                        }
                    }
                    result.put(BidAskUtil.getBidAsk(), "");
                }
                // For codeValidity 1 and 2 the order book arrives under "318" and is merged into
                // secondBidAskStructs instead.
                if ((codeValidity == 1 || codeValidity == 2) && fields.containsKey("318") && fields.get("318") != null && (fields.get("318") instanceof OrderBookMap)) {
                    OrderBookMap newBidAskStruct2 = (OrderBookMap) fields.get("318");
                    for (int i3 = 0; i3 < 10; i3++) {
                        if (newBidAskStruct2.containKey(i3)) {
                            mergeBidAsk(i3, newBidAskStruct2.getStruct(i3), secondBidAskStructs);
                        }
                    }
                    result.put("318", "");
                }
            }
        }
    }

    /**
     * Handles US structs and, unlike handleQuoteFields, writes views directly; this is why
     * QuoteDataListener posts its call to the main looper. A struct coded "US" carries market
     * status, and structs for the current code carry the quote.
     */
    private void handleUsQuoteFields(String senderCode, Map<String, Object> fields) {
        // An unknown or unparsable status key falls back to UNKNOWN. The text update is posted to
        // tradeStatusView: in PRE the extended row is shown, otherwise hidden.
        if ("US".equals(senderCode) && fields.containsKey("302")) {
            try {
                usMarketStatus = UsMarketStatus.fromKey((String) fields.get("302"));
            } catch (Exception e) {
                usMarketStatus = UsMarketStatus.UNKNOWN;
            }
            if (tradeStatusView != null) {
                tradeStatusView.post(() -> {
                    String statusText = CommonUtils.getString(usMarketStatus.getStringRes());
                    if (usMarketStatus == UsMarketStatus.PRE) {
                        usPrePostStatusView.setText(statusText);
                        usPrePostLayout.setVisibility(View.VISIBLE);
                    } else {
                        usPrePostLayout.setVisibility(View.GONE);
                    }
                    tradeStatusView.setText(statusText);
                });
                // Each PRE status that arrives sends another pre-market request for the current
                // code, answered through refreshCallback. Nothing is sent when tradeStatusView is
                // null.
                switch (usMarketStatus) {
                    case PRE:
                        DataRequests.requestQuoteUsStockPreMarket(refreshCallback, code);
                        break;
                    default:
                        break;
                }
            }
        }
        if (senderCode.equals(code)) {
            if (fields.containsKey("85")) {
                currencyView.setText(CommonUtils.getCurrencyFromMap(fields, "85"));
            }
            if (fields.containsKey("49")) {
                closeValueView.setText(CommonUtils.formatUsQuotePrice(fields.get("49")));
            }
            if (fields.containsKey("34")) {
                priceText = CommonUtils.formatUsQuotePrice(fields.get("34"));
                if (chartType == ChartCommand.ReqTypeOfChart.Stock || codeValidity == 0) {
                    nominalView.setText(firstNonEmpty(priceText, closeValueView.getText().toString()));
                } else {
                    nominalView.setText(priceText);
                }
                // When the price is blank but a close is shown, the close is cleared too.
                if (TextUtils.isEmpty(priceText) && !TextUtils.isEmpty(closeValueView.getText())) {
                    closeValueView.setText("");
                }
            }
            if (fields.containsKey("36")) {
                changePercent = StringUtil.formatChgPer(fields.get("36"), 2, true, false);
                int[] colors = getUpDownColors(changePercent, classicTheme);
                nominalView.setTextColor(colors[0]);
                arrowView.setBackgroundResource(colors[1]);
                arrowView.setVisibility(colors[2]);
                chgPerValueView.setText(changePercent);
            }
            if (fields.containsKey("38")) {
                volumeText = StringUtil.formatToKBMVolume((Long) fields.get("38"), 2);
            }
            if (fields.containsKey("40")) {
                String chg;
                if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                    chg = StringUtil.formateChg(fields.get("40"), 2, false);
                    if (!TextUtils.isEmpty(chg) && Double.parseDouble(chg) > 0) {
                        chg = "+" + chg;
                    }
                } else {
                    chg = CommonUtils.formatUsQuoteChg(fields.get("40"));
                }
                chgValueView.setText(chg);
            }
            boolean needCalculateHL = false;
            if (fields.containsKey("9")) {
                firstDetailText = CommonUtils.formatUsPrice(fields.get("9"));
                needCalculateHL = true;
            }
            if (fields.containsKey("10")) {
                secondDetailText = CommonUtils.formatUsPrice(fields.get("10"));
                needCalculateHL = true;
            }
            if (fields.containsKey("11")) {
                highTag = CommonUtils.getStringFromMap(fields, "11");
                needCalculateHL = true;
            }
            if (fields.containsKey("12")) {
                lowTag = CommonUtils.getStringFromMap(fields, "12");
                needCalculateHL = true;
            }
            if (fields.containsKey("41")) {
                highPrice = CommonUtils.formatUsQuotePrice(fields.get("41"));
                highValueView.setText(highPrice);
                needCalculateHL = true;
            }
            if (fields.containsKey("42")) {
                lowPrice = CommonUtils.formatUsQuotePrice(fields.get("42"));
                lowValueView.setText(lowPrice);
                needCalculateHL = true;
            }
            if (fields.containsKey("54")) {
                openValueView.setText(CommonUtils.formatUsQuotePrice(fields.get("54")));
            }
            // In PRE the same map is also read for the pre-market keys 477–479.
            if (usMarketStatus != null && usMarketStatus == UsMarketStatus.PRE) {
                updateUsQuote(fields, true);
            }
            // Labels and colours for high and low are recomputed only when one of fields 9–12, 41
            // or 42 arrived. A blank high or low resets its label to the plain name and theme
            // colours.
            if (needCalculateHL) {
                if (!TextUtils.isEmpty(highPrice)) {
                    CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, highValueView, highPrice, highTag, firstDetailText, labelColor, valueColor);
                } else {
                    highValueView.setTextColor(valueColor);
                    highView.setTextColor(labelColor);
                    highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, lowValueView, lowPrice, lowTag, secondDetailText, labelColor, valueColor);
                } else {
                    lowValueView.setTextColor(valueColor);
                    lowView.setTextColor(labelColor);
                    lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
                }
            }
            // Stocks show cached turnover, volume and trades, which may come from an earlier
            // update. Indexes reuse the turnover and volume slots for the field 9 and 10 texts.
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                turnoverValueView.setTextColor(valueColor);
                turnoverView.setTextColor(labelColor);
                turnoverValueView.setText(turnoverText);
                volumeValueView.setText(volumeText);
                transValueView.setText(transText);
            } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                turnoverValueView.setTextColor(valueColor);
                turnoverView.setTextColor(labelColor);
                turnoverValueView.setText(firstDetailText);
                volumeValueView.setText(secondDetailText);
            }
        }
    }

    /**
     * Paints the result map built by handleQuoteFields; US codes take refreshUsValues only. With
     * realtimeEnabled, currency and the main quote values are left to setReturnDataCCOG, and stock
     * turnover and volume are not repainted.
     */
    private void refreshViews(Map<String, Object> fields) {
        if (ChartDataUtils.isUSStockIndex(code)) {
            refreshUsValues(fields);
            return;
        }
        if (!realtimeEnabled) {
            if (fields.containsKey("85")) {
                currencyView.setText(currencyText);
            }
            refreshQuoteValues(fields);
        }
        // Open is painted from the result value, which formatPrice has already formatted.
        if (fields.containsKey("54")) {
            openValueView.setText(fields.get("54") == null ? "" : fields.get("54").toString());
        }
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            if (!realtimeEnabled) {
                turnoverValueView.setText(turnoverText);
                volumeValueView.setText(volumeText);
            }
            transValueView.setText(transText);
            if (ipoRemarkView != null) {
                ipoRemarkView.displayIpoRemark();
            }
            // Listed IPOs relabel close and show the IPO remark label. Indexes and other types
            // restore the plain close label and hide the remark.
            if (listedIpoData != null) {
                if (closeView != null) {
                    closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close_ipo));
                }
                if (ipoRemarkLabel != null) {
                    ipoRemarkLabel.setVisibility(View.VISIBLE);
                }
            }
        } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
            if (ipoRemarkView != null) {
                ipoRemarkView.hideIpoRemark();
            }
            if (closeView != null) {
                closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            }
            if (ipoRemarkLabel != null) {
                ipoRemarkLabel.setVisibility(View.GONE);
            }
            turnoverValueView.setTextColor(valueColor);
            turnoverView.setTextColor(labelColor);
            turnoverValueView.setText(firstDetailText);
            volumeValueView.setText(secondDetailText);
        } else {
            if (ipoRemarkView != null) {
                ipoRemarkView.hideIpoRemark();
            }
            if (closeView != null) {
                closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            }
            if (ipoRemarkLabel != null) {
                ipoRemarkLabel.setVisibility(View.GONE);
            }
            turnoverValueView.setTextColor(valueColor);
            turnoverView.setTextColor(labelColor);
            volumeValueView.setText(volumeText);
            transValueView.setText(transText);
        }
        // handleQuoteFields puts "" for a null 409, so toString always has a string to act on.
        if (fields.containsKey("409")) {
            updateFuturePremium(fields.get("409").toString());
        }
        // A new field 88 redraws the buy/sell bar, and "82S1" hands the whole transaction list to
        // the adapter.
        if (fields.containsKey("88")) {
            CommonUtils.updateBuySellBarStruct(buySellViews, bidAskData, updownLayout);
        }
        if (fields.containsKey("82S1")) {
            quoteAdapter.setList(transactions);
        }
    }

    /**
     * Paints values that are already formatted. Close, change, turnover and volume come from the
     * map; price, change percent, high and low come from cached strings. Only setReturnDataCCOG
     * puts "37" and "38" into its map. It runs with realtimeEnabled true only from
     * setReturnDataCCOG, because refreshViews skips it then.
     */
    private void refreshQuoteValues(Map<String, Object> fields) {
        if (fields.containsKey("49")) {
            closeValueView.setText(fields.get("49") == null ? "" : fields.get("49").toString());
        }
        if (fields.containsKey("34")) {
            nominalView.setText(priceText);
        }
        if (fields.containsKey("36")) {
            int[] colors = getUpDownColors(changePercent, classicTheme);
            if (colors != null) {
                nominalView.setTextColor(colors[0]);
                arrowView.setBackgroundResource(colors[1]);
                arrowView.setVisibility(colors[2]);
            }
            chgPerValueView.setText(changePercent);
        }
        if (fields.containsKey("40")) {
            chgValueView.setText(fields.get("40") != null ? fields.get("40").toString() : "");
        }
        if (fields.containsKey("37")) {
            turnoverValueView.setText(fields.get("37").toString());
        }
        if (fields.containsKey("38")) {
            volumeValueView.setText(fields.get("38").toString());
        }
        if (fields.containsKey("41")) {
            highValueView.setText(highPrice);
        }
        if (fields.containsKey("42")) {
            lowValueView.setText(lowPrice);
        }
        // In realtime mode, high and low are written as text only and label recalculation is
        // skipped. Otherwise handleHigh/handleLow pair each value with its tag and detail text.
        if (fields.containsKey("isNeedCalculate")) {
            if (realtimeEnabled) {
                if (!TextUtils.isEmpty(highPrice)) {
                    highValueView.setText(highPrice);
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    lowValueView.setText(lowPrice);
                    return;
                }
                return;
            }
            if (!TextUtils.isEmpty(highPrice)) {
                CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, highValueView, highPrice, highTag, firstDetailText, labelColor, valueColor);
            } else {
                highValueView.setTextColor(valueColor);
                highView.setTextColor(labelColor);
                highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
            }
            if (!TextUtils.isEmpty(lowPrice)) {
                CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, lowValueView, lowPrice, lowTag, secondDetailText, labelColor, valueColor);
            } else {
                lowValueView.setTextColor(valueColor);
                lowView.setTextColor(labelColor);
                lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
            }
        }
    }

    /**
     * US counterpart of refreshQuoteValues. It paints open and close with the US price formatter,
     * restores the plain close label whenever a close arrives, and reuses the extended-session row
     * when the map reports PRE status.
     */
    private void refreshUsValues(Map<String, Object> fields) {
        if (fields.containsKey("85")) {
            currencyView.setText(currencyText);
        }
        if (fields.containsKey("54")) {
            openValueView.setText(fields.get("54") == null ? "" : CommonUtils.formatUsQuotePrice(fields.get("54")).toString());
        }
        if (fields.containsKey("49")) {
            closeValueView.setText(fields.get("49") == null ? "" : CommonUtils.formatUsQuotePrice(fields.get("49")).toString());
            if (ipoRemarkView != null) {
                ipoRemarkView.hideIpoRemark();
            }
            if (closeView != null) {
                closeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_close));
            }
            if (ipoRemarkLabel != null) {
                ipoRemarkLabel.setVisibility(View.GONE);
            }
        }
        if (fields.containsKey("34")) {
            nominalView.setText(priceText);
        }
        if (fields.containsKey("36")) {
            int[] colors = getUpDownColors(changePercent, classicTheme);
            nominalView.setTextColor(colors[0]);
            arrowView.setBackgroundResource(colors[1]);
            arrowView.setVisibility(colors[2]);
            chgPerValueView.setText(changePercent);
        }
        if (fields.containsKey("40")) {
            chgValueView.setText(fields.get("40") != null ? CommonUtils.formatUsQuoteChg(fields.get("40")).toString() : "");
        }
        if (fields.containsKey("41")) {
            highValueView.setText(highPrice);
        }
        if (fields.containsKey("42")) {
            lowValueView.setText(lowPrice);
        }
        if (fields.containsKey("302") && UsMarketStatus.fromKey((String) fields.get("302")) == UsMarketStatus.PRE) {
            updateUsPrePost(fields, true);
        }
        if (fields.containsKey("isNeedCalculate")) {
            if (!TextUtils.isEmpty(highPrice)) {
                CommonUtils.handleHigh(highView, R.string.com_talrotia_fid_high, highValueView, highPrice, highTag, firstDetailText, labelColor, valueColor);
            } else {
                highValueView.setTextColor(valueColor);
                highView.setTextColor(labelColor);
                highView.setText(CommonUtils.getString(R.string.com_talrotia_fid_high));
            }
            if (!TextUtils.isEmpty(lowPrice)) {
                CommonUtils.handleLow(lowView, R.string.com_talrotia_fid_low, lowValueView, lowPrice, lowTag, secondDetailText, labelColor, valueColor);
            } else {
                lowValueView.setTextColor(valueColor);
                lowView.setTextColor(labelColor);
                lowView.setText(CommonUtils.getString(R.string.com_talrotia_fid_low));
            }
        }
        // Stocks repaint only volume here. Indexes put the field 9 and 10 texts into the turnover
        // and volume slots.
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            volumeValueView.setText(volumeText);
        } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
            turnoverValueView.setTextColor(valueColor);
            turnoverValueView.setText(firstDetailText);
            turnoverView.setTextColor(labelColor);
            volumeValueView.setText(secondDetailText);
        }
    }

    /**
     * Chooses row labels and visibility for the chart type. Stocks take headerLabels and recompute
     * codeValidity: 0 shows turnover and trades, 1 or 2 shows turnover only, other values show
     * neither. Indexes take futureLabels, whose third entry is empty, and hide trades and
     * currency. Everything else takes premiumLabels with both rows shown. initQuoteView builds the
     * label arrays, so it must run first.
     */
    private void updateCodeLabels() {
        String[] labels;
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            labels = headerLabels;
            codeValidity = CommonUtils.checkCodeValid(code);
            if (codeValidity == 0) {
                transLayout.setVisibility(View.VISIBLE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else if (codeValidity == 1 || codeValidity == 2) {
                transLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else {
                transLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.GONE);
            }
            currencyView.setVisibility(View.VISIBLE);
        } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
            labels = futureLabels;
            transLayout.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
        } else {
            labels = premiumLabels;
            transLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < labelViews.length; i++) {
            labelViews[i].setText(labels[i]);
        }
    }

    /**
     * Copies each non-null part of an incoming level onto the stored level. A level seen for the
     * first time stores the incoming object itself, or a new empty level when incoming is null, so
     * later merges mutate that object. For example, stored bid 10.0 and ask 10.1 with an incoming
     * ask of 10.2 leave bid 10.0 and ask 10.2.
     */
    private void mergeBidAsk(int index, OrderBookLevel incoming, Map<Integer, OrderBookLevel> target) {
        OrderBookLevel existing = target.get(index);
        if (existing != null) {
            if (incoming.getAskNumber() != null) {
                existing.setAskNumber(incoming.getAskNumber());
            }
            if (incoming.getBidNumber() != null) {
                existing.setBidNumber(incoming.getBidNumber());
            }
            if (incoming.getAskPrice() != null) {
                existing.setAskPrice(incoming.getAskPrice());
            }
            if (incoming.getBidPrice() != null) {
                existing.setBidPrice(incoming.getBidPrice());
            }
            if (incoming.getAskVolume() != null) {
                existing.setAskVolume(incoming.getAskVolume());
            }
            if (incoming.getBidVolume() != null) {
                existing.setBidVolume(incoming.getBidVolume());
            }
        } else {
            target.put(index, incoming == null ? new OrderBookLevel() : incoming);
        }
    }

    /**
     * For futures, repaints the turnover slot as a premium, with label and colour chosen by sign.
     * Positive: '+' prefix in English, high label, up colour. Negative: minus stripped outside
     * English, low label, down colour. Zero or empty: the neutral label in theme colours. For
     * example, "-15" in a non-English language shows "15" under the low label. Other chart types
     * return value untouched.
     */
    private String updateFuturePremium(String value) {
        if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            String formatted = formatPrice(value, chartType);
            String label = CommonUtils.getString(R.string.com_talrotia_future_water_premium);
            int lblColor = labelColor;
            int valueColor = this.valueColor;
            if (!TextUtils.isEmpty(formatted)) {
                double num = Double.parseDouble(formatted);
                if (num > 0) {
                    if ("eng".equals(SettingLibHelper.getLang())) {
                        formatted = "+" + formatted;
                    }
                    label = CommonUtils.getString(R.string.com_talrotia_future_water_high);
                    lblColor = CommonUtils.getColorByUpDown(true);
                    valueColor = CommonUtils.getColorByUpDown(true);
                } else if (num < 0) {
                    if (!"eng".equals(SettingLibHelper.getLang())) {
                        formatted = formatted.replace("-", "");
                    }
                    label = CommonUtils.getString(R.string.com_talrotia_future_water_low);
                    lblColor = CommonUtils.getColorByUpDown(false);
                    valueColor = CommonUtils.getColorByUpDown(false);
                }
            }
            turnoverView.setTextColor(lblColor);
            turnoverValueView.setTextColor(valueColor);
            turnoverView.setText(label);
            turnoverValueView.setText(formatted);
            return formatted;
        }
        return value;
    }

    // Accessors needed by inner classes
    static List getTransactions(final QuotePanel quotePanel) { return quotePanel.transactions; }

    /**
     * Returns the header expand arrow (expandArrowView), not arrowView.
     */
    static ImageView getArrowView(final QuotePanel quotePanel) { return quotePanel.expandArrowView; }

    static String getCode(final QuotePanel quotePanel) { return quotePanel.code; }

    static LibMyListViewItemNoMove getDetailListView(final QuotePanel quotePanel) { return quotePanel.detailListView; }

    static LastTransAdapter getQuoteAdapter(final QuotePanel quotePanel) { return quotePanel.quoteAdapter; }

    static View getPanelView(final QuotePanel quotePanel) { return quotePanel.panelView; }

    static int getCollapsedArrowRes(final QuotePanel quotePanel) { return quotePanel.collapsedArrowRes; }

    static int getExpandedArrowRes(final QuotePanel quotePanel) { return quotePanel.expandedArrowRes; }

    static TextView getUpdateTimeView(final QuotePanel quotePanel) { return quotePanel.updateTimeView; }

    /**
     * Used by requestTransactions when transactions is null; the callback then gives the new list
     * to the adapter through setList.
     */
    static void setTransactions(final QuotePanel quotePanel, final List transactions) { quotePanel.transactions = transactions; }

    /**
     * Runs the US handler, which writes views, so callers must be on the main thread;
     * QuoteDataListener posts to the main looper for this.
     */
    static void dispatchUsQuote(final QuotePanel quotePanel, String code, Map fields) {
        quotePanel.handleUsQuoteFields(code, fields);
    }

    static boolean isPanelExpanded() { return QuotePanel.listExpand; }

    static void setPanelExpanded(boolean expanded) { QuotePanel.listExpand = expanded; }

    /**
     * Shows only the panel at index: its title becomes bold in selectedTabColor and the others
     * normal in grayTextColor. An index outside the panels hides them all. For the detail tab, the
     * buy/sell bar is redrawn in a later pass of the UI queue, after the panel has been made
     * visible.
     */
    private void selectTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabPanels.length; i++) {
            if (i == index) {
                tabPanels[i].setVisibility(View.VISIBLE);
                tabTitleViews[i].setTextColor(selectedTabColor);
                tabTitleViews[i].setSelected(true);
                tabTitleViews[i].setTypeface(null, Typeface.BOLD);
                if (i == 0) {
                    updownLayout.post(() -> CommonUtils.updateBuySellBarStruct(buySellViews, bidAskData, updownLayout));
                }
            } else {
                tabPanels[i].setVisibility(View.GONE);
                tabTitleViews[i].setTextColor(grayTextColor);
                tabTitleViews[i].setSelected(false);
                tabTitleViews[i].setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Reapplies the current tab and header colours, and sets the four bar colours in the order
     * depthColor3, 1, 2, 4. It also posts a full adapter refresh.
     */
    private void applyTheme() {
        selectTab(selectedTab);
        for (TextView textView : timeHeaderViews) {
            textView.setTextColor(grayTextColor);
        }
        titleLayout.setBackgroundColor(headerBackgroundColor);
        mainHandler.post(() -> quoteAdapter.notifyDataSetChanged());
        buySellViews[0].setBackgroundColor(depthColor3);
        buySellViews[1].setBackgroundColor(depthColor1);
        buySellViews[2].setBackgroundColor(depthColor2);
        buySellViews[3].setBackgroundColor(depthColor4);
    }

    /**
     * Resets per-code state and blanks every value before a new request. transactions is cleared
     * in place and handed back to the adapter, so both share the same empty list. bindViews and
     * bindTabs must have run.
     */
    private void clearViews() {
        bidAskData = null;
        secondBidAskStructs.clear();
        bidAskStructs.clear();
        transactions.clear();
        quoteAdapter.setList(transactions);
        detailListView.setFooterViewVisibility(false);
        if (ipoRemarkView != null) {
            ipoRemarkView.clear();
        }
        nominalView.setText("");
        usNominalView.setText("");
        usChgValueView.setText("");
        usChgPerValueView.setText("");
        chgValueView.setText("");
        chgPerValueView.setText("");
        highValueView.setText("");
        lowValueView.setText("");
        openValueView.setText("");
        closeValueView.setText("");
        currencyView.setText("");
        for (TextView textView : turnoverValueViews) {
            textView.setText("");
        }
        arrowView.setVisibility(View.GONE);
        usPrePostLayout.setVisibility(View.GONE);
        if (ipoRemarkLabel != null) {
            ipoRemarkLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Load-more asks for trades before the first (oldest) shown record, using its transaction
     * number as the cursor. Nothing is requested while the list is empty.
     */
    private void initLoadMore() {
        detailListView.setOnLoadingMoreListener(() -> {
            if (transactions != null && !transactions.isEmpty()) {
                TransRecord firstTransaction = transactions.get(0);
                if (firstTransaction != null) {
                    requestTransactions(firstTransaction.getTransNo());
                }
            }
        });
        detailListView.initFooterView(12, CommonUtils.getString(R.string.com_talrotia_more_detail));
    }

    /**
     * Formats a price by chart type. Stocks above 999.999 use 2 places and others 3 (1000.5 gives
     * 2, 12.345 gives 3). Futures go by code prefix: VHS 2, CHH 1, CUS or CU1 4, otherwise 0.
     * Other types use 2. Null gives "". Non-numeric stock text makes new Double throw, and futures
     * need a non-null code.
     */
    private String formatPrice(Object value, ChartCommand.ReqTypeOfChart chartType) {
        if (value == null) {
            return "";
        }
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            Double number = new Double(value.toString());
            if (number > 999.999d) {
                return StringUtil.formatRoundNumber(value, 2);
            }
            return StringUtil.formatRoundNumber(value, 3);
        } else if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            String code = this.code;
            if (code.startsWith("VHS")) {
                return StringUtil.formatRoundNumber(value, 2);
            }
            if (code.startsWith("CHH")) {
                return StringUtil.formatRoundNumber(value, 1);
            }
            if (code.startsWith("CUS") || code.startsWith("CU1")) {
                return StringUtil.formatRoundNumber(value, 4);
            }
            return StringUtil.formatRoundNumber(value, 0);
        } else {
            return StringUtil.formatRoundNumber(value, 2);
        }
    }

    /**
     * Requests up to 20 trades for the code: those older than beforeTransNo when it is given,
     * otherwise the latest page. Without a user token nothing is sent. isDelay=y is added unless
     * codeValidity is 0 and the HK SS quote type is on.
     */
    private void requestTransactions(String beforeTransNo) {
        if (StringUtil.isEmpty(TalroTiaUserUtil.getToken())) {
            return;
        }
        String str = ServletEndpoint.TransExServlet.INSTANCE.getReplacedDomain();
        String qurStr = "code=" + this.code + "&limit=20&token=" + TalroTiaUserUtil.getToken() + "&uid=" + TalroTiaUserUtil.getUID();
        if (!TextUtils.isEmpty(beforeTransNo)) {
            qurStr = qurStr + "&transNo=" + beforeTransNo;
        }
        if (this.codeValidity != 0 || !ConfigurationUtils.isHkQuoteTypeSs()) {
            qurStr = qurStr + "&isDelay=y";
        }
        RequestCommand.postForList(new ChartDataListener(beforeTransNo) {
            @Override
            public void handleChartData(List<String> result) {
                // Replies are used only for the initial load or when beforeTransNo equals the
                // listener's label; all others are dropped.
                if (TextUtils.isEmpty(beforeTransNo) || beforeTransNo.equals(label)) {
                    if (result != null) {
                        List dataList = new ArrayList();
                        int i = 0;
                        while (i < result.size()) {
                            try {
                                String[] s = StringUtil.buildCsvArray((String) result.get(i));
                                // A row needs at least 7 CSV columns: 1 time, 2 trade number, 3
                                // type, 4 bid/ask flag, 5 volume, 6 price. A 5-digit time is
                                // zero-padded, so 93005 becomes 093005 and then 09:30:05. A bad
                                // row is logged and skipped.
                                if (s != null && s.length >= 7) {
                                    TransRecord record = new TransRecord();
                                    if (!TextUtils.isEmpty(s[1]) && s[1].length() == 5) {
                                        s[1] = "0" + s[1];
                                    }
                                    record.setTime(s[1].substring(0, 2) + ":" + s[1].substring(2, 4) + ":" + s[1].substring(4, s[1].length()));
                                    record.setTransNo(s[2]);
                                    record.setTransType(s[3]);
                                    record.setBidAskFlag(s[4]);
                                    record.setVolume(StringUtil.parseToLong(s[5]));
                                    record.setPrice(StringUtil.parseDouble(s[6]));
                                    dataList.add(record);
                                }
                            } catch (Exception e) {
                                Logger.w(e, "handleChartData failed");
                            }
                            i++;
                        }
                        // Merges a page into the list. A null list is replaced and an empty one
                        // filled. Otherwise, if the page overlaps the first shown trade, only
                        // records below it are prepended; if not, the whole page is prepended.
                        if (dataList.size() > 0) {
                            if (QuotePanel.getTransactions(QuotePanel.this) == null) {
                                QuotePanel.setTransactions(QuotePanel.this, new ArrayList(dataList));
                            } else if (QuotePanel.getTransactions(QuotePanel.this).size() == 0) {
                                QuotePanel.getTransactions(QuotePanel.this).addAll(dataList);
                            } else {
                                TransRecord currentTrans = (TransRecord) dataList.get(dataList.size() - 1);
                                TransRecord preTrans = (TransRecord) QuotePanel.getTransactions(QuotePanel.this).get(0);
                                if (StringUtil.parseToInt(currentTrans.getTransNo()) >= StringUtil.parseToInt(preTrans.getTransNo())) {
                                    // keep only the loaded records older than the first one already shown
                                    int n = dataList.size() - 1;
                                    // Scans from the end for the last record below the first shown
                                    // number. For example, if the list starts at 50 and the page
                                    // holds 31..50, n stops at 49's index and 31..49 are
                                    // prepended.
                                    while (n >= 0) {
                                        if (StringUtil.parseToInt(((TransRecord) dataList.get(n)).getTransNo()) < StringUtil.parseToInt(preTrans.getTransNo())) {
                                            break;
                                        }
                                        n--;
                                    }
                                    if (n >= 0) {
                                        QuotePanel.getTransactions(QuotePanel.this).addAll(0, dataList.subList(0, n + 1));
                                    }
                                } else {
                                    QuotePanel.getTransactions(QuotePanel.this).addAll(0, dataList);
                                }
                            }
                        }
                        // The footer stays visible while the first trade number is above 1. The
                        // adapter then gets the list and the loading view is turned off.
                        if (QuotePanel.getTransactions(QuotePanel.this) != null) {
                            boolean showFooter;
                            int currentTransNo = 1;
                            if (QuotePanel.getTransactions(QuotePanel.this).isEmpty()) {
                                showFooter = false;
                            } else {
                                currentTransNo = StringUtil.parseToInt(((TransRecord) QuotePanel.getTransactions(QuotePanel.this).get(0)).getTransNo());
                                showFooter = currentTransNo > 1;
                            }
                            QuotePanel.getDetailListView(QuotePanel.this).setFooterViewVisibility(showFooter);
                            QuotePanel.getQuoteAdapter(QuotePanel.this).setList(QuotePanel.getTransactions(QuotePanel.this));
                            QuotePanel.getDetailListView(QuotePanel.this).setLoadingView(false);
                        }
                    }
                }
            }
        }, null, str, qurStr);
    }

    /**
     * Entry point for incoming quote data. It walks only QuoteQueue items, sends structs whose
     * code starts with "US" to the US handler and all others to handleQuoteFields, then paints
     * once if any result was collected. Null or empty input does nothing.
     */
    public void _refreshData(List<QuoteItem> quoteData) {
        if (quoteData != null && quoteData.size() > 0) {
            Map<String, Object> returnFields = new HashMap();
            for (QuoteItem item : quoteData) {
                if (item instanceof QuoteQueue) {
                    for (QuoteStruct struct : ((QuoteQueue) item).getQueue()) {
                        String code = struct.getCode();
                        if (code.startsWith("US")) {
                            handleUsQuoteFields(code, struct.getFieldValueMap());
                        } else {
                            handleQuoteFields(code, struct.getFieldValueMap(), returnFields);
                        }
                    }
                }
            }
            if (!returnFields.isEmpty()) {
                refreshViews(returnFields);
            }
        }
    }

    /**
     * Builds the label sets, finds the panel body and binds header, body and tabs. panelView is
     * looked up first because bindHeader sets its visibility. This must run before setColor,
     * setCode or sendRequest, which use these views and labels.
     */
    public void initQuoteView(View v) {
        fieldIds.clear();
        this.replacedDomain = ChartUrl.Quote.Request.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
        fieldIds.addAll(Arrays.asList(quoteFieldIds));
        fieldIds = Arrays.asList(quoteFieldIds);
        String turnover = CommonUtils.getString(R.string.com_talrotia_fid_turnover_short);
        String volume = CommonUtils.getString(R.string.com_talrotia_fid_volume_short);
        String transNo = CommonUtils.getString(R.string.com_talrotia_fid_no_of_tr_short);
        String premium = CommonUtils.getString(R.string.com_talrotia_fid_prem_short);
        String oneMonthHigh = CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh_1);
        String oneMonthLow = CommonUtils.getString(R.string.com_talrotia_fid_onemthlow_1);
        this.headerLabels = new String[]{turnover, volume, transNo};
        this.premiumLabels = new String[]{premium, CommonUtils.getString(R.string.com_talrotia_fid_volume_short_future), transNo};
        this.futureLabels = new String[]{oneMonthHigh, oneMonthLow, ""};
        this.panelView = v.findViewById(R.id.quote_panel);
        bindHeader(v);
        if (this.panelView != null) {
            bindViews(this.panelView);
        }
        bindTabs(v);
    }

    /**
     * Calls unRegCcog for the code. With a streaming right, it also drops the subscriptions made
     * by the last sendRequest: the US field ids when "US" was among the codes, otherwise fieldIds,
     * plus subscribedFields.
     */
    public void removeRequest() {
        if (CommonUtils.getiCcogAction() != null) {
            CommonUtils.getiCcogAction().unRegCcog(this.code);
        }
        if (CommonUtils.isStreamingRightAvailable()) {
            if (this.requestedCodes == null || !this.requestedCodes.contains("US")) {
                RequestCommand.removeQuoteRequestTcp(this.requestedCodes, this.fieldIds);
            } else {
                RequestCommand.removeQuoteRequestTcp(this.requestedCodes, Arrays.asList(usQuoteFieldIds), true);
            }
            RequestCommand.removeQuoteRequestTcp(this.requestedCodes, this.subscribedFields);
        }
    }

    /**
     * Starts data for the current code after clearing the views; isRealtimeRequest picks the mode
     * and requestType. Realtime subscribes over TCP, and US codes add "US" so market status
     * arrives. Otherwise the headers show realtime or delayed according to requestType: US codes
     * use a BMP request with an update-time callback, others a snapshot request. Tabs,
     * transactions and the CCOG feed are then set up by chart type.
     */
    public void sendRequest() {
        clearViews();
        this.requestedCodes.clear();
        boolean realtime = isRealtimeRequest();
        if (realtime) {
            this.headerTitleView.setText(CommonUtils.getString(R.string.com_talrotia_realtime));
            updateTitleView.setText("");
            this.requestedCodes.add(this.code);
            if (ChartDataUtils.isUSStockIndex(this.code)) {
                this.requestedCodes.add("US");
                RequestCommand.sendQuoteRequestTcp(this.requestedCodes, Arrays.asList(usQuoteFieldIds), "2", true);
            } else {
                RequestCommand.sendQuoteRequestTcp(this.requestedCodes, this.fieldIds, "2");
            }
        } else {
            if (RequestCommand.contentKey.equals(this.requestType)) {
                this.headerTitleView.setText(CommonUtils.getString(R.string.com_talrotia_realtime));
                updateTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_update));
            } else if (RequestCommand.contentDlKey.equals(this.requestType)) {
                this.headerTitleView.setText(CommonUtils.getString(R.string.com_talrotia_dl));
                updateTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_update_delay));
            }
            if (ChartDataUtils.isUSStockIndex(this.code)) {
                RequestCommand.sendQuoteRequestBmp(new TimeResponseCallback() {
                    @Override
                    public void handleTime(String[] result) {
                        if (result != null && result.length > 0) {
                            try {
                                // The time text is split as "a/b time third-token" and rebuilt as
                                // "b-a", the time without its last three characters, and the third
                                // token. For example, 09:30:00 becomes 09:30. Any parse error
                                // shows the raw text instead.
                                String[] tmp = result[1].split(" ");
                                String[] tmpTime = tmp[0].split("/");
                                updateTimeView.setText(String.format("%s-%s %s %s", tmpTime[1], tmpTime[0], tmp[1].substring(0, tmp[1].length() - 3), tmp[2]));
                            } catch (Exception e) {
                                Logger.w(e, "handleTime failed");
                                updateTimeView.setText(result[1]);
                            }
                        }
                    }

                    @Override
                    public void errorResponse() {
                    }
                }, UsUrl.ChtQuoteUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey), "US," + this.code, "");
            } else {
                RequestCommand.send4CodesData(ChartUrl.Quote.Request.INSTANCE.getReplacedDomain(this.requestType), this.code, null, "", false);
            }
        }
        // realtimeEnabled is reset for every request and set again only by a successful regCcog
        // below.
        this.realtimeEnabled = false;
        // US codes hide the tab strip and show the quote tab together with the update row.
        if (ChartDataUtils.isUSStockIndex(this.code)) {
            this.titleLayout.setVisibility(View.GONE);
            selectTab(1);
            setContentClickable(false);
            updateLayout.setVisibility(View.VISIBLE);
        } else {
            updateLayout.setVisibility(View.GONE);
            if (this.chartType == ChartCommand.ReqTypeOfChart.Stock) {
                this.headerTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_summary_title));
                this.currencyView.setText("");
                this.titleLayout.setVisibility(View.VISIBLE);
                selectTab(selectedTab);
                this.subscribedFields.clear();
                // codeValidity 0 shows the buy/sell bar only in realtime. Other stock codes try
                // regCcog and are labelled RT or DL by its result.
                if (this.codeValidity == 0) {
                    if (realtime) {
                        this.updownLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.updownLayout.setVisibility(View.GONE);
                    }
                } else {
                    this.headerTitleView.setText(CommonUtils.getString(R.string.com_talrotia_chart_summary_title_dl));
                    if (CommonUtils.getiCcogAction() != null) {
                        this.realtimeEnabled = CommonUtils.getiCcogAction().regCcog(this.code);
                    }
                    this.currencyView.setText(this.realtimeEnabled ? CommonUtils.getString(R.string.com_talrotia_RT) : CommonUtils.getString(R.string.com_talrotia_DL));
                    this.updownLayout.setVisibility(View.GONE);
                }
                // Labels depend on realtimeEnabled, so this must run after regCcog.
                updateLabels();
                // Realtime stocks subscribe to 88 and the remapped 82S1. Otherwise the list is
                // emptied and the first page is fetched over HTTP.
                if (realtime) {
                    this.subscribedFields.add("88");
                    List<String> tempField = new ArrayList<>();
                    tempField.add("82S1");
                    this.subscribedFields.addAll(CommonUtils.reformToRealFieldID(tempField, false, this.requestedCodes));
                    RequestCommand.sendQuoteRequestTcp(this.requestedCodes, this.subscribedFields, "2");
                } else {
                    this.transactions.clear();
                    this.quoteAdapter.setList(this.transactions);
                    this.detailListView.setFooterViewVisibility(false);
                    requestTransactions(null);
                }
                setContentClickable(true);
                return;
            }
            // Codes that are neither stock nor US hide the tabs and show only the quote tab.
            this.titleLayout.setVisibility(View.GONE);
            selectTab(1);
            setContentClickable(false);
        }
    }

    /**
     * Order matters: chartType must be set before updateCodeLabels, which reads it and, for
     * stocks, sets codeValidity. Listing data is looked up last, for the new code.
     */
    public void setCode(String newCode) {
        this.code = newCode;
        this.chartType = ChartCommand.getTypeForChart(newCode);
        updateCodeLabels();
        this.listedIpoData = ListedIpoCache.getListedIpoData(this.code);
    }

    /**
     * Applies a theme. It sets the theme colours, recolours every view group, recomputes high/low
     * and up/down colours from cached text, and restores the arrow image and divider colours.
     * initQuoteView must have bound the views.
     */
    public void setColor(boolean btClassic2) {
        setThemeColors(btClassic2);
        for (TextView view : changeTextViews) {
            view.setTextColor(labelColor);
        }
        for (TextView view : labelViews) {
            view.setTextColor(labelColor);
        }
        for (TextView view : usValueViews) {
            view.setTextColor(valueColor);
        }
        for (TextView view : turnoverValueViews) {
            view.setTextColor(valueColor);
        }
        this.headerView.setBackgroundColor(headerColor);
        this.headerTitleView.setTextColor(headerTextColor);
        CommonUtils.handleHigh(this.highView, R.string.com_talrotia_fid_high, this.highValueView, this.highPrice, this.highTag, this.firstDetailText, labelColor, valueColor);
        CommonUtils.handleLow(this.lowView, R.string.com_talrotia_fid_low, this.lowValueView, this.lowPrice, this.lowTag, this.secondDetailText, labelColor, valueColor);
        // Cached change percents are reused, so the arrow and price colour follow the new theme
        // without new data.
        int[] colors = getUpDownColors(this.changePercent, btClassic2);
        this.nominalView.setTextColor(colors[0]);
        this.arrowView.setBackgroundResource(colors[1]);
        this.arrowView.setVisibility(colors[2]);
        int[] usColors = getUpDownColors(this.usChangeText, btClassic2);
        this.usNominalView.setTextColor(usColors[0]);
        this.usPrePostArrowView.setBackgroundResource(usColors[1]);
        this.usPrePostArrowView.setVisibility(usColors[2]);
        if (!listExpand) {
            this.expandArrowView.setImageResource(this.collapsedArrowRes);
        } else {
            this.expandArrowView.setImageResource(this.expandedArrowRes);
        }
        applyTheme();
        if (this.panelView != null) {
            int dividerColor = Color.parseColor(btClassic2 ? "#D9D9D9" : "#3B3B3B");
            if (this.panelView.findViewById(R.id.layout_us_pre_post) != null) {
                this.panelView.findViewById(R.id.layout_us_pre_post).setBackgroundColor(dividerColor);
            }
            if (this.panelView.findViewById(R.id.divider) != null) {
                this.panelView.findViewById(R.id.divider).setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * Paints values from the CCOG feed map: "1" is read as latest price, "3" previous close,
     * "5"/"6" high/low, "7"/"8" volume/turnover text. Non-positive prices become blank. When
     * either price key arrived and both prices are positive, change and percent are computed;
     * latest 10.5 and close 10.0 give 0.5 and 5.0. The map then goes to refreshQuoteValues.
     */
    public void setReturnDataCCOG(HashMap<String, String> data) {
        Map<String, Object> fields = new HashMap<>();
        if (data.containsKey("1")) {
            this.latestPrice = StringUtil.parseDouble(data.get("1"));
            String formatRoundNumber;
            if (this.latestPrice > 0) {
                formatRoundNumber = StringUtil.formatRoundNumber(Double.valueOf(this.latestPrice), 3);
            } else {
                formatRoundNumber = "";
            }
            this.priceText = formatRoundNumber;
            if (this.latestPrice > 0) {
                fields.put("34", this.priceText);
            }
        }
        if (data.containsKey("3")) {
            this.prevClose = StringUtil.parseDouble(data.get("3"));
            // A non-positive close is still stored in prevClose but is neither forwarded nor
            // shown.
            if (this.prevClose > 0) {
                applyPrevClose();
                fields.put("49", StringUtil.formatRoundNumber(Double.valueOf(this.prevClose), 3));
            }
        }
        boolean needCalculateHL = false;
        if (data.containsKey("5")) {
            double rtHigh = StringUtil.parseDouble(data.get("5"));
            String formatRoundNumber2;
            if (rtHigh > 0) {
                formatRoundNumber2 = StringUtil.formatRoundNumber(Double.valueOf(rtHigh), 3);
            } else {
                formatRoundNumber2 = "";
            }
            this.highPrice = formatRoundNumber2;
            fields.put("41", this.highPrice);
            needCalculateHL = true;
        }
        if (data.containsKey("6")) {
            double rtLow = StringUtil.parseDouble(data.get("6"));
            String formatRoundNumber3;
            if (rtLow > 0) {
                formatRoundNumber3 = StringUtil.formatRoundNumber(Double.valueOf(rtLow), 3);
            } else {
                formatRoundNumber3 = "";
            }
            this.lowPrice = formatRoundNumber3;
            fields.put("42", this.lowPrice);
            needCalculateHL = true;
        }
        if (needCalculateHL) {
            fields.put("isNeedCalculate", Boolean.TRUE);
        }
        if (data.containsKey("7")) {
            if (data.get("7") == null) {
                this.volumeText = "";
            } else {
                this.volumeText = StringUtil.formatToKBM(StringUtil.formatKMBToDouble(data.get("7")), 2);
            }
            fields.put("38", this.volumeText);
        }
        if (data.containsKey("8")) {
            if (data.get("8") == null) {
                this.turnoverText = "";
            } else {
                this.turnoverText = StringUtil.formatToKBM(StringUtil.formatKMBToDouble(data.get("8")), 2);
            }
            fields.put("37", this.turnoverText);
        }
        if (fields.containsKey("34") || fields.containsKey("49")) {
            if (this.latestPrice > 0 && this.prevClose > 0) {
                fields.put("40", StringUtil.formateChg(this.latestPrice - this.prevClose, 3, true));
                this.changePercent = StringUtil.formatChgPer(Double.valueOf(((this.latestPrice - this.prevClose) * 100.0d) / this.prevClose), 2, true, false);
                fields.put("36", this.changePercent);
            }
        }
        refreshQuoteValues(fields);
    }

}
