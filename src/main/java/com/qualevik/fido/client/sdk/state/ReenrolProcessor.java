/*
 * Applies the reenrol extension: when the response lists the AAID in reenrolAaids and holds a
 * matching assertion, the key record's reenrol counter rises by one and the record is saved back
 * to the key record store.
 */
package com.qualevik.fido.client.sdk.state;

import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;

public class ReenrolProcessor extends ExtensionPostProcessor {

    @Override
    protected String getExtensionName() {
        return "reenrol";
    }

    @Override
    protected void applyToKey(KeyRecord keyRecord) {
        keyRecord.setReenrolCounter(keyRecord.getReenrolCounter() + 1);

        SdkContext.getInstance().getKeyRecordStore().update(keyRecord);

        SdkLogger.debug("Reenrol counter updated.");
    }

    @Override
    protected boolean matchesAssertion(String aaid, OperationResponse response) {
        return response.reenrolAaids.contains(aaid);
    }

}
