/*
 * Closes the quick-login flow when OK is pressed on the success dialog, reaching the activity
 * through PostAuthCallback, ContinueTask and DeviceTokenCallback.
 */
package com.dorravio.android.talrotia.fa;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrotia.library.external.utils.AuxiliaryUtil;

class SuccessDismissListener implements DialogInterface.OnClickListener {
    final PostAuthCallback postAuthCallback;

    SuccessDismissListener(PostAuthCallback postAuthCallback) {
        this.postAuthCallback = postAuthCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //SetResult
        postAuthCallback.continueTask.deviceTokenCallback.activity.setResult(Activity.RESULT_OK);
        // If AuxiliaryUtil reports no current activity, the package is killed; otherwise only this
        // activity finishes, with RESULT_OK already set.
        if (AuxiliaryUtil.getCurActivity() == null) {
            postAuthCallback.continueTask.deviceTokenCallback.activity.killApplication(postAuthCallback.continueTask.deviceTokenCallback.activity.getPackageName());
        }
        postAuthCallback.continueTask.deviceTokenCallback.activity.finish();
    }
}
