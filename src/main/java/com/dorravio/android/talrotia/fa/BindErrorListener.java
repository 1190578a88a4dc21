/*
 * Handles a failed device-bind request by logging the Volley error and moving the activity to
 * StepError.
 */
package com.dorravio.android.talrotia.fa;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger;

class BindErrorListener implements Response.ErrorListener {
    final BindHandler bindHandler;

    BindErrorListener(BindHandler bindHandler) {
        this.bindHandler = bindHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.w(error, "[Step 1] clientDeviceBind failed");
        // Passing null means StepError gets no message map from the server.
        FAActivity.showStepOf(bindHandler.activity, FAActivity.Step.StepError, null);
    }
}
