/*
 * Wraps a mutable URL builder seeded from an optional URL. The chainable setters change it in
 * place, and build() turns it into a Retrofit with the shared client and converters. Every setter
 * returns this same instance, so any holder of the instance sees every edit.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.moshiConverterFactory
import com.dorravio.android.request.simpleHttpClient
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

// Holds an editable base URL and builds a Retrofit instance from it.
@Keep
class RetrofitBuilder(url: String? = null) {
    /**
     * A null or unparsable url leaves an empty builder with no scheme or host. build() then throws
     * until setURL or setScheme and a host supply them.
     */
    private var httpUrlBuilder: HttpUrl.Builder = runCatching { url?.toHttpUrl()?.newBuilder() }.getOrNull() ?: HttpUrl.Builder()

    fun build(): Retrofit {
        // This also changes the stored builder, so later toString calls show the path as "/".
        val builder = httpUrlBuilder.encodedPath("/")
        builder.build().queryParameterNames.forEach { builder.removeAllQueryParameters(it) }
        val url = builder.build()

        return Retrofit.Builder()
            .baseUrl(url)
            .client(RetrofitProvider.simpleHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(RetrofitProvider.moshiConverterFactory)
            .build()
    }

    // Puts the given subdomain in front of the current host's registrable domain.
    fun replaceSubdomainBy(subdomain: String): RetrofitBuilder {
        // For example, host api.quotedata.example with "w3c" becomes w3c.quotedata.example.
        httpUrlBuilder.host("${subdomain}.${httpUrlBuilder.build().topPrivateDomain()}")
        return this
    }

    fun setScheme(scheme: String): RetrofitBuilder {
        httpUrlBuilder.scheme(scheme)
        return this
    }

    fun setURL(url: String): RetrofitBuilder {
        httpUrlBuilder = url.toHttpUrl().newBuilder()
        return this
    }

    override fun toString(): String {
        return httpUrlBuilder.build().toString()
    }
}
