package app.dividend;

import app.model.NewsItem;
import app.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the news replies: JSON with the items under "list" (or "result"), each item a flat object
 * (headline, hl, newsdate "yyyy-MM-dd HH:mm", newsdate2, newsid, topic, cattitle, catalias, refid,
 * language, timestamp, images, content). Every item becomes a HashMap of its values as strings.
 * A reply that is not such JSON gives no items.
 */
public class NewsFormatter {

    private NewsFormatter() {
    }

    /** The items of response, in the order served. */
    public static ArrayList<HashMap<String, Object>> getItems(String response) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        if (response == null || response.trim().isEmpty()) {
            return items;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray list = json.optJSONArray("list");
            if (list == null) {
                list = json.optJSONArray("result");
            }
            if (list == null) {
                return items;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    items.add(toMap(item));
                }
            }
        } catch (Exception e) {
            items.clear();
        }
        return items;
    }

    private static HashMap<String, Object> toMap(JSONObject item) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = item.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
        return map;
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : value.toString();
    }

    /** The day part of newsdate ("2026-12-15 09:30" gives "2026-12-15"). */
    private static String day(Map<String, Object> item) {
        String date = text(item, "newsdate");
        int space = date.indexOf(' ');
        return space > 0 ? date.substring(0, space) : date;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addToSection(List sections, Map sectionItems, String section, HashMap<String, Object> item) {
        List list = (List) sectionItems.get(section);
        if (list == null) {
            list = new ArrayList<HashMap<String, Object>>();
            sectionItems.put(section, list);
            sections.add(section);
        }
        list.add(item);
    }

    /**
     * Groups the items of a news list by day: sections gets the days in order, sectionItems the
     * items of each day, allItems every item. Returns the last item (the paging cursor: newsid,
     * newsdate2), or an empty map when there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HashMap<String, Object> formatNewsList(String response, List sections, Map sectionItems, List allItems) {
        HashMap<String, Object> last = new HashMap<>();
        for (HashMap<String, Object> item : getItems(response)) {
            addToSection(sections, sectionItems, day(item), item);
            allItems.add(item);
            last = item;
        }
        return last;
    }

    /**
     * Feature news: the latest list is grouped by each item's category title; a category's list
     * is one section named topicName (its category title when topicName is null). allItems gets the
     * items in the list's order, section by section (a row opens allItems at its flat position).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void formatFeatureNewsList(String response, List sections, Map sectionItems, List allItems,
                                             boolean isLatest, String topicName) {
        for (HashMap<String, Object> item : getItems(response)) {
            String section = isLatest || topicName == null ? text(item, "cattitle") : topicName;
            addToSection(sections, sectionItems, section, item);
        }
        for (Object section : sections) {
            allItems.addAll((List) sectionItems.get(section));
        }
    }

    /**
     * Push message history (SearchSystemMessageServlet: items typeId, msg, date, refid, lang) grouped
     * by the day of date: dateList gets the days in the order served, lineMap the messages of each.
     */
    public static void formatNotification(String response, List<String> dateList, Map<String, List<PushMessage>> lineMap) {
        for (HashMap<String, Object> item : getItems(response)) {
            PushMessage message = new PushMessage();
            message.setTypeId(text(item, "typeId"));
            message.setMsg(text(item, "msg"));
            message.setDate(text(item, "date"));
            message.setRefid(text(item, "refid"));
            message.setLang(text(item, "lang"));
            String date = message.getDate();
            int space = date.indexOf(' ');
            String day = space > 0 ? date.substring(0, space) : date;
            List<PushMessage> messages = lineMap.get(day);
            if (messages == null) {
                messages = new ArrayList<>();
                lineMap.put(day, messages);
                dateList.add(day);
            }
            messages.add(message);
        }
    }

    /** The first item of a detail reply (content, newsid, hl ...), or an empty map. */
    public static HashMap<String, Object> getFeatureContent(String response) {
        ArrayList<HashMap<String, Object>> items = getItems(response);
        return items.isEmpty() ? new HashMap<>() : items.get(0);
    }

    /** Same as getFeatureContent, for the news page's detail replies. */
    public static HashMap<String, Object> getJsonObject(String response) {
        return getFeatureContent(response);
    }

    /** The collected news, one row each (the rows show the headline and time). */
    public static ArrayList<HashMap<String, Object>> getHeadlineOnly4Collection(String response) {
        return getItems(response);
    }

    /** The articles of one commentary author. */
    public static List<HashMap<String, Object>> formatNewsCommentaryList(String response) {
        return getItems(response);
    }

    /**
     * Broker news grouped by stock: each item goes under the first code of its refid; codeList
     * gets the codes in order, codes every code once (for the quote request). Returns the paging
     * cursor of the last item (newsid, newsdate), empty when there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HashMap<String, String> formatDradeZaList(String response, List codeList, Map newsMap, List newsList,
                                                            List codes) {
        HashMap<String, String> cursor = new HashMap<>();
        for (HashMap<String, Object> item : getItems(response)) {
            String refid = text(item, "refid");
            String code = refid.split(",")[0].trim();
            // the report's rating rows, as a list of maps (DradeZaAdapter reads relresreport so)
            item.put("relresreport", getItems("{\"list\":" + (text(item, "relresreport").isEmpty() ? "[]" : text(item, "relresreport")) + "}"));
            addToSection(codeList, newsMap, code, item);
            newsList.add(item);
            if (!code.isEmpty() && !codes.contains(code)) {
                codes.add(code);
            }
            cursor.put("newsid", text(item, "newsid"));
            cursor.put("newsdate", text(item, "newsdate"));
        }
        return cursor;
    }

    /**
     * The commentary authors, one array per language: [{"tc":[row, ...]}, {"sc":[row, ...]}]. A
     * row names its column type, title, author, image, date and share link (type, title, author,
     * image, date, shareUrl). For each language langAuthorsMap gets "all": topic (title + "－" +
     * author, the key the news pages look authors up by) to author; "type": column type to its
     * authors; "key": the column types in the order served. A reply that is not such JSON adds
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public static void formatNewsAuthors(Map<String, Map<String, Object>> langAuthorsMap, String response) {
        if (langAuthorsMap == null || response == null || response.trim().isEmpty()) {
            return;
        }
        try {
            JSONArray languages = new JSONArray(response);
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.optJSONObject(i);
                if (language == null) {
                    continue;
                }
                Iterator<String> langKeys = language.keys();
                while (langKeys.hasNext()) {
                    String lang = langKeys.next();
                    JSONArray rows = language.optJSONArray(lang);
                    if (rows == null) {
                        continue;
                    }
                    Map<String, NewsItem> all = new LinkedHashMap<>();
                    Map<String, List<NewsItem>> byType = new HashMap<>();
                    List<String> types = new ArrayList<>();
                    for (int j = 0; j < rows.length(); j++) {
                        JSONObject row = rows.optJSONObject(j);
                        if (row == null) {
                            continue;
                        }
                        String title = row.optString("title");
                        String author = row.optString("author");
                        String topic = title + "－" + author;
                        NewsItem item = new NewsItem(author, title, row.optString("image"),
                                row.optString("date"), topic, row.optString("shareUrl"));
                        all.put(topic, item);
                        String type = row.optString("type");
                        List<NewsItem> ofType = byType.get(type);
                        if (ofType == null) {
                            ofType = new ArrayList<>();
                            byType.put(type, ofType);
                            types.add(type);
                        }
                        ofType.add(item);
                    }
                    Map<String, Object> langMap = new HashMap<>();
                    langMap.put("all", all);
                    langMap.put("type", byType);
                    langMap.put("key", types);
                    langAuthorsMap.put(lang, langMap);
                }
            }
        } catch (Exception e) {
            // not the authors JSON: nothing is added
        }
    }
}
