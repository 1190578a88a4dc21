/*
 * Runs the client side of UAF registration, authentication and deregistration. parseRequest turns
 * request JSON into a typed message. startExtensionProcessing puts the authenticator filter chain
 * on the task and, for registration and authentication outside check-policy mode, starts the
 * extension processors. getAuthenticatorsAsync then picks authenticators, using registration
 * state, policy and that chain for registration and authentication, and processAsync drives the
 * chosen authenticators one at a time. Each asynchronous step hands a lambda to the next, and
 * per-authenticator loops recurse with the index plus one. The UafRequestTask carries state
 * between steps, and playIntegrityProcessor keeps the last built response for nonce derivation.
 */
package com.garletra.uaf.ver0100.engine;

import android.util.Base64;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.message.AuthenticationRequest;
import com.garletra.uaf.ver0100.message.AuthenticationResponse;
import com.garletra.uaf.ver0100.message.DeregistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationResponse;
import com.garletra.uaf.ver0100.message.UafMessage;
import com.garletra.uaf.ver0100.message.UafRequest;
import com.garletra.uaf.ver0100.message.UafResponse;
import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.garletra.uaf.ver0100.types.ChannelBinding;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.FinalChallengeParams;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.garletra.uaf.ver0100.types.Policy;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtProcParamKey;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtensionOpType;
import com.dorrotro.android.client.extension.PlayIntegrity;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;
import com.dorrotro.android.uaf.extensions.ExtensionList;
import com.dorrotro.android.uaf.framework.service.Authenticator;
import com.dorrotro.android.uaf.framework.service.AuthenticatorManager;
import com.dorrotro.android.uaf.framework.service.DefaultAuthenticatorFilterChainFactory;
import com.dorrotro.android.uaf.framework.service.EligibleAuthenticators;
import com.dorrotro.android.uaf.framework.service.FacetIDsValidator;
import com.dorrotro.android.uaf.framework.service.UafPolicyProcessor;
import com.dorrotro.android.uaf.framework.service.UafPolicyProcessor.AcceptedAuthnr;
import com.dorrotro.android.uaf.framework.service.UafProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one PlayIntegrityProcessor per engine, so the registration or authentication response
 * stored by one operation is what a PlayIntegrity extension created by startExtensionProcessing on
 * the same engine hashes.
 */
public class UafEngine {
    private static final String TAG = "UafEngine";

    /**
     * Derives a nonce from a finished response. It concatenates the decoded bytes of every
     * assertion, appends the SHA-256 digest of the UTF-8 fcParams, hashes the whole buffer with
     * SHA-256 again and returns it as unpadded URL-safe Base64. For example, two assertions of 10
     * and 20 bytes plus the 32-byte fcParams digest give 62 bytes. These hash to 32 bytes, which
     * encode to 43 characters.
     */
    public static class PlayIntegrityProcessor implements PlayIntegrity.INonceGenerator
    {
        /**
         * Set by onAuthenticationAssertions just before the response goes to its caller. When both
         * fields are set, this one is checked first and wins.
         */
        public AuthenticationResponse  authenticationResponse;
        /**
         * Set by onRegistrationAssertions; used only when authenticationResponse is null.
         */
        public RegistrationResponse    registrationResponse;

        @Override
        public String generateNonce() {
            // Stays null when neither response is set. Then no fcParams digest is appended and the
            // nonce is the hash of an empty buffer.
            String fcParams = null;
            String nonce;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                if (authenticationResponse != null) {
                    for (AuthenticatorSignAssertion assertion : authenticationResponse.assertions) {
                        // The flags must match how assertion strings are encoded: URL-safe
                        // alphabet, no line wraps, no padding. A string that is not valid Base64
                        // makes decode throw IllegalArgumentException, which is outside the caught
                        // types and propagates to the caller of generateNonce.
                        byte[]  a = Base64.decode(assertion.assertion, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        baos.write(a);
                    }

                    fcParams = authenticationResponse.fcParams;
                } else if (registrationResponse != null) {
                    for (AuthenticatorRegistrationAssertion assertion : registrationResponse.assertions) {
                        byte[]  a = Base64.decode(assertion.assertion, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        baos.write(a);
                    }

                    fcParams = registrationResponse.fcParams;
                }

                // Only the 32-byte digest of fcParams is appended, not its raw text, so the buffer
                // length is the assertion bytes plus 32.
                if (fcParams != null) {
                    byte[] fc = fcParams.getBytes(StandardCharsets.UTF_8);
                    MessageDigest md = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
                    byte[] digest = md.digest(fc);
                    baos.write(digest);
                }

                byte[] baData = baos.toByteArray();

                // A second digest instance is used for the outer hash over assertions and fcParams
                // digest together.
                MessageDigest md2 = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
                byte[] digest2 = md2.digest(baData);
                nonce = Base64.encodeToString(digest2, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            catch (IOException | NoSuchAlgorithmException | NoSuchProviderException ex ) {
                // Checked digest and stream failures are rethrown unchecked because this override
                // declares no checked exceptions.
                throw new IllegalStateException("nonce calculation failed with exception", ex);
            }

            return nonce;
        }
    }

    /**
     * Captured when the engine is built. The deregistration path ends its timer on this field,
     * while startDeregistration starts it on whatever Tabulator.getInstance() returns at that
     * moment.
     */
    public final Tabulator         tabulator = Tabulator.getInstance();
    /**
     * Passed as the nonce generator to the PlayIntegrity extension in startExtensionProcessing;
     * its response fields are written as registration or authentication completes.
     */
    public final PlayIntegrityProcessor playIntegrityProcessor = new PlayIntegrityProcessor();

    // Starts processing an authenticators request to get list of all available authenticators.
    // If the request was processed successfully, the {@link ICompletionCallback#onComplete}
    // will be called with a list of authenticators. Otherwise, {@link ICompletionCallback#onComplete}
    // will be called with an error.
    public void getAuthenticatorsAsync(UafProcessor.UafRequestTask task,
                                       Object request,
                                       ICompletionCallback<List<Authenticator>> completionCallback) {
        UafMessage  message;

        // A request that is not a UafMessage fails the cast and is reported as PROTOCOL_ERROR
        // through the callback rather than thrown.
        try {
            message = (UafMessage) request;
        }
        catch (ClassCastException ex) {
            completionCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }

        // A null request passes the cast without error, so it needs its own PROTOCOL_ERROR check.
        if (message == null) {
            completionCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }

        // The manager is obtained for the task's activity proxy, and the same lookup is used again
        // during deregistration.
        AuthenticatorManager authMgr = AuthenticatorManager.instance(task.mActivityProxy);

        // The listing result continues in onAuthenticatorsListed, which receives the original
        // callback, message and task captured here.
        authMgr.getAuthenticatorsAsync((authenticators, err) -> onAuthenticatorsListed(completionCallback, message, task, authenticators, err));
    }

    /**
     * Branches on the operation type after the device's authenticators are listed. Registration
     * shows the EULA dialog (except in check-policy mode) and evaluates policy over all
     * authenticators. Authentication first keeps only those registered for the app ID, then
     * evaluates policy. Deregistration returns the full list with no policy step. The err argument
     * is not read: a null or empty list alone leads to NO_MATCH.
     */
    public final void onAuthenticatorsListed(ICompletionCallback<List<Authenticator>> completionCallback,
                                        UafMessage message,
                                        UafProcessor.UafRequestTask task,
                                        List<Authenticator> authenticators,
                                        Throwable err)
    {
        if (authenticators == null || authenticators.isEmpty()) {
            Logger.e(TAG, "Failed to get authenticator list.");
            completionCallback.onComplete(null, new UafException(Outcome.NO_MATCH));
            return;
        }

        Policy p;
        // Empty here; onEligibleAuthenticatorsFiltered fills it with the selected authenticators
        // outside check-policy mode.
        List<Authenticator>    result = new ArrayList<>();
        switch (message.getOperationType()) {
            case Reg:
                p = ((RegistrationRequest) message).policy;

                // In check-policy mode the EULA dialog is skipped, so policy can be checked
                // without user interaction.
                if (!task.mCheckPolicy) {
                    try {
                        // An AsmException from the dialog is treated as the user declining and
                        // ends the request as CANCELED before any policy work.
                        Mfac.Instance().showEulaDialog();
                    } catch (AsmException ex1) {
                        completionCallback.onComplete(null, new UafException(Outcome.CANCELED));
                        return;
                    }
                }

                evaluatePolicy(task, message, authenticators, result, p, completionCallback);
                break;
            case Auth:
                p = ((AuthenticationRequest) message).policy;

                // The app ID comes from the header when present, otherwise from the calling
                // package, as resolveAppId decides.
                String  appID = resolveAppId(task, message);
                ICompletionCallback<List<Authenticator>>    acb = (authns, exc) -> onPolicyAuthenticatorsReady(completionCallback, task, message, result, p, authns, exc);
                // Checks registration one authenticator at a time from index 0 into a fresh list;
                // onPolicyAuthenticatorsReady then evaluates policy on only the registered ones.
                checkRegisteredAuthenticators(authenticators, appID, 0, new ArrayList<>(), acb);
                break;
            case Dereg:
                // Deregistration gets every listed authenticator unfiltered;
                // deregisterNextAuthenticator later chooses per deregistration entry.
                completionCallback.onComplete(authenticators, null);
                break;
            default:
                completionCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
        }
    }

    /**
     * Continues the authentication branch after the registration check. An error from any
     * isRegisteredAsync call is passed through, and otherwise policy evaluation runs on the
     * registered subset with the shared result list.
     */
    public final void onPolicyAuthenticatorsReady(ICompletionCallback<List<Authenticator>> completionCallback,
                                             UafProcessor.UafRequestTask            task,
                                             UafMessage                             message,
                                             List<Authenticator>                    result,
                                             Policy                                 p,
                                             List<Authenticator>                    authns,
                                             Throwable                              err)
    {
        if (err != null) {
            completionCallback.onComplete(null, err);
            return;
        }

        evaluatePolicy(task, message, authns, result, p, completionCallback);
    }

    /**
     * Evaluates the request policy for registration or authentication only; deregistration never
     * reaches it. The policy processor matches accepted and disallowed criteria against the
     * authenticators. Each resulting combination is turned into a list of AuthenticatorInfo, and
     * the filter chain runs from its first filter. onEligibleAuthenticatorsFiltered maps the
     * surviving combination back to Authenticator objects.
     */
    public final void evaluatePolicy(UafProcessor.UafRequestTask               task,
                                UafMessage                                message,
                                List<Authenticator>                       authenticators,
                                List<Authenticator>                       result,
                                Policy                                    p,
                                ICompletionCallback<List<Authenticator>>  completionCallback)
    {
        // When MFAC is disabled, no authenticator is offered and the request ends as NO_MATCH
        // without evaluating the policy.
        if (!Mfac.Instance().isEnabled()) {
            Logger.e(TAG, "MFAC is not enabled.");
            completionCallback.onComplete(null, new UafException(Outcome.NO_MATCH));
            return;
        }

        // p must be non-null with non-null accepted and disallowed fields; both are read directly
        // here and accepted again below.
        UafPolicyProcessor  processor = new UafPolicyProcessor(p.accepted,p.disallowed,authenticators);
        processor.getEligibleAuthnrsAsync((eligibleAuthenticators, err) -> {
            if (err != null) {
                completionCallback.onComplete(null, err);
                return;
            }

            List<List<AcceptedAuthnr>>  acceptedAuthnrs;
            // For authentication with an empty accepted list, the combinations come from
            // getAllAuthnrs instead of getAcceptedAuthnrs. Registration always uses
            // getAcceptedAuthnrs.
            if (message.getOperationType() == OperationHeader.OperationType.Auth && p.accepted.isEmpty()) {
                acceptedAuthnrs = processor.getAllAuthnrs();
            }
            else {
                acceptedAuthnrs = processor.getAcceptedAuthnrs();
            }

            // A null or empty set of combinations is reported as NO_MATCH before any filter runs.
            if ((acceptedAuthnrs == null) || acceptedAuthnrs.isEmpty()) {
                completionCallback.onComplete(null, new UafException(Outcome.NO_MATCH, "No accepted authenticators"));
                return;
            }

            Logger.i(TAG, acceptedAuthnrs.size() + " authenticators accepted");

            IAuthenticatorFilter.OperationType  operationType;
            // Only registration maps to the filters' Reg type; since deregistration never reaches
            // here, every other case is authentication.
            if (message.getOperationType() == OperationHeader.OperationType.Reg) {
                operationType = IAuthenticatorFilter.OperationType.Reg;
            } else {
                operationType = IAuthenticatorFilter.OperationType.Auth;
            }

            // Built before the filter chain starts so the eligible list captured here can later
            // resolve AcceptedAuthnr indexes back to Authenticator objects.
            ICompletionCallback<List<AcceptedAuthnr>>   acb = (allowedAuthns, error) -> onEligibleAuthenticatorsFiltered(completionCallback, task, result, eligibleAuthenticators, allowedAuthns, error);
            List<List<AuthenticatorInfo>>                     filteredAuthnrs = new ArrayList<>();
            // Each inner list is one combination from the policy. Every AcceptedAuthnr index
            // points into eligibleAuthenticators.getAuthenticators(), so an index [2, 0] gives the
            // infos of the third and first eligible authenticators, in that order.
            for (List<AcceptedAuthnr> allowedAuthenticators : acceptedAuthnrs) {
                List<AuthenticatorInfo> alternativeAuthenticators = new ArrayList<>();
                for (AcceptedAuthnr authenticator : allowedAuthenticators) {
                    alternativeAuthenticators.add(eligibleAuthenticators.getAuthenticators().get(authenticator.index).getAuthnrInfo());
                }

                filteredAuthnrs.add(alternativeAuthenticators);
            }

            AuthenticatorFilterInParams params = new AuthenticatorFilterInParams();
            // The disallowed AAIDs are kept so check-policy mode can report rejected
            // authenticators as not allowed.
            params.disallowedAAIDs = eligibleAuthenticators.getDisallowedAAIDs();
            params.context             = task.mContext;
            params.activityProxy       = task.mActivityProxy;
            params.operationType       = operationType;
            params.showWhenLocked      = task.mShowWhenLocked;
            params.checkPolicy         = task.mCheckPolicy;
            // Both the outer list and each inner list are copied, so filters that drop entries
            // from params.authenticators leave filteredAuthnrs unchanged for the later comparison
            // in applyAuthenticatorFilters.
            params.authenticators      = new ArrayList<>();
            for (List<AuthenticatorInfo> i : filteredAuthnrs) {
                params.authenticators.add(new ArrayList<>(i));
            }

            // The AtomicBoolean starts false and becomes true if any filter in the chain asks to
            // retry on cancel.
            applyAuthenticatorFilters(task, acceptedAuthnrs, operationType, filteredAuthnrs, params, 0, new AtomicBoolean(), acb);
        });
    }

    /**
     * Turns the filter chain's chosen combination into Authenticator objects. An AsmException is
     * converted to a UafException that keeps its error code and extensions, and other errors pass
     * through unchanged. In check-policy mode the result list is returned still empty, and the
     * accepted-authenticator JSON travels on the task instead.
     */
    public final void onEligibleAuthenticatorsFiltered(ICompletionCallback<List<Authenticator>> completionCallback,
                                                  UafProcessor.UafRequestTask               task,
                                                  List<Authenticator>                       result,
                                                  EligibleAuthenticators                    eligibleAuthenticators,
                                                  List<AcceptedAuthnr>                      acceptedAuthnrs,
                                                  Throwable err)
    {
        if (err != null) {
            if (err instanceof AsmException) {
                AsmException ex = (AsmException) err;
                completionCallback.onComplete(null, new UafException(ex.error(), ex.getExtensions()));
            } else {
                completionCallback.onComplete(null, err);
            }

            return;
        }

        if (task.mCheckPolicy) {
            completionCallback.onComplete(result, null);
            return;
        }

        for (AcceptedAuthnr acceptedAuthnr : acceptedAuthnrs) {
            Authenticator authenticator = eligibleAuthenticators.getAuthenticators().get(acceptedAuthnr.index);
            // The key IDs matched by the policy are stored on the shared Authenticator object, and
            // authenticateNextAuthenticator reads them back when it builds the ASM request.
            authenticator.setKeyIDs(acceptedAuthnr.keyIDList);
            result.add(authenticator);
        }

        // An empty acceptedAuthnrs list, which applyAuthenticatorFilters produces when no
        // combination matches, gives an empty result with no error.
        completionCallback.onComplete(result, null);
    }

    /**
     * Runs the task's filters one after another by recursing through onAuthenticatorFilterApplied
     * with filterIndex plus one. Each filter's output replaces params.authenticators, so later
     * filters see only what earlier ones kept. After the last filter, the first remaining
     * combination is matched back to an AcceptedAuthnr list, which goes to finishCallback.
     * task.mAuthenticatorFilters must be non-null, which startExtensionProcessing or
     * onFacetIdsForExtensions ensures.
     */
    public final void applyAuthenticatorFilters(UafProcessor.UafRequestTask task, List<List<AcceptedAuthnr>> acceptedAuthnrs,
                                           IAuthenticatorFilter.OperationType operationType, List<List<AuthenticatorInfo>> filteredAuthnrs,
                                           AuthenticatorFilterInParams params, int filterIndex, AtomicBoolean retryOnCancel,
                                           ICompletionCallback<List<AcceptedAuthnr>> finishCallback)
    {
        if (filterIndex >= task.mAuthenticatorFilters.size()) {
            // The retry flag collected from all filters is copied to the task only once the whole
            // chain has run.
            task.mRetryOnCancel = retryOnCancel.get();

            JsonArray acceptedAuthnrJson = null;
            // Check-policy mode records the first authenticator of each combination as JSON with
            // an isAllowed flag, and stores that array on the task as "authenticators".
            if (task.mCheckPolicy) {
                acceptedAuthnrJson = new JsonArray();
                // With disallowed AAIDs present, combinations still in the filter output are
                // marked allowed and combinations whose first aaid is disallowed are marked not
                // allowed. Any other combination is left out of the JSON. For example, with
                // combinations [A], [B] and [C], filter output [A] and disallowed {B}, the JSON
                // holds A true and B false, and C does not appear.
                if(params.disallowedAAIDs != null && !params.disallowedAAIDs.isEmpty()) {
                    for (List<AuthenticatorInfo> authenticators : filteredAuthnrs) {
                        // contains uses List.equals, so a combination counts as kept when the
                        // filter output still holds a list equal to it.
                        if(params.authenticators.contains(authenticators)) {
                            AuthenticatorInfo firstAuthenticator = authenticators.get(0);
                            JsonElement authnJson = new GsonBuilder().create().toJsonTree(firstAuthenticator);
                            authnJson.getAsJsonObject().addProperty("isAllowed", true);
                            acceptedAuthnrJson.add(authnJson);
                        } else if ((params.disallowedAAIDs.contains(authenticators.get(0).aaid))){
                            AuthenticatorInfo firstAuthenticator = authenticators.get(0);
                            JsonElement authnJson = new GsonBuilder().create().toJsonTree(firstAuthenticator);
                            authnJson.getAsJsonObject().addProperty("isAllowed", false);
                            acceptedAuthnrJson.add(authnJson);
                        }
                    }
                } else {
                    // With no disallowed AAIDs, only the combinations left after filtering are
                    // listed, all marked allowed.
                    for (List<AuthenticatorInfo> authenticators : params.authenticators) {
                        AuthenticatorInfo firstAuthenticator = authenticators.get(0);
                        JsonElement authnJson = new GsonBuilder().create().toJsonTree(firstAuthenticator);
                        authnJson.getAsJsonObject().addProperty("isAllowed", true);
                        acceptedAuthnrJson.add(authnJson);
                    }
                }
                task.addAdditionalData("authenticators", acceptedAuthnrJson);
            }

            // Outside check-policy mode acceptedAuthnrJson is still null here, so the NO_MATCH
            // exception then carries null accepted-authenticator data.
            if (params.authenticators == null || params.authenticators.isEmpty()) {
                UafException    ex = new UafException(Outcome.NO_MATCH, "No accepted authenticators");
                ex.setAcceptedAuthenticators(acceptedAuthnrJson);
                finishCallback.onComplete(null, ex);
                return;
            }

            // Only the first remaining combination is used, so the filters' output order decides
            // which one is selected.
            List<AuthenticatorInfo>     finalAllowed = params.authenticators.get(0);

            // Stays an empty list if no policy combination matches, and that empty list is
            // delivered without an error.
            List<AcceptedAuthnr>  finalResult = new ArrayList<>();
            for (List<AcceptedAuthnr> allowedAuthenticators : acceptedAuthnrs) {
                if (operationType == IAuthenticatorFilter.OperationType.Auth) {
                    // Authentication needs an exact match: the same number of entries and the same
                    // aaid at each position. For example, [A,B] matches a policy combination [A,B]
                    // but not [B,A] or [A,B,C].
                    if (allowedAuthenticators.size() != finalAllowed.size()) {
                        continue;
                    }

                    boolean all = true;
                    for (int i = 0; i < allowedAuthenticators.size(); i++) {
                        if (!allowedAuthenticators.get(i).aaid.equals(finalAllowed.get(i).aaid)) {
                            all = false;
                            break;
                        }
                    }

                    if (!all) {
                        continue;
                    }

                    finalResult = allowedAuthenticators;
                    break;
                } else {
                    // Registration needs each aaid in finalAllowed to appear somewhere in the
                    // combination. The matches are collected in finalAllowed's order, taking the
                    // first AcceptedAuthnr with that aaid, and extra entries in the combination
                    // are ignored. For example, finalAllowed [B] against [A,B] yields [B].
                    List<AcceptedAuthnr> matched = new ArrayList<>();
                    for (AuthenticatorInfo info1 : finalAllowed) {
                        boolean found = false;
                        for (AcceptedAuthnr authnr : allowedAuthenticators) {
                            if (authnr.aaid.equals(info1.aaid)) {
                                matched.add(authnr);
                                found = true;
                                break;
                            }
                        }

                        // One missing aaid discards the partial match, so this combination is
                        // skipped and the next is tried.
                        if (!found) {
                            matched.clear();
                            break;
                        }
                    }

                    // An empty finalAllowed never produces a match, leaving finalResult empty.
                    if (!matched.isEmpty()) {
                        finalResult = matched;
                        break;
                    }
                }
            }

            finishCallback.onComplete(finalResult, null);
        } else {
            IAuthenticatorFilter filter = task.mAuthenticatorFilters.get(filterIndex);
            // The callback captures filterIndex so onAuthenticatorFilterApplied can continue with
            // the next filter.
            ICompletionCallback<AuthenticatorFilterOutParams> callback = (filterOutParams, err) -> onAuthenticatorFilterApplied(finishCallback, retryOnCancel, params, filter, task, acceptedAuthnrs, operationType, filteredAuthnrs, filterIndex, filterOutParams, err);
            filter.processAsync(params, callback);
        }
    }

    /**
     * Handles one filter's result. Errors and the canceled, system-canceled and timeout flags end
     * the chain, checked in that order, so a result with several flags set is reported as
     * CANCELED. Otherwise the filter's list replaces params.authenticators and the next filter
     * runs.
     */
    public final void onAuthenticatorFilterApplied(ICompletionCallback<List<AcceptedAuthnr>> finishCallback,
                                              AtomicBoolean retryOnCancel,
                                              AuthenticatorFilterInParams params,
                                              IAuthenticatorFilter filter,
                                              UafProcessor.UafRequestTask task,
                                              List<List<AcceptedAuthnr>> acceptedAuthnrs,
                                              IAuthenticatorFilter.OperationType operationType,
                                              List<List<AuthenticatorInfo>> filteredAuthnrs,
                                              int filterIndex,
                                              AuthenticatorFilterOutParams filterOutParams,
                                              Throwable err)
    {
        if (err != null) {
            finishCallback.onComplete(null, err);
            return;
        }

        if (filterOutParams.mOperationCanceled) {
            finishCallback.onComplete(null, new UafException(Outcome.CANCELED));
            return;
        }

        if (filterOutParams.mOperationSystemCanceled) {
            finishCallback.onComplete(null, new UafException(Outcome.SYSTEM_CANCELED));
            return;
        }

        if (filterOutParams.mOperationTimeout) {
            finishCallback.onComplete(null, new UafException(Outcome.USER_NOT_RESPONSIVE));
            return;
        }

        // The retry request is sticky: once any filter sets it, later filters cannot clear it.
        if (filterOutParams.mRetryOnCancel) {
            retryOnCancel.set(true);
        }

        // filterOutParams.mAuthenticators must be non-null, since its size is read here and it
        // becomes the next filter's input. A logged line such as "3 -> 1: X" means filter X
        // reduced three combinations to one.
        if (params.authenticators.size() != filterOutParams.mAuthenticators.size()) {
            Logger.i(TAG, String.format(Locale.getDefault(),
                    "%d -> %d: %s",
                    params.authenticators.size(),
                    filterOutParams.mAuthenticators.size(),
                    filter.getClass().getSimpleName()));
        }

        params.authenticators = filterOutParams.mAuthenticators;
        applyAuthenticatorFilters(task, acceptedAuthnrs, operationType, filteredAuthnrs, params, filterIndex + 1, retryOnCancel, finishCallback);
    }

    // Converts a JSON element to a RegistrationRequest, AuthenticationRequest or
    // DeregistrationRequest, depending on the operation type in the header.
    // The caller is required to cast the returned object to an appropriate type depending
    // on operation type.
    public Object parseRequest(JsonElement request) {
        // The strict adapter is used so fields of the wrong type fail as JsonParseException, which
        // is mapped to PROTOCOL_ERROR below.
        Gson        gson = StrictTypeAdapter.GsonBuilder().create();
        UafMessage  message;
        try {
            // The first pass reads only the common message fields to learn the operation type. A
            // JSON null makes Gson return null, which is rejected next.
            message = gson.fromJson(request, UafMessage.class);

            if ((message == null) || !message.isValid()) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            // The second pass parses the full request type for that operation, and that object is
            // validated again on its own rules.
            switch (message.getOperationType()) {
                case Reg:
                    message = gson.fromJson(request, RegistrationRequest.class);
                    break;
                case Auth:
                    message = gson.fromJson(request, AuthenticationRequest.class);
                    break;
                case Dereg:
                    message = gson.fromJson(request, DeregistrationRequest.class);
                    break;
                default:
                    throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            if (!message.isValid()) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        } catch (JsonParseException e) {
            Logger.e(TAG, "Failed to parse message.", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        return message;
    }

    /**
     * Dispatches a parsed message to the matching operation. request must be the object returned
     * by parseRequest; an unknown operation type is thrown as PROTOCOL_ERROR instead of reported
     * through the callback. The Tabulator current at dispatch is captured and reinstalled by each
     * completion callback before the result is serialized.
     */
    public void processAsync(UafProcessor.UafRequestTask task,
                             Object request,
                             List<Authenticator> authenticators,
                             ICompletionCallback<JsonElement> finishCallback) {
        UafMessage  message = (UafMessage) request;
        Tabulator   tabulator = Tabulator.getInstance();

        switch (message.getOperationType()) {
            case Reg:
                // Registration errors reaching completeWithResponse have already had any
                // AsmException converted by onRegistrationAssertions.
                ICompletionCallback<UafResponse> regCallback = (response, err) -> completeWithResponse(tabulator, finishCallback, response, err);
                startRegistration(task, (RegistrationRequest) message, authenticators, regCallback);
                break;
            case Auth:
                ICompletionCallback<UafResponse> authCallback = (response, err) -> onAuthenticationComplete(tabulator, finishCallback, response, err);
                startAuthentication(task, (AuthenticationRequest) message, authenticators, authCallback);
                break;
            case Dereg:
                ICompletionCallback<Void> deregCallback = (x, err) -> completeDeregisterCallback(tabulator, finishCallback, x, err);
                startDeregistration(task, (DeregistrationRequest) message, authenticators, deregCallback);
                break;
            default:
                throw new UafException(Outcome.PROTOCOL_ERROR);
        }
    }

    /**
     * Reinstalls the captured Tabulator, then passes an error through or serializes the response
     * with a plain Gson. A null response with no error is reported as PROTOCOL_ERROR.
     */
    public static void completeWithResponse(Tabulator                  tabulator,
                                             ICompletionCallback<JsonElement> finishCallback,
                                             UafResponse r,
                                             Throwable err)
    {
        Tabulator.setInstance(tabulator);
        if (err != null) {
            finishCallback.onComplete(null, err);
            return;
        }

        if (r != null) {
            finishCallback.onComplete(new Gson().toJsonTree(r), null);
        } else {
            finishCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
        }
    }

    /**
     * Same as completeWithResponse, but an AsmException is also converted to a UafException that
     * keeps its error code and extensions.
     */
    public final void onAuthenticationComplete(Tabulator tabulator, ICompletionCallback<JsonElement> finishCallback, UafResponse response, Throwable err) {
        Tabulator.setInstance(tabulator);

        if (err != null) {
            if (err instanceof AsmException) {
                AsmException ex = (AsmException) err;
                finishCallback.onComplete(null, new UafException(ex.error(), ex.getExtensions()));
            } else {
                finishCallback.onComplete(null, err);
            }

            return;
        }

        if (response != null) {
            finishCallback.onComplete(new Gson().toJsonTree(response), null);
        } else {
            finishCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
        }
    }

    /**
     * Starts the authentication timer before facet validation. onAppIdForAuthentication ends it if
     * validation fails, and onAuthenticationAssertions ends it on every other path.
     */
    public final void startAuthentication(UafProcessor.UafRequestTask task,
                                     AuthenticationRequest request,
                                     List<Authenticator> authenticators,
                                     ICompletionCallback<UafResponse> finishCallback) {
        Tabulator tabulator = Tabulator.getInstance();
        tabulator.startTimer("UafEngine:processAuthenticate");
        ICompletionCallback<String> acb = (facetId, err) -> onAppIdForAuthentication(finishCallback, task, request, authenticators, tabulator, facetId, err);
        validateFacetIds(task, request, acb);
    }

    /**
     * Runs once the caller's facet ID is validated. It builds the final challenge from app ID,
     * server challenge, facet ID and optional channel binding, then signs with each authenticator
     * in list order. One AuthenticateIn is shared by all authenticators, and only its keyIDs
     * change between them.
     */
    public final void onAppIdForAuthentication(ICompletionCallback<UafResponse> finishCallback,
                                          UafProcessor.UafRequestTask task,
                                          AuthenticationRequest request,
                                          List<Authenticator> authenticators,
                                          Tabulator tabulator,
                                          String facetId,
                                          Throwable err)
    {

        if (err != null) {
            finishCallback.onComplete(null, err);
            Tabulator.getInstance().endTimer("UafEngine:processAuthenticate");
            return;
        }

        String appID = resolveAppId(task, request);
        // Channel bindings are optional; when the task has none, the final challenge is built with
        // null binding.
        ChannelBinding channelBinding = task.mChannelBindings != null ? new Gson().fromJson(task.mChannelBindings, ChannelBinding.class) : null;
        FinalChallengeParams fcp = new FinalChallengeParams(appID, request.challenge, facetId, channelBinding);
        String fcParams = fcp.getFinalChallenge();

        AuthenticateIn ain = new AuthenticateIn();
        ain.appID = appID;
        ain.finalChallenge = fcParams;
        // The transaction from the request goes to every authenticator unchanged.
        ain.transaction = request.transaction;

        ICompletionCallback<List<AuthenticatorSignAssertion>> acb = (assertions, er) -> onAuthenticationAssertions(tabulator, finishCallback, appID, request, fcParams, assertions, er);
        authenticateNextAuthenticator(task, request, authenticators, 0, ain, new ArrayList<>(), acb);
    }

    /**
     * Keeps, in their original order, the items registered for appID, checking one at a time: each
     * isRegisteredAsync callback starts the next check. The first error stops the scan and is
     * passed on without a partial list.
     */
    public final void checkRegisteredAuthenticators(List<Authenticator> items,
                                               String appID,
                                               int startIndex,
                                               List<Authenticator> result,
                                               ICompletionCallback<List<Authenticator>> cb)
    {
        // An empty items list completes at once with the empty result.
        if (startIndex >= items.size()) {
            cb.onComplete(result, null);
            return;
        }

        Authenticator item = items.get(startIndex);
        item.isRegisteredAsync(appID, (registered, err) -> {
            if (err != null) {
                cb.onComplete(null, err);
                return;
            }

            if (registered) {
                result.add(item);
            }

            checkRegisteredAuthenticators(items, appID, startIndex + 1, result, cb);
        });
    }

    public static String resolveAppId(UafProcessor.UafRequestTask task, UafMessage  message)
    {
        String appID;
        if ((message.header.appID != null) && !message.header.appID.isEmpty()) {
            appID = message.header.appID;
        } else {
            appID = AppUtils.getAppID(task.mContext, task.mCallerPkgName);
        }

        return appID;
    }

    public final void onAuthenticationAssertions(Tabulator tabulator,
                                            ICompletionCallback<UafResponse> finishCallback,
                                            String appID,
                                            AuthenticationRequest request,
                                            String fcParams,
                                            List<AuthenticatorSignAssertion> assertions,
                                            Throwable err) {
        try {
            // The Tabulator is reinstalled before anything else so the timer ended in the finally
            // block is the one on that instance.
            Tabulator.setInstance(tabulator);

            if (err != null) {
                if (err instanceof AsmException) {
                    AsmException e = (AsmException) err;
                    finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
                } else {
                    finishCallback.onComplete(null, err);
                }
                return;
            }

            // The response reuses the request header, including its extensions, and the exact
            // fcParams string each authenticator signed.
            AuthenticationResponse r = new AuthenticationResponse(appID);
            r.header = request.header;
            r.fcParams = fcParams;
            r.assertions = assertions;
            // Stored before the response is delivered, so a later nonce request on this engine
            // hashes these assertions and fcParams.
            playIntegrityProcessor.authenticationResponse = r;

            finishCallback.onComplete(r, null);
        }
        finally {
            // Runs on success and on error, so every authentication that passes facet validation
            // ends its timer exactly here.
            Tabulator.getInstance().endTimer("UafEngine:processAuthenticate");
        }
    }

    /**
     * Decides which request extensions go to the authenticator with the given aaid. The asmFixes
     * setting must be present as a JSON object, since it is read without a null check. When
     * extensions are allowed, the request's own list is returned, not a copy.
     */
    public static List<Extension> filterRequestExtensions(UafRequest request, String aaid)
    {
        // Request extensions are not passed to authenticators whose asmFixes entry
        // sets noExtensions.
        List<Extension> exts = new ArrayList<>();

        // A request without extensions, or with an empty list, gets the new empty list without
        // consulting asmFixes.
        if (request.header.exts != null && !request.header.exts.isEmpty()) {

            JsonElement asmFixes    = Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmFixes);
            JsonElement jsonElement = asmFixes.getAsJsonObject().get(aaid);

            boolean noExtensions = false;
            // A missing entry for this aaid, or an entry without noExtensions, leaves extensions
            // allowed.
            if (jsonElement != null && jsonElement.getAsJsonObject().get("noExtensions") != null ) {
                noExtensions = jsonElement.getAsJsonObject().get("noExtensions").getAsBoolean();
            }

            if (!noExtensions) {
                return request.header.exts;
            }
        }

        return exts;
    }

    /**
     * Signs with the authenticator at startIndex and continues through onAuthenticateAsyncResult
     * with the next index, so authenticators run strictly one after another. The assertions list
     * grows in authenticator order and is delivered whole when the index passes the end. An
     * AsmException thrown while building or sending the request is converted and ends the run.
     */
    public final void authenticateNextAuthenticator(UafProcessor.UafRequestTask          task,
                                               AuthenticationRequest                request,
                                               List<Authenticator>                  authenticators,
                                               int                                  startIndex,
                                               AuthenticateIn                       ain,
                                               List<AuthenticatorSignAssertion>     assertions,
                                               ICompletionCallback<List<AuthenticatorSignAssertion>>  finishCallback)
    {
        // Captured so the callback can reinstall the same Tabulator before continuing.
        Tabulator   ltab = Tabulator.getInstance();

        // Reached with an empty authenticator list or after the last one, delivering the
        // assertions gathered so far.
        if (startIndex >= authenticators.size()) {
            finishCallback.onComplete(assertions, null);
            return;
        }

        Authenticator authenticator = authenticators.get(startIndex);
        AuthenticatorInfo authnrInfo = authenticator.getAuthnrInfo();

        // ain is shared by all authenticators in this run, so keyIDs is reset for each one. When
        // this authenticator has no key IDs, none are sent.
        if (!authenticator.getKeyIDs().isEmpty()) {
            ain.keyIDs   = authenticator.getKeyIDs();
        } else {
            ain.keyIDs   = null;
        }

        try {
            // The same Gson is passed on to parse the ASM response, so request and response use
            // one adapter configuration.
            Gson    gson = JsonObjectAdapter.GsonBuilder().create();
            ASMRequest  req = new ASMRequest();
            // ain serializes to a JSON object, so the cast holds for the ASM arguments.
            req.args = (JsonObject) gson.toJsonTree(ain);
            req.exts = filterRequestExtensions(request, authnrInfo.aaid);

            authenticator.authenticateAsync(req, (r, err) -> onAuthenticateAsyncResult(ltab, finishCallback, gson, authnrInfo, assertions, task, request, authenticators, startIndex, ain, r, err));
        } catch (AsmException e) {
            finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
        }
    }

    /**
     * Handles one authenticator's ASM reply. An error stops the run, with an AsmException
     * converted to a UafException, and earlier assertions are dropped. Otherwise the response data
     * is parsed into an assertion, tagged with the scheme from the authenticator's info, and the
     * next authenticator starts.
     */
    public final void onAuthenticateAsyncResult(Tabulator ltab,
                                           ICompletionCallback<List<AuthenticatorSignAssertion>> finishCallback,
                                           Gson gson,
                                           AuthenticatorInfo authnrInfo,
                                           List<AuthenticatorSignAssertion> assertions,
                                           UafProcessor.UafRequestTask task,
                                           AuthenticationRequest request,
                                           List<Authenticator> authenticators,
                                           int startIndex,
                                           AuthenticateIn ain,
                                           ASMResponse r,
                                           Throwable err)
    {
        try {
            Tabulator.setInstance(ltab);

            if (err != null) {
                if (err instanceof AsmException) {
                    AsmException e = (AsmException) err;
                    finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
                } else {
                    finishCallback.onComplete(null, err);
                }

                return;
            }

            AuthenticateOut aout = gson.fromJson(r.responseData, AuthenticateOut.class);
            // An empty extension list is turned into null, so the assertion carries no extensions
            // field rather than an empty one.
            if (r.exts != null && r.exts.isEmpty()) {
                r.exts = null;
            }
            assertions.add(new AuthenticatorSignAssertion(authnrInfo.assertionScheme, aout.assertion, r.exts));

            authenticateNextAuthenticator(task, request, authenticators, startIndex + 1, ain, assertions, finishCallback);
        } catch (AsmException e) {
            finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
        }
    }

    /**
     * Checks the calling process against the header's app ID. It uses the caller's pid, uid,
     * origin, locality and the protocol version, and passes the validated facet ID or an error to
     * callback. Registration, authentication, deregistration and extension start all run this
     * check.
     */
    public static void validateFacetIds(UafProcessor.UafRequestTask  task,
                                         UafMessage                   message,
                                         ICompletionCallback<String>  callback)
    {
        FacetIDsValidator   fv = new FacetIDsValidator(message.header.appID,
                                                       Mfac.Instance().getContext());

        fv.validateCaller(
                task.mCallingPid,
                task.mCallingUid,
                task.mActivityProxy,
                task.mOrigin,
                task.mIsLocal,
                message.header.upv,
                callback);
    }

    public final void startRegistration(UafProcessor.UafRequestTask task,
                                   RegistrationRequest request, List<Authenticator> authenticators,
                                   ICompletionCallback<UafResponse> finishCallback)
    {
        Tabulator tabulator = Tabulator.getInstance();
        // The timer is ended by onAppIdForRegistration when validation fails, otherwise by
        // onRegistrationAssertions.
        tabulator.startTimer("UafEngine:processRegister");
        ICompletionCallback<String> cb = (facetId, err) -> onAppIdForRegistration(finishCallback, task, request, authenticators, tabulator, facetId, err);
        validateFacetIds(task,request, cb);
    }

    /**
     * Builds the final challenge the same way as authentication, plus the username, and registers
     * with each authenticator in list order. The RegisterIn is shared, and
     * registerNextAuthenticator changes only its attestation type per authenticator.
     */
    public final void onAppIdForRegistration(ICompletionCallback<UafResponse> finishCallback,
                                        UafProcessor.UafRequestTask task, RegistrationRequest request,
                                        List<Authenticator> authenticators,
                                        Tabulator tabulator, String facetId, Throwable err)
    {
        if (err != null) {
            finishCallback.onComplete(null, err);
            Tabulator.getInstance().endTimer("UafEngine:processRegister");
            return;
        }

        String appID = resolveAppId(task, request);
        ChannelBinding channelBinding = task.mChannelBindings != null ? new Gson().fromJson(task.mChannelBindings, ChannelBinding.class) : null;
        FinalChallengeParams fcp = new FinalChallengeParams(appID, request.challenge, facetId, channelBinding);
        String fcParams = fcp.getFinalChallenge();

        RegisterIn rin = new RegisterIn();
        rin.appID = appID;
        rin.username = request.username;
        rin.finalChallenge = fcParams;

        ICompletionCallback<List<AuthenticatorRegistrationAssertion>>  acb =
                                  (assertions, error) -> onRegistrationAssertions(tabulator, finishCallback, appID, request, fcParams, assertions, error);

        registerNextAuthenticator(task, request, authenticators, 0, rin, new ArrayList<>(), acb);
    }

    /**
     * Registers with the authenticator at startIndex and continues through onRegisterAsyncResult
     * with the next index. Assertions are gathered in authenticator order and delivered when the
     * index passes the end. An AsmException from building or sending the request is converted and
     * ends the run.
     */
    public final void registerNextAuthenticator(UafProcessor.UafRequestTask         task,
                                           RegistrationRequest                 request,
                                           List<Authenticator>                 authenticators,
                                           int                                 startIndex,
                                           RegisterIn                          rin,
                                           List<AuthenticatorRegistrationAssertion>  assertions,
                                           ICompletionCallback<List<AuthenticatorRegistrationAssertion>>   finishCallback)
    {
        Tabulator   ltab = Tabulator.getInstance();

        if (startIndex >= authenticators.size()) {
            finishCallback.onComplete(assertions, null);
            return;
        }

        Authenticator authenticator = authenticators.get(startIndex);
        AuthenticatorInfo authnrInfo = authenticator.getAuthnrInfo();
        // Set before serializing, so each authenticator's request carries its own attestation type
        // even though rin is shared.
        rin.attestationType = authenticator.getAttestationType();
        try {
            Gson    gson = JsonObjectAdapter.GsonBuilder().create();
            ASMRequest  req = new ASMRequest();
            req.args = (JsonObject) gson.toJsonTree(rin);
            req.exts = filterRequestExtensions(request, authnrInfo.aaid);

            authenticator.registerAsync(req, (response, err) -> onRegisterAsyncResult(ltab, finishCallback, gson, authenticator, task, assertions, request, authenticators, startIndex, rin, response, err));
        } catch (AsmException e) {
            finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
        }
    }

    /**
     * Handles one registration reply. An AsmException error is rethrown into the catch below, so
     * it is converted the same way as one raised while parsing, and other errors pass through
     * unchanged. On success it adds the task extension and the assertion, then registers with the
     * next authenticator.
     */
    public final void onRegisterAsyncResult(Tabulator tabulator, ICompletionCallback<List<AuthenticatorRegistrationAssertion>> cb,
                                       Gson gson, Authenticator authenticator, UafProcessor.UafRequestTask task,
                                       List<AuthenticatorRegistrationAssertion> assertions, RegistrationRequest request,
                                       List<Authenticator> authenticators, int startIndex, RegisterIn rin,
                                       ASMResponse r, Throwable err)
    {
        try {
            Tabulator.setInstance(tabulator);

            if (err != null) {
                if (err instanceof AsmException) {
                    // Rethrowing sends ASM failures through the single conversion in the catch
                    // block instead of a second copy of it.
                    throw (AsmException) err;
                }

                cb.onComplete(null, err);
                return;
            }

            RegisterOut rout = gson.fromJson(r.responseData, RegisterOut.class);
            // A copy of the authenticator info without its icon is attached to the task as the
            // "dorrotro.AuthenticatorInfo" extension under "exts".
            JsonObject authInfoObj = gson.fromJson(gson.toJson(authenticator.getAuthnrInfo()), JsonObject.class);
            // The icon is dropped from the copy only; the authenticator's own info object is left
            // unchanged.
            authInfoObj.remove("icon");
            JsonArray authInfo = new JsonArray();
            authInfo.add(gson.toJsonTree(new Extension("dorrotro.AuthenticatorInfo", gson.toJson(authInfoObj), false)));
            // Called again for each registered authenticator, each time with that authenticator's
            // info only.
            task.addAdditionalData("exts", authInfo);
            if (r.exts != null && r.exts.isEmpty()) {
                r.exts = null;
            }
            // Unlike authentication, the assertion scheme comes from the ASM output rather than
            // from the authenticator's info.
            assertions.add(new AuthenticatorRegistrationAssertion(rout.assertionScheme, rout.assertion, r.exts));

            registerNextAuthenticator(task, request, authenticators, startIndex + 1, rin, assertions, cb);
        } catch (AsmException e) {
            cb.onComplete(null, new UafException(e.error(), e.getExtensions()));
        }
    }

    /**
     * Builds the registration response from the request header, the signed fcParams and the
     * gathered assertions, or converts the error. The timer ends in the finally block on every
     * path.
     */
    public final void onRegistrationAssertions(Tabulator tabulator, ICompletionCallback<UafResponse> finishCallback, String appID, RegistrationRequest request, String fcParams, List<AuthenticatorRegistrationAssertion> assertions, Throwable error) {
        try {
            Tabulator.setInstance(tabulator);

            if (error != null) {
                if (error instanceof AsmException) {
                    AsmException e = (AsmException) error;
                    finishCallback.onComplete(null, new UafException(e.error(), e.getExtensions()));
                } else {
                    finishCallback.onComplete(null, error);
                }
                return;
            }

            RegistrationResponse r = new RegistrationResponse(appID);
            r.header = request.header;
            r.fcParams = fcParams;
            r.assertions = assertions;
            // Stored before delivery so a later nonce request on this engine hashes this
            // registration.
            playIntegrityProcessor.registrationResponse = r;
            finishCallback.onComplete(r, null);
        } finally {
            Tabulator.getInstance().endTimer("UafEngine:processRegister");
        }
    }

    /**
     * Deregisters each entry in the request's authenticators list, not each element of the
     * authenticators argument. The whole argument list goes to the manager for every entry.
     */
    public final void startDeregistration(UafProcessor.UafRequestTask task, DeregistrationRequest request, List<Authenticator> authenticators, ICompletionCallback<Void> finishCallback) {
        Tabulator.getInstance().startTimer("UafEngine:processDeregister");
        List<DeregisterAuthenticator>   deregAuthnrs = request.authenticators;
        // The validated facet ID arrives in the parameter named appID and is used only to confirm
        // that validation succeeded.
        ICompletionCallback<String> cb = (facetId, err) -> onAppIdForDeregistration(finishCallback, task, request, authenticators, deregAuthnrs, facetId, err);
        validateFacetIds(task,request,cb);
    }

    public final void onAppIdForDeregistration(ICompletionCallback<Void> finishCallback,
                                          UafProcessor.UafRequestTask task,
                                          DeregistrationRequest request,
                                          List<Authenticator> authenticators,
                                          List<DeregisterAuthenticator> deregAuthnrs,
                                          String appID,
                                          Throwable error)
    {
        if (error != null) {
            finishCallback.onComplete(null, error);
            Tabulator.getInstance().endTimer("UafEngine:processDeregister");
            return;
        }

        int startIndex = 0;
        // The app ID sent with deregistration comes from the header or the caller package, not
        // from the facet ID.
        String resolvedAppId = resolveAppId(task, request);
        deregisterNextAuthenticator(task, request, authenticators, deregAuthnrs, startIndex, resolvedAppId, finishCallback);
    }
    /**
     * Deregisters the entry at startIndex and continues through onDeregisterAuthenticatorDone with
     * the next index. The timer ends either here, after the last entry, or at the first error. An
     * empty entry list completes at once with no result and no error.
     */
    public final void deregisterNextAuthenticator(UafProcessor.UafRequestTask       task,
                                             DeregistrationRequest             request,
                                             List<Authenticator>               authenticators,
                                             List<DeregisterAuthenticator>     deregAuthnrs,
                                             int startIndex,
                                             String appId,
                                             ICompletionCallback<Void>   finishCallback)
    {
        if (startIndex >= deregAuthnrs.size()) {
            tabulator.endTimer("UafEngine:processDeregister");
            finishCallback.onComplete(null, null);
            return;
        }

        DeregisterAuthenticator deregAuthnr = deregAuthnrs.get(startIndex);
        // Extension filtering uses the entry's aaid, so asmFixes settings apply per deregistered
        // authenticator.
        List<Extension>         allowedExts = filterRequestExtensions(request, deregAuthnr.aaid);

        AuthenticatorManager authMgr = AuthenticatorManager.instance(task.mActivityProxy);
        ICompletionCallback<Void> cb = (x, err) -> onDeregisterAuthenticatorDone(finishCallback, task, request, authenticators, deregAuthnrs, startIndex, appId, x, err);
        authMgr.deregisterAuthenticatorAsync(deregAuthnr, authenticators, appId, allowedExts, cb);
    }

    /**
     * The first failing entry stops the loop, so later entries are not deregistered and the error
     * is passed through as is.
     */
    public final void onDeregisterAuthenticatorDone(ICompletionCallback<Void>   finishCallback,
                                               UafProcessor.UafRequestTask       task,
                                               DeregistrationRequest             request,
                                               List<Authenticator>               authenticators,
                                               List<DeregisterAuthenticator>     deregAuthnrs,
                                               int startIndex,
                                               String appId,
                                               Void r,
                                               Throwable err)
    {
        if (err != null) {
            tabulator.endTimer("UafEngine:processDeregister");
            finishCallback.onComplete(null, err);
            return;
        }

        deregisterNextAuthenticator(task, request, authenticators, deregAuthnrs, startIndex + 1, appId, finishCallback);
    }

    /**
     * Prepares extensions and the filter chain before authenticators are listed. In check-policy
     * mode or for deregistration, only the filter chain is built, with no facet validation, and
     * the callback gets a null manager. Otherwise extension processors are loaded, facet
     * validation runs, and onFacetIdsForExtensions starts them.
     */
    public void startExtensionProcessing(UafProcessor.UafRequestTask       task,
                                         Object                            request,
                                         ICompletionCallback<ExtensionManager>     finishCallback)
    {
        UafMessage  message;

        // A request that is not a UafMessage is reported as PROTOCOL_ERROR through the callback,
        // and null is checked separately because it passes the cast.
        try {
            message = (UafMessage) request;
        }
        catch (ClassCastException ex) {
            finishCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }

        if (message == null) {
            finishCallback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }

        if(task.mCheckPolicy || message.getOperationType() == OperationHeader.OperationType.Dereg) {
            ExtensionList list = new ExtensionList(message.header.exts);

            String filterChainJson = null;
            // The filter-chain extension only configures the chain; its data, or null when absent
            // or empty, is what createFilterChain receives.
            IExtension extFilterChain = list.getExtension("dorrotro.AuthenticatorFilterChain");
            if (extFilterChain != null) {
                if (extFilterChain.getData() != null) {
                    filterChainJson = extFilterChain.getData();
                }

                list.removeExtension(extFilterChain.getId());
            }

            // Locking on the factory class means concurrent tasks install at most one default
            // factory when none has been set.
            synchronized (AuthenticatorFilterChainFactory.class) {
                AuthenticatorFilterChainFactory factory = AuthenticatorFilterChainFactory.getInstance();
                if (factory == null) {
                    factory = new DefaultAuthenticatorFilterChainFactory();
                    AuthenticatorFilterChainFactory.setInstance(factory);
                }
            }

            // Runs outside the lock on whichever factory is installed.
            task.mAuthenticatorFilters = AuthenticatorFilterChainFactory.getInstance().createFilterChain(filterChainJson);
            finishCallback.onComplete(null, null);
            return;
        }

        List<IExtensionProcessor>   extensionProcessors = ExtensionLoader.getInstance(task.mContext).loadExtensions();
        // The loaded list must have at least one element and support set, since slot 0 is replaced
        // by a PlayIntegrity processor bound to this engine's nonce generator.
        extensionProcessors.set(0, new PlayIntegrity(task.mContext, playIntegrityProcessor));
        ExtensionManager    extensionMgr = new ExtensionManager(extensionProcessors);
        ICompletionCallback<String> cb = (facetId, err) -> onFacetIdsForExtensions(finishCallback, task, message, extensionMgr, facetId, err);
        validateFacetIds(task,message,cb);
    }

    /**
     * Runs after facet validation for registration or authentication only. It gives the extensions
     * the facet ID, final challenge, caller package and protocol operation type, then starts them
     * on the header extensions. After that it applies the showWhenLocked extension, builds the
     * filter chain and returns the manager for finishExtensionProcessingAsync.
     */
    public final void onFacetIdsForExtensions(ICompletionCallback<ExtensionManager> finishCallback,
                                         UafProcessor.UafRequestTask           task,
                                         UafMessage                            message,
                                         ExtensionManager                      extensionMgr,
                                         String                                facetId,
                                         Throwable err)
    {
        if (err != null) {
            finishCallback.onComplete(null, err);
            return;
        }

        String appId = resolveAppId(task, message);

        // Only registration and authentication reach here, because startExtensionProcessing
        // handles deregistration itself, so every non-registration message is an
        // AuthenticationRequest.
        String challenge = message.getOperationType() == OperationHeader.OperationType.Reg
                ? ((RegistrationRequest) message).challenge : ((AuthenticationRequest) message).challenge;
        ChannelBinding channelBinding = task.mChannelBindings != null ? new Gson().fromJson(task.mChannelBindings, ChannelBinding.class) : null;
        // Built from the same inputs as in onAppIdForRegistration and onAppIdForAuthentication, so
        // extensions see the challenge the authenticators will sign.
        String fcParams = new FinalChallengeParams(appId, challenge, facetId, channelBinding).getFinalChallenge();

        HashMap<ExtProcParamKey,String> extProcParams = new HashMap<>();
        extProcParams.put(ExtProcParamKey.FACET_ID_KEY, facetId);
        extProcParams.put(ExtProcParamKey.FC_PARAMS_KEY, fcParams);
        extProcParams.put(ExtProcParamKey.PACKAGE_NAME_KEY, task.mCallerPkgName);
        extProcParams.put(ExtProcParamKey.EXT_OP_TYPE, ExtensionOpType.protocol.name());

        // Extensions start with the header list as received, before an empty list is replaced by
        // null.
        extensionMgr.start(new ExtensionList(message.header.exts), extProcParams,task.mActivityProxy);

        if (message.header.exts != null) {
            for (Extension ext : message.header.exts) {
                // This flag is later copied into the filter parameters in evaluatePolicy as
                // showWhenLocked.
                if (ext.getId().equals("dorrotro.showWhenLocked")) {
                    task.mShowWhenLocked = true;
                }

                Logger.d(TAG, "Extension: " + ext.getId() + ", \"" + ext.getData() + "\", " + ext.isFailIfUnknown());
            }

        }

        // An empty extension list is replaced by null.
        if (message.header.exts != null && message.header.exts.isEmpty()) {
            message.header.exts = null;
        }

        // Same filter-chain setup as the check-policy and deregistration branch of
        // startExtensionProcessing, applied after extensions have started.
        ExtensionList list = new ExtensionList(message.header.exts);

        String filterChainJson = null;
        IExtension extFilterChain = list.getExtension("dorrotro.AuthenticatorFilterChain");
        if (extFilterChain != null) {
            if (extFilterChain.getData() != null) {
                filterChainJson = extFilterChain.getData();
            }

            list.removeExtension(extFilterChain.getId());
        }

        synchronized (AuthenticatorFilterChainFactory.class) {
            AuthenticatorFilterChainFactory factory = AuthenticatorFilterChainFactory.getInstance();
            if (factory == null) {
                factory = new DefaultAuthenticatorFilterChainFactory();
                AuthenticatorFilterChainFactory.setInstance(factory);
            }
        }

        task.mAuthenticatorFilters = AuthenticatorFilterChainFactory.getInstance().createFilterChain(filterChainJson);
        // The manager is returned so finishExtensionProcessingAsync can complete the same
        // extensions on the response.
        finishCallback.onComplete(extensionMgr, null);
    }

    // Finishes extension processing on the response and returns the response with the
    // extensions data added by extensions.
    // If extension processing finished successfully, the {@link ICompletionCallback#onComplete}
    // will be called. Otherwise, {@link ICompletionCallback#onComplete} will be called with an error.
    public void finishExtensionProcessingAsync(JsonElement response, ExtensionManager extensionMgr, ICompletionCallback<JsonElement> finishCallback) {
        Gson        gson = new Gson();
        UafResponse r;

        try {
            UafMessage message = gson.fromJson(response, UafResponse.class);

            if (message == null) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            switch (message.getOperationType()) {
                case Reg:
                    r = gson.fromJson(response, RegistrationResponse.class);
                    break;
                case Auth:
                    r = gson.fromJson(response, AuthenticationResponse.class);
                    break;
                default:
                    throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        } catch (JsonParseException e) {
            Logger.e(TAG, "Failed to parse response.", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // An empty list is installed so finishAsync has a list to work with;
        // finishExtensionResponse turns it back into null if it is still empty.
        if (r.header.exts == null) {
            r.header.exts = new ArrayList<>();
        }

        // r is assigned inside the switch, so it is not effectively final; the lambda needs this
        // final copy.
        UafResponse finalR = r;
        ICompletionCallback<Boolean>    cb = (x, err) -> finishExtensionResponse(finishCallback, finalR, gson, x, err);
        extensionMgr.finishAsync(new ExtensionList(r.header.exts), null, cb);
    }

    /**
     * Ends extension processing. An error passes through unchanged, the Boolean result is not
     * read, and the response is serialized. Setting an empty extension list to null means Gson,
     * which skips null fields by default, leaves exts out of the JSON.
     */
    public static void finishExtensionResponse(ICompletionCallback<JsonElement> finishCallback,
                                                UafResponse r,
                                                Gson gson,
                                                Boolean x,
                                                Throwable err)
    {
        if (err != null) {
            finishCallback.onComplete(null, err);
            return;
        }

        if (r.header.exts.isEmpty()) {
            r.header.exts = null;
        }

        finishCallback.onComplete(gson.toJsonTree(r), null);
    }

    /**
     * Reinstalls the captured Tabulator and passes on only the error; deregistration produces no
     * response JSON, so success arrives as null with no error.
     */
    public static void completeDeregisterCallback(Tabulator tabulator,
                                                   ICompletionCallback<JsonElement> finishCallback,
                                                   Void x,
                                                   Throwable err) {
        Tabulator.setInstance(tabulator);
        finishCallback.onComplete(null, err);
    }
}
