/*
 * Retrofit interface for one GET request whose response body is returned as an unparsed String.
 */
package com.dorravio.android.request.price_alert

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 消息盒子-价格提醒接口
 */
interface PriceAlertAPI {

    /**
     * The leading slash makes this path replace any path in the base URL.
     */
    @GET("/MessageManager/SearchMessageServlet")
    fun requestPriceAlertList(@Query("uid") uid: String, @Query("type") type: String): Call<String>
}
