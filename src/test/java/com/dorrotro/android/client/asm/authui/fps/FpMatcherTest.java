/*
 * Checks that a fingerprint authentication started on a Robolectric device with no enrolled
 * fingerprint reports back exactly once.
 */
package com.dorrotro.android.client.asm.authui.fps;

import static org.junit.Assert.assertEquals;

import com.dorrotro.android.client.appsdk.ProtocolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The fingerprint matcher on a device with no fingerprint enrolled (Robolectric's: none). */
@RunWith(RobolectricTestRunner.class)
public class FpMatcherTest {

    @Test
    public void authenticatingWithNoFingerprintEnrolledAnswersOnce() {
        AtomicInteger answers = new AtomicInteger();
        new FpMatcher(RuntimeEnvironment.getApplication(), ProtocolType.UAF)
                .authenticateAsync(null, (out, e) -> answers.incrementAndGet());
        // The count is read straight after the call, with no waiting. So the single answer must
        // arrive before authenticateAsync returns, and a second answer would fail the test as
        // well.
        assertEquals(1, answers.get());
    }
}
