/*
 * Connects the refresh library's push callback to a QuoteRefreshFragment. Each struct in a pushed
 * queue goes to handleQuoteStruct with one shared map, and handleUI is posted to the fragment's
 * handler only if that map is not empty afterward.
 */
package com.talrotia.library.mq.basefragments;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

class QuoteQueueCallback implements RefreshContentLibFragment.RefreshCallback {

    final QuoteRefreshFragment owner;

    QuoteQueueCallback(QuoteRefreshFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        if (queue.size() > 0) {
            final HashMap<String, Object> resultMap = new HashMap<String, Object>();
            for (QuoteStruct qs : queue.getQueue()) {
                owner.handleQuoteStruct(qs, resultMap);
            }
            if (resultMap.size() > 0) {
                owner.mHandler.post(() -> owner.handleUI(resultMap));
            }
        }
    }

    /**
     * Time and error pushes are ignored.
     */
    @Override
    public void handleTime(String[] times) {
        //do nothing
    }

    @Override
    public void errorResponse() {
        //do nothing
    }
}
