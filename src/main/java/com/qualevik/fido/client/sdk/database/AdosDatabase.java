package com.qualevik.fido.client.sdk.database;

import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.logging.SdkLogger;

/**
 * The ADoS data the SDK keeps ({@link AdosPreferences}: the DEK, its ID and certificate chain).
 */
public class AdosDatabase {

    private AdosDatabase() {
    }

    /** Opens the ADoS store; called at initialisation when ADoS is enabled. */
    public static void initialise() {
        String dekId = AdosPreferences.getDekId();
        SdkLogger.info(dekId == null ? "ADoS database open: no DEK held." : "ADoS database open: DEK " + dekId + " held.");
    }
}
