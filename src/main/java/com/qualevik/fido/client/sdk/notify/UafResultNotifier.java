/*
 * Handles a notify-UAF-result call by wrapping the caller's callback in a ResultCallbackAdapter
 * and running at most one NotifyResultTask at a time. The task validates the single response
 * message in the background. It deletes local keys for a registration response whose code is not
 * 1200, and for a successful authentication response it gathers expiry warnings and a decrypted
 * confirmation OTP. Back on the main thread, when the result code is 0, it forwards the response
 * by intent to each external UAF client and asks each local ASM to deregister the failed
 * registration. It then reports warnings and OTP through the adapter. dispatchResult resets the
 * shared fields expiryWarnings, confirmationOtp and activeTask before each run, and the task fills
 * them.
 */
package com.qualevik.fido.client.sdk.notify;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IConfirmationOtpListener;
import com.qualevik.fido.client.sdk.core.INotifyResultCallback;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback.ExpiryWarning;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmOperation;
import com.qualevik.fido.client.sdk.manager.AsmRegistry;
import com.qualevik.fido.client.sdk.manager.ClientAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.DeregistrationParams;
import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.DeregisterAuthenticator;
import com.qualevik.fido.client.sdk.model.DeregistrationRequest;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.model.UafClientIdentifier;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.safetynet.ConfigRegistry;
import com.qualevik.fido.client.sdk.state.SessionState;
import com.qualevik.fido.client.sdk.tlv.TlvField;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentFactory;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentSender;
import com.qualevik.fido.client.sdk.uaf.external.ExternalClientRegistry;
import com.qualevik.fido.client.sdk.uaf.local.LocalAsmRegistry;

import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class UafResultNotifier implements IUafClientOperation, ResultNotifier {
    /**
     * Replaced on each notify call with a non-null callback. A null callback keeps the previous
     * adapter, so an earlier caller may still receive warnings and OTP.
     */
    private ResultCallbackAdapter resultCallback;

    /**
     * Cleared with update(null) after a successful authentication response.
     */
    private SessionState sessionState = new SessionState();
    /**
     * Filled by the background task and read in onPostExecute; reset to null before every run.
     */
    private ExpiryWarning[] expiryWarnings;
    private String confirmationOtp;

    /**
     * Non-null while a task is pending. It is cleared in onPostExecute and onCancelled, which lets
     * dispatchResult accept the next request.
     */
    private NotifyResultTask activeTask;

    /**
     * Source of the expiry warnings fetched after a successful authentication.
     */
    private NotifyStore store = new DefaultNotifyStore();

    /**
     * Presents both callback kinds through one INotifyResultCallback. The UAF-only callback gets
     * expiry warnings, while the legacy callback also gets the confirmation OTP. With a null
     * argument both delegates stay null and every method does nothing.
     */
    public class ResultCallbackAdapter implements INotifyResultCallback {
        private INotifyUafResultCallback uafCallback;
        private IConfirmationOtpListener otpListener;

        public ResultCallbackAdapter(INotifyUafResultCallback uafCallback) {
            if (uafCallback != null) {
                this.uafCallback = uafCallback;
            }
        }

        /**
         * The legacy callback is stored in both fields; this compiles because it is assignable to
         * INotifyUafResultCallback as well as IConfirmationOtpListener.
         */
        public ResultCallbackAdapter(INotifyResultCallback notifyResultCallback) {
            if (notifyResultCallback != null) {
                uafCallback = notifyResultCallback;
                otpListener = notifyResultCallback;
            }
        }

        @Override
        public void onConfirmationOTP(String otp) {
            if (otpListener != null) {
                otpListener.onConfirmationOTP(otp);
            }
        }

        @Override
        public void onExpiryWarning(ExpiryWarning[] warnings) {
            if (uafCallback != null) {
                uafCallback.onExpiryWarning(warnings);
            }
        }
    }

    /**
     * The response and code are fixed at construction. registrationResponse is kept so that
     * onPostExecute can deregister the same response from local ASMs.
     */
    public class NotifyResultTask extends AsyncTask<Void, Void, Error> {
        private final String uafResponse;
        private final short responseCode;
        private RegistrationResponse registrationResponse;

        public NotifyResultTask(String uafResponse, short responseCode) {
            this.uafResponse = uafResponse;
            this.responseCode = responseCode;
        }

        @Override
        public Error doInBackground(Void... params) {
            Logger.logDebug("Notify UAF result. responseCode: "
                    + responseCode + ".");

            try {
                // Parse and validate the UAF message.
                // This call will throw an UafProcessingException if the message is not valid.
                UafProtocolMessageBase[] messages = UafMessageUtils.validateUafMessage(
                        uafResponse, UafMessageUtils.OpDirection.Response, null);

                // Exactly one message is required; any other count ends in PROTOCOL_ERROR via the
                // first catch. With one message, the preferred index can only be 0.
                if (messages.length == 1) {
                    UafProtocolMessageBase message = messages[UafMessageUtils
                            .getMostPreferredMessageIndex(messages)];

                    // Apply authenticator extensions
                    ConfigRegistry.applyExtensions(message.header.exts);

                    // 1200 is the UAF success status code
                    if ((message instanceof RegistrationResponse) && responseCode != 1200) {
                        // The keys of a registration that did not succeed are deleted from local
                        // storage here and deregistered from local ASMs later in onPostExecute.
                        registrationResponse = (RegistrationResponse) message;
                        deregisterAssertions(registrationResponse);
                    }

                    // Handle expiry warnings and OTP
                    if ((message instanceof AuthenticationResponse) && (responseCode == 1200)) {
                        // Warnings and OTP are fetched only when resultCallback exists, because
                        // onPostExecute delivers them only through it.
                        sessionState.update(null);
                        if (resultCallback != null) {
                            expiryWarnings = store.fetchExpiryWarnings();
                            // Null when no encrypted OTP is configured or no key pair exists. A
                            // decryption failure throws and ends the task with UNEXPECTED_ERROR.
                            String plainTextOtp = decryptConfirmationOtp();
                            confirmationOtp = plainTextOtp;
                        }
                    }
                } else {
                    Logger.logError(
                            "Invalid number of UAF messages in the request.");
                    // Thrown inside the try, so the first catch turns it into the returned error.
                    throw new UafProcessingException(Error.PROTOCOL_ERROR);
                }

            } catch (UafProcessingException e) {
                Logger.logError("Notify UAF result failed. Error: ["
                        + e.getError() + "]");
                return e.getError();
            } catch (Throwable e) {
                Logger.logError("Exception thrown during notify UAF result");
                Logger.logError(Logger.stackTraceOf(e));
                return Error.UNEXPECTED_ERROR;
            }
            return Error.NO_ERROR;
        }

        @Override
        public void onCancelled() {
            // Clearing the guard lets a later dispatchResult start a new task after cancellation.
            activeTask = null;
        }

        // If no error, send the result to all registered external UAF clients and,
        // for a registration response, deregister from all registered local ASMs
        @Override
        public void onPostExecute(Error result) {
            // Cleared first, so the callbacks below may start another notify call.
            activeTask = null;

            Logger.logDebug("Notify UAF result post execute");

            // Code 0 counts as success. Any other code is only logged: no client, ASM or callback
            // is contacted.
            if (result.getCode() == 0) {
                try {
                    // Send Notify UAF result to all registered external clients
                    Set<Map.Entry<String, String>> entries =
                            ExternalClientRegistry.getInstance().getEntries();
                    if (entries.size() > 0) {
                        for (Map.Entry<String, String> uafClient : entries) {
                            // notify UAF client
                            notifyExternalClient(
                                    uafResponse,
                                    responseCode,
                                    new UafClientIdentifier(uafClient.getKey()));
                        }
                    }
                    // Deregister the passed assertions from the registered local ASMs
                    if (LocalAsmRegistry.getInstance().getEntries().size() > 0 && registrationResponse != null) {
                        // registrationResponse is set only for a registration whose code was not
                        // 1200, so successful registrations and all authentications skip this.
                        deregisterFromAllAsms(registrationResponse);
                    }
                } catch (Exception e) {
                    Logger.logError("Exception thrown during notify UAF result");
                    Logger.logError(Logger.stackTraceOf(e));
                }

                Logger.logDebug("******************************");
                Logger.logDebug("SDK UAF NOTIFY RESULT COMPLETE");
                Logger.logDebug("******************************");

                // These values are filled only when resultCallback was non-null during
                // doInBackground.
                if (expiryWarnings != null && expiryWarnings.length > 0) {
                    resultCallback.onExpiryWarning(expiryWarnings);
                }
                if (confirmationOtp != null) {
                    resultCallback.onConfirmationOTP(confirmationOtp);
                }
            } else {
                Logger.logError(
                        "Notify UAF result error. Code: " + result.getCode()
                                + ". Message: " + result.getMessage());
            }
        }

        /**
         * Reads a Base64URL ciphertext from the configuration and decrypts it with RSA PKCS#1
         * v1.5, using the private key from the external client registry. The plaintext bytes
         * become a String in the platform default charset.
         */
        public String decryptConfirmationOtp() throws Exception {
            String key = ConfigRegistry.getInstance().getString("com.qualevik.sdk.confirmationOTP", null);
            KeyPair keyPair = ExternalClientRegistry.getInstance().getKeyPair();
            if (key != null && keyPair != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                return new String(cipher.doFinal(Base64.decode(key, Base64.URL_SAFE)));
            }
            return null;
        }

        /**
         * Each assertion is Base64URL-decoded and parsed as TLV to read its AAID and key ID. The
         * app ID is taken from the header, or from this app's facet ID when the header value is
         * null or empty. An exception on one assertion stops the loop, so later keys are left in
         * place.
         */
        public void deregisterAssertions(RegistrationResponse registrationResponse) throws Exception {
            UafMessageParser parser = new UafMessageParser();
            // Delete the keys of each registration assertion
            for (AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion : registrationResponse.assertions) {
                Logger.logDebug("Parse assertion: " + authenticatorRegistrationAssertion.assertion);
                ByteBufferReader stream = new ByteBufferReader(UafMessageUtils.decodeBase64URL(authenticatorRegistrationAssertion.assertion));
                ParsedMessage message = parser.parse(stream, true);

                TlvField tlvField = message.getFields().get(TlvTag.TAG_AAID.id);
                String aaid = new String(tlvField.value);
                tlvField = message.getFields().get(TlvTag.TAG_KEYID.id);
                byte[] keyId = tlvField.value;
                String appId;
                if (registrationResponse.header.appID != null && registrationResponse.header.appID.length() != 0) {
                    appId = registrationResponse.header.appID;
                } else {
                    appId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
                }
                deleteKey(appId, aaid, keyId);
            }
        }

        /**
         * keyId is the UAF-encoded form of the raw ID and is the index used in the key record
         * store. Only Embedded and ADoS managers also have the authenticator deregister the key
         * with its stored key data. Every manager type loses the store entry.
         */
        public void deleteKey(String appId, String aaid, byte[] uafKeyId) throws Exception {
            String keyId = UafMessageUtils.uafEncodeKeyId(uafKeyId);
            Logger.logDebug("Attempt to delete key with AAID: " + aaid + " and keyID: " + keyId);
            try {
                AsmDescriptor.ManagerType managerType = AsmRouter.getInstance().getManagerType(aaid);
                if (managerType == AsmDescriptor.ManagerType.Embedded || managerType == AsmDescriptor.ManagerType.ADoS) {
                    // If this is the last key registered with the given aaid and appId then enrollment data can be deleted
                    boolean deleteEnrollmentData = false;
                    // One or fewer records for this AAID and app means the key being removed is
                    // the last one. In that case enrollment data goes too, unless the config value
                    // parses to false. For example, a value of "yes" gives false, because
                    // parseBoolean accepts only "true" in any case.
                    if (SdkContext.getInstance().getKeyRecordStore().findByAaidAndAppId(aaid, appId).length <= 1) {
                        String deleteEnrollmentDataString = ConfigRegistry.getInstance().getStringOrDefault("com.qualevik.sdk.deleteEnrollmentData", "true");
                        Logger.logDebug("Delete enrolment data extension value: " + deleteEnrollmentDataString);
                        deleteEnrollmentData = Boolean.parseBoolean(deleteEnrollmentDataString);
                    }
                    KeyRecord keyRecord = SdkContext.getInstance().getKeyRecordStore().getKeyRecord(aaid, keyId);
                    AsmClient asmClient = (AsmClient) AsmRouter.getInstance().getAsm(aaid);
                    // The raw key ID bytes are passed as a default-charset String, not the encoded
                    // keyId used for the store.
                    asmClient.getSdkAuthenticator().deregister(new String(uafKeyId), keyRecord.getKeyData(), deleteEnrollmentData);
                }

                // Always delete the internal key store data
                SdkContext.getInstance().getKeyRecordStore().deleteKey(aaid, keyId);

            } catch (Exception e) {
                Logger.logError("Failed to delete key with AAID: " + aaid +
                        " and keyID: " + keyId);
                Logger.logError(Logger.stackTraceOf(e));
                // Rethrown after logging, so doInBackground returns UNEXPECTED_ERROR.
                throw e;
            }
        }
    }

    /**
     * Starts an asynchronous deregistration with every ASM in the local registry and rebuilds the
     * same parameters for each. Results are only logged. The entry is final so that the anonymous
     * callback can read its key.
     */
    public void deregisterFromAllAsms(RegistrationResponse registrationResponse) throws IOException {
        for (final Map.Entry entry : LocalAsmRegistry.getInstance().getEntries()) {
            AsmDescriptor asm = AsmRegistry.getInstance().getDescriptor((String) entry.getKey());
            DeregistrationParams params = buildAsmParams(registrationResponse);
            AsmOperation.DeregistrationCallback callback = new AsmOperation.DeregistrationCallback() {
                @Override
                public void onSuccess() {
                    Logger.logDebug("Deregister complete with ASM: " + entry.getKey());
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logDebug("Deregister failed with ASM: " + entry.getKey() + ", Error: [" + error + "]");
                }
            };
            asm.startDeregistration(params, callback);
        }
    }

    // Builds the ASM deregistration parameters from a registration response.
    public DeregistrationParams buildAsmParams(RegistrationResponse registrationResponse) throws IOException {
        // The app ID falls back to this app's facet ID when the header value is null or empty, the
        // same rule deregisterAssertions uses.
        DeregistrationParams result = new DeregistrationParams();

        if (registrationResponse.header.appID != null && registrationResponse.header.appID.length() != 0) {
            result.appId = registrationResponse.header.appID;
        } else {
            result.appId = UafMessageUtils
                    .getFacetId(SdkContext.getInstance().getContext());
        }

        result.request = buildDeregistrationRequest(registrationResponse);

        return result;
    }

    /**
     * Reuses the response's header object, so setting op to Dereg also changes
     * registrationResponse.header. Each assertion becomes one DeregisterAuthenticator with its
     * AAID and UAF-encoded key ID, in assertion order. No assertions gives an empty authenticators
     * array.
     */
    public DeregistrationRequest buildDeregistrationRequest(RegistrationResponse registrationResponse) throws IOException {
        DeregistrationRequest deregistrationRequest = new DeregistrationRequest();
        deregistrationRequest.header = registrationResponse.header;
        deregistrationRequest.header.op = Operation.Dereg;

        List<DeregisterAuthenticator> deregisterAuthenticators = new ArrayList<>();
        UafMessageParser parser = new UafMessageParser();
        for (AuthenticatorRegistrationAssertion authenticatorRegistrationAssertion : registrationResponse.assertions) {
            ByteBufferReader stream = new ByteBufferReader(UafMessageUtils.decodeBase64URL(authenticatorRegistrationAssertion.assertion));
            ParsedMessage message = parser.parse(stream, true);

            TlvField tlvField = message.getFields().get(TlvTag.TAG_AAID.id);
            String aaid = new String(tlvField.value);
            tlvField = message.getFields().get(TlvTag.TAG_KEYID.id);
            byte[] keyId = tlvField.value;

            DeregisterAuthenticator deregisterAuthenticator = new DeregisterAuthenticator();
            deregisterAuthenticator.aaid = aaid;
            deregisterAuthenticator.keyID = UafMessageUtils.uafEncodeKeyId(keyId);

            deregisterAuthenticators.add(deregisterAuthenticator);
        }

        deregistrationRequest.authenticators = deregisterAuthenticators.toArray(new DeregisterAuthenticator[deregisterAuthenticators.size()]);

        return deregistrationRequest;
    }

    @Override
    public void notifyResultWithCallback(String uafResponse, short responseCode, INotifyUafResultCallback callback) {
        if (callback != null) {
            resultCallback = new ResultCallbackAdapter(callback);
        }
        dispatchResult(uafResponse, responseCode);
    }

    /**
     * Wrapping the legacy callback lets it receive the confirmation OTP as well as expiry
     * warnings.
     */
    @Override
    public void notifyResultWithLegacyCallback(String uafResponse, short responseCode, INotifyResultCallback callback) {
        if (callback != null) {
            resultCallback = new ResultCallbackAdapter(callback);
        }
        dispatchResult(uafResponse, responseCode);
    }

    /**
     * AsyncTask.execute has to be called from the main thread. A call made while a task is pending
     * is dropped, not queued. A null response throws NullPointerException before the
     * initialisation check. An uninitialised SDK returns without invoking any callback.
     */
    public void dispatchResult(String uafResponse, short responseCode) {
        Logger.logDebug("***************************");
        Logger.logDebug("SDK UAF NOTIFY RESULT START");
        Logger.logDebug("***************************");

        // Ensure only one notify UAF result task is allowed to run at a time
        if (activeTask == null) {
            Logger.logDebug("Async task not running, go ahead...");

            checkResponseNotNull(uafResponse);

            if (!SdkContext.getInstance().isInitialised()) {
                Logger.logError("SDK not initialized.");
                return;
            }

            // Reset so that onPostExecute reports only values from this response.
            expiryWarnings = null;
            confirmationOtp = null;
            activeTask = new NotifyResultTask(uafResponse, responseCode);
            activeTask.execute();
        } else {
            Logger.logDebug("Async task running, do nothing.");
        }
    }

    private void checkResponseNotNull(String response) {
        if (response == null) {
            throw new NullPointerException("uafResponse is null");
        }
    }

    // Sends the UAF result to an external UAF client; failures are only logged.
    public void notifyExternalClient(String uafResponse, short responseCode, UafClientIdentifier uafClient) {
        Logger.logDebug("Attempt to call notify UAF result on external UAF client with ID: "
                + uafClient.toString());

        try {
            Intent intent = UafIntentFactory.createIntent(uafResponse, responseCode, null);
            UafIntentSender.prepare(intent);

            AsmDescriptor asmDescriptor = AsmRegistry.getInstance().getDescriptor(
                    uafClient.toString());
            // Only a ClientAuthenticatorManager descriptor holds the activity to target, and the
            // intent is addressed explicitly to that package and activity.
            if (asmDescriptor != null
                    && asmDescriptor instanceof ClientAuthenticatorManager) {
                ClientAuthenticatorManager clientAsm = (ClientAuthenticatorManager) asmDescriptor;

                intent.setComponent(new ComponentName(
                        clientAsm.getResolveInfo().activityInfo.packageName,
                        clientAsm.getResolveInfo().activityInfo.name));
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Logger.logDebug("Send notify UAF result intent to client: "
                        + uafClient.toString());

                SdkContext.getInstance().getContext().startActivity(intent);
            } else {
                Logger.logDebug("No UAF client found for notify UAF result intent. Client identifier: "
                        + uafClient.toString());
            }
        } catch (Throwable e) {
            Logger.logError("Exception thrown preparing for notify UAF result on external UAF client");
            Logger.logError(Logger.stackTraceOf(e));
        }
    }
}
