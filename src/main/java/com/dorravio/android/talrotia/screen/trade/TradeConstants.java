/*
 * Static lookup tables for trading screens, filled once in static initializers when the class
 * loads: single-entry status code lists, an exchange-to-prefix map, a currency alias map and a
 * list of exchange codes. All are public mutable collections shared across the process, and the
 * three order type filter lists start empty.
 */
package com.dorravio.android.talrotia.screen.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeConstants {
    public static boolean enabled = true;


    public static final List<String> fexStatuses = new ArrayList<>();
    public static final List<String> canStatuses = new ArrayList<>();
    public static final List<String> rejStatuses = new ArrayList<>();

    static {
        fexStatuses.add("FEX");
        canStatuses.add("CAN");
        rejStatuses.add("REJ");
    }

    public static final Map<String, String> exchangeCodeMap = new HashMap<String, String>();

    static {
        // HKEX maps to an empty prefix and SH-A to "SH."; SZ-A has no entry, so get returns null
        // for it.
        exchangeCodeMap.put("HKEX", "");
        exchangeCodeMap.put("SH-A", "SH.");
    }

    public static final List<String> shAExchanges = new ArrayList<>();

    static {
        shAExchanges.add("SH-A");
    }

    public static final Map<String, String> currencyMap = new HashMap<String, String>();

    static {
        currencyMap.put("RMB", "CNY");
    }

    public static final List<String> exchangeCodes = new ArrayList<>();

    static {
        exchangeCodes.add("SH-A");
        exchangeCodes.add("SZ-A");
        exchangeCodes.add("HKEX");
    }

    public static final List<String> orderTypeFilterA = new ArrayList<>();
    public static final List<String> orderTypeFilterB = new ArrayList<>();
    public static final List<String> orderTypeFilterC = new ArrayList<>();

}
