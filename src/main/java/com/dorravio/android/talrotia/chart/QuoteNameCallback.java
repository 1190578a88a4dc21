/*
 * Shows the quote name in the fragment's name view. For each quote holding field key "4", it posts
 * a text update to the UI handler. Error and time callbacks do nothing.
 */
package com.dorravio.android.talrotia.chart;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

class QuoteNameCallback implements RefreshContentLibFragment.RefreshCallback {

    final ChartFragment fragment;

   QuoteNameCallback(ChartFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handle response string.
     *
     * @param data response data.
     */
    @Override
    public void handleQuoteData(QuoteQueue data) {
        if (data != null) {
            for (QuoteStruct quote : data.getQueue()) {
                Map map = quote.getFieldValueMap();
                if (map.containsKey("4")) {
                    String name = (String) map.get("4");
                    // With several quotes carrying a name, each one posts an update, and the last
                    // one posted is shown.
                    this.fragment.uiHandler.post(() -> this.fragment.binding.tvName.setText(name));
                }
            }
        }
    }

    @Override
    public void errorResponse() {
    }

    @Override
    public void handleTime(String[] arg0) {
    }
}
