/*
 * Declares the Retrofit endpoints for enterprise login: a form-encoded level-1 login posting a
 * single "data" field, plus two JSON-labelled calls that send their body as a String to check a
 * level-1 token and fetch sidebar settings. Each method returns an unexecuted Call that the caller
 * must execute or enqueue.
 */
package com.dorravio.android.request.login.enterprise

import com.dorravio.android.request.login.enterprise.model.BsSideBarObject
import com.dorravio.android.request.login.enterprise.model.BsValidateTokenResponse
import com.dorravio.android.request.login.enterprise.model.EnterpriseLoginTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * All paths begin with a slash, so Retrofit resolves them from the host root and drops any path
 * that the base URL carries.
 */
interface EnterpriseLoginAPI {
    /**
     * 1) Clients Login
     */
    @FormUrlEncoded
    @POST("/HttpServer/lv1login.jsp")
    fun postEnterpriseLevel1Login(@Field("data") data: String?): Call<EnterpriseLoginTokenResponse>

    /**
     * 2) Check Level 1 Token
     */
    @Headers("Content-Type: application/json")
    @POST("/api/misc/CheckLevel1Token")
    fun requestCheckLevel1Token(@Body body: String): Call<BsValidateTokenResponse>

    /**
     * 3) Ask Side Bar Setting
     */
    @Headers("Content-Type: application/json")
    @POST("/api/misc/GetSideBarSetting")
    fun requestSideBarSetting(@Body body: String): Call<BsSideBarObject>
}
