/*
 * Builds a SafetyNet attestation result for a protocol session and delivers it to an
 * AttestationCallback, under the key fido.uaf.safetynet. attest stores the session and callback,
 * then does one of three things: it delivers null when the setting is absent or marked, delivers a
 * fixed marker bundle when Play services are unavailable, or registers a listener when the SDK is
 * not yet ready. Both the direct path and the listener reach attestWithClient, which calls
 * attestNonce for a connected client. attestNonce sends a Gson-serialised hash of the session
 * origin as the nonce and delivers the JWS result or a marker. Because session and callback are
 * instance fields, a second attest call before delivery replaces the first call's target.
 */
package com.qualevik.fido.client.sdk.safetynet;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fidosdklib.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SafetyNetAttestation implements AttestationHandler {
    // Serialized with Gson and used as the SafetyNet nonce
    public class SafetyNetRequest {
        /**
         * The short JSON keys b and c are the field names in the serialised nonce, e.g.
         * {"b":"S256","c":"<hash>"}.
         */
        @SerializedName("b")
        private String hashAlgorithm = "S256";
        @SerializedName("c")
        private String challengeHash;

        /**
         * Hashes the origin's default-charset bytes with DigestCalculator and stores the padded
         * Base64URL form. A hashing failure is rethrown unchecked, and attestNonce catches it.
         */
        public SafetyNetRequest(String originChallenge) {
            byte[] finalChallenge;
            try {
                finalChallenge = DigestCalculator.hash((short) 1,
                        originChallenge.getBytes());
            } catch (Exception e) {
                Logger.logError(
                        "Failed to generate final challenge hash for SafetyNet nonce.");
                throw new RuntimeException(
                        "Failed to generated final challenge hash for SafetyNet nonce.",
                        e);
            }
            this.challengeHash = UafMessageUtils
                    .encodeBase64URLSafeStringWithPadding(finalChallenge);
        }
    }

    /**
     * Connection success, failure and suspension all continue to attestWithClient. That method
     * answers with a marker bundle when the client is missing or not connected, so a failed
     * connection still leads to a delivery.
     */
    public class ConnectionListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        private ConnectionListener() {}

        @Override
        public void onConnected(Bundle bundle) {
            Logger.logDebug("SafetyNet API Connected.");
            attestAfterConnect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.logError("SafetyNet API Connection Failed. Code: "
                    + result.getErrorCode() + ", Message: "
                    + result.getErrorMessage());
            attestAfterConnect();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.logDebug("SafetyNet API Connection Suspended: " + cause);
            attestAfterConnect();
        }
    }

    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    
    private ProtocolSession session;
    private AttestationCallback callback;

    /**
     * Package-private; defaults to the shared ConfigRegistry instance.
     */
    PreferenceStore preferences = ConfigRegistry.getInstance();
    private ConnectionListener connectionListener = new ConnectionListener();
    
    @Override
    public void attest(ProtocolSession session,
                       AttestationCallback callback) {
        this.session = session;
        this.callback = callback;

		// Attest only when the SafetyNet extension is set and not marked
		String attestation = preferences.getString("fido.uaf.safetynet", null);
		if (attestation == null || preferences.isMarked("fido.uaf.safetynet")) {
	    	callback.deliver(null);
			return;
		}
		
		// Any result other than SUCCESS is answered with a bundle holding the marker p rather than
		// with null.
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SdkContext.getInstance().getContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			Logger.logDebug("Google API not available. Result of isGooglePlayServicesAvailable: " + resultCode);
			Bundle bundle = new Bundle();
			bundle.putString("fido.uaf.safetynet", "p");
			callback.deliver(bundle);			
			return;
		}

        // The same listener object is registered as both the connection callback and the failure
        // callback.
        if (SdkContext.getInstance().isSafetyNetReady() == false) {
            // Attest once the connection listener is called back
            SdkContext.getInstance().registerConnectionListener(connectionListener, connectionListener);
            return;
        }

        attestWithClient();
    }
    
    private void attestWithClient() {
        GoogleApiClient client = SdkContext.getInstance().getGoogleApiClient();
        if (client == null) {
            Bundle bundle = new Bundle();
            bundle.putString("fido.uaf.safetynet", "p");
            callback.deliver(bundle);
            return;
        }

        if(!client.isConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString("fido.uaf.safetynet", "p");
            // connect() is started for a later request; this request does not wait and is answered
            // at once with the marker bundle.
            client.connect();
            callback.deliver(bundle);
            return;
        }
        
        // The nonce is built from the origin of the session stored by attest.
        attestNonce(this.session.origin, client);
    }

    /**
     * Delivery happens later from the task listeners: the JWS string on success, or the marker a
     * on failure. An exception while building the nonce or starting the call delivers e
     * immediately.
     */
    private void attestNonce(String origin, GoogleApiClient client) {
        final Bundle bundle = new Bundle();

        try {
            byte[] nonce = buildRequestBody(origin);
            
            SafetyNet.getClient(SdkContext.getInstance().getContext())
                    .attest(nonce, SdkContext.getInstance().getContext().getString(R.string.google_api_key))
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                            bundle.putString("fido.uaf.safetynet", attestationResponse.getJwsResult());
                            callback.deliver(bundle);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            bundle.putString("fido.uaf.safetynet", "a");
                            callback.deliver(bundle);
                        }
                    });
        } catch (Exception e) {
            bundle.putString("fido.uaf.safetynet", "e");
            callback.deliver(bundle);
        }
    }
    
    /**
     * Called by every ConnectionListener method, so each connection event retries
     * attestWithClient.
     */
    private void attestAfterConnect() {
        attestWithClient();
    }
    
    /**
     * Serialises a SafetyNetRequest to JSON and returns its default-charset bytes as the nonce.
     */
    private byte[] buildRequestBody(String origin) {
		SafetyNetRequest body = new SafetyNetRequest(origin);
		String json = gson.toJson(body);
		return json.getBytes();
    }
}
