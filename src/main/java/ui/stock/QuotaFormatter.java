/*
 * Parses comma-separated quota rows whose first field is an epoch-millisecond time into string
 * maps, appending to lists the caller supplies without clearing them. A row that throws is printed
 * and skipped.
 */
package ui.stock;

import com.talrotia.library.android.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuotaFormatter {

    /**
     * All seven fields are read and the sixth is parsed before the first append. A row with fewer
     * than seven fields or a non-numeric sixth field therefore adds nothing to any of the four
     * lists.
     */
    public static void formatLast10DaysQuota(List<String> last10DaysQuotaList,
                                             List<HashMap<String, String>> groupDatas,
                                             List<String> childQuotaList,
                                             List<String> loopList,
                                             List<String> xRange) {
        DateFormat sdf = StringUtil.getSimpleDateFormat("MM-dd");
        String[] strs;
        HashMap<String, String> tempData;
        for (String s : last10DaysQuotaList) {
            try {
                strs = s.split(",");
                tempData = new HashMap<String, String>();
                String date = sdf.format(new Date(StringUtil.parseToLong(strs[0])));
                tempData.put("date", date);
                tempData.put("dq", strs[1]);
                tempData.put("dl", strs[2]);
                tempData.put("bt", strs[3]);
                tempData.put("st", strs[4]);
                tempData.put("tt", strs[5]);
                tempData.put("trv", strs[6]);
                // For a row "t,1.5,x,300,120,420,y", the sixth field is positive, so
                // childQuotaList gets "1.5" and loopList gets "180.0" (300 minus 120). A sixth
                // field of 0 or below adds "NaN" to both lists instead.
                boolean notPositive = Double.valueOf(strs[5]) <= 0;
                xRange.add(date);
                if(notPositive){
                    childQuotaList.add("NaN");
                    loopList.add("NaN");
                }else {
                    childQuotaList.add(strs[1]);
                    loopList.add(String.valueOf(StringUtil.parseDouble(strs[3])- StringUtil.parseDouble(strs[4])));
                }
                groupDatas.add(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rows need seven fields. groupDatas.add comes last, so a short row throws before being added.
     */
    public static void formatLast12MonthsQuota(List<String> last12MonthQuotaList,
                                               List<HashMap<String, String>> groupDatas) {
        DateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM");
        String[] strs;
        HashMap<String, String> tempData;
        for (String s : last12MonthQuotaList) {
            try {
                strs = s.split(",");
                tempData = new HashMap<String, String>();
                tempData.put("date", sdf.format(new Date(StringUtil
                        .parseToLong(strs[0]))));
                tempData.put("bt", strs[1]);
                tempData.put("abt", strs[2]);
                tempData.put("st", strs[3]);
                tempData.put("ast", strs[4]);
                tempData.put("tt", strs[5]);
                tempData.put("att", strs[6]);
                groupDatas.add(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
