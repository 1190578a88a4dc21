/*
 * Handles the OK button of the login success dialog by setting RESULT_OK (-1) on the login
 * activity, which it reaches back through the chain of steps; it does not finish the activity.
 */
package com.talrotia.library.mq.basefragments;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final PostAuthCallback postAuthCallback;

    FinishOnClickListener(PostAuthCallback postAuthCallback) {
        this.postAuthCallback = postAuthCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        postAuthCallback.continueLogin2Task.sendCallback.continueLoginTask.callback.activity.setResult(-1);
    }
}
