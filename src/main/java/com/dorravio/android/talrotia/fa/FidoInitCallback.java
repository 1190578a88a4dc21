/*
 * Receives the result of the first FIDO init, made in the activity's onCreate, and on success asks
 * the user in a non-cancelable dialog to approve the quick login. Yes runs init again with the
 * activity itself as the callback, so the activity's own operationDone starts the login. No sets
 * RESULT_CANCELED and closes. An init failure also ends the activity with RESULT_CANCELED.
 */
package com.dorravio.android.talrotia.fa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.qualevik.BindedSecuritiesHelper;
import logging.Logger2;

// Asks the user to confirm the quick login before the FIDO operation is started.
public class FidoInitCallback implements FidoOperationCallback<Void> {
    public final QuickLoginAuthenticationActivity activity;
    public final Context context;

    public void operationDone(final Void result) {
        String message = "";
        // Only intents with this action get a user-specific message. For any other action the
        // message stays empty and the dialog still appears.
        boolean isQuickLogin = "com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH".equals(activity.getIntent().getAction());

        if (isQuickLogin)
            try {
                // Any exception during this lookup falls back to the generic confirmation text. A
                // null bound user gives an empty display name in the message.
                final String serviceUserId = activity.getIntent().getStringExtra("srvUserId");
                final SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(context, serviceUserId);
                message = activity.getString(R.string.fa_inapp_web, userData!=null?userData.getUserDisplayName():"");
            }catch (Exception e) {
                Logger2.e(e, "onCreate FidoOperation.init failed");
                message =  activity.getString(R.string.msg_text_confirm_quick_login);
            }

        new AlertDialog.Builder(this.context)
                .setTitle(R.string.login_error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which)-> FidoOperation.init(activity, activity))
                .setNegativeButton(R.string.no, (dialog, which)-> {
                    activity.setResult(Activity.RESULT_CANCELED);

                    // When AuxiliaryUtil tracks no current activity, the app is restarted at the
                    // welcome screen and its process is ended instead of only finishing.
                    if (AuxiliaryUtil.getCurActivity() == null) {
                        activity.killApplication(activity.getPackageName());
                    }
                    activity.finish();
                }).create().show();
    }

    public void operationException(final FidoOperationException e) {
        // Init failed, so return result 0 and close.
        Logger2.e(e, "FidoOperation.init failed");
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public FidoInitCallback(final QuickLoginAuthenticationActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }
}
