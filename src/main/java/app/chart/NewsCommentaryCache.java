/*
 * Holds static news-commentary state: font size and line spacing levels, the saved collection
 * string and per-language author data. checkNewsData picks "sc" or "tc" from
 * SettingLibHelper.globalLan, then either parses JSON cached in the "news_commentary_json"
 * preferences for the same trade day or requests it. NewsFormatter fills langAuthorsMap, and
 * loadCurrentNewsMap then points the three news fields at that language's entries.
 * prefetchOtherLanguage only stores the other language's raw response with its trade day, so a
 * later language switch can be served from cache. The remaining helpers format HTML and date
 * strings and share a headline.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TradeDayUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dividend.NewsFormatter;
import app.quote.DataRequests;
import app.url.ShareUrl;
import app.chart2.ChartDataUtils;
import logging.Logger2;
import app.push.IntentManager;
import registration.model.FeedItem;

/**
 * 新聞資訊方法
 */
public class NewsCommentaryCache {
	/**
	 * sizeLevel indexes each five-entry size array in setLevel, so 0 to 4 are valid; at level 2
	 * those arrays give 20, 14, 20 and 40, the starting values below.
	 */
	public static int sizeLevel = 2;// 字體級別
	public static int lineLevel = 2;// 行距级别
	public static final int[] headLineSizes = {14, 16, 20, 24, 28}; //标题字号
	public static final int[] dateSizes = {12, 14, 14, 16, 18}; //日期字号
	public static final int[] contentSizes = {14, 16, 20, 24, 28};//内容字号
	public static final int[] featureSizes = {32, 40, 50, 60, 70}; //观点字号
	public static int currentIndex = -1;
	public static int headLineSize = 20;//标题字号
	public static int dateSize = 14;//日期字号
	public static int contentSize = 20;//内容字号
	public static int featureFontSize = 40;//观点文章字号
	public static float lineSpace = 1.25f;//行间距
	public static String shareHeadline;
	public static String shareContent;
	public static final String newsUrl = ShareUrl.ShareRumor.INSTANCE.getUrl();
	public static String collectionsStr = "";//收藏新闻
	/**
	 * After loadCurrentNewsMap these three fields refer to the same objects held inside
	 * langAuthorsMap, so clearing them, as clearNewsList does, also empties that language's parsed
	 * data.
	 */
	public static Map<String, List<FeedItem>> newsTypeAuthorsMap = new HashMap<String, List<FeedItem>>(); //根据观点文章来源分类的map
	public static List<String> newsTypeList = new ArrayList<String>(); //根据类型分类的列表

	public static Map<String,FeedItem> newsAllAuthorsMap = new HashMap<String, FeedItem>();//全部作者 key,Item

	// 根據簡繁分別存儲作者新聞數據
	public static Map<String, Map<String,Object>> langAuthorsMap = new HashMap<>();

	public static SharedPreferences prefs; // lazy-initialized

	public static SharedPreferences preferences() {
		// CommonUtils.context must already be set by AppInitializer.setAppContext, or this
		// throws NullPointerException.
		if (prefs == null) prefs = CommonUtils.context.getSharedPreferences("news_commentary_json", Context.MODE_PRIVATE);
		return prefs;
	}
	//簡繁key
	public static String simplifiedLangKey = "sc";
	/**
	 * The two language keys are also the suffixes of the preference keys, such as
	 * "newsAuthorsData_sc" and "tradeDay_tc", and are sent with each request.
	 */
	public static String traditionalLangKey = "tc";
	public static String allKey = "all";
	public static String typeKey = "type";
	public static String listKey = "key";
	//分隔符
	public static String separator = "－";

	public static float getLineSpace() {
		return lineSpace;
	}

	public static int getFeatureFontSize() {
		return featureFontSize;
	}

	public static String getCollectionsStr() {
		return collectionsStr;
	}

	public static Map<String, List<FeedItem>> getNewsTypeAuthorsMap() {
		return newsTypeAuthorsMap;
	}
	public static Map<String,FeedItem> getNewsAllAuthorsMap(){return newsAllAuthorsMap;}

	public static List<String> getNewsTypeList() {
		return newsTypeList;
	}

	public static int getHeadLineSize() {
		return headLineSize;
	}

	public static int getDateSize() {
		return dateSize;
	}

	public static int getContentSize() {
		return contentSize;
	}

	/**
	 * 檢查當前交易日的新聞內容，不同語系個別存儲不同版本
	 */
	public static void checkTradeDay() {
		// 防止首次加載时交易日为空
		if (TextUtils.isEmpty(ChartDataUtils.todayHK)) {
			ChartDataUtils.todayHK = TradeDayUtil.getToday_HK();
		}
		// The trade day decides whether cached JSON is still valid, so it must be filled before
		// the check.
		checkNewsData(ChartDataUtils.todayHK);
	}

	public static void clearNewsList() {
		newsAllAuthorsMap.clear();
		newsTypeAuthorsMap.clear();
		newsTypeList.clear();
	}

	/**
	 * 載入當前語系的新聞內容
	 */
	public static void reloadCurrentNews() {
		loadCurrentNewsMap();
	}
	/**
	 * The cached path is taken only when the stored trade day equals tradeDay and the stored JSON
	 * is non-empty; if the language is already parsed it is loaded at once, otherwise the JSON is
	 * parsed and loaded, and if parsing yields nothing the cache is dropped and control falls
	 * through to the network request.
	 */
	public static void checkNewsData(final String tradeDay) {
		try {
			//根據語系拿去
			final String langKey = SettingLibHelper.globalLan == SettingLibHelper.SC ? simplifiedLangKey : traditionalLangKey;
			final String authorsKey = "newsAuthorsData_" + langKey;
			final String tradeDayKey = "tradeDay_" + langKey;
			String storeTradeDay = preferences().getString(tradeDayKey, null);
			//1.判斷緩存交易日是否匹配，不匹配則重新請求單個網絡數據，匹配則不請求
			if (!TextUtils.isEmpty(storeTradeDay) && storeTradeDay.equals(tradeDay)) {
				//2.取出數據，數據不為空，判斷map是否爲空，不空則不走網絡請求
				String requestData = preferences().getString(authorsKey, null);
				if (!TextUtils.isEmpty(requestData)) {
					//緩存為空，則只請求其他語系
					if (getLangAuthorsMap() == null) {
						prefetchOtherLanguage(langKey,tradeDay);
						return;
					}
					Map<String, Object> langMap = getLangAuthorsMap().get(langKey);
					if(langMap!=null && langMap.size()>0){
						Map<String,FeedItem> allMap = (Map<String, FeedItem>) langMap.get(allKey);
						// 3. 已初始化，則直接載入
						if (allMap != null && allMap.size() > 0) {
							loadCurrentNewsMap();
							return;
						}
					}
					NewsFormatter.formatNewsAuthors(getLangAuthorsMap(),requestData);
					//格式化完再次判斷如果為空，再次請求網絡獲取數據
					Map<String, Object> langMapAgain = getLangAuthorsMap().get(langKey);
					//langAuthorsMap中沒有對應語系內容直接進網絡請求
					if (langMapAgain != null && langMapAgain.size() > 0) {
						loadCurrentNewsMap();
						//格式化其他語言版
						prefetchOtherLanguage(langKey,tradeDay);
						return;
					} else {
						//移除當前語系緩存
						SharedPreferences.Editor editor = preferences().edit();
						// Removing both keys keeps later calls off the cached path until a valid
						// response is saved.
						editor.remove(authorsKey);
						editor.remove(tradeDayKey);
						editor.apply();
					}
				}
			}
			//请求指定语系数据
			DataRequests.requestNewsCommentaryAuthor(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
					boolean canSave = false;
					try {
						if (!TextUtils.isEmpty(response)) {
							JSONArray array = new JSONArray(response);
							int length = array.length();
							for (int i = 0; i < length; i++) {
								//进行第一次遍历
								JSONObject object = array.getJSONObject(i);
								Iterator<String> iterator = object.keys();
								while (iterator.hasNext()) {
									//迭代
									String key = iterator.next();
									//存在要查找语系
									if (langKey.equals(key)) {
										JSONArray contentObject = object.getJSONArray(key);
										//数据加载正确,结束遍历
										if (contentObject != null && contentObject.length() > 0) {
											canSave = true;
											// This break leaves only the key loop; the check below
											// then leaves the element loop.
											break;
										}
									}
								}
								if (canSave) break;
							}
						}
					} catch (JSONException e) {
						Logger2.w(e, "requestNewsCommentaryAuthor failed");
					}
					//保存数据
					if (canSave) {
						SharedPreferences.Editor editor = preferences().edit();
						editor.putString(authorsKey, response);
						editor.putString(tradeDayKey, tradeDay);
						editor.apply();
						//格式化数据
						formatNewsAuthors(response);
						//载入当前语系数据
						reloadCurrentNews();
					} else {
						//请求失败或者当前语系失败尝试从缓存加载
						String backData = preferences().getString(authorsKey, null);
						if (!TextUtils.isEmpty(backData)) {
							if (getLangAuthorsMap() != null) {
								Map<String,Object> langMap = getLangAuthorsMap().get(langKey);
								if(langMap!=null && langMap.size()>0){
									//存在缓存则不继续
									return ;
								}
							}
							NewsFormatter.formatNewsAuthors(getLangAuthorsMap(),backData);
							Map<String,Object> langMap = getLangAuthorsMap().get(langKey);
							if(langMap!=null && langMap.size()>0){
								reloadCurrentNews();
							}else {
								//移除當前語系緩存
								SharedPreferences.Editor editor = preferences().edit();
								editor.remove(authorsKey);
								editor.remove(tradeDayKey);
								editor.apply();
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					//请求失败尝试从缓存加载
					String backData = preferences().getString(authorsKey, null);
					if (!TextUtils.isEmpty(backData)) {
						if (getLangAuthorsMap() != null) {
							Map<String,Object> langMap = getLangAuthorsMap().get(langKey);
							if(langMap!=null && langMap.size()>0){
								//存在缓存则不继续
								return ;
							}
						}
						NewsFormatter.formatNewsAuthors(getLangAuthorsMap(),backData);
						Map<String,Object> langMap = getLangAuthorsMap().get(langKey);
						if(langMap!=null && langMap.size()>0){
							reloadCurrentNews();
						}else {
							//移除當前語系緩存
							SharedPreferences.Editor editor = preferences().edit();
							editor.remove(authorsKey);
							editor.remove(tradeDayKey);
							editor.apply();
						}
					}
				}
			},langKey);
			//格式化其他語言版
			prefetchOtherLanguage(langKey,tradeDay);
		} catch (Exception e) {
			// This catch covers only the synchronous part; the callbacks run later and handle
			// their own errors.
			Logger2.w(e, "checkNewsData failed");
		}
	}

	public static String encode(String toEncode) {
		try {
			// On UnsupportedEncodingException the input is returned unencoded; UTF-8 is a charset
			// every Java platform must support.
			toEncode = URLEncoder.encode(toEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// ignore
		}
		return toEncode;
	}

	/**
	 * Every language key other than currentLang is requested when its stored trade day is missing
	 * or different or its JSON is empty. The response is saved if non-empty, without the
	 * per-language check checkNewsData applies, and is not parsed; errors keep the old cache.
	 */
	public static void prefetchOtherLanguage(String currentLang,final String tradeDay) {
		String[] langs = {traditionalLangKey, simplifiedLangKey};
		for (int i = 0; i < langs.length; i++) {
			final String lang = langs[i];
			if (!lang.equals(currentLang)) {
				//需要遍歷的新聞語系 簡 繁
				final String authorsKey = "newsAuthorsData_" + lang;
				final String tradeDayKey = "tradeDay_" + lang;
				String storeTradeDay = preferences().getString(tradeDayKey, null);
				String requestDataBack = preferences().getString(authorsKey, null);
				//緩存 或者數據交易達匹配失败請求網絡
				if (TextUtils.isEmpty(storeTradeDay) || !storeTradeDay.equals(tradeDay) || TextUtils.isEmpty(requestDataBack)) {
					//更新其他語系數據
					DataRequests.requestNewsCommentaryAuthor(new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							//保存數據
							if (!TextUtils.isEmpty(response)) {
								SharedPreferences.Editor editor = preferences().edit();
								editor.putString(authorsKey, response);
								editor.putString(tradeDayKey, tradeDay);
								editor.apply();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							//不处理
						}
					}, lang);
				}
			}
		}
	}

	public static void formatNewsAuthors(String requestDatabackStr) {
		// All parsed languages are cleared before parsing, not only the current one.
		getLangAuthorsMap().clear();
		newsTypeAuthorsMap.clear();
		newsAllAuthorsMap.clear();
		newsTypeList.clear();
		NewsFormatter.formatNewsAuthors(getLangAuthorsMap(),requestDatabackStr);
	}

	public static String formatNewsContent(String content) {
		try {
			// Html.fromHtml removes markup and decodes entities; any exception yields an empty
			// string.
			return Html.fromHtml(content).toString();
		} catch (Exception e) {
			Logger2.w(e, "formatNewsContent failed");
		}
		return "";
	}

	/**
	 * 格式化時間
	 * @param oldTime
	 */
	public static String formatTime(String oldTime) {
		// A string with "/" is read as dd/MM/yyyy at fixed positions and rewritten as yyyy-MM-dd;
		// one with "-" keeps its first ten characters. Too short an input throws, is logged and
		// comes back unchanged, and null is returned as is.
		String resultTime = oldTime;
		try {
			if (!TextUtils.isEmpty(oldTime)) {
				String date;
				if (oldTime.contains("/")) {
					String day = oldTime.substring(0, 2);
					String month = oldTime.substring(3, 5);
					String year = oldTime.substring(6, 10);
					date = year + "-" + month + "-" + day;
					resultTime = date;
				} else if (oldTime.contains("-")) {
					resultTime = oldTime.substring(0, Math.min(oldTime.length(), 10));
				}
			}
		} catch (Exception e) {
			Logger2.w(e, "formatTime failed");
		}
		return resultTime;
	}

	/**
	 * 格式化美股新闻时间(yyyy-MM-dd HH:mm:ss)
	 * @param oldTime
	 */
	public static String formatUSNewsTime(String oldTime) {
		String result = "";
		if (!StringUtil.isEmpty(oldTime)) {
			try {
				// Parsing uses the default locale; empty or unparseable input gives "".
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(oldTime);
				if (date != null) {
					result = StringUtil.formatMinuteToTime(date.getTime());
				} else {
					throw new Exception("Invalid Date");
				}
				return result;
			} catch (Exception e) {
				Logger2.w(e, "formatUSNewsTime failed");
			}
		}
		return result;
	}

	/**
	 * 读取当前语系新闻数据
	 */
	public static void loadCurrentNewsMap(){
		try {
			// If the current language is absent or empty, the three fields keep their earlier
			// objects; a wrongly typed entry throws and is logged.
			if(getLangAuthorsMap()!=null){
				String currentKey = SettingLibHelper.globalLan == SettingLibHelper.SC ? simplifiedLangKey : traditionalLangKey;
				Map<String, Object> langMap = getLangAuthorsMap().get(currentKey);
				if(langMap!=null && langMap.size()>0){
					newsAllAuthorsMap = (Map<String, FeedItem>) langMap.get(allKey);
					newsTypeAuthorsMap = (Map<String, List<FeedItem>>) langMap.get(typeKey);
					newsTypeList = (List<String>) langMap.get(listKey);
				}

			}
		} catch (Exception e) {
			Logger2.w(e, "initCurrentNewsMap failed");
		}
	}


	public static Map<String, Map<String, Object>> getLangAuthorsMap(){
		// Replacing null here means callers of this getter never get null.
		if(langAuthorsMap ==null){
			langAuthorsMap = new HashMap<>();
		}
		return langAuthorsMap;
	}

	/**
	 * 显示分享界面
	 * @param dataMap
	 */
	@SuppressWarnings("unchecked")
	public static void showShareInterface(HashMap<String, Object> dataMap,String url,String imgUrl){
		// The headline comes from "hl", falling back to "headline"; url need only be non-empty,
		// while imgUrl is what gets shared after the headline.
		if(dataMap!=null && !TextUtils.isEmpty(url)) {
			shareHeadline = dataMap.get("hl") == null ? "" : dataMap.get("hl").toString();
			if (TextUtils.isEmpty(shareHeadline))
				shareHeadline = dataMap.get("headline") == null ? "" : dataMap.get("headline").toString();
			shareContent = imgUrl;
			if (shareContent != null) {
				IntentManager intentManager = PushRegistry.getIntentManager();
				// Sharing is skipped when PushRegistry has no IntentManager.
				if (intentManager != null) intentManager.shareText(shareHeadline + "\n" + shareContent);
			}
		}
	}

	public static void initNewsCollection(Context context){
		// Reads the saved collection string under CommonUtils.newsIdParamName, empty if absent.
		collectionsStr = context.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE).getString(CommonUtils.newsIdParamName, "");
	}

	public static void setLevel() {
		try {
			// An out-of-range sizeLevel throws here and the empty catch leaves every value
			// unchanged, including lineSpace.
			headLineSize = headLineSizes[sizeLevel];
			dateSize = dateSizes[sizeLevel];
			contentSize = contentSizes[sizeLevel];
			featureFontSize = featureSizes[sizeLevel];
			// lineLevel 0 gives 1.0, 2 gives 1.5 and 4 gives 2.0; the float divisor keeps the
			// quarter steps.
			lineSpace=1.5f+(lineLevel-2)/4f;
		} catch (Exception e) {
		}
	}
}
