/*
 * Builds the shared OkHttp clients and exposes them as RetrofitProvider extension properties. Each
 * client is created lazily from one base builder. All clients force HTTP/1.1, attach a timing
 * listener, accept cleartext and TLS connection specs, and stamp the User-Agent. The clients
 * differ only in their whole-call timeout.
 */
package com.dorravio.android.request

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * Kotlin's default lazy is synchronized, so each client is built once on first access and then
 * reused by every caller.
 */
private val appStartDefaultClientLazy = lazy { createAppStartDefaultClient() }
private val appStartClientLazy = lazy { createAppStartClient() }
private val httpClientLazy = lazy { createHttpClient() }
private val simpleClientLazy = lazy { createSimpleClient() }

val RetrofitProvider.appStartDefaultHttpClient: OkHttpClient
    get() = appStartDefaultClientLazy.value

val RetrofitProvider.appStartHttpClient: OkHttpClient
    get() = appStartClientLazy.value

val RetrofitProvider.httpClient: OkHttpClient
    get() = httpClientLazy.value

val RetrofitProvider.simpleHttpClient: OkHttpClient
    get() = simpleClientLazy.value

/**
 * Removing the header before adding it leaves exactly one User-Agent on every outgoing request,
 * replacing any value set by the caller.
 */
fun OkHttpClient.Builder.addUserAgent(userAgent: String): OkHttpClient.Builder {
    return addInterceptor { chain ->
        val request = chain.request()
            .newBuilder()
            .removeHeader("User-Agent")
            .addHeader("User-Agent", userAgent)
            .build()
        chain.proceed(request)
    }
}

/**
 * RetrofitProvider.getUserAgent() is read when a client is first built. That value stays in the
 * client for its lifetime, so initUserAgent must run before first access.
 */
private fun createBaseClientBuilder(): OkHttpClient.Builder {
    val baseBuilder = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .eventListener(HttpTimingEventListener())

    // The third spec keeps every TLS version and cipher suite that the platform enables. It is
    // offered after MODERN_TLS, as a wider fallback.
    val tlsSpecs =
        ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).allEnabledTlsVersions()
            .allEnabledCipherSuites().build()

    return baseBuilder
        .connectionSpecs(
            listOf(
                ConnectionSpec.CLEARTEXT,
                ConnectionSpec.MODERN_TLS,
                tlsSpecs
            )
        )
        .addUserAgent(RetrofitProvider.getUserAgent())
}

/**
 * The 4000 ms callTimeout bounds the whole call, including connect, redirects and reading the
 * body, not just one phase.
 */
private fun createAppStartDefaultClient(): OkHttpClient {
    return createBaseClientBuilder()
        .callTimeout(4000, TimeUnit.MILLISECONDS)
        .build()
}

/**
 * This client has the tightest budget, 1500 ms per whole call.
 */
private fun createAppStartClient(): OkHttpClient {
    return createBaseClientBuilder()
        .callTimeout(1500, TimeUnit.MILLISECONDS)
        .build()
}

/**
 * This client is used for ordinary Retrofit instances and allows 10000 ms per call.
 */
private fun createHttpClient(): OkHttpClient {
    return createBaseClientBuilder()
        .callTimeout(10000, TimeUnit.MILLISECONDS)
        .build()
}

/**
 * This client has a 2000 ms whole-call budget.
 */
private fun createSimpleClient(): OkHttpClient {
    return createBaseClientBuilder()
        .callTimeout(2000, TimeUnit.MILLISECONDS)
        .build()
}
