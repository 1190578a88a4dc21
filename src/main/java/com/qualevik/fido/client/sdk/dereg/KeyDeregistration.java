/*
 * Deletes one registered key. For Embedded or ADoS authenticators it first asks the authenticator
 * to deregister the decoded key ID, optionally also deleting enrollment data. It then removes the
 * record from the local key record store. Any exception is logged and rethrown, so a failed
 * authenticator call leaves the local record in place.
 */
package com.qualevik.fido.client.sdk.dereg;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

public class KeyDeregistration {

    public static void deregister(String aaid, String keyId, String deregistrationUafMessage, TextSizeUtil couldDeleteEnrollmentData) throws Exception {

        SdkLogger.info("Attempt to delete key with AAID: " + aaid + " and keyID: " + keyId);

        try {
            //De-register internal authenticators
            AuthenticatorInfo.AuthenticatorStatus category = AuthenticatorStore.getInstance().getCategory(aaid);
            if (category == AuthenticatorInfo.AuthenticatorStatus.Embedded ||
                    category == AuthenticatorInfo.AuthenticatorStatus.ADoS) {

                AuthenticatorAdapter entry = (AuthenticatorAdapter)AuthenticatorStore.getInstance().getMetadata(aaid);
                // The authenticator receives the decoded key ID, while the record store below is
                // keyed by the original keyId.
                String authenticatorKeyId = UafMessageUtils.uafDecodeKeyId(keyId);

                SdkLogger.info("Deregister with internal authenticator. Authenticator keyId: " + authenticatorKeyId);

                boolean deleteEnrollmentData = false;
                // Enrollment data is considered only with COULD_DELETE. The persisted value
                // defaults to "true", and parseBoolean is case-insensitive, so "TRUE" gives true
                // while "yes" or "1" give false.
                if (couldDeleteEnrollmentData == TextSizeUtil.COULD_DELETE) {
                    ExtensionManager extensionManager = ServiceLocator.getService();
                    String flag = extensionManager.getPersistedValue("com.qualevik.sdk.deleteEnrollmentData", "true");
                    SdkLogger.info("Delete enrolment data extension value: " + flag);
                    deleteEnrollmentData = Boolean.parseBoolean(flag);
                }


                entry.getAuthenticator().deregister(authenticatorKeyId, deregistrationUafMessage, deleteEnrollmentData);
            }

            //Delete the key record from the local key record store
            KeyRecordStore store = SdkContext.getInstance().getKeyRecordStore();
            store.deleteKey(aaid, keyId);
        } catch (Exception e) {
            SdkLogger.error("Failed to delete key with AAID: " + aaid + " and keyID: " + keyId);
            SdkLogger.error(SdkLogger.getStackTrace(e));
            throw e;
        }
    }

}
