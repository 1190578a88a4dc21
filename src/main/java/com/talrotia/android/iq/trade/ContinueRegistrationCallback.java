/*
 * Completes device registration once the FIDO post-registration step succeeds. It saves the
 * server's service key and service user ID with a display name, clears the temporary user ID,
 * registers push topics and shows the success step. The activity is reached through
 * task.callback.task, a chain back through StartRegistrationCallback and StartRegistrationTask;
 * that chain also holds the passcode response map shown on success. A FIDO failure goes to the
 * activity's error reporter, which ends on the error step.
 */
package com.talrotia.android.iq.trade;

import android.os.Bundle;
import android.text.TextUtils;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import appcommon.AppLog;

import tempuser.TempUserStore;

import twofa.DaonErrorReporter;

class ContinueRegistrationCallback implements FidoOperationCallback<Void> {

	final ContinueRegistrationTask task;
	final ContinueRegistrationDataReceive receive;

	ContinueRegistrationCallback(ContinueRegistrationTask task, ContinueRegistrationDataReceive receive) {
		this.task = task;
		this.receive = receive;
	}

	@Override
	public void operationException(FidoOperationException e) {
		task.callback.task.activity.sendDaonError("AuthServiceClient.continueRegistration()", e);
	}

	@Override
	public void operationDone(Void t) {

		Bundle bundle = new Bundle();
		bundle.putString("serviceKey", receive.getSrvKey());
		bundle.putString("serviceUserId", receive.getSrvUserId());

		final String name = receive.getSrvUserId();

		// The username handed in by the launching intent wins. The typed name, upper-cased, is
		// used only when that one is empty.
		String initUserName = !TextUtils.isEmpty(task.callback.task.activity.initUsername) ? task.callback.task.activity.initUsername
				: task.callback.task.activity.usernameEdit.getText().toString().toUpperCase();

		// If both names are blank, the service user ID itself is stored as the name. For example,
		// an empty initUsername and an empty field give getSrvUserId().
		String corpId1 = CommonUtil.isBlank(initUserName) ? name : initUserName;

		AppLog.d("VerifyUser", "getSrvKey = " +receive.getSrvKey());
		AppLog.d("VerifyUser", "getSrvUserId = " +receive.getSrvUserId());
		SharedPreferencesHelper.addServiceUserData(
				task.callback.task.activity,
				receive.getSrvKey(),
				receive.getSrvUserId(),
				corpId1);

		// clear temp user ID
		TempUserStore.removeTempUserId();
		DaonErrorReporter.regBSPushTopic(task.callback.task.activity.getApplicationContext());
		task.callback.task.activity.showStep(FAActivity.Step.StepSuccess, task.callback.task.data);
	}

}
