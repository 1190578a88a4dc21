/*
 * Turns JSON news responses into the structures the US news screen uses. formatNewsUSBefore
 * flattens the objects under "result", and formatNewsUSLater the objects under "rows", into maps
 * with lower-cased keys; formatNewsUSLater also adds a "date" copy and a minute-precision
 * "newsdate". formatNewsUS then reads a JSON array of such objects and groups NewsItem objects by
 * the day part of their date into a key list and map owned by the caller. Each method catches its
 * own exceptions and keeps whatever it produced before the failure.
 */
package com.dorravio.android.talrotia.screen.news.us;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news.model.NewsItem;

@Keep
class NewsUSFormatter {

    /**
     * Fills keys and data in place rather than returning anything: keys records each day key in
     * first-seen order, and data maps that key to its items in input order. The two must agree on
     * entry, because a key already in keys is looked up in data and appended to.
     */
    public static void formatNewsUS(String response, List<String> keys, Map<String, List<NewsItem>> data) {
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                List<NewsItem> newsList = new ArrayList<>();
                NewsItem struct;
                JSONObject object;
                String date;
                for (int i = 0; i < length; i++) {
                    struct = new NewsItem();
                    object = array.getJSONObject(i);
                    // optString yields an empty string for a missing key, so the setters below
                    // receive "" for absent fields.
                    String typeID = object.optString("typeid");
                    String msg = object.optString("msg");
                    String headline = object.optString("headline");
                    String topic = object.optString("topic");
                    String newsId = object.optString("newsid");
                    String refId = object.optString("refid");

                    if(typeID!=null){
                        struct.setTypeId(typeID);
                    }
                    if(msg!=null){
                        struct.setMsg(msg);
                    }
                    if(headline!=null){
                        struct.setHeadline(headline);
                    }
                    if(topic!=null){
                        // Strips every square bracket, curly brace and each listed CJK bracket
                        // character wherever it occurs in the topic, not only at the ends.
                        topic = topic.replaceAll("[\\[{【《》】}\\]]", "");
                        struct.setTopic(topic);
                    }
                    if(newsId!=null){
                        struct.setNewsID(newsId);
                    }
                    if(refId!=null){
                        struct.setRefID(refId);
                    }
                    String key = null;
                    List<NewsItem> list;
                    boolean isContain = false;
                    date = object.optString("date");
                    if (!TextUtils.isEmpty(date)) {
                        struct.setDate(date);
                        // The day key is everything before the first space, so a date shaped like
                        // yyyy-MM-dd HH:mm:ss gives yyyy-MM-dd. A date with no space makes indexOf
                        // return -1, substring throws, and the outer catch ends processing of all
                        // remaining items.
                        key = date.substring(0, date.indexOf(" "));
                        isContain = keys.contains(key);
                        if (!isContain) {
                            keys.add(key);
                        }
                    }
                    if (!isContain) {
                        list = new ArrayList<NewsItem>();
                    } else {
                        list = data.get(key);
                    }
                    // An item with no date leaves key null, so it is never stored, even though a
                    // fresh list was built for it above.
                    if (!StringUtil.isEmpty(key)) {
                        list.add(struct);
                        data.put(key, list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<HashMap<String, Object>> formatNewsUSBefore(String response) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (!StringUtil.isEmpty(response)) {
            try {
                // Expects an object whose "result" member is an array; anything else throws, and
                // an empty list is returned.
                JSONArray array = new JSONObject(response).getJSONArray("result");
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        if ("msgSC".equalsIgnoreCase(key) ||
                                "msgTC".equalsIgnoreCase(key) ||
                                "msgEng".equalsIgnoreCase(key)) {
                            // These language members hold a JSON object encoded as a string. Its
                            // fields are lifted into the same map, so a nested key can overwrite a
                            // top-level one with the same lower-cased name, depending on iteration
                            // order.
                            JSONObject object1 = new JSONObject(object.getString(key));
                            Iterator<String> iterator1 = object1.keys();
                            while (iterator1.hasNext()) {
                                String key1 = iterator1.next();
                                map.put(key1.toLowerCase(), object1.getString(key1));
                            }
                        } else {
                            map.put(key.toLowerCase(), object.getString(key));
                        }
                    }
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static ArrayList<HashMap<String, Object>> formatNewsUSLater(String response) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (!StringUtil.isEmpty(response)) {
            try {
                // Same shape as formatNewsUSBefore, but it reads the "rows" array and has no
                // nested language members.
                JSONArray array = new JSONObject(response).getJSONArray("rows");
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key.toLowerCase(), object.getString(key));
                        // newsDate produces three entries: the raw value under "newsdate" from the
                        // line above, an unchanged copy under "date" used later for sorting and
                        // grouping, and, if it parses, "newsdate" overwritten without seconds, so
                        // a value ending in 03:04:05 becomes one ending in 03:04. On a parse
                        // failure the raw value stays.
                        if ("newsDate".equalsIgnoreCase(key)) {
                            map.put("date", object.optString(key));
                            SimpleDateFormat format = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = format.parse(object.optString(key));
                                format.applyPattern("yyyy-MM-dd HH:mm");
                                map.put("newsdate", format.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
