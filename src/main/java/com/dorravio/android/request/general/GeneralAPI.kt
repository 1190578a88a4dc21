/*
 * Declares the Retrofit endpoints for server lists, session, language, version, logout, settings,
 * second password and chart token calls. Each method only builds a Call, and nothing is sent until
 * the caller executes or enqueues it. Most methods take a prebuilt String body, so any encoding of
 * that body is done by the caller.
 */
package com.dorravio.android.request.general

import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.general.model.BmpChartTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface GeneralAPI {
    /**
     * The info value is sent as a single form field in the request body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/bsmart.web/GetMobileServerListbypost_Talrotia_GW.aspx")
    fun postBsMobileServerList(
        @Field("info") info: String
    ): Call<String>

    @POST("/dorravio-api/RenewSession")
    fun postRenewSession(
        @Body requestbody: String
    ): Call<DefaultResponse>

    @POST("/dorravio-api/SwitchLanguage")
    fun postSwitchLanguage(
        @Body requestbody: String
    ): Call<DefaultResponse>

    @POST("/dorravio-api/VersionAdapt")
    fun postVersionAdapt(
        @Body requestbody: String
    ): Call<String>

    @POST("/dorravio-api/UserLogout")
    fun postUserLogout(
        @Body requestbody: String
    ): Call<DefaultResponse>

    /**
     * The request goes to the UserSettings path, whatever settings the caller's body holds.
     */
    @POST("/dorravio-api/UserSettings")
    fun postChangeNotificationState(
        @Body requestbody: String
    ): Call<DefaultResponse>

    /**
     * There is no FormUrlEncoded here, so the String body goes out as given under this form
     * content type.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/dorravio-api/SecondPwdQuestion")
    fun postSecondPasswordQuestion(
        @Body requestbody: String
    ): Call<String>

    /**
     * The uid and pwd form fields are posted, and the reply is converted into
     * BmpChartTokenResponse.
     */
    @FormUrlEncoded
    @POST("/HttpServer/bmp_login.jsp")
    fun requestBMPChartToken(
        @Field("uid") uid: String,
        @Field("pwd") pwd: String,
    ): Call<BmpChartTokenResponse>
    
    @POST("/dorravio-api/CheckClientVersion")
    fun requestCheckClientVersion(
        @Body requestbody: String
    ): Call<DefaultResponse>
}
