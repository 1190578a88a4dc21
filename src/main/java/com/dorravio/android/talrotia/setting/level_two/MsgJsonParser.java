/*
 * Turns JSON reply strings into HashMaps. formatAddMsges keeps only resultCode. formatSelectMsges
 * also keeps totalCount and the non-empty stock names when resultCode is "0". Null or empty input
 * gives null from both methods.
 */
package com.dorravio.android.talrotia.setting.level_two;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgJsonParser {
    public HashMap<String, String> formatAddMsges(String json) {
        HashMap<String, String> result = null;
        // Null or empty input skips parsing and returns null.
        if(json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result = new HashMap<>();

                result.put("resultCode", jsonObject.getString("resultCode"));
            }
            catch(JSONException e) {
                e.printStackTrace();
                // Bad JSON or a missing resultCode gives null, not an empty map.
                result = null;
            }

        }

        return result;
    }

    public HashMap<String, Object> formatSelectMsges(String json) {
        HashMap<String, Object> result = null;
        if(json == null || json.equals("")) {
            return result;
        }

        // If parsing the string fails, result stays null. A JSONException after the map exists
        // returns that partly filled map; for example, resultCode "0" with no totalCount returns
        // only resultCode.
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = new HashMap<>();

            result.put("resultCode", jsonObject.getString("resultCode"));
            if(jsonObject.getString("resultCode").equals("0")) {
                result.put("totalCount", jsonObject.getString("totalCount"));
                JSONArray resultArray = jsonObject.getJSONArray("result");
                int length = resultArray.length();
                // This inner catch swallows any error from the list, so "result" is left out while
                // resultCode and totalCount stay.
                try {
                    ArrayList<String> stocks = new ArrayList<>();
                    int i;
                    for(i = 0; i < length; ++i) {
                        JSONObject item = ((JSONObject)resultArray.get(i));
                        // Empty stock strings are skipped. An item without a stock key throws,
                        // which drops the whole list.
                        if(!item.getString("stock").toString().equals("")) {
                            stocks.add(item.getString("stock").toString());
                        }
                    }

                    result.put("result", stocks);
                }
                catch(Exception e) {

                }
            }
            else {
                // For any resultCode other than "0", the map holds only resultCode.
                if(!jsonObject.getString("resultCode").equals("-1")) {
                    return result;
                }
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
