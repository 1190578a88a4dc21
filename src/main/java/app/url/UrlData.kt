/*
 * Holds the paths for each environment under one domain type. build picks the path by isUAT and
 * prefixes the domain, inserting a slash only when the domain lacks one.
 */
package app.url

import com.dorravio.android.request.server.DomainType

class UrlData(val domainType: DomainType, val uatPath: String, val prdPath: String) {

    constructor(domainType: DomainType, path: String): this(domainType, path, path) {}

    fun build(domain: String, isUAT: Boolean): String {
        val path = getPath(isUAT)
        return StringBuilder().apply {
            append(domain)
            if (!domain.endsWith("/")) append("/")
            append(path)
        }.toString()
    }

    fun buildDefault(isUAT: Boolean): String {
        return build(domainType.defaultURL, isUAT)
    }

    fun getPath(isUAT: Boolean): String {
        return if (isUAT) uatPath else prdPath
    }
}
