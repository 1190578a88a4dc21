/*
 * Builds a notification-news request on the gateway Retrofit instance and passes it, with the
 * caller's callback, to the shared enqueue helper. The three strings go to the API method
 * unchanged and in the same order.
 */
package app.notification2

import android.content.Context
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.notification.NotificationAPI

object NotificationNewsFetcher {
    @JvmStatic
    fun getNotificationNews(
        context: Context,
        requestListener: ResultCallback<String>,
        language: String,
        product: String,
        messageTypeID: String
    ) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getGateway2Retrofit(context)
                .create(NotificationAPI::class.java)
                .getNotificationNews(language, product, messageTypeID),
            requestListener
        )
    }
}
