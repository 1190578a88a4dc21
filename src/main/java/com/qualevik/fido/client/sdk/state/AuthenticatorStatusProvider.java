/*
 * Builds a Bundle of lock and counter status for the embedded authenticators that hold a key for
 * the response's app ID and user name. getStatusBundle returns null when the status setting is
 * off; otherwise it maps each authenticator's lock state to a LockState and lets putStatus write
 * string entries under a prefix built from the AAID and key ID.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;

public class AuthenticatorStatusProvider implements StatusProvider {
    /**
     * The constant names themselves, such as TEMP_BLOCK, are written to the bundle as the state
     * value through toString.
     */
    private enum LockState {
        AVAIL,
        TEMP_BLOCK,
        PERM_BLOCK
    }

    @Override
    public Bundle getStatusBundle(OperationResponse response) {
        if (isEnabled()) {
            Bundle bundle;

            bundle = new Bundle();

            AuthenticatorHolder[] auths = AuthenticatorStore.getInstance().getEntriesByCategory(AuthenticatorInfo.AuthenticatorStatus.Embedded);
            for (AuthenticatorHolder auth : auths) {
            	AuthenticatorAdapter adapter = (AuthenticatorAdapter) auth.getAdapter();
                LockState state;
                KeyRecord[] recs = SdkContext.getInstance().getKeyRecordStore().findKeys(adapter.getAuthenticatorInfo().getAaid(), response.appId, response.userName);

                // Authenticators without a key for this app and user add no entries, so an empty
                // bundle, not null, is returned when none match.
                if (recs.length == 0) {
                    // Nothing to do
                    continue;
                }

                switch (adapter.getAuthenticator().getLockState()) {
                    case UNLOCKED:
                        state = LockState.AVAIL;
                        break;
                    case PERMANENT:
                        state = LockState.PERM_BLOCK;
                        break;
                    case TEMPORARY:
                        state = LockState.TEMP_BLOCK;
                        break;
                    default:
                        String msg = "Unknown authenticator lock state: " + adapter.getAuthenticator().getLockState();
                        SdkLogger.error(msg);
                        // An unmapped lock state aborts the whole bundle with a RuntimeException.
                        throw new RuntimeException(msg); // Should never happen
                }

                // Only the first key record of each authenticator is reported.
                putStatus(state, adapter, recs[0], bundle);

            }

            return bundle;
        } else {
            return null;
        }
    }

    protected boolean isEnabled() {
        ExtensionManager settings = ServiceLocator.getService();
        // Defaults to "true" when unset; Boolean.parseBoolean treats any value other than a
        // case-insensitive "true", such as "yes", as off.
        String enabled = settings.getExtensionValue("com.qualevik.sdk.authenticatorStatus.enabled", "true");

        return Boolean.parseBoolean(enabled);
    }

    protected void putStatus(LockState state, AuthenticatorAdapter adapter, KeyRecord rec, Bundle bundle) {
        // Entries are keyed per authenticator and key, e.g. AAID "ABCD#0001" with key ID "k1"
        // gives "com.qualevik.status.ABCD#0001.k1.state".
        String prefix = "com.qualevik.status." + adapter.getAuthenticatorInfo().getAaid() + "." + rec.getKeyId() + ".";

        bundle.putString(prefix + "state", state.toString());
        // lockedUntil is written only for a temporary block; the other states leave it out.
        if (state == LockState.TEMP_BLOCK) {
            bundle.putString(prefix + "lockedUntil", (new Long(adapter.getAuthenticator().getLockedUntil())).toString());
        }
        // The counters are written for every state and come from the key record, not the
        // authenticator.
        bundle.putString(prefix + "unlockCounter", (new Integer(rec.getUnlockCounter())).toString());
        bundle.putString(prefix + "reenrolCounter", (new Integer(rec.getReenrolCounter())).toString());
    }

}
