/*
 * Lists the domain kinds a request can target, each with a short key and a default base URL, and
 * maps a key or a URL back to its kind. fromKey matches case-insensitively and returns null for an
 * unknown key. Several kinds share one default URL, for example PU, CL and F, so a lookup by URL
 * cannot tell them apart.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

// Kind of domain a request targets, with its lookup key and default base URL.
@Keep
@Suppress("EnumEntryName")
enum class DomainType(internal val key: String, internal val defaultURL: String) {
    A(key = "a", defaultURL = "http://auto.quoteapi.example"),
    S("s", "http://awsscreen01.quotesite.example"),
    C("c", "http://chartse.quoteapi.example"),
    UC("uc", "http://corpservice.quotecn.example"),
    UH("uh", "https://corpservice4.quoteapi.example"),
    PU("pu", "http://gateway2.quoteapi.example"),
    CL("cl", "http://gateway2.quoteapi.example"),
    F("f", "http://gateway2.quoteapi.example"),
    L("l", "http://iq6.quoteapi.example"),
    BT("bt", "http://iq6.quoteapi.example"),
    MP("mp", "http://iq6m.quoteapi.example"),
    CI("ci", "http://mcontent.quoteapi.example"),
    SD("sd", "http://mcontent.quoteapi.example"),
    N("n", "http://mcontent.quotedata.example"),
    QH("qh", "http://quotese.quoteapi.example"),
    QU("qu", "http://quoteseus.quoteapi.example"),
    W("w", "http://w3c.quotedata.example"),
    GI("gi", "http://w3c.quotedata.example"),
    BS("bs", "https://www.brokerage.example");

    companion object {
        private val availableTypes: List<DomainType> by lazy {
            listOf(A, S, C, UC, UH, PU, CL, F, L, BT,
                MP, CI, SD, N, QH, QU, W, GI, BS)
        }

        private val keyToInstance: Map<String, DomainType> by lazy { availableTypes.associateBy { it.key } }

        @JvmStatic
        fun fromKey(key: String?): DomainType? = key?.lowercase()?.let { keyToInstance[it] }

        // Matches a URL to a domain type by its default URL's scheme and host.
        fun HttpUrl.getDomainType(): DomainType? {
            // topPrivateDomain gives the registrable domain, so any HTTPS host under
            // brokerage.example resolves to BS before the exact-host loop runs.
            val host1 = topPrivateDomain()?.lowercase()
            val bsHost =  "brokerage.example".lowercase()
            if (host1 == bsHost && isHttps) {
                return BS
            }

            for (domainType in entries) {
                val defaultUrl = domainType.defaultURL.toHttpUrl()
                if (defaultUrl.scheme == scheme && defaultUrl.host == host) {
                    return domainType
                }
            }
            return null
        }
    }
}
