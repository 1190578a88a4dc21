/*
 * Shares one lazily created scalars converter factory through a RetrofitProvider extension
 * property.
 */
package app.network

import retrofit2.converter.scalars.ScalarsConverterFactory

private val scalarsConverterLazy = lazy { ScalarsConverterFactory.create() }

val RetrofitProvider.scalarsConverterFactory: ScalarsConverterFactory
    get() = scalarsConverterLazy.value
