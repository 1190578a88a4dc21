/*
 * Parses a JSON array of index definitions into three static caches keyed by language ("tc", "sc",
 * "eng"): per-type item lists, code-to-item lookups and code-to-name lookups. formatData wipes and
 * rebuilds all three caches from the first array element, and the static getters only read them.
 * The single-argument getters take the language from SettingLibHelper.getLang(). A missing
 * language, type or code yields an empty list or null rather than an exception.
 */
package app.index;

import android.text.TextUtils;

import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.futures.cache.IndexJsonNameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bean.IndexItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import app.format.ValueFormatter;

public class IndexDataCache implements ValueFormatter
{
  /**
   * Outer key is the language and inner key is the type ("local", "china" or "global"); formatData
   * is the only code here that fills it.
   */
  public static Map<String, Map<String, List<IndexItem>>> jsonListCache = new HashMap<>();
  /**
   * Inner key is the index code; items with an empty code are kept out of this map.
   */
  public static Map<String, Map<String, IndexItem>> indexDataCache = new HashMap<>();
  /**
   * Inner key is indexInfo.getCode() for every kept item, with no empty-code check, unlike
   * indexDataCache.
   */
  public static Map<String, Map<String, IndexJsonNameData>> indexNameCache = new HashMap<>();
  private static IndexDataCache instance;

  /**
   * Returns Collections.emptyList() when the language, the type or the list is missing or empty;
   * that list cannot be added to.
   */
  private static List<IndexItem> getJsonList(String lang, String type) {
    Map<String, List<IndexItem>> jsonMap = jsonListCache.get(lang);
    if (jsonMap != null && !jsonMap.isEmpty()) {
      List<IndexItem> jsonList = jsonMap.get(type);
      return (jsonList != null && !jsonList.isEmpty()) ? jsonList : Collections.emptyList();
    } else return Collections.emptyList();
  }

  public static void clear() {
    jsonListCache.clear();
    indexDataCache.clear();
    indexNameCache.clear();
  }
  public static List<IndexItem> getChinaIndexJsonList() {
    return getJsonList(SettingLibHelper.getLang(), "china");
  }
  public static List<IndexItem> getGlobalIndexJsonList() {
    return getJsonList(SettingLibHelper.getLang(), "global");
  }
  public static IndexItem getIndexData(String code) {
    return getIndexData(SettingLibHelper.getLang(), code);
  }
  public static String getIndexName(String code) {
    return getIndexName(SettingLibHelper.getLang(), code);
  }
  public static IndexDataCache getInstance() {
    if(instance == null){
      instance = new IndexDataCache();
    }
    return instance;
  }
  public static List<IndexItem> getLocalIndexJsonList() {
    return getJsonList(SettingLibHelper.getLang(), "local");
  }
  public static List<IndexItem> getTotalIndexJsonList() {
    return getTotalIndexJsonList(SettingLibHelper.getLang());
  }
  /**
   * Checks only the list cache, which formatData fills in step with the other two.
   */
  public static boolean isValidCache() {
    return !jsonListCache.isEmpty();
  }

  @Override
  public Object formatData(String lang, String type, Object obj)
  {
    // Returns null on both paths, so callers get their result only through the static caches.
    if(obj == null) {
      return null;
    } else {
      // Clear old data first
      jsonListCache.clear();
      indexDataCache.clear();
      indexNameCache.clear();
      String jsonString = obj.toString();
      try {
        JSONArray array = new JSONArray(jsonString);
        if(array.length() > 0) {
          JSONObject langObj = array.getJSONObject(0);
          String[] langArray = new String[]{"tc","sc","eng"};
          for(String langKey : langArray) {
            // getJSONObject throws if the language or type key is absent, which aborts the whole
            // parse through the catch below.
            JSONObject langJson = langObj.getJSONObject(langKey);
            Map<String, List<IndexItem>> typeMap = new HashMap<>();
            Map<String, IndexJsonNameData> nameMap = new HashMap<>();
            Map<String, IndexItem> dataMap = new HashMap<>();
            if(langJson != null){
              String[] typeArray = new String[]{"local","china","global"};
              for(String key : typeArray) {
                JSONObject typeObj = langJson.getJSONObject(key);
                JSONArray items = typeObj.getJSONArray("items");
                List<IndexItem> list = new ArrayList<>();
                for(int i = 0; i < items.length(); ++i) {
                  JSONObject item = items.getJSONObject(i);
                  if(item != null){
                    if(!TextUtils.isEmpty(item.getString("code"))){
                      // The comparison ignores case, so "dji.dji" is dropped too unless the
                      // configuration asks to show it.
                      if(!ConfigurationUtils.isNeedShowGlobal_DJI()&&"DJI.DJI".equalsIgnoreCase(item.getString("code"))){
                        continue;
                      }
                      if(!ConfigurationUtils.isNeedShowGlobal_SPI()&&"GLOBAL.SPI".equalsIgnoreCase(item.getString("code"))){
                        continue;
                      }
                    }
                    // getString throws if any of these six fields is missing, ending the parse at
                    // this item.
                    IndexItem indexInfo= new IndexItem(item.getString("code"), item.getString("name"), item.getString("longName"), item.getString("header"), item.getString("hasDetail"), item.getString("realtime"));
                    list.add(indexInfo);
                    // Items with an empty code still enter the list and nameMap, but not dataMap.
                    if(!TextUtils.isEmpty(item.getString("code")))
                      dataMap.put(item.getString("code"), indexInfo);
                    nameMap.put(indexInfo.getCode(), new IndexJsonNameData(indexInfo.getName(), indexInfo.getLongName()));
                  }
                }
                typeMap.put(key, list);
              }
            }
            indexDataCache.put(langKey, dataMap);
            jsonListCache.put(langKey, typeMap);
            indexNameCache.put(langKey, nameMap);
          }
        }
      } catch (JSONException e) {
        Logger.w(e,"index.json parsing failed");
      }
      return null;
    }
  }

  public static IndexItem getIndexData(String lang, String code) {
    if (code != null && !TextUtils.isEmpty(code)) {
      Map<String, IndexItem> dataMap = indexDataCache.get(lang);
      if (dataMap != null && !dataMap.isEmpty()) {
        return dataMap.get(code);
      }
    }
    return null;
  }

  public static String getIndexName(String lang, String code) {
    if (code != null && !TextUtils.isEmpty(code)) {
      Map<String, IndexJsonNameData> nameMap = indexNameCache.get(lang);
      if (nameMap != null && !nameMap.isEmpty()) {
        IndexJsonNameData data = nameMap.get(code);
        // Gives the short name; the long name stored beside it is not returned.
        return data == null ? null : data.getName();
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call with local first, then china, then global: 3 local, 2 china and
   * 4 global items give 9 entries. An unknown language gives an immutable empty list.
   */
  public static List<IndexItem> getTotalIndexJsonList(String lang) {
    Map<String, List<IndexItem>> localMap = jsonListCache.get(lang);
    if(localMap != null && !localMap.isEmpty()){
      List<IndexItem> local = localMap.get("local");
      List<IndexItem> china = localMap.get("china");
      List<IndexItem> global = localMap.get("global");
      List<IndexItem> totalList = new ArrayList<>();
      if (local != null && !local.isEmpty()) {
        totalList.addAll(local);
      }
      if (china != null && !china.isEmpty()) {
        totalList.addAll(china);
      }
      if (global != null && !global.isEmpty()) {
        totalList.addAll(global);
      }
      return totalList;
    } else {
      return Collections.emptyList();
    }
  }
}
