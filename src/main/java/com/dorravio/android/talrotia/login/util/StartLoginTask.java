/*
 * First server call of the token login: it sends the start-login request with the chosen service
 * user ids on a worker thread and picks the next stage on the UI thread. A reply whose service key
 * is the second-login marker hands over to TradeLogin2FAUtil.telleTroContinueSecondLogin with a
 * SecondLoginCallback. Otherwise, a reply listing exactly one service user id moves on to FIDO
 * authentication for that id, and every other outcome ends in a failure. The context, user id,
 * listener and params are kept in fields so that later stages can read them.
 */
package com.dorravio.android.talrotia.login.util;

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

import logging.Logger2;
import app.serverconfig.ServerConfig;

public class StartLoginTask extends AsyncTask<Void, Void, StartLoginDataReceive> {
    public final StartLoginDataSend send;
    public final long startTime;
    public final Context context;
    public final TradeLogin2FAUtil.LoginListener listener;
    public final String userId;
    public final Map params;

    /**
     * Written by doInBackground when the call throws, and read in onPostExecute.
     */
    public Exception exception;

    public StartLoginTask(StartLoginDataSend send,
                          long startTime,
                          Context context,
                          String userId,
                          TradeLogin2FAUtil.LoginListener listener,
                          Map params) {
        this.send = send;
        this.startTime = startTime;
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public StartLoginDataReceive doInBackground(Void... voids) {
        StartLoginDataReceive dataReceive = null;
        try {
            dataReceive = AuthServiceClient.startLogin(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            exception = e;
        }
        return dataReceive;
    }

    @Override
    public void onPostExecute(StartLoginDataReceive dataReceive) {

        Logger2.i("[%s ms] 2FA startLogin", (System.currentTimeMillis() - startTime));


        // This check runs before the error check, so any reply with this key, compared without
        // regard to case, takes the second-login path.
        if (dataReceive!= null && dataReceive.getSrvKey()!= null && dataReceive.getSrvKey().equalsIgnoreCase(TradeLogin2FAUtil.SECOND_LOGIN_FLOW)){
            SharedPreferencesHelper.UserData userDataByUserId = SharedPreferencesHelper.getServiceUserDataByUserId(context, userId);
            if(userDataByUserId != null && !TextUtils.isEmpty(userDataByUserId.getUserId())){
                Logger2.i("go to second login flow , userData = %s",userDataByUserId.toString());

                TradeLogin2FAUtil.telleTroContinueSecondLogin(userDataByUserId, new SecondLoginCallback(this));
                return;
            }

            // The key matched, but no stored service user data with a user id exists for this
            // user, so the listener is told directly rather than through reportLoginFailure.
            listener.onLoginFailed("No UserId");
            return;
        }

        if (exception != null ||
                dataReceive == null ||
                CommonUtil.isBlank(dataReceive.getAuthReqHrefSil()) ||
                dataReceive.getSrvUserIds() == null ||
                dataReceive.getSrvUserIds() != null && dataReceive.getSrvUserIds().length == 0) {
            TradeLogin2FAUtil.reportLoginFailure(context, userId, "AuthServiceClient.startLogin()", exception,listener);
            return;
        }else if (dataReceive.getSrvUserIds().length == 1) {
            TradeLogin2FAUtil.startFidoAuthentication(context, dataReceive.getSrvUserIds()[0], dataReceive, params, listener);
        }else {
            SharedPreferencesHelper.removeAllServiceUserData(context);
            TradeLogin2FAUtil.reportLoginFailure(context, userId, "AuthServiceClient.startLogin()", null, listener);
        }
    }
}
