/*
 * Plain holder for an account's currency and cash figures, with every amount kept as a String
 * exactly as it was set and never parsed or checked. The nested CurrencyAmount holds one
 * currency's amount, available amount and rate in the same string form, and has no link to the
 * outer fields.
 */
package com.dorravio.android.talrotia.screen.trade.portfolio.model;

import java.io.Serializable;

public class AccountInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String currency;

	private String cashBalance;
	private String availCashBalance;
	private String purchasingPower;

	private String usedPurchasingPower;
	private String totalUnclearedCash;

	public AccountInfo() {
		clear();
	}

	/**
	 * Resets only the currency to an empty string; the balance fields keep their values, which are
	 * null on a new instance.
	 */
	public void clear() {
		currency = "";
	}

	public String getAvailCashBalance() {
		return availCashBalance;
	}

	public String getCashBalance() {
		return cashBalance;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPurchasingPower() {
		return purchasingPower;
	}

	public String getTotalUnclearedCash() {
		return totalUnclearedCash;
	}

	public String getUsedPurchasingPower() {
		return usedPurchasingPower;
	}

	public void setAvailCashBalance(String availCashBalance) {
		this.availCashBalance = availCashBalance;
	}

	public void setCashBalance(String cashBalance) {
		this.cashBalance = cashBalance;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPurchasingPower(String purchasingPower) {
		this.purchasingPower = purchasingPower;
	}

	public void setTotalUnclearedCash(String totalUnclearedCash) {
		this.totalUnclearedCash = totalUnclearedCash;
	}

	public void setUsedPurchasingPower(String usedPurchasingPower) {
		this.usedPurchasingPower = usedPurchasingPower;
	}

	/**
	 * A standalone per-currency holder whose short accessor names map onto the full fields, for
	 * example getAmt and setAmt read and write amount.
	 */
	public static class CurrencyAmount {
		private String amount;
		private String availableAmount;
		private String currency;
		private String rate;

		public String getAmt() {
			return amount;
		}

		public String getAvailAmt() {
			return availableAmount;
		}

		public String getCcy() {
			return currency;
		}

		public String getRate() {
			return rate;
		}

		public void setAmt(String amount) {
			this.amount = amount;
		}

		public void setAvailAmt(String availableAmount) {
			this.availableAmount = availableAmount;
		}

		public void setCcy(String currency) {
			this.currency = currency;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}
	}
}
