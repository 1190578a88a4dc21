/*
 * Covers the SDK's UAF encoding rules in two parts. Registration assertions are built with
 * TlvEncoder, round-tripped through base64url and parsed back. This checks that fields nested in
 * composite tags come out by tag, and that truncated or unknown TLVs are rejected. A server
 * registration request is also validated into typed messages, and altered versions are refused
 * with the matching UAF error.
 */
package com.qualevik.fido.client.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvEncoder;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The UAF rules the 2FA binding and login rest on: the TLV assertions the SDK reads the AAID and
 * key id from, and the server's UAF request messages it accepts or rejects.
 */
@RunWith(RobolectricTestRunner.class)
public class UafMessageRulesTest {

    /** A registration assertion as an authenticator writes it: REG_ASSERTION { KRD { AAID, KEYID }, SIGNATURE }. */
    private static byte[] registrationAssertion() throws IOException {
        // Inner fields are written first, because each composite's length must be known before it
        // is wrapped.
        ByteArrayOutputStream krd = new ByteArrayOutputStream();
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_AAID.id, "D409#0602".getBytes(StandardCharsets.US_ASCII)));
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_KEYID.id, new byte[]{1, 2, 3, (byte) 0xFF}));
        ByteArrayOutputStream reg = new ByteArrayOutputStream();
        reg.write(TlvEncoder.encodeField(TlvTag.TAG_UAFV1_KRD.id, krd.toByteArray()));
        reg.write(TlvEncoder.encodeField(TlvTag.TAG_SIGNATURE.id, new byte[]{9, 9}));
        return TlvEncoder.encodeField(TlvTag.TAG_UAFV1_REG_ASSERTION.id, reg.toByteArray());
    }

    @Test
    public void tlvFieldsNestedInCompositeTagsAreFoundByTag() throws IOException {
        byte[] assertion = registrationAssertion();
        // tag and length are little-endian: 0x3E01 -> 01 3E
        assertEquals(0x01, assertion[0]);
        assertEquals(0x3E, assertion[1]);

        String b64 = UafMessageUtils.encodeBase64URL(assertion);
        // The strict parse returns fields nested inside composites in the same map keyed by tag
        // ID, so the AAID and key ID are found without unwrapping REG_ASSERTION and KRD by hand.
        ParsedMessage parsed = new UafMessageParser().parse(new ByteBufferReader(UafMessageUtils.decodeBase64URL(b64)), true);
        assertEquals("D409#0602", new String(parsed.getFields().get(TlvTag.TAG_AAID.id).value, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xFF}, parsed.getFields().get(TlvTag.TAG_KEYID.id).value);
        // The key ID uses unpadded base64url: the bytes 01 02 03 FF become "AQID/w==" in plain
        // base64, then "_" replaces "/" and the padding is dropped.
        assertEquals("AQID_w", UafMessageUtils.uafEncodeKeyId(parsed.getFields().get(TlvTag.TAG_KEYID.id).value));
    }

    @Test
    public void truncatedOrUnknownTlvIsRejected() throws IOException {
        byte[] assertion = registrationAssertion();
        // Dropping the last three bytes leaves the outer header's declared length longer than the
        // bytes that follow.
        byte[] cut = new byte[assertion.length - 3];
        System.arraycopy(assertion, 0, cut, 0, cut.length);
        try {
            new UafMessageParser().parse(new ByteBufferReader(cut), false);
            fail("a length past the end must fail");
        } catch (IOException expected) {
            // the outer length runs past the message
        }
        // Tag 0x2EEE is not a tag this test builds anywhere else. Its one-byte value is a complete
        // TLV of its own.
        byte[] unknown = TlvEncoder.encodeField(0x2EEE, new byte[]{1});
        // The lenient parse keeps the unknown field, so it is counted once; only the strict flag
        // turns it into an error.
        assertEquals(1, new UafMessageParser().parse(new ByteBufferReader(unknown), false).getFields().size());
        try {
            new UafMessageParser().parse(new ByteBufferReader(unknown), true);
            fail("an unknown tag must fail a strict parse");
        } catch (IOException expected) {
            // strict parse
        }
    }

    /**
     * A one-element message array for UAF 1.0 with every member that the checks below rely on. The
     * tests derive their faulty variants from it by string replacement.
     */
    private static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://2fa.example/facets\",\"serverData\":\"sd-1\"},\"challenge\":\"Y2hhbGxlbmdl\","
            + "\"username\":\"DEMO01\",\"policy\":{\"accepted\":[[{\"userVerification\":2}]]}}]";

    @Test
    public void serverRegistrationRequestIsParsedAsTypedMessages() {
        // This is the four-argument overload with true; assertRefused uses the three-argument one.
        UafProtocolMessageBase[] messages = UafMessageUtils.validateUafMessage(REG_REQUEST,
                UafMessageUtils.OpDirection.Request, Operation.Reg, true);
        // The runtime type of the array, not just its elements, is RegistrationRequest[].
        assertTrue(messages instanceof RegistrationRequest[]);
        RegistrationRequest request = (RegistrationRequest) messages[UafMessageUtils.getMostPreferredMessageIndex(messages)];
        assertEquals("DEMO01", request.username);
        assertEquals("Y2hhbGxlbmdl", request.challenge);
        // The numeric userVerification is read into a Long, so a Long is compared here rather than
        // an int.
        assertEquals(Long.valueOf(2), request.policy.getAuthenticatorSets()[0][0].userVerification);
    }

    @Test
    public void wrongOperationOrVersionIsRefused() {
        // In order: a Reg message checked as Auth, minor version 7, a missing username, and a bare
        // object instead of an array.
        assertRefused(REG_REQUEST, Operation.Auth, Error.PROTOCOL_ERROR);
        assertRefused(REG_REQUEST.replace("\"minor\":0", "\"minor\":7"), Operation.Reg, Error.UNSUPPORTED_VERSION);
        assertRefused(REG_REQUEST.replace("\"username\":\"DEMO01\",", ""), Operation.Reg, Error.PROTOCOL_ERROR);
        assertRefused("{\"header\":{}}", null, Error.PROTOCOL_ERROR);
    }

    private static void assertRefused(String message, Operation op, Error expected) {
        try {
            UafMessageUtils.validateUafMessage(message, UafMessageUtils.OpDirection.Request, op);
            fail("accepted " + message);
        } catch (UafProcessingException e) {
            // assertSame requires the exact Error constant, not just an equal code.
            assertSame(expected, e.getError());
        }
    }
}
