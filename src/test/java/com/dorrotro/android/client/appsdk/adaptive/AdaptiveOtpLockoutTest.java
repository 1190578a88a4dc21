package com.dorrotro.android.client.appsdk.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The rules the adaptive OTP sign-in rests on: wrong codes are counted per method type, the third
 * one locks the type for the configured lockout period, and the server's status codes map to the
 * sign-in outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveOtpLockoutTest {

    @Test
    public void thirdWrongOtpLocksTheTypeForTheLockoutPeriod() {
        Context context = RuntimeEnvironment.getApplication();
        AdaptiveMethod sms = new AdaptiveMethod("SMS OTP", "SMS OTP");
        AdaptiveAntiHammering ah = new AdaptiveAntiHammering(context, Collections.singletonList(sms));
        ah.setLockoutPeriod(60);

        assertFalse(ah.incrementFailedCount(sms.type));
        assertFalse(ah.incrementFailedCount(sms.type));
        assertEquals(0, ah.getLockedState(sms.type));
        // the third wrong code reaches the maximum of 3
        assertTrue(ah.incrementFailedCount(sms.type));
        long left = ah.getLockedState(sms.type);
        assertTrue("locked for up to 60 s, was " + left, left > 0 && left <= 60);
        // another type keeps its own counter
        assertEquals(0, ah.getLockedState("Email OTP"));

        // with lockout switched off, reaching the maximum clears the counter at once
        ah.setLockoutPeriod(0);
        ah.setFailedAttempts(2, "Email OTP");
        assertTrue(ah.incrementFailedCount("Email OTP"));
        assertFalse(ah.incrementFailedCount("Email OTP"));
    }

    @Test
    public void withAMaximumOfOneTheFirstWrongOtpLocks() {
        Context context = RuntimeEnvironment.getApplication();
        AdaptiveMethod sms = new AdaptiveMethod("SMS OTP", "SMS OTP");
        AdaptiveAntiHammering ah = new AdaptiveAntiHammering(context, Collections.singletonList(sms));
        ah.setMaxFalseAttemptsCount(1);
        ah.setLockoutPeriod(60);

        assertTrue(ah.incrementFailedCount(sms.type));
        long left = ah.getLockedState(sms.type);
        assertTrue("locked for up to 60 s, was " + left, left > 0 && left <= 60);
    }

    @Test
    public void serverStatusCodesMapToOutcomes() {
        assertEquals(AdaptiveStatus.INCOMPLETE, AdaptiveStatus.fromErrorCode(4005));
        assertEquals(AdaptiveStatus.MAX_ATTEMPTS_REACHED, AdaptiveStatus.fromErrorCode(4452));
        assertEquals(AdaptiveStatus.UNEXPECTED_STATUS, AdaptiveStatus.fromErrorCode(4999));
        assertEquals(AdaptiveStatus.REGISTRATION_NOT_FOUND, AdaptiveStatus.fromErrorCode("METHOD_NOT_REGISTERED"));
        assertEquals("Maximum number of attempts reached.",
                AdaptiveStatus.MAX_ATTEMPTS_REACHED.getMessage(RuntimeEnvironment.getApplication()));
    }
}
