/*
 * Registers one key per AAID on the ADoS manager's authenticators, one AAID at a time; index
 * points at both the AAID and its record. For each AAID, runRegistration makes a random key ID and
 * starts the authenticator's capture. onRegisterComplete then runs CaptureDataTask, which signs
 * for the key in the background and, back on the main thread, sends a one-element
 * RegistrationResponse array to the app's server-data callback. The server's answer reaches
 * onServerAuthenticateComplete, which terminates ADoS and moves to the next AAID, asks for a
 * recapture, or fails. abort later removes keys that were signed for.
 */
package com.qualevik.fido.client.sdk.reg;

import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.extensions.CustomUafExtensions;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AdosAuthenticatorWrapper;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.manager.RegistrationProcessor;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.safetynet.ConfigRegistry;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registration on the authenticators of the ADoS manager, one AAID after the other: the ADoS
 * authenticator captures, the key is signed for, and the capture data (a registration response) is
 * sent to the server through the app's callback; the server's result code decides whether to
 * complete (1200), ask the user to recapture (1501) or fail.
 */
public class AdosRegistrationOperation extends AbstractRegistration<AdosAuthenticatorWrapper>
        implements Authenticator.AuthenticatorCallback, IServerDataAuthenticateCallback {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Position in both getAaids() and getRecords(). It advances only after the server accepts an
     * AAID (1200) and ADoS has terminated, so every helper below reads the current AAID through
     * it.
     */
    private int index = 0;
    /** The authenticator capturing now; cancelAuthenticationUI cancels it. */
    private volatile AdosAuthenticator capturing;

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session,
            RegistrationProcessor.RegistrationCallback callback) {
        // The base class must build the records before runRegistration reads currentRecord().
        super.process(operations, session, callback);
        runRegistration();
    }

    protected RegistrationRecord<AdosAuthenticatorWrapper> currentRecord() {
        return getRecords().get(index);
    }

    protected AdosAuthenticator getAdosAuthenticator() {
        // The record's entry was looked up from the manager by AAID in the base class's process.
        return currentRecord().entry.getWrapper().getAuthenticator();
    }

    protected String currentAaid() {
        return getAaids()[index];
    }

    protected Error withAuthenticatorInfo(Error error) {
        // Attaches the current authenticator's metadata, so the receiver can tell which AAID
        // failed.
        return new Error(error, currentRecord().entry.getWrapper().getMetadata());
    }

    private void runRegistration() {
        try {
            // A UUID without its dashes gives 32 hex characters.
            String keyId = UUID.randomUUID().toString().replaceAll("-", "");
            // Stores the ASCII bytes of the 32-character key ID; abort turns them back into the
            // same string with new String.
            currentRecord().keyId = keyId.getBytes();
            SdkLogger.info("Attempt to register user using ADoS authenticator with AAID: " + currentAaid());

            // The per-AAID configuration bundle gets the custom UAF extensions and, conditionally,
            // the DEK added to it before it is passed to register.
            Bundle bundle = ConfigRegistry.getInstance().getBundle(currentAaid());
            CustomUafExtensions.add(bundle);
            addDekToBundle(bundle);
            // Set before register so cancelAuthenticationUI can reach the authenticator while it
            // captures.
            capturing = getAdosAuthenticator();
            capturing.register(keyId, bundle, this);
        } catch (Exception e) {
            SdkLogger.error("Exception thrown while attempting to perform registration of AAID: " + currentAaid());
            SdkLogger.error(SdkLogger.getStackTrace(e));
            // Any exception here, including one from the bundle steps, ends the registration with
            // UNEXPECTED_ERROR tagged with the AAID's metadata; no termination is attempted.
            getCallback().onError(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
        }
    }

    protected void addDekToBundle(Bundle bundle) throws Exception {
        // The DEK is added only while a DEC chain extension is present.
        if (ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.ados.decChain", null) != null) {
            // AdosPreferences.getDek may throw; runRegistration catches it and reports
            // UNEXPECTED_ERROR.
            bundle.putByteArray("dek", AdosPreferences.getDek());
        }
    }

    // <Authenticator> callbacks

    @Override
    public void onRegisterComplete(Authenticator authenticator, String registrationData) {
        SdkLogger.info("Registration complete. ADoS Capture data available.");
        // Signing can be slow, so it runs in an AsyncTask; its result comes back on the main
        // thread in onPostExecute.
        new CaptureDataTask().execute();
    }

    @Override
    public void onAuthenticateComplete(Authenticator authenticator, String[] arguments) {
    }

    @Override
    public void onFailed(Authenticator authenticator, int errorCode, String errorMessage) {
        // The capture is over, so a later cancel has nothing to cancel.
        capturing = null;
        SdkLogger.error(errorCode + ": " + errorMessage + ", AAID: " + currentAaid());
        // onFailure reports the error first and only then terminates ADoS.
        onFailure(withAuthenticatorInfo(new Error(errorCode, errorMessage)));
    }

    @Override
    public void onVerificationAttemptFailed(Authenticator authenticator, Bundle arguments) {
    }

    // </Authenticator> callbacks

    /**
     * Signs for the current record's key off the main thread, then sends the capture data (one
     * registration response) to the server through the app's callback.
     */
    protected class CaptureDataTask extends AsyncTask<Void, Void, Error> {

        @Override
        protected Error doInBackground(Void... params) {
            try {
                // The key is signed for as the embedded authenticators do, with the ADoS
                // authenticator as the signing client.
                RegistrationRecord<AdosAuthenticatorWrapper> record = currentRecord();
                // A temporary one-element record, with an AsmClient wrapping the same
                // authenticator, lets AssertionSigner sign for the same key ID. Its keyStoreType
                // and assertion are then copied back to the ADoS record.
                RegistrationRecord<AsmClient> signed = new RegistrationRecord<AsmClient>();
                signed.entry = new AuthenticatorEntry<AsmClient>(getAuthenticatorManager(),
                        new AsmClient(record.entry.getWrapper().getMetadata(), record.entry.getWrapper().getAuthenticator()));
                signed.keyId = record.keyId;
                List<RegistrationRecord<AsmClient>> list = new ArrayList<RegistrationRecord<AsmClient>>(1);
                list.add(signed);
                // The signature covers the session's final challenge.
                new AssertionSigner(getSession().finalChallenge).process(list);
                record.keyStoreType = signed.keyStoreType;
                record.assertion = signed.assertion;
            } catch (UafProcessingException e) {
                SdkLogger.error("Send capture data task failed. Error: [" + e.getError() + "]");
                // A UafProcessingException keeps its own Error; any other throwable becomes
                // UNEXPECTED_ERROR. Either way the result goes to onPostExecute.
                return e.getError();
            } catch (Throwable e) {
                SdkLogger.error("Exception thrown during send capture data task.");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                return Error.UNEXPECTED_ERROR;
            }
            return Error.NO_ERROR;
        }

        @Override
        protected void onPostExecute(Error result) {
            // Any non-zero code counts as failure and stops the whole registration, not just this
            // AAID.
            if (result.getCode() != 0) {
                SdkLogger.error("Send capture data error. Code: " + result.getCode() + ". Message: " + result.getMessage());
                onFailure(withAuthenticatorInfo(result));
                return;
            }
            try {
                // Built from the session's request, its final challenge and the assertion signed
                // in doInBackground.
                RegistrationResponse response = RegistrationResponseBuilder.build(getSession().getRequest(),
                        getSession().finalChallenge, currentRecord().assertion);
                // The server receives a JSON array holding exactly one RegistrationResponse.
                String captureData = gson.toJson(new RegistrationResponse[] {response});
                // The session must be a RegistrationSession. Passing this operation as the
                // callback routes the server's reply to onServerAuthenticateComplete.
                SdkLogger.info("Send ADoS capture data message");
                ((RegistrationSession) getSession()).state.callback.onServerData(captureData, AdosRegistrationOperation.this);
            } catch (Exception e) {
                SdkLogger.error("Exception thrown while attempting to create capture data.");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                // Building or sending failed, so ADoS is terminated through onFailure with the
                // AAID's metadata.
                onFailure(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
            }
        }
    }

    /**
     * 1200 terminates ADoS with the server response and the AAID is done; 1501 leaves ADoS running
     * and asks for a recapture; any other code terminates and fails.
     */
    @Override
    public void onServerAuthenticateComplete(String adosResponse, short result) {
        // Only the result code decides the branch; the response text is used for its extensions.
        switch (result) {
            case 1200:
                SdkLogger.info("ADoS registration completed successfully.");
                terminateAdos(adosResponse, true, new AdosAuthenticator.TerminateCallback() {
                    @Override
                    public void onTerminateComplete() {
                        // Advancing inside the termination callback means the next AAID starts
                        // only after ADoS has terminated. With two AAIDs, the first 1200 moves
                        // index from 0 to 1 and registers again; the second makes index 2, equal
                        // to the length, and completes.
                        index++;
                        if (index < getAaids().length) {
                            runRegistration();
                        } else {
                            // All records go out together, with the session's index.
                            getCallback().onComplete(getSession().index,
                                    new AuthenticatorResults<RegistrationRecord>(getRecords()));
                        }
                    }
                });
                break;
            case 1501:
                SdkLogger.info("ADoS registration failed with a user auth failure.");
                // index is unchanged. The authenticator gets the parsed extensions and captures
                // again, and the cycle repeats from onRegisterComplete.
                recaptureUserData(adosResponse);
                break;
            default:
                SdkLogger.error("ADoS registration failed with error code: " + result);
                // For other codes, no server response is passed on; ADoS is terminated as failed
                // and the error is reported only once termination completes.
                terminateAdos(null, false, new AdosAuthenticator.TerminateCallback() {
                    @Override
                    public void onTerminateComplete() {
                        getCallback().onError(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
                    }
                });
        }
    }

    /** The caller is told first; ADoS is then terminated. */
    protected void onFailure(Error error) {
        // The error goes out before termination starts, so the termination callback has nothing
        // left to do.
        getCallback().onError(error);
        terminateAdos(null, false, new AdosAuthenticator.TerminateCallback() {
            @Override
            public void onTerminateComplete() {
                //nothing else to do as registration has already failed
            }
        });
    }

    protected void terminateAdos(String response, boolean result, AdosAuthenticator.TerminateCallback callback) {
        try {
            // Cleared so a later cancel does not reach an authenticator that is being terminated.
            capturing = null;
            Bundle extras = null;
            if (response != null) {
                // Extensions are parsed only when a server response is given, which only the 1200
                // path does.
                extras = ServiceLocator.getService().parseUafExtensions(response, currentAaid());
            }
            getAdosAuthenticator().terminate(result, extras, callback);
        } catch (Exception e) {
            SdkLogger.error("Exception thrown while attempting to terminate ADOS authenticator with AAID: " + currentAaid());
            SdkLogger.error(SdkLogger.getStackTrace(e));
            // A termination that throws is reported as UNEXPECTED_ERROR, and the callback passed
            // in is not run.
            getCallback().onError(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
        }
    }

    protected void recaptureUserData(String response) {
        try {
            SdkLogger.info("Attempt to recapture user data using ADoS authenticator with AAID: " + currentAaid());
            Bundle extras = ServiceLocator.getService().parseUafExtensions(response, currentAaid());
            // The authenticator shows the failure and captures again, without a new key ID.
            getAdosAuthenticator().onUserAuthenticationFailed(extras);
        } catch (Exception e) {
            SdkLogger.error("Exception thrown while attempting to perform recapture with AAID: " + currentAaid());
            SdkLogger.error(SdkLogger.getStackTrace(e));
            getCallback().onError(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
        }
    }

    @Override
    public void cancelAuthenticationUI() {
        // Reads the volatile field once: onFailed or terminateAdos may clear it between the check
        // and the call.
        AdosAuthenticator authenticator = capturing;
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    /** Removes from the ADoS authenticator the keys signed for so far. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        try {
            for (RegistrationRecord<AdosAuthenticatorWrapper> record : getRecords()) {
                // Only records that have both a key ID and a key store type, that is, ones whose
                // signing finished, are removed. If signing failed at the second AAID, only the
                // first AAID's key is deregistered.
                if (record.keyId != null && record.keyStoreType != null) {
                    // new String rebuilds the hex key ID from the ASCII bytes stored in
                    // runRegistration.
                    record.entry.getWrapper().getAuthenticator().deregister(
                            new String(record.keyId), record.keyStoreType, false);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to abort registration: " + e.getMessage());
            SdkLogger.error(SdkLogger.getStackTrace(e));
            // The first exception stops the loop, so later records keep their keys, and the error
            // is reported.
            callback.onResponse(Error.UNEXPECTED_ERROR);
            return;
        }
        // A null error means every key was removed.
        callback.onResponse(null);
    }
}
