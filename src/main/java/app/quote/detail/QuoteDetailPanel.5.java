package app.quote.detail;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.dorravio.android.talrotia.chart.view.chart.CashFlowChart;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.additional.QuoteCasPosView;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.FieldColorUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import vcm.VcmRecord;
import vcm.VcmStruct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.transactions.TransactionAdapter;

import app.quote.DataRequests;
import formatter.DividendFormatter;
import app.futures.cache.MarketDataCache;


public class QuoteDetailPanel {

    private View rootView;
    private View expandLayout;
    private View vcmHistEmptyView;
    private View expandContainer;
    private View headerView;
    private View popupAnchorView;

    private ViewGroup bidContainer;
    private ViewGroup askContainer;
    private ViewGroup lastContainer;

    private TransTextView nameText;
    private TransTextView highLabel;
    private TransTextView lowLabel;
    private TransTextView eventTimeText;
    private TransTextView exchangeText;
    private TransTextView deliveryPosLabel;
    private TransTextView shortSellLabel;
    private TransTextView changeTextView;
    private TransTextView dividendNoDataText;

    private TransTextView codeLabel;
    private TransTextView reminderLabel;
    private TransTextView buyCountLabel;
    private TransTextView lastPrice;
    private TransTextView changeText;
    private TransTextView amountLabel;
    private TransTextView high52wValue;
    private TransTextView low52wValue;
    private TransTextView dayHighLabel;
    private TransTextView closeText;
    private TransTextView bidText;
    private TransTextView askLabel;
    private TransTextView onHandText;
    private TransTextView changeLabel2;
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
    private TransTextView extraRight2;
    private TransTextView dayRangeLabel;
    private TransTextView extraRight4;
    private TransTextView changePercentLabel;
    private TransTextView eighthValueLabel;
    private TransTextView extraRight7;
    private TransTextView dateView;
    private TransTextView eleventhValueLabel;
    private TransTextView dateLabelOne;
    private TransTextView dateLabelTwo;
    private TransTextView extraRight12;
    private TransTextView changeTextAlt;
    private TransTextView dateLabelFour;
    private TransTextView extraRight15;
    private TransTextView ahCodeText;
    private TransTextView dtdcCodeLabel;
    private TransTextView dcmCodeLabel;
    private TransTextView ahNominalText;
    private TransTextView dtdcNominalLabel;
    private TransTextView dcmNominalLabel;
    private TransTextView adrNominalText;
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
    private TransTextView changeCopy;
    private TransTextView bonusLabel;
    private TransTextView bidAskDiffText;
    private TransTextView inFlowText;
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
    private ImageView dividendArrow;
    private ImageView popupIcon;
    private ImageView arrowImageCopy;

    private int highColorVal;
    private int defaultColor;

    private CashFlowChart cashFlowChart;
    private PieChartView pieChart;
    private TalroTiaListedIpoData listedIpoData;
    private TransTextView[] labelArray;

    private PopupWindow popupWindow;

    private LinearLayout extraLayout, ahLayout, dcmLayout, adrLayout, dtdLayout, onHandLayout;
    private List<String[]> detailRows = new ArrayList<>();
    private QuoteCasPosView casPosView;
    private LinearLayout highLowContainer, casPosContainer, bottomLayout;
    private LinearLayout dividendLayout;

    private double field499Value;
    private double field501Value;

    private String casPosFlag = "";
    private String casPosStatusFlag = "";
    private String casDirection = "";
    private String casNote = "";

    private String bidPriceRange = "";
    private String askPriceRange = "";
    private String casStatusText = "";
    private String bidRangeLow = "", bidRangeHigh = "";
    private String askRangeLow = "", askRangeHigh = "";

    private String lastSymbol;
    private String lastSymbolValue;
    private String stockCode;
    private String ahCode;
    private String dtdCode;
    private String dcmCode;
    private String adrCode;
    private String ahCloseText;
    private String adrCloseText;
    private String exchangeName;
    private String stockName;

    private double closePrice;
    private double bidPriceValue;
    private double askPriceValue;

    private int expandHeight;

    private TransactionAdapter fiveTopHelper;
    private double fiveTopBidValue;
    private double cachedRatio;

    private String dtdcCloseText;
    private String dcmCloseText;
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();

    public String underlyingCode;

    private boolean initialized;
    private boolean isLoaded;
    private boolean capFlowHidden;
    private boolean hasDividend = false;
    private boolean ah = false;
    private boolean hasDtdCode = false;
    private boolean hasAdr = false;
    private boolean dcm = false;

    private int codeType = -1;

    private BaseFragment baseFragment;

    private Handler handler;

    /**
     * Code types 102, 103 and 104, or a hidden capital-flow section, get the text back unchanged.
     * Any other case appends the real-time marker in brackets, e.g. "Vol" becomes "Vol(" + marker
     * + ")".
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
     * Turns a quote code into "exchange:code" form. Null or empty input is returned unchanged. An
     * "A." code is first rewritten to "SH." or "SZ." using MarketDataCache, so "A.x" becomes
     * "SH.x" or "SZ.x" before the prefix checks below.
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
            // The A-share rewrite must run first so its new prefix reaches the SH or SZ branch.
            // Each branch swaps the dotted prefix for the exchange code and a colon, e.g. "US.x"
            // becomes the US code followed by ":x".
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
     * The parsed result must hold at least three entries, and the dividend list is read from index
     * 2. A shorter result leaves the cleared list in place, so handleDividend shows the no-data
     * state. In RT or DL HK quote mode, the same list is also stored in the shared RT data.
     */
    private void requestDividend(){
        DataRequests.requestDividendPersonal(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Object> list = new DividendFormatter().formatDividendPersonal(response);
                dividendList.clear();
                if(list.size() >= 3) {
                    dividendList = (ArrayList<HashMap<String, Object>>) list.get(2);
                    if(ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL()){
                        QuoteUtils.getRtData().setDividendData(dividendList);
                    }
                }
                handleDividend(dividendList);
            }
        }, new CommonUtils.FragmentErrorListener(), stockCode);
    }
    
    /**
     * This only acts when the result carries the VCM key. QuoteUtils.updateVcmStruct is called
     * even when the struct is null. The row container is emptied only when there is at least one
     * record. A null or empty history therefore leaves the earlier rows on screen.
     */
    private void handleVcmHistory(Map<String, Object> result){

        // field "422" carries the VCM history
        if(result.containsKey("422")) {

            VcmStruct caHistory = (VcmStruct) result.get("422");
            QuoteUtils.updateVcmStruct(caHistory, casPosContainer, bottomLayout);

            if(caHistory!=null && lastContainer != null){

                List<VcmRecord> caHistoryRecords = caHistory.getAllRecord();

                if (caHistoryRecords != null && !caHistoryRecords.isEmpty()){
                    lastContainer.removeAllViews();
                    // This reverses the list returned by getAllRecord in place, so rows appear in
                    // the reverse of that order. Because the list itself is changed, a later read
                    // of it sees the reversed order.
                    Collections.reverse(caHistoryRecords);
                    for (VcmRecord _record : caHistoryRecords) {
                        // Indicator records get no row. The empty-history view is switched on only
                        // when at least one non-indicator row is added.
                        if (!_record.isIndicator()) {

                            vcmHistEmptyView.setVisibility(View.VISIBLE);

                            View view = LayoutInflater.from(CommonUtils.C).inflate(com.dorravio.android.talrotia.R.layout.vcm_hist_item, null);

                            TextView timeScope = (TextView) view.findViewById(com.dorravio.android.talrotia.R.id.vcm_time);
                            TextView refPrice = (TextView) view.findViewById(com.dorravio.android.talrotia.R.id.vcm_ref_price);
                            TextView bidAskRanges = (TextView) view.findViewById(com.dorravio.android.talrotia.R.id.bid_ask_range);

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
     * This does nothing until the panel is loaded. Codes and texts go back to "", and prices,
     * ratios and fields 499 and 501 go to -1. Views are hidden or blanked, and the CAS, chart, pie
     * and five-top data are emptied.
     */
    public void clearAll() {

        if(!isLoaded){
            return;
        }

        // A local copy of the field is taken so the null check and the clearData call see the same
        // reference.
        CashFlowChart cashFlowChart = this.cashFlowChart;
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
        dcm = false;
        hasDtdCode = false;
        ah = false;
        closePrice = -1;
        cachedRatio = -1;
        askPriceValue = -1;
        bidPriceValue = -1;
        hasDividend = false;
        // Every view is null-checked, so this reset also works when some layouts were never bound.
        for(View v:new View[]{
                arrowImage, secondArrowImage, ahImage, dtdcArrowIcon,
                dcmArrowIcon,adrImage, codeLabel, prevCloseLabel(), reminderLabel, highLowContainer, ahLayout,
                dtdLayout, dcmLayout, adrLayout, extraLayout, onHandLayout, arrowImageCopy
        }){
            if(v!=null){
                v.setVisibility(View.GONE);
            }
        }
        for(TransTextView v:new TransTextView[]{
                codeLabel, reminderLabel, buyCountLabel, lastPrice, changeText, amountLabel, high52wValue, low52wValue, dayHighLabel, closeText,
                bidText, askLabel, onHandText, changeLabel2, bidVolumeLabel, askVolumeLabel, headerLabel, boardlotText, changeLabel3,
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

        // The short-sell label gets its default text and colour back, not a blank.
        if(shortSellLabel != null){
            shortSellLabel.setText(CommonUtils.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_shortsell));
            shortSellLabel.setTextColor(highColorVal);
        }

        // The view is recoloured and then released, so a later reset leaves that view alone until
        // it is assigned again.
        if(changeTextView != null){
            changeTextView.setTextColor(defaultColor);
            changeTextView = null;
        }
        for (LinearLayout _container : new LinearLayout[]{highLowContainer, casPosContainer, bottomLayout}) {
            if(_container!=null) {
                _container.removeAllViews();
            }
        }

        casPosFlag = null;

        FieldColorUtil.changeSpecifiedFieldColor(highLabel, com.dorravio.android.talrotia.R.string.com_talrotia_fid_high_short, highColorVal);
        FieldColorUtil.changeSpecifiedFieldColor(lowLabel, com.dorravio.android.talrotia.R.string.com_talrotia_fid_low_short, highColorVal);

        detailRows.clear();

        // The five-top table is reset with the now-empty row list and a total volume of 0.
        fiveTopHelper.setFiveTopTurnoverData(detailRows, 0d);
        // Null data resets the pie chart and its labels.
        QuoteUtils.updateBuySellPieChart(pieChart, null, labelArray);

        listedIpoData = null;
    }

    /**
     * The icon turns INVISIBLE, not GONE, so it keeps its place in the layout. Each text view is
     * null-checked because this may run before initUsPrePost has bound them.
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

    /**
     * Dismisses the popup only when it exists and is showing. Calling this again has no effect.
     */
    public void dismiss(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * The anchor is visible only during a pre or post status. The market label is set only for the
     * pre status, so in post status it keeps whatever text it already had.
     */
    public void displayUsPrePostLayout(String usPrePostTraded) {
        if(popupAnchorView != null){
            popupAnchorView.setVisibility(QuoteUtils.isUsPrePostStatus(usPrePostTraded) ? View.VISIBLE : View.GONE);
        }
        if(usPrePostMarketText != null && QuoteUtils.isUSPreStatus(usPrePostTraded)){
            usPrePostMarketText.setText(AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.us_pre));
        }
    }

    public String getAsk(){
        return askLabel.getText();
    }

    public String getBid(){
        return bidText.getText();
    }

    public int getCodeType() {
        return codeType;
    }

    /**
     * Code type 104 skips both the cash-flow request and the five-top load. The cash-flow request
     * is also skipped while capital flow is hidden. Dividends are requested in every case.
     */
    public void getDataForTrans() {
        if(codeType != 104) {
            if (!capFlowHidden) {
                DataRequests.requestTransCashFlowToday(new RefreshContentLibFragment.RefreshCallback() {
                    @Override
                    public void handleQuoteData(QuoteQueue quoteQueue) {
                        if (quoteQueue.size() > 0) {
                            final HashMap<String, Object> queuedRtData = new HashMap<>();
                            for (QuoteStruct qs : quoteQueue.getQueue()) {
                                Map<String, Object> map = qs.getFieldValueMap();
                                putVwapFields(map, queuedRtData);
                            }
                            // The collected fields are copied before posting, and setCashFlow runs
                            // on the handler's thread. An empty queue or an empty result posts
                            // nothing.
                            final HashMap<String, Object> setterData = new HashMap<>(queuedRtData);
                            if (queuedRtData.size() > 0) {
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
     * A non-null parent is taken to mean askContainer sits inside bidContainer. For code type 104,
     * askContainer is detached and returned alone. For any other type it is put back, and the
     * whole bidContainer is returned. Calling this repeatedly never adds askContainer twice.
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
     * Only the first entry of the list is shown. With no entries, the layout turns INVISIBLE and
     * so keeps its space, while the arrow turns GONE.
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
     * A null list is ignored, and the existing five-top data stays as it was.
     */
    public void handleFiveTop(List<String[]> v, double totalVol) {
        if(v != null) {
            fiveTopHelper.setFiveTopTurnoverData(v, totalVol);
        }
    }

    /**
     * Thousands separators are stripped before parsing, e.g. "1,000" becomes 1000. A zero or
     * unparsable holding, which parses to the default 0, leaves the layout as it was and does not
     * hide it. The amount is recalculated from the nominal text currently shown.
     */
    public void handleOnHand(ClientPortfolioStruct struct) {
        if(struct != null && StringUtil.parseToInt(struct.getStockOnHand().replace(",",""),0) != 0) {
            onHandLayout.setVisibility(View.VISIBLE);
            onHandText.setText(struct.getStockOnHand());
            updateAmountText(lastPrice.getText(), struct.getStockOnHand());
        }
    }
    
    public void initUsPrePost() {
        // A ViewStub can be inflated only once. The popupIcon check keeps a second call from
        // inflating again.
        if (rootView != null && popupIcon == null && (popupAnchorView = rootView.findViewById(com.dorravio.android.talrotia.R.id.us_pre_post_stub)) != null) {
            popupAnchorView = ((ViewStub) rootView.findViewById(com.dorravio.android.talrotia.R.id.us_pre_post_stub)).inflate();
            // The pre/post block stays hidden until displayUsPrePostLayout sees a pre or post
            // status.
            popupAnchorView.setVisibility(View.GONE);

            popupIcon = (ImageView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_arrow);

            usPrePostMarketText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_market);
            usPrePostNominalText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_nominal);
            usPrePostChangeText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_change);
            usPrePostChangePercentText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_changepre);
            usPrePostHighText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_high);
            usPrePostLowText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_low);
            usPrePostOpenText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_open);
            usPrePostVolumeText = (TransTextView) popupAnchorView.findViewById(com.dorravio.android.talrotia.R.id.usprepost_volume);
        }
    }

}
