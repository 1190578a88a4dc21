/*
 * Declares form-encoded Retrofit POST calls, so each parameter travels as a URL-encoded body
 * field. Two overload pairs each share one path but send different field sets, so the server sees
 * only the keys the chosen overload names. Only the company check is decoded into a model; the
 * others return raw String bodies.
 */
package com.dorravio.android.request.login.ums

import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface UMSLoginAPI {
  @FormUrlEncoded
  @POST("/examplesvc/User/VerifyCompany")
  fun requestVerifyCompany(@Field("company") company: String, @Field("uuid") uuid:
  String): Call<VerifyCompanyObject>

  @FormUrlEncoded
  @POST("/examplesvc/User/VerifyUser")
  fun requestVerifyUser(
    @Field("company") company: String,
    @Field("uuid") uuid: String,
    @Field("token") token: String
  ): Call<String>

  @FormUrlEncoded
  @POST("/examplesvc/User/VerifyUser")
  fun requestVerifyUser(
    @Field("company") company: String,
    @Field("uuid") uuid: String,
    @Field("userId") userId: String?,
    @Field("channel") channel: String,
    @Field("services") services: String,
    @Field("timestamp") timestamp: String?,
    @Field("sessionTimeout") sessionTimeout: String?
  ): Call<String>

  @FormUrlEncoded
  @POST("/examplesvc/VerifySession.do")
  fun requestVerifySession(
    @Field("company") company: String,
    @Field("token") token: String
  ): Call<String>

  /**
   * The keys "Userid" and "LOGIN_TIMESTAMP" are sent exactly as written, unlike the userId and
   * timestamp keys above.
   */
  @FormUrlEncoded
  @POST("/examplesvc/VerifySession.do")
  fun requestVerifySession(
    @Field("company") company: String,
    @Field("Userid") userId: String,
    @Field("LOGIN_TIMESTAMP") timestamp: String,
    @Field("sessionTimeout") sessionTimeout: String
  ): Call<String>

  @FormUrlEncoded
  @Headers("Content-Type: application/x-www-form-urlencoded")
  @POST("/examplesvc/User/Quote")
  fun requestQuote(
    @Field("sessionId") sessionId: String,
    @Field("code") code: String,
    @Field("userId") userId: String,
    @Field("company") company: String,
    @Field("level") level: String?
  ): Call<String?>
}
