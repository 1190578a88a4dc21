/*
 * Declares a closed set of banner endpoints. Each is a singleton that holds a UrlData with the BS
 * domain type and full UAT and production URLs. Callers can read urlData for the address for a
 * given environment. They can also call getReplacedDomain, which hands the production URL and the
 * domain type to DomainReplaceUtil. No state is shared beyond the UrlData each object owns.
 */
package app.url

import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.server.DomainType

/**
 * Because the class is sealed, every banner is one of the objects below, so a when over BannerUrl
 * needs no else branch.
 */
sealed class BannerUrl(override val urlData: UrlData) : UrlDomainProvider {
    /**
     * Passes getPath(false), so the production URL is used whatever the environment. For Quote,
     * the input is the baobaoBanner production URL with DomainType.BS.
     */
    override fun getReplacedDomain(): String = DomainReplaceUtil.getReplacedUrl(urlData.getPath(false), urlData.domainType)

    /**
     * Pre-defined banner URLs with different domains and paths.
     * Each object represents a specific banner with a unique path and domain.
     */
    data object Quote : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://wc.broker.example/webapp/channel/baobaoBanner_uat",
            "https://wc.broker.example/webapp/channel/baobaoBanner",
        )
    )

    /**
     * Unlike Quote, the two environments here differ by host (webuat versus wc) rather than by a
     * _uat path suffix.
     */
    data object QuoteUsProductMatch : BannerUrl(
        UrlData(
            DomainType.BS, "https://webuat.broker.example/webapp/channel/AppQuoteBanner",
            "https://wc.broker.example/webapp/channel/AppQuoteBanner",
        )
    )

    /**
     * UAT and production differ only by the _uat suffix on the last path segment, the same pattern
     * as Quote.
     */
    data object SelfSelectQuote : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://wc.broker.example/webapp/channel/baobaoBanner_selfSelect_uat",
            "https://wc.broker.example/webapp/channel/baobaoBanner_selfSelect",
        )
    )

    /**
     * The UAT URL uses an uppercase APPLink/uat folder on the www host, while production uses
     * lowercase applink on wc. Both are kept verbatim.
     */
    data object One : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/portal/APPLink/uat/ad1_uat.aspx",
            "https://wc.broker.example/portal/applink/ad1.aspx",
        )
    )

    data object Three : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://wc.broker.example/portal/applink/uat/ad3_uat.aspx",
            "https://wc.broker.example/portal/applink/ad3.aspx"
        )
    )

    /**
     * Shares the ad3 path family with Three, adding a _2fa segment in both environments.
     */
    data object ThreeFA : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://wc.broker.example/portal/applink/uat/ad3_2fa_uat.aspx",
            "https://wc.broker.example/portal/applink/ad3_2fa.aspx"
        )
    )

    data object Crazy : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://wc.broker.example/webapp/ad/uat/adwords_uat",
            "https://wc.broker.example/webapp/ad/adwords",
        )
    )

    /**
     * The watch-list banners share one page path and are told apart only by the page query
     * parameter (select_us, select_szshk, select_hk). The stock_quote banners follow the same
     * scheme.
     */
    data object BannerUSSelectWatchList : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/select_watchlisthk_top_uat?page=select_us",
            "https://wc.broker.example/webapp/baobaobanner/select_watchlisthk_top?page=select_us",
        )
    )

    data object BannerUSQuoteStock : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/stock_quote_uat?page=quote_us",
            "https://wc.broker.example/webapp/baobaobanner/stock_quote?page=quote_us",
        )
    )

    data object BannerSZSHSelectWatchList : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/select_watchlisthk_top_uat?page=select_szshk",
            "https://wc.broker.example/webapp/baobaobanner/select_watchlisthk_top?page=select_szshk",
        )
    )

    data object BannerSZSHQuoteStock : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/stock_quote_uat?page=quote_szshk",
            "https://wc.broker.example/webapp/baobaobanner/stock_quote?page=quote_szshk",
        )
    )

    data object BannerHKSelectWatchList : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/select_watchlisthk_top_uat?page=select_hk",
            "https://wc.broker.example/webapp/baobaobanner/select_watchlisthk_top?page=select_hk",
        )
    )

    data object BannerHKQuoteStock : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/stock_quote_uat?page=quote_hk",
            "https://wc.broker.example/webapp/baobaobanner/stock_quote?page=quote_hk",
        )
    )

    /**
     * As in the other baobaobanner entries, _uat is added to the last path segment.
     */
    data object BannerHKMarketPullCallRatio : BannerUrl(
        UrlData(
            DomainType.BS,
            "https://www.broker.example/webapp/baobaobanner/market_hk_hsi_putcall_ratio_uat",
            "https://wc.broker.example/webapp/baobaobanner/market_hk_hsi_putcall_ratio",
        )
    )
}
