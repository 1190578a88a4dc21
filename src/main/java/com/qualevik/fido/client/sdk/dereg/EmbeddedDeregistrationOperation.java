package com.qualevik.fido.client.sdk.dereg;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.auth.OperationManagerAware;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmOperation;
import com.qualevik.fido.client.sdk.manager.DeregistrationParams;
import com.qualevik.fido.client.sdk.model.DeregisterAuthenticator;

/**
 * Deregistration on the authenticators of one embedded (or ADoS) manager: every key of the app
 * that the request names (an empty AAID or key ID names all) and that belongs to one of the
 * manager's authenticators is removed from the authenticator and from the key record store.
 */
public class EmbeddedDeregistrationOperation implements AsmOperation, OperationManagerAware {

    private AsmDescriptor manager;

    @Override
    public void setManager(AsmDescriptor manager) {
        this.manager = manager;
    }

    @Override
    public void start(final DeregistrationParams params, final DeregistrationCallback callback) {
        new AsyncTask<Void, Void, Error>() {
            @Override
            protected Error doInBackground(Void... voids) {
                try {
                    deregisterKeys(params);
                    return null;
                } catch (UafProcessingException e) {
                    return e.getError();
                } catch (Throwable t) {
                    SdkLogger.error("Exception thrown while deregistering keys of " + manager.getName());
                    SdkLogger.error(SdkLogger.getStackTrace(t));
                    return Error.UNEXPECTED_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Error error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    protected void deregisterKeys(DeregistrationParams params) throws Exception {
        KeyRecord[] records = SdkContext.getInstance().getKeyRecordStore().findByAppId(params.appId);
        for (DeregisterAuthenticator authenticator : params.request.authenticators) {
            for (KeyRecord record : records) {
                if (manager.getAuthenticator(record.getAaid()) == null) {
                    continue;
                }
                if (isEmpty(authenticator.aaid) || authenticator.aaid.equals(record.getAaid())) {
                    if (isEmpty(authenticator.keyID) || authenticator.keyID.equals(record.getKeyId())) {
                        // The record's key data is the key store the authenticator keeps the key in.
                        KeyDeregistration.deregister(record.getAaid(), record.getKeyId(), record.getKeyData(),
                                TextSizeUtil.COULD_DELETE);
                    }
                }
            }
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Embedded authenticators answer in process; no ASM response is expected. */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseCallback callback) {
        SdkLogger.error("Unexpected ASM response to an embedded deregistration.");
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }

    /** Deregistration shows no UI. */
    @Override
    public void cancelAuthenticationUI() {
    }

    /** A removed key cannot be restored; nothing is left to abort. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        callback.onResponse(null);
    }
}
