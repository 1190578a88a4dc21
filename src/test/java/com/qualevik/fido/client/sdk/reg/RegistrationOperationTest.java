package com.qualevik.fido.client.sdk.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How a registration request ends before any authenticator is used: the SDK must be initialised,
 * and a policy that no authenticator of the device meets gives NO_SUITABLE_AUTHENTICATOR.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationOperationTest {

    private static final String REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://fido.example/app\",\"serverData\":\"s1\"},"
            + "\"challenge\":\"H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo\",\"username\":\"chan\","
            + "\"policy\":{\"accepted\":[[{\"aaid\":[\"FFFF#0000\"]}]]}}]";

    private Error failure;
    private String response;

    private final IUafRegistrationCallback callback = new IUafRegistrationCallback() {
        @Override
        public void onUafRegistrationComplete(String uafResponse) {
            response = uafResponse;
        }

        @Override
        public void onUafRegistrationFailed(Error error) {
            failure = error;
        }
    };

    @After
    public void tearDown() {
        SdkContext.getInstance().setInitialised(false);
    }

    @Test
    public void registrationBeforeInitialisationFails() {
        new RegistrationOperation().register(REQUEST, callback);
        assertEquals(Error.SDK_NOT_INITIALISED.getCode(), failure.getCode());
    }

    @Test
    public void policyNoAuthenticatorMeetsFailsWithNoSuitableAuthenticator() throws Exception {
        SdkContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        SdkContext.getInstance().setInitialised(true);

        new RegistrationOperation().register(REQUEST, callback);
        // The request runs on an AsyncTask thread and answers on the main looper.
        for (int i = 0; i < 200 && failure == null && response == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(response);
        assertEquals(Error.NO_SUITABLE_AUTHENTICATOR.getCode(), failure.getCode());
    }
}
