/*
 * Turns the outcome of uploading a login error into a single-button dialog on the login activity.
 * The message is the server's popup text when one is present. Otherwise it is a generic
 * login-failed string filled with the text of the original login error.
 */
package com.talrotia.library.mq.basefragments;

import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.telletro.biometric.r2fas.uap.DaonError;

import ui.dialog.BaseMessageDialog;
import app.qualevik.DaonErrorReporter;
import logging.AppLogger;

import kotlin.Unit;

class DaonErrorCallback implements DaonErrorReporter.DaonResponseCallback {
    final FidoLoginActivity activity;
    final Exception error;

    DaonErrorCallback(FidoLoginActivity fidoLoginActivity, Exception exc) {
        this.activity = fidoLoginActivity;
        this.error = exc;
    }

    @Override
    public void onError(Exception exc) {
        // If the upload itself fails, the user still sees the generic message built from the
        // original login error held in the field. The upload exception is only logged.
        BaseMessageDialog.showSingleButtonMessageDialog(this.activity, dialog -> {
            dialog.setTitle(R.string.login_error_title).setMessage(DaonErrorCallback.this.activity.getString(R.string.fa_web_login_fail, DaonErrorReporter.getErrorStringByException(DaonErrorCallback.this.error))).setButton(R.string.com_talrotia_confirm, null);
            return Unit.INSTANCE;
        });
        AppLogger.w(exc, "uploadDaonErrorWithLoginFail failed");
    }

    @Override
    public void onResponse(DaonError daonError, boolean z) {
        String str;
        if (daonError == null || TextUtils.isEmpty(daonError.getPopUpMsg())) {
            str = this.activity.getString(R.string.fa_web_login_fail, DaonErrorReporter.getErrorStringByException(this.error));
        } else {
            str = daonError.getPopUpMsg();
        }
        // A message equal to the gateway text mapped for RTN00003 gets the timeout title; every
        // other message gets the login error title.
        int titleRes = str.equals(TalroTiaGatewayReturnCodeMapping.getString(activity, "RTN00003")) ? R.string.timeout_error_title : R.string.login_error_title;
        BaseMessageDialog.showSingleButtonMessageDialog(this.activity, dialog -> {
            dialog.setTitle(titleRes).setMessage(str).setButton(R.string.com_talrotia_confirm, null);
            return Unit.INSTANCE;
        });
    }
}
