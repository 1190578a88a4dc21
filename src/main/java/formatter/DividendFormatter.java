package formatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import logging.Logger2;

/**
 * Reads the dividend services' JSON answers into [header, header, rows]: an object with its
 * rows in "list" (one object per dividend, e.g. code, name, exDate, payDate, detail) and the
 * header values named below. A blank or unreadable answer gives an empty list.
 */
public class DividendFormatter {

    /**
     * The latest dividends of a market: [page, totalPages, rows].
     */
    public ArrayList<Object> formatDividendNewsest(String json) {
        return read(json, "page", "totalPages");
    }

    /**
     * One HK stock's dividends: [code, title, rows].
     */
    public ArrayList<Object> formatDividendPersonal(String json) {
        return read(json, "code", "title");
    }

    /**
     * One US stock's dividends: [code, title, rows].
     */
    public ArrayList<Object> formatDividendPersonalUS(String json) {
        return read(json, "code", "title");
    }

    private ArrayList<Object> read(String json, String first, String second) {
        ArrayList<Object> result = new ArrayList<Object>();
        if (json == null || json.trim().isEmpty()) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            JSONArray list = object.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) continue;
                HashMap<String, Object> row = new HashMap<String, Object>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    row.put(key, item.isNull(key) ? "" : item.optString(key));
                }
                rows.add(row);
            }
            result.add(object.optString(first));
            result.add(object.optString(second));
            result.add(rows);
        } catch (Exception e) {
            Logger2.w(e, "dividend answer not readable");
        }
        return result;
    }
}
