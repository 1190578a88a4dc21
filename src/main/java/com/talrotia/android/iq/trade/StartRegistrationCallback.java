/*
 * Takes the output of the FIDO registration step, adds the operating system label, SDK level,
 * brand, model and a device token, then starts ContinueRegistrationTask with it. Passing itself to
 * that task lets later steps reach the activity and the passcode data through task. A FIDO failure
 * is reported through the activity and ends on the error step.
 */
package com.talrotia.android.iq.trade;

import android.os.Build;

import com.dorravio.android.talrotia.util.DeviceTokenHelper;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;

import appcommon.AppLog;

class StartRegistrationCallback implements FidoOperationCallback<ContinueRegistrationDataSend> {

	final StartRegistrationTask task;

	StartRegistrationCallback(StartRegistrationTask task) {
		this.task = task;
	}

	@Override
	public void operationException(FidoOperationException e) {
		task.activity.sendDaonError("AuthServiceClient.continueRegistration()", e);
	}

	@Override
	public void operationDone(ContinueRegistrationDataSend t) {

		String loadFcmDeviceToken = DeviceTokenHelper.getFirebaseTokenOrUUID(task.activity);
		t.setOperatingSystem("AOS");
		// The SDK level is sent as decimal text, so 34 becomes "34".
		t.setOperatingSystemVersion(String.valueOf(Build.VERSION.SDK_INT));
		t.setBrand(Build.BRAND);
		t.setModel(Build.MODEL);
		t.setDeviceToken1(loadFcmDeviceToken);

		AppLog.d("VerifyUser", "loadFcmDeviceToken = " +loadFcmDeviceToken);

		final long startTime = System.currentTimeMillis();
		new ContinueRegistrationTask(StartRegistrationCallback.this, t, startTime).execute();
	}
}
