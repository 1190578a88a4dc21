package com.dorravio.android.talrotia.screen.cash_in_out.model.forex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One currency of the FX form (from_fx_ccy / to_fx_ccy of the fx status): its code, the rate
 * against the base currency and the bid/ask rates used when HKD is on one side.
 */
public class FXCurrency {

    @SerializedName("ccy")
    @Expose
    private String ccy;
    @SerializedName("ccy_display_name")
    @Expose
    private String displayName;
    @SerializedName("rate")
    @Expose
    private double rate;
    @SerializedName("bid_rate")
    @Expose
    private Double bidRate;
    @SerializedName("ask_rate")
    @Expose
    private Double askRate;

    public String getCcy() {
        return ccy;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getRate() {
        return rate;
    }

    public Double getBidRate() {
        return bidRate == null ? rate : bidRate;
    }

    public Double getAskRate() {
        return askRate == null ? rate : askRate;
    }
}
