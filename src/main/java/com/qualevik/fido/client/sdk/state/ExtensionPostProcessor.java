/*
 * Base for status providers that update stored key records in response to server extensions.
 * getStatusBundle selects settings whose IDs end with the subclass's extension name, splits each
 * ID into AAID and key ID, and passes them to processExtension. That method applies the subclass's
 * matchesAssertion gate, searches the response for an assertion with the same AAID and key ID, and
 * calls applyToKey on the stored record when one is found.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.auth.AuthenticatorResult;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvField;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Extension IDs of the form "com.qualevik.<aaid>.<keyId>.<name>" are read from settings. The matching
 * key record is updated when the response holds an assertion for that AAID and key ID. Always
 * returns null.
 */
public abstract class ExtensionPostProcessor implements StatusProvider {
    /**
     * Looked up once at construction and reused for every call.
     */
    private ExtensionManager settings = ServiceLocator.getService();

    @Override
    public Bundle getStatusBundle(OperationResponse response) {
        String extPrefix = "com.qualevik";
        // For "reenrol" this gives ^com\.qualevik\..*\..*\.reenrol, which matches
        // "com.qualevik.ABCD.k1.reenrol".
        String extIdRegex = "^" + extPrefix.replace(".", "\\.") + "\\..*\\..*\\." + getExtensionName();
        String[] extIdParts;

        for (String extId: settings.getBundleForAaid(extIdRegex).keySet()) {
            // Exactly five parts are required, e.g. "com.qualevik.ABCD.k1.reenrol" splits into
            // com, qualevik, ABCD, k1 and reenrol; an AAID or key ID holding a dot gives more
            // parts, throws PROTOCOL_ERROR and stops the remaining IDs.
            extIdParts = extId.split("\\.");
            if (extIdParts.length != 5) {
                SdkLogger.error("Invalid " + getExtensionName() + " extension ID: " + extId);
                throw new UafProcessingException(Error.PROTOCOL_ERROR);
            }

            String aaid = extIdParts[2];
            String keyId = extIdParts[3];

            processExtension(aaid, keyId, response);
        }

        return null;
    }

    protected void processExtension(String aaid, String keyId, OperationResponse response) {
        SdkLogger.debug("Post process " + getExtensionName() + " request. AAID: " + aaid + ", Key ID: " + keyId);

        // The subclass gate runs before any decoding, so a response that fails it is never parsed.
        if (!matchesAssertion(aaid, response)) {
            return;
        }

        UafMessageParser reader = new UafMessageParser();
        ParsedMessage testExtParsedMessage;
        Map<?, ?> fields;

        boolean matchFound = false;
        // Every assertion of every result is decoded from base64url and parsed as TLV; both loops
        // stop at the first assertion whose AAID bytes and encoded key ID equal the pair from the
        // setting.
        for (AuthenticatorResults<AuthenticatorResult> results : response.results) {
            for (AuthenticatorResult result: results.getEntries()) {
                ByteBufferReader bbr = new ByteBufferReader(UafMessageUtils.decodeBase64URL(result.response.assertion));
                try {
                    testExtParsedMessage = reader.parse(bbr, false);
                } catch (IOException e) {
                    // A parse failure is rethrown unchecked and is not turned into a UAF error.
                    throw new RuntimeException("Unexpected error parsing assertion.", e);
                }
                fields = testExtParsedMessage.getFields();

                String responseAaid = new String(((TlvField) fields.get(Integer.valueOf(TlvTag.TAG_AAID.id))).value);
                String responseKeyId = UafMessageUtils.uafEncodeKeyId(((TlvField) fields.get(Integer.valueOf(TlvTag.TAG_KEYID.id))).value);

                if (responseAaid.equals(aaid) && responseKeyId.equals(keyId)) {
                    matchFound = true;
                    break;
                }
            }
            if (matchFound) {
                break;
            }
        }

        if (matchFound) {
            KeyRecord keyRecord = SdkContext.getInstance().getKeyRecordStore().findKey(aaid, keyId);

            // The setting names a key the store does not hold, so UNEXPECTED_ERROR is raised
            // rather than skipping the ID.
            if (keyRecord == null) {
                SdkLogger.error("Key corresponding to server " + getExtensionName() + " extension not found. AAID: " + aaid + ". Key ID: " + keyId);
                throw new UafProcessingException(Error.UNEXPECTED_ERROR);
            }

            applyToKey(keyRecord);
        }
    }

    /**
     * Last segment of the setting IDs this subclass handles.
     */
    protected abstract String getExtensionName();
    protected abstract void applyToKey(KeyRecord keyRecord);
    /**
     * Decides from the response alone whether the AAID qualifies, before any assertion is
     * searched.
     */
    protected abstract boolean matchesAssertion(String aaid, OperationResponse response);
}
