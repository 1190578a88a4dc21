/*
 * Builds the URLs for the app's banner ads, each from a BannerUrl entry passed through
 * getReplacedDomain, and sends one string request. The ad-one and ad-three links add lang and page
 * query parameters, with lang taken from the language setting. The ad-one overload that takes a
 * context also adds a postfix to the page when the user has bound securities accounts. The other
 * getters return their banner URL as it is, except the quote link, which may add a product code.
 */
package com.dorravio.android.talrotia.components.ads

import android.content.Context
import app.qualevik.BindedSecuritiesHelper
import app.network.QueryStringBuilder
import app.url.BannerUrl
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.Response

object BSAdAPI {

    @JvmStatic
    fun getAd1Link(page: Ad1LinkPage): String {
        val param = QueryStringBuilder(
            mapOf(
                "lang" to getLanguageCode(), "page" to page.getPage()
            )
        )
        return param.build(BannerUrl.One.getReplacedDomain())
    }

    /**
     * Example: SecUs gives page sec_us_2FA when at least one bound user exists and sec_us when
     * none does; context may be null because getAdPostfix falls back.
     */
    @JvmStatic
    fun getAd1Link(context: Context?, page: Ad1LinkPage): String {
        val param = QueryStringBuilder(
            mapOf(
                "lang" to getLanguageCode(),
                "page" to page.getPage(context)
            )
        )
        return param.build(BannerUrl.One.getReplacedDomain())
    }

    @JvmStatic
    fun getAd3Link(page: String, isFA: Boolean): String {
        val param = QueryStringBuilder(
            mapOf(
                "lang" to getLanguageCode(),
                "page" to page
            )
        )
        val bannerUrl = if (isFA) BannerUrl.ThreeFA else BannerUrl.Three
        return param.build(bannerUrl.getReplacedDomain())
    }

    @JvmStatic
    fun getAdPostfix(context: Context?): String {
        // 如果傳入了 context，就用它，否則用全域的 context
        val appContext = context ?: AuxiliaryUtil.getGlobalContext()!!
        val bindedUsers = BindedSecuritiesHelper.getBindedSecuritiesUsers(appContext)
        // Any non-empty list of bound users gives the same postfix, whatever its size.
        return if (bindedUsers.isEmpty()) "" else "_2FA"
    }

    @JvmStatic
    fun getBraveVoLink(): String {
        return BannerUrl.Crazy.getReplacedDomain()
    }

    @JvmStatic
    fun getMarketHkRatioBannerAdLink(): String {
        return BannerUrl.BannerHKMarketPullCallRatio.getReplacedDomain()
    }

    @JvmStatic
    fun getQuoteAdLink(code: String?, isSelfSelect: Boolean): String {
        val query: QueryStringBuilder = QueryStringBuilder()
        // A null or empty code leaves product_code out entirely; otherwise the code goes through
        // StringUtil.formatCode with 5 before it is added.
        if (!code.isNullOrEmpty()) query.addParameter("product_code", StringUtil.formatCode(code, 5))
        // isSelfSelect picks the self-select quote base over the plain quote base.
        val bannerUrl = if (isSelfSelect)
            BannerUrl.SelfSelectQuote
        else
            BannerUrl.Quote

        return query.build(bannerUrl.getReplacedDomain())
    }

    @JvmStatic
    fun getQuoteSearchHkBannerAdLink(): String {
        return BannerUrl.BannerHKQuoteStock.getReplacedDomain()
    }

    @JvmStatic
    fun getQuoteSearchShSzBannerAdLink(): String {
        return BannerUrl.BannerSZSHQuoteStock.getReplacedDomain()
    }

    @JvmStatic
    fun getQuoteSearchUsBannerAdLink(): String {
        return BannerUrl.BannerUSQuoteStock.getReplacedDomain()
    }

    @JvmStatic
    fun getQuoteUsProductMatchingAdLink(): String {
        return BannerUrl.QuoteUsProductMatch.getReplacedDomain()
    }

    @JvmStatic
    fun getWatchListHkBannerAdLink(): String {
        return BannerUrl.BannerHKSelectWatchList.getReplacedDomain()
    }

    @JvmStatic
    fun getWatchListSzShBannerAdLink(): String {
        return BannerUrl.BannerSZSHSelectWatchList.getReplacedDomain()
    }

    @JvmStatic
    fun getWatchListUsBannerAdLink(): String {
        return BannerUrl.BannerUSSelectWatchList.getReplacedDomain()
    }

    fun getLanguageCode(): String {
        // Returns gb only when the language setting matches SC; every other setting gives big5.
        return if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "gb" else "big5"
    }

    /**
     * Requests the same URL that getBraveVoLink returns; results and errors go to the given
     * listeners, and errorListener may be null.
     */
    fun requestBsBraveVo(responseListener: Response.Listener<String?>, errorListener: Response.ErrorListener?) {
        val url = getBraveVoLink()
        RequestCommand.send4StringData(responseListener, errorListener, url, "")
    }

    /**
     * Each entry holds the value sent as the page query parameter of the ad-one link.
     */
    enum class Ad1LinkPage(private val page: String) {
        SecSzShHk("sec_szshhk"),
        SecUs("sec_us"),

        SelectWatchListHk("select_watchlisthk"),
        SelectWatchListUs("select_watchlist_us"),
        SelectWatchListSzSh("select_watchlistszsh"),

        MarketHk("market_hk"),
        MarketUs("market_us"),
        MarketSzSh("market_szsh"),
        MarketSzShHk("market_szshhk"),
        MarketGlobalIndices("market_global_indices"),
        MarketGlobalFx("market_global_fx"),
        MarketGlobalProduct("market_global_product"),

        PreIPO("sec_preipo"),

        IpoIpo("ipo_ipo"),
        IpoRecords("ipo_records"),
        IpoLogin("ipo_login"),
        IpoNews("ipo_news"),
        IpoListed("ipo_listed"),
        IpoApply("ipo_apply"),

        InformationTalroTiaNews("information_etnetnews"),
        InformationTopicNews("information_topicnews"),
        InformationRumours("information_rumours"),
        InformationComment("information_comment"),
        InformationWatchlist("information_watchlist"),
        InformationList("information_list"),
        InformationResearchReport("information_researchreport"),
        InformationBsTv("information_bstv"),

        MfsOffer("mfs_offer"),
        MfsDepositWithdraw("mfs_depositwithdraw"),
        MfsSeminar("mfs_seminar"),
        MfsStockMarginRatioEnquiry("mfs_stockmarginratioenquiry");

        internal fun getPage(): String = page

        /**
         * Unlike the getPage that takes no arguments, this one appends getAdPostfix, so it looks
         * up bound users on every call.
         */
        internal fun getPage(context: Context?): String = page + getAdPostfix(context)
    }
}
