/*
 * Central factory for Retrofit instances, one per backend domain. Each getter reads a base URL
 * from string resources and usually passes it through DomainReplaceUtil with a DomainType. It then
 * builds a Retrofit that shares the lazily created HTTP clients and converters. Only the trade
 * Retrofit is cached, and every other getter builds a new instance on each call. The user agent
 * must be set before any client is first built.
 */
package com.dorravio.android.request

import android.content.Context
import com.dorravio.android.request.server.DomainType
import retrofit2.Retrofit

object RetrofitProvider {
    /**
     * This value is read by the HTTP client builder, not by the Retrofit builder.
     */
    private var userAgent = ""
    /**
     * Only getTradeRetrofit and initTradeRetrofit use this cache, and initTradeRetrofit overwrites
     * it.
     */
    private var cachedTradeRetrofit: Retrofit? = null

    /**
     * Retrofit rejects base URLs without a trailing slash, so one is appended. The scalars
     * converter is registered before Moshi, so String and primitive bodies are handled by scalars
     * first. With isAppStart the 4000 ms client is used, otherwise the 10000 ms one.
     */
    private fun createRetrofit(baseUrl: String, isAppStart: Boolean = false): Retrofit {
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(scalarsConverterFactory)
            .addConverterFactory(moshiConverterFactory)
            .apply {
                if (isAppStart) {
                    client(appStartDefaultHttpClient)
                } else {
                    client(httpClient)
                }
            }
            .build()
    }

    fun getUserAgent(): String {
        return userAgent
    }

    @JvmStatic
    fun initUserAgent(userAgent: String) {
        RetrofitProvider.userAgent = userAgent
    }

    /**
     * The given URL is used as is, without DomainReplaceUtil.
     */
    fun initTradeRetrofit(tradeUrl: String) {
        cachedTradeRetrofit = createRetrofit(tradeUrl)
    }

    fun refreshCachedRetrofit(context: Context) {
        ApiRepositories.init(context)
    }

    /**
     * On the first call the resource URL is used without domain replacement, then the result is
     * cached. A later initTradeRetrofit replaces it.
     */
    fun getTradeRetrofit(context: Context): Retrofit {
        return cachedTradeRetrofit ?: run {
            val tradeBaseUrl = context.getString(R.string.domain_bs_trade)
            createRetrofit(tradeBaseUrl).also {
                cachedTradeRetrofit = it
            }
        }
    }

    // Not cached; the trade domain is replaced before use.
    fun getStaticTradeRetrofit(context: Context): Retrofit {
        val tradeBaseUrl = context.getString(R.string.domain_bs_trade)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(tradeBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }

    /**
     * This is the only getter that exposes the shorter app-start client.
     */
    fun getBSTalrotiaApiRetrofit(context: Context, isAppStart: Boolean): Retrofit {
        val bsTalrotiaApiBaseUrl = context.getString(R.string.domain_etnetapi_bsgroup)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(bsTalrotiaApiBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain, isAppStart)
    }

    fun getBsMobileServerListRetrofit(context: Context): Retrofit {
        val bsMobileServerListBaseUrl = context.getString(R.string.domain_bs_mobile_server_list)
        val replaceDomain =
            DomainReplaceUtil.getReplacedUrl(bsMobileServerListBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }

    fun getChartSERetrofit(context: Context): Retrofit {
        val charSeBaseUrl = context.getString(R.string.domain_talrotia_chartse)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(charSeBaseUrl, DomainType.C)
        return createRetrofit(replaceDomain)
    }

    /**
     * isUAT takes precedence over isConsiderCN. The UAT URL skips domain replacement. The CN and
     * production URLs are replaced with different domain types.
     */
    fun getUMSRetrofit(
        context: Context,
        isUAT: Boolean,
        isConsiderCN: Boolean = false
    ): Retrofit {
        val baseUrl = if (isUAT) {
            context.getString(R.string.domain_talrotia_ums_uat)
        } else if (isConsiderCN) {
            DomainReplaceUtil.getReplacedUrl(context.getString(R.string.domain_talrotia_ums_cn), DomainType.UC)
        } else {
            DomainReplaceUtil.getReplacedUrl(context.getString(R.string.domain_talrotia_ums_prd), DomainType.UH)
        }
        return createRetrofit(baseUrl)
    }

    /**
     * The variable name is reused, but this reads the iq6 resource and uses the L domain type.
     */
    fun getIQ6Retrofit(context: Context): Retrofit {
        val charSeBaseUrl = context.getString(R.string.domain_talrotia_iq6)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(charSeBaseUrl, DomainType.L)
        return createRetrofit(replaceDomain)
    }

    /**
     * This getter reads the gateway2 resource and uses the PU domain type.
     */
    fun getGateway2Retrofit(context: Context): Retrofit {
        val charSeBaseUrl = context.getString(R.string.domain_talrotia_gateway2)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(charSeBaseUrl, DomainType.PU)
        return createRetrofit(replaceDomain)
    }

    fun getBsPreIpoAPIRetrofit(context: Context): Retrofit {
        val bsPreIpoApiBaseUrl = context.getString(R.string.domain_bs_pre_ipo_api)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(bsPreIpoApiBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }

    fun getBSCCOGAPIRetrofit(context: Context): Retrofit {
        val bsCcogApiBaseUrl = context.getString(R.string.domain_bs_ccog_api)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(bsCcogApiBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }

    /**
     * Unlike the other getters this is named create, but it also builds a fresh instance every
     * call.
     */
    fun createFenneLixBondApiRetrofit(context: Context): Retrofit {
        val fenneLixBondApiBaseUrl = context.getString(R.string.domain_bs_bond_nominal_api)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(fenneLixBondApiBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }

    /**
     * The variable name refers to bonds, but the URL comes from the margin API resource.
     */
    fun createFenneLixQuabetecApiRetrofit(context: Context): Retrofit {
        val fenneLixBondApiBaseUrl = context.getString(R.string.domain_bs_margin_api)
        val replaceDomain = DomainReplaceUtil.getReplacedUrl(fenneLixBondApiBaseUrl, DomainType.BS)
        return createRetrofit(replaceDomain)
    }
}
