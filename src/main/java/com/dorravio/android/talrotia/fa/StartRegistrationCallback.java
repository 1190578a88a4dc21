/*
 * Receives the registration data produced by the FIDO registration step and adds this device's OS
 * tag, SDK level, brand, model and push token or UUID. It then starts ContinueRegistrationTask
 * with that data. A FIDO failure goes to the activity's error reporter instead.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Build;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;

import logging.Logger2;

public class StartRegistrationCallback implements FidoOperationCallback<ContinueRegistrationDataSend> {
    final StartRegistrationTask startRegistrationTask;

    public StartRegistrationCallback(StartRegistrationTask startRegistrationTask) {
        this.startRegistrationTask = startRegistrationTask;
    }

    @Override
    public void operationException(FidoOperationException e) {
        startRegistrationTask.activity.reportDaonError("AuthServiceClient.continueRegistration()", e);
    }

    @Override
    public void operationDone(ContinueRegistrationDataSend continueRegistrationData) {
        String loadFcmDeviceToken = DeviceIdentifier.getFirebaseTokenOrUUID(startRegistrationTask.activity);
        Logger2.d("VerifyUser, loadFcmDeviceToken = %s", loadFcmDeviceToken);
        continueRegistrationData.setOperatingSystem("AOS");
        continueRegistrationData.setOperatingSystemVersion(String.valueOf(Build.VERSION.SDK_INT));
        continueRegistrationData.setBrand(Build.BRAND);
        continueRegistrationData.setModel(Build.MODEL);
        continueRegistrationData.setDeviceToken1(loadFcmDeviceToken);
        // A fresh start time is taken so the next task logs only the continueRegistration round
        // trip.
        long startTime = System.currentTimeMillis();
        // Passing this callback lets ContinueRegistrationCallback later reach the activity and the
        // step-2 map through startRegistrationTask.
        new ContinueRegistrationTask(StartRegistrationCallback.this, continueRegistrationData, startTime).execute();
    }
}
