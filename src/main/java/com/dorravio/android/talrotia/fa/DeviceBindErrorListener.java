/*
 * Handles a failed clientDeviceBind request. It logs the Volley error and switches the activity to
 * the error screen without server data, and showStep then dismisses the progress dialog and
 * re-enables the buttons.
 */
package com.dorravio.android.talrotia.fa;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger2;

public class DeviceBindErrorListener implements Response.ErrorListener {
    private final DeviceBindHandler deviceBindHandler;

    public DeviceBindErrorListener(DeviceBindHandler deviceBindHandler) {
        this.deviceBindHandler = deviceBindHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.w(error, "[Step 1] clientDeviceBind failed");
        deviceBindHandler.activity.showStep(FAActivity.Step.StepError, null);
    }
}
