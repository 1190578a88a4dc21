/*
 * Buy and sell actions from the share bar of a StockQuoteFragment open an order window with the
 * current nominal price and stock code. Sharing first scrolls the page to the top.
 */
package app.quote3;

import com.talrotia.library.android.util.StringUtil;

import app.quote.widget.ShareHost;

public class TradeActionListener extends ShareHost.ShareCallback {

	private final StockQuoteFragment owner;

	public TradeActionListener(StockQuoteFragment owner, ShareHost share) {
		// ShareCallback is an inner class of ShareHost, so it must be bound to an enclosing host
		// instance before the fields are set.
		share.super();
		this.owner = owner;
	}

	@Override
	public void onTrade(boolean isBuy) {
		// The price passed is the nominal price parsed to a double.
		QuoteFormatter.openNewOrderWindow(isBuy ? "B" : "S",StringUtil.parseDouble(StockQuoteFragment.getQuoteInfo(owner).getNominal()),StockQuoteFragment.getStockCode(owner));
	}

	@Override
	public void onShare() {
		// The scroll is reset to the top before the base share logic runs.
		StockQuoteFragment.getScrollView(owner).scrollTo(0,0);
		super.onShare();
	}
}
