package app.calendar;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the listed-IPO answer ({@code {"listed":[{...}], "remark":..}}) into one row per IPO for
 * calendar.ipo.IpoListedMapAdapter: a map from each JSON name of the entry (code, namechi, nameeng, nominal,
 * listprice, openlistdate, listdate, changepct, accchg, oversubscribtionrate, onelotsuccessrate, ...) to its
 * value as text.
 */
public final class ListedIpoFormatter {

    private ListedIpoFormatter() {
    }

    /**
     * An empty answer, one that is not JSON or one without a "listed" array gives an empty list. JSON nulls
     * are left out of the row.
     */
    public static List<Map<String, Object>> formatListedIpo(String response) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (TextUtils.isEmpty(response)) {
            return rows;
        }
        try {
            JSONArray listed = new JSONObject(response).optJSONArray("listed");
            if (listed == null) {
                return rows;
            }
            for (int i = 0; i < listed.length(); i++) {
                JSONObject entry = listed.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>();
                Iterator<String> names = entry.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    if (!entry.isNull(name)) {
                        row.put(name, String.valueOf(entry.opt(name)));
                    }
                }
                rows.add(row);
            }
        } catch (JSONException ignored) {
            // not JSON: no rows
        }
        return rows;
    }
}
