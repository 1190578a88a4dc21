/*
 * Receives the pre-market quote reply requested by QuoteListener. On the main thread it merges the
 * matching stock's fields into the same map that listener filled, then redraws the ticket's quote
 * fields with the current market status. Time replies update the ticket's status time and ping its
 * handler.
 */
package app.trade.order;

import android.text.TextUtils;

import async.Threads;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

class PreMarketQuoteListener implements RefreshContentLibFragment.RefreshCallback {
    final QuoteListener quoteListener;
    final HashMap map;

    PreMarketQuoteListener(QuoteListener quoteListener, HashMap map) {
        this.quoteListener = quoteListener;
        this.map = map;
    }

    public void errorResponse() {
    }

    public void handleQuoteData(QuoteQueue data) {
        for (QuoteStruct struct : data.getQueue()) {
            String id = struct.getCode();
            // Stops at the first entry without a code; later entries in the queue are not read.
            if (TextUtils.isEmpty(id)) {
                break;
            }
            Map<String, Object> fieldMap = struct.getFieldValueMap();
            if (id.equals(quoteListener.ticket.stockCode)) {
                if (map != null) {
                    // Posted to the main thread because the ticket's views are updated; a null map
                    // skips the update entirely.
                    Threads.onMainThread().execute(() -> {
                        quoteListener.ticket.setReturnData(fieldMap, map);
                        USOrderTicket.updateQuoteFieldsFrom(quoteListener.ticket, map,
                                USOrderTicket.getMarketStatus(quoteListener.ticket));
                    });
                }
            }
        }
    }

    public void handleTime(String[] rqs) {
        // Any failure, such as an array with fewer than two items, is swallowed, and then no
        // handler message is sent.
        try {
            USOrderTicket.setStatusTime(quoteListener.ticket, rqs[1]);
            quoteListener.ticket.mHandler.sendEmptyMessage(0x67);
        } catch (Exception e) {
        }
    }
}
