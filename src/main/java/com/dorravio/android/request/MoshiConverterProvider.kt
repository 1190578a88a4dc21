/*
 * Builds a single Moshi-backed Retrofit converter factory, exposed lazily on RetrofitProvider.
 * Four custom adapters for the side-bar display types are registered ahead of the reflective
 * Kotlin factory. Because the converter is lenient, slightly malformed JSON is still parsed.
 */
package com.dorravio.android.request

import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayActionJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayDialogTypeJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayPageJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayStatusJsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

private val moshiConverterFactoryLazy = lazy { createMoshiConverterFactory() }

val RetrofitProvider.moshiConverterFactory: MoshiConverterFactory
    get() = moshiConverterFactoryLazy.value

private fun createMoshiConverterFactory(): MoshiConverterFactory {
    // Adapters added with add() are consulted before the one added with addLast(). The four custom
    // adapters therefore win for their types, and KotlinJsonAdapterFactory only handles everything
    // else.
    val moshi = Moshi.Builder()
        .add(BsSideBarDisplayStatusJsonAdapter())
        .add(BsSideBarDisplayPageJsonAdapter())
        .add(BsSideBarDisplayActionJsonAdapter())
        .add(BsSideBarDisplayDialogTypeJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()

    // asLenient lets parsing accept non-strict JSON, for example unquoted names.
    return MoshiConverterFactory
        .create(moshi)
        .asLenient()
}
