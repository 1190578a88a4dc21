/*
 * Processes server extensions that unlock embedded authenticators, in one of two modes selected by
 * forceUnlock. Normal mode matches IDs ending in "unlock" and skips authenticators that are
 * already unlocked; on success it increments the key record's unlock counter. Force mode matches
 * "forceUnlock" and ignores the current lock state. It applies the Standard choice UI selection
 * filter and, on success, adds the AAID to the response's unlockedAaids. In both modes the AAID
 * and key ID come from the extension ID, and the extension value is passed to unlock.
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
import com.qualevik.sdk.authenticator.Authenticator;

public class UnlockExtensionHandler implements ExtensionProvider {

    /**
     * Set once in the constructor from ServiceLocator.
     */
    private ExtensionManager extensionStore;
    /**
     * The last segment that extension IDs must carry; setForceUnlock keeps it in step with
     * forceUnlock.
     */
    private String unlockType;
    /**
     * False by default, so a new handler runs in normal unlock mode.
     */
    private boolean forceUnlock;

    public UnlockExtensionHandler() {
        extensionStore = ServiceLocator.getService();
        unlockType = "unlock";
        forceUnlock = false;
    }

    /**
     * Call this before provide; it changes both the matched suffix and the success
     * handling.
     */
    public void setForceUnlock(boolean forceUnlock) {
        this.forceUnlock = forceUnlock;
        // Setting false restores "unlock", so the mode can be switched back and forth between
        // calls.
        if(forceUnlock)
            unlockType = "forceUnlock";
        else
            unlockType = "unlock";
    }

    @Override
    public Bundle provide(OperationRequest request) {
        // Built from unlockType on each call, so one handler picks up only one of the two
        // extension kinds per provide.
        String regex = "^" + "com.qualevik".replace(".", "\\.") + "\\..*\\..*\\." + unlockType;
        BaseBundle bundle = extensionStore.getBundleForAaid(regex);

        // Extension IDs have the form com.qualevik.<aaid>.<keyId>.<unlockType>
        for (String extensionId : bundle.keySet()) {
            String[] vendor = extensionId.split("\\.");
            // An ID splits into exactly five parts only when the AAID and key ID contain no dots.
            // Any other count aborts the loop with PROTOCOL_ERROR.
            if (vendor.length != 5) {
                SdkLogger.error("Invalid unlock extension ID: " + extensionId);
                throw new UafProcessingException(Error.PROTOCOL_ERROR);
            }
            // The request object must be an OperationResponse for this cast to succeed.
            processUnlockRequest(vendor[2], vendor[3], bundle.getString(extensionId), (OperationResponse) request);
        }
        return null;
    }

    private void processUnlockRequest(String aaid, String keyId, String random, OperationResponse response) {
        SdkLogger.debug("Process unlock request. AAID: " + aaid + ", Key ID: " + keyId + ", Random: " + random +  ", Force unlock: " + forceUnlock);

        AuthenticatorStatus category = AuthenticatorStore.getInstance().getCategory(aaid);

        if ( category == null) {
            SdkLogger.error(
                    "Authenticator corresponding to server unlock extension not found. AAID: " +
                            aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // Only the Embedded category proceeds; other known categories throw.
        if ( category != AuthenticatorStatus.Embedded) {
            SdkLogger.error(
                    "Authenticator corresponding to server unlock extension must be a " +
                            "non-ADoS embedded authenticator. AAID: " + aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // The selection filter applies only in force mode under Standard UI. Normal mode processes
        // an AAID whether or not the user was offered it.
        if(forceUnlock && SdkContext.getInstance().getAuthenticatorChoiceUI() == IFidoSdk.AuthenticatorChoiceUI.Standard) {
            boolean found = false;
            if(response.authenticatorSelections != null) {
                for (AuthenticatorSelection authenticatorSelection : response.authenticatorSelections) {
                    for (String candidate : authenticatorSelection.getAaids()) {
                        if(candidate.equals(aaid))
                            found = true;
                    }
                }
            }
            if(found == false)
                return;
        }

        AuthenticatorAdapter authenticator = (AuthenticatorAdapter) AuthenticatorStore.getInstance().getMetadata(aaid);

        // Normal mode returns here for an already unlocked authenticator, before the key lookup,
        // so a missing key record raises no error in that case.
        if(!forceUnlock && authenticator.getAuthenticator().getLockState() == Authenticator.Lock.UNLOCKED) {
            SdkLogger.debug("Authenticator with AAID: " + aaid + " is not locked. Unlock request ignored.");
            return;
        }

        KeyRecord keyRecord = SdkContext.getInstance().getKeyRecordStore().
                getKeyRecord(aaid, keyId);
        if (keyRecord == null) {
            SdkLogger.error(
                    "Key corresponding to server unlock extension not found. AAID: " +
                            aaid + ". Key ID: " + keyId);
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        boolean unlockSuccess;

        try {
            unlockSuccess = authenticator.getAuthenticator().unlock(random);
        } catch (Exception e) {
            SdkLogger.error("Failed to unlock authenticator with AAID: " + aaid + ".");
            SdkLogger.error(SdkLogger.getStackTraceString(e));
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }

        // A false result returns without touching either the counter or the response.
        if (!unlockSuccess) {
            SdkLogger.debug("Duplicate unlock request made for : " + aaid + ". Unlock request ignored.");
            return;
        }

        // Normal mode records the unlock on the key record, and force mode reports it in the
        // response instead. For example, with forceUnlock false and unlock returning true, a
        // counter of 3 becomes 4 and is saved, and unlockedAaids is unchanged.
        if(!forceUnlock) {
            keyRecord.setUnlockCounter(keyRecord.getUnlockCounter() + 1);
            SdkContext.getInstance().getKeyRecordStore().updateKeyRecord(keyRecord);
            SdkLogger.debug("Unlock counter updated.");
        } else {
            response.unlockedAaids.add(aaid);
        }

        SdkLogger.debug("Unlock request succeeded.");
    }
}
