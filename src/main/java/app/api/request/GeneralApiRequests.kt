/*
 * Sends account and session requests to the broker backend and reports each result to the caller's
 * ResultCallback. Each method picks a Retrofit instance from RetrofitProvider for its backend and
 * creates a GeneralAPI proxy from it. It builds the arguments, then passes the call and the
 * callback to one of two APIUtil enqueue helpers to run asynchronously. Most methods pack their
 * values with APIUtil.formatParams under a broker-api path. The server-list call sends a scrambled
 * Base64 username, and the chart token call sends two fixed literals.
 */
package app.api.request

import android.content.Context
import android.util.Base64
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.general.GeneralAPI
import com.dorravio.android.request.general.model.BmpChartTokenResponse

object GeneralApiRequests {
    @JvmStatic
    fun postBsMobileServerList(context: Context, requestListener: ResultCallback<String>, username: String) {
        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline, so every \n
        // and \r is removed before scrambling to get one unbroken string; for example "bob"
        // encodes to "Ym9i\n" and becomes "Ym9i".
        val scrambled = APIUtil.scramble(Base64.encodeToString(username.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("\n", "").replace("\r", ""))
        APIUtil.defaultEnqueue(
            RetrofitProvider.getBsMobileServerListRetrofit(context).create(GeneralAPI::class.java).postBsMobileServerList(
                scrambled
            ), requestListener
        )
    }

    @JvmStatic
    fun postCheckClientVersion(context: Context, requestListener: ResultCallback<DefaultResponse>, versionName: String, imei: String) {
        // Uses the static trade Retrofit and defaultEnqueue, unlike the session calls below. The
        // list order fixes the parameter order, and the literal first entry is sent unchanged
        // ahead of versionName and imei.
        APIUtil.defaultEnqueue(
            RetrofitProvider.getStaticTradeRetrofit(context).create(GeneralAPI::class.java).requestCheckClientVersion(
                APIUtil.formatParams(
                    "/broker-api/CheckClientVersion",
                    listOf("ANP", versionName, imei)
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun postRenewSession(context: Context, requestListener: ResultCallback<DefaultResponse>, sessionID: String?, timeout: Int) {
        // The timeout is turned into a String because the parameter list holds strings. sessionID
        // may be null and goes into the list as it is, so formatParams decides how null is
        // handled.
        APIUtil.snackBarEnqueue(
            RetrofitProvider.getTradeRetrofit(context).create(GeneralAPI::class.java).postRenewSession(
                APIUtil.formatParams(
                    "/broker-api/RenewSession",
                    listOf(sessionID, timeout.toString())
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun postSecondPasswordQuestion(context: Context, requestListener: ResultCallback<String>, loginToken: String?, lang: String?) {
        APIUtil.snackBarEnqueue(
            RetrofitProvider.getTradeRetrofit(context).create(GeneralAPI::class.java).postSecondPasswordQuestion(
                APIUtil.formatParams(
                    "/broker-api/SecondPwdQuestion",
                    listOf(loginToken, lang)
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun postSwitchLanguage(context: Context, requestListener: ResultCallback<DefaultResponse>, sessionID: String?, lang: String?) {
        APIUtil.snackBarEnqueue(
            RetrofitProvider.getTradeRetrofit(context).create(GeneralAPI::class.java).postSwitchLanguage(
                APIUtil.formatParams(
                    "/broker-api/SwitchLanguage",
                    listOf(sessionID, lang)
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun postUserLogout(context: Context, requestListener: ResultCallback<DefaultResponse>, sessionID: String?) {
        APIUtil.snackBarEnqueue(
            RetrofitProvider.getTradeRetrofit(context).create(GeneralAPI::class.java).postUserLogout(
                APIUtil.formatParams(
                    "/broker-api/UserLogout",
                    listOf(sessionID)
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun postVersionAdapt(context: Context, requestListener: ResultCallback<String>, username: String?, apiVersion: String?) {
        APIUtil.snackBarEnqueue(
            RetrofitProvider.getTradeRetrofit(context).create(GeneralAPI::class.java).postVersionAdapt(
                APIUtil.formatParams(
                    "/broker-api/VersionAdapt",
                    listOf(username, apiVersion)
                )
            ), requestListener
        )
    }

    @JvmStatic
    fun requestBMPChartToken(context: Context, requestListener: ResultCallback<BmpChartTokenResponse>) {
        // Skips formatParams and sends two fixed credential literals straight as the call's two
        // arguments to the chart Retrofit.
        APIUtil.defaultEnqueue(
            RetrofitProvider.getChartSERetrofit(context).create(GeneralAPI::class.java).requestBMPChartToken(
                "BMPuser",
                "<CHART_TOKEN_PASSWORD>"
            ), requestListener
        )
    }
}
