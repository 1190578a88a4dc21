/*
 * Receives refresh callbacks for one stock's detail data on behalf of a QuoteTradeFragment and
 * shares a caller-supplied HashMap with that fragment's detail panel. handleTime rewrites the
 * fragment's time text and signals its handler. handleQuoteData passes field maps for the
 * fragment's current stock code to the detail panel on the main thread. Error responses are
 * ignored.
 */
package app.quote2;

import android.text.TextUtils;

import async.Threads;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

class QuoteDataCallback implements RefreshContentLibFragment.RefreshCallback {
    final QuoteTradeFragment quoteTrade;
    final HashMap map;

    QuoteDataCallback(QuoteTradeFragment fragment, HashMap map) {
        quoteTrade = fragment;
        this.map = map;
    }

    @Override
    public void errorResponse() {

    }

    @Override
    public void handleTime(String[] data) {
        // Any exception stops the remaining steps, so message 103 is not sent. If the failure
        // comes after the raw data[1] was stored, that raw text stays.
        try {
            QuoteTradeFragment.setTimeText(quoteTrade, data[1]);
            // Keeps the third space-separated token as a suffix, so "a b c" gives "c". With two or
            // fewer tokens the suffix is empty and the result ends in a single space.
            String timeSuffix = QuoteTradeFragment.getTimeText(quoteTrade).split(" ").length > 2 ? QuoteTradeFragment.getTimeText(quoteTrade).split(" ")[2] : "";
            QuoteTradeFragment.setTimeText(quoteTrade, QuoteUtils.formatTime4(QuoteTradeFragment.getTimeText(quoteTrade)) + " " + timeSuffix);
            quoteTrade.mHandler.sendEmptyMessage(103);
        } catch (Exception e) {

        }
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        for (QuoteStruct qs : queue.getQueue()) {
            String code = qs.getCode();
            if (TextUtils.isEmpty(code)) {
                // The first struct with an empty code ends the loop, so no struct after it in the
                // queue is examined.
                break;
            }
            Map<String, Object> fieldValueMap = qs.getFieldValueMap();

            if (code.equals(QuoteTradeFragment.getStockCode(quoteTrade))) {
                if (null != quoteTrade.detailPanel && null != map) {
                    // `map` is filled and read on the main thread, and `setValueUS` reads the US
                    // mode when it runs.
                    Threads.onMainThread().execute(()->{
                        quoteTrade.detailPanel.setReturnData(fieldValueMap, map);
                        quoteTrade.detailPanel.setValueUS(map, QuoteTradeFragment.getUsValueMode(quoteTrade));
                    });
                }
            }
        }
    }
}
