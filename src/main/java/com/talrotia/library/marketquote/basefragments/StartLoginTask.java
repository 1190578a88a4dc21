/*
 * First network step of the FIDO login: it sends the start-login request for one service user and
 * routes the reply. A reply whose server key is secondLoginFlow, in any case, goes to the second
 * login flow in TradeLogin2FAUtil with the stored user data. Otherwise the reply must carry an
 * auth request href and exactly the requested service user id before the FIDO authentication
 * starts on the activity. Any other reply dismisses the progress dialog and reports a startLogin
 * error.
 */
package com.talrotia.library.marketquote.basefragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.TradeLogin2FAUtil;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import ui.dialog.BaseMessageDialog;

import java.io.IOException;

import kotlin.Unit;

import logging.Logger2;

import app.serverconfig.ServerConfig;

public class StartLoginTask extends AsyncTask<Void, Void, StartLoginDataReceive> {

    public final FidoLoginActivity activity;
    public final StartLoginDataSend send;
    public final String userId;

    /**
     * Set in doInBackground when the request throws; onPostExecute then receives null.
     */
    public Exception error;

    public StartLoginTask(FidoLoginActivity activity, StartLoginDataSend send, String userId) {
        this.activity = activity;
        this.send = send;
        this.userId = userId;
    }

    @Override
    public StartLoginDataReceive doInBackground(Void... params) {
        try {
            return AuthServiceClient.startLogin(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            error = e;
            activity.dismissProgressDialog();
        }
        return null;
    }

    @Override
    public void onPostExecute(StartLoginDataReceive receive) {
        // The second-flow check comes first, so such a reply is never checked for an href or for
        // user ids.
        if (receive != null
                && receive.getSrvKey() != null
                && receive.getSrvKey().equalsIgnoreCase("secondLoginFlow")) {
            // Looks up the stored data for the requested id. A missing entry or an empty user id
            // shows a plain No UserId dialog and sends no report.
            SharedPreferencesHelper.UserData userData = SharedPreferencesHelper.getServiceUserDataByUserId(activity, userId);
            if (userData == null || TextUtils.isEmpty(userData.getUserId())) {
                activity.dismissProgressDialog();
                BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
                    dialog.setTitle(R.string.login_error_title).setMessage("No UserId")
                            .setButton(R.string.com_talrotia_confirm, null);
                    return Unit.INSTANCE;
                });
            } else {
                Logger2.i("go to second login flow , userData = %s", userData.toString());
                TradeLogin2FAUtil.telleTroContinueSecondLogin(userData, new TradeLogin2FAUtil.ContinueResultListener() {
                    @Override
                    public void error(String errorFun, Exception exception) {
                        activity.dismissProgressDialog();
                        FidoLoginActivity.reportLoginError(activity, userId, errorFun, exception);
                    }

                    @Override
                    public void success() {
                        activity.dismissProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.login_error_title);
                        builder.setMessage(activity.getString(R.string.fa_web_login_success));
                        builder.setPositiveButton(com.qualevik.fidosdklib.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.setResult(Activity.RESULT_OK);
                            }
                        });
                        builder.create().show();
                    }
                });
            }

        } else if (error != null || receive == null || CommonUtil.isBlank(receive.getAuthReqHrefSil()) ||
                (receive.getSrvUserIds() == null || receive.getSrvUserIds().length == 0)) {
            activity.dismissProgressDialog();
            FidoLoginActivity.reportLoginError(activity, userId, "AuthServiceClient.startLogin()", error);
        } else {
            //这边是为空 或者 与输入的uuid不一致时报错
            if (receive.getSrvUserIds().length != 1 || !userId.equals(receive.getSrvUserIds()[0])) {
                activity.dismissProgressDialog();
                // All stored service users are removed, not just the requested one.
                SharedPreferencesHelper.removeAllServiceUserData(activity);
                FidoLoginActivity.reportLoginError(activity, userId, "AuthServiceClient.startLogin()", null);
                return;
            }
            // The id passed on is the one the server returned, which the check above has made
            // equal to userId.
            FidoLoginActivity.startFidoLogin(activity, receive.getSrvUserIds()[0], receive);
        }
    }
}
