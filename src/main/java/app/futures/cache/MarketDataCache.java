/*
 * Static front for the market reference caches. Each getter or validity check forwards to one
 * cache class, with a few small rules of its own: industry lookup by market and name type,
 * index-to-underlying resolution, and Shenzhen code prefixing. The clear methods group the caches
 * by when they must be emptied: HK data and US data on login or logout, and the trading-day lists
 * separately. Only initialize touches the static providers map, filling it with the cache
 * singletons under string keys.
 */
package app.futures.cache;

import com.talrotia.library.android.util.CommonUtils;

import app.cache.AdrCache;
import app.cache.AhCache;
import app.cache.BrokerCache;
import app.cache.CodeAltCache;
import app.cache.CodeNameCache;
import app.cache.CutOffCache;
import app.cache.EtfCache;
import app.cache.FutureDataCache;
import app.cache.FutureUnderlyingCache;
import app.cache.IndexCache;
import app.cache.IndustryCache;
import app.cache.IndustryCache2;
import app.cache.IndustryLookupCache;
import app.cache.ListingCache;
import app.cache.ScreenCache;
import app.cache.ShanghaiCodeCache;
import app.cache.ShenzhenCodeCache;
import app.cache.SortedNameCache;
import app.cache.SortedStringCache;
import app.cache.SortedStringListCache;
import app.cache.SpreadCache;
import app.cache.VectorCache;
import app.cache.WarrantCache;
import app.index.IndexDataCache;
import app.format.ValueFormatter;
import market.codes.UsCodeMapper;
import market.codes.UsIndustryCache;
import market.codes.UsTradingDayCache;
import app.bean.IndexItem;
import market.stock.BrokerSrchStruct;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MarketDataCache {
	
	public final static Long ZERO = 0L;
	// In thousands: a trade of this turnover x 1000 (1m) or more is a block trade.
	public static long blockTradeThreshold = 1000;

	/**
	 * Static and shared by every instance, so one call to initialize fills it for all callers. As
	 * a LinkedHashMap it iterates in the order of the puts in initialize, not in numeric key order
	 * (for example, "104" comes before "60"). Putting a key again replaces the value but keeps the
	 * key's first position.
	 */
	public static final Map<String, ValueFormatter> providers = new LinkedHashMap<String, ValueFormatter>();

	/**
	 * An instance method that fills a static map. It must run before anything reads providers.
	 * Calling it again puts the same getInstance results under the same keys, so the map's size
	 * and order stay unchanged.
	 */
	public void initialize(){

		providers.put("4", AhCache.getInstance());
		providers.put("5", BrokerCache.getInstance());
		providers.put("7", SpreadCache.getInstance());
		providers.put("8", WarrantCache.getInstance());
		providers.put("9", AdrCache.getInstance());
		providers.put("17", SortedStringCache.getInstance());
		providers.put("18", CutOffCache.getInstance());
		providers.put("19", EtfCache.getInstance());
		providers.put("29", VectorCache.getInstance());
		providers.put("37", FutureDataCache.getInstance());
		providers.put("39", IndexCache.getInstance());
		providers.put("40", CodeAltCache.getInstance());
		providers.put("41", FutureUnderlyingCache.getInstance());
		providers.put("43", ScreenCache.getInstance());
		providers.put("77", IndustryCache.getInstance());
		providers.put("81", ListingCache.getInstance());
		providers.put("104", CodeNameCache.getInstance());
		providers.put("60", ShanghaiCodeCache.getInstance());
		providers.put("65", SortedStringListCache.getInstance());
		providers.put("70", ShenzhenCodeCache.getInstance());
		providers.put("75", SortedNameCache.getInstance());
		providers.put("78", IndustryCache2.getInstance());
		providers.put("79", IndustryLookupCache.getInstance());
		providers.put("indexJson", IndexDataCache.getInstance());
		providers.put("87_US", UsTradingDayCache.getInstance());
		providers.put("90_US", UsIndustryCache.getInstance());
		providers.put("MS_IB", UsCodeMapper.getInstance());
	}

	
	/**
	 * Clears the HK-side caches. The trading-day lists are left to clearHkAShareTradingList, and
	 * the US caches to clearUsCacheForLoginOrLogout and clearUSTradingList. IndustryCache2 and
	 * IndustryLookupCache are not cleared here.
	 */
	public static void clearHkCacheForLoginOrLogout(){
		
		AhCache.clear();
		BrokerCache.clear();
		SpreadCache.clear();
		WarrantCache.clear();
		AdrCache.clear();
		CutOffCache.clear();
		EtfCache.clear();
		VectorCache.clear();
		FutureDataCache.clear();
		IndexCache.clear();
		CodeAltCache.clear();
		FutureUnderlyingCache.clear();
		ScreenCache.clear();
		IndustryCache.clear();
		ListingCache.clear();
		CodeNameCache.clear();
		ShanghaiCodeCache.clear();
		ShenzhenCodeCache.clear();
		IndexDataCache.clear();
		// The trading-time map may not exist yet, hence the null check. When it does exist, it is
		// emptied in place rather than replaced.
		if (CommonUtils.getTradingTimeMap() != null)
			CommonUtils.getTradingTimeMap().clear();
	}

	/**
	 * UsTradingDayCache is not cleared here; clearUSTradingList clears it.
	 */
	public static void clearUsCacheForLoginOrLogout(){
		
		UsIndustryCache.clear();
		UsCodeMapper.clear();
		
	}
	


	/**
	 * Empties the three caches behind getTradingDay_HK, getTradingDay_SH and getTradingDay_SZ.
	 */
	public static void clearHkAShareTradingList(){
		SortedStringCache.clear();
		SortedStringListCache.clear();
		SortedNameCache.clear();
	}

	public static void clearUSTradingList(){
		UsTradingDayCache.clear();
	}
	
	public static String getAHCode(String key){
		return AhCache.getCode(key);
	}

	public static String getAShareCode(String key) {
		return AhCache.getAShareCode(key);
	}

	/**
	 * getAHFTCode and getAHFTKeyByValue look up IndexCache in opposite directions: by key, and by
	 * value back to key. getFutureUnderlying relies on the reverse lookup.
	 */
	public static String getAHFTCode(String key) {
		return IndexCache.getCode(key);
	}
	
	public static String getAHFTKeyByValue(String value) {
		return IndexCache.getIndexCode(value);
	}
	
	public static List<BrokerNameData> getBrokerNameList() {
		return BrokerCache.getBrokerNameList();
	}

	public static String getDCMCode(String key) {
		return CodeNameCache.getCode(key);
	}
	
	public static String getDTDCCode(String key) {
		return CodeAltCache.getCode(key);
	}

	public static List<IndexItem> getGlobalIndexJsonList() {
		return IndexDataCache.getGlobalIndexJsonList();
	}

	public static List<IndexItem> getLocalIndexJsonList() {
		return IndexDataCache.getLocalIndexJsonList();
	}

	public static List<IndexItem> getChinaIndexJsonList() {
		return IndexDataCache.getChinaIndexJsonList();
	}
	
	public static Map<String, String> getBrokerChildMap() {
		return BrokerCache.getBrokerChildMap();
	}
	
	/**
	 * marketType 0, 1 and 2 select IndustryCache, IndustryCache2 and IndustryLookupCache, the same
	 * caches checked by isValidHkIndustryCache, isValidShIndustryCache and isValidSzIndustryCache.
	 * Any other value returns null, so callers must handle null.
	 */
	public static List<String> getIndustryCodes(int marketType) {
		if (marketType == 0) {
			return IndustryCache.getIndustryList();
		} else if (marketType == 1) {
			return IndustryCache2.getIndustryList();
		} else if (marketType == 2) {
			return IndustryLookupCache.getIndustryList();
		} else {
			return null;
		}
	}

	/**
	 * Two choices are made in turn: marketType picks the cache, then nameType picks the name. For
	 * example, (1, code, 2) returns getEngName of IndustryCache2's entry for that code. The result
	 * is null for an unknown marketType, a code with no entry, or a nameType outside 0 to 2.
	 */
	public static String getIndustryName(int marketType, String industryCode, int nameType) {
		IndustryName ind = null;
		if (marketType == 0) {
			ind = IndustryCache.getIndustryName(industryCode);
		} else if (marketType == 1) {
			ind = IndustryCache2.getIndustryName(industryCode);
		} else if (marketType == 2) {
			ind = IndustryLookupCache.getIndustryName(industryCode);
		}

		if (ind != null) {
			if (nameType == 0) {
				return ind.getTraName();
			} else if (nameType == 1) {
				return ind.getSimName();
			} else if (nameType == 2) {
				return ind.getEngName();
			}
		}
		return null;
	}

	public static boolean isValidDcmCache() {
		return CodeNameCache.isValidCache();
	}
	
	public static boolean isValidDtdcCache() {
		return CodeAltCache.isValidCache();
	}
	public static boolean isValidUsIndustryCache(){
		return UsIndustryCache.isValidCache();
	}
	public static String getIndustryNameUS(String engCode){
		return UsIndustryCache.getIndustryName(engCode);
	}
	public static int getSecType(String code){
		return WarrantCache.getSecType(code);
	}
	
	public static boolean isValidAhFtCache() {
		return IndexCache.isValidCache();
	}
	
	public static boolean isValidHkIndustryCache() {
		return IndustryCache.isValidCache();
	}

	public static boolean isValidShIndustryCache() {
		return IndustryCache2.isValidCache();
	}

	public static boolean isValidSzIndustryCache() {
		return IndustryLookupCache.isValidCache();
	}

	public static boolean isValidAhCache() {
		return AhCache.isValidCache();
	}
	
	public static boolean isValidBrokerCache() {
		return BrokerCache.isValidCache();
	}
	
	public static boolean isValidUsMsIbMappingCache() {
		return UsCodeMapper.isValidUsMsIbMapping();
	}
	
	/**
	 * The spread methods add no logic; they pass their arguments to SpreadCache unchanged.
	 */
	public static Double getSpreadPrice(String spreadKey, Double preClose, int posi) {
		return SpreadCache.getSpreadPrice(spreadKey, preClose, posi);
	}

	public static Double getSpreadKey(List<Double> pksList, Double preClose, int posi) {
		return SpreadCache.getSpreadKey(pksList, preClose, posi);
	}

	public static Map<String, Map<Double, Double>> getSpreadMap() {
		return SpreadCache.getSpreadMap();
	}
	
	public static Map<String, List<Double>> getSpreadKeyMap() {
		return SpreadCache.getSpreadKeyMap();
	}

	public static Double getSpreadByPrice(String spreadKey, String skey) {
		return SpreadCache.getSpreadByPrice(spreadKey, skey);
	}
	
	public static boolean isValidSpreadTableCache() {
		return SpreadCache.isValidCache();
	}

	public static String getStockDefCutoff() {
		return CutOffCache.getCutOff();
	}
	/**
	 * Returns CutOffCache's data map. This is a separate call from CommonUtils.getTradingTimeMap,
	 * which is the map cleared in clearHkCacheForLoginOrLogout.
	 */
	public static Map<String, Map<String, TradingTime>> getTRADING_TIME_MAP() {
		return CutOffCache.getDataMap();
	}

	public static boolean isValidEtfCache() {
		return EtfCache.isValidCache();
	}

	public static boolean isETF(String code) {
		return EtfCache.isETF(code);
	}

	public static boolean isInlineWarrant(String code) {
		return WarrantCache.isInlineWarrant(code);
	}
	public static String getUnderlyingCode(String code) {
		return WarrantCache.getUnderlyingCode(code);
	} 
	public static boolean isValidIssueCache() {
		return VectorCache.isValidCache();
	}

	/**
	 * The type number selects which vector VectorCache returns.
	 */
	public static Vector<String> getIssueSet(int type) {
		return VectorCache.getData(type);
	}

	public static boolean isValidStockTypeMap() {
		return WarrantCache.isValidCache();
	}

	public static int getFutureDP(String originalCode) {
		return FutureDataCache.getFutureDp(originalCode);
	}

	public static boolean isValidFutureCache() {
		return FutureDataCache.isValidCache();
	}

	public static boolean isAHFTIndex(String code) {
		return IndexCache.isIndex(code);
	}

	public static String getIndexName(String code) {
		return IndexDataCache.getIndexName(code);
	}

	public static IndexItem getIndexData(String code) {
		return IndexDataCache.getIndexData(code);
	}
	
	public static boolean isValidIndexJsonCache() {
		return IndexDataCache.isValidCache();
	}
	
	public static List<IndexItem> getIndexJsonList() {
		return IndexDataCache.getTotalIndexJsonList();
	}

	public static Set<String> searchBrokerCodeByName(String name) {
		return BrokerCache.searchBrokerCodeByName(name);
	}

	public static Iterator<Map.Entry<String, String>> getAhIterator() {
		return AhCache.getIterator();
	}

	public static Iterator<Map.Entry<String, String>> getDcmIterator(){
		return CodeNameCache.getIterator();
	}
	
	public static Iterator<Map.Entry<String, String>> getDtdcIterator(){
		return CodeAltCache.getIterator();
	}

	public static Map<String,List<String>> getFutureMap() {
		return FutureDataCache.getDataMap();
	}

	/**
	 * If the code is an index in IndexCache, it is replaced by its IndexCache key and the method
	 * calls itself again. It repeats this until the code is no longer an index, then looks it up
	 * in FutureUnderlyingCache.
	 */
	public static String getFutureUnderlying(String code) {
		if (isAHFTIndex(code)) {
			code = getAHFTKeyByValue(code);
			return getFutureUnderlying(code);
		}
		
		return FutureUnderlyingCache.getFutureUnderlying(code);
	}

	public static boolean isValidFutureUnderlyingCache() {
		return FutureUnderlyingCache.isValidCache();
	}

	public static boolean hasAdr(String code) {
		return AdrCache.hasAdr(code);
	}

	public static List<MarketIndex> getHotSectorList(){
		return ListingCache.getDataList();
	}

	public static boolean isValidSectorCache() {
		return ListingCache.isValidCache();
	}

	/**
	 * Both screen lists come from ScreenCache under fixed screen names, "FuturesQuote" and
	 * "FuturesPriceDepth".
	 */
	public static List<SecurityInfo> getDraviNixList() {
		return getScreenList("FuturesQuote");
	}
	
	public static List<SecurityInfo> getFutureDepthIndexList() {
		return getScreenList("FuturesPriceDepth");
	}

	public static List<SecurityInfo> getScreenList(String screen) {
		return ScreenCache.getScreenList(screen);
	}

	public static boolean isValidScreenListCache() {
		return ScreenCache.isValidCache();
	}

	/**
	 * Trading-day sources by market: HK reads SortedStringCache, SH reads SortedStringListCache,
	 * SZ reads SortedNameCache and US reads UsTradingDayCache.
	 */
	public static Vector<String> getTradingDay_HK(){
		return SortedStringCache.getDataList();
	}
	
	public static Vector<String> getTradingDay_SH(){
		return SortedStringListCache.getDataList();
	}

	public static Vector<String> getTradingDay_SZ(){
		return SortedNameCache.getDataList();
	}
	public static Vector<String> getTradingDay_US(){
		return UsTradingDayCache.getDataList();
	}

	public static boolean isAHCode(String AHList_code) {
		return AhCache.isAhCode(AHList_code);
	}
	public static boolean isValidAShareShCache(){
		return ShanghaiCodeCache.isValidCache();
	}
	public static List<String> getAShareShCodeList(){
		return ShanghaiCodeCache.getDataList();
	}
	public static boolean isValidAShareSzCache(){
		return ShenzhenCodeCache.isValidCache();
	}
	public static List<String> getAShareSzCodeList() {
		return ShenzhenCodeCache.getDataList();
	}
	public static boolean isAShareShCode(String code) {
		return ShanghaiCodeCache.isShCode(code);
	}
	/**
	 * Null is returned unchanged. "000001" becomes "SZ.000001", and "SZ.000001" is left as it is,
	 * so the prefix is never doubled.
	 */
	private static String addSzPrefix(String code){
		if (code != null && !code.startsWith("SZ.")){
			code = "SZ." + code;
		}
		return code;
	}
	/**
	 * Shenzhen codes are prefixed before the lookup. isAShareShCode passes its code to
	 * ShanghaiCodeCache unchanged.
	 */
	public static boolean isAShareSzCode(String code){
		return ShenzhenCodeCache.isSzCode(addSzPrefix(code));
	}
	public static boolean isValidAdrCache(){
		return AdrCache.isValidCache();
	}
	public static List<String> getAdrList(){
		return AdrCache.getDataList();
	}
	public static boolean isUsCode(String code){
		return UsCodeMapper.isUsCode(code);
	}
	public static String getUSIBCode(String msCode){
		return UsCodeMapper.getIbCode(msCode);

	}
	public static String getUSMSCode(String msOrIbCode){
		return UsCodeMapper.getMsCode(msOrIbCode);
	}

	public static boolean isContainMsCode(String msOrIbCode){
		return UsCodeMapper.isContainMsCode(msOrIbCode);
	}
	
	public static Map<String, BrokerSrchStruct> getBrokerNamesGroupMap() {
		return BrokerCache.getBrokerNamesGroupMap();
	}
	
	/**
	 * The isNature flag is passed straight to BrokerCache and is not read here.
	 */
	public static BrokerSrchStruct getBrokerStruct(String code, boolean isNature) {
		return BrokerCache.getBrokerStruct(code,isNature);
	}
}
