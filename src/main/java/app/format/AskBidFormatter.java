/*
 * Splits an "ask|bid" string into a BidAskPrice through one lazily created shared instance; list
 * input gives null.
 */
package app.format;

import app.futures.data.BidAskPrice;
import java.util.List;

public class AskBidFormatter extends BaseFormatter{
	public static AskBidFormatter instance;

	public static AskBidFormatter getInstance() {
		if (instance == null) {
			instance = new AskBidFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		BidAskPrice result = new BidAskPrice();
		// Only the first pipe splits, so "5|6|7" gives ask "5" and bid "6|7". With no pipe, the
		// BidAskPrice comes back unset.
		int index = value.indexOf("|");
		if(index!=-1){
			String ask = value.substring(0,index);
			String bid = value.substring(index+1,value.length());
			result.setAsk(ask);
			result.setBid(bid);
		}
		return result;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}
}
