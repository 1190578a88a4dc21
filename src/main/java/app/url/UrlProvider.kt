/*
 * Sealed contract that requires every implementation to expose its UrlData.
 */
package app.url

sealed interface UrlProvider {
    val urlData: UrlData

    companion object
}
