/*
 * Adapts the result of TradeLogin2FAUtil.telleTroContinueSecondLogin for a StartLoginTask. Success
 * looks up the bound user's display name and continues the login, and an error is reported as a
 * login failure; both use the task's context, user id, listener and params.
 */
package com.dorravio.android.talrotia.login.util;

import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.qualevik.BindedSecuritiesHelper;

public class SecondLoginCallback implements TradeLogin2FAUtil.ContinueResultListener {
    public final StartLoginTask startLoginTask;
    public SecondLoginCallback(
            StartLoginTask startLoginTask
    ) {
        this.startLoginTask = startLoginTask;
    }

    @Override
    public void success() {
        SharedPreferencesHelper.UserData bindedUserData = BindedSecuritiesHelper.getBindedUsersByUserId(startLoginTask.context, startLoginTask.userId);
        startLoginTask.listener.onLoginContinue(bindedUserData!=null?bindedUserData.getUserDisplayName():null,startLoginTask.params);
    }

    @Override
    public void error(String errorSource, Exception exception) {
        TradeLogin2FAUtil.reportLoginFailure(startLoginTask.context, startLoginTask.userId, errorSource, exception, startLoginTask.listener);
    }
}
