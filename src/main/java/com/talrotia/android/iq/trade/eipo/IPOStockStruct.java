/*
 * Holds one IPO offering for serialization and display. Dates and times are kept as strings, fee
 * and denomination as primitive doubles, and the two share counts as boxed Doubles that may be
 * null. The offer price bounds and the yes/no style flags are plain strings whose values are not
 * checked here. Two getStockName overloads choose among three localized names: one uses an
 * explicit language code, the other reads the global language in SettingLibHelper.
 * getHandlingFeeWityCcy builds a display string from currency and fee, and position stays -1 until
 * a caller sets it.
 */
package com.talrotia.android.iq.trade.eipo;

import com.talrotia.library.external.utils.SettingLibHelper;

import java.io.Serializable;

public class IPOStockStruct implements Serializable {
	/**
	 * Fixed version id: instances serialized before a field change can still be read back only
	 * while this value stays the same and the changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String announceDate;
	private String closeTime;
	/**
	 * Primitive, so an unset value reads as 0.0, while publicShare and totalShare are boxed and
	 * read as null.
	 */
	private double denomination;
	private String estRefundDate;
	private double handlingFee;
	private String handlingFeeCcy;
	private String ipoId;
	/**
	 * Flags such as this one and isPostponed are kept as raw strings, and nothing in this class
	 * restricts which values they hold.
	 */
	private String isMarginUse;
	private String isPostponed;
	private String offerPriceHigher;
	private String offerPriceLower;
	private String priceFixDate;
	/**
	 * Boxed, so getPublicShare can return null, and unboxing it into a double at the call site
	 * would throw NullPointerException.
	 */
	private Double publicShare;
	private String startTime;
	private String stockCode;
	private String stockNameCn;
	private String stockNameEn;
	private String stockNameTw;
	private Double totalShare;
	private String url;
	
	/**
	 * Subscription permission is kept as a string, like the other flags, and is passed through
	 * unchanged.
	 */
	private String allowSubscribe;
	
	private String listingDate;//上市日期

	private String stockCcy;
	/**
	 * Starts at -1 and is changed only by setPosition; nothing in this class reads it.
	 */
	private int position=-1;
	
	public String getAnnounceDate() {
		return announceDate;
	}
	public void setAnnounceDate(String announceDate) {
		this.announceDate = announceDate;
	}
	public String getCloseTime() {
		return closeTime;
	}
	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}
	public double getDenomination() {
		return denomination;
	}
	public void setDenomination(double denomination) {
		this.denomination = denomination;
	}
	public String getEstRefundDate() {
		return estRefundDate;
	}
	public void setEstRefundDate(String estRefundDate) {
		this.estRefundDate = estRefundDate;
	}
	public double getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(double handlingFee) {
		this.handlingFee = handlingFee;
	}
	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}
	/**
	 * Joins the currency, a space and the fee through Double's string form, so "HKD" with 100
	 * gives "HKD 100.0", and a null currency gives "null 100.0".
	 */
	public String getHandlingFeeWityCcy(){
		return handlingFeeCcy+" "+handlingFee;
	}
	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}
	public String getIpoId() {
		return ipoId;
	}
	public void setIpoId(String ipoId) {
		this.ipoId = ipoId;
	}
	public String getIsMarginUse() {
		return isMarginUse;
	}
	public void setIsMarginUse(String isMarginUse) {
		this.isMarginUse = isMarginUse;
	}
	public String getIsPostponed() {
		return isPostponed;
	}
	public void setIsPostponed(String isPostponed) {
		this.isPostponed = isPostponed;
	}
	public String getOfferPriceHigher() {
		return offerPriceHigher;
	}
	public void setOfferPriceHigher(String offerPriceHigher) {
		this.offerPriceHigher = offerPriceHigher;
	}
	public String getOfferPriceLower() {
		return offerPriceLower;
	}
	public void setOfferPriceLower(String offerPriceLower) {
		this.offerPriceLower = offerPriceLower;
	}
	public String getPriceFixDate() {
		return priceFixDate;
	}
	public void setPriceFixDate(String priceFixDate) {
		this.priceFixDate = priceFixDate;
	}
	public Double getPublicShare() {
		return publicShare;
	}
	public void setPublicShare(Double publicShare) {
		this.publicShare = publicShare;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockNameCn() {
		return stockNameCn;
	}
	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}
	public String getStockNameEn() {
		return stockNameEn;
	}

    /**
     * Matches the code exactly and case-sensitively against the literals, so a null language is
     * allowed. Any unmatched code, such as "en_US" or "zh_HK", falls back to the
     * traditional-Chinese name, the same result as "zh_TW".
     */
    public String getStockName(String language) {
        if ("zh_TW".equals(language))
            return stockNameTw;
        else if ("zh_CN".equals(language))
            return stockNameCn;
        else if ("en".equals(language))
            return stockNameEn;
        else
            return stockNameTw;
    }

	/**
	 * Reads the static SettingLibHelper.globalLan on every call, so the same object can return a
	 * different name after the app language changes. Any value other than SC or ENG gives the
	 * traditional-Chinese name.
	 */
	public String getStockName(){
		if(SettingLibHelper.globalLan == SettingLibHelper.SC)
			return stockNameCn;
		else if(SettingLibHelper.globalLan == SettingLibHelper.ENG)
			return stockNameEn;
		else
			return stockNameTw;
	}
	
	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}
	public String getStockNameTw() {
		return stockNameTw;
	}
	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}
	public Double getTotalShare() {
		return totalShare;
	}
	public void setTotalShare(Double totalShare) {
		this.totalShare = totalShare;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getAllowSubscribe() {
		return allowSubscribe;
	}
	public void setAllowSubscribe(String allowSubscribe) {
		this.allowSubscribe = allowSubscribe;
	}
	public String getListingDate() {
		return listingDate;
	}
	public void setListingDate(String listingDate) {
		this.listingDate = listingDate;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
