/*
 * Receives the result of the FIDO post-authentication, the last step of the login chain. Failure
 * closes the progress dialog and reports it under the continueLogin2 label. Success shows a
 * login-success dialog whose OK button sets the activity result.
 */
package com.talrotia.library.mq.basefragments;

import android.app.AlertDialog;

import com.dorravio.android.talrotia.R;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;

class PostAuthCallback implements FidoOperationCallback<Void> {
    final ContinueLogin2Task continueLogin2Task;

    PostAuthCallback(ContinueLogin2Task continueLogin2Task) {
        this.continueLogin2Task = continueLogin2Task;
    }

    @Override
    public void operationException(FidoOperationException fidoOperationException) {
        continueLogin2Task.sendCallback.continueLoginTask.callback.activity.dismissProgressDialog();
        FidoLoginActivity.onLoginFailed(continueLogin2Task.sendCallback.continueLoginTask.callback.activity, continueLogin2Task.sendCallback.continueLoginTask.callback.userId, "AuthServiceClient.continueLogin2()", fidoOperationException);
    }

    @Override
    public void operationDone(Void r4) {
        continueLogin2Task.sendCallback.continueLoginTask.callback.activity.dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(continueLogin2Task.sendCallback.continueLoginTask.callback.activity);
        builder.setTitle(R.string.login_error_title);
        builder.setMessage(continueLogin2Task.sendCallback.continueLoginTask.callback.activity.getString(R.string.fa_web_login_success));
        builder.setPositiveButton(com.qualevik.fidosdklib.R.string.ok, new FinishOnClickListener(this));
        // On a finishing activity the dialog is skipped. The progress dialog is still closed, and
        // no result is set.
        if (!continueLogin2Task.sendCallback.continueLoginTask.callback.activity.isFinishing()) {
            builder.create().show();
        }
    }
}
