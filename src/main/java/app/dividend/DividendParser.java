/*
 * Turns JSON response strings into positional lists: a few header values first, then one list
 * holding a map per object in the "content" array, copied key by key. The three methods share this
 * shape and differ only in which header fields they read. On a JSONException the method logs a
 * warning and returns whatever it had added so far, so the result can be shorter than normal and
 * callers should check its size before indexing.
 */
package app.dividend;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public class DividendParser {
	/**
	 * Returns [pageno, noofpage, contentList], where each map holds a row's values as the org.json
	 * library returns them, such as String, Number, Boolean, JSONObject, JSONArray or
	 * JSONObject.NULL.
	 */
	public ArrayList<Object> formatDividendNewsest(String response) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		ArrayList<Object> contentList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			returnList.add(jsonObj.getString("pageno"));
			returnList.add(jsonObj.getString("noofpage"));
			JSONArray contentArray = jsonObj.getJSONArray("content");
			for (int i = 0; i < contentArray.length(); i++) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				JSONObject rowJson = contentArray.getJSONObject(i);
				Iterator<String> iter = rowJson.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = rowJson.get(key);
					row.put(key, value);
				}
				contentList.add(row);
			}
			// The row list is appended only after every row is copied, so one bad row drops all
			// rows while the two header values stay.
			returnList.add(contentList);
		} catch (JSONException e) {
			Logger2.w(e, "formatDividendNewsest failed");
		}
		return returnList;
	}

	/**
	 * Returns [code, name, contentList], with the name picked by the language setting.
	 */
	public ArrayList<Object> formatDividendPersonal(String response) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		ArrayList<Object> contentList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			returnList.add(jsonObj.getString("code"));
			// language 2: English
			if (SettingLibHelper.checkLan(2)) {
				// getString throws when a key is absent, so both nameeng and namechi must exist
				// even though only one is used; an empty preferred name falls back to the other.
				returnList.add(StringUtil.isEmpty(jsonObj.getString("nameeng")) ? jsonObj.getString("namechi") : jsonObj
						.getString("nameeng"));
			} else {
				returnList.add(StringUtil.isEmpty(jsonObj.getString("namechi")) ? jsonObj.getString("nameeng") : jsonObj
						.getString("namechi"));
			}
			JSONArray contentArray = jsonObj.getJSONArray("content");
			for (int i = 0; i < contentArray.length(); i++) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				JSONObject rowJson = contentArray.getJSONObject(i);
				Iterator<String> iter = rowJson.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = rowJson.get(key);
					row.put(key, value);
				}
				contentList.add(row);
			}
			returnList.add(contentList);
		} catch (JSONException e) {
			Logger2.w(e, "formatDividendPersonal failed");
		}

		return returnList;
	}

	/**
	 * Same layout as the method above, but takes a single "name" field with no language choice.
	 */
	public ArrayList<Object> formatDividendPersonalUS(String response) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		ArrayList<Object> contentList = new ArrayList<Object>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			returnList.add(jsonObj.getString("code"));
			returnList.add(jsonObj.getString("name"));
			JSONArray contentArray = jsonObj.getJSONArray("content");
			for (int i = 0; i < contentArray.length(); i++) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				JSONObject rowJson = contentArray.getJSONObject(i);
				Iterator<String> iter = rowJson.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = rowJson.get(key);
					row.put(key, value);
				}
				contentList.add(row);
			}
			returnList.add(contentList);
		} catch (JSONException e) {
			Logger2.w(e, "formatDividendPersonalUS failed");
		}

		return returnList;
	}
}
