/*
 * Parses a "put|call" turnover pair into a CallPutTurnover holding both turnovers, their sum and
 * each side's share of that sum. Input that does not have exactly two fields, or whose first field
 * is empty or a single space, yields a CallPutTurnover with nothing set.
 */
package app.format;

import com.talrotia.library.utilities.PriceRounder;

import java.util.List;

import app.futures.data.CallPutTurnover;
public class CallPutRatioFormatter extends BaseFormatter {
	public static CallPutRatioFormatter instance;
	
	public static CallPutRatioFormatter getInstance() {
		if (instance == null) {
			instance = new CallPutRatioFormatter();
		}
		return instance;
	}
	
	@Override
	public Object formatList(List<String> source) {
		return null;
	}
	
	@Override
	public Object formatString(final String value) {
		String[] values=(value).split("\\|");
		CallPutTurnover callPutTurnover=new CallPutTurnover();
		// The first field is the put turnover and the second is the call turnover. For example,
		// "abc|5" passes this check, but neither value parses, so the method returns the empty
		// object below.
		if(values.length!=2 || values[0].equals("")|| values[0].equals(" "))return callPutTurnover;
		Long putTurnover=null;
		Long callTurnover=null;
		try {
			callTurnover = Long.parseLong(values[1]);
			putTurnover = Long.parseLong(values[0]);
		} catch (NumberFormatException e) {
			// Decimal text such as "1200.75|800.5" makes parseLong throw, so the integer part
			// before the dot is used instead, giving put 1200 and call 800.
			if(values[0].contains(".")||values[1].contains(".")){
				callTurnover = Long.parseLong(values[1].split("\\.")[0]);
				putTurnover = Long.parseLong(values[0].split("\\.")[0]);
			}
		}
		if(callTurnover==null || putTurnover==null)return callPutTurnover;
		long total=callTurnover+putTurnover;
		callPutTurnover.setCallTurnover(callTurnover);
		callPutTurnover.setPutTurnover(putTurnover);
		callPutTurnover.setAllTurnover(total);
		double callShare=0;
		double putShare=0;
		// Put 100 and call 300 give a total of 400, so the call share is 0.75 and the put share is
		// 0.25. A zero total leaves both shares at 0 instead of dividing by zero.
		if(total!=0){
			callShare= callTurnover/(double)total; 
			putShare=putTurnover/(double)total;
		}
		double callPercent=PriceRounder.format(callShare);
		double putPercent=PriceRounder.format(putShare);
		callPutTurnover.setCallPercent(callPercent);
		callPutTurnover.setPutPercent(putPercent);
		return callPutTurnover;
	}
	
}
