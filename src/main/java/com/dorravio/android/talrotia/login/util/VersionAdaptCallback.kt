/*
 * Handles the reply to the version-adapt request in the login chain. It logs the time taken since
 * startTime, and treats an empty body or "posterror" in any case as a failure. Otherwise it parses
 * the reply into a map: return code RTN00000 sends loginToken on to gateway login when
 * ServerConfig.is2FA is set, or to the second-password question request when it is not. Other
 * return codes close the loading dialog, show a mapped error with the VersionAdapt code and
 * re-enable login. Transport failures go to the shared error listener.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.LoginErrorCode
import com.android.volley.VolleyError
import logging.Logger2
import login2.LoginOrLogoutInterface
import app.network.ResultCallback
import app.core.JsonParser2
import app.serverconfig.ServerConfig

class VersionAdaptCallback (
    private val startTime: Long,
    private val context: Context,
    private val userId: String,
    private val password: String,
    private val request: LoginRequest,
    private val flag: Boolean
) : ResultCallback<String> {

    override fun onResponse(resp: String?) {
        Logger2.appLogger.i("requestBSLoginTradeAPI postVersionAdapt /VersionAdapt ${System.currentTimeMillis() - startTime}ms")
        if (resp.isNullOrEmpty() || "posterror".equals(resp, true)) {
            StockViewHelper.dismissLoadingDialog()
            TradeLoginUtilKT.displayErrorMessage(context.getString(R.string.com_talrotia_checkapiversion_E) + LoginErrorCode.VersionAdapt.code)
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
            return
        }

        val root = JsonParser2.formatLoginResult(resp)

        // A missing returnCode becomes an empty string and so takes the error branch.
        val rtnCode = root["returnCode"].orEmpty()

        if ("RTN00000".equals(rtnCode, true)) {
            // A missing token becomes an empty string and is still passed on.
            val token = root["loginToken"].orEmpty()
             if (ServerConfig.is2FA) {
                // This stays nullable, unlike the token.
                val secondPwdQuestionCode = root["secondPwdQuestionCode"]
                TradeLoginUtilKT.Login.startTalroTiaGatewayLogin(context, userId, password, token, secondPwdQuestionCode, request, flag)
            } else {
                 LoginUtil.requestBSSecondPwdQuestion(context, userId, password, token, request, flag)
             }

        } else {
            StockViewHelper.dismissLoadingDialog()
            val strDefMsg = context.getString(R.string.com_talrotia_checkapiversion_E)
            TradeLoginUtilKT.displayErrorMessageWithErrorMapping(context, root, strDefMsg, LoginErrorCode.VersionAdapt.code)
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
        }
    }

    override fun onFailure(error: Throwable) {
        Logger2.appLogger.w(error, "requestBSLoginTradeAPI postVersionAdapt /VersionAdapt error")
        // The Throwable is wrapped in a VolleyError so that the Volley-style error listener can be
        // reused.
        TradeLoginUtilKT.getOtherErrorListener(context, LoginErrorCode.VersionAdapt.code).onErrorResponse(VolleyError(error))
    }
}
