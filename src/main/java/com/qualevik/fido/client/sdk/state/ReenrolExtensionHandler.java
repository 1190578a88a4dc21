/*
 * Handles server extensions whose IDs match the reenrol pattern. It parses the AAID and key ID
 * from each ID and asks that embedded authenticator to reenroll, passing the extension's string
 * value. The checks run in order: the AAID must be known and Embedded; in Standard choice UI it
 * must appear in the response's selections; and a key record must exist. Every failed check throws
 * UafProcessingException except the selection miss. Each successful reenrol adds its AAID to the
 * response's reenrolledAaids, and provide returns null when it completes.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.BaseBundle;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo.AuthenticatorStatus;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ExtensionProvider;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;

public class ReenrolExtensionHandler implements ExtensionProvider {

    /**
     * Set once in the constructor from ServiceLocator; provide reads the matching extensions from
     * it.
     */
    ExtensionManager extensionStore;

    public ReenrolExtensionHandler() {
        extensionStore = ServiceLocator.getService();
    }

    @Override
    public Bundle provide(OperationRequest request) {
        // This escapes the dots so "com.qualevik" matches literally. The pattern then requires a
        // ".reenrol" suffix with two segments before it. The ".*" parts can contain dots, so the
        // split check below still has to run.
        String regex = "^" + "com.qualevik".replace(".", "\\.") + "\\..*\\..*\\.reenrol";
        // The result is iterated by key, and each value is read as a string and used as the
        // reenrol random for that ID.
        BaseBundle bundle = extensionStore.getBundleForAaid(regex);

        // Extension IDs have the form com.qualevik.<aaid>.<keyId>.reenrol
        for (String extensionId : bundle.keySet()) {
            // An ID such as "com.qualevik.A.K.reenrol" splits into 5 parts: index 2 is the AAID and
            // index 3 is the key ID.
            String[] vendor = extensionId.split("\\.");
            // A bad segment count aborts the whole loop, so extensions already processed earlier
            // in iteration order stay reenrolled.
            if (vendor.length != 5) {
                SdkLogger.error("Invalid reenrol extension ID: " + extensionId);
                throw new UafProcessingException(Error.PROTOCOL_ERROR);
            }
            // provide expects the request object to be an OperationResponse; any other type fails
            // this cast.
            processReenrolRequest(vendor[2], vendor[3],
                    bundle.getString(extensionId), (OperationResponse) request);
        }
        return null;
    }

    private void processReenrolRequest(
            String aaid, String keyId, String random, OperationResponse response
    ) {
        SdkLogger.debug("Process reenrol request. AAID: " + aaid + ", Key ID: " + keyId + ", Random: " + random + "");
        AuthenticatorStatus category = AuthenticatorStore.getInstance().getCategory(aaid);

        if ( category == null) {
            SdkLogger.error(
                    "Authenticator corresponding to server reenrol extension not found. AAID: " +
                            aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // Only the Embedded category is accepted; every other known category throws.
        if ( category != AuthenticatorStatus.Embedded) {
            SdkLogger.error(
                    "Authenticator corresponding to server reenrol extension must be a " +
                            "non-ADoS embedded authenticator. AAID: " + aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // In Standard choice UI, an AAID the user was not offered is skipped silently. For
        // example, if the selections list only "A" and the extension names "B", the method returns
        // without reenrolling "B".
        if(SdkContext.getInstance().getAuthenticatorChoiceUI() == IFidoSdk.AuthenticatorChoiceUI.Standard) {
            boolean found = false;
            if(response.authenticatorSelections != null) {
                for (AuthenticatorSelection authenticatorSelection : response.authenticatorSelections) {
                    for (String candidate : authenticatorSelection.getAaids()) {
                        if(candidate.equals(aaid))
                            found = true;
                    }
                }
            }
            // The scan does not stop at a match; found only has to turn true once.
            if(found == false)
                return;
        }

        KeyRecord keyRecord = SdkContext.getInstance().getKeyRecordStore().
                getKeyRecord(aaid, keyId);
        if (keyRecord == null) {
            SdkLogger.error(
                    "Key corresponding to server reenrol extension not found. AAID: " +
                            aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // Metadata for an Embedded AAID is cast to AuthenticatorAdapter to reach the underlying
        // authenticator.
        AuthenticatorAdapter authenticator = (AuthenticatorAdapter) AuthenticatorStore.getInstance().getMetadata(aaid);
        boolean reenrolSuccess;

        try {
            // Any exception from reenroll is logged with its stack trace and rethrown as
            // UNEXPECTED_ERROR, which ends the loop in provide.
            reenrolSuccess = authenticator.getAuthenticator().reenroll(random);
        } catch (Exception e) {
            SdkLogger.error("Failed to reenrol authenticator with AAID: " + aaid + ".");
            SdkLogger.error(SdkLogger.getStackTraceString(e));
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // A false result is not an error: the AAID stays out of reenrolledAaids and the remaining
        // extensions are still processed.
        if (!reenrolSuccess) {
            SdkLogger.debug("Duplicate reenrol request made for : " + aaid + ". Reenrol request ignored.");
            return;
        }

        response.reenrolledAaids.add(aaid);
        SdkLogger.debug("Reenrol request succeeded.");
    }
}
