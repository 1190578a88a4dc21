/*
 * Holds the exchange, stock code and quantity for a deposit request, and Gson reads and writes
 * only the exposed productID and qty fields. Both setExchange and setStockCode rebuild productID,
 * so it always reflects whichever of the two values was set most recently. isValid checks the
 * unexposed inputs, not productID.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.isi;

import android.text.TextUtils;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StocksTransferDepositISIFragmentInfo {

    private String exchange = "";

    private String stockCode = "";

    @Expose
    @SerializedName("product_id")
    private String productID = "";

    @Expose
    @SerializedName("qty")
    private long qty = -1;

    /**
     * For HKEX, SZ-A and SH-A codes made only of digits, the code goes through
     * TradeUtil.formatCode with width 5 or 6 before being joined as "exchange:code". Any other
     * exchange, or a code with non-digits, is joined unchanged.
     */
    private void _internalSetProductID() {
        if ("HKEX".equals(exchange) && TextUtils.isDigitsOnly(stockCode)) {
            productID = exchange + ":" + TradeUtil.formatCode(stockCode, 5);

        } else if ("SZ-A".equals(exchange) && TextUtils.isDigitsOnly(stockCode)) {
            productID = exchange + ":" + TradeUtil.formatCode(stockCode, 6);

        } else if ("SH-A".equals(exchange) && TextUtils.isDigitsOnly(stockCode)) {
            productID = exchange + ":" + TradeUtil.formatCode(stockCode, 6);

        } else {
            productID = exchange + ":" + stockCode;
        }
    }

    public String getProductID() {
        return productID;
    }

    /**
     * Requires a non-empty exchange, a non-empty stock code and a quantity of at least 1. Zero and
     * the initial -1 both fail.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(exchange) && !TextUtils.isEmpty(stockCode) && qty > 0L;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
        _internalSetProductID();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
        _internalSetProductID();

    }

    public void setStockOnHold(long sum) {
        qty = sum;
    }
}
