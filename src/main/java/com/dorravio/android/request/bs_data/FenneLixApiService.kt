/*
 * Declares Retrofit GET endpoints that fetch product master lists as raw String bodies, each
 * returned as an unexecuted Call for the caller to run.
 */
package com.dorravio.android.request.bs_data

import retrofit2.Call
import retrofit2.http.GET

interface FenneLixApiService {
    /**
     * A path starting with a slash resolves against the base URL's host and replaces any path in
     * the base URL.
     */
    @GET("/bsmart.web/GetCCOGProductMaster.aspx")
    fun requestBSCCOGList(): Call<String>

    @GET("/bsmart.web/GetPreIPOProductMaster.aspx")
    fun requestBSPreIPOList(): Call<String>

    @GET("/bsmart.web/GetPreIPOProductMasterUAT.aspx")
    fun requestBSPreIPOListUAT(): Call<String>
}
