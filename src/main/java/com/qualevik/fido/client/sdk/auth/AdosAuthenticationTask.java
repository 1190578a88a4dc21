package com.qualevik.fido.client.sdk.auth;

import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdosAuthenticationTask class extends the AuthenticationFlow class.
 * It is the class that controls the authentication flow for the ADoS operation.
 */
public class AdosAuthenticationTask extends AuthenticationFlow implements IServerDataAuthenticateCallback {

    /**
     * The running capture task. It is set to null when the task completes or is cancelled.
     */
    private SendCaptureDataTask captureTask;
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    protected Bundle buildExtras() throws Exception {
        // The DEK is added after the base extras, so it overwrites any "dek" entry placed there
        // earlier.
        Bundle extras = super.buildExtras();
        addDekToBundle(extras);
        return extras;
    }

    @Override
    protected void resetAndChooseAccount() {

        SdkLogger.info("Authentication complete. ADoS capture data available.");

        //Unless there is exactly one candidate key, let the user choose an account.
        if (candidateKeys.size() != 1) {

            // This object is passed as the callback, so the choice comes back in
            // onChooseAccountComplete.
            getHandler().listener.chooseAccount(getHandler().keySelector.getAccounts(candidateKeys), this);

        } else {

            // An AsyncTask can run only once, so a new task is created for each send.
            captureTask = new SendCaptureDataTask();
            captureTask.execute(new Void[0]);

        }

    }

    /**
     * Gets the ADoS authenticator of the current key.
     * @return AdosAuthenticator instance for the current key
     */
    protected AdosAuthenticator runAuthentication() {
        // The current key's authenticator must be an AdosAuthenticator; any other type throws
        // ClassCastException here.
        return (AdosAuthenticator) getCurrentKey().binding.getAdapter().getAuthenticator();
    }

    /**
     * The createAuthenticator method
     * @return A Authenticator instance
     * @see AuthenticationFlow
     */
    @Override
    protected Authenticator createAuthenticator() { return runAuthentication(); }


    /**
     * The onChooseAccountComplete method is called after the account selection.
     * @param account is the selected account, or null if the selection was cancelled.
     */
    @Override
    public void onChooseAccountComplete(AccountInfo account) {
        // Null means the user cancelled. reportError then also terminates the authenticator.
        if (account == null) {

            SdkLogger.error("User cancelled account selection");

            reportError(Error.USER_CANCELLED);

        } else {

            try {

                SdkLogger.info("User selected account: " + account.getUserName());

                // The capture task signs using the first of the remaining candidate keys. If the
                // filter leaves none, the task reports UNEXPECTED_ERROR.
                candidateKeys = getHandler().keySelector.filterKeysByAccount(candidateKeys, account);

                captureTask = new SendCaptureDataTask();
                captureTask.execute(new Void[0]);

            } catch (UafProcessingException u) {

                SdkLogger.error("Choose account complete failed. Error: [" + u.getError() + "]");

                // These failures go to the callback directly, without the authenticator
                // termination that reportError performs.
                getCallback().onError(wrapError(u.getError()));

            } catch (Exception e) {

                SdkLogger.error("Choose account complete exception.");
                SdkLogger.error(SdkLogger.getStackTrace(e));

                getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
            }
        }

    }

    /**
     * The onServerAuthenticateComplete method handles the ADoS authentication result from the server.
     * On success the ADoS authenticator is terminated, on a user authentication failure a recapture
     * is attempted, and on any other error the authenticator is terminated and an error is reported.
     * @param response is the server response message
     * @param errorCode is the server result code
     */
    @Override
    public void onServerAuthenticateComplete(String response, short errorCode) {
        // Only 1200 and 1501 are recognised. Any other code terminates the authenticator with a
        // failed result.
        switch (errorCode) {
            //Authentication accepted.
            case 1200:

                SdkLogger.info("ADoS authentication completed successfully.");

                // The server's extensions are passed to terminate with a successful result, and
                // account selection waits until termination completes.
                terminateAdos(response, true, new AdosAuthenticator.TerminateCallback() {
                    @Override
                    public void onTerminateComplete() {
                        chooseAccount();
                    }
                });

                break;
            //User authentication failure.
            case 1501:

                SdkLogger.info("ADoS authentication failed with a user auth failure.");
                SdkLogger.info("ADoS response: " + response);

                // The authenticator is not terminated here, so the same instance can recapture.
                recaptureUserData(response);

                break;
            default:

                SdkLogger.error("ADoS authentication failed with error code: " + errorCode);

                // No response is passed, so no extensions are parsed. The error is reported only
                // once termination completes.
                terminateAdos(null, false, new AdosAuthenticator.TerminateCallback() {
                    @Override
                    public void onTerminateComplete() {
                        getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
                    }
                });

        }

    }

    /**
     * Adds the stored data encryption key to the bundle when a DEC chain is present.
     */
    protected void addDekToBundle(Bundle bundle) throws Exception {
        // The DEK is added only while a DEC chain extension is present. The value is null if no
        // DEK was ever stored.
        if (ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.ados.decChain", null) != null) {
            bundle.putByteArray("dek", AdosPreferences.getDek());
        }
    }

    /**
     * The reportError method is called when the operation failed with an error. The error is passed to
     * the callback and the ADoS authenticator is terminated.
     * @param error is the error type
     */
    @Override
    protected void reportError(Error error) {
        // The error is delivered before termination starts. If termination throws, the callback
        // also receives UNEXPECTED_ERROR from terminateAdos.
        getCallback().onError(error);
        terminateAdos(null, false, new AdosAuthenticator.TerminateCallback() {
            @Override
            public void onTerminateComplete() {
            }
        });
    }

    /**
     * The terminateAdos method terminates the ADoS authenticator.
     * @param response The last response from the ADoS transaction.
     * @param result The result of the ADoS authentication operation.  If true the task
     *               operation was successful.
     * @param callback Called when the termination completes.
     */
    protected void terminateAdos(String response, boolean result, AdosAuthenticator.TerminateCallback callback) {

        try {

            // runAuthentication() reads the authenticator from the current key's holder, not from
            // this field, so termination still reaches it after this is cleared.
            setAuthenticator(null);

            Bundle extras = null;

            //If an ADoS response was received, pass its extensions to the terminate call.
            if (response != null) {

                // The extensions are parsed against the AAID of the current authenticator info.
                extras = ServiceLocator.getService()
                        .parseUafExtensions(response, getAuthenticatorInfo().getAaid());
            }

            runAuthentication().terminate(result, extras, callback);

        } catch (Exception e) {

            SdkLogger.error("Exception thrown while attempting to terminate ADOS authenticator wtih AAID: " + getAuthenticatorInfo().getAaid());
            SdkLogger.error(SdkLogger.getStackTrace(e));

            // If anything above throws, the given TerminateCallback is never called, and the
            // operation callback gets UNEXPECTED_ERROR instead.
            getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
        }

    }

    /**
     * The recaptureUserData method is called when the server reported a user authentication failure.
     * It asks the ADoS authenticator to recapture the user data.
     * @param response The last response from the ADoS transaction.
     */
    protected void recaptureUserData(String response) {

        try {

            SdkLogger.info("Attempt to recapture user data using ADoS authenticator with AAID: " + getAuthenticatorInfo().getAaid());

            //Parse extensions.
            Bundle extras = ServiceLocator.getService()
                    .parseUafExtensions(response, getAuthenticatorInfo().getAaid());

            // The server's extensions for this AAID are handed to the authenticator for the
            // recapture.
            runAuthentication().onUserAuthenticationFailed(extras);

        } catch (Exception e) {

            SdkLogger.error("Exception thrown while attempting to perform recapture with AAID: " + getAuthenticatorInfo().getAaid());
            SdkLogger.error(SdkLogger.getStackTrace(e));

            getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));

        }

    }

    /**
     * Signs the assertion in the background and then sends the capture data message to the server.
     */
    protected class SendCaptureDataTask extends AsyncTask<Void, Void, Error> {

        /**
         * Runs off the main thread and only signs. Building and sending the message happens in
         * onPostExecute on the main thread.
         */
        protected Error doInBackground(Void... param) {
            return sendCaptureData(param);
        }

        /**
         * Signs the assertion of the current key.
         * @param param the task parameters
         * @return The result of the signing
         */
        protected Error sendCaptureData(Void... param) {
            try {

                // Requires a non-empty candidateKeys list. An empty list throws here and is
                // returned as UNEXPECTED_ERROR.
                AssertionSigningOperation sigOperation = new AssertionSigner(AdosAuthenticationTask.this.getHandler().finalChallenge,
                        UafMessageUtils.uafDecodeKeyId(candidateKeys.get(0).getKeyId()), candidateKeys.get(0).getKeyInfo());

                // Sign the assertion with keys.
                List currentKey = new ArrayList<>(1);
                // A one-element list means only the current key is signed.
                // createCaptureDataMessage later reads that key's assertion.
                currentKey.add(getCurrentKey());

                sigOperation.signAssertions(currentKey);

            } catch (UafProcessingException u) {
                SdkLogger.error("Send capture data task failed. Error: [" + u.getError() + "]");
                // Errors are returned rather than thrown, so onPostExecute can report them on the
                // main thread.
                return u.getError();
            } catch (Throwable t) {
                SdkLogger.error("Exception thrown during send capture data task.");
                SdkLogger.error(SdkLogger.getStackTrace(t));
                return Error.UNEXPECTED_ERROR;
            }

            //Success.
            return Error.NO_ERROR;
        }

        /**
         * The createCaptureDataMessage method creates a JSON message and returns it as a string result.
         * @return The message containing the captured data
         */
        protected String createCaptureDataMessage() throws Exception {

            SdkLogger.info("Create capture data message");

            AuthenticationResponse[] authenticationResponse = {
                 LoginOrLogoutInterface.createResponse(AdosAuthenticationTask.this.getHandler().getHeader(),
                         AdosAuthenticationTask.this.getHandler().finalChallenge, getCurrentKey().assertion)};

            // The server data is a JSON array holding a single AuthenticationResponse.
            return gson.toJson(authenticationResponse);
        }


        @Override
        protected void onPostExecute(Error result) {
            onSendComplete(result);
        }

        @Override
        protected void onCancelled() {
            // After cancellation onPostExecute is not called, so no result or error is reported
            // for this task.
            captureTask = null;
        }

        /**
         * If signing succeeded the capture data message is sent. Otherwise the error is reported.
         * @param result is the result of the background work
         */
        protected void onSendComplete(Error result) {
            captureTask = null;
            SdkLogger.info("Send Capture Data post execute");
            // Only code 0 counts as success here.
            if (result.getCode() == 0) {

                sendCaptureDataMessage();

            } else {

                SdkLogger.error("Send capture data error. Code: " + result.getCode() + ". Message: " + result.getMessage());

                reportError(wrapError(result));

            }

        }

        /**
         * The sendCaptureDataMessage method creates the capture data message and passes it on as server data.
         */
        protected void sendCaptureDataMessage() {
            try {
                String captureDataMessage = createCaptureDataMessage();
                SdkLogger.info("**** CAPTURE DATA MESSAGE ****");
                SdkLogger.info(captureDataMessage);
                // This object is the callback, so the server's verdict arrives in
                // onServerAuthenticateComplete.
                AdosAuthenticationTask.this.getHandler().listener.onServerData(captureDataMessage, AdosAuthenticationTask.this);
            } catch (Exception e) {
                SdkLogger.error("Exception thrown while attempting to create capture data.");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                // Failures while building the message also terminate the authenticator through
                // reportError.
                reportError(wrapError(Error.UNEXPECTED_ERROR));
            }
        }

    }
}
