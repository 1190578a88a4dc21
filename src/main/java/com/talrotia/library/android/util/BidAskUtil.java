/*
 * Returns one of two fixed code strings, depending on whether HK quote streaming is level 2.
 */
package com.talrotia.library.android.util;

public final class BidAskUtil {
    public static String getBidAsk() {
        return ConfigurationUtils.isHkQuoteStreamingLevel2() ?
                "241" : "535";
    }
}
