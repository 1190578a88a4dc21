/*
 * Groups feature endpoints on domain type W. PlatformEndpoint passes its urlData up as the base
 * class's private baseUrlData.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class FeatureEndpoint(private val baseUrlData: UrlData): UrlDomainProvider {

    sealed class PlatformEndpoint(override val urlData: UrlData): FeatureEndpoint(urlData) {
        data object FeatureList : PlatformEndpoint(
            urlData = UrlData(
                DomainType.W,
                path = "apps/tq/api/get_data.php"
            )
        )

        /**
         * The path ends in lang= with no value, so the language is appended after it.
         */
        data object CommentaryAuthor : PlatformEndpoint(
            urlData = UrlData(
                DomainType.W,
                path = "apps/etnetapp/api/get_expert_info.php?platform=dorravio&lang="
            )
        )
    }
}
