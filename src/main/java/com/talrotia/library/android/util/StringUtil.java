/*
 * Gathers static formatting and parsing helpers for quote display: zero-padded stock codes, a
 * small CSV splitter, K/M/B and Chinese-unit abbreviations, rounded change and percent strings,
 * lenient number parsing with fallback values, decimal-exact arithmetic through BigDecimal, and
 * spread parsing. The formatters share a convention: null or unparsable input gives "", and
 * negatives recurse on the absolute value with "-" prepended. Parsers return -1 or a caller
 * default instead of throwing. Unit labels come from CommonUtils.getString resources, and the
 * active language comes from SettingLibHelper.
 */
package com.talrotia.library.android.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.external.utils.SettingLibHelper;

import app.futures2.StringResources;

import app.futures.cache.MarketDataCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * true uses the America/New_York zone with the US locale; false uses a fixed GMT+08:00 offset
	 * with the China locale, which has no daylight-saving shifts.
	 */
	public static Calendar getCalendar(boolean tonewyork) {
		if (tonewyork) {
			return Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US);
		} else {
			return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
		}
	}

	@Keep
	public static SimpleDateFormat getSimpleDateFormat(String format) {
		// A new SimpleDateFormat is built on each call because the class is not thread-safe, so
		// instances shouldn't be shared.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf;
	}

	@Keep
	public static SimpleDateFormat getSimpleDateFormatUS(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return sdf;
	}

	/**
	 * Left-pads purely integer codes with zeros to digit characters, e.g. ("700", 5) gives
	 * "00700"; a code already at least digit long is unchanged.
	 */
	public static String formatCode(String str, int digit) {
		if (str == null || str.equals("") || str.equals("-"))
			return "";
		try {
			// Only used as an integer check: any string Integer.valueOf rejects, including letters
			// or values beyond int range, is returned as-is without padding.
			Integer.valueOf(str);
		} catch (NumberFormatException e) {
			return str;
		}
		int middle = str.length();
		if (middle == 0)
			return "";
		for (int i = 0; i < digit - middle; i++){
			str = "0" + str;
		}
		return str;
	}

	/**
	 * "HK.00700" gives "00700" (text after the first dot), and "700" gives "00700" through
	 * formatCode with 5 digits.
	 */
	public static String formatCodeByRealCode(String str) {
		if (str == null)
			return "";
		// Codes with the "US." prefix are resolved by MarketDataCache.getUSIBCode, not by
		// stripping the prefix.
		if (str.startsWith("US."))
			return MarketDataCache.getUSIBCode(str);
		else if (str.contains("."))
			return str.substring(str.indexOf(".") + 1);
		else return formatCode(str, 5);
	}

	/**
	 * Parse CSV string to String[]
	 */
	public static String[] buildCsvArray(String text) throws Exception {
		// Walks the text field by field: a leading double quote hands off to processingCSV,
		// anything else to parseUnquotedCsvField, and each helper returns the index where the next
		// field starts.
		List<String> list = new ArrayList<>();
		int lastPos = text.length();
		int pos = 0;
		char ch;
		boolean isQuote = false;

		while (pos < lastPos) {
			ch = text.charAt(pos);
			// The opening quote is consumed here, so processingCSV receives the position of the
			// first character inside the quotes.
			if (lastPos > 0 && '"' == ch) {
				pos++;
				isQuote = true;
			} else {
				isQuote = false;
			}

			if (pos >= lastPos)
				break;

			if (isQuote) {
				pos = processingCSV(list, text, pos);
			} else {
				pos = parseUnquotedCsvField(list, text, pos);
			}
		}
		// The unquoted parser consumes a trailing comma and the loop then ends, so an empty final
		// field is added explicitly: "a,b," gives ["a", "b", ""].
		if (',' == text.charAt(lastPos - 1)) {
			list.add("");
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Copies characters up to the next comma or the end of text; spaces before the comma stay in
	 * the field.
	 */
	private static int parseUnquotedCsvField(List<String> list, String text, int pos) {
		StringBuilder builder = new StringBuilder();
		int lastPos = text.length();
		if (pos >= lastPos) {
			list.add(builder.toString());
			return pos;
		}

		char ch;
		while (pos < lastPos) {
			ch = text.charAt(pos);
			if (ch == ',') {
				break;
			}
			builder.append(ch);
			pos++;
		}
		list.add(builder.toString());
		// Steps past the comma, then skips spaces, so leading spaces of the next field are
		// dropped.
		pos++;
		return skipSpaces(text, pos);
	}

	/**
	 * Returns the first index at or after pos that is not a space, or text.length() if only spaces
	 * remain.
	 */
	private static int skipSpaces(String text, int pos) {
		if (pos >= text.length()) {
			return pos;
		}
		char ch = text.charAt(pos);
		while (' ' == ch) {
			pos++;
			if (pos >= text.length()) {
				break;
			}
			ch = text.charAt(pos);
		}
		return pos;
	}

	/**
	 * Reads a quoted field whose opening quote is already consumed, up to a quote followed by a
	 * comma. For example, text "\"a\"\"b\",c" yields a\"b, and the returned position points at c.
	 */
	public static int processingCSV(List<String> list, String text, int pos) {
		StringBuilder builder = new StringBuilder();
		char ch;
		int lastPos = text.length();

		if ((pos + 1) >= lastPos) {
			list.add(builder.toString());
			return pos;
		}
		ch = text.charAt(pos);

		char nextCh = text.charAt(pos + 1);

		// 44 is ',' and 34 is '"', so the loop stops at a closing quote followed by a comma, or
		// when the next-character lookahead runs off the end.
		while (ch != '"' || nextCh != (char) 44) {
			// A doubled quote is collapsed: one index is skipped and a single '"' is appended.
			if (ch == '"' && nextCh == (char) 34) {
				pos++;
			}
			builder.append(ch);
			pos++;
			ch = text.charAt(pos);
			if (pos + 1 >= lastPos) {
				break;
			}
			nextCh = text.charAt(pos + 1);
		}
		list.add(builder.toString());
		// Skips the closing quote and the comma that follows it.
		pos += 2;
		return skipSpaces(text, pos);
	}

	/**
	 * 格式化-> null -> "" <br />
	 * <b>格式化</b><br />
	 * > 0 and < 1000 - > 直接顯示 <br />
	 * >= 1000 - >顯示[?.?]K<br />
	 * >= 1000000 - →顯示[?.?]M<br />
	 * >= 1000000000 - →顯示[?.?]B<br />
	 *
	 * @param val
	 * @return
	 */
	public static String formatDistribution(Number val) {
		if (val == null) {
			return "";
		}

		String suffix = "";

		double valFormate = 0;

		try {
			valFormate = val.doubleValue();
		} catch (Exception e) {
			return "";
		}

		// Scales to B, M or K with one decimal truncated toward zero (RoundingMode.DOWN). For
		// example, 1234 gives 1.234, then "1.2", then "1.2K", and 1999999 gives "1.9M".
		if (valFormate > 0) {
			Double formatValue = null;
			int defaultDigitOffset = -1;
			if (valFormate >= 1000000000) {
				formatValue = valFormate / 1000000000;
				suffix = "B";
				defaultDigitOffset = 1;
			} else if (valFormate >= 1000000) {
				formatValue = valFormate / 1000000;
				suffix = "M";
				defaultDigitOffset = 1;
			} else if (valFormate >= 1000) {
				formatValue = valFormate / 1000;
				suffix = "K";
				defaultDigitOffset = 1;
			} else {
				// Below 1000, offset -1 makes the substring end at the dot, so only the integer
				// part remains: 500 gives "500.0" and then "500".
				formatValue = valFormate + 0.0001f;
			}

			String formatValueStr = BigDecimal.valueOf(formatValue).setScale(1, RoundingMode.DOWN).toPlainString();
			int length = formatValueStr.indexOf(".") + defaultDigitOffset + 1;
			String result = formatValueStr.substring(0, length);
			return result + suffix;
		} else if (valFormate < 0) {
			// Negatives recurse on the absolute value, and exactly zero returns "0".
			return "-" + formatDistribution(-valFormate);
		} else {
			return "0";
		}
	}

	/**
	 * 去掉KBM成為Double
	 */
	public static Double formatKMBToDouble(String str) {
		// Commas are removed first; the last character picks the multiplier (K, M, B, or a
		// localized unit from resources) and is stripped before parsing. For example, "1,234K"
		// gives 1234000.0. Unparsable digits go through parseDouble, which yields -1 before
		// multiplying.
		if (str == null)
			return null;
		str = str.replaceAll(",", "");
		if (!str.equals("")) {
			if (str.endsWith("K"))
				return 1000 * parseDouble(str.substring(0, str.length() - 1));
			else if (str.endsWith("M"))
				return 1000000 * parseDouble(str.substring(0, str.length() - 1));
			else if (str.endsWith("B"))
				return 1000000000 * parseDouble(str.substring(0, str.length() - 1));
			else if (str.endsWith(CommonUtils.getString(StringResources.com_talrotia_measurement_billion)))
				return 100000000 * parseDouble(str.substring(0, str.length() - 1));
			else if (str.endsWith(CommonUtils.getString(StringResources.com_talrotia_measurement_tenthousand)))
				return 10000 * parseDouble(str.substring(0, str.length() - 1));
			else if (str.endsWith(CommonUtils.getString(StringResources.com_talrotia_measurement_thousand)))
				return 1000 * parseDouble(str.substring(0, str.length() - 1));
			else
				return parseDouble(str);
		}
		return null;
	}

	/**
	 * @param min 毫秒數
	 * @return 時間 HH:mm，例如 14:03
	 */
	public static String formatMinuteToTime(long min) {
		// The argument is epoch milliseconds despite its name, and it is shown as HH:mm in
		// GMT+08:00; zero or negative gives "".
		if (min <= 0)
			return "";
		SimpleDateFormat format = getSimpleDateFormat("HH:mm");
		Calendar calendar = getCalendar(false);
		calendar.setTimeInMillis(min);
		return format.format(calendar.getTime());
	}

	/**
	 * 将Object 转换成带括号的百分比
	 *
	 * @return (+6.23%) <br />
	 * (-0.34%)
	 */
	public static String formatChgPer(Object obj, int digit, boolean hasPlus) {
		return formatChgPer(obj, digit, hasPlus, true);
	}

	/**
	 * The fourth argument becomes the bracket flag, and the percent sign is always added: (6.234,
	 * 2, true) gives "(+6.23%)".
	 */
	public static String formatChgPer(Object obj, int digit, boolean hasPlus, boolean isOtherDataEmptyShowString) {
		return formatChgOrChgPer(obj, digit, hasPlus, isOtherDataEmptyShowString, true);
	}

	/**
	 * 将Object 四舍五入至digit位小数
	 *
	 * @return <b>0.22</b><br /><br />
	 * String: <br />
	 * <b>不能转换成数字字符串时，为空</b>
	 */
	public static String formatRoundNumber(Object obj, int digit) {
		return formatRoundNumber(obj, digit, BigDecimal.ROUND_HALF_UP, false);
	}

	/**
	 * 将Object 四舍五入至digit位小数，hasPlus 时正数带"+"
	 *
	 * @return <b>0.22 <br />+0.24</b><br /><br />
	 * String: <br />
	 * <b>不能转换成数字字符串时，为空</b>
	 */
	public static String formatRoundNumber(Object obj, int digit, boolean hasPlus) {
		return formatRoundNumber(obj, digit, BigDecimal.ROUND_HALF_UP, hasPlus);
	}

	/**
	 * 根据参数 将Object 按 roudingRule 取digit位小数，hasPlus 时正数带"+"
	 *
	 * @return <b>0.22 <br />+0.24</b><br /><br />
	 * String: <br />
	 * <b>不能转换成数字字符串时，为空</b>
	 */
	public static String formatRoundNumber(Object obj, int digit, int roudingRule, boolean hasPlus) {
		// Rounds through BigDecimal built from obj.toString(), so 0.235 with 2 digits and HALF_UP
		// gives "0.24"; with a double argument, the double's toString form is used.
		String result = "";
		try {
			// These placeholder checks use equals on Object, so they match only String arguments;
			// other unparsable input falls into the catch and returns "".
			if (obj == null || obj.equals("") || obj.equals("--.000") || obj.equals("--"))
				result = "";
			else {
				BigDecimal bigDecimal = new BigDecimal(obj.toString());
				bigDecimal = bigDecimal.setScale(digit, roudingRule);
				result = bigDecimal.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		// The plus sign is added only to strictly positive results, so a value that rounds to
		// "0.00" gets no sign.
		if (hasPlus && !result.equals("") && Double.parseDouble(result) > 0) {
			return "+" + result;
		} else
			return result;
	}

	/**
	 * 將Number 轉換成中文單位 (保留digit位小數)，如 12.35万、1.20亿
	 */
	public static String formatToChineseUnit(Number number, int digit, boolean... showPositivePlus) {
		// Picks a Chinese magnitude unit and formats with digit decimals using HALF_UP. For
		// example, 123456 with 2 digits gives 12.3456, then "12.35" followed by the ten-thousand
		// unit. With digit 0, each branch returns early through BigDecimal, so showPositivePlus is
		// ignored.
		if (number == null || number.toString().equals("")) {
			return "";
		}

		String result = "";
		String thousand1 = null;
		Double value = null;
		double valFormate = 0;

		try {
			valFormate = Double.parseDouble(number.toString());
		} catch (Exception e) {
			return "";
		}

		DecimalFormat df = createDecimalFormat(digit);

		if (valFormate > 0) {
			// The top tier divides by the same constant it compares against, so a value exactly at
			// the threshold becomes 1 unit.
			if (valFormate >= 9.99999995904E11) {// "万亿"
				value = valFormate / 9.99999995904E11;
				thousand1 = CommonUtils.getString(StringResources.com_talrotia_measurement_tenthousand_billion);
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					return bd + thousand1;
				} else {
					result = df.format(value) + thousand1;
				}
			} else if (valFormate >= 100000000) {// "亿"
				value = valFormate / 100000000.0;
				thousand1 = CommonUtils.getString(StringResources.com_talrotia_measurement_billion);
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					return bd + thousand1;
				} else {
					result = df.format(value) + thousand1;
				}
			} else if (valFormate >= 10000) {// "万"
				value = valFormate / 10000.0;
				thousand1 = CommonUtils.getString(StringResources.com_talrotia_measurement_tenthousand);
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					return bd + thousand1;
				} else {
					result = df.format(value) + thousand1;
				}
			} else {
				value = valFormate;
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(valFormate);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					return bd.toString();
				} else {
					result = "" + df.format(value);
				}
			}
			// The optional varargs flag prepends "+"; only its first element is read.
			return showPositivePlus.length > 0 && showPositivePlus[0] ? "+" + result
					: result;
		} else if (valFormate < 0) {
			// The plus flag is not forwarded on this recursion, so negatives never carry it.
			return "-" + formatToChineseUnit(-valFormate, digit);
		} else {
			return "0";
		}
	}

	/**
	 * 將Number 轉換成中文單位 (保留digit位小數)，同 formatToChineseUnit
	 */
	public static String formatToKBM(Number number, int digit, boolean... showPositivePlus) {
		if (number == null) {
			return "";
		}
		return formatToChineseUnit(number, digit, showPositivePlus);
	}

	/**
	 * 將數字字符串轉換成 (保留digit位小數) 萬、億單位
	 */
	public static String formatToKBM(String str, int digit, boolean... showPositivePlus) {
		// Unlike the Number overload, this version has no tier above the hundred-million unit, and
		// commas are stripped before parsing.
		if (str == null) {
			return "";
		}
		String numberStr = str.contains(",") ? str.replace(",", "") : str;
		double valFormate = 0;

		try {
			valFormate = Double.parseDouble(numberStr);
		} catch (Exception e) {
			return "";
		}

		DecimalFormat df = createDecimalFormat(digit);

		if (valFormate > 0) {
			String result;
			Double value;
			if (valFormate >= 100000000) {// "亿"
				value = valFormate / 100000000.0;
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					result = bd + CommonUtils.getString(StringResources.com_talrotia_measurement_billion);
				} else {
					result = df.format(value) + CommonUtils.getString(StringResources.com_talrotia_measurement_billion);
				}
			} else if (valFormate >= 10000) {// "万"
				value = valFormate / 10000.0;
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					result = bd + CommonUtils.getString(StringResources.com_talrotia_measurement_tenthousand);
				} else {
					result = df.format(value) + CommonUtils.getString(StringResources.com_talrotia_measurement_tenthousand);
				}
			} else {
				// Adds 0.0001 before rounding below 10000, so 12.3449 with 2 digits becomes about
				// 12.345 and formats as "12.35".
				value = valFormate + 0.0001f;
				if (digit == 0) {
					BigDecimal bd = new BigDecimal(value);
					bd = bd.setScale(0, RoundingMode.HALF_UP);
					result = "" + bd;
				} else {
					result = "" + df.format(value);
				}
			}
			return showPositivePlus.length > 0 && showPositivePlus[0] ? "+" + result
					: result;
		} else if (valFormate < 0) {
			// Negatives go through the Number overload, and therefore through formatToChineseUnit;
			// the plus flag is dropped.
			return "-" + formatToKBM(Double.valueOf(-valFormate), digit);
		} else {
			// Zero returns "0.00" for every digit value.
			return "0.00";
		}
	}

	/**
	 * Long -> "###,###"
	 */
	public static String bigNumFormatByComma(Long value) {
		if (value == null) {
			return "";
		}
		if (value >= 0L) {
			return new DecimalFormat("###,###").format(value);
		}
		return "-" + bigNumFormatByComma(-value);
	}

	/**
	 * 小於門檻值時四捨五入顯示，否則轉換成中文單位
	 */
	public static String bigNumVolumeFormatEx4Double(Double value, int digit, boolean useCustomThreshold, int threshold) {
		// Zero returns "0". Positive values below the limit are rounded plainly, and larger ones
		// switch to Chinese units: 1500000 with 2 digits and the default limit gives "150.00" plus
		// the ten-thousand unit.
		if (value == null || value.toString().equals("") || value.toString() == null) {
			return "";
		}
		if (value.doubleValue() == 0.0) {
			return "0";
		}
		if (value > 0.0) {
			int limit = !useCustomThreshold ? 1000000 : threshold;
			if (value < limit) {
				return formatRoundNumber(value, digit, BigDecimal.ROUND_HALF_UP, false);
			}
			return formatToChineseUnit(value, digit, false);
		}
		return "-" + bigNumVolumeFormatEx4Double(-value, digit, useCustomThreshold, threshold);
	}

	/**
	 * String -> double
	 */
	@Keep
	public static double parseDouble(String str) {
		// A parse failure returns -1, which a caller cannot tell apart from a genuine -1;
		// formatStockNominal relies on this value to detect unparsable input.
		double result = 0;
		try {
			result = Double.parseDouble(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * String -> returnDefault
	 */
	@Keep
	public static double parseDouble(String str, double returnDefault) {
		double result = 0;
		try {
			result = Double.parseDouble(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = returnDefault;
		}
		return result;
	}

	public static float parseFloat(String str) {
		float result = 0;
		try {
			result = Float.parseFloat(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	@Keep
	public static int parseToInt(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	@Keep
	public static int parseToInt(String str, int returnDefult) {
		int result = 0;
		try {
			result = Integer.parseInt(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = returnDefult;
		}
		return result;
	}

	@Keep
	public static long parseToLong(String str) {
		long result = 0;
		try {
			result = Long.parseLong(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	@Keep
	public static long parseToLong(String str, long returnDefult) {
		long result = 0;
		try {
			result = Long.parseLong(str.replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			result = returnDefult;
		}
		return result;
	}

	/**
	 * 小於10000直接顯示整數，否則轉換成中文單位
	 */
	public static String formatToKBMVolume(Number value, int digit) {
		// Values below 10000 are truncated to a whole number by longValue, so 9999.9 shows "9999";
		// larger values go to formatToKBM.
		String result = "";
		if (value == null) {
			return result;
		} else if (value.longValue() < 10000) {
			result = "" + value.longValue();
		} else {
			result = formatToKBM(value, digit);
		}
		return result;
	}

	/**
	 * 字符串轉數值
	 */
	@Keep
	public static Long parseToLongObject(Object longStr) {
		// Returns null for both null and unparsable input, so callers can tell failure apart from
		// 0.
		if (longStr != null) {
			long result = 0;
			try {
				result = Long.parseLong(longStr.toString().replace(",", ""));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}
		return null;
	}

	/**
	 * 网络流量单位转换
	 */
	public static String formatToTrafficUnit(Object obj) {
		// B, K, M, G
		String result = "";
		// Uses binary steps of 1024 with one decimal, so 1536 gives "1.5K". Negative input shows
		// "0.0B", and input that isn't numeric makes Double.valueOf throw NumberFormatException.
		DecimalFormat df = createDecimalFormat(1);
		Double d = Double.valueOf("" + obj);
		if (d < 0) {
			result = "0.0B";
		} else if (d >= 1073741824) {
			result = df.format(d / 1073741824) + "G";
		} else if (d >= 1048576) {
			result = df.format(d / 1048576) + "M";
		} else if (d >= 1024) {
			result = df.format(d / 1024) + "K";
		} else {
			result = df.format(d) + "B";
		}
		return result;
	}

	public static String formateChg(Object chgObj, int digit, boolean hasPlus) {
		return formatChgOrChgPer(chgObj, digit, hasPlus, false, false);
	}

	/**
	 * An empty rounding result short-circuits to "", so no "%" or brackets are wrapped around
	 * missing data.
	 */
	public static String formatChgOrChgPer(Object obj, int digit, boolean hasPlus, boolean hasBracket, boolean isPer) {
		String result = formatRoundNumber(obj, digit, hasPlus);
		if (TextUtils.isEmpty(result))
			return "";
		if (isPer)
			result += "%";
		return hasBracket ? String.format("(%s)", result) : result;
	}

	@Keep
	public static boolean isEmpty(String str) {
		if (TextUtils.isEmpty(str)) {
			return true;
		}
		// Also treats the literal text "null", in any case, and whitespace-only strings as empty.
		return "null".equalsIgnoreCase(str) || "".equals(str.trim());
	}

	public static boolean isNumeric(String str) {
		if (str == null || str.equals("")) {
			return false;
		} else {
			// Checks only the allowed characters (an optional sign, then digits and dots), so a
			// string that passes can still fail Double.parseDouble.
			Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
			return pattern.matcher(str).matches();
		}
	}

	public static String createDecimalFormatString(int decimal) {
		return createDecimalFormatString(decimal, false);
	}

	/**
	 * Builds a DecimalFormat pattern, e.g. (2, true) gives "#,##0.00" and (0, false) gives "0".
	 */
	public static String createDecimalFormatString(int decimal, boolean useComa) {
		try {
			StringBuilder sb = new StringBuilder(useComa ? "#,##0" : "0");
			if (decimal > 0) {
				sb.append(".");// "3,652.01"
				for (int i = 0; i < decimal; i++) {
					sb.append("0");
				}
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return useComa ? "#,##0.00" : "0.00";
		}
	}

	/**
	 * Same pattern as createDecimalFormatString without grouping, with HALF_UP set explicitly so
	 * the output matches the BigDecimal branches.
	 */
	private static DecimalFormat createDecimalFormat(int decimal) {
		StringBuilder sb = new StringBuilder("0");
		if (decimal > 0) {
			sb.append(".");
			for (int i = 0; i < decimal; i++) {
				sb.append("0");
			}
		}
		DecimalFormat df = new DecimalFormat(sb.toString());
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	/**
	 * A股代碼包含"."取出剩下的數字，並加上市場簡稱。
	 */
	public static String formatAShareAndHkCode(String str, int fixDigit) {
		if (TextUtils.isEmpty(str))
			return "";
		int index = str.indexOf(".");
		// "SH.600000" gives the localized Shanghai short name, a space and "600000". A market code
		// other than SH or SZ keeps only the leading space before the code.
		if (index >= 0) {
			String prefix = "";
			String marketCode = str.substring(0, index);
			if (marketCode.equals("SH"))
				prefix = CommonUtils.getString(StringResources.com_talrotia_sh_short);
			else if (marketCode.equals("SZ"))
				prefix = CommonUtils.getString(StringResources.com_talrotia_sz_short);

			return prefix + " " + str.substring(index + 1);
		} else {
			return formatCode(str, fixDigit);
		}
	}

	/**
	 * 提供（相對）精確的加法運算。
	 *
	 * @param v1 被加數
	 * @param v2 加數
	 * @return 兩個參數的和
	 */
	public static double add(double v1, double v2) {
		// Converting through Double.toString uses the shortest decimal form, so add(0.1, 0.2)
		// returns 0.3 rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供（相對）精確的減法運算。
	 *
	 * @param v1 被減數
	 * @param v2 減數
	 * @return 兩個參數的差
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 提供（相對）精確的乘法運算。
	 *
	 * @param v1 被乘數
	 * @param v2 乘數
	 * @return 兩個參數的積
	 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 提供（相對）精確的除法運算，當發生除不盡的情況時，精確到小數點以後10位，
	 * 以後的數字四捨五入。
	 *
	 * @param v1 被除數
	 * @param v2 除數
	 * @return 兩個參數的商
	 */
	public static double div(double v1, double v2) {
		return div(v1, v2, 10);
	}

	/**
	 * 提供（相對）精確的除法運算。當發生除不盡的情況時，由scale參數指定
	 * 精度，以後的數字四捨五入。
	 *
	 * @param v1    被除數
	 * @param v2    除數
	 * @param scale 表示表示需要精確到小數點以後幾位。
	 * @return 兩個參數的商
	 */
	public static double div(double v1, double v2, int scale) {
		// A zero divisor makes BigDecimal.divide throw ArithmeticException, which is not caught
		// here.
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 比較美、港股subfix 與 nominal
	 */
	public static boolean compareStockNominal(boolean isUS, String subfix, String nominal) {
		// US quotes check subfix > nominal, and other markets check subfix < nominal; any parse
		// failure leaves the result false.
		boolean result = false;
		try {
			if (isUS) {
				result = Double.parseDouble(subfix) > Double.parseDouble(nominal);
			} else {
				result = Double.parseDouble(subfix) < Double.parseDouble(nominal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Joins with commas and trims the final one: ["SH","SZ"] gives "SH,SZ", and an empty list
	 * gives "".
	 */
	public static String convertToString(List<String> selectedBourseList) {
		String str = "";
		for (String s : selectedBourseList) {
			str += s + ",";
		}
		if (!TextUtils.isEmpty(str)) {
			if(str.endsWith(",")) {
			  return str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	public static String formatStockNominal(Object nominal, int digit) {
		if(nominal == null)
			return "";
		String nominalString = nominal.toString();
		double n = parseDouble(nominalString);

		// Unparsable text comes back unchanged through the -1 value from parseDouble; a real
		// nominal of -1 is returned unformatted as well.
		if (n == -1)
			return nominalString;

		// A request for 3 decimals drops to 2 above 999.999, so 1234.5678 gives "1234.57" while
		// 12.3456 gives "12.346".
		if (digit == 3) {
			if (n > 999.999) {
				digit = 2;
			} else
				digit = 3;
		}
		return formatRoundNumber(nominalString, digit);
	}

	public static double getMaximumAShareSpread(String spreadStr){
		String spreadSplitStr = spreadStr;
		if(spreadSplitStr.contains("|"))
			spreadSplitStr = spreadSplitStr.replace("|", "/");
		// Double.MIN_VALUE is the smallest positive double, so zero or negative entries never
		// replace it and end in the 0.01 fallback.
		double max = Double.MIN_VALUE;

		String[] s =  spreadSplitStr.split("/");
		// Only one or two parts separated by "/" or "|" are considered: "0.01|0.05" gives 0.05,
		// and three or more parts give 0.01.
		if (s.length > 0 && s.length <= 2) {
			for (String aS : s) {
				try {
					double a = Double.parseDouble(aS);
					max = a > max ? a : max;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		if(max == Double.MIN_VALUE)
			max = 0.01d;
		return max;
	}

	public static int getMaximumSpreadDigit(String spreadStr){
		String spreadSplitStr = spreadStr;
		if(spreadSplitStr.contains("|"))
			spreadSplitStr = spreadSplitStr.replace("|", "/");
		int max = -1;
		String[] s =  spreadSplitStr.split("/");
		if (s.length > 0 && s.length <= 2) {
			for (String aS : s) {
				try {
					// Digits are counted on the Double.toString form, so "0.0025" counts 4
					// decimals and "0.01" counts 2; the larger count wins.
					aS = String.valueOf(Double.parseDouble(aS));
					if (aS.contains(".")) {
						String[] ss = aS.split("\\.");
						if(ss.length == 2) {
							max = ss[1] == null ? max : max > ss[1].length() ? max : ss[1].length();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// The result is never below 3 decimals.
		if(max < 3)
			max = 3;
		return max;
	}

	public static String format2KBMIncludeLan(Number number, int digit, boolean... showPositivePlus) {
		// The English language setting picks formatToKBM; any other setting formats with Chinese
		// units directly.
		if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
			return formatToKBM(number, digit, showPositivePlus);
		} else {
			return formatToChineseUnit(number, digit, showPositivePlus);
		}
	}
}
