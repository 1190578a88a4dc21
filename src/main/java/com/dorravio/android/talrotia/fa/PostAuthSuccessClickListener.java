/*
 * Handles the OK button of the success dialog shown by PostAuthenticationCallback. It sets
 * RESULT_OK on the quick-login activity. It restarts the app at the welcome screen when
 * AuxiliaryUtil tracks no current activity, and then finishes the activity.
 */
package com.dorravio.android.talrotia.fa;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrotia.library.external.utils.AuxiliaryUtil;

public class PostAuthSuccessClickListener implements DialogInterface.OnClickListener {
    public final PostAuthenticationCallback callback;

    public PostAuthSuccessClickListener( PostAuthenticationCallback cb ) {
        this.callback = cb;
    }

    public void onClick( final DialogInterface dialog, final int which) {
        this.callback.task.loginCallback.activity.setResult(Activity.RESULT_OK);

        if (AuxiliaryUtil.getCurActivity() == null) {
            this.callback.task.loginCallback.activity.killApplication(this.callback.task.loginCallback.activity.getPackageName());
        }
        this.callback.task.loginCallback.activity.finish();
    }
}
