/*
 * Parses a "bear|bull" turnover pair into a BullBearTurnover holding both turnovers, their total
 * and each side's share of that total. Null or blank input returns null. A value without exactly
 * two fields, or with an empty or single-space first field, returns a BullBearTurnover with
 * nothing set.
 */
package app.format;

import com.talrotia.library.utilities.PriceRounder;

import java.util.List;

import app.futures.data.BullBearTurnover;
public class TurnoverRatioFormatter extends BaseFormatter {
	public static TurnoverRatioFormatter instance;
	public String value ;
	public static TurnoverRatioFormatter getInstance() {
		if (instance == null) {
			instance = new TurnoverRatioFormatter();
		}
		return instance;
	}
	
	@Override
	public Object formatList(List<String> source) {
		return null;
	}
	
	@Override
	public Object formatString(final String value) {
		this.value=this.value;
		if(value==null)
			return null;
		else if(value.trim().equals(""))
			return null;
		String[] values=(value).split("\\|");
		BullBearTurnover turnoverRatio=new BullBearTurnover();
		// For example, "|500" has an empty first field and "100" has only one field, so both
		// return the empty object.
		if(values.length!=2 || values[0].equals("")|| values[0].equals(" "))return turnoverRatio;
		Long bullTurnover=null;
		Long bearTurnover=null;
		try {
			// The second field is the bull turnover and the first is the bear turnover, the
			// reverse of how the variables are declared.
			bullTurnover = Long.parseLong(values[1]);
			bearTurnover = Long.parseLong(values[0]);
		} catch (NumberFormatException e) {
			// Decimals are truncated at the dot, so "100.9|300.2" gives bear 100 and bull 300.
			// Non-numeric text without a dot leaves both null, which produces the empty object
			// below.
			if(values[0].contains(".")||values[1].contains(".")){
				bullTurnover = Long.parseLong(values[1].split("\\.")[0]);
				bearTurnover = Long.parseLong(values[0].split("\\.")[0]);
			}
		}
		if(bullTurnover==null || bearTurnover==null)return turnoverRatio;
		long total= bullTurnover+bearTurnover;
		turnoverRatio.setBullTurnover(bullTurnover);
		turnoverRatio.setBearTurnover(bearTurnover);
		turnoverRatio.setAllTurnover(total);
		double bullShare=0;
		double bearShare=0;
		// A zero total leaves both shares at 0. Shares are fractions of the total: bull 300, bear
		// 100 -> 0.75 and 0.25 before PriceRounder.format.
		if(total!=0){
			bullShare= bullTurnover/(double)total; 
			bearShare=bearTurnover/(double)total;
		}
		double bullPercent=PriceRounder.format(bullShare);
		double bearPercent=PriceRounder.format(bearShare);
		turnoverRatio.setBullPercent(bullPercent);
		turnoverRatio.setBearPercent(bearPercent);
		return turnoverRatio;
	}
	
}
