/*
 * Shows and refreshes a stock's quote detail panel: it binds views inflated from the root's
 * ViewStubs, formats raw quote maps keyed by numeric strings, and writes text, colours and arrows.
 * updateCode comes first for each code: it runs initViews once, sets the code type (102, 103 or
 * 104 from the SH., SZ. or US. prefix, 1 or 2 from the security type, else 0), finds related codes
 * and relabels the slots. Raw maps then pass through setReturnData, setReturnDataCCOG or the
 * related-code setters, and the results go to setValue, setValueUS or setValueBidAsk. Formatters
 * and display share cached fields, and clearAll blanks per-stock state.
 */
package app.quote.detail;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import app.futures.data.AuctionPercent;
import app.chart2.CandleSeries;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.chart.view.chart.InlineWarrantChart;
import com.dorravio.android.talrotia.components.BsMenuTextItemView;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.additional.QuoteCasPosView;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.android.volley.Response;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.livechat.PhoneServiceDialog;
import app.quote.DataRequests;
import android.text.TextUtils;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import java.util.Map;
import app.futures.data.AuctionIndicators;
import app.futures.data.OrderRatioInfo;
import app.futures.data.VolumeStats;
import android.graphics.drawable.Drawable;
import app.futures.cache.MarketDataCache;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import logging.Logger;
import android.view.ViewStub;
import android.widget.TextView;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.futures.data.AuctionSession;
import java.util.Collections;
import app.quote.transactions.TransactionAdapter;
import formatter.DividendFormatter;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import androidx.core.view.ViewCompat;
import com.dorravio.android.talrotia.components.BsMenuIconItemView;
import com.talrotia.library.components.MyListView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.market.global.QuoteDataMapper;
import app.ipo.ListedIpoCache;
import app.fennelix.BsStockObject;


/**
 * Replies that touch views arrive in two ways. The cash flow reply is posted to the handler given
 * to the constructor before setCashFlow runs. The holding reply is delivered on a handler bound to
 * the main looper.
 */
public class QuoteDetailPanel {

    private TransTextView bidLabel;

    private LinearLayout bidLayout;

    /**
     * In CCOG mode this is the last value parsed from key 1 in setReturnDataCCOG. With
     * askPriceValue it gives the change (key 1 minus key 3) and its percent. clearAll resets it to
     * -1, and any value of 0 or below blocks the change until a positive one arrives.
     */
    private double bidPriceValue;

    private double cashFlowRatio;

    private TransTextView askLabel;

    private LinearLayout askLayout;

    /**
     * Parsed as a long from field 84 in setValue. updatePrices multiplies it by the raw field 34
     * value to fill admissionText, so it stays 0, and the product 0, until field 84 has arrived.
     */
    private long boardLot;

    private TransTextView highLabel;

    private LinearLayout expandLayout;

    private AuctionPercent auctionData;

    private TransTextView lowLabel;

    private LinearLayout dividendLayout;

    private TransTextView openLabel;

    private LinearLayout dcmLayout;

    /**
     * Set by updateCode and passed to every request, order window and screen opened from this
     * panel. The holding reply compares against it so that an answer for an earlier code is
     * dropped.
     */
    private String stockCode;

    private TransTextView closeLabel;

    private LinearLayout dtdLayout;

    private TransTextView volumeLabel;

    private LinearLayout ahLayout;

    /**
     * Read only by updateQuoteLabels, where false together with mode 104 adds the delayed suffix
     * to the bid and ask titles.
     */
    private boolean usRealtime;

    private TransTextView turnoverLabel;

    private LinearLayout adrLayout;

    /**
     * Built in initViews from CommonUtils.currentActivity with its close button hidden; clearAll
     * calls clear on it.
     */
    private QuoteCasPosView casPosView;

    private TransTextView prevCloseLabel;

    private View ahRow;

    private BsMenuTextItemView moreMenuItem;

    private TransTextView lotSizeLabel;

    private View adrRow;

    private TransTextView peLabel;

    private View bidDivider;

    /**
     * Second themed colour read in initViews, black when the attribute is missing. It restores the
     * text colour of an inline warrant price that is no longer marked red, and every handleHighLow
     * call receives it as the normal colour.
     */
    private int defaultColor;

    public String dtdCode;

    private TransTextView yieldLabel;

    private View divider5;

    /**
     * First themed colour read in initViews, black when missing; handleHighLow receives it as the
     * colour for marked highs and lows.
     */
    private int highColor;

    public String dcmCode;

    private TransTextView marketCapLabel;

    private View divider6;

    /**
     * Linked AH code. For 102 and 103, updateCode looks it up from "A." plus the digits after the
     * dot; for a type 0 non-ETF code it is assigned only when MarketDataCache.isAHCode is true.
     * updateHeader, setReturnDataCCOG and the AH row click read it, and updateHeader calls
     * startsWith on it without a null check.
     */
    public String aShareCode;

    private TransTextView epsLabel;

    private View divider7;

    /**
     * Underlying code that updateCode fetches for types 1, 2 and 104. An all-digit value is
     * treated as a local code: it is padded to width 5, shown with 3 decimals and opened through
     * onChange. Any other value shows the text after its first dot, uses 2 decimals and opens
     * through startCommonAct(7).
     */
    public String underlyingCode;

    private TransTextView dividendLabel;

    private TransTextView updateTimeText;

    private TransTextView high52wLabel;

    private String exchangeText;

    private String casDirection;

    private TransTextView low52wLabel;

    private TransTextView extraLeft2;

    private String casNote;

    private TransTextView vwapLabel;

    private TransTextView extraRight2;

    /**
     * Percentage text of field 500, kept by formatListedFields for inline warrants. setValue
     * appends it after the price from field499Value in askSizeLabel, so an update carrying only
     * 499 still shows the last 500 text.
     */
    private String field500Text;

    private TransTextView shortSellLabel;

    private TransTextView dayRangeTitle;

    private TransTextView spreadTitleLabel;

    private TransTextView dayRangeLabel;

    private PopupWindow menuPopup;

    private TransTextView iepLabel;

    private TransTextView range52wLabel;

    private View popupContentView;

    private TransTextView ievLabel;

    private TransTextView range52wText;

    private ImageView popupCloseIcon;

    private TransTextView spreadLabel;

    private TransTextView turnoverRatioLabel;

    private TransTextView inFlowLabel;

    private TransTextView popupTitleText;

    private TransTextView currencyLabel;

    private TransTextView turnoverRatioText;

    private TransTextView outFlowLabel;

    private TransTextView popupCodeText;

    private TransTextView navLabel;

    private TransTextView marginRatioLabel;

    private TransTextView netFlowLabel;

    private TransTextView popupNameText;

    private TransTextView premiumLabel;

    private TransTextView marginRatioText;

    private ImageView arrowIcon;

    private TransTextView popupPriceText;

    private TransTextView shortSellText;

    private TransTextView casLabel;

    private View warrantRealtimeContainer;

    private TransTextView warrantStrikeText;

    private TransTextView iepText;

    private TransTextView casText;

    private View warrantRealtimeEmptyView;

    private TransTextView warrantExpiryText;

    private TransTextView ievText;

    private TransTextView vcmLabel;

    private View vcmHistEmptyView;

    private TransTextView warrantRatioText;

    private TransTextView spreadText;

    private TransTextView vcmText;

    private View bidOrderPriceView;

    private TransTextView warrantTypeText;

    /**
     * Set from CommonUtils.isStreaming(stockCode), and only when updateCode sees a new code type.
     * When true: getDataForTrans skips the cash flow request; setReturnData captures the VWAP and
     * auction series from the main map and setValue calls setCashFlow itself; appendRealtimeLabel
     * adds no RT mark; refreshLabels leaves the " #" hints untouched.
     */
    private boolean capFlowHidden;

    
    // Last formatted values of fields 9 to 12
    private String currencyText;

    private TransTextView vcmTimeText;

    private ViewGroup detailGroup;

    private View warrantChartView;

    private TransTextView nominalText;

    private TransTextView navText;

    private TransTextView vcmRangeText;

    private ViewGroup extraGroup;

    /**
     * Inline warrant chart, set as the background drawable of warrantChartView. setValue feeds it
     * the underlying value, the two strike limits and, when it does not compute its own rate, the
     * rate from field 503. clearAll clears its data.
     */
    private InlineWarrantChart cashFlowChart;

    private TransTextView changeText;

    private TransTextView premiumText;

    private TransTextView posLabel;

    private ViewGroup menuGroup;

    private View chartContainer;

    private TransTextView rtDlLabel;

    private TransTextView bidText;

    private TransTextView posText;

    private View ahAdrSplitDiv;

    private TransTextView warrantIssuerText;

    private TransTextView changePercentText;

    private TransTextView askText;

    private TransTextView ipoPriceLabel;

    private TransTextView inFlowText;

    private TransTextView openText;

    private TransTextView bidVolumeText;

    private TransTextView ipoPriceText;

    private TransTextView outFlowText;

    private TransTextView prevCloseText;

    private TransTextView askVolumeText;

    private TransTextView ipoDateLabel;

    private TransTextView netFlowText;

    private String eventTimeText;

    private TransTextView highText;

    private TransTextView avgPriceText;

    private TransTextView ipoDateText;

    private TransTextView buyCountLabel;

    private String currencyName;

    private TransTextView lowText;

    private TransTextView tradeCountText;

    private TransTextView ipoChangeText;

    private TransTextView sellCountLabel;

    private String ipoType;

    private TransTextView volumeText;

    private TransTextView sharesOutText;

    private TransTextView ahPremiumLabel;

    private TransTextView buyVolumeText;

    private String ipoPrefixText;

    private String turnoverText;

    private TransTextView betaText;

    private TransTextView ahPremiumText;

    private TransTextView sellVolumeText;

    /**
     * Last field 435 text seen by formatQuoteFields or formatListedFields. While it is not empty
     * those formatters also pass the CAS fields through. A later map without 435 keeps the earlier
     * gate open.
     */
    private String casPosFlag;

    private TransTextView lotSizeText;

    private TransTextView amplitudeText;

    private TransTextView ahCodeText;

    private TransTextView buyRatioText;

    private String casPosStatusFlag;

    private TransTextView peText;

    private ImageView bidArrowIcon;

    private TransTextView ahNominalText;

    private TransTextView sellRatioText;

    private String aShareSymbol;

    private TransTextView yieldText;

    private ImageView askArrowIcon;

    private TransTextView adrCodeText;

    private TransTextView pieTitleText;

    private String ahSymbol;

    private TransTextView marketCapText;

    private ImageView changeArrowIcon;

    private TransTextView adrNominalText;

    private PieChartView pieChart;

    private String adrSymbol;

    private TransTextView bidHeaderText;

    private ImageView ahArrowIcon;

    private LinearLayout casPosContainer;

    private TransTextView pieBuyText;

    /**
     * Name of the underlying, from "unname" in setValue. When a non-numeric underlying is clicked,
     * it is stored in StockViewHelper.extraParamMap under the underlying code.
     */
    private String lastSymbol;

    private TransTextView askHeaderText;

    private ImageView adrArrowIcon;

    private LinearLayout eligibleLayout;

    private TransTextView pieSellText;

    private String underlyingSymbol;

    private TransTextView epsText;

    private ImageView dtdcArrowImage;

    /**
     * Measured height of expandContainer, stored once by the global layout listener in initViews.
     * Zero makes setExpand hide the area. Otherwise it is the negative top padding that pushes the
     * area out of view while collapsed, and the range of the expand animation.
     */
    private int expandHeight;

    private TransTextView pieNeutralText;

    private TransTextView dividendText;

    private ImageView dcmArrowImage;

    /**
     * Value labels for the four pie slices, in the same order as the slice values that setCashFlow
     * builds. QuoteUtils.updateBuySellPieChart fills them together with the slices, and clearAll
     * empties them by passing null values.
     */
    private TransTextView[] labelArray;

    private TransTextView high52wText;

    private ImageView dividendArrow;

    private CandleSeries bidChartData;

    private double equityCostRatio;

    private TransTextView low52wText;

    private LinearLayout highLowContainer;

    private CandleSeries askChartData;

    private double askPriceValue;

    private TransTextView vwapText;

    private LinearLayout bottomLayout;

    /**
     * In the CCOG A-share branch of setReturnDataCCOG, this is the linked A share's value from key
     * 1. With closePrice it yields a_chg = cachedRatio - closePrice. clearAll resets it to -1.
     */
    private double cachedRatio;

    private String nominalStr = "";

    private String changeStr = "";

    private String changePercentStr = "";

    private String highStr = "";

    private String lowStr = "";

    private String openStr = "";

    private String prevCloseStr = "";

    private String volumeStr = "";

    private String turnoverStr = "";

    private String bidStr = "";

    private String askStr = "";


    // Opens the calculator, hotline, live chat or quabetec list from the quote menu
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the five menu ids handled below do anything; any other id falls out of the
            // switch.
            switch (v.getId()) {
            case R.id.item_menu_calculator:
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
                return;
            // Both ids reach the same case, so the quabetec and loan items open the same list
            // screen.
            case R.id.item_menu_quabetec:
            // Quabetec and loan menu items share one handler and open the same list.
            case R.id.item_menu_loan:
                // The list depends on codeType. 102 and 103 open the shsz-titled list and 104 the
                // us-titled one. Every other type, including -1 before the first updateCode, opens
                // the hk-titled one.
                if ((codeTypeOf(QuoteDetailPanel.this) == 102) || (codeTypeOf(QuoteDetailPanel.this) == 103)) {
                    StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_shsz, 10053);
                    return;
                } else if (codeTypeOf(QuoteDetailPanel.this) == 104) {
                    StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_us, 10052);
                    return;
                } else {
                    StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_hk, 10051);
                    return;
                }
            case R.id.item_menu_hotline:
                // The phone dialog needs an activity; with no current activity the tap is ignored.
                FragmentActivity curIn = AuxiliaryUtil.getCurActivity();
                if (curIn == null) return;
                PhoneServiceDialog.showPhoneServiceDialog(curIn);
                return;
            case R.id.item_menu_livechat:
                PhoneServiceDialog.startOnlineService();
                return;
            }
        }
    };


    /**
     * Set by handleDividend when the latest record list is non-empty. The dividend card opens the
     * records screen only while it is true.
     */
    private boolean hasDividend = false;

    private boolean hasDcm = false;

    private boolean hasDtd = false;

    private boolean hasAh = false;

    private boolean hasAdr = false;

    private boolean hasCasPos = false;

    private boolean isEligible = false;

    /**
     * Flipped on every expand or collapse click. setExpand picks the collapse icon when this
     * differs from QuoteUtils.isExpanded, so the drawable stays in step with the 180 degree turn
     * each click gives the arrow.
     */
    private boolean isLoaded = false;

    /**
     * Read by updateQuoteLabels to choose the RT or DL mark and the realtime suffixes.
     */
    private boolean isRealtime = false;

    /**
     * Rows of the last five-top turnover reply, each one a comma-split line. The same list object
     * goes to fiveTopHelper and, outside SS mode, to the shared RT data. It is cleared before each
     * parse and in clearAll.
     */
    private List<String[]> detailRows = new ArrayList<>();

    /**
     * Replaced by the formatter's third element on each dividend reply; an empty list leads to the
     * no-data state.
     */
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();

    /**
     * Holds -1 until the first updateCode, which never assigns -1, so the first call always
     * rebuilds the labels. Later values are 102 for SH., 103 for SZ. and 104 for US., 1 or 2 from
     * the security type, otherwise 0.
     */
    private int codeType = -1;

    /**
     * Set in the constructor; the comparisons in this class use the literal numbers instead.
     */
    public final int MODE_HK_MAIN;

    public final int MODE_SHSZ_MAIN;

    public final int MODE_US_FOREX;

    private String selectedCode;

    private String selectedName;

    /**
     * Listed IPO record from ListedIpoCache for the current code, or null. While present, the
     * close field shows the list price and updatePrices shows field 34 unchanged.
     * formatListedFields then derives change and change percent from the list price instead of
     * fields 40 and 36.
     */
    private TalroTiaListedIpoData listedIpoData;

    private String ipoCode;

    /**
     * Inline warrant value from field 499, -1 when unknown. With field501Value it decides which of
     * askSizeLabel and extraRight2 turns red in setValue. A null in the map keeps the previous
     * value, and clearAll resets it.
     */
    private double field499Value;

    private double field501Value;

    private BaseFragment baseFragment;

    private View rootView;

    /**
     * Used only to post setCashFlow from the cash flow reply.
     */
    private Handler handler;

    /**
     * Inflated with no parent in the constructor and returned by getNominalView. initViews binds
     * the change, change percent and arrow views inside it, which the price updates keep in step
     * with the main block.
     */
    private View headerView;

    /**
     * Becomes true inside initViews before the expand listener is added, so the setExpand reached
     * from that path passes its own guard. It makes initViews run once, since its ViewStubs cannot
     * be inflated twice. It also gates clearAll and setExpand, and lets the setValue methods skip
     * empty maps before views exist.
     */
    private boolean initialized;


    /**
     * Stores its collaborators and inflates the header only. The panel's views are looked up
     * later, when updateCode first runs initViews.
     */
    public QuoteDetailPanel(BaseFragment fragment, View root, Handler handler) {
        MODE_HK_MAIN = 102;
        MODE_SHSZ_MAIN = 103;
        MODE_US_FOREX = 104;
        selectedCode = "";
        selectedName = "";
        listedIpoData = null;
        ipoCode = "";
        field499Value = -1.0;
        field501Value = -1.0;
        baseFragment = fragment;
        rootView = root;
        this.handler = handler;
        // A null parent means the header's root layout params from the XML are not applied until a
        // caller adds it to a container.
        headerView = LayoutInflater.from(CommonUtils.context)
                              .inflate(R.layout.com_talrotia_nominal_hint_layout, null);
        initialized = false;
    }


    // The listeners above and below reach the panel's state through these.
    private static int codeTypeOf(QuoteDetailPanel p) { return p.codeType; }
    private static String stockCodeOf(QuoteDetailPanel p) { return p.stockCode; }
    private static BaseFragment fragmentOf(QuoteDetailPanel p) { return p.baseFragment; }
    private static List<String[]> fiveTopDataOf(QuoteDetailPanel p) { return p.detailRows; }
    /**
     * turnoverOf and setTurnover read and write fiveTopBidValue, the running maximum that
     * loadFiveTopTurnover builds.
     */
    private static double turnoverOf(QuoteDetailPanel p) { return p.fiveTopBidValue; }
    private static void setTurnover(QuoteDetailPanel p, double value) { p.fiveTopBidValue = value; }
    /**
     * otherFieldViewOf returns expandContainer and rowViewOf returns expandLayout: the area and
     * the row used by the expand animation.
     */
    private static View otherFieldViewOf(QuoteDetailPanel p) { return p.expandContainer; }
    private static View rowViewOf(QuoteDetailPanel p) { return p.expandLayout; }
    private static ImageView arrowOf(QuoteDetailPanel p) { return p.arrowIcon; }
    /**
     * selectedIndexOf and setSelectedIndex read and write expandHeight, the measured height of the
     * expandable area.
     */
    private static int selectedIndexOf(QuoteDetailPanel p) { return p.expandHeight; }
    private static void setSelectedIndex(QuoteDetailPanel p, int height) { p.expandHeight = height; }
    private static boolean isLoadedOf(QuoteDetailPanel p) { return p.isLoaded; }
    private static void setLoaded(QuoteDetailPanel p, boolean loaded) { p.isLoaded = loaded; }
    private static String lastSymbolOf(QuoteDetailPanel p) { return p.lastSymbol; }
    private static boolean hasDividendOf(QuoteDetailPanel p) { return p.hasDividend; }
    private static View rootViewOf(QuoteDetailPanel p) { return p.rootView; }
    /**
     * The short-sell click stores here the PopupWindow returned by showHighShortSellPopup, so the
     * next tap and dismiss see it.
     */
    private static PopupWindow popupWindowOf(QuoteDetailPanel p) { return p.popupWindow; }
    private static void setPopupWindow(QuoteDetailPanel p, PopupWindow popup) { p.popupWindow = popup; }

    /**
     * Fetches the five-top turnover text for stockCode and turns it into rows for the transaction
     * list. Each line is split on commas. A row with more than three columns raises the stored
     * maximum to column 2 plus column 3 when that sum is larger: for lines "a,b,1,2" and "c,d,3,4"
     * the maximum ends at 7 and both rows are kept. Rows and maximum then go to the shared RT data
     * (outside SS mode) and to the adapter.
     */
    private void loadFiveTopTurnover() {
        DataRequests.requestFiveTopTurnover(new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // Cleared before parsing, so a reply replaces the previous rows instead of adding
                // to them.
                fiveTopDataOf(QuoteDetailPanel.this).clear();
                if (string != null && string.length() > 0) {
                    // The maximum is reset only for a non-empty reply. An empty or null reply
                    // empties the rows but keeps the old maximum.
                    setTurnover(QuoteDetailPanel.this, 0.0);
                    String rows[] = string.split("\\n");
                    if (rows.length > 0) {
                        for (int i = 0; i <  rows.length; i++) {
                            try {
                                String row[] = rows[i].split("\\,");
                                if (row.length > 3 &&
                                        StringUtil.parseDouble(row[2]) +
                                        StringUtil.parseDouble(row[3])  >
                                        turnoverOf(QuoteDetailPanel.this)) {
                                    setTurnover(QuoteDetailPanel.this,
                                            StringUtil.parseDouble(row[2]) +
                                            StringUtil.parseDouble(row[3]));
                                }
                                // A row is kept even with three columns or fewer. A row whose
                                // columns 2 or 3 make parsing throw is skipped, together with its
                                // sum.
                                fiveTopDataOf(QuoteDetailPanel.this).add(row);
                            }catch (Exception e) {}
                        }
                    }
                }
                // Outside the SS quote type, the parsed rows are also stored in the shared RT
                // data.
                if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                    QuoteUtils.getRtData().setFiveTopTurnoverData(fiveTopDataOf(QuoteDetailPanel.this),
                            turnoverOf(QuoteDetailPanel.this));
                }
                // The same list object feeds the adapter, so it shows exactly the rows parsed
                // above.
                handleFiveTop(fiveTopDataOf(QuoteDetailPanel.this), turnoverOf(QuoteDetailPanel.this));
            }
        }, stockCode);
    }


    /**
     * Switches dayRangeLabel between the ETF layout and the normal one; refreshLabels calls it
     * with isEtf. With true, the view gets an 8 dp left margin, weight 3 and left placement, and
     * the parent of extraLeft2 is set to 8 (View.GONE). With false, the margin is 0, the weight 1,
     * placement right, and that parent is visible again.
     */
    private void setLeftAligned(boolean toLeft) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dayRangeLabel.getLayoutParams();
        params.leftMargin = toLeft ? (int) CommonUtils.dip2px(CommonUtils.currentActivity, 8.0f) : 0;
        params.weight = (float) (toLeft ? 3 : 1);
        dayRangeLabel.setLocation(toLeft ? "left" : "right");
        ((View) extraLeft2.getParent()).setVisibility(toLeft ? 8 :View.VISIBLE);
    }


    // Sets the quote field titles with a realtime or delayed suffix for the given market
    private void updateQuoteLabels(int mode) {
        // The suffixes are rebuilt on each call, so a change of isRealtime or usRealtime shows
        // once updateCode runs this again.
        String suffix = "";
        String shortSuffix;
        // The short suffix goes on the close, high, low, turnover and volume titles only in
        // realtime.
        if (isRealtime) {
            shortSuffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix_short);
        } else {
            shortSuffix = "";
        }
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short) + shortSuffix);
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_short) + shortSuffix);
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_short) + shortSuffix);
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover) + shortSuffix);
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume) + shortSuffix);
        // rtDlLabel shows the RT string in realtime and the DL string otherwise.
        rtDlLabel.setText(isRealtime ? AuxiliaryUtil.getString(R.string.com_talrotia_RT)
                : AuxiliaryUtil.getString(R.string.com_talrotia_DL));
        // The headers are shown on every call so that an earlier hidden state does not carry
        // over.
        bidHeaderText.setVisibility(View.VISIBLE);
        askHeaderText.setVisibility(View.VISIBLE);
        bidHeaderText.setLocation("left");
        bidHeaderText.setTextSize(14.0f);
        askHeaderText.setLocation("left");
        askHeaderText.setTextSize(14.0f);
        // Bid and ask titles: 102 and 103 get the full RT suffix in realtime, 104 gets the delayed
        // suffix when usRealtime is false, and types 0, 1 and 2 get none. For mode 103 with
        // isRealtime true, the bid title becomes the bid string plus the RT suffix.
        if (mode != 102 && mode != 103) {
            if (!usRealtime && mode == 104) {
                suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_dl_suffix);
            }
        } else if (isRealtime) {
            suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix);
        }
        bidHeaderText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid) + suffix);
        askHeaderText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask) + suffix);
    }


    private boolean isEtf = false;

    private boolean isInlineWarrant = false;


    private TransTextView chgPerText;

    private TransTextView extraLeft4;
 // shortsell
    private TransTextView fiveTopText;
 // top 5 transactions label
    private TransTextView capFlowHintText;
 // capital flow hint label
    private TransTextView extraLeft6;

    private TransTextView extraLeft7;

    private TransTextView priceTextView;

    private TransTextView lastLabel;

    private TransTextView changeView;

    private TransTextView askLabelText;

    private View divider4;

    private TransTextView exchangeLabel;

    private TransTextView changeLabel;

    private TransTextView changePctLabelB;

    private TransTextView admissionLabel;

    private TransTextView field2Text;

    private TransTextView boardLotLabel;

    private TransTextView closeText;

    private TransTextView field3Text;

    private String field12Text;


    private TransTextView bidLabel3;

    private AuctionPercent bidSeries;

    private AuctionPercent askSeries;


    private TransTextView extraLeft1;

    private TransTextView extraLeft3;

    private TransTextView extraLeft5;

    private TransTextView extraLeft8;

    private TransTextView extraLeft9;

    private TransTextView extraLeft10;

    private TransTextView changePctLabel;

    private TransTextView extraLeft12;

    private TransTextView changePctLabel2;

    private TransTextView extraLeft15;


    // Sets the field labels for the given quote type
    private void refreshLabels(int quoteType) {
        // The ETF layout switch runs first on every call, so leaving an ETF restores the normal
        // row layout.
        setLeftAligned(isEtf);
        // 102 and 103 share one label set with all four dividers shown, ending with limit, moving
        // average and period change fields.
        if (quoteType == 102 || quoteType == 103) {
            divider4.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
            divider7.setVisibility(View.VISIBLE);
            priceTextView.setText(CommonUtils.getString(R.string.com_talrotia_fid_turnover));
            lastLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume));
            boardLotLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_boardlot));
            admissionLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_admission));
            changeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_spread));
            exchangeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_mkt_flow));
            changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_peratio));
            field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_tnvr));
            field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume_ratio));
            extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_limit_up));
            extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_limit_down));
            extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_order));
            extraLeft4.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh));
            extraLeft5.setText(CommonUtils.getString(R.string.com_talrotia_fid_52high));
            extraLeft6.setText(CommonUtils.getString(R.string.com_talrotia_fid_10day_sma));
            extraLeft7.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow));
            extraLeft8.setText(CommonUtils.getString(R.string.com_talrotia_fid_52low));
            extraLeft9.setText(CommonUtils.getString(R.string.com_talrotia_fid_20day_sma));
            extraLeft10.setText(CommonUtils.getString(R.string.com_talrotia_fid_1month_chg));
            changePctLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_6month_chg));
            extraLeft12.setText(CommonUtils.getString(R.string.com_talrotia_fid_50day_sma));
            changePctLabel2.setText(CommonUtils.getString(R.string.com_talrotia_fid_3month_chg));
            changePctLabelB.setText(CommonUtils.getString(R.string.com_talrotia_fid_1year_chg));
            extraLeft15.setText(CommonUtils.getString(R.string.com_talrotia_fid_250day_sma));
        } else if (quoteType == 104) {
            divider4.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);
            priceTextView.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume));
            lastLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_mkt_cap));
            exchangeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_exchange));
            boardLotLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_peratio));
            admissionLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh));
            changeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_52high));
            changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_yield));
            field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow));
            field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_52low));
            extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_10day_sma));
            extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_20day_sma));
            extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_50day_sma));
        } else {
            // Types 0, 1 and 2 share these first labels, then split by type below.
            divider4.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
            divider7.setVisibility(View.VISIBLE);
            priceTextView.setText(CommonUtils.getString(R.string.com_talrotia_fid_turnover));
            lastLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_volume));
            exchangeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_no_of_tr));
            boardLotLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_boardlot));
            admissionLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_admission));
            changeView.setText(CommonUtils.getString(R.string.com_talrotia_fid_spread));

            // The " #" marker on the capital flow and top-five titles is added only when
            // capFlowHidden is false. When it is true, those titles are not touched here.
            if(!capFlowHidden){
                capFlowHintText.setText(CommonUtils.getString(R.string.com_talrotia_quote_trans_capflow_hint) + " #");
                fiveTopText.setText(CommonUtils.getString(R.string.com_talrotia_top5_trans)+ " #");
            }
            // Type 0 labels depend on isEtf; types 1 and 2 use the set in the else branch.
            if (quoteType == 0) {
                extraLeft4.setText(CommonUtils.getString(R.string.com_talrotia_fid_shortsell));
                extraLeft5.setText(CommonUtils.getString(R.string.com_talrotia_fid_short_sell_ratio));
                extraLeft6.setText(CommonUtils.getString(R.string.com_talrotia_fid_10day_sma));
                extraLeft7.setText(CommonUtils.getString(R.string.com_talrotia_fid_mkt_cap));
                extraLeft8.setText(CommonUtils.getString(R.string.com_talrotia_fid_14days_rsi));
                extraLeft9.setText(CommonUtils.getString(R.string.com_talrotia_fid_20day_sma));
                extraLeft10.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthhigh));
                changePctLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_52high));
                extraLeft12.setText(CommonUtils.getString(R.string.com_talrotia_fid_50day_sma));
                changePctLabel2.setText(CommonUtils.getString(R.string.com_talrotia_fid_onemthlow));
                changePctLabelB.setText(CommonUtils.getString(R.string.com_talrotia_fid_52low));
                extraLeft15.setText(CommonUtils.getString(R.string.com_talrotia_fid_250day_sma));

                // shortSellLabel tells setValue which view gets the short-sell date and the high
                // short-sell popup. The warrant types set it to null so that code is skipped.
                shortSellLabel = extraLeft4;  // track shortsell field position
                if (isEtf) {
                    changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_nav));
                    field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_yield));
                    field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_dps_y));
                    extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_etf_prem));
                    // Left blank because setLeftAligned(true) hides this row for ETFs.
                    extraLeft2.setText("");
                    extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_catagory));
                } else {
                    changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_peratio));
                    field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_yield));
                    field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_dps));
                    extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_est_peratio));
                    extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_est_yield));
                    extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_nbv));
                }
            } else {
                // Without a short-sell slot, clearAll and setValue skip the short-sell label for
                // types 1 and 2.
                shortSellLabel = null;
                extraLeft4.setText(CommonUtils.getString(R.string.com_talrotia_fid_outqty));
                extraLeft5.setText(CommonUtils.getString(R.string.com_talrotia_fid_outqty2));
                extraLeft6.setText(CommonUtils.getString(R.string.com_talrotia_fid_entitle));
                extraLeft7.setText(CommonUtils.getString(R.string.com_talrotia_fid_tr_days));
                extraLeft8.setText(CommonUtils.getString(R.string.com_talrotia_fid_10day_sma));
                extraLeft9.setText(CommonUtils.getString(R.string.com_talrotia_fid_9days_rsi));
                extraLeft10.setText(CommonUtils.getString(R.string.com_talrotia_fid_last_tr));
                changePctLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_20day_sma));
                // Blanked on every warrant-type path so that only an inline warrant (type 1 with
                // inlineWarrant) fills this slot and extraLeft15 below. Other types show them
                // empty.
                extraLeft12.setText("");
                changePctLabel2.setText(CommonUtils.getString(R.string.com_talrotia_fid_expiry_day));
                changePctLabelB.setText(CommonUtils.getString(R.string.com_talrotia_fid_50day_sma));
                extraLeft15.setText("");
                // Type 1 splits again by inlineWarrant; type 2 uses the call-price set further
                // down.
                if (quoteType == 1) {
                    if (inlineWarrant) {
                        changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_upstrike));
                        field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_toup));
                        field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_tostrike));
                        extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_lostrike));
                        extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_tolo));
                        extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_potentialreturn));
                        extraLeft12.setText(CommonUtils.getString(R.string.com_talrotia_fid_inoutstrike));
                        extraLeft15.setText(CommonUtils.getString(R.string.com_talrotia_fid_range));
                    } else {
                        changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_periv));
                        field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_prem));
                        field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_egear));
                        extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_money));
                        extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_exercseprice));
                        extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_delta));
                    }
                } else {
                    // Type 2 labels; extraLeft12 and extraLeft15 stay blank as set above.
                    changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_callprice));
                    field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_tocallprice));
                    field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_tocallprice2));
                    extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_periv));
                    extraLeft2.setText(CommonUtils.getString(R.string.com_talrotia_fid_prem));
                    extraLeft3.setText(CommonUtils.getString(R.string.com_talrotia_fid_gear));
                }
            }
        }
    }


    /**
     * Writes fields 53 and 52 to the bid and ask views, starting the streaming flash when
     * StreamingAnimationUtil.checkNeedAnimation reports a change from the shown text. Only
     * non-empty String values are taken, so formatted maps work, while raw numbers, nulls and
     * empty strings leave the views as they were. setValueBidAsk and the CCOG path of
     * setReturnDataCCOG both end here.
     */
    private void updateBidAskText(Map<String, Object> outMap) {
        Object fieldValue = outMap.get("53");
        if (bidLabel3 != null && fieldValue instanceof String && !TextUtils.isEmpty(fieldValue.toString())) {
            String value = fieldValue.toString();
            if (StreamingAnimationUtil.checkNeedAnimation(bidLabel3.getText(), value)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(bidLabel3);
            }
            bidLabel3.setText(value);
        }
        fieldValue = outMap.get("52");
        if (askLabel != null && fieldValue instanceof String && !TextUtils.isEmpty(fieldValue.toString())) {
            String value = fieldValue.toString();
            if (StreamingAnimationUtil.checkNeedAnimation(askLabel.getText(), value)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(askLabel);
            }
            askLabel.setText(value);
        }
    }


    /**
     * Derives VWAP strings and captures the two auction series for setCashFlow. Whole VWAP is
     * field 37 divided by field 38, rounded to 3 decimals, so 1500000 / 120000 gives 12.5. Fields
     * 401 and 402 give brockvwap the same way. A non-numeric value is logged and leaves that key
     * out; a zero volume gives an infinite or NaN double rather than an exception.
     */
    private void putVwapFields(Map<String, Object> outMap, Map<String, Object> map) {
        try {
            Object turnoverO = outMap.get("37");
            Object volO = outMap.get("38");
            if (turnoverO != null && !TextUtils.isEmpty(turnoverO.toString()) && volO != null && !TextUtils.isEmpty(volO.toString())) {
                double vwap = Double.parseDouble(turnoverO.toString()) / Double.parseDouble(volO.toString());
                map.put("wholevwap", StringUtil.formatRoundNumber(vwap, 3));
            }
        } catch (Exception e) {
            Logger.w(e, "setCashFlowData error handling F.TURNOVER(37) && F.VOLUME(38)");
        }

        try {
            Object turnoverO = outMap.get("401");
            Object volO = outMap.get("402");
            if (turnoverO != null && !TextUtils.isEmpty(turnoverO.toString()) && volO != null && !TextUtils.isEmpty(volO.toString())) {
                double vwap = Double.parseDouble(turnoverO.toString()) / Double.parseDouble(volO.toString());
                map.put("brockvwap", StringUtil.formatRoundNumber(vwap, 3));
            }
        } catch (Exception e) {
            Logger.w(e, "setCashFlowData error handling F.BROCK_TURNOVER(401) && F.BROCK_VOLUME(402)");
        }

        // The instanceof checks skip null and other types, keeping the series captured earlier.
        // Both series are stored in fields because setCashFlow reads them rather than the map.
        if (outMap.get("88") instanceof AuctionPercent) {
            bidSeries = (AuctionPercent) outMap.get("88");
            map.put("88", bidSeries);
        }
        if (outMap.get("400") instanceof AuctionPercent) {
            askSeries = (AuctionPercent) outMap.get("400");
            map.put("400", askSeries);
        }
    }


    /**
     * Fills holdingValueLabel with price times quantity: "12.34" and "2,000" give 24680. Commas
     * are stripped from the quantity, which counts as 0 if it does not parse. A price that does
     * not parse falls back to -1.0, which skips the update, so the label keeps its last amount.
     */
    private void updateAmountText(String lastStr, String volumeStr) {
        double price = StringUtil.parseDouble(lastStr, -1.0);
        int volume = StringUtil.parseToInt(volumeStr.replace(",", ""), 0);
        if (price != -1.0) {
            double amount = price * volume;
            holdingValueLabel.setText(TradeUtil.getFormattedAmountMoney(amount));
        }
    }

    /**
     * Formatted fields 426 and 425, stored by formatQuoteFields only while casPosFlag is not
     * empty; clearAll blanks them.
     */
    private String bidPriceRange = "";

    private String askPriceRange = "";

    /**
     * BsCcogCache.isCCOG(stockCode), set by updateCode. In CCOG mode prices come from
     * setReturnDataCCOG: formatQuoteFields skips the price and volume fields, and setValueBidAsk
     * returns at once. setValue then re-checks the high and low marks instead of calling
     * updatePrices.
     */
    private boolean ccog = false;

    private String field10Text;

    private String field11Text;

    private TransTextView changeTextView;

    
    /**
     * Formats a raw 102 or 103 field map into display strings in fillmap, touching only the keys
     * the map contains, so absent fields leave the views unchanged. Prices use 3 decimals and
     * percentages 2, and most null values become an empty string. Fields 9 to 12 are also cached
     * for the high and low checks.
     */
    private void formatQuoteFields(Map<String, Object> map, Map<String, Object> fillmap) {
        if (map.containsKey("438")) {
            fillmap.put("438", QuoteUtils.getStringFromMap(map, "438"));
        }
        
        if (map.containsKey("315")) {
            fillmap.put("315", QuoteUtils.getAEventFromMap(map));
        }
        
        if (map.containsKey("286")) {
            fillmap.put("286", QuoteUtils.getStringFromMap(map, "286"));
        }
        
        // These four caches are compared against in updatePrices through
        // StockViewHelper.handleHighLow and checkMth52HighLow.
        if (map.containsKey("9")) {
            currencyText = map.get("9") == null ? "" : StringUtil.formatStockNominal(map.get("9"), 3);
            fillmap.put("9", currencyText);
        }
        if (map.containsKey("10")) {
            field10Text = map.get("10") == null ? "" : StringUtil.formatStockNominal(map.get("10"), 3);
            fillmap.put("10", field10Text);
        }
        if (map.containsKey("11")) {
            field11Text = map.get("11") == null ? "" : StringUtil.formatStockNominal(map.get("11"), 3);
            fillmap.put("11", field11Text);
        }
        if (map.containsKey("12")) {
            field12Text = map.get("12") == null ? "" : StringUtil.formatStockNominal(map.get("12"), 3);
            fillmap.put("12", field12Text);
        }
        
        // Skipped in CCOG mode, because setReturnDataCCOG supplies these fields from its own feed.
        if (!ccog) {
            if (map.containsKey("41")) {
                fillmap.put("41", map.get("41") == null ? "" : StringUtil.formatStockNominal(map.get("41"), 3));
            }
            if (map.containsKey("42")) {
                fillmap.put("42", map.get("42") == null ? "" : StringUtil.formatStockNominal(map.get("42"), 3));
            }
            if (map.containsKey("49")) {
                fillmap.put("49", map.get("49") == null ? "" : StringUtil.formatStockNominal(map.get("49"), 3));
            }
            // Fields 38 and 37 must arrive as Long, or a ClassCastException leaves this method.
            // Field 38 is not checked for null here.
            if (map.containsKey("38")) {
                fillmap.put("38", StringUtil.formatToKBMVolume((Long) map.get("38"), 2));
            }
            if (map.containsKey("37")) {
                fillmap.put("37", map.get("37") == null ? "" : StringUtil.formatToKBM((Long) map.get("37"), 2));
            }
            if (map.containsKey("53")) {
                fillmap.put("53", map.get("53") == null ? "" : StringUtil.formatStockNominal(map.get("53"), 3));
            }
            if (map.containsKey("52")) {
                fillmap.put("52", map.get("52") == null ? "" : StringUtil.formatStockNominal(map.get("52"), 3));
            }
            if (map.containsKey("34")) {
                fillmap.put("34", map.get("34") == null ? "" : StringUtil.formatStockNominal(map.get("34"), 3));
            }
            // Change fields are formatted with the sign flag set.
            if (map.containsKey("40")) {
                fillmap.put("40", StringUtil.formateChg(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                fillmap.put("36", StringUtil.formatChgPer(map.get("36"), 2, true));
            }
            
        }
        
        // Field 54 and the fields below are formatted in CCOG mode as well.
        if (map.containsKey("54")) {
            
            fillmap.put("54", map.get("54") == null ? "" : StringUtil.formatStockNominal(map.get("54"), 3));
        }
        if (map.containsKey("327")) {
            fillmap.put("327", map.get("327") == null ? "" : map.get("327").toString());
        }
        if (map.containsKey("43")) {
            fillmap.put("43", map.get("43") == null ? "" : StringUtil.formatRoundNumber(map.get("43"), 2));
        }
        if (map.containsKey("84")) {
            fillmap.put("84", map.get("84") == null ? "" : map.get("84").toString());
        }
        if (map.containsKey("86")) {
            String s = "";
            if (map.get("86") != null) {
                s = (String) map.get("86");
                // The digit count from getMaximumSpreadDigit applies to both parts, and the parts
                // swap places: "a|b" becomes "b/a", and a single part "a" becomes "/a". With three
                // or more parts, the slash-joined text is kept unrounded.
                int digit = StringUtil.getMaximumSpreadDigit(s);
                s = s.replace("|", "/");
                // the two parts are written in reverse order
                String[] numArr = s.split("/");
                if (numArr.length == 2) {
                    s = StringUtil.formatRoundNumber(numArr[1], digit) + "/" + StringUtil.formatRoundNumber(numArr[0], digit);
                } else if (numArr.length == 1) {
                    s = "/" + StringUtil.formatRoundNumber(numArr[0], digit);
                }
            }
            fillmap.put("86", s);
        }
        
        if (map.containsKey("5")) {
            fillmap.put("5", map.get("5") == null ? "" : StringUtil.formatRoundNumber(map.get("5"), 3));
        }
        if (map.containsKey("6")) {
            fillmap.put("6", map.get("6") == null ? "" : StringUtil.formatRoundNumber(map.get("6"), 3));
        }
        if (map.containsKey("7")) {
            fillmap.put("7", map.get("7") == null ? "" : StringUtil.formatRoundNumber(map.get("7"), 3));
        }
        if (map.containsKey("8")) {
            fillmap.put("8", map.get("8") == null ? "" : StringUtil.formatRoundNumber(map.get("8"), 3));
        }
        if (map.containsKey("237")) {
            // These percent fields are rounded to 2 decimals and get a "%" suffix.
            fillmap.put("237", map.get("237") == null ? "" : StringUtil.formatRoundNumber(map.get("237"), 2) + "%");
        }
        if (map.containsKey("323")) {
            fillmap.put("323", map.get("323") == null ? "" : StringUtil.formatRoundNumber(map.get("323"), 2) + "%");
        }
        if (map.containsKey("238")) {
            fillmap.put("238", map.get("238") == null ? "" : StringUtil.formatRoundNumber(map.get("238"), 2) + "%");
        }
        if (map.containsKey("239")) {
            fillmap.put("239", map.get("239") == null ? "" : StringUtil.formatRoundNumber(map.get("239"), 2) + "%");
        }
        if (map.containsKey("325")) {
            fillmap.put("325", map.get("325") == null ? "" : StringUtil.formatRoundNumber(map.get("325"), 3));
        }
        if (map.containsKey("326")) {
            fillmap.put("326", map.get("326") == null ? "" : StringUtil.formatRoundNumber(map.get("326"), 3));
        }
        if (map.containsKey("59")) {
            fillmap.put("59", map.get("59") == null ? "" : StringUtil.formatRoundNumber(map.get("59"), 2));
        }
        // OrderRatioAH must hold an OrderRatioInfo; its ratio is shown with 2 decimals and the
        // sign flag set.
        if (map.containsKey("OrderRatioAH") && map.get("OrderRatioAH") != null) {
            fillmap.put("OrderRatioAH", StringUtil.formatRoundNumber(((OrderRatioInfo) map.get("OrderRatioAH")).getOrderRatio(), 2, true));
        }
        // The turnover rate is a fraction turned into a percent with 3 decimals, so 0.01234
        // becomes 1.234%. A null VolumeStats leaves the key out.
        if (map.containsKey("324S1")) {
            VolumeStats volumeStats = (VolumeStats) map.get("324S1");
            
            if (volumeStats != null)
                fillmap.put("324S1", StringUtil.formatRoundNumber(Double.valueOf(volumeStats.getTurnOverRate().doubleValue() * 100.0), 3) + "%");
        }
        if (map.containsKey("18")) {
            fillmap.put("18", map.get("18") == null ? "" : StringUtil.formatToKBM((Double) map.get("18"), 2));
        }
        
        if (map.containsKey("422")) {
            fillmap.put("422", (AuctionIndicators) map.get("422"));
        }
        
        // casPosFlag is updated together with the output.
        if (map.containsKey("435")) {
            fillmap.put("435", casPosFlag = QuoteUtils.getStringFromMap(map, "435"));
        }
        
        // The CAS fields pass only while casPosFlag, from this map or an earlier one, is not
        // empty.
        if (!StringUtil.isEmpty(casPosFlag)) {
            if (map.containsKey("424")) {
                fillmap.put("424", map.get("424") == null ? "" : StringUtil.formatRoundNumber(map.get("424"), 3));
            }
            
            if (map.containsKey("425")) {
                askPriceRange = map.get("425") == null ? "" : StringUtil.formatRoundNumber(map.get("425"), 3);
                fillmap.put("425", askPriceRange);
            }
            if (map.containsKey("426")) {
                bidPriceRange = map.get("426") == null ? "" : StringUtil.formatRoundNumber(map.get("426"), 3);
                fillmap.put("426", bidPriceRange);
            }
            if (map.containsKey("427")) {
                fillmap.put("427", QuoteUtils.getStringFromMap(map, "427"));
            }
            // A null or negative value becomes an empty string. Text that is not a number throws,
            // is swallowed, and leaves 428 out of the output.
            if (map.containsKey("428")) {
                try {
                    double ct = map.get("428") == null ? -1.0 : Double.valueOf(map.get("428").toString());
                    fillmap.put("428", ct < 0.0 ? "" : StringUtil.formatToKBM(String.valueOf(map.get("428")), 2));
                } catch (Exception e) {
                }
            }
        }
    }

    private TransTextView bonusLabel, dateLabelFour, changeLabelC, change_colour_label, changePCTLabelB, changeTextAlt, changeCopy, popup_text, cas_status_title;

    private TransTextView amountLabel, lastPrice, exchange_label, text_w2;

    private TransTextView text_x2, text_y2, text_a3, text_b3, text_c3, text_d3, text_z2, bid_vol_label, ask_vol_label, two_thoudsand_title, dividend_yield_label;

    private TransTextView high_52w_value, low_52w_value, bid_label_two, titleLabel, subTitleLabel, noteLabel;

    private ImageView arrow_image, popup_icon, arrow_image_c;

    /**
     * last_price holds the close text from field 49, or the listed IPO's list price. updatePrices
     * sets it before field 34 is shown, because getNominalText combines the two.
     */
    private String last_price, currency, lowCurrency, highReference, lowReference;

    private LinearLayout cas_pos_contain, common_high_low_cycle1;

    private QuoteCasPosView cas_pos_layout;

    /**
     * Field 435 text last seen by updateCasPos; while it is not empty, the CAS view is filled and
     * attached.
     */
    private String cas_pos_falg = "";

    /**
     * Field 525 text last seen by updateCasPos; the value "1" enables the range-based CAS block.
     */
    private String cas_status_flag = "";

    private String cas_direction = "";

    private String cas_status = "";

    private String bid_vol = "";

    private String ask_vol = "";

    private String cas_status_Text = "";

    private String likely_high_text = "";

    private String likely_low_text = "";

    private String ref_High_text = "";

    private String ref_low_text = "";


    /**
     * Builds the code title from aShareCode, which must be non-null. An "A." code gets the SH or
     * SZ short label chosen by MarketDataCache.isAShareShCode. Other codes are formatted with
     * width 5 and get the real-time suffix.
     */
    private void updateHeader(final HashMap<String, Object> valueMap) {

        // For "A." codes the prefix is replaced by the SH or SZ short label before the digits.
        if (aShareCode.startsWith("A.")) {
            String code = aShareCode.replace("A.", "");
            int prefix = MarketDataCache.isAShareShCode(code) ? com.dorravio.android.talrotia.R.string.com_talrotia_sh_short : com.dorravio.android.talrotia.R.string.com_talrotia_sz_short;
            String codetitle = CommonUtils.getString(prefix) + " " + code;

            // For codes BsCcogCache.isCCOG accepts, ahDlMark is hidden and the real-time suffix
            // is added. Other A codes show the mark and the bare title.
            if (BsCcogCache.isCCOG(aShareCode)) {
                if (ahDlMark != null) {
                    ahDlMark.setVisibility(View.GONE);
                }
                if (ahCodeText != null) {
                    ahCodeText.setText(codetitle + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_rt_suffix));
                }

            } else {

                if (ahDlMark != null) {
                    ahDlMark.setVisibility(View.VISIBLE);
                }
                if (ahCodeText != null) {
                    ahCodeText.setText(codetitle);
                }
            }

        } else {
            // Other codes are padded to width 5 and show the realtime suffix with the DL mark
            // hidden.
            String code = StringUtil.formatCode(aShareCode, 5);
            if (ahDlMark != null) {
                ahDlMark.setVisibility(View.GONE);
            }
            if (ahCodeText != null) {
                ahCodeText.setText(code + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_rt_suffix));
            }
        }

        // The a_nominal, a_chg and a_chgpre keys come from setAShareData or setReturnDataCCOG.
        if (valueMap.containsKey("a_nominal")) {
            if (ahNominalText != null) {
                ahNominalText.setText(valueMap.get("a_nominal").toString());
            }
        }
        // a_chgpre must be present whenever a_chg is, because its toString is called without a
        // check.
        if (valueMap.containsKey("a_chg")) {
            String a_ch = valueMap.get("a_chg").toString();
            String a_chgpre = valueMap.get("a_chgpre").toString();
            if (ahChgText != null) {
                ahChgText.setText(a_ch + a_chgpre);
            }

            // getCurrentColorArrowInt returns the colour (index 0), the arrow drawable (1) and the
            // arrow visibility (2) for a change text. Only the colour is applied to the texts
            // here.
            Object[] color_image = StockViewHelper
                    .getCurrentColorArrowInt(CommonUtils.context, a_ch);
            if (ahNominalText != null) {
                ahNominalText.setTextColor((Integer) color_image[0]);
            }
            if (ahChgText != null) {
                ahChgText.setTextColor((Integer) color_image[0]);
            }
            if (ahImage != null) {
                // ahImage is always left GONE after this block, even though it gets a size and a
                // drawable.
                CommonUtils.reSizeView(ahImage, 13, 11);
                ahImage.setImageDrawable((Drawable) color_image[1]);
                ahImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pushes the formatted main price fields to the price block and the header. Field 49, or the
     * listed IPO price, is stored in last_price before field 34 is handled, because outside 102
     * and 103 the nominal shown is getNominalText(field 34, last_price). Field 40 sets the colour
     * and arrow for all price views. Fields 41 and 42 set the day high and low and their marks.
     */
    private void updatePrices(final HashMap<String, Object> valueMap) {
        if (listedIpoData != null) {
            chgPerText.setText(AuxiliaryUtil
                    .getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_close_short_ipo));
        }

        // A listed IPO shows its list price in the close field instead of the previous close.
        if (listedIpoData != null) {
            // An empty list price leaves the close field and last_price as they were.
            final String listPrice = listedIpoData.getListPrice();
            if (!TextUtils.isEmpty(listPrice)) {
                last_price = listPrice;
                if (closeText != null) {
                    closeText.setText(listPrice);
                }
            }
        } else if (valueMap.containsKey("49")) {
            last_price = valueMap.get("49").toString();
            if (closeText != null) {
                closeText.setText(last_price);
            }
        }
        // The flash runs when the new text differs from what lastPrice shows.
        if (valueMap.containsKey("34")) {
            String v = valueMap.get("34").toString();
            if (StreamingAnimationUtil
                    .checkNeedAnimation(lastPrice != null ? lastPrice.getText() : null, v)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(lastPrice);
            }
            // For a listed IPO, the field 34 text is shown as it arrived.
            String value = (listedIpoData == null) ? QuoteUtils.getNominalText(v, last_price) : v;
            // these code types show the raw nominal value
            if (codeType == 102
                    || codeType == 103) {
                if (lastPrice != null) {
                    lastPrice.setText(v);
                }
                if (dividend_yield_label != null) {
                    dividend_yield_label.setText(v);
                }

            } else {
                if (lastPrice != null) {
                    lastPrice.setText(value);
                }
                if (dividend_yield_label != null) {
                    dividend_yield_label.setText(value);
                }

            }

            // Shows the board lot times the nominal, rounded to 0 decimals. For example, 1000 and
            // "2.5" give 2500. A non-numeric value is swallowed and leaves admissionText
            // unchanged.
            if (!TextUtils.isEmpty(v)) {
                try {
                    double amount = Double.parseDouble(v);
                    if (admissionText != null) {
                        admissionText.setText(StringUtil.formatRoundNumber(Double.valueOf(boardLot * amount), 0));
                    }
                } catch (Exception ignored) {
                }
            }

            // The amount text is recomputed only while onHandLayout is visible. It uses the
            // formatted value, not the raw one.
            if (onHandLayout != null && onHandLayout.getVisibility() == View.VISIBLE) {
                if (holdingLabel != null) {
                    updateAmountText(value, holdingLabel.getText());
                }
            }
        }

        // One colour, taken from the change text, is applied to every view of the price block and
        // the header.
        if (valueMap.containsKey("40")) {
            //need to set to change text
            String v = valueMap.get("40").toString();
            if (changeText != null) {
                changeText.setText(v);
            }
            if(changeCopy!=null){changeCopy.setText(v);}
            Object[] color_image = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, v);
            if (lastPrice != null) {
                lastPrice.setTextColor((Integer) color_image[0]);
            }
            if (changeText != null) {
                changeText.setTextColor((Integer) color_image[0]);
            }
            if (amountLabel != null) {
                amountLabel.setTextColor((Integer) color_image[0]);
            }
            if(dividend_yield_label!=null){dividend_yield_label.setTextColor((Integer) color_image[0]);}
            if(changeCopy!=null){changeCopy.setTextColor((Integer) color_image[0]);}
            if(bonusLabel!=null){bonusLabel.setTextColor((Integer) color_image[0]);}


            // The arrow is resized to wrap its width at 13 high before its drawable and visibility
            // are set.
            if (arrow_image != null) {
                CommonUtils.reSizeView(arrow_image, ViewGroup.LayoutParams.WRAP_CONTENT,
                        13);
                arrow_image.setImageDrawable((Drawable) color_image[1]);
                arrow_image.setVisibility((Integer) color_image[2]);
            }

            if (arrow_image_c != null) {
                arrow_image_c.setImageDrawable((Drawable) color_image[1]);
            if(arrow_image_c!=null)arrow_image_c.setVisibility((Integer) color_image[2]);
            }


        }

        // The percent goes both to the block and to the header copy.
        if (valueMap.containsKey("36")) {
            if (amountLabel != null) {
                amountLabel.setText(valueMap.get("36").toString());
            }
            if(bonusLabel!=null)bonusLabel.setText(valueMap.get("36").toString());
        }

        if (valueMap.containsKey("41")) {
            String v = valueMap.get("41").toString();
            if (high_52w_value != null) {
                high_52w_value.setText(v);
            }
            // The high is checked against the 52-week and 1-month highs (11, 9) and the low below
            // against the lows (12, 10), as setValue caches them. Both share highColor and defaultColor.
            StockViewHelper
                    .handleHighLow(true, highLabel, high_52w_value, v, field11Text, currencyText, highColor,
                            defaultColor);
        }

        if (valueMap.containsKey("42")) {
            String v = valueMap.get("42").toString();
            if (low_52w_value != null) {
                low_52w_value.setText(v);
            }
            StockViewHelper
                    .handleHighLow(false, lowLabel, low_52w_value, v, field12Text, field10Text, highColor,
                            defaultColor);
        }
        // checkMth52HighLow gets the values straight from the map, so one of them is null when
        // only 41 or only 42 arrived.
        if (valueMap.containsKey("41") || valueMap.containsKey("42")) {
            StockViewHelper
                    .checkMth52HighLow(valueMap.get("41"), valueMap.get("42"), field11Text,
                            field12Text, currencyText, field10Text, highLowContainer);
        }

        // Field 38 goes to the volume cell and field 37 to the turnover cell.
        if (valueMap.containsKey("38")) {
            if (ask_vol_label != null) {
                ask_vol_label.setText(valueMap.get("38").toString());
            }
        }
        if (valueMap.containsKey("37")) {
            if (bid_vol_label != null) {
                bid_vol_label.setText(valueMap.get("37").toString());
            }
        }

    }


    /**
     * Fills the CAS view from two independent gates. A non-empty field 435 shows the reference
     * price from 424, the bid and ask ranges from 426 and 425, and a status from direction 427,
     * plus 428 when the flag is "1"; an empty 435 detaches the view. A field 525 of "1" then
     * replaces the titles and ranges from 526 to 530 and rebuilds the status. Values are kept in
     * fields, so partial updates combine.
     */
    private void updateCasPos(final HashMap<String, Object> valueMap) {
        if (valueMap.containsKey("435")) {
            cas_pos_falg = valueMap.get("435").toString();
        }

        if (!StringUtil.isEmpty(cas_pos_falg)) {
            if (cas_pos_layout != null) {
                cas_pos_layout.setTitles(com.dorravio.android.talrotia.R.string.com_talrotia_fid_down,
                        com.dorravio.android.talrotia.R.string.com_talrotia_fid_up);
            }

            if (valueMap.containsKey("424")) {
                if (cas_pos_layout != null) {
                    cas_pos_layout.setReferencePrice(valueMap.get("424").toString());
                }
            }


            // Each side keeps its last value, so an update with only 425 still shows the earlier
            // 426. An empty side shows "--".
            if (valueMap.containsKey("426") || valueMap.containsKey("425")) {
                if (valueMap.containsKey("425")) {
                    ask_vol = StringUtil.formatStockNominal(valueMap.get("425"), 3);
                }
                if (valueMap.containsKey("426")) {
                    bid_vol = StringUtil.formatStockNominal(valueMap.get("426"), 3);
                }

                if (cas_pos_layout != null) {
                    cas_pos_layout.setBidPriceRange(TextUtils.isEmpty(bid_vol) ? "--"
                            : bid_vol);
                    cas_pos_layout.setAskPriceRange(TextUtils.isEmpty(ask_vol) ? "--"
                            : ask_vol);
                }
            }


            if (valueMap.containsKey("427")) {
                Logger.i("setValueCasPos valueMap.get(F.CAS_DIRECTION) = %s",
                        valueMap.get("427"));
                cas_direction =
                        valueMap.get("427") != null
                                ? valueMap.get("427").toString()
                                : "";
            }

            // Direction N shows its string in black, B in the bid colour, S in the ask colour, and
            // any other value shows "- -" in black. An empty direction keeps the previous text and
            // colour.
            if (!TextUtils.isEmpty(cas_direction)) {
                if ("N".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_n2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                    }
                } else if ("B".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_b2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.dorravio.android.talrotia.R.color.com_talrotia_bid));
                    }
                } else if ("S".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_s2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.dorravio.android.talrotia.R.color.com_talrotia_ask));
                    }
                } else {
                    cas_status_Text = "- -";
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                    }
                }
            }
            // With flag "1" the 428 value goes on a second line: direction B and 428 "1.2M" show
            // the B string, a line break, then "1.2M". Any other non-empty flag shows "- -" in
            // black.
            if ("1".equals(cas_pos_falg)) {
                if (valueMap.containsKey("428")) {
                    cas_status =
                            valueMap.get("428") != null
                                    ? valueMap.get("428").toString()
                                    : "";
                }

                if (!TextUtils.isEmpty(cas_status)) {
                    cas_status_Text = cas_status_Text + "\n" + cas_status;
                }

                if (TextUtils.isEmpty(cas_status_Text)) {
                    cas_status_Text = "- -";
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                    }
                }
                if (cas_pos_layout != null) {
                    cas_pos_layout.setCurrentStatus(cas_status_Text);
                }
            } else {
                if (cas_pos_layout != null) {
                    cas_pos_layout.setCurrentStatus("- -");
                    cas_pos_layout.setCurrentStatusTextColor(
                            AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                }
            }
            // The view is attached only when it has no parent. The container is emptied first, so
            // it holds just this view.
            if (cas_pos_layout != null && cas_pos_layout.getParent() == null) {
                if (cas_pos_contain != null) {
                    cas_pos_contain.removeAllViews();
                    cas_pos_contain.addView(cas_pos_layout);
                }
            }
        } else {
            // Only a 435 that arrives empty detaches the view; a map without 435 leaves it where
            // it is.
            if (valueMap.containsKey("435")) {
                if (cas_pos_layout != null && cas_pos_layout.getParent() != null) {
                    if (cas_pos_contain != null) {
                        cas_pos_contain.removeView(cas_pos_layout);
                    }
                }
            }
        }

        if (valueMap.containsKey("525")) {
            try {
                cas_status_flag = valueMap.get("525").toString();
            } catch (Exception e) {
                Logger.w(e, "setValueCasPos error D_POSStatus = %s",
                        valueMap.get("525"));
            }

        }

        // A field 525 of "1" switches to the range form, whatever the field 435 gate decided
        // above.
        if ("1".equals(cas_status_flag)) {

            if (cas_pos_layout != null) {
                cas_pos_layout.setTitles(com.dorravio.android.talrotia.R.string.com_talrotia_fid_down,
                        com.dorravio.android.talrotia.R.string.com_talrotia_fid_up);
            }

            if (valueMap.containsKey("526") && valueMap.get("526") != null) {
                if (cas_pos_layout != null) {
                    cas_pos_layout.setReferencePrice(StringUtil.formatStockNominal(
                            valueMap.get("526").toString(), 3));
                }
            }

            if (valueMap.containsKey("527")) {
                likely_high_text = StringUtil.formatStockNominal(valueMap.get("527"), 3);
            }

            if (valueMap.containsKey("528")) {
                likely_low_text = StringUtil.formatStockNominal(valueMap.get("528"), 3);
            }

            if (valueMap.containsKey("529")) {
                ref_High_text = StringUtil.formatStockNominal(valueMap.get("529"), 3);
            }

            if (valueMap.containsKey("530")) {
                ref_low_text = StringUtil.formatStockNominal(valueMap.get("530"), 3);
            }

            // With a likely high or a reference low present, the titles become buy and sell, and
            // each side shows a low to high range: the bid side from 528 and 527, the ask side
            // from 530 and 529.
            if (!TextUtils.isEmpty(likely_high_text) || !TextUtils.isEmpty(ref_low_text)) {
                if (cas_pos_layout != null) {
                    cas_pos_layout.setTitles(com.dorravio.android.talrotia.R.string.com_talrotia_chart_summary_buy,
                            com.dorravio.android.talrotia.R.string.com_talrotia_chart_summary_sell);
                    cas_pos_layout.setBidPriceRange(
                            CommonUtils.getLow_HighCASPOS(likely_low_text, likely_high_text));
                    cas_pos_layout.setAskPriceRange(
                            CommonUtils.getLow_HighCASPOS(ref_low_text, ref_High_text));
                }
            } else {
                // Otherwise each side shows its single value, or "--".
                if (cas_pos_layout != null) {
                    cas_pos_layout.setBidPriceRange(TextUtils.isEmpty(likely_low_text) ? "--"
                            : likely_low_text);
                    cas_pos_layout.setAskPriceRange(TextUtils.isEmpty(ref_High_text) ? "--"
                            : ref_High_text);
                }
            }

            if (valueMap.containsKey("427")) {
                cas_direction =
                        valueMap.get("427") != null
                                ? valueMap.get("427").toString()
                                : "";
            }


            if (!TextUtils.isEmpty(cas_direction)) {
                if ("N".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_n2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                    }
                } else if ("B".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_b2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.dorravio.android.talrotia.R.color.com_talrotia_bid));
                    }
                } else if ("S".equals(cas_direction)) {
                    cas_status_Text = CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_imbal_s2);
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.dorravio.android.talrotia.R.color.com_talrotia_ask));
                    }
                } else {
                    cas_status_Text = "- -";
                    if (cas_pos_layout != null) {
                        cas_pos_layout.setCurrentStatusTextColor(
                                AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                    }
                }
            }
            // As in the first block, 428 is appended on its own line after the direction text.
            if (valueMap.containsKey("428")) {
                cas_status =
                        valueMap.get("428") != null ? valueMap.get("428").toString()
                                : "";
            }

            if (!TextUtils.isEmpty(cas_status)) {
                cas_status_Text = cas_status_Text + "\n" + cas_status;
            }

            if (TextUtils.isEmpty(cas_status_Text)) {
                cas_status_Text = "- -";
                if (cas_pos_layout != null) {
                    cas_pos_layout.setCurrentStatusTextColor(
                            AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.black));
                }
            }
            if (cas_pos_layout != null) {
                cas_pos_layout.setCurrentStatus(cas_status_Text);
            }


            if (cas_pos_layout != null && cas_pos_layout.getParent() == null) {
                if (cas_pos_contain != null) {
                    cas_pos_contain.removeAllViews();
                    cas_pos_contain.addView(cas_pos_layout);
                }
            }

        }
    }


    /**
     * Copies the formatted US pre-market fields into the text_ views, and only while the status
     * counts as pre-market; other statuses return at once. Field 478 also colours the price,
     * change and percent texts and sets popup_icon, all without null checks, so text_x2, text_z2
     * and popup_icon must be bound whenever text_y2 is.
     */
    private void updateUsPreMarket(final HashMap<String, Object> valueMap, @QuoteUtils.USMarketStatus String marketStatus) {
        if (!QuoteUtils.isUSPreStatus(marketStatus)) {
            return;
        }

        if (text_d3 != null && valueMap.containsKey("467")) {
            text_d3.setText(valueMap.get("467").toString());
        }
        if (text_x2 != null && valueMap.containsKey("477")) {
            text_x2.setText(valueMap.get("477").toString());
        }
        if (text_c3 != null && valueMap.containsKey("473")) {
            text_c3.setText(valueMap.get("473").toString());
        }
        if (text_a3 != null && valueMap.containsKey("474")) {
            text_a3.setText(valueMap.get("474").toString());
        }
        if (text_b3 != null && valueMap.containsKey("475")) {
            text_b3.setText(valueMap.get("475").toString());
        }

        // The change text decides the colour and arrow of the pre-market row.
        if (text_y2 != null && valueMap.containsKey("478")) {
            String v = valueMap.get("478").toString();
            text_y2.setText(v);

            Object[] color_image = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, v);
            text_x2.setTextColor((int) color_image[0]);
            text_y2.setTextColor((int) color_image[0]);
            text_z2.setTextColor((int) color_image[0]);
            CommonUtils.reSizeView(popup_icon, ViewGroup.LayoutParams.WRAP_CONTENT,
                    13);
            popup_icon.setImageDrawable((Drawable) color_image[1]);
            popup_icon.setVisibility((int) color_image[2]);
        }
        if (text_z2 != null && valueMap.containsKey("479")) {
            text_z2.setText(valueMap.get("479").toString());
        }
        if (text_w2 != null && valueMap.containsKey("302")) {
            if (valueMap.get("302") != null) {
                text_w2.setText(valueMap.get("302").toString());
            }
        }
    }

    /**
     * Expandable field area. initViews measures it, and setExpand and the expand click move it by
     * its top padding.
     */
    private View expandContainer;

    /**
     * Root of the inflated US pre/post section; null until initUsPrePost inflates the stub.
     */
    private View popupAnchorView;


    /**
     * Transactions tab content: inline warrant chart, VWAP, capital flow, pie, five-top list and
     * VCM history. It is inflated in initViews, and for non-US codes getTab_TransView also nests
     * askContainer inside it.
     */
    private ViewGroup bidContainer;

    /**
     * Dividend card inflated in initViews; for 104, getTab_TransView returns it alone.
     */
    private ViewGroup askContainer;

    /**
     * Holds one inflated row per VCM history record; handleVcmHistory empties and refills it.
     */
    private ViewGroup lastContainer;

    private String nameText;

    private TransTextView deliveryPosLabel;

    private TransTextView dividendNoDataText;


    private TransTextView codeLabel;

    private TransTextView reminderLabel;

    private TransTextView high52wValue;

    private TransTextView low52wValue;

    private TransTextView dayHighLabel;

    private TransTextView bidVolumeLabel;

    private TransTextView askVolumeLabel;

    private TransTextView headerLabel;

    private TransTextView boardlotText;

    private TransTextView changeLabel3;

    private TransTextView admissionText;

    private TransTextView dayLabel;

    private TransTextView firstValueLabel;

    private TransTextView askSizeLabel;

    private TransTextView highLabel2;

    private TransTextView openPrice;

    private TransTextView extraRight4;

    private TransTextView changePercentLabel;

    private TransTextView eighthValueLabel;

    private TransTextView extraRight7;

    private TransTextView dateView;

    private TransTextView eleventhValueLabel;

    private TransTextView dateLabelOne;

    private TransTextView dateLabelTwo;

    private TransTextView extraRight12;

    private TransTextView extraRight15;

    private TransTextView dtdcCodeLabel;

    private TransTextView dcmCodeLabel;

    private TransTextView dtdcNominalLabel;

    private TransTextView dcmNominalLabel;

    private TransTextView ahChgText;

    private TransTextView dtdcChangeTextLabel;

    private TransTextView dcmChangeTextLabel;

    private TransTextView adrChgText;

    private TransTextView avgVolumeLabel;

    private TransTextView dcmCurrencyLabel;

    private TransTextView dividendParticularsText;

    private TransTextView dividendReleaseDateText;

    private TransTextView dividendExDateText;

    private TransTextView dividendPayableDateText;

    private TransTextView wholeVwapText, brokerVwapText;

    private TransTextView dividendMarkLabel;

    private TransTextView auctionLabel;

    private TransTextView dividendYieldLabel;

    private TransTextView bidAskDiffText;

    private TransTextView combinedDiffText;


    private TransTextView usPrePostMarketText;

    private TransTextView usPrePostNominalText;

    private TransTextView usPrePostChangeText;

    private TransTextView usPrePostChangePercentText;

    private TransTextView usPrePostHighText;

    private TransTextView usPrePostLowText;

    private TransTextView usPrePostOpenText;

    private TransTextView usPrePostVolumeText;


    private ImageView expandIcon;

    private ImageView arrowImage;

    private ImageView secondArrowImage;

    private ImageView ahImage;

    private ImageView dtdcArrowIcon;

    private ImageView dcmArrowIcon;

    private ImageView adrImage;

    private ImageView popupIcon;

    private ImageView arrowImageCopy;


    private int highColorVal;


    /**
     * PopupWindow last returned by showHighShortSellPopup; dismiss closes it while it is showing.
     */
    private PopupWindow popupWindow;

    private LinearLayout extraLayout, onHandLayout;

    private String casStatusText = "";

    private String bidRangeLow = "", bidRangeHigh = "";

    private String askRangeLow = "", askRangeHigh = "";

    private String lastSymbolValue;

    private String ahCode;

    private String adrCode;

    private String ahCloseText;

    private String adrCloseText;

    private String exchangeName;

    private String stockName;


    /**
     * In the CCOG A-share branch of setReturnDataCCOG, the value from key 3 that a_chg and
     * a_chgpre are measured against. clearAll resets it to -1.
     */
    private double closePrice;


    private TransactionAdapter fiveTopHelper;

    /**
     * Largest column 2 plus column 3 sum from the last non-empty five-top reply, passed to the
     * adapter as the total.
     */
    private double fiveTopBidValue;


    /**
     * Close text of the DTDC code, from setDTDCData or a "dtdc_close" key in setValue;
     * getNominalText combines it with dtdc_nominal.
     */
    private String dtdcCloseText;

    private String dcmCloseText;

    /**
     * hasAhCode, hasDtdCode and hasDcmCode record which related rows updateCode found; isAH,
     * isDTDC and isDCM return them.
     */
    private boolean hasAhCode = false;

    private boolean hasDtdCode = false;

    private boolean hasDcmCode = false;


    /**
     * Appends the RT string in parentheses: text T for a type 0, 1 or 2 code that is not streaming
     * becomes T + "(" + RT + ")". Types 102, 103 and 104, and any code with capFlowHidden true,
     * get the text back unchanged.
     */
    private String appendRealtimeLabel(String text) {
        return 	codeType==102 ||
                codeType==103 ||
                codeType==104 ||
                capFlowHidden?
                text:
                text+"("+AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.com_talrotia_RT)+")";
    }


    /**
     * Builds the key used by the BsQuabetecStockDataUtil maps. "A." codes first become "SH." or
     * "SZ." by MarketDataCache.isAShareShCode. A SH, SZ or US prefix with its dot is then replaced
     * by that exchange's code and a colon. For any other value, the result is "HKEX:" plus
     * stockCode padded to width 5, whatever the value was. Null or empty input comes back
     * unchanged.
     */
    private String formatExchangeCode(String value){
        if(TextUtils.isEmpty(value)){
            return value;
        }else{
            if(value.startsWith("A.")){
                value = value.replace("A.", "");
                if(MarketDataCache.isAShareShCode(value)){
                    value = "SH." + value;
                }else{
                    value = "SZ." + value;
                }
            }
            if(value.startsWith("SH")){
                value = value.replace("SH.",
                        BsQuabetecStockDataUtil.ExchangeCode.SH.getCode() + ":");
            }else if(value.startsWith("SZ")){
                value = value.replace("SZ.",
                        BsQuabetecStockDataUtil.ExchangeCode.SZ.getCode() + ":");
            }else if(value.startsWith("US")){
                value = value.replace("US.",
                        BsQuabetecStockDataUtil.ExchangeCode.US.getCode() + ":");
            }else{
                // any other code is treated as a Hong Kong listing of the current stock
                value = "HKEX:" + StringUtil.formatCode("" + stockCode, 5);
            }
            return value;
        }
    }


    /**
     * Asks for the dividend list of stockCode. The formatter returns a list whose third element
     * holds the records; with fewer than three elements dividendList stays empty and
     * handleDividend shows the no-data state. Errors go to FragmentErrorListener and leave the
     * card as it was.
     */
    private void requestDividend(){
        DataRequests.requestDividendPersonal(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Object> list = new DividendFormatter().formatDividendPersonal(response);
                // The old list is emptied before it is replaced, so any holder of the previous
                // list sees it empty.
                dividendList.clear();
                if(list.size() >= 3) {
                    dividendList = (ArrayList<HashMap<String, Object>>) list.get(2);
                    // The shared RT data gets the records only for the RT and DL quote types.
                    if(ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL()){
                        QuoteUtils.getRtData().setDividendData(dividendList);
                    }
                }
                handleDividend(dividendList);
            }
        }, new CommonUtils.FragmentErrorListener(), stockCode);
    }

    
    /**
     * Rebuilds the VCM history from field 422 when the map has it; QuoteUtils.updateVcmStruct
     * first updates the VCM views in casPosContainer and bottomLayout. When records exist, the
     * list view is emptied and the records are reversed in place. Every record that is not an
     * indicator becomes a row showing its time span, reference price and low to high range. A null
     * or empty record list leaves the old rows.
     */
    private void handleVcmHistory(Map<String, Object> result){

        // field "422" carries the VCM history
        if(result.containsKey("422")) {

            AuctionIndicators caHistory = (AuctionIndicators) result.get("422");
            QuoteUtils.updateVcmStruct(caHistory, casPosContainer, bottomLayout);

            if(caHistory!=null && lastContainer != null){

                List<AuctionSession> caHistoryRecords = caHistory.getAllRecord();

                if (caHistoryRecords != null && !caHistoryRecords.isEmpty()){
                    lastContainer.removeAllViews();
                    Collections.reverse(caHistoryRecords);
                    for (AuctionSession _record : caHistoryRecords) {
                        if (!_record.isIndicator()) {

                            // The history section, hidden in initViews, becomes visible once any
                            // row is added.
                            vcmHistEmptyView.setVisibility(View.VISIBLE);

                            View view = LayoutInflater.from(CommonUtils.currentActivity).inflate(com.dorravio.android.talrotia.R.layout.vcm_hist_item, null);

                            TextView timeScope = view.findViewById(com.dorravio.android.talrotia.R.id.vcm_time);
                            TextView refPrice = view.findViewById(com.dorravio.android.talrotia.R.id.vcm_ref_price);
                            TextView bidAskRanges = view.findViewById(com.dorravio.android.talrotia.R.id.bid_ask_range);

                            timeScope.setText(CommonUtils.getLow_High(_record.getStartTime(), _record.getEndTime()));
                            refPrice.setText(_record.getRefPrice());
                            bidAskRanges.setText(CommonUtils.getLow_HighCASPOS(_record.getLowPrice(), _record.getUpperPrice()));
                            lastContainer.addView(view);
                        }
                    }
                }
            }
        }
    }


    /**
     * Blanks per-stock state before another code is shown, and does nothing before initViews. It
     * hides the related rows and arrows, empties every value text, resets the CAS state and the -1
     * markers used by CCOG and inline warrants, and restores the short-sell and high/low label
     * colours. It also empties the five-top list and the pie and forgets the listed IPO data.
     */
    public void clearAll() {

        if(!initialized){
            return;
        }

        InlineWarrantChart cashFlowChart = this.cashFlowChart;
        if(cashFlowChart != null){
            cashFlowChart.clearData();
        }

        ahCode = "";
        dtdCode = "";
        dcmCode = "";
        adrCode = "";
        lastSymbol = "";
        underlyingCode = "";
        ahCloseText = "";
        dtdcCloseText = "";
        dcmCloseText = "";
        adrCloseText = "";
        exchangeName = "";
        lastSymbolValue = "";
        stockName = "";
        field501Value = -1;
        field499Value = -1;
        hasAdr = false;
        hasDcmCode = false;
        hasDtdCode = false;
        hasAhCode = false;
        // -1 means unknown; setReturnDataCCOG computes a change only from values above 0.
        closePrice = -1;
        cachedRatio = -1;
        askPriceValue = -1;
        bidPriceValue = -1;
        hasDividend = false;
        // These views are shown again by updateCode or by later data; null entries are skipped.
        for(View v:new View[]{
                arrowImage, secondArrowImage, ahImage, dtdcArrowIcon,
                dcmArrowIcon,adrImage, codeLabel, prevCloseLabel, reminderLabel, highLowContainer, ahLayout,
                dtdLayout, dcmLayout, adrLayout, extraLayout, onHandLayout, arrowImageCopy
        }){
            if(v!=null){
                v.setVisibility(View.GONE);
            }
        }
        // Every value text is emptied, including the header copies; null entries are skipped.
        for(TransTextView v:new TransTextView[]{
                codeLabel, reminderLabel, buyCountLabel, lastPrice, changeText, amountLabel, high52wValue, low52wValue, dayHighLabel, closeText,
                bidText, askLabel, holdingLabel, holdingValueLabel, bidVolumeLabel, askVolumeLabel, headerLabel, boardlotText, changeLabel3,
                admissionText, dayLabel, firstValueLabel, askSizeLabel, highLabel2, openPrice, extraRight2, dayRangeLabel,
                extraRight4, changePercentLabel, eighthValueLabel, extraRight7, dateView, eleventhValueLabel,
                dateLabelOne, dateLabelTwo, extraRight12, changeTextAlt, dateLabelFour,
                extraRight15, ahCodeText, dtdcCodeLabel, dcmCodeLabel, ahNominalText , dtdcNominalLabel ,
                dcmNominalLabel, adrNominalText , ahChgText , dtdcChangeTextLabel, dcmChangeTextLabel, adrChgText , avgVolumeLabel, dcmCurrencyLabel, dividendParticularsText ,
                dividendReleaseDateText , dividendExDateText, dividendPayableDateText ,
                wholeVwapText , brokerVwapText ,
                dividendMarkLabel, auctionLabel, dividendYieldLabel, changeCopy, bonusLabel, bidAskDiffText, inFlowText, combinedDiffText,
        }){
            if(v!=null){
                v.setText("");
            }
        }
        if(casPosView != null){
            casPosView.clear();
        }
        casPosFlag = "";
        casPosStatusFlag = "";
        casDirection = "";
        casNote = "";
        bidPriceRange = "";
        askPriceRange = "";
        casStatusText = "";
        bidRangeLow = "";
        bidRangeHigh = "";
        askRangeLow = "";
        askRangeHigh = "";

        // The short-sell label goes back to its plain text and colour, dropping any high
        // short-sell date set by setValue.
        if(shortSellLabel != null){
            shortSellLabel.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_shortsell));
            shortSellLabel.setTextColor(highColorVal);
        }

        // The inline warrant price marked red goes back to the normal colour and is forgotten, so
        // setValue picks again from fresh 499 and 501 values.
        if(changeTextView != null){
            changeTextView.setTextColor(defaultColor);
            changeTextView = null;
        }
        // Removes the month high/low marks, the CAS view and the VCM views added to these
        // containers.
        for (LinearLayout _container : new LinearLayout[]{highLowContainer, casPosContainer, bottomLayout}) {
            if(_container!=null) {
                _container.removeAllViews();
            }
        }

        // casPosFlag ends as null, the later of its two assignments here.
        casPosFlag = null;

        StockViewHelper.changeSpecifiedFieldColor(highLabel, com.dorravio.android.talrotia.R.string.com_talrotia_fid_high_short, highColorVal);
        StockViewHelper.changeSpecifiedFieldColor(lowLabel, com.dorravio.android.talrotia.R.string.com_talrotia_fid_low_short, highColorVal);

        detailRows.clear();

        // fiveTopHelper exists here, because the initialized guard above means initViews has run.
        fiveTopHelper.setFiveTopTurnoverData(detailRows, 0d);
        // Null slice values empty the pie and its four labels.
        QuoteUtils.updateBuySellPieChart(pieChart, null, labelArray);

        listedIpoData = null;
    }


    /**
     * Blanks each US pre/post view bound by initUsPrePost and skips those not yet inflated. The
     * arrow is made INVISIBLE, so it keeps its space.
     */
    public void clearPrePostData(){
        if(usPrePostMarketText != null){
            usPrePostMarketText.setText("");
        }
        if(usPrePostNominalText != null){
            usPrePostNominalText.setText("");
        }
        if(usPrePostChangeText != null){
            usPrePostChangeText.setText("");
        }
        if(usPrePostChangePercentText != null){
            usPrePostChangePercentText.setText("");
        }
        if(usPrePostHighText != null){
            usPrePostHighText.setText("");
        }
        if(usPrePostLowText != null){
            usPrePostLowText.setText("");
        }
        if(usPrePostOpenText != null){
            usPrePostOpenText.setText("");
        }
        if(usPrePostVolumeText != null){
            usPrePostVolumeText.setText("");
        }
        if(popupIcon != null){
            popupIcon.setVisibility(View.INVISIBLE);
        }
    }


    public void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }


    /**
     * Shows the pre/post section only for a pre or post status. The market label is written only
     * for pre status, so a post status keeps whatever label text it had.
     */
    public void displayUsPrePostLayout(String usPrePostTraded) {
        if(popupAnchorView != null){
            popupAnchorView.setVisibility(QuoteUtils.isUsPrePostStatus(usPrePostTraded) ? View.VISIBLE : View.GONE);
        }
        if(usPrePostMarketText != null && QuoteUtils.isUSPreStatus(usPrePostTraded)){
            usPrePostMarketText.setText(AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.us_pre));
        }
    }


    /**
     * Returns the shown ask text, which the ask row parses to prefill a sell order; needs
     * initViews to have run.
     */
    public String getAsk(){
        return askLabel.getText();
    }


    /**
     * Returns the shown bid text, which the bid row parses to prefill a buy order; needs
     * initViews.
     */
    public String getBid(){
        return bidText.getText();
    }


    public int getCodeType() {
        return codeType;
    }


    /**
     * Starts the loads for the transactions tab. Code type 104 loads only dividends. Other types
     * also load the five-top turnover and, unless capFlowHidden, today's cash flow, whose fields
     * go through putVwapFields before setCashFlow is posted.
     */
    public void getDataForTrans() {
        if(codeType != 104) {
            if (!capFlowHidden) {
                DataRequests.requestTransCashFlowToday(new RefreshContentLibFragment.RefreshCallback() {
                    @Override
                    public void handleQuoteData(QuoteQueue quoteQueue) {
                        // The fields of all queued structs are merged into one map, so a later
                        // struct overwrites an earlier one's keys.
                        if (quoteQueue.size() > 0) {
                            final HashMap<String, Object> queuedRtData = new HashMap<>();
                            for (QuoteStruct qs : quoteQueue.getQueue()) {
                                Map<String, Object> map = qs.getFieldValueMap();
                                putVwapFields(map, queuedRtData);
                            }
                            // The runnable gets its own copy of the merged map.
                            final HashMap<String, Object> setterData = new HashMap<>(queuedRtData);
                            if (queuedRtData.size() > 0) {
                                // Posted through the handler given to the constructor, so
                                // setCashFlow runs after this callback returns.
                                handler.post(new Runnable() {
                                    public void run() {
                                        setCashFlow(setterData);
                                    }
                                });
                            }
                        }
                    }

                    public void errorResponse() {
                    }

                    public void handleTime(String[] time) {
                    }
                }, stockCode);
            }
            loadFiveTopTurnover();
        }

        requestDividend();
    }


    public String getNominal(){
        return lastPrice.getText();
    }


    public View getNominalView(){
        return headerView;
    }


    /**
     * For 104, returns the dividend card alone, taking it out of bidContainer if it is still
     * inside. For other types, puts the card inside bidContainer once (getParent is null only
     * while detached) and returns bidContainer. Moving from 104 back to another type puts the card
     * back.
     */
    public View getTab_TransView(){
        boolean isTrans = askContainer.getParent() != null;
        if(codeType == 104) {
            if(isTrans) bidContainer.removeView(askContainer);
            return askContainer;
        }
        else{
            if(!isTrans) bidContainer.addView(askContainer);
            return bidContainer;
        }
    }


    /**
     * Shows the first dividend record's particulars, release, ex and payable dates, each through
     * QuoteUtils.formatTime2. A null or empty list clears hasDividend, shows the no-data text,
     * hides the arrow, and makes the record layout INVISIBLE so it keeps its height.
     */
    public void handleDividend(ArrayList<HashMap<String, Object>> list) {

        if (list != null && list.size() != 0) {
            hasDividend = true;

            dividendNoDataText.setVisibility(View.GONE);
            dividendLayout.setVisibility(View.VISIBLE);
            dividendArrow.setVisibility(View.VISIBLE);

            HashMap<String, Object> map = list.get(0);
            dividendParticularsText.setText(QuoteUtils.formatTime2((String) map.get("particulars")));
            dividendReleaseDateText.setText(QuoteUtils.formatTime2((String) map.get("releasedate")));
            dividendExDateText.setText(QuoteUtils.formatTime2((String) map.get("exdate")));
            dividendPayableDateText.setText(QuoteUtils.formatTime2((String) map.get("payabledate")));
        } else {
            hasDividend = false;
            dividendNoDataText.setVisibility(View.VISIBLE);
            dividendArrow.setVisibility(View.GONE);
            dividendLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Hands the rows and the total to the list adapter; null rows are ignored.
     */
    public void handleFiveTop(List<String[]> v, double totalVol) {
        if(v != null) {
            fiveTopHelper.setFiveTopTurnoverData(v, totalVol);
        }
    }


    /**
     * Shows the holding row with the quantity and its value at the shown nominal. A null struct,
     * or a quantity that is 0 or does not parse, leaves the row as it was; clearAll is what hides
     * it.
     */
    public void handleOnHand(ClientPortfolioStruct struct) {
        if(struct != null && StringUtil.parseToInt(struct.getStockOnHand().replace(",",""),0) != 0) {
            onHandLayout.setVisibility(View.VISIBLE);
            holdingLabel.setText(struct.getStockOnHand());
            updateAmountText(lastPrice.getText(), struct.getStockOnHand());
        }
    }

    
    public void initUsPrePost() {
        // Runs at most once, because popupIcon stays null until the stub is inflated here. The
        // section starts GONE until displayUsPrePostLayout shows it.
        if (rootView != null && popupIcon == null && (popupAnchorView = rootView.findViewById(com.dorravio.android.talrotia.R.id.us_pre_post_stub)) != null) {
            popupAnchorView = ((ViewStub) rootView.findViewById(com.dorravio.android.talrotia.R.id.us_pre_post_stub)).inflate();
            popupAnchorView.setVisibility(View.GONE);

            popupIcon = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_arrow);

            usPrePostMarketText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_market);
            usPrePostNominalText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_nominal);
            usPrePostChangeText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_change);
            usPrePostChangePercentText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_changepre);
            usPrePostHighText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_high);
            usPrePostLowText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_low);
            usPrePostOpenText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_open);
            usPrePostVolumeText = popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_volume);
        }
    }


    /**
     * Prefix of A-share codes in aShareCode, stripped before the SH and SZ lookups.
     */
    private static final String A_SHARE_PREFIX = "A.";

    private TransTextView bidLabelText;

    private TransTextView volumeTitleLabel;

    private LinearLayout extraLayoutH;

    private BsMenuTextItemView calculatorMenuItem;

    private View line4View;

    private TransTextView field0Label;

    private View line5View;

    private TransTextView value0Label;

    private View line6View;

    private TransTextView field1Label;

    private View line7View;

    private TransTextView extraRight1;

    private TransTextView field3Label;

    private TransTextView extraRight3;

    private TransTextView changePCText2;

    private TransTextView extraRight6;

    private View extraDivider;

    private View dtdcDivider;

    private TransTextView extraRight8;

    private View dcmDivider;

    /**
     * Quantity of the logged-in user's holding; updatePrices and setValueUS read it to recompute
     * the holding value.
     */
    private TransTextView holdingLabel;

    private TransTextView ahDlMark;

    private TransTextView holdingValueLabel;

    private TransTextView dtdcDlMark;

    private TransTextView markLabel;

    private TransTextView dcmDlMark;

    private TransTextView extraRight10;

    private TransTextView warrantTitleText;

    private TransTextView suspendLabel;

    private TransTextView dtdcCurrencyLabel;

    private TransTextView extraLeft11;

    private TransTextView extraRight11;

    private TransTextView underlyLabelCode;

    private TransTextView privateVwapText;

    private TransTextView finStatusLabel;

    private TransTextView underlyNameLabel;

    private TransTextView underlyNominalLabel;

    private TransTextView extraLeft13;

    private TransTextView eventText;

    private TransTextView underlyChgLabel;

    private TransTextView extraRight13;

    private TransTextView publicationDataText;

    private TransTextView underlyDlMark;

    private TransTextView extraLeft14;

    private TransTextView exDateText;

    private TransTextView extraRight14;

    private TransTextView payDateText;

    private ImageView underlyIcon;

    private LinearLayout topLayout;

    private ImageView dtdcIcon;

    private ImageView dcmIcon;

    private LinearLayout monthHighLayout;


    /**
     * Binds every view the panel uses, once. It reads two theme colours and inflates the stock,
     * on-hand, menu, field and related ViewStubs from rootView. It builds the transactions and
     * dividend containers from CommonUtils.currentActivity and wires clicks to order windows,
     * related codes, screens and the expand animation. Several fields name the same view, such as
     * bidText and bidLabel3, so writing through either name changes one view.
     */
    public void initViews(final Context context ){
        if(initialized) return;

        // Index 0 is the quote data text colour and index 1 the quote data colour. The array is
        // recycled at once, as TypedArray requires.
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data_text, R.attr.com_talrotia_quote_data});
        highColor =   array.getColor(0,  0xff000000);
        defaultColor =  array.getColor(1,  0xff000000);

        array.recycle();

        initUsPrePost();

        nominalText = headerView.findViewById(R.id.nominal);
        changeText = headerView.findViewById(R.id.change);
        changePCText2 = headerView.findViewById(R.id.changepre);

        arrowImageCopy = headerView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowImageCopy, 13, 11);

        // A ViewStub inflates only once and is then gone from the hierarchy; the initialized guard
        // keeps a second run from looking for stubs that no longer exist.
        View child1 = ((ViewStub) rootView.findViewById(R.id.stock1_stub)).inflate();
        suspendLabel = codeLabel = child1.findViewById(R.id.suspend);
        vcmLabel = child1.findViewById(R.id.vcm);
        reminderLabel =  child1.findViewById(R.id.reminder);
        finStatusLabel = child1.findViewById(R.id.fin_status);

        rtDlLabel = child1.findViewById(R.id.mark_t);
        highLowContainer = monthHighLayout = child1.findViewById(R.id.month_high);
        dayLabel = child1.findViewById(R.id.currency);

        lastPrice = child1.findViewById(R.id.nominal);
        // Tapping the nominal opens a buy order prefilled with the shown nominal.
        lastPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(getNominal()), stockCodeOf(QuoteDetailPanel.this));
            }
        });


        changeCopy = child1.findViewById(R.id.change);
        bonusLabel = child1.findViewById(R.id.changepre);
        arrow_image = arrowImage = child1.findViewById(R.id.arrow);
        high52wValue = high_52w_value = child1.findViewById(R.id.high);
        low52wValue = low_52w_value = child1.findViewById(R.id.low);
        dayHighLabel = child1.findViewById(R.id.open);
        closeText = child1.findViewById(R.id.close);
        bidLabel = child1.findViewById(R.id.open_text);
        closeLabel = child1.findViewById(R.id.close_text);


        bidText = bidLabel3 = child1.findViewById(R.id.bid);
        askLabel  = child1.findViewById(R.id.ask);
        bidHeaderText = child1.findViewById(R.id.bid_text);
        askHeaderText = child1.findViewById(R.id.ask_text);
        askLayout = child1.findViewById(R.id.ask_ll);
        bidLayout = child1.findViewById(R.id.bid_ll);
        // The bid row opens a buy order at the shown bid; the ask row below opens a sell order at
        // the shown ask.
        bidLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("B", StringUtil.parseDouble(getBid()), stockCodeOf(QuoteDetailPanel.this));
            }
        });


        askLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteUtils.openNewOrderWindow("S", StringUtil.parseDouble(getAsk()), stockCodeOf(QuoteDetailPanel.this));
            }
        });

        highLabel = child1.findViewById(R.id.high_text);
        lowLabel = child1.findViewById(R.id.low_text);


        // //////////////////// LAST ONHAND
        // START////////////////////////////////////////////
        View child1_1 = ((ViewStub) rootView.findViewById(R.id.onhand_stub))
                .inflate();

        onHandLayout = child1_1.findViewById(R.id.onHand_ll);
        holdingLabel = child1_1.findViewById(R.id.holding);
        holdingValueLabel = child1_1.findViewById(R.id.holding_value);


        // //////////////////// LAST ONHAND END////////////////////////////////////////////

        View child3 = ((ViewStub) rootView.findViewById(R.id.stock3_stub))
                .inflate();

        // Bound to the loan menu item; updateCode writes the margin ratio, or "--", into its text.
        calculatorMenuItem =  child3.findViewById(R.id.item_menu_loan);
        BsMenuIconItemView v2 = child3.findViewById(R.id.item_menu_quabetec);
        BsMenuIconItemView v3 = child3.findViewById(R.id.item_menu_calculator);
        BsMenuIconItemView v4 = child3.findViewById(R.id.item_menu_hotline);
        BsMenuIconItemView v5 = child3.findViewById(R.id.item_menu_livechat);

        // All five menu items share menuClickListener, which branches on the view id.
        calculatorMenuItem.setOnClickListener(menuClickListener);
        v2.setOnClickListener(menuClickListener);
        v3.setOnClickListener(menuClickListener);
        v4.setOnClickListener(menuClickListener);
        v5.setOnClickListener(menuClickListener);

        View child2 = ((ViewStub) rootView.findViewById(R.id.stock2_stub)).inflate();

        // Both names point at one title view: refreshLabels writes it through priceTextView and
        // updateQuoteLabels through turnoverLabel. updateCode calls updateQuoteLabels after
        // refreshLabels except for 104, so for other types the turnover title with its suffix is
        // what remains.
        priceTextView = turnoverLabel = child2.findViewById(R.id.turnover_text);
        bidVolumeLabel = bid_vol_label = child2.findViewById(R.id.turnover);
        volumeLabel = lastLabel = child2.findViewById(R.id.volume_text);
        askVolumeLabel = ask_vol_label = child2.findViewById(R.id.volume);

        boardLotLabel = child2.findViewById(R.id.boardlot_text);
        boardlotText = child2.findViewById(R.id.boardlot);
        changeView =  child2.findViewById(R.id.spread_text);
        changeLabel3 = child2.findViewById(com.qualevik.fidosdklib.R.id.spread);


        admissionLabel = child2.findViewById(R.id.admission_text);
        admissionText = child2.findViewById(R.id.admission);
        arrowIcon = child2.findViewById(R.id.expand);


        // The arrow is resized to 14 by 12 and padded by 3 scaled pixels on each side.
        CommonUtils.reSizeView(arrowIcon, 14, 12);
        int padding = (int) (3 * CommonUtils.screenScale * CommonUtils.getResize());
        arrowIcon.setPadding(padding, padding, padding, padding);

        expandLayout = child2.findViewById(R.id.expand_ll);
        expandContainer = child2.findViewById(R.id.other_field);

        // Set here, before the listener below, so setExpand passes its initialized guard.
        initialized =true;

        // The height is unknown until the first layout. The one-shot listener measures with
        // unspecified specs (0, 0), stores the height, applies setExpand and removes itself.
        if(expandHeight==0){
            expandContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    otherFieldViewOf(QuoteDetailPanel.this).measure(0, 0);
                    setSelectedIndex(QuoteDetailPanel.this, otherFieldViewOf(QuoteDetailPanel.this).getMeasuredHeight());

                    setExpand();

                    otherFieldViewOf(QuoteDetailPanel.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            });
        }
        else{
            setExpand();
        }

        // Animates the area's top padding over 400 ms, reading QuoteUtils.isExpanded before
        // flipping it: when expanded it goes from 0 to minus the height, otherwise back to 0. The
        // row is unclickable during the animation, so taps cannot overlap. The arrow turns 180
        // degrees per click, and isLoaded flips so that setExpand's icon choice stays in step with
        // that turn.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAnimator animator = new ValueAnimator();
                if(QuoteUtils.isExpanded) {
                    animator.setIntValues(0, -selectedIndexOf(QuoteDetailPanel.this));
                }else{
                    animator.setIntValues((-selectedIndexOf(QuoteDetailPanel.this)), 0);
                }
                animator.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int i = (Integer) animator.getAnimatedValue();
                        otherFieldViewOf(QuoteDetailPanel.this).setPadding(0, i, 0, 0);
                    }
                });
                animator.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        rowViewOf(QuoteDetailPanel.this).setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rowViewOf(QuoteDetailPanel.this).setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                animator.setDuration(400).start();
                ViewCompat.animate(arrowOf(QuoteDetailPanel.this)).rotationBy(180).setDuration(400).start();

                setLoaded(QuoteDetailPanel.this, !isLoadedOf(QuoteDetailPanel.this));
                // QuoteUtils.isExpanded is static, so the expanded state is shared beyond this
                // panel and read again by setExpand.
                QuoteUtils.isExpanded = !QuoteUtils.isExpanded;
            }
        };
        expandLayout.setOnClickListener(clickListener);
        // Tapping the stock block also toggles the area.
        child1.setOnClickListener(clickListener);

        topLayout = rootView.findViewById(R.id.top_ll);
        bottomLayout = rootView.findViewById(R.id.bottom_ll);

        divider4 = rootView.findViewById(R.id.line4);
        divider5 = rootView.findViewById(R.id.line5);
        divider6 = rootView.findViewById(R.id.line6);
        divider7 = rootView.findViewById(R.id.line7);

        // Title and value slots of the field grid. refreshLabels writes the titles, while setValue
        // and setValueUS fill the values under other names.
        exchangeLabel = child2.findViewById(R.id.field0);
        headerLabel = value0Label = child2.findViewById(R.id.value0);
        changeLabel = child2.findViewById(R.id.field1);
        firstValueLabel = child2.findViewById(R.id.value1);
        field2Text = child2.findViewById(R.id.field2);
        askSizeLabel = child2.findViewById(R.id.value2);
        field3Text = child2.findViewById(R.id.field3);
        highLabel2 = child2.findViewById(R.id.value3);

        extraLeft1 = child2.findViewById(R.id.extra_l1);
        openPrice = extraRight1 = child2.findViewById(R.id.extra_r1);
        extraLeft2 = child2.findViewById(R.id.extra_l2);
        extraRight2 = child2.findViewById(R.id.extra_r2);
        extraLeft3 = child2.findViewById(R.id.extra_l3);
        dayRangeLabel = extraRight3 = child2.findViewById(R.id.extra_r3);
        extraLeft4 = child2.findViewById(R.id.extra_l4);
        extraRight4 = child2.findViewById(R.id.extra_r4);

        extraLeft5 = child2.findViewById(R.id.extra_l5);
        changePercentLabel = child2.findViewById(R.id.extra_r5);
        extraLeft6 = child2.findViewById(R.id.extra_l6);
        eighthValueLabel = extraRight6 = child2.findViewById(R.id.extra_r6);
        extraLeft7 = child2.findViewById(R.id.extra_l7);
        extraRight7 = child2.findViewById(R.id.extra_r7);
        extraLeft8 = child2.findViewById(R.id.extra_l8);
        dateView = extraRight8 = child2.findViewById(R.id.extra_r8);

        extraLeft9 = child2.findViewById(R.id.extra_l9);
        eleventhValueLabel = child2.findViewById(R.id.extra_r9);
        extraLeft10 = child2.findViewById(R.id.extra_l10);
        dateLabelOne = extraRight10 = child2.findViewById(R.id.extra_r10);
        changePctLabel = child2.findViewById(R.id.extra_l11);
        dateLabelTwo = extraRight11 = child2.findViewById(R.id.extra_r11);
        extraLeft12 = child2.findViewById(R.id.extra_l12);
        extraRight12 = child2.findViewById(R.id.extra_r12);

        changePctLabel2 = child2.findViewById(R.id.extra_l13);
        // dateLabelThree and extraRight13 are the same view.
        dateLabelThree = this.extraRight13 = child2.findViewById(R.id.extra_r13);
        changePctLabelB = child2.findViewById(R.id.extra_l14);
        dateLabelFour = extraRight14 = child2.findViewById(R.id.extra_r14);
        extraLeft15 = child2.findViewById(R.id.extra_l15);
        extraRight15 = child2.findViewById(R.id.extra_r15);


        //// Related instruments /////////
        ////////////////////////////////////////////////////////////////////////////
        View child4 = ((ViewStub) rootView.findViewById(R.id.related_stub)).inflate();

        bidDivider = child4.findViewById(R.id.extra_divider);


        ahRow = child4.findViewById(R.id.ah_separator);
        adrRow = child4.findViewById(R.id.dtdc_separator);
        // The DCM separator, held as containerView; updateCode shows it only when DCM, DTDC, and
        // an ADR or underlying row are all present.
        containerView = child4.findViewById(R.id.dcm_separator);

        ahLayout = child4.findViewById(R.id.ah_ll);
        dtdLayout = child4.findViewById(R.id.dtdc_ll);
        dcmLayout = child4.findViewById(R.id.dcm_ll);
        adrLayout = child4.findViewById(R.id.adr_ll);
        underlyingLayout = extraLayoutH = child4.findViewById(R.id.underly_ll);

        //AH
        ahCodeText = child4.findViewById(R.id.ah_code);

        // A code without the "A." prefix opens as it is. An "A." code opens with SH. or SZ. in
        // front, chosen by the two MarketDataCache checks; when neither matches, nothing opens.
        ahLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                if(fragmentOf(QuoteDetailPanel.this)!=null){
                    if(!aShareCode.startsWith(A_SHARE_PREFIX) ){
                        fragmentOf(QuoteDetailPanel.this).onChange(aShareCode);
                    }
                    else{
                        if (MarketDataCache.isAShareShCode(aShareCode.replace(A_SHARE_PREFIX , ""))) {
                            fragmentOf(QuoteDetailPanel.this).onChange("SH." +aShareCode.replace(A_SHARE_PREFIX , "") );
                        }
                        if (MarketDataCache.isAShareSzCode(aShareCode.replace(A_SHARE_PREFIX , ""))) {
                            fragmentOf(QuoteDetailPanel.this).onChange("SZ." + aShareCode.replace(A_SHARE_PREFIX , "") );
                        }

                    }
                }
            }
        });


        ahDlMark = child4.findViewById(R.id.ah_dl_mark);

        ahNominalText = child4.findViewById(R.id.ah_nominal);
        ahImage = child4.findViewById(R.id.ah_img);
        ahChgText = child4.findViewById(R.id.ah_chg);

        //ADR
        adrCodeText = child4.findViewById(R.id.adr_code);
        adrNominalText = child4.findViewById(R.id.adr_nominal);
        adrImage = child4.findViewById(R.id.adr_img);
        adrChgText = child4.findViewById(R.id.adr_chg);

        //DTDC
        dtdcCodeLabel = child4.findViewById(R.id.dtdc_code);

        dtdLayout.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                if(fragmentOf(QuoteDetailPanel.this)!=null){
                    fragmentOf(QuoteDetailPanel.this).onChange(dtdCode);
                }
            }
        });

        dtdcCurrencyLabel = child4.findViewById(R.id.dtdc_currency);
        dtdcDlMark = child4.findViewById(R.id.dtdc_dl_mark);
        dtdcNominalLabel = child4.findViewById(R.id.dtdc_nominal);
        dtdcIcon = child4.findViewById(R.id.dtdc_img);
        dtdcChangeTextLabel = child4.findViewById(R.id.dtdc_chg);

        //DCM
        dcmCodeLabel = child4.findViewById(R.id.dcm_code);

        // Opens the DCM code in the host fragment.
        dcmLayout.setOnClickListener((View v) -> {
            if(baseFragment!=null){
                baseFragment.onChange(dcmCode);
            }
                });


        dcmCurrencyLabel = child4.findViewById(R.id.dcm_currency);
        dcmDlMark = child4.findViewById(R.id.dcm_dl_mark);
        dcmNominalLabel = child4.findViewById(R.id.dcm_nominal);
        dcmIcon = child4.findViewById(R.id.dcm_img);

        dcmChangeTextLabel = child4.findViewById(R.id.dcm_chg);


        //Underlying
        underlyLabelCode = child4.findViewById(R.id.underly_code);
        extraLayoutH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(underlyingCode)){
                    // An all-digit underlying opens as a stock in the fragment, after a tracking
                    // event.
                    if(underlyingCode.matches("[0-9]+")){
                        StockViewHelper.setGAevent("Quote", "Quote_Quote_ClickUnderlying");
                        if(fragmentOf(QuoteDetailPanel.this)!=null){
                            fragmentOf(QuoteDetailPanel.this).onChange(underlyingCode);
                        }

                    }
                    else{
                        // non-numeric underlying: open it in the common activity
                        StockViewHelper.defaultChartCode = underlyingCode;
                        StockViewHelper.extraParamMap.put(
                                StockViewHelper.defaultChartCode, lastSymbolOf(QuoteDetailPanel.this));
                        StockViewHelper.startCommonAct(7);
                    }
                }
            }
        });

        underlyNameLabel = child4.findViewById(R.id.underly_name);
        underlyDlMark = child4.findViewById(R.id.underly_dl_mark);
        underlyNominalLabel = child4.findViewById(R.id.underly_nominal);
        underlyChgLabel = child4.findViewById(R.id.underly_chg);
        underlyIcon = child4.findViewById(R.id.underly_img);





        // The CAS view and both inflated containers are built from
        // CommonUtils.currentActivity, not from the context passed in, so an activity must
        // have been resumed before this runs.
        casPosView = new QuoteCasPosView(CommonUtils.currentActivity);
        casPosView.setShowCloseButton(false);

        // Built with no parent; getTab_TransView hands it to the caller to place.
        bidContainer = (ViewGroup) LayoutInflater.from(CommonUtils.currentActivity)
                .inflate(R.layout.com_talrotia_a_stock_tab_trans, null);

        chartContainer = bidContainer.findViewById(R.id.warrant_inline_ly);
        warrantChartView = bidContainer.findViewById(R.id.warrant_inline_chart);
        CommonUtils.reSizeView(warrantChartView, 0, InlineWarrantChart.defaultSize);

        // In SS quote mode the chart does not compute its own rate, so setValue feeds it field
        // 503.
        cashFlowChart = new InlineWarrantChart();
        if(ConfigurationUtils.isHkQuoteTypeSs()){
            cashFlowChart.setNeedCaculate(false);
        }


        // The chart is the view's background drawable, so setValue invalidates the view after
        // changing chart data.
        CommonUtils.setBackgroundDrawable(
                warrantChartView,
                cashFlowChart);


        View warrantTitle = bidContainer.findViewById(R.id.warrant_title_ly);
        warrantTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StockViewHelper.commonActTitle = CommonUtils
                        .getString(R.string.com_etnte_warrant_edu);
                StockViewHelper.startCommonAct(1021);
            }
        });
        CommonUtils.reSizeView(bidContainer.findViewById(R.id.guide_icon),
                15, 15);

        warrantTitleText =       bidContainer.findViewById(R.id.warrant_inline_title);

        CommonUtils.reSizeView(bidContainer.findViewById(R.id.ll_1), 0, 170);

        wholeVwapText = bidContainer.findViewById(R.id.whole_vwap);
        brokerVwapText = bidContainer.findViewById(R.id.brock_vwap);
        privateVwapText = bidContainer.findViewById(R.id.private_vwap);
        capFlowHintText = bidContainer.findViewById(R.id.capital_analysis);

        fiveTopText = bidContainer.findViewById(R.id.fiveTop);

        CommonUtils.reSizeView(
                bidContainer.findViewById(R.id.cap_more), 18, 18);

        CommonUtils.reSizeView(
                bidContainer.findViewById(R.id.trans_more), 18, 18);


        askContainer = (ViewGroup) LayoutInflater.from(CommonUtils.currentActivity)
                .inflate(R.layout.com_talrotia_quote_content6, null);

        dividendArrow = askContainer.findViewById(R.id.dividend_arrow);
        CommonUtils.reSizeView(
                dividendArrow, 18, 18);



        // The card opens the dividend record screen for stockCode only while records are shown.
        askContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hasDividendOf(QuoteDetailPanel.this)){
                    StockViewHelper.commonActTitle = CommonUtils
                            .getString(R.string.com_talrotia_quote_dividen_record);
                    StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                    StockViewHelper.startCommonAct(3);
                }

            }
        });

        dividendNoDataText = askContainer.findViewById(R.id.dividend_nodata);
        dividendLayout = askContainer.findViewById(R.id.dividend_ll);
        dividendParticularsText = askContainer.findViewById(R.id.event);
        dividendReleaseDateText = askContainer.findViewById(R.id.publication_data);
        dividendExDateText = askContainer.findViewById(R.id.ex_date);
        dividendPayableDateText = askContainer.findViewById(R.id.pay_date);

        MyListView listView = (MyListView) bidContainer
                .findViewById(R.id.trans_listview);


        CommonUtils.reSizeView(bidContainer
                .findViewById(R.id.view5), 13, 13);

        CommonUtils.reSizeView(bidContainer
                .findViewById(R.id.view6), 13, 13);


        fiveTopHelper = new TransactionAdapter(context);
        listView.setAdapter(fiveTopHelper);
        listView.setFocusable(false);

        // The pie and the transaction list open the same screen (38), with jumpPosition 0 and 2.
        bidContainer.findViewById(R.id.pie_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.jumpPosition = 0;
                        StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                        StockViewHelper.startCommonAct(38);


                    }
                });

        bidContainer.findViewById(R.id.trans_list_ll)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.jumpPosition = 2;
                        StockViewHelper.pendingTitle = stockCodeOf(QuoteDetailPanel.this);
                        StockViewHelper.startCommonAct(38);

                    }
                });

        // cap
        bidAskDiffText = bidContainer.findViewById(R.id.net_flow);
        inFlowText = bidContainer.findViewById(R.id.in_flow);
        combinedDiffText = bidContainer.findViewById(R.id.out_flow);

        pieChart = bidContainer.findViewById(R.id.pieChart);

        // The legend swatches take the pie colours in the same order as the slices built by
        // setCashFlow, so getPieChartColors must return at least four colours.
        TransTextView[] pie_labels = new TransTextView[]{
                bidContainer.findViewById(R.id.blk_s_txt),
                bidContainer.findViewById(R.id.pri_s_txt),
                bidContainer.findViewById(R.id.pri_b_txt),
                bidContainer.findViewById(R.id.blk_b_txt)};

        int[] pie_colors = QuoteUtils.getPieChartColors();

        for (int i = 0; i < 4; i++) {
            pie_labels[i].setBackgroundColor(pie_colors[i]);
        }

        labelArray = new TransTextView[]{
                bidContainer.findViewById(R.id.block_sell),
                bidContainer.findViewById(R.id.private_sell),
                bidContainer.findViewById(R.id.private_buy),
                bidContainer.findViewById(R.id.block_buy)};

        vcmHistEmptyView =   bidContainer.findViewById(R.id.vcm_hist_ll);

        lastContainer = bidContainer.findViewById(R.id.vcm_hist_ll_all_hist);


        // Hidden until handleVcmHistory adds a row.
        vcmHistEmptyView.setVisibility(View.GONE);




    }

    private View containerView;

    /**
     * True when the last updateCode found an AH, DTDC or DCM code, or an underlying; an ADR alone
     * does not count.
     */
    private boolean hasAnyCode = false;

    private boolean inlineWarr = false;


    public boolean isETF() {
        return isEtf;
    }


    public boolean isAH() {
        return hasAhCode;
    }


    public boolean isDTDC() {
        return hasDtdCode;
    }


    public boolean isDCM() {
        return hasDcmCode;
    }


    /**
     * Returns hasAnyCode from the last updateCode.
     */
    public boolean isHasRelate() {
        return hasAnyCode;
    }


    public boolean isInlineWarr() {
        return inlineWarr;
    }


    public boolean isListedIpoData() {
        return listedIpoData != null;
    }


    /**
     * Formats the linked A share's fields 34, 40 and 36 into the a_ keys that updateHeader reads,
     * with 3 decimals for price and change and 2 for the percent. updateHeader reads a_chgpre
     * whenever a_chg is present, so the source map should carry 40 and 36 together.
     */
    public void setAShareData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("34")) {
            result.put("a_nominal", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("40")) {
            result.put("a_chg", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("a_chgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }


    /**
     * Shows the capital flows and the pie from the series captured by putVwapFields; the map keys
     * only decide what to refresh. Series 88 and 400 each give bid minus ask (88 only when its
     * total is positive), and the third figure is their difference. With 88 at bid 10M, ask 8M and
     * 400 at bid 3M, ask 2M, these give 2M, 1M and 1M. The pie slices are 400 ask, 88 ask minus
     * 400 ask, 88 bid minus 400 bid, and 400 bid: 2M, 6M, 7M, 3M.
     */
    public void setCashFlow(HashMap<String, Object> data) {
        if (data.containsKey("88") || data.containsKey("400")) {
            if (data.containsKey("88") && this.bidSeries != null && this.bidSeries.getBid() + this.bidSeries.getAsk() > 0) {
                double diff = this.bidSeries.getBid() - this.bidSeries.getAsk();
                this.bidAskDiffText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(diff), 2, true));
                this.bidAskDiffText.setTextColor(QuoteUtils.getColorByUpDown(diff));
            }
            if (data.containsKey("400") && this.askSeries != null) {
                double diff = this.askSeries.getBid() - this.askSeries.getAsk();
                this.inFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(diff), 2, true));
                this.inFlowText.setTextColor(QuoteUtils.getColorByUpDown(diff));
            }
            if (this.bidSeries != null && this.askSeries != null) {
                double diff = this.bidSeries.getBid() - this.bidSeries.getAsk() - (this.askSeries.getBid() - this.askSeries.getAsk());
                this.combinedDiffText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(diff), 2, true));
                this.combinedDiffText.setTextColor(QuoteUtils.getColorByUpDown(diff));

                QuoteUtils.updateBuySellPieChart(pieChart, new double[]{
                                this.askSeries.getAsk(),
                                this.bidSeries.getAsk() - this.askSeries.getAsk(),
                                this.bidSeries.getBid() - this.askSeries.getBid(),
                                this.askSeries.getBid()},
                        labelArray);
            }
        }
        // The VWAP texts from putVwapFields are shown as they are.
        if (data.containsKey("wholevwap")) {
            this.wholeVwapText.setText(data.get("wholevwap").toString());
        }
        if (data.containsKey("brockvwap")) {
            this.brokerVwapText.setText(data.get("brockvwap").toString());
        }
    }


    /**
     * Formats the DCM code's fields into dcm_ keys for setValue. Field 49 goes to dcmCloseText
     * rather than the result, and setValue passes it to getNominalText with dcm_nominal.
     */
    public void setDCMData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("85")) {
            result.put("dcm_currency", QuoteUtils.getCurrencyFromMap(data, "85"));
        }
        if (data.containsKey("34")) {
            result.put("dcm_nominal", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("49")) {
            dcmCloseText = StringUtil.formatStockNominal(data.get("49"), 3);
        }
        if (data.containsKey("40")) {
            result.put("dcm_chg", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("dcm_chgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }


    /**
     * Same as setDCMData, for the DTDC code. The close from field 49 goes to dtdcCloseText, which
     * a "dtdc_close" key in setValue can also replace.
     */
    public void setDTDCData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("85")) {
            result.put("dtdc_currency", QuoteUtils.getCurrencyFromMap(data, "85"));
        }
        if (data.containsKey("34")) {
            result.put("dtdc_nominal", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("49")) {
            dtdcCloseText = StringUtil.formatStockNominal(data.get("49"), 3);
        }
        if (data.containsKey("40")) {
            result.put("dtdc_chg", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("dtdc_chgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }


    /**
     * Applies the expanded state without animation. With isExpanded true and isLoaded false, the
     * padding is 0 and the icon is the collapse one. After one click both have flipped, the XOR is
     * still true and the same icon stays, while the arrow view has turned 180 degrees. With no
     * measured height, the area is hidden and shows the expand icon.
     */
    public void setExpand() {
        if (!initialized) return;
        boolean expanded = QuoteUtils.isExpanded;
        if (expandHeight > 0) {
            expandContainer.setVisibility(View.VISIBLE);
            // A negative top padding pushes the expandable area out of view while collapsed
            int paddingValue = expanded ? 0 : -expandHeight;
            expandContainer.setPadding(0, paddingValue, 0, 0);
            int arrowRes;
            if (expanded ^ isLoaded) {
                arrowRes = R.drawable.com_talrotia_nav_collapse;
            } else {
                arrowRes = R.drawable.com_talrotia_nav_expand;
            }
            arrowIcon.setImageResource(arrowRes);
        } else {
            expandContainer.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.com_talrotia_nav_expand);
        }
    }


    /**
     * Chooses the formatter by code type: 102 and 103 use formatQuoteFields, 104 uses
     * formatUsFields, and every other type uses formatListedFields. For streaming codes, which get
     * no separate cash flow request, the last path also pulls the VWAP and auction series into the
     * same map.
     */
    public void setReturnData(Map<String, Object> data, Map<String, Object> result) {
        boolean isListed = codeType != 102 && codeType != 103;
        if (isListed) {
            if (codeType == 104) {
                formatUsFields(data, result);
            } else {
                formatListedFields(data, result);
                if (capFlowHidden) {
                    putVwapFields(data, result);
                }
            }
        } else {
            formatQuoteFields(data, result);
        }
    }


    /**
     * Maps a CCOG feed onto the panel. For a CCOG stock, keys 1, 3, 5, 6, 7, 8, 11 and 12 become
     * main fields 34, 49, 41, 42, 38, 37, 53 and 52 and go straight to updateBidAskText and
     * updatePrices. Otherwise, if the linked A share is CCOG, keys 1 and 3 feed updateHeader.
     * Change is key 1 minus key 3, and percent is change times 100 over key 3: 10.5 and 10.0 give
     * 0.5 and 5%.
     */
    public void setReturnDataCCOG(HashMap<String, String> data) {
        HashMap<String, Object> result = new HashMap<>();
        if (ccog) {
            if (data.containsKey("1")) {
                bidPriceValue = QuoteUtils.checkData(data.get("1"));
                // The value is stored even when it is not positive, which then blocks the change
                // below until a positive value arrives.
                if (bidPriceValue > 0) {
                    result.put("34", StringUtil.formatStockNominal(bidPriceValue, 3));
                }
            }
            if (data.containsKey("3")) {
                askPriceValue = QuoteUtils.checkData(data.get("3"));
                if (askPriceValue > 0) {
                    result.put("49", StringUtil.formatStockNominal(askPriceValue, 3));
                }
            }
            if (data.containsKey("5")) {
                double bidSize = QuoteUtils.checkData(data.get("5"));
                if (bidSize > 0) {
                    result.put("41", StringUtil.formatStockNominal(bidSize, 3));
                }
            }
            if (data.containsKey("6")) {
                double askSize = QuoteUtils.checkData(data.get("6"));
                if (askSize > 0) {
                    result.put("42", StringUtil.formatStockNominal(askSize, 3));
                }
            }
            if (data.containsKey("7")) {
                String vol = data.get("7") == null ? "" : StringUtil.formatToKBMVolume(StringUtil.formatKMBToDouble(data.get("7")), 2);
                result.put("38", vol);
            }
            if (data.containsKey("8")) {
                String to = data.get("8") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(data.get("8")), 2);
                result.put("37", to);
            }
            if (data.containsKey("11")) {
                double dayHigh = QuoteUtils.checkData(data.get("11"));
                if (dayHigh > 0) {
                    result.put("53", StringUtil.formatStockNominal(dayHigh, 3));
                }
            }
            if (data.containsKey("12")) {
                double dayLow = QuoteUtils.checkData(data.get("12"));
                if (dayLow > 0) {
                    result.put("52", StringUtil.formatStockNominal(dayLow, 3));
                }
            }
            // The change is recomputed when either side arrives, using the other side's last
            // stored value.
            if (result.containsKey("34") || result.containsKey("49")) {
                if (bidPriceValue > 0 && askPriceValue > 0) {
                    result.put("40", StringUtil.formateChg(bidPriceValue - askPriceValue, 3, true));
                    result.put("36", StringUtil.formatChgPer((bidPriceValue - askPriceValue) * 100 / askPriceValue, 2, true));
                }
            }
            // Views are written directly here, so nothing is shown before initViews has run.
            if (initialized) {
                updateBidAskText(result);
                updatePrices(result);
            }
        } else if (BsCcogCache.isCCOG(aShareCode)) {
            // In this branch the A-share values and their change go only to updateHeader, as
            // a_nominal, a_close, a_chg and a_chgpre.
            if (data.containsKey("1")) {
                cachedRatio = QuoteUtils.checkData(data.get("1"));
                if (cachedRatio > 0) {
                    result.put("a_nominal", StringUtil.formatStockNominal(cachedRatio, 3));
                }
            }
            if (data.containsKey("3")) {
                closePrice = QuoteUtils.checkData(data.get("3"));
                if (closePrice > 0) {
                    result.put("a_close", StringUtil.formatStockNominal(closePrice, 3));
                }
            }
            if (result.containsKey("a_nominal") || result.containsKey("a_close")) {
                if (cachedRatio > 0 && closePrice > 0) {
                    result.put("a_chg", StringUtil.formateChg(cachedRatio - closePrice, 3, true));
                    result.put("a_chgpre", StringUtil.formatChgPer((cachedRatio - closePrice) * 100 / closePrice, 2, true));
                }
            }
            updateHeader(result);
        }
    }


    /**
     * Formats the underlying's name, value and change into un keys for setValue. An all-digit
     * underlying uses 3 decimals and any other uses 2, while the percent uses 2. The name is
     * joined from fields 2 to 4 by processCodeName and added only when not empty, and field 49 is
     * kept in nameText.
     */
    public void setUnderlyData(Map<String, Object> data, Map<String, Object> result) {
        int precision = !StringUtil.isNumeric(underlyingCode) ? 2 : 3;
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            String name = CommonUtils.processCodeName(data.get("2"), data.get("3"), data.get("4"));
            if (!TextUtils.isEmpty(name)) {
                result.put("unname", name);
            }
        }
        if (data.containsKey("34")) {
            String nominal = data.get("34") == null ? "" : StringUtil.formatRoundNumber(data.get("34"), precision);
            result.put("unnominal", nominal);
        }
        if (data.containsKey("49")) {
            nameText = data.get("49") == null ? "" : StringUtil.formatRoundNumber(data.get("49"), precision);
        }
        if (data.containsKey("40")) {
            result.put("unchg", StringUtil.formateChg(data.get("40"), precision, true));
        }
        if (data.containsKey("36")) {
            result.put("unchgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }

    private TransTextView subtitleLabel;

    private String field420Text;

    private String field419Text;

    private TransTextView adrCloseLabel;

    private TransTextView adrPriceLabel;

    private TransTextView dtdcChgText;

    private TransTextView dcmChgText;

    private TransTextView adrChangeLabel;

    private TransTextView dtdcRtFlag;

    private TransTextView dcmRtFlag;

    private TransTextView remarkLabel;

    private TransTextView captionLabel;

    private TransTextView underlyingCodeLabel;

    private TransTextView underlyingNameLabel;

    private TransTextView underlyingNominalLabel;

    private TransTextView underlyingChangeLabel;

    private TransTextView dateLabelThree;

    private TransTextView hintLabel;

    private TransTextView underlyingRtFlag;

    private TransTextView tagLabel;

    private ImageView underlyingArrowIcon;

    private String underlyingCloseText;

    private String field502Text;

    private TransTextView footnoteLabel;

    private ImageView adrArrowImage;

    /**
     * Copy of inlineWarrant set by updateCode. setValue and formatListedFields use it to choose
     * the inline warrant fields for type 1.
     */
    private boolean flagT1Set = false;

    /**
     * Currency text from field 85, set by setValue and setValueUS; the ETF branch puts it in front
     * of field 436.
     */
    private String lastPriceText;

    /**
     * Field 210 text; for type 0 codes that are not ETFs it goes in front of fields 44 and 209.
     */
    private String ipoPrefix = "";


    public void setValue(HashMap<String, Object> hm) {
        // Returns only when the views are unbound and the map is empty. A non-empty map before
        // initViews goes on and relies on the null checks below.
        if (!initialized && hm.isEmpty()) {
            return;
        } else {
            // checkSuspend receives field 286 and marks the suspend label.
            if (codeLabel != null && hm.containsKey("286")) {
                StockViewHelper.checkSuspend(hm.get("286").toString(), codeLabel);
            }
            // The currency is cached because the ETF branch prefixes it to field 436.
            if (hm.containsKey("85")) {
                lastPriceText = hm.get("85").toString();
                if (dayLabel != null) {
                    dayLabel.setText(appendRealtimeLabel(lastPriceText));
                }
            }
            // The board lot is kept as a parsed long (the admission is a lot at the last price),
            // while the label shows the raw text.
            if (hm.containsKey("84")) {
                boardLot = StringUtil.parseToLong(hm.get("84").toString());
                if (boardlotText != null) {
                    boardlotText.setText(hm.get("84").toString());
                }
            }
            if (dayHighLabel != null && hm.containsKey("54")) {
                dayHighLabel.setText(hm.get("54").toString());
            }
            if (changeLabel3 != null && hm.containsKey("86")) {
                changeLabel3.setText(hm.get("86").toString());
            }
            // The display strings of fields 9 to 12 replace the caches, and updatePrices compares
            // the day high and low against them.
            if (hm.containsKey("9")) {
                currencyText = hm.get("9").toString();
            }
            if (hm.containsKey("11")) {
                field11Text = hm.get("11").toString();
            }
            if (hm.containsKey("10")) {
                field10Text = hm.get("10").toString();
            }
            if (hm.containsKey("12")) {
                field12Text = hm.get("12").toString();
            }
            // Types other than 102 and 103 use the listed layout; 102 and 103 fill the grid from
            // the else branch near the end.
            if (codeType != 102 && codeType != 103) {
                if (headerLabel != null && hm.containsKey("39")) {
                    headerLabel.setText(hm.get("39").toString());
                }
                if (hm.containsKey("217")) {
                    eventTimeText = hm.get("217").toString();
                }
                if (reminderLabel != null && hm.containsKey("223")) {
                    // The event text combines field 223 with the event time from 217, stored in
                    // this call or an earlier one; the reminder click is cleared.
                    StockViewHelper.checkReminder(true,
                            QuoteUtils.getEventHK(hm.get("223").toString(), eventTimeText), reminderLabel, false);
                    reminderLabel.setOnClickListener(null);
                }
                // Type 0 fields; types 1, 2 and 104 use the else branch.
                if (codeType == 0) {
                    // Field 420 is cached for the high short-sell check below.
                    if (hm.containsKey("420")) {
                        field420Text = hm.get("420").toString();
                    }
                    if (askSizeLabel != null && hm.containsKey("55")) {
                        askSizeLabel.setText(hm.get("55").toString());
                    }
                    // Fields 9 to 12 appear in these four slots only when present in this map.
                    if (dateLabelOne != null && hm.containsKey("9")) {
                        dateLabelOne.setText(currencyText);
                    }
                    if (dateLabelTwo != null && hm.containsKey("11")) {
                        dateLabelTwo.setText(field11Text);
                    }
                    if (dateLabelThree != null && hm.containsKey("10")) {
                        dateLabelThree.setText(field10Text);
                    }
                    if (dateLabelFour != null && hm.containsKey("12")) {
                        dateLabelFour.setText(field12Text);
                    }
                    // ETF slot mapping; other type 0 codes use the else branch.
                    if (isEtf) {
                        if (firstValueLabel != null && hm.containsKey("289")) {
                            firstValueLabel.setText(hm.get("289").toString());
                        }
                        if (highLabel2 != null && hm.containsKey("436")) {
                            // Field 436 is shown after the currency from field 85, to which
                            // formatListedFields added a trailing space.
                            String value = hm.get("436").toString();
                            if (!TextUtils.isEmpty(value)) {
                                highLabel2.setText(lastPriceText + value);
                            }
                        }
                        if (openPrice != null && hm.containsKey("421")) {
                            openPrice.setText(hm.get("421").toString());
                        }
                        // The three name parts are joined by processCodeName when any of them is
                        // present.
                        if (dayRangeLabel != null
                                && (hm.containsKey("248") || hm.containsKey("249") || hm.containsKey("250"))) {
                            dayRangeLabel.setText(CommonUtils.processCodeName(hm.get("248"), hm.get("249"), hm.get("250")));
                        }
                        // Field 78 is parsed to a long and shown in K/B/M form; turnoverText is
                        // also kept for the short-sell check.
                        if (hm.containsKey("78")) {
                            turnoverText = hm.get("78").toString();
                            if (extraRight4 != null) {
                                extraRight4.setText(TextUtils.isEmpty(turnoverText) ? ""
                                        : StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong(turnoverText)), 2));
                            }
                        }
                        // field419Text is kept for the short-sell check, and shown with 2 decimals
                        // and a percent sign.
                        if (hm.containsKey("419")) {
                            field419Text = hm.get("419").toString();
                            if (changePercentLabel != null) {
                                changePercentLabel.setText(!TextUtils.isEmpty(field419Text)
                                        ? StringUtil.formatRoundNumber(field419Text, 2) + "%" : "");
                            }
                        }
                        if (eighthValueLabel != null && hm.containsKey("5")) {
                            eighthValueLabel.setText(hm.get("5").toString());
                        }
                        if (extraRight7 != null && hm.containsKey("18")) {
                            extraRight7.setText(hm.get("18").toString());
                        }
                        if (dateView != null && hm.containsKey("418")) {
                            dateView.setText(hm.get("418").toString());
                        }
                        if (eleventhValueLabel != null && hm.containsKey("6")) {
                            eleventhValueLabel.setText(hm.get("6").toString());
                        }
                        if (extraRight12 != null && hm.containsKey("7")) {
                            extraRight12.setText(hm.get("7").toString());
                        }
                        if (extraRight15 != null && hm.containsKey("8")) {
                            extraRight15.setText(hm.get("8").toString());
                        }
                    } else {
                        // ipoPrefix from field 210, which formatListedFields ends with a space,
                        // goes in front of fields 44 and 209.
                        if (hm.containsKey("210")) {
                            ipoPrefix = hm.get("210").toString();
                        }
                        if (firstValueLabel != null && hm.containsKey("43")) {
                            firstValueLabel.setText(hm.get("43").toString());
                        }
                        if (hm.containsKey("44")) {
                            String value = hm.get("44").toString();
                            if (highLabel2 != null && !TextUtils.isEmpty(value)) {
                                highLabel2.setText(ipoPrefix + value);
                            }
                        }
                        if (openPrice != null && hm.containsKey("57")) {
                            openPrice.setText(hm.get("57").toString());
                        }
                        if (extraRight2 != null && hm.containsKey("56")) {
                            extraRight2.setText(hm.get("56").toString());
                        }
                        if (dayRangeLabel != null && hm.containsKey("209")) {
                            String value = hm.get("209").toString();
                            if (!TextUtils.isEmpty(value)) {
                                dayRangeLabel.setText(ipoPrefix + value);
                            }
                        }
                        if (hm.containsKey("78")) {
                            turnoverText = hm.get("78").toString();
                            if (extraRight4 != null) {
                                extraRight4.setText(TextUtils.isEmpty(turnoverText) ? ""
                                        : StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong(turnoverText)), 2));
                            }
                        }
                        if (hm.containsKey("419")) {
                            field419Text = hm.get("419").toString();
                            if (changePercentLabel != null) {
                                changePercentLabel.setText(TextUtils.isEmpty(field419Text) ? ""
                                        : StringUtil.formatRoundNumber(field419Text, 2) + "%");
                            }
                        }
                        if (eighthValueLabel != null && hm.containsKey("5")) {
                            eighthValueLabel.setText(hm.get("5").toString());
                        }
                        if (extraRight7 != null && hm.containsKey("18")) {
                            extraRight7.setText(hm.get("18").toString());
                        }
                        if (dateView != null && hm.containsKey("418")) {
                            dateView.setText(hm.get("418").toString());
                        }
                        if (eleventhValueLabel != null && hm.containsKey("6")) {
                            eleventhValueLabel.setText(hm.get("6").toString());
                        }
                        if (extraRight12 != null && hm.containsKey("7")) {
                            extraRight12.setText(hm.get("7").toString());
                        }
                        if (extraRight15 != null && hm.containsKey("8")) {
                            extraRight15.setText(hm.get("8").toString());
                        }
                        // The ADR row shows field 90 and the change in 91. Its title gets " #"
                        // when QuoteUtils.needRtQuote is set.
                        if (hasAdr) {
                            if (adrCloseLabel != null) {
                                adrCloseLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_adr_close)
                                        + (QuoteUtils.needRtQuote ? " #" : ""));
                            }
                            if (adrPriceLabel != null && hm.containsKey("90")) {
                                adrPriceLabel.setText(hm.get("90").toString());
                            }
                            if (hm.containsKey("91")) {
                                String change = hm.get("91").toString();
                                if (adrChangeLabel != null) {
                                    adrChangeLabel.setText("" + change);
                                }
                                // An empty change leaves the colours as they were.
                                if (!TextUtils.isEmpty(change)) {
                                    Object[] colorArray = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                                    if (adrPriceLabel != null) {
                                        adrPriceLabel.setTextColor((Integer) colorArray[0]);
                                    }
                                    if (adrChangeLabel != null) {
                                        adrChangeLabel.setTextColor((Integer) colorArray[0]);
                                    }
                                    if (adrArrowImage != null) {
                                        CommonUtils.reSizeView(adrArrowImage, 13, 11);
                                        adrArrowImage.setImageDrawable((Drawable) colorArray[1]);
                                        // The arrow gets a size and a drawable but stays GONE.
                                        adrArrowImage.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    // Runs only when refreshLabels gave type 0 a short-sell slot and field 227
                    // arrived. checkHighShortSellTrigger uses the turnover, 420 and 419 texts
                    // cached above. When it fires, the label shows the high short-sell text with
                    // the date and opens a popup on tap; otherwise it shows the plain text with
                    // the date and has no click.
                    if (shortSellLabel != null && hm.containsKey("227")) {
                        boolean highShortSell = QuoteUtils.checkHighShortSellTrigger(shortSellLabel, turnoverText,
                                field420Text, field419Text);
                        String shortSellDate = QuoteUtils.getShortSellDate(hm.get("227").toString());
                        String text;
                        if (highShortSell) {
                            text = CommonUtils.getString(R.string.com_talrotia_high_shortsell) + shortSellDate;
                            shortSellLabel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    QuoteDetailPanel panel = QuoteDetailPanel.this;
                                    QuoteDetailPanel.setPopupWindow(panel, QuoteUtils.showHighShortSellPopup(
                                            QuoteDetailPanel.rootViewOf(panel),
                                            QuoteDetailPanel.popupWindowOf(QuoteDetailPanel.this)));
                                }
                            });
                        } else {
                            text = CommonUtils.getString(R.string.com_talrotia_fid_shortsell_short) + shortSellDate;
                            shortSellLabel.setOnClickListener(null);
                        }
                        shortSellLabel.setText(text);
                    }
                    // DTDC row: realtime flag, code padded to 5, currency, nominal against the
                    // cached close, and colour from the change.
                    if (hasDtdCode) {
                        if (dtdcRtFlag != null) {
                            dtdcRtFlag.setVisibility(QuoteUtils.needRtQuote ? View.VISIBLE : View.GONE);
                        }
                        if (dtdcCodeLabel != null) {
                            dtdcCodeLabel.setText(StringUtil.formatCode(dtdCode, 5));
                        }
                        if (dtdcCurrencyLabel != null && hm.containsKey("dtdc_currency")) {
                            dtdcCurrencyLabel.setText(hm.get("dtdc_currency").toString());
                        }
                        // A dtdc_close key replaces the close cached by setDTDCData.
                        if (hm.containsKey("dtdc_close")) {
                            dtdcCloseText = hm.get("dtdc_close").toString();
                        }
                        if (dtdcNominalLabel != null && hm.containsKey("dtdc_nominal")) {
                            dtdcNominalLabel.setText(QuoteUtils.getNominalText(hm.get("dtdc_nominal").toString(), dtdcCloseText));
                        }
                        if (hm.containsKey("dtdc_chg")) {
                            String change = hm.get("dtdc_chg").toString();
                            // dtdc_chgpre must be present whenever dtdc_chg is, because its
                            // toString is called unchecked.
                            String changePercent = hm.get("dtdc_chgpre").toString();
                            if (dtdcChgText != null) {
                                dtdcChgText.setText(change + changePercent);
                            }
                            Object[] colorArray = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                            if (dtdcNominalLabel != null) {
                                dtdcNominalLabel.setTextColor((Integer) colorArray[0]);
                            }
                            if (dtdcChgText != null) {
                                dtdcChgText.setTextColor((Integer) colorArray[0]);
                            }
                            if (dtdcArrowImage != null) {
                                CommonUtils.reSizeView(dtdcArrowImage, 13, 11);
                                dtdcArrowImage.setImageDrawable((Drawable) colorArray[1]);
                                dtdcArrowImage.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The DCM row is filled like the DTDC row, but through getStringFromMap, and
                    // its arrow takes the visibility from the colour lookup.
                    if (hasDcmCode) {
                        if (dcmRtFlag != null) {
                            dcmRtFlag.setVisibility(QuoteUtils.needRtQuote ? View.VISIBLE : View.GONE);
                        }
                        if (dcmCodeLabel != null) {
                            dcmCodeLabel.setText(StringUtil.formatCode(dcmCode, 5));
                        }
                        if (dcmCurrencyLabel != null && hm.containsKey("dcm_currency")) {
                            dcmCurrencyLabel.setText(QuoteUtils.getStringFromMap(hm, "dcm_currency"));
                        }
                        if (dcmNominalLabel != null && hm.containsKey("dcm_nominal")) {
                            dcmNominalLabel.setText(QuoteUtils.getNominalText(QuoteUtils.getStringFromMap(hm, "dcm_nominal"), dcmCloseText));
                        }
                        if (hm.containsKey("dcm_chg")) {
                            String change = QuoteUtils.getStringFromMap(hm, "dcm_chg");
                            String changePercent = QuoteUtils.getStringFromMap(hm, "dcm_chgpre");
                            if (dcmChgText != null) {
                                dcmChgText.setText(change + changePercent);
                            }
                            Object[] colorArray = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                            if (dcmNominalLabel != null) {
                                dcmNominalLabel.setTextColor((Integer) colorArray[0]);
                            }
                            if (dcmChgText != null) {
                                dcmChgText.setTextColor((Integer) colorArray[0]);
                            }
                            if (dcmArrowImage != null) {
                                CommonUtils.reSizeView(dcmArrowImage, 13, 11);
                                dcmArrowImage.setImageDrawable((Drawable) colorArray[1]);
                                dcmArrowImage.setVisibility((Integer) colorArray[2]);
                            }
                        }
                    }
                } else {
                    // Types 1, 2 and 104 continue here, starting with fields 75 and 76.
                    if (extraRight4 != null && hm.containsKey("75")) {
                        extraRight4.setText(hm.get("75").toString());
                    }
                    if (changePercentLabel != null && hm.containsKey("76")) {
                        changePercentLabel.setText(hm.get("76").toString());
                    }
                    // Underlying row. An all-digit code is padded to 5, and its realtime flag
                    // follows needRtQuote. Any other code hides the flag and shows what follows
                    // its first dot, so "X.ABC" shows "ABC".
                    if (!TextUtils.isEmpty(underlyingCode)) {
                        String code = underlyingCode;
                        boolean isNumeric = code.matches("[0-9]+");
                        String displayCode;
                        if (!isNumeric) {
                            if (underlyingRtFlag != null) {
                                underlyingRtFlag.setVisibility(View.GONE);
                            }
                            displayCode = code.substring(code.indexOf(".") + 1);
                        } else {
                            if (underlyingRtFlag != null) {
                                underlyingRtFlag.setVisibility(QuoteUtils.needRtQuote ? View.VISIBLE : View.GONE);
                            }
                            displayCode = StringUtil.formatCode(code, 5);
                        }
                        if (underlyingCodeLabel != null) {
                            underlyingCodeLabel.setText(displayCode);
                        }
                        // lastSymbol is what a click on a non-numeric underlying passes along.
                        if (hm.containsKey("unname")) {
                            lastSymbol = hm.get("unname").toString();
                            if (underlyingNameLabel != null) {
                                underlyingNameLabel.setText(hm.get("unname").toString());
                            }
                        }
                        if (hm.containsKey("unclose")) {
                            underlyingCloseText = hm.get("unclose").toString();
                        }
                        if (underlyingNominalLabel != null && hm.containsKey("unnominal")) {
                            String nominal = hm.get("unnominal").toString();
                            // Only an all-digit underlying shows its value through getNominalText
                            // with the cached close.
                            underlyingNominalLabel.setText(isNumeric
                                    ? QuoteUtils.getNominalText(nominal, underlyingCloseText) : nominal);
                        }
                        String upOrDown;
                        // A missing change becomes an empty string, which still goes through the
                        // colour lookup.
                        if (hm.containsKey("unchg")) {
                            upOrDown = hm.get("unchg").toString();
                        } else {
                            upOrDown = "";
                        }
                        String percent = hm.containsKey("unchgpre") ? hm.get("unchgpre").toString() : "";
                        if (underlyingChangeLabel != null) {
                            underlyingChangeLabel.setText(upOrDown + percent);
                        }
                        Object[] colorArray = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, upOrDown);
                        if (underlyingNominalLabel != null) {
                            underlyingNominalLabel.setTextColor((Integer) colorArray[0]);
                        }
                        if (underlyingChangeLabel != null) {
                            underlyingChangeLabel.setTextColor((Integer) colorArray[0]);
                        }
                        if (underlyingArrowIcon != null) {
                            CommonUtils.reSizeView(underlyingArrowIcon, 13, 11);
                            underlyingArrowIcon.setImageDrawable((Drawable) colorArray[1]);
                            underlyingArrowIcon.setVisibility(View.GONE);
                        }
                    }
                    if (eighthValueLabel != null && hm.containsKey("22")) {
                        eighthValueLabel.setText(hm.get("22").toString());
                    }
                    // A non-empty day count gets a space and the day word, so "30" becomes "30 "
                    // followed by that word.
                    if (extraRight7 != null && hm.containsKey("80")) {
                        String daysText = hm.get("80").toString();
                        if (!TextUtils.isEmpty(daysText)) {
                            daysText = daysText + " " + CommonUtils.getString(R.string.com_talrotia_day);
                        }
                        extraRight7.setText(daysText);
                    }
                    if (dateView != null && hm.containsKey("5")) {
                        dateView.setText(hm.get("5").toString());
                    }
                    if (eleventhValueLabel != null && hm.containsKey("417")) {
                        eleventhValueLabel.setText(hm.get("417").toString());
                    }
                    if (dateLabelOne != null && hm.containsKey("70")) {
                        // Reformats "dd/MM/yy" text to "yyyy-MM-dd" by reusing one formatter with
                        // a new pattern. Text that does not parse leaves the view unchanged.
                        SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM/yy");
                        try {
                            Date oldDate = sdf.parse(hm.get("70").toString());
                            sdf.applyPattern("yyyy-MM-dd");
                            dateLabelOne.setText(sdf.format(oldDate));
                        } catch (ParseException e) {
                        }
                    }
                    if (dateLabelTwo != null && hm.containsKey("6")) {
                        dateLabelTwo.setText(hm.get("6").toString());
                    }
                    if (dateLabelThree != null && hm.containsKey("21")) {
                        // Same conversion, from "MM/dd/yyyy" to "yyyy-MM-dd".
                        SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                        try {
                            Date oldDate = sdf.parse(hm.get("21").toString());
                            sdf.applyPattern("yyyy-MM-dd");
                            dateLabelThree.setText(sdf.format(oldDate));
                        } catch (ParseException e) {
                        }
                    }
                    if (dateLabelFour != null && hm.containsKey("7")) {
                        dateLabelFour.setText(hm.get("7").toString());
                    }
                    if (codeType == 1) {
                        // flagT1Set mirrors inlineWarrant from updateCode.
                        if (flagT1Set) {
                            // Mark the lower of the two prices in red
                            if (field499Value >= 0.0 && field501Value >= 0.0 && field499Value != field501Value) {
                                // Recolours only when the pick changes. With 499 at 0.8 and 501 at
                                // 1.2, askSizeLabel turns red and the earlier pick goes back to
                                // defaultColor. Equal values, or a -1, leave the colours alone.
                                TransTextView lastChangeTextView = changeTextView;
                                changeTextView = (field499Value < field501Value) ? askSizeLabel : extraRight2;
                                if (changeTextView != lastChangeTextView) {
                                    changeTextView.setTextColor(CommonUtils.getColor(R.color.com_talrotia_red));
                                    if (lastChangeTextView != null) {
                                        lastChangeTextView.setTextColor(defaultColor);
                                    }
                                }
                            }
                            if (firstValueLabel != null && hm.containsKey("495")) {
                                firstValueLabel.setText(hm.get("495").toString());
                            }
                            // Either key rebuilds the whole text from the cached 499 value and 500
                            // text, so a partial update keeps the other part.
                            if (askSizeLabel != null && (hm.containsKey("499") || hm.containsKey("500"))) {
                                askSizeLabel.setText(QuoteUtils.formatInlineWarrPrice(field499Value)
                                        + (TextUtils.isEmpty(field500Text) ? "" : field500Text));
                            }
                            if (highLabel2 != null && hm.containsKey("503")) {
                                highLabel2.setText(hm.get("503").toString());
                            }
                            if (openPrice != null && hm.containsKey("494")) {
                                openPrice.setText(hm.get("494").toString());
                            }
                            if (extraRight2 != null && (hm.containsKey("501") || hm.containsKey("502"))) {
                                extraRight2.setText(QuoteUtils.formatInlineWarrPrice(field501Value)
                                        + (TextUtils.isEmpty(field502Text) ? "" : field502Text));
                            }
                            if (dayRangeLabel != null && hm.containsKey("498")) {
                                dayRangeLabel.setText(hm.get("498").toString());
                            }
                            // Field 504 "Y" shows the in-strike text, "N" the out-strike text, and
                            // anything else an empty string.
                            if (extraRight12 != null && hm.containsKey("504")) {
                                String strike = "Y".equals(hm.get("504"))
                                        ? CommonUtils.getString(R.string.com_talrotia_fid_instrike)
                                        : "N".equals(hm.get("504"))
                                        ? CommonUtils.getString(R.string.com_talrotia_fid_outstrike)
                                        : "";
                                extraRight12.setText(strike);
                            }
                            if (extraRight15 != null && hm.containsKey("505")) {
                                extraRight15.setText(hm.get("505").toString());
                            }
                            // Each supplied value updates the chart, with NaN for text that does
                            // not parse. The view is invalidated once at the end if anything
                            // changed.
                            if (cashFlowChart != null) {
                                boolean chartChanged = false;
                                if (hm.containsKey("unnominal")) {
                                    cashFlowChart.setUnderlyNominal(StringUtil.parseDouble(hm.get("unnominal").toString(),
                                            Double.NaN));
                                    cashFlowChart.setDigit(StringUtil.isNumeric(underlyingCode) ? 3 : 2);
                                    chartChanged = true;
                                }
                                if (hm.containsKey("495")) {
                                    cashFlowChart.setUpLimitPrice(StringUtil.parseDouble(hm.get("495").toString(), Double.NaN));
                                    chartChanged = true;
                                }
                                if (hm.containsKey("494")) {
                                    cashFlowChart.setLowerLimtPrice(StringUtil.parseDouble(hm.get("494").toString(), Double.NaN));
                                    chartChanged = true;
                                }
                                // The rate comes from field 503 only when the chart does not
                                // compute it; the percent sign is removed before parsing.
                                if (!cashFlowChart.isNeedCaculate() && hm.containsKey("503")) {
                                    cashFlowChart.setRate(StringUtil.parseDouble(hm.get("503").toString().replace("%", ""),
                                            Double.NaN));
                                    chartChanged = true;
                                }
                                if (chartChanged) {
                                    warrantChartView.invalidate();
                                }
                            }
                        } else {
                            // Type 1 codes that are not inline warrants.
                            if (firstValueLabel != null && hm.containsKey("20")) {
                                firstValueLabel.setText(hm.get("20").toString());
                            }
                            if (askSizeLabel != null && hm.containsKey("79")) {
                                askSizeLabel.setText(hm.get("79").toString());
                            }
                            if (highLabel2 != null && hm.containsKey("68")) {
                                highLabel2.setText(hm.get("68").toString());
                            }
                            if (openPrice != null && hm.containsKey("200")) {
                                openPrice.setText(hm.get("200").toString());
                            }
                            if (extraRight2 != null && hm.containsKey("64")) {
                                extraRight2.setText(hm.get("64").toString());
                            }
                            if (dayRangeLabel != null && hm.containsKey("66")) {
                                dayRangeLabel.setText(hm.get("66").toString());
                            }
                        }
                    } else {
                        // Slot mapping for type 2 and 104.
                        if (firstValueLabel != null && hm.containsKey("28")) {
                            firstValueLabel.setText(hm.get("28").toString());
                        }
                        if (askSizeLabel != null && hm.containsKey("203")) {
                            // A "1" in field 234 replaces field 203 with the is-called text.
                            if (hm.containsKey("234") && "1".equals(hm.get("234"))) {
                                askSizeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_iscalled));
                            } else {
                                askSizeLabel.setText(hm.get("203").toString());
                            }
                        }
                        if (highLabel2 != null && hm.containsKey("202")) {
                            highLabel2.setText(hm.get("202").toString());
                        }
                        if (openPrice != null && hm.containsKey("20")) {
                            openPrice.setText(hm.get("20").toString());
                        }
                        if (extraRight2 != null && hm.containsKey("79")) {
                            extraRight2.setText(hm.get("79").toString());
                        }
                        if (dayRangeLabel != null && hm.containsKey("67")) {
                            dayRangeLabel.setText(hm.get("67").toString());
                        }
                    }
                }
                // Streaming codes get no separate cash flow request, so the series in this map are
                // shown here.
                if (capFlowHidden) {
                    setCashFlow(hm);
                }
            } else {
                // Slot mapping for 102 and 103; field 315 goes to the reminder check.
                if (reminderLabel != null && hm.containsKey("315")) {
                    StockViewHelper.checkReminder(false, hm.get("315").toString(), reminderLabel, false);
                }
                if (headerLabel != null && hm.containsKey("18")) {
                    headerLabel.setText(hm.get("18").toString());
                }
                if (firstValueLabel != null && hm.containsKey("43")) {
                    firstValueLabel.setText(hm.get("43").toString());
                }
                if (askSizeLabel != null && hm.containsKey("324S1")) {
                    askSizeLabel.setText(hm.get("324S1").toString());
                }
                if (highLabel2 != null && hm.containsKey("59")) {
                    highLabel2.setText(hm.get("59").toString());
                }
                if (openPrice != null && hm.containsKey("325")) {
                    openPrice.setText(hm.get("325").toString());
                }
                if (extraRight2 != null && hm.containsKey("326")) {
                    extraRight2.setText(hm.get("326").toString());
                }
                if (dayRangeLabel != null && hm.containsKey("OrderRatioAH")) {
                    dayRangeLabel.setText(hm.get("OrderRatioAH").toString());
                }
                if (dateLabelOne != null && hm.containsKey("237")) {
                    dateLabelOne.setText(hm.get("237").toString());
                }
                if (dateLabelThree != null && hm.containsKey("323")) {
                    dateLabelThree.setText(hm.get("323").toString());
                }
                if (dateLabelTwo != null && hm.containsKey("238")) {
                    dateLabelTwo.setText(hm.get("238").toString());
                }
                if (dateLabelFour != null && hm.containsKey("239")) {
                    dateLabelFour.setText(hm.get("239").toString());
                }
                if (extraRight4 != null && hm.containsKey("9")) {
                    extraRight4.setText(hm.get("9").toString());
                }
                if (extraRight7 != null && hm.containsKey("10")) {
                    extraRight7.setText(hm.get("10").toString());
                }
                if (changePercentLabel != null && hm.containsKey("11")) {
                    changePercentLabel.setText(hm.get("11").toString());
                }
                if (dateView != null && hm.containsKey("12")) {
                    dateView.setText(hm.get("12").toString());
                }
                if (eighthValueLabel != null && hm.containsKey("5")) {
                    eighthValueLabel.setText(hm.get("5").toString());
                }
                if (eleventhValueLabel != null && hm.containsKey("6")) {
                    eleventhValueLabel.setText(hm.get("6").toString());
                }
                if (extraRight12 != null && hm.containsKey("7")) {
                    extraRight12.setText(hm.get("7").toString());
                }
                if (extraLeft15 != null && hm.containsKey("8")) {
                    extraRight15.setText(hm.get("8").toString());
                }
            }
            // A CCOG A share gets its header from setReturnDataCCOG instead.
            if (hasAhCode && !BsCcogCache.isCCOG(aShareCode)) {
                updateHeader(hm);
            }
            // VCM history and CAS run for every code type.
            handleVcmHistory(hm);
            updateCasPos(hm);
            // In CCOG mode prices arrive through setReturnDataCCOG, so only the high and low marks
            // are checked again, from the values already shown.
            if (!ccog) {
                updatePrices(hm);
                // For 102 and 103 codes, field 327 is checked for limit up and down against
                // arrowImage.
                if ((codeType == 102 || codeType == 103) && hm.containsKey("327")) {
                    QuoteDataMapper.checkLimitUpAndDown(hm.get("327").toString(), arrowImage);
                }
            } else if (!TextUtils.isEmpty(high52wValue.getText()) || !TextUtils.isEmpty(low52wValue.getText())) {
                if (!TextUtils.isEmpty(high52wValue.getText())) {
                    StockViewHelper.handleHighLow(true, highLabel, high52wValue, high52wValue.getText(),
                            field11Text, currencyText, highColor, defaultColor);
                }
                if (!TextUtils.isEmpty(low52wValue.getText())) {
                    StockViewHelper.handleHighLow(false, lowLabel, low52wValue, low52wValue.getText(),
                            field12Text, field10Text, highColor, defaultColor);
                }
                StockViewHelper.checkMth52HighLow(high52wValue.getText(), low52wValue.getText(), field11Text,
                        field12Text, currencyText, field10Text, highLowContainer);
            }
        }
    }

	/**
	 * From MarketDataCache.isInlineWarrant when updateCode sees security type 1, otherwise false.
	 * It is copied into flagT1Set, selects the inline labels in refreshLabels and shows the inline
	 * chart. A change re-runs refreshLabels for type 1.
	 */
	private boolean inlineWarrant = false;

	private LinearLayout underlyingLayout;


	private TransTextView headerLabel2;

	private TransTextView dayLabelAlt;

	private TransTextView changeColorLabel;

	private TransTextView changeLabelAlt;

	private TransTextView openLabel2;

	private TransTextView statusLabel;

	private TransTextView labelLine;

	private TransTextView bidPriceLabel;

	private TransTextView askPriceLabel;

	private TransTextView bidVolumeShort;

	private TransTextView askVolumeShort;

	private TransTextView bidLabel2;

	private double lastValue;


	/**
	 * Streaming bid and ask update; the values must be non-empty Strings to be shown.
	 */
	public void setValueBidAsk(Map<String, Object> bidAskMap) {
		if (!initialized && bidAskMap.isEmpty()) {
			return;
		}
		// In CCOG mode bid and ask come from setReturnDataCCOG, so this stream is ignored.
		if (ccog) { // ccog stop updating
			return;
          }
          updateBidAskText(bidAskMap);
      }


      /**
       * Display pass for US maps from formatUsFields, with a slot mapping that differs from
       * setValue. Fields 38 and 18 go to bidVolumeLabel and askVolumeLabel, and fields 43, 9 and
       * 11 to boardlotText, admissionText and changeLabel3. Fields 55, 10, 12, 5, 6 and 7 fill the
       * field grid. Field 49 is stored before 34, so the nominal is built against the close, and
       * the pre-market fields are applied last.
       */
      public void setValueUS(HashMap<String, Object> usDataMap, @QuoteUtils.USMarketStatus String usMarketStatus) {
          if (!initialized && usDataMap.size() == 0) {
              return;
          }
          if (usDataMap.containsKey("286")) {
              String exchange = usDataMap.get("286").toString();
              StockViewHelper.checkSuspend(exchange, codeLabel);
          }
          if (usDataMap.containsKey("223")) {
              String exchange = usDataMap.get("223").toString();
              StockViewHelper.checkReminder(true, exchange, reminderLabel, false);
          }
          if (usDataMap.containsKey("451")) {
              String exchange = usDataMap.get("451").toString();
              if (headerLabel != null) {
                  headerLabel.setText(exchange);
              }
              // Field 451 picks the financial status field: 470 when it equals "NASDAQ", otherwise
              // 471.
              Object buyCount = usDataMap.get("NASDAQ".equals(exchange) ? "470" : "471");
              StockViewHelper.checkFinStatus(buyCountLabel, buyCount, true);
          }
          if (usDataMap.containsKey("85")) {
              lastPriceText = usDataMap.get("85").toString();
              if (dayLabel != null) {
                  // The currency is kept in lastPriceText as it arrived, and the view shows it
                  // with the realtime label appended.
                  dayLabel.setText(appendRealtimeLabel(lastPriceText));
              }
          }
          if (usDataMap.containsKey("54")) {
              String dayHigh = usDataMap.get("54").toString();
              if (dayHighLabel != null) {
                  dayHighLabel.setText(dayHigh);
              }
          }
          if (usDataMap.containsKey("9")) {
              currencyText = usDataMap.get("9").toString();
          }
          if (usDataMap.containsKey("11")) {
              field11Text = usDataMap.get("11").toString();
          }
          if (usDataMap.containsKey("10")) {
              field10Text = usDataMap.get("10").toString();
          }
          if (usDataMap.containsKey("12")) {
              field12Text = usDataMap.get("12").toString();
          }
          if (usDataMap.containsKey("38")) {
              if (bidVolumeLabel != null) {
                  bidVolumeLabel.setText(usDataMap.get("38").toString());
              }
          }
          if (usDataMap.containsKey("18")) {
              if (askVolumeLabel != null) {
                  askVolumeLabel.setText(usDataMap.get("18").toString());
              }
          }

          if (usDataMap.containsKey("43")) {
              if (boardlotText != null) {
                  boardlotText.setText(usDataMap.get("43").toString());
              }
          }
          if (usDataMap.containsKey("9")) {
              if (admissionText != null) {
                  admissionText.setText(usDataMap.get("9").toString());
              }
          }
          if (usDataMap.containsKey("11")) {
              if (changeLabel3 != null) {
                  changeLabel3.setText(usDataMap.get("11").toString());
              }
          }
          if (usDataMap.containsKey("55")) {
              if (firstValueLabel != null) {
                  firstValueLabel.setText(usDataMap.get("55").toString());
              }
          }
          if (usDataMap.containsKey("10")) {
              if (askSizeLabel != null) {
                  askSizeLabel.setText(usDataMap.get("10").toString());
              }
          }
          if (usDataMap.containsKey("12")) {
              if (highLabel2 != null) {
                  highLabel2.setText(usDataMap.get("12").toString());
              }
          }
          if (usDataMap.containsKey("5")) {
              if (openPrice != null) {
                  openPrice.setText(usDataMap.get("5").toString());
              }
          }
          if (usDataMap.containsKey("6")) {
              if (extraRight2 != null) {
                  extraRight2.setText(usDataMap.get("6").toString());
              }
          }
          if (usDataMap.containsKey("7")) {
              if (dayRangeLabel != null) {
                  dayRangeLabel.setText(usDataMap.get("7").toString());
              }
          }
          // lastPrice2 keeps the close, so getNominalText can use it when field 34 arrives in this
          // call or a later one.
          if (usDataMap.containsKey("49")) {
              lastPrice2 = usDataMap.get("49").toString();
              if (closeText != null) {
                  closeText.setText(lastPrice2);
              }
          }
          if (usDataMap.containsKey("34")) {
              String price = usDataMap.get("34").toString();
              if (StreamingAnimationUtil.checkNeedAnimation(lastPrice != null ? lastPrice.getText() : "", price)) {
                  StreamingAnimationUtil.startStreamingFieldAnimation(lastPrice);
              }
              // getNominalText combines the price with the stored close.
              String changeValue = QuoteUtils.getNominalText(price, lastPrice2);
              if (lastPrice != null) {
                  lastPrice.setText(changeValue);
              }
              if (dividendYieldLabel != null) {
                  dividendYieldLabel.setText(changeValue);
              }

              if (onHandLayout != null && onHandLayout.getVisibility() == View.VISIBLE) {
                  updateAmountText(changeValue, holdingLabel.getText());
              }

              // An empty price also blanks the close view, if it showed text.
              if (closeText != null && TextUtils.isEmpty(price) && !TextUtils.isEmpty(closeText.getText())) {
                  closeText.setText("");
              }
          }
          if (usDataMap.containsKey("40")) {
              String changeText = usDataMap.get("40").toString();
              Object[] currentColorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, changeText);
              if (this.changeText != null) {
                  this.changeText.setText(changeText);
                  this.changeText.setTextColor((int) currentColorArrow[0]);
              }
              if (changeCopy != null) {
                  changeCopy.setText(changeText);
                  changeCopy.setTextColor((int) currentColorArrow[0]);
              }
              if (amountLabel != null) {
                  amountLabel.setTextColor((int) currentColorArrow[0]);
              }
              if (bonusLabel != null) {
                  bonusLabel.setTextColor((int) currentColorArrow[0]);
              }
              if (lastPrice != null) {
                  lastPrice.setTextColor((int) currentColorArrow[0]);
              }
              if (dividendYieldLabel != null) {
                  dividendYieldLabel.setTextColor((int) currentColorArrow[0]);
              }
              if (arrowImage != null) {
                  CommonUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 13);
                  arrowImage.setImageDrawable((Drawable) currentColorArrow[1]);
                  arrowImage.setVisibility((int) currentColorArrow[2]);
              }
              if (arrowImageCopy != null) {
                  arrowImageCopy.setImageDrawable((Drawable) currentColorArrow[1]);
                  arrowImageCopy.setVisibility((int) currentColorArrow[2]);
              }
          }
          if (usDataMap.containsKey("36")) {
              if (amountLabel != null) {
                  amountLabel.setText(usDataMap.get("36").toString());
              }
              if (bonusLabel != null) {
                  bonusLabel.setText(usDataMap.get("36").toString());
              }
          }
          if (usDataMap.containsKey("41")) {
              String highValue = usDataMap.get("41").toString();
              if (high52wValue != null) {
                  high52wValue.setText(highValue);
              }
              StockViewHelper.handleHighLow(true, highLabel, high52wValue, highValue, field11Text, currencyText, highColor, defaultColor);
          }
          if (usDataMap.containsKey("42")) {
              String lowValue = usDataMap.get("42").toString();
              if (low52wValue != null) {
                  low52wValue.setText(lowValue);
              }
              StockViewHelper.handleHighLow(false, lowLabel, low52wValue, lowValue, field12Text, field10Text, highColor, defaultColor);
          }
          if (usDataMap.containsKey("41") || usDataMap.containsKey("42")) {
              StockViewHelper.checkMth52HighLow(usDataMap.get("41"), usDataMap.get("42"), field11Text, field12Text, currencyText, field10Text, highLowContainer);
          }

          // Bid and ask are written straight from this map, with the same flash as
          // updateBidAskText but without its String check.
          if (bidLabel3 != null && usDataMap.containsKey("53")) {
              String bid = usDataMap.get("53").toString();
              if (StreamingAnimationUtil.checkNeedAnimation(bidLabel3.getText(), bid)) {
                  StreamingAnimationUtil.startStreamingFieldAnimation(bidLabel3);
              }
              bidLabel3.setText(bid);
          }
          if (askLabel != null && usDataMap.containsKey("52")) {
              String ask = usDataMap.get("52").toString();
              if (StreamingAnimationUtil.checkNeedAnimation(askLabel.getText(), ask)) {
                  StreamingAnimationUtil.startStreamingFieldAnimation(askLabel);
              }
              askLabel.setText(ask);
          }

          // Re-evaluate the 52-week high/low marks from the values currently shown
          if (high52wValue != null && low52wValue != null && (!TextUtils.isEmpty(high52wValue.getText()) || !TextUtils.isEmpty(low52wValue.getText()))) {
              if (!TextUtils.isEmpty(high52wValue.getText())) {
                  StockViewHelper.handleHighLow(true, highLabel, high52wValue, high52wValue.getText(), field11Text, currencyText, highColor, defaultColor);
              }
              if (!TextUtils.isEmpty(low52wValue.getText())) {
                  StockViewHelper.handleHighLow(false, lowLabel, low52wValue, low52wValue.getText(), field12Text, field10Text, highColor, defaultColor);
              }
              StockViewHelper.checkMth52HighLow(high52wValue.getText(), low52wValue.getText(), field11Text, field12Text, currencyText, field10Text, highLowContainer);
          }

          // Runs last, and returns at once outside pre-market status.
          updateUsPreMarket(usDataMap, usMarketStatus);
      }

      /**
       * Close text from field 49, kept by setValueUS for getNominalText.
       */
      private String lastPrice2;


      /**
       * Switches the panel to a code; an empty code is ignored. On first use it runs initViews,
       * and when logged in it asks for the user's holding. It loads listed IPO data, works out the
       * code type and the ETF, inline warrant and CCOG flags, and finds the related codes and
       * their rows and separators. It then rebuilds labels when the type or a flag changed, and
       * fills the margin ratio item.
       */
      public void updateCode(String code) {
          if (!TextUtils.isEmpty(code)) {
              // Initialisation waits for the first code, and uses the root view's context.
              if (!initialized) {
                  Context context = rootView.getContext();
                  if (context != null) initViews(context);
              }
              stockCode = code;
              // A logged-in user's holding of the code fills the holding row (handleOnHand).
              if (CommonUtils.isLoginOn()) {
                  TradeOrderRequests.sendQuoteAPIPortfolioHolding(new Handler(Looper.getMainLooper(), msg -> {
                      // The reply is dropped when another code has been chosen since the request.
                      if (code.equals(stockCode)) handleOnHand((ClientPortfolioStruct) msg.obj);
                      return true;
                  }), code, null);
              }

              listedIpoData = ListedIpoCache.getListedIpoData(stockCode);

              // Kept local so it can be compared with the previous type before the field changes.
              int codeType = 0;
              if (code.startsWith("SH.")) {
                  codeType = 102;
              } else if (code.startsWith("SZ.")) {
                  codeType = 103;
              } else if (code.startsWith("US.")) {
                  codeType = 104;
              }

              // Etf
              boolean oriIsEtf = isEtf;
              // A change against the previous value re-runs refreshLabels below for type 0.
              isEtf = MarketDataCache.isETF(stockCode);

              // Warrant & CBBC
              boolean oriInlineWarrant = inlineWarrant;
              // Reset first, so a code whose security type is not 1 does not keep an earlier
              // inline flag.
              inlineWarrant = false;
              // Security type 1 or 2 overrides the type taken from the prefix.
              if (MarketDataCache.getSecType(stockCode) == 1) {
                  inlineWarrant = MarketDataCache.isInlineWarrant(stockCode);
                  codeType = 1;
              } else if (MarketDataCache.getSecType(stockCode) == 2) {
                  codeType = 2;
              }
              flagT1Set = inlineWarrant;

              // CCOG
              ccog = BsCcogCache.isCCOG(stockCode);

              // SH/SZ AH
              if (codeType == 102 || codeType == 103) {
                  // "SH.nnnnnn" and "SZ.nnnnnn" are looked up as "A.nnnnnn".
                  aShareCode = MarketDataCache.getAHCode("A." + code.substring(code.indexOf(".") + 1));
                  hasAhCode = !StringUtil.isEmpty(aShareCode);
                  ahLayout.setVisibility(hasAhCode ? View.VISIBLE : View.GONE);
              } else if (codeType == 0) {
                  if (!isEtf) {
                      hasAhCode = MarketDataCache.isAHCode(stockCode);
                      if (hasAhCode) {
                          aShareCode = MarketDataCache.getAShareCode(stockCode);
                      }
                      ahLayout.setVisibility(hasAhCode ? View.VISIBLE : View.GONE);
                      // ADR is looked up only for type 0 codes that are not ETFs.
                      hasAdr = MarketDataCache.hasAdr(stockCode);
                      adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                  }

                  // DTD
                  dtdCode = MarketDataCache.getDTDCCode(stockCode);
                  // Only a null DTDC code counts as absent; an empty one still shows the row.
                  hasDtdCode = dtdCode != null ? true : false;
                  dtdLayout.setVisibility(hasDtdCode ? View.VISIBLE : View.GONE);
                  // DCM
                  dcmCode = MarketDataCache.getDCMCode(stockCode);
                  hasDcmCode = dcmCode != null ? true : false;
                  dcmLayout.setVisibility(hasDcmCode ? View.VISIBLE : View.GONE);
                  // Cleared for type 0 until field 85 arrives.
                  dayLabel.setText("");
              } else {
                  // Underlying
                  underlyingCode = MarketDataCache.getUnderlyingCode(stockCode);
                  // Types 1, 2 and 104 look up an underlying and show its row when one exists.
                  underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
              }
              // Labels are rebuilt on a type change, for type 0 when isEtf flips, and for type 1
              // when inlineWarrant flips. capFlowHidden changes only with the type.
              if (codeType != this.codeType) {
                  this.codeType = codeType;
                  capFlowHidden = CommonUtils.isStreaming(stockCode);
                  // labels
                  refreshLabels(codeType);
              } else if (codeType == 0) {
                  if (oriIsEtf != isEtf) {
                      refreshLabels(codeType);
                  }
              } else if (codeType == 1) {
                  if (oriInlineWarrant != inlineWarrant) {
                      refreshLabels(codeType);
                  }
              }
              // Runs after refreshLabels, so for types other than 104 the turnover and volume
              // titles end with the realtime suffix.
              if (codeType != 104) {
                  updateQuoteLabels(codeType);
              }
              if (inlineWarrant) {
                  String text = CommonUtils.getString(R.string.com_talrotia_warrant_chart_title);
                  // The chart title gets " #" for an all-digit underlying when the code is not
                  // streaming.
                  if (StringUtil.isNumeric(underlyingCode) && !capFlowHidden) {
                      text += " #";
                  }
                  warrantTitleText.setText(text);
              }
              // The chart area shows only for inline warrants.
              chartContainer.setVisibility(inlineWarrant ? View.VISIBLE : View.GONE);

              hasAnyCode = hasAhCode || hasDtdCode || hasDcmCode || !TextUtils.isEmpty(underlyingCode);

              // Separators show only between shown rows. The AH one needs DTDC, ADR or an
              // underlying as well, the DTDC one needs ADR or an underlying, and the DCM one needs
              // DCM, DTDC, and ADR or an underlying. With only AH and DTDC, just the AH separator
              // shows.
              if (hasAdr || hasAnyCode) {
                  bidDivider.setVisibility(View.VISIBLE);
                  ahRow.setVisibility(hasAhCode && (hasDtdCode || hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                  adrRow.setVisibility(hasDtdCode && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                  containerView.setVisibility(!hasDcmCode || !hasDtdCode || (!hasAdr && TextUtils.isEmpty(underlyingCode)) ? View.GONE : View.VISIBLE);
              } else {
                  bidDivider.setVisibility(View.GONE);
                  ahRow.setVisibility(View.GONE);
                  adrRow.setVisibility(View.GONE);
                  containerView.setVisibility(View.GONE);
              }
              // Quabetec stock
              if (BsQuabetecStockDataUtil.isQuabetec("" + stockCode)) {
                  // Shown as "--" when the code is quabetec but has no entry in its market's
                  // map.
                  String margin_ratio = "--";
                  // Each market has its own map, keyed by formatExchangeCode.
                  if (codeType == 102) {
                      BsStockObject preIpoStock = (BsStockObject) BsQuabetecStockDataUtil.getQuabetecMapSh().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  } else if (codeType == 103) {
                      BsStockObject preIpoStock = (BsStockObject) BsQuabetecStockDataUtil.getQuabetecMapSz().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }

                  } else if (codeType == 104) {
                      BsStockObject preIpoStock = (BsStockObject) BsQuabetecStockDataUtil.getQuabetecMapUs().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  } else {
                      BsStockObject preIpoStock = (BsStockObject) BsQuabetecStockDataUtil.getQuabetecMapHk().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  }
                  if (calculatorMenuItem != null) {
                      calculatorMenuItem.setText(margin_ratio);
                  }
              } else {
                  // Codes that are not quabetec show "--".
                  if (calculatorMenuItem != null) {
                      calculatorMenuItem.setText("--");
                  }
              }
          }
      }



    private String field9Text;

    
    /**
     * Formats a raw map for types 0, 1 and 2 into display strings in newData, copying only the
     * keys present. Shared price fields use 3 decimals, then come the type 0 (ETF or not), inline
     * warrant and other warrant fields, and finally the CAS, VCM and POS fields. For a listed IPO,
     * the close becomes the list price and the change is measured against it, ignoring the feed's
     * 40 and 36.
     */
    private void formatListedFields(Map<String, Object> data,
                                    Map<String, Object> newData) {
        if (data.containsKey("217"))
            newData.put("217", QuoteUtils.getStringFromMap(data, "217"));
        if (data.containsKey("223"))
            newData.put("223", QuoteUtils.getStringFromMap(data, "223"));
        if (data.containsKey("286"))
            newData.put("286", QuoteUtils.getStringFromMap(data, "286"));

        if (data.containsKey("85")) {

            // The currency gets a trailing space, so setValue can put it directly before field
            // 436.
            String currency = QuoteUtils.getCurrencyFromMap(data, "85");

            if (!TextUtils.isEmpty(currency)) {
                currency += " ";
            }

            newData.put("85", currency);
        }
        if (data.containsKey("34")) {

            String value = StringUtil.formatStockNominal(data.get("34"),
                    3);
            newData.put("34", value);
            // Nominal 12.0 with list price 10.0 gives change 2.0 and 20%.
            if (!TextUtils.isEmpty(value) && listedIpoData != null && !TextUtils.isEmpty(listedIpoData.getListPrice())) {

                String listPrice = listedIpoData.getListPrice();

                // Each result stays null when parsing throws, and NaN is filtered below, so a
                // failed step leaves 40 or 36 out.
                Double chgValue = null;

                try {
                    chgValue = StringUtil.parseDouble(value) - StringUtil.parseDouble(listPrice);
                } catch (Exception e) {
                }

                Double chgPer = null;

                try {
                    if (chgValue == null) {
                        throw new Exception("Failed to calculate change");
                    }

                    chgPer = (chgValue / StringUtil.parseDouble(listPrice) * 100);
                } catch (Exception e) {
                }

                if (chgValue != null && !Double.isNaN(chgValue)) {
                    newData.put("40", StringUtil.formateChg(chgValue.toString(), 3, true));
                }

                if (chgPer != null && !Double.isNaN(chgPer)) {
                    newData.put("36", StringUtil.formatChgPer(chgPer.toString(), 2, true));
                }
            }
        }
        if (data.containsKey("40") && listedIpoData == null) {

            newData.put("40", StringUtil.formateChg(data.get("40"),
                    3, true));
        }
        if (data.containsKey("36") && listedIpoData == null) {

            newData.put("36", StringUtil.formatChgPer(data.get("36"),
                    2, true));
        }
        if (data.containsKey("41"))
            newData.put("41", StringUtil.formatStockNominal(data.get("41"),
                    3));
        if (data.containsKey("42"))
            newData.put("42", StringUtil.formatStockNominal(data.get("42"),
                    3));
        if (data.containsKey("54"))
            newData.put("54", StringUtil.formatStockNominal(data.get("54"),
                    3));
        // With a listed IPO, the list price replaces field 49 even when the map did not carry 49.
        if (listedIpoData != null) {
            if (!TextUtils.isEmpty(listedIpoData.getListPrice())) {
                newData.put("49", StringUtil.formatStockNominal(StringUtil.parseDouble(listedIpoData.getListPrice()), 3));
            }
        } else if (data.containsKey("49")) {
            newData.put("49", StringUtil.formatStockNominal(data.get("49"),
                    3));
        }

        if (data.containsKey("9"))
            newData.put("9", StringUtil.formatStockNominal(data.get("9"),
                    3));
        if (data.containsKey("10"))
            newData.put("10", StringUtil.formatStockNominal(data.get("10"),
                    3));
        if (data.containsKey("11"))
            newData.put("11", StringUtil.formatStockNominal(data.get("11"),
                    3));
        if (data.containsKey("12"))
            newData.put("12", StringUtil.formatStockNominal(data.get("12"),
                    3));
        if (data.containsKey("53"))
            newData.put("53", StringUtil.formatStockNominal(data.get("53"),
                    3));
        if (data.containsKey("52"))
            newData.put("52", StringUtil.formatStockNominal(data.get("52"),
                    3));
        // Fields 37 and 38 must be Long, or a ClassCastException is thrown.
        if (data.containsKey("37"))
            newData.put("37",
                    data.get("37") == null ? "" : StringUtil.formatToKBM((Long) data.get("37"),
                            2));

        if (data.containsKey("38")) {
            newData.put(
                    "38",
                    StringUtil.formatToKBMVolume((Long) data.get("38"),
                            2));
        }
        if (data.containsKey("39"))
            newData.put("39", data.get("39") == null ? "" : data.get("39").toString());
        if (data.containsKey("84"))
            newData.put("84", data.get("84") == null ? "" : data.get("84").toString());
        if (data.containsKey("86")) {
            String format;
            if (data.get("86") != null) {
                String tmpString = (String) data.get("86");
                // Same swap as formatQuoteFields, but with a fixed 3 decimals: "a|b" becomes "b/a"
                // and a single part becomes "/a". With three or more parts, the slash-joined text
                // is kept.
                String[] strs = tmpString.replace("|", "/").split("/");
                if (strs.length == 2) {
                    format = StringUtil.formatRoundNumber(strs[1], 3) + "/" + StringUtil.formatRoundNumber(strs[0], 3);
                } else if (strs.length == 1) {
                    format = "/" + StringUtil.formatRoundNumber(strs[0], 3);
                } else {
                    format = tmpString.replace("|", "/");
                }
            } else
                format = "";
            newData.put("86", format);
        }
        // Type 0 fields; types 1 and 2 continue in the else branch.
        if (codeType == 0) {
            if (data.containsKey("227"))
                newData.put("227", QuoteUtils.getStringFromMap(data, "227"));
            if (data.containsKey("78"))
                newData.put("78", QuoteUtils.getStringFromMap(data, "78"));
            if (data.containsKey("420"))
                newData.put("420", QuoteUtils.getStringFromMap(data, "420"));
            // Field 18 must be a Double.
            if (data.containsKey("18")) {
                newData.put(
                        "18",
                        data.get("18") == null ? ""
                                : StringUtil.formatToKBM(
                                (Double) data.get("18"), 2));
            }


            if (data.containsKey("418"))
                newData.put("418",
                        data.get("418") == null ? "" : StringUtil.formatRoundNumber(data.get("418"),3));
            if (data.containsKey("419"))
                newData.put("419", QuoteUtils.getStringFromMap(data, "419"));

            if (data.containsKey("5"))
                newData.put("5",
                        data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"),3));

            if (data.containsKey("6"))
                newData.put("6",
                        data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"),3));

            if (data.containsKey("7"))
                newData.put("7",
                        data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"),3));

            if (data.containsKey("8"))
                newData.put("8",
                        data.get("8") == null ? "" : StringUtil.formatRoundNumber(data.get("8"),3));


            if (data.containsKey("55"))
                newData.put("55",
                        data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"),2) + "%");
            if (data.containsKey("56"))
                newData.put("56",
                        data.get("56") == null ? "" : StringUtil.formatRoundNumber(data.get("56"),2) + "%");

            // A non-empty value gets a trailing space, so setValue can put it directly before
            // fields 44 and 209.
            if (data.containsKey("210")) {

                String newPrice = QuoteUtils.getStringFromMap(data, "210");

                if (!TextUtils.isEmpty(newPrice)) {
                    newPrice += " ";
                }

                newData.put("210", newPrice);
            }

            if (isEtf) {

                if (data.containsKey("289"))
                    newData.put("289", StringUtil.formatStockNominal(data.get("289"),
                            3));
                if (data.containsKey("421"))
                    newData.put("421",
                            data.get("421") == null ? "" : StringUtil.formatRoundNumber(data.get("421"),2,true) + "%");
                if (data.containsKey("436"))
                    newData.put("436",
                            data.get("436") == null ? "" : StringUtil.formatRoundNumber(data.get("436"),2));

                // The name parts are copied raw for processCodeName in setValue.
                if (data.containsKey("248"))
                    newData.put("248",
                            data.get("248"));

                if (data.containsKey("249"))
                    newData.put("249",
                            data.get("249"));

                if (data.containsKey("250"))
                    newData.put("250",
                            data.get("250"));
            } else {
                if (data.containsKey("43")) {
                    newData.put("43",
                            data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"),2));
                }

                if (data.containsKey("57")) {
                    newData.put("57",
                            data.get("57") == null ? "" : StringUtil.formatRoundNumber(data.get("57"),2));
                }

                if (data.containsKey("209")) {
                    newData.put(
                            "209",
                            StringUtil.formatStockNominal(data.get("209"),
                                    3));
                }

                if (data.containsKey("44")) {
                    newData.put("44",
                            data.get("44") == null ? "" : StringUtil.formatRoundNumber(data.get("44"),3));
                }
                // Field 91 is shown as "(" plus the signed percent with 2 decimals plus "%)".
                if (data.containsKey("91")) {
                    newData.put(
                            "91",
                            data.get("91") == null ? ""
                                    : "("
                                    + StringUtil.formatRoundNumber(data.get("91"),2, true)
                                    + "%)");
                }
                if (data.containsKey("90")) {
                    newData.put("90", StringUtil.formatStockNominal(data.get("90"),
                            3));
                }
            }
        } else {

            // Fields shared by types 1 and 2.
            if (data.containsKey("20"))
                newData.put("20",
                        data.get("20") == null ? "" : StringUtil.formatRoundNumber(data.get("20"),3));
            if (data.containsKey("79"))
                newData.put("79",
                        data.get("79") == null ? "" : StringUtil.formatRoundNumber(data.get("79"),2,true) + "%");
            if (data.containsKey("75")) {
                newData.put(
                        "75",
                        data.get("75") == null ? ""
                                : StringUtil.formatToKBM((Long) data.get("75"),
                                2));
            }
            if (data.containsKey("76")) {
                newData.put("76",
                        data.get("76") == null ? "" : StringUtil.formatRoundNumber(data.get("76"),2) + "%");
            }
            if (data.containsKey("22"))
                newData.put("22",
                        data.get("22") == null ? "" : StringUtil.formatRoundNumber(data.get("22"),0));
            if (data.containsKey("80"))
                newData.put("80", data.get("80") == null ? "" : data.get("80")
                        .toString());
            if (data.containsKey("70"))
                newData.put("70", data.get("70") == null ? "" : data.get("70")
                        .toString());
            if (data.containsKey("21"))
                newData.put("21", data.get("21") == null ? "" : data.get("21")
                        .toString());
            if (data.containsKey("417"))
                newData.put("417",
                        data.get("417") == null ? "" : StringUtil.formatRoundNumber(data.get("417"),3));
            if (data.containsKey("5"))
                newData.put("5",
                        data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"),3));
            if (data.containsKey("6"))
                newData.put("6",
                        data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"),3));
            if (data.containsKey("7"))
                newData.put("7",
                        data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"),3));
            // Inline warrants take fields 494 to 505; other type 1 codes take 64, 200, 66 and 68.
            if (codeType == 1) {
                if (flagT1Set) {
                    if (data.containsKey("495"))
                        newData.put("495",
                                StringUtil.formatRoundNumber(data.get("495"), 3));
                    if (data.containsKey("494"))
                        newData.put("494",
                                StringUtil.formatRoundNumber(data.get("494"), 3));
                    // 499 and 501 are stored as Double values, not text, because setValue compares
                    // them. A null keeps the previous value and puts that again, and a non-Double
                    // throws ClassCastException.
                    if (data.containsKey("499")) {
                        if (data.get("499") != null)
                            field499Value = (Double) data.get("499");
                        newData.put("499", field499Value);
                    }
                    if (data.containsKey("500")) {
                        field500Text = StringUtil.formatChgPer(
                                data.get("500"), 2, false);
                        newData.put("500", field500Text);
                    }
                    if (data.containsKey("501")) {
                        if (data.get("501") != null)
                            field501Value = (Double) data.get("501");
                        newData.put("501",
                                field501Value);
                    }
                    if (data.containsKey("502")) {
                        field502Text = StringUtil.formatChgPer(
                                data.get("502"), 2, false);
                        newData.put("502",
                                field502Text);
                    }
                    if (data.containsKey("503")) {

                        // Exactly 0 becomes "0"; any non-Double is treated as -1 and formatted by
                        // formatChgPer.
                        double temp503 = data.get("503") instanceof Double ? (double) data.get("503") : -1;
                        if (temp503 == 0) {
                            newData.put("503", "0");
                        } else
                            newData.put("503",
                                    StringUtil.formatChgPer(
                                            data.get("503"), 2, false, false));
                    }
                    if (data.containsKey("498"))
                        newData.put("498", StringUtil.formatChgPer(
                                data.get("498"), 2,
                                false, false));

                    if (data.containsKey("504"))
                        newData.put("504",
                                QuoteUtils.getStringFromMap(data, "504"));

                    if (data.containsKey("505"))
                        newData.put(
                                "505",
                                StringUtil.formatRoundNumber(data.get("505"),
                                        3));

                } else {
                    if (data.containsKey("64"))
                        newData.put("64", data.get("64") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("64"),2) + "%");
                    if (data.containsKey("200"))
                        newData.put("200", data.get("200") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("200"),2,true) + "%");
                    if (data.containsKey("66"))
                        newData.put("66", data.get("66") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("66"),3, true));
                    if (data.containsKey("68"))
                        newData.put("68",
                                data.get("68") == null ? "" : StringUtil.formatRoundNumber(data.get("68"),3));
                }
            } else {
                // Type 2 fields; a "1" in field 234 later makes setValue replace 203 with the
                // is-called text.
                if (data.containsKey("28"))
                    newData.put("28",
                            data.get("28") == null ? "" : StringUtil.formatRoundNumber(data.get("28"),3));
                if (data.containsKey("203"))
                    newData.put("203",
                            data.get("203") == null ? "" : StringUtil.formatRoundNumber(data.get("203"),3));
                if (data.containsKey("202")) {
                    newData.put("202", data.get("202") == null ? "" : StringUtil.formatRoundNumber(data.get("202"),2,true) + "%");
                }
                if (data.containsKey("67"))
                    newData.put("67",
                            data.get("67") == null ? "" : StringUtil.formatRoundNumber(data.get("67"),3));
                if (data.containsKey("234"))
                    newData.put("234", QuoteUtils.getStringFromMap(data, "234"));
            }
        }

        // The VCM history object is passed through for handleVcmHistory.
        if (data.containsKey("422")) {
            newData.put("422", (AuctionIndicators) data.get("422"));
        }
        if (data.containsKey("435")) {
            casPosFlag = QuoteUtils.getStringFromMap(data, "435");
            newData.put("435", casPosFlag);
        }
        // The CAS price fields pass only while casPosFlag, from this map or an earlier one, is not
        // empty.
        if (!StringUtil.isEmpty(casPosFlag)) {

            if (data.containsKey("424"))
                newData.put("424", StringUtil.formatStockNominal(data.get("424"),
                        3));
            if (data.containsKey("425"))
                newData.put("425", StringUtil.formatStockNominal(data.get("425"),
                        3));

            if (data.containsKey("426"))
                newData.put("426", StringUtil.formatStockNominal(data.get("426"),
                        3));

        }

        if (data.containsKey("427")) {
            newData.put("427", QuoteUtils.getStringFromMap(data, "427"));
        }

        // Null or negative becomes empty. Text that is not a number throws and is swallowed,
        // leaving 428 out.
        if (data.containsKey("428")) {
            try {
                double temp428 = data.get("428") == null ? -1 : Double.valueOf(data.get("428").toString());
                if (temp428 < 0)
                    newData.put("428", "");
                else
                    newData.put("428", StringUtil.formatToKBM(String.valueOf(data.get("428")), 2));
            } catch (Exception ignore) {
            }
        }


        // Field 525 is copied raw; updateCasPos compares its text with "1".
        if (data.containsKey("525"))
            newData.put("525", data.get("525"));

        if (data.containsKey("526")) {
            newData.put("526",
                    data.get("526") == null ? "" : StringUtil.formatRoundNumber(data.get("526"),3));
        }
        // Fields 527 to 530 are also kept in the bidRange and askRange fields.
        if (data.containsKey("527")) {
            newData.put("527",
                    data.get("527") == null ? "" : StringUtil.formatRoundNumber(data.get("527"),3));
            bidRangeHigh = data.get("527") == null ? "" : StringUtil.formatRoundNumber(data.get("527"),3);
        }

        if (data.containsKey("528")) {
            newData.put("528",
                    data.get("528") == null ? "" : StringUtil.formatRoundNumber(data.get("528"),3));
            bidRangeLow = data.get("528") == null ? "" : StringUtil.formatRoundNumber(data.get("528"),3);
        }

        if (data.containsKey("529")) {
            newData.put("529",
                    data.get("529") == null ? "" : StringUtil.formatRoundNumber(data.get("529"),3));
            askRangeHigh = data.get("529") == null ? "" : StringUtil.formatRoundNumber(data.get("529"),3);
        }

        if (data.containsKey("530")) {
            newData.put("530",
                    data.get("530") == null ? "" : StringUtil.formatRoundNumber(data.get("530"),3));
            askRangeLow = data.get("530") == null ? "" : StringUtil.formatRoundNumber(data.get("530"),3);
        }

        if (data.containsKey("201")) {
            newData.put("201", data.get("201") == null ? "" : data.get("201")
                    .toString());
        }

    }


    
    /**
     * Formats a raw US map for setValueUS. Prices and price-like fields go through
     * QuoteUtils.formatUsQuotePrice and changes through formatUsQuoteChg; percents get 2 decimals
     * and volumes K/B/M form. Fields 9 to 12 are also cached: 9 in field9Text, 10 to 12 in the
     * caches used by the high and low checks.
     */
    private void formatUsFields(Map<String, Object> data,
                                Map<String, Object> newData) {
        // Field 467 must be a Long.
        if (data.containsKey("467")) {
            newData.put("467",
                    StringUtil.formatToKBMVolume((Long) data.get("467"),
                            2));
        }

        if (data.containsKey("477"))
            newData.put("477", QuoteUtils.formatUsQuotePrice(data.get("477")));
        if (data.containsKey("478"))
            newData.put("478", QuoteUtils.formatUsQuoteChg(data.get("478")));
        if (data.containsKey("479"))
            newData.put("479", StringUtil.formatChgPer(data.get("479"), 2, true));

        if (data.containsKey("474"))
            newData.put("474", QuoteUtils.formatUsQuotePrice(data.get("474")));

        if (data.containsKey("475"))
            newData.put("475", QuoteUtils.formatUsQuotePrice(data.get("475")));

        if (data.containsKey("473"))
            newData.put("473", QuoteUtils.formatUsQuotePrice(data.get("473")));

        if (data.containsKey("451"))
            newData.put("451", QuoteUtils.getStringFromMap(data, "451"));

        if (data.containsKey("470"))
            newData.put("470", QuoteUtils.getStringFromMap(data, "470"));

        if (data.containsKey("471"))
            newData.put("471", QuoteUtils.getStringFromMap(data, "471"));

        if (data.containsKey("223"))
            newData.put("223", QuoteUtils.getStringFromMap(data, "223"));
        if (data.containsKey("286"))
            newData.put("286", QuoteUtils.getStringFromMap(data, "286"));

        if (data.containsKey("85")) {
            String value = QuoteUtils.getCurrencyFromMap(data, "85");
            newData.put("85", value);
        }
        if (data.containsKey("34"))
            newData.put("34", QuoteUtils.formatUsQuotePrice(data.get("34")));
        if (data.containsKey("40"))
            newData.put("40", QuoteUtils.formatUsQuoteChg(data.get("40")));

        if (data.containsKey("36")) {

            String value = StringUtil.formatChgPer(data.get("36"),
                    2, true);
            newData.put("36", value);

        }
        if (data.containsKey("41"))
            newData.put("41", QuoteUtils.formatUsQuotePrice(data.get("41")));
        if (data.containsKey("42"))
            newData.put("42", QuoteUtils.formatUsQuotePrice(data.get("42")));
        if (data.containsKey("54"))
            newData.put("54", QuoteUtils.formatUsQuotePrice(data.get("54")));
        if (data.containsKey("49"))
            newData.put("49", QuoteUtils.formatUsQuotePrice(data.get("49")));

        // The same formatted text goes to the cache and to the output.
        if (data.containsKey("9")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("9"));
            field9Text = formattedCAPrice;
            newData.put("9", formattedCAPrice);
        }

        if (data.containsKey("10")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("10"));
            field10Text = formattedCAPrice;
            newData.put("10", formattedCAPrice);
        }
        if (data.containsKey("11")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("11"));
            field11Text = formattedCAPrice;
            newData.put("11", formattedCAPrice);
        }
        if (data.containsKey("12")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("12"));
            field12Text = formattedCAPrice;
            newData.put("12", formattedCAPrice);
        }

        if (data.containsKey("53"))
            newData.put("53", QuoteUtils.formatUsQuotePrice(data.get("53")));
        if (data.containsKey("52"))
            newData.put("52", QuoteUtils.formatUsQuotePrice(data.get("52")));
        // Field 38 must be a Long.
        if (data.containsKey("38")) {
            newData.put(
                    "38",
                    StringUtil.formatToKBMVolume((Long) data.get("38"),
                            2));
        }

        if (data.containsKey("43"))
            newData.put("43", data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"),2));

        if (data.containsKey("55")) {
            newData.put(
                    "55",
                    data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"),2)
                            + "%");
        }


        if (data.containsKey("5"))
            newData.put("5", QuoteUtils.formatUsQuotePrice(data.get("5")));
        if (data.containsKey("6"))
            newData.put("6", QuoteUtils.formatUsQuotePrice(data.get("6")));
        if (data.containsKey("7"))
            newData.put("7", QuoteUtils.formatUsQuotePrice(data.get("7")));

        // Field 18 must be a Double.
        if (data.containsKey("18")) {
            newData.put(
                    "18",
                    data.get("18") == null ? ""
                            : StringUtil.formatToKBM((Double) data.get("18"),
                            2));
        }
    }
}
