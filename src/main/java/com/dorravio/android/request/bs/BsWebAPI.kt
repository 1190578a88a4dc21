/*
 * Retrofit interface that posts a caller-built JSON string to the deposit endpoint and returns the
 * reply as a String.
 */
package com.dorravio.android.request.bs

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface BsWebAPI {
    /**
     * The leading slash in the path resolves from the base URL's host root, skipping any base
     * path.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/money/dodeposit")
    fun doDepositJson(@Body body: String?): Call<String>
}
