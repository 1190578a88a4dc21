/*
 * Declares a Retrofit interface for three form-encoded POST requests: add a stock to a portfolio,
 * delete a stock, and fetch the portfolio's stock codes, each keyed by pid and uid. Every call
 * returns a raw Call<String>, which the caller must execute or enqueue and then parse.
 */
package com.dorravio.android.request.watchlist_portfolio

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface WatchlistPortfolioAPI {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/MessageManager/MobilePortfolioServlet")
    fun requestAddPortfolio(
        @Field("pid") pid: String,
        @Field("uid") uid: String,
        @Field("stock") stock: String   //股票代码
    ): Call<String>

    /**
     * Sends the same three fields as the add call; only the servlet path differs.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/MessageManager/DeletePortfolioServlet")
    fun requestDeletePortfolio(
        @Field("pid") pid: String,
        @Field("uid") uid: String,
        @Field("stock") stock: String   //股票代码
    ): Call<String>

    /**
     * Sends no stock field, since it lists the codes already saved for the pid and uid pair.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/MessageManager/SearchPortfolioServlet")
    fun requestPortfolioCodeList(
        @Field("pid") pid: String,
        @Field("uid") uid: String
    ): Call<String>
}
