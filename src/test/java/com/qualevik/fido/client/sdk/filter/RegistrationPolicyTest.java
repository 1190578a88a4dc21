/*
 * Exercises the SDK's authenticator filter on a fixed trio of authenticators. From the server's
 * accepted and disallowed criteria it builds one set per match, and it also drops authenticators
 * that already hold a named key. It then refuses an app's choice that is not among the sets left.
 * A separate test keeps only sets whose every authenticator supports the request's UAF version.
 * The filter and the key record store both come from the SdkContext singleton, which needs the
 * application context set first.
 */
package com.qualevik.fido.client.sdk.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.qualevik.fido.client.sdk.model.OperationHeader;
import com.qualevik.fido.client.sdk.model.Policy;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a registration's choice of authenticators rests on: which sets a server's policy
 * leaves, that a set the policy does not allow is refused, and that only authenticators of the
 * request's protocol version are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPolicyTest {

    /**
     * The fingerprint and passcode authenticators support UAF 1.0 and other supports only 1.1.
     * That difference is what the version test checks.
     */
    private final Authenticator fingerprint = authenticator("D409#0602", new Version(1, 0));
    private final Authenticator passcode = authenticator("D409#0102", new Version(1, 0));
    private final Authenticator other = authenticator("ABCD#0001", new Version(1, 1));

    /**
     * Runs before each test, because getAuthenticatorFilter and getKeyRecordStore are reached
     * through this context.
     */
    @Before
    public void setUp() {
        SdkContext.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void policyLeavesOneSetPerMatchAndDropsDisallowedAndRegisteredKeys() {
        Policy policy = new Policy();
        policy.accepted = new MatchCriteria[][] {{vendor("D409")}, {aaid("ABCD#0001")}};
        Authenticator[] available = {fingerprint, passcode, other};
        AuthenticatorFilter filter = SdkContext.getInstance().getAuthenticatorFilter();

        // Each D409 authenticator makes a set of its own; the app may choose the fingerprint one.
        RegistrationPolicy sets = filter.filterByPolicy(available, policy, "https://fido.example/app", null, null);
        // The vendor criterion matches the fingerprint and the passcode, making two
        // single-authenticator sets, and the AAID criterion adds the third. Sets follow the
        // criteria order, then the order of available.
        assertEquals(3, sets.getMatchingSets().length);
        assertArrayEquals(new Authenticator[] {fingerprint}, sets.getAuthenticatorSets()[0]);
        assertArrayEquals(new Authenticator[] {other}, sets.getAuthenticatorSets()[2]);

        // The server disallows the passcode authenticator ...
        policy.disallowed = new MatchCriteria[] {aaid("D409#0102")};
        // With the passcode disallowed only two sets remain: the fingerprint and other.
        assertEquals(2, filter.filterByPolicy(available, policy, "https://fido.example/app", null, null)
                .getMatchingSets().length);

        // ... and any authenticator that already holds the user's key it names.
        KeyRecord record = new KeyRecord();
        record.setAppId("https://fido.example/app");
        record.setAaid("D409#0602");
        record.setKeyId("a2V5LTE");
        record.setUsername("chan");
        // The record ties key ID "a2V5LTE" to the fingerprint for this app ID and user. The filter
        // resolves the keyIDs criterion below to an authenticator through this record.
        SdkContext.getInstance().getKeyRecordStore().storeKey(record);
        MatchCriteria registered = new MatchCriteria();
        registered.keyIDs = new String[] {"a2V5LTE"};
        // Replacing disallowed lets the passcode back in; only the authenticator holding the named
        // key is dropped.
        policy.disallowed = new MatchCriteria[] {registered};
        // The username is passed this time, so the keyIDs criterion can be matched against the
        // stored record for "chan".
        RegistrationPolicy left = filter.filterByPolicy(available, policy, "https://fido.example/app", null, "chan");
        assertEquals(2, left.getMatchingSets().length);
        // The fingerprint's set is gone, so the passcode now comes first, followed by other.
        assertArrayEquals(new Authenticator[] {passcode}, left.getAuthenticatorSets()[0]);

        // The app's choice must be one of the sets left.
        UafMessageUtils.validateAuthenticatorSet(new Authenticator[] {passcode}, left.getAuthenticatorSets());
        // The fingerprint was a valid choice before its key was registered. Now
        // validateAuthenticatorSet must refuse it with NO_SUITABLE_AUTHENTICATOR.
        try {
            UafMessageUtils.validateAuthenticatorSet(new Authenticator[] {fingerprint}, left.getAuthenticatorSets());
            fail("a set the policy does not allow was accepted");
        } catch (UafProcessingException e) {
            assertEquals(Error.NO_SUITABLE_AUTHENTICATOR.getCode(), e.getError().getCode());
        }
    }

    @Test
    public void onlyAuthenticatorsOfTheRequestVersionAreOffered() {
        RegistrationRequest request = new RegistrationRequest();
        request.header = new OperationHeader();
        request.header.upv = new Version(1, 0);
        // The third set mixes a 1.0 and a 1.1 authenticator.
        RegistrationPolicy sets = new RegistrationPolicy(new Authenticator[][] {{fingerprint}, {other}, {passcode, other}});

        RegistrationPolicy left = SdkContext.getInstance().getAuthenticatorFilter().filterForRequest(sets, request);
        // Only the fingerprint's set survives. A mixed set is dropped whole rather than trimmed to
        // its 1.0 member.
        assertEquals(1, left.getMatchingSets().length);
        assertArrayEquals(new Authenticator[] {fingerprint}, left.getAuthenticatorSets()[0]);
    }

    private static Authenticator authenticator(String aaid, Version version) {
        Authenticator authenticator = new Authenticator();
        authenticator.setAaid(aaid);
        authenticator.setSupportedUAFVersions(new Version[] {version});
        return authenticator;
    }

    private static MatchCriteria aaid(String aaid) {
        MatchCriteria criteria = new MatchCriteria();
        criteria.aaid = new String[] {aaid};
        return criteria;
    }

    private static MatchCriteria vendor(String vendorId) {
        MatchCriteria criteria = new MatchCriteria();
        criteria.vendorID = new String[] {vendorId};
        return criteria;
    }
}
