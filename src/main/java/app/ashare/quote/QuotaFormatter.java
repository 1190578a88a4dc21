/*
 * Parses comma-separated quota records into string maps for tables, and for the daily records also
 * builds chart series and x-axis labels. Field 0 of each record is read as epoch milliseconds,
 * since it feeds new Date(long), and is formatted as a date; the other six fields are copied as
 * strings under fixed keys. Results are appended to caller-supplied lists, which are never
 * cleared, and a record that throws is printed and skipped.
 */
package app.ashare.quote;

import com.talrotia.library.android.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Utility converting raw quota strings into the maps and lists used for
 * chart and table rendering.
 */
public class QuotaFormatter {
    /**
     * The two chart lists and xScaleList receive one value per record, in the same order, so their
     * indices line up for plotting.
     */
    public static void formatLast10DaysQuota(List<String> last10DaysQuota, List<HashMap<String, String>> tableList,
            List<String> chartDataList, List<String> chartTxDataList, List<String> xScaleList) {
        DateFormat format = StringUtil.getSimpleDateFormat("MM-dd");

        for (String xd : last10DaysQuota) {
            try {
                String[] d = xd.split(",");
                HashMap<String, String> fsMap = new HashMap<String, String>();
                String date = format.format(new Date(StringUtil.parseToLong(d[0])));
                fsMap.put("date", date);
                fsMap.put("dq", d[1]);// 每日定额
                fsMap.put("dl", d[2]);// 每日额度余额
                fsMap.put("bt", d[3]);// 沪买入累计成交净买额
                fsMap.put("st", d[4]);// 沪卖出累计成交净卖出额
                fsMap.put("tt", d[5]);// 沪当日成交净买额
                fsMap.put("trv", d[6]);// 沪当日成交净买额颜色

                // A zero or negative d[5] still yields a date label and a table row, but its chart
                // points are "NaN". For example, with d[3]=500, d[4]=200 and d[5]=10, the chart
                // gets d[1] and 500 - 200 = 300. A non-numeric d[5] throws here before anything is
                // added, so that record is left out of every list.
                boolean notPositive = Double.valueOf(d[5]) <= 0;
                xScaleList.add(date);// x-scale

                if (notPositive) {
                    chartDataList.add("NaN");
                    chartTxDataList.add("NaN");
                } else {
                    chartDataList.add(d[1]);// 每日定额
                    chartTxDataList.add(String.valueOf(StringUtil.parseDouble(d[3]) - StringUtil.parseDouble(d[4])));// 总买入额 - 总卖出额（累计额）
                }
                tableList.add(fsMap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } // for-each
    }

    /**
     * Same seven-field layout as the daily records, but formatted by month and written only to
     * tableList.
     */
    public static void formatLast12MonthsQuota(List<String> last12MonthsQuota, List<HashMap<String, String>> tableList) {
        DateFormat format = StringUtil.getSimpleDateFormat("yyyy-MM");

        for (String xd : last12MonthsQuota) {
            try {
                String[] d = xd.split(",");
                HashMap<String, String> fsMap = new HashMap<String, String>();
                String date = format.format(new Date(StringUtil.parseToLong(d[0])));
                fsMap.put("date", date);
                // bt,abt,st,ast,tt,att
                fsMap.put("bt", d[1]);// 沪买入累计成交净买额
                fsMap.put("abt", d[2]);// 沪买入平均每日成交净买额
                fsMap.put("st", d[3]);// 沪卖出累计成交净卖出额
                fsMap.put("ast", d[4]);// 沪卖出平均每日成交净卖出额
                fsMap.put("tt", d[5]);// 沪当日成交净买额
                fsMap.put("att", d[6]);// 沪平均每日当日成交净买额

                tableList.add(fsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // for-each
    }

}
