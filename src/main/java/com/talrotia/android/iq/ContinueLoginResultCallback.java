/*
 * Completes a quick login once the server's continue response has been through FIDO
 * post-authentication processing. It reaches the activity and service user id through the task
 * that created it. It keeps the server response so its result can be read after processing. Errors
 * go to the activity's reporting path; otherwise the user sees either a no-pending-login error or
 * a success dialog.
 */
package com.talrotia.android.iq;

import android.app.AlertDialog;

import com.dorravio.android.talrotia.R;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;

class ContinueLoginResultCallback implements FidoOperationCallback<Void> {

    public final ContinueLoginTask task;
    public final ContinueQuickLoginDataReceive receive;

    ContinueLoginResultCallback(ContinueLoginTask task, ContinueQuickLoginDataReceive receive) {
        this.task = task;
        this.receive = receive;
    }

    @Override
    public void operationException(FidoOperationException e) {
        QuickLoginAuthenticationActivity.handleAuthError(task.callback.activity, task.callback.srvUserId,"AuthServiceClient.continueQuickLogin()", e);
    }

    @Override
    public void operationDone(Void v) {

        // LOGIN_NONE goes straight to the error dialog, which also dismisses the progress spinner.
        if ("LOGIN_NONE".equals(receive.getResult())) {
            QuickLoginAuthenticationActivity.showLoginError(task.callback.activity, task.callback.activity.getString(R.string.error_msg_text_no_login_pending_for_auth), null);
            return;
        }

        task.callback.activity.dismissProgressDialog();
        AlertDialog.Builder dialog = new AlertDialog.Builder(task.callback.activity);
        dialog.setTitle(R.string.login_error_title);
        dialog.setMessage(task.callback.activity.getString(R.string.fa_web_login_success));
        dialog.setPositiveButton(com.qualevik.fidosdklib.R.string.ok,new ContinueLoginDismissListener(this));

        if (!task.callback.activity.isFinishing()) {
            dialog.create().show();
        }
    }
}
