/*
 * Turns order counts and share counts into short display strings with unit suffixes, rounding up
 * when the first dropped digit is 5 or more. The String overloads accept only an optional minus
 * sign followed by digits, parse to long and delegate to the long overloads. Blank, non-numeric or
 * out-of-range text gives "", and so do zero and negatives.
 */
package com.talrotia.library.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberDisplayFormatter {
	public static String getNumberOfOrderDisplay(String value) {
		// A null value throws NullPointerException at trim(); surrounding spaces make isNumeric
		// fail, so " 12" yields "".
		if (!"".equals(value.trim()) && isNumeric(value))
			try {
				long orders = Long.parseLong(value);
				return getNumberOfOrderDisplay(orders);
			} catch (NumberFormatException ex) {
				return "";
			}
		else
			return "";
	}

	public static String getNumberOfShareDisplay(String value) {
		if (!"".equals(value.trim()) && isNumeric(value))
			try {
				long orders = Long.parseLong(value);
				return getNumberOfShareDisplay(orders);
			} catch (NumberFormatException ex) {
				return "";
			}
		else
			return "";
	}

	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[-]?[0-9]+");
		Matcher isNum = pattern.matcher(str);

		if (isNum.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Up to 999 is padded to width 3 ("  5"); 1250 has remainder 50, above 49, giving "13H"; 56789
	 * has remainder 789, giving "57K"; anything above 99499 gives ">9K".
	 */
	public static String getNumberOfOrderDisplay(long orders) {
		if (orders > 0) {
			if (orders <= 999) {
				return String.format("%3d", orders);
			} else if (orders <= 9949) {
				if (orders % 100 > 49) {
					return String.format("%2dH", orders / 100 + 1);
				} else {
					return String.format("%2dH", orders / 100);
				}

			} else if (orders <= 99499) {
				if (orders % 1000 > 499) {
					return String.format("%2dK", orders / 1000 + 1);
				} else {
					return String.format("%2dK", orders / 1000);
				}
			} else {
				return ">9K";
			}

		} else {
			return "";
		}
	}

	/**
	 * Tiers run from whole B, to one-decimal B, whole M, one-decimal M, whole K, then the raw
	 * number. For 1250000, shareInHM is 12 and the next digit 125 - 120 = 5 rounds it to 13,
	 * giving "1.3M".
	 */
	public static String getNumberOfShareDisplay(long shares) {
		long shareInK = shares;

		if (shareInK > 9949999999d) {
			// use "B" 
			long shareInG = (long) (shareInK / 1000000000);
			String display="";
			if ((long) (shareInK / 100000000) - 10 * shareInG >= 5) {
				display = String.format("%1dB", shareInG + 1);
				return display;
			} else {
				display = String.format("%1dB", shareInG);
				return display;
			}
		} else if (shareInK > 999499999) {
			// use "." and "B"
			long shareInHG = (long) (shareInK / 100000000);
			if ((long) (shareInK / 10000000) - shareInHG * 10 >= 5) {
				shareInHG = shareInHG + 1;
			}
			long leftPart = shareInHG / 10;
			long dec = shareInHG % 10;
			return String.format("%1d.%01dB", leftPart, dec);
		} else if (shareInK > 9949999) {

			long shareInM = (long) (shareInK / 1000000);
			String display="";
			if ((long) (shareInK / 100000) - 10 * shareInM >= 5) {
				display = String.format("%3dM", shareInM + 1);
				return display;
			} else {
				display = String.format("%3dM", shareInM);
				return display;
			}
		} else if (shareInK > 999499) {
			long shareInHM = (long) (shareInK / 100000);
			if ((long) (shareInK / 10000) - shareInHM * 10 >= 5) {
				shareInHM = shareInHM + 1;
			}
			long leftPart = shareInHM / 10;
			long dec = shareInHM % 10;
			return String.format("%1d.%01dM", leftPart, dec);
		} else if (shareInK > 9999) {
			long shareInK2 = (long) (shareInK / 1000);
			String display="";
			if ((long) (shareInK / 100) - 10 * shareInK2 >= 5) {
				display = String.format("%1dK", shareInK2 + 1);
				return display;
			} else {
				display = String.format("%1dK", shareInK2);
				return display;
			}
		} else if (shareInK > 0) {
			String display = "";
			// Values reaching here are 1 to 9999, which fit in a short, so the cast keeps the
			// number.
			display = String.format("%1d", (short) shareInK);
			return display;
		} else {
			return "";
		}
	}
}
