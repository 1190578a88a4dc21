package com.qualevik.fido.client.sdk.database;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.logging.SdkLogger;

/**
 * The SDK's store of registered keys ({@link com.qualevik.fido.client.sdk.keys.KeyRecordStore}).
 */
public class SdkDatabase {

    private SdkDatabase() {
    }

    /** Opens the key store of the SDK context, so the operations after initialisation find it open. */
    public static void initialise() {
        KeyRecord[] records = SdkContext.getInstance().getKeyRecordStore().findKeys(null, null, null);
        SdkLogger.info("SDK database open: " + records.length + " registered key(s).");
    }
}
