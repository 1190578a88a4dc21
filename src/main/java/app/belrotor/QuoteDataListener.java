/*
 * Receives non-streamed index quote results for MarketIndexFragment2. handleQuoteData writes
 * structs that match the fragment's current code into its shared QuoteData through the static
 * accessors, and posts the redraw to the fragment's handler. handleTime forwards the time strings
 * as message 321443, which the fragment handles as timeMsg.
 */
package app.belrotor;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;

class QuoteDataListener implements RefreshContentLibFragment.RefreshCallback {
    final MarketIndexFragment2 fragment;

    QuoteDataListener(MarketIndexFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        // An empty queue, structs with an empty code and codes other than the fragment's current
        // one are all ignored.
        if (queue.size() > 0) {
            for (QuoteStruct qs : queue.getQueue()) {
                String code = qs.getCode();
                Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                if (!TextUtils.isEmpty(code)) {
                    if (MarketIndexFragment2.getCurrentCode(fragment).equals(code)) {
                        fragment.setReturnData(code, MarketIndexFragment2.getQuoteData(fragment), fieldValueMap);
                        // The data is mapped on the callback's thread, but the redraw is posted so
                        // that it runs on mHandler's looper.
                        fragment.mHandler.post(() -> MarketIndexFragment2.applyQuoteData(fragment, MarketIndexFragment2.getQuoteData(fragment)));
                        if (MarketIndexFragment2.getDralaNixFragment(fragment) != null && fieldValueMap.containsKey("49")) {
                            MarketIndexFragment2.getDralaNixFragment(fragment).handleClose(code, fieldValueMap);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleTime(String[] time) {
        // 321443 must equal the fragment's timeMsg for the time remark and loading state to
        // update.
        fragment.mHandler.sendMessage(Message.obtain(fragment.mHandler, 321443, time));
    }

    @Override
    public void errorResponse() {

    }
}
