/*
 * Keeps one TradeSnapshot per stock code and feeds it trade records from two sources: raw "#"/"|"
 * strings inside a FieldRecordList (the isSS path) and lists of comma strings. formatData picks
 * the path, and formatString rewrites each raw record as
 * "code,time,transNo,transType,bidAskFlg,volume,price". formatList turns those strings into
 * TradeRecords, merges them into the snapshot and reruns constructFilterList over every stored
 * record. That pass applies filterConfig, rebuilds the totals and computes block-trade AM/PM
 * bid/ask turnover and VWAP. State passes between these calls through the fields code2,
 * currentResult and filterConfig, and formatData and formatList are synchronized on the instance.
 */
package app.format;

import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.futures.data.AuctionPercent;
import app.futures.data.FieldRecordList;
import app.cache.CutOffCache;
import app.futures.cache.MarketDataCache;
import trade.TradeFilter;
import trade.TradeRecord;
import trade.TradeSnapshot;
import trade.PriceLevel;
import trade.TurnoverSummary;

/**
 * 
 * <p>類描述： 將接收到的Trade records的格式化 設置相對應的值 </p>
 *
 * <p>類型： TradeRecordFormatter</p>
 */
public class TradeRecordFormatter extends BaseFormatter {
	
	public static TradeRecordFormatter instance;

	/**
	 * Holds the snapshot for code2, selected by formatList. constructFilterList writes its totals
	 * into this object, so it must be set before that method runs.
	 */
	public TradeSnapshot currentResult;

	public String dataKey;
	
	public TradeFilter filterConfig = new TradeFilter();

	/**
	 * Holds the code of the stock being processed and is the key into resultsByCode. formatData
	 * sets it, and formatRecord overwrites it with each record's first field.
	 */
	public String code2 = "";
	
	public String[] bidAskFlgValues = new String[]{"All","A","B"};
	
	/**
	 * Holds one snapshot per code, and these snapshots persist across calls.
	 */
	public Map<String, TradeSnapshot> resultsByCode = new HashMap<String, TradeSnapshot>();
	
	public static TradeRecordFormatter getInstance() {
		if (instance == null) {
			instance = new TradeRecordFormatter();
		}
		return instance;
	}
	
	/*
	 * 依次對Record進行過濾,得到過濾後的集合
	 * */
	public List<TradeRecord> constructFilterList(List<TradeRecord> recordList) {
		List<TradeRecord> newResult  = new ArrayList<TradeRecord>();
		/*
		 * 過濾所有的Record
		 * 獲取過濾條件
		 */
		//-----------------block trade----------
		Map<Integer,PriceLevel> map = new TreeMap<Integer, PriceLevel>();
		TurnoverSummary blockTrade;
		// The whole record list is processed on every pass, so each pass starts a fresh
		// block-trade summary and resets the overall totals.
		blockTrade = new TurnoverSummary();
		// The totals are rebuilt from scratch on each pass. Every record with a price and volume
		// counts toward them, including records later skipped for an unusable time.
		currentResult.setAllVolume(0l);
		currentResult.setAllTurnover(0l);
		long turnover = filterConfig.getTurnover();
		long volume = filterConfig.getVolume();
		String note = CutOffCache.getCutOff();
		// The cutoff is expected as four digits in HHMM form. Any other length is only logged, and
		// the method carries on.
		if(note.length()!=4){
			System.err.println("cutoff format is changed, need to chang code logic");
			
		}
		long sourceCount = 0;// source count
		long filterCount = 0;// filter count
		for(int i=0;i<recordList.size();i++){
			TradeRecord record = recordList.get(i);
			if(record.getPrice()!=null&&record.getVolume()!=null){
				Integer price = record.getPrice();
				currentResult.updateAllVolume(record.getVolume());
				// The price is stored in thousandths (see formatRecord), so the turnover uses the
				// same scale. For example, 2000 shares at 12.345 give price 12345 and turnover
				// 24,690,000.
				long recordTurnover = record.getVolume()*price;
				record.setTurnover(recordTurnover);
				currentResult.updateAllTurnover(record.getTurnover());
				// Scaling by 100 puts the cutoff on the same HHMMSS scale as flgTimeNum; a cutoff
				// of "1200" becomes 120000.
				int timeNote = Integer.parseInt(note)*100;
				int flgTimeNum;// 18:12:21 -> 181221; 18:12 -> 181200
				String recordTime = record.getTime();
				if(recordTime==null){
					continue;
				}else if(recordTime.length()==8){//18:12:21
					flgTimeNum =  Integer.parseInt(recordTime.replaceAll(":", ""));
				}else if(recordTime.length() ==5){//18:12
				
					flgTimeNum = Integer.parseInt(recordTime.replaceAll(":", ""))*100;
				}else{
					continue;
				}
				// sourceCount counts only records that reach filtering, and containAllRecord
				// compares it against filterCount below.
				sourceCount++;
				boolean status = false;
				if(filterConfig.isIsneedFilter()){
					// A record passes only when all four tests hold: volume is at least the filter
					// volume, turnover is at least the filter turnover, the time matches the
					// period, and the trade type matches.
					if(record.getVolume()>=volume&&record.getTurnover()>=turnover&&matchPeriod(flgTimeNum)&&matchTradeType(record.getTransType())){
						status = true;
					}
					if(status){
						newResult.add(record);
						filterCount++;
					}
				}else{
					newResult.add(record);
					filterCount++;	
				}
				
				
				// -------------------构造blockTrade 数据 begin-----------//
				if(record.getTurnover()>=MarketDataCache.blockTradeThreshold*1000L){	
					PriceLevel priceLevel = map.get(price);
					if(priceLevel==null){
						priceLevel = new PriceLevel();
						priceLevel.setPrice(price);
					}
					priceLevel.updateAllVolume(record.getVolume());
					blockTrade.updateAllVolume(record.getVolume());
					blockTrade.updateAllTurnover(record.getTurnover());
					// A time at or before the cutoff counts as AM, and a later time counts as PM;
					// with cutoff 120000, 12:00:00 is AM. Records flagged "-" add to block-trade
					// volume and turnover but to none of the four sides.
					if(record.getBidAskFlg().equals("A")){
						if(flgTimeNum<=timeNote){
							blockTrade.updateAskAMTurnover(record.getVolume()*price);
						}else if(flgTimeNum>timeNote){
							blockTrade.updateAskPMTurnover(record.getVolume()*price);
						}
					}else if(record.getBidAskFlg().equals("B")){
						if(flgTimeNum<=timeNote){
							blockTrade.updateBidAMTurnover(record.getVolume()*price);
						}else if(flgTimeNum>timeNote){
							blockTrade.updateBidPMTurnover(record.getVolume()*price);
						}
					}
					map.put(price, priceLevel);
				}
				//---------------------------- end ------------//
			}
		}
		// containAllRecord is true when the filter dropped nothing, which always holds when
		// filtering is switched off.
		if(sourceCount==filterCount){
			currentResult.setContainAllRecord(true);
		}else{
			currentResult.setContainAllRecord(false);
		}
		
		
		//-----------------------------block trade begin----- //	
			if(blockTrade != null){
				long bidAM = blockTrade.getBidAMTurnover();
				long bidPM = blockTrade.getBidPMTurnover();
				long askAM = blockTrade.getAskAMTurnover();
				long askPM = blockTrade.getAskPMTurnover();
				AuctionPercent quote = PercentFormatter.getInstance().formatData(bidAM,bidPM,askAM,askPM);
				currentResult.setBlockTradeRatio(quote);
				int vwap = 0;
				if(blockTrade.getAllVolume()!=0){
					// VWAP is turnover divided by volume, rounded with Math.rint, and stays on the
					// thousandths scale. For example, 24,690,000 over 2000 gives 12345. Zero
					// volume leaves VWAP at 0.
					vwap = (int) (Math.rint(blockTrade.getAllTurnover()/((double)blockTrade.getAllVolume())));
				}
				currentResult.setBlockTradeVWAP(vwap);
				currentResult.setBlockTrade(blockTrade);
			}
		//-----------------end---------------------------	
			
		return newResult;
		
	}

	/**
	 * Delegates to constructFilterList and returns that list; the list created here is replaced.
	 */
	public List<TradeRecord> filterRecordsList(List<TradeRecord> records)  {
		List<TradeRecord> newResult = new ArrayList<TradeRecord>();
		
		newResult = constructFilterList(records);
		return newResult;
	}

	@Override
	public synchronized Object formatData(final String code,final String key, final Object source) {
		dataKey = key;
		if (source instanceof FieldRecordList) {
			code2 = code;
			List<String> newSource=new ArrayList<String>();
			List<String> list =formatString(((FieldRecordList)source).getStruct(0).getValue());
			if (list != null && !list.equals("")) {
				newSource.addAll(list);
			}
			return formatList(newSource,filterConfig,true);
		} else if (source instanceof List) {
			code2 = code;
			return formatList(source,filterConfig,false);
		}
		return null;
	}
	
	@Override
	public List<String> formatString(final String source) {
		List<String> newSource=new ArrayList<String>();
		// 对返回的数据进行切割 变成list
		String[] sourceArray = source.split("#");
		if (sourceArray.length != 0) {
			for (int i = 0; i < sourceArray.length; i++) {
				String[] subElements = sourceArray[i].split("\\|");

				// to code,time,transNo,transType,bidAskFlg,volume,price
				StringBuilder sb = new StringBuilder();
				if (subElements.length == 6) {
					// 设置code
					sb.append(this.code2).append(",");
					// 设置time
					if (subElements[4] != null && !subElements[4].equals("")) {
						sb.append(subElements[4]).append(",");
					}
					// 设置transNo
					if (subElements[5] != null && !subElements[5].equals("")) {
						sb.append(subElements[5]).append(",");
					}
					// 设置transType
					if (subElements[2] != null && !subElements[2].equals("")) {
						sb.append(subElements[2]).append(",");
					}
					// 设置bidAskFlg
					if (subElements[3] != null && !subElements[3].equals("")) {
						sb.append(subElements[3]).append(",");
					}
					// 设置volume
					if (subElements[1] != null && !subElements[1].equals("")) {
						sb.append(subElements[1]).append(",");
					}
					// 设置price
					if (subElements[0] != null && !subElements[0].equals("")) {
						sb.append(subElements[0]);
					}
				}
				newSource.add(sb.toString());
			}
		}
		return newSource;
	}
	
	@Override
	public Object formatList(final List<String> source) {
		return null;
	}
	/**
	 * 
	 * <p>方法描述：锁，将多支股票的添加按顺序一条一条的添加 </p>
	 */
	synchronized public Object formatList(final Object source, TradeFilter filter, boolean isSS) {
		List<String> records = (List<String>) source;
		//有TradeSnapShot 过滤得到的构造之后的结果
		
		currentResult = resultsByCode.get(code2);
		if (currentResult == null) {
			currentResult = new TradeSnapshot();
			resultsByCode.put(code2, currentResult);
		}
		if(source == null&&filter==null){
			return currentResult;
		}
		/*
		 * 判斷是否已經緩存對應code的trade snapshot,如果沒有，需要緩存
		 */
		if (currentResult == null) {
			currentResult = new TradeSnapshot();
			resultsByCode.put(code2, currentResult);
		}
		filterConfig = filter;//----------------------按照option上的过滤条件可以过滤出相对应的数据
		List<TradeRecord> records2 = new ArrayList<TradeRecord>();// 用於存儲數據
		
		records2 = formatRecordList(records,isSS);// 格式化接收到的每一個Trade record
		
		List<TradeRecord> beforeRecords = currentResult.getAllRecords();
		List<TradeRecord> filteredRecords = currentResult.getFilteredRecords();
		
		if(records2!=null){
			if(isSS){
				//------------歸屬到trade snapshot
				currentResult.updateSSRecords(records2);	
			}else{
				currentResult.updateHTTPRecords(records2);
			}
			List<TradeRecord> allRecords = currentResult.getAllRecords();
			
			allRecords = filterRecordsList(allRecords);
			//------更新 filter records
			currentResult.setFilteredRecords(allRecords);
		}else if(records2==null){
			List<TradeRecord> allRecords = currentResult.getAllRecords();
			
			allRecords = filterRecordsList(allRecords);
			//------更新 filter records
			currentResult.setFilteredRecords(allRecords);
		}
		
		return currentResult;
	}
	
	/*
	 * 將接收的數據格式化,返回的數據是最原始的最完整的，後續對這些數據進行過濾。
	 */
	public TradeRecord formatRecord(final String source, final boolean isSS){
		TradeRecord result = new TradeRecord();
		String[] recordArray = source.split(",");// 根據 , 來分割得到數組
		// 設置相關的數據
		if (recordArray.length == 7) {
			// 設置code
			if (recordArray[0] != null && !recordArray[0].equals("")) {
				result.setCode(recordArray[0]);
				code2 = recordArray[0];
			}
			// 設置time
			if (recordArray[1] != null && !recordArray[1].equals("")) {
				// Times on the SS path already contain colons. HTTP times are bare digits whose
				// leading zero may be missing, so "93015" becomes "09:30:15", "181221" becomes
				// "18:12:21", "930" becomes "09:30" and "1812" becomes "18:12". Any other length
				// is logged and leaves the time unset.
				if (isSS) {
					result.setTime(recordArray[1]);// String(10:12:13);
				} else {
					if (recordArray[1].length() != 4 && recordArray[1].length() != 3) {
						if (recordArray[1].length() != 6 && recordArray[1].length() != 5) {
							System.err.println("format time fail in formatRecord method, need change code logic");
						} else {
							if (recordArray[1].length() == 5) {
								result.setTime("0" + recordArray[1].substring(0, 1) + ":" + recordArray[1].substring(1, 3) + ":" + recordArray[1].substring(3, 5));
							} else {
								result.setTime(recordArray[1].substring(0, 2) + ":" + recordArray[1].substring(2, 4) + ":" + recordArray[1].substring(4, 6));
							}
						}
					} else {
						if (recordArray[1].length() == 3) {
							result.setTime("0" + recordArray[1].substring(0, 1) + ":" + recordArray[1].substring(1, 3));
						} else {
							result.setTime(recordArray[1].substring(0, 2) + ":" + recordArray[1].substring(2, 4));
						}
					}
				}
			}
			// 設置transNum
			if (recordArray[2] != null && !recordArray[2].equals("")) {
				result.setTransNo(Integer.parseInt(recordArray[2]));
			}
			// 設置transType
			if (recordArray[3] != null && !recordArray[3].equals("")) {
				result.setTransType(recordArray[3]);
			}
			// 設置bidAskFlg
			if (recordArray[4] != null && (recordArray[4].equals("A") || recordArray[4].equals("B"))) {
				result.setBidAskFlg(recordArray[4]);
			} else {
				result.setBidAskFlg("-");
			}
			// 設置volume
			if (recordArray[5] != null && !recordArray[5].equals("")) {
				result.setVolume(Long.parseLong(recordArray[5]));
			}
			// 設置price
			if (recordArray[6] != null && !recordArray[6].equals("")) {
				// The price is scaled to integer thousandths and rounded with Math.rint; for
				// example, "12.3456" becomes 12345.6 and then 12346.
				result.setPrice((int) Math.rint(Double.parseDouble(recordArray[6]) * 1000));
			}
		}
		return result;
	}
	
	/*
	 * 將接收到TransRecord數據格式化
	 */
	public List<TradeRecord> formatRecordList(List<String> recordsList,  boolean isSS){
		
		List<TradeRecord> result  = new ArrayList<TradeRecord>();
		
		// formatList treats a null return as "no new records" and still refilters the stored
		// records.
		if(recordsList == null){
			return null;
		}
		
		for(int i=0;i<recordsList.size();i++){
			TradeRecord record = formatRecord(recordsList.get(i),isSS);
			result.add(record);
		}
		return result;
	}


	/**
	 * AM covers times after 08:59:59 up to and including the cutoff. PM covers times after the
	 * cutoff up to 16:00:01. Any other period value matches nothing.
	 */
	public boolean matchPeriod(int flgTimeNum) {
		int period = filterConfig.getTradingPeriod();
		int timeNote = Integer.parseInt(CutOffCache.getCutOff())*100;
		switch(period){
		case 0:// ALL
			return true;
		case 1:// AM
			return flgTimeNum >85959&& flgTimeNum <= timeNote; //85959代表8:59:59
		case 2:// PM
			return flgTimeNum >timeNote && flgTimeNum <= 160001; //160001代表16:00:01
		default:
				return false;
		}
	}

	/**
	 * Type 1 matches only " ", "U" or "Y". Type 2 matches every other value. Any other filter type
	 * matches nothing.
	 */
	public boolean matchTradeType(String tradeType){
		int type = filterConfig.getTradeType();
		switch(type){
		case 0:// ALL
			return true;
		case 1:// Normal
			return tradeType.equals(" ")||tradeType.equals("U")||tradeType.equals("Y");
		case 2:// special
			return !tradeType.equals(" ")&&!tradeType.equals("U")&&!tradeType.equals("Y");
		default:
			return false;
		}
	}

}
