/*
 * Lists the app's server requests as a sealed tree of singleton objects, each holding a UrlData
 * that pairs a DomainType with a path. Nested sealed classes group requests by feature: market
 * info (company quotes, company financials, global indexes, index bars), news, popularity, charts
 * and IPOs. Each level takes urlData in its constructor and passes it up, so the root can read any
 * leaf's urlData. Domain rewriting comes from UrlDomainProvider through the two overrides at the
 * end, and every object shares them.
 */
package app.url

import com.dorravio.android.request.server.DomainType

/**
 * Sealed, so a when over UrlRequest or any nested branch can be exhaustive without an else branch,
 * as long as all listed objects are handled.
 */
sealed class UrlRequest(override val urlData: UrlData) : UrlDomainProvider {

    sealed class MarketInfoRequest(override val urlData: UrlData) : UrlRequest(urlData) {

        /**
         * All company-info paths use the CI domain and hold a %s segment before the file name, so
         * a value must be put in before the path forms a full URL.
         */
        sealed class CompanyInfoRequest(override val urlData: UrlData) : MarketInfoRequest(urlData) {
            /**
             * ProfitLoss, FinancialPosition and Dividend also exist under CompanyFinancialRequest
             * and point to other files, so call sites must name the parent class to pick one.
             */
            sealed class CompanyQuoteRequest(override val urlData: UrlData) : CompanyInfoRequest(urlData) {
                data object CompanyProfile : CompanyQuoteRequest(
                    UrlData(
                        DomainType.CI, "content/mobile/compinfo/%s/quote_ci_brief.php"
                    )
                )

                data object BusinessReview : CompanyQuoteRequest(
                    UrlData(
                        DomainType.CI, "content/mobile/compinfo/%s/quote_ci_detail.php"
                    )
                )

                data object ProfitEstimation : CompanyQuoteRequest(
                    UrlData(
                        DomainType.CI, "content/mobile/compinfo/%s/quote_profit.php"
                    )
                )

                data object Dividend : CompanyQuoteRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_dividend.php")
                )

                data object ProfitLoss : CompanyQuoteRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_pl.php")
                )

                data object FinancialPosition : CompanyQuoteRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_bs.php")
                )

                data object FinancialRatio : CompanyQuoteRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_ratio.php")
                )

                /**
                 * Shares its name with GlobalIndexRequest.ShortSell, which uses a different path.
                 */
                data object ShortSell : CompanyQuoteRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_shortsell.php")
                )
            }

            /**
             * These paths all end in _ashare and mirror several CompanyQuoteRequest files, so code
             * that switches between the two groups must pick the object from the matching parent.
             */
            sealed class CompanyFinancialRequest(override val urlData: UrlData) : CompanyInfoRequest(urlData) {
                data object ProfitLoss : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_pl_ashare.php")
                )

                data object FinancialPosition : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_bs_ashare.php")
                )

                data object CashFlow : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_cashflow_ashare.php")
                )

                data object Ratio : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_finratio_ashare.php")
                )

                data object Dividend : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_dividend_ashare.php")
                )

                data object Summary : CompanyFinancialRequest(
                    UrlData(DomainType.CI, "content/mobile/compinfo/%s/quote_ci_summary_ashare.php")
                )
            }
        }

        /**
         * The domain does not follow from this branch: these use CI, while the sibling
         * IndexBarRequest uses SD.
         */
        sealed class GlobalIndexRequest(override val urlData: UrlData) : MarketInfoRequest(urlData) {
            data object GlobalIndex : GlobalIndexRequest(
                UrlData(DomainType.CI, "content/examplebrokerapp/%s/indexes_main.php")
            )

            /**
             * This path already has a query string, so any further parameter must be joined with &
             * and not ?.
             */
            data object ShortSell : GlobalIndexRequest(
                UrlData(DomainType.CI, "content/mobile/compinfo/%s/ci_act_sell.php?style=big")
            )
        }

        /**
         * The two objects differ only in the expanded or collapsed file name and keep the same %s
         * slot.
         */
        sealed class IndexBarRequest(override val urlData: UrlData) : MarketInfoRequest(urlData) {
            data object IndexBarExpandUs : IndexBarRequest(
                UrlData(DomainType.SD, "content/examplebrokerapp/%s/index_bar_expand.php")
            )
            data object IndexBarCollapsedUs : IndexBarRequest(
                UrlData(DomainType.SD, "content/examplebrokerapp/%s/index_bar_collapsed.php")
            )
        }
    }

    /**
     * None of these paths has a %s slot, so they take no format argument.
     */
    sealed class NewsRequest(override val urlData: UrlData) : UrlRequest(urlData) {
        data object Default : NewsRequest(UrlData(DomainType.N, "content/trade/news_list.php"))
        data object NewsCommentary: NewsRequest(UrlData(DomainType.N, "content/trade/news_commentary.php"))
        data object NewsDetail : NewsRequest(UrlData(DomainType.N, "content/trade/news_detail.php"))
        data object NewsMarking : NewsRequest(UrlData(DomainType.N, "content/trade/news_marking.php"))
        data object RelatedNews : NewsRequest(UrlData(DomainType.N, "content/trade/news_related.php"))
        data object DefaultUs : NewsRequest(UrlData(DomainType.N, "content/trade/us_news_list.php"))
        data object NewsCollection : NewsRequest(UrlData(DomainType.N, "content/trade/news_multilang.php"))
    }

    /**
     * Both objects use the SD domain with fixed paths under content/trade.
     */
    sealed class PopularityRequest(override val urlData: UrlData) : UrlRequest(urlData) {
        data object PopularityList : PopularityRequest(UrlData(DomainType.SD, "content/trade/popularity_list.php"))
        data object UsMsIbMapping : PopularityRequest(UrlData(DomainType.SD, "content/trade/us_stock_mapping.php"))
    }

    sealed class ChartRequest(override val urlData: UrlData): UrlRequest(urlData){
        data object IntraDayChart : ChartRequest(UrlData(DomainType.SD, "content/trade/intraday_chart.php"))
    }

    sealed class IpoRequest(override val urlData: UrlData): UrlRequest(urlData){
        data object UpcomingIpo : IpoRequest(UrlData(DomainType.SD, "content/trade/upcomingipo.php"))
    }

    /**
     * No subclasses are declared here; being sealed, any must be declared in the same package and
     * module.
     */
    sealed class CommonUrlRequest(override val urlData: UrlData) : UrlRequest(urlData) {

    }

    /**
     * Uses the default from UrlDomainProvider, so all nested requests get the same domain handling
     * through this one method.
     */
    override fun getReplacedDomain(): String {
        return super<UrlDomainProvider>.getReplacedDomain()
    }

    /**
     * The overload that takes a domain string also uses UrlDomainProvider's default, with the
     * argument passed through unchanged.
     */
    override fun getReplacedDomain(domain: String): String {
        return super<UrlDomainProvider>.getReplacedDomain(domain)
    }
}
