/*
 * Holds a complete lookup address in UrlPair and exposes it through url, which calls
 * getURL(false).
 */
package app.url

sealed class IpLookupUrl(open val urlData: UrlPair) : Environment {
    data object PcOnline : IpLookupUrl(UrlPair("https://whois.pconline.com.cn/ipJson.jsp?ip=myip&json=true"))

    val url: String
        get() = urlData.getURL(false)
}
