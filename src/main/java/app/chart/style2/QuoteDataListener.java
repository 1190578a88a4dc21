/*
 * Takes quote pushes from the library's refresh callback and hands on only the structs whose code
 * equals the owning panel's current code. Each match is posted to the main thread as a
 * handleUsQuote call with that struct's field map. Error and time callbacks do nothing.
 */
package app.chart.style2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

/**
 * Forwards quote responses for the panel's current code to the panel on the main thread.
 */
class QuoteDataListener implements RefreshContentLibFragment.RefreshCallback {

    private final QuotePanelView owner;

    QuoteDataListener(QuotePanelView owner) {
        this.owner = owner;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        for (QuoteStruct struct : queue.getQueue()) {
            String quoteCode = struct.getCode();
            // An empty code ends the whole loop, so no later entry in the same queue is examined.
            if (TextUtils.isEmpty(quoteCode)) break;
            Map<String, Object> newData = struct.getFieldValueMap();
            if (quoteCode.equals(owner.code)) {
                new Handler(Looper.getMainLooper()).post(() ->
                        owner.handleUsQuote(quoteCode, newData));
            }
        }
    }

    @Override
    public void errorResponse() { }

    @Override
    public void handleTime(String[] dateTime) { }
}
