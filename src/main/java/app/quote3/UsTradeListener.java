/*
 * Buy or sell from the share bar opens a US order window with "B" or "S", a price of 0 and the
 * owner's US code.
 */
package app.quote3;

import app.quote.widget.ShareHost;

public class UsTradeListener extends ShareHost.ShareCallback {

	private final UsQuoteFragment owner;
	public UsTradeListener(UsQuoteFragment owner,ShareHost share) {
		share.super();
		this.owner = owner;
	}

	@Override
	public void onTrade(boolean isBuy) {
		UsQuoteFragment.openNewOrderWindow(isBuy?"B":"S",0,UsQuoteFragment.getUsCode(owner));
	}

}
