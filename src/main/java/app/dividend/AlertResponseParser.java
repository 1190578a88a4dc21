package app.dividend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the price-alert servlets' JSON answers ({"resultCode":..., "totalCount":...,
 * "result":[{aid, pid, uid, stock, alerttype, value, status, time, triggerTime, triggerValue}]}).
 */
public class AlertResponseParser {

    /**
     * resultCode (and the new alert's aid when sent); null for an empty or unreadable answer.
     */
    public HashMap<String, String> formatAddMsges(String json) {
        if (json == null || json.equals("")) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            HashMap<String, String> result = new HashMap<>();
            result.put("resultCode", jsonObject.getString("resultCode"));
            if (jsonObject.has("aid")) {
                result.put("aid", jsonObject.getString("aid"));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public HashMap<String, String> formatModifyMsges(String json) {
        return formatAddMsges(json);
    }

    /**
     * The resultCode as a number; -1 for an empty or unreadable answer.
     */
    public int formatDelMsg(String json) {
        HashMap<String, String> result = formatAddMsges(json);
        if (result == null) {
            return -1;
        }
        try {
            return Integer.parseInt(result.get("resultCode"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * resultCode, and for "0" also totalCount and "list": one map of text values per alert.
     * Null for an empty or unreadable answer.
     */
    public Map<String, Object> formatSearchMessages(String json) {
        if (json == null || json.equals("")) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            HashMap<String, Object> result = new HashMap<>();
            result.put("resultCode", jsonObject.getString("resultCode"));
            if (jsonObject.getString("resultCode").equals("0")) {
                result.put("totalCount", jsonObject.optString("totalCount"));
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("result");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    HashMap<String, String> alert = new HashMap<>();
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        alert.put(key, item.isNull(key) ? "" : item.getString(key));
                    }
                    list.add(alert);
                }
                result.put("list", list);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
