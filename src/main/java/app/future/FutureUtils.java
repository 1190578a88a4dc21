/*
 * Static helpers for the futures screens: paint creation and width measurement, night-session code
 * checks, code, name and month lookups read from MarketDataCache, decimal-place formatting of
 * prices, and base-36 character conversion. A process-wide future watchlist lives in the static
 * futureWatchlist list. initFutureWatchList fills it from the "futureWatchlist" key in the
 * "PrefAll" preferences, splitting on "|", or seeds four default codes through editFutureWatchList
 * when the key is absent.
 */
package app.future;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.futures.cache.MarketDataCache;
import app.futures.cache.SecurityInfo;
import app.watchlist3.WatchlistManager;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureUtils {
	public final static ArrayList<String> futureWatchlist = new ArrayList<String>();
	public static boolean watchlistDirty = false;
	public static boolean watchlistLoaded = false;

	public static int defaultDecimal = 3, defaultSortOrder = 1, decimalOffset;

	public static Paint createTextPaint(int px, boolean isBold, float textSize) {
		Paint paint = new Paint();
		// Anti-aliasing is turned on only when isBold is true; the stroke width scales with the
		// resize factor and the screen scale.
		paint.setAntiAlias(isBold);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(px);
		paint.setStrokeWidth(CommonUtils.getResize() * 1 * CommonUtils.screenScale);
		paint.setTextSize(textSize);
		return paint;
	}
	public static float getRigthDrawDataLength(){
		Paint paint = createTextPaint(Color.WHITE, true, CommonUtils.getResize() * 11.5f * CommonUtils.screenScale);
		paint.setStrokeWidth(CommonUtils.getResize() * 1.7f * CommonUtils.screenScale);
		// Returns the width of a six-digit sample at a scaled 11.5 text size, giving a fixed width
		// to reserve for right-aligned values.
		return paint.measureText("239600");
	}
    public static boolean isNightCode(String sCode ){
		if (TextUtils.isEmpty(sCode)){
			return false;
		}
        // Only the part before the first dot is checked, so "XYZ1.M" is tested as "XYZ1".
        if (sCode.contains(".")){
            sCode = sCode.substring(0,sCode.indexOf("."));
        }
        // A valid cache decides alone; the fallback test applies only when the cache is not valid.
        if (MarketDataCache.isValidAhFtCache()){
           return  MarketDataCache.isAHFTIndex(sCode);
        }
        // Without a valid AH cache, a code is night only if it ends in "1" or is exactly "HT2".
        return sCode.endsWith("1") || sCode.equals("HT2");
    }
	public static String[] initFutureCodesAndNames(List<String> futureCodesList) {
		// The list is cleared even when the cache returns null, so the caller then gets an empty
		// list and null names; otherwise names[i] pairs with codes.get(i).
		futureCodesList.clear();
		List<SecurityInfo> indexList = MarketDataCache.getDraviNixList();

		if (indexList != null) {
			int size = indexList.size();
			futureCodesList.clear();
			String[] futureNamesList = new String[size];
			futureCodesList.clear();

			for (int i = 0; i < size; i++) {
				SecurityInfo indexInfo = indexList.get(i);
				futureNamesList[i] = indexInfo.getName();
				futureCodesList.add(indexInfo.getCode());
			}
			return futureNamesList;
		}
		return null;
	}

	public static void getFutureCodes(List<String> futureCodesList, String code) {
		Map<String, List<String>> futureMap = MarketDataCache.getFutureMap();
		List<String> monthList = null;
		// Appends "code.month" for each month listed for code, without clearing the list, so
		// existing entries stay.
		if (futureMap != null && futureMap.containsKey(code)) {
			monthList = futureMap.get(code);
			for (String month : monthList) {
				futureCodesList.add(code + "." + month);
			}
		}
	}

	public static List<String> getFutureMonth(String code) {
		Map<String, List<String>> futureMap = MarketDataCache.getFutureMap();
		List<String> monthList = null;
		if (futureMap != null && futureMap.containsKey(code)) {
			monthList = futureMap.get(code);
			return monthList;
		}
		return null;
	}

	public static String getFutureUnderlyWOMth(String underlying) {
		if (TextUtils.isEmpty(underlying)){
			return null;
		}
		// A non-empty lookup result is prefixed with "HSIS."; an empty result is returned
		// unchanged.
		underlying = MarketDataCache.getFutureUnderlying(underlying);

		if(!TextUtils.isEmpty(underlying))
			underlying = "HSIS." + underlying;

		return underlying;
	}

	public static String getFutureUnderlyWMth(String futureCode) {
		if (TextUtils.isEmpty(futureCode)){
			return null;
		}
		// futureCode must contain a dot, or substring(0, -1) throws. A trailing "1" makes every
		// "1" become "I", so "MC1.X" becomes "MCI" and then "MCH".
		String lFutureCode = futureCode.substring(0,futureCode.indexOf("."));
		if (lFutureCode.endsWith("1")){
			lFutureCode = lFutureCode.replace("1","I");
			if (lFutureCode.equals("MCI")){
				lFutureCode = "MCH";
			}
		}
		String lFutureUnderlyWOMth = getFutureUnderlyWOMth(lFutureCode);
		if (!TextUtils.isEmpty(lFutureUnderlyWOMth)) {
		}
		return lFutureUnderlyWOMth;
	}

	/**
	 * Maps 1 to 12 to three-letter upper-case names; any other value gives an empty string.
	 */
	public static String MonthEng(int month) {
		switch (month) {
			case 1:
				return "JAN";

			case 2:
				return "FEB";

			case 3:
				return "MAR";

			case 4:
				return "APR";

			case 5:
				return "MAY";

			case 6:
				return "JUN";

			case 7:
				return "JUL";

			case 8:
				return "AUG";

			case 9:
				return "SEP";

			case 10:
				return "OCT";

			case 11:
				return "NOV";

			case 12:
				return "DEC";
		}
		return "";
	}

	/**
	 * Decimal places are chosen by code prefix: 1, 4 or 2 for the listed prefixes and 0 for
	 * anything else, including empty input.
	 */
	public static int getFutureDP(String underlyWOMth) {
		if (!TextUtils.isEmpty(underlyWOMth)) {
			if (underlyWOMth.startsWith("CHH")
					|| underlyWOMth.startsWith("GLD")) {
				return 1;
			} else if (underlyWOMth.startsWith("CUS") || underlyWOMth.startsWith("CU1")) {
				return 4;
			} else if (underlyWOMth.startsWith("VHS")) {
				return 2;
			}
		}
		return 0;
	}

	public static String returnDifferentDP(String sPrice, String underlying) {
		if (sPrice == null || sPrice.equals(""))
			return "";

		if (!TextUtils.isEmpty(underlying)) {
			// Rounds to getFutureDP digits for the code; with no code the price string is returned
			// as given.
			sPrice = StringUtil.formatRoundNumber(sPrice, getFutureDP(underlying));
		}
		return sPrice;
	}

	public static void initFutureWatchList(Context context) {
		SharedPreferences pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		String watchlist = pref.getString("futureWatchlist", null);
		if(watchlist != null) {
			// A "|"-joined value is split, skipping empty pieces and codes already in the list; a
			// value without "|" is added if it is non-empty and not a duplicate.
			if(watchlist.contains("|")){
				String[] fullCodes = watchlist.split("\\|");
				for(String current : fullCodes){
					if(!current.isEmpty() && !FutureUtils.futureWatchlist.contains(current))
						FutureUtils.futureWatchlist.add(current);
				}
			} else if(!watchlist.isEmpty() && !FutureUtils.futureWatchlist.contains(watchlist)){
				FutureUtils.futureWatchlist.add(watchlist);
			}
		}
		else {
			// With no saved key, four default codes are written through editFutureWatchList, which
			// does nothing when WatchlistManager.getPref() is null.
			List<String> itemsToAdd = new ArrayList<>();
			itemsToAdd.add("HSI1");
			itemsToAdd.add("HSI2");
			itemsToAdd.add("HHI1");
			itemsToAdd.add("HHI2");
			editFutureWatchList(itemsToAdd);
		}
	}

	public static void editFutureWatchList(List<String> codesEntered) {
		if (WatchlistManager.getPref() != null) {
			WatchlistManager.editList(futureWatchlist, codesEntered, "futureWatchlist");
		}
	}

	public static Map<String, String> getNamesMap(){
		Map<String, String> nameMap = new HashMap<String, String>();
		List<SecurityInfo> fIndex = MarketDataCache.getDraviNixList();
		if (fIndex != null) {
			for (SecurityInfo info : fIndex) {
				// Each code maps to its name, and its AH FT code, when one exists, maps to the
				// same name.
				nameMap.put(info.getCode(), info.getName());
				String ft = MarketDataCache.getAHFTCode(info.getCode());
				if(!TextUtils.isEmpty(ft)){
					nameMap.put(ft, info.getName());
				}
			}
		}
		return nameMap;
	}

	public static String formatBidAsk(String code, String number, String dp){
		Double value = null;
		if(!TextUtils.isEmpty(code)){
			// code holds the price string and must parse as a double; a zero price with a positive
			// numeric quantity gives "A.O.", as in code "0" with number "5", while "0" with "0"
			// gives "". Any other price is formatted with dp used as the code for the decimal
			// lookup.
			value = Double.parseDouble(code);
		}

		if((value != null && (value == 0d || value.equals(0d) || value == 0.00))
				&& number != null && number.length() > 0 && StringUtil.isNumeric(number) && Long.parseLong(number) > 0){
			return "A.O.";
		}
		if(value != null && value == 0.00)
			return "";

		return returnDifferentDP(code, dp);
	}

	public static int parseToInt(String s){ 
		// Empty or null input gives -1; non-numeric text throws NumberFormatException.
		return !TextUtils.isEmpty(s) ? Integer.parseInt(s) : -1;
	}

	/**
	 * @param letter the character
	 * @return an integer value
	 * Example : a ➝ 10 ~ z ➝ 35
	 */
	public static int getCharToInt(char letter){
		// Only digits and lower-case letters are expected; for example '7' gives 7 and 'c' gives
		// 12.
		if(Character.isDigit(letter))
			return letter - '0';
		else
			return letter - 'a' + 10;
	}

	/**
	 * @param number an integer values
	 * @return a character
	 * Example : 10 ➝ a ~ 35 ➝ z
	 */
	public static char getIntToChar(int number){
		char letter;
		// The inverse of getCharToInt: 7 gives '7' and 12 gives 'c'.
		if (number < 10)
			letter = Character.forDigit(number, 10);
		else
			letter = (char) ('a' + (number - 10));
		return letter;
	}
}
