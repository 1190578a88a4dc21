/*
 * Retrofit endpoints that each fetch one route's URL config as a flat string map. Every path
 * resolves against the base URL of the Retrofit instance that creates the service.
 */
package com.dorravio.android.request.server

import retrofit2.http.GET

interface ConnectionRouteApiService {
    @GET("/bs/urlConfig.json")
    suspend fun getUrlConfigBackup1(): Map<String, String>

    @GET("/bs/urlConfig2.json")
    suspend fun getUrlConfigBackup2(): Map<String, String>

    @GET("/bs/urlConfig3.json")
    suspend fun getUrlConfigBackup3(): Map<String, String>

    @GET("/bs/urlConfig4.json")
    suspend fun getUrlConfigBackup4(): Map<String, String>

    @GET("/bs/urlConfig5.json")
    suspend fun getUrlConfigBackup5(): Map<String, String>

    @GET("/static/brokerage/urlConfig.json")
    suspend fun getUrlConfigMain(): Map<String, String>
}
