/*
 * Receives quote batches from the refresh callback and keeps only the four index codes listed
 * below. For each match, it formats the quote's field map through the owning NorthboundFragment
 * and posts the text to that fragment's title view on its handler. Time and error callbacks do
 * nothing.
 */
package app.northbound;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

/* package */
class NorthboundQuoteListener implements RefreshContentLibFragment.RefreshCallback {

    final NorthboundFragment fragment;

    NorthboundQuoteListener(NorthboundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(final QuoteQueue queue) {
        if (queue.size() > 0) {

            for (QuoteStruct quote : queue.getQueue()) {
                final String code = quote.getCode();
                final Map<String, Object> retMap = quote.getFieldValueMap();
                // The code should be HSIS.SDQ for SH, GLOBAL.HDQ or GLOBAL.KDQ for HK and HSIS.ZDQ for SZ
                if (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")) {
                    String result = fragment.formatQuota(retMap);
                    // Formatting runs on the callback's thread, and only setText goes through the
                    // handler; if one queue holds several matching quotes, the last posted text
                    // stays shown.
                    fragment.mHandler.post(() -> fragment.title1View.setText(result));
                }
            }
        }
    }

    @Override
    public void handleTime(final String[] s) {

    }

    @Override
    public void errorResponse() {

    }
}
