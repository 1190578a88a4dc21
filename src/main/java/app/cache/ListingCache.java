/*
 * Parses "|"-separated market records into MarketIndex objects held in a static list, which
 * getDataList returns without copying. A record's fields are level, English name, traditional
 * name, simplified name, and an optional fifth field of space-separated codes. formatData collects
 * into a temporary list and replaces the cache only when at least one record was kept. formatData
 * always returns null.
 */
package app.cache;

import app.futures.cache.MarketIndex;

import java.util.ArrayList;
import java.util.List;

import app.format.ValueFormatter;

public class ListingCache implements ValueFormatter {

    private static final List<MarketIndex> dataList = new ArrayList<>();

    public static void clear() {
        dataList.clear();
    }

    private static ListingCache instance;

    public static ListingCache getInstance() {
        if (instance == null) {
            instance = new ListingCache();
        }
        return instance;
    }

    public static List<MarketIndex> getDataList() {
        return dataList;
    }

    public static boolean isValidCache() {
        return !dataList.isEmpty() ;
    }

    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String data = value.toString();
        if (data.trim().isEmpty()) {
            return null;
        }
        List<MarketIndex> markets = new ArrayList<>();
        String[] ds = data.split("\\|");
        for (String string2 : ds) {
            String[] dataArr = string2.split(",");
            // Records with fewer than four fields are skipped without error.
            if (dataArr.length >= 4) {
                String cmd = dataArr[0];
                String CidName = dataArr[1];
                String tcName = dataArr[2];
                String scName = dataArr[3];
                String sCode = null;
                // A four-field record has no fifth element; the caught exception leaves sCode
                // null, so no codes are set.
                try {
                    sCode = dataArr[4];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                MarketIndex marketIndex = new MarketIndex();
                marketIndex.setLevel(cmd);
                marketIndex.setTcName(tcName);
                marketIndex.setEnName(CidName);
                marketIndex.setScName(scName);
                if ( sCode!=null )
                 marketIndex.setS_Codes(sCode.split(" "));
                markets.add(marketIndex);
            }
        }
        if (!markets.isEmpty()) {
            dataList.clear();
            dataList.addAll(markets);
        }
        return null;
    }
}
