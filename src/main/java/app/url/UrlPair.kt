package app.url

/**
 * Holds a URL for the UAT and the production environment.
 */
class UrlPair(val uatURL: String, val prdURL: String) {
    /**
     * Uses the same URL for both UAT and production.
     */
    constructor(url: String) : this(url, url)

    fun getURL(isUAT: Boolean): String {
        return if (isUAT) uatURL else prdURL
    }
}
