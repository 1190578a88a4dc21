/*
 * Converts daily price rows into a ChartState keyed by yyyyMMdd dates. Each row holds a
 * millisecond timestamp, open, high, low, close and volume. The date formatter used is the US
 * variant when isUSStockIndex(code) is true. For periods I101, I102, I104 and I105, formatList
 * then folds the latest two entries into one when they fall in the same week or month.
 * formatString instead builds a single PriceEntry from one field value selected by fieldName.
 * code, period and fieldName are inherited state, so they must be set on the shared instance
 * before each call.
 */
package app.formatting;

import com.talrotia.library.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import app.chart2.ChartDataUtils;
import app.stock.ChartState;
import app.stock.PriceEntry;
import app.stock.PriceTable;
import app.format.BaseFormatter;
import app.format.ValueFormatter;
import logging.Logger;

/**
 * A single shared instance: the synchronized methods guard the per-request code, period
 * and fieldName, plus the shared newFormatter.
 */
public class DailyFormatter extends BaseFormatter implements ValueFormatter {

    private static DailyFormatter instance = null;
    /**
     * Written only by mergeLatestTwoDays and replaced on each call.
     */
    private SimpleDateFormat newFormatter = null;

    private DailyFormatter() {
    }

    /**
     * 最近两条数据属同一周或同一月时合并为一条
     */
    private synchronized void mergeLatestTwoDays(ChartState chartData, String period) {
        String lastestTwoDays[] = null;
        boolean isEqual = false;

        Calendar oneDayCalendar = new GregorianCalendar();
        Calendar anotherDayCalendar = new GregorianCalendar();

        if ("I101".equalsIgnoreCase(period)
                || "I102".equalsIgnoreCase(period)
                || "I104".equalsIgnoreCase(period)
                || "I105".equalsIgnoreCase(period)) {
            lastestTwoDays = chartData.getLatestTwoDate();
            // Exactly two dates are required. Index 0 is later folded into index 1 and then
            // removed.
            if (lastestTwoDays == null || lastestTwoDays.length != 2) return;

            try {

                if (ChartDataUtils.isUSStockIndex(this.code)) {
                    newFormatter = StringUtil.getSimpleDateFormatUS("yyyyMMdd");
                } else {
                    newFormatter = StringUtil.getSimpleDateFormat("yyyyMMdd");
                }

                Date oneDayDate = newFormatter.parse(lastestTwoDays[0]);
                oneDayCalendar.setTime(oneDayDate);
                Date anotherDayDate = newFormatter.parse(lastestTwoDays[1]);
                anotherDayCalendar.setTime(anotherDayDate);
            } catch (ParseException pe) {
                Logger.w(pe, "DailyGroup failed");
                // A date that cannot be parsed sets the pair to null, which skips the comparison
                // and leaves isEqual false, so no merge happens.
                lastestTwoDays = null;
            }

            if (lastestTwoDays != null) {
                // I101 and I104 merge on the same week (same week number, under seven days
                // apart). I102 and I105 merge on the same month and year.
                if ("I101".equalsIgnoreCase(period))
                    isEqual = oneDayCalendar.get(Calendar.WEEK_OF_YEAR) == anotherDayCalendar.get(Calendar.WEEK_OF_YEAR)
                            && Math.abs(oneDayCalendar.getTimeInMillis() - anotherDayCalendar.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000;
                else if ("I102".equalsIgnoreCase(period))
                    isEqual = oneDayCalendar.get(Calendar.MONTH) == anotherDayCalendar.get(Calendar.MONTH)
                            && oneDayCalendar.get(Calendar.YEAR) == anotherDayCalendar.get(Calendar.YEAR);
                else if ("I104".equalsIgnoreCase(period))
                    isEqual = oneDayCalendar.get(Calendar.WEEK_OF_YEAR) == anotherDayCalendar.get(Calendar.WEEK_OF_YEAR)
                            && Math.abs(oneDayCalendar.getTimeInMillis() - anotherDayCalendar.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000;
                else if ("I105".equalsIgnoreCase(period))
                    isEqual = oneDayCalendar.get(Calendar.MONTH) == anotherDayCalendar.get(Calendar.MONTH)
                            && oneDayCalendar.get(Calendar.YEAR) == anotherDayCalendar.get(Calendar.YEAR);
            }

            // The merged bar keeps struct2's close, takes struct1's open, adds the two volumes,
            // and takes the higher high and lower low. The 0.00001 tolerance ignores tiny
            // differences: with highs of 10.5 and 10.2, 0.3 exceeds the tolerance, so struct2's
            // high becomes 10.5. The struct1 entry is then removed from the main chart.
            if (isEqual) {
                PriceEntry struct1 = chartData.getMainMap().getStruct(lastestTwoDays[0]);
                PriceEntry struct2 = chartData.getMainMap().getStruct(lastestTwoDays[1]);

                double open1 = struct1.getOpen().doubleValue();

                struct2.setOpen(struct1.getOpen());
                if (struct1.getHigh() - struct2.getHigh() > 0.00001) struct2.setHigh(struct1.getHigh());
                if (struct1.getLow() - struct2.getLow() < -0.00001) struct2.setLow(struct1.getLow());
                struct2.setVolume(struct1.getVolume() + struct2.getVolume());
                chartData.removeOneFromMainChart(lastestTwoDays[0]);
            }
        }
    }

    /**
     * Static synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static DailyFormatter getInstance() {
        if (instance == null) {
            instance = new DailyFormatter();
        }
        return instance;
    }

    @Override
    public synchronized Object formatList(List<String> rawData) {

        // Returns null whenever getToday gives null for the code, even for valid rows. The date
        // itself is not used afterwards.
        String todayYYYMMDD = ChartDataUtils.getToday(code);
        if (todayYYYMMDD == null) return null;

        if (rawData == null) return null;

        ChartState chartData = new ChartState();
        PriceTable mainMap = chartData.getMainMap();
        Set<String> auxSet = chartData.getRefreshKeySet();
        String firstDate = null;
        // Each row needs at least six comma-separated fields with a numeric timestamp. Otherwise
        // parsing throws out of the method and no ChartState is returned.
        for (int i = 0; i < rawData.size(); i++) {
            String row = rawData.get(i);
            PriceEntry entry = new PriceEntry();

            String[] datas = row.split(",");
            String ts = datas[0];
            Date txtDate = new Date(Long.parseLong(ts));

            SimpleDateFormat dateFormat;
            if (ChartDataUtils.isUSStockIndex(this.code)) {
                dateFormat = StringUtil.getSimpleDateFormatUS("yyyyMMdd");
            } else {
                dateFormat = StringUtil.getSimpleDateFormat("yyyyMMdd");
            }
            String dateKey = dateFormat.format(txtDate);

            // firstDate is the date of the first row in list order, not necessarily the earliest
            // date.
            if (firstDate == null) firstDate = dateKey;
            auxSet.add(dateKey);

            entry.setDate(dateKey);
            entry.setOpen(Double.valueOf(datas[1]));
            entry.setHigh(Double.valueOf(datas[2]));
            entry.setLow(Double.valueOf(datas[3]));
            entry.setClose(Double.valueOf(datas[4]));
            entry.setVolume(Long.valueOf(datas[5]));
            entry.setNewLine(true);
            entry.setUpdateFromHS(true);
            mainMap.updateMap(dateKey, entry);
        }

        // Only the week periods (I101, I104) and month periods (I102, I105) are merged. Other
        // periods keep every day as its own entry.
        if ("I101".equalsIgnoreCase(this.period)
                || "I102".equalsIgnoreCase(this.period)
                || "I104".equalsIgnoreCase(this.period)
                || "I105".equalsIgnoreCase(this.period)) {
            mergeLatestTwoDays(chartData, this.period);
        }
        chartData.setStockStock(this.code);
        chartData.setRealtime4LastRecord(firstDate);
        return chartData;
    }

    /**
     * Returns a new PriceEntry with at most one field set, based on fieldName: 34 sets close
     * unless zero, 37 and 38 set volume, 54 sets open, 41 sets high, and 42 sets low unless zero.
     * Any other fieldName gives an entry with no field set. The high and low tests compare against
     * whatever a new PriceEntry holds.
     */
    @Override
    public synchronized Object formatString(String rawData) {

        String todayYYYMMDD = ChartDataUtils.getToday(code);
        if (todayYYYMMDD == null) return null;

        if (rawData == null || rawData.trim().equals("")) return null;

        PriceEntry bar = new PriceEntry();

        if (this.fieldName.equals("34")) {
            // A value that is not numeric throws NumberFormatException.
            Double dLast = Double.valueOf(rawData);
            if (dLast.doubleValue() != 0.0D) {
                bar.setClose(dLast);
            }
        } else if (this.fieldName.equals("37")) {
            bar.setVolume(Long.valueOf(rawData));
        } else if (this.fieldName.equals("38")) {
            bar.setVolume(Long.valueOf(rawData));
        } else if (this.fieldName.equals("54")) {
            bar.setOpen(Double.valueOf(rawData));
        } else if (this.fieldName.equals("41")) {
            Double dHigh = Double.valueOf(rawData);
            if (bar.getHigh() < dHigh)
                bar.setHigh(dHigh);
        } else if (this.fieldName.equals("42")) {
            Double dLow = Double.valueOf(rawData);
            if ((dLow.doubleValue() != 0.0D) &&
                    ((bar.getLow() > dLow) || (bar.getLow().doubleValue() == 0.0D))) {
                bar.setLow(dLow);
            }
        }
        return bar;
    }

}
