/*
 * Ends the FIDO login after the post-authentication step that ContinueLogin2Task starts. Both
 * outcomes dismiss the progress dialog. A failure is reported under the continueLogin2 action. A
 * success shows a message dialog, and its button sets the activity's result to RESULT_OK.
 */
package com.talrotia.library.marketquote.basefragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorravio.android.talrotia.R;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;

public class PostAuthCallback implements FidoOperationCallback<Void> {

    /**
     * Used only to reach the activity and user id through the callback chain.
     */
    public final ContinueLogin2Task task;

    public PostAuthCallback(ContinueLogin2Task task) {
        this.task = task;
    }

    @Override
    public void operationException(FidoOperationException e) {
        task.continueCallback.loginTask.loginCallback.activity.dismissProgressDialog();
        FidoLoginActivity.reportLoginError(task.continueCallback.loginTask.loginCallback.activity, task.continueCallback.loginTask.loginCallback.userId, "AuthServiceClient.continueLogin2()", e);
    }

    @Override
    public void operationDone(Void param) {
        task.continueCallback.loginTask.loginCallback.activity.dismissProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(task.continueCallback.loginTask.loginCallback.activity);
        builder.setTitle(R.string.login_error_title);
        builder.setMessage(task.continueCallback.loginTask.loginCallback.activity.getString(R.string.fa_web_login_success));
        builder.setPositiveButton(com.qualevik.fidosdklib.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result is set only when the user presses the button; the activity is not
                // finished here.
                task.continueCallback.loginTask.loginCallback.activity.setResult(Activity.RESULT_OK);
            }
        });

        // No dialog is shown when the activity is already finishing, so in that case the result is
        // never set.
        if (!task.continueCallback.loginTask.loginCallback.activity.isFinishing()) {
            builder.create().show();
        }
    }
}
