/*
 * Adapts a Retrofit string call to Volley-style listeners: a body is logged and passed to the
 * listener, a missing body becomes an empty string, and a failure reaches the error listener as a
 * VolleyError with the throwable's message.
 */
package com.talrotia.library.android.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;

class DepositCallback implements Callback<String> {
    final Response.Listener listener;
    final Response.ErrorListener errorListener;

    DepositCallback(Response.Listener listener, Response.ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
        if (response.body() != null) {
            Logger.d("doDeposit result: %s", response.body());
            listener.onResponse(response.body());
        } else {
            // Retrofit gives no body for an HTTP error status, so that case also arrives here as
            // success with an empty string.
            listener.onResponse("");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        errorListener.onErrorResponse(new VolleyError(t.getMessage()));
    }
}
