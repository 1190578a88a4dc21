package app.quote.detail;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import app.futures.data.AuctionPercent;
import chartdata.ChartDataSet;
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

/**
 * Holds the views of the quote detail panel, the latest quote values shown in them and the flags
 * for optional sections such as dividend, A/H and ADR rows.
 */
public class QuoteDetailPanel {
    private TransTextView bidLabel;
    private LinearLayout bidLayout;
    private double bidPriceValue;
    private double cashFlowRatio;
    private TransTextView askLabel;
    private LinearLayout askLayout;
    private long lastUpdateTime;
    private TransTextView highLabel;
    private LinearLayout expandLayout;
    private AuctionPercent auctionData;
    private TransTextView lowLabel;
    private LinearLayout dividendLayout;
    private TransTextView openLabel;
    private LinearLayout dcmLayout;
    private String stockCode;
    private TransTextView closeLabel;
    private LinearLayout dtdLayout;
    private TransTextView volumeLabel;
    private LinearLayout ahLayout;
    private boolean usRealtime;
    private TransTextView turnoverLabel;
    private LinearLayout adrLayout;
    private QuoteCasPosView casPosView;
    private TransTextView prevCloseLabel;
    private View ahRow;
    private BsMenuTextItemView moreMenuItem;
    private TransTextView lotSizeLabel;
    private View adrRow;
    private TransTextView peLabel;
    private View bidDivider;
    private int defaultColor;
    public String dtdCode;
    private TransTextView yieldLabel;
    private View divider5;
    private int highColor;
    public String dcmCode;
    private TransTextView marketCapLabel;
    private View divider6;
    public String aShareCode;
    private TransTextView epsLabel;
    private View divider7;
    public String underlyingCode;
    private TransTextView dividendLabel;
    private TransTextView updateTimeText;
    private TransTextView high52wLabel;
    private TransTextView exchangeText;
    private String casDirection;
    private TransTextView low52wLabel;
    private TransTextView extraLeft2;
    private String casNote;
    private TransTextView vwapLabel;
    private TransTextView extraRight2;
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
    private boolean capFlowHidden;
    private TransTextView currencyText;
    private TransTextView vcmTimeText;
    private ViewGroup detailGroup;
    private View warrantChartView;
    private TransTextView nominalText;
    private TransTextView navText;
    private TransTextView vcmRangeText;
    private ViewGroup extraGroup;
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
    private TransTextView turnoverText;
    private TransTextView betaText;
    private TransTextView ahPremiumText;
    private TransTextView sellVolumeText;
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
    private String lastSymbol;
    private TransTextView askHeaderText;
    private ImageView adrArrowIcon;
    private LinearLayout eligibleLayout;
    private TransTextView pieSellText;
    private String underlyingSymbol;
    private TransTextView epsText;
    private ImageView dtdcArrowImage;
    private int expandHeight;
    private TransTextView pieNeutralText;
    private TransTextView dividendText;
    private ImageView dcmArrowImage;
    private TransTextView[] labelArray;
    private TransTextView high52wText;
    private ImageView dividendArrow;
    private ChartDataSet bidChartData;
    private double equityCostRatio;
    private TransTextView low52wText;
    private LinearLayout highLowContainer;
    private ChartDataSet askChartData;
    private double askPriceValue;
    private TransTextView vwapText;
    private LinearLayout bottomLayout;
    private double cachedRatio;
    /**
     * Display strings start empty rather than null, so they can be concatenated or compared before
     * the first quote update arrives.
     */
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
            switch (v.getId()) {
            case R.id.item_menu_calculator:
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
                return;
            case R.id.item_menu_quabetec:
            // Quabetec and loan menu items share one handler and open the same list.
            case R.id.item_menu_loan:
                // Code types 102 and 103 open the SH/SZ list, 104 opens the US list, and every
                // other type, including the initial -1, falls through to the HK list.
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
                FragmentActivity curIn = AuxiliaryUtil.getCurActivity();
                // The phone dialog needs a current activity; without one the tap is ignored.
                if (curIn == null) return;
                PhoneServiceDialog.showPhoneServiceDialog(curIn);
                return;
            case R.id.item_menu_livechat:
                PhoneServiceDialog.startOnlineService();
                return;
            }
        }
    };

    private boolean hasDividend = false;
    private boolean hasDcm = false;
    private boolean hasDtd = false;
    private boolean hasAh = false;
    private boolean hasAdr = false;
    private boolean hasCasPos = false;
    private boolean isEligible = false;
    private boolean isLoaded = false;
    private boolean isRealtime = false;
    private List<String[]> detailRows = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
    /**
     * -1 matches none of the 102, 103 or 104 modes until a code type is assigned.
     */
    private int codeType = -1;
    public final int MODE_HK_MAIN;
    public final int MODE_SHSZ_MAIN;
    public final int MODE_US_FOREX;
    private String selectedCode;
    private String selectedName;
    private TalroTiaListedIpoData listedIpoData;
    private String ipoCode;
    private double field499Value;
    private double field501Value;
    private BaseFragment baseFragment;
    private View rootView;
    private Handler handler;
    private View headerView;
    private boolean initialized;

    /**
     * Inflates the nominal hint header once with the application context. The panel is not marked
     * initialized here, so view binding has to happen later.
     */
    public QuoteDetailPanel(BaseFragment fragment, View root, Handler handler) {
        MODE_HK_MAIN = 102;
        MODE_SHSZ_MAIN = 103;
        MODE_US_FOREX = 104;
        selectedCode = "";
        selectedName = "";
        listedIpoData = null;
        ipoCode = "";
        // Both values start at -1.0 rather than 0.0.
        field499Value = -1.0;
        field501Value = -1.0;
        baseFragment = fragment;
        rootView = root;
        this.handler = handler;
        // The header is inflated with a null parent, so it is not attached anywhere until it is
        // added to a container.
        headerView = LayoutInflater.from(CommonUtils.appContext)
                              .inflate(R.layout.com_talrotia_nominal_hint_layout, null);
        initialized = false;
    }

    /**
     * Loads the five-top turnover rows for stockCode. Each response line is split on commas. The
     * reference turnover is the largest column 2 + column 3 sum among rows with at least four
     * columns. For example, rows "a,b,100,50" and "c,d,80,90" give 170.
     */
    private void loadFiveTopTurnover() {
        DataRequests.requestFiveTopTurnover(new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // The list is cleared before parsing so rows from an earlier response never mix
                // with the new ones. This also happens on an empty response.
                fiveTopDataOf(QuoteDetailPanel.this).clear();
                if (string != null && string.length() > 0) {
                    // The turnover is reset only when there is data. On a null or empty response
                    // the previous turnover is kept and passed on with an empty list.
                    setTurnover(QuoteDetailPanel.this, 0.0);
                    String rows[] = string.split("\\n");
                    if (rows.length > 0) {
                        for (int i = 0; i <  rows.length; i++) {
                            try {
                                String row[] = rows[i].split("\\,");
                                // Rows with fewer than four columns do not affect the turnover but
                                // are still added below.
                                if (row.length > 3 &&
                                        StringUtil.parseDouble(row[2]) +
                                        StringUtil.parseDouble(row[3])  >
                                        turnoverOf(QuoteDetailPanel.this)) {
                                    setTurnover(QuoteDetailPanel.this,
                                            StringUtil.parseDouble(row[2]) +
                                            StringUtil.parseDouble(row[3]));
                                }
                                // A row whose parsing throws is skipped without being added, and
                                // the loop goes on with the next row.
                                fiveTopDataOf(QuoteDetailPanel.this).add(row);
                            }catch (Exception e) {}
                        }
                    }
                }
                // The shared realtime store is updated only when the HK quote type is not SS. The
                // panel itself is updated in both cases.
                if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                    QuoteUtils.getRtData().setFiveTopTurnoverData(fiveTopDataOf(QuoteDetailPanel.this),
                            turnoverOf(QuoteDetailPanel.this));
                }
                // Called even when the list is empty, so the view can clear what it showed for the
                // previous response.
                handleFiveTop(fiveTopDataOf(QuoteDetailPanel.this), turnoverOf(QuoteDetailPanel.this));
            }
        }, stockCode);
    }

    /**
     * Left alignment gives dayRangeLabel an 8dp left margin and weight 3 and hides the second
     * extra column (8 is View.GONE). Right alignment restores a zero margin and weight 1 and shows
     * that column again.
     */
    private void setLeftAligned(boolean toLeft) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dayRangeLabel.getLayoutParams();
        params.leftMargin = toLeft ? (int) CommonUtils.dip2px(CommonUtils.curContext, 8.0f) : 0;
        params.weight = (float) (toLeft ? 3 : 1);
        dayRangeLabel.setLocation(toLeft ? "left" : "right");
        ((View) extraLeft2.getParent()).setVisibility(toLeft ? 8 :View.VISIBLE);
    }

    // Sets the quote field titles with a realtime or delayed suffix for the given market
    private void updateQuoteLabels(int mode) {
        String suffix = "";
        String shortSuffix;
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
        rtDlLabel.setText(isRealtime ? AuxiliaryUtil.getString(R.string.com_talrotia_RT)
                : AuxiliaryUtil.getString(R.string.com_talrotia_DL));
        // 0 is View.VISIBLE. The headers are shown on every call so that an earlier hidden state
        // does not carry over.
        bidHeaderText.setVisibility(0);
        askHeaderText.setVisibility(0);
        // Location and text size are reset on each call for the same reason, before the suffixed
        // titles are set.
        bidLabel.setLocation("left");
        bidLabel.setTextSize(14.0f);
        askLabel.setLocation("left");
        askLabel.setTextSize(14.0f);
        if (mode != 102 && mode != 103) {
            // For mode 104 the bid/ask suffix depends on usRealtime, not on isRealtime, which
            // still controls the short suffix above.
            if (!usRealtime && mode == 104) {
                suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_dl_suffix);
            }
        } else if (isRealtime) {
            suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix);
        }
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid) + suffix);
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask) + suffix);
    }
}
