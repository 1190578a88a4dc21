/*
 * Finishes FIDO registration once the auth service accepts it. The returned service key and user
 * id are saved locally under a display name, the temporary user id is dropped, and the push topic
 * is registered. The activity then shows StepSuccess with the task's step data. Failures go to
 * reportAuthError instead.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Bundle;
import android.text.TextUtils;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.session.UserPrefs;

import daon.DaonErrorReporter;

import logging.Logger;

class FidoPostRegistrationCallback implements FidoOperationCallback<Void> {

    final ContinueRegistrationTask task;
    final ContinueRegistrationDataReceive receive;

    FidoPostRegistrationCallback(ContinueRegistrationTask task, ContinueRegistrationDataReceive receive) {
        this.task = task;
        this.receive = receive;
    }

    @Override
    public void operationException(FidoOperationException e) {
        FAActivity.reportAuthError(task.callback.task.activity, "AuthServiceClient.continueRegistration()", e);
    }

    @Override
    public void operationDone(Void data) {

        Bundle userData = new Bundle();
        userData.putString("serviceKey", receive.getSrvKey());
        userData.putString("serviceUserId", receive.getSrvUserId());

        String srvUserId = receive.getSrvUserId();
        // The display name is the stored username, else the upper-cased typed username; only when
        // that is blank is the service user id used, e.g. an empty username and blank input give
        // srvUserId.
        String displayName = !CommonUtil.isBlank(!TextUtils.isEmpty(FAActivity.getUsername(task.callback.task.activity)) ? FAActivity.getUsername(task.callback.task.activity) : FAActivity.getUsernameInput(task.callback.task.activity).getText().toString().toUpperCase()) ? (!TextUtils.isEmpty(FAActivity.getUsername(task.callback.task.activity)) ? FAActivity.getUsername(task.callback.task.activity) : FAActivity.getUsernameInput(task.callback.task.activity).getText().toString().toUpperCase()) : srvUserId;
        Logger.d("VerifyUser getSrvKey = %s", receive.getSrvKey());
        Logger.d("VerifyUser getSrvUserId = %s", receive.getSrvUserId());
        SharedPreferencesHelper.addServiceUserData(task.callback.task.activity, receive.getSrvKey(), receive.getSrvUserId(), displayName);

        UserPrefs.removeTempUserId();
        DaonErrorReporter.regBSPushTopic(task.callback.task.activity.getApplicationContext());

        // StepSuccess is shown only after the local save and cleanup above have run.
        FAActivity.showStepOf(task.callback.task.activity, FAActivity.Step.StepSuccess, task.callback.task.stepData);
    }

}
