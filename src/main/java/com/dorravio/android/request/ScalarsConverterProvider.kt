/*
 * Lazily creates one Scalars converter factory and shares it through a RetrofitProvider extension
 * property.
 */
package com.dorravio.android.request

import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The synchronized lazy builds the factory once, and every Retrofit instance reuses it.
 */
private val scalarsConverterFactoryLazy = lazy { createScalarsConverterFactory() }

val RetrofitProvider.scalarsConverterFactory: ScalarsConverterFactory
    get() = scalarsConverterFactoryLazy.value

private fun createScalarsConverterFactory(): ScalarsConverterFactory {
    return ScalarsConverterFactory.create()
}
