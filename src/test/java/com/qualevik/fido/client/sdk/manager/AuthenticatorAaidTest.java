package com.qualevik.fido.client.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qualevik.sdk.authenticator.Authenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * The AAIDs the registrars give the SDK's authenticators: the app's login chooses its
 * authenticator by AAID ("D409#0602" in the silent steps, "D409#0102" when it asks the user).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorAaidTest {

    @Test
    public void embeddedAuthenticatorsGetTheAaidsTheLoginChooses() {
        AuthenticatorRegistrar registrar = new AuthenticatorRegistrar();

        assertEquals("D409#0602", registrar.formatAaid(withVersionCode(2), Authenticator.Factor.SILENT));
        assertEquals("D409#0102", registrar.formatAaid(withVersionCode(2), Authenticator.Factor.FINGERPRINT));
    }

    @Test
    public void adosAaidsCarryTheVersionInHexAndRefuseOtherFactors() {
        AdosAuthenticatorRegistrar registrar = new AdosAuthenticatorRegistrar();

        assertEquals("D409#820A", registrar.formatAaid(withVersionCode(10), Authenticator.Factor.FACE));
        assertEquals("D409#8312C", registrar.formatAaid(withVersionCode(300), Authenticator.Factor.PASSCODE));
        try {
            registrar.formatAaid(withVersionCode(1), Authenticator.Factor.FINGERPRINT);
            fail("FINGERPRINT is no ADoS factor");
        } catch (RuntimeException expected) {
        }
    }

    /** An SDK authenticator that answers only its version code. */
    private static Authenticator withVersionCode(final int versionCode) {
        return (Authenticator) Proxy.newProxyInstance(Authenticator.class.getClassLoader(),
                new Class<?>[]{Authenticator.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getVersionCode")) {
                        return versionCode;
                    }
                    throw new AssertionError("unexpected call: " + method.getName());
                });
    }
}
