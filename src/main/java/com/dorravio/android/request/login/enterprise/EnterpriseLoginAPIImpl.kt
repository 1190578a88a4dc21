package com.dorravio.android.request.login.enterprise

import android.content.Context
import androidx.annotation.Keep
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import app.request.BsSessionTokenUtil
import com.dorravio.android.request.login.enterprise.model.BsCheckLevel1TokenRequest
import com.dorravio.android.request.login.enterprise.model.BsSideBarObject
import com.dorravio.android.request.login.enterprise.model.BsSideBarRequestObject
import com.dorravio.android.request.login.enterprise.model.BsValidateTokenResponse
import com.dorravio.android.request.login.enterprise.model.EnterpriseLoginTokenResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import crypto.DesEncryptor

@Keep
@OptIn(ExperimentalStdlibApi::class)
object EnterpriseLoginAPIImpl {
    const val LEVEL_ONE_LOGIN_PREFIX = "bsfree"

    private const val BS_API_VALUE_APP = "et"

    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * API Section - Enterprise Level 1 User Login
     *
     * @param context Context
     * @param requestListener Request Listener
     * @param uid User id, encrypted before sending
     *
     * */
    @JvmStatic
    fun postEnterpriseLevel1Login(
        context: Context,
        requestListener: ResultCallback<EnterpriseLoginTokenResponse>,
        uid: String
    ) {
        runCatching {
            DesEncryptor.encrypt(uid)
        }.onSuccess {
            val targetRequest = RetrofitProvider
                .getIQ6Retrofit(context)
                .create(EnterpriseLoginAPI::class.java).postEnterpriseLevel1Login(
                    data = it.orEmpty()
                )

            APIUtil
                .defaultEnqueue(targetRequest, requestListener)
        }.onFailure {
            requestListener.onFailure(it)
        }
    }

    /**
     * API Section - Check Level 1 Token
     *
     * @param context Context
     * @param requestListener Request Listener
     * @param lang Application Language
     * @param deviceInfo Device info
     * @param tempUserId Temporary user id
     * @param uuid Temporary UUID
     *
     * */
    @JvmStatic
    fun requestCheckLevel1Token(
        context: Context,
        requestListener: ResultCallback<BsValidateTokenResponse>,
        lang: String,
        deviceInfo: String?,
        tempUserId: String?,
        uuid: String?
    ) {
        val api = APIUtil
        val retrofit = RetrofitProvider.getBSTalrotiaApiRetrofit(context, true)
        val retrofitAPI = retrofit.create(EnterpriseLoginAPI::class.java)

        val requestJson = runCatching {
            BsCheckLevel1TokenRequest(
                app = BS_API_VALUE_APP,
                token = BsSessionTokenUtil.getBeforeLoginSessionToken(),
                lang = lang,
                device = deviceInfo.orEmpty(),
                tempUserId = tempUserId.orEmpty(),
                tempUuid = uuid.orEmpty()
            )
        }.mapCatching {
            moshi.adapter<BsCheckLevel1TokenRequest>().toJson(it)
        }.getOrNull().orEmpty()

        val targetRequest = retrofitAPI.requestCheckLevel1Token(
            body = requestJson
        )

        api.snackBarEnqueue(targetRequest, requestListener)
    }

    /**
     * API Section - Side Bar Setting
     *
     * @param context Context
     * @param requestListener Request Listener
     * @param lang Application Language
     * @param deviceInfo Device info
     * @param isBind Sent as "Y" when true, otherwise "N"
     * @param tempUserId Temporary user id, sent only when not bound
     * @param isAppStart Passed on when building the Retrofit instance
     *
     * */
    @JvmStatic
    fun requestSideBarSetting(
        context: Context,
        requestListener: ResultCallback<BsSideBarObject>,
        lang: String,
        deviceInfo: String?,
        isBind: Boolean?,
        tempUserId: String?,
        isAppStart: Boolean
    ) {
        val api = APIUtil
        val retrofit = RetrofitProvider.getBSTalrotiaApiRetrofit(context, isAppStart)
        val retrofitAPI = retrofit.create(EnterpriseLoginAPI::class.java)

        val requestJson = runCatching {
            BsSideBarRequestObject(
                app = BS_API_VALUE_APP,
                token = BsSessionTokenUtil.getBeforeLoginSessionToken(),
                lang = lang,
                device = deviceInfo.orEmpty(),
                isBind = if (isBind == true) "Y" else "N",
                tempUserId = if (isBind == true || tempUserId == null)
                    "" else tempUserId
            )
        }.mapCatching {
            moshi.adapter<BsSideBarRequestObject>().toJson(it)
        }.getOrNull().orEmpty()

        val targetRequest = retrofitAPI.requestSideBarSetting(body = requestJson)

        api.snackBarEnqueue(targetRequest, requestListener)
    }
}
