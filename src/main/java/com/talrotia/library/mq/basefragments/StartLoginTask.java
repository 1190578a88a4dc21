/*
 * Sends the startLogin request to the 2FA server in the background and uses the reply to decide
 * how login continues. A normal reply that names only the requested service user starts FIDO
 * authentication on the activity. A reply whose srvKey is secondLoginFlow hands the stored user
 * data to TradeLogin2FAUtil instead. Other replies close the progress dialog and report a failed
 * login; a reply naming other users also wipes the stored service user data.
 */
package com.talrotia.library.mq.basefragments;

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

import java.io.IOException;

import ui.dialog.BaseMessageDialog;
import logging.AppLogger;
import app.serverconfig.ServerConfig;

import kotlin.Unit;

class StartLoginTask extends AsyncTask<Void, Void, StartLoginDataReceive> {
    final FidoLoginActivity activity;
    private Exception error;
    final StartLoginDataSend send;
    final String userId;

    StartLoginTask(FidoLoginActivity activity,
                   StartLoginDataSend send, String userId) {
        this.activity = activity;
        this.send = send;
        this.userId = userId;
    }

    @Override
    protected StartLoginDataReceive doInBackground(Void... voidArr) {
        try {
            return AuthServiceClient.startLogin(ServerConfig.getServer2FA(), this.send);
        } catch (AuthServiceException | IOException e) {
            this.error = e;
            this.activity.dismissProgressDialog();
            return null;
        }
    }

    @Override
    protected void onPostExecute(StartLoginDataReceive startLoginDataReceive) {
        // srvKey is compared ignoring case, so SecondLoginFlow also selects the second login flow.
        // A null reply or a null key takes the normal path.
        if (startLoginDataReceive == null || startLoginDataReceive.getSrvKey() == null || !startLoginDataReceive.getSrvKey().equalsIgnoreCase("secondLoginFlow")) {
            // The normal path fails when an exception was caught, when authReqHrefSil is blank, or
            // when the reply has no service user ids.
            if (error != null || startLoginDataReceive == null || CommonUtil.isBlank(startLoginDataReceive.getAuthReqHrefSil()) || startLoginDataReceive.getSrvUserIds() == null || (startLoginDataReceive.getSrvUserIds() != null && startLoginDataReceive.getSrvUserIds().length == 0)) {
                activity.dismissProgressDialog();
                FidoLoginActivity.onLoginFailed(activity, userId, "AuthServiceClient.startLogin()", error);
            } else if (startLoginDataReceive.getSrvUserIds().length == 1 && this.userId.equals(startLoginDataReceive.getSrvUserIds()[0])) {
                FidoLoginActivity.launchFidoLogin(this.activity, startLoginDataReceive.getSrvUserIds()[0], startLoginDataReceive);
            } else {
                activity.dismissProgressDialog();
                // On a mismatch, all stored service user data is removed, and the failure is
                // reported with a null exception.
                SharedPreferencesHelper.removeAllServiceUserData(this.activity);
                FidoLoginActivity.onLoginFailed(activity, userId, "AuthServiceClient.startLogin()", null);
            }
        } else {
            // The second flow needs locally stored data with a non-empty user id for this service
            // user. Without it, only a plain No UserId dialog is shown and nothing is reported.
            SharedPreferencesHelper.UserData serviceUserDataByUserId = SharedPreferencesHelper.getServiceUserDataByUserId(this.activity, this.userId);
            if (serviceUserDataByUserId == null || TextUtils.isEmpty(serviceUserDataByUserId.getUserId())) {
                activity.dismissProgressDialog();
                BaseMessageDialog.showSingleButtonMessageDialog(this.activity, dialog -> {
                    dialog.setTitle(R.string.login_error_title).setMessage("No UserId").setButton(R.string.com_talrotia_confirm, null);
                    return Unit.INSTANCE;
                });
            } else {
                AppLogger.i("go to second login flow , userData = %s", serviceUserDataByUserId.toString());
                TradeLogin2FAUtil.telleTroContinueSecondLogin(serviceUserDataByUserId, new TradeLogin2FAUtil.ContinueResultListener() {
                           // Failures are reported under the operation name supplied by
                           // TradeLogin2FAUtil, not under startLogin.
                           @Override
                           public void error(String str, Exception exc) {
                               StartLoginTask.this.activity.dismissProgressDialog();
                               FidoLoginActivity.onLoginFailed(StartLoginTask.this.activity, StartLoginTask.this.userId, str, exc);
                           }

                           @Override
                           public void success() {
                               StartLoginTask.this.activity.dismissProgressDialog();
                               AlertDialog.Builder builder = new AlertDialog.Builder(StartLoginTask.this.activity);
                               builder.setTitle(R.string.login_error_title);
                               builder.setMessage(StartLoginTask.this.activity.getString(R.string.fa_web_login_success));
                               builder.setPositiveButton(com.qualevik.fidosdklib.R.string.ok, new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialogInterface, int i) {
                                              // OK sets RESULT_OK, the same result the main chain
                                              // sets through FinishOnClickListener.
                                              StartLoginTask.this.activity.setResult(-1);
                                          }
                                      }
                               );
                               builder.create().show();
                           }
                       }
                );
            }
        }
    }
}
