package app.url

/**
 * App content endpoints declared one per file (warrant and CBBC lists, outstanding
 * distribution): each is an Endpoint over its UrlData.
 */
sealed interface AppEndpoint {
    abstract class Endpoint(override val urlData: UrlData) : UrlDomainProvider
}
