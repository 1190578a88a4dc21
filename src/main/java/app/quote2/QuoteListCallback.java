/*
 * Receives list-level refresh callbacks for a QuoteTradeFragment. Time strings are reformatted
 * into the fragment's time text. Each quote struct is passed to the fragment to fill a shared map,
 * and the map is posted back to the fragment's handler only if it is non-empty.
 */
package app.quote2;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

class QuoteListCallback implements RefreshContentLibFragment.RefreshCallback {

    final QuoteTradeFragment quoteTrade;
    QuoteListCallback(QuoteTradeFragment fragment) {
        quoteTrade = fragment;
    }

    @Override
    public void errorResponse() {
    }

    @Override
    public void handleTime(String[] data) {
        if (data != null && data.length > 1) {
            QuoteTradeFragment.setTimeText(quoteTrade, data[1]);
            if (QuoteTradeFragment.getTimeText(quoteTrade) != null) {
                // The stored text is replaced only when it has more than two space-separated
                // tokens; otherwise the raw data[1] stays as set.
                String[] timeOptions = QuoteTradeFragment.getTimeText(quoteTrade).split(" ");
                if (timeOptions.length > 2)
                    QuoteTradeFragment.setTimeText(quoteTrade, QuoteUtils.formatTime4(data[1]) + " " + timeOptions[2]);
            }
        }
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        if (queue.size() > 0) {
            // A fresh map per batch collects what handleQuoteStruct adds. If no struct adds an
            // entry, nothing is posted.
            HashMap callbackMap = new HashMap<>();
            for (QuoteStruct qs : queue.getQueue()) {
                quoteTrade.handleQuoteStruct(qs, callbackMap);
            }
            if (callbackMap.size() > 0) {
                quoteTrade.mHandler.post(() -> {
                    quoteTrade.handleCallback(callbackMap);
                });
            }
        }
    }
}
