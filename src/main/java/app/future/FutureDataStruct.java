/*
 * Holds one futures contract's quote values as display-ready strings, along with its code, its
 * decimal places and its position in a month list. Setting the code, through the two-argument
 * constructor or setCode, derives digit from FutureUtils.getFutureDP and monthIndex from
 * MarketDataCache's future map, so digit is in place before upDate rounds any price to it. upDate
 * accepts only a QuoteStruct with the same code, and it overwrites just the fields whose keys
 * appear in that quote's value map. Fields whose keys are absent keep their earlier values, so
 * successive partial quotes build up a full picture. Depth entries are merged into a single
 * RecordMap across updates.
 */
package app.future;

import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.cache.MarketDataCache;
import app.futures.data.AuctionIndicators;
import app.futures.data.BidAskPrice;
import app.futures.data.RecordMap;

import java.util.List;
import java.util.Map;

/**
 * Adaptive data for future items, contains future quote data and future camparative data
 */
public class FutureDataStruct {
    /**
     * Defaults to true, and only the two-argument constructor changes it; there is no setter.
     */
    private boolean tCode = true;//是否是t+1交易
    private String shortCode;//期货短码
    private String underlyCode;//对应期货合约短码
    private String code;//期货合约长码 如HSI.1605
    private int digit;//小数位数
    /**
     * Stays -1 when the code is empty, the future map is null or no list exists for the code's
     * prefix; indexOf also yields -1 when the suffix is not in the list.
     */
    private int monthIndex = -1;//对应月份标号
    private String nominal;//现价
    private String chg;//涨跌
    private String chgPer;//涨跌百分比
    private String open;//开盘价
    private String high;//最高价
    private String low;//最低价
    private String close;//昨收盘
    private String vol;//成交量
    private String tick;//成交宗数
    private String volTick;//平均成交张数
    private String prem;//期货升贴水
    private String premName;//升水/贴水名称
    private String prvVol;//未平仓合约
    /**
     * Kept between updates and used to format bid and ask; a present but null value under key
     * "119" replaces it with a fresh empty BidAskPrice.
     */
    private BidAskPrice bidAskData;
    private String bid;
    private String ask;
    private String gol;//好倉
    private String nol;//淡倉
    /**
     * Boxed so that null can mean "not set"; these two values are filled only by their setters,
     * never by upDate.
     */
    private Double indexNominal = null;//对应指数的现价
    private Double indexClose = null;//对应指数的昨收盘
    private AuctionIndicators vts;
    /**
     * The first non-null value under key "120" is adopted as it is, and later values are merged
     * into it one side key at a time.
     */
    private RecordMap futureDepthMap;

    public boolean isTCode() {
        return tCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getUnderlyCode() {
        return underlyCode;
    }

    public void setUnderlyCode(String underlyCode) {
        this.underlyCode = underlyCode;
    }

    public String getCode()  { return code; }

    public void setCode(String code) {
        this.code = code;
        // digit is set before the month lookup and before any upDate, because every price
        // formatted in upDate is rounded to it.
        digit = FutureUtils.getFutureDP(code);
        calculateMonthIndex(code);
    }

    /**
     * Splits the code on dots, uses the part before the first dot as the key into the future map
     * and looks up the part after it in that list. For example, "HSI.1605" with the list
     * ["1604","1605"] gives monthIndex 1. When the map has no list for the prefix, monthIndex
     * keeps its previous value.
     */
    public void calculateMonthIndex(String code){
        if(TextUtils.isEmpty(code) || MarketDataCache.getFutureMap() == null){
            return;
        }
        String[]arr = code.split("\\.");
        List<String> shortCodeList = MarketDataCache.getFutureMap().get(arr[0]);
        if(shortCodeList != null){
            monthIndex = shortCodeList.indexOf(arr[1]);
        }
    }

    public int getDigit() {
        return digit;
    }

    public int getMonthIndex(){
        return monthIndex;
    }

    public String getNominal() {
        return nominal;
    }

    public String getChg() {
        return chg;
    }

    public String getChgPer() {
        return chgPer;
    }

    public String getOpen() {
        return open;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getClose() {
        return close;
    }

    public String getVol() {
        return vol;
    }

    public String getTick() {
        return tick;
    }

    public String getVolTick() {
        return volTick;
    }

    public String getPrem() {
        return prem;
    }

    public String getPremName() {
        return premName;
    }

    public String getPrvVol() {
        return prvVol;
    }

    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }

    public String getGol() {
        return gol;
    }

    public String getNol() {
        return nol;
    }

    public Double getIndexNominal() {
        return indexNominal;
    }

    public void setIndexNominal(Double indexNominal) {
        this.indexNominal = indexNominal;
    }

    public Double getIndexClose() {
        return indexClose;
    }

    public void setIndexClose(Double indexClose) {
        this.indexClose = indexClose;
    }

    public FutureDataStruct() {
    }

    public RecordMap getFutureDepthMap() {
        return futureDepthMap;
    }

    public AuctionIndicators getVts() {
        return vts;
    }

    /**
     * Derives digit and monthIndex the same way setCode does, and is the only place tCode can be
     * set.
     */
    public FutureDataStruct(boolean isTCode, String code) {
        this.tCode = isTCode;
        this.code = code;
        digit = FutureUtils.getFutureDP(code);
        calculateMonthIndex(code);
    }

    /**
     * Null quotes and quotes for any other code are ignored, so a single quote stream can be fed
     * to many instances.
     */
    public void upDate(QuoteStruct quote) {
        if (quote != null && quote.getCode().equals(code)) {
            Map<String, Object> map = quote.getFieldValueMap();
            if (map.containsKey("422")) {
                vts = (AuctionIndicators) map.get("422");
            }
            // Key "119" is handled before "53" and "52", so bid and ask are formatted against the
            // BidAskPrice from this same quote.
            if (map.containsKey("119")) {
                bidAskData = map.get("119") == null ? new BidAskPrice() : (BidAskPrice) map.get("119");
            }
            if (map.containsKey("53")) {
                // Appending to "" turns any value into its string form, and a null value leaves an
                // empty string, which is then passed to formatBidAsk together with the matching
                // BidAskPrice bid.
                String rawBid = "";
                if (map.get("53") != null) {
                    rawBid += map.get("53");
                }
                bid = rawBid;
                bid = FutureUtils.formatBidAsk(bid, bidAskData == null ? null : bidAskData.getBid(), quote.getCode());
            }
            if (map.containsKey("52")) {
                String rawAsk = "";
                if (map.get("52") != null) {
                    rawAsk += map.get("52");
                }
                ask = rawAsk;
                ask = FutureUtils.formatBidAsk(ask, bidAskData == null ? null : bidAskData.getAsk(), quote.getCode());
            }
            if (map.containsKey("34")) {
                // Rounded to the contract's digit places, like open, high, low and close below.
                nominal = StringUtil.formatRoundNumber(map.get("34"), digit);
            }
            if (map.containsKey("409")) {
                String premium = "";
                if (map.get("409") != null) {
                    premium = StringUtil.formatRoundNumber(map.get("409"), digit, true);
                }
                prem = premium;
                // The label is chosen from the sign of the formatted premium, and an empty or
                // unparseable value counts as 0. For example, "12.5" is above 0 and selects the
                // water_high string, while 0 selects water_premium.
                double premiumValue = StringUtil.parseDouble(prem, 0);
                if (premiumValue > 0) {
                    premName = CommonUtils.getString(R.string.com_talrotia_future_water_high);
                } else if (premiumValue < 0) {
                    premName = CommonUtils.getString(R.string.com_talrotia_future_water_low);
                } else {
                    premName = CommonUtils.getString(R.string.com_talrotia_future_water_premium);
                }
            }
            if (map.containsKey("40")) {
                chg = StringUtil.formateChg(map.get("40"), digit, true);
            }
            if (map.containsKey("36")) {
                // Always formatted to two decimals, whatever digit is.
                chgPer = StringUtil.formatChgPer(map.get("36"), 2, true);
            }
            if (map.containsKey("54")) {
                open = StringUtil.formatRoundNumber(map.get("54"), digit);
            }
            if (map.containsKey("41")) {
                high = StringUtil.formatRoundNumber(map.get("41"), digit);
            }
            if (map.containsKey("42")) {
                low = StringUtil.formatRoundNumber(map.get("42"), digit);
            }
            if (map.containsKey("49")) {
                close = StringUtil.formatRoundNumber(map.get("49"), digit);
            }
            if (map.containsKey("38")) {
                // Volume and tick are rounded to whole numbers, and volTick is recomputed whenever
                // either one arrives, using the other's stored value. For example, vol 1000 and
                // tick 40 give 25 at three decimals. The ratio is skipped if either value is empty
                // or tick is zero.
                vol = StringUtil.formatRoundNumber(map.get("38"), 0);
                if (!TextUtils.isEmpty(tick) && !TextUtils.isEmpty(vol) && Double.parseDouble(tick) != 0) {
                    volTick = StringUtil.formatRoundNumber(1.0 * Double.parseDouble(vol) / Double.parseDouble(tick), 3);
                }
            }
            if (map.containsKey("39")) {
                tick = StringUtil.formatRoundNumber(map.get("39"), 0);
                if (!TextUtils.isEmpty(tick) && !TextUtils.isEmpty(vol) && Double.parseDouble(tick) != 0) {
                    volTick = StringUtil.formatRoundNumber(1.0 * Double.parseDouble(vol) / Double.parseDouble(tick), 3);
                }
            }
            if (map.containsKey("123")) {
                prvVol = StringUtil.formatRoundNumber(map.get("123"), 0);
            }
            if (map.containsKey("125")) {
                gol = StringUtil.formatRoundNumber(map.get("125"), 0);
            }
            if (map.containsKey("126")) {
                nol = StringUtil.formatRoundNumber(map.get("126"), 0);
            }
            // Unlike the other keys, a null value here is ignored instead of clearing the field.
            if (map.containsKey("120") && map.get("120") != null) {
                if (futureDepthMap == null) {
                    futureDepthMap = (RecordMap) map.get("120");
                } else {
                    // merge the new depth entries into the existing map
                    RecordMap temp = (RecordMap) map.get("120");
                    // Entries from the new map replace entries under the same side key, and keys
                    // found only in the existing map stay. The first RecordMap stored is the
                    // quote's own object, so these puts change that object.
                    for (String side : temp.getMap().keySet()) {
                        futureDepthMap.getMap().put(side, temp.getMap().get(side));
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Contains only the code, nominal and chg.
        return code + "   nominal:" + nominal + "   chg:" + chg;
    }
}
