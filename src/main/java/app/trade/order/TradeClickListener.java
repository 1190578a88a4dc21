package app.trade.order;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.android.util.StringUtil;

import app.bottombar.QuoteBottomBar;

class TradeClickListener extends QuoteBottomBar.ActionHandler {
    private final PreIpoOrderFragment owner;
    TradeClickListener(final PreIpoOrderFragment paramSmartBetaHomeFragment, final QuoteBottomBar quoteBotomBar) {
        // ActionHandler is an inner class of QuoteBottomBar, so the super constructor needs the
        // bar as its enclosing instance.
        quoteBotomBar.super();
        owner = paramSmartBetaHomeFragment;
    }
    @Override
    public void onTrade(boolean mIsBuy) {
        // The side is "B" for buy and "S" for sell. The price is parsed from the owner's nominal field.
        TradeUtil.openNewOrderWindow(mIsBuy ? "B" : "S",StringUtil.parseDouble(PreIpoOrderFragment.getNominalText(owner).getText()),PreIpoOrderFragment.getStockCode(owner)+"");

    }
}
