/*
 * Bridges streaming refresh callbacks to a QuotePanel. Each quote struct whose code matches the
 * panel's current code is handed to the panel's US field handler on the main thread. Time and
 * error callbacks are ignored.
 */
package app.chart3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

class QuoteDataListener implements RefreshContentLibFragment.RefreshCallback {

    QuoteDataListener(final QuotePanel quotePanel) { this.panel = quotePanel; }

    final QuotePanel panel;

    @Override
    public void handleTime(String[] timeArray) {
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        for (QuoteStruct struct : queue.getQueue()) {
            String code = struct.getCode();
            // An empty code ends the loop, so any structs after it in the same queue are not
            // delivered.
            if (TextUtils.isEmpty(code)) {
                break;
            }
            Map fields = struct.getFieldValueMap();
            if (code.equals(QuotePanel.getCode(panel))) {
                new Handler(Looper.getMainLooper()).post(() -> QuotePanel.dispatchUsQuote(panel, code, fields));
            }
        }
    }

    @Override
    public void errorResponse() {
    }
}
