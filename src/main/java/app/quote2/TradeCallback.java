/*
 * A bottom-bar action handler that opens a new order window for the trade fragment's stock, using
 * side "B" or "S" and price 0.0.
 */
package app.quote2;

import app.bottombar.QuoteBottomBar;

class TradeCallback extends QuoteBottomBar.ActionHandler {
    final QuoteTradeFragment quoteTrade;
    TradeCallback(QuoteTradeFragment fragment, QuoteBottomBar bar) {
        // ActionHandler is an inner class, so its constructor is called with `bar` as the
        // enclosing instance.
        bar.super();
        quoteTrade = fragment;
    }

    @Override
    public void onTrade(boolean buy) {
        QuoteTradeFragment.openNewOrderWindow(buy?"B":"S", 0.0, QuoteTradeFragment.getStockCode(quoteTrade));
    }
}
