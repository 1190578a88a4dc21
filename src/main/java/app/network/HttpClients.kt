/*
 * Provides four shared OkHttp clients that use one configuration from newClientBuilder and differ
 * only in their whole-call timeout: 1.5, 2, 4 or 10 seconds. Each client is built on first access
 * through its RetrofitProvider extension property and then reused for the process. The user agent
 * is read when a client is built, so initUserAgent must run before that first access, or the
 * client keeps the earlier value.
 */
package app.network

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol

private val appStartDefaultClientLazy = lazy {
    newClientBuilder()
        .callTimeout(4000L, TimeUnit.MILLISECONDS)
        .build()
}

private val httpClientLazy = lazy {
    newClientBuilder()
        .callTimeout(10000L, TimeUnit.MILLISECONDS)
        .build()
}

private val simpleClientLazy = lazy {
    newClientBuilder()
        .callTimeout(2000L, TimeUnit.MILLISECONDS)
        .build()
}

private val appStartClientLazy = lazy {
    newClientBuilder()
        .callTimeout(1500L, TimeUnit.MILLISECONDS)
        .build()
}

val RetrofitProvider.appStartDefaultHttpClient: OkHttpClient
    get() = appStartDefaultClientLazy.value

val RetrofitProvider.appStartHttpClient: OkHttpClient
    get() = appStartClientLazy.value

val RetrofitProvider.httpClient: OkHttpClient
    get() = httpClientLazy.value

val RetrofitProvider.simpleHttpClient: OkHttpClient
    get() = simpleClientLazy.value

/**
 * Limits connections to HTTP/1.1, allows plain HTTP as well as modern and compatible TLS, and
 * gives each built client its own HttpEventLogger.
 */
fun newClientBuilder(): OkHttpClient.Builder =
    OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .eventListener(HttpEventLogger())
        .connectionSpecs(listOf(
            ConnectionSpec.CLEARTEXT,
            ConnectionSpec.MODERN_TLS,
            ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .build()))
        .addUserAgent(RetrofitProvider.userAgent)


fun OkHttpClient.Builder.addUserAgent(userAgent: String): OkHttpClient.Builder
    {
        val userAgentInterceptor =
            Interceptor {
                val originalRequest = it.request()
                val requestWithUserAgent =
                    originalRequest
                        .newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent)
                        .build()
                it.proceed(requestWithUserAgent)
            }
        return addInterceptor(userAgentInterceptor)
    }
