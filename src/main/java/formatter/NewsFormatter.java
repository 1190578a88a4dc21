package formatter;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;

/**
 * Turns the news services' JSON answers into the row maps the news lists show. An answer is an
 * object whose "list" holds the items (or the item array itself, or one item object); every item
 * becomes a HashMap of its keys ("newsid", "headline", "newsdate" "yyyy-MM-dd HH:mm", ...).
 */
public class NewsFormatter {

    /**
     * The items of an answer, in the order sent. Empty for a blank or unreadable answer.
     */
    static ArrayList<HashMap<String, Object>> items(String json) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            String text = json.trim();
            JSONArray array;
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                JSONObject object = new JSONObject(text);
                array = object.optJSONArray("list");
                if (array == null) {
                    array = new JSONArray();
                    if (object.has("newsid") || object.has("headline") || object.has("content")) {
                        array.put(object);
                    }
                }
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(toMap(item));
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "news answer not readable");
        }
        return list;
    }

    static HashMap<String, Object> toMap(JSONObject item) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = item.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : value instanceof String ? value : value.toString());
        }
        return map;
    }

    /**
     * Groups the items by section key: items with the same key go under it in sections' order.
     */
    static void group(List<HashMap<String, Object>> items, String sectionField, List<String> sections,
                      Map<String, ArrayList<HashMap<String, Object>>> bySection, List<HashMap<String, Object>> all) {
        for (HashMap<String, Object> item : items) {
            String key = String.valueOf(item.containsKey(sectionField) ? item.get(sectionField) : "");
            if (NEWS_DATE.equals(sectionField) && key.contains(" ")) {
                key = key.substring(0, key.indexOf(' '));
            }
            ArrayList<HashMap<String, Object>> rows = bySection.get(key);
            if (rows == null) {
                rows = new ArrayList<HashMap<String, Object>>();
                bySection.put(key, rows);
                sections.add(key);
            }
            rows.add(item);
            all.add(item);
        }
    }

    private static final String NEWS_DATE = "newsdate";

    /**
     * A news list grouped by day (the date part of "newsdate"). Returns the last item, whose
     * "newsid"/"newsdate2" are the cursor of the next page; an empty map when there is none.
     */
    public static HashMap<String, Object> formatNewsList(String json, List<String> sections,
                                                         Map<String, ArrayList<HashMap<String, Object>>> byDate,
                                                         List<HashMap<String, Object>> all) {
        ArrayList<HashMap<String, Object>> items = items(json);
        group(items, NEWS_DATE, sections, byDate, all);
        return items.isEmpty() ? new HashMap<String, Object>() : items.get(items.size() - 1);
    }

    /**
     * Feature articles grouped by category title ("cattitle"); a topic page puts all under the
     * topic's name.
     */
    public static void formatFeatureNewsList(String json, List<String> categories,
                                             Map<String, ArrayList<HashMap<String, Object>>> byCategory,
                                             List<HashMap<String, Object>> all, boolean isLatest, String topicName) {
        ArrayList<HashMap<String, Object>> items = items(json);
        if (!isLatest && !TextUtils.isEmpty(topicName)) {
            for (HashMap<String, Object> item : items) {
                item.put("cattitle", topicName);
            }
        }
        group(items, "cattitle", categories, byCategory, all);
    }

    /**
     * Broker research grouped by stock ("code"); codes gets each stock once. Returns the last
     * item's cursor ("newsid", "newsdate").
     */
    public static HashMap<String, String> formatDradeZaList(String json, List<String> codeList,
                                                            Map<String, ArrayList<HashMap<String, Object>>> byCode,
                                                            List<HashMap<String, Object>> all, List<String> codes) {
        ArrayList<HashMap<String, Object>> items = items(json);
        group(items, "code", codeList, byCode, all);
        for (String code : codeList) {
            if (!TextUtils.isEmpty(code) && !codes.contains(code)) {
                codes.add(code);
            }
        }
        HashMap<String, String> cursor = new HashMap<String, String>();
        if (!items.isEmpty()) {
            HashMap<String, Object> last = items.get(items.size() - 1);
            if (last.containsKey("newsid")) cursor.put("newsid", String.valueOf(last.get("newsid")));
            if (last.containsKey(NEWS_DATE)) cursor.put(NEWS_DATE, String.valueOf(last.get(NEWS_DATE)));
        }
        return cursor;
    }

    /**
     * The first (only) article of a detail answer; an empty map when there is none.
     */
    public static HashMap<String, Object> getJsonObject(String json) {
        ArrayList<HashMap<String, Object>> items = items(json);
        return items.isEmpty() ? new HashMap<String, Object>() : items.get(0);
    }

    public static HashMap<String, Object> getFeatureContent(String json) {
        return getJsonObject(json);
    }

    /**
     * The saved (collection) articles: their rows, headline and date only as sent.
     */
    public static ArrayList<HashMap<String, Object>> getHeadlineOnly4Collection(String json) {
        return items(json);
    }

    public static List<HashMap<String, Object>> formatNewsCommentaryList(String json) {
        return items(json);
    }
}
