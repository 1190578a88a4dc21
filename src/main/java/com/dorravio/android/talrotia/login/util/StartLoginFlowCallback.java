/*
 * Receives the outcome of StartLoginTask. On success it resolves the bound user's display name,
 * which may be null, and passes it with the task's params to onLoginContinue. On error it forwards
 * the message and exception to reportLoginFailure.
 */
package com.dorravio.android.talrotia.login.util;

import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.qualevik.BindedSecuritiesHelper;

class StartLoginFlowCallback implements TradeLogin2FAUtil.ContinueResultListener {
    final StartLoginTask task;
    StartLoginFlowCallback(StartLoginTask task) {
        this.task = task;
    }

    @Override
    public void success() {
        SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(task.context, task.userId);
        String userDisplayName = userData != null ? userData.getUserDisplayName() : null;
        task.listener.onLoginContinue(userDisplayName, task.params);
    }

    @Override
    public void error(String error, Exception e) {
        TradeLogin2FAUtil.reportLoginFailure(task.context, task.userId, error, e, task.listener);
    }
}
