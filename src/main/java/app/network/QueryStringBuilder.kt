/*
 * Joins parameters from a HashMap with '&'. A repeated key keeps its last value, and the order of
 * the pairs is unspecified.
 */
package app.network

class QueryStringBuilder(map: Map<String, String> = emptyMap()) {
    private val params = HashMap<String, String?>(map)

    fun addParameter(key: String, value: String?) = apply { params[key] = value }

    fun build() = params.entries.joinToString(separator = "&") { entry ->
        "${entry.key}=${entry.value ?: ""}"
    }

    /**
     * With no parameters, the url comes back unchanged; otherwise "?a=1" is appended.
     */
    fun build(url: String) = build().run { url + "${ if (isEmpty()) "" else "?$this" }" }
}
