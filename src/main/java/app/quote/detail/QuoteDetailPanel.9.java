package app.quote.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCodeCache;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.dorravio.android.talrotia.components.BsMenuTextItemView;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;

import app.ipo.ListedIpoCache;
import app.futures.cache.MarketDataCache;
import app.stock.PreIpoStock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds one quote's detail rows to its views. updateCode() sets up the panel for a code, and the
 * setValue methods push streamed fields into it. Most view fields are null-checked before use
 * because not every layout has every view.
 */
public class QuoteDetailPanel {

	private boolean isEtf = false;
	private boolean ah = false;
	private boolean hasDtdCode = false;
	private boolean hasAdr = false;
	private boolean dcm = false;
	private boolean hasAnyCode = false;
    public String aShareCode;
    public String underlyingCode;
    public String dtdCode;
    public String dcmCode;
	private boolean inlineWarrant = false;
	private boolean ccog = false;
	private View rootView;
	private boolean initialized;
	private String lastPriceText;
	private boolean capFlowHidden;
	private View adrRow;
	private View ahRow;
	private LinearLayout adrLayout;
	private LinearLayout ahLayout;
	private LinearLayout dtdLayout;
	private LinearLayout dcmLayout;
	private TransTextView codeLabel;
	private TransTextView reminderLabel;
	private TransTextView buyCountLabel;
	private LinearLayout underlyingLayout;
	private TransTextView chartTitleText;
	private View chartContainer;
	private View bidDivider;
	private View containerView;
    private String stockCode;
    /**
     * Starts at -1, which no computed type takes, so the first updateCode() always runs
     * refreshLabels().
     */
    private int codeType = - 1;
	private TransTextView closeText;
	private TransTextView currentPriceView;
	private TransTextView changeText;
	private ImageView arrowImage;
	private TransTextView headerLabel;
	private TransTextView dayLabel;
	private BsMenuTextItemView calculatorMenuItem;

	private TransTextView headerLabel2;
	private TransTextView dayLabelAlt;
	private TransTextView eventText;
	private TransTextView dayHighLabel;
	private TransTextView bidVolumeLabel;
	private TransTextView askVolumeLabel;
	private TransTextView boardlotText;
	private TransTextView admissionText;
	private TransTextView changeLabel3;
	private TransTextView changeColorLabel;
	private TransTextView changeLabelAlt;
	private TransTextView openLabel2;
	private TransTextView firstValueLabel;
	private TransTextView askSizeLabel;
	private TransTextView highLabel2;
	private TransTextView openPrice;
	private TransTextView extraRight2;
	private TransTextView dayRangeLabel;
	private TransTextView changeCopy;
	private ImageView arrowImageCopy;
	private TransTextView amountLabel;
	private TransTextView bonusLabel;
	private TransTextView lastPrice;
	private TransTextView statusLabel;
	private TransTextView labelLine;
	private TransTextView dividendYieldLabel;
	private LinearLayout highLowContainer;
	private TransTextView lowLabel;
	private TransTextView highLabel;
	private TransTextView bidLabel3;
	private TransTextView askLabel;
	private TransTextView high52wValue;
	private TransTextView low52wValue;
	private TransTextView bidPriceLabel;
	private TransTextView askPriceLabel;
	private TransTextView bidVolumeShort;
	private TransTextView askVolumeShort;
	private TransTextView wholeVwapText;
	private TransTextView lastLabel;
	private TransTextView bidLabel2;
	private PieChartView pieChart;
	private LinearLayout onHandLayout;
	private double lastValue;

	private List<String[]> detailRows = new ArrayList<>();
	private String casNote = "";

	private int highColor;
	private int defaultColor;
    private TalroTiaListedIpoData listedIpoData;

	public void setValueBidAsk(Map<String, Object> bidAskMap) {
		// Before the views are set up, an empty update has nothing to show and is dropped. A
		// non-empty one still goes through.
		if (!initialized && bidAskMap.isEmpty()) {
			return;
		}
		// CCOG codes keep whatever bid/ask is on screen.
		if (ccog) { // ccog stop updating
			return;
          }
          updateBidAskText(bidAskMap);
      }

      public void setValueUS(HashMap<String, Object> usDataMap, @QuoteUtils.USMarketStatus String usMarketStatus) {
          // Same guard as setValueBidAsk: an empty map before setup is ignored.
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
              // The buy count comes from field 470 when the exchange is NASDAQ and from field 471
              // for any other exchange.
              Object buyCount = usDataMap.get("NASDAQ".equals(exchange) ? "470" : "471");
              StockViewHelper.checkFinStatus(buyCountLabel, buyCount, true);
          }
          if (usDataMap.containsKey("85")) {
              lastPriceText = usDataMap.get("85").toString();
              if (dayLabel != null) {
                  // The last value is kept in lastPriceText as it arrived, and the view shows it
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
              // Fields 9, 11, 10 and 12 are cached here, before fields 41 and 42 are handled
              // below. The high/low checks read these cached values. If this update lacks them,
              // the values from an earlier update are used.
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
          if (usDataMap.containsKey("49")) {
              // Kept in lastPrice2 because field 34 below is formatted against it. When both
              // arrive in one map, the new 49 is used.
              lastPrice2 = usDataMap.get("49").toString();
              if (closeText != null) {
                  closeText.setText(lastPrice2);
              }
          }
          if (usDataMap.containsKey("34")) {
              String price = usDataMap.get("34").toString();
              // Compared with the text still on screen, so this must run before setText or no
              // change would be seen.
              if (StreamingAnimationUtil.checkNeedAnimation(lastPrice != null ? lastPrice.getText() : "", price)) {
                  StreamingAnimationUtil.startStreamingFieldAnimation(lastPrice);
              }
              // The same formatted value goes to both lastPrice and dividendYieldLabel.
              String changeValue = QuoteUtils.getNominalText(price, lastPrice2);
              if (lastPrice != null) {
                  lastPrice.setText(changeValue);
              }
              if (dividendYieldLabel != null) {
                  dividendYieldLabel.setText(changeValue);
              }

              // The amount is only recomputed while the on-hand row is showing.
              if (onHandLayout != null && onHandLayout.getVisibility() == View.VISIBLE) {
                  updateAmountText(changeValue, currentPriceView.getText());
              }

              // An empty price clears the close text as well, so a stale close is not left beside
              // a blank price.
              if (closeText != null && TextUtils.isEmpty(price) && !TextUtils.isEmpty(closeText.getText())) {
                  closeText.setText("");
              }
          }
          if (usDataMap.containsKey("40")) {
              String changeText = usDataMap.get("40").toString();
              // Index 0 is the text colour, 1 the arrow drawable, and 2 the arrow visibility. All
              // change and amount views take the same colour.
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
                  // Only arrowImage is resized to 13 high. The copy keeps its own size.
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
              // The high check pairs with field 11 and the currency field 9. The low check below
              // pairs with fields 12 and 10.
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
              // If only one of 41 and 42 is in this map, the missing one is passed as null. The
              // full check is repeated below from the text on screen.
              StockViewHelper.checkMth52HighLow(usDataMap.get("41"), usDataMap.get("42"), field11Text, field12Text, currencyText, field10Text, highLowContainer);
          }

          if (bidLabel3 != null && usDataMap.containsKey("53")) {
              String bid = usDataMap.get("53").toString();
              // Checked against the old text before it is replaced, as with the last price.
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

          // Runs last, after all other fields of the map are applied.
          updateUsPreMarket(usDataMap, usMarketStatus);
      }

      private String field10Text;
      private String field11Text;
      private String field12Text;
      private String currencyText;
      private String lastPrice2;

      /**
       * An empty or null code changes nothing. On the first real code the views are built from the
       * root view's context.
       */
      public void updateCode(String code) {
          if (!TextUtils.isEmpty(code)) {
              if (!initialized) {
                  Context context = rootView.getContext();
                  if (context != null) initViews(context);
              }
              stockCode = code;

              listedIpoData = ListedIpoCache.getListedIpoData(stockCode);

              // The prefix sets the market: "SH." gives 102, "SZ." gives 103, "US." gives 104, and
              // anything else gives 0. A security type of 1 or 2 from the cache then overrides
              // this whatever the prefix.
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
              isEtf = MarketDataCache.isETF(stockCode);

              // Warrant & CBBC
              boolean oriInlineWarrant = inlineWarrant;
              // Reset for every code. It only turns true for security type 1.
              inlineWarrant = false;
              if (MarketDataCache.getSecType(stockCode) == 1) {
                  inlineWarrant = MarketDataCache.isInlineWarrant(stockCode);
                  codeType = 1;
              } else if (MarketDataCache.getSecType(stockCode) == 2) {
                  codeType = 2;
              }

              // CCOG
              ccog = BsCodeCache.isCCOG(stockCode);

              // SH/SZ AH
              if (codeType == 102 || codeType == 103) {
                  // Looks up the pair under "A." plus the part after the first dot. For example,
                  // "SH.600000" is looked up as "A.600000".
                  aShareCode = MarketDataCache.getAHCode("A." + code.substring(code.indexOf(".") + 1));
                  ah = !StringUtil.isEmpty(aShareCode);
                  ahLayout.setVisibility(ah ? View.VISIBLE : View.GONE);
              } else if (codeType == 0) {
                  // ETFs skip the AH and ADR lookups, so their layouts keep their last visibility.
                  if (!isEtf) {
                      ah = MarketDataCache.isAHCode(stockCode);
                      if (ah) {
                          aShareCode = MarketDataCache.getAShareCode(stockCode);
                      }
                      ahLayout.setVisibility(ah ? View.VISIBLE : View.GONE);
                      hasAdr = MarketDataCache.hasAdr(stockCode);
                      adrLayout.setVisibility(hasAdr ? View.VISIBLE : View.GONE);
                  }

                  // DTD
                  dtdCode = MarketDataCache.getDTDCCode(stockCode);
                  hasDtdCode = dtdCode != null ? true : false;
                  dtdLayout.setVisibility(hasDtdCode ? View.VISIBLE : View.GONE);
                  // DCM
                  dcmCode = MarketDataCache.getDCMCode(stockCode);
                  dcm = dcmCode != null ? true : false;
                  dcmLayout.setVisibility(dcm ? View.VISIBLE : View.GONE);
                  // Cleared when the code changes so the previous code's value does not stay on
                  // screen.
                  dayLabel.setText("");
              } else {
                  // Underlying
                  underlyingCode = MarketDataCache.getUnderlyingCode(stockCode);
                  underlyingLayout.setVisibility(TextUtils.isEmpty(underlyingCode) ? View.GONE : View.VISIBLE);
              }
              // Labels are rebuilt when the type changes, or when the ETF flag changes for type 0,
              // or the inline-warrant flag for type 1. capFlowHidden is only recomputed on a type
              // change.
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
              // US codes do not get the per-type label update here.
              if (codeType != 104) {
                  updateLabels(codeType);
              }
              if (inlineWarrant) {
                  String text = CommonUtils.getString(R.string.com_talrotia_warrant_chart_title);
                  // " #" is added only when the underlying code is numeric and cap flow is shown.
                  if (StringUtil.isNumeric(underlyingCode) && !capFlowHidden) {
                      text += " #";
                  }
                  chartTitleText.setText(text);
              }
              chartContainer.setVisibility(inlineWarrant ? View.VISIBLE : View.GONE);

              // An underlying code counts as a linked code only when it is not empty.
              hasAnyCode = ah || hasDtdCode || dcm || !TextUtils.isEmpty(underlyingCode);

              if (hasAdr || hasAnyCode) {
                  bidDivider.setVisibility(View.VISIBLE);
                  // Separator rows show only between two visible linked rows. The AH row needs
                  // another row after it, and the ADR row needs ADR or an underlying row after it.
                  ahRow.setVisibility(ah && (hasDtdCode || hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                  adrRow.setVisibility(hasDtdCode && (hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
                  // Visible only when DCM, DTD and also ADR or an underlying code are all present.
                  containerView.setVisibility(!dcm || !hasDtdCode || (!hasAdr && TextUtils.isEmpty(underlyingCode)) ? View.GONE : View.VISIBLE);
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
                  if (codeType == 102) {
                      PreIpoStock preIpoStock = (PreIpoStock) BsQuabetecStockDataUtil.getQuabetecMapSh().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  } else if (codeType == 103) {
                      PreIpoStock preIpoStock = (PreIpoStock) BsQuabetecStockDataUtil.getQuabetecMapSz().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }

                  } else if (codeType == 104) {
                      PreIpoStock preIpoStock = (PreIpoStock) BsQuabetecStockDataUtil.getQuabetecMapUs().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  } else {
                      // Every type other than 102, 103 and 104 (0, 1 and 2) is looked up in the HK
                      // map.
                      PreIpoStock preIpoStock = (PreIpoStock) BsQuabetecStockDataUtil.getQuabetecMapHk().get(formatExchangeCode("" + stockCode));
                      if (preIpoStock != null) {
                          margin_ratio = preIpoStock.getMargin_ratio();
                      }
                  }
                  if (calculatorMenuItem != null) {
                      calculatorMenuItem.setText(margin_ratio);
                  }
              } else {
                  if (calculatorMenuItem != null) {
                      calculatorMenuItem.setText("--");
                  }
              }
          }
      }

}
