package com.qualevik.fido.client.sdk.reg;

import static org.junit.Assert.assertEquals;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafRegistrationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A registration request before the SDK is initialised fails at once (the binding's job test,
 * DeviceBindingTest, runs a registration on the started SDK).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationOperationTest {

    private static final String REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://fido.example/app\",\"serverData\":\"s1\"},"
            + "\"challenge\":\"H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo\",\"username\":\"chan\","
            + "\"policy\":{\"accepted\":[[{\"aaid\":[\"FFFF#0000\"]}]]}}]";

    private Error failure;

    private final IUafRegistrationCallback callback = new IUafRegistrationCallback() {
        @Override
        public void onUafRegistrationComplete(String uafResponse) {
        }

        @Override
        public void onUafRegistrationFailed(Error error) {
            failure = error;
        }
    };

    @Test
    public void registrationBeforeInitialisationFails() {
        new RegistrationOperation().register(REQUEST, callback);
        assertEquals(Error.SDK_NOT_INITIALISED.getCode(), failure.getCode());
    }
}
