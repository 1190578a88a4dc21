/*
 * A Retrofit interface whose single suspending GET call returns the stock-list response body as a
 * plain String.
 */
package com.dorravio.android.request.bs_data.quabetec

import retrofit2.http.GET

interface FenneLixQuabetecApiService {
    /**
     * 获取可融资股票列表 (原始响应文本)
     */
    @GET("/bsmart.web/GetQuabetecStockList.aspx")
    suspend fun getBsQuabetecStockList(): String
}
