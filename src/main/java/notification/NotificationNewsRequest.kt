/*
 * Creates NotificationAPI from the gateway-2 Retrofit instance and requests notification news for
 * the given language, product and message type ID. APIUtil.defaultEnqueue runs the call
 * asynchronously and reports the string result to requestListener.
 */
package notification

import android.content.Context
import app.request.util.APIUtil
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.notification.NotificationAPI

object NotificationNewsRequest {

    @JvmStatic
    fun getNotificationNews(context: Context, requestListener: ResponseCallback<String>, language: String, product: String, messageTypeID: String) {
        val call = RetrofitProvider.getGateway2Retrofit(context)
            .create(NotificationAPI::class.java)
            .getNotificationNews(language, product, messageTypeID)
        APIUtil.defaultEnqueue(call, requestListener)
    }

}
