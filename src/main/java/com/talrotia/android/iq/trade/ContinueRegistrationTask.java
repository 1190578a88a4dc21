/*
 * Sends the continue-registration request to the authentication server off the main thread; the
 * request is built from the FIDO registration output plus device details. A non-null result with
 * no exception starts the FIDO post-registration, whose callback gets this task and the result.
 * Otherwise the activity's error reporter is called and the screen ends on the error step.
 * startTime comes from StartRegistrationCallback and only feeds the elapsed-time log.
 */
package com.talrotia.android.iq.trade;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import appcommon.AppLog;

import tradeserver.ServerHelper;

class ContinueRegistrationTask extends AsyncTask<Void, Void, ContinueRegistrationDataReceive> {

	private Exception error;

	final ContinueRegistrationDataSend send;
	/**
	 * Lets ContinueRegistrationCallback reach the activity and the passcode data through
	 * callback.task.
	 */
	final StartRegistrationCallback callback;
	final long startTime;


	ContinueRegistrationTask(StartRegistrationCallback callback, ContinueRegistrationDataSend send, long startTime) {
		this.callback = callback;
		this.send = send;
		this.startTime = startTime;
	}

	@Override
	protected ContinueRegistrationDataReceive doInBackground(Void... params) {
		try {
			return AuthServiceClient.continueRegistration(ServerHelper.getServer2FA(), send);

		} catch (AuthServiceException | IOException e) {
			// Only these two exception types are caught here. The saved error makes onPostExecute
			// take the failure branch.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ContinueRegistrationDataReceive result) {

		AppLog.d("BS_CN_Login", System.currentTimeMillis() - startTime + " ms,  2FA continueRegistration");

		Map map = new HashMap();

		if (error == null && result != null) {
			FidoOperation.doFidoPostRegistration(result, new ContinueRegistrationCallback(ContinueRegistrationTask.this, result));
		} else {
			callback.task.activity.sendDaonError("AuthServiceClient.continueRegistration()", error);
		}
	}
}
