package app.quote.detail;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.futures.cache.MarketDataCache;
import com.dorravio.android.talrotia.bs_data.BsCodeCache;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.additional.QuoteCasPosView;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import logging.Logger;
import java.util.HashMap;

/**
 * Binds streaming quote fields onto the detail views. The fields arrive as a map keyed by numeric
 * field IDs held as strings. Every view reference may be null, so each write is guarded. A key
 * missing from the map leaves its view untouched, so a partial update changes only what it
 * carries.
 */
public class QuoteDetailPanel {
    private TransTextView bonusLabel,
            dateLabelFour, changeLabelC, change_colour_label, changeLabel, changeTextView, changePCTLabelB,changeText, changeTextAlt,changeCopy, popup_text,cas_status_title;
    private TransTextView amountLabel, admissionLabel, lastLabel, lastPrice, highLabel, lowLabel,ah_chg_text,ah_nominal_text,exchange_label,text_w2,closeText;
    private TransTextView text_x2,text_y2,ah_dl_mark,chgPerText,ah_codeText,text_a3,text_b3,text_c3,text_d3,text_z2,bid_vol_label,ask_vol_label,two_thoudsand_title,dividend_yield_label;
    private TransTextView high_52w_value,low_52w_value, bid_label_two, currentPriceView, titleLabel, subTitleLabel, noteLabel;
    private ImageView arrow_image, popup_icon, ah_image, arrow_image_c;
    public String a_share_code;
    private long lastUpdateTime;
    private String last_price, currency, lowCurrency, highReference, lowReference;
    private int highColor, defaultColor;
    private LinearLayout onhand_layout, cas_pos_contain, common_high_low_cycle1;
    private QuoteCasPosView cas_pos_layout;
    private String cas_pos_falg = "";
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
    private int codeType = -1;
    private TalroTiaListedIpoData listedIpoData = null;

    /**
     * Builds the code title from a_share_code, which must be non-null. An "A." code gets the SH or
     * SZ short label chosen by MarketDataCache.isAShareShCode. Other codes are formatted with
     * width 5 and get the real-time suffix.
     */
    private void updateHeader(final HashMap<String, Object> valueMap) {

        if (a_share_code.startsWith("A.")) {
            // String.replace removes every "A.", not only the leading one. For example, "A.600000"
            // becomes "600000".
            String code = a_share_code.replace("A.", "");
            int prefix = MarketDataCache.isAShareShCode(code) ? com.dorravio.android.talrotia.R.string.com_talrotia_sh_short : com.dorravio.android.talrotia.R.string.com_talrotia_sz_short;
            String codetitle = CommonUtils.getString(prefix) + " " + code;

            // For codes BsCodeCache.isCCOG accepts, ah_dl_mark is hidden and the real-time suffix
            // is added. Other A codes show the mark and the bare title.
            if (BsCodeCache.isCCOG(a_share_code)) {
                if (ah_dl_mark != null) {
                    ah_dl_mark.setVisibility(View.GONE);
                }
                if (ah_codeText != null) {
                    ah_codeText.setText(codetitle + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_rt_suffix));
                }

            } else {

                if (ah_dl_mark != null) {
                    ah_dl_mark.setVisibility(View.VISIBLE);
                }
                if (ah_codeText != null) {
                    ah_codeText.setText(codetitle);
                }
            }

        } else {
            String code = StringUtil.formatCode(a_share_code, 5);
            if (ah_dl_mark != null) {
                ah_dl_mark.setVisibility(View.GONE);
            }
            if (ah_codeText != null) {
                ah_codeText.setText(code + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_rt_suffix));
            }
        }

        if (valueMap.containsKey("a_nominal")) {
            if (ah_nominal_text != null) {
                ah_nominal_text.setText(valueMap.get("a_nominal").toString());
            }
        }
        if (valueMap.containsKey("a_chg")) {
            String a_ch = valueMap.get("a_chg").toString();
            // a_chgpre must arrive whenever a_chg does. A missing key returns null from get, and
            // toString then throws.
            String a_chgpre = valueMap.get("a_chgpre").toString();
            if (ah_chg_text != null) {
                ah_chg_text.setText(a_ch + a_chgpre);
            }

            // The array is used as [0] text colour, [1] arrow drawable and [2] visibility. The
            // casts here and below depend on that order.
            Object[] color_image = StockViewHelper
                    .getCurrentColorArrowInt(CommonUtils.i, a_ch);
            if (ah_nominal_text != null) {
                ah_nominal_text.setTextColor((Integer) color_image[0]);
            }
            if (ah_chg_text != null) {
                ah_chg_text.setTextColor((Integer) color_image[0]);
            }
            if (ah_image != null) {
                // ah_image is always left GONE after this block, even though it gets a size and a
                // drawable.
                CommonUtils.reSizeView(ah_image, 13, 11);
                ah_image.setImageDrawable((Drawable) color_image[1]);
                ah_image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * last_price is the reference that field 34 is formatted against. It is set from the IPO list
     * price or field 49 before field 34 is read, so both values in the same map line up.
     */
    private void updatePrices(final HashMap<String, Object> valueMap) {
        // A listed IPO swaps the close caption for the IPO-specific label.
        if (listedIpoData != null) {
            chgPerText.setText(AuxiliaryUtil
                    .getString(com.dorravio.android.talrotia.R.string.com_talrotia_fid_close_short_ipo));
        }

        // A listed IPO shows its list price in the close field instead of the previous close.
        if (listedIpoData != null) {
            final String listPrice = listedIpoData.getListPrice();
            // An empty list price leaves last_price and closeText as they were. Field 49 is not
            // used as a fallback while listedIpoData is set.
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
        if (valueMap.containsKey("34")) {
            String v = valueMap.get("34").toString();
            // Compares the text still shown with the new raw value. It must run before
            // lastPrice.setText below, or the check would see the new value.
            if (StreamingAnimationUtil
                    .checkNeedAnimation(lastPrice != null ? lastPrice.getText() : null, v)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(lastPrice);
            }
            // Outside the IPO case, the nominal is formatted relative to last_price. A listed IPO
            // shows the raw value.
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

            // Shows lastUpdateTime times the nominal, rounded to 0 decimals. For example, 1000 and
            // "2.5" give 2500. A non-numeric value is swallowed and leaves admissionLabel
            // unchanged.
            if (!TextUtils.isEmpty(v)) {
                try {
                    double amount = Double.parseDouble(v);
                    if (admissionLabel != null) {
                        admissionLabel.setText(StringUtil.formatRoundNumber(Double.valueOf(lastUpdateTime * amount), 0));
                    }
                } catch (Exception ignored) {
                }
            }

            // The amount text is recomputed only while onhand_layout is visible. It uses the
            // formatted value, not the raw one.
            if (onhand_layout != null && onhand_layout.getVisibility() == View.VISIBLE) {
                if (currentPriceView != null) {
                    updateAmountText(value, currentPriceView.getText());
                }
            }
        }

        if (valueMap.containsKey("40")) {
            //need to set to change text
            String v = valueMap.get("40").toString();
            if (changeText != null) {
                changeText.setText(v);
            }
            if(changeCopy!=null){changeCopy.setText(v);}
            // The sign of field 40, not field 34, decides the colour of the price, change, amount,
            // bonus and yield views.
            Object[] color_image = StockViewHelper.getCurrentColorArrowInt(CommonUtils.i, v);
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


            // The arrow is sized to wrap its content in width and 13 in height. Its visibility
            // comes from the helper result.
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

        // Field 36 fills both amountLabel and bonusLabel.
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
            // The high uses highReference and currency. The low below uses lowReference and
            // lowCurrency. Both share highColor and defaultColor.
            StockViewHelper
                    .handleHighLow(true, highLabel, high_52w_value, v, highReference, currency, highColor,
                            defaultColor);
        }

        if (valueMap.containsKey("42")) {
            String v = valueMap.get("42").toString();
            if (low_52w_value != null) {
                low_52w_value.setText(v);
            }
            StockViewHelper
                    .handleHighLow(false, lowLabel, low_52w_value, v, lowReference, lowCurrency, highColor,
                            defaultColor);
        }
        // Runs when either bound arrives. HashMap.get returns null for the absent one, so
        // checkMth52HighLow must accept a null high or low.
        if (valueMap.containsKey("41") || valueMap.containsKey("42")) {
            StockViewHelper
                    .checkMth52HighLow(valueMap.get("41"), valueMap.get("42"), highReference,
                            lowReference, currency, lowCurrency, common_high_low_cycle1);
        }

        // Field 38 goes to the ask volume and field 37 to the bid volume.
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
     * Two independent paths drive the same layout: field 435 (cas_pos_falg) and field 525
     * (cas_status_flag). Both can run in one call, and the second overwrites the titles, ranges
     * and status set by the first. The state fields persist across calls, because one map may
     * carry only some of the fields.
     */
    private void updateCasPos(final HashMap<String, Object> valueMap) {
        if (valueMap.containsKey("435")) {
            cas_pos_falg = valueMap.get("435").toString();
        }

        // With an empty flag, the layout is detached only when 435 itself is in this map. Other
        // updates leave it attached.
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


            // A range not yet received shows "--". Prices are formatted to 3 places.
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
                // A null value clears the direction instead of keeping the old one.
                cas_direction =
                        valueMap.get("427") != null
                                ? valueMap.get("427").toString()
                                : "";
            }

            // N, B and S each pick a status text and colour. Any other non-empty value shows "- -"
            // in black. An empty direction keeps the earlier status text.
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
            // Only flag "1" shows the status text. Any other non-empty flag shows "- -" in black.
            if ("1".equals(cas_pos_falg)) {
                if (valueMap.containsKey("428")) {
                    cas_status =
                            valueMap.get("428") != null
                                    ? valueMap.get("428").toString()
                                    : "";
                }

                if (!TextUtils.isEmpty(cas_status)) {
                    // The status goes on a second line under the direction. For example, "A" and
                    // "B" give "A\nB".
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
            // Attaches the layout only when it has no parent. removeAllViews first leaves it as
            // the container's only child. Adding a view that already has a parent would throw.
            if (cas_pos_layout != null && cas_pos_layout.getParent() == null) {
                if (cas_pos_contain != null) {
                    cas_pos_contain.removeAllViews();
                    cas_pos_contain.addView(cas_pos_layout);
                }
            }
        } else {
            // Detaching happens only on an explicit 435 in this map.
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
                // A null 525 value throws here. The exception is logged and cas_status_flag keeps
                // its previous value.
                cas_status_flag = valueMap.get("525").toString();
            } catch (Exception e) {
                Logger.w(e, "setValueCasPos error D_POSStatus = %s",
                        valueMap.get("525"));
            }

        }

        // This path formats fields 526 to 530 to 3 places. The values persist in the fields until
        // replaced.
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

            // If likely_high_text or ref_low_text is present, the titles switch to buy/sell and
            // each side shows a low–high pair. Otherwise each side shows a single value, or "--".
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
                if (cas_pos_layout != null) {
                    cas_pos_layout.setBidPriceRange(TextUtils.isEmpty(likely_low_text) ? "--"
                            : likely_low_text);
                    cas_pos_layout.setAskPriceRange(TextUtils.isEmpty(ref_High_text) ? "--"
                            : ref_High_text);
                }
            }

            // The direction is re-read here so that cas_status_Text is rebuilt before field 428 is
            // appended below.
            if (valueMap.containsKey("427")) {
                cas_direction =
                        valueMap.get("427") != null
                                ? valueMap.get("427").toString()
                                : "";
            }


            // Same direction mapping as the 435 path. It resets cas_status_Text, which the status
            // line then extends.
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


            // Same single-child attach as the 435 path.
            if (cas_pos_layout != null && cas_pos_layout.getParent() == null) {
                if (cas_pos_contain != null) {
                    cas_pos_contain.removeAllViews();
                    cas_pos_contain.addView(cas_pos_layout);
                }
            }

        }
    }

    /**
     * Acts only while QuoteUtils.isUSPreStatus accepts marketStatus. In any other status it
     * returns without touching a view.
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

        if (text_y2 != null && valueMap.containsKey("478")) {
            String v = valueMap.get("478").toString();
            text_y2.setText(v);

            // The colour from field 478 also goes to text_x2, text_z2 and popup_icon. Only text_y2
            // is null-checked, so those views must exist whenever text_y2 does.
            Object[] color_image = StockViewHelper.getCurrentColorArrowInt(CommonUtils.i, v);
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
            // A key present with a null value leaves text_w2 unchanged.
            if (valueMap.get("302") != null) {
                text_w2.setText(valueMap.get("302").toString());
            }
        }
    }
}
