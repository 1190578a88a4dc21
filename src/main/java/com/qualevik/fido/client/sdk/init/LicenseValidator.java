package com.qualevik.fido.client.sdk.init;

import android.content.Context;

import com.qualevik.fido.client.sdk.logging.SdkLogger;

/**
 * Validates the licence the app supplies in the com.qualevik.sdk.license property. The SDK
 * refuses to initialise without a valid licence.
 */
public class LicenseValidator {

    private final Context context;
    private final String licence;
    private License license;

    public LicenseValidator(Context context, String licence) {
        this.context = context;
        this.licence = licence;
    }

    /**
     * A licence is valid only when it is present and its vendor signature verifies. The key that
     * verifies licence signatures is the vendor's and is not part of this build, so no licence is
     * accepted here and the SDK stays uninitialised.
     */
    public boolean isValid() {
        if (licence == null || licence.trim().length() == 0) {
            SdkLogger.error("No licence supplied (com.qualevik.sdk.license).");
            return false;
        }
        SdkLogger.error("The licence for " + context.getPackageName()
                + " can't be verified: this build holds no vendor licence key.");
        return false;
    }

    /** The validated licence; null unless {@link #isValid()} returned true. */
    public License getLicense() {
        return license;
    }
}
