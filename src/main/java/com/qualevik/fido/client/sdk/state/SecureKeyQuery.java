/*
 * Answers key queries for a facet ID by reading key records from the SDK's key record store and
 * checking each one against its secure key store. A record counts as valid only if its key can
 * sign a fixed probe and, for fingerprint authenticators, each fingerprint key present still
 * yields a signature object. The has methods return on the first valid record, while the get
 * methods wrap every record in a Key carrying its validity flag.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.keys.KeyRecordStore;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.UIHelper;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;

public class SecureKeyQuery implements KeyQuery {
    /**
     * Fixed probe input; only whether signing it succeeds matters, and the signature itself is
     * discarded.
     */
    private static byte[] signData = new byte[] {
            0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7
    };

    //================================================================================+
    // Member functions
    //================================================================================+
    private boolean isKeyValid(KeyRecord keyRecord) {
        try {
            // A record without a store order uses the default software store.
            SecureKeyStore keyStore = getKeyStore(keyRecord.getKeyStoreOrder());

            if (!canSign(keyStore, UafMessageUtils.uafDecodeKeyId(keyRecord.getKeyId()))) {
                // Unusable key
                return false;
            }

            // Only fingerprint authenticators get the extra check; each of the two fingerprint
            // keys is tested only when present, so a store holding neither still passes.
            if (UIHelper.getFactor(AuthenticatorStore.getInstance().getAuthenticator(keyRecord.getAaid())) == Authenticator.Factor.FINGERPRINT) {
                if (keyStore.hasKey("daon.fingerprint2")) {
                    if (!canReadSignature(keyStore, "daon.fingerprint2")) {
                        // Fingerprint key can no longer be used, so the key is invalid
                        return false;
                    }
                }
                if (keyStore.hasKey("daon.fingerprint")) {
                    if (!canReadSignature(keyStore, "daon.fingerprint")) {
                        // Fingerprint key can no longer be used, so the key is invalid
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private SecureKeyStore getKeyStore(String keyStoreOrder) throws SecurityFactoryException {
        String defaultKeyStoreOrder = "Software";

        if (keyStoreOrder == null) {
            keyStoreOrder = defaultKeyStoreOrder;
        }

        Bundle props = new Bundle();

        props.putString("key.property.algorithm", "EC");
        props.putString("keyStoreOrder", keyStoreOrder);
        // Asks the factory for exactly the named store order.
        props.putBoolean("useSpecifiedKeyStore", true);

        return SecureStorageFactory.getKeyStoreInstance(SdkContext.getInstance().getContext(), props);
    }

    private Key toKey(KeyRecord keyRecord) {
        return new Key(keyRecord.getAaid(), keyRecord.getKeyId(), isKeyValid(keyRecord));
    }

    private boolean canReadSignature(SecureKeyStore keyStore, String keyname) {
        try {
            // The returned signature object is not used; reaching the next line is the test.
            keyStore.getSignature(keyname);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean canSign(SecureKeyStore keyStore, String keyname) {
        byte[] sig;

        try {
            sig = keyStore.sign(keyname, signData);
        } catch (Exception ex) {
            return false;
        }

        // A null signature also counts as failure.
        return sig != null;
    }

    //================================================================================+
    // Interface KeyQuery
    //================================================================================+
    @Override
    public boolean hasKeys(String facetId) {
        // A null or empty facet ID falls back to this application's own facet ID; the other three
        // query methods do the same.
        if (facetId == null || facetId.length() == 0) {
        	facetId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
        }
        
        KeyRecord keyRecords[] = SdkContext.getInstance().getKeyRecordStore().findByAppId(facetId);

        // No records at all yields true, while records that all fail validation yield false.
        if (keyRecords.length == 0) {
            return true;
        }
        
        for (KeyRecord keyRecord : keyRecords) {
            if (isKeyValid(keyRecord)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public Keys getKeys(String facetId) {
        if (facetId == null || facetId.length() == 0) {
            facetId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
        }

        KeyRecordStore store = SdkContext.getInstance().getKeyRecordStore();
        Keys keys = new Keys();

        for (KeyRecord keyRecord : store.findByAppId(facetId)) {
            // Invalid keys are still listed, with their validity flag false.
            keys.add(toKey(keyRecord));
        }

        return keys;
    }

    @Override
    public boolean hasKeysFor(String facetId, String aaid) {
        if (facetId == null || facetId.length() == 0) {
            facetId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
        }

        // Filters by both AAID and facet ID, with the same rule as hasKeys: no records yields
        // true.
        KeyRecord keyRecords[] = SdkContext.getInstance().getKeyRecordStore().findByAaidAndAppId(aaid, facetId);

        if (keyRecords.length == 0) {
            return true;
        }

        for (KeyRecord keyRecord : keyRecords) {
            if (isKeyValid(keyRecord)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Keys getKeysFor(String facetId, String aaid) {
        if (facetId == null || facetId.length() == 0) {
            facetId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
        }

        KeyRecordStore store = SdkContext.getInstance().getKeyRecordStore();
        Keys keys = new Keys();

        for (KeyRecord keyRecord : store.findByAppIdAndAaid(facetId, aaid)) {
            keys.add(toKey(keyRecord));
        }

        return keys;
    }
}
