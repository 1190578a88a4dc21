/*
 * Handles the quote reply for a USOrderTicket. A "US" entry carries the market status, and entries
 * for the ticket's codes update its stock info and are merged into one map. When anything was
 * merged, the map goes to the ticket's handler in a single message. In pre-market status a second
 * request is made, and its listener later merges into that same map.
 */
package app.trade.order;

import android.os.Message;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

class QuoteListener implements RefreshContentLibFragment.RefreshCallback {
    final USOrderTicket ticket;

    QuoteListener(final USOrderTicket ticket) {
        this.ticket = ticket;
    }

    public void errorResponse() {
    }

    public void handleQuoteData(QuoteQueue quoteQueue) {
        int queueSize = quoteQueue.size();
        if (queueSize > 0) {
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            for (QuoteStruct struct : quoteQueue.getQueue()) {
                String id = struct.getCode();
                Map<String, Object> fieldMap = struct.getFieldValueMap();

                if ("US".equals(id)) {
                    // Field key "302" of the "US" entry is stored as the market status, and the
                    // handler is pinged right away, before the stock entries are handled.
                    if (fieldMap.containsKey("302")) {
                        USOrderTicket.setMarketStatus(ticket, QuoteUtils.getStringFromMap(fieldMap, "302"));
                        ticket.mHandler.sendEmptyMessage(0x67);
                        // The callback is built for both pre- and post-market status, but the
                        // request is sent only in pre-market status. It shares hashMap, so its
                        // later fields land in the map that may already have been sent.
                        if (QuoteUtils.isUsPrePostStatus(USOrderTicket.getMarketStatus(ticket))) {
                            PreMarketQuoteListener callback = new PreMarketQuoteListener(this, hashMap);
                            if (QuoteUtils.isUSPreStatus(USOrderTicket.getMarketStatus(ticket))) {
                                DataRequests.requestQuoteUsStockPreMarket(callback, ticket.stockCode);
                            }
                        }
                    }
                }

                // Codes outside ticket.codes are skipped here.
                if (ticket.codes.contains(id)) {
                    ticket.updateStockInfo(id, fieldMap);
                    ticket.setReturnData(fieldMap, hashMap);
                    // The chart receives an entry only while it is shown and only when the entry
                    // carries field key "49".
                    if (ticket.dralaNixFragment != null && USOrderTicket.isChartShown(ticket)) {
                        if (fieldMap.containsKey("49")) {
                            ticket.dralaNixFragment.handleClose(id, fieldMap);
                        }
                    }
                }
            }
            // Nothing is sent when no entry matched, so the handler never gets an empty map.
            if (hashMap.size() > 0) {
                Message msg;
                msg = Message.obtain();
                msg.what = 0x15b3;
                msg.obj = hashMap;
                ticket.mHandler.sendMessage(msg);
            }
        }
    }

    public void handleTime(String[] data) {
        // Uses the second element of data as the status time and, unlike the pre-market listener,
        // does not ping the handler.
        USOrderTicket.setStatusTime(ticket, data[1]);
    }
}
