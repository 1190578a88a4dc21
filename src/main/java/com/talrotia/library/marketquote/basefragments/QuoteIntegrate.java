/*
 * A quote fragment base that polls on a timer only for the Ss HK quote type and otherwise sends
 * one request, leaving UI and quote-struct handling as empty hooks.
 */
package com.talrotia.library.marketquote.basefragments;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

@Keep
public abstract class QuoteIntegrate extends BaseQuoteFragment {

    @Override
    public void startMyTimer(boolean immediately) {
        // In the other branch, immediately is ignored.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            super.startMyTimer(immediately);
        } else {
            sendRequest(false);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> msgData) {
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> msgData) {
    }
}
