/*
 * Retrofit GET against a caller-supplied URL, returning the body as a String Response.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

@Keep
internal interface ApiService {

    @GET
    suspend fun getData(@Url url: String): Response<String>

}
