package trade.ticket;

import com.talrotia.library.android.util.StringUtil;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import app.bottombar.QuoteBottomBar;

public class IpoTradeListener extends QuoteBottomBar.ActionHandler {
    private final PreIpoOrderFragment fragment;

    public IpoTradeListener(PreIpoOrderFragment fragment, QuoteBottomBar host) {
        // ActionHandler is an inner class of QuoteBottomBar, so it needs the host instance to be
        // constructed.
        host.super();
        this.fragment = fragment;
    }



    @Override
    public void onTrade(boolean isBuy) {
        // The nominal text is parsed to a double for the quantity. The stock number is passed as a
        // string.
        TradeUtil.openNewOrderWindow(isBuy ? "B" : "S", StringUtil.parseDouble(fragment.nominalView.getText()), "" + fragment.stockCodeNum);
    }


}
