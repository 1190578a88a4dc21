package com.telletro.biometric.r2fas.uap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataSend;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import stubserver.StubServer;

/**
 * The 2FA device binding's exchange with the r2fas service, as FAActivity makes it before the
 * FIDO SDK registers (the SDK itself stays behind its licence check): verifyUser then startReg,
 * whose silent registration request must be a UAF request the SDK accepts. A user name the
 * service does not know is refused with the service's error.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceBindingTest {

    private static final String SERVER_2FA = "2fauatwin.broker.example:443";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void verifiedUserGetsAUafRegistrationRequest() throws Exception {
        VerifyUserDataSend verify = new VerifyUserDataSend();
        verify.setSrvKey("YOUR_SERVICE_KEY");
        verify.setUsr("DEMO01");
        verify.setPwd("session-token");
        VerifyUserDataReceive verified = AuthServiceClient.verifyUser(SERVER_2FA, verify);
        assertNotNull(verified.getJwt());

        StartRegistrationDataSend start = new StartRegistrationDataSend();
        start.setJwt(verified.getJwt());
        start.setOtp("123456");
        start.setUsr("DEMO01");
        start.setSrvKey("YOUR_SERVICE_KEY");
        StartRegistrationDataReceive reg = AuthServiceClient.startRegistration(SERVER_2FA, start);
        assertNotNull(reg.getSrvUserId());

        UafProtocolMessageBase[] requests = UafMessageUtils.validateUafMessage(reg.getFidoRegReqMsgSil(),
                UafMessageUtils.OpDirection.Request, Operation.Reg, true);
        assertEquals("DEMO01", ((RegistrationRequest) requests[0]).username);
    }

    @Test
    public void unknownUserIsRefusedByTheService() throws Exception {
        VerifyUserDataSend verify = new VerifyUserDataSend();
        verify.setUsr("NOBODY9");
        try {
            AuthServiceClient.verifyUser(SERVER_2FA, verify);
            fail("an unknown user must be refused");
        } catch (AuthServiceException e) {
            assertEquals("USER_NOT_FOUND", e.getErrorCode());
        }
    }
}
