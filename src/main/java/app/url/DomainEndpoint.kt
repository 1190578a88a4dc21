/*
 * Builds the pre-login and post-login biometric terms URLs by filling the %s slot in a template,
 * then hands the result to DomainReplaceUtil with the entry's domain type.
 */
package app.url

import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.server.DomainType
import java.util.Locale

sealed class DomainEndpoint(override val urlData: UrlData): UrlDomainProvider {
    override fun getReplacedDomain(params: String): String {
        // With params "en", BeforeLogin gives ...biomauth_pre_tnc_en before the domain is
        // replaced. The fixed Locale keeps formatting independent of the device default.
        val url = String.format(Locale.CHINA, urlData.getPath(false), params)
        return DomainReplaceUtil.getReplacedUrl(url, urlData.domainType)
    }

    data object BeforeLogin : DomainEndpoint(
        urlData = UrlData(
            DomainType.BS,
            path = "https://www.brokerage.example/download/biomauth_pre_tnc_%s"
        )
    )

    data object AfterLogin : DomainEndpoint(
        urlData = UrlData(
            DomainType.BS,
            path = "https://www.brokerage.example/download/biomauth_post_tnc_%s"
        )
    )
}
