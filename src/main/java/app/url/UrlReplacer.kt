package app.url

import com.dorravio.android.request.DomainReplaceUtil
import java.util.Locale

// Builds a URL by replacing domain parts according to the domain type.
// S - Screener URL
// QU - US Quote
object UrlReplacer {

    /**
     * Always passes false to buildDefault before the domain is replaced.
     */
    fun buildReplacedUrl(provider: UrlProvider): String =
        DomainReplaceUtil.getReplacedUrl(provider.urlData.buildDefault(false), provider.urlData.domainType)

    /**
     * Formats before the domain is replaced, using a fixed Locale.CHINA.
     */
    fun buildReplacedUrlWithParams(provider: UrlProvider, params: String): String =
        DomainReplaceUtil.getReplacedUrl(provider.urlData.buildDefault(false).format(Locale.CHINA, params), provider.urlData.domainType)

}
