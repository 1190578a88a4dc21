/*
 * Handles the OK button of the quick-login success dialog: it reports RESULT_OK to the caller and
 * closes the activity.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrotia.library.external.utils.AuxiliaryUtil;

class ContinueLoginDismissListener implements DialogInterface.OnClickListener {
    final ContinueLoginResultCallback resultCallback;

    ContinueLoginDismissListener(ContinueLoginResultCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        resultCallback.task.callback.activity.setResult(Activity.RESULT_OK);

        // When no current activity is tracked, killApplication restarts the app and ends the
        // process, so finish is not reached.
        if (AuxiliaryUtil.getCurActivity() == null) {
            resultCallback.task.callback.activity.killApplication(resultCallback.task.callback.activity.getPackageName());
        }
        resultCallback.task.callback.activity.finish();
    }
}
