/*
 * Holds a stock transfer line whose product_id is rebuilt as "exchange:code" whenever exchange or
 * code changes. Only product_id and qty carry Expose for Gson.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class StocksTransferDepositSIInfo {
	private String exchange = "";
	private String stockCode = "";

	@Expose
	@SerializedName("product_id")
	private String productID = "";

	@Expose
	@SerializedName("qty")
	private long qty = -1;

	private void _internalSetProductID()
	{
		if("HKEX".equals(exchange) && TextUtils.isDigitsOnly(stockCode))
		{
			// Digits-only codes go through formatCode with width 5 for HKEX and 6 for SZ-A and
			// SH-A; other codes are joined unchanged.
			productID = exchange + ":" + StringUtil.formatCode(stockCode, 5);
		}
		else if ("SZ-A".equals(exchange) && TextUtils.isDigitsOnly(stockCode))
		{
			productID = exchange+ ":" + StringUtil.formatCode(stockCode, 6);
		}
		else if ("SH-A".equals(exchange) && TextUtils.isDigitsOnly(stockCode))
		{
			productID = exchange + ":" + StringUtil.formatCode(stockCode, 6);
		}
		else
		{
			productID = exchange + ":" + stockCode;
		}
	}

	/**
	 * Both setters recompute, so the call order does not matter.
	 */
	public void setExchange(String exchange) {
		this.exchange = exchange;
		_internalSetProductID();
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
		_internalSetProductID();
	}

	public String getProductID()
	{
		return productID;
	}

	public boolean isValid() {
		// qty starts at -1, so the object stays invalid until setStockOnHold gives a positive
		// value.
		return !(TextUtils.isEmpty(exchange) || TextUtils.isEmpty(stockCode) || qty <= 0);
	}
	public void setStockOnHold(long qty) {
		this.qty = qty;
	}
}
