/*
 * Routes index quote results and time strings into a MarketIndexFragment. handleQuoteData skips
 * structs whose code is empty or differs from the fragment's current index code. For a match it
 * fills the fragment's shared QuoteData, and when a chart exists and field "49" is present it
 * passes the values to the chart's handleClose. handleTime forwards the times to the fragment's
 * handler as MSG_TIME_REMARK.
 */
package app.belrotor;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

public class IndexQuoteListener implements RefreshContentLibFragment.RefreshCallback {

    private final MarketIndexFragment fragment;

    public IndexQuoteListener(MarketIndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleQuoteData(QuoteQueue resultQueue) {
        if (resultQueue.size() > 0) {
            List<QuoteStruct> quoteList = resultQueue.getQueue();
            for (QuoteStruct quoteStruct : quoteList) {
                String code = quoteStruct.getCode();
                Map<String, Object> valueMap = quoteStruct.getFieldValueMap();
                if (!TextUtils.isEmpty(code) && MarketIndexFragment.getIndexCode(fragment).equals(code)) {
                    fragment.setReturnData(code, MarketIndexFragment.getQuoteData(fragment), valueMap);
                    // The values are already in the shared QuoteData, so the posted runnable
                    // redraws the header later on mHandler's thread instead of inside this
                    // callback.
                    fragment.mHandler.post(() -> MarketIndexFragment.refreshQuote(fragment, MarketIndexFragment.getQuoteData(fragment)));
                    if (MarketIndexFragment.getDralaNix(fragment) != null && valueMap.containsKey("49")) {
                        MarketIndexFragment.getDralaNix(fragment).handleClose(code, valueMap);
                    }
                }
            }
        }
    }

    @Override
    public void handleTime(String[] times) {
        fragment.mHandler.sendMessage(Message.obtain(fragment.mHandler, fragment.MSG_TIME_REMARK, times));
    }

    @Override
    public void errorResponse() {

    }
}
