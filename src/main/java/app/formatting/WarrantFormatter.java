/*
 * Parses warrant daily rows into a RecordedChartState keyed by yyyyMMdd date. Each row carries a
 * stock code, a millisecond timestamp and fourteen numeric fields. Shares traded are split into
 * liquidity-provider buy, liquidity-provider sell and others. When the warrant count rises from
 * one row to the next, those split values move into the further fields. formatString always
 * returns null, so only list input produces data.
 */
package app.formatting;

import com.talrotia.library.android.util.StringUtil;

import java.util.Date;
import java.util.List;

import app.stock.RecordedChartState;
import app.stock.DailyRecord;
import app.format.BaseFormatter;

public class WarrantFormatter extends BaseFormatter {

    private static WarrantFormatter instance = null;

    private WarrantFormatter() {
    }

    /**
     * Creates the shared instance on first call.
     */
    public static WarrantFormatter getInstance() {
        if (instance == null) {
            instance = new WarrantFormatter();
        }
        return instance;
    }

    @Override
    public synchronized Object formatString(String rawData) {
        return null;
    }

    @Override
    public synchronized Object formatList(List<String> rawData) {
        // An empty list still yields a state object, with a null stock code.
        if (rawData == null) return null;

        RecordedChartState warrantData = new RecordedChartState();
        String stockCode = null;
        Long previous = null;
        Long current = null;

        for (int i = 0; i < rawData.size(); i++) {
            DailyRecord record = new DailyRecord();
            String row = rawData.get(i);
            String[] datas = row.split(",");

            // Any row with at most one field, or with an empty code, discards the whole result,
            // including rows already parsed, and returns null.
            if (datas == null || datas.length <= 1) return null;
            if ("".equals(datas[0])) return null;
            record.setStockCode(datas[0]);
            // The stock code is taken from the first row.
            if (stockCode == null) stockCode = record.getStockCode();

            record.setDate(datas[1]);
            String ts = datas[1];
            Date txtDate = new Date(Long.parseLong(ts));
            // The raw timestamp is replaced by the yyyyMMdd date, which is also the map key. Only
            // the default formatter is used here, not the US one.
            record.setDate(StringUtil.getSimpleDateFormat("yyyyMMdd").format(txtDate));

            // The fields at indices 2 to 15 must all be present and numeric, or parsing throws.
            record.setAvgpricebuy(Double.valueOf(datas[2]));
            record.setLpbuy(Long.valueOf(datas[3]));
            record.setAvgpricesell(Double.valueOf(datas[4]));
            record.setLpsell(Long.valueOf(datas[5]));
            record.setOutstanding(Long.valueOf(datas[6]));
            record.setOutstandingpercent(Double.valueOf(datas[7]));
            record.setSharestraded(Long.valueOf(datas[8]));
            current = Long.valueOf(datas[9]);
            record.setNoofwar(current);

            record.setIv(Double.valueOf(datas[10]));
            record.setHv20(Double.valueOf(datas[11]));
            record.setRs19(Double.valueOf(datas[12]));
            record.setRsi14(Double.valueOf(datas[13]));
            record.setUnderlyhv(Double.valueOf(datas[14]));
            record.setClose(Double.valueOf(datas[15]));

            current = record.getNoofwar();
            Long lpbuy = record.getLpbuy();
            Long lpsell = record.getLpsell();
            Long shrstra = record.getSharestraded();

            // Others are shares traded minus both liquidity-provider counts. For example, 1000
            // traded with 300 bought and 200 sold gives 500. With 700 bought and 400 sold the
            // result is -100, which turns drawing off.
            long noofothers = shrstra.longValue();
            record.setDraw(true);

            if (lpbuy != null && lpsell != null) {
                noofothers = shrstra - lpbuy - lpsell;
                record.setOthers4Common(noofothers);
            }
            if (noofothers < 0L) {
                record.setDraw(false);
            }

            // If the count goes from 10 to 11, for example, this row's liquidity-provider and
            // others values move into the further fields and the common fields become null.
            if (previous != null && current != null && current - previous >= 1L) {
                record.setFurtherSell(record.getLpsell());
                record.setFurtherBuy(record.getLpbuy());
                record.setOthers4Further(record.getOthers4Common());
                record.setLpsell(null);
                record.setLpbuy(null);
                record.setOthers4Common(null);
            }
            // Rows with zero traded shares are left out of the map, but their warrant count still
            // becomes the previous count for the next row.
            if (shrstra.longValue() > 0L) {
                warrantData.addToMap(record.getDate(), record);
            }
            previous = current;
        }
        warrantData.setStockStock(stockCode);
        return warrantData;
    }

}
