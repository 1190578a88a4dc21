/*
 * Applies the forceUnlock extension: when the response lists the AAID in forceUnlockAaids and
 * holds a matching assertion, the key record's unlock counter rises by one and the record is saved
 * back to the key record store.
 */
package com.qualevik.fido.client.sdk.state;

import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;

public class ForceUnlockProcessor extends ExtensionPostProcessor {

    @Override
    protected String getExtensionName() {
        return "forceUnlock";
    }

    @Override
    protected void applyToKey(KeyRecord keyRecord) {
        keyRecord.setUnlockCounter(keyRecord.getUnlockCounter() + 1);

        SdkContext.getInstance().getKeyRecordStore().update(keyRecord);

        SdkLogger.debug("Unlock counter updated.");
    }

    @Override
    protected boolean matchesAssertion(String aaid, OperationResponse response) {
        return response.forceUnlockAaids.contains(aaid);
    }
}
