/*
 * Turns an hhmm time string into the hhmm key of the bucket it is grouped into, for a given bucket
 * width in minutes and a security type. groupMin derives a trading-session key from the symbol
 * with getTradingKey. formatGroupedTime then looks up that session's open, close and lunch times
 * and picks a rounding helper according to where the time falls. Times are plain ints such as 930
 * for 09:30. The helpers round minutes up to multiples of n, step back one minute, or cap at the
 * close. getSecurityType classifies codes by prefix and a cached futures map, giving the type that
 * getTradingKey switches on.
 */
package app.timeutil;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import app.market.TradingSession;
import app.futures.cache.MarketDataCache;

public class TimeGroupUtil {

    /**
     * 处理时间格式，向最近的一分钟调整
     */
    public static String groupMin(String pathHead, int securityType, int group4Min, String timeValue) {
        // An empty key means no known session, and the time is returned unchanged.
        String mMapKey = TimeGroupUtil.getTradingKey(pathHead, securityType);
        if (!mMapKey.equals("")) { // 进行趋势时间的最近一分钟调整
                return formatGroupedTime(mMapKey, securityType, group4Min, timeValue);
        }
        return timeValue;
    }

    public static String formatGroupedTime(String pathHead, int securityType, int group4Min, String timeValue) {
        // 最接近当前时间的一分钟
        int tmpTimeValue = StringUtil.parseToInt(timeValue);
        // 上午开市时间
        int zeroAmOpen = -1;
        // 上午收市时间
        int amClose = -1;
        // 午休截止时间
        int cutOff = -1;
        // 下午开市时间
        int pmOpen = -1;
        // 下午收市时间
        int pmClose = -1;


        // Fields that are missing or unparsable stay at -1, and every branch below requires a
        // value above 0, so such boundaries never match.
        TradingSession tradingSession = CommonUtils.getTradingTime(pathHead);
        if (tradingSession != null) {
            zeroAmOpen = StringUtil.parseToInt(tradingSession.getAmOpen(), -1);
            amClose = StringUtil.parseToInt(tradingSession.getAmClose(), -1);
            cutOff = StringUtil.parseToInt(tradingSession.getCutOff(), -1);
            pmOpen = StringUtil.parseToInt(tradingSession.getPmOpen(), -1);
            pmClose = StringUtil.parseToInt(tradingSession.getPmClose(), -1);
        }

        int groupTime;
        // Before the morning open, non-futures go to the first bucket after the open. For example,
        // with open 930 and n=5, ceilToInterval gives 935.
        if (zeroAmOpen > 0 && tmpTimeValue < zeroAmOpen) { // 上午开市之前
            if (CommonUtils.tradingTimeConfig != null && CommonUtils.isRealTimeGroup) {
                groupTime = ceilToIntervalOrKeep(group4Min, tmpTimeValue);
            } else if (securityType == 1) {
                // 期货：收市时间跨过零点
                if (pmClose > 0 && pmClose > 2400) {
                    // A close past midnight, such as 2700, means early-morning times up to 300
                    // still belong to the night session. They are rounded up but never past 300:
                    // 250 with n=15 gives 300.
                    groupTime = pmClose - 2400;
                    if (tmpTimeValue <= groupTime) {
                        int tempTime = ceilToIntervalOrKeep(group4Min, tmpTimeValue);
                        if (tempTime <= groupTime) {
                            groupTime = tempTime;
                        }
                    } else {
                        groupTime = group4BeforeMorningOpen_F(zeroAmOpen, group4Min);
                    }
                } else {
                    groupTime = group4BeforeMorningOpen_F(zeroAmOpen, group4Min);
                }
            } else {
                groupTime = alignToInterval(group4Min, zeroAmOpen, false);
            }
        } else if (amClose > 0 && cutOff > 0 && tmpTimeValue >= amClose && tmpTimeValue < cutOff) { // 中午休市
            // Lunch-break ticks join the last morning bucket. With close 1200 and n=5: 1159, then
            // 1160, then the carry gives 1200.
            groupTime = clampToClose(alignToInterval(group4Min, amClose, true), -1);
        } else if (cutOff > 0 && pmOpen > 0 && tmpTimeValue >= cutOff && tmpTimeValue < pmOpen) { // 下午开市之前
            // Between the lunch cut-off and the afternoon open, for example open 1300 with n=5,
            // the time goes to 1305.
            groupTime = alignToInterval(group4Min, pmOpen, false);
        } else if (pmClose > 0 && tmpTimeValue >= pmClose) { // 下午收市之后
            if (CommonUtils.tradingTimeConfig != null && CommonUtils.isRealTimeGroup) {
                groupTime = ceilToIntervalOrKeep(group4Min, tmpTimeValue);
            } else {
                // After the close, the time goes to the close itself, or to one minute before it
                // for 1-minute buckets (1600 gives 1559).
                groupTime = toPeriodEnd(group4Min, pmClose);
            }
        } else { // 普通周期
            // Inside a session, the minute is rounded up to the next multiple of n: 932 with n=5
            // gives 935, and 958 gives 1000.
            groupTime = ceilToIntervalOrKeep(group4Min, tmpTimeValue);
        }

        // The cap at the afternoon close applies only when a config is present and real-time
        // grouping is off. The result is zero-padded, so 935 becomes "0935".
        return formatHhmm(CommonUtils.tradingTimeConfig != null && !CommonUtils.isRealTimeGroup
                ? clampToClose(groupTime, pmClose) : groupTime);
    }

    public static int toPeriodEnd(int n, int timeValue) {
        int timeMapKey;
        switch (n) {
            case 1: // for 1 min
                timeMapKey = FormatDate(timeValue);
                break;
            default:
                timeMapKey = timeValue;
                break;
        }
        return timeMapKey;
    }

    /**
     * 分钟达到60时进位到下一个整点，且不超过下午收市时间
     */
    public static int clampToClose(int hhmm, int pmClose) {
        // Carries minute 60 or more into the next hour (1160 gives 1200), then caps at pmClose. A
        // pmClose of 0 or less disables the cap.
        if (hhmm % 100 >= 60) {
            hhmm = (hhmm / 100 + 1) * 100;
        }
        if (pmClose > 0 && hhmm > pmClose) {
            return pmClose;
        }
        return hhmm;
    }

    public static String formatHhmm(int hhmm) {
        return String.format("%04d", hhmm);
    }


    /**
     * 将分钟向上取到下一个n的整数倍，再加上前面的小时（不处理分钟进位）
     */
    public static int ceilToInterval(int hhmm, int n) {
        // Always moves to the next multiple of n, even from one that is already a multiple (930
        // with n=5 gives 935). Minute overflow is left in place (955 gives 960) for clampToClose
        // to carry. n must not be 0.
        int hh = hhmm / 100;
        int mm = hhmm % 100;

        // 前面的小时+经过处理后的分钟
        return hh * 100 + ((mm / n + 1) * n);
    }


    /**
     * 1-minute buckets keep the time as it is. Otherwise the minute rounds up, and 60 or more
     * rolls into the next hour: 958 with n=5 gives 1000.
     */
    public static int ceilToIntervalOrKeep(int n, int timeValue) {
        int hh = timeValue / 100;
        int mm = timeValue % 100;
        if (n == 1) {
            return timeValue;
        }
        int newMin = (mm / n + 1) * n;
        if (newMin >= 60) {
            hh = hh + 1;
            newMin = 0;
        }
        // 前面的小时+经过处理后的分钟
        return hh * 100 + newMin;
    }

    /**
     * 当趋势为1分钟趋势时，保持时间不变，否则进行最近时间向上取整
     */
    public static int alignToInterval(int n, int timeValue, boolean isCeil) {
        // With isCeil, stepping back one minute first keeps a boundary like 1200 in its own bucket
        // (1159, then 1160) rather than pushing it to 1205.
        if (n != 1){
            int tv = timeValue;
            if(isCeil){
                tv = FormatDate(tv);
            }
            tv = TimeGroupUtil.ceilToInterval(tv, n);
            return tv;
        }
        return timeValue;
    }

    /**
     * 将hhmm格式的时间减去一分钟
     */
    public static int FormatDate(int time) {
        // Borrows an hour when the minute drops below 0, so 1300 becomes 1259.
        int mm = (time % 100) - 1;
        int hh = (time / 100);

        if (mm < 0) {
            hh -= 1;
            mm = 59;
        }
        return hh * 100 + mm;
    }


    /**
     * 根据证券类型获取交易时间的key
     */
    public static String getTradingKey(String symbol, int type) {
        // Most types need exactly two dot-separated parts and combine a session prefix with the
        // part after the dot: "X.Y" with type 12 gives "SZSE.Y". Type 0 prefixes the whole symbol,
        // and type 1 uses the part before the first dot. Other shapes and types give "", which
        // groupMin treats as having no session.
        String strT[] = symbol.split("\\.");
        switch (type) {
            case 0:
                return "MDF." + symbol;
            case 1:
                if (strT.length >= 1) {
                    return "PRS." + strT[0]; // 期货
                } else {
                    return "";
                }
            case 2:
                if (strT.length == 2) {
                    if ("HSIS.SDQ".equals(symbol) || "HSIS.ZDQ".equals(symbol)) {
                        return "MDF." + symbol.substring(symbol.indexOf('.') + 1);
                    } else if ("CSI.HDQ".equals(symbol) || "SZSE.KDQ".equals(symbol)) {
                        return "MDF." + symbol.substring(symbol.indexOf('.') + 1);
                    }

                    return ("HSIL." + strT[1]);
                } else {
                    return "";
                }
            case 10:
                if (strT.length == 2) {
                    return ("SSCC." + strT[1]);
                } else {
                    return "";
                }
            case 11:
                if (strT.length == 2) {
                    return ("CSI." + strT[1]);
                } else {
                    return "";
                }
            case 12:
                if (strT.length == 2) {
                    return ("SZSE." + strT[1]);
                } else {
                    return "";
                }

            case 21:
                if (strT.length == 2) {
                    return ("CIIS." + strT[1]);
                } else {
                    return "";
                }
            case 31:
                if (strT.length == 2) {
                    return ("MS." + strT[1]);
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    /**
     * Adds n minutes to the open, carries whole hours, then floors the minute to a multiple of n.
     * For example, 915 with n=5 gives 920, and 945 with n=30 gives 75, then 10:15, then 1000.
     */
    public static int group4BeforeMorningOpen_F(int timeKey, int n) {

        int hh = timeKey / 100;
        int mm = timeKey % 100;

        if (n == 1)
            return timeKey;

        int m_n_tmp = (mm + n);
        int hh_n_tmp = m_n_tmp / 60;
        mm = m_n_tmp % 60 / n * n;
        hh = hh + hh_n_tmp;

        return (hh * 100 + mm);

    }

    /**
     * 判断code的证券类型.
     * @return 0:未知代码, 1:期货, 2:其他, 10:SZ., 11:CSI., 12:SZSE., 21:SH., 31:US., 41:FOREX.
     */
    public static int getSecurityType(String tradingKey) {
        // Null or dot-less codes give 0. The four listed codes are checked first, so "CSI.HDQ"
        // gives 2 rather than 11. A 41 result has no case in getTradingKey, so groupMin leaves
        // such times ungrouped.
        if (tradingKey != null) {
            int index = tradingKey.indexOf('.');
            if (index >= 0) {
                String prefix = tradingKey.substring(0, index);
                String suffix = tradingKey.substring(index + 1);
                if (tradingKey.equals("HSIS.SDQ") || tradingKey.equals("CSI.HDQ") || tradingKey.equals("HSIS.ZDQ") || tradingKey.equals("SZSE.KDQ")) {
                    return 2;
                } else if (tradingKey.startsWith("SH.")) {
                    return 21;
                } else if (tradingKey.startsWith("SZ.")) {
                    return 10;
                } else if (tradingKey.startsWith("CSI.")) {
                    return 11;
                } else if (tradingKey.startsWith("SZSE.")) {
                    return 12;
                } else if (tradingKey.startsWith("US.")) {
                    return 31;
                } else if (tradingKey.startsWith("FOREX.")) {
                    return 41;
                } else {
                    // Futures are found by looking up the prefix in the cached map and then
                    // checking whether its list contains the suffix. Any other unmatched code is
                    // 2.
                    List<String> futureCodes = (List<String>) MarketDataCache.getFutureMap().get(prefix);
                    if (futureCodes != null && futureCodes.contains(suffix)) { // 期货分割交易所
                        return 1;
                    } else {
                        return 2;

                    }
                }
            }
        }
        return 0;
    }


    /**
     * 判断是否为上证指数
     */
    public static boolean is_SH_Stock_Index(String symbol) {
        // True for codes starting with "SH." or "CSI.", except for the "CSI.HDQ" special case.
        int secType = TimeGroupUtil.getSecurityType(symbol);
        return secType == 21 || secType == 11;
    }

    /**
     * 判断是否为深圳指数
     */
    public static boolean is_SZ_Stock_Index(String symbol) {
        // True for codes starting with "SZ." or "SZSE.", except for the "SZSE.KDQ" special case.
        int secType = TimeGroupUtil.getSecurityType(symbol);
        return secType == 10 || secType == 12;
    }
}
