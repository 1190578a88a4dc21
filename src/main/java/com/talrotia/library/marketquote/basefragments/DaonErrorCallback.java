/*
 * Shows the login failure dialog once DaonErrorReporter has finished reporting a login error. It
 * keeps the original login error so that either outcome of the report can describe it. If the
 * report itself fails, onError shows a generic failure message built from that error. If the
 * server answers, onResponse uses the pop-up message it returned when there is one.
 */
package com.talrotia.library.marketquote.basefragments;

import android.text.TextUtils;

import app.qualevik.DaonErrorReporter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.telletro.biometric.r2fas.uap.DaonError;

import ui.dialog.BaseMessageDialog;

import kotlin.Unit;

import logging.Logger2;

public class DaonErrorCallback implements DaonErrorReporter.DaonResponseCallback {
    public final FidoLoginActivity activity;

    /**
     * The login error being reported. onError's parameter shadows it, so the dialog in onError
     * reads it as DaonErrorCallback.this.error.
     */
    public final Exception error;

    public DaonErrorCallback(FidoLoginActivity activity, Exception error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void onError(Exception error) {
        BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
            dialog.setTitle(R.string.login_error_title)
                    .setMessage(activity.getString(R.string.fa_web_login_fail, DaonErrorReporter.getErrorStringByException(DaonErrorCallback.this.error)))
                    .setButton(R.string.com_talrotia_confirm, null);
            return Unit.INSTANCE;
        });
        // Logs the failure of the report call, not the original login error.
        Logger2.w(error, "uploadDaonErrorWithLoginFail failed");
    }

    @Override
    public void onResponse(DaonError daonError, boolean serverFailed) {
        String daonPopMessage;
        // A missing error or an empty pop-up message falls back to the same generic text that
        // onError shows.
        if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
            daonPopMessage = daonError.getPopUpMsg();
        } else {
            daonPopMessage = activity.getString(R.string.fa_web_login_fail, DaonErrorReporter.getErrorStringByException(error));
        }

        // When the message equals the gateway text mapped to code RTN00003, the timeout title is
        // used; any other message gets the login error title.
        int title = daonPopMessage.equals(TalroTiaGatewayReturnCodeMapping.getString(activity, "RTN00003"))
                ? R.string.timeout_error_title : R.string.login_error_title;

        BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
            dialog.setTitle(title).setMessage(daonPopMessage)
                    .setButton(R.string.com_talrotia_confirm, null);
            return Unit.INSTANCE;
        });
    }
}
