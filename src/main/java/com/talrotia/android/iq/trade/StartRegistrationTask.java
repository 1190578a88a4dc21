/*
 * Sends the start-registration request, which carries the token from verify-user, to the
 * authentication server off the main thread. A non-null result with no exception goes to the FIDO
 * registration step, with a StartRegistrationCallback wrapping this task. An exception or null
 * result goes to the activity's error reporter instead. The task holds the activity and the
 * passcode response map so later callbacks can reach both.
 */
package com.talrotia.android.iq.trade;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataSend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import appcommon.AppLog;

import tradeserver.ServerHelper;

class StartRegistrationTask extends AsyncTask<Void, Void, StartRegistrationDataReceive> {

	private Exception error;

	final StartRegistrationDataSend send;
	final long startTime;
	final FAActivity activity;
	/**
	 * Passcode response map. ContinueRegistrationCallback shows the success step with it, so its
	 * messageWithLanguage becomes the success text.
	 */
	final Map data;


	StartRegistrationTask(FAActivity activity, StartRegistrationDataSend send, long startTime, Map data) {
		this.activity = activity;
		this.send = send;
		this.startTime = startTime;
		this.data = data;
	}


	@Override
	protected StartRegistrationDataReceive doInBackground(Void... params) {
		try {
			return AuthServiceClient.startRegistration(ServerHelper.getServer2FA(), send);

		} catch (AuthServiceException | IOException e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(StartRegistrationDataReceive result) {

		AppLog.d("BS_CN_Login", System.currentTimeMillis() - startTime + " ms,  2FA startRegistration");

		Map map = new HashMap();

		if (error == null && result != null) {
			FidoOperation.doFidoRegistration(result, new StartRegistrationCallback(StartRegistrationTask.this));
		} else {
			activity.sendDaonError("AuthServiceClient.startRegistration()", error);
		}
	}
}
