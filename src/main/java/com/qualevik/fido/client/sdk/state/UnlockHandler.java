/*
 * Unlocks embedded authenticators on a direct app request and reports their lock state.
 * persistKeyState requires an initialised SDK. It resolves the authenticator through
 * findAuthenticator, rejects the ADOS type and authenticators already unlocked, and takes the
 * first key record for the AAID, app ID and user. It then calls unlock with a fresh random; a true
 * result increments and saves that record's unlock counter. getLockStatus uses the same lookup and
 * maps the outcome to Unknown, Locked or Unlocked.
 */
package com.qualevik.fido.client.sdk.state;

import android.util.Base64;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo.AuthenticatorStatus;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.authenticator.Authenticator;

public class UnlockHandler implements LockStatusQuery {

    @Override
    public void persistKeyState(String aaid, String user, String appId) {
        SdkLogger.debug("Process unlock request. AAID: " + aaid + ", User: " + user + ", appId: " + appId + "");

        // When the SDK is not initialised, nothing is looked up; the else branch throws
        // SDK_NOT_INITIALISED.
        if (SdkContext.getInstance().isInitialised()) {

            Authenticator authenticator = findAuthenticator(aaid);

            // Null means the AAID is known but not Embedded; an unknown AAID already threw in
            // findAuthenticator.
            if ( authenticator == null ) {
                throw new RuntimeException("The authenticator with AAID " +
                        aaid + " is not managed by the SDK and therefore does not support unlocking.");
            }

            if ( authenticator.getType() == Authenticator.Type.ADOS ) {
                throw new RuntimeException("The authenticator with AAID " +
                        aaid + " is an ADoS authenticator and therefore does not support unlocking.");
            }

            // An unlocked authenticator returns here, before any key lookup or random generation,
            // so the call is a no-op rather than an error.
            if(authenticator.getLockState() == Authenticator.Lock.UNLOCKED) {
                SdkLogger.debug("Authenticator with AAID: " + aaid + " is not locked. Unlock request ignored.");
                return;
            }

            //Get KeyRecords corresponding to AAID, facetId and user ID
            if (appId == null || appId.length() == 0) {
                // A null or empty appId falls back to this app's facet ID before the key records
                // are queried.
                appId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
                SdkLogger.debug("appId is null. Set to facet ID: " + appId + "");
            }

            KeyRecord[] keyRecords = SdkContext.getInstance().
                    getKeyRecordStore().getKeyRecords(aaid, appId, user);
            if (keyRecords.length == 0) {
                SdkLogger.error(
                        "Key corresponding to unlock request not found. AAID: " +
                                aaid + ", User: " + user + ", appId: " + appId);
                throw new UafProcessingException(Error.UNEXPECTED_ERROR);
            }
            // Only the first matching record has its counter updated.
            KeyRecord keyRecord = keyRecords[0];

            byte[] randomBytes;
            try {
                // Eight bytes encode without padding or wrap to an 11-character Base64 string
                // passed to unlock.
                randomBytes = DigestCalculator.generateRandom(8);
            } catch (Exception e) {
                throw new RuntimeException("Failed to generate unlock random.");
            }

            boolean unlockSuccess;
            try {
                unlockSuccess = authenticator.unlock(Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP));
            } catch (Exception e) {
                SdkLogger.error("Failed to unlock authenticator with AAID: " + aaid + ".");
                SdkLogger.error(SdkLogger.getStackTraceString(e));
                throw new UafProcessingException(Error.UNEXPECTED_ERROR);
            }

            // A false result leaves the counter unchanged and returns normally.
            if (!unlockSuccess) {
                SdkLogger.debug("Duplicate unlock request made for : " + aaid + ". Unlock request ignored.");
                return;
            }

            // Incremented in memory and then stored through updateKeyRecord, e.g. 0 becomes 1.
            keyRecord.setUnlockCounter(keyRecord.getUnlockCounter() + 1);
            SdkContext.getInstance().getKeyRecordStore().updateKeyRecord(keyRecord);

            SdkLogger.debug("Unlock succeeded.");
        }
        else {
            throw new UafProcessingException(Error.SDK_NOT_INITIALISED);
        }
    }

    /**
     * Throws for an unknown AAID and returns null for a non-Embedded one. Because of this,
     * getLockStatus throws for unknown AAIDs rather than answering Unknown.
     */
    protected Authenticator findAuthenticator( String aaid) {
        AuthenticatorStatus category = AuthenticatorStore.getInstance().getCategory(aaid);

        if ( category == null) {
            throw new RuntimeException("An authenticator with AAID " + aaid + " was not found on this device.");
        }

        if ( category != AuthenticatorStatus.Embedded) {
            return null;
        }

        AuthenticatorAdapter authAdapter = (AuthenticatorAdapter) AuthenticatorStore.getInstance().getMetadata(aaid);
        return authAdapter.getAuthenticator();
    }

    @Override
    public IFidoSdk.LockStatus getLockStatus(String aaid) {
        if(SdkContext.getInstance().isInitialised()) {
            Authenticator authenticator = findAuthenticator(aaid);

            // Unknown here covers only AAIDs that exist but are not Embedded.
            if(authenticator == null) {
                return IFidoSdk.LockStatus.Unknown;
            }
            // The answer comes from isLocked, while persistKeyState decides from getLockState
            // compared with UNLOCKED.
            if(authenticator.isLocked()) {
                return IFidoSdk.LockStatus.Locked;
            } else {
                return IFidoSdk.LockStatus.Unlocked;
            }
        }
        else
            throw new UafProcessingException(Error.SDK_NOT_INITIALISED);
    }
}
