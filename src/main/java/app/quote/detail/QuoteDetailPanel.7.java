package app.quote.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCodeCache;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import app.futures.data.AuctionPercent;
import java.util.HashMap;
import java.util.Map;

public class QuoteDetailPanel {
    private TalroTiaListedIpoData listedIpoData;
    private boolean initialized;
    private boolean isLoaded;
    private PieChartView pieChart;
    private TransTextView[] labelArray;
    private TransTextView bidLabel;
    private TransTextView priceTextView;
    private TransTextView changeView;
    private TransTextView dateView;
    private TransTextView chgPerText;
    private TransTextView inFlowText;
    private TransTextView bidAskDiffText;
    private TransTextView closeText;
    private TransTextView combinedDiffText;
    private TransTextView brokerVwapText;
    private TransTextView wholeVwapText;
    private TransTextView exchangeLabel;
    private TransTextView admissionLabel;
    private TransTextView boardLotLabel;
    private View containerView;
    private View expandContainer;
    private ImageView arrowIcon;
    private boolean isEtf = false;
    private boolean ah = false;
    private boolean hasDtdCode = false;
    private boolean dcm = false;
    private boolean hasAnyCode = false;
    private boolean inlineWarr = false;
    private boolean ccog = false;
    private int codeType = -1;
    private double bidPriceValue;
    private double askPriceValue;
    public String underlyingCode;
    public String aShareCode;
    private int expandHeight;
    private boolean capFlowHidden;
    private String dtdcCloseText;
    private String dcmCloseText;
    private String nameText;
    private double cachedRatio;
    private double closePrice;
    private AuctionPercent bidSeries;
    private AuctionPercent askSeries;

    public boolean isETF() {
        return isEtf;
    }

    public boolean isAH() {
        return ah;
    }

    public boolean isDTDC() {
        return hasDtdCode;
    }

    public boolean isDCM() {
        return dcm;
    }

    public boolean isHasRelate() {
        return hasAnyCode;
    }

    public boolean isInlineWarr() {
        return inlineWarr;
    }

    /**
     * True only when IPO data has been attached.
     */
    public boolean isListedIpoData() {
        return listedIpoData != null;
    }

    /**
     * Only keys present in data are written, so entries already in result for missing keys are
     * kept.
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

    public void setCashFlow(HashMap<String, Object> data) {
        if (data.containsKey("88") || data.containsKey("400")) {
            // Skipped when bid plus ask is not positive, so an all-zero series leaves the previous
            // text in place.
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
                // Combined value is (bidSeries bid − ask) − (askSeries bid − ask). For example,
                // 500, 300, 120 and 80 give 200 − 40 = 160. It is recomputed whenever either key
                // arrives, using the latest copy of both series.
                double diff = this.bidSeries.getBid() - this.bidSeries.getAsk() - (this.askSeries.getBid() - this.askSeries.getAsk());
                this.combinedDiffText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(diff), 2, true));
                this.combinedDiffText.setTextColor(QuoteUtils.getColorByUpDown(diff));

                // Pie slices in order: askSeries ask, bidSeries ask minus askSeries ask, bidSeries
                // bid minus askSeries bid, and askSeries bid. With the numbers above these are 80,
                // 220, 380 and 120.
                QuoteUtils.updateBuySellPieChart(pieChart, new double[]{
                                this.askSeries.getAsk(),
                                this.bidSeries.getAsk() - this.askSeries.getAsk(),
                                this.bidSeries.getBid() - this.askSeries.getBid(),
                                this.askSeries.getBid()},
                        labelArray);
            }
        }
        if (data.containsKey("wholevwap")) {
            this.wholeVwapText.setText(data.get("wholevwap").toString());
        }
        if (data.containsKey("brockvwap")) {
            this.brokerVwapText.setText(data.get("brockvwap").toString());
        }
    }

    public void setDCMData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("85")) {
            result.put("dcm_currency", QuoteUtils.getCurrencyFromMap(data, "85"));
        }
        if (data.containsKey("34")) {
            result.put("dcm_nominal", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("49")) {
            // The "49" value is kept in dcmCloseText rather than written to result.
            dcmCloseText = StringUtil.formatStockNominal(data.get("49"), 3);
        }
        if (data.containsKey("40")) {
            result.put("dcm_chg", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("dcm_chgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }

    public void setDTDCData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("85")) {
            result.put("dtdc_currency", QuoteUtils.getCurrencyFromMap(data, "85"));
        }
        if (data.containsKey("34")) {
            result.put("dtdc_nominal", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("49")) {
            // The "49" value is kept in dtdcCloseText rather than written to result.
            dtdcCloseText = StringUtil.formatStockNominal(data.get("49"), 3);
        }
        if (data.containsKey("40")) {
            result.put("dtdc_chg", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("dtdc_chgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }

    public void setExpand() {
        // Does nothing until the views are set up, so calling it early leaves the layout
        // untouched.
        if (!initialized) return;
        boolean expanded = QuoteUtils.isExpanded;
        // The area is shown only when expandHeight is positive; with zero height it is hidden and
        // the arrow always shows the expand icon.
        if (expandHeight > 0) {
            expandContainer.setVisibility(View.VISIBLE);
            // A negative top padding pushes the expandable area out of view while collapsed
            int paddingValue = expanded ? 0 : -expandHeight;
            expandContainer.setPadding(0, paddingValue, 0, 0);
            int arrowRes;
            // The arrow mapping flips with isLoaded: while isLoaded is false, expanded shows the
            // collapse icon; while it is true, expanded shows the expand icon.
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

    public void setReturnData(Map<String, Object> data, Map<String, Object> result) {
        // Codes 102 and 103 take the quote formatter and 104 takes the US formatter. Every other
        // code, including the initial -1, takes the listed formatter.
        boolean isListed = codeType != 102 && codeType != 103;
        if (isListed) {
            if (codeType == 104) {
                formatUsFields(data, result);
            } else {
                formatListedFields(data, result);
                // VWAP fields are added to the result only while capFlowHidden is set.
                if (capFlowHidden) {
                    putVwapFields(data, result);
                }
            }
        } else {
            formatQuoteFields(data, result);
        }
    }

    public void setReturnDataCCOG(HashMap<String, String> data) {
        HashMap<String, Object> result = new HashMap<>();
        if (ccog) {
            if (data.containsKey("1")) {
                // The price is stored before the positive check, so a zero or negative update
                // still replaces the stored value. It then blocks the change calculation until a
                // positive price arrives.
                bidPriceValue = QuoteUtils.checkData(data.get("1"));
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
                // A null volume or turnover clears the display with an empty string. Price fields
                // with non-positive values are left out instead, so their old text stays.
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
            // Change is computed only when this update brought a positive price. It pairs that
            // price with the other price kept from earlier calls. For example, 10.5 and 10.0 give
            // +0.5 and +5%.
            if (result.containsKey("34") || result.containsKey("49")) {
                if (bidPriceValue > 0 && askPriceValue > 0) {
                    result.put("40", StringUtil.formateChg(bidPriceValue - askPriceValue, 3, true));
                    // Dividing by askPriceValue is reached only when it is positive.
                    result.put("36", StringUtil.formatChgPer((bidPriceValue - askPriceValue) * 100 / askPriceValue, 2, true));
                }
            }
            // The stored prices are still updated before the views exist, but this result is
            // dropped.
            if (initialized) {
                updateBidAskText(result);
                updatePrices(result);
            }
        } else if (BsCodeCache.isCCOG(aShareCode)) {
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
                    // Percentage is taken relative to closePrice, which is positive here.
                    result.put("a_chgpre", StringUtil.formatChgPer((cachedRatio - closePrice) * 100 / closePrice, 2, true));
                }
            }
            updateHeader(result);
        }
    }

    public void setUnderlyData(Map<String, Object> data, Map<String, Object> result) {
        // Precision is 2 decimals for a non-numeric underlying code and 3 for a numeric one. The
        // percentage always uses 2.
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
            // The "49" value goes to nameText rather than to result. A null value stores an empty
            // string.
            nameText = data.get("49") == null ? "" : StringUtil.formatRoundNumber(data.get("49"), precision);
        }
        if (data.containsKey("40")) {
            result.put("unchg", StringUtil.formateChg(data.get("40"), precision, true));
        }
        if (data.containsKey("36")) {
            result.put("unchgpre", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
    }
}
