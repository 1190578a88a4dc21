/*
 * Receives the extended-hours quote that QuoteListener requests. For the ticket's current stock,
 * it adds the values to the map that listener passed in and refreshes the ticket's quote fields
 * with the current US market status on the main thread. Its time callback stores the quote time
 * and posts message 103.
 */
package trade.ticket;

import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.market.UsMarketStatusHelper;

import async.Threads;

public class UsExtendedQuoteListener implements RefreshContentLibFragment.RefreshCallback {
    private final QuoteListener listener;
    private final HashMap map;

    public UsExtendedQuoteListener(QuoteListener quoteListener, HashMap map) {
        listener = quoteListener;
        this.map = map;
    }

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        for (QuoteStruct quoteStruct : queue.getQueue()){
            String code = quoteStruct.getCode();
            // An entry with an empty code ends the loop, so no later entry is handled.
            if (TextUtils.isEmpty(code)){
                break;
            }
            Map<String, Object> valueMap = quoteStruct.getFieldValueMap();
            if (code.equals(listener.fragment.stockCode)){
                // Only the ticket's current stock is applied. The map is filled and the market info
                // refreshed on the main thread.
                Threads.onMainThread().execute(()->{
                    listener.fragment.setReturnData(valueMap,map);
                    listener.fragment.updateQuoteFields(map, UsMarketStatusHelper.getUsMarketStatus());
                });
            }
        }
    }

    @Override
    public void handleTime(String[] strings) {
        // Any exception, such as one from an array shorter than two, is swallowed; message 103 is
        // then not sent.
        try {
            listener.fragment.quoteTime = strings[1];
            listener.fragment.mHandler.sendEmptyMessage(103);
        }catch (Exception e){

        }
    }

    @Override
    public void errorResponse() {

    }
}
