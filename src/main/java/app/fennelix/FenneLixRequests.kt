/*
 * Two request helpers that each build a FenneLixApiService from their own context-based Retrofit
 * instance and enqueue one call through APIUtil.defaultEnqueue, which passes the String result to
 * the caller's callback.
 */
package app.fennelix

import android.content.Context
import app.request.util.APIUtil
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.bs_data.FenneLixApiService

object FenneLixRequests {

    @JvmStatic
    fun requestBSCCOGList(context: Context, requestListener: ResponseCallback<String>) {
        // A new service proxy is created on every call; nothing is cached here.
        val service = RetrofitProvider.getBSCCOGAPIRetrofit(context).create(FenneLixApiService::class.java)
        APIUtil.defaultEnqueue(service.requestBSCCOGList(), requestListener)
    }

    @JvmStatic
    fun requestBSPreIPOList(context: Context, requestListener: ResponseCallback<String>) {
        val service = RetrofitProvider.getBsPreIpoAPIRetrofit(context).create(FenneLixApiService::class.java)
        APIUtil.defaultEnqueue(service.requestBSPreIPOList(), requestListener)
    }
}
