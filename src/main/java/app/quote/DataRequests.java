/*
 * Its public methods build a request URL from an endpoint object's getReplacedDomain, pick the
 * content key from the market's real-time or delayed setting, and hand the URL to one of
 * RequestCommand's senders: quote for pages answered through a RefreshCallback, lines for
 * List<String> answers, text for String answers, and direct post calls for the servlet and broker
 * requests. The class keeps no fields; a method only fires the request, and the result arrives
 * later through the listener or callback passed in. Optional query parts go through param, which
 * drops empty values. Several methods are aliases that forward to another method or reuse the same
 * page.
 */
package app.quote;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.external.RefreshContentLibFragment.RefreshCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.url.AhMarketDividend;
import app.url.AhQuoteDividend;
import app.url.CbbcList;
import app.url.FeatureEndpoint;
import app.url.HkCompDividend;
import app.url.HkTradeDividend;
import app.url.IndexCbbcOutstandingDistribution;
import app.url.IpLookupUrl;
import app.url.OutstandingDistribution;
import app.url.ServletEndpoint;
import app.url.UrlRequest;
import app.url.UrlRequest2;
import app.url.UsMarketDividend;
import app.url.UsQuoteDividend;
import app.url.UsUrl;
import app.url.WarrantList;
import app.url.BrokerUrl;
import app.dividend.NewsFormatter;

/**
 * The polled (HTTP) quote requests of the screens. A quote page is a GET of
 * "&lt;page&gt;?code=C1,C2": the page decides the fields, and the answer (two refresh-time lines,
 * then the record block) comes back through RequestCommand to the screen's RefreshCallback as a
 * QuoteQueue. The "%s" of a page path is the content key: real-time ("content") or delayed
 * ("content_dl") by the market's quote type.
 */
public class DataRequests {

    /**
     * Every HK page that follows the user's HK entitlement goes through this; the pages written
     * with contentKey or contentDlKey directly ignore the setting.
     */
    private static String hkKey() {
        return ConfigurationUtils.isHkQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey;
    }

    /**
     * The same choice for US pages, made from the US quote-type setting rather than the HK one.
     */
    private static String usKey() {
        return ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey;
    }

    /**
     * Pre- and post-market pages have their own pair of keys, picked by the same US delayed
     * setting as usKey.
     */
    private static String usPreKey() {
        return ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentPreDlKey : RequestCommand.contentPreKey;
    }

    /**
     * Sends with "" as the extra parameters; requestWatchList calls the sender itself because it
     * is the one request in this class that adds a group parameter.
     */
    private static void quote(RefreshCallback callback, String url, String codes) {
        RequestCommand.sendQuoteRequestBmpHandleBySelf(callback, url, codes, "", false);
    }

    /**
     * Answer arrives as a list of lines; params is passed to RequestCommand unchanged, so callers
     * supply the whole query string themselves.
     */
    private static void lines(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String url, String params) {
        RequestCommand.send4ListData(listener, errorListener, url, params);
    }

    /**
     * Same as lines, but the listener receives the answer as one string.
     */
    private static void text(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String params) {
        RequestCommand.send4StringData(listener, errorListener, url, params);
    }

    /**
     * Builds an optional query part with its leading "&", or "" when the value is null or prints
     * as empty: param("newsId", "123") gives "&newsId=123", param("newsId", null) and
     * param("newsId", "") give "". The value is appended as printed, with no encoding.
     */
    private static String param(String name, Object value) {
        return value == null || TextUtils.isEmpty(String.valueOf(value)) ? "" : "&" + name + "=" + value;
    }

    // ---- static (108) data: list ids such as 7 spread table, 17 HK trade day, 81 hot sectors ----

    public static void request108Data(QuoteDataLoader.DataChecker checker, String codes) {
        // Always uses the real-time content key, whatever the HK quote type; the codes alone
        // decide which static lists come back.
        RequestCommand.send108Request(checker, UrlRequest2.CommonList.INSTANCE.getReplacedDomain(RequestCommand.contentKey), codes, "");
    }

    /**
     * Another name for request108Data; it sends the same request with the codes given.
     */
    public static void request81(QuoteDataLoader.DataChecker checker, String codes) {
        request108Data(checker, codes);
    }

    /**
     * The US list page takes no content key, so there is no real-time or delayed choice here.
     */
    public static void requestUS108Data(QuoteDataLoader.DataChecker checker, String codes) {
        RequestCommand.send108Request(checker, UsUrl.CommonListUs.INSTANCE.getReplacedDomain(), codes, "");
    }

    /**
     * Another name for requestUS108Data.
     */
    public static void request108_90US(QuoteDataLoader.DataChecker checker, String codes) {
        requestUS108Data(checker, codes);
    }

    public static void requestUsMsIbMapping(Response.Listener<String> listener) {
        // No error listener is passed, so a failed request never reaches the caller.
        text(listener, null, UrlRequest.PopularityRequest.UsMsIbMapping.INSTANCE.getReplacedDomain(), "");
    }

    public static void requestPopularityList(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        text(listener, errorListener, UrlRequest.PopularityRequest.PopularityList.INSTANCE.getReplacedDomain(), "");
    }

    // ---- names ----

    /** The names as "code|name" lines, one a code (RequestCommand.retrieveName of the answer's record block). */
    public static void requestStockName(Response.Listener<List<String>> listener, String codes) {
        // Wraps the caller's listener so it receives RequestCommand.retrieveName of the raw lines;
        // the error listener is null, so on failure the caller hears nothing.
        requestStockName(answer -> listener.onResponse(RequestCommand.retrieveName(answer)), null, codes);
    }

    /** The answer's record block as it comes (two time lines, the field ids, a row a code). */
    public static void requestStockName(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String codes) {
        // Null or empty codes send nothing and no listener is ever called, so a caller waiting for
        // an answer is not called back.
        if (TextUtils.isEmpty(codes)) return;
        // Codes go through RequestCommand.formatCodeParams before "code=", and the page always
        // uses the real-time key.
        lines(listener, errorListener, UrlRequest2.StockName.INSTANCE.getReplacedDomain(RequestCommand.contentKey),
                "code=" + RequestCommand.formatCodeParams(codes));
    }

    public static void requestUSStockName(Response.Listener<List<String>> listener, String codes) {
        // As with the HK names, empty codes mean no request and no callback.
        if (TextUtils.isEmpty(codes)) return;
        // The US name page takes no content key, and no error listener is passed.
        lines(listener, null, UsUrl.StockNameUs.INSTANCE.getReplacedDomain(), "code=" + RequestCommand.formatCodeParams(codes));
    }

    // ---- HK market pages ----

    public static void requestMarketHKStock(RefreshCallback callback, String codes, int mode) {
        // Only mode 1 selects the expand page; any other value, 0 or 2 alike, selects the collapse
        // page.
        quote(callback, mode == 1 ? UrlRequest2.MarketRequest.MarketStockExpandHk.INSTANCE.getReplacedDomain(hkKey())
                : UrlRequest2.MarketRequest.MarketStockCollapseHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketHKStockCollapse(RefreshCallback callback, String codes) {
        // The collapse page alone, as requestMarketHKStock gives for any mode but 1.
        quote(callback, UrlRequest2.MarketRequest.MarketStockCollapseHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketHKHotSector(RefreshCallback callback, String codes) {
        // Hot sectors reuse the same collapse page as the plain HK stock list.
        quote(callback, UrlRequest2.MarketRequest.MarketStockCollapseHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestFenmeTroHKStock(RefreshCallback callback, String codes) {
        // The expand page, as requestMarketHKStock gives for mode 1.
        quote(callback, UrlRequest2.MarketRequest.MarketStockExpandHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestFenmeTroHKStockDL(RefreshCallback callback, String codes) {
        // Pinned to the delayed key, so it stays delayed even for a real-time HK user.
        quote(callback, UrlRequest2.MarketRequest.MarketStockExpandHk.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestFenmeTroWarrant(RefreshCallback callback, String codes) {
        // Warrant, CBBC and short-sell expand pages all follow the HK quote type through hkKey.
        quote(callback, UrlRequest2.MarketRequest.MarketWarrantExpandHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestFenmeTroCbbc(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketCbbcExpandHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestFenmeTroShortSell(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketShortSellExpandHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketLeadingStock(RefreshCallback callback, String codes, boolean delayed) {
        // delayed true forces the delayed key; false falls back to hkKey, so it yields delayed
        // data whenever the HK quote type is delayed.
        quote(callback, UrlRequest2.MarketRequest.MarketLeadStockHk.INSTANCE.getReplacedDomain(delayed ? RequestCommand.contentDlKey : hkKey()), codes);
    }

    public static void requestMarketQuoteIndexList(RefreshCallback callback, String codes, int mode) {
        // mode 1 picks the expanded index page, anything else the plain one; IndexPanel's polled
        // strip passes 0 and so gets MarketIndex.
        quote(callback, mode == 1 ? UrlRequest2.MarketRequest.MarketIndexExpand.INSTANCE.getReplacedDomain(hkKey())
                : UrlRequest2.MarketRequest.MarketIndex.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketQuoteAShareIndexList(RefreshCallback callback, String codes, int mode) {
        // A-share index lists share the HK index pages and the HK key.
        requestMarketQuoteIndexList(callback, codes, mode);
    }

    public static void requestMarketAShareIndex(RefreshCallback callback, String codes) {
        // The same page requestMarketQuoteIndexList gives for a mode other than 1.
        quote(callback, UrlRequest2.MarketRequest.MarketIndex.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketQuoteIndex(RefreshCallback callback, String code, boolean isHk) {
        // isHk true follows the HK quote type; false always asks the delayed page, whatever the
        // user's setting.
        quote(callback, isHk ? UrlRequest2.QuoteIndex.INSTANCE.getReplacedDomain(hkKey())
                : UrlRequest2.QuoteIndex.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), code);
    }

    public static void requestMarketCommodity(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketCommodity.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketForex(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketForex.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMktExchange(RefreshCallback callback, String codes, boolean realTime) {
        // realTime alone picks the key here; the HK quote-type setting is not consulted.
        quote(callback, UrlRequest2.MarketRequest.MarketExchange.INSTANCE.getReplacedDomain(realTime ? RequestCommand.contentKey : RequestCommand.contentDlKey), codes);
    }

    public static void requestMktAH(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketAh.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMktAdr(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketAdr.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMktDtdc(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketDtdc.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketETFCurCodeList(RefreshCallback callback, String codes, String sectorType) {
        quote(callback, UrlRequest2.MarketRequest.MarketEtf.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestPelvaLia(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.MarketPelvaLia.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketHKADUIBar(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketAnalysisRequest.MarketAnalysisHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketAShareADUIBar(RefreshCallback callback, String codes) {
        // The HK analysis page follows hkKey, while the A-share one is always delayed.
        quote(callback, UrlRequest2.MarketAnalysisRequest.MarketAnalysisA.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestMarketNetFlow(RefreshCallback callback, String codes) {
        // The same CapitalFlow page and key as requestTransCashFlowToday.
        quote(callback, UrlRequest2.CapitalFlow.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketTurnoverToday(RefreshCallback callback, String codes) {
        // This page takes no content key.
        quote(callback, UrlRequest2.TransTurnoverToday.INSTANCE.getReplacedDomain(), codes);
    }

    public static void requestMarketIndustryADUI(Response.Listener<List<String>> listener, String industryCode) {
        // The industry code is sent as the code parameter and the answer comes back as lines.
        lines(listener, null, UrlRequest2.IndustryAduiHk.INSTANCE.getReplacedDomain(hkKey()), "code=" + industryCode);
    }

    public static void requestMarketState(RefreshCallback callback, String codes) {
        // The market-status page sits in the futures endpoint group but is keyed like the HK
        // pages.
        quote(callback, UrlRequest2.FutureRequest.MarketStatus.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestMarketTransPieToday(RefreshCallback callback, String code) {
        quote(callback, UrlRequest2.MarketWholeDayTrans.INSTANCE.getReplacedDomain(), code);
    }

    public static void requestMarketTransPieHistory(Response.Listener<List<String>> listener, String code) {
        // The same page and query as requestTransPieHistory.
        lines(listener, null, UrlRequest2.QuoteTransTurnover.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    // ---- A shares and Stock Connect ----

    public static void requestAStockCollapse(RefreshCallback callback, String codes) {
        // A-share collapse and expand pages are always delayed, whatever the HK setting.
        quote(callback, UrlRequest2.AshrRequest.StockCollapseA.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestAStockExpand(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.AshrRequest.StockExpandA.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestMarketAShareRank(RefreshCallback callback, String codes) {
        // Rankings reuse the A-share expand page.
        requestAStockExpand(callback, codes);
    }

    public static void requestAShareHKStockCollapse(RefreshCallback callback, String codes) {
        // The HK stock lists of the A-share screens follow hkKey, unlike the A-share pages
        // themselves.
        quote(callback, UrlRequest2.AshrRequest.HkStockCollapseA.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestAShareHKStockExpand(RefreshCallback callback, String codes) {
        // The same page as requestFenmeTroHKStock.
        quote(callback, UrlRequest2.MarketRequest.MarketStockExpandHk.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestQuota(RefreshCallback callback, String codes) {
        // Quota is always asked in real time.
        quote(callback, UrlRequest2.AshrRequest.Quota.INSTANCE.getReplacedDomain(RequestCommand.contentKey), codes);
    }

    public static void requestAShareTradeStock(RefreshCallback callback, String codes) {
        // The same TradeQuote page as requestHKTradeStock, but pinned to the delayed key.
        quote(callback, UrlRequest2.TradeQuote.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestQuabetecHK(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MarketRequest.Quabetec.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestQuabetecAshare(RefreshCallback callback, String codes) {
        // The same Quabetec page as the HK request, always delayed instead of following hkKey.
        quote(callback, UrlRequest2.MarketRequest.Quabetec.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    // ---- watch list, multi quote, trade ----

    /**
     * The watch list page of the market; a non-empty key is the watch list group.
     */
    public static void requestWatchList(RefreshCallback callback, String codes, boolean isUs, boolean sort, boolean chartMode, String key) {
        // A US list uses the US collapse watch-list page with usKey; any other list uses the HK
        // expand page with hkKey.
        String url = isUs ? UsUrl.WatchListStockCollapseUs.INSTANCE.getReplacedDomain(usKey())
                : UrlRequest2.WatchlistRequest.StockExpandHk.INSTANCE.getReplacedDomain(hkKey());
        // A non-empty key becomes groupIdKey + "=" + key, with no leading "&"; for key "2" that is
        // the group key's name followed by "=2". A null or empty key sends "".
        RequestCommand.sendQuoteRequestBmpHandleBySelf(callback, url, codes,
                TextUtils.isEmpty(key) ? "" : RequestCommand.groupIdKey + "=" + key, false);
    }

    public static void requestMultiquoteRT(RefreshCallback callback, String codes) {
        // Real-time and delayed multi-quote are chosen by the method called, not by the quote-type
        // setting.
        quote(callback, UrlRequest2.MultiQuote.INSTANCE.getReplacedDomain(RequestCommand.contentKey), codes);
    }

    public static void requestMultiquoteDL(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.MultiQuote.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestHKTradeStock(RefreshCallback callback, String codes) {
        // The HK trade page follows hkKey.
        quote(callback, UrlRequest2.TradeQuote.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    // ---- one stock's quote tabs ----

    public static void requestQuoteUnderly(RefreshCallback callback, String code) {
        quote(callback, UrlRequest2.QuoteUnderlying.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestWarrantListQuote(RefreshCallback callback, String code) {
        // Warrant and CBBC lists of an underlying both follow hkKey.
        quote(callback, WarrantList.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestCBBCListQuote(RefreshCallback callback, String code) {
        quote(callback, CbbcList.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestOutstandingDistribution(RefreshCallback callback, String underlyingCode) {
        // A code containing "." selects the index CBBC distribution page, any other the stock
        // distribution page; a null code also falls to the stock page and is sent as given.
        String url = underlyingCode != null && underlyingCode.contains(".")
                ? IndexCbbcOutstandingDistribution.INSTANCE.getReplacedDomain(hkKey())
                : OutstandingDistribution.INSTANCE.getReplacedDomain(hkKey());
        quote(callback, url, underlyingCode);
    }

    public static void requestCapFlowTitle(RefreshCallback callback, String code) {
        // The title page takes no content key.
        quote(callback, UrlRequest2.CapitalFlowTitle.INSTANCE.getReplacedDomain(), code);
    }

    public static void requestTransCashFlowToday(RefreshCallback callback, String code) {
        // The same page and key as requestMarketNetFlow.
        quote(callback, UrlRequest2.CapitalFlow.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestTransCurNominal(RefreshCallback callback, String code) {
        quote(callback, UrlRequest2.QuoteTitle.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestTransDetsClose(RefreshCallback callback, String code) {
        quote(callback, UrlRequest2.TransDetsClose.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestTransPieToday(RefreshCallback callback, String code) {
        quote(callback, UrlRequest2.QuoteWholeDayTrans.INSTANCE.getReplacedDomain(hkKey()), code);
    }

    public static void requestTransPieHistory(Response.Listener<List<String>> listener, String code) {
        lines(listener, null, UrlRequest2.QuoteTransTurnover.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    public static void requestTransChartList(Response.Listener<String> listener, String code) {
        // The same page and query as requestFiveTopTurnover; both give the answer as one string.
        text(listener, null, UrlRequest2.QuoteTransChart.INSTANCE.getReplacedDomain(hkKey()), "code=" + code);
    }

    public static void requestQuoteTransTurnoverToday(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String code) {
        // Unlike most list requests here, this and the history request pass the caller's error
        // listener through.
        lines(listener, errorListener, UrlRequest2.TransTurnoverToday.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    public static void requestQuoteTransTurnoverHistory(Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String code) {
        lines(listener, errorListener, UrlRequest2.QuoteTransTurnover.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    public static void requestFiveTopTurnover(Response.Listener<String> listener, String code) {
        // The same page and query as requestTransChartList.
        text(listener, null, UrlRequest2.QuoteTransChart.INSTANCE.getReplacedDomain(hkKey()), "code=" + code);
    }

    /**
     * Trades of one stock after transNo (all when empty), at most pageSize, as text lines.
     */
    public static void requestQuoteTransRecord(Response.Listener<List<String>> listener, String code, String transNo, int pageSize) {
        // For code "5", transNo "" and pageSize 20 this gives "code=5&limit=20", with "&isDelay=y"
        // added when the HK quote type is delayed; a non-empty transNo adds "&transNo=..." before
        // that.
        String msg = "code=" + code + "&limit=" + pageSize + param("transNo", transNo)
                + (ConfigurationUtils.isHkQuoteTypeDL() ? "&isDelay=y" : "");
        // Sent as a POST to the servlet, with the query string as the body passed to postForList.
        RequestCommand.postForList(listener, null, ServletEndpoint.TransExServlet.INSTANCE.getReplacedDomain(), msg);
    }

    // ---- futures ----

    public static void requestFutureQuoteRT(RefreshCallback callback, String codes) {
        // Real-time and delayed futures quotes are chosen by the method called.
        quote(callback, UrlRequest2.FutureRequest.Quote.INSTANCE.getReplacedDomain(RequestCommand.contentKey), codes);
    }

    public static void requestFutureQuoteDL(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.FutureRequest.Quote.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), codes);
    }

    public static void requestFutureUnderly(RefreshCallback callback, String codes) {
        quote(callback, UrlRequest2.FutureRequest.Underlying.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestValnoViaDaily(RefreshCallback callback, String codes) {
        // Daily futures data follows hkKey.
        quote(callback, UrlRequest2.FutureRequest.Daily.INSTANCE.getReplacedDomain(hkKey()), codes);
    }

    public static void requestValnoViaHistory(Response.Listener<List<String>> listener, String code) {
        // The same Daily page as requestValnoViaDaily, with "&type=hist" added and the answer
        // taken as lines.
        lines(listener, null, UrlRequest2.FutureRequest.Daily.INSTANCE.getReplacedDomain(hkKey()), "code=" + code + "&type=hist");
    }

    // ---- US ----

    public static void requestUSStock(RefreshCallback callback, String codes) {
        // The US quote pages follow usKey, so they switch with the US quote-type setting.
        quote(callback, UsUrl.QuoteUs.INSTANCE.getReplacedDomain(usKey()), codes);
    }

    public static void requestUSMultiquote(RefreshCallback callback, String codes) {
        quote(callback, UsUrl.MultiQuoteUs.INSTANCE.getReplacedDomain(usKey()), codes);
    }

    public static void requestUSTradeQuote(RefreshCallback callback, String codes) {
        quote(callback, UsUrl.TradeQuoteUs.INSTANCE.getReplacedDomain(usKey()), codes);
    }

    /**
     * The US trade status: code "US", field 302.
     */
    public static void requestUSTradeStatus(RefreshCallback callback) {
        // The code is always "US", so the caller passes only the callback.
        quote(callback, UsUrl.TradeStatusUs.INSTANCE.getReplacedDomain(usKey()), "US");
    }

    public static void requestQuabetecUS(RefreshCallback callback, String codes) {
        quote(callback, UsUrl.QuabetecUs.INSTANCE.getReplacedDomain(usKey()), codes);
    }

    public static void requestQuoteUsFin(RefreshCallback callback, String code) {
        quote(callback, UsUrl.QuoteFinUs.INSTANCE.getReplacedDomain(usKey()), code);
    }

    public static void requestQuoteUsStockPreMarket(RefreshCallback callback, String codes) {
        // Pre-market and post-market pages use usPreKey, not usKey.
        quote(callback, UsUrl.MarketPreUs.INSTANCE.getReplacedDomain(usPreKey()), codes);
    }

    public static void requestQuoteUsStockPostMarket(RefreshCallback callback, String codes) {
        // The post-market page comes from UsEndpoint rather than UsUrl, with the same key choice
        // as pre-market.
        quote(callback, app.url.UsEndpoint.MarketPostUs.INSTANCE.getReplacedDomain(usPreKey()), codes);
    }

    public static void requestMarketUsLeadingStock(RefreshCallback callback, String codes) {
        quote(callback, UsUrl.MarketLeadStockUs.INSTANCE.getReplacedDomain(usKey()), codes);
    }

    public static void requestUSIndustryADUI(Response.Listener<List<String>> listener, String industryCode) {
        lines(listener, null, UsUrl.IndustryAduiUs.INSTANCE.getReplacedDomain(usKey()), "code=" + industryCode);
    }

    // ---- charts, IPO, dividends, brokers ----

    public static void requestStaticChart(Response.Listener<Bitmap> listener, Response.ErrorListener errorListener, String code, int width, int height) {
        // Width and height are sent both in the query and as separate arguments to the sender.
        RequestCommand.send4StaticChart(listener, errorListener, UrlRequest.ChartRequest.IntraDayChart.INSTANCE.getReplacedDomain(), code,
                "&width=" + width + "&height=" + height, width, height);
    }

    /**
     * Upcoming IPOs: a JSON array, one object per IPO, handed over as maps.
     */
    public static void requestMarketIPOListing(Response.Listener<ArrayList<HashMap<String, Object>>> listener, Response.ErrorListener errorListener) {
        // Reads the answer once to check it: the JSONArray constructor throws if the text is not
        // an array, and getJSONObject throws if any element is not an object.
        text(response -> {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) array.getJSONObject(i);
                }
            } catch (Exception e) {
                // On a failed check the error listener gets a VolleyError wrapping the exception
                // and the listener is not called; with a null error listener nothing is reported
                // at all.
                if (errorListener != null) errorListener.onErrorResponse(new VolleyError(e));
                return;
            }
            // Reached for an empty answer too; toMaps then returns an empty list, so the listener
            // gets [] rather than an error.
            listener.onResponse(toMaps(response));
        }, errorListener, UrlRequest.IpoRequest.UpcomingIpo.INSTANCE.getReplacedDomain(), "");
    }

    public static void requestMarketIPOListed(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The same IPO page as the upcoming list, with "type=listed", handed over as raw text.
        text(listener, errorListener, UrlRequest.IpoRequest.UpcomingIpo.INSTANCE.getReplacedDomain(), "type=listed");
    }

    public static void requestMarketIPOBriveTo(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The same page again with "type=grey", also as raw text.
        text(listener, errorListener, UrlRequest.IpoRequest.UpcomingIpo.INSTANCE.getReplacedDomain(), "type=grey");
    }

    /**
     * Turns a JSON array of objects into one map per object, keys as given and values from opt, so
     * nested arrays and objects stay as JSONArray and JSONObject. On a parse error it logs and
     * returns the maps built so far: for an array whose second element is a number, the list holds
     * only the first map.
     */
    static ArrayList<HashMap<String, Object>> toMaps(String json) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (TextUtils.isEmpty(json)) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.opt(key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            logging.Logger.w(e, "toMaps failed");
        }
        return list;
    }

    /**
     * The latest dividends of a market tab (0 HK, 1 US, 2 A shares), one page.
     */
    public static void requestDividendLatest(int tab, Response.Listener<String> listener, Response.ErrorListener errorListener, int pageNo) {
        // Tab 1 is US and tab 2 A shares; any other value, 0 or 5 alike, gets the HK page.
        String url = tab == 1 ? UsMarketDividend.INSTANCE.getReplacedDomain()
                : tab == 2 ? AhMarketDividend.INSTANCE.getReplacedDomain()
                : HkTradeDividend.INSTANCE.getReplacedDomain();
        text(listener, errorListener, url, "page=" + pageNo);
    }

    public static void requestDividendPersonal(Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        // HK, A-share and US single-stock dividends each have their own page, with the code as the
        // only parameter.
        text(listener, errorListener, HkCompDividend.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    public static void requestDividendPersonalAShare(Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        text(listener, errorListener, AhQuoteDividend.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    public static void requestDividendPersonalUS(Response.Listener<String> listener, Response.ErrorListener errorListener, String code) {
        text(listener, errorListener, UsQuoteDividend.INSTANCE.getReplacedDomain(), "code=" + code);
    }

    /**
     * The brokers' trades: type "9" a broker's stocks, "2" a stock's brokers.
     */
    public static void requestBrokerBroker(Response.Listener<String> listener, Response.ErrorListener errorListener, String type, String code) {
        // Sent as a POST; type and code are appended as given.
        RequestCommand.postForString(listener, errorListener, BrokerUrl.BrokerTrans.INSTANCE.getReplacedDomain(), "type=" + type + "&code=" + code);
    }

    public static void requestBrokerStock(Response.Listener<String> listener, Response.ErrorListener errorListener, String type, String code) {
        // Another name for requestBrokerBroker, with the same page and parameters.
        requestBrokerBroker(listener, errorListener, type, code);
    }

    public static void requestRegionFromPcOnline(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // This address comes from getUrl rather than getReplacedDomain, and no parameters are
        // sent.
        RequestCommand.send4StringCommon(listener, errorListener, IpLookupUrl.PcOnline.INSTANCE.getUrl(), null);
    }

    // ---- news ----

    public static void requestNewsList(Response.Listener<String> listener, String category) {
        // Passing null for date and id makes param drop both, so the query is just "category="
        // plus the category.
        requestNewsList(listener, category, null, null);
    }

    public static void requestNewsList(Response.Listener<String> listener, String category, String newsDate, String newsId) {
        // For category "hk", date "20" and id "7" the query is "category=hk&newsDate=20&newsId=7";
        // a null or empty date or id is left out.
        text(listener, null, UrlRequest.NewsRequest.Default.INSTANCE.getReplacedDomain(),
                "category=" + category + param("newsDate", newsDate) + param("newsId", newsId));
    }

    public static void requestNewsWatchlist(Response.Listener<String> listener, String codes) {
        // The first page: both paging values are null, so only the code part is sent.
        requestNewsWatchlist(listener, codes, null, null);
    }

    public static void requestNewsWatchlist(Response.Listener<String> listener, String codes, String newsDate, String newsId) {
        // codes are joined by "|" (QuoteUtils.convertToStringWithSome), encoded as in a URL's query
        text(listener, null, UrlRequest.NewsRequest.Default.INSTANCE.getReplacedDomain(),
                "code=" + android.net.Uri.encode(codes) + param("newsDate", newsDate) + param("newsId", newsId));
    }

    public static void requestNewsBrokerList(Response.Listener<String> listener) {
        // The first page of broker news, with no paging values.
        requestNewsBrokerList(listener, null, null);
    }

    public static void requestNewsBrokerList(Response.Listener<String> listener, String newsDate, String newsId) {
        text(listener, null, UrlRequest.NewsRequest.Default.INSTANCE.getReplacedDomain(),
                "category=broker" + param("newsDate", newsDate) + param("newsId", newsId));
    }

    public static void requestNewsRumoursList(Response.Listener<String> listener) {
        // Rumours are asked with no paging values or language.
        text(listener, null, UrlRequest.NewsRequest.Default.INSTANCE.getReplacedDomain(), "category=rumour");
    }

    public static void requestNewsContent(Response.Listener<String> listener, String language, String newsId) {
        // The id is sent as "newsid" and is required; the language is dropped when empty.
        text(listener, null, UrlRequest.NewsRequest.NewsDetail.INSTANCE.getReplacedDomain(), "newsid=" + newsId + param("lang", language));
    }

    public static void requestNewsUsContent(Response.Listener<String> listener, String firstNewsId, String lastNewsId) {
        // firstNewsId is always sent, while lastNewsId goes in as newsId and is dropped when
        // empty.
        text(listener, null, UrlRequest.NewsRequest.DefaultUs.INSTANCE.getReplacedDomain(),
                "firstNewsId=" + firstNewsId + param("newsId", lastNewsId));
    }

    public static void requestNewsMoreRelated(Response.Listener<String> listener, String language, String topic) {
        text(listener, null, UrlRequest.NewsRequest.RelatedNews.INSTANCE.getReplacedDomain(), "topic=" + topic + param("lang", language));
    }

    public static void requestNewsMoreRumor(Response.Listener<String> listener, String language, String topic) {
        // Rumours by topic use the default news page with "category=rumour" in front.
        text(listener, null, UrlRequest.NewsRequest.Default.INSTANCE.getReplacedDomain(), "category=rumour&topic=" + topic + param("lang", language));
    }

    public static void requestNewsMoreComments(Response.Listener<String> listener, String language, String author) {
        // The author name is URL-encoded here.
        text(listener, null, UrlRequest.NewsRequest.NewsCommentary.INSTANCE.getReplacedDomain(), "author=" + android.net.Uri.encode(author) + param("lang", language));
    }

    public static void requestNewsCommentaryList(Response.Listener<String> listener) {
        text(listener, null, UrlRequest.NewsRequest.NewsCommentary.INSTANCE.getReplacedDomain(), "");
    }

    public static void requestNewsCommentaryAuthor(Response.Listener<String> listener, Response.ErrorListener errorListener, String lang) {
        // This page belongs to the feature endpoint group, and "lang=" is always sent, even when
        // lang is empty.
        text(listener, errorListener, FeatureEndpoint.PlatformEndpoint.CommentaryAuthor.INSTANCE.getReplacedDomain(), "lang=" + lang);
    }

    public static void requestNewsCommentaryAuthorArticleList(Response.Listener<String> listener, String author) {
        text(listener, null, UrlRequest.NewsRequest.NewsCommentary.INSTANCE.getReplacedDomain(), "author=" + author);
    }

    public static void requestNewsCollectionList(Response.Listener<String> listener, String newsIds) {
        // the kept bookmarks are "refid_language|" each: the "|" is encoded, as a URL's query may not carry it bare
        text(listener, null, UrlRequest.NewsRequest.NewsCollection.INSTANCE.getReplacedDomain(), "newsid=" + android.net.Uri.encode(newsIds));
    }

    public static void requestNewsFeatureLatest(Response.Listener<String> listener) {
        // Latest, topics and category feature lists are one page told apart by the type parameter.
        text(listener, null, FeatureEndpoint.PlatformEndpoint.FeatureList.INSTANCE.getReplacedDomain(), "type=latest");
    }

    public static void requestNewsFeatureTopics(Response.Listener<String> listener) {
        text(listener, null, FeatureEndpoint.PlatformEndpoint.FeatureList.INSTANCE.getReplacedDomain(), "type=topic");
    }

    public static void requestNewsFeatureCatAlias(Response.Listener<String> listener, String alias) {
        text(listener, null, FeatureEndpoint.PlatformEndpoint.FeatureList.INSTANCE.getReplacedDomain(),
                "type=category&catalias=" + alias);
    }

    /**
     * The news of one stock, as the list rows NewsFormatter makes of the answer.
     */
    public static void requestQuoteNewsRelated(Response.Listener<ArrayList<HashMap<String, Object>>> listener, String code) {
        // Calls the string overload with no paging params; the list and map handed to
        // NewsFormatter are fresh and dropped afterwards, so the listener sees only the rows.
        requestQuoteNewsRelated(response -> {
            ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
            NewsFormatter.formatNewsList(response, new ArrayList<String>(), new HashMap<String, ArrayList<HashMap<String, Object>>>(), items);
            listener.onResponse(items);
        }, code, "");
    }

    /**
     * One page of a stock's news as the answer's text; params carries the paging cursor.
     */
    public static void requestQuoteNewsRelated(Response.Listener<String> listener, String code, String params) {
        // Non-empty params are appended after an "&": params "page=2" gives "code=X&page=2"; null
        // or empty params send only the code.
        text(listener, null, UrlRequest.NewsRequest.RelatedNews.INSTANCE.getReplacedDomain(),
                "code=" + code + (TextUtils.isEmpty(params) ? "" : "&" + params));
    }

    /** Receives a parsed answer of a request; null when the answer was empty or could not be read. */
    public interface ResponseCallback<T> {
        void onResponse(T response);
    }
}
