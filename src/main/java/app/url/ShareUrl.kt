/*
 * Holds complete news addresses in UrlPair objects, each read through url with getURL(false).
 */
package app.url

sealed class ShareUrl(open val urlData: UrlPair) : Environment {
    data object ShareRumor : ShareUrl(UrlPair("http://w3c.etnetdata.com/www/tc/news/"))
    /**
     * The address ends at newsid=, so a news id appended directly completes the query.
     */
    data object ShareCategorizedNewsDetail : ShareUrl(UrlPair("http://w3c.etnetdata.com/www/tc/news/categorized_news_detail.php?category=latest&newsid="))
    /**
     * Ends at the ? mark, so callers append the whole query string.
     */
    data object ShareTopicNewsDetail : ShareUrl(UrlPair("http://w3c.etnetdata.com/www/tc/news/topic_news_detail.php?"))

    val url: String
        get() = urlData.getURL(false)
}
