/*
 * Turns JSON text into string maps. Each parser returns an empty map or list for null or empty
 * input. On a JSONException it prints the error and returns whatever entries were collected before
 * the failure. formatLoginResult and getJSONData read a flat object, formatLoginResult2 reads the
 * first object of an array, and getExchangeList builds one map per exchange and URL-decodes its
 * names through turnUnicode.
 */
package app.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser2 {
    public static HashMap<String, String> formatLoginResult(String json) {
        if (TextUtils.isEmpty(json))
            return new HashMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<String> object = jObject.keys();
            while (object.hasNext()) {
                String key = object.next();
                String value = "";
                // A nested "data" object is not stored as text; its entry is replaced by a
                // biomTokenDisabled key holding that object's value, or "N" when absent. Example:
                // {"data":{"biomTokenDisabled":"Y"}} yields biomTokenDisabled=Y and no data key.
                // Nested objects under any other key are stored as their JSON text.
                if (jObject.get(key) instanceof JSONObject && key.equalsIgnoreCase("data")) {
                    key = "biomTokenDisabled";
                    if (jObject.getJSONObject("data").has("biomTokenDisabled"))
                        value = jObject.getJSONObject("data").getString("biomTokenDisabled");
                    else
                        value = "N";
                } else {
                    value = jObject.getString(key);
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    public static HashMap<String, String> formatLoginResult2(String json) {
        if (TextUtils.isEmpty(json))
            return new HashMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONArray jArray = new JSONArray(json);
            // Only the first element is read; an empty array throws JSONException and the empty
            // map is returned.
            JSONObject jObject = jArray.getJSONObject(0);
            Iterator<String> object = jObject.keys();
            while (object.hasNext()) {
                String key = object.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<HashMap<String, String>> getExchangeList(String json) {
        if (TextUtils.isEmpty(json))
            return Collections.EMPTY_LIST;


        List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int index = 0; index < jsonArray.length(); index++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Each element must be an object with all seven keys read below; a missing key
                // throws and ends the loop, leaving only the exchanges parsed so far.
                JSONObject jsonObj = (JSONObject) jsonArray.get(index);

                // The local named exchangeCode holds disallowOrderInput and is stored under that
                // key below; the exchangeCode entry is read separately.
                String exchangeCode = jsonObj.getString("disallowOrderInput");

                String defaultName = jsonObj.getString("defaultName");
                defaultName = turnUnicode(defaultName);
                map.put("defaultName", defaultName);

                String enName = jsonObj.getString("enName");
                enName = turnUnicode(enName);
                // An empty decoded localized name falls back to the decoded default name, e.g.
                // enName "" takes defaultName's value; scName and tcName follow the same rule.
                if ("".equals(enName))
                    enName = defaultName;
                map.put("enName", enName);

                String scName = jsonObj.getString("scName");
                scName = turnUnicode(scName);
                if ("".equals(scName))
                    scName = defaultName;
                map.put("scName", scName);

                String tcName = jsonObj.getString("tcName");
                tcName = turnUnicode(tcName);
                if ("".equals(tcName))
                    tcName = defaultName;
                map.put("tcName", tcName);

                map.put("disallowOrderInput", exchangeCode);
                map.put("disallowOrderUpdate", jsonObj.getString("disallowOrderUpdate"));

                map.put("exchangeCode", jsonObj.getString("exchangeCode"));
                lists.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lists;
    }

    public static HashMap<String, String> getJSONData(String json) {
        if (TextUtils.isEmpty(json))
            return new HashMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // The whole payload is URL-decoded before parsing; if decoding throws, the raw string
            // is parsed instead.
            json = URLDecoder.decode(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<String> object = jObject.keys();
            while (object.hasNext()) {
                String key = object.next();
                String value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * URL解码字符串，并把字面的\n转换为换行
     */
    public static String turnUnicode(String text) {
        // URLDecoder also turns '+' into a space, and a malformed percent escape throws
        // IllegalArgumentException, which this catch does not handle.
        try {
            text = URLDecoder.decode(text, "utf-8");
            if (text.contains("\\n")) {
                text = text.replace("\\n", "\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }

        return text;
    }


}
