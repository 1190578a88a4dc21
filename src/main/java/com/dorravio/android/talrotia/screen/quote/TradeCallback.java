/*
 * Bottom-bar actions for a quote page. Share first scrolls the page's scroll view to the top, and
 * trade opens a buy order window using the current code and its nominal price parsed to a double.
 */
package com.dorravio.android.talrotia.screen.quote;

import com.talrotia.library.android.util.StringUtil;

import app.bottombar.QuoteBottomBar;

class TradeCallback extends QuoteBottomBar.ActionHandler {
	
	final QuoteFragment fragment;

	TradeCallback(QuoteFragment fragment, QuoteBottomBar owner) {
		owner.super();
		this.fragment = fragment;
	}

	@Override
	public void onShare() {
		QuoteFragment.getScrollView(fragment).scrollTo(0, 0);
		super.onShare();
	}
	
	@Override
	public void onTrade(boolean clicked) {
		QuoteUtils.openNewOrderWindow("B",StringUtil.parseDouble(QuoteFragment.getQuoteStruct(fragment).getNominal()), QuoteFragment.getCurrentCode(fragment));
	}

}
