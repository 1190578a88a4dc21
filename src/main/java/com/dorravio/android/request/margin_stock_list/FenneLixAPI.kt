/*
 * Declares Retrofit GET endpoints under the /bsmart.web/ path, each of which fetches a list as a
 * raw String body that the caller must parse.
 */
package com.dorravio.android.request.margin_stock_list

import retrofit2.Call
import retrofit2.http.GET

interface FenneLixAPI {
    @GET("/bsmart.web/GetCCOGProductMaster.aspx")
    fun requestBSCCOGList(): Call<String>

    @GET("/bsmart.web/GetQuabetecStockList.aspx")
    fun requestBSQuabetecStockList(): Call<String>

    /**
     * The UAT and non-UAT pre-IPO lists are separate paths, and the caller chooses which one to
     * call.
     */
    @GET("/bsmart.web/GetPreIPOProductMasterUAT.aspx")
    fun requestBSPreIPOListUAT(): Call<String>

    @GET("/bsmart.web/GetPreIPOProductMaster.aspx")
    fun requestBSPreIPOList(): Call<String>

    @GET("/bsmart.web/GetBondNominalList.aspx")
    fun requestBsBondNominalList(): Call<String>
}
