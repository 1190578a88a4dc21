/*
 * Lists US quote pages as singletons, each pairing the QU domain type with a path template.
 * UrlReplacer builds a full URL from the default string and then replaces the domain according to
 * QU. getReplacedDomain first fills the template with a params string.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class UsUrl(override val urlData: UrlData) : UrlProvider {
    /**
     * Formats nothing, so it suits paths without %s; for a templated path, the %s stays in the
     * result.
     */
    val replacedDomain: String
        get() = UrlReplacer.buildReplacedUrl(this)

    /**
     * Fills %s through String.format with Locale.CHINA; with ChtQuoteUs and params "x", the
     * template's "us%s" becomes "usx". Extra format arguments are ignored, so entries without %s
     * come out unchanged.
     */
    fun getReplacedDomain(params: String): String =
        UrlReplacer.buildReplacedUrlWithParams(this, params)

    data object ChtQuoteUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/cht_quote.php"))
    data object CommonListUs : UsUrl(UrlData(DomainType.QU, "uscontent/examplebroker/commonList.php"))
    data object CommonSortIndustryUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/commonIndustrySort.php"))
    data object CommonSortUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/commonSort.php"))
    data object IndustryAduiUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/us_industryADUI.php"))
    data object QuabetecUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/quabetec.php"))
    data object MarketLeadStockUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/mkt_leadStock.php"))
    data object MarketPreUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/mkt_usPreContent.php"))
    data object MarketStockCollapseUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/mkt_usStockCollapse.php"))
    data object MultiQuoteUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/multiquote.php"))
    data object QuoteFinUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/quoteFin.php"))
    data object QuoteUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/quoteUs.php"))
    data object StockNameUs : UsUrl(UrlData(DomainType.QU, "uscontent/examplebroker/stockName.php"))
    data object TradeQuoteUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/tradeQuote.php"))
    data object TradeStatusUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/us_tradeStatus.php"))
    data object WatchListStockCollapseUs : UsUrl(UrlData(DomainType.QU, "us%s/examplebroker/wl_usStockCollapse.php"))
}
