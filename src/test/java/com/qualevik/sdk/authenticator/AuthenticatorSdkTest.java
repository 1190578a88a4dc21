package com.qualevik.sdk.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.util.AuthenticatorManager;
import com.qualevik.sdk.crypto.CryptoSdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The authenticator SDK as the FIDO client starts it (UafInitialiser): crypto first, then the
 * built-in authenticators; no ADoS authenticator is registered in the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorSdkTest {

    @Test
    public void initialiseSetsUpCryptoAndTheBuiltInAuthenticators() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AuthenticatorSdk.getInstance().initialize(context, new Bundle(), new DefaultCaptureFragmentFactory(), new AuthenticatorSdk.InitializeCallback() {
            @Override
            public void onAuthenticatorSdkInitSuccess() {
                done.countDown();
            }

            @Override
            public void onAuthenticatorSdkInitFailure(Throwable throwable) {
                failure.set(throwable);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNull(failure.get());
        assertTrue(CryptoSdk.getInstance().isInitialized());
        Authenticator passcode = AuthenticatorManager.getInstance().getAuthenticator(Authenticator.Factor.PASSCODE);
        assertNotNull(passcode);
        assertEquals(Authenticator.Factor.PASSCODE, passcode.getFactor());
        assertTrue(AuthenticatorFactory.getSupportedAdosAuthenticators().isEmpty());
    }
}
