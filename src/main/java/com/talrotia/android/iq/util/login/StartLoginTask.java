/*
 * Sends the start-login request to the 2FA server in the background and picks the next step from
 * the reply. A service key matching SECOND_LOGIN_FLOW leads to the second-login flow. Exactly one
 * returned service user ID leads to FIDO authentication. Anything else is reported as a failure.
 * doTokenLoginSuccess builds this task, and SecondLoginCallback reads its fields.
 */
package com.talrotia.android.iq.util.login;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.Map;

import logging.LogHelper;

import config.ServerConfig;

class StartLoginTask extends AsyncTask<Void, Void, StartLoginDataReceive> {
    final StartLoginDataSend loginSend;
    final long startTime;
    final Context context;
    final String userId;
    final TradeLogin2FAUtil.LoginListener listener;
    final Map params;
    private Exception error;

    StartLoginTask(StartLoginDataSend loginSend, long startTime, Context context, String userId, TradeLogin2FAUtil.LoginListener listener, Map params) {
        this.loginSend = loginSend;
        this.startTime = startTime;
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected StartLoginDataReceive doInBackground(Void... voids) {
        try {
            return AuthServiceClient.startLogin(ServerConfig.getServer2FA(), loginSend);
        } catch (AuthServiceException | IOException e1) {
            error = e1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(StartLoginDataReceive dataReceive) {
        LogHelper.d("BS_CN_Login", (System.currentTimeMillis() - startTime) + " ms, " + " 2FA startLogin");
        // This branch is tested first, so such a reply is accepted even without an authentication
        // link or user IDs; the comparison ignores case.
        if (dataReceive != null && dataReceive.getSrvKey() != null
                && dataReceive.getSrvKey().equalsIgnoreCase(TradeLogin2FAUtil.SECOND_LOGIN_FLOW)) {
            // The stored service user data supplies the user for the second login; when it has no
            // user ID, the listener gets a plain message and no error report is sent.
            SharedPreferencesHelper.UserData userData = SharedPreferencesHelper.getServiceUserDataByUserId(context, userId);
            if (userData != null && !TextUtils.isEmpty(userData.getUserId())) {
                LogHelper.i("BS_CN_Login", "go to second login flow , userData = " + userData.toString());
                TradeLogin2FAUtil.telleTroContinueSecondLogin(userData, new SecondLoginCallback(this));
            } else {
                listener.onLoginFailed("No UserId");
            }
        } else if (error != null || dataReceive == null || CommonUtil.isBlank(dataReceive.getAuthReqHrefSil())
                || (dataReceive.getSrvUserIds() != null && dataReceive.getSrvUserIds().length == 0)
                || dataReceive.getSrvUserIds() == null) {
            // This covers a caught exception, no reply, a blank link, and a null or empty ID
            // array, so the branches below see at least one ID.
            TradeLogin2FAUtil.reportLoginFailure(context, userId, "AuthServiceClient.startLogin()", error, listener);
        } else if (dataReceive.getSrvUserIds().length == 1) {
            // The returned ID, not userId, becomes the user name for the FIDO steps.
            TradeLogin2FAUtil.authenticateLogin(context, dataReceive.getSrvUserIds()[0], dataReceive, params, listener);
        } else {
            // Two or more IDs clear all stored service user data, and the failure is reported
            // without an exception.
            SharedPreferencesHelper.removeAllServiceUserData(context);
            TradeLogin2FAUtil.reportLoginFailure(context, userId, "AuthServiceClient.startLogin()", null, listener);
        }
    }
}
