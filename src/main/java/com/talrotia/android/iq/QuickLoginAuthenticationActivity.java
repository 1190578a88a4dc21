/*
 * Runs a quick-login confirmation for one service user id taken from the launching intent and
 * reports the outcome through the activity result. The steps are chained through callbacks.
 * onCreate initialises FIDO and asks the user to confirm, and a yes initialises FIDO again with
 * this activity as callback. operationDone validates the stored service users, requestTelleTro
 * gates startQuickLogin, and a valid start response leads to FIDO authentication handled by the
 * ContinueLogin classes. Failures funnel into handleAuthError or showErrorDialog, which end the
 * activity with an error result.
 */
package com.talrotia.android.iq;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseActivity;
import com.telletro.biometric.r2fas.uap.ActivityConstant;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartQuickLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartQuickLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import functions.UnitResult;

import biometric.BindingStore;
import biometric.DaonErrorReporter;

import logging.AppLog;

import twofactor.TwoFactorHelper;

public class QuickLoginAuthenticationActivity  extends BaseActivity implements ActivityConstant, FidoOperationCallback<Void> {

    /**
     * Held in a field so later steps, including the ContinueLogin classes, can dismiss the
     * spinner; it is nulled once dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * These are the service user ids sent in the start request; operationDone replaces the set
     * with one holding only the intent's id.
     */
    private Set<String> srvUserIds = new HashSet();
    /**
     * This stays empty until operationDone reads it from the intent; the start response is
     * compared against it.
     */
    private String srvUserId = "";

    /**
     * Runs the secondary verification for the id and forwards its result to onTelleTroResult; the
     * lambda returns UnitResult.INSTANCE to fit the helper's function type.
     */
    private void requestTelleTro(String srvUserId) {
        TwoFactorHelper.requestBSTelleTro(QuickLoginAuthenticationActivity.this, srvUserId,
                (Boolean isSuccess) -> {
                    onTelleTroResult(isSuccess);
                    return UnitResult.INSTANCE;
                }, null);
    }

    private UnitResult onTelleTroResult(Boolean isSuccess) {
        // Only a successful verification reaches the server; otherwise an error dialog with no
        // exception ends the activity with result 10010.
        if (isSuccess) {
            startQuickLogin();
        } else {
            showErrorDialog("", null);
        }
        return UnitResult.INSTANCE;
    }
    @SuppressLint("StaticFieldLeak")
    private void startQuickLogin() {

        StartQuickLoginDataSend startReq = new StartQuickLoginDataSend();
        startReq.setJwt(null);

        // Given how operationDone fills the set, this array holds exactly one id.
        startReq.setSrvUserIds(this.srvUserIds.toArray(new String[this.srvUserIds.size()]));
        new AsyncTask<Void, Void, StartQuickLoginDataReceive>() {
            private Exception error;
            @Override
            protected StartQuickLoginDataReceive doInBackground(Void... params) {
                try {
                    return AuthServiceClient.startQuickLogin(TwoFactorHelper.getServer2FA(), startReq);
                } catch (AuthServiceException | IOException e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(StartQuickLoginDataReceive result) {
                // Checks run in order: a thrown failure or null response, then a blank auth
                // request href or a missing id array, then an empty id array; each goes to
                // handleAuthError.
                if (error != null || (result == null)) {
                    handleAuthError(QuickLoginAuthenticationActivity.this, srvUserId,"AuthServiceClient.startQuickLogin()", error);
                }
                else if(CommonUtil.isBlank(result.getAuthReqHref()) || result.getSrvUserIds() == null){
                    handleAuthError(QuickLoginAuthenticationActivity.this, srvUserId,"AuthServiceClient.startQuickLogin()", null);
                } else if(result.getSrvUserIds()!=null && result.getSrvUserIds().length==0) {
                    handleAuthError(QuickLoginAuthenticationActivity.this, srvUserId,"AuthServiceClient.startQuickLogin()", null);
                }else if(result.getSrvUserIds().length == 1 && result.getSrvUserIds()[0].equals(srvUserId)) {
                    proceedWithFido(QuickLoginAuthenticationActivity.this, result.getSrvUserIds()[0], result);
                } else {
                    // Any other id set clears all locally stored service user data before the
                    // error is reported.
                    SharedPreferencesHelper.removeAllServiceUserData(QuickLoginAuthenticationActivity.this);
                    handleAuthError(QuickLoginAuthenticationActivity.this,srvUserId, "AuthServiceClient.startQuickLogin()", null);
                }
            }
        }.execute();
    }

    /**
     * Uploads the failure through the error reporter, then shows the error dialog. The dialog uses
     * the reporter's popup message if one comes back non-empty, else an empty message, and always
     * passes the original exception through.
     */
    private void uploadDaonError(final String srvUserId, final String operation, final Exception thisError) {
        DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), new DaonErrorReporter.DaonErrorCallback() {
            @Override
            public void onError(Exception e) {
                AppLog.e("QuickLoginAuthenticationActivity","uploadDaonErrorWithWebLoginFail", e);
                showLoginError(QuickLoginAuthenticationActivity.this,"", thisError);
            }

            @Override
            public void onResponse(DaonError daonError, boolean b) {
                if (daonError!=null && !TextUtils.isEmpty(daonError.getPopUpMsg())){
                    showLoginError(QuickLoginAuthenticationActivity.this,daonError.getPopUpMsg(), thisError);
                }else {
                    showLoginError(QuickLoginAuthenticationActivity.this,"", thisError);
                }
            }
        }, srvUserId, operation, thisError);
    }

    /**
     * This is the shared failure path for the start and continue steps; the first parameter is the
     * activity, and error is null when a response was rejected rather than thrown.
     */
    static void handleAuthError(QuickLoginAuthenticationActivity dialog, String srvUserId, String operation, final Exception error) {
        dialog.uploadDaonError(srvUserId, operation, error);
    }

    static void showLoginError(QuickLoginAuthenticationActivity activity,final String msg, final Exception error) {
        activity.showErrorDialog( msg, error);
    }

    private static void proceedWithFido(QuickLoginAuthenticationActivity activity, String srvUserId, StartQuickLoginDataReceive startReceive) {
        activity. startFidoAuthentication(srvUserId, startReceive);
    }

    /**
     * The outcome of FIDO authentication arrives at a ContinueLoginCallback bound to this activity
     * and id.
     */
    private void startFidoAuthentication(String srvUserId, StartQuickLoginDataReceive startReceive){
        FidoOperation.doFidoAuthenticationForQuickLogin(srvUserId, startReceive, new ContinueLoginCallback(this,srvUserId));
    }

    /**
     * Dismisses the spinner and shows the failure. On OK, msg goes in OUT_ERROR_MESSAGE; the
     * result code is 10020 with the exception in OUT_EXCEPTION, or 10010 when there is no
     * exception.
     */
    private void showErrorDialog(final String msg, final Exception error) {
        AppLog.d("auth_log",msg);
        dismissProgressDialog();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.login_error_title);
        // For example, an exception message "timeout" gives the format argument "\n (timeout)";
        // with no usable message the argument is empty.
        if (error!=null && !TextUtils.isEmpty(error.getLocalizedMessage())){
            dialog.setMessage(getString(R.string.fa_web_login_fail, "\n ("+error.getLocalizedMessage()+")"));
        }else{
            dialog.setMessage(getString(R.string.fa_web_login_fail, ""));
        }
        dialog.setPositiveButton(com.qualevik.fidosdklib.R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent result = new Intent();
                result.putExtra("OUT_ERROR_MESSAGE", msg);
                if(error!=null){
                    result.putExtra("OUT_EXCEPTION", error);
                    setResult(10020, result);
                }else{
                    setResult(10010, result);
                }


                // When no activity is tracked as current, killApplication restarts the app and
                // exits the process, so finish is not reached.
                if (AuxiliaryUtil.getCurActivity() == null) {
                    killApplication(getPackageName());
                }
                finish();
            }

        });
        if (!isFinishing()) {
            dialog.create().show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Calls both cancel and dismiss; an exception from either is printed and swallowed, and in
        // that case the field is not nulled.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the intent action so the quick-login action check no longer matches. It then launches
     * Welcome, kills background processes for the package and ends this process, so nothing after
     * this call runs.
     */
    public void killApplication(String thisPackageName) {
        if (getIntent() != null)
            getIntent().setAction("");
        ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Intent i = new Intent(this, Welcome.class);
        i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        startActivity(i);

        activityMgr.killBackgroundProcesses(thisPackageName);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstraintLayout layout = new ConstraintLayout(this);
        setContentView(layout);

        // This first initialisation only gathers confirmation; the real flow starts from the
        // second init in the yes handler.
        FidoOperation.init(this, new FidoOperationCallback<Void>() {
            @Override
            public void operationException(FidoOperationException e) {
                showErrorDialog(e.getLocalizedMessage(), e);

            }

            @Override
            public void operationDone(Void aVoid) {
                String tempMessage = "";
                // With the quick-login action, the message names the bound user's display name, or
                // an empty name if there is no binding; a lookup exception falls back to a generic
                // confirmation text. Any other action leaves the message empty.
                if ("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH".equals(getIntent().getAction())) {
                    String tempServiceUserId = getIntent().getStringExtra("srvUserId");
                    try {
                        SharedPreferencesHelper.UserData userData = BindingStore.getBindedUsersByUserId(QuickLoginAuthenticationActivity.this,tempServiceUserId);
                        tempMessage = getString(R.string.fa_inapp_web, userData!=null?userData.getUserDisplayName():"");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.e("error",e.toString());
                        tempMessage = getString(R.string.msg_text_confirm_quick_login);
                    }
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(QuickLoginAuthenticationActivity.this)
                        .setTitle(R.string.login_error_title)
                        .setMessage(tempMessage)
                        .setCancelable(false)
                        .setPositiveButton(getString(com.qualevik.fidosdklib.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FidoOperation.init(QuickLoginAuthenticationActivity.this, QuickLoginAuthenticationActivity.this);
                            }
                        })
                        .setNegativeButton(getString(com.qualevik.fidosdklib.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                if (AuxiliaryUtil.getCurActivity() == null) {
                                    killApplication(getPackageName());
                                }
                                finish();
                            }
                        });
                dialog.create().show();

            }
        });

    }

    @Override
    public void operationException(FidoOperationException e) {
        showErrorDialog(e.getLocalizedMessage(), e);
    }

    @Override
    public void operationDone(Void aVoid) {
        // Stops before reading the intent if no service user data is stored at all.
        if (SharedPreferencesHelper.countServiceUserData(QuickLoginAuthenticationActivity.this) == 0) {
            showErrorDialog( getString(R.string.error_msg_text_no_service_user_id), null);
            return;
        }
        Intent intent = getIntent();
        if ("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH".equals(intent.getAction())) {
            this.srvUserId = intent.getStringExtra("srvUserId");
            AppLog.d("auth_log", "service user id = " + this.srvUserId);

            // The requested id must be among the stored ones; for example, stored ids {"a","b"}
            // with intent id "c" give the no-service-user error.
            if (SharedPreferencesHelper.getServiceUserData(QuickLoginAuthenticationActivity.this).length == 0) {
                showErrorDialog(getString(R.string.error_msg_text_no_service_user_id), null);
                return;
            } else {
                if (!SharedPreferencesHelper.getServiceUserIdList(QuickLoginAuthenticationActivity.this).contains(this.srvUserId)) {
                    showErrorDialog(getString(R.string.error_msg_text_no_service_user_id), null);
                    return;
                }


                this.srvUserIds = new HashSet<>();
                this.srvUserIds.add(srvUserId);
                showProgressDialog(getString(R.string.fa_loading));
                requestTelleTro(srvUserId);

            }
        }
    }

    // ProgressDialog

    @Override
    public void showProgressDialog(String progressMsg) {
        // Each call replaces the field with a new dialog, so dismissProgressDialog can only close
        // the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(progressMsg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
