/*
 * Sealed set of endpoint URLs, each holding a domain type and path. The final address of each is
 * built through UrlReplacer.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class AbstractUrl(override val urlData: UrlData) : UrlProvider {

    open val replacedDomain: String
        get() = UrlReplacer.buildReplacedUrl(this)

    @Suppress("ClassName")
    data object AutoCompleteUrl : AbstractUrl(
        UrlData(
            domainType = DomainType.A,
            path = "AutoComplete/AutoComplete",
        ),
    ) {
        override fun toString(): String = "AutoComplete"
    }
}
