/*
 * Builds the app's calls to remote services through GeneralAPI. Each method takes a Retrofit from
 * RetrofitProvider for the given Context, creates a GeneralAPI proxy and hands the resulting call,
 * with the caller's ResponseCallback, to APIUtil.defaultEnqueue or APIUtil.snackBarEnqueue. Most
 * methods pair a service path with an ordered list of string parameters that APIUtil.formatParams
 * combines into the single argument of the GeneralAPI method. The server-list call instead sends
 * the username as Base64 text after APIUtil.scramble. No state is kept between calls.
 */
package app.request.api

import android.content.Context
import android.util.Base64
import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.general.GeneralAPI
import com.dorravio.android.request.general.model.BmpChartTokenResponse
import app.request.util.APIUtil

object ApiRequests {

    @JvmStatic
    fun requestBMPChartToken(context: Context, requestListener: ResponseCallback<BmpChartTokenResponse>) {
        // Uses the chart-service Retrofit and defaultEnqueue; the two string arguments are passed
        // exactly as written.
        APIUtil.defaultEnqueue(RetrofitProvider.getChartSERetrofit(context).create(GeneralAPI::class.java)
                .requestBMPChartToken("CHART_TOKEN_USER", "CHART_TOKEN_PASSWORD"), requestListener)
    }

    @JvmStatic
    fun postBsMobileServerList(
        context: Context,
        requestListener: ResponseCallback<String>,
        username:String
    ){
        // Base64.DEFAULT adds line terminators, including a trailing newline, so the next line
        // strips every \n and \r before the text goes to APIUtil.scramble.
        val baseString = Base64.encodeToString(username.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val paramAfterScamble = APIUtil.scramble(baseString.replace("\n", "").replace("\r", ""))
        APIUtil.defaultEnqueue(RetrofitProvider.getBsMobileServerListRetrofit(context).create(GeneralAPI::class.java)
            .postBsMobileServerList(paramAfterScamble),
            requestListener)
    }

    @JvmStatic
    fun postRenewSession(context: Context, requestListener: ResponseCallback<DefaultResponse>, sessionId: String?, num: Int) {
        val serviceName = "/dorravio-api/RenewSession"
        // formatParams receives parameters in insertion order: the session id first, then num as
        // decimal text. A null sessionId is still added as a null entry, so the list always has
        // two items.
        val params = ArrayList<String?>()
        params += sessionId
        params += num.toString()
        APIUtil.snackBarEnqueue(RetrofitProvider.getTradeRetrofit(context)
                .create(GeneralAPI::class.java)
                .postRenewSession(APIUtil.formatParams(serviceName, params)),
                requestListener)
    }

    @JvmStatic
    fun postSwitchLanguage(context: Context, requestListener: ResponseCallback<DefaultResponse>, user_id: String?, lang: String?) {
        // Same pattern as RenewSession: the trade Retrofit, snackBarEnqueue, and user id before
        // language in the parameter list.
        val serviceName = "/dorravio-api/SwitchLanguage"
        val params = ArrayList<String?>()
        params += user_id
        params += lang
        APIUtil.snackBarEnqueue(RetrofitProvider.getTradeRetrofit(context)
                .create(GeneralAPI::class.java)
                .postSwitchLanguage(APIUtil.formatParams(serviceName, params)),
                requestListener)
    }

    @JvmStatic
    fun postUserLogout(context: Context, requestListener: ResponseCallback<DefaultResponse>, userID: String?) {
        // A single-entry list; a null userID is kept as a null entry rather than dropped.
        val serviceName = "/dorravio-api/UserLogout"
        val params = ArrayList<String?>()
        params += userID
        APIUtil.snackBarEnqueue(RetrofitProvider.getTradeRetrofit(context)
                .create(GeneralAPI::class.java)
                .postUserLogout(APIUtil.formatParams(serviceName, params)),
                requestListener)
    }

    @JvmStatic
    fun postVersionAdapt(context: Context, requestListener: ResponseCallback<String>, device_Id: String?, MD5_HASHING: String?) {
        // Device id precedes the hash value, and the callback receives the raw String response
        // rather than DefaultResponse.
        val serviceName = "/dorravio-api/VersionAdapt"
        val params = ArrayList<String?>()
        params += device_Id
        params += MD5_HASHING
        APIUtil.snackBarEnqueue(RetrofitProvider.getTradeRetrofit(context)
                .create(GeneralAPI::class.java)
                .postVersionAdapt(APIUtil.formatParams(serviceName, params)),
                requestListener)
    }

    @JvmStatic
    fun postCheckClientVersion(
        context: Context,
        requestListener: ResponseCallback<DefaultResponse>,
        versionName: String,
        imei: String
    ){
        // Unlike the other trade calls, this one uses getStaticTradeRetrofit and defaultEnqueue
        // instead of snackBarEnqueue.
        val serviceName = "/dorravio-api/CheckClientVersion"
        val params = ArrayList<String?>()
        // The fixed "ANP" entry comes before the version name and imei, so formatParams receives
        // three parameters in that order.
        params += listOf("ANP",versionName,imei)
        APIUtil.defaultEnqueue(RetrofitProvider.getStaticTradeRetrofit(context)
            .create(GeneralAPI::class.java)
            .requestCheckClientVersion(APIUtil.formatParams(serviceName, params)),
            requestListener)
    }

    @JvmStatic
    fun postSecondPasswordQuestion(
        context: Context,
        requestListener: ResponseCallback<String>,
        userId: String?,
        secondLoginPassword: String?
    ){
        val serviceName = "/dorravio-api/SecondPwdQuestion"
        val params = ArrayList<String?>()
        // listOf keeps nulls, so the list always holds two entries even when either value is null.
        params += listOf(userId,secondLoginPassword)
        APIUtil.snackBarEnqueue(RetrofitProvider.getTradeRetrofit(context)
            .create(GeneralAPI::class.java)
            .postSecondPasswordQuestion(APIUtil.formatParams(serviceName, params)),
            requestListener)
    }

}
