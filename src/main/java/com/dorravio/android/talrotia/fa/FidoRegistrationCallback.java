/*
 * Receives the registration data prepared by the auth service and adds this device's platform, OS
 * level, brand, model and push token. It then starts ContinueRegistrationTask to send that data; a
 * failure is reported to the activity instead.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Build;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;

import logging.Logger;

class FidoRegistrationCallback implements FidoOperationCallback<ContinueRegistrationDataSend> {

    final StartRegistrationTask task;

    FidoRegistrationCallback(StartRegistrationTask task) {
        this.task = task;
    }

    @Override
    public void operationException(FidoOperationException e) {
        FAActivity.reportAuthError(task.activity, "AuthServiceClient.continueRegistration()", e);
    }

    @Override
    public void operationDone(ContinueRegistrationDataSend data) {

        // --- Register Device Id ---

        String deviceToken = DeviceIdentifier.getFirebaseTokenOrUUID(task.activity);

        data.setOperatingSystem("AOS"); // OperatingSystem
        // SDK_INT is sent in string form, e.g. API level 33 becomes "33".
        data.setOperatingSystemVersion(String.valueOf(android.os.Build.VERSION.SDK_INT)); // OSVersion
        data.setBrand(Build.BRAND); // Brand
        data.setModel(Build.MODEL); // Model

        data.setDeviceToken1(deviceToken);
        Logger.d("VerifyUser, loadFcmDeviceToken = %s", deviceToken);

        final long startTime = System.currentTimeMillis();
        // This callback is passed along so FidoPostRegistrationCallback can reach the starting
        // task and its activity as task.callback.task.
        new ContinueRegistrationTask(this, data, startTime).execute();
    }

}
