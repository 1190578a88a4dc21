package app.url

import com.dorravio.android.request.server.DomainType

/**
 * ServiceUrl is a sealed class that inherits from [UrlDomainProvider].
 * It represents various service-specific URLs (e.g., Auto Complete) that include both
 * the domain type and the path for both UAT and production environments.
 *
 * @property urlData The data containing domain type and paths for the service.
 */
sealed class ServiceUrl(override val urlData: UrlData) : UrlDomainProvider {

    /**
     * Override the getReplacedDomain method from [UrlDomainProvider].
     * The method delegates to the default implementation of [UrlDomainProvider.getReplacedDomain].
     *
     * @return The replaced domain.
     */
    override fun getReplacedDomain(): String = super.getReplacedDomain()

    /**
     * Object representation for the Auto Complete service URL. This URL is specific to autocomplete functionality.
     * It contains the domain type and path for both UAT and production.
     */
    data object AutoComplete : ServiceUrl(
        // The UrlData contains the domain type (A) and the path for autocomplete in UAT and production
        urlData = UrlData(
            domainType = DomainType.A,
            path = "AutoComplete/AutoComplete"
        )
    )
}
