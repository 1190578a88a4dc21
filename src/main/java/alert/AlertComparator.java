package alert;

import com.talrotia.library.android.util.StringUtil;

import alertdata.AlertData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Mode 0 orders alerts by trigger time and mode 1 by code, type and value. Any other mode treats
 * every pair as equal.
 */
public class AlertComparator implements Comparator<AlertData> {
    /** 0=sort by trigger time desc; 1=sort by stock code and field order
     */
    public int sortMode;
    public List<String> alertTypeOrder = new ArrayList<>();

    public AlertComparator(int sortMode){
        this.sortMode = sortMode;

        // The type order list is filled only for mode 1, and position in the list decides rank.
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
    public int compare(AlertData arg0, AlertData arg1) {
        if(sortMode == 0) {
            // A null trigger time makes the pair equal. Both times are divided by 1000, so values
            // that differ by less than 1000 may compare equal.
            if (arg0.getTriggerTime() == null || arg1.getTriggerTime() == null) return 0;
            long arg0Time;
            long arg1Time;
            try {
                arg0Time = Long.valueOf(arg0.getTriggerTime()) / 1000;
                arg1Time = Long.valueOf(arg1.getTriggerTime()) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // Newer (larger) times come first.
            if (arg1Time > arg0Time)
                return 1;
            else if (arg1Time < arg0Time)
                return -1;
            else
                return 0;
        }else if(sortMode == 1){
            if(arg0.getCode() != null && arg1.getCode() != null) {
                String arg0Str = arg0.getCode();
                String arg1Str = arg1.getCode();

                //remove mkt prefix if any
                if (arg0Str.contains(".")) arg0Str = arg0Str.substring(arg0Str.indexOf(".") + 1);
                if (arg1Str.contains(".")) arg1Str = arg1Str.substring(arg1Str.indexOf(".") + 1);

                // Codes are compared as numbers after removing everything up to the first ".". For
                // example, "X.700" against "5" gives 695, so 700 sorts after 5.
                int ret = StringUtil.parseToInt("" + (StringUtil.parseToLong(arg0Str) - StringUtil.parseToLong(arg1Str)), 0);

                if(ret == 0){
                    if(arg0.getAlerttype() != null && arg1.getAlerttype() != null){
                        int typeIndex1 = alertTypeOrder.indexOf(arg0.getAlerttype());
                        int typeIndex2 = alertTypeOrder.indexOf(arg1.getAlerttype());
                        if(typeIndex1 != -1 && typeIndex2 != -1){
                            // A type earlier in alertTypeOrder sorts later. If either type is not
                            // in the list, ret stays 0 and the value decides.
                            ret = typeIndex2 - typeIndex1;
                        }

                        if(ret == 0){
                            //same type, then compare value
                            if(arg0.getValue() != null && arg1.getValue() != null){
                                Double arg0Double = StringUtil.formatKMBToDouble(arg0.getValue());
                                Double arg1Double = StringUtil.formatKMBToDouble(arg1.getValue());

                                if(arg0Double != null && arg1Double != null){
                                    // Values are compared in ascending order after
                                    // StringUtil.formatKMBToDouble converts them.
                                    ret = Double.compare(arg0Double, arg1Double);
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
