/*
 * Handles the result of FidoOperation.init. On success it shows a confirmation dialog: Yes runs
 * FidoOperation.init again with the activity as both arguments, and No returns RESULT_CANCELED and
 * finishes. On failure it logs, returns RESULT_CANCELED and finishes without asking.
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
import logging.Logger;

class InitCallback implements FidoOperationCallback<Void> {
    final QuickLoginAuthenticationActivity activity;
    final Context context;

    InitCallback(QuickLoginAuthenticationActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void operationDone(Void data) {
        // Only this intent action builds a message; for any other action msg stays empty and the
        // dialog still shows, with an empty message.
        boolean quickLogin = "com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH".equals(activity.getIntent().getAction());
        String msg = "";

        if (quickLogin) {
            String srvUserId = activity.getIntent().getStringExtra("srvUserId");
            try {
                SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(context, srvUserId);
                // A missing bound user formats the text with an empty display name; any exception
                // from the lookup falls back to the generic confirm text.
                msg = activity.getString(R.string.fa_inapp_web, (userData != null) ? userData.getUserDisplayName() : "");
            } catch (Exception e) {
                Logger.e(e, "onCreate FidoOperation.init failed");
                msg = activity.getString(R.string.msg_text_confirm_quick_login);
            }
        }

        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // the user must press Yes or No.
        new AlertDialog.Builder(context).setTitle(R.string.login_error_title).setMessage(msg).setCancelable(false).setPositiveButton(
                R.string.yes, (dialog, which) -> FidoOperation.init(activity, activity)).setNegativeButton(R.string.no, (dialog, which) -> {
            activity.setResult(Activity.RESULT_CANCELED);
            // When AuxiliaryUtil reports no current activity, the package is killed before this
            // activity finishes.
            if (AuxiliaryUtil.getCurActivity() == null) {
                activity.killApplication(activity.getPackageName());
            }
            activity.finish();
        }).create().show();
    }

    @Override
    public void operationException(FidoOperationException ex) {
        // Init failed, so return RESULT_CANCELED and close.
        Logger.e(ex, "FidoOperation.init failed");
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

}
