package app.chart;

import com.talrotia.library.android.util.ConfigurationUtils;

/**
 * Bid/Ask field id for the current HK quote streaming level.
 */
public final class BidAskField {
    /**
     * The field id depends on whether HK quote streaming is at level 2.
     */
    public static String getBidAsk(){
        if(!ConfigurationUtils.isHkQuoteStreamingLevel2()){
            return "535";
        }else{
            return "241";
        }
    }
}
