/*
 * Receives the outcome of the FIDO post-authentication step that ContinueQuickLoginTask starts
 * with the server reply. It reaches the activity and user id through the task's login callback and
 * reports library failures through reportDaonError. On completion it either shows the
 * no-pending-login error or shows the success dialog, whose OK button ends the flow.
 */
package com.dorravio.android.talrotia.fa;

import android.app.AlertDialog;

import com.dorravio.android.talrotia.R;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;

public class PostAuthenticationCallback implements FidoOperationCallback<Void> {
    public final ContinueQuickLoginTask task;
    public final ContinueQuickLoginDataReceive receive;

    public PostAuthenticationCallback(final ContinueQuickLoginTask task,
                               final ContinueQuickLoginDataReceive receive) {
        this.task = task;
        this.receive = receive;
    }

    public void operationException(final FidoOperationException e) {
        QuickLoginAuthenticationActivity.reportDaonError(this.task.loginCallback.activity, this.task.loginCallback.serviceUserId, "AuthServiceClient.continueQuickLogin()", (Exception)e);
    }

    public void operationDone(final Void data) {
        // A reply result of LOGIN_NONE goes to the activity's error dialog with the
        // no-pending-login text and no exception.
        if ("LOGIN_NONE".equals(this.receive.getResult())) {
            QuickLoginAuthenticationActivity.reportLoginError(this.task.loginCallback.activity, this.task.loginCallback.activity.getString(R.string.error_msg_text_no_login_pending_for_auth), null);
        }
        else {
            this.task.loginCallback.activity.dismissProgressDialog();
            final AlertDialog.Builder b = new AlertDialog.Builder(this.task.loginCallback.activity);
            b.setTitle(R.string.login_error_title);
            b.setMessage(this.task.loginCallback.activity.getString(R.string.fa_web_login_success));
            b.setPositiveButton(R.string.ok, new PostAuthSuccessClickListener(this));
            // No dialog is shown once the activity is finishing, so in that case its OK handler
            // never runs.
            if (!this.task.loginCallback.activity.isFinishing()) {
                b.create().show();
            }
        }
    }
}
