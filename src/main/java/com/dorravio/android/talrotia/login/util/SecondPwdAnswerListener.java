/*
 * Receives the user's second-password answer, stores it through LoginResultHandler, and starts the
 * gateway login with the question code from the earlier result map and the login inputs held by
 * the question callback.
 */
package com.dorravio.android.talrotia.login.util;

import java.util.HashMap;

import app.login2.SecondPasswordDialog;

class SecondPwdAnswerListener implements SecondPasswordDialog.PasswordCallback {

    final SecondPwdQuestionCallback questionCallback;

    final HashMap returnResult;

    SecondPwdAnswerListener(SecondPwdQuestionCallback callback, HashMap hashMap) {
        questionCallback = callback;
        returnResult = hashMap;
    }

    @Override
    public void onRequest(String s) {
        // A null answer is stored as an empty string.
        if (s == null) {
            s = "";
        }
        LoginResultHandler.updateSecondPw(s);
        String s1 = (String) returnResult.get("secondPwdQuestionCode");
        TradeLoginUtilKT.Login.startTalroTiaGatewayLogin(questionCallback.context, questionCallback.loginId, questionCallback.password, questionCallback.accountCode, s1, questionCallback.request, questionCallback.allowPrompt);
    }
}
