/*
 * Names each backend endpoint as a singleton in one sealed hierarchy, pairing a domain type with a
 * relative path template. Every entry here uses DomainType.QH, so entries differ only in their
 * path. Nested sealed classes group related endpoints, so a `when` over one group, such as
 * MarketRequest, can be exhaustive without listing the rest. Most paths begin with a %s format
 * placeholder and take one string argument when formatted. Paths that begin with a literal segment
 * take none.
 */
package app.url

import com.dorravio.android.request.server.DomainType

/**
 * The constructor property satisfies UrlDomainProvider's urlData, so any entry can go wherever
 * only the provider interface is expected. Entries are data objects, so each has exactly one
 * instance and its toString prints its own name.
 */
sealed class UrlRequest2(override val urlData: UrlData): UrlDomainProvider{
    /**
     * Starts with a fixed content segment and has no %s. If this path is passed through
     * String.format with an argument, the extra argument is ignored and the path stays unchanged.
     */
    data object MarketWholeDayTrans: UrlRequest2(UrlData(DomainType.QH, "content/examplefirm/mkt_WholeDayTrans.php"))
    /**
     * Each nested sealed group redeclares urlData as an override and forwards it to the parent
     * constructor. A new entry in a group only needs a UrlData built the same way.
     */
    sealed class AshrRequest(override val urlData: UrlData): UrlRequest2(urlData){
        data object StockCollapseA: AshrRequest(UrlData(DomainType.QH,"%s/examplefirm/ashr_aStockCollapse.php"))
        data object StockExpandA: AshrRequest(UrlData(DomainType.QH,"%s/examplefirm/ashr_aStockExpand.php"))
        data object Quota: AshrRequest(UrlData(DomainType.QH,"%s/examplefirm/quota.php"))
        data object HkStockCollapseA: AshrRequest(UrlData(DomainType.QH,"%s/examplefirm/ashr_hkStockCollapse.php"))
    }

    /**
     * Holds a single entry. It still forms its own sealed group, so chart handling can match on
     * ChartQuoteRequest alone.
     */
    sealed class ChartQuoteRequest(override val urlData: UrlData): UrlRequest2(urlData){
        data object ChartQuote: ChartQuoteRequest(UrlData(DomainType.QH,"%s/examplefirm/cht_quote.php"))
    }


    data object QuoteWholeDayTrans: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteWholeDayTrans.php"))

    data object QuoteTitle: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteTitle.php"))
    data object QuoteAhDtdc: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteAHDTDC.php"))
    data object QuoteAShare: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteAShare.php"))
    data object QuoteWarrant: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteWarr.php"))
    data object QuoteInlineWarrant: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteInlineWarrant.php"))
    data object QuoteCbbc: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteCbbc.php"))
    data object QuoteBidAsk: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteBidAsk.php"))

    data object QuoteEtf: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteETF.php"))
    data object QuoteIndex: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteIdx.php"))
    data object QuoteStk: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteStk.php"))
    data object QuoteUnderlying: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteUnderlying.php"))

    /**
     * In this group the object names do not always match the file stems. For example, MarketIndex
     * maps to mkt_indexCollapse.php and MarketPelvaLia maps to mkt_intervalExpand.php. Search by
     * path when tracing a server file.
     */
    sealed class MarketRequest(override val urlData: UrlData):  UrlRequest2(urlData){
        data object MarketWarrantExpandHk: MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_warrantExpand.php"))
        data object MarketCbbcExpandHk: MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_cbbcExpand.php"))
        data object MarketStockExpandHk: MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_hkStockExpand.php"))
        data object MarketStockCollapseHk: MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_hkStockCollapse.php"))
        data object MarketIndexExpand:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_indexExpand.php"))
        data object MarketIndex:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_indexCollapse.php"))
        data object MarketCommodity:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_commodity.php"))

        data object MarketPelvaLia:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_intervalExpand.php"))
        data object MarketLeadStockHk:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_leadStock.php"))
        data object MarketShortSellExpandHk:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_shortsellExpand.php"))
        data object MarketAdr:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_adr.php"))
        data object MarketEtf:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_etfExpand.php"))
        data object MarketDtdc:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_dtdc.php"))
        data object MarketExchange:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_exchange.php"))

        data object MarketForex:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_forex.php"))
        data object MarketAh:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/mkt_ah.php"))
        data object Quabetec:  MarketRequest(UrlData(DomainType.QH,"%s/examplefirm/quabetec.php"))
    }

    data object IndexBar: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/quoteIdxbar.php"))

    data object StockName: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/stockName.php"))

    /**
     * The object name and the path stem differ here: TransDetsClose maps to summary_add.php.
     */
    data object TransDetsClose: UrlRequest2(UrlData(DomainType.QH, "%s/examplefirm/summary_add.php"))

    /**
     * This path is fixed under content and has no placeholder, like TransTurnoverToday and
     * CapitalFlowTitle. Its neighbour QuoteTransChart does have one.
     */
    data object QuoteTransTurnover: UrlRequest2(UrlData(DomainType.QH,"content/examplefirm/quoteTransTurnover.php"))
    data object QuoteTransChart: UrlRequest2(UrlData(DomainType.QH, "%s/examplefirm/quoteTransChart.php"))

    data object TransTurnoverToday: UrlRequest2(UrlData(DomainType.QH,"content/examplefirm/turnoverToday.php"))
    data object TradeQuote: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/tradeQuote.php"))

    data object CommonList: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/commonList.php"))
    data object CommonSort: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/commonSort.php"))
    data object IndustryAduiHk: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/hks_industryADUI.php"))

    data object CapitalFlowTitle: UrlRequest2(UrlData(DomainType.QH,"content/examplefirm/capitalFlowTitle.php"))
    data object CapitalFlow: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/capitalFlow.php"))
    data object MultiQuote: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/multiquote.php"))

    data object TransTurnover: UrlRequest2(UrlData(DomainType.QH,"%s/examplefirm/turnoverHist.php"))
    /**
     * The only path under the selector segment; it has no placeholder either.
     */
    data object StartUpFull: UrlRequest2(UrlData(DomainType.QH,"selector/examplefirm/startup_full.php"))

    sealed class MarketAnalysisRequest(override val urlData: UrlData): UrlRequest2(urlData){
        data object MarketAnalysisHk: MarketAnalysisRequest(UrlData(DomainType.QH, "%s/examplefirm/fh_hkMarketAnalysis.php"))
        data object MarketAnalysisA: MarketAnalysisRequest(UrlData(DomainType.QH, "%s/examplefirm/fh_aShrMarketAnalysis.php"))
    }

    /**
     * The file names here mix futureX and futX stems, so in code an entry is identified by its
     * object name, not the file stem.
     */
    sealed class FutureRequest(override val urlData: UrlData): UrlRequest2(urlData){
        data object Quote: FutureRequest(UrlData(DomainType.QH, "%s/examplefirm/futureQuote.php"))
        data object Underlying: FutureRequest(UrlData(DomainType.QH, "%s/examplefirm/futUnderlying.php"))
        data object Daily: FutureRequest(UrlData(DomainType.QH, "%s/examplefirm/futureDaily.php"))
        data object MarketStatus: FutureRequest(UrlData(DomainType.QH, "%s/examplefirm/futMarketStatus.php"))
    }

    /**
     * These entries reuse names that also appear in AshrRequest, such as StockCollapseA and
     * StockExpandA. Because each is nested, code must qualify it by its group to tell them apart.
     */
    sealed class WatchlistRequest(override val urlData: UrlData): UrlRequest2(urlData){
        data object StockExpandHk: WatchlistRequest(UrlData(DomainType.QH,"%s/examplefirm/wl_hkStockExpand.php"))
        data object StockCollapseA: WatchlistRequest(UrlData(DomainType.QH,"%s/examplefirm/wl_aStockCollapse.php"))
        data object StockExpandA: WatchlistRequest(UrlData(DomainType.QH,"%s/examplefirm/wl_aStockExpand.php"))
    }

}
