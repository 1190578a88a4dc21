package com.telletro.biometric.r2fas.uap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.init.FidoStartSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 2FA login starts the vendor FIDO SDK through FidoOperation.init. The app gives the SDK no
 * licence (com.qualevik.sdk.license), and the licence check stays in force, so the SDK refuses:
 * the caller hears AUTHENTICATOR_ACCESS_DENIED (0x0C) and the SDK stays uninitialised. The jobs
 * behind it (device binding, FIDO login) begin behind this check.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoInitTest {

    @Test
    public void initWithoutLicenceIsRefused() throws Exception {
        final FidoOperationException[] failure = new FidoOperationException[1];
        final boolean[] done = new boolean[1];
        FidoOperation.init(RuntimeEnvironment.getApplication(), new FidoOperationCallback<Void>() {
            @Override
            public void operationDone(Void result) {
                done[0] = true;
            }

            @Override
            public void operationException(FidoOperationException e) {
                failure[0] = e;
            }
        });
        for (int i = 0; i < 200 && failure[0] == null && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(done[0]);
        assertNotNull(failure[0]);
        assertEquals(0x0C, failure[0].getErrorCode());
        assertFalse(FidoSdkFactory.getFidoSdk(RuntimeEnvironment.getApplication()).isInitialised());
    }

    @Test
    public void aStartAskedForWhileTheFirstFinishesIsToldOneIsInProgress() throws Exception {
        // behind the licence check the first start goes on (authenticator SDK, discovery, database);
        // a second start asked for before its end is told one is in progress, and the first ends
        final Integer[] second = new Integer[1];
        final boolean[] first = new boolean[1];
        FidoOperation.init(RuntimeEnvironment.getApplication(), new FidoOperationCallback<Void>() {
            @Override
            public void operationDone(Void result) {
                first[0] = true;
            }

            @Override
            public void operationException(FidoOperationException e) {
            }
        });
        try {
            FidoStartSteps.afterLicenceCheck(() -> {
                if (second[0] == null) {
                    FidoSdkFactory.getFidoSdk(RuntimeEnvironment.getApplication()).initialise(new Bundle(), new IUafInitialiseCallback() {
                        @Override
                        public void onUafInitialiseComplete() {
                            second[0] = 0;
                        }

                        @Override
                        public void onUafInitialiseFailed(int code, String message) {
                            second[0] = code;
                        }
                    });
                }
                return first[0];
            });
            assertEquals(Error.SDK_INITIALISING.getCode(), (int) second[0]);
        } finally {
            FidoStartSteps.undo();
        }
    }
}
