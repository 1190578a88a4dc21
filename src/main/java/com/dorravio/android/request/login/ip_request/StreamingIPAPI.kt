/*
 * Declares Retrofit GET calls whose bodies come back as raw Strings for the caller to parse;
 * nothing is sent until a returned Call is executed or enqueued.
 */
package com.dorravio.android.request.login.ip_request

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StreamingIPAPI {
  /**
   * Shares its path with the next method; the two differ only by the masterCompany query
   * parameter.
   */
  @GET("/HttpServer/WSIP-CORP.jsp")
  fun requestHKLevel1StreamingIP(
    @Query("format") format: String,
    @Query("serverGroup") serverGroup: String,
    @Query("market") market: String,
    @Query("company") company: String,
    @Query("masterCompany") masterCompany: String
  ): Call<String>

  @GET("/HttpServer/WSIP-CORP.jsp")
  fun requestHKStreamingIP(
    @Query("format") format: String,
    @Query("serverGroup") serverGroup: String,
    @Query("market") market: String,
    @Query("company") company: String
  ): Call<String>

  /**
   * Sends only serverGroup to a separate path.
   */
  @GET("/HttpServer/webIQ/jsp/WSIP-US.jsp")
  fun requestUSStreamingIP(@Query("serverGroup") serverGroup: String): Call<String>
}
