package app.quote.detail;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCodeCache;
import com.dorravio.android.talrotia.chart.view.chart.InlineWarrantChart;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.LoadingDialogHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.market.global.QuoteDataMapper;

/**
 * The quote page's detail panel. {@link #setValue(HashMap)} branches on the
 * code type and fills each cell from the same flat field-id map.
 */
public class QuoteDetailPanel {
    private long lastUpdateTime;
    private TransTextView highLabel;
    private TransTextView lowLabel;
    private boolean capFlowHidden;
    private TransTextView titleLabel;
    private int highColor;
    public String underlyingCode;
    private TransTextView subtitleLabel;
    private int defaultColor;
    public String aShareCode;
    private TransTextView headerLabel;
    public String dtdCode;
    public String dcmCode;
    private TransTextView firstValueLabel;
    private TransTextView openPrice;
    private String turnoverText;
    private TransTextView askSizeLabel;
    private String field420Text;
    private TransTextView noteLabel;
    private TransTextView extraRight2;
    private String field419Text;
    private TransTextView highLabel2;
    private TransTextView dayRangeLabel;
    private TransTextView dtdcCodeLabel;
    private TransTextView extraRight4;
    private TransTextView dcmCodeLabel;
    private TransTextView adrCloseLabel;
    private TransTextView changePercentLabel;
    private TransTextView dtdcNominalLabel;
    private TransTextView dcmNominalLabel;
    private TransTextView eighthValueLabel;
    private TransTextView adrPriceLabel;
    private TransTextView extraRight7;
    private TransTextView dtdcChgText;
    private TransTextView dcmChgText;
    private TransTextView dateView;
    private TransTextView adrChangeLabel;
    private TransTextView eleventhValueLabel;
    private InlineWarrantChart cashFlowChart;
    private TransTextView dtdcRtFlag;
    private View warrantChartView;
    private TransTextView dayLabel;
    private TransTextView dcmRtFlag;
    private TransTextView dateLabelOne;
    private TransTextView codeLabel;
    private TransTextView dtdcCurrencyLabel;
    private TransTextView remarkLabel;
    private TransTextView captionLabel;
    private TransTextView dcmCurrencyLabel;
    private TransTextView dateLabelTwo;
    private TransTextView reminderLabel;
    private TransTextView underlyingCodeLabel;
    private String eventTimeText;
    private TransTextView underlyingNameLabel;
    private TransTextView extraRight12;
    private String currencyText;
    private TransTextView underlyingNominalLabel;
    private String field10Text;
    private TransTextView underlyingChangeLabel;
    private TransTextView dateLabelThree;
    private String field11Text;
    private TransTextView hintLabel;
    private TransTextView underlyingRtFlag;
    private String field12Text;
    private TransTextView high52wValue;
    private TransTextView shortSellLabel;
    private TransTextView dateLabelFour;
    private TransTextView low52wValue;
    private TransTextView extraLeft15;
    private String dtdcCloseText;
    private TransTextView dayHighLabel;
    private ImageView arrowImage;
    private TransTextView extraRight15;
    private String dcmCloseText;
    private TransTextView tagLabel;
    private ImageView underlyingArrowIcon;
    private TransTextView changeTextView;
    private PieChartView pieChart;
    private String underlyingCloseText;
    private String field500Text;
    private ImageView dtdcArrowImage;
    private String field502Text;
    private TransTextView footnoteLabel;
    private ImageView dcmArrowImage;
    private ImageView adrArrowImage;
    private TransTextView boardlotText;
    private TransTextView changeLabel3;
    private LinearLayout highLowContainer;
    private boolean isEtf = false;
    private boolean ah = false;
    private boolean hasDtdCode = false;
    private boolean hasAdr = false;
    private boolean dcm = false;
    private boolean flagT1Set = false;
    private boolean ccog = false;
    private int codeType = -1;
    private String lastSymbol;
    private String lastPriceText;
    private TalroTiaListedIpoData listedIpoData;
    private String ipoPrefix;
    private double field499Value;
    private double field501Value;
    private View rootView;
    private boolean initialized;

    /**
     * Applies one partial update from a field-id map. A cell is written only when its key is
     * present and its view exists, so absent keys leave the earlier text in place.
     */
    public void setValue(HashMap<String, Object> hm) {
        // The early return applies only before initialization. Once initialized, an empty map
        // still runs the shared tail (header, VCM history, CAS, prices and 52-week styling) using
        // cached state.
        if (!initialized && hm.isEmpty()) {
            return;
        } else {
            if (codeLabel != null && hm.containsKey("286")) {
                LoadingDialogHelper.checkSuspend(hm.get("286").toString(), codeLabel);
            }
            // The last price is cached because the ETF branch prefixes it to field 436.
            if (hm.containsKey("85")) {
                lastPriceText = hm.get("85").toString();
                if (dayLabel != null) {
                    dayLabel.setText(appendRealtimeLabel(lastPriceText));
                }
            }
            // The time is kept as a parsed long, while the label shows the raw text.
            if (hm.containsKey("84")) {
                lastUpdateTime = StringUtil.parseToLong(hm.get("84").toString());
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
            // These four values are cached whatever the code type. The codeType 0 cells and the
            // 52-week styling at the end both read the cached copies, so the last received value
            // survives updates that omit them.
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
            // Types 102 and 103 use their own field-id layout in the final else branch. Every
            // other type, including the initial -1, goes through here, and anything other than 0
            // lands in the branch at 432.
            if (codeType != 102 && codeType != 103) {
                if (headerLabel != null && hm.containsKey("39")) {
                    headerLabel.setText(hm.get("39").toString());
                }
                // The event time is stored before field 223 is handled, so getEventHK receives the
                // time from this update or from an earlier one.
                if (hm.containsKey("217")) {
                    eventTimeText = hm.get("217").toString();
                }
                if (reminderLabel != null && hm.containsKey("223")) {
                    LoadingDialogHelper.checkReminder(true,
                            QuoteUtils.getEventHK(hm.get("223").toString(), eventTimeText), reminderLabel, false);
                    // The click listener is cleared on every refresh of this reminder.
                    reminderLabel.setOnClickListener(null);
                }
                if (codeType == 0) {
                    if (hm.containsKey("420")) {
                        field420Text = hm.get("420").toString();
                    }
                    if (askSizeLabel != null && hm.containsKey("55")) {
                        askSizeLabel.setText(hm.get("55").toString());
                    }
                    // The cached value is written to the cell only when its key arrived in this
                    // update, so the cell changes only when new data comes.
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
                    // ETF and non-ETF stocks fill the same cells from different field ids.
                    if (isEtf) {
                        if (firstValueLabel != null && hm.containsKey("289")) {
                            firstValueLabel.setText(hm.get("289").toString());
                        }
                        if (highLabel2 != null && hm.containsKey("436")) {
                            String value = hm.get("436").toString();
                            if (!TextUtils.isEmpty(value)) {
                                // lastPriceText holds the latest field 85, from this update or an
                                // earlier one. An empty 436 leaves the cell unchanged instead of
                                // showing only the prefix.
                                highLabel2.setText(lastPriceText + value);
                            }
                        }
                        if (openPrice != null && hm.containsKey("421")) {
                            openPrice.setText(hm.get("421").toString());
                        }
                        if (dayRangeLabel != null
                                && (hm.containsKey("248") || hm.containsKey("249") || hm.containsKey("250"))) {
                            // All three values are passed even when only one key is present.
                            // Absent keys reach processCodeName as null from HashMap.get.
                            dayRangeLabel.setText(CommonUtils.processCodeName(hm.get("248"), hm.get("249"), hm.get("250")));
                        }
                        if (hm.containsKey("78")) {
                            // turnoverText is kept in a field because the short-sell check below
                            // reads it. An empty value shows a blank cell; otherwise it is parsed
                            // to a long and shortened with two decimals.
                            turnoverText = hm.get("78").toString();
                            if (extraRight4 != null) {
                                extraRight4.setText(TextUtils.isEmpty(turnoverText) ? ""
                                        : StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong(turnoverText)), 2));
                            }
                        }
                        if (hm.containsKey("419")) {
                            field419Text = hm.get("419").toString();
                            if (changePercentLabel != null) {
                                // An empty value shows a blank cell; otherwise it is rounded to
                                // two decimals and suffixed with "%", for example "1.25" becomes
                                // "1.25%".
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
                        if (hm.containsKey("210")) {
                            // ipoPrefix is stored before fields 44 and 209 use it. If 210 is
                            // absent, the prefix from an earlier update applies.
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
                        // The ADR close caption gets a " #" suffix only when needRtFlagA is set.
                        if (hasAdr) {
                            if (adrCloseLabel != null) {
                                adrCloseLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_adr_close)
                                        + (QuoteUtils.needRtFlagA ? " #" : ""));
                            }
                            if (adrPriceLabel != null && hm.containsKey("90")) {
                                adrPriceLabel.setText(hm.get("90").toString());
                            }
                            if (hm.containsKey("91")) {
                                String change = hm.get("91").toString();
                                if (adrChangeLabel != null) {
                                    adrChangeLabel.setText("" + change);
                                }
                                if (!TextUtils.isEmpty(change)) {
                                    // The colour helper returns a mixed array: index 0 is the text
                                    // colour as an Integer and index 1 is the arrow Drawable. It
                                    // is computed only for a non-empty change, so a blank change
                                    // keeps the previous colours.
                                    Object[] colorArray = LoadingDialogHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                                    if (adrPriceLabel != null) {
                                        adrPriceLabel.setTextColor((Integer) colorArray[0]);
                                    }
                                    if (adrChangeLabel != null) {
                                        adrChangeLabel.setTextColor((Integer) colorArray[0]);
                                    }
                                    if (adrArrowImage != null) {
                                        CommonUtils.reSizeView(adrArrowImage, 13, 11);
                                        adrArrowImage.setImageDrawable((Drawable) colorArray[1]);
                                        adrArrowImage.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    // The high short-sell check reads turnoverText, field420Text and field419Text
                    // as cached above. Those come from this update or an earlier one, so this
                    // block must stay after the code that stores them.
                    if (shortSellLabel != null && hm.containsKey("227")) {
                        boolean highShortSell = QuoteUtils.checkHighShortSellTrigger(shortSellLabel, turnoverText,
                                field420Text, field419Text);
                        String shortSellDate = QuoteUtils.getShortSellDate(hm.get("227").toString());
                        String text;
                        if (highShortSell) {
                            text = CommonUtils.getString(R.string.com_talrotia_high_shortsell) + shortSellDate;
                            // The popup listener is installed only in the high short-sell case and
                            // cleared in the other branch. Without the clear, a label that dropped
                            // back to normal would still open the popup.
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
                    if (hasDtdCode) {
                        if (dtdcRtFlag != null) {
                            dtdcRtFlag.setVisibility(QuoteUtils.needRtFlagA ? View.VISIBLE : View.GONE);
                        }
                        if (dtdcCodeLabel != null) {
                            dtdcCodeLabel.setText(StringUtil.formatCode(dtdCode, 5));
                        }
                        if (dtdcCurrencyLabel != null && hm.containsKey("dtdc_currency")) {
                            dtdcCurrencyLabel.setText(hm.get("dtdc_currency").toString());
                        }
                        if (hm.containsKey("dtdc_close")) {
                            // The close is cached before the nominal is formatted, so
                            // getNominalText compares against the close from this update or an
                            // earlier one.
                            dtdcCloseText = hm.get("dtdc_close").toString();
                        }
                        if (dtdcNominalLabel != null && hm.containsKey("dtdc_nominal")) {
                            dtdcNominalLabel.setText(QuoteUtils.getNominalText(hm.get("dtdc_nominal").toString(), dtdcCloseText));
                        }
                        if (hm.containsKey("dtdc_chg")) {
                            String change = hm.get("dtdc_chg").toString();
                            // Whenever dtdc_chg is in the map, dtdc_chgpre must be in the same
                            // map. Here its value is read with a direct get and toString, with no
                            // containsKey check.
                            String changePercent = hm.get("dtdc_chgpre").toString();
                            if (dtdcChgText != null) {
                                dtdcChgText.setText(change + changePercent);
                            }
                            Object[] colorArray = LoadingDialogHelper.getCurrentColorArrowInt(CommonUtils.context, change);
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
                    if (dcm) {
                        if (dcmRtFlag != null) {
                            dcmRtFlag.setVisibility(QuoteUtils.needRtFlagA ? View.VISIBLE : View.GONE);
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
                            Object[] colorArray = LoadingDialogHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                            if (dcmNominalLabel != null) {
                                dcmNominalLabel.setTextColor((Integer) colorArray[0]);
                            }
                            if (dcmChgText != null) {
                                dcmChgText.setTextColor((Integer) colorArray[0]);
                            }
                            if (dcmArrowImage != null) {
                                CommonUtils.reSizeView(dcmArrowImage, 13, 11);
                                dcmArrowImage.setImageDrawable((Drawable) colorArray[1]);
                                // Unlike the ADR, DTDC and underlying arrows, which are always set
                                // GONE, this arrow takes its visibility from index 2 of the colour
                                // array.
                                dcmArrowImage.setVisibility((Integer) colorArray[2]);
                            }
                        }
                    }
                } else {
                    if (extraRight4 != null && hm.containsKey("75")) {
                        extraRight4.setText(hm.get("75").toString());
                    }
                    if (changePercentLabel != null && hm.containsKey("76")) {
                        changePercentLabel.setText(hm.get("76").toString());
                    }
                    if (!TextUtils.isEmpty(underlyingCode)) {
                        String code = underlyingCode;
                        // The pattern must match the whole string, so only an all-digit code
                        // counts as numeric. An empty code never reaches this line because of the
                        // isEmpty check above.
                        boolean isNumeric = code.matches("[0-9]+");
                        String displayCode;
                        if (!isNumeric) {
                            if (underlyingRtFlag != null) {
                                underlyingRtFlag.setVisibility(View.GONE);
                            }
                            // A non-numeric code shows only the part after its first dot, so
                            // "AB.CD" becomes "CD". A code with no dot gives indexOf -1, so
                            // substring starts at 0 and the whole code is shown.
                            displayCode = code.substring(code.indexOf(".") + 1);
                        } else {
                            if (underlyingRtFlag != null) {
                                underlyingRtFlag.setVisibility(QuoteUtils.needRtFlagA ? View.VISIBLE : View.GONE);
                            }
                            displayCode = StringUtil.formatCode(code, 5);
                        }
                        if (underlyingCodeLabel != null) {
                            underlyingCodeLabel.setText(displayCode);
                        }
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
                            // Only numeric underlying codes have their nominal passed through
                            // getNominalText with the cached close. Other codes show the nominal
                            // text as received.
                            underlyingNominalLabel.setText(isNumeric
                                    ? QuoteUtils.getNominalText(nominal, underlyingCloseText) : nominal);
                        }
                        String upOrDown;
                        if (hm.containsKey("unchg")) {
                            upOrDown = hm.get("unchg").toString();
                        } else {
                            upOrDown = "";
                        }
                        String percent = hm.containsKey("unchgpre") ? hm.get("unchgpre").toString() : "";
                        if (underlyingChangeLabel != null) {
                            underlyingChangeLabel.setText(upOrDown + percent);
                        }
                        // Here a missing unchg is treated as an empty change, and the colour and
                        // arrow are recomputed on every update. The ADR branch instead keeps its
                        // previous colours when the change is empty.
                        Object[] colorArray = LoadingDialogHelper.getCurrentColorArrowInt(CommonUtils.context, upOrDown);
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
                    if (extraRight7 != null && hm.containsKey("80")) {
                        String str = hm.get("80").toString();
                        if (!TextUtils.isEmpty(str)) {
                            // The localized day unit is appended only to non-empty text, so a
                            // blank value stays blank.
                            str = str + " " + CommonUtils.getString(R.string.com_talrotia_day);
                        }
                        extraRight7.setText(str);
                    }
                    if (dateView != null && hm.containsKey("5")) {
                        dateView.setText(hm.get("5").toString());
                    }
                    if (eleventhValueLabel != null && hm.containsKey("417")) {
                        eleventhValueLabel.setText(hm.get("417").toString());
                    }
                    // This reformats a dd/MM/yy date into yyyy-MM-dd, so "05/03/24" becomes
                    // "2024-03-05". The same formatter is switched to the output pattern after
                    // parsing. Text that fails to parse leaves the previous date shown.
                    if (dateLabelOne != null && hm.containsKey("70")) {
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
                        // This input is month-first, unlike field 70, so "03/05/2024" becomes
                        // "2024-03-05". Unparseable text leaves the cell unchanged.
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
                        // field499Value and field501Value are read from instance state, not from
                        // this map, so they hold whatever was stored before this call. A negative
                        // value on either side, or equal values, leaves the current highlight
                        // unchanged. Otherwise the lower side turns red: with 499 at 0.12 and 501
                        // at 0.15, askSizeLabel is marked.
                        if (flagT1Set) {
                            // Mark the lower of the two prices in red
                            if (field499Value >= 0.0 && field501Value >= 0.0 && field499Value != field501Value) {
                                TransTextView lastChangeTextView = changeTextView;
                                changeTextView = (field499Value < field501Value) ? askSizeLabel : extraRight2;
                                // Colours are touched only when the highlighted cell changes. The
                                // previously marked cell is reset to defaultColor, so at most one
                                // of the two cells is red at a time.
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
                            if (askSizeLabel != null && (hm.containsKey("499") || hm.containsKey("500"))) {
                                // The formatted price is followed by the cached suffix text from
                                // 500. The cell is rewritten when either the price key or the
                                // suffix key arrives.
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
                            if (extraRight12 != null && hm.containsKey("504")) {
                                // "Y" shows the in-strike text, "N" shows the out-strike text, and
                                // anything else, including a non-String value, clears the cell.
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
                            // Each chart input is applied independently and unparseable text
                            // becomes NaN. The chart view is invalidated once, and only if at
                            // least one input changed.
                            if (cashFlowChart != null) {
                                boolean chartChanged = false;
                                if (hm.containsKey("unnominal")) {
                                    cashFlowChart.setUnderlyNominal(StringUtil.parseDouble(hm.get("unnominal").toString(),
                                            Double.NaN));
                                    // A numeric underlying code gets three decimal digits; any
                                    // other gets two.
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
                                // The rate is pushed only when the chart does not calculate it
                                // itself. The "%" is stripped first, so "12.5%" becomes 12.5.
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
                        if (firstValueLabel != null && hm.containsKey("28")) {
                            firstValueLabel.setText(hm.get("28").toString());
                        }
                        if (askSizeLabel != null && hm.containsKey("203")) {
                            // A "1" in field 234 replaces the field 203 value with the called
                            // text.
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
                if (capFlowHidden) {
                    setCashFlow(hm);
                }
            } else {
                if (reminderLabel != null && hm.containsKey("315")) {
                    LoadingDialogHelper.checkReminder(false, hm.get("315").toString(), reminderLabel, false);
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
            // The header is refreshed only for A+H codes whose A-share code is not CCOG in the
            // code cache.
            if (ah && !BsCodeCache.isCCOG(aShareCode)) {
                updateHeader(hm);
            }
            // These two run for every code type and on every update.
            handleVcmHistory(hm);
            updateCasPos(hm);
            if (!ccog) {
                updatePrices(hm);
                // The limit-up/limit-down check on the arrow image runs only for types 102 and
                // 103, after updatePrices.
                if ((codeType == 102 || codeType == 103) && hm.containsKey("327")) {
                    QuoteDataMapper.checkLimitUpAndDown(hm.get("327").toString(), arrowImage);
                }
            } else if (!TextUtils.isEmpty(high52wValue.getText()) || !TextUtils.isEmpty(low52wValue.getText())) {
                if (!TextUtils.isEmpty(high52wValue.getText())) {
                    LoadingDialogHelper.handleHighLow(true, highLabel, high52wValue, high52wValue.getText(),
                            field11Text, currencyText, highColor, defaultColor);
                }
                if (!TextUtils.isEmpty(low52wValue.getText())) {
                    LoadingDialogHelper.handleHighLow(false, lowLabel, low52wValue, low52wValue.getText(),
                            field12Text, field10Text, highColor, defaultColor);
                }
                LoadingDialogHelper.checkMth52HighLow(high52wValue.getText(), low52wValue.getText(), field11Text,
                        field12Text, currencyText, field10Text, highLowContainer);
            }
        }
    }

}
