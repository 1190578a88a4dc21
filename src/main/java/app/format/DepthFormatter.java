/*
 * Parses a '#'-separated market-depth string into a RecordMap that holds one BidAskInfo per
 * record. The class is served as one lazily created shared instance.
 */
package app.format;

import app.futures.data.RecordMap;
import app.futures.data.BidAskInfo;
import java.util.List;

public class DepthFormatter extends BaseFormatter {
    public static DepthFormatter instance;

    public static DepthFormatter getInstance() {
        if (instance == null) {
            instance = new DepthFormatter();
        }
        return instance;
    }

    @Override
    public Object formatString(String value) {
        String[] values = value.split("#");
        RecordMap result = new RecordMap();
        for (int i = 0; i < values.length; i++) {
            BidAskInfo data = new BidAskInfo();
            String[] fields = values[i].split("\\|");
            // entries look like price|qty|A-or-B|spread, separated by '#'
            String limId = fields[3];
            data.setSpreadNo(limId);
            String indInd = fields[2];
            String price = fields[0];
            String vol = fields[1];
            // The key joins spread and side, so spread "1" with side "A" gives "1A" and ask and
            // bid at the same spread stay separate. The entry is added before its price and
            // quantity are set.
            result.addToMap(limId + indInd, data);
            if (indInd.equals("A")) {
                data.setAskPrice(price);
                data.setAskQty(vol);
            } else if (indInd.endsWith("B")) {
                data.setBidPrice(price);
                data.setBidQty(vol);
            }
        }
        return result;
    }

    @Override
    public Object formatList(List value) {
        return null;
    }
}
