/*
 * Parses a value to a Double and also accepts a percent form. For example, "12.5%" yields 12.5
 * once the sign is removed, not 0.125.
 */
package app.format;

import java.util.List;

public class NumericFormatter extends BaseFormatter {
	public static NumericFormatter instance;

	public static NumericFormatter getInstance() {
		if (instance == null) {
			instance = new NumericFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		double result;
		if (value != null) {
			if (value.contains("%")) {
				result = Double.parseDouble(value.replace("%", ""));
			} else {
				result = Double.parseDouble(value);
			}
		} else {
			result = Double.parseDouble(value);
		}
		return result;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}
}
