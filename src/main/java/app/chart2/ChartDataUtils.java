/*
 * Converts raw chart ticks and pushed minute records into CandleSeries data, and maps chart
 * interval codes to their market-specific string forms. createChartDataLine sorts "time,value"
 * strings and picks a date format. Minute intervals build key strings, with today's minutes
 * snapped to buckets through DateFormat4HS and MarketTimeUtil; longer intervals use a TimeGrouper.
 * In both cases the last value per bucket is kept. setReturnCodeDataForMinuteLine later merges
 * pushed records into such a series, guarded by its max time and trans number. Per-market today,
 * fifth-day and last-day strings are cached lazily in static fields and reused while non-null.
 */
package app.chart2;

import android.text.TextUtils;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;

import app.futures.cache.MarketDataCache;
import app.futures.cache.TradingTime;
import app.trading.MarketTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All members are static. The caches below are shared process-wide and are read and filled without
 * locking, except inside the two synchronized methods.
 */
public class ChartDataUtils {

    /**
     * Per-market today strings, filled by getToday while null. Because they are public, a caller
     * can set one to null to make the next getToday call reload it.
     */
    public static String todayHK = null;
    public static String todaySH = null;
    public static String todaySZ = null;
    public static String todayUS = null;
    /** The HK trade day the news commentary cache was last checked for (yyyyMMdd). */
    public static String tradeDay = null;
    /**
     * Per-market results of TradeDayUtil.get5thDay, filled once by get5day. createChartDataLine
     * appends "0000" to the chosen one and drops minute keys that sort before it.
     */
    private static String fiveDayHK = null;
    private static String fiveDaySH = null;
    private static String fiveDaySZ = null;
    private static String fiveDayUS = null;
    /**
     * Filled on the first call of getHkLastDay and reused after that.
     */
    private static String lastDayHK = null;

    /**
     * Snaps a 12-character yyyyMMddHHmm key to its chart bucket. The eight date digits are kept,
     * and the HHmm part goes to MarketTimeUtil.groupMin with the bucket size from GetChartType;
     * for a 15-minute code this is groupMin(..., 15, "1433"), and the result is appended to the
     * date. Any other length returns null. Being static synchronized, it shares the class lock
     * with GetChartType.
     */
    public static synchronized String DateFormat4HS(String code, String request_time, String interval) {
        if (request_time.length() != 12) return null;
        String date = request_time.substring(0, 8);
        String time = request_time.substring(8);
        int chartType = GetChartType(interval);
        String groupedTime = MarketTimeUtil.groupMin(code, MarketTimeUtil.getSecurityType(code), chartType, time);
        return date + groupedTime;
    }

    /**
     * Maps an interval code to its bar length in minutes, matching case-insensitively, so "i15us"
     * also gives 15. The 5-day codes share 5. Codes that match nothing, including day and week
     * codes, fall back to 5.
     */
    public static synchronized int GetChartType(String interval) {

        if (("I1").compareToIgnoreCase(interval) == 0 ||
                ("I1A").compareToIgnoreCase(interval) == 0 ||
                ("I1US").compareToIgnoreCase(interval) == 0) {
            return 1;
        } else if (("I3").compareToIgnoreCase(interval) == 0 ||
                ("I3A").compareToIgnoreCase(interval) == 0 ||
                ("I3US").compareToIgnoreCase(interval) == 0) {
            return 3;
        } else if (("I10").compareToIgnoreCase(interval) == 0 ||
                ("I10A").compareToIgnoreCase(interval) == 0) {
            return 10;
        } else if (("I5").compareToIgnoreCase(interval) == 0 ||
                ("I5A").compareToIgnoreCase(interval) == 0 ||
                ("I5US").compareToIgnoreCase(interval) == 0 ||
                ("I5S1").compareToIgnoreCase(interval) == 0 ||
                ("I5S2").compareToIgnoreCase(interval) == 0 ||
                ("I5day").compareToIgnoreCase(interval) == 0 ||
                ("I5dayA").compareToIgnoreCase(interval) == 0) {
            return 5;
        } else if (("I15").compareToIgnoreCase(interval) == 0 ||
                ("I15A").compareToIgnoreCase(interval) == 0 ||
                ("I15US").compareToIgnoreCase(interval) == 0) {
            return 15;
        } else if (("I30").compareToIgnoreCase(interval) == 0 ||
                ("I30A").compareToIgnoreCase(interval) == 0 ||
                ("I30US").compareToIgnoreCase(interval) == 0) {
            return 30;
        } else if (("I60").compareToIgnoreCase(interval) == 0 ||
                ("I60A").compareToIgnoreCase(interval) == 0 ||
                ("I60US").compareToIgnoreCase(interval) == 0) {
            return 60;
        }
        return 5;

    }

    /**
     * Alignment origin for IntervalGrouper: midnight of one fixed calendar day, built once with
     * the local calendar and once with the US calendar. As a result, day and week buckets start at
     * midnight in the matching zone.
     */
    static final long baseTimeLocal;
    static final long baseTimeUs;

    static {
        Calendar cal = StringUtil.getCalendar(false);
        // clear() drops the current time and all fields, so only the year, month and day set below
        // remain, giving midnight of that day.
        cal.clear();
        cal.set(Calendar.YEAR, 1980);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 7);
        baseTimeLocal = cal.getTimeInMillis();

        cal = StringUtil.getCalendar(true);
        cal.clear();
        cal.set(Calendar.YEAR, 1980);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 7);
        baseTimeUs = cal.getTimeInMillis();
    }

    /**
     * Moves a key whose time is between 00:00 and 06:00 back onto the previous day, using hour
     * values past 24, so after-midnight minutes still match the trade day they belong to. For
     * example, a key ending 0130 is parsed, shifted back six hours to 1930 on the day before,
     * formatted with format, and 600 is added, giving that day with 2530. Keys of four or fewer
     * digits, non-digit keys, later times and parse failures are returned unchanged.
     */
    private static String adjustMinuteKey(SimpleDateFormat format, String key, boolean isUS) {
        if (key.length() > 4 && TextUtils.isDigitsOnly(key)) {
            // The last four digits are read as HHmm; 0600 itself passes the <= test.
            String timePart = key.substring(key.length() - 4, key.length());
            int time = Integer.valueOf(timePart);
            if (time <= 600) {
                try {
                    SimpleDateFormat tempFormat;
                    if (isUS)
                        tempFormat = StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm");
                    else
                        tempFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
                    // Parsing always uses a fresh yyyyMMddHHmm format in the matching zone, while
                    // the output uses the caller's format, so the shape of the result follows that
                    // format.
                    Date tempDate = tempFormat.parse(key);
                    long millis = tempDate.getTime() - 6 * 60 * 60 * 1000;
                    Date date = new Date(millis);
                    key = String.valueOf(Long.valueOf(format.format(date)) + 10 * 60);
                } catch (ParseException e) {
                }
            }
        }
        return key;
    }

    /**
     * Rounds a list capacity up to one of a few fixed steps; for example, 50 gives 72 and 200
     * gives 240. Sizes of 240 or more are returned as they are.
     */
    private static int roundCapacity(int size) {
        if (size < 32) size = 32;
        else if (size < 72) size = 72;
        else if (size < 108) size = 108;
        else if (size < 162) size = 162;
        else if (size < 240) size = 240;
        return size;
    }

    /**
     * Sort key for a "millis,value" entry: the number before the first comma. Entries that are
     * empty, have no comma or fail to parse get Long.MIN_VALUE, so they sort before all others.
     */
    private static long sortTime(String item) {
        if (TextUtils.isEmpty(item) || !item.contains(",")) {
            return Long.MIN_VALUE;
        }
        try {
            return StringUtil.parseToLong(item.substring(0, item.indexOf(",")));
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Minute intervals, as isMin defines them (including 3-minute, 10-minute and 5-day codes),
     * produce 12-digit minute keys; all other intervals produce 8-digit day keys. The US flag
     * selects the US-zone formatter.
     */
    private static SimpleDateFormat getDateFormat(String interval, boolean isUS) {
        SimpleDateFormat format;
        if (isMin(interval)) {
            if (isUS)
                format = StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm");
            else
                format = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
        } else {
            if (isUS)
                format = StringUtil.getSimpleDateFormatUS("yyyyMMdd");
            else
                format = StringUtil.getSimpleDateFormat("yyyyMMdd");
        }
        return format;
    }

    /**
     * Builds a series from unsorted "millis,value[,...]" strings, keeping one close per bucket,
     * where the last value in time order wins. Only the time and close lists receive data; the
     * open, high, low and volume lists are set empty. A null response gives null, and an empty one
     * gives an empty series with no max time. The caller's list is reordered in place.
     */
    public static CandleSeries createChartDataLine(String code, List<String> response, String interval) {
        if (response == null) return null;
        boolean isUS = isUSStockIndex(code);
        // Compiled once per call and used to split each entry on every comma.
        Pattern p = Pattern.compile("\\,");
        String[] data = null;
        int size = roundCapacity(response.size());
        List<String> dateList = new ArrayList<String>(size);
        List<Long> volumeList = new ArrayList<Long>(size);
        List<Double> openList = new ArrayList<Double>(size);
        List<Double> highList = new ArrayList<Double>(size);
        List<Double> lowList = new ArrayList<Double>(size);
        List<Double> closeList = new ArrayList<Double>(size);

        // Only the day-and-longer branch uses grouper; for minute intervals it may be null.
        TimeGrouper grouper = getTimeGrouper(interval, isUS);
        SimpleDateFormat format = getDateFormat(interval, isUS);

        // Sorts the caller's list in place, ascending by the millisecond time before the first
        // comma. Empty entries, entries without a comma and unparseable times sort first.
        Collections.sort(response, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                long tempTime1 = sortTime(lhs);
                long tempTime2 = sortTime(rhs);
                return tempTime1 < tempTime2 ? -1 : (tempTime1 == tempTime2 ? 0 : 1);
            }
        });
        long dataTime = -1;
        // Minute intervals bucket by formatted key strings; all other intervals bucket by
        // TimeGrouper values.
        boolean process = isMin(interval);
        if (process) {

            // today decides which keys are snapped by DateFormat4HS; keys from older days keep
            // their raw minute value.
            String today = getToday(code);
            String _5Day = null;
            if (is5Day(interval))
                _5Day = ChartDataUtils.get5day(code) + "0000";

            int responseSize = response.size();
            // Starting at "0" makes the first real key differ from it, which opens the first
            // bucket.
            String lastGroup = "0";
            String group;
            int lastIndex = -1;
            for (int i = 0; i < responseSize; i++) {

                String item = response.get(i);

                data = p.split(item);

                dataTime = StringUtil.parseToLong(data[0]);
                group = format.format(new Date(dataTime));

                // Plain string order matches time order here because both values are fixed-width
                // digit strings.
                if (is5Day(interval)) {
                    if (_5Day.compareTo(group) > 0) {
                        continue;
                    }
                }

                // Because of adjustMinuteKey, a key between 00:00 and 06:00 counts toward the
                // previous day, so such minutes are snapped when that previous day is today.
                if (!TextUtils.isEmpty(group) &&
                        !TextUtils.isEmpty(today) &&
                        adjustMinuteKey(format, group, isUS).indexOf(today) == 0)
                    group = ChartDataUtils.DateFormat4HS(code, group, interval);

                // An entry without a value field adds nothing, but it has already set dataTime,
                // which feeds the max time below.
                if (data.length >= 2) {

                    double value = StringUtil.parseDouble(data[1], Double.NaN);

                    // Consecutive entries with the same key overwrite the close, so each bucket
                    // ends up holding its latest tick.
                    if (group != null && (lastGroup != null && !lastGroup.equals(group))) {
                        dateList.add(group);
                        closeList.add(value);
                        lastIndex++;
                    } else {
                        closeList.set(lastIndex, value);
                    }

                    lastGroup = group;

                }

            }

        } else {

            // Starts at 0 so that the first grouped value opens a bucket.
            long lastGroup = 0;
            int lastIndex = -1;
            for (int i = 0, n = response.size(); i < n; i++) {

                String item = response.get(i);

                data = p.split(item);

                dataTime = StringUtil.parseToLong(data[0]);
                // For month, group is the end-of-month instant; for year, it is the year number.
                // Both only need to be compared for equality here.
                long group = grouper.group(dataTime);

                double value = StringUtil.parseDouble(data[1], Double.NaN);

                // Unlike the minute branch, a repeat of the bucket also replaces the label with
                // the latest tick's date, so a week bar, for example, is labelled with the last
                // day seen in it.
                if (lastGroup != group) {
                    dateList.add(format.format(new Date(dataTime)));
                    closeList.add(value);
                    lastIndex++;
                } else {
                    dateList.set(lastIndex, format.format(new Date(dataTime)));
                    closeList.set(lastIndex, value);
                }

                lastGroup = group;

            }

        }
        CandleSeries series = new CandleSeries();
        series.setTimeList(dateList);
        series.setOpenList(openList);
        series.setHighList(highList);
        series.setLowList(lowList);
        series.setCloseList(closeList);
        series.setVolumeList(volumeList);
        // data is non-null once any entry was processed. Max time is then the formatted time of
        // the last entry in sorted order, even when the 5-day cut-off skipped that entry.
        if (data != null)
            series.setMaxTime(format.format(new Date(dataTime)));
        return series;
    }


    /**
     * The first call fills each of the four market caches that is still null, then one value is
     * picked by code: SH index, then SZ index, then a US code, otherwise HK. Because the tests run
     * in that order, a code matching more than one test gets the first match.
     */
    public static String get5day(String code) {
        if (ChartDataUtils.fiveDayHK == null)
            ChartDataUtils.fiveDayHK = TradeDayUtil.get5thDay(MarketDataCache.getTradingDay_HK());
        if (ChartDataUtils.fiveDaySH == null)
            ChartDataUtils.fiveDaySH = TradeDayUtil.get5thDay(MarketDataCache.getTradingDay_SH());
        if (ChartDataUtils.fiveDaySZ == null)
            ChartDataUtils.fiveDaySZ = TradeDayUtil.get5thDay(MarketDataCache.getTradingDay_SZ());
        if (ChartDataUtils.fiveDayUS == null)
            ChartDataUtils.fiveDayUS = TradeDayUtil.get5thDay(MarketDataCache.getTradingDay_US());

        if (MarketTimeUtil.is_SH_Stock_Index(code))
            return ChartDataUtils.fiveDaySH;
        if (MarketTimeUtil.is_SZ_Stock_Index(code))
            return ChartDataUtils.fiveDaySZ;
        if (isUSStockIndex(code))
            return ChartDataUtils.fiveDayUS;
        return ChartDataUtils.fiveDayHK;
    }

    /**
     * 获取实际的interval
     * 按照Chart的类型,不同的市场设定不同的Interval,比如日线等
     */
    public static String getCorrectInterval(String code, String interval) {
        // Day, week, month and year codes are rewritten to the code set for the security type,
        // with the year code as the fallback once the day, week and month tests fail. Types 31 and
        // 2 have their own sets; every other type gets the plain set.
        if (ChartDataUtils.isDayWeekMonthYear(interval)) {
            switch (MarketTimeUtil.getSecurityType(code)) {
                case 31:
                    if (isDay(interval))
                        return "I100US";
                    if (isWeek(interval))
                        return "I101US";
                    if (isMonth(interval))
                        return "I102US";
                    return "I106US";
                case 2:
                    if (isDay(interval))
                        return "I103";
                    if (isWeek(interval))
                        return "I104";
                    if (isMonth(interval))
                        return "I105";
                    return "I107";
                default:
                    if (isDay(interval))
                        return "I100";
                    if (isWeek(interval))
                        return "I101";
                    if (isMonth(interval))
                        return "I102";
                    return "I106";
            }
        } else {
            // US is tested first, so a code starting with US never gets an A-share code.
            boolean isUS = isUSStockIndex(code);
            boolean isAShare = isUS ? false : isAShareStockIndex(code);
            if (is1Min(interval)) {
                return isUS ? "I1US" : (isAShare ? "I1A" : "I1");
            } else if (is3Min(interval)) {
                // For US codes, a 3-minute request resolves to I5US.
                String tmpInterval = isUS ? "I3US" : (isAShare ? "I3A" : "I3");
                return isUS ? "I5US" : tmpInterval;
            } else if (is5Min(interval)) {
                return isUS ? "I5US" : (isAShare ? "I5A" : "I5");
            } else if (is15Min(interval)) {
                return isUS ? "I15US" : (isAShare ? "I15A" : "I15");
            } else if (is30Min(interval)) {
                return isUS ? "I30US" : (isAShare ? "I30A" : "I30");
            } else if (is60Min(interval)) {
                return isUS ? "I60US" : (isAShare ? "I60A" : "I60");
            }
        }
        // Codes that match none of the tests, such as 10-minute and 5-day codes, come back
        // unchanged.
        return interval;
    }

    /**
     * Applies the same after-midnight shift as adjustMinuteKey, but parses and formats with the
     * given format, so the key must match its pattern; any exception leaves the key as it was. For
     * example, with yyyyMMddHHmm a key ending 0545 becomes the previous day with 2345 + 600 =
     * 2945.
     */
    public static String getDay_cal_00_to_06(SimpleDateFormat simpleDateFormat, String key) {
        if (key.length() > 4 && TextUtils.isDigitsOnly(key)) {
            String timePart = key.substring(key.length() - 4);
            int time = Integer.valueOf(timePart);
            if (time <= 600) {
                try {
                    Date tempDate = simpleDateFormat.parse(key);
                    long millis = tempDate.getTime() - 6 * 60 * 60 * 1000;
                    Date date = new Date(millis);
                    key = String.valueOf(Long.valueOf(simpleDateFormat.format(date)) + 10 * 60);
                } catch (Exception e) {
                }
            }
        }
        return key;
    }

    /**
     * Computes the key a single millisecond timestamp would get in the minute branch of
     * createChartDataLine. The time is formatted with the interval's format, then snapped by
     * DateFormat4HS when, after the after-midnight shift, it belongs to today. The 5-day cut-off
     * and the TimeGrouper are not applied.
     */
    public static String getGroupTime(String code, String interval, String time, boolean isUS) {
        SimpleDateFormat format = getDateFormat(interval, isUS);
        String today = getToday(code);

        long dataTime = StringUtil.parseToLong(time);
        String group = format.format(new Date(dataTime));

        if (!TextUtils.isEmpty(group) &&
                !TextUtils.isEmpty(today) &&
                adjustMinuteKey(format, group, isUS).indexOf(today) == 0)
            group = ChartDataUtils.DateFormat4HS(code, group, interval);
        return group;
    }

    /**
     * Adds 24 hours in the local formatter's zone and reformats the result as yyyyMMdd. Input that
     * does not parse is returned unchanged.
     */
    public static String getNextDay(String lastDay) {
        try {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(lastDay);
            long millis = date.getTime() + 1 * 24 * 60 * 60 * 1000;
            date = new Date(millis);
            lastDay = sdf.format(date);
        } catch (ParseException e) {
        }
        return lastDay;
    }

    /**
     * Maps a millisecond time to a bucket value; two times share a bar exactly when their values
     * are equal.
     */
    protected interface TimeGrouper {
        public long group(long time);
    }

    /**
     * Fixed-length buckets aligned to base. A time moves down to the last boundary base +
     * k*period, then offset is added. For example, with period and offset both 5 minutes, a time 7
     * minutes past a boundary gives boundary + 5 minutes, which is the bucket's end. Times before
     * base give a negative remainder under Java's %, so they move up to the next boundary instead.
     */
    protected static class IntervalGrouper implements TimeGrouper {

        protected long period;
        private long base;
        private long offset;

        public IntervalGrouper(long base, long period, long offset) {
            this.base = base;
            this.period = period;
            this.offset = offset;
        }

        @Override
        public long group(long time) {
            time -= (time - base) % period;
            return time + offset;
        }
    }

    /**
     * Returns midnight at the start of the month's last day. The time is set to midnight on day 1
     * and moved one month forward, then 24 hours are subtracted. For example, any time in a 30-day
     * month maps to midnight starting day 30.
     */
    protected static class MonthGrouper implements TimeGrouper {

        private boolean isUS;

        public MonthGrouper(boolean us) {
            this.isUS = us;
        }

        @Override
        public long group(long time) {
            Calendar calendar = StringUtil.getCalendar(isUS);
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            return calendar.getTimeInMillis() - 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Returns the calendar year number itself, in the US or local calendar, not a time; callers
     * only compare the value for equality.
     */
    protected static class YearGrouper implements TimeGrouper {

        private boolean isUS;

        public YearGrouper(boolean us) {
            this.isUS = us;
        }

        @Override
        public long group(long time) {
            Calendar calendar = StringUtil.getCalendar(isUS);
            calendar.setTimeInMillis(time);
            return calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Minute groupers label each bucket by its end, day buckets by their starting midnight, and
     * week buckets by the instant five days after their start. Month and year use the calendar
     * groupers. 5-day codes count as 5-minute here. Any other code, including 3-minute and
     * 10-minute ones, gives null.
     */
    protected static TimeGrouper getTimeGrouper(String interval, boolean isUS) {
        long base = isUS ? baseTimeUs : baseTimeLocal;
        if (is1Min(interval)) {
            return new IntervalGrouper(base, 60 * 1000, 60 * 1000);
        } else if (is5Min(interval)) {
            return new IntervalGrouper(base, 5 * 60 * 1000, 5 * 60 * 1000);
        } else if (is15Min(interval)) {
            return new IntervalGrouper(base, 15 * 60 * 1000, 15 * 60 * 1000);
        } else if (is30Min(interval)) {
            return new IntervalGrouper(base, 30 * 60 * 1000, 30 * 60 * 1000);
        } else if (is60Min(interval)) {
            return new IntervalGrouper(base, 60 * 60 * 1000, 60 * 60 * 1000);
        } else if (isDay(interval)) {
            return new IntervalGrouper(base, 24 * 60 * 60 * 1000, 0);
        } else if (isWeek(interval)) {
            return new IntervalGrouper(base, 7 * 24 * 60 * 60 * 1000, 5 * 24 * 60 * 60 * 1000);
        } else if (isMonth(interval)) {
            return new MonthGrouper(isUS);
        } else if (isYear(interval)) {
            return new YearGrouper(isUS);
        }
        return null;
    }

    /**
     * Looks up trading hours by the code's trading key. A null code, or a null or empty key, gives
     * null.
     */
    public static TradingTime getTimeInfo(String code) {
        if (code == null) {
            return null;
        }
        int secTyp = MarketTimeUtil.getSecurityType(code);
        String key = MarketTimeUtil.getTradingKey(code, secTyp);
        if (key == null || "".equals(key)) {
            return null;
        }
        return CommonUtils.getTradingTime(key);
    }

    /**
     * Uses the same lazy fill and market order as get5day, but with TradeDayUtil's per-market
     * today values.
     */
    public static String getToday(String code) {
        if (ChartDataUtils.todayHK == null)
            ChartDataUtils.todayHK = TradeDayUtil.getToday_HK();
        if (ChartDataUtils.todaySH == null)
            ChartDataUtils.todaySH = TradeDayUtil.getToday_SH();
        if (ChartDataUtils.todaySZ == null)
            ChartDataUtils.todaySZ = TradeDayUtil.getToday_SZ();
        if (ChartDataUtils.todayUS == null)
            ChartDataUtils.todayUS = TradeDayUtil.getToday_US();

        if (MarketTimeUtil.is_SH_Stock_Index(code))
            return ChartDataUtils.todaySH;
        if (MarketTimeUtil.is_SZ_Stock_Index(code))
            return ChartDataUtils.todaySZ;
        if (isUSStockIndex(code))
            return ChartDataUtils.todayUS;
        return ChartDataUtils.todayHK;
    }

    /**
     * These interval tests use exact, case-sensitive matches, unlike GetChartType.
     */
    public static boolean is15Min(String interval) {
        return "I15".equals(interval) ||
                "I15A".equals(interval) ||
                "I15US".equals(interval);
    }

    public static boolean is1Min(String interval) {
        return "I1".equals(interval) ||
                "I1A".equals(interval) ||
                "I1US".equals(interval);
    }

    public static boolean is30Min(String interval) {
        return "I30".equals(interval) ||
                "I30A".equals(interval) ||
                "I30US".equals(interval);
    }

    public static boolean is3Min(String interval) {
        return "I3".equals(interval) ||
                "I3A".equals(interval) ||
                "I3US".equals(interval);
    }

    public static boolean is5Day(String interval) {
        return "I5day".equals(interval) ||
                "I5dayA".equals(interval);
    }

    /**
     * 5-day codes count as 5-minute, so they also get 5-minute grouping from getTimeGrouper.
     */
    public static boolean is5Min(String interval) {
        return "I5".equals(interval) ||
                "I5A".equals(interval) ||
                is5Day(interval) ||
                "I5US".equals(interval);
    }

    public static boolean is60Min(String interval) {
        return "I60".equals(interval) ||
                "I60A".equals(interval) ||
                "I60US".equals(interval);
    }

    /**
     * The prefix match is case-sensitive, unlike isUSStockIndex. An empty or null code gives
     * false.
     */
    public static boolean isAShareStockIndex(String code) {
        if (TextUtils.isEmpty(code)) return false;
        return code.startsWith("SH.") ||
                code.startsWith("SZ.") ||
                code.startsWith("CSI.") ||
                code.startsWith("SZSE.");
    }

    public static boolean isDay(String interval) {
        return "I100".equals(interval) ||
                "I103".equals(interval) ||
                "I100US".equals(interval);
    }

    public static boolean isDayWeekMonthYear(String interval) {
        return isDay(interval) || isWeek(interval) || isMonth(interval) || isYear(interval);
    }

    public static boolean isForexStock(String code) {
        if (TextUtils.isEmpty(code)) return false;
        return code.startsWith("FOREX.");
    }

    /**
     * Adds the 10-minute codes, which have no test of their own, to the minute set; the 5-day
     * codes are already covered by is5Min.
     */
    public static boolean isMin(String interval) {
        return is1Min(interval) ||
                is3Min(interval) ||
                is5Min(interval) ||
                is15Min(interval) ||
                is30Min(interval) ||
                is60Min(interval) ||
                "I10".equals(interval) ||
                "I10A".equals(interval) ||
                "I5day".equals(interval) ||
                "I5dayA".equals(interval);
    }

    public static boolean isMonth(String interval) {
        return "I102".equals(interval) ||
                "I105".equals(interval) ||
                "I102US".equals(interval);
    }

    /**
     * The code is upper-cased first, so "us" and "Us" prefixes also match, as does any code
     * starting with those two letters.
     */
    public static boolean isUSStockIndex(String code) {
        if (TextUtils.isEmpty(code)) return false;
        code = code.toUpperCase();
        return code.startsWith("US");
    }

    public static boolean isWeek(String interval) {
        return "I101".equals(interval) ||
                "I104".equals(interval) ||
                "I101US".equals(interval);
    }

    public static boolean isYear(String interval) {
        return "I106".equals(interval) ||
                "I107".equals(interval) ||
                "I106US".equals(interval);
    }

    /**
     * 以推送的分钟线数据更新candleSeries, 每个map只取第一条记录
     */
    public static boolean setReturnCodeDataForMinuteLine(Map<String, Object> response, String key, CandleSeries candleSeries) {

        // Each record array carries the value at [0], "time|dateTime" at [4] and a trans number at
        // [5]. Only records whose [4] splits into exactly two parts are used. A record is applied
        // when its dateTime is not older than the series' max time, by string order, and its trans
        // number, when present, is not below the stored one.
        List<HashMap<String, String[]>> responseMapList = (List<HashMap<String, String[]>>) response.get(key);
        boolean lastDataNotComplete = false;
        if (responseMapList.size() > 0) {
            String[] responseLine = null;
            List<String> list = candleSeries.getTimeList();
            for (int i = 0; i < responseMapList.size(); i++) {
                HashMap<String, String[]> map = responseMapList.get(i);
                // HashMap iteration order is unspecified, so when a map has several entries, which
                // one is taken does not follow insertion order.
                Iterator iterator = map.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    responseLine = (String[]) entry.getValue();
                    String[] split = responseLine[4].split("\\|");
                    if (split.length == 2) {
                        String dateTime = split[1];
                        String time = split[0];
                        // With no max time yet, the first record's dateTime sets it, so that
                        // record passes the check below.
                        if (candleSeries.getMaxTime() == null)
                            candleSeries.setMaxTime(dateTime);
                        if (dateTime.compareTo(candleSeries.getMaxTime()) >= 0) {
                            long transNo = -1;
                            if (responseLine[5].length() > 0) {
                                transNo = StringUtil.parseToLong(responseLine[5]);
                            }
                            // A missing trans number reads as -1 and always passes; it is not
                            // stored, so the max trans number stays.
                            if (transNo < 0 || transNo >= candleSeries.getMaxTransNo()) {
                                double lastValue = StringUtil.parseDouble(responseLine[0], Double.NaN);
                                if (Double.isNaN(lastValue)) continue;
                                // binarySearch needs the time list sorted. A found time updates
                                // its bar; a missing time returns -(point)-1, which is turned back
                                // into the insertion point (for example, -4 gives 3), where
                                // addOrUpdate places the new bar.
                                int index = Collections.binarySearch(list, time);
                                if (index < 0) index = -index - 1;
                                candleSeries.addOrUpdate(index, time, lastValue);

                                // Max time advances after each applied record, so a later record
                                // in the same batch with an earlier dateTime is dropped.
                                candleSeries.setMaxTime(dateTime);
                                if (transNo >= 0) candleSeries.setMaxTransNo(transNo);
                            }
                        }

                    }
                }
            }
        }
        return lastDataNotComplete;
    }

    /**
     * Enum form of the string overload. Day, week and month map by security type, with month as
     * the fallback; minute values map by market. Unlike the string form, a null interval or an
     * unmatched minute value gives null rather than echoing the input.
     */
    public static String getCorrectInterval(String code, Interval interval) {
        if (interval != null) {
            if (interval.isDayWeekMonth()) {
                switch (MarketTimeUtil.getSecurityType(code)) {
                    case 31:
                        if (interval == Interval.DAY)
                            return "I100US";
                        if (interval == Interval.WEEK)
                            return "I101US";
                        return "I102US";
                    case 2:
                        if (interval == Interval.DAY)
                            return "I103";
                        if (interval == Interval.WEEK)
                            return "I104";
                        return "I105";
                    default:
                        if (interval == Interval.DAY)
                            return "I100";
                        if (interval == Interval.WEEK)
                            return "I101";
                        return "I102";
                }

            } else {
                boolean isUS = isUSStockIndex(code);
                boolean isAShare = isUS ? false : isAShareStockIndex(code);
                if (interval == Interval.MIN_1) {
                    return isUS ? "I1US" : (isAShare ? "I1A" : "I1");
                }
                // For US codes, a 3-minute request resolves to I5US, as in the string overload.
                if (interval == Interval.MIN_3) {
                    String tmpInterval = isUS ?
                            "I3US" : (isAShare ?
                            "I3A" : "I3");
                    return isUS ? "I5US" : tmpInterval;
                }
                if (interval == Interval.MIN_5) {
                    return isUS ? "I5US" : (isAShare ? "I5A" : "I5");
                }
                if (interval == Interval.MIN_15) {
                    return isUS ? "I15US" : (isAShare ? "I15A" : "I15");
                }
                if (interval == Interval.MIN_30) {
                    return isUS ? "I30US" : (isAShare ? "I30A" : "I30");
                }
                if (interval == Interval.MIN_60) {
                    return isUS ? "I60US" : (isAShare ? "I60A" : "I60");
                }
            }
        }
        return null;
    }

    /**
     * Computes TradeDayUtil.getLastDay for the HK trading day on the first call and reuses it
     * afterwards, since the private field is assigned only here.
     */
    public static String getHkLastDay() {
        if (ChartDataUtils.lastDayHK == null)
            ChartDataUtils.lastDayHK = TradeDayUtil.getLastDay(MarketDataCache.getTradingDay_HK());
        return ChartDataUtils.lastDayHK;
    }

}
