/*
 * Maps a product code and an "HHmm" tick time to the time label of the K-line group it belongs to.
 * groupMin is the entry point: it derives a trading-table key with getTradingKey (callers pass a
 * type from getSecurityType), then formatGroupTime loads that key's session times through
 * CommonUtils and picks a branch by where the tick falls against morning open, morning close,
 * cut-off, afternoon open and afternoon close. The branches round with ceilToInterval,
 * alignUpToInterval, alignToInterval and group4BeforeMorningOpen_F, which all treat times as ints
 * hh*100+mm. Two static fields in CommonUtils, groupSetting and isGroupByActualTime, are shared
 * state that choose between rounding the tick's own time and snapping to session boundaries, and
 * decide whether the result is clamped to the close.
 */
package app.trading;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import app.futures.cache.MarketDataCache;
import app.futures.cache.TradingTime;

import java.util.List;
import java.util.Map;

/**
 * 数据分组时间转换工具类
 *
 * 【核心组成】
 * 1. getTradingKey          : 将产品代码转换为交易时间表 Key
 * 2. getSecurityType        : 区分期货/股票/美股/外汇等品种类型
 * 3. formatGroupTime        : 根据交易时段映射到 K 线分组时间
 * 4. groupMin               : 对外暴露的分钟级统一入口
 *
 * 时间格式约定：
 *   分钟级  : "HHmm"      如 "0935"、"1530"
 */
public class MarketTimeUtil {

    /** 1 分钟周期 */
    private static final int PERIOD_1M = 1;

    /**
     * 时间减 1 分钟，分钟为 00 时借位到上一小时的 59 分。
     * 例如：14:01 → 14:00；13:52 → 13:51；09:00 → 08:59
     */
    public static int FormatDate(int dateL) {
        // Input and output use the same hh*100+mm int encoding as every helper here, so 0900
        // arrives as 900.
        int hh = dateL / 100;
        int mm = dateL % 100;
        int newMm;
        //返回-1分钟
        newMm = mm - 1;
        if (newMm < 0) {
            newMm = 59;
            hh = hh - 1;
        }

        return hh * 100 + newMm;
    }

    /** 1 分钟周期时减 1 分钟，其余周期原样返回 */
    private static int resolveDate(int periodTime, int date) {
        // Only the after-close branch of formatGroupTime calls this: with period 1 a close of 1500
        // yields 1459, while longer periods keep 1500.
        return periodTime != PERIOD_1M
                ? date
                : FormatDate(date);
    }

    // =========================================================================
    // 核心分组逻辑
    // =========================================================================

    /**
     * 将 "HHmm" 格式的时间字符串转换为 K 线分组时间字符串。
     *
     * @param tradingKey   交易时间表 Key
     * @param securityType 证券类型
     * @param periodTime   周期（分钟）
     * @param time         时间
     * @return 格式为 "HHmm" 的分组时间字符串
     */
    private static String formatGroupTime(String tradingKey, int securityType, int periodTime, String time) {

        // The caller's string is parsed once, e.g. "0935" becomes 935, and every comparison below
        // is on that int.
        int t = StringUtil.parseToInt(time);

        // Session times are looked up by the trading key; null means no table exists for this key.
        TradingTime tradingTime = CommonUtils.getTradingTime(tradingKey);

        // 解析交易时间；无交易时间数据时全部为 -1
        int morningOpen = -1;
        // Only morningOpen is initialized at its declaration; the other four are assigned in both
        // branches so Java's definite-assignment rule holds. A value of -1 fails every > 0 guard
        // below, so a missing session time disables the branch that needs it, and with no table at
        // all control reaches the last branch.
        int morningClose;
        int cutOff;
        int afternoonOpen;
        int afternoonClose;
        if (tradingTime != null) {
            morningOpen  = StringUtil.parseToInt(tradingTime.getAmOpen(), -1);
            morningClose = StringUtil.parseToInt(tradingTime.getAmClose(), -1);
            cutOff = StringUtil.parseToInt(tradingTime.getCutOff(), -1);
            afternoonOpen  = StringUtil.parseToInt(tradingTime.getPmOpen(), -1);
            afternoonClose = StringUtil.parseToInt(tradingTime.getPmClose(), -1);
        } else {
            afternoonClose = -1;
            morningClose = -1;
            cutOff = -1;
            afternoonOpen = -1;
        }

        int result;

        // Branches are tested in order and the first match wins; the ranges are half-open, so a
        // tick equal to morningClose goes to ②, one equal to cutOff goes to ③, and one equal to
        // afternoonClose goes to ④.
        if (morningOpen > 0 && t < morningOpen) {
            // ① 早盘开盘前
            if (CommonUtils.groupSetting != null && CommonUtils.isGroupByActualTime) {
                result = alignUpToInterval(periodTime, t);
            } else if (securityType == FUTURES) {
                // A close above 2400 marks a night session running past midnight, e.g. 2630 stands
                // for 0230 next day; pre-open ticks up to that hour still belong to the night
                // session.
                if (afternoonClose > 0 && afternoonClose > 2400) {
                    // 收盘时间跨日（> 2400）
                    result = afternoonClose - 2400;
                    // With a close of 2630, result is 230; a tick at 0115 with period 30 aligns up
                    // to 0130 and is kept, while an aligned value past 0230 leaves result at the
                    // night close.
                    if (t <= result) {
                        int aligned = alignUpToInterval(periodTime, t);
                        if (aligned <= result) {
                            result = aligned;
                        }
                    } else {
                        // Ticks between the night close and the morning open are pushed into the
                        // first morning group.
                        result = group4BeforeMorningOpen_F(morningOpen, periodTime);
                    }
                } else {
                    result = group4BeforeMorningOpen_F(morningOpen, periodTime);
                }
            } else {
                // Other types put pre-open ticks in the first group after the open; open 0930 with
                // period 30 gives 1000, because ceilToInterval always advances a period.
                result = alignToInterval(periodTime, morningOpen, false);
            }
        } else if (morningClose > 0 && cutOff > 0 && t >= morningClose && t < cutOff) {
            // ② 早盘收盘 – 分界时间
            result = alignToInterval(periodTime, morningClose, true);
        } else if (cutOff > 0 && afternoonOpen > 0 && t >= cutOff && t < afternoonOpen) {
            // ③ 分界时间 – 午盘开盘
            result = alignToInterval(periodTime, afternoonOpen, false);
        } else if (afternoonClose > 0 && t >= afternoonClose) {
            // ④ 午盘收盘后
            if (CommonUtils.groupSetting != null && CommonUtils.isGroupByActualTime) {
                result = alignUpToInterval(periodTime, t);
            } else {
                // Outside actual-time mode every tick at or after the close is pinned to the
                // close, shifted back a minute for period 1.
                result = resolveDate(periodTime, afternoonClose);
            }
        } else {
            // Regular trading time, and every tick when no session table was found: round up to
            // the next period boundary, or keep the tick for period 1.
            result = alignUpToInterval(periodTime, t);
        }

        // Clamping applies only when groupSetting is present and isGroupByActualTime is false; the
        // int is then zero-padded, so 930 becomes "0930".
        return formatHhmm(CommonUtils.groupSetting != null && !CommonUtils.isGroupByActualTime
                ? clampToClose(result, afternoonClose)
                : result);
    }


    /**
     * 分钟达到 60 时进位到下一整点，且结果不超过收盘时间。
     */
    private static int clampToClose(int time, int afternoonClose) {
        // A minute of 60 or more carries to the next hour with minutes reset, e.g. 1060 becomes
        // 1100.
        if (time % 100 >= 60) {
            time = (time / 100 + 1) * 100;
        }
        // 超出收盘后，取 afternoonClose
        if (afternoonClose > 0 && time > afternoonClose) {
            return afternoonClose;
        }
        return time;
    }

    // =========================================================================
    // 格式化 / 计算工具
    // =========================================================================

    /**
     * 将 int 类型的 "HHmm" 格式时间（如 930）格式化为固定 4 位字符串（"0930"）。
     */
    private static String formatHhmm(int hhmm) {
        return String.format("%04d", hhmm);
    }

    /**
     * 向上取整到下一个 periodTime 的整数倍（分钟间隔版）。
     * 分钟达到 60 时进位到下一整点。
     *
     * @param time        格式为 "HHmm" 的 int 时间
     * @param periodTime 周期间隔（分钟）
     * @return 向上取整后的 "HHmm" int 时间
     */
    private static int ceilToInterval(int time, int periodTime) {
        int h = time / 100;
        int m = time % 100;
        // This always advances at least one period, even on a boundary. 0930 with period 15 gives
        // 0945, and 0950 gives 1000.
        int n = m / periodTime + 1;
        int minInt = n * periodTime;
        // Any overflow resets minutes to 0 rather than keeping the remainder, so with period 45 a
        // time of 0950 gives 1000, not 1030.
        if (minInt >= 60) {
            h++;
            minInt = 0;
        }
        return h * 100 + minInt;
    }

    /**
     * 向上取整到下一个 periodTime(单位：分)的整数倍，达到 60 分时进位到下一整点。
     * 1 分钟周期原样返回。
     * */
    private static int alignUpToInterval(int periodTime,int timeFormat) {
        int result_time;
        int hhInt = timeFormat / 100;
        int mmInt = timeFormat%100;
        // Same arithmetic as ceilToInterval, so a tick on a boundary still moves up: 1000 with
        // period 5 gives 1005, and 0958 gives 1000.
        int minute = mmInt / periodTime + 1;
        if (periodTime != PERIOD_1M) {
            int minInt =minute*periodTime;
            if (minInt >= 60) {
                hhInt++;
                minInt = 0;
            }result_time = (hhInt * 100) + minInt ;
        }else {
            // Period 1 keeps the tick's own minute; only the after-close branch shifts a minute,
            // through resolveDate.
            result_time = timeFormat;
        }
        return result_time;
    }

    /**
     * 带 afterClose 标志的 ceilToInterval 变体。
     * - afterClose=true：先 FormatDate(time) 减 1 分钟，再取整。
     * - afterClose=false：直接对 time 取整。
     */
    private static int alignToInterval(int periodTime, int time,
                                       boolean afterClose) {
        // 1 分钟周期直接返回原时间
        if (periodTime == PERIOD_1M) {
            return time;
        }
        int t = afterClose ? FormatDate(time)  : time;
        return ceilToInterval(t, periodTime);
    }

    // =========================================================================
    // 分类判断工具
    // =========================================================================

    private static final int FUTURES = 1;  // 期货
    /**
     * STOCK is also returned by getSecurityType as the literal 2 for four exact codes; all type
     * codes are compared only by equality, and 0 means unsupported.
     */
    private static final int STOCK   = 2;  // 其他含 "." 的代码
    private static final int US      = 31; // "US." 美股
    private static final int FOREX   = 41; // "FOREX." 外汇
    private static final int CHINA_STOCK      = 10; // "SZ."
    private static final int CHINA_STOCK_CX      = 11; // "CSI."
    private static final int CHINA_STOCK_KQ       = 21;// "SH."
    private static final int CHINA_STOCK_BJ       = 12;// "SZSE."

    /**
     * 判断证券类型。
     *
     * <p>规则：
     * <ol>
     *   <li>为 null 或不含 "." → 0</li>
     *   <li>HSIS.SDQ / CSI.HDQ / HSIS.ZDQ / SZSE.KDQ → STOCK</li>
     *   <li>按前缀 SH. / SZ. / CSI. / SZSE. / US. / FOREX. 区分</li>
     *   <li>前半段在期货集合中且包含后半段 → 期货</li>
     *   <li>其他 → STOCK</li>
     * </ol>
     *
     * @param productCode 原始证券代码
     * @return 类型常量，0 表示不支持
     */
    public static int getSecurityType(String productCode) {
        if (productCode == null) return 0;
        int dotIdx = productCode.indexOf('.');
        if (dotIdx < 0) return 0;

        // Only the first dot splits the code, so "A.B.C" gives prefix "A" and suffix "B.C"; both
        // parts are used only by the futures lookup.
        String prefix = productCode.substring(0, dotIdx);
        String suffix = productCode.substring(dotIdx + 1);

        // These four exact codes are tested before the prefix checks, so CSI.HDQ and SZSE.KDQ
        // become STOCK rather than CHINA_STOCK_CX or CHINA_STOCK_BJ.
        if (productCode.equals("HSIS.SDQ") || productCode.equals("CSI.HDQ") ||
                productCode.equals("HSIS.ZDQ") || productCode.equals("SZSE.KDQ") ) {
            return 2;
        } else if (productCode.startsWith("SH.")) {
            return CHINA_STOCK_KQ;
        } else if (productCode.startsWith("SZ.")) {
            return CHINA_STOCK;
        } else if (productCode.startsWith("CSI.")) {
            return CHINA_STOCK_CX;
        } else if (productCode.startsWith("SZSE.")) {
            return CHINA_STOCK_BJ;
        } else if (productCode.startsWith("US.")) {
            return US;
        } else if (productCode.startsWith("FOREX.")) {
            return FOREX;
        } else {
            // A code with an unknown prefix is a futures contract only if the cached futures map
            // lists its suffix under its prefix; otherwise it falls back to STOCK.
            Map<String, List<String>> map = MarketDataCache.getFutureMap();
            List<String> futureList = map.get(prefix);
            if (futureList != null && futureList.contains(suffix)) return FUTURES;
            return STOCK;
        }
    }

    /**
     * 证券代码 → 交易时间表 Key。
     *
     * <p>映射规则：
     * <ul>
     *   <li>0 → "MDF.{wholeCode}"</li>
     *   <li>FUTURES → "PRS.{pCode}"（取代码第一段）</li>
     *   <li>STOCK: SDQ / ZDQ / HDQ / KDQ → "MDF.{code}"；其他 → "HSIL.{code}"</li>
     *   <li>CHINA_STOCK_KQ → "CIIS.{code}"</li>
     *   <li>CHINA_STOCK → "SSCC.{code}"</li>
     *   <li>CHINA_STOCK_CX → "CSI.{code}"</li>
     *   <li>CHINA_STOCK_BJ → "SZSE.{code}"</li>
     *   <li>US → "MS.{code}"</li>
     *   <li>其他 / 格式有误 → ""</li>
     * </ul>
     */
    public static String getTradingKey(String productCode, int securityType) {
        // String.split takes a regex, so the dot is escaped; trailing empty parts are dropped, so
        // "SH." yields one part and gets the empty key.
        String[] split = productCode.split("\\.");

        switch (securityType) {

            case 0:
                // 不含 "." 的代码：整体作为 MDF key
                return "MDF." + productCode;

            case FUTURES:
                // 取 pCode = 代码第一段，key 固定为 "PRS." 前缀
                if (split.length >= 1) {
                    return "PRS." + split[0];
                }
                return "";

            case CHINA_STOCK_KQ:
                // Each exchange case needs exactly two parts and builds the key from the second,
                // e.g. SH.123 gives CIIS.123; codes with extra dots get the empty key.
                if (split.length == 2) {
                    return "CIIS." + split[1];
                }
                return "";

            case CHINA_STOCK_BJ:
                if (split.length == 2) {
                    return "SZSE." + split[1];
                }
                return "";

            case CHINA_STOCK:
                // 只接受标准两段格式
                if (split.length == 2) {
                    return "SSCC." + split[1];
                }
                return "";

            case CHINA_STOCK_CX:
                if (split.length == 2) {
                    return "CSI." + split[1];
                }
                return "";

            case STOCK:
                if (split.length == 2) {
                    // SDQ / ZDQ
                    if ("HSIS.SDQ".equals(productCode) || "HSIS.ZDQ".equals(productCode)) {
                        // Keeping only the text after the first dot maps HSIS.SDQ to MDF.SDQ,
                        // which equals split[1] for these two-part codes.
                        return "MDF." + productCode.substring(productCode.indexOf('.') + 1);
                    }
                    // HDQ / KDQ
                    if ("CSI.HDQ".equals(productCode) || "SZSE.KDQ".equals(productCode)) {
                        return "MDF." + productCode.substring(productCode.indexOf('.') + 1);
                    }
                    // 其他代码
                    return "HSIL." + split[1];
                }
                return "";

            case US:
                if (split.length == 2) {
                    return "MS." + split[1];
                }
                return "";

            case FOREX:
            // FOREX shares the default branch, so it and any unknown type get the empty key, which
            // groupMin reads as no session table.
            default:
                return "";
        }
    }

    // =========================================================================
    // 开盘前时间戳修正
    // =========================================================================

    /**
     * 开盘前的分组时间：开盘时间加一个周期后按周期向下对齐，分钟满 60 进位到小时。
     * 1 分钟周期直接返回开盘时间。
     */
    public static int group4BeforeMorningOpen_F(int time, int periodTime) {
        int hhInt = time / 100;
        int mmInt = time % 100;

        if (periodTime == PERIOD_1M) {
            return time;
        }
        // Adds one period to the open minute, carries whole hours, then floors to the period: open
        // 0900 with period 15 gives 0915, and 0930 with period 45 gives 75 minutes, carried to
        // 1015, floored to 1000.
        int minInt = mmInt + periodTime;
        hhInt =hhInt +minInt / 60 ;
        minInt = minInt % 60;
        minInt = (minInt / periodTime * periodTime);
        return hhInt * 100 + minInt;
    }

    // =========================================================================
    // 公开入口
    // =========================================================================

    /**
     * 分钟级分组时间转换。
     *
     * @param productCode  证券代码（如 "HSIL.00700"）
     * @param securityType 证券类型（见 getSecurityType）
     * @param periodTime   周期（分钟）
     * @param time         "HHmm" 格式时间
     * @return 分组时间；无交易时间表 Key 时原样返回 time
     */
    public static String groupMin(String productCode, int securityType, int periodTime, String time) {
        String tradingKey = getTradingKey(productCode, securityType);
        // An empty key means no session table applies, so the caller's string comes back
        // untouched, with no padding or rounding.
        if (!tradingKey.equals("")) {
            return formatGroupTime(tradingKey, securityType, periodTime, time);
        }
        return time;
    }

    /**
     * 判断是否属于上证指数类（"SH." 或 "CSI." 前缀）。
     */
    public static boolean is_SH_Stock_Index(String productCode) {
        // The type is derived again on each call with getSecurityType's rules, so CSI.HDQ, classed
        // as STOCK, returns false.
        int securityType = getSecurityType(productCode);
        return securityType == CHINA_STOCK_KQ || securityType == CHINA_STOCK_CX;
    }

    /**
     * 判断是否属于深证指数类（"SZ." 或 "SZSE." 前缀）。
     */
    public static boolean is_SZ_Stock_Index(String productCode) {
        // SZSE.KDQ is classed as STOCK by getSecurityType and so returns false here.
        int securityType = getSecurityType(productCode);
        return securityType == CHINA_STOCK || securityType == CHINA_STOCK_BJ;
    }



}
