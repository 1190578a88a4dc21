/*
 * Finishes two-factor registration after the FIDO post-registration step. On success it stores the
 * service key and user id from the server reply, clears the temporary user id, registers the push
 * topic and shows the success screen. On failure it passes the exception to the activity's error
 * reporter. It reaches the activity and the step-2 data map through the chain task, then
 * StartRegistrationCallback, then StartRegistrationTask.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Bundle;
import android.text.TextUtils;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import logging.Logger2;

import app.qualevik.DaonErrorReporter;

import app.session.UserDataStore;

public class ContinueRegistrationCallback implements FidoOperationCallback<Void> {
    private final ContinueRegistrationDataReceive receive;
    private final ContinueRegistrationTask task;

    public ContinueRegistrationCallback(ContinueRegistrationTask task, ContinueRegistrationDataReceive receive) {
        this.task = task;
        this.receive = receive;
    }

    @Override
    public void operationException(FidoOperationException e) {
        task.callback.startRegistrationTask.activity.reportDaonError("AuthServiceClient.continueRegistration()", e);
    }

    @Override
    public void operationDone(Void aVoid) {
        Bundle bundle = new Bundle();
        bundle.putString("serviceKey", receive.getSrvKey());
        bundle.putString("serviceUserId", receive.getSrvUserId());
        // userId starts as the server's user id. It is replaced by the activity's username, or by
        // the upper-cased username field when that is empty, if CommonUtil.isBlank says that name
        // is not blank. For example, server id "U1" with an empty username and the field "abc"
        // stores "ABC".
        String userId = receive.getSrvUserId();

        if (!CommonUtil.isBlank(!TextUtils.isEmpty(task.callback.startRegistrationTask.activity.username) ? task.callback.startRegistrationTask.activity.username : task.callback.startRegistrationTask.activity.usernameEdit.getText().toString().toUpperCase())) {
            userId = !TextUtils.isEmpty(task.callback.startRegistrationTask.activity.username) ? task.callback.startRegistrationTask.activity.username : task.callback.startRegistrationTask.activity.usernameEdit.getText().toString().toUpperCase();
        }

        Logger2.d("VerifyUser getSrvKey = %s", receive.getSrvKey());
        Logger2.d("VerifyUser getSrvUserId = %s", receive.getSrvUserId());

        SharedPreferencesHelper.addServiceUserData(task.callback.startRegistrationTask.activity, receive.getSrvKey(), receive.getSrvUserId(), userId);
        UserDataStore.removeTempUserId();

        DaonErrorReporter.regBSPushTopic(task.callback.startRegistrationTask.activity.getApplicationContext());

        // The map is the step-2 reply, and showStep uses its messageWithLanguage entry first as
        // the success text.
        task.callback.startRegistrationTask.activity.showStep(FAActivity.Step.StepSuccess, task.callback.startRegistrationTask.map);
    }
}
