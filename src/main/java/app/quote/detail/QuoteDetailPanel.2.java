package app.quote.detail;

import android.text.TextUtils;
import android.view.View;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import logging.Logger;
import app.futures.data.AuctionPercent;
import java.util.Map;

/**
 * Quote detail panel: field labels per quote type and streaming field values.
 */
public class QuoteDetailPanel {

    private boolean isEtf = false;
    private boolean isInlineWarrant = false;
    private boolean capFlowHidden = false;

    private TransTextView chgPerText;
    private TransTextView extraLeft4; // shortsell
    private TransTextView fiveTopText; // top 5 transactions label
    private TransTextView capFlowHintText; // capital flow hint label
    private TransTextView extraLeft6;
    private TransTextView extraLeft7;
    private TransTextView priceTextView;
    private TransTextView lastLabel;
    private TransTextView lowLabel;
    private TransTextView changeView;
    private TransTextView bidLabel;
    private TransTextView askLabelText;
    private View divider4;
    private TransTextView exchangeLabel;
    private View divider5;
    private TransTextView shortSellLabel;
    private View divider6;
    private TransTextView changeLabel;
    private View divider7;
    private TransTextView changePctLabelB;
    private TransTextView admissionLabel;
    private TransTextView field2Text;
    private TransTextView boardLotLabel;
    private TransTextView closeText;
    private TransTextView field3Text;
    private String field12Text;

    private TransTextView changeLabel2; // amount
    private TransTextView bidLabel3;
    private TransTextView askLabel;
    private AuctionPercent bidSeries;
    private AuctionPercent askSeries;

    private TransTextView extraLeft1;
    private TransTextView extraLeft2;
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
        // Alignment follows isEtf, so isEtf must be current before this runs. It is applied for
        // every quote type, not only on the ETF path.
        setLeftAligned(isEtf);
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

            // When the capital-flow section is hidden, both hint labels are left untouched rather
            // than cleared.
            if(!capFlowHidden){
                capFlowHintText.setText(CommonUtils.getString(R.string.com_talrotia_quote_trans_capflow_hint) + " #");
                fiveTopText.setText(CommonUtils.getString(R.string.com_talrotia_top5_trans)+ " #");
            }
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

                // shortSellLabel points at extraLeft4 only for type 0 and is cleared for the other
                // types in this branch. The 102, 103 and 104 branches never assign it, so it keeps
                // whatever an earlier call left.
                shortSellLabel = extraLeft4;  // track shortsell field position
                if (isEtf) {
                    changeLabel.setText(CommonUtils.getString(R.string.com_talrotia_fid_nav));
                    field2Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_yield));
                    field3Text.setText(CommonUtils.getString(R.string.com_talrotia_fid_dps_y));
                    extraLeft1.setText(CommonUtils.getString(R.string.com_talrotia_fid_etf_prem));
                    // ETFs have no label in this slot, so it is blanked to overwrite any text left
                    // from a previous quote type.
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
                // isInlineWarrant) fills this slot and extraLeft15 below. Other types show them
                // empty.
                extraLeft12.setText("");
                changePctLabel2.setText(CommonUtils.getString(R.string.com_talrotia_fid_expiry_day));
                changePctLabelB.setText(CommonUtils.getString(R.string.com_talrotia_fid_50day_sma));
                extraLeft15.setText("");
                if (quoteType == 1) {
                    if (isInlineWarrant) {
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

    private void updateBidAskText(Map<String, Object> outMap) {
        Object obj = outMap.get("53");
        // Only a non-empty String updates the view. A missing key, another type or "" keeps the
        // value already shown, and a null view is skipped. Key "53" feeds bidLabel3 and "52" feeds
        // askLabel.
        if (bidLabel3 != null && obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
            String value = obj.toString();
            // Compares the text still on screen with the incoming value, so it has to run before
            // setText; after it both sides would always be equal.
            if (StreamingAnimationUtil.checkNeedAnimation(bidLabel3.getText(), value)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(bidLabel3);
            }
            bidLabel3.setText(value);
        }
        obj = outMap.get("52");
        if (askLabel != null && obj instanceof String && !TextUtils.isEmpty(obj.toString())) {
            String value = obj.toString();
            if (StreamingAnimationUtil.checkNeedAnimation(askLabel.getText(), value)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(askLabel);
            }
            askLabel.setText(value);
        }
    }

    /**
     * Reads raw streaming fields from outMap and writes derived values into map. Each entry is
     * written only when its inputs are present and valid, so a missing input never removes an
     * older entry.
     */
    private void putVwapFields(Map<String, Object> outMap, Map<String, Object> map) {
        try {
            Object turnoverO = outMap.get("37");
            Object volO = outMap.get("38");
            if (turnoverO != null && !TextUtils.isEmpty(turnoverO.toString()) && volO != null && !TextUtils.isEmpty(volO.toString())) {
                // Average price is turnover divided by volume, e.g. "1234500" / "5000" gives
                // 246.9, stored rounded to 3 decimals. A zero volume gives Infinity or NaN rather
                // than an exception. A value with thousands separators such as "1,234" fails to
                // parse and lands in the catch, so no "wholevwap" entry is written.
                double vwap = Double.parseDouble(turnoverO.toString()) / Double.parseDouble(volO.toString());
                map.put("wholevwap", StringUtil.formatRoundNumber(vwap, 3));
            }
        } catch (Exception e) {
            Logger.w(e, "setCashFlowData error handling F.TURNOVER(37) && F.VOLUME(38)");
        }

        // Kept in its own try so a bad 37/38 pair does not stop the 401/402 pair from being
        // computed, and the reverse.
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

        // The series is cached in the field and copied to map only when the value really is an
        // AuctionPercent. Otherwise both the field and map keep their earlier contents.
        if (outMap.get("88") instanceof AuctionPercent) {
            bidSeries = (AuctionPercent) outMap.get("88");
            map.put("88", bidSeries);
        }
        if (outMap.get("400") instanceof AuctionPercent) {
            askSeries = (AuctionPercent) outMap.get("400");
            map.put("400", askSeries);
        }
    }

    private void updateAmountText(String lastStr, String volumeStr) {
        double price = StringUtil.parseDouble(lastStr, -1.0);
        // volumeStr must be non-null, since replace is called on it directly. Commas are stripped
        // first so "1,000" parses as 1000; anything unparseable counts as volume 0.
        int volume = StringUtil.parseToInt(volumeStr.replace(",", ""), 0);
        // -1.0 is the parse fallback, so an unparseable price and a literal price of -1 are both
        // skipped and leave the previous amount on screen. Example: "12.34" and "1,000" give
        // 12340.0.
        if (price != -1.0) {
            double amount = price * volume;
            changeLabel2.setText(TradeUtil.getFormattedAmountMoney(amount));
        }
    }

}
