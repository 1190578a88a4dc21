package app.watchlist3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.TalroTiaUserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.quote2.QuoteData;
import app.url.BrokerUrl;

/**
 * Keeps the user's lists: the HK, US and A-share watchlists and the recent-search history
 * (stored in the "PrefAll" preferences as comma-separated codes), the watchlist view and sort
 * state, and the server portfolios (ids 1-5 HK, 6 A share, 7-11 US) with their holdings and the
 * profit/loss arithmetic the portfolio rows show.
 */
public class WatchlistManager {

    /** A watchlist and a portfolio hold at most this many codes. */
    public static final int MAX_CODES = 50;
    /** Each recent-search history keeps this many codes, newest first. */
    public static final int MAX_HISTORY = 20;

    private static final String KEY_HK_WATCHLIST = "hkWatchlist";
    private static final String KEY_US_WATCHLIST = "usWatchlist";
    private static final String KEY_A_WATCHLIST = "aWatchlist";
    private static final String KEY_HK_HISTORY = "hkHistory";
    private static final String KEY_US_HISTORY = "usHistory";
    private static final String KEY_SH_HISTORY = "shHistory";
    private static final String KEY_SZ_HISTORY = "szHistory";
    private static final String KEY_VIEW_MODE = "watchlistViewMode";
    private static final String KEY_CUR_POS = "watchlistCurPos";

    private static SharedPreferences pref;

    /** 0 grid, 1 list, 2 list with the expanded row; the US tab skips 2. */
    public static int hkMode = 1;
    /** The mode button shows the icon of the current mode. */
    public static final int[] viewModeIcons = {
            R.drawable.com_talrotia_watchlist_mode_grid,
            R.drawable.com_talrotia_watchlist_mode_list,
            R.drawable.com_talrotia_watchlist_mode_expand};

    public static String hkSortField = "myOrder";
    public static String hkSortOrder = "D";
    public static String usSortField = "myOrder";
    public static String usSortOrder = "D";
    public static String aShareSortField = "myOrder";
    public static String aShareSortOrder = "D";
    public static String hkPortfolioSortField = "myOrder";
    public static String hkPortfolioSortOrder = "D";
    public static String usPortfolioSortField = "myOrder";
    public static String usPortfolioSortOrder = "D";

    /** Selected inner tab (watchlist or a portfolio) of the HK and US level-two pages. */
    public static int hkSelectedTab = 0;
    public static int usSelectedTab = 0;

    /** News language of each news list ("1" follows the app language). */
    public static String newsLan = "1";
    public static String marketNewsLan = "1";
    public static String stockNewsLan = "1";
    public static String watchListNewsLan = "1";

    private static int curPos = 0;

    private static final List<String> zenraTroCodes = new ArrayList<>();
    private static final List<String> zalsaToCodes = new ArrayList<>();
    private static final List<String> aWatchListCodes = new ArrayList<>();

    private static final List<String> hkCodeHistory = new ArrayList<>();
    private static final List<String> usCodeHistory = new ArrayList<>();
    private static final List<String> shCodeHistory = new ArrayList<>();
    private static final List<String> szCodeHistory = new ArrayList<>();
    /** SH and SZ history together, newest first. */
    public static final List<String> cnCodeHistory = new ArrayList<>();

    /** Portfolio id to its holdings (code to QuoteData) and to its codes in the user's order. */
    public static final HashMap<Integer, Map<String, Object>> porMap = new HashMap<>();
    public static final HashMap<Integer, List<String>> porCodes = new HashMap<>();
    private static final Set<Integer> syncedPortfolios = new HashSet<>();

    /** The portfolio ids: 1-5 HK, 6 A share, 7-11 US. */
    private static final int FIRST_PORTFOLIO = 1;
    private static final int LAST_PORTFOLIO = 11;

    public interface PortfolioItemActions {
        void delete(String code);

        boolean isMyOrder();

        void pin(String code);
    }

    public interface PortfolioChangeListener {
        void preAddPortfolio(String code, int portfolioId);

        void addPortfolio(String code, int portfolioId);

        void preUpdatePortfolio(String code, int portfolioId);

        void updatePortfolio(String code, int portfolioId);

        void failedSave(String code);
    }

    /** A listener that reacts only to what it overrides. */
    public static class PortfolioSaveListener implements PortfolioChangeListener {
        @Override
        public void preAddPortfolio(String code, int portfolioId) {
        }

        @Override
        public void addPortfolio(String code, int portfolioId) {
        }

        @Override
        public void preUpdatePortfolio(String code, int portfolioId) {
        }

        @Override
        public void updatePortfolio(String code, int portfolioId) {
        }

        @Override
        public void failedSave(String code) {
        }
    }

    /** Totals of a portfolio, in its own currency (HKD, RMB or USD). */
    public static class PortfolioEntity {
        public double totalPresentValue;
        public double totalPL;
        public double totalCost;
        public double totalPLPer;
    }

    public static void init(Context context) {
        pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        hkMode = pref.getInt(KEY_VIEW_MODE, 1);
        if (hkMode < 0 || hkMode > 2) {
            hkMode = 1;
        }
        curPos = pref.getInt(KEY_CUR_POS, 0);
    }

    public static SharedPreferences getPref() {
        return pref;
    }

    public static void initWatchList() {
        readList(zenraTroCodes, KEY_HK_WATCHLIST);
        readList(zalsaToCodes, KEY_US_WATCHLIST);
        readList(aWatchListCodes, KEY_A_WATCHLIST);
    }

    public static void initHistory() {
        readList(hkCodeHistory, KEY_HK_HISTORY);
        readList(usCodeHistory, KEY_US_HISTORY);
        readList(shCodeHistory, KEY_SH_HISTORY);
        readList(szCodeHistory, KEY_SZ_HISTORY);
        rebuildCnHistory();
    }

    private static void readList(List<String> list, String key) {
        list.clear();
        if (pref != null) {
            list.addAll(CommonUtils.convertStringToList(pref.getString(key, ""), ","));
        }
    }

    private static void writeList(List<String> list, String key) {
        if (pref != null) {
            pref.edit().putString(key, CommonUtils.convertToString(list)).apply();
        }
    }

    /** Replaces list with codes and stores it under key. */
    public static void editList(List<String> list, List<String> codes, String key) {
        if (list != codes) {
            List<String> copy = new ArrayList<>(codes);
            list.clear();
            list.addAll(copy);
        }
        writeList(list, key);
    }

    public static List<String> getZenraTroCode() {
        return zenraTroCodes;
    }

    public static List<String> getZalsaToCode() {
        return zalsaToCodes;
    }

    public static List<String> getAWatchListCode() {
        return aWatchListCodes;
    }

    /** marketType 0 HK, 1 SH and 2 SZ (both the A-share list), 3 US. */
    public static void editWatchList(List<String> codes, int marketType) {
        switch (marketType) {
            case 0:
                editList(zenraTroCodes, codes, KEY_HK_WATCHLIST);
                break;
            case 1:
            case 2:
                editList(aWatchListCodes, codes, KEY_A_WATCHLIST);
                break;
            case 3:
                editList(zalsaToCodes, codes, KEY_US_WATCHLIST);
                break;
            default:
                break;
        }
    }

    /** Puts code first in codes unless it is there already. */
    public static void addToList(List<String> codes, String code) {
        if (!TextUtils.isEmpty(code) && !codes.contains(code)) {
            codes.add(0, code);
        }
    }

    /** Adds code to the watchlist of its market (first place) and stores that list. */
    public static void addWatchList(String code) {
        int marketType = CommonUtils.checkCodeValid(code);
        List<String> list = getWatchList(marketType);
        if (list != null) {
            addToList(list, code);
            editWatchList(list, marketType);
        }
    }

    /** Adds the codes to the HK watchlist, keeping their order, up to the list's limit. */
    public static void addHKWatchLists(List<String> codes) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (zenraTroCodes.size() >= MAX_CODES) {
                break;
            }
            addToList(zenraTroCodes, codes.get(i));
        }
        writeList(zenraTroCodes, KEY_HK_WATCHLIST);
    }

    private static List<String> getWatchList(int marketType) {
        switch (marketType) {
            case 0:
                return zenraTroCodes;
            case 1:
            case 2:
                return aWatchListCodes;
            case 3:
                return zalsaToCodes;
            default:
                return null;
        }
    }

    /**
     * Null when code may be added to the watchlist of codeType (0 HK, 1 SH, 2 SZ, 3 US, -1 not
     * a known code); otherwise the message to show: unknown code, already listed, list full.
     */
    public static String checkCode(String code, int codeType) {
        List<String> list = getWatchList(codeType);
        if (TextUtils.isEmpty(code) || list == null) {
            return CommonUtils.getString(R.string.com_talrotia_invalid_cannot_add);
        }
        String listName;
        if (codeType == 0) {
            listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
        } else if (codeType == 3) {
            listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
        } else {
            listName = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
        }
        if (list.contains(code)) {
            return listName + CommonUtils.getString(R.string.com_talrotia_code_exist);
        }
        if (list.size() >= MAX_CODES) {
            return listName + CommonUtils.getString(R.string.com_talrotia_portfolio_full);
        }
        return null;
    }

    public static List<String> getHKCodeHistory() {
        return hkCodeHistory;
    }

    public static List<String> getUSCodeHistory() {
        return usCodeHistory;
    }

    public static List<String> getSHCodeHistory() {
        return shCodeHistory;
    }

    public static List<String> getSZCodeHistory() {
        return szCodeHistory;
    }

    /** Puts code first in the history of its market; an unknown code is not kept. */
    public static void addHistory(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        int marketType = CommonUtils.checkCodeValid(code);
        List<String> history = getHistory(marketType);
        if (history == null) {
            return;
        }
        history.remove(code);
        history.add(0, code);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        writeList(history, getHistoryKey(marketType));
        rebuildCnHistory();
    }

    /** marketType 0 HK, 1 SH, 2 SZ, 3 US. */
    public static void delRecentSearchByCode(String code, int marketType) {
        List<String> history = getHistory(marketType);
        if (history != null && history.remove(code)) {
            writeList(history, getHistoryKey(marketType));
            rebuildCnHistory();
        }
    }

    private static List<String> getHistory(int marketType) {
        switch (marketType) {
            case 0:
                return hkCodeHistory;
            case 1:
                return shCodeHistory;
            case 2:
                return szCodeHistory;
            case 3:
                return usCodeHistory;
            default:
                return null;
        }
    }

    private static String getHistoryKey(int marketType) {
        switch (marketType) {
            case 1:
                return KEY_SH_HISTORY;
            case 2:
                return KEY_SZ_HISTORY;
            case 3:
                return KEY_US_HISTORY;
            default:
                return KEY_HK_HISTORY;
        }
    }

    private static void rebuildCnHistory() {
        cnCodeHistory.clear();
        cnCodeHistory.addAll(shCodeHistory);
        for (String code : szCodeHistory) {
            if (!cnCodeHistory.contains(code)) {
                cnCodeHistory.add(code);
            }
        }
    }

    /** Stores the code the quote page shows, which CommonUtils.getSearchCode reads back. */
    public static void writeSearchCode() {
        if (pref != null && !TextUtils.isEmpty(CommonUtils.searchCode)) {
            pref.edit().putString("SearchCode", CommonUtils.searchCode).apply();
        }
    }

    public static void writeViewMode() {
        if (pref != null) {
            pref.edit().putInt(KEY_VIEW_MODE, hkMode).apply();
        }
    }

    public static int getCurPos() {
        return curPos;
    }

    public static void setCurPos(int pos) {
        curPos = pos;
        if (pref != null) {
            pref.edit().putInt(KEY_CUR_POS, pos).apply();
        }
    }

    /** The remark row under a watchlist; setShowFooter shows it once the list has rows. */
    public static View getWatchListFooter(Fragment parent) {
        Context context = parent != null && parent.getContext() != null ? parent.getContext() : CommonUtils.context;
        View footer = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_list_footer, null);
        footer.setVisibility(View.GONE);
        return footer;
    }

    /**
     * Shows footer only when the list has data. secondRemark picks the remark of the A-share and
     * summary lists instead of the HK/US one.
     */
    public static void setShowFooter(View footer, boolean hasData, boolean secondRemark) {
        if (footer == null) {
            return;
        }
        footer.setVisibility(hasData ? View.VISIBLE : View.GONE);
        TextView text = footer.findViewById(R.id.footer);
        if (text != null) {
            text.setText(secondRemark ? R.string.com_talrotia_watchlist_footer_remark_a : R.string.com_talrotia_watchlist_footer_remark);
        }
    }

    /**
     * A grid cell has room for one label: the first of suspended, reminder and financial status
     * that is showing wins, then the month high/low mark (highLowFlag non-zero); the rest are
     * hidden.
     */
    public static void checkLabel(int highLowFlag, View suspend, View mthHighLowLayout, View remind, View finStatus) {
        View[] labels = {suspend, remind, finStatus};
        boolean shown = false;
        for (View label : labels) {
            if (label == null) {
                continue;
            }
            if (shown) {
                label.setVisibility(View.GONE);
            } else if (label.getVisibility() == View.VISIBLE) {
                shown = true;
            }
        }
        if (mthHighLowLayout != null) {
            mthHighLowLayout.setVisibility(!shown && highLowFlag != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A-share fields of a watchlist or portfolio row (the A-share lists' mapper, with change, change % and turnover). */
    public static void setReturnDataForAshare(String code, QuoteData data, Map<String, Object> dataMap) {
        app.market.global.QuoteDataMapper.setReturnCodeData(code, data, dataMap);
        if (dataMap.containsKey("49"))
            data.setPrvClose(StringUtil.formatStockNominal(dataMap.get("49"), 3));
        if (dataMap.containsKey("286"))
            data.setSuspend(dataMap.get("286") == null ? "" : dataMap.get("286") + "");
    }

    // ---- profit and loss (values are the strings the rows hold; "" when not computable) ----

    private static BigDecimal toDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(BigDecimal value) {
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }

    /** Shares times average price. */
    public static String getCost(String shrHld, String priceAvg) {
        BigDecimal shares = toDecimal(shrHld);
        BigDecimal price = toDecimal(priceAvg);
        return shares == null || price == null ? "" : plain(shares.multiply(price));
    }

    /** Market value: nominal times shares; "0" until both are known (the portfolio rows read it as a number). */
    public static String getRealPresentValue(String nominal, String shrHld) {
        BigDecimal price = toDecimal(nominal);
        BigDecimal shares = toDecimal(shrHld);
        return price == null || shares == null ? "0" : plain(price.multiply(shares));
    }

    /** Market value less cost less the handling fee (an empty fee counts as 0). */
    public static String getPL(String nominal, String cost, String shrHld, String handingfee) {
        BigDecimal value = toDecimal(nominal) == null ? null : toDecimal(getRealPresentValue(nominal, shrHld));
        BigDecimal costValue = toDecimal(cost);
        if (value == null || costValue == null) {
            return "";
        }
        BigDecimal fee = toDecimal(handingfee);
        return plain(value.subtract(costValue).subtract(fee == null ? BigDecimal.ZERO : fee));
    }

    public static String getPL(QuoteData data) {
        if (data == null) {
            return "";
        }
        return getPL(data.getNominal(), getCost(data.getShrHld(), data.getPriceAvg()), data.getShrHld(), data.getHandingfee());
    }

    /** Profit/loss as a percentage of cost; "" without a cost. */
    public static String getPL_Per(String pl, String cost) {
        BigDecimal plValue = toDecimal(pl);
        BigDecimal costValue = toDecimal(cost);
        if (plValue == null || costValue == null || costValue.signum() == 0) {
            return "";
        }
        return String.valueOf(plValue.doubleValue() / costValue.doubleValue() * 100d);
    }

    /**
     * Totals of the rows of codes that carry a P/L. A row in another currency than the
     * portfolio's (HKD for 1-5, RMB for 6, USD for 7-11) is converted with exchangeRates (by
     * currency, CNY read as RMB); one without a usable rate is left out and its code added to
     * skipped.
     */
    public static PortfolioEntity calculatePortfolioData(int portfolioType, List<String> codes, List<String> skipped,
                                                         Map<String, Object> resultMap, Map<String, Double> exchangeRates) {
        PortfolioEntity entity = new PortfolioEntity();
        String base = portfolioType < 6 ? "HKD" : portfolioType == 6 ? "RMB" : "USD";
        for (String code : codes) {
            Object item = resultMap.get(code);
            if (!(item instanceof QuoteData)) {
                continue;
            }
            QuoteData data = (QuoteData) item;
            String pl = getPL(data);
            String cost = getCost(data.getShrHld(), data.getPriceAvg());
            String value = getRealPresentValue(data.getNominal(), data.getShrHld());
            if (pl.isEmpty() || cost.isEmpty() || value.isEmpty()) {
                continue;
            }
            double rate = 1d;
            String currency = data.getCurrency();
            if ("CNY".equals(currency)) {
                currency = "RMB";
            }
            if (!TextUtils.isEmpty(currency) && !base.equals(currency)) {
                Double r = exchangeRates.get(currency);
                if (r == null || r <= 0 || r.isInfinite() || r.isNaN()) {
                    skipped.add(code);
                    continue;
                }
                rate = r;
            }
            entity.totalPresentValue += Double.parseDouble(value) * rate;
            entity.totalPL += Double.parseDouble(pl) * rate;
            entity.totalCost += Double.parseDouble(cost) * rate;
        }
        entity.totalPLPer = entity.totalCost == 0 ? 0 : entity.totalPL / entity.totalCost * 100d;
        return entity;
    }

    // ---- server portfolios ----

    public static Map<String, Object> getPorMap(int portfolioId) {
        Map<String, Object> map = porMap.get(portfolioId);
        if (map == null) {
            map = new HashMap<>();
            porMap.put(portfolioId, map);
        }
        return map;
    }

    /** Every holding of every portfolio by code (a later portfolio's row wins). */
    public static Map<String, Object> getPorMap() {
        Map<String, Object> all = new HashMap<>();
        for (Map<String, Object> map : porMap.values()) {
            all.putAll(map);
        }
        return all;
    }

    public static List<String> getPorCodes(int portfolioId) {
        List<String> codes = porCodes.get(portfolioId);
        if (codes == null) {
            codes = new ArrayList<>();
            porCodes.put(portfolioId, codes);
        }
        return codes;
    }

    /** Loads the portfolio from the server the first time; later calls answer 0 at once. */
    public static void getSyncPortfolio(int portfolioId, PortfolioCallback callback) {
        if (syncedPortfolios.contains(portfolioId)) {
            notify(callback, 0);
            return;
        }
        send(BrokerUrl.PortfolioUrl.GetPortfolio.INSTANCE.getReplacedDomain(), params(portfolioId), response -> {
            JSONArray list = response.optJSONArray("result");
            List<String> codes = getPorCodes(portfolioId);
            Map<String, Object> map = getPorMap(portfolioId);
            codes.clear();
            map.clear();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = list.optJSONObject(i);
                    if (row == null || TextUtils.isEmpty(row.optString("stock"))) {
                        continue;
                    }
                    QuoteData data = new QuoteData();
                    data.setCode(row.optString("stock"));
                    data.setShrHld(row.optString("shrHld"));
                    data.setPriceAvg(row.optString("priceAvg"));
                    data.setHandingfee(row.optString("fee"));
                    data.setDate(row.optString("date"));
                    data.setCost(getCost(data.getShrHld(), data.getPriceAvg()));
                    if (!codes.contains(data.getCode())) {
                        codes.add(data.getCode());
                    }
                    map.put(data.getCode(), data);
                }
            }
            syncedPortfolios.add(portfolioId);
        }, callback);
    }

    /** Syncs every portfolio; with reload the cached ones are fetched again. */
    public static void getAllPorMap(boolean reload) {
        if (reload) {
            syncedPortfolios.clear();
        }
        for (int id = FIRST_PORTFOLIO; id <= LAST_PORTFOLIO; id++) {
            getSyncPortfolio(id, null);
        }
    }

    /** Answers 3 when code is held already, 2 when the portfolio is full, else 1. */
    public static void tryToAddToPortfolio(int portfolioId, String code, PortfolioCallback callback) {
        List<String> codes = getPorCodes(portfolioId);
        if (codes.contains(code)) {
            notify(callback, 3);
        } else if (codes.size() >= MAX_CODES) {
            notify(callback, 2);
        } else {
            notify(callback, 1);
        }
    }

    public static void add2Portfolio(int portfolioId, String code, String shares, String avgPrice, String fee,
                                     String date, PortfolioCallback callback) {
        send(BrokerUrl.PortfolioUrl.AddPortfolio.INSTANCE.getReplacedDomain(),
                holdingParams(portfolioId, code, shares, avgPrice, fee, date), null, callback);
    }

    public static void update2Portfolio(int portfolioId, String code, String shares, String avgPrice, String fee,
                                        String date, PortfolioCallback callback) {
        send(BrokerUrl.PortfolioUrl.UpdatePortfolio.INSTANCE.getReplacedDomain(),
                holdingParams(portfolioId, code, shares, avgPrice, fee, date), null, callback);
    }

    public static void delPortfolio(int portfolioId, String code, PortfolioCallback callback) {
        send(BrokerUrl.PortfolioUrl.DeletePortfolio.INSTANCE.getReplacedDomain(),
                params(portfolioId) + "&stock=" + code, null, callback);
    }

    /** Sends the codes in their new order ("order" = the codes, comma-separated). */
    public static void updatePortfolioOrder(int portfolioId, List<String> codes, PortfolioCallback callback) {
        send(BrokerUrl.PortfolioUrl.UpdatePortfolio.INSTANCE.getReplacedDomain(),
                params(portfolioId) + "&order=" + CommonUtils.convertToString(codes), null, callback);
    }

    private static String params(int portfolioId) {
        return "uid=" + TalroTiaUserUtil.getUID() + "&pid=" + portfolioId;
    }

    private static String holdingParams(int portfolioId, String code, String shares, String avgPrice, String fee, String date) {
        return params(portfolioId) + "&stock=" + code + "&shrHld=" + nonNull(shares) + "&priceAvg=" + nonNull(avgPrice)
                + "&fee=" + nonNull(fee) + "&date=" + nonNull(date);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private interface ResultHandler {
        void handle(JSONObject response);
    }

    /** Posts params; a reply with resultCode 0 is handed to handler and answers 0, anything else -1. */
    private static void send(String url, String params, ResultHandler handler, PortfolioCallback callback) {
        Response.Listener<String> listener = response -> {
            int status = -1;
            try {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("resultCode"))) {
                    if (handler != null) {
                        handler.handle(json);
                    }
                    status = 0;
                }
            } catch (Exception e) {
                status = -1;
            }
            notify(callback, status);
        };
        RequestCommand.send4StringCommon(listener, error -> notify(callback, -1), url, params);
    }

    private static void notify(PortfolioCallback callback, int status) {
        if (callback != null) {
            callback.showMessage(status);
        }
    }
}
