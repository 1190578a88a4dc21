/*
 * Builds the authenticator sets a UAF policy allows from the authenticators on offer.
 * filterByPolicy first narrows the list to usable ones: those with an AAID, matched by no
 * disallowed criterion and, when there are transactions, able to display them. It then runs a
 * backtracking search for each accepted entry, in which the i-th chosen authenticator must match
 * the i-th criterion. matches may look up registered keys in the SDK context's key repository.
 * filterForRequest is a second pass over a finished policy that drops sets which fail the
 * request's protocol version.
 */
package com.qualevik.fido.client.sdk.filter;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.qualevik.fido.client.sdk.model.Policy;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works out which sets of the available authenticators a UAF policy allows: each accepted set of
 * match criteria gives one authenticator set per way of matching every criterion with a different
 * authenticator that no disallowed criterion matches.
 */
public class AuthenticatorFilter {

    /** userVerification flag: every other flag of the criterion must be met, not just one. */
    private static final long USER_VERIFY_ALL = 0x400;

    /**
     * @param transactions the request's transactions, or null; a transaction needs an authenticator
     *                     that can display it.
     * @param username     the user whose keys keyIDs criteria are looked up among, or null for any.
     */
    public RegistrationPolicy filterByPolicy(Authenticator[] available, Policy policy, String appId,
            Transaction[] transactions, String username) {
        List<Authenticator[]> sets = new ArrayList<Authenticator[]>();
        // A null list, policy or accepted array gives a policy with no sets rather than an error.
        if (available == null || policy == null || policy.accepted == null) {
            return new RegistrationPolicy(new Authenticator[0][]);
        }
        List<Authenticator> usable = new ArrayList<Authenticator>();
        for (Authenticator authenticator : available) {
            // An authenticator whose tcDisplay is 0 is dropped whenever the request carries
            // transactions.
            if (authenticator.getAaid() != null && !disallowed(policy, authenticator, appId, username)
                    && (transactions == null || transactions.length == 0 || authenticator.getTcDisplay() != 0)) {
                usable.add(authenticator);
            }
        }
        for (MatchCriteria[] accepted : policy.accepted) {
            // Null or empty accepted entries are skipped, and each other entry can add several
            // sets. For example, criteria [c1, c2] with usable authenticators A and B that both
            // match both criteria give the sets [A, B] and [B, A].
            if (accepted != null && accepted.length > 0) {
                collectSets(accepted, 0, new Authenticator[accepted.length], usable, appId, username, sets);
            }
        }
        return new RegistrationPolicy(sets.toArray(new Authenticator[sets.size()][]));
    }

    /** Keeps the sets whose authenticators all support the request's protocol version. */
    public RegistrationPolicy filterForRequest(RegistrationPolicy policy, RegistrationRequest request) {
        Version upv = request.header == null ? null : request.header.upv;
        // Without a header or a upv, the policy is returned as it is.
        if (upv == null) {
            return policy;
        }
        List<Authenticator[]> sets = new ArrayList<Authenticator[]>();
        for (Authenticator[] set : policy.getAuthenticatorSets()) {
            boolean supported = true;
            for (Authenticator authenticator : set) {
                // Versions are compared with equals through List.contains, and one unsupported
                // authenticator drops the whole set.
                Version[] versions = authenticator.getSupportedUAFVersions();
                // An authenticator that names no versions is not held to one.
                if (versions != null && !Arrays.asList(versions).contains(upv)) {
                    supported = false;
                    break;
                }
            }
            if (supported) {
                sets.add(set);
            }
        }
        return new RegistrationPolicy(sets.toArray(new Authenticator[sets.size()][]));
    }

    private void collectSets(MatchCriteria[] accepted, int index, Authenticator[] chosen, List<Authenticator> usable,
            String appId, String username, List<Authenticator[]> sets) {
        if (index == accepted.length) {
            // chosen is one array shared by the whole search and overwritten by later branches, so
            // each finished set must be copied.
            sets.add(chosen.clone());
            return;
        }
        for (Authenticator authenticator : usable) {
            // Only the slots filled on the current path, 0 up to index, are checked. Slots past
            // index still hold authenticators from earlier branches and must be ignored, which is
            // why the list is cut before contains.
            if (!Arrays.asList(chosen).subList(0, index).contains(authenticator)
                    && matches(accepted[index], authenticator, appId, username)) {
                chosen[index] = authenticator;
                collectSets(accepted, index + 1, chosen, usable, appId, username, sets);
            }
        }
    }

    private boolean disallowed(Policy policy, Authenticator authenticator, String appId, String username) {
        if (policy.disallowed != null) {
            for (MatchCriteria criteria : policy.disallowed) {
                // A single matching disallowed criterion is enough to keep the authenticator out
                // of every set.
                if (criteria != null && matches(criteria, authenticator, appId, username)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every field the criterion sets must match. */
    private boolean matches(MatchCriteria criteria, Authenticator authenticator, String appId, String username) {
        String aaid = authenticator.getAaid();
        // Fields left null in the criterion are not checked, so an all-null criterion matches any
        // authenticator.
        if (criteria.aaid != null && !Arrays.asList(criteria.aaid).contains(aaid)) {
            return false;
        }
        // An AAID is "VVVV#MMMM": the vendor ID comes before the '#'.
        if (criteria.vendorID != null && !Arrays.asList(criteria.vendorID).contains(aaid.split("#")[0])) {
            return false;
        }
        if (criteria.keyIDs != null && !holdsKey(aaid, criteria.keyIDs, appId, username)) {
            return false;
        }
        if (criteria.userVerification != null && !userVerificationMatches(criteria.userVerification,
                authenticator.getUserVerification())) {
            return false;
        }
        // Bit-mask fields need only one bit in common: a criterion value of 0x06 passes an
        // authenticator offering 0x02.
        if (criteria.keyProtection != null && (criteria.keyProtection & authenticator.getKeyProtection()) == 0) {
            return false;
        }
        if (criteria.matcherProtection != null
                && (criteria.matcherProtection & authenticator.getMatcherProtection()) == 0) {
            return false;
        }
        if (criteria.attachmentHint != null && (criteria.attachmentHint & authenticator.getAttachmentHint()) == 0) {
            return false;
        }
        if (criteria.tcDisplay != null && (criteria.tcDisplay & authenticator.getTcDisplay()) == 0) {
            return false;
        }
        if (criteria.authenticationAlgorithms != null
                && !contains(criteria.authenticationAlgorithms, authenticator.getAuthenticationAlgorithm())) {
            return false;
        }
        if (criteria.assertionSchemes != null
                && !Arrays.asList(criteria.assertionSchemes).contains(authenticator.getAssertionScheme())) {
            return false;
        }
        if (criteria.attestationTypes != null) {
            boolean any = false;
            int[] types = authenticator.getAttestationTypes();
            // The authenticator passes if any of its attestation types is listed; with no types it
            // fails.
            for (int i = 0; types != null && i < types.length && !any; i++) {
                any = contains(criteria.attestationTypes, types[i]);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private boolean userVerificationMatches(long wanted, long offered) {
        // For example, wanted 0x406 gives flags 0x06, and an offer of 0x02 fails because both bits
        // are needed, while wanted 0x06 without 0x400 passes the same offer. With wanted exactly
        // 0x400 the flags are 0, so any offer passes; with wanted 0, no offer passes.
        long flags = wanted & ~USER_VERIFY_ALL;
        if ((wanted & USER_VERIFY_ALL) != 0) {
            return (offered & flags) == flags;
        }
        return (offered & flags) != 0;
    }

    /** Whether the authenticator holds one of the keys, registered for the app (and user). */
    private boolean holdsKey(String aaid, String[] keyIds, String appId, String username) {
        // Returns at the first record whose key ID is in the list; with no records for the AAID,
        // app and user, the criterion fails.
        KeyRecord[] records = SdkContext.getInstance().getKeyRepository().getKeyRecords(aaid, appId, username);
        for (KeyRecord record : records) {
            if (Arrays.asList(keyIds).contains(record.getKeyId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] values, int value) {
        // A linear scan, used for the algorithm and attestation type lists.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
