/*
 * Resets the SDK's local state for an app and deregisters that app's keys. ResetTask works in the
 * background: it clears preferences, manager binder data and sessions, then builds a
 * deregistration request from the matching key records and collects the embedded authenticators
 * behind them. Back on completion, a built request is run through a new DeregistrationOperation.
 * If embedded authenticators were collected, UnlockTask then unlocks the STANDARD ones before
 * completion is reported. The running flag blocks overlapping resets, and every terminal path
 * clears it before calling the callback.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.authenticator.ManagerBinderImpl;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.DeregisterAuthenticator;
import com.qualevik.fido.client.sdk.session.SessionCleaner;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.authenticator.Authenticator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeregistrationReset implements DeregistrationApi {

    /**
     * Embedded authenticators gathered by addAuthenticator. It stays null when none were found,
     * and that skips the unlock stage. The same authenticator can appear more than once if several
     * records share an AAID.
     */
    private List<Authenticator> authenticators;
    /**
     * Set by buildRequest. It is null when no key record matched, which means there is nothing to
     * deregister.
     */
    private String deregistrationRequest;
    private boolean running = false;

    public DeregistrationReset() {
    }

    @Override
    public void deregister(String aaid, String keyId, IUafDeregistrationCallback deregistrationCallback) {

        // The SDK check comes before the running check, so an uninitialised SDK is reported even
        // while a reset is in progress.
        if (!SdkContext.getInstance().isInitialised()) {
            deregistrationCallback.onUafDeregistrationFailed(Error.SDK_NOT_INITIALISED.getCode(), Error.SDK_NOT_INITIALISED.getMessage());
            return;
        }

        try {
            // A call made while a reset is running is ignored and its callback is never invoked.
            if (!running) {
                running = true;
                // Clears the previous run's results so a new reset cannot reuse them.
                deregistrationRequest = null;
                authenticators = null;
                // The aaid argument is passed to ResetTask as its appId. A null or empty value
                // becomes the facet ID.
                new ResetTask(aaid, keyId, deregistrationCallback).execute();
            }
        } catch (UafProcessingException e) {
            // Clearing running here lets a later call start again after a failure to launch the
            // task.
            running = false;
            SdkLogger.error("Deregistration failed. Error: [" + e.getError() + "]");
            deregistrationCallback.onUafDeregistrationFailed(e.getError().getCode(), e.getError().getMessage());
        } catch (Exception e) {
            running = false;
            SdkLogger.error("Exception thrown during deregistration");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            deregistrationCallback.onUafDeregistrationFailed(Error.UNEXPECTED_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * A null or empty keyId selects every record for the app; otherwise only records matching both
     * appId and keyId are used. For example, two records with AAIDs A (embedded) and B (not)
     * produce two request entries, and authenticators holds only A's authenticator.
     */
    protected void buildRequest(String appId, String keyId) {

        List<DeregisterAuthenticator> authenticators = new ArrayList<DeregisterAuthenticator>();
        KeyRecordStore keyStore = SdkContext.getInstance().getKeyRecordStore();
        if ((keyId == null) || (keyId.isEmpty())) {
            KeyRecord[] records = keyStore.findRecords(appId);
            for (KeyRecord record : records) {
                LockedAccountsState.addEntry(authenticators, record.getAaid(), record.getKeyId());
                addAuthenticator(record.getAaid());
            }
        } else {
            KeyRecord[] records = keyStore.findRecords(appId, keyId);
            for (KeyRecord record : records) {
                LockedAccountsState.addEntry(authenticators, record.getAaid(), record.getKeyId());
                addAuthenticator(record.getAaid());
            }
        }

        // With no matching records the request stays null. onResetResult then reports completion
        // without contacting any manager.
        if (authenticators.size() == 0) {
            deregistrationRequest = null;
        } else {
            deregistrationRequest = LockedAccountsState.createRequest(authenticators, appId);
        }
    }

    /**
     * Only embedded AAIDs that have a store entry are added. The list is created lazily, so null
     * keeps meaning "none".
     */
    protected void addAuthenticator(String aaid) {

        if (AuthenticatorStore.getInstance().isEmbedded(aaid)) {
            AuthenticatorHolder entry = AuthenticatorStore.getInstance().getEntry(aaid);
            if (entry != null) {
                // If the adapter is not an AuthenticatorAdapter, the cast throws. runReset catches
                // that and reports it as UNEXPECTED_ERROR.
                AuthenticatorAdapter adapter = (AuthenticatorAdapter)entry.getAdapter();
                if (this.authenticators == null) {
                    this.authenticators = new ArrayList<Authenticator>();
                }
                this.authenticators.add(adapter.getAuthenticator());
            }
        }
    }

    /**
     * Only STANDARD authenticators are unlocked. The first exception stops the loop, leaving the
     * rest locked, and propagates to UnlockTask.unlock.
     */
    protected void unlockAuthenticators() throws Exception {
        if (authenticators != null) {
            Random rand = new SecureRandom();
            for (Authenticator authenticator : authenticators) {
                if (authenticator.getType() == Authenticator.Type.STANDARD) {
                    // The unlock value is the decimal text of a fresh SecureRandom long, which may
                    // carry a minus sign. A new value is drawn for each authenticator.
                    String tmp = new Long(rand.nextLong()).toString();
                    authenticator.unlock(tmp);
                }
            }
        }
    }

    private class UnlockTask extends AsyncTask<Void, Void, Error> {

        private final IUafDeregistrationCallback deregistrationCallback;

        UnlockTask(IUafDeregistrationCallback deregistrationCallback) {
            this.deregistrationCallback = deregistrationCallback;
        }

        @Override
        protected void onCancelled() {
            // Unlike DeregistrationOperation's task, a cancellation here is reported to the caller
            // as a failure.
            running = false;
            SdkLogger.error("Unexpected cancellation of UnlockTask");
            deregistrationCallback.onUafDeregistrationFailed(Error.UNEXPECTED_ERROR.getCode(), "Unexpected reset cancellation");
        }

        @Override
        protected Error doInBackground(Void... params) {
            return unlock(params);
        }

        @Override
        protected void onPostExecute(Error error) {
            onUnlockResult(error);
        }

        /**
         * A null return means success. Any exception becomes UNEXPECTED_ERROR.
         */
        protected Error unlock(Void... voids) {
            SdkLogger.info("Process unlock");

            Error result = null;

            try {
                unlockAuthenticators();
            } catch (Exception e) {
                SdkLogger.error("Exception thrown while unlocking authenticators");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                result = Error.UNEXPECTED_ERROR;
            }

            return result;
        }

        protected void onUnlockResult(Error error) {

            // running is cleared before the callback, so the caller can start another reset from
            // inside it.
            running = false;

            if (error != null) {
                deregistrationCallback.onUafDeregistrationFailed(error.getCode(), error.getMessage());
            } else {
                SdkLogger.info("Reset completed successfully");
                deregistrationCallback.onUafDeregistrationComplete();
            }
        }

    }

    private class ResetTask extends AsyncTask<Void, Void, Error> {

        private final String appId;
        private final String keyId;
        private final IUafDeregistrationCallback deregistrationCallback;

        ResetTask(String appId, String keyId, IUafDeregistrationCallback deregistrationCallback) {

            // This runs on the thread calling deregister, so the facet ID lookup happens before
            // the task starts.
            if ((appId == null) || (appId.length() == 0))
            {
                this.appId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
            } else {
                this.appId = appId;
            }
            this.keyId = keyId;
            this.deregistrationCallback = deregistrationCallback;
        }

        @Override
        protected void onCancelled() {
            running = false;
            SdkLogger.error("Unexpected cancellation of ResetTask");
            deregistrationCallback.onUafDeregistrationFailed(Error.UNEXPECTED_ERROR.getCode(), "Unexpected reset cancellation");
        }

        @Override
        protected Error doInBackground(Void... params) {
            return runReset(params);
        }

        @Override
        protected void onPostExecute(Error error) {
            onResetResult(error);
        }

        /**
         * The clearing steps run before buildRequest. If any of them throws, the request is never
         * built, deregistrationRequest stays null, and the error is returned. A null return means
         * success.
         */
        protected Error runReset(Void... voids) {
            SdkLogger.info("Process reset");

            Error error = null;

            try {
                //Remove preferences
                AdosPreferences.clearPreferences();
                clearPreferences();

                //Clear manager binder data
                ManagerBinderImpl.reset();

                //Clean SDK sessions
                SessionCleaner.clean();

                buildRequest(appId, keyId);
            } catch (UafProcessingException e) {
                SdkLogger.error("Get dereg request failed. Error: [" + e.getError() + "]");
                error = e.getError();
            } catch (Exception e) {
                SdkLogger.error("Exception thrown during get dereg request");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                error = Error.UNEXPECTED_ERROR;
            }

            return error;
        }

        /**
         * Removes four keys from the default SharedPreferences. apply updates memory at once and
         * writes to disk asynchronously.
         */
        protected void clearPreferences() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("com.qualevik.sdk.friendlyName");
            editor.remove("com.qualevik.sdk.deleteEnrollmentData");
            editor.remove("com.qualevik.sdk.location.updateTime");
            editor.remove("com.qualevik.sdk.supportNativeAuthenticators");
            editor.apply();
        }

        /**
         * Handles three outcomes: a background error fails the reset, a built request is
         * deregistered, and no request means immediate completion.
         */
        protected void onResetResult(Error error) {

            if (error != null) {
                running = false;
                deregistrationCallback.onUafDeregistrationFailed(error.getCode(), error.getMessage());
            } else {
                if (deregistrationRequest != null) {
                    // A new operation is created each time, so its own running guard never rejects
                    // this request. Its synchronous failures, such as an uninitialised SDK, arrive
                    // through the anonymous callback below.
                    DeregistrationOperation operation = new DeregistrationOperation();
                    operation.deregister(deregistrationRequest, new IUafDeregistrationCallback() {
                        @Override
                        public void onUafDeregistrationComplete() {
                            // When authenticators were collected, running stays true until
                            // UnlockTask finishes and reports the final result.
                            if (authenticators == null) {
                                running = false;
                                SdkLogger.info("Reset completed successfully");
                                deregistrationCallback.onUafDeregistrationComplete();
                            } else {
                                new UnlockTask(deregistrationCallback).execute();
                            }
                        }

                        @Override
                        public void onUafDeregistrationFailed(int code, String message) {
                            running = false;
                            SdkLogger.info("Reset failed");
                            deregistrationCallback.onUafDeregistrationFailed(code, message);
                        }
                    });
                } else {
                    // No key records matched, so completion is reported without deregistering or
                    // unlocking anything.
                    running = false;
                    deregistrationCallback.onUafDeregistrationComplete();
                }
            }
        }
    }
}
