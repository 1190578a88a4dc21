/*
 * Serves the ASM requests of one authenticator. The constructor builds its matcher and, through
 * the descriptor's selector, its kernel, wraps the kernel in an AKProcessor and opens the AAID's
 * registration store. Register and Authenticate run as callback chains: check the input, prepare
 * the final challenge, let the matcher verify the user here when it yields a token, send the TLV
 * command through the AKProcessor, then store the record or build the assertion response.
 * Authenticate first narrows the stored registrations to one account and may show a transaction.
 * Deregister, GetRegistrations and OpenSettings answer synchronously, and every request shares the
 * AntiHammering instance and the cached GetInfo result.
 */
package com.dorrotro.android.client.asm.core.uaf;

import android.content.Context;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.asm.api.uaf.json.Transaction;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;
import com.dorrotro.android.client.utils.TransactionUIFactory;
import com.dorrotro.android.client.utils.UserSelectionUIFactory;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabaseFactory;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One ASM authenticator (one AAID of a descriptor): its matcher, its kernel (chosen by the
 * descriptor's selector) and its registration database. It runs the ASM requests Register,
 * Authenticate, Deregister, GetRegistrations and OpenSettings for the calling application, keeping
 * each application's registrations apart by its caller id.
 */
public class AuthenticatorCore {

    private static final String TAG = "AuthenticatorCore";

    /**
     * Extension id that asks for key attestation during Register. When it is present and the
     * kernel returns an X.509 attestation, the response carries that attestation back under the
     * same id.
     */
    public static final String KEY_ATTESTATION_EXTENSION = "fido.uaf.android.key_attestation";

    /** The ASM versions this ASM speaks. */
    public static final List<Version> ASM_VERSIONS = Arrays.asList(new Version((short) 1, (short) 0), new Version((short) 1, (short) 1));

    /** A registered user of the application, with its key. */
    public static class Username {
        public final String username;
        public final String keyID;
        public final String keyHandle;

        public Username(String username, String keyID, String keyHandle) {
            this.username = username;
            this.keyID = keyID;
            this.keyHandle = keyHandle;
        }
    }

    /** The transaction the user was shown and what they answered; null content when there was none. */
    public static class TCDisplayResponse {
        public final Outcome outcome;
        /**
         * The decoded bytes of the transaction content, or null. The kernel gets them as the
         * transaction, and the matcher gets them as UTF-8 text.
         */
        public final byte[] content;

        public TCDisplayResponse(Outcome outcome, byte[] content) {
            this.outcome = outcome;
            this.content = content;
        }
    }

    /** The user verification token from a matcher the ASM runs itself; null when the kernel verifies. */
    public static class UserVerifyResponse {
        /**
         * Null unless the matcher type is USER_VERIFY_TOKEN. Both Register and Authenticate pass
         * it to the kernel request either way.
         */
        public final byte[] userVerifyToken;

        public UserVerifyResponse(byte[] userVerifyToken) {
            this.userVerifyToken = userVerifyToken;
        }
    }

    public final Context context;
    public final IAuthenticatorDescriptor descriptor;
    public final IAuthenticatorDescriptor.AAIDInfo aaidInfo;
    public final IMatcher matcher;
    public final IAuthenticatorKernel kernel;
    public final AKProcessor akProcessor;
    public final AuthenticatorDatabase database;
    public final AntiHammering antiHammering;
    /**
     * Decided once from the matcher's declared parameter classes. It chooses which params class
     * newMatcherInParams builds and whether verifyUserIfAsmManaged runs the matcher itself.
     */
    public final MatcherParamsHelper.AuthenticatorMatcherType matcherType;
    public final Gson gson = StrictTypeAdapter.GsonBuilder().create();
    /**
     * Cache filled by the first getInfo call. It is read and written only inside the synchronized
     * getInfo.
     */
    private AuthenticatorInfo info;

    /**
     * Makes the descriptor's matcher and kernel. {@link #isAvailable()} is false when the selector
     * gives no kernel (the device lacks what the authenticator needs).
     */
    public AuthenticatorCore(Context context, IAuthenticatorDescriptor descriptor,
                             IAuthenticatorDescriptor.AAIDInfo aaidInfo, ProtocolType protocolType) {
        // Only the application context is kept. Screens are reached per request through the
        // ActivityProxy arguments.
        this.context = context.getApplicationContext();
        this.descriptor = descriptor;
        this.aaidInfo = aaidInfo;
        try {
            // The matcher and selector classes need public constructors with exactly these
            // parameter types. Any reflective failure becomes an IllegalArgumentException naming
            // the AAID, including an exception thrown inside a constructor, which arrives wrapped
            // as InvocationTargetException.
            matcher = descriptor.getMatcherClass().getConstructor(Context.class, ProtocolType.class)
                    .newInstance(this.context, protocolType);
            IAKSelector selector = descriptor.getAuthenticatorSelectorClass()
                    .getConstructor(Context.class, ProtocolType.class, IAuthenticatorDescriptor.class, IMatcher.class, IAuthenticatorDescriptor.AAIDInfo.class)
                    .newInstance(this.context, protocolType, descriptor, matcher, aaidInfo);
            // A null kernel is allowed here. It leaves akProcessor null, so isAvailable is false
            // and getInfo refuses.
            kernel = selector.getAuthenticatorKernel();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Authenticator " + aaidInfo.aaid + " can not be created", e);
        }
        akProcessor = kernel == null ? null : new AKProcessor(this.context, kernel);
        matcherType = MatcherParamsHelper.getMatcherType(matcher);
        // One registration store per AAID, opened even when no kernel was found.
        database = AuthenticatorDatabaseFactory.createAuthenticatorStore(false, aaidInfo.aaid,
                new CryptoModule(aaidInfo.aaid, this.context), this.context, null);
        // This one instance goes into every matcher input built by newMatcherInParams and into the
        // settings screen, so attempt counting is shared across Register, Authenticate and
        // settings.
        antiHammering = new AntiHammering(database, database::eraseDatabase);
    }

    public boolean isAvailable() {
        return akProcessor != null;
    }

    /** The authenticator as GetInfo reports it (asked of the kernel once). */
    public synchronized AuthenticatorInfo getInfo() {
        // Throws rather than reporting through a callback, so callers such as registerAsync see
        // the AsmException thrown out of the call itself.
        if (!isAvailable()) {
            throw new AsmException(Outcome.AUTHENTICATOR_DISCONNECTED, "No kernel for " + aaidInfo.aaid);
        }
        if (info == null) {
            // The kernel's general info is the base. The ASM-level fields below are written onto
            // the object shallowCopy returns, and only the first call asks the kernel.
            AuthenticatorInfo ak = akProcessor.getAKInfo(aaidInfo.aaid).generalInfo.shallowCopy();
            ak.asmVersions = new ArrayList<>(ASM_VERSIONS);
            ak.ksLabel = aaidInfo.label;
            // The hints are ORed together as a bit set. For example, two hints whose UAF values
            // are 1 and 8 give 9, and an empty hint list gives 0.
            long hints = 0;
            for (IAuthenticatorKernel.AttachmentHint hint : kernel.getAttachmentHint()) {
                hints |= hint.getUafValue();
            }
            ak.attachmentHint = hints;
            ak.hasSettings = descriptor.hasSettings();
            ak.title = context.getString(descriptor.getTitle());
            ak.description = context.getString(descriptor.getDescription());
            info = ak;
        }
        // Set on every call, outside the cache, so an enrollment made after the first GetInfo is
        // reported.
        info.isUserEnrolled = matcher.isUserEnrolled() == IMatcher.EnrollState.ENROLLED;
        return info;
    }

    /**
     * Uses List.contains, so the match goes by Version.equals against 1.0 and 1.1.
     */
    public boolean hasAsmVersion(Version version) {
        return ASM_VERSIONS.contains(version);
    }

    // ---- Register

    public void registerAsync(RegisterIn in, List<Extension> exts, ActivityProxy activityProxy,
                              String callerId, ICompletionCallback<ASMResponse> callback) {
        // Bad input is reported through the callback, not thrown. The username limit of 128 counts
        // UTF-16 chars, not bytes.
        if (in == null || isEmpty(in.appID) || isEmpty(in.username) || in.username.length() > 128
                || isEmpty(in.finalChallenge)) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Invalid Register arguments"));
            return;
        }
        // An attestation type that GetInfo does not list ends the request before the user sees any
        // prompt.
        if (!getInfo().attestationTypes.contains(in.attestationType)) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Attestation type " + in.attestationType + " is not supported"));
            return;
        }
        // Prepared once. The same bytes go to the matcher, to the kernel command and, when key
        // attestation is asked for, to the kernel as the key store attestation challenge.
        final byte[] finalChallenge = akProcessor.prepareFinalChallenge(in.finalChallenge);
        final boolean keyAttestation = findExtension(exts, KEY_ATTESTATION_EXTENSION) != null;
        // Handed to the matcher, which may add entries. onRegisterAkResult stores them with the
        // new registration.
        final Map<String, String> dbExtensions = new HashMap<>();
        // No transaction text and no key id on Register. The key does not exist yet.
        IMatcher.MatcherInParams matcherInParams = newMatcherInParams(null, finalChallenge, activityProxy)
                .setAppId(in.appID).setCallerId(callerId).setDbExtensions(dbExtensions).setExtensions(toMatcherExtensions(exts));

        // For a kernel-verified matcher this calls back at once with a null token, so the kernel
        // command below runs on the same thread.
        verifyUserIfAsmManaged(matcherInParams, true, (uvResponse, uvError) -> {
            if (uvError != null) {
                callback.onComplete(null, uvError);
                return;
            }
            // The key handle access token binds the key to the app id. toMatcherExtensions is
            // called again here, so the kernel gets a list separate from the matcher's.
            AKProcessor.UafAKRequestParams request = new AKProcessor.UafAKRequestParams()
                    .setCmd(TLVCommandEncoder.CMD_REGISTER)
                    .setAppID(in.appID.getBytes(Charsets.utf8Charset))
                    .setFinalChallenge(finalChallenge)
                    .setUserName(in.username.getBytes(Charsets.utf8Charset))
                    .setAttestationType(in.attestationType)
                    .setKHAccessToken(khAccessToken(in.appID, callerId))
                    .setUserVerifyToken(uvResponse.userVerifyToken)
                    .setMatcherType(matcherType)
                    .setMatcherInParams(matcherInParams)
                    .setExtensions(toMatcherExtensions(exts))
                    .setKSAttestationChallenge(keyAttestation ? finalChallenge : null)
                    .setAuthenticatorDescriptor(descriptor);
            akProcessor.processAKAsync(request, (akResponse, akError) ->
                    onRegisterAkResult(in, callerId, dbExtensions, keyAttestation, callback, akResponse, akError));
        });
    }

    private void onRegisterAkResult(RegisterIn in, String callerId, Map<String, String> dbExtensions,
                                    boolean keyAttestation, ICompletionCallback<ASMResponse> callback,
                                    AKProcessor.UafAKResponseParams akResponse, Throwable akError) {
        // A transport or processing error is passed on as is, while a non-success outcome from the
        // kernel becomes an AsmException carrying that outcome.
        if (akError != null) {
            callback.onComplete(null, akError);
            return;
        }
        if (akResponse.getOutcome() != Outcome.SUCCESS) {
            callback.onComplete(null, new AsmException(akResponse.getOutcome(), "Register command failed"));
            return;
        }
        // The record starts from what the kernel asked to store, then gets the caller id. Lookups
        // by caller id later keep each application's keys apart.
        AuthenticatorDatabase.RegistrationRecord record = new AuthenticatorDatabase.RegistrationRecord(akResponse.regToBeStored);
        record.callerID = callerId;
        record.appID = in.appID;
        record.userID = in.username;
        record.timeStamp = System.currentTimeMillis();
        // Kernel values win on duplicate keys. For example, matcher "a"="1" and kernel "a"="2"
        // store "a"="2".
        Map<String, String> kvs = new HashMap<>(dbExtensions);
        kvs.putAll(akResponse.regToBeStored.kvs);
        record.kvs = kvs;
        // Stored only after the kernel succeeded, so a failed Register leaves no record behind.
        database.addRegistration(record);

        RegisterOut out = new RegisterOut();
        out.assertion = akResponse.assertion;
        out.assertionScheme = getInfo().assertionScheme;
        ASMResponse response = new ASMResponse();
        // Gson turns an object into a JsonObject tree, which is what the cast expects.
        response.responseData = (JsonObject) gson.toJsonTree(out);
        // Both are needed: the extension was requested, and the kernel actually returned an
        // attestation.
        if (keyAttestation && akResponse.KSAttestationX509 != null) {
            response.exts = new ArrayList<>();
            response.exts.add(new Extension(KEY_ATTESTATION_EXTENSION, akResponse.KSAttestationX509, false));
        }
        response.setOutcome(Outcome.SUCCESS);
        callback.onComplete(response, null);
    }

    // ---- Authenticate

    public void authenticateAsync(AuthenticateIn in, List<Extension> exts, ActivityProxy activityProxy,
                                  String callerId, ICompletionCallback<ASMResponse> callback) {
        if (in == null || isEmpty(in.appID) || isEmpty(in.finalChallenge)) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Invalid Authenticate arguments"));
            return;
        }
        // Only registrations of this caller and app id are candidates, narrowed by the key ids in
        // the request.
        List<AuthenticatorDatabase.RegistrationRecord> registrations =
                database.getRegistrations(callerId, in.appID, in.keyIDs);
        // ACCESS_DENIED is reported before any UI is shown.
        if (registrations.isEmpty()) {
            callback.onComplete(null, new AsmException(Outcome.ACCESS_DENIED, "No registration for " + in.appID));
            return;
        }
        // One key per user: the user picks the account when several are registered.
        final LinkedHashMap<String, AuthenticatorDatabase.RegistrationRecord> byUser = new LinkedHashMap<>();
        // Keeps one record per user id. A later record replaces an earlier one, but the user keeps
        // the position it was first seen at. For example, (alice,k1), (bob,k2), (alice,k3) gives
        // alice→k3 and bob→k2, in the order alice, bob.
        for (AuthenticatorDatabase.RegistrationRecord record : registrations) {
            byUser.put(record.userID, record);
        }
        final ArrayList<String> users = new ArrayList<>(byUser.keySet());
        // With a single account the chooser is skipped.
        if (users.size() == 1) {
            onUserChosen(in, exts, activityProxy, callerId, byUser.get(users.get(0)), callback);
            return;
        }
        UserSelectionUIFactory.getInstance().createUserSelectionUIInstance().openUIAsync(activityProxy, users, false, (index, error) -> {
            if (error != null) {
                callback.onComplete(null, error);
            } else if (index == null || index < 0 || index >= users.size()) {
                callback.onComplete(null, new AsmException(Outcome.CANCELED, "No account chosen"));
            } else {
                onUserChosen(in, exts, activityProxy, callerId, byUser.get(users.get(index)), callback);
            }
        });
    }

    private void onUserChosen(AuthenticateIn in, List<Extension> exts, ActivityProxy activityProxy, String callerId,
                              AuthenticatorDatabase.RegistrationRecord record, ICompletionCallback<ASMResponse> callback) {
        Transaction transaction = chooseTransaction(in.transaction);
        // With a Custom transaction UI the matcher gets the text through transText and shows it
        // itself, so no screen opens here and the outcome is set to SUCCESS.
        if (transaction == null || descriptor.getTransactionUIType() == IAuthenticatorDescriptor.TransactionUI.Custom) {
            // No transaction, or the matcher shows it itself.
            byte[] content = transaction == null ? null : TLVCommandEncoder.b64urlDecode(transaction.content);
            onTransactionShown(in, exts, activityProxy, callerId, record, transaction,
                    new TCDisplayResponse(Outcome.SUCCESS, content), callback);
            return;
        }
        // The screen gets the still-encoded content and its type. The bytes are decoded only after
        // the user confirms.
        TransactionUIFactory.getInstance().createTransactionUIInstance().openUIAsync(activityProxy,
                transaction.content, transaction.contentType, new HashMap<>(), (outcome, error) -> {
                    if (error != null) {
                        callback.onComplete(null, error);
                    } else if (outcome != Outcome.SUCCESS) {
                        // A null outcome is treated as CANCELED, and any other non-success outcome
                        // is passed on.
                        callback.onComplete(null, new AsmException(outcome == null ? Outcome.CANCELED : outcome, "Transaction not confirmed"));
                    } else {
                        onTransactionShown(in, exts, activityProxy, callerId, record, transaction,
                                new TCDisplayResponse(outcome, TLVCommandEncoder.b64urlDecode(transaction.content)), callback);
                    }
                });
    }

    private void onTransactionShown(AuthenticateIn in, List<Extension> exts, ActivityProxy activityProxy, String callerId,
                                    AuthenticatorDatabase.RegistrationRecord record, Transaction transaction,
                                    TCDisplayResponse tcDisplayResponse, ICompletionCallback<ASMResponse> callback) {
        // Prepared only after any account choice and transaction confirmation, just before the
        // matcher runs.
        final byte[] finalChallenge = akProcessor.prepareFinalChallenge(in.finalChallenge);
        String transText = tcDisplayResponse.content == null ? null : new String(tcDisplayResponse.content, Charsets.utf8Charset);
        // A copy, so the matcher can add entries without touching the map held by the stored
        // record.
        final HashMap<String, String> dbExtensions = new HashMap<>(record.kvs);
        IMatcher.MatcherInParams matcherInParams = newMatcherInParams(transText, finalChallenge, activityProxy)
                .setAppId(in.appID).setCallerId(callerId).setKeyId(record.keyID)
                .setDbExtensions(dbExtensions).setExtensions(toMatcherExtensions(exts));
        // false sends the matcher to authenticateAsync rather than registerAsync.
        verifyUserIfAsmManaged(matcherInParams, false, (uvResponse, uvError) -> {
            if (uvError != null) {
                callback.onComplete(null, uvError);
                return;
            }
            // Only the chosen record's key is sent, decoded from the base64url form it is stored
            // in.
            List<byte[]> keyHandles = new ArrayList<>();
            keyHandles.add(TLVCommandEncoder.b64urlDecode(record.keyHandle));
            AKProcessor.UafAKRequestParams request = new AKProcessor.UafAKRequestParams()
                    .setCmd(TLVCommandEncoder.CMD_SIGN)
                    .setAppID(in.appID.getBytes(Charsets.utf8Charset))
                    .setFinalChallenge(finalChallenge)
                    .setTransaction(tcDisplayResponse.content)
                    .setKHAccessToken(khAccessToken(in.appID, callerId))
                    .setKeyHandles(keyHandles)
                    .setKeyID(TLVCommandEncoder.b64urlDecode(record.keyID))
                    .setUserVerifyToken(uvResponse.userVerifyToken)
                    .setMatcherType(matcherType)
                    .setMatcherInParams(matcherInParams)
                    .setExtensions(toMatcherExtensions(exts))
                    .setAuthenticatorDescriptor(descriptor);
            List<AuthenticatorDatabase.RegistrationRecord> used = new ArrayList<>();
            used.add(record);
            // The arguments line up, in order, with the first fourteen parameters of
            // forwardAuthenticateAkResult. The extension list is copied, and an empty list stands
            // in for null.
            akProcessor.processAKAsync(request, new AuthenticateCompletionCallback(this, callerId, in, in.appID,
                    callback, activityProxy, exts == null ? new ArrayList<>() : new ArrayList<>(exts), finalChallenge,
                    tcDisplayResponse, uvResponse, tcDisplayResponse.content, used, dbExtensions, new ASMResponse()));
        });
    }

    /**
     * Ends an authentication with the kernel's answer: the UAFV1TLV assertion, or the error.
     */
    public static void forwardAuthenticateAkResult(AuthenticatorCore core, String origin, AuthenticateIn authenticateIn,
                                                   String appId, ICompletionCallback callback, ActivityProxy activityProxy,
                                                   ArrayList extensions, byte[] challenge, TCDisplayResponse tcDisplayResponse,
                                                   UserVerifyResponse userVerifyResponse, byte[] rawData, List matchers,
                                                   HashMap params, ASMResponse asmResponse,
                                                   AKProcessor.UafAKResponseParams result, Throwable ex) {
        // Of the passed-along arguments, only core, origin, appId, callback and asmResponse are
        // read here. The response is filled into the asmResponse created in onTransactionShown.
        if (ex != null) {
            callback.onComplete(null, ex);
            return;
        }
        if (result.getOutcome() != Outcome.SUCCESS) {
            callback.onComplete(null, new AsmException(result.getOutcome(), "Sign command failed"));
            return;
        }
        AuthenticateOut out = new AuthenticateOut();
        out.assertion = result.assertion;
        out.assertionScheme = core.getInfo().assertionScheme;
        asmResponse.responseData = (JsonObject) core.gson.toJsonTree(out);
        asmResponse.setOutcome(Outcome.SUCCESS);
        Logger.i(TAG, "Authenticated " + appId + " for " + origin);
        callback.onComplete(asmResponse, null);
    }

    // ---- Deregister, GetRegistrations, OpenSettings

    /** An empty key id removes every registration of the application. */
    public ASMResponse deregister(DeregisterIn in, List<Extension> exts, String callerId) {
        // A null key id is rejected, while an empty one selects every key of the app. Errors are
        // thrown because this runs synchronously.
        if (in == null || isEmpty(in.appID) || in.keyID == null) {
            throw new AsmException(Outcome.FAILURE, "Invalid Deregister arguments");
        }
        // Reads all of this caller's registrations for the app and filters by key id in the loop.
        for (AuthenticatorDatabase.RegistrationRecord record : database.getRegistrations(callerId, in.appID, null)) {
            if (!in.keyID.isEmpty() && !in.keyID.equals(record.keyID)) {
                continue;
            }
            AKProcessor.UafAKRequestParams request = new AKProcessor.UafAKRequestParams()
                    .setCmd(TLVCommandEncoder.CMD_DEREGISTER)
                    .setAppID(in.appID.getBytes(Charsets.utf8Charset))
                    .setKeyID(TLVCommandEncoder.b64urlDecode(record.keyID))
                    .setKHAccessToken(khAccessToken(in.appID, callerId))
                    .setAuthenticatorDescriptor(descriptor);
            // The key handle is sent only when the kernel asks for one and the record holds one.
            if (kernel.requiresKeyHandleForDereg() && record.keyHandle != null) {
                List<byte[]> keyHandles = new ArrayList<>();
                keyHandles.add(TLVCommandEncoder.b64urlDecode(record.keyHandle));
                request.setKeyHandles(keyHandles);
            }
            // Only AsmException is caught. Any other exception leaves the loop, keeping this
            // record and the ones after it.
            try {
                akProcessor.processAK(request);
            } catch (AsmException e) {
                // The key may be gone already; the registration is removed all the same.
                Logger.w(TAG, "Deregister command failed for " + record.keyID, e);
            }
            database.removeRegistration(callerId, in.appID, record.keyID);
        }
        // SUCCESS also when no registration matched.
        ASMResponse response = new ASMResponse();
        response.setOutcome(Outcome.SUCCESS);
        return response;
    }

    public ASMResponse getRegistrations(String callerId) {
        // Groups key ids by app id in first-seen order. For example, records (app1,k1), (app2,k2),
        // (app1,k3) give app1 [k1, k3] and app2 [k2].
        LinkedHashMap<String, GetRegistrationsOut.AppRegistration> byApp = new LinkedHashMap<>();
        for (AuthenticatorDatabase.RegistrationRecord record : database.getRegistrations(callerId)) {
            GetRegistrationsOut.AppRegistration reg = byApp.get(record.appID);
            if (reg == null) {
                reg = new GetRegistrationsOut.AppRegistration();
                reg.appID = record.appID;
                byApp.put(record.appID, reg);
            }
            reg.keyIDs.add(record.keyID);
        }
        GetRegistrationsOut out = new GetRegistrationsOut();
        out.appRegs.addAll(byApp.values());
        ASMResponse response = new ASMResponse();
        response.responseData = (JsonObject) gson.toJsonTree(out);
        response.setOutcome(Outcome.SUCCESS);
        return response;
    }

    public ASMResponse openSettings(ActivityProxy activityProxy) {
        ASMResponse response = new ASMResponse();
        // Without settings the matcher is never asked, and the response is FAILURE.
        if (!descriptor.hasSettings()) {
            response.setOutcome(Outcome.FAILURE);
            return response;
        }
        IMatcher.MatcherSettingsOutParams out = matcher.settings(
                new IMatcher.MatcherSettingsInParams(antiHammering, aaidInfo.aaid, activityProxy));
        // A null result from the matcher counts as FAILURE.
        response.setOutcome(out == null ? Outcome.FAILURE : Outcome.SUCCESS);
        return response;
    }

    // ---- helpers

    private IMatcher.MatcherInParams newMatcherInParams(String transText, byte[] finalChallenge, ActivityProxy activityProxy) {
        // Both variants carry the same values. Only the class differs, matching the parameter
        // class the matcher declared.
        if (matcherType == MatcherParamsHelper.AuthenticatorMatcherType.USER_VERIFY_TOKEN) {
            return new UVTMatcherInParams(null, transText, finalChallenge, antiHammering, aaidInfo.aaid,
                    database.hasRegistrations(), activityProxy);
        }
        return new IMatcher.MatcherInParams(null, transText, finalChallenge, antiHammering, aaidInfo.aaid,
                database.hasRegistrations(), activityProxy);
    }

    /**
     * Matchers that answer with a user verification token run here, before the kernel command;
     * the others run inside the kernel and this answers at once with no token.
     */
    private void verifyUserIfAsmManaged(IMatcher.MatcherInParams params, boolean isRegister,
                                        ICompletionCallback<UserVerifyResponse> callback) {
        // Kernel and key store matchers run inside the kernel command, so no token is produced
        // here.
        if (matcherType != MatcherParamsHelper.AuthenticatorMatcherType.USER_VERIFY_TOKEN) {
            callback.onComplete(new UserVerifyResponse(null), null);
            return;
        }
        ICompletionCallback<IMatcher.MatcherOutParams> onMatched = (out, error) -> {
            if (error != null) {
                callback.onComplete(null, error);
                return;
            }
            // A null result counts as FAILURE. Otherwise the matcher's result code is mapped to an
            // outcome.
            Outcome outcome = out == null ? Outcome.FAILURE : IMatcher.RESULT.fromResult(out.getMatchResult());
            if (outcome != Outcome.SUCCESS) {
                callback.onComplete(null, new AsmException(outcome, "User verification failed"));
            } else {
                // The cast relies on getMatcherType having found a UVTMatcherOutParams out-params
                // class for this matcher.
                callback.onComplete(new UserVerifyResponse(((UVTMatcherOutParams) out).getUVT()), null);
            }
        };
        if (isRegister) {
            matcher.registerAsync(params, onMatched);
        } else {
            matcher.authenticateAsync(params, onMatched);
        }
    }

    /**
     * Binds the key to the application; the caller's registrations are kept apart by the database,
     * which is looked up by caller id.
     */
    private byte[] khAccessToken(String appId, String callerId) {
        return akProcessor.getKHAccessToken(appId, null, true, null, null);
    }

    /** The first transaction the authenticator can show ("text/plain"), or null. */
    private Transaction chooseTransaction(List<Transaction> transactions) {
        // Types other than text/plain and entries without content are skipped. The first match
        // wins, and null comes back when none qualifies.
        if (transactions == null) {
            return null;
        }
        for (Transaction t : transactions) {
            if (t != null && "text/plain".equals(t.contentType) && t.content != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose id matches. Null entries are skipped, and a null list gives
     * null.
     */
    private static Extension findExtension(List<Extension> exts, String id) {
        if (exts != null) {
            for (Extension ext : exts) {
                if (ext != null && id.equals(ext.id)) {
                    return ext;
                }
            }
        }
        return null;
    }

    /** Extension data goes to the matcher and kernel as the UTF-8 bytes of its text. */
    private static List<IMatcher.Extension> toMatcherExtensions(List<Extension> exts) {
        List<IMatcher.Extension> list = new ArrayList<>();
        if (exts != null) {
            for (Extension ext : exts) {
                // Entries without an id are dropped.
                if (ext == null || ext.id == null) {
                    continue;
                }
                IMatcher.Extension m = new IMatcher.Extension();
                m.id = ext.id;
                // A missing flag counts as false. For example, data "ab" becomes the two bytes
                // 0x61 0x62.
                m.fail_if_unknown = Boolean.TRUE.equals(ext.fail_if_unknown);
                m.data = ext.data == null ? null : ext.data.getBytes(Charsets.utf8Charset);
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Treats null like "".
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
