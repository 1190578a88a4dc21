/*
 * Singleton endpoint binding domain type SD to one fixed path.
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object HkDividend : DomainUrl(
    UrlData(
        domainType = DomainType.SD,
        path = "content/trade/dividend.php",
    )
) {
    /**
     * Replaces the default data-object name HkDividend.
     */
    override fun toString(): String = "Hk"
}
