/*
 * Static helpers for the trading screens, with no instances and all state held in static fields.
 * Price and quantity steppers move a value one tick or one lot up or down: market prices use the
 * spread tables cached in MarketDataCache, and US and A-share prices use a fixed or caller-given
 * tick. Server replies arrive URL-encoded, either pipe-delimited or as JSON, and are decoded into
 * string maps, portfolio rows and QuoteData fields. Shared DecimalFormat instances render money,
 * prices, quantities and percentages. Three static TradeMsgDialog references (progress, network
 * error, session expired) are created lazily, reused while they exist, and cleared when dismissed.
 */
package com.dorravio.android.talrotia.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import app.request.util.ChinaDateFormats;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.futures.cache.MarketDataCache;

import app.quote.LockedAccount;

import login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import ui.dialog.BaseMessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppFacade;

import login3.DuplicateLoginController;

import network.NetworkDisconnectManager;

import app.quote.DataRequests;


import app.quote2.QuoteData;

public class TradeUtil {

	/**
	 * The pattern has no integer digit, so a zero remainder prints as ".000", 0.005 as ".005" and
	 * 1.23 as "1.230". The tick methods compare remainders as three-decimal text, so remainders
	 * below 0.001 print the same as zero.
	 */
	private static final NumberFormat priceTickFormat = new DecimalFormat(
			".000");

	private static final LockedAccount marketHelper = new LockedAccount();

	/**
	 * Kept between calls so showSessionExpiredMsg can tell whether the dialog is already up; its
	 * confirm listener sets it back to null.
	 */
	private static TradeMsgDialog sessionExpiredDialog;

	/**
	 * Created by showNetErrorMsg and reused while the reference is non-null; dismissNetErrorDialog
	 * clears it only when the dialog is showing.
	 */
	private static TradeMsgDialog netErrorDialog;

	// Order tickets select the whole field on focus (true) or put the cursor at its end
	public static boolean selectAllOnFocus = true;

	/**
	 * Returns true only when isPendingStatus accepts the status and orderType is absent from
	 * TradeConstants.orderTypeFilterC.
	 */
	public static boolean canCancle(String orderStatus,
			String orderType,
			String allocStatus) {
		if (isPendingStatus(orderStatus) && !TradeConstants.orderTypeFilterC.contains(orderType)) {
			return true;
		}
		return false;
	}

	/**
	 * Both type codes must pass their own filter (orderTypeB against orderTypeFilterB, orderTypeA
	 * against orderTypeFilterA) and the status must be pending. Any one check failing gives false.
	 */
	public static boolean canModify(String orderStatus,
			String orderTypeB,
			String orderTypeA) {
		if (isPendingStatus(orderStatus) && !TradeConstants.orderTypeFilterB.contains(orderTypeB)
				&& !TradeConstants.orderTypeFilterA.contains(orderTypeA)) {
			return true;
		}
		return false;
	}

	/**
	 * log record raw data of spreadTable
	 */
	private static void logSpreadFailure(int marketCode, double price, Throwable throwable) {
		// Sends the parsed spread keys and the raw stored table text together with the failing
		// market code and price, so the report shows both the cache and its source. A missing raw
		// table is sent as "".
		HashMap<String, String> informationMap = new HashMap<>();
		informationMap.put("spreadTable", MarketDataCache.getSpreadKeyMap().toString());
		String spreadTable = Bmp108Loader.read108SpreadTableData();
		informationMap.put("spreadTable_raw", spreadTable == null ? "" : spreadTable);
		informationMap.put("spreadCode", String.valueOf(marketCode));
		informationMap.put("price", String.valueOf(price));
		FirebaseCrashlyticsUtil.logNonFatalEvent(throwable, informationMap);
	}

	/**
	 * A dialog that exists but is not showing keeps its reference and is reused by the next
	 * showNetErrorMsg.
	 */
	public static void dismissNetErrorDialog() {
		if (netErrorDialog != null && netErrorDialog.isShowing()) {
			netErrorDialog.dismiss();
			netErrorDialog = null;
		}
	}

	/**
	 * Same rule as the other dismiss helpers: only a showing dialog is closed and forgotten.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
			return;
		}
	}

	public static void dismissSessionExpiredDialog() {
		if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
			sessionExpiredDialog.dismiss();
			sessionExpiredDialog = null;
		}
	}

	/**
	 * Takes "7" out of CommonUtils.fieldIdSet first and then calls DataRequests.request108Data
	 * with "7". getPriceUp and getPriceDown call this after a failed spread lookup.
	 */
	private static void resetSpreadCache() {
		CommonUtils.fieldIdSet.remove("7");
		DataRequests.request108Data(null, "7");
	}

	/**
	 * @param request
	 * @return 305|304|306 (seperate symbol |)
	 */
	public static String forMatParam(List<String> request) {

		StringBuffer sParam = new StringBuffer();
		// Null or empty input gives "". The loop adds each element except the last with a trailing
		// "|", then adds the last one on its own, so ["a"] becomes "a" with no separator.
		if (request != null && request.size() > 0) {

			for (int i = 0; i < request.size() - 1; i++) {
				sParam.append(request.get(i));
				sParam.append("|");
			}

			sParam.append(request.get(request.size() - 1));
		}

		return sParam.toString();
	}

	public static String formatCode(String code, int length) {
		// "", "-" and null all give "", so a dash placeholder is never padded.
		if (code == null || code.equals("") || code.equals("-"))
			return "";

		try {
			// Only the success of Integer.valueOf matters. Text that does not parse as an int,
			// such as "12.5", letters or a value beyond int range, is returned unchanged.
			Integer.valueOf(code);
		} catch (NumberFormatException ex) {
			return code;
		}
		int codelength = code.length();
		if (codelength == 0)
			return "";

		// Left-pads with zeros up to length: formatCode("5", 5) gives "00005". A code that is
		// already length characters or longer is returned as is.
		for (int x = 0; x < length - codelength; x++) {
			code = "0" + code;
		}

		return code;
	}

	public static String formatMillisToDate(long millis) {
		// Zero or negative millis count as no time and give "".
		if (millis <= 0) {
			return "";
		} else {
			DateFormat sdf = ChinaDateFormats.getSimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			Date time = cal.getTime();
			return sdf.format(time);
		}
	}

	/**
	 * lastPrice is used as the tick size and price as the value to step. At or below one tick the
	 * result is the tick itself, so stepping down never goes below one tick. Otherwise a price off
	 * the tick grid snaps down to it, and a price on the grid drops by one tick. With tick 0.01:
	 * 10.005 gives 10.00 and 10.00 gives 9.99.
	 */
	public static double getASharePriceDown(double lastPrice, double price) {
		double price_down_nominal = 0.0;
		if (price <= lastPrice) {
			price_down_nominal = lastPrice;
		} else {
			// BigDecimal built from Double.toString uses the short decimal text of the double, so
			// remainder works on values like 10.005 exactly instead of on binary fractions.
			BigDecimal lastPriceBD = new BigDecimal(Double.toString(price));
			BigDecimal tradingUnitBD = new BigDecimal(Double.toString(lastPrice));
			BigDecimal modBD = lastPriceBD.remainder(tradingUnitBD);
			String modBD_str = priceTickFormat.format(modBD.doubleValue());
			String price_str = priceTickFormat.format(lastPrice);
			// A remainder that rounds to one whole tick at three decimals counts as zero, so the
			// price is treated as already on the grid.
			if (modBD_str.equals(price_str))
				modBD = new BigDecimal("0.0");
			if (modBD.compareTo(BigDecimal.ZERO) != 0)
				price_down_nominal = lastPriceBD.subtract(modBD).doubleValue();
			else
				price_down_nominal = lastPriceBD.subtract(tradingUnitBD).doubleValue();
		}

		return price_down_nominal;
	}

	/**
	 * Same argument roles as getASharePriceDown, but with no lower bound. A price off the grid
	 * snaps down and then adds one tick; a price on the grid just adds one tick. With tick 0.01:
	 * 10.005 becomes 10.00 + 0.01 = 10.01, and 10.00 becomes 10.01.
	 */
	public static double getASharePriceUp(double lastPrice, double price) {
		BigDecimal lastPriceBD = new BigDecimal(Double.toString(price));
		BigDecimal tradingUnitBD = new BigDecimal(Double.toString(lastPrice));
		BigDecimal modBD = lastPriceBD.remainder(tradingUnitBD);
		String modBD_str = priceTickFormat.format(modBD.doubleValue());
		String price_str = priceTickFormat.format(lastPrice);
		if (modBD_str.equals(price_str))
			modBD = new BigDecimal("0.0");

		modBD_str = priceTickFormat.format(modBD.doubleValue());
		BigDecimal price_up_nominal;
		// Here "on the grid" is judged from the three-decimal text, so any remainder that prints
		// as ".000" leaves the price unsnapped before the tick is added.
		if (modBD_str.equals(".000")) {
			price_up_nominal = lastPriceBD;
		} else {
			price_up_nominal = lastPriceBD.subtract(modBD);
		}

		return price_up_nominal.add(tradingUnitBD).doubleValue();
	}

	public static String[] getDELIMData(String result) {
		// String.split drops trailing empty fields, so "a|b||" yields two fields. Each field is
		// then URL-decoded, which also turns "+" into a space.
		String[] data = result.split("\\|");
		// URL decode each field
		for (int i = 0; i < data.length; i++) {
			String field = data[i];
			try {
				// A malformed % escape makes URLDecoder throw IllegalArgumentException. It is not
				// caught here and reaches the caller.
				data[i] = java.net.URLDecoder.decode(field, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logging.Logger.w(e, "getDELIMData UnsupportedEncodingException");
			}
		}
		return data;
	}

	/**
	 * Parses URL-encoded JSON into a map; null values become empty strings.
	 */
	public static HashMap<String, String> getDeviceBindJSONData(String result) {
		// If decoding fails, parsing continues with the raw text.
		String json_data = result;
		HashMap<String, String> hashMapResponse = new HashMap<String, String>();

		try {
			try {
				json_data = java.net.URLDecoder.decode(result, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			try {
				JSONObject jsonObj = new JSONObject(json_data);
				@SuppressWarnings("unchecked")
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = null;
					// A JSON null becomes "". getJSONData stores "null" for the same input,
					// because getString renders JSONObject.NULL as that text.
					if (jsonObj.isNull(key))
						value = "";
					else
						value = jsonObj.getString(key);
					hashMapResponse.put(key, value);
				}
			} catch (JSONException e) {
				// A JSONException partway through keeps the pairs read so far; the partial map is
				// returned.
				logging.Logger.w(e, "getDeviceBindJSONData JSONException");
			}
		} catch (Exception e) {
		}
		return hashMapResponse;
	}

	/**
	 * 
	 * @param amount
	 * @return comma separator and decimal format amount ; 99999.902 return
	 *         99999.90
	 */
	public static String getFormattedAmountMoney(double amount) {
		// Formats with two decimals and grouping.
		return amountFormat.format(amount);
	}

	public static String getFormattedAmountMoney(String amount) {
		// Commas are stripped before parsing, and unparseable or null text counts as 0.0:
		// "1,234.5" gives "1,234.50", and "abc" gives "0.00".
		return amountFormat.format(parseDouble(amount, 0.0));
	}

	public static String getFormattedAmountMoneyNoDec(double amount) {
		// Rounds to a whole number using DecimalFormat's default HALF_EVEN mode, so 2.5 gives "2"
		// and 3.5 gives "4".
		return wholeAmountFormat.format(amount);
	}

	public static String getFormattedIpoPercent(double amount) {
		return ipoPercentFormat.format(amount);
	}

	public static String getFormattedIpoPercent(String amount) {
		// DecimalFormat.parse reads the leading number and ignores what follows, so "12.75%" still
		// parses. Only text with no leading number reaches the "---" branch.
		try {
			// The fraction is kept when formatting, so "12.75" shows as "12.75".
			// Unparseable text shows "---".
			double value = ipoPercentParseFormat.parse(amount).doubleValue();
			return ipoPercentFormat.format(value);
		} catch (ParseException e) {
			return "---";
		}
	}

	public static String getFormattedMoney(double amount) {
		return moneyFormat.format(amount);
	}

	public static String getFormattedMoney(String amount) {
		// getParsedMoney returns NaN for unparseable text, and NaN is passed to the formatter
		// without a check.
		return moneyFormat.format(getParsedMoney(amount));
	}

	public static String getFormattedPrice(double amount) {
		// No grouping, three decimals: 1234.5 gives "1234.500".
		return priceFormat.format(amount);
	}

	public static String getFormattedQty(double qty) {
		// Grouped whole numbers; a fractional double is rounded HALF_EVEN, so 12000.4 gives
		// "12,000".
		return qtyFormat.format(qty);
	}

	public static String getFormattedQty(int qty) {
		return qtyFormat.format(qty);
	}

	public static String getHistDateFromStoreDate(String storetime) {
		// Expects at least eight characters in the form YYYYMMDD…; shorter non-empty text throws
		// StringIndexOutOfBoundsException. "YYYYMMDD" becomes "YYYY-MM-DD".
		if (!isEmpty(storetime)) {
			String year = storetime.substring(0, 4);
			String month = storetime.substring(4, 6);
			String date = storetime.substring(6, 8);
			return year + "-" + month + "-" + date;
		} else {
			return "";
		}

	}

	public static String getHistDateFromStoreDate2(String storetime) {
		// Same input layout as getHistDateFromStoreDate but drops the year, so "YYYYMMDD" becomes
		// "MM-DD".
		if (!isEmpty(storetime)) {
			String month = storetime.substring(4, 6);
			String date = storetime.substring(6, 8);
			return month + "-" + date;
		} else {
			return "";
		}

	}

	public static int getIdentifierByName(Context context, String defType,
			String name) {

		// Resources.getIdentifier returns 0 when no resource of that name and type exists in the
		// app package.
		Resources resources = context.getResources();
		return resources.getIdentifier(name, defType, context.getPackageName());
	}

	public static ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(
			String json, boolean isDTDCStock) {
		ArrayList<ClientPortfolioStruct> listPortfolio = new ArrayList<ClientPortfolioStruct>();
		// Values come back URL-decoded as strings. Malformed JSON or a missing
		// "portfolioHoldingList" key gives an empty list here, and so an empty portfolio.
		ArrayList<HashMap<String, String>> list = getJSONContect(json,
				"portfolioHoldingList");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> contect = list.get(i);
			ClientPortfolioStruct cm = new ClientPortfolioStruct();
			// A numeric field is set only when its key is present. A present but unparseable value
			// becomes 0 before formatting.
			if (contect.containsKey("recordIndex")) {
				cm.setRecordIndex(StringUtil.parseToInt(
						contect.get("recordIndex"), 0));
			}
			if (contect.containsKey("stockCode")) {
				cm.setStockCode(contect.get("stockCode"));
			}
			if (contect.containsKey("stockOnHand")) {
				// Holdings use the grouped quantity format, market value three-decimal money,
				// average price the ungrouped three-decimal price, and profit/loss two-decimal
				// money.
				cm.setStockOnHand(getFormattedQty(StringUtil.parseToInt(
						contect.get("stockOnHand"), 0)));
			}
			if (contect.containsKey("marketValue")) {
				cm.setMktValue(getFormattedMoney(StringUtil.parseDouble(
						contect.get("marketValue"), 0.0)));
			}
			if (contect.containsKey("avgPrice")) {
				cm.setAvgPrice(getFormattedPrice(StringUtil.parseDouble(
						contect.get("avgPrice"), 0.0)));
			}
			if (contect.containsKey("profitLoss")) {
				cm.setProfitLoss(getFormattedAmountMoney(StringUtil.parseDouble(
						contect.get("profitLoss"), 0.0)));// after calculation
			}
			// Missing text fields are set to "" rather than left null, so the display code never
			// sees null for these.
			if (contect.containsKey("currency"))
				cm.setCurrency(contect.get("currency"));
			else
				cm.setCurrency("");

			if (contect.containsKey("stockCcy"))
				cm.setStockCurrency(contect.get("stockCcy"));
			else
				cm.setStockCurrency("");

			if (contect.containsKey("dtdcStockCode"))
				cm.setDtdcStockCode(contect.get("dtdcStockCode"));
			else
				cm.setDtdcStockCode("");

			if (contect.containsKey("dtdcStockOnHand"))
				cm.setDtdcStockOnHand(contect.get("dtdcStockOnHand"));
			else
				cm.setDtdcStockOnHand("");

			// An empty exchangeCode is treated like a missing one and falls back to "HKEX".
			if (contect.containsKey("exchangeCode")
					&& !contect.get("exchangeCode").equals(""))
				cm.setExchangeCode(contect.get("exchangeCode"));
			else
				cm.setExchangeCode("HKEX"); // in case HK

			listPortfolio.add(cm);
		}

		return listPortfolio;
	}

	public static ArrayList<HashMap<String, String>> getJSONContect(
			String rtnJSON, String listKey) {
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		try {
			// Every element of the array must be a JSON object. A non-object element, bad JSON or
			// a missing listKey throws JSONException, and the entries gathered before it are
			// returned.
			JSONObject jsonRespObj_11 = new JSONObject(rtnJSON);
			JSONArray jsonJouArray = jsonRespObj_11.getJSONArray(listKey);

			for (int i = 0; i < jsonJouArray.length(); i++) {
				HashMap<String, String> contents = new HashMap<String, String>();
				JSONObject jsonEntryObj = jsonJouArray.getJSONObject(i);

				Iterator<String> nameIterator = jsonEntryObj.keys();
				while (nameIterator.hasNext()) {
					String key = nameIterator.next();
					// getString also converts numbers and booleans to text, so every value is a
					// string before URL-decoding.
					String value = jsonEntryObj.getString(key);
					try {
						value = java.net.URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						logging.Logger.w(e, "getJSONContect UnsupportedEncodingException");
					}
					contents.put(key, value);
				}

				resultList.add(contents);
			}
		}  catch (JSONException e) {
			logging.Logger.w(e, "getJSONContect JSONException");
		}
		return resultList;
	}

	public static HashMap<String, String> getJSONData(String json) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			try {
				// The whole text is decoded before parsing, so a literal "+" inside the JSON turns
				// into a space.
				json = URLDecoder.decode(json, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				logging.Logger.w(e2, "getJSONData UnsupportedEncodingException");
			}

			try {
				JSONObject jsonObj = new JSONObject(json);
				@SuppressWarnings("unchecked")
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					// Nested objects and arrays are stored as their JSON text, and JSON null as
					// "null".
					String value = jsonObj.getString(key);
					data.put(key, value);
				}
			}  catch (JSONException e) {
				logging.Logger.w(e, "getJSONData JSONException");
			}
		} catch (Exception e) {
			logging.Logger.w(e, "getJSONData JSONException");
		}
		return data;
	}

	public static double getParsedMoney(String amount) {
		try {
			// moneyFormat accepts grouping commas and ignores trailing text: "1,234.5x" gives
			// 1234.5. NaN signals text with no leading number.
			return moneyFormat.parse(amount).doubleValue();
		} catch (ParseException e) {
			return Double.NaN;
		}
	}

	public static double getPriceDown(int marketCode, double price) {
		// Both the band-key lookup and the cache validity check must succeed; otherwise the price
		// comes back unchanged, a non-fatal report is logged and the table is requested again.
		List<Double> priceBands = MarketDataCache.getSpreadKeyMap().get("" + marketCode);
		Double priceBand = MarketDataCache.getSpreadKey(priceBands, price, -1);
		if (MarketDataCache.isValidSpreadTableCache() && priceBand != null) {
			Map<Double, Double> spreadMap = MarketDataCache.getSpreadMap().get("" + marketCode);
			Double spread = spreadMap != null ? spreadMap.get(priceBand) : null;
			// The remainder is taken against zero, not against the band start. With spread 0.01,
			// 1.234 drops to 1.23 and 1.23 drops to 1.22.
			if (spread != null && spread != 0) {
				BigDecimal priceBD = new BigDecimal(Double.toString(price));
				BigDecimal spreadBD = new BigDecimal(Double.toString(spread));
				BigDecimal modBD = priceBD.remainder(spreadBD);
				String modBD_str = priceTickFormat.format(modBD.doubleValue());
				String spread_str = priceTickFormat.format(spread);
				if (modBD_str.equals(spread_str))
					modBD = new BigDecimal("0.0");
				if (modBD.compareTo(BigDecimal.ZERO) != 0)
					return priceBD.subtract(modBD).doubleValue();
				else
					return priceBD.subtract(spreadBD).doubleValue();
			} else {
				// A band with no spread entry, or a zero spread, returns the band key itself
				// instead of a stepped price.
				return priceBand;
			}
		} else {
			logSpreadFailure(marketCode, price,
					new Throwable("TradeUtil.getPriceDown spreadKey == null"));
			resetSpreadCache();
			return price;
		}
	}

	public static double getPriceUp(int marketCode, double price) {
		List<Double> priceBands = MarketDataCache.getSpreadKeyMap().get("" + marketCode);
		// Mirrors getPriceDown with direction 1. With spread 0.01, 1.234 becomes 1.23 + 0.01 =
		// 1.24, and 1.23 becomes 1.24.
		Double priceBand = MarketDataCache.getSpreadKey(priceBands, price, 1);
		if (MarketDataCache.isValidSpreadTableCache() && priceBand != null) {
			Map<Double, Double> spreadMap = MarketDataCache.getSpreadMap().get("" + marketCode);
			Double spread = spreadMap != null ? spreadMap.get(priceBand) : null;
			if (spread != null && spread != 0) {
				BigDecimal priceBD = new BigDecimal(Double.toString(price));
				BigDecimal spreadBD = new BigDecimal(Double.toString(spread));
				BigDecimal modBD = priceBD.remainder(spreadBD);
				String modBD_str = priceTickFormat.format(modBD.doubleValue());
				String spread_str = priceTickFormat.format(spread);
				if (modBD_str.equals(spread_str))
					modBD = new BigDecimal("0.0");

				modBD_str = priceTickFormat.format(modBD.doubleValue());
				BigDecimal price_up_nominal;
				if (modBD_str.equals(".000")) {
					price_up_nominal = priceBD;
				} else {
					price_up_nominal = priceBD.subtract(modBD);
				}
				return price_up_nominal.add(spreadBD).doubleValue();
			} else {
				return priceBand;
			}
		} else {
			logSpreadFailure(marketCode, price,
					new Throwable("TradeUtil.getPriceUp spreadKey == null"));
			resetSpreadCache();
			return price;
		}
	}

	public static int getQtyDown(int qty, int lotSize) {
		// A zero or negative lot size means no lot rule, so qty comes back unchanged.
		if (lotSize > 0) {
			if (qty > 0) {
				int round = qty % lotSize;
				// Off-lot quantities snap down, and on-lot quantities drop a whole lot. With lot
				// 100: 250 gives 200, 200 gives 100, 100 gives 0, 50 gives 0. Zero or negative qty
				// gives 0.
				return round != 0 ? qty - round : qty - lotSize;
			} else {
				return 0;
			}
		} else {
			return qty;
		}
	}

	public static int getQtyUp(int qty, int lotSize) {
		if (lotSize > 0) {
			// Snaps down to the lot grid and then adds one lot. With lot 100: 250 gives 300, 200
			// gives 300, 0 gives 100. Negative qty gives 0.
			if (qty >= 0) {
				int round = qty % lotSize;
				round = round != 0 ? qty - round : qty;
				return round + lotSize;
			} else {
				return 0;
			}
		} else {
			return qty;
		}
	}

	public static String getUIDatetimeFromStoreDatetime(String storetime) {
		// Needs at least twelve characters; characters 8–9 are the hour and 10–11 the minute,
		// joined as "YYYY-MM-DD HH:mm".
		if (!isEmpty(storetime)) {
			String year = storetime.substring(0, 4);
			String month = storetime.substring(4, 6);
			String date = storetime.substring(6, 8);
			String hour = storetime.substring(8, 10);
			String minute = storetime.substring(10, 12);
			return year + "-" + month + "-" + date + " " + hour + ":" + minute;
		} else {
			return "";
		}

	}

	public static String getUIDatetimeFromStoretime(String storetime) {
		// Despite the name, returns only "HH:mm:ss", taken from characters 8–13. Non-empty input
		// must be at least fourteen characters long.
		if (!isEmpty(storetime)) {
			String hour = storetime.substring(8, 10);
			String minute = storetime.substring(10, 12);
			String second = storetime.substring(12, 14);
			return hour + ":" + minute + ":" + second;
		} else {
			return "";
		}
	}

	public static String getUSIBCode(String marketcode) {
		return MarketDataCache.getUSIBCode(marketcode);
	}

	public static double getUSPriceDown(double price) {
		double down_nominal = 0.0;
		// The tick is 0.001 up to and including 1.0, and 0.01 above it. Prices at or below 0.001
		// return 0.001, so the step never reaches zero.
		double tradingUnit = price <= 1.0 ? 0.001 : 0.01;
		if (price <= 0.001) {
			down_nominal = 0.001;
		} else {
			BigDecimal lastPriceBD = new BigDecimal(Double.toString(price));
			BigDecimal tradingUnitBD = new BigDecimal(Double.toString(tradingUnit));
			BigDecimal modBD = lastPriceBD.remainder(tradingUnitBD);
			String modBD_str = priceTickFormat.format(modBD.doubleValue());
			String trading_str = priceTickFormat.format(tradingUnit);
			// Same snapping as the other steppers: 1.005 (tick 0.01) gives 1.00; 0.5 (tick 0.001)
			// gives 0.499; 1.0 gives 0.999.
			if (modBD_str.equals(trading_str))
				modBD = new BigDecimal("0.0");
			if (modBD.compareTo(BigDecimal.ZERO) != 0)
				down_nominal = lastPriceBD.subtract(modBD).doubleValue();
			else
				down_nominal = lastPriceBD.subtract(tradingUnitBD).doubleValue();
		}
		return down_nominal;
	}

	public static double getUSPriceUp(double lastPrice) {
		double up_nominal;
		// The boundary here is strict, so 1.0 uses tick 0.01 and steps up to 1.01, while
		// getUSPriceDown steps 1.0 down with 0.001 to 0.999. Below 1.0, 0.5 steps up to 0.501.
		double tradingUnit = lastPrice < 1.0 ? 0.001 : 0.01;
		BigDecimal lastPriceBD = new BigDecimal(Double.toString(lastPrice));
		BigDecimal tradingUnitBD = new BigDecimal(Double.toString(tradingUnit));
		BigDecimal modBD = lastPriceBD.remainder(tradingUnitBD);
		String modBD_str = priceTickFormat.format(modBD.doubleValue());
		String trading_str = priceTickFormat.format(tradingUnit);
		if (modBD_str.equals(trading_str))
			modBD = new BigDecimal("0.0");

		modBD_str = priceTickFormat.format(modBD.doubleValue());
		BigDecimal price_up_nominal;
		if (modBD_str.equals(".000")) {
			price_up_nominal = lastPriceBD;
		} else {
			price_up_nominal = lastPriceBD.subtract(modBD);
		}

		up_nominal = price_up_nominal.add(tradingUnitBD).doubleValue();
		return up_nominal;
	}

	public static boolean isEmpty(String value) {
		return AuxiliaryUtil.isEmpty(value);
	}

	public static boolean isIgnoreFreqMsg(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return false;
		}

		try {
			// getJSONData URL-decodes first and returns an empty map on bad JSON, so a non-JSON
			// message falls through to false.
			HashMap<String, String> data = getJSONData(msg);
			if (data != null) {
				if (data.containsKey("errorCode")) {
					String errCode = data.get("errorCode");
					// Only this exact errorCode string makes the message ignorable; any other
					// code, or no code, gives false.
					if ("RTN00228".equals(errCode)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static boolean isJSON(String responseContent) {
		// Checks only the outer braces without parsing: "{x}" passes, and text with leading or
		// trailing whitespace fails.
		return !TextUtils.isEmpty(responseContent) && responseContent.startsWith("{") && responseContent.endsWith("}");
	}

	public static boolean isPendingStatus(String orderStatus) {
		// A status counts as pending when it appears in none of the three status sets, so any
		// status absent from all of them is treated as pending.
		if (!TradeConstants.fexStatuses.contains(orderStatus) &&
				!TradeConstants.canStatuses.contains(orderStatus) &&
				!TradeConstants.rejStatuses.contains(orderStatus)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param marketCode
	 * @param price
	 * @return true if price >= 0.01, there is spreadTable of the marketcode.
	 *         And,price>=lower price key and
	 *         (price - price key) % spread == 0;
	 */
	public static boolean isValidPrice(int marketCode, double price) {
		// Rejected in order: a price below 0.01, a market with no band keys, a band with no or
		// zero spread, and a price below the first key in the list.
		if(price < 0.01) return false;

		List<Double> spreadkeys = MarketDataCache.getSpreadKeyMap().get("" + marketCode);
		if (spreadkeys == null)
			return false;
		Double spreadkey = MarketDataCache.getSpreadKey(spreadkeys, price, 0);
		Map<Double, Double> spreads = MarketDataCache.getSpreadMap().get("" + marketCode);
		Double spread = spreads != null ? spreads.get(spreadkey) : null;
		if (spread == null || spread == 0)
			return false;
		if (price < spreadkeys.get(0)) {
			return false;
		} else {
			BigDecimal priceBD = new BigDecimal(Double.toString(price));
			BigDecimal spreadBD = new BigDecimal(Double.toString(spread));
			// Unlike getPriceUp and getPriceDown, alignment is measured from the band key. With
			// band key 10 and spread 0.02, 10.06 gives offset 0.06 and is valid, while 10.05
			// leaves 0.01 and is not.
			BigDecimal offset = new BigDecimal(0);
			offset = priceBD.subtract(new BigDecimal(Double
					.toString(spreadkey)));

			// modBD = offset % spread
			BigDecimal modBD = offset.remainder(spreadBD);
			String modBD_str = priceTickFormat.format(modBD.doubleValue());
			String spread_str = priceTickFormat.format(spread);
			// if offest == k*spread, then modBD = 0
			if (modBD_str.equals(spread_str))
				modBD = new BigDecimal("0.0");

			// The final check compares the double exactly, so a tiny remainder that would print as
			// ".000" still fails.
			return modBD.doubleValue() == 0.0;
		}

	}

	/**
	 * 
	 * @param qty
	 * @param lotsize
	 * @return qty % lotsize == 0.
	 */
	public static boolean isValidQty(int qty, int lotsize) {

		// Zero or negative quantities are never valid. A zero or negative lot size is logged and
		// any positive qty is then accepted. With lot 100, 300 passes and 250 fails.
		if (qty > 0) {
			if(lotsize > 0) {
				return qty % lotsize == 0;
			}
			else {
				logging.Logger.w("isValidQty: Invalid lot size: %s", lotsize);
			}
			return true;
		}

		return false;
	}

	public static void openNewOrderWindow(String ba, double price, String stockCode) {
		Intent intent = new Intent();
		Bundle args = new Bundle();
		args.putString("STOCK_CODE", stockCode);
		args.putString("BID_ASK", ba);
		args.putBoolean("SET_NOMINAL_PRICE", false);
		args.putDouble("PRICE", price);
		args.putInt("QTY", 0);
		args.putString("ORDER_ACTION", "N");
		args.putInt("SRC", 2001);
		args.putInt("NEED_JUMPTO", 4);
		intent.putExtras(args);
		// When logged in, the bundle is handed to StockViewHelper and the screen opens at once.
		// Otherwise the same bundle is parked in StockViewHelper's static fields with
		// pendingTradeLogin set, and the login popup is shown.
		if (AppFacade.isLoginOn()) {
			StockViewHelper.activityArgs = args;
			StockViewHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
			StockViewHelper.startCommonAct(2001);
		} else {
			StockViewHelper.settingsArgs = args;
			StockViewHelper.pendingTradeLogin = true;
			StockViewHelper.placeOrderLabel = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
			StockViewHelper.pendingMenuId = 2001;
			AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
		}
	}

	//helper method
	public static double parseDouble(String amount, double def) {
		try {
			// Grouping commas are stripped first: "1,234.5" gives 1234.5. Null, empty or other
			// unparseable text, including a null that throws on replace, returns def.
			return Double.parseDouble(amount.replace(",", ""));
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseToInt(String qty, int def) {
		try {
			// Integer.parseInt rejects decimals and values outside int range, so "1.5" or a
			// too-large number returns def, after printing the stack trace.
			return Integer.parseInt(qty.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return def;
		}
	}

	public static int parseToInt(String qty) {
		try {
			// Same as the two-argument overload with a default of 0, so a real zero cannot be told
			// apart from a failed parse.
			return Integer.parseInt(qty.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static long parseToLong(String qty) {
		try {
			// Commas are stripped first; failed parses print the stack trace and return 0.
			return Long.parseLong(qty.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void setReturnDataForHK(String code, QuoteData data,
			Map<String, Object> dataMap) {
		// Only keys present in dataMap are copied; absent keys leave data's existing values
		// untouched, so a partial update keeps earlier fields.
		data.setCode(code);
		// The name is built from whichever of keys "2", "3" and "4" exist, via
		// CommonUtils.processCodeName.
		if (dataMap.containsKey("2")
				|| dataMap.containsKey("3") || dataMap.containsKey("4"))
			data.setName(CommonUtils.processCodeName(dataMap.get("2"), dataMap.get("3"), dataMap.get("4")));// code name
		if (dataMap.containsKey("9"))
			data.setMthHigh(StringUtil.formatStockNominal(dataMap.get("9"), 3));// mth high
		if (dataMap.containsKey("10"))
			data.setMthLow(StringUtil.formatStockNominal(dataMap.get("10"), 3));// mth low
		if (dataMap.containsKey("11"))
			data.setWkHigh52(StringUtil.formatRoundNumber(dataMap.get("11"), 3, 4, false));//52wk High
		if (dataMap.containsKey("12"))
			data.setWkLow52(StringUtil.formatRoundNumber(dataMap.get("12"), 3, 4, false));//52wk low
		if (dataMap.containsKey("34"))
			data.setNominal(StringUtil.formatStockNominal(dataMap.get("34"), 3));// real time price
		if (dataMap.containsKey("41"))
			data.setHigh(StringUtil.formatRoundNumber(dataMap.get("41"), 3, 4, false));// high
		if (dataMap.containsKey("42"))
			data.setLow(StringUtil.formatRoundNumber(dataMap.get("42"), 3, 4, false));// low
		// A present but null value becomes "", and anything else its string form.
		if (dataMap.containsKey("286"))
			data.setSuspend(dataMap.get("286") == null ? "" : dataMap.get("286") + "");
		if (dataMap.containsKey("217"))
			data.setHk_ip_date(dataMap.get("217") == null ? "" : dataMap.get("217") + ""); //ipo spo date
		if (dataMap.containsKey("223"))
			data.setEvent(dataMap.get("223") == null ? "" : dataMap.get("223") + "");
		// The A-share event is derived from the whole map, not only from key "315", which serves
		// as the trigger.
		if (dataMap.containsKey("315"))
			data.setAshareEvent(QuoteUtils.getAEventFromMap(dataMap));
	}

	public static void setReturnDataForUS(String code, QuoteData data,
			Map<String, Object> dataMap) {
		data.setCode(code);// code
		// Unlike the HK variant, the name comes from key "4" alone, the previous close from "49"
		// is added, and key "217" is not read.
		if (dataMap.containsKey("4"))
			data.setName(dataMap.get("4") == null ? "" : dataMap.get("4").toString());// name
		if (dataMap.containsKey("9"))
			data.setMthHigh(StringUtil.formatStockNominal(dataMap.get("9"), 3));// mth high
		if (dataMap.containsKey("10"))
			data.setMthLow(StringUtil.formatStockNominal(dataMap.get("10"), 3));// mth low
		if (dataMap.containsKey("11"))
			data.setWkHigh52(StringUtil.formatRoundNumber(dataMap.get("11"), 3, 4, false));//52wk High
		if (dataMap.containsKey("12"))
			data.setWkLow52(StringUtil.formatRoundNumber(dataMap.get("12"), 3, 4, false));//52wk low
		if (dataMap.containsKey("34"))
			data.setNominal(StringUtil.formatStockNominal(dataMap.get("34"), 3));// real time price
		if (dataMap.containsKey("49"))// prv close
			data.setPrvClose(StringUtil.formatStockNominal(dataMap.get("49"), 3));
		if (dataMap.containsKey("41"))
			data.setHigh(StringUtil.formatRoundNumber(dataMap.get("41"), 3, 4, false));// high
		if (dataMap.containsKey("42"))
			data.setLow(StringUtil.formatRoundNumber(dataMap.get("42"), 3, 4, false));// low
		if (dataMap.containsKey("286"))
			data.setSuspend(dataMap.get("286") == null ? "" : dataMap.get("286") + "");
		if (dataMap.containsKey("223"))
			data.setEvent(dataMap.get("223") == null ? "" : dataMap.get("223") + "");
		if (dataMap.containsKey("451")) {
			String market = CommonUtils.getStringFromMap(dataMap, "451");
			final String VALID = "470";
			final String INVALID = "471";
			// The exact market text "NASDAQ" selects key "470"; any other value, including null,
			// selects "471". Both are read through QuoteUtils.getStringFromMap.
			boolean isNasdaq = "NASDAQ".equals(market);
			String symbol = QuoteUtils.getStringFromMap(dataMap, (isNasdaq) ? VALID : INVALID);
			data.setFin_status(symbol);
		}
	}

	public static void showNetErrorMsg() {
		// A dialog already on screen is left alone, so repeated network failures show a single
		// message.
		if (netErrorDialog != null && netErrorDialog.isShowing()) {
			return;
		} else {
			// The progress dialog is closed first so the error is not stacked under a spinner.
			dismissProgressDialog();
			dismissNetErrorDialog();
			// An instance kept from an earlier call is reused rather than rebuilt.
			if (netErrorDialog == null)
				netErrorDialog = new TradeMsgDialog(0);
			netErrorDialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_net_error));
		}
	}

	public static void showNonChinaRegionStreamingDowngradeDialog(final Activity activity) {
		// Shown only while LoginManager.chinaUser is set. The flag is cleared once the dialog is
		// requested, so it appears once per setting.
		if (!LoginManager.chinaUser) {
			return;
		}

		// The builder lambda is a Kotlin function type, so it returns Unit.INSTANCE. The button is
		// given a null listener.
		BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
			dialog.setTitle(R.string.alert_msg_title)
					.setMessage(R.string.alert_message_non_china_login)
					.setButton(R.string.com_talrotia_confirm, null);
			return Unit.INSTANCE;
		});
		LoginManager.chinaUser = false;
	}

	public static void showProgressDialog() {
		// Closing any showing instance first keeps a single live progress dialog; a fresh one is
		// always built.
		dismissProgressDialog();
		progressDialog = new TradeMsgDialog(2);
		progressDialog.Loading(AuxiliaryUtil.getString(R.string.com_talrotia_loading));
	}

	public static void showSessionExpiredMsg() {
		// Nothing is shown while the network-disconnected dialog is up, and in that case the
		// progress dialog is left as it is.
		if (NetworkDisconnectManager.isShowingNetworkDisconnectedDialog()) return;
		if (sessionExpiredDialog != null && sessionExpiredDialog.isShowing()) {
			// If the message is already showing, only the progress dialog is closed.
			dismissProgressDialog();
			return;
		} else {
			dismissProgressDialog();
			dismissSessionExpiredDialog();
			if (sessionExpiredDialog == null)
				sessionExpiredDialog = new TradeMsgDialog(0);
			// When the user is not logged in, nothing is shown, but the newly built dialog stays
			// referenced for the next call.
			if(sessionExpiredDialog.isShowing() || !AppFacade.isLoginOn()) {
				return;
			}
			sessionExpiredDialog.showMsg(AuxiliaryUtil.getString(R.string.RTN00003));
			sessionExpiredDialog
					.setConfirmListener(() -> {
						DuplicateLoginController.dismissDuplicateLoginDialog();
						DuplicateLoginController.setLogoutForDuplicate(true);
						AppFacade.goToLogout();
						sessionExpiredDialog = null;
					});
		}
	}

	public static void showToast(String message) {
		// Uses the activity held in CommonUtils.currentActivity rather than a caller-supplied
		// context.
		TalroTiaCustomToast eToast = new TalroTiaCustomToast(CommonUtils.currentActivity);
		eToast.setText(message);
		eToast.show();
	}

	public static void showUmsLoginFailedDialog(Activity activity) {

		// Shown only when the user is not yet verified and LoginManager asks for the dialog. No
		// flag is cleared here, so every qualifying call shows it again.
		if (LoginManager.hadVerifyUser() || !LoginManager.isNeedToShowUMSByPassDialog()) {
			return;
		}

		BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
			dialog.setTitle(R.string.alert_msg_title)
					.setMessage(R.string.alert_msg_ums_fail_message)
					.setButton(R.string.com_talrotia_confirm, null);
			return Unit.INSTANCE;
		});
	}

	public static String trimStockCode(String stockCode) {
		if (stockCode == null)
			return "";
		// Leading zeros become spaces and trim removes them: "00700" gives "700" and "0000" gives
		// "". The loop stops at the first non-zero character, so " 007" keeps its zeros and gives
		// "007".
		StringBuffer code = new StringBuffer(stockCode);
		for (int i = 0; i < code.length(); i++) {
			char ch = code.charAt(i);
			if (ch == '0') {
				code.setCharAt(i, ' ');
			} else {
				break;
			}
		}
		return code.toString().trim();
	}

	/**
	 * @param orderDetailSiteComment :
	 * @return: History detail descriptions contain "\\n" replace with "\n"
	 */
	public static String turnNewline(String orderDetailSiteComment) {
		String whole_des = orderDetailSiteComment;
		// Replaces the two-character sequence backslash-n with a real newline. Null input throws
		// NullPointerException here.
		if (whole_des.contains("\\n")) {
			whole_des = orderDetailSiteComment
					.replace("\\n", "\n");
		}
		return whole_des;
	}

	/**
	 * @param orderDetailSiteComment :
	 * @return: URL-decoded descriptions with "\\n" replaced by "\n"
	 */
	public static String turnUnicode(String orderDetailSiteComment) {

		String whole_des;
		try {
			// Decodes before unescaping, so an encoded backslash-n also becomes a newline. If the
			// charset is unsupported, the original text is returned without newline replacement.
			whole_des = java.net.URLDecoder.decode(orderDetailSiteComment,
					"utf-8");
			if (whole_des.contains("\\n")) {
				whole_des = whole_des
						.replace("\\n", "\n");
			}
		} catch (UnsupportedEncodingException e) {
			logging.Logger.w(e, "turnUnicode UnsupportedEncodingException");
			whole_des = orderDetailSiteComment;
		}

		return whole_des;
	}

	/**
	 * Two decimals with grouping: 1234.5 gives "1,234.50".
	 */
	private static final NumberFormat amountFormat = new DecimalFormat(
			"#,##0.00");
	/**
	 * Three decimals with grouping; also used by getParsedMoney to read grouped text back.
	 */
	private static final NumberFormat moneyFormat = new DecimalFormat(
			"#,##0.000");
	private static final NumberFormat priceFormat = new DecimalFormat("#0.000");
	private static final NumberFormat qtyFormat = new DecimalFormat("#,###");
	/**
	 * Grouped whole amounts with no fraction digits.
	 */
	private static final NumberFormat wholeAmountFormat = new DecimalFormat(
			"#,##0");
	/**
	 * Used only to parse IPO percentages; getFormattedIpoPercent then formats the parsed value.
	 */
	private static final NumberFormat ipoPercentParseFormat = new DecimalFormat("#0.000000");
	/**
	 * Display format for IPO percentages: grouping and two decimals, so 1234.5 gives "1,234.50".
	 */
	private static final NumberFormat ipoPercentFormat = new DecimalFormat("#,##0.00");
	/**
	 * Shared by showProgressDialog and dismissProgressDialog, and closed by the network-error and
	 * session-expired paths before they show their own dialogs.
	 */
	private static TradeMsgDialog progressDialog = null;

}
