/*
 * Runs a Google Play SafetyNet attestation for an operation and reports every outcome only through
 * the callback's onSuccess, with a bundle under "fido.uaf.safetynet" or a null bundle. handle
 * stores the request and callback in fields, gates on the nonce setting, checks Play services, and
 * then either connects the shared API client or attests at once. The connection callbacks and
 * runAttestation reuse those stored fields, so they report to the most recent handle call.
 * sendAttestation hashes the request's final challenge into a JSON body and writes the JWS result,
 * or a short status code, into the bundle.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fidosdklib.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SafetyNetAttester implements AsyncRequestHandler {

    private Gson gson;
    private OperationRequest request;
    private ResultCallback callback;

    ExtensionManager settings = ServiceLocator.getService();

    private ClientConnectionCallbacks connectionCallbacks;

    public SafetyNetAttester() {
        super();
        gson = new GsonBuilder().disableHtmlEscaping().create();
        connectionCallbacks = new ClientConnectionCallbacks();
    }

    @Override
    public void handle(OperationRequest parameters, ResultCallback callback) {

        this.request = parameters;
        this.callback = callback;

        // The setting value only acts as a switch here; the nonce actually attested is derived
        // from request.finalChallenge in runAttestation.
        String nonce = settings.getExtensionValue("fido.uaf.safetynet", null);

        // Only run if the nonce is present, and the extension has not already been detected.
        // If it has been detected, then we will already have received it so just pass through
        if (nonce != null && !settings.hasUafExtension("fido.uaf.safetynet")) {

            // Check that play services is available
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // Any status other than SUCCESS, such as a missing or outdated Play services install,
            // skips attestation and reports "p".
            int status = availability.isGooglePlayServicesAvailable(SdkContext.getInstance().getContext());
            if (status == ConnectionResult.SUCCESS) {

                // If not connected, do connect and wait for asynchronous callback
                if (!SdkContext.getInstance().isApiClientConnected()) {
                    // The same object serves as the connection listener and the failure listener;
                    // each of its callbacks calls runAttestation, which decides from the client's
                    // state what to report.
                    SdkContext.getInstance().connectApiClient(connectionCallbacks, connectionCallbacks);
                } else {
                    // If the client is already connected, we can run immediately.
                    runAttestation();
                }

            } else {
                // Otherwise we need to show an error to the client that the attestation couldn't be run.
                SdkLogger.info("Google API not available. Result of isGooglePlayServicesAvailable: " + status);

                Bundle output = new Bundle();
                output.putString("fido.uaf.safetynet", "p");
                callback.onSuccess(output);

            }

        } else {
            // A null bundle is reported when no nonce setting exists or the extension is already
            // present, so nothing is added.
            callback.onSuccess((Bundle) null);
        }

    }

    private void runAttestation() {

        GoogleApiClient client = SdkContext.getInstance().getApiClient();

        // The client is checked again here because runAttestation is also reached after suspended
        // or failed connections.
        if (client == null) {
            Bundle output = new Bundle();
            output.putString("fido.uaf.safetynet", "p");
            callback.onSuccess(output);
        } else if (!client.isConnected()) {
            // If returning success for check of not available, need to connect client if not connected
            Bundle output = new Bundle();
            output.putString("fido.uaf.safetynet", "p");
            // A connect is started for later calls, but this call still reports "p" at once rather
            // than waiting for it.
            client.connect();
            callback.onSuccess(output);
        } else {
            sendAttestation(request.finalChallenge, client);
        }

    }

    private void sendAttestation(String nonce, GoogleApiClient client) {

        final Bundle output = new Bundle();

        try {
            byte[] body = buildRequestBody(nonce);

            SafetyNetClient sClient = SafetyNet.getClient(SdkContext.getInstance().getContext());
            // The API key comes from the google_api_key string resource; both listeners write into
            // the same output bundle and each calls onSuccess for its own outcome.
            sClient.attest(body, SdkContext.getInstance().getContext().getString(R.string.google_api_key)).addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {

                public void handleResponse(SafetyNetApi.AttestationResponse attestationResponse) {

                    String result = attestationResponse.getJwsResult();
                    output.putString("fido.uaf.safetynet", result);
                    callback.onSuccess(output);
                }

                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                    handleResponse(attestationResponse);
                }
            }).
                    addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            output.putString("fido.uaf.safetynet", "a");
                            callback.onSuccess(output);
                        }
                    });
        } catch (Exception exception) {
            // Exceptions while building the body or starting the call, including the
            // RuntimeException from ChallengeRequest, report "e".
            output.putString("fido.uaf.safetynet", "e");
            callback.onSuccess(output);
        }

    }

    /**
     * The body is the JSON of a ChallengeRequest, for example
     * {"hashAlgorithm":"S256","nonce":"<padded Base64url hash>"}, turned into bytes with the
     * platform default charset.
     */
    private byte[] buildRequestBody(String nonce) {

        ChallengeRequest request = new ChallengeRequest(nonce);

        String json = gson.toJson(request);
        return json.getBytes();

    }

    private class ChallengeRequest {

        private String hashAlgorithm = "S256";
        private String nonce;

        public ChallengeRequest(String nonce) {
            byte[] hash;
            try {
                // The nonce string is hashed by DigestCalculator with algorithm code 1; any
                // failure is logged and rethrown unchecked, and sendAttestation catches it.
                hash = DigestCalculator.hash((short) 1,
                        nonce.getBytes());
            } catch (Exception e) {
                SdkLogger.error("Failed to generate final challenge hash for SafetyNet nonce.");
                throw new RuntimeException("Failed to generated final challenge hash for SafetyNet nonce.",
                        e);
            }

            // The field holds the padded URL-safe Base64 of the hash, not the raw challenge.
            this.nonce = UafMessageUtils.encodeBase64URLSafeStringWithPadding(hash);
        }
    }

    private class ClientConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle connectionHint) {

            SdkLogger.info("SafetyNet API Connected.");
            runAttestation();
        }

        @Override
        public void onConnectionSuspended(int cause) {

            SdkLogger.info("SafetyNet API Connection Suspended: " + cause);
            // A suspended or failed connection also goes through runAttestation, so the caller
            // still gets a result, normally "p" because the client is not connected.
            runAttestation();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {

            SdkLogger.error("SafetyNet API Connection Failed. Code: " + result.getErrorCode() +
                        ", Message: " + result.getErrorMessage());
            runAttestation();
        }

    }


}
