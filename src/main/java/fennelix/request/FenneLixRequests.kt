/*
 * Offers two static calls that each create the API service from a separate Retrofit instance
 * obtained from `RetrofitProvider`. Each passes the resulting call to `APIUtil.defaultEnqueue`
 * together with the caller's string callback.
 */
package fennelix.request

import android.content.Context
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.bs_data.FenneLixApiService

object FenneLixRequests {
    /**
     * `JvmStatic` lets Java callers invoke these methods on `FenneLixRequests` directly, without
     * going through `INSTANCE`.
     */
    @JvmStatic
    fun requestBSCCOGList(context: Context, requestListener: ResultCallback<String>) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getBSCCOGAPIRetrofit(context).create(FenneLixApiService::class.java).requestBSCCOGList(),
            requestListener
        )
    }

    @JvmStatic
    fun requestBSPreIPOList(context: Context, requestListener: ResultCallback<String>) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getBsPreIpoAPIRetrofit(context).create(FenneLixApiService::class.java).requestBSPreIPOList(),
            requestListener
        )
    }
}
