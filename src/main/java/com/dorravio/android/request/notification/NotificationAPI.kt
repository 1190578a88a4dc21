/*
 * Declares a Retrofit call that fetches system messages by language, product and message type as a
 * raw string.
 */
package com.dorravio.android.request.notification

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

@JvmSuppressWildcards
internal interface NotificationAPI {
    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL.
     */
    @GET("/MessageManager/SearchSystemMessageServlet")
    fun getNotificationNews(
        @Query("lang") lang: String,
        @Query("product") product: String,
        @Query("messageTypeID") messageTypeID: String
    ): Call<String>
}
