/*
 * Collects query parameters into a map and serialises them as a UTF-8 URL-encoded string. The
 * string can optionally be appended to a URL.
 */
package com.dorravio.android.request

import java.net.URLEncoder

/**
 * QueryParamsBuilder
 * HTTP GET Builder 設置 Query Params 參數使用.
 */
class QueryParamsBuilder(
    mapper: Map<String, String> = mapOf()
) {
    /**
     * HashMap keeps no insertion order. Adding a key again overwrites its earlier value.
     */
    private val parameters: HashMap<String, String?> = HashMap(mapper)

    fun addParameter(key: String, value: String?): QueryParamsBuilder {
        parameters[key] = value
        return this
    }

    fun build(): String {
        // A null value becomes an empty value. For example {"a": "b c", "k": null} gives
        // "a=b+c&k=" in some order.
        return parameters.entries.joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value ?: "", "UTF-8")}"
        }
    }

    fun build(url: String): String {
        // With no parameters the URL is returned unchanged, with no trailing "?".
        val queryParameterString = build().takeIf { it.isNotEmpty() }?.let { "?$it" } ?: ""
        return "$url$queryParameterString"
    }
}
