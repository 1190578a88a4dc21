/*
 * Creates Retrofit instances for the app's back-end services. Most getters read a base URL from
 * string resources, pass it through DomainReplaceUtil with a domain type, and hand it to
 * createRetrofit. createRetrofit adds the scalar and Moshi converters and picks a shared OkHttp
 * client. Only the trade Retrofit is cached. Every other getter builds a new Retrofit on each
 * call.
 */
package app.network

import android.content.Context
import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.server.DomainType
import retrofit2.Retrofit

object RetrofitProvider {

    /**
     * newClientBuilder reads this when each shared client is first built. It is set only through
     * initUserAgent.
     */
    var userAgent: String = ""
        private set

    fun createRetrofit(baseUrl: String, isAppStart: Boolean = false): Retrofit {
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(scalarsConverterFactory)
            .addConverterFactory(moshiConverterFactory)
            .run { if (isAppStart) client(appStartDefaultHttpClient) else client(httpClient) }
            .build()
    }

    fun createFenneLixBondApiRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_bond_nominal_api)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    fun createFenneLixQuabetecApiRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_margin_api)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    fun getBSCCOGAPIRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_ccog_api)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    fun getBSTalrotiaApiRetrofit(context: Context, isAppStart: Boolean): Retrofit {
        return context.getString(R.string.domain_etnetapi_bsgroup)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this, isAppStart = isAppStart) }
    }

    fun getBsMobileServerListRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_mobile_server_list)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    fun getBsPreIpoAPIRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_pre_ipo_api)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    fun getChartSERetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_talrotia_chartse)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.C) }
            .run { createRetrofit(this) }
    }

    fun getGateway2Retrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_talrotia_gateway2)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.PU) }
            .run { createRetrofit(this) }
    }

    fun getIQ6Retrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_talrotia_iq6)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.L) }
            .run { createRetrofit(this) }
    }

    fun getStaticTradeRetrofit(context: Context): Retrofit {
        return context.getString(R.string.domain_bs_trade)
            .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.BS) }
            .run { createRetrofit(this) }
    }

    private var tradeRetrofit: Retrofit? = null

    fun getTradeRetrofit(context: Context): Retrofit {
        // Returns the cached instance if one exists. Otherwise the raw resource URL is used,
        // without DomainReplaceUtil, and the result is cached for later calls.
        tradeRetrofit?.run { return this }
        return context.getString(R.string.domain_bs_trade)
            .run { createRetrofit(this) }
            .also { tradeRetrofit = it }
    }

    fun getUMSRetrofit(context: Context, isUAT: Boolean, isConsiderCN: Boolean = false): Retrofit {
        // isUAT takes precedence over isConsiderCN. The UAT URL is used as is, while the CN and
        // production URLs are domain-replaced with UC and UH.
        return when {
            isUAT -> context.getString(R.string.domain_talrotia_ums_uat)
            isConsiderCN -> context.getString(R.string.domain_talrotia_ums_cn)
                .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.UC) }
            else -> context.getString(R.string.domain_talrotia_ums_prd)
                .run { DomainReplaceUtil.getReplacedUrl(this, DomainType.UH) }
        }.run { createRetrofit(this) }
    }

    @JvmStatic
    fun initUserAgent(userAgent: String) {
        RetrofitProvider.userAgent = userAgent
    }

    fun initTradeRetrofit(tradeURL: String) {
        // Overwrites any cached trade Retrofit, so later getTradeRetrofit calls use tradeURL.
        tradeRetrofit = createRetrofit(tradeURL)
    }

    /**
     * Rebuilds only the FenneLix repositories. The cached trade Retrofit is kept.
     */
    fun refreshCachedRetrofit(context: Context) {
        FenneLixRepositories.init(context)
    }
}
