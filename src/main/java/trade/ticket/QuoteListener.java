/*
 * Handles quote pushes for the US order ticket. The entry coded "US" carries the market status in
 * field "302": it updates UsMarketStatusHelper, posts message 103, and in overnight/pre-market or
 * post-market starts an extended-hours request. That request's listener shares this pass's map.
 * Entries for codes the ticket tracks update its stock info, add their values to the map and,
 * while the chart is shown, pass field "49" to the close chart. A non-empty map is posted as
 * message 5555.
 */
package trade.ticket;

import android.os.Message;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

import app.market.UsMarketStatusHelper;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import app.quote.DataRequests;

public class QuoteListener implements RefreshContentLibFragment.RefreshCallback {
    public final UsTradeTicketFragment fragment;

    public QuoteListener(UsTradeTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        // An empty queue does nothing, not even a market-status update.
        if (queue.size() > 0) {
            HashMap<String, Object> map = new HashMap<>();
            for (QuoteStruct quoteStruct : queue.getQueue()) {
                if ("US".equals(quoteStruct.getCode())) {
                    if (quoteStruct.getFieldValueMap().containsKey("302")) {
                        UsMarketStatusHelper.setUsMarketStatus(QuoteUtils.getStringFromMap(quoteStruct.getFieldValueMap(), "302"));
                        fragment.mHandler.sendEmptyMessage(103);
                        if (UsMarketStatusHelper.isOvernightOrPreMarket() || UsMarketStatusHelper.isPostMarket()) {
                            // extended hours: request overnight/pre-market or post-market quotes
                            UsExtendedQuoteListener a1 = new UsExtendedQuoteListener(this, map);
                            if (UsMarketStatusHelper.isOvernightOrPreMarket()) {
                                DataRequests.requestQuoteUsStockPreMarket(a1, fragment.stockCode);

                            } else if (UsMarketStatusHelper.isPostMarket()) {
                                DataRequests.requestQuoteUsStockPostMarket(a1,  fragment.stockCode);

                            }
                        }
                    }
                    // The status entry is never handled as a stock, even if "US" is in
                    // fragment.codes.
                    continue;
                }
                if (fragment.codes.contains(quoteStruct.getCode())) {
                    fragment.updateStockInfo(quoteStruct.getCode(), quoteStruct.getFieldValueMap());
                    fragment.setReturnData(quoteStruct.getFieldValueMap(), map);
                    if (fragment.dralaNixFragment != null && UsTradeTicketFragment.isChartShown(fragment)) {
                        if (quoteStruct.getFieldValueMap().containsKey("49")) {
                            fragment.dralaNixFragment.handleClose(quoteStruct.getCode(), quoteStruct.getFieldValueMap());//update close chart
                        }
                    }
                }
            }

            // Posted only when at least one tracked stock added values to the map.
            if (!map.isEmpty()) {
                Message msg = Message.obtain();
                msg.what = 5555;
                msg.obj = map;
                fragment.mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleTime(String[] strings) {
        // Expects at least two elements and keeps the second.
        fragment.quoteTime = strings[1];
    }

    @Override
    public void errorResponse() {

    }
}
