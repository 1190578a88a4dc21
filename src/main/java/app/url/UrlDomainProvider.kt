/*
 * Gives a URL built from urlData, with its domain swapped by DomainReplaceUtil for urlData's
 * domainType. One overload first fills params into the default URL, which it uses as a format
 * string.
 */
package app.url

import com.dorravio.android.request.DomainReplaceUtil
import java.util.Locale

interface UrlDomainProvider {

    val urlData: UrlData

    fun getReplacedDomain(): String {
        return DomainReplaceUtil.getReplacedUrl(urlData.buildDefault(false), urlData.domainType)
    }

    fun getReplacedDomain(params: String): String {
        val url = String.format(Locale.CHINA, urlData.buildDefault(false), params)
        return DomainReplaceUtil.getReplacedUrl(url, urlData.domainType)
    }


    companion object
}
