package trade.ticket;

import com.talrotia.library.android.util.StringUtil;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import app.quote.widget.ShareHost;

public class IpoTradeListener extends ShareHost.ShareCallback {
    private final PreIpoOrderFragment fragment;

    public IpoTradeListener(PreIpoOrderFragment fragment, ShareHost host) {
        // ShareCallback is an inner class of ShareHost, so it needs the host instance to be
        // constructed.
        host.super();
        this.fragment = fragment;
    }



    @Override
    public void onTrade(boolean isBuy) {
        // The nominal text is parsed to a double for the quantity. The stock number is passed as a
        // string.
        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(PreIpoOrderFragment.getNominalView(fragment).getText()), "" + PreIpoOrderFragment.getStockCodeNum(fragment));
    }


}
