/*
 * Handles the VersionAdapt reply for one login attempt, using the credentials and flags captured
 * when the request was made. A missing, empty or "posterror" body ends the attempt with an error
 * and re-enables the form, and so does any return code other than RTN00000. On success it reads
 * loginToken and hands off to LoginSession: loginTradeServer with the second-password question
 * code under 2FA, or requestBSSecondPwdQuestion otherwise. Transport failures go through the
 * shared Volley error listener with the VersionAdapt code.
 */
package com.talrotia.android.iq.util.login

import android.content.Context
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.RequestCallback
import com.talrotia.android.iq.LoginFormHelper.Actions.enableWhenLoginFailed
import com.talrotia.android.iq.util.login.TradeLoginUtilKT.displayErrorMessageByTimeDetection
import com.talrotia.android.iq.util.login.TradeLoginUtilKT.displayErrorMessageWithErrorMapping
import com.talrotia.android.iq.util.login.TradeLoginUtilKT.getOtherErrorListener
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.external.utils.LoginErrorCode
import com.android.volley.VolleyError
import k8.AppLog
import k8.LoginResultFormatter
import q5.TelleTroManager

class VersionAdaptCallback(
    private val startTime: Long,
    private val context: Context,
    private val username: String,
    private val password: String,
    private val isRequestBiometricLogin: Boolean,
    private val isJustFinishBinding: Boolean
) : RequestCallback<String> {

    override fun onResponse(response: String?) {
        AppLog.d(
            "BS_CN_Login",
            "requestBSLoginTradeAPI postVersionAdapt /VersionAdapt ${(System.currentTimeMillis() - startTime)}ms"
        )

        // Early exit on network failure or empty response
        if (response.isNullOrEmpty() || response == "posterror") {
            CommonActivityLauncher.dismissLoadingDialog()
            // No server map exists yet, so a fixed API-version error with the VersionAdapt code is
            // shown.
            displayErrorMessageByTimeDetection(
                context,
                context.getString(R.string.com_talrotia_checkapiversion_E) + LoginErrorCode.VersionAdapt.code
            )
            enableWhenLoginFailed(context, 0)
            return
        }

        // The body is parsed into key/value pairs; the same map feeds the error mapping below.
        val keyValueMap = LoginResultFormatter.formatLoginResult(response)
        val returnCode = keyValueMap["returnCode"]

        // Early exit on non-successful return code
        if (returnCode.isNullOrEmpty() || !returnCode.equals("RTN00000", ignoreCase = true)) {
            // Matching is case-insensitive, so "rtn00000" also counts as success. The map's
            // errorCode and errorMessage entries choose the text shown.
            CommonActivityLauncher.dismissLoadingDialog()
            val errorMessage = context.getString(R.string.com_talrotia_checkapiversion_E)
            displayErrorMessageWithErrorMapping(
                context,
                keyValueMap,
                errorMessage,
                LoginErrorCode.VersionAdapt.code
            )
            enableWhenLoginFailed(context, 0)
            return
        }

        // Success path
        val loginToken = keyValueMap["loginToken"] ?: ""

        // A missing loginToken becomes an empty string rather than stopping the flow. Under 2FA
        // the possibly null question code comes from this reply; without 2FA a different
        // LoginSession entry point gets the token but no question code.
        if (TelleTroManager.is2FA()) {
            val secondPwdQuestionCode = keyValueMap["secondPwdQuestionCode"]
            LoginSession.loginTradeServer(
                context,
                loginToken,
                username,
                password,
                secondPwdQuestionCode,
                isRequestBiometricLogin,
                isJustFinishBinding
            )
        } else {
            LoginSession.requestBSSecondPwdQuestion(
                context,
                username,
                password,
                loginToken,
                isRequestBiometricLogin,
                isJustFinishBinding
            )
        }
    }

    override fun onFailure(t: Throwable) {
        AppLog.e(
            "BS_CN_Login",
            "requestBSLoginTradeAPI postVersionAdapt /VersionAdapt error",
            t
        )
        // Wrapping the Throwable in a VolleyError makes it non-null, so the API-version error text
        // is always chosen over the network-error text.
        getOtherErrorListener(context, LoginErrorCode.VersionAdapt.code).onErrorResponse(VolleyError(t))
    }
}
