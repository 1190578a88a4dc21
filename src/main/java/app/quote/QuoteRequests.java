/*
 * Subscribes and unsubscribes quote screens to fixed lists of numeric field ids by forwarding each
 * call to QuoteRequests2, adding a final true argument for the US screens. Each screen has a
 * private field array, and its requestX and removeX methods hand that same array to
 * sendQuoteRequest and removeQuoteRequest, so a screen's unsubscribe names exactly the ids its
 * subscribe named. The single-code and list overloads differ only in which QuoteRequests2 overload
 * they reach. Two paths compute their input first: the broker block builds its field list on each
 * call, and the watch list splits its codes between the two feeds before forwarding.
 */
package app.quote;

import com.talrotia.library.android.util.BidAskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming (TCP) quote subscriptions of the screens: each requestX subscribes its codes to
 * the fields the screen reads, and removeX drops the same fields again (QuoteRequests2 keeps the
 * reference counts). US subscriptions go to the US feed.
 */
public class QuoteRequests {

    /**
     * Holds the same nine ids in the same order as INDUSTRY_OVERVIEW_LIST_CODES_FIELDS, but they
     * are separate arrays, so editing one screen's list leaves the other screen's subscriptions
     * unchanged.
     */
    private static final String[] ADUI_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55", "160"};
    /**
     * Same eight ids as USLIST_STOCK_CODE_DATA_FIELDS; compared with ADUI_FIELDS it has 4 in place
     * of 2 and drops 55. Both arrays are only ever passed with the true flag.
     */
    private static final String[] ADUIUS_FIELDS = {"4", "34", "36", "37", "38", "40", "43", "160"};
    private static final String[] CAP_FLOW_NAME_BAR_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "315"};
    /**
     * The widest futures set, with sixteen ids; it contains every id of
     * FUTURE_DEPTH_UNDERLY_FIELDS, so a screen showing both depth views names those seven ids in
     * two requests.
     */
    private static final String[] FUTURE_DEPTH_FIELDS = {"34", "36", "37", "38", "39", "40", "41", "42", "43", "49", "54", "120", "123", "125", "126", "409"};
    /**
     * Equals FUTURE_QUOTE_FIELDS without 39.
     */
    private static final String[] FUTURE_DEPTH_UNDERLY_FIELDS = {"34", "36", "37", "40", "41", "43", "49"};
    /**
     * FUTURE_QUOTE_FIELDS and FUTURE_QUOTE_UNDERLY_FIELDS hold the same eight ids; they are kept
     * as two arrays so the futures quote and its underlying can change apart. MARKET_STATE_FIELDS
     * is this list plus 292.
     */
    private static final String[] FUTURE_QUOTE_FIELDS = {"34", "36", "37", "39", "40", "41", "43", "49"};
    private static final String[] FUTURE_QUOTE_UNDERLY_FIELDS = {"34", "36", "37", "39", "40", "41", "43", "49"};
    /**
     * FUTURE_WATCHLIST_FIELDS and FUTURE_WATCHLIST_UNDERLY_FIELDS hold the same six ids, a subset
     * of FUTURE_QUOTE_FIELDS without 36 and 40.
     */
    private static final String[] FUTURE_WATCHLIST_FIELDS = {"34", "37", "39", "41", "43", "49"};
    private static final String[] FUTURE_WATCHLIST_UNDERLY_FIELDS = {"34", "37", "39", "41", "43", "49"};
    private static final String[] INDUSTRY_OVERVIEW_LIST_CODES_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55", "160"};
    /**
     * Shares 160 with ADUI_FIELDS and 455 with MARKET_TRANS_PIE_FIELDS; its other three ids appear
     * in no other array here.
     */
    private static final String[] MARKET_ADUIBAR_FIELDS = {"78", "160", "227", "419", "455"};
    private static final String[] MARKET_COMMODITY_FOREX_FIELDS = {"34", "36", "40", "41", "42", "49", "52", "53"};
    /**
     * MARKET_CONNECT_QUOTA_FIELDS is this list with 38, 43 and 55 added, fifteen ids against
     * twelve.
     */
    private static final String[] MARKET_CONNECT_FIELDS = {"2", "3", "4", "34", "36", "37", "40", "49", "90", "91", "106", "107"};
    /**
     * The connect expand arrays for A shares and HK hold the same eight ids, which are also
     * exactly MARKET_HOT_SECTOR_FIELDS.
     */
    private static final String[] MARKET_CONNECT_EXPAND_A_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55"};
    private static final String[] MARKET_CONNECT_EXPAND_HK_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55"};
    private static final String[] MARKET_CONNECT_QUOTA_FIELDS = {"2", "3", "4", "34", "36", "37", "38", "40", "43", "49", "55", "90", "91", "106", "107"};
    /**
     * ADUI_FIELDS with 289 in place of 160.
     */
    private static final String[] MARKET_ETF_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55", "289"};
    /**
     * Both hot sector arrays hold the single id 81; the sort array is only used by
     * requestMarketHKHotSectorSort, which also forwards a type string.
     */
    private static final String[] MARKET_HKHOT_SECTOR_FIELDS = {"81"};
    private static final String[] MARKET_HKHOT_SECTOR_SORT_FIELDS = {"81"};
    /**
     * The CBBC, short sell and warrant ranking arrays all hold the same eight ids.
     */
    private static final String[] MARKET_HKRANK_CBBC_FIELDS = {"2", "3", "4", "34", "36", "37", "38", "40"};
    private static final String[] MARKET_HKRANK_SHORT_SELL_FIELDS = {"2", "3", "4", "34", "36", "37", "38", "40"};
    /**
     * Same fourteen ids as PELVA_LIA_FIELDS.
     */
    private static final String[] MARKET_HKRANK_STOCK_FIELDS = {"18", "34", "36", "37", "38", "40", "43", "59", "142", "284", "461", "462", "463", "464"};
    private static final String[] MARKET_HKRANK_WAR_FIELDS = {"2", "3", "4", "34", "36", "37", "38", "40"};
    private static final String[] MARKET_HOT_SECTOR_FIELDS = {"2", "34", "36", "37", "38", "40", "43", "55"};
    /**
     * Both ids are also in QUOTE_NOMINAL_FIELDS.
     */
    private static final String[] MARKET_IPO_FIELDS = {"34", "36"};
    private static final String[] MARKET_INDEX_FIELDS = {"34", "36", "37", "40", "41", "42", "49", "92"};
    /**
     * The industry codes and industry stock list arrays are equal; the MARKET_USINDUSTRY arrays
     * are these lists without 2 and 3, and they go with the true flag.
     */
    private static final String[] MARKET_INDUSTRY_CODES_FIELDS = {"2", "3", "4", "36", "40", "153", "901", "902"};
    private static final String[] MARKET_INDUSTRY_STOCK_LIST_CODES_FIELDS = {"2", "3", "4", "36", "40", "153", "901", "902"};
    /**
     * Equal to MARKET_QUOTE_INDEX_CURLIST_FIELDS, eleven ids.
     */
    private static final String[] MARKET_QUOTE_INDEX_FIELDS = {"2", "7", "17", "18", "34", "36", "37", "38", "40", "43", "49"};
    private static final String[] MARKET_QUOTE_INDEX_CURLIST_FIELDS = {"2", "7", "17", "18", "34", "36", "37", "38", "40", "43", "49"};
    private static final String[] MARKET_STATE_FIELDS = {"34", "36", "37", "39", "40", "41", "43", "49", "292"};
    /**
     * Shares 17, 65 and 75 with QUOTE_TRANS_PIE_FIELDS; this one adds 455 and 456 where the quote
     * pie adds 88 and 400.
     */
    private static final String[] MARKET_TRANS_PIE_FIELDS = {"17", "65", "75", "455", "456"};
    private static final String[] MARKET_USINDUSTRY_CODES_FIELDS = {"4", "36", "40", "153", "901", "902"};
    private static final String[] MARKET_USINDUSTRY_STOCK_LIST_CODES_FIELDS = {"4", "36", "40", "153", "901", "902"};
    private static final String[] PELVA_LIA_FIELDS = {"18", "34", "36", "37", "38", "40", "43", "59", "142", "284", "461", "462", "463", "464"};
    /**
     * The three quabetec arrays hold the same twenty ids; only the US one is sent with the true
     * flag, which is the sole difference between their methods.
     */
    private static final String[] QUABETEC_ASHARE_FIELDS = {"4", "9", "10", "11", "12", "18", "34", "36", "38", "40", "41", "42", "43", "49", "59", "223", "284", "286", "400", "451"};
    private static final String[] QUABETEC_HK_FIELDS = {"4", "9", "10", "11", "12", "18", "34", "36", "38", "40", "41", "42", "43", "49", "59", "223", "284", "286", "400", "451"};
    private static final String[] QUABETEC_US_FIELDS = {"4", "9", "10", "11", "12", "18", "34", "36", "38", "40", "41", "42", "43", "49", "59", "223", "284", "286", "400", "451"};
    /**
     * Every id here is also in QUOTE_PAGE_FIELDS, so a screen holding both subscriptions names 34,
     * 36 and 40 in each request.
     */
    private static final String[] QUOTE_NOMINAL_FIELDS = {"34", "36", "40"};
    /** The quote page's fields that trades move: nominal, change (%), turnover, volume, high and low. */
    private static final String[] QUOTE_PAGE_FIELDS = {"34", "36", "37", "38", "40", "41", "42"};
    private static final String[] QUOTE_TRANS_PIE_FIELDS = {"17", "65", "75", "88", "400"};
    /**
     * A single id, 49, which most of the larger arrays here also include.
     */
    private static final String[] QUOTE_TRANS_RECORD_FIELDS = {"49"};
    /**
     * Shares 17, 65, 75 and 88 with QUOTE_TRANS_PIE_FIELDS and has 37 where that array has 400.
     */
    private static final String[] QUOTE_TRANS_TURNOVER_FIELDS = {"17", "37", "65", "75", "88"};
    /**
     * SSMULTIQUOTE_FIELDS and SSUSMULTIQUOTE_FIELDS hold the same six ids; the US one is only
     * passed with the true flag.
     */
    private static final String[] SSMULTIQUOTE_FIELDS = {"2", "3", "4", "34", "49", "302"};
    private static final String[] SSUSMULTIQUOTE_FIELDS = {"2", "3", "4", "34", "49", "302"};
    private static final String[] USLIST_STOCK_CODE_DATA_FIELDS = {"4", "34", "36", "37", "38", "40", "43", "160"};
    /**
     * Twenty-eight ids, the largest set sent to the US feed; it includes 302, the single id of
     * USTRADE_STATUS_FIELDS.
     */
    private static final String[] USTRADE_QUOTE_FIELDS = {"4", "34", "36", "38", "39", "40", "41", "42", "49", "52", "53", "54", "85", "302", "467", "468", "473", "474", "475", "477", "478", "479", "490", "491", "492", "494", "495", "496"};
    /**
     * Paired with the literal code "US" rather than a stock code in both status methods.
     */
    private static final String[] USTRADE_STATUS_FIELDS = {"302"};
    /**
     * Four ids; 37 and 483 also appear in WARRANT_UNDERLY_FIELDS.
     */
    private static final String[] WARR_CBBCMT_FIELDS = {"37", "93", "94", "483"};
    /**
     * Twenty-nine ids. WARRANT_UNDERLY_FIELDS holds every one of them plus 5, 10, 100, 300, 482,
     * 483 and 500, thirty-six in all.
     */
    private static final String[] WARRANT_QUOTE_FIELDS = {"2", "3", "4", "16", "20", "22", "28", "34", "36", "38", "40", "49", "64", "66", "67", "68", "70", "75", "76", "79", "80", "200", "202", "203", "494", "495", "498", "503", "504"};
    private static final String[] WARRANT_UNDERLY_FIELDS = {"2", "3", "4", "5", "10", "16", "20", "22", "28", "34", "36", "38", "40", "49", "64", "66", "67", "68", "70", "75", "76", "79", "80", "100", "200", "202", "203", "300", "482", "483", "494", "495", "498", "500", "503", "504"};
    /**
     * The one array sent to both feeds, through watchList, so any id added here is requested from
     * HK and US alike.
     */
    private static final String[] WATCH_LIST_FIELDS = {"2", "4", "34", "36", "37", "38", "40", "85", "106", "302"};

    /**
     * A remove takes the same array object as its matching request, so the ids named by
     * requestADUI and removeADUI always agree.
     */
    public static void removeADUI(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, ADUI_FIELDS);
    }

    public static void removeADUI(String code) {
        QuoteRequests2.removeQuoteRequest(code, ADUI_FIELDS);
    }

    public static void requestADUI(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, ADUI_FIELDS);
    }

    public static void requestADUI(String code) {
        QuoteRequests2.sendQuoteRequest(code, ADUI_FIELDS);
    }

    /**
     * The trailing true selects the US overload of removeQuoteRequest; leaving it out would send
     * the removal through the two-argument overload used by the HK screens, not the one the US
     * request went through.
     */
    public static void removeADUIUS(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, ADUIUS_FIELDS, true);
    }

    public static void removeADUIUS(String code) {
        QuoteRequests2.removeQuoteRequest(code, ADUIUS_FIELDS, true);
    }

    /**
     * Both request overloads pass true, matching both remove overloads above.
     */
    public static void requestADUIUS(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, ADUIUS_FIELDS, true);
    }

    public static void requestADUIUS(String code) {
        QuoteRequests2.sendQuoteRequest(code, ADUIUS_FIELDS, true);
    }

    public static void removeCapFlowNameBar(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, CAP_FLOW_NAME_BAR_FIELDS);
    }

    public static void removeCapFlowNameBar(String code) {
        QuoteRequests2.removeQuoteRequest(code, CAP_FLOW_NAME_BAR_FIELDS);
    }

    /**
     * No US flag here, so these go through the same two-argument overloads as ADUI.
     */
    public static void requestCapFlowNameBar(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, CAP_FLOW_NAME_BAR_FIELDS);
    }

    public static void requestCapFlowNameBar(String code) {
        QuoteRequests2.sendQuoteRequest(code, CAP_FLOW_NAME_BAR_FIELDS);
    }

    /**
     * The quote page's bid/ask and broker queue block (BrokerPanel): previous close, best ask and bid, broker
     * queue (83), bid/ask share (87), spread table (201) and the price levels (241 with level 2, else 535).
     */
    private static String[] quoteBrokerFields() {
        // Built on every call rather than kept in a constant, so each request or remove reads
        // BidAskUtil.getBidAsk() at that moment. A remove matches the ids of its earlier request
        // only while that method returns the same id for both calls; the first six ids are fixed.
        return new String[]{"49", "52", "53", "83", "87", "201", BidAskUtil.getBidAsk()};
    }

    /**
     * Only single-code overloads exist; each call builds a new array through quoteBrokerFields, so
     * request and remove pass equal contents in different array objects.
     */
    public static void removeQuoteBroker(String code) {
        QuoteRequests2.removeQuoteRequest(code, quoteBrokerFields());
    }

    public static void requestQuoteBroker(String code) {
        QuoteRequests2.sendQuoteRequest(code, quoteBrokerFields());
    }

    /**
     * None of the futures methods pass the US flag.
     */
    public static void removeFutureDepth(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_DEPTH_FIELDS);
    }

    public static void removeFutureDepth(String code) {
        QuoteRequests2.removeQuoteRequest(code, FUTURE_DEPTH_FIELDS);
    }

    public static void requestFutureDepth(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_DEPTH_FIELDS);
    }

    public static void requestFutureDepth(String code) {
        QuoteRequests2.sendQuoteRequest(code, FUTURE_DEPTH_FIELDS);
    }

    /**
     * Uses the seven-id underlying list, not FUTURE_DEPTH_FIELDS, so removing the depth view
     * leaves the underlying's subscription in place and the other way round.
     */
    public static void removeFutureDepthUnderly(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_DEPTH_UNDERLY_FIELDS);
    }

    public static void removeFutureDepthUnderly(String code) {
        QuoteRequests2.removeQuoteRequest(code, FUTURE_DEPTH_UNDERLY_FIELDS);
    }

    public static void requestFutureDepthUnderly(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_DEPTH_UNDERLY_FIELDS);
    }

    public static void requestFutureDepthUnderly(String code) {
        QuoteRequests2.sendQuoteRequest(code, FUTURE_DEPTH_UNDERLY_FIELDS);
    }

    public static void removeFutureQuote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_QUOTE_FIELDS);
    }

    public static void removeFutureQuote(String code) {
        QuoteRequests2.removeQuoteRequest(code, FUTURE_QUOTE_FIELDS);
    }

    public static void requestFutureQuote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_QUOTE_FIELDS);
    }

    public static void requestFutureQuote(String code) {
        QuoteRequests2.sendQuoteRequest(code, FUTURE_QUOTE_FIELDS);
    }

    /**
     * Passes a different array object from removeFutureQuote even though the ids are equal, so the
     * two subscriptions stay separate calls to QuoteRequests2.
     */
    public static void removeFutureQuoteUnderly(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_QUOTE_UNDERLY_FIELDS);
    }

    public static void removeFutureQuoteUnderly(String code) {
        QuoteRequests2.removeQuoteRequest(code, FUTURE_QUOTE_UNDERLY_FIELDS);
    }

    public static void requestFutureQuoteUnderly(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_QUOTE_UNDERLY_FIELDS);
    }

    public static void requestFutureQuoteUnderly(String code) {
        QuoteRequests2.sendQuoteRequest(code, FUTURE_QUOTE_UNDERLY_FIELDS);
    }

    public static void removeFutureWatchlist(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_WATCHLIST_FIELDS);
    }

    public static void removeFutureWatchlist(String code) {
        QuoteRequests2.removeQuoteRequest(code, FUTURE_WATCHLIST_FIELDS);
    }

    public static void requestFutureWatchlist(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_WATCHLIST_FIELDS);
    }

    public static void requestFutureWatchlist(String code) {
        QuoteRequests2.sendQuoteRequest(code, FUTURE_WATCHLIST_FIELDS);
    }

    /**
     * The underlying watch list has only list overloads; a single code has to be wrapped in a list
     * to be requested or removed.
     */
    public static void removeFutureWatchlistUnderly(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, FUTURE_WATCHLIST_UNDERLY_FIELDS);
    }

    public static void requestFutureWatchlistUnderly(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, FUTURE_WATCHLIST_UNDERLY_FIELDS);
    }

    public static void removeIndustryOverviewListCodes(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, INDUSTRY_OVERVIEW_LIST_CODES_FIELDS);
    }

    public static void removeIndustryOverviewListCodes(String code) {
        QuoteRequests2.removeQuoteRequest(code, INDUSTRY_OVERVIEW_LIST_CODES_FIELDS);
    }

    public static void requestIndustryOverviewListCodes(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, INDUSTRY_OVERVIEW_LIST_CODES_FIELDS);
    }

    /**
     * Passes the five-id bar list for each code in the list, with no US flag.
     */
    public static void removeMarketADUIBar(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_ADUIBAR_FIELDS);
    }

    public static void requestMarketADUIBar(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_ADUIBAR_FIELDS);
    }

    public static void removeMarketCommodityForex(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_COMMODITY_FOREX_FIELDS);
    }

    public static void requestMarketCommodityForex(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_COMMODITY_FOREX_FIELDS);
    }

    /**
     * Removes the twelve-id connect list; a screen that also asked for the quota list must remove
     * that separately with removeMarketConnectQuota.
     */
    public static void removeMarketConnect(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_CONNECT_FIELDS);
    }

    public static void requestMarketConnect(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_CONNECT_FIELDS);
    }

    public static void removeMarketConnectExpandA(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_CONNECT_EXPAND_A_FIELDS);
    }

    public static void removeMarketConnectExpandA(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_CONNECT_EXPAND_A_FIELDS);
    }

    public static void requestMarketConnectExpandA(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_CONNECT_EXPAND_A_FIELDS);
    }

    public static void requestMarketConnectExpandA(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_CONNECT_EXPAND_A_FIELDS);
    }

    public static void removeMarketConnectExpandHK(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_CONNECT_EXPAND_HK_FIELDS);
    }

    public static void removeMarketConnectExpandHK(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_CONNECT_EXPAND_HK_FIELDS);
    }

    public static void requestMarketConnectExpandHK(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_CONNECT_EXPAND_HK_FIELDS);
    }

    public static void requestMarketConnectExpandHK(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_CONNECT_EXPAND_HK_FIELDS);
    }

    public static void removeMarketConnectQuota(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_CONNECT_QUOTA_FIELDS);
    }

    public static void requestMarketConnectQuota(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_CONNECT_QUOTA_FIELDS);
    }

    /**
     * The ETF screen's single-code remove uses the same array as its list request, so a code
     * subscribed in a list can be dropped on its own.
     */
    public static void removeMarketETF(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_ETF_FIELDS);
    }

    public static void removeMarketETF(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_ETF_FIELDS);
    }

    public static void requestMarketETF(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_ETF_FIELDS);
    }

    public static void removeMarketHKHotSector(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HKHOT_SECTOR_FIELDS);
    }

    public static void requestMarketHKHotSector(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKHOT_SECTOR_FIELDS);
    }

    /**
     * Forwards the type string unchanged as a third argument to sendQuoteRequest; since its array
     * holds the same single id 81 as requestMarketHKHotSector, the two calls differ only by that
     * type.
     */
    public static void requestMarketHKHotSectorSort(List<String> codes, String type) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKHOT_SECTOR_SORT_FIELDS, type);
    }

    /**
     * Removes with MARKET_HKRANK_CBBC_FIELDS, the array requestMarketHKRankCbbc subscribes with,
     * though the method names differ by the word Short.
     */
    public static void removeMarketHKRankShortCbbc(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HKRANK_CBBC_FIELDS);
    }

    public static void requestMarketHKRankCbbc(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKRANK_CBBC_FIELDS);
    }

    public static void removeMarketHKRankShortSell(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HKRANK_SHORT_SELL_FIELDS);
    }

    public static void requestMarketHKRankShortSell(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKRANK_SHORT_SELL_FIELDS);
    }

    /**
     * Same ids as removePelvaLia, but a different array object, so each screen must remove through
     * its own method.
     */
    public static void removeMarketHKRankStock(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HKRANK_STOCK_FIELDS);
    }

    public static void removeMarketHKRankStock(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_HKRANK_STOCK_FIELDS);
    }

    public static void requestMarketHKRankStock(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKRANK_STOCK_FIELDS);
    }

    /**
     * Removes with MARKET_HKRANK_WAR_FIELDS, the array requestMarketHKRankWar uses, despite the
     * extra word Short in the name.
     */
    public static void removeMarketHKRankShortWar(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HKRANK_WAR_FIELDS);
    }

    public static void requestMarketHKRankWar(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HKRANK_WAR_FIELDS);
    }

    public static void removeMarketHotSector(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_HOT_SECTOR_FIELDS);
    }

    public static void requestMarketHotSector(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_HOT_SECTOR_FIELDS);
    }

    /**
     * The IPO arrays hold only two ids, so this remove drops the least of any list-based remove
     * here besides the single-id ones.
     */
    public static void removeMarketIPO(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_IPO_FIELDS);
    }

    public static void removeMarketIPO(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_IPO_FIELDS);
    }

    public static void requestMarketIPO(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_IPO_FIELDS);
    }

    public static void requestMarketIPO(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_IPO_FIELDS);
    }

    /**
     * Index screens go through the HK overloads; none of the index arrays are sent with the true
     * flag.
     */
    public static void removeMarketIndex(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_INDEX_FIELDS);
    }

    public static void requestMarketIndex(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_INDEX_FIELDS);
    }

    public static void removeMarketIndustryCodes(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_INDUSTRY_CODES_FIELDS);
    }

    public static void requestMarketIndustryCodes(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_INDUSTRY_CODES_FIELDS);
    }

    public static void removeMarketIndustryStockListCodes(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_INDUSTRY_STOCK_LIST_CODES_FIELDS);
    }

    public static void removeMarketIndustryStockListCodes(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_INDUSTRY_STOCK_LIST_CODES_FIELDS);
    }

    public static void requestMarketIndustryStockListCodes(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_INDUSTRY_STOCK_LIST_CODES_FIELDS);
    }

    public static void requestMarketIndustryStockListCodes(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_INDUSTRY_STOCK_LIST_CODES_FIELDS);
    }

    public static void removeMarketQuoteIndex(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_QUOTE_INDEX_FIELDS);
    }

    public static void removeMarketQuoteIndex(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_QUOTE_INDEX_FIELDS);
    }

    public static void requestMarketQuoteIndex(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_QUOTE_INDEX_FIELDS);
    }

    public static void requestMarketQuoteIndex(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_QUOTE_INDEX_FIELDS);
    }

    public static void removeMarketQuoteIndexCurlist(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_QUOTE_INDEX_CURLIST_FIELDS);
    }

    public static void requestMarketQuoteIndexCurlist(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_QUOTE_INDEX_CURLIST_FIELDS);
    }

    public static void removeMarketState(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_STATE_FIELDS);
    }

    public static void removeMarketState(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_STATE_FIELDS);
    }

    public static void requestMarketState(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_STATE_FIELDS);
    }

    public static void requestMarketState(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_STATE_FIELDS);
    }

    public static void removeMarketTransPie(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_TRANS_PIE_FIELDS);
    }

    public static void removeMarketTransPie(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_TRANS_PIE_FIELDS);
    }

    public static void requestMarketTransPie(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_TRANS_PIE_FIELDS);
    }

    public static void requestMarketTransPie(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_TRANS_PIE_FIELDS);
    }

    /**
     * The US industry pair passes true in both directions, so its codes are added and removed on
     * the US feed.
     */
    public static void removeMarketUSIndustryCodes(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_USINDUSTRY_CODES_FIELDS, true);
    }

    public static void requestMarketUSIndustryCodes(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_USINDUSTRY_CODES_FIELDS, true);
    }

    public static void removeMarketUSIndustryStockListCodes(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, MARKET_USINDUSTRY_STOCK_LIST_CODES_FIELDS, true);
    }

    public static void removeMarketUSIndustryStockListCodes(String code) {
        QuoteRequests2.removeQuoteRequest(code, MARKET_USINDUSTRY_STOCK_LIST_CODES_FIELDS, true);
    }

    public static void requestMarketUSIndustryStockListCodes(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, MARKET_USINDUSTRY_STOCK_LIST_CODES_FIELDS, true);
    }

    public static void requestMarketUSIndustryStockListCodes(String code) {
        QuoteRequests2.sendQuoteRequest(code, MARKET_USINDUSTRY_STOCK_LIST_CODES_FIELDS, true);
    }

    /**
     * Shares its ids with the HK ranking stock screen yet has its own array, so changing either
     * list does not touch the other.
     */
    public static void removePelvaLia(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, PELVA_LIA_FIELDS);
    }

    public static void requestPelvaLia(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, PELVA_LIA_FIELDS);
    }

    public static void removeQuabetecAshare(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUABETEC_ASHARE_FIELDS);
    }

    public static void requestQuabetecAshare(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUABETEC_ASHARE_FIELDS);
    }

    public static void removeQuabetecHK(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUABETEC_HK_FIELDS);
    }

    public static void requestQuabetecHK(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUABETEC_HK_FIELDS);
    }

    /**
     * The only quabetec methods with the true flag; the A-share and HK variants send the identical
     * ids without it.
     */
    public static void removeQuabetecUS(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUABETEC_US_FIELDS, true);
    }

    public static void requestQuabetecUS(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUABETEC_US_FIELDS, true);
    }

    public static void removeQuoteNominal(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUOTE_NOMINAL_FIELDS);
    }

    public static void removeQuoteNominal(String code) {
        QuoteRequests2.removeQuoteRequest(code, QUOTE_NOMINAL_FIELDS);
    }

    public static void requestQuoteNominal(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUOTE_NOMINAL_FIELDS);
    }

    public static void requestQuoteNominal(String code) {
        QuoteRequests2.sendQuoteRequest(code, QUOTE_NOMINAL_FIELDS);
    }

    /**
     * Only single-code overloads exist for the quote page, which takes one code at a time.
     */
    public static void removeQuotePage(String code) {
        QuoteRequests2.removeQuoteRequest(code, QUOTE_PAGE_FIELDS);
    }

    public static void requestQuotePage(String code) {
        QuoteRequests2.sendQuoteRequest(code, QUOTE_PAGE_FIELDS);
    }

    public static void removeQuoteTransPie(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUOTE_TRANS_PIE_FIELDS);
    }

    /**
     * The quote pie and the market pie share three ids, so removing one pie does not remove the
     * ids the other still names.
     */
    public static void removeQuoteTransPie(String code) {
        QuoteRequests2.removeQuoteRequest(code, QUOTE_TRANS_PIE_FIELDS);
    }

    public static void requestQuoteTransPie(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUOTE_TRANS_PIE_FIELDS);
    }

    public static void requestQuoteTransPie(String code) {
        QuoteRequests2.sendQuoteRequest(code, QUOTE_TRANS_PIE_FIELDS);
    }

    public static void removeQuoteTransRecord(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUOTE_TRANS_RECORD_FIELDS);
    }

    public static void removeQuoteTransRecord(String code) {
        QuoteRequests2.removeQuoteRequest(code, QUOTE_TRANS_RECORD_FIELDS);
    }

    public static void requestQuoteTransRecord(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUOTE_TRANS_RECORD_FIELDS);
    }

    public static void requestQuoteTransRecord(String code) {
        QuoteRequests2.sendQuoteRequest(code, QUOTE_TRANS_RECORD_FIELDS);
    }

    public static void removeQuoteTransTurnover(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, QUOTE_TRANS_TURNOVER_FIELDS);
    }

    public static void removeQuoteTransTurnover(String code) {
        QuoteRequests2.removeQuoteRequest(code, QUOTE_TRANS_TURNOVER_FIELDS);
    }

    public static void requestQuoteTransTurnover(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, QUOTE_TRANS_TURNOVER_FIELDS);
    }

    public static void requestQuoteTransTurnover(String code) {
        QuoteRequests2.sendQuoteRequest(code, QUOTE_TRANS_TURNOVER_FIELDS);
    }

    public static void removeSSMultiquote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, SSMULTIQUOTE_FIELDS);
    }

    public static void removeSSMultiquote(String code) {
        QuoteRequests2.removeQuoteRequest(code, SSMULTIQUOTE_FIELDS);
    }

    public static void requestSSMultiquote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, SSMULTIQUOTE_FIELDS);
    }

    public static void requestSSMultiquote(String code) {
        QuoteRequests2.sendQuoteRequest(code, SSMULTIQUOTE_FIELDS);
    }

    /**
     * The US multiquote has only list overloads, unlike SSMULTIQUOTE, which also has single-code
     * ones.
     */
    public static void removeSSUSMultiquote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, SSUSMULTIQUOTE_FIELDS, true);
    }

    public static void requestSSUSMultiquote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, SSUSMULTIQUOTE_FIELDS, true);
    }

    public static void removeUSListStockCodeData(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, USLIST_STOCK_CODE_DATA_FIELDS, true);
    }

    public static void removeUSListStockCodeData(String code) {
        QuoteRequests2.removeQuoteRequest(code, USLIST_STOCK_CODE_DATA_FIELDS, true);
    }

    public static void requestUSListStockCodeData(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, USLIST_STOCK_CODE_DATA_FIELDS, true);
    }

    /**
     * Twenty-eight ids removed on the US feed per code; all four USTradeQuote overloads pass true.
     */
    public static void removeUSTradeQuote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, USTRADE_QUOTE_FIELDS, true);
    }

    public static void removeUSTradeQuote(String code) {
        QuoteRequests2.removeQuoteRequest(code, USTRADE_QUOTE_FIELDS, true);
    }

    public static void requestUSTradeQuote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, USTRADE_QUOTE_FIELDS, true);
    }

    public static void requestUSTradeQuote(String code) {
        QuoteRequests2.sendQuoteRequest(code, USTRADE_QUOTE_FIELDS, true);
    }

    /**
     * Removes the literal code "US" with the single id 302 on the US feed, the same pair
     * requestUSTradeStatus subscribes, so no stock code is needed.
     */
    public static void removeUSTradeStatus() {
        QuoteRequests2.removeQuoteRequest("US", USTRADE_STATUS_FIELDS, true);
    }

    /**
     * Takes no arguments because the key is the fixed market code "US", so repeated calls always
     * name the same code and field.
     */
    public static void requestUSTradeStatus() {
        QuoteRequests2.sendQuoteRequest("US", USTRADE_STATUS_FIELDS, true);
    }

    /**
     * Four ids per code with no US flag.
     */
    public static void removeWarrCBBCMT(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, WARR_CBBCMT_FIELDS);
    }

    public static void requestWarrCBBCMT(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, WARR_CBBCMT_FIELDS);
    }

    public static void removeWarrantQuote(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, WARRANT_QUOTE_FIELDS);
    }

    public static void removeWarrantQuote(String code) {
        QuoteRequests2.removeQuoteRequest(code, WARRANT_QUOTE_FIELDS);
    }

    public static void requestWarrantQuote(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, WARRANT_QUOTE_FIELDS);
    }

    public static void requestWarrantQuote(String code) {
        QuoteRequests2.sendQuoteRequest(code, WARRANT_QUOTE_FIELDS);
    }

    /**
     * Removes all thirty-six underlying ids, including the twenty-nine also named by
     * removeWarrantQuote for a code that holds both subscriptions.
     */
    public static void removeWarrantUnderly(List<String> codes) {
        QuoteRequests2.removeQuoteRequest(codes, WARRANT_UNDERLY_FIELDS);
    }

    public static void removeWarrantUnderly(String code) {
        QuoteRequests2.removeQuoteRequest(code, WARRANT_UNDERLY_FIELDS);
    }

    public static void requestWarrantUnderly(List<String> codes) {
        QuoteRequests2.sendQuoteRequest(codes, WARRANT_UNDERLY_FIELDS);
    }

    public static void requestWarrantUnderly(String code) {
        QuoteRequests2.sendQuoteRequest(code, WARRANT_UNDERLY_FIELDS);
    }

    /**
     * Delegates with add false so the same split as requestWatchList decides which feed each code
     * is removed from; includeUs must match the value given at request time or a US-prefixed code
     * is removed from the other feed than it was added to.
     */
    public static void removeWatchList(List<String> codes, boolean sort, boolean includeUs) {
        watchList(false, codes, includeUs);
    }

    /**
     * Delegates with add true; see watchList for how codes are split between the feeds.
     */
    public static void requestWatchList(List<String> codes, boolean sort, boolean includeUs) {
        watchList(true, codes, includeUs);
    }

    /**
     * Watch list codes are subscribed on the feed of their market: "US." codes on the US feed
     * when the list includes US stocks, the others on the HK feed.
     */
    private static void watchList(boolean add, List<String> codes, boolean includeUs) {
        // A null list returns before any QuoteRequests2 call, so neither feed is touched; an empty
        // list still reaches both calls below, each with an empty list.
        if (codes == null) return;
        // New lists on each call, so the caller's list is only read, never changed.
        List<String> hk = new ArrayList<String>();
        List<String> us = new ArrayList<String>();
        for (String code : codes) {
            // Any code starting with the two letters "US" goes to the US list when includeUs is
            // true: "US.XYZ" does, "00700" does not. With includeUs false every code lands in hk.
            // A null element skips the prefix test and goes to hk.
            if (includeUs && code != null && code.startsWith("US")) us.add(code);
            else hk.add(code);
        }
        // Both calls run in either direction, so a list of only HK codes still hands an empty US
        // list to QuoteRequests2, and the reverse.
        if (add) {
            QuoteRequests2.sendQuoteRequest(hk, WATCH_LIST_FIELDS);
            // The true flag sends the US-prefixed codes through the US overload with the same
            // watch list ids.
            QuoteRequests2.sendQuoteRequest(us, WATCH_LIST_FIELDS, true);
        } else {
            // Mirrors the add branch exactly, HK codes without the flag and US codes with it.
            QuoteRequests2.removeQuoteRequest(hk, WATCH_LIST_FIELDS);
            QuoteRequests2.removeQuoteRequest(us, WATCH_LIST_FIELDS, true);
        }
    }
}
