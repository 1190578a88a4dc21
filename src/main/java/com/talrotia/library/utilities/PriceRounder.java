/*
 * Rounds a price to two decimals with a US-format "0.00" pattern, except that results formatting
 * as "0.00" or "1.00" become 0.01 or 0.99. So 0.004 gives 0.01 and 0.996 gives 0.99.
 */
package com.talrotia.library.utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceRounder {

	static DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	public static double format(double input) {
		if (input == 0) {
			return 0;
		} else if (input == 1) {
			return 1;
		} else {
			String result = decimalFormat.format(input);

			if (result.equals("0.00")) {
				return 0.01;
			} else if (result.equals("1.00")) {
				return 0.99;
			}

			return Double.parseDouble(result);
		}

	}
}
