package com.qualevik.fido.client.sdk.auth;

import static org.junit.Assert.assertEquals;

import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.qualevik.fido.client.sdk.model.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The authenticator sets an authentication request's policy offers the user: an accepted set by
 * AAID or by vendor ID, less the disallowed authenticators.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationPolicyTest {

    @Test
    public void acceptedSetsMatchByAaidOrVendorLessTheDisallowed() {
        Authenticator fingerprint = authenticator("D409#0602");
        Authenticator passcode = authenticator("D409#0201");
        Authenticator other = authenticator("0015#0001");

        AuthenticationRequest request = new AuthenticationRequest();
        request.policy = new Policy();
        request.policy.accepted = new MatchCriteria[][] {
                {criteria(new String[] {"D409#0602"}, null)},
                {criteria(null, new String[] {"D409"})},
                {criteria(new String[] {"FFFF#0000"}, null)}};
        request.policy.disallowed = new MatchCriteria[] {criteria(new String[] {"D409#0602"}, null)};

        Authenticator[][] sets = AuthenticationOperation.matchPolicy(request,
                new Authenticator[] {fingerprint, passcode, other});
        // The fingerprint is disallowed; the vendor set falls to the passcode; FFFF is not here.
        assertEquals(1, sets.length);
        assertEquals("D409#0201", sets[0][0].getAaid());

        // Before discovery the store holds nothing: no suitable authenticator, not a crash.
        assertEquals(0, AuthenticationOperation.matchPolicy(request, null).length);
    }

    private static Authenticator authenticator(String aaid) {
        Authenticator authenticator = new Authenticator();
        authenticator.setAaid(aaid);
        return authenticator;
    }

    private static MatchCriteria criteria(String[] aaids, String[] vendorIds) {
        MatchCriteria criteria = new MatchCriteria();
        criteria.aaid = aaids;
        criteria.vendorID = vendorIds;
        return criteria;
    }
}
