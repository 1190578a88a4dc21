package app.dividend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the replies of the price alert servlets (MessageManager): JSON with "resultCode" ("0"
 * done, "-1" none or failed, "-3" refused) and, for a search, "totalCount" and the alerts under
 * "result". Unreadable replies give null (a map) or -1 (a delete).
 */
public class AlertResponseParser {

    private HashMap<String, String> resultCodeOnly(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            HashMap<String, String> result = new HashMap<>();
            result.put("resultCode", new JSONObject(json).getString("resultCode"));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /** MobilePriceAlertServlet: resultCode. */
    public HashMap<String, String> formatAddMsges(String json) {
        return resultCodeOnly(json);
    }

    /** ChangePriceAlertServlet: resultCode. */
    public HashMap<String, String> formatModifyMsges(String json) {
        return resultCodeOnly(json);
    }

    /** DeletePriceAlertServlet: the result code as a number. */
    public int formatDelMsg(String json) {
        HashMap<String, String> result = resultCodeOnly(json);
        if (result == null) {
            return -1;
        }
        try {
            return Integer.parseInt(result.get("resultCode").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * SearchMessageServlet: resultCode, and with "0" also totalCount and "list", one map per alert
     * of its fields as strings (aid, stock, alerttype, value, status, time, triggerValue,
     * triggerTime, pid).
     */
    public Map<String, Object> formatSearchMessages(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            String resultCode = object.getString("resultCode");
            result.put("resultCode", resultCode);
            if ("0".equals(resultCode)) {
                result.put("totalCount", object.optString("totalCount"));
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                JSONArray alerts = object.optJSONArray("result");
                if (alerts != null) {
                    for (int i = 0; i < alerts.length(); i++) {
                        JSONObject alert = alerts.optJSONObject(i);
                        if (alert == null) {
                            continue;
                        }
                        HashMap<String, String> fields = new HashMap<>();
                        Iterator<String> keys = alert.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            fields.put(key, alert.optString(key));
                        }
                        list.add(fields);
                    }
                }
                result.put("list", list);
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
