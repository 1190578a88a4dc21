/*
 * Parses a value to a Long, falling back to the digits before the first '.' for decimals.
 */
package app.format;

import java.util.List;

public class LongFormatter extends BaseFormatter {
	public static LongFormatter instance;

	public static LongFormatter getInstance() {
		if (instance == null) {
			instance = new LongFormatter();
		}

		return instance;
	}

	@Override
	public Object formatString(String value) {
		
		if (value.trim().equals("")) {
			return null;
		}else{
			try{
				return Long.parseLong(value);
			
			}catch(NumberFormatException e){
				// For "12.7" the fallback yields 12; if the integer part also fails to parse, -1
				// is returned.
				int index=value.indexOf(".");
				String temp = value.substring(0, index);
				Long l_temp = -1l;
				try{
					l_temp = Long.parseLong(temp);
				}catch(NumberFormatException ex){
					
				}
				return l_temp;
			}
				
				
		}
	}

	@Override
	public Object formatList(List value) {
		return null;
	}
}
