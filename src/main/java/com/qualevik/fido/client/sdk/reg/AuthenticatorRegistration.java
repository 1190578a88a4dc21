/*
 * Registers the authenticators of one session one at a time, walking getAaids() and getRecords()
 * in step with index. process starts the first authenticator. registerAuthenticator creates a
 * fresh key ID and either hands a bundle to the SDK authenticator or wraps it in a paged UI
 * authenticator for the callback. onRegisterComplete starts an AsyncTask that signs the current
 * record in the background; onFinalised then advances index and either registers the next AAID or
 * passes all records to the callback. Failures go to the callback's onError with authenticator
 * info, and abort deregisters the keys of every record up to index.
 */
package com.qualevik.fido.client.sdk.reg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.internal.ErrorDetails;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.Abortable.ResponseCallback;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.EmbeddedAuthenticatorManager;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.manager.RegistrationProcessor.RegistrationCallback;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.safetynet.ConfigRegistry;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;
import com.qualevik.fido.client.sdk.extensions.CustomUafExtensions;
import com.qualevik.sdk.authenticator.Authenticator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Responsible for managing a UAF registration message involving multiple authenticators.
 */
public class AuthenticatorRegistration
        extends AbstractRegistration<AsmClient>
        implements Authenticator.AuthenticatorCallback {

    /**
     * Advanced only by onFinalised after a success, so it reaches getAaids().length once the last
     * authenticator is done; abort clamps that value.
     */
    private int index = 0;
    private final Object lock = new Object();
    /**
     * Set when finalisation starts and cleared on completion or cancellation, so a non-null value
     * means a signing task is outstanding.
     */
    private FinaliseRegistrationTask finaliseTask;

    /**
     * Written and read only under lock; it holds the authenticator that cancelAuthenticationUI
     * should cancel, or null when there is none.
     */
    private Authenticator authenticator;

    /**
     * Signs the current record off the main thread, then on completion either moves to the next
     * AAID or ends the session through the callback.
     */
    public class FinaliseRegistrationTask extends AsyncTask<Void, Void, Error> {

        public void finaliseRegistration() throws Exception {
            // The session's final challenge is the origin the signer builds into the assertion.
            AssertionProcessor<AsmClient> signer = new AssertionSigner(getSession().finalChallenge);
            // Exactly one record, the current one, is signed per task, because each authenticator
            // is finalised right after its own registration completes.
            List<RegistrationRecord<AsmClient>> list = new ArrayList<RegistrationRecord<AsmClient>>(1);
            list.add(getCurrentRecord());
            signer.process(list);
        }

        @Override
        public Error doInBackground(Void... params) {

            // A UafProcessingException keeps its own error; any other Throwable, errors included,
            // is reduced to UNEXPECTED_ERROR.
            try {
                finaliseRegistration();
            } catch (UafProcessingException e) {
                Logger.logError("Finalise registration failed. Error: [" + e.getError() + "]");
                return e.getError();
            } catch (Throwable e) {
                Logger.logError("Exception thrown during finalise registration.");
                Logger.logError(Logger.stackTraceOf(e));
                return Error.UNEXPECTED_ERROR;
            }
            return Error.NO_ERROR;
        }

        @Override
        public void onPostExecute(Error result) {
            onFinalised(result);
        }

        @Override
        public void onCancelled() {
            finaliseTask = null;
        }

        public void onFinalised(Error error) {

            finaliseTask = null;
            Logger.logDebug("Finalise Registration post execute");
            // doInBackground returns NO_ERROR on success, and a zero code is taken to mean that.
            if (error.getCode() == 0) {
                // With three AAIDs, the third success sets index to 3; 3 < 3 fails, so the
                // callback receives all records, and index stays at 3.
                index++;
                if (index < getAaids().length) {
                    runRegistration();
                } else {
                    getCallback().onComplete(getSession().index, new AuthenticatorResults<RegistrationRecord>(
                            getRecords()));
                }
            } else {

                Logger.logError("Finalise registration error. Code: " + error.getCode() +
                        ". Message: " + error.getMessage() +
                        ", AAID: " + getCurrentAaid());
                getCallback().onError(withAuthenticatorInfo(error));
            }
        }
    };

    /**
     * Only exceptions thrown synchronously by registerAuthenticator are caught here; later
     * failures arrive through onFailed.
     */
    private void runRegistration() {
        try {
            registerAuthenticator();
        } catch (Exception e) {
            Logger.logError("Exception thrown while attempting to perform registration of AAID: " + getCurrentAaid() +
                    " as part of registration: " + getOperation().toString());
            Logger.logError(Logger.stackTraceOf(e));
            getCallback().onError(withAuthenticatorInfo(Error.UNEXPECTED_ERROR));
        }
    }

    /**
     * Reads under the same lock that setAuthenticator writes under, so cancellation sees the
     * latest value.
     */
    private Authenticator currentAuthenticator() {
        synchronized (lock) {
            return authenticator;
        }
    }

    @Override
    public void cancelAuthenticationUI() {
        // Null for SILENT and OTP factors and after either callback has fired, in which case
        // cancelling does nothing.
        Authenticator authenticator = currentAuthenticator();
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    /**
     * Derived from the current record each time, unlike the authenticator field, which may be
     * null.
     */
    public Authenticator getAuthenticator() {
        return getCurrentRecord().entry.getWrapper().getSdkAuthenticator();
    }

    public EmbeddedAuthenticatorManager getRegistrationSession() {
        return (EmbeddedAuthenticatorManager)super.getAuthenticatorManager();
    }

    public void startFinalisation() {
        finaliseTask = new FinaliseRegistrationTask();
        finaliseTask.execute();
    }

    public void registerAuthenticator() throws Exception {
        // A UUID without hyphens gives 32 hex characters; its bytes are kept on the record and
        // turned back into a String for signing and deregistration.
        String keyId = UUID.randomUUID().toString().replaceAll("-", "");
        getCurrentRecord().keyId = keyId.getBytes();

        Logger.logDebug("Attempt to register user using authenticator with AAID: " + getCurrentAaid());

        // Remember the authenticator so that cancelAuthenticationUI can cancel it.
        if (getAuthenticator().getFactor() != Authenticator.Factor.SILENT && getAuthenticator().getFactor() != Authenticator.Factor.OTP) {
            setAuthenticator(getAuthenticator());
        }

        // With the Standard choice UI the authenticator registers at once with this object as its
        // callback; otherwise the paged wrapper goes to the callback with the session index, and
        // RegistrationFlow collects one per session.
        if (SdkContext.getInstance().getAuthenticatorChoiceUI() == IFidoSdk.AuthenticatorChoiceUI.Standard) {
            getAuthenticator().register(
                    keyId,
                    buildRegistrationBundle(),
                    this);
        } else {
            RegistrationPagedUIAuthenticator auth = new RegistrationPagedUIAuthenticator(
                    getModelAuthenticator(),
                    getAuthenticator(),
                    buildRegistrationBundle(),
                    this,
                    getOperation(),
                    keyId);
            getCallback().onPagedUIAuthenticatorReady(getSession().index, auth);
        }
    }

    public RegistrationRecord<AsmClient> getCurrentRecord() {
        return getRecords().get(index);
    }

    public String getCurrentAaid() {
        return getAaids()[index];
    }

    public com.qualevik.fido.client.sdk.model.Authenticator getModelAuthenticator() {
        return getCurrentRecord().entry.getWrapper().getMetadata();
    }

    @Override
    public AsmDescriptor getAuthenticatorManager() {
        return getRegistrationSession();
    }

    // <Authenticator> callbacks

    @Override
    public void onAuthenticateComplete(Authenticator authenticator, String[] arguments) {
    }

    /**
     * index is not advanced here, so a later abort still visits this record; it is skipped there
     * unless its keyStoreType was already set.
     */
    @Override
    public void onFailed(Authenticator authenticator, int errorCode, String errorMessage) {
        setAuthenticator(null);
        ErrorDetails errorDetails = new ErrorDetails(errorCode, errorMessage);
        // The code and message pass through ErrorDetails before being put into the reported Error.
        int code = errorDetails.getCode();
        String message = errorDetails.getMessage();
        Logger.logError(code + ": " + message + ", AAID: " + getCurrentAaid());
        reportError(withAuthenticatorInfo(new Error(code, message)));
    }

    @Override
    public void onRegisterComplete(Authenticator authenticator, String keyId) {
        setAuthenticator(null);
        startFinalisation();
    }

    @Override
    public void onVerificationAttemptFailed(Authenticator authenticator, Bundle arguments) {
    }

    // </Authenticator> callbacks

    public Error withAuthenticatorInfo(Error error) {
        return new Error(error, getModelAuthenticator());
    }

    /**
     * The key is added only when the setting is present, so authenticators see no keyStoreOrder
     * entry otherwise.
     */
    public void putKeyStoreOrder(Bundle bundle) {
        String order = ConfigRegistry.getInstance().get(
                "com.qualevik.sdk.keyStoreOrder", null);
        if (order != null) {
            bundle.putString("keyStoreOrder", order);
        }
    }

    public Bundle buildRegistrationBundle() throws Exception {
        // Built in a fixed order: the AAID's config bundle, then the custom extensions, the
        // attestation challenge and the key store order, so later puts replace any earlier value
        // under the same key.
        Bundle bundle = ConfigRegistry.getInstance().getBundle(getCurrentAaid());
        CustomUafExtensions.add(bundle);
        putAttestationChallenge(bundle);
        putKeyStoreOrder(bundle);
        return bundle;
    }

    public void putAttestationChallenge(Bundle bundle) {
        // Stays null if hashing throws; the challenge key is then left out and registration
        // continues without it.
        byte[] finalChallengeHash = null;

        try {
            finalChallengeHash = DigestCalculator.hash(getModelAuthenticator().getAuthenticationAlgorithm(), getSession().finalChallenge.getBytes());
        } catch (Exception e) {
            Logger.logError("Error calculating final challenge hash. Android key attestation check will not be performed.");
            Logger.logError(Logger.stackTraceOf(e));
        }
        if (finalChallengeHash != null) {
            // Base64.DEFAULT inserts line breaks into the encoded hash, and readers of this key
            // receive it in that form.
            bundle.putString("key.attestation.challenge",
                    Base64.encodeToString(finalChallengeHash, Base64.DEFAULT));
        }
    }

    // ResponseHandler

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session, RegistrationCallback callback) {
        // super.process runs first, and only then does registration start with the authenticator
        // at the current index.
        super.process(operations, session, callback);
        runRegistration();
    }

    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        try {
            // With two AAIDs both finalised, index is 2 and is clamped to 1, so records 0 and 1
            // are visited. A failure at index 1 also visits 0 and 1.
            int end = index;
            if (end == getAaids().length) {
                end = getAaids().length - 1;
            }
            for (int i = 0; i <= end; i++) {
                RegistrationRecord<AsmClient> record = getRecords().get(i);
                deregisterRecord(record);
            }
        } catch (Exception e) {
            // An exception stops the loop, so later records keep their keys, and the callback
            // receives UNEXPECTED_ERROR; a null response means every deregistration call returned.
            Logger.logError("Failed to abort registration: " + e.getMessage());
            Logger.logError(Logger.stackTraceOf(e));
            callback.onResponse(Error.UNEXPECTED_ERROR);
            return;
        }
        callback.onResponse(null);
        return;
    }

    public void reportError(Error error) {
        getCallback().onError(error);
    }

    public void deregisterRecord(RegistrationRecord<AsmClient> record) throws Exception {
        // Both values must be set; keyStoreType is set only during signing, so a record that was
        // never signed is skipped.
        if (record.keyId != null && record.keyStoreType != null) {
            KeyRecord[] keyHandles = SdkContext.getInstance().getKeyRecordStore()
                    .findByAaidAndAppId(record.entry.getWrapper().getMetadata().getAaid(), this.getSession().appId);
            // Enrolment data is deleted only when every stored key for this AAID and app ID
            // belongs to the requesting username; the config value then decides, defaulting to
            // "true".
            boolean allMatchUsername = allMatchUsername(((RegistrationRequest) this.getSession().getRequest()).username, keyHandles);
            boolean deleteEnrolment = false;
            if (allMatchUsername) {
                String deleteEnrolmentExt = ConfigRegistry.getInstance().getOrDefault("com.qualevik.sdk.deleteEnrollmentData", "true");
                Logger.logDebug("Delete enrolment data extension value: " + deleteEnrolmentExt);
                deleteEnrolment = Boolean.parseBoolean(deleteEnrolmentExt);
            }
            Logger.logDebug("Deregister with internal authenticator. Authenticator keyId: " +
                    UafMessageUtils.uafEncodeKeyId(record.keyId));
            record.entry.getWrapper().getSdkAuthenticator().deregister(
                    new String(record.keyId),
                    record.keyStoreType,
                    deleteEnrolment);
        }
    }

    /**
     * A null or empty array counts as a match, so with no stored keys enrolment deletion falls
     * back to the config setting.
     */
    public boolean allMatchUsername(String accountId, KeyRecord[] keyHandles) {
        if (keyHandles != null && keyHandles.length != 0) {
            for (KeyRecord keyHandle : keyHandles) {
                if (!keyHandle.getUserName().equals(accountId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Paired with currentAuthenticator through lock so that a cancel never reads a stale
     * reference.
     */
    public void setAuthenticator(Authenticator authenticator) {
        synchronized (lock) {
            this.authenticator = authenticator;
        }
    }

}
