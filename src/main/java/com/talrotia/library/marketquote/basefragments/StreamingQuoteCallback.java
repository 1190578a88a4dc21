/*
 * Receives streamed quote queues for a BaseQuoteFragment, passes each struct of a non-empty queue
 * to handleQuoteStruct with one shared map, and posts handleUI on the fragment's handler only when
 * that map gained entries; time and error callbacks do nothing.
 */
package com.talrotia.library.marketquote.basefragments;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

public class StreamingQuoteCallback implements RefreshContentLibFragment.RefreshCallback {
    private final BaseQuoteFragment fragment;

    public StreamingQuoteCallback(BaseQuoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleTime(String[] strings) {
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        if (queue.size() > 0) {
            HashMap<String, Object> map = new HashMap<>();
            for (QuoteStruct quoteStruct : queue.getQueue()) {
                fragment.handleQuoteStruct(quoteStruct, map);
            }
            // isNeedRefresh plays no part here; the map's size alone decides whether handleUI
            // runs.
            if (map.size() > 0) {
                fragment.mHandler.post(() -> fragment.handleUI(map));
            }
        }
    }

    @Override
    public void errorResponse() {

    }
}
