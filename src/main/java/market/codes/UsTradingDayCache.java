package market.codes;

import java.util.Collections;
import java.util.Vector;

import app.format.ValueFormatter;

/**
 * The US trading days (static data "87_US"): "|"-separated dates, kept sorted.
 */
public class UsTradingDayCache implements ValueFormatter {

    private static final Vector<String> dataList = new Vector<>();
    private static UsTradingDayCache instance;

    public static void clear() {
        dataList.clear();
    }

    public static UsTradingDayCache getInstance() {
        if (instance == null) {
            instance = new UsTradingDayCache();
        }
        return instance;
    }

    /**
     * Returns the live Vector that reloads and clear() modify.
     */
    public static Vector<String> getDataList() {
        return dataList;
    }

    @Override
    public Object formatData(String key, String field, Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        Vector<String> days = new Vector<>();
        for (String day : value.toString().split("\\|")) {
            if (!day.trim().isEmpty()) {
                days.add(day.trim());
            }
        }
        Collections.sort(days);
        // A payload of separators only keeps the old list.
        if (!days.isEmpty()) {
            dataList.clear();
            dataList.addAll(days);
        }
        return null;
    }
}
