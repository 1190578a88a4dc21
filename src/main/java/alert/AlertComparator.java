/*
 * Sorts alert records in one of two modes fixed at construction. Mode 0 puts later trigger times
 * first, comparing whole seconds. Mode 1 orders by numeric stock code, then by position in a fixed
 * type list, then by ascending value. Any other mode compares as equal, and so does a missing code
 * in mode 1.
 */
package alert;

import com.talrotia.library.android.util.StringUtil;

import alertdata.AlertData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AlertComparator implements Comparator<AlertData> {
    /** 0=sort by trigger time desc; 1=sort by stock code and field order
     */
    public int sortMode;
    /**
     * Filled only in mode 1. A type missing from this list gets index -1 and skips the type step.
     */
    public List<String> alertTypeOrder = new ArrayList<>();

    public AlertComparator(int sortMode){
        this.sortMode = sortMode;

        if(this.sortMode == 1){
            alertTypeOrder.clear();
            alertTypeOrder.add("202");
            alertTypeOrder.add("38");
            alertTypeOrder.add("36"); //Change %
            alertTypeOrder.add("40"); //Change
            alertTypeOrder.add("52");
            alertTypeOrder.add("53");

        }
    }

    @Override
    public int compare(AlertData alert1, AlertData alert2) {
        if(sortMode == 0) {
            // A missing time on either side makes the pair equal, and so does text that
            // Long.valueOf rejects, so the sort does not fail.
            if (alert1.getTriggerTime() == null || alert2.getTriggerTime() == null) return 0;
            long time1;
            long time2;
            try {
                // Dividing by 1000 drops the sub-second part, so times 1500 and 1999 both give 1
                // and tie.
                time1 = Long.valueOf(alert1.getTriggerTime()) / 1000;
                time2 = Long.valueOf(alert2.getTriggerTime()) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            if (time2 > time1)
                return 1;
            else if (time2 < time1)
                return -1;
            else
                return 0;
        }else if(sortMode == 1){
            if(alert1.getCode() != null && alert2.getCode() != null) {
                String code1 = alert1.getCode();
                String code2 = alert2.getCode();

                //remove mkt prefix if any
                if (code1.contains(".")) code1 = code1.substring(code1.indexOf(".") + 1);
                if (code2.contains(".")) code2 = code2.substring(code2.indexOf(".") + 1);

                // The long difference of the parsed codes goes through text and back to int, with
                // 0 as the fallback. Codes 5 and 3 give 2, which places the first alert after the
                // second.
                int ret = StringUtil.parseToInt("" + (StringUtil.parseToLong(code1) - StringUtil.parseToLong(code2)), 0);

                if(ret == 0){
                    if(alert1.getAlerttype() != null && alert2.getAlerttype() != null){
                        int typeIndex1 = alertTypeOrder.indexOf(alert1.getAlerttype());
                        int typeIndex2 = alertTypeOrder.indexOf(alert2.getAlerttype());
                        if(typeIndex1 != -1 && typeIndex2 != -1){
                            // Subtracting the first index from the second ranks later list entries
                            // first. A 202 alert (index 0) against a 53 alert (index 5) gives 5,
                            // so the 202 alert sorts after.
                            ret = typeIndex2 - typeIndex1;
                        }

                        // Also reached when either type is missing from the list; values then
                        // break the tie in ascending order.
                        if(ret == 0){
                            //same type, then compare value
                            if(alert1.getValue() != null && alert2.getValue() != null){
                                Double value1 = StringUtil.formatKMBToDouble(alert1.getValue());
                                Double value2 = StringUtil.formatKMBToDouble(alert2.getValue());

                                if(value1 != null && value2 != null){
                                    ret = Double.compare(value1, value2);
                                }

                            }
                        }
                    }
                }

                return ret;
            }else{
                return 0;
            }
        }

        return 0;
    }

}
