/*
 * Turns minute rows and tick strings into lists of maps keyed by time strings. Minutes from today
 * are replaced with chart bucket keys from MarketTimeUtil.groupMin, chosen by the code's security
 * type and the chart type derived from period. formatList handles rows that start with a
 * millisecond timestamp. formatString handles tick text split into six-part records. Both read the
 * code and period inherited by the shared singleton.
 */
package app.formatting;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.ChartDataUtils;
import app.format.BaseFormatter;
import app.format.ValueFormatter;
import app.trading.MarketTimeUtil;

public class MinuteFormatter extends BaseFormatter implements ValueFormatter {

    /**
     * Static and reassigned for every row, so it is only valid within the current synchronized
     * call.
     */
    private static SimpleDateFormat dateFormat;
    private static MinuteFormatter minuteFormatter = null;

    private MinuteFormatter() {
    }

    /**
     * 当用list处理分笔数据时，需要按时间先分组
     */
    private static synchronized String groupMinuteKey(String code, String minute, String period) {
        String timeKey = null;
        if (minute.length() == 12) {
            String day = minute.substring(0, 8);
            String current = minute.substring(8);
            int chartType = ChartDataUtils.GetChartType(period);
            int stockType = MarketTimeUtil.getSecurityType(code);
            String t = MarketTimeUtil.groupMin(code, stockType, chartType, current);
            timeKey = day + t;
        }
        return timeKey;
    }

    /**
     * Joins hour and minute, for example 09 and 35 into 0935, and groups them for this instance's
     * code and period.
     */
    private synchronized String buildGroupKey(String hour, String min) {
        int securityType = MarketTimeUtil.getSecurityType(this.code);
        int chartType = ChartDataUtils.GetChartType(this.period);
        return MarketTimeUtil.groupMin(this.code, securityType, chartType, hour + min);
    }

    public static synchronized MinuteFormatter getInstance() {
        if (minuteFormatter == null) {
            minuteFormatter = new MinuteFormatter();
        }
        return minuteFormatter;
    }

    /**
     * @param rawData 每条数据以逗号分隔，首字段为毫秒时间戳；当天的数据按分钟分组后作为键
     * @return java.util.List，元素为以时间为键的Map
     */
    @Override
    public synchronized Object formatList(List<String> rawData) {

        if (rawData == null) return null;

        // If today is null, no key is grouped and every row keeps its exact yyyyMMddHHmm key.
        String today = ChartDataUtils.getToday(code);
        List<Map<String, String[]>> window = new ArrayList<Map<String, String[]>>();
        String firstRecordTime = null;

        Map<String, String[]> mainMap = new HashMap<String, String[]>();
        for (int i = 0; i < rawData.size(); i++) {
            String row = rawData.get(i);

            String[] datas = row.split(",");
            String ts = datas[0];
            Date date = new Date(Long.parseLong(ts));
            if (ChartDataUtils.isUSStockIndex(this.code)) {
                dateFormat = StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm");
            } else {
                dateFormat = StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
            }
            String minuteKey = dateFormat.format(date);

            if (firstRecordTime == null) {
                firstRecordTime = minuteKey;
            }

            // indexOf equal to 0 means the key starts with today's date, so only today's rows are
            // grouped into buckets.
            if (today != null && minuteKey.indexOf(today) == 0) {
                minuteKey = groupMinuteKey(this.code, minuteKey, this.period);
            }

            // A key that grouping turned into null is dropped.
            if (minuteKey != null && !"".equals(minuteKey)) {
                // The first field is overwritten with the key, so the stored array carries the key
                // instead of the timestamp. A later row with the same key replaces the earlier one
                // in the map.
                datas[0] = minuteKey;
                mainMap.put(minuteKey, datas);
                window.add(mainMap);
            }
        }
        return window;
    }

    @Override
    public synchronized Object formatString(String rawData) {
        String today = ChartDataUtils.getToday(code);
        if (today == null) return null;

        if (rawData == null || rawData.trim().equals("")) return null;

        // Ticks are separated by #, and each tick is split on | into at most six parts. Ticks with
        // fewer than six parts are skipped.
        String[] ticks = rawData.split("#");

        String lastVolumeTime = "";
        String firstVolumeTime = "";

        List<Map<String, String[]>> win = new ArrayList<Map<String, String[]>>();
        for (int i = 0; i < ticks.length; i++) {
            Map<String, String[]> pgMap = new HashMap<String, String[]>();
            String[] fields = ticks[i].split("\\|", 6);

            if (fields.length != 6) continue;
            String tickFlag = (fields[2] != null) &&
                    (!fields[2].equals(""))
                    ? fields[2] : " ";

            // Only ticks whose flag in part 2 is blank or U, and whose time in part 4 is
            // non-empty, are kept.
            if ((tickFlag.equals(" ")) || (tickFlag.equals("U"))) {
                if ((fields[4] != null) && (!fields[4].equals(""))) {
                    String[] vTimeArray = fields[4].split(":");
                    String groupID = buildGroupKey(vTimeArray[0], vTimeArray[1]);
                    String todayStr = today;
                    if (!TextUtils.isEmpty(vTimeArray[0])) {
                        int vHour = StringUtil.parseToInt(vTimeArray[0]);
                        // Hours 0 to 5 are treated as belonging to the next day, so after-midnight
                        // ticks get a later day prefix.
                        if (vHour >= 0 && vHour < 6) {
                            todayStr = ChartDataUtils.getNextDay(todayStr);
                        }
                    }
                    String timeKey = todayStr + groupID;

                    if (firstVolumeTime.equals("")) {
                        firstVolumeTime = timeKey;
                    }
                    String vTime = todayStr + vTimeArray[0] + vTimeArray[1];
                    // lastVolumeTime is the largest day+HHmm seen so far. If ticks at 10:05 and
                    // then 10:03 arrive, the second one still carries the 10:05 value.
                    if (vTime.compareTo(lastVolumeTime) > 0) {
                        lastVolumeTime = vTime;
                    }
                    if (lastVolumeTime != null && !"".equals(lastVolumeTime)) {
                        // Part 4 becomes the bucket key and the latest raw time joined by |. Each
                        // tick gets its own single-entry map in the list.
                        fields[4] = timeKey + "|" + lastVolumeTime;
                        pgMap.put(timeKey, fields);
                    }
                    win.add(pgMap);
                }
            }
        }
        return win;
    }

}
