/*
 * Drives the asynchronous start-up of the UAF client SDK and reports a single outcome to the
 * caller's IUafInitialiseCallback. initialise guards against concurrent or repeated runs, then an
 * AsyncTask builds the shared SdkContext state and checks the licence off the main thread. Its
 * result returns on the main thread, where the authenticator SDK is started. On authenticator
 * success a plain thread loads discovery data, registers ASMs, prepares databases and looks for
 * installed native ASMs and clients, then either completes directly or hands off to
 * InitialiseSdkActivity through InitialiseNotifier. The initialiseTask field and SdkContext's
 * initialised flag are the shared state that both the guards and the outcome paths read and reset.
 */
package com.qualevik.fido.client.sdk.init;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qualevik.fido.client.sdk.components.ServiceRegistry;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.database.AdosDatabase;
import com.qualevik.fido.client.sdk.database.SdkDatabase;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.settings.ClientConfig;
import com.qualevik.fido.client.sdk.uaf.external.ExternalClientRegistry;
import com.qualevik.fido.client.sdk.uaf.local.LocalAsmRegistry;
import com.qualevik.sdk.authenticator.AuthenticatorSdk;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.crypto.Reencryptor;
import com.qualevik.sdk.crypto.ReencryptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of the {@link UafInitialiseOperation} interface.
 */
public class UafInitialiser implements IUafClientOperation, IUafInitialiseCallback, UafInitialiseOperation {

    /**
     * Non-null while initialisation is running; set in initialise and cleared when the outcome is
     * reported or in onCancelled.
     */
    private InitialiseTask initialiseTask = null;
    /**
     * Client callback that receives the outcome. It is assigned only when a new task is started,
     * so every later success or failure path reports to the caller of that run.
     */
    private IUafInitialiseCallback callback;

    /*
     * IUafInitialiseCallback callback
     */

    /**
     * Callback from initialise task on completion of initialise.
     */
    @Override
    public void onUafInitialiseComplete() {

        // Initialise complete
        // Update context object
        SdkContext.getInstance().setInitialised(true);

        SdkLogger.info("***************************");
        SdkLogger.info("SDK UAF INITIALISE COMPLETE");
        SdkLogger.info("***************************");

        // This method is called from the post-initialisation worker thread, among others. Posting
        // to the main looper delivers the client callback on the main thread, after the
        // initialised flag is already true.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable notifyComplete = new Runnable() {
            @Override
            public void run() {
                // initialiseTask is cleared only inside the posted runnable, so an initialise call
                // arriving before it runs still gets SDK_INITIALISING rather than starting a
                // second task.
                initialiseTask = null;
                callback.onUafInitialiseComplete();
            }
        };
        mainHandler.post(notifyComplete);
    }

    /**
     * Callback from initialise task on failure of initialise.
     */
    @Override
    public void onUafInitialiseFailed(final int code, final String message) {

        // Same main-thread handoff as for completion, but the initialised flag is left unchanged;
        // initialiseTask is cleared only when the runnable runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable notifyFailed = new Runnable() {
            @Override
            public void run() {
                initialiseTask = null;
                callback.onUafInitialiseFailed(code, message);
            }
        };
        mainHandler.post(notifyFailed);
    }

    /*
     * UafInitialiseOperation interface
     */

    /**
     * Initialises the SDK.
     *
     * @param bundle the bundle containing the SDK parameters
     * @param factory the capture fragment factory passed to the authenticator SDK
     * @param callback the client callback to receive the initialisation event
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initialise(Bundle bundle, CaptureFragmentFactory factory, IUafInitialiseCallback callback) {

        SdkLogger.info("************************");
        SdkLogger.info("SDK UAF INITIALISE START");
        SdkLogger.info("************************");

        // Check if the initialise task is already in progress
        if (initialiseTask == null) {
            SdkLogger.info("Async task not running, go ahead...");
            // Check the callback is not null
            checkCallback(callback);
            // A finished run leaves the flag true. A second initialise then fails synchronously on
            // the caller's thread with SDK_ALREADY_INITIALISED, and the stored callback is not
            // replaced.
            if (SdkContext.getInstance().isInitialised()) {
                callback.onUafInitialiseFailed(Error.SDK_ALREADY_INITIALISED.getCode(), Error.SDK_ALREADY_INITIALISED.getMessage());
            } else {
                this.callback = callback;
                // Initialise the SDK in a background thread
                initialiseTask = new InitialiseTask(bundle, factory);
                // The Void[] handed to execute is what doInBackground later casts back.
                initialiseTask.execute(new Void[0]);
            }
        } else {
            // Do nothing
            SdkLogger.info("Initialise async task running, do nothing.");
            // While a task is running, this caller only receives SDK_INITIALISING; the callback
            // stored for the running task still gets the real outcome.
            callback.onUafInitialiseFailed(Error.SDK_INITIALISING.getCode(), Error.SDK_INITIALISING.getMessage());
        }
    }

    /**
     * Indicates if the SDK has been initialised.
     *
     * @return true if initialised, otherwise false.
     */
    @Override
    public boolean isInitialised() {
        return SdkContext.getInstance().isInitialised();
    }

    /*
     * Private methods
     */

    private void checkCallback(IUafInitialiseCallback callback) {

        // do not allow null callback object
        if (callback == null) {
            // A null callback is rejected with an exception thrown to the caller rather than a
            // callback error, since there is no callback to report through.
            throw new NullPointerException("initialiseCallback is null");
        }
    }


    /*
     * Initialise task
     */

    protected class InitialiseTask extends AsyncTask {

        private final Bundle bundle;
        private final CaptureFragmentFactory factory;

        public InitialiseTask(Bundle bundle, CaptureFragmentFactory factory) {
            this.bundle = bundle;
            this.factory = factory;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The cast relies on initialise passing a Void[] to execute. AsyncTask hands that same
            // array here, and any other array type would fail with ClassCastException.
            return initialiseSdk((Void[])params);
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets a later initialise call start a fresh task. AsyncTask does
            // not run onPostExecute for a cancelled task, so no outcome callback is made.
            initialiseTask = null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Runs on the main thread. initialiseSdk returns a non-null Error on each of its
            // paths, so handleResult always receives a value.
            handleResult((Error)result);
        }

        /**
         * Runs on the AsyncTask's background thread and does not throw: any Throwable becomes
         * UNEXPECTED_ERROR, while an invalid licence returns AUTHENTICATOR_ACCESS_DENIED with its
         * own message.
         */
        protected Error initialiseSdk(Void... params) {

            try {
                // Initialise the sdk
                SdkContext.getInstance().setInitialised(false);
                // The key store and service registry are rebuilt on every run, and both take the
                // context already held by SdkContext.
                SdkContext.getInstance().setKeyStoreManager(new KeyRecordStore(SdkContext.getInstance().getContext()));
                SdkContext.getInstance().setServiceRegistry(new ServiceRegistry(SdkContext.getInstance().getContext()));
                ClientConfig clientConfig = new ClientConfig();
                clientConfig.setAsmManager(SdkContext.getInstance().getAsmManager());
                SdkContext.getInstance().setClientConfig(clientConfig);
                // Supported protocol versions are stored newest first, 1.1 then 1.0; the SDK's own
                // version is recorded separately as 2.4.
                Version[] versions = {new Version(1, 1), new Version(1, 0)};
                SdkContext.getInstance().setSupportedVersions(versions);
                SdkContext.getInstance().setVersion(new Version(2, 4));
                // The bundle and factory are stored here so that handleResult can pass them to the
                // authenticator SDK and isAdosEnabled can read the bundle later.
                SdkContext.getInstance().setParameters(this.bundle);
                SdkContext.getInstance().setCaptureFragmentFactory(this.factory);

                // Create a SharedPreferences entry for a unique ID
                storeUniqueAppId();

                // Initialise the service locator
                ServiceLocator.initialize(null);

                // Determine if logging is to be enabled
                SdkLogger.setEnabled(Boolean.parseBoolean(ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.log", "false")));

                // Check daon license
                String licence = ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.license", null);
                // The licence string is null when the extension is absent. The validator is stored
                // in SdkContext only after it has passed.
                LicenseValidator validator = new LicenseValidator(SdkContext.getInstance().getContext(), licence);
                if (!validator.isValid()) {
                    return new Error(Error.AUTHENTICATOR_ACCESS_DENIED.getCode(), "The supplied Daon authenticator license is not valid.");
                }

                SdkContext.getInstance().setLicenseValidator(validator);

            } catch (final Throwable e) {
                SdkLogger.error("Exception thrown during initialisation");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                // Details are only logged; the caller receives the generic unexpected-error code.
                return Error.UNEXPECTED_ERROR;
            }
            return Error.NO_ERROR;
        }

        /**
         * Gives the app a stable identifier. The first run generates a random UUID and saves it
         * under UNIQUE_APP_ID in the default shared preferences, and later runs reuse the saved
         * value, so the same string reaches SdkContext each time.
         */
        protected void storeUniqueAppId() {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext());
            String uniqueId = sharedPref.getString("UNIQUE_APP_ID", null);

            if (uniqueId == null ) {

                uniqueId = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("UNIQUE_APP_ID", uniqueId);
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new value, so a later read in this process sees it immediately.
                editor.apply();
            }
            SdkContext.getInstance().setUniqueAppId(uniqueId);
        }

        /**
         * Bridges the AsyncTask result into the authenticator SDK start-up and the later worker
         * thread. The outcome reaches the client through onUafInitialiseComplete, through
         * handleFailure, or directly from the failure branch below.
         */
        protected void handleResult(Error result) {

            // Kept set until the outcome is reported, so the in-progress check in initialise also
            // covers the authenticator SDK and the post-initialisation thread. isInitialised stays
            // false until onUafInitialiseComplete.
            // Success is tested by code 0 rather than by identity with NO_ERROR.
            if (result.getCode() == 0) {

                AuthenticatorSdk authenticatorSdk = AuthenticatorSdk.getInstance();
                // Uses the parameters and factory that initialiseSdk placed in SdkContext, so this
                // step depends on that background work having succeeded.
                authenticatorSdk.initialize(SdkContext.getInstance().getContext(), SdkContext.getInstance().getParameters(),
                        SdkContext.getInstance().getCaptureFragmentFactory(),
                        new AuthenticatorSdk.InitializeCallback() {
                    @Override
                    public void onAuthenticatorSdkInitFailure(Throwable throwable) {
                        // Authenticator start-up errors are reported the same way as failures in
                        // the worker thread below.
                        handleFailure(throwable);
                    }

                    @Override
                    public void onAuthenticatorSdkInitSuccess() {
                        SdkLogger.info("Authenticator SDK initialized successfully");
                        //proceed to continue initialisation

                        // run the post authenticator initialisation on a background thread
                        Thread thread = new Thread(new Runnable() {
                            // The remaining steps run in sequence on a new thread. The first
                            // Throwable stops the rest and is reported through handleFailure.
                            public void run() {
                                try {
                                    // Get the discovery data
                                    SdkContext.getInstance().getDiscoveryManager().loadDiscoveryData();

                                    // Register the asms
                                    SdkContext.getInstance().getAsmManager().registerAsms();

                                    // Finalize re-encryption (if required).
                                    Reencryptor reencryptor = ReencryptorFactory.getReencryptor(SdkContext.getInstance().getContext());

                                    // Finalisation runs only when the reencryptor reports that it
                                    // is required.
                                    if (reencryptor.isReencryptRequired()) {
                                        reencryptor.finalizeReencrypt();
                                    }

                                    // Initialise the database
                                    SdkDatabase.initialise();

                                    // Initialise the ADoS database if required
                                    if (InitialiseTask.this.isAdosEnabled()) {
                                        // ADoS is enabled only when the bundle holds the flag as a
                                        // string that parses to true.
                                        AdosDatabase.initialise();
                                    }

                                    // Discover native clients and only start activity if required
                                    boolean ignoreNativeClients = Boolean.parseBoolean(ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.ignoreNativeClients", "false"));

                                    // When native clients are ignored the package queries are
                                    // skipped, so LocalAsmRegistry and ExternalClientRegistry receive nothing
                                    // from this run.
                                    if (ignoreNativeClients) {

                                        SdkLogger.info("Ignore native clients");

                                        // Completing here skips InitialiseSdkActivity entirely.
                                        onUafInitialiseComplete();

                                    } else {

                                        SdkLogger.info("Discover native clients");

                                        // Get the ASM activities
                                        final ResolveInfo[] asmActivities = getAsmActivities();

                                        // Get the native client activities
                                        final ResolveInfo[] clientActivities = getClientActivities();

                                        // When nothing was found, or nothing is left after
                                        // filtering, there is no activity to start, so
                                        // initialisation completes at once. For example, if
                                        // acceptedAsms is an empty string and no native clients
                                        // resolve, both arrays are empty and this branch is taken.
                                        if (asmActivities.length <= 0 && clientActivities.length <= 0) {

                                            onUafInitialiseComplete();
                                        } else {
                                            // Start the initialise activity from the main thread
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            // The activity is started from the main looper.
                                            // InitialiseNotifier is given this instance as its
                                            // callback before the start, so it is in place when
                                            // the activity runs.
                                            mainHandler.post(new Runnable() {
                                                public void run() {
                                                    // Set callback for initialise activity
                                                    InitialiseNotifier.getInstance().setCallback(UafInitialiser.this);

                                                    // A valid native client exists
                                                    Intent intent = new Intent(SdkContext.getInstance().getContext(), InitialiseSdkActivity.class);
                                                    // The stored context is not necessarily an Activity,
                                                    // and Android requires a new task when an activity
                                                    // is started from a non-Activity context.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // An empty list is left out of the intent rather
                                                    // than sent as an empty array, so the activity sees
                                                    // the extra as missing.
                                                    if (asmActivities.length > 0) {
                                                        intent.putExtra("asmList", asmActivities);
                                                    }
                                                    if (clientActivities.length > 0) {
                                                        intent.putExtra("clientList", clientActivities);
                                                    }
                                                    SdkContext.getInstance().getContext().startActivity(intent);
                                                }
                                            });
                                        }
                                    }
                                } catch (final Throwable e) {
                                    handleFailure(e);
                                }
                            }
                        });
                        thread.start();
                    }
                });

            } else {
                // Failure, notify client
                initialiseTask = null;
                // This branch runs on the main thread from onPostExecute, so the client callback
                // is called directly without a handler post.
                callback.onUafInitialiseFailed(result.getCode(), result.getMessage());
            }
        }

        /**
         * Reads the flag from the bundle as a string. A missing key gives false, and
         * Boolean.parseBoolean accepts only "true" in any letter case, so "yes" or "1" also give
         * false.
         */
        private boolean isAdosEnabled() {

            boolean enabled = false;
            String adosEnabled = SdkContext.getInstance().getParameters().getString("com.qualevik.sdk.ados.enabled", null);
            if (adosEnabled != null) {
                enabled = Boolean.parseBoolean(adosEnabled);
            }
            return enabled;
        }

        /**
         * Reports each failure after the AsyncTask with UNEXPECTED_ERROR and a fixed message; the
         * throwable is only logged. It calls the client on the current thread, which is either the
         * worker thread or the thread the authenticator SDK uses for its failure callback.
         */
        private void handleFailure(Throwable throwable) {

            SdkLogger.error("FIDO SDK failed to initalise");
            SdkLogger.error(SdkLogger.getStackTrace(throwable));
            initialiseTask = null;
            callback.onUafInitialiseFailed(Error.UNEXPECTED_ERROR.getCode(), "FIDO SDK failed to initalise");
        }

        /**
         * Finds activities that handle the FIDO operation intent with the ASM MIME type and
         * optionally narrows them with the com.qualevik.sdk.acceptedAsms extension. It then
         * registers the result with LocalAsmRegistry and returns it as an array.
         */
        private ResolveInfo[] getAsmActivities() {

            Intent sendIntent = new Intent();
            sendIntent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
            sendIntent.setType("application/fido.uaf_asm+json");

            List<ResolveInfo> resolvedActivities =
                    SdkContext.getInstance().getContext().getPackageManager().queryIntentActivities(sendIntent, 0);

            // Check for a filtered list of native ASMs
            String filteredClients = ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.acceptedAsms", null);
            // A missing extension keeps every resolved activity, and an empty string keeps none;
            // otherwise only the listed packages are kept.
            if (filteredClients != null) {

                SdkLogger.info("Filter accepted ASMs.");
                List<ResolveInfo> filteredList = new ArrayList<ResolveInfo>();
                if (filteredClients.length() > 0) {

                    String[] accepted = filteredClients.split(",");
                    if (accepted.length > 0 && resolvedActivities != null) {
                        // Loop through returned activities and add accepted ones to a new array list
                        for (ResolveInfo resolveInfo : resolvedActivities) {
                            for (String appToAccept : accepted) {
                                // Entries are trimmed and compared exactly with the package name.
                                // For example, "com.a, com.b" against activities from com.b and
                                // com.c keeps only com.b. The break ends the inner loop, so each
                                // activity is added at most once even if its package is listed
                                // twice.
                                if (appToAccept.trim().equals(resolveInfo.activityInfo.packageName)) {
                                    SdkLogger.info("Accept ASM activity with package: " + resolveInfo.activityInfo.packageName);
                                    filteredList.add(resolveInfo);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Do not add any ASMs
                    SdkLogger.warn("Empty accepted ASMs list supplied. Native ASMs will be ignored.");
                }
                // Assign array list
                resolvedActivities = filteredList;
            }
            // Register the ASMs
            LocalAsmRegistry.register(resolvedActivities);
            // The array holds the same activities just registered, which later become the asmList
            // extra.
            return resolvedActivities.toArray(new ResolveInfo[resolvedActivities.size()]);
        }

        /**
         * Works like ASM discovery but with the UAF client MIME type, and registers the result
         * with ExternalClientRegistry; the returned array becomes the clientList extra.
         */
        private ResolveInfo[] getClientActivities() {

            Intent sendIntent = new Intent();
            sendIntent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
            sendIntent.setType("application/fido.uaf_client+json");

            List<ResolveInfo> resolvedActivities =
                    SdkContext.getInstance().getContext().getPackageManager().queryIntentActivities(sendIntent, 0);

            // Check for a filtered list of native clients
            String filteredClients = ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.acceptedClients", null);
            // Same filtering rules as for accepted ASMs, driven by com.qualevik.sdk.acceptedClients.
            if (filteredClients != null) {

                SdkLogger.info("Filter accepted clients.");
                List<ResolveInfo> filteredList = new ArrayList<ResolveInfo>();
                if (filteredClients.length() > 0) {

                    String[] accepted = filteredClients.split(",");
                    if (accepted.length > 0 && resolvedActivities != null) {
                        // Loop through returned activities and add accepted ones to a new array list
                        for (ResolveInfo resolveInfo : resolvedActivities) {
                            for (String appToAccept : accepted) {
                                if (appToAccept.trim().equals(resolveInfo.activityInfo.packageName)) {
                                    SdkLogger.info("Accept client activity with package: " +
                                            resolveInfo.activityInfo.packageName);
                                    filteredList.add(resolveInfo);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Do not add any clients
                    SdkLogger.warn("Empty accepted clients list supplied. Native clients will be ignored.");
                }
                // Assign array list
                resolvedActivities = filteredList;
            }

            // Register the clients
            ExternalClientRegistry.register(resolvedActivities);
            return resolvedActivities.toArray(new ResolveInfo[resolvedActivities.size()]);
        }
    }
}
