/*
 * Holds fixed market code tables as public static fields, filled once in the static initializer
 * when the class first loads. The list and map contents can still be changed by any caller after
 * that, because only the field references are final.
 */
package app.sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static market, exchange and currency code tables.
 */
public class MarketCodes {

    public static boolean enabled = true;


    /**
     * After static initialization, each of these three lists holds exactly one code.
     */
    public static final List<String> fexCodes = new ArrayList<>();
    public static final List<String> canCodes = new ArrayList<>();
    public static final List<String> rejCodes = new ArrayList<>();


    /** Code prefix for each exchange. */
    public static final Map<String, String> exchangePrefixes;

    /** Exchanges considered shanghai A.*/
    public static final List<String> shaAExchanges;

    /** Currency code replacements. */
    public static final Map<String, String> currencyAliases;


    public static final List<String> supportedExchanges;
    public static final List<String> extraCodes;
    public static final List<String> additionalCodes = new ArrayList<>();
    public static final List<String> otherCodes = new ArrayList<>();


    static {
        fexCodes.add("FEX");
        canCodes.add("CAN");
        rejCodes.add("REJ");

        exchangePrefixes = new HashMap<>();
        // HKEX maps to an empty prefix, while SH-A maps to "SH.".
        exchangePrefixes.put("HKEX", "");
        exchangePrefixes.put("SH-A", "SH.");

        shaAExchanges = new ArrayList<>();
        shaAExchanges.add("SH-A");

        currencyAliases = new HashMap<>();
        currencyAliases.put("RMB", "CNY");

        // SZ-A is listed here but has no key in exchangePrefixes, so HashMap.get returns null for
        // it there.
        supportedExchanges = new ArrayList<>();
        supportedExchanges.add("SH-A");
        supportedExchanges.add("SZ-A");
        supportedExchanges.add("HKEX");

        // extraCodes starts empty, as do additionalCodes and otherCodes.
        extraCodes = new ArrayList<>();
    }
}
