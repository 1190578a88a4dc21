/*
 * Singleton formatter whose formatString returns its input string unchanged and whose formatList
 * returns null.
 */
package app.format;

import java.util.List;

public class PassThroughFormatter extends BaseFormatter {
	public static PassThroughFormatter instance;
	public static PassThroughFormatter getInstance() {
		if (instance == null) {
			instance = new PassThroughFormatter();
		}
		return instance;
	}
	@Override
	public Object formatList(List<String> source) {
		return null;
	}

	@Override
	public Object formatString(final String source) {
		return source;
	}

}
