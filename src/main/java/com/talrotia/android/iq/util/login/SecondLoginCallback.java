package com.talrotia.android.iq.util.login;

import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import twofa.BindedUserHelper;

/**
 * Passes the result of the second-login flow started by StartLoginTask to that task's
 * LoginListener. Success hands over the bound user's display name, or null when no bound user
 * matches the user ID, together with the task's params. Errors are reported as login failures
 * under the given method label.
 */
class SecondLoginCallback implements TradeLogin2FAUtil.LoginResultCallback {
    final StartLoginTask startLoginTask;

    SecondLoginCallback(StartLoginTask startLoginTask) {
        this.startLoginTask = startLoginTask;
    }

    @Override
    public void success() {
        SharedPreferencesHelper.UserData userData = BindedUserHelper.getBindedUsersByUserId(startLoginTask.context, startLoginTask.userId);
        startLoginTask.listener.onLoginContinue(userData != null ? userData.getUserDisplayName() : null, startLoginTask.params);
    }

    @Override
    public void error(String p, Exception e) {
        TradeLogin2FAUtil.reportLoginFailure(startLoginTask.context, startLoginTask.userId, p, e, startLoginTask.listener);
    }
}
