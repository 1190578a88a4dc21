package com.dorrotro.android.uaf.framework.service;

import com.garletra.uaf.ver0100.types.MatchCriteria;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches authenticators against UAF match criteria in two ways. getAcceptedAuthnrs builds, for
 * each policy, chains that give every criterion its own distinct matching authenticator. The
 * getEligibleAuthnrs methods mark an authenticator eligible if any single criterion in
 * criteriaList matches it. Chain results accumulate in acceptedAuthnrs.
 */
public class UafPolicyProcessor {

    public final List<List<MatchCriteria>> policies;
    public final List<MatchCriteria> criteriaList;
    public final List<Authenticator> authenticators;
    public final ArrayList<List<AcceptedAuthnr>> acceptedAuthnrs;
    /**
     * collectAcceptedAuthnrs reads policyIndex and criteriaCount instead of taking them as
     * arguments. getAcceptedAuthnrs sets them before each policy's search, so one instance cannot
     * search two policies at once.
     */
    public int policyIndex;
    public int criteriaCount;

    public UafPolicyProcessor(List<List<MatchCriteria>> policies,
            List<MatchCriteria> criteriaList,
            List<Authenticator> authenticators) {
        this.policies = policies;
        this.criteriaList = criteriaList;
        this.authenticators = authenticators;
        acceptedAuthnrs = new ArrayList<>();
    }

    // Matching Authenticators with Match Criteria
    public static boolean matches(Authenticator authnr,
            MatchCriteria match,
            ArrayList<String> matchedKeyIDs) {
        AuthenticatorInfo info = authnr.getAuthnrInfo();

        // 1. "... client MUST Fail if not all extensions in "exts" are supported."
        // The FAIL_IF_UNKNOWN processing is done by looking at supportedExtensionIDs.
        if (null != match.exts) {
            for (Extension ext : match.exts) {
                // Fail if the extension should Fail If Unknown and is not in the list
                // of supported extension IDs.
                if (ext.isFailIfUnknown()) {
                    boolean found = false;
                    for (String extId : info.supportedExtensionIDs) {
                        if (extId.equals(ext.getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        return false;
                }
            }
        }

        // 2. "If the MatchCriteria defines AAID or AAID, VendorId, and/or KeyId and one of the
        // AAID/KeyID pairs match, then success, otherwise fail."
        if (null != match.aaid && !match.aaid.isEmpty()) {
            boolean foundAAID = false;

            // Step 1: Check AAID 
            for (String matchAAID : match.aaid) {
                // AAIDs compare case-insensitively, while extension IDs above compare exactly.
                if (matchAAID.equalsIgnoreCase(authnr.authnrInfo.aaid)) {
                    foundAAID = true;
                    break;
                }
            }
            if (!foundAAID)
                return false;

            // Step 2: Check KeyIDs, if they exist. Try to find a match. 
            if (null != match.keyIDs && !match.keyIDs.isEmpty()) {
                boolean foundKeyID = false;
                for (String matchKeyID : match.keyIDs) {
                    // Key IDs are tried in criterion order, and only the first registered one is
                    // recorded.
                    if (authnr.isKeyIDRegistered(matchKeyID)) {
                        foundKeyID = true;
                        // add the KeyID to the return matchKeyIDs
                        matchedKeyIDs.add(matchKeyID);
                        break;
                    }
                }
                if (!foundKeyID) {
                    return false;
                }
            }
        } else {
            // "The MatchCriteria are not empty (this is already assured by the syntactic checker)"
            if (null == match.authenticationAlgorithms || match.authenticationAlgorithms.isEmpty()) {
                return false;
            }
            if (null == match.assertionSchemes || match.assertionSchemes.isEmpty()) {
                return false;
            }
            // And do not require AAID or KeyID to be registered
            // 3. "Lookup the Authenticator from the Registry including additionally discovered AAIDs:"
            // Check algs and assertion schemes with AAID (no KeyIDs involved at this point)
            if (!(match.authenticationAlgorithms.contains(authnr.authnrInfo.authenticationAlgorithm) &&
                    match.assertionSchemes.contains(authnr.authnrInfo.assertionScheme))) {
                return false;
            }
            // 4. "Optional: Authenticator Vendor ID match in MatchCriteria. If an authenticator’s vendor 
            // ID does not match any of the vendor IDs in the specified list, then fail."
            if (match.vendorID != null && !match.vendorID.isEmpty()) {
                String aaid = authnr.authnrInfo.aaid;
                // Parse vendor from specified aaid
                String vendor = aaid.split("#")[0];
                if (!(match.vendorID.contains(vendor))) {
                    return false;
                }
            }
            // 5. "Else if a required user verification method is specified:"
            if (match.userVerification != null) {
                // An exact match of the whole bit field always passes. Otherwise, a
                // USER_VERIFY_ALL bit on either side fails the check. Failing that, one shared bit
                // is enough: with neither value holding the USER_VERIFY_ALL bit, required 0x06
                // against supported 0x02 passes, and against 0x01 fails.
                if (match.userVerification.longValue() != info.userVerification) {
                    long userVerifyAll = UserVerification.USER_VERIFY_ALL.getUafValue();
                    boolean matchContainsAny = ((userVerifyAll & info.userVerification) != 0
                            || (match.userVerification & UserVerification.USER_VERIFY_ALL.getUafValue()) != 0);
                    if (matchContainsAny) {
                        return false;
                    }
                    if ((match.userVerification & info.userVerification) == 0)
                        return false;
                }
            }

            // 6. "If a required key protection method is specified:"...
            if (null != match.keyProtection) {
                // keyProtection, matcherProtection and tcDisplay are bit fields here. One bit in
                // common passes, not all requested bits.
                if ((match.keyProtection & info.keyProtection) == 0)
                    return false;
            }

            // 7. "If a required matcher protection method is specified:"...
            if (null != match.matcherProtection) {
                if ((match.matcherProtection & info.matcherProtection) == 0)
                    return false;
            }

            // 8. "If a required transaction confirmation display method is specified:"...
            if (null != match.tcDisplay) {
                if ((match.tcDisplay & info.tcDisplay) == 0)
                    return false;
            }
        }

        // 9. "Check if the desired attestation type is supported:" ...
        List<Short> desiredTypes;
        // With no attestation types in the criterion, the two defaults are tried in the order they
        // are added.
        if (match.attestationTypes == null || match.attestationTypes.isEmpty()) {
            //Server did not provide attestationTypes. Default: BASIC_FULL and BASIC_SURROGATE
            desiredTypes = new ArrayList<Short>();
            desiredTypes.add((short) 15879);
            desiredTypes.add((short) 15880);
        } else {
            desiredTypes = match.attestationTypes;
        }

        // An authenticator that declares no attestation types never matches, whatever the
        // criterion asks for.
        if (authnr.authnrInfo.attestationTypes == null || authnr.authnrInfo.attestationTypes.isEmpty()) {
            Logger.d("UafPolicyProcessor", "AttestationType not defined in AuthenticatorInfo for aaid " + authnr.authnrInfo.aaid);
            return false;
        }

        boolean attTypeFound = false;
        // The desired list is walked in order, so its first entry the authenticator supports is
        // chosen and stored with setAttestationType. A later call to matches for another criterion
        // can overwrite it.
        for (Short desiredType : desiredTypes) {
            for (Short supportedType : authnr.authnrInfo.attestationTypes) {
                if (desiredType.shortValue() == supportedType.shortValue()) {
                    // found a match!
                    authnr.setAttestationType(supportedType);
                    attTypeFound = true;
                    break;
                }
            }
            if (attTypeFound)
                break;
        }
        if (!attTypeFound) {
            return false;
        }

        // 10. "Optional: Authenticator attachment hint: ..."
        if (match.attachmentHint != null) {
            if ((match.attachmentHint & info.attachmentHint) == 0)
                return false;
        }

        return true;
    }

    /**
     * Depth-first search that gives each criterion of policy policyIndex a distinct matching
     * authenticator. criteriaIndex counts the criteria still to fill, and the criterion used is
     * criteriaCount - criteriaIndex. With three criteria, the calls at 3, 2, 1 use criteria 0, 1,
     * 2. tmpAccepted is never modified; each branch gets a copy.
     */
    public final void collectAcceptedAuthnrs(ArrayList<AcceptedAuthnr> tmpAccepted,
            int criteriaIndex){
        
        // A policy with no criteria reaches here with an empty chain and adds nothing.
        if (criteriaIndex == 0) {
            // This chain has reached all the way through the criteriaIndex and
            // was never rejected, it is a valid chain.
            // add it ONLY if at least one authenticator has been found that matches.
            if (!tmpAccepted.isEmpty()) {
                // BUT only if it is not already in the list! We cannot use equals() on
                // the AcceptedAuthnr lists because the class does not override equals().
                // This is particularly important if there is a transitivity. Example:
                //  Authenticators: 0 to 4
                //  Policy: 0&1&2, 1&2&3, 2&3&4, 3, 4&3,0
                for (List<AcceptedAuthnr> foundChain : acceptedAuthnrs) {
                    int tmpSize = tmpAccepted.size();
                    boolean different = false;
                    // Checks whether every index of the new chain occurs in the stored one,
                    // regardless of order. A new chain that is a subset or reordering of a stored
                    // chain is dropped, but a superset of a stored chain is still added.
                    for (int i = 0; i < tmpSize; i++) {
                        int tmpIndex = tmpAccepted.get(i).index;

                        boolean foundIndex = false;
                        for (AcceptedAuthnr foundAuth : foundChain) {
                            int foundIndex2 = foundAuth.index;
                            
                            if (tmpIndex == foundIndex2) {
                                foundIndex = true;
                                break;
                            }                                
                        }
                        if (!foundIndex) {
                            different = true;
                            break;
                        }
                    }
                    if (!different) {
                        // Don't add the chain!
                        return;
                    }
                }
                // No match so far, so add the chain
                acceptedAuthnrs.add(tmpAccepted);
            }
            return;
        }

        // Begin by iterating through all authenticators, for step 0.
        int authSize = authenticators.size();
        for (int authIndex = 0; authIndex < authSize; authIndex++) {
            Authenticator authnr = authenticators.get(authIndex);

            // This criterion is the same for every authIndex at this depth.
            MatchCriteria match = policies.get(this.policyIndex).get(this.criteriaCount - criteriaIndex);
            // "Parse potential KeyIDs"
            ArrayList<String> matchKeyIDs = new ArrayList<>();

            // check that this criteriaIndex has not already matched this authIndex
            boolean foundIndex = false;
            // An authenticator may fill only one criterion per chain. With two authenticators and
            // three criteria, no chain ever completes.
            for (AcceptedAuthnr acceptedAuth : tmpAccepted) {
                if (acceptedAuth.index == authIndex) {
                    // it has already matched the same authenticator, do not look further!
                    foundIndex = true;
                    break;
                }
            }
            // matchKeyIDs is fresh for each authenticator, so key IDs found for a rejected
            // authenticator never reach a chain.
            if (!foundIndex && matches(authnr, match, matchKeyIDs)) {
                // this policy matches this authenticator; 
                // build a new List for forwarding
                ArrayList<AcceptedAuthnr> newTmpAccepted = new ArrayList<>(tmpAccepted);
                // add a node for this authnr
                newTmpAccepted.add(new AcceptedAuthnr(
                        authIndex, authenticators.get(authIndex).getAuthnrInfo().aaid, matchKeyIDs));
                // continue recursively
                collectAcceptedAuthnrs(newTmpAccepted, criteriaIndex - 1);
            }
        }
    }

    /**
     * Runs the chain search for each policy in order and returns the acceptedAuthnrs field itself.
     * Results are appended to whatever earlier calls, including getAllAuthnrs, left there, since
     * the list is not cleared here. Disabled authenticators take part.
     */
    public List<List<AcceptedAuthnr>> getAcceptedAuthnrs() {
        int policiesCount = policies.size();
        // Iterate over policies chains.
        for (this.policyIndex = 0; this.policyIndex < policiesCount; ++this.policyIndex) {

            this.criteriaCount = policies.get(this.policyIndex).size();
            ArrayList<AcceptedAuthnr> tmpAccepted = new ArrayList<>();
            // collect all possible chains for this policy
            collectAcceptedAuthnrs(tmpAccepted, this.criteriaCount);
        }
        //Even if acceptedAuthnrs is empty, return it for further processing
        return acceptedAuthnrs;
    }

    /**
     * Puts every authenticator, without checking any criterion, into its own one-element chain
     * with no key IDs, appended to acceptedAuthnrs.
     */
    public List<List<AcceptedAuthnr>> getAllAuthnrs() {
        int authSize = authenticators.size();
        for (int authIndex = 0; authIndex < authSize; authIndex++) {
            ArrayList<String> emptyKeyIDs = new ArrayList<>();
            ArrayList<AcceptedAuthnr> tmpAccepted = new ArrayList<>();
            tmpAccepted.add(new AcceptedAuthnr(authIndex,
                    authenticators.get(authIndex).getAuthnrInfo().aaid, emptyKeyIDs));
            acceptedAuthnrs.add(tmpAccepted);
        }
        return acceptedAuthnrs;
    }

    /**
     * Removes disabled authenticators through the iterator, which changes this object's
     * authenticators list and the indices later chains refer to. A null criteriaList counts as no
     * criteria: enabled authenticators are returned, but none is eligible. An AAID is added once
     * per matching authenticator, so authenticators sharing an AAID add it more than once.
     */
    public EligibleAuthenticators getEligibleAuthnrs() {
        int criteriaCount;
        if (null == criteriaList) {
            criteriaCount = 0;
        } else {
            criteriaCount = criteriaList.size();
        }
        Iterator<Authenticator> it = authenticators.iterator();
        ArrayList<String> eligibleAuthnrsAaid = new ArrayList<>();
        while (it.hasNext()) {
            Authenticator authnr = it.next();

            // When calling getEligibleAuthnrs, the Authenticator is disabled when isEnabled() 
            // is false. getAcceptedAuthnrs does NOT "skip" disabled Authenticators.
            if (!authnr.isEnabled()) {
                // eliminate authenticators that are not enabled
                it.remove();
                continue;
            }

            // For all authenticators to see if we can find a match in order to declare eligible
            for (int criteriaIndex = 0; criteriaIndex < criteriaCount; criteriaIndex++) {
                ArrayList<String> matchKeyIDs = new ArrayList<>();
                if (matches(authnr, criteriaList.get(criteriaIndex), matchKeyIDs)) {
                    eligibleAuthnrsAaid.add(authnr.authnrInfo.aaid);
                    break;
                }
            }
        }
        return new EligibleAuthenticators(authenticators, eligibleAuthnrsAaid);
    }

    /**
     * Like getEligibleAuthnrs, removes disabled authenticators from this object's list, so the
     * indices of chains built afterwards refer to the returned list. The walk
     * goes authenticator by authenticator and criterion by criterion, each step started from the
     * previous step's callback. The result arrives through callback.
     */
    public void getEligibleAuthnrsAsync(ICompletionCallback<EligibleAuthenticators> callback) {
        int criteriaCount;
        if (null == criteriaList) {
            criteriaCount = 0;
        } else {
            criteriaCount = criteriaList.size();
        }
        List<Authenticator> authenticators = this.authenticators;
        ArrayList<String> eligibleAuthnrsAaid = new ArrayList<>();
        filterEligibleAsync(authenticators, eligibleAuthnrsAaid, 0, criteriaCount, callback);
    }

    /**
     * Handles the authenticator at authnrIndex. Reaching the end of the list completes callback
     * with the filtered list and the collected AAIDs.
     */
    public final void filterEligibleAsync(List<Authenticator> authenticators, List<String> eligibleAuthnrsAaid,
            int authnrIndex, int criteriaCount, ICompletionCallback callback) {
        if (authnrIndex >= authenticators.size()) {
            EligibleAuthenticators eligible = new EligibleAuthenticators(authenticators, eligibleAuthnrsAaid);
            callback.onComplete(eligible, null);
            return;
        }

        Authenticator authnr = authenticators.get(authnrIndex);
        // When calling getEligibleAuthnrs, the Authenticator is disabled when isEnabled() 
        // is false. getAcceptedAuthnrs does NOT "skip" disabled Authenticators.
        if (!authnr.isEnabled()) {
            // eliminate authenticators that are not enabled
            authenticators.remove(authnrIndex);
            // No continue (iteration) because the authenticator at the position just removed
            // has not been processed
            filterEligibleAsync(authenticators, eligibleAuthnrsAaid, authnrIndex, criteriaCount, callback);
            return;
        }

        // For all authenticators to see if we can find a match in order to declare eligible
        matchCriteriaAsync(authnr, 0, criteriaCount, eligibleAuthnrsAaid, authenticators, authnrIndex, callback);
    }

    /**
     * Evaluates one criterion with the same checks as matches and reports through criteriaCallback to
     * onCriteriaMatched, which moves on to the next criterion or authenticator. Every path must
     * call criteriaCallback exactly once, or the walk stops or splits. When key IDs are listed, the
     * result of checkKeyIDsAsync and the attestation and attachment checks reach criteriaCallback.
     */
    public final void matchCriteriaAsync(Authenticator authnr, int criteriaIndex, int criteriaCount,
            List<String> eligibleAuthnrsAaid, List<Authenticator> authenticators,
            int authnrIndex, ICompletionCallback callback) {
        if (criteriaIndex >= criteriaCount) {
            // Done with all criteriaIndex and none matched. Try next authenticator.
            filterEligibleAsync(authenticators, eligibleAuthnrsAaid, authnrIndex + 1, criteriaCount, callback);
            return;
        }
        ArrayList<String> matchKeyIDs = new ArrayList<>();
        MatchCriteria match = this.criteriaList.get(criteriaIndex);

        ICompletionCallback<Boolean> criteriaCallback = (result, error1) -> 
            onCriteriaMatched(eligibleAuthnrsAaid, authnr, authenticators,
                authnrIndex, criteriaCount, callback, criteriaIndex, result, error1);

        // Matching Authenticators with Match Criteria
        AuthenticatorInfo info = authnr.getAuthnrInfo();

        // 1. "... client MUST Fail if not all extensions in "exts" are supported."
        // The FAIL_IF_UNKNOWN processing is done by looking at supportedExtensionIDs.
        if (null != match.exts) {
            for (Extension ext : match.exts) {
                // Fail if the extension should Fail If Unknown and is not in the list
                // of supported extension IDs.
                if (ext.isFailIfUnknown()) {
                    boolean found = false;
                    for (String extId : info.supportedExtensionIDs) {
                        if (extId.equals(ext.getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        criteriaCallback.onComplete(false, null);
                        return;
                    }
                }
            }
        }

        // 2. "If the MatchCriteria defines AAID or AAID, VendorId, and/or KeyId and one of the
        // AAID/KeyID pairs match, then success, otherwise fail."
        if (null != match.aaid && !match.aaid.isEmpty()) {
            boolean foundAAID = false;

            // Step 1: Check AAID 
            for (String matchAAID : match.aaid) {
                if (matchAAID.equalsIgnoreCase(authnr.authnrInfo.aaid)) {
                    foundAAID = true;
                    break;
                }
            }
            if (!foundAAID) {
                criteriaCallback.onComplete(false, null);
                return;
            }

            // Step 2: Check KeyIDs, if they exist. Try to find a match. 
            if (null != match.keyIDs && !match.keyIDs.isEmpty()) {
                ICompletionCallback<Boolean> keyCallback = (found, error2) ->
                    criteriaCallback.onComplete(error2 == null && found
                            && attestationAndHintMatch(authnr, match), error2);
                checkKeyIDsAsync(authnr, match.keyIDs, matchKeyIDs, 0, keyCallback);
                return;
            }
        } else {
            // "The MatchCriteria are not empty (this is already assured by the syntactic checker)"
            if (null == match.authenticationAlgorithms || match.authenticationAlgorithms.isEmpty()) {
                criteriaCallback.onComplete(false, null);
                return;
            }
            if (null == match.assertionSchemes || match.assertionSchemes.isEmpty()) {
                criteriaCallback.onComplete(false, null);
                return;
            }
            // And do not require AAID or KeyID to be registered
            // 3. "Lookup the Authenticator from the Registry including additionally discovered AAIDs:"
            // Check algs and assertion schemes with AAID (no KeyIDs involved at this point)
            if (!(match.authenticationAlgorithms.contains(authnr.authnrInfo.authenticationAlgorithm) &&
                    match.assertionSchemes.contains(authnr.authnrInfo.assertionScheme))) {
                criteriaCallback.onComplete(false, null);
                return;
            }
            // 4. "Optional: Authenticator Vendor ID match in MatchCriteria. If an authenticator’s vendor 
            // ID does not match any of the vendor IDs in the specified list, then fail."
            if (match.vendorID != null && !match.vendorID.isEmpty()) {
                String aaid = authnr.authnrInfo.aaid;
                // Parse vendor from specified aaid
                String vendor = aaid.split("#")[0];
                if (!(match.vendorID.contains(vendor))) {
                    criteriaCallback.onComplete(false, null);
                    return;
                }
            }
            // 5. "Else if a required user verification method is specified:"
            if (match.userVerification != null) {
                if (match.userVerification.longValue() != info.userVerification) {
                    long userVerifyAll = UserVerification.USER_VERIFY_ALL.getUafValue();
                    boolean matchContainsAny = ((userVerifyAll & info.userVerification) != 0
                            || (match.userVerification & UserVerification.USER_VERIFY_ALL.getUafValue()) != 0);
                    if (matchContainsAny) {
                        criteriaCallback.onComplete(false, null);
                        return;
                    }
                    if ((match.userVerification & info.userVerification) == 0) {
                        criteriaCallback.onComplete(false, null);
                        return;
                    }
                }
            }

            // 6. "If a required key protection method is specified:"...
            if (null != match.keyProtection) {
                if ((match.keyProtection & info.keyProtection) == 0) {
                    criteriaCallback.onComplete(false, null);
                    return;
                }
            }

            // 7. "If a required matcher protection method is specified:"...
            if (null != match.matcherProtection) {
                if ((match.matcherProtection & info.matcherProtection) == 0) {
                    criteriaCallback.onComplete(false, null);
                    return;
                }
            }

            // 8. "If a required transaction confirmation display method is specified:"...
            if (null != match.tcDisplay) {
                if ((match.tcDisplay & info.tcDisplay) == 0) {
                    criteriaCallback.onComplete(false, null);
                    return;
                }
            }
        }

        // 9. "Check if the desired attestation type is supported:" ...
        List<Short> desiredTypes;
        if (match.attestationTypes == null || match.attestationTypes.isEmpty()) {
            // Server did not provide attestationTypes. Default: BASIC_FULL and BASIC_SURROGATE
            desiredTypes = new ArrayList<>();
            desiredTypes.add((short) 15879);
            desiredTypes.add((short) 15880);
        } else {
            desiredTypes = match.attestationTypes;
        }

        if (authnr.authnrInfo.attestationTypes == null || authnr.authnrInfo.attestationTypes.isEmpty()) {
            Logger.d("UafPolicyProcessor", "AttestationType not defined in AuthenticatorInfo for aaid " + authnr.authnrInfo.aaid);
            criteriaCallback.onComplete(false, null);
            return;
        }

        boolean attTypeFound = false;
        for (Short desiredType : desiredTypes) {
            for (Short supportedType : authnr.authnrInfo.attestationTypes) {
                if (desiredType.shortValue() == supportedType.shortValue()) {
                    // found a match!
                    authnr.setAttestationType(supportedType);
                    attTypeFound = true;
                    break;
                }
            }
            if (attTypeFound) {
                break;
            }
        }
        if (!attTypeFound) {
            criteriaCallback.onComplete(false, null);
            return;
        }

        // 10. "Optional: Authenticator attachment hint: ..."
        if (match.attachmentHint != null) {
            if ((match.attachmentHint & info.attachmentHint) == 0) {
                criteriaCallback.onComplete(false, null);
                return;
            }
        }
        criteriaCallback.onComplete(true, null);
    }

    /**
     * A match ends the search for this authenticator, so each enabled authenticator adds its AAID
     * at most once. An error always arrives with result false, so it is handled like a mismatch
     * and the next criterion is tried.
     */
    public final void onCriteriaMatched(List<String> eligibleAuthnrsAaid, Authenticator authnr,
            List<Authenticator> authenticators, int authnrIndex, int criteriaCount,
            ICompletionCallback callback, int criteriaIndex, Boolean result, Throwable error) {

        if (result) {
            eligibleAuthnrsAaid.add(authnr.authnrInfo.aaid);
        }

        if (result) {
            filterEligibleAsync(authenticators, eligibleAuthnrsAaid,
                    authnrIndex + 1, criteriaCount, callback);
        } else {
            matchCriteriaAsync(authnr, criteriaIndex + 1, criteriaCount,
                    eligibleAuthnrsAaid, authenticators, authnrIndex, callback);
        }
    }

    /**
     * Asks the authenticator about each key ID in list order and stops at the first registered
     * one. Running past the last reports false.
     */
    public final void checkKeyIDsAsync(Authenticator authnr, List<String> matchKeyIDs,
            List<String> matchedKeyIDs, int keyIdIndex, ICompletionCallback callback) {
        if (keyIdIndex >= matchKeyIDs.size()) {
            callback.onComplete(false, null);
            return;
        }

        String keyId = matchKeyIDs.get(keyIdIndex);
        ICompletionCallback<Boolean> keyIdCallback = (found, error) ->
            onKeyIDRegistered(callback, matchedKeyIDs, keyId, authnr, matchKeyIDs,
                    keyIdIndex, found, error);
        authnr.isKeyIDRegisteredAsync(keyId, keyIdCallback);
    }

    // Steps 9 and 10 of the matching: attestation type and attachment hint.
    private static boolean attestationAndHintMatch(Authenticator authnr, MatchCriteria match) {
        List<Short> desiredTypes = match.attestationTypes;
        if (desiredTypes == null || desiredTypes.isEmpty()) {
            desiredTypes = new ArrayList<>();
            desiredTypes.add((short) 15879);
            desiredTypes.add((short) 15880);
        }
        AuthenticatorInfo info = authnr.getAuthnrInfo();
        if (info.attestationTypes == null) {
            return false;
        }
        for (Short desiredType : desiredTypes) {
            for (Short supportedType : info.attestationTypes) {
                if (desiredType.shortValue() == supportedType.shortValue()) {
                    authnr.setAttestationType(supportedType);
                    return match.attachmentHint == null
                            || (match.attachmentHint & info.attachmentHint) != 0;
                }
            }
        }
        return false;
    }

    public final void onKeyIDRegistered(ICompletionCallback callback, List<String> matchedKeyIDs,
            String keyId, Authenticator authnr, List<String> matchKeyIDs, int keyIdIndex,
            Boolean found, Throwable error) {
        // A lookup error ends the search at once, without trying the remaining key IDs.
        if (error != null) {
            callback.onComplete(false, error);
            return;
        }

        if (found) {
            if (matchedKeyIDs != null) {
                matchedKeyIDs.add(keyId);
            }
            callback.onComplete(true, null);
        } else {
            checkKeyIDsAsync(authnr, matchKeyIDs, matchedKeyIDs, keyIdIndex + 1, callback);
        }
    }

    /**
     * One authenticator placed in a chain. index is its position in the authenticators list when
     * the chain was built. keyIDList holds at most one key ID from matches, or none.
     */
    public static class AcceptedAuthnr {

        public final int index;
        public final String aaid;
        public final List<String> keyIDList;

        public AcceptedAuthnr(int index, String aaid, List<String> keyIDList) {
            this.index = index;
            this.aaid = aaid;
            this.keyIDList = keyIDList;
        }
    }
}
