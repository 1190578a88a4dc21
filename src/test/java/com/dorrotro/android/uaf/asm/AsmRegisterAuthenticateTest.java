/*
 * Drives the ASM end to end through its JSON entry point, process, with one silent authenticator
 * at index 0. A registration's assertion is unpacked from nested TLVs and its public key is
 * rebuilt. That key must verify both the surrogate attestation and a later authentication
 * signature. Registrations are bound to the caller ID passed with each request, so another caller
 * is denied. Deregister removes the registration, and a request naming an authenticator index that
 * was never added gets an error status.
 */
package com.dorrotro.android.uaf.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.silent.MyAuthenticatorDescriptor;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Vendor A's embedded ASM, driven with ASM request JSON as its UAF client sends it: the silent
 * authenticator registers a key-store key for an app and caller, then signs with that key; another
 * caller finds no registration.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmRegisterAuthenticateTest {

    /**
     * Every Register, Authenticate and Deregister request uses this app ID, so they all refer to
     * the same registration.
     */
    private static final String APP_ID = "https://login.example.com/uaf/facets";
    private static final String CALLER = "com.example.bank";

    /**
     * Rebuilt before each test, so state added through asm in one test is not reached through this
     * field in the next.
     */
    private ASM asm;
    private ActivityProxy proxy;

    @Before
    public void setUp() {
        // Only the descriptor's "NNL_KS_UAF" entry is wrapped in an AuthenticatorCore. That makes
        // it the ASM's single authenticator, at index 0.
        Context context = RuntimeEnvironment.getApplication();
        MyAuthenticatorDescriptor descriptor = new MyAuthenticatorDescriptor(context);
        IAuthenticatorDescriptor.AAIDInfo aaid = descriptor.getAAIDInfo().get("NNL_KS_UAF");
        asm = new ASM(context);
        asm.addAuthenticator(new AuthenticatorCore(context, descriptor, aaid, ProtocolType.UAF));
        proxy = ActivityProxy.createFromAppContext(context, false);
    }

    /**
     * Builds an ASM request for version 1.0, always aimed at authenticator 0. When args is null
     * the "args" member is left out entirely, as for GetInfo and GetRegistrations. The reply
     * string is parsed back into JSON.
     */
    private JsonObject call(String caller, String requestType, String args) {
        String request = "{\"requestType\":\"" + requestType + "\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":0" + (args == null ? "" : ",\"args\":" + args) + "}";
        return JsonParser.parseString(asm.process(request, proxy, caller)).getAsJsonObject();
    }

    /**
     * Strips the outer composite TLV with the given tag, then splits its value into the TLVs
     * nested directly inside it.
     */
    private static List<TLVCommandEncoder.Tlv> items(byte[] data, short tag) {
        return TLVCommandEncoder.parse(TLVCommandEncoder.unwrap(data, tag));
    }

    @Test
    public void registersAKeyThenSignsTheChallengeWithIt() throws Exception {
        // Before any registration, GetInfo must list the added authenticator with the AAID this
        // test expects in every assertion below.
        JsonObject info = call(CALLER, "GetInfo", null);
        assertEquals("4e4e#4090", info.getAsJsonObject("responseData").getAsJsonArray("Authenticators")
                .get(0).getAsJsonObject().get("aaid").getAsString());

        JsonObject reg = call(CALLER, "Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"alice\","
                + "\"finalChallenge\":\"cmVnLWNoYWxsZW5nZQ\",\"attestationType\":15880}");
        assertEquals(0, reg.get("statusCode").getAsInt());
        // The assertion comes back base64url-encoded and is a REG_ASSERTION TLV holding the KRD
        // and the attestation.
        byte[] regAssertion = TLVCommandEncoder.b64urlDecode(reg.getAsJsonObject("responseData").get("assertion").getAsString());
        List<TLVCommandEncoder.Tlv> regItems = items(regAssertion, TLVCommandEncoder.TAG_UAFV1_REG_ASSERTION);
        byte[] krdValue = TLVCommandEncoder.find(regItems, TLVCommandEncoder.TAG_UAFV1_KRD).value;
        List<TLVCommandEncoder.Tlv> krd = TLVCommandEncoder.parse(krdValue);
        assertEquals("4e4e#4090", new String(TLVCommandEncoder.find(krd, TLVCommandEncoder.TAG_AAID).value, StandardCharsets.UTF_8));
        // The stored hash is SHA-256 over the UTF-8 bytes of finalChallenge exactly as sent,
        // without base64-decoding it first.
        assertArrayEquals(sha256("cmVnLWNoYWxsZW5nZQ"), TLVCommandEncoder.find(krd, TLVCommandEncoder.TAG_FINAL_CHALLENGE_HASH).value);
        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(TLVCommandEncoder.find(krd, TLVCommandEncoder.TAG_PUB_KEY).value));
        // Surrogate attestation: the key registration data is signed with the new key itself.
        byte[] attestation = TLVCommandEncoder.find(regItems, TLVCommandEncoder.TAG_ATTESTATION_BASIC_SURROGATE).value;
        // The signature covers the whole KRD TLV, with its tag and length. So the value is
        // re-wrapped with tlv before verifying, and verifying the bare value would fail.
        assertTrue(verify(publicKey, TLVCommandEncoder.tlv(TLVCommandEncoder.TAG_UAFV1_KRD, krdValue),
                TLVCommandEncoder.unwrap(attestation, TLVCommandEncoder.TAG_SIGNATURE)));
        // The key ID is re-encoded as base64url so that it can be passed in keyIDs and compared
        // with the authentication's signed data.
        String keyId = TLVCommandEncoder.b64url(TLVCommandEncoder.find(krd, TLVCommandEncoder.TAG_KEYID).value);

        // This is a new challenge, so the hash and signature checked below cannot come from the
        // registration.
        JsonObject auth = call(CALLER, "Authenticate", "{\"appID\":\"" + APP_ID + "\",\"keyIDs\":[\"" + keyId + "\"],"
                + "\"finalChallenge\":\"YXV0aC1jaGFsbGVuZ2U\"}");
        assertEquals(0, auth.get("statusCode").getAsInt());
        byte[] authAssertion = TLVCommandEncoder.b64urlDecode(auth.getAsJsonObject("responseData").get("assertion").getAsString());
        List<TLVCommandEncoder.Tlv> authItems = items(authAssertion, TLVCommandEncoder.TAG_UAFV1_AUTH_ASSERTION);
        byte[] signedValue = TLVCommandEncoder.find(authItems, TLVCommandEncoder.TAG_UAFV1_SIGNED_DATA).value;
        List<TLVCommandEncoder.Tlv> signed = TLVCommandEncoder.parse(signedValue);
        assertArrayEquals(sha256("YXV0aC1jaGFsbGVuZ2U"), TLVCommandEncoder.find(signed, TLVCommandEncoder.TAG_FINAL_CHALLENGE_HASH).value);
        // The authentication must have used the key created by the Register call above.
        assertEquals(keyId, TLVCommandEncoder.b64url(TLVCommandEncoder.find(signed, TLVCommandEncoder.TAG_KEYID).value));
        // As with the KRD, the signature is over the complete SIGNED_DATA TLV, and it is verified
        // with the key taken from the registration.
        assertTrue(verify(publicKey, TLVCommandEncoder.tlv(TLVCommandEncoder.TAG_UAFV1_SIGNED_DATA, signedValue),
                TLVCommandEncoder.find(authItems, TLVCommandEncoder.TAG_SIGNATURE).value));
    }

    @Test
    public void anotherCallerFindsNoRegistrationAndDeregisterRemovesIt() {
        // The args give no keyIDs here, so the denial on the next line comes from the caller ID
        // and not from a key filter.
        JsonObject reg = call(CALLER, "Register", "{\"appID\":\"" + APP_ID + "\",\"username\":\"bob\","
                + "\"finalChallenge\":\"Y2hhbGxlbmdl\",\"attestationType\":15880}");
        assertEquals(0, reg.get("statusCode").getAsInt());
        String authArgs = "{\"appID\":\"" + APP_ID + "\",\"finalChallenge\":\"Y2hhbGxlbmdl\"}";
        // ACCESS_DENIED (ASM status 2): the registration belongs to the caller that made it.
        assertEquals(2, call("com.example.other", "Authenticate", authArgs).get("statusCode").getAsInt());

        // The registration's owner sees the app ID in its own registration list.
        JsonObject regs = call(CALLER, "GetRegistrations", null);
        assertEquals(APP_ID, regs.getAsJsonObject("responseData").getAsJsonArray("appRegs").get(0)
                .getAsJsonObject().get("appID").getAsString());
        // After a successful Deregister, even the owning caller is denied.
        assertEquals(0, call(CALLER, "Deregister", "{\"appID\":\"" + APP_ID + "\",\"keyID\":\"\"}").get("statusCode").getAsInt());
        assertEquals(2, call(CALLER, "Authenticate", authArgs).get("statusCode").getAsInt());
    }

    @Test
    public void aRequestForAnAuthenticatorThereIsNotIsAnsweredWithAnError() {
        // one authenticator was added: index 1 names none
        String request = "{\"requestType\":\"GetRegistrations\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1}";
        // ERROR (ASM status 1)
        assertEquals(1, JsonParser.parseString(asm.process(request, proxy, CALLER)).getAsJsonObject().get("statusCode").getAsInt());
    }

    /**
     * Hashes the UTF-8 bytes of the string as given, matching how the authenticator hashed
     * finalChallenge.
     */
    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * ECDSA over SHA-256, matching the EC key rebuilt from the KRD; v returns false for a
     * mismatched signature rather than throwing.
     */
    private static boolean verify(PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature v = Signature.getInstance("SHA256withECDSA");
        v.initVerify(key);
        v.update(data);
        return v.verify(signature);
    }
}
