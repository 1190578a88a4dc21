package com.qualevik.fido.client.sdk.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK starts only with a valid vendor licence. None is supplied with the app and the vendor's
 * licence key is not in this build, so every licence is refused and none is handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseValidatorTest {

    @Test
    public void missingOrUnverifiableLicenceIsRefused() {
        for (String licence : new String[] {null, "", "  ", "eyJkYXRhIjoiYWJjIn0="}) {
            LicenseValidator validator = new LicenseValidator(RuntimeEnvironment.getApplication(), licence);
            assertFalse(validator.isValid());
            assertNull(validator.getLicense());
        }
    }
}
