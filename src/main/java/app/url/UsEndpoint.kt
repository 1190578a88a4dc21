/*
 * US quote endpoints form a sealed set of singleton objects that expose their UrlData through
 * UrlDomainProvider. Every object uses domain type QU and a path with no leading slash. Two paths
 * sit under a fixed uscontent directory; the rest start with us followed by a %s placeholder, so
 * their first segment is only complete once that placeholder is filled.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class UsEndpoint(override val urlData: UrlData) : UrlDomainProvider {

    /**
     * These paths have no placeholder, so each path string is complete as written.
     */
    data object CommonListUs : UsEndpoint(UrlData(DomainType.QU, "uscontent/dorravio/commonList.php")) {}
    data object StockNameUs : UsEndpoint(UrlData(DomainType.QU, "uscontent/dorravio/stockName.php")) {}

    /**
     * From here on, the placeholder sits directly after the us prefix inside the first segment,
     * not as a whole segment.
     */
    data object ChtQuoteUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/cht_quote.php")) {}
    data object CommonSortUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/commonSort.php")) {}
    data object CommonSortIndustryUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/commonIndustrySort.php")) {}

    data object IndustryAduiUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/us_industryADUI.php")) {}
    data object QuabetecUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/quabetec.php")) {}

    data object MarketLeadStockUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/mkt_leadStock.php")) {}

    data object MarketPostUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/mkt_usPostContent.php")) {}
    data object MarketPreUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/mkt_usPreContent.php")) {}
    data object MarketStockCollapseUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/mkt_usStockCollapse.php")) {}

    data object MultiQuoteUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/multiquote.php")) {}
    data object QuoteFinUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/quoteFin.php")) {}
    data object QuoteUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/quoteUs.php")) {}
    data object TradeQuoteUs : UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/tradeQuote.php")) {}
    data object TradeStatusUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/us_tradeStatus.php")) {}

    data object WatchListStockCollapseUs :
        UsEndpoint(UrlData(DomainType.QU, "us%s/dorravio/wl_usStockCollapse.php")) {}
}
