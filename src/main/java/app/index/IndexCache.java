/*
 * Parses an index JSON response into three static lookups per language key and answers read-only
 * queries over them. formatData clears all three maps and refills them from the first array
 * element's "tc", "sc" and "eng" objects, each split into "local", "china" and "global" item
 * lists. The getters read the maps directly and fall back to an empty list or null. The
 * no-argument getters use SettingLibHelper.getLang() as the language key, so they find data only
 * when that value matches a parsed key. Because the maps are static, every caller sees the last
 * parse, and clear() or a new parse empties them for all.
 */
package app.index;

import android.text.TextUtils;

import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bean.IndexItem;

import app.format.ValueFormatter;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.IndexName;

public class IndexCache implements ValueFormatter {
    /**
     * Created lazily by getInstance without synchronization; the cached data is held in the static
     * maps below, not in the instance.
     */
    public static IndexCache instance;
    /**
     * Language key, then type key ("local", "china", "global"), then items in response order,
     * duplicates included.
     */
    public static Map<String, Map<String, List<IndexItem>>> jsonLists = new HashMap<>();

    /**
     * Language key, then item code, then item; items with an empty code are left out, and a
     * repeated code keeps the last item.
     */
    public static Map<String, Map<String, IndexItem>> dataByCode = new HashMap<>();

    /**
     * Language key, then item code, then short and long name; unlike dataByCode this is filled for
     * every item, and a repeated code also keeps the last one.
     */
    public static Map<String, Map<String, IndexName>> nameByCode = new HashMap<>();


    public static IndexCache getInstance() {
        if (instance == null) instance = new IndexCache();
        return instance;
    }

    public static boolean isValidCache() {
        // True once any language has been stored, even with empty lists, so a parse that failed
        // after the first language still counts as valid.
        return !jsonLists.isEmpty();
    }

    public static List<IndexItem> getIndexJsonList(String lang, final String type) {
        Map<String, List<IndexItem>> map = jsonLists.get(lang);
        if (map != null && !map.isEmpty()) {
            List<IndexItem> list = map.get(type);
            if (list != null && !list.isEmpty()) {
                // Returns the cached list itself, so a change made by a caller shows up in every
                // later lookup.
                return list;
            }
        }
        // Covers an unknown language, an unknown type and a stored but empty list alike; the
        // returned list is immutable.
        return Collections.emptyList();
    }

    /**
     * Clear all cache
     */
    public static void clear() {
        jsonLists.clear();
        dataByCode.clear();
        nameByCode.clear();
    }

    public static List<IndexItem> getLocalIndexJsonList() {
        return getIndexJsonList(SettingLibHelper.getLang(), "local");
    }

    public static List<IndexItem> getChinaIndexJsonList() {
        return getIndexJsonList(SettingLibHelper.getLang(), "china");
    }

    public static List<IndexItem> getGlobalIndexJsonList() {
        return getIndexJsonList(SettingLibHelper.getLang(), "global");
    }

    /**
     * Concatenates local, china and global in that fixed order into a fresh list; for example 3
     * local, 0 china and 2 global items give 5 items, local ones first.
     */
    public static List<IndexItem> getTotalIndexJsonList(String mGLang) {
        Map<String, List<IndexItem>> map = jsonLists.get(mGLang);
        if (map != null && !map.isEmpty()) {
            List<IndexItem> listLocal = map.get("local");
            List<IndexItem> listChina = map.get("china");
            List<IndexItem> listGlobal = map.get("global");
            List<IndexItem> totalList = new ArrayList<>();
            if (listLocal != null && !listLocal.isEmpty()) {
                totalList.addAll(listLocal);
            }
            if (listChina != null && !listChina.isEmpty()) {
                totalList.addAll(listChina);
            }
            if (listGlobal != null && !listGlobal.isEmpty()) {
                totalList.addAll(listGlobal);
            }
            return totalList;
        }
        // Only an unknown or empty language map yields this immutable empty list; a known language
        // whose lists are all empty yields a new empty ArrayList.
        return Collections.emptyList();
    }

    public static List<IndexItem> getTotalIndexJsonList() {
        return getTotalIndexJsonList(SettingLibHelper.getLang());
    }

    public static IndexItem getIndexData(String lang, final String index) {
        // A null or empty code returns null at once, as do an unknown language and a code absent
        // from the map.
        if (index != null && !TextUtils.isEmpty(index)) {
            Map<String, IndexItem> map = dataByCode.get(lang);
            if (map != null && !map.isEmpty()) {
                return map.get(index);
            }
        }
        return null;
    }

    public static IndexItem getIndexData(final String index) {
        return getIndexData(SettingLibHelper.getLang(), index);
    }

    public static String getIndexName(final String lang, final String index) {
        if (index != null && !TextUtils.isEmpty(index)) {
            Map<String, IndexName> map = nameByCode.get(lang);
            if (map != null && !map.isEmpty()) {
                IndexName indexName = map.get(index);
                if (indexName == null) {
                    return null;
                } else {
                    // Only the short name is returned; the long name stored with it is not read
                    // here.
                    return indexName.getName();
                }
            }
        }
        return null;
    }

    public static String getIndexName(final String index) {
        return getIndexName(SettingLibHelper.getLang(), index);
    }

    /**
     * Always returns null; the parsed result is published only through the static maps. A null
     * response leaves the cache untouched, while any other input clears it first, so a response
     * that fails to parse leaves the cache empty or holding only the languages stored before the
     * failure.
     */
    @Override
    public Object formatData(String lang, String variable, Object responseData) {
        if (responseData == null) {
            return null;
        }
        jsonLists.clear();
        dataByCode.clear();
        nameByCode.clear();
        try {
            // The response's string form must be a JSON array; only its first element is read, and
            // an empty array leaves the cache empty.
            final JSONArray input = new JSONArray(responseData.toString());
            if (input.length() > 0) {
                JSONObject langObj = input.getJSONObject(0);
                String[] langs = new String[]{
                        "tc",
                        "sc",
                        "eng"
                };
                for (String lang1 : langs) {
                    // getJSONObject throws when a language or type key is missing, which ends the
                    // whole parse in the catch block below.
                    JSONObject langItem = langObj.getJSONObject(lang1);
                    Map<String, List<IndexItem>> map = new HashMap<>();
                    Map<String, IndexName> map2 = new HashMap<>();
                    Map<String, IndexItem> map3 = new HashMap<>();
                    if (langItem != null) {
                        String[] types = new String[]{
                                "local",
                                "china",
                                "global"
                        };
                        for (String type : types) {
                            JSONObject typeObj = langItem.getJSONObject(type);
                            JSONArray itemsJson = typeObj.getJSONArray("items");
                            List<IndexItem> itemJsonList = new ArrayList<>();
                            for (int i = 0; i < itemsJson.length(); i++) {
                                JSONObject item = itemsJson.getJSONObject(i);
                                if (item != null) {
                                    // Items whose code equals "DJI.DJI" or "GLOBAL.SPI", ignoring
                                    // case, are dropped from all three maps when the matching
                                    // ConfigurationUtils check returns false.
                                    if (!TextUtils.isEmpty(item.getString("code")) && !ConfigurationUtils.isNeedShowGlobal_DJI() && "DJI.DJI".equalsIgnoreCase(item.getString("code"))) {
                                        continue;
                                    }
                                    if (!TextUtils.isEmpty(item.getString("code")) && !ConfigurationUtils.isNeedShowGlobal_SPI() && "GLOBAL.SPI".equalsIgnoreCase(item.getString("code"))) {
                                        continue;
                                    }
                                    // All six fields are read with getString, so an item lacking
                                    // any of them throws and ends the parse.
                                    IndexItem indexItem = new IndexItem(item.getString("code"),
                                            item.getString("name"), item.getString("longName"),
                                            item.getString("header"), item.getString("hasDetail"),
                                            item.getString("realtime"));
                                    itemJsonList.add(indexItem);
                                    if (!TextUtils.isEmpty(item.getString("code"))) {
                                        map3.put(item.getString("code"), indexItem);
                                    }
                                    // Keyed by getCode() without the empty-code check used for
                                    // map3, so a name can exist for an item that has no data
                                    // entry.
                                    map2.put(indexItem.getCode(), new IndexName(indexItem.getName(), indexItem.getLongName()));
                                }
                            }
                            map.put(type, itemJsonList);
                        }
                    }
                    // A language is stored only after all three types have parsed, so a failure
                    // midway leaves it absent from every map.
                    dataByCode.put(lang1, map3);
                    jsonLists.put(lang1, map);
                    nameByCode.put(lang1, map2);
                }
            }
        } catch (JSONException e) {
            Logger2.w(e, "index.json parsing failed");
        }
        return null;
    }

}
