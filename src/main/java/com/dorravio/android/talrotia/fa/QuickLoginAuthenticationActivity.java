/*
 * Runs a quick-login approval on the device. After FIDO setup and user confirmation, it checks
 * that the service user id from the intent is registered locally, fetches the server list, starts
 * a quick login on the 2FA server, performs FIDO authentication and returns the outcome through
 * setResult. Control passes through callbacks: FidoInitCallback, this activity's operationDone, an
 * AsyncTask, FidoLoginCallback, ContinueQuickLoginTask and PostAuthenticationCallback. Failures go
 * through uploadDaonErrorAndReport, which sends the error and then shows the login error dialog.
 * The fields hold the user id being approved and the single loading dialog.
 */
package com.dorravio.android.talrotia.fa;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.Welcome;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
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

import app.qualevik.DaonErrorReporter;
import ui.dialog.LoadingDialog;
import kotlin.Unit;
import logging.Logger2;
import app.serverconfig.ServerConfig;

public class QuickLoginAuthenticationActivity extends FidoLoginActivity implements ActivityConstant, FidoOperationCallback<Void> {
    /**
     * Ids sent to the server by startQuickLogin. operationDone replaces it with a set that holds
     * only serviceUserId.
     */
    public Set<String> serviceUserIds;
    /**
     * Empty until operationDone reads it from the intent. startQuickLogin requires the server to
     * return exactly this id.
     */
    public String serviceUserId;
    /**
     * The one loading dialog. showProgressDialog replaces it, and dismissProgressDialog sets it
     * back to null.
     */
    public LoadingDialog progressDialog2;

    public QuickLoginAuthenticationActivity() {
        this.serviceUserIds = new HashSet();
        this.serviceUserId = "";
    }

    public final void doFidoAuthentication(final String serviceUserId, final StartQuickLoginDataReceive startQuickLoginDataReceive) {
        FidoOperation.doFidoAuthenticationForQuickLogin(serviceUserId, startQuickLoginDataReceive, new FidoLoginCallback(this, serviceUserId));
    }

    /**
     * Logs the message, hides the loader and shows a dialog whose OK button sets the result and
     * finishes. When the exception's localized text is non-empty, it is added to the fail message
     * in parentheses on a new line. Otherwise an empty string fills the format argument.
     */
    public final void showLoginErrorDialog(final String errorMessage, final Exception exception) {
        Logger2.i(errorMessage);
        this.dismissProgressDialog();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.login_error_title);
        if (exception != null && !TextUtils.isEmpty(exception.getLocalizedMessage())) {
            b.setMessage(getString(R.string.fa_web_login_fail,  "\n (" + exception.getLocalizedMessage() + ")"));
        } else {
            b.setMessage(getString(R.string.fa_web_login_fail, ""));
        }
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent i = new Intent();
                i.putExtra("OUT_ERROR_MESSAGE", errorMessage);
                // Result code 10020 is used when an exception is attached, and the exception is
                // also put in as OUT_EXCEPTION. Otherwise the code is 10010. The error message
                // extra is set in both cases.
                if (exception != null) {
                    i.putExtra("OUT_EXCEPTION", exception);
                    QuickLoginAuthenticationActivity.this.setResult(10020, i);
                }
                else {
                    QuickLoginAuthenticationActivity.this.setResult(10010, i);
                }
                // Uses the same rule as the other exit paths: if no current activity is tracked,
                // the app restarts before finish.
                if (AuxiliaryUtil.getCurActivity() == null) {
                    QuickLoginAuthenticationActivity.this.killApplication(QuickLoginAuthenticationActivity.this.getPackageName());
                }
                QuickLoginAuthenticationActivity.this.finish();
            }
        });
        // Skipped while the activity is finishing, so in that case this path sets no result.
        if (!this.isFinishing()) {
            b.create().show();
        }
    }

    /**
     * Fetches the server list for this user first. The callback returns Unit because the API is
     * Kotlin-typed. True starts the quick login; false shows the fail dialog with an empty message
     * and no exception.
     */
    public final void requestServerListAndStart(final String currentServiceUserId) {
        ServerConfig.requestBsMobileServerList(this, currentServiceUserId, result -> {
            if (result) {
                startQuickLogin();
            }
            else {
                showLoginErrorDialog("", null);
            }
            return Unit.INSTANCE;
        }, null);
    }

    @SuppressLint({ "StaticFieldLeak" })
    public final void startQuickLogin() {
        // The request carries no JWT and the current id set. After operationDone's setup, that set
        // holds one id.
        final StartQuickLoginDataSend send = new StartQuickLoginDataSend();
        send.setJwt(null);
        send.setSrvUserIds(this.serviceUserIds.toArray(new String[this.serviceUserIds.size()]));
        new AsyncTask<Void, Void, StartQuickLoginDataReceive>() {
            public Exception exception;

            public StartQuickLoginDataReceive doInBackground(final Void... args) {
                try {
                    return AuthServiceClient.startQuickLogin(ServerConfig.getServer2FA(), send);
                }
                catch (AuthServiceException | IOException ex2) {
                    this.exception = (Exception)ex2;
                    return null;
                }
            }

            public void onPostExecute(final StartQuickLoginDataReceive startQuickLoginDataReceive) {
                // Continuing needs no exception, a non-blank auth request href and a non-empty
                // user id array. Anything else is reported with the caught exception, which is
                // null when the call returned null without throwing.
                if (this.exception == null && startQuickLoginDataReceive != null && !CommonUtil.isBlank(startQuickLoginDataReceive.getAuthReqHref()) && startQuickLoginDataReceive.getSrvUserIds() != null && (startQuickLoginDataReceive.getSrvUserIds() == null || startQuickLoginDataReceive.getSrvUserIds().length != 0)) {
                    // Proceeds only when the server returns exactly one id equal to the requested
                    // one, e.g. ["u1"] for "u1". Any other list, such as two ids or a different
                    // id, clears all stored service user data and reports an error with no
                    // exception.
                    if (startQuickLoginDataReceive.getSrvUserIds().length == 1 && startQuickLoginDataReceive.getSrvUserIds()[0].equals(serviceUserId)) {
                        authenticateQuickLogin(QuickLoginAuthenticationActivity.this, startQuickLoginDataReceive.getSrvUserIds()[0], startQuickLoginDataReceive);
                    }
                    else {
                        SharedPreferencesHelper.removeAllServiceUserData(QuickLoginAuthenticationActivity.this);
                        reportDaonError(QuickLoginAuthenticationActivity.this, getServiceUserId(QuickLoginAuthenticationActivity.this), "AuthServiceClient.startQuickLogin()", null);
                    }
                }
                else {
                    reportDaonError(QuickLoginAuthenticationActivity.this, getServiceUserId(QuickLoginAuthenticationActivity.this), "AuthServiceClient.startQuickLogin()", this.exception);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Sends the error details through DaonErrorReporter, then shows the login error dialog with
     * the original exception. The message is the server's pop-up text when one is present. It is
     * empty otherwise, including when sending fails.
     */
    public final void uploadDaonErrorAndReport(final String serviceUserId, final String methodName, final Exception exception) {
        DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), new DaonErrorReporter.DaonResponseCallback() {
            public void onError(final Exception e) {
                Logger2.w(e, "uploadDaonErrorWithWebLoginFail failed");
                reportLoginError(QuickLoginAuthenticationActivity.this, "", exception);
            }

            public void onResponse(final DaonError daonError, final boolean displayUsedSerialNoError) {
                if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
                    reportLoginError(QuickLoginAuthenticationActivity.this, daonError.getPopUpMsg(), exception);
                }
                else {
                    reportLoginError(QuickLoginAuthenticationActivity.this, "", exception);
                }
            }
        }, serviceUserId, methodName, exception);
    }

    @Override
    public void dismissProgressDialog() {
        // Cancels, dismisses, then clears the field so later checks see no dialog. An exception
        // from the dialog is ignored, and the field then keeps its old reference.
        if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            try {
                this.progressDialog2.cancel();
                this.progressDialog2.dismiss();
                this.progressDialog2 = null;
            }
            catch (Exception ex) {}
        }
    }

    // Restarts the app at the welcome screen and ends the current process.
    public void killApplication(final String packageName) {
        // Blanking the action makes this intent stop matching the quick-login action checked in
        // operationDone and FidoInitCallback.
        if (this.getIntent() != null) {
            this.getIntent().setAction("");
        }
        final ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        final Intent i = new Intent(this, Welcome.class);
        // These flags start Welcome in a new task with the old task cleared. The background
        // processes for the package and then this process are killed, and System.exit follows.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(i);
        manager.killBackgroundProcesses(packageName);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate(final Bundle inState) {
        super.onCreate(inState);
        // An empty layout is set because all visible UI comes from dialogs. FidoInitCallback asks
        // for confirmation before the second init, which has this activity as its callback.
        this.setContentView(new ConstraintLayout(this));
        FidoOperation.init(this, new FidoInitCallback(this, this));
    }

    @Override
    public void operationDone(final Void result) {
        // Runs after the user confirms in FidoInitCallback. With no stored service user data, or
        // when the intent's srvUserId is missing from the stored id list, the no-service-user
        // error is shown. For an intent without the quick-login action, none of the branches below
        // run.
        if (SharedPreferencesHelper.countServiceUserData(this) == 0) {
            showLoginErrorDialog(this.getString(R.string.error_msg_text_no_service_user_id), null);
        }
        else {
            final Intent intent = this.getIntent();
            if ("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH".equals(intent.getAction())) {
                this.serviceUserId = intent.getStringExtra("srvUserId");
                Logger2.d("service user id = %s", this.serviceUserId);
                if (SharedPreferencesHelper.getServiceUserData(this).length == 0) {
                    showLoginErrorDialog(this.getString(R.string.error_msg_text_no_service_user_id), null);
                }
                else if (!SharedPreferencesHelper.getServiceUserIdList(this).contains(this.serviceUserId)) {
                    showLoginErrorDialog(this.getString(R.string.error_msg_text_no_service_user_id), null);
                }
                else {
                    (this.serviceUserIds = new HashSet()).add(this.serviceUserId);
                    // The loader stays up until the error path or PostAuthenticationCallback
                    // dismisses it.
                    this.showProgressDialog(this.getString(R.string.fa_loading));
                    this.requestServerListAndStart(this.serviceUserId);
                }
            }
        }
    }

    @Override
    public void operationException(final FidoOperationException e) {
        // A failed second init is shown directly, without sending the error first. The exception's
        // localized text becomes the result message.
        this.showLoginErrorDialog(e.getLocalizedMessage(), (Exception)e);
    }

    @Override
    public void showProgressDialog(final String message) {
        // A dialog that is still showing is dismissed first, so the field refers to only one
        // loader at a time.
        if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            this.progressDialog2.dismiss();
            this.progressDialog2 = null;
        }
        this.progressDialog2 = LoadingDialog.build(this, config -> {
            // The loader can't be cancelled by the user. It closes only through
            // dismissProgressDialog.
            config.setMessage(message).setCancellable(false);
            return Unit.INSTANCE;
        });
        this.progressDialog2.show();
    }

    // Entry points used by the FIDO callback classes of this package.
    public static String getServiceUserId(final QuickLoginAuthenticationActivity activity) {
        return activity.serviceUserId;
    }

    public static void authenticateQuickLogin(final QuickLoginAuthenticationActivity activity, final String serviceUserId, final StartQuickLoginDataReceive receive) {
        activity.doFidoAuthentication(serviceUserId, receive);
    }

    public static void reportLoginError(final QuickLoginAuthenticationActivity activity, final String errorMessage, final Exception exception) {
        activity.showLoginErrorDialog(errorMessage, exception);
    }

    /**
     * Errors from the server calls and the FIDO steps come through here, so each error is sent
     * before the user sees the fail dialog.
     */
    public static void reportDaonError(final QuickLoginAuthenticationActivity activity, final String serviceUserId, final String methodName, final Exception exception) {
        activity.uploadDaonErrorAndReport(serviceUserId, methodName, exception);
    }
}
