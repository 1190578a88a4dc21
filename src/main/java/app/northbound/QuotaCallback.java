/*
 * Receives the quota reply that NorthboundFragment.sendRequest asks for when connect-quota mode is
 * off, and writes the text onto the fragment's title1View through its handler. Time and error
 * replies are ignored.
 */
package app.northbound;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

public class QuotaCallback implements RefreshContentLibFragment.RefreshCallback {
    public final NorthboundFragment fragment;

    public QuotaCallback(final NorthboundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        if (queue.size() > 0) {
            for (QuoteStruct quoteStruct : queue.getQueue()) {
                String code = quoteStruct.getCode();
                Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
                // Unlike _refresh, this does not check for key "37", so a matching code without it
                // shows "--" from formatQuota.
                if (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")) {
                    String quotaStr = fragment.formatQuota(fieldValueMap);
                    fragment.mHandler.post(() -> fragment.title1View.setText(quotaStr));
                }
            }
        }
    }

    @Override
    public void handleTime(String[] time) {
    }

    @Override
    public void errorResponse() {

    }
}
