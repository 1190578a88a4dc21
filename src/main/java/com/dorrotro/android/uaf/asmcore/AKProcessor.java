/*
 * Drives commands from the ASM layer to an authenticator kernel and shapes the results.
 * processAKAsync packs a UafAKRequestParams into a key map and reads biometric options from its
 * extensions into the biometricDuration and authFpSilently fields. It then hands the request and
 * map to the kernel. The kernel's callback goes through handleAKResult, which maps errors to
 * AsmException outcomes, attaches the KSATTESTATIONX509 value from the map and optionally logs
 * conformance-test traces before calling back. processAK wraps this in a blocking call that
 * getAKInfo uses for an info query, and the remaining helpers hash challenges, key-handle access
 * tokens and transaction tokens with the kernel's digest method.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.ResultContainer;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.AuthenticatorException;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AK commands processor.
 */
public class AKProcessor
{
    /**
     * Supplies the digest method for every hash helper here and executes every command; set once
     * in the constructor.
     */
    public final IAuthenticatorKernel kernel;
    /**
     * Read once from AppSDKConfig at construction; when true, handleAKResult encodes each request
     * and response and logs them.
     */
    public final boolean conformanceTestEnabled;

    /**
     * Set by each processAKAsync call and reset to 0 when the extension or its duration key is
     * absent; it is shared by all requests on this instance, so a later call overwrites the value
     * of an earlier one.
     */
    public int biometricDuration = 0;
    /**
     * True only when the biometric options give scan as false; reset to false by each
     * processAKAsync call.
     */
    public boolean authFpSilently = false;

    /**
     * Completes one kernel request by either forwarding an error or returning the kernel's
     * response with extra fields; each branch calls the callback once and returns.
     */
    public final void handleAKResult(Tabulator tb, ICompletionCallback<UafAKResponseParams> callback,
                                HashMap<IAuthenticatorKernel.AKDataKeys, Object> akData, UafAKRequestParams akReq,
                                IAuthenticatorKernel.AKResponseParams akResponse, Throwable error) {
        // Re-installs the Tabulator captured in processAKAsync, since this runs from the kernel's
        // completion callback rather than in the caller's frame.
        Tabulator.setInstance(tb);

        // An authenticator-unavailable status becomes AUTHENTICATOR_DISCONNECTED, an AsmException
        // passes through unchanged, and anything else is wrapped as FAILURE with the original as
        // its cause.
        if (error != null) {
            if (error instanceof AuthenticatorException && ((AuthenticatorException) error).getStatusCode() == AuthenticatorException.StatusCode.AUTHENTICATOR_UNAVAILABLE) {
                callback.onComplete(null, new AsmException(Outcome.AUTHENTICATOR_DISCONNECTED, "Authenticator is disconnected", error));
                return;
            } else if (error instanceof AsmException) {
                callback.onComplete(null, error);
                return;
            } else {
                callback.onComplete(null, new AsmException(Outcome.FAILURE, "AK process failed", error));
                return;
            }
        }

        // The kernel must answer with UafAKResponseParams; any other subclass raises
        // ClassCastException here.
        final UafAKResponseParams responseParams = (UafAKResponseParams)akResponse;
        // Copies the value the kernel left in the shared akData map; it is null if the kernel
        // stored none.
        responseParams.KSAttestationX509 = (String) akData.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONX509);

        if (conformanceTestEnabled) {
            // The request is TLV-encoded and then base64url-encoded, logged with its cmd, and the
            // message returned by the logger is paired with the encoded response.
            String msg = TLVCommandEncoder.b64url(TLVCommandEncoder.encode(akReq));

            msg = ConformanceTest.logAuthnrRequest(akReq.cmd, msg);

            String resp = TLVCommandEncoder.encodeResponse(responseParams, akReq.cmd);
            ConformanceTest.logResponse(msg, resp);
        }

        callback.onComplete(responseParams, null);
    }

    /**
     * Constructor.
     *
     * @param context AppContext.
     * @param kernel  IAuthenticatorKernel implementation.
     */
    public AKProcessor(Context context, IAuthenticatorKernel kernel) {
        AppSDKConfig cfg = AppSDKConfig.getInstance(context);
        conformanceTestEnabled = cfg.get(AppSDKConfig.Key.conformanceTestEnabled).getAsBoolean();
        this.kernel = kernel;
    }

    /**
     * Get Authenticator info.
     */
    public AkAuthnrInfo getAKInfo(String aaid) {
        Logger.i("AKProcessor", "Get Info for " + aaid);

        UafAKRequestParams reqParam = new UafAKRequestParams();
        // Issues a fixed info command code through the blocking processAK, so this call waits for
        // the kernel.
        reqParam.setCmd((short) 13313);

        UafAKResponseParams info = processAK(reqParam);

        // Returns the first authenticator whose aaid matches ignoring case, so "AB" matches "ab";
        // an empty list or no match ends in the AsmException below.
        for(int i = 0; i < info.info.authenticators.size(); i++){
            AkAuthnrInfo  gi = info.info.authenticators.get(i);

            if(aaid.equalsIgnoreCase(gi.generalInfo.aaid))
                return info.info.authenticators.get(i);
        }

        throw new AsmException(Outcome.FAILURE, "Can not find requested Authenticator.");
    }

    /**
     * Get KH AccessToken.
     *
     * @param FacetID AppID.
     * @param transcationHash Transaction data hash.
     * @return KHAccessToken.
     */
    public byte[] getKHAccessToken(String FacetID, byte[] keyHandle, boolean isLocalKey
            , byte[] KSAttestationChallenge, byte[] transcationHash) {
        // Feeds parts into the kernel's digest in a fixed order: facet ID as UTF-8, KS attestation
        // challenge, transaction hash, then key handle. Null parts are skipped, and reordering
        // these steps changes every token.
        IAKDigestMethod hash = kernel.getDigestMethod();

        if (FacetID != null) {
            hash.update(FacetID.getBytes(Charsets.utf8Charset));
        }

        if (KSAttestationChallenge != null) {
            hash.update(KSAttestationChallenge);
        }

        if (transcationHash != null) {
            hash.update(transcationHash);
        }

        // The key handle is mixed in only for non-local keys; for a local key with facet "x" and
        // no other parts, the token is the digest of the UTF-8 bytes of "x" alone.
        if (!isLocalKey && keyHandle != null) {
            hash.update(keyHandle);
        }

        return hash.digest();
    }

    /**
     * PostProcess
     */
    public boolean postProcessAK() {
        return kernel.postProcess();
    }

    /**
     * prepare AK final challenge.
     *
     * @param finalChallenge Final challenge.
     * @return AK final challenge.
     */
    public byte[] prepareFinalChallenge(String finalChallenge) {
        // Hashes the UTF-8 bytes of the challenge string in one step; a null finalChallenge throws
        // NullPointerException.
        byte[] finalChalBytes = finalChallenge.getBytes(Charsets.utf8Charset);
        IAKDigestMethod hash = kernel.getDigestMethod();

        return hash.digest(finalChalBytes);
    }

    /**
     * prepare TCToken.
     *
     * @param TCTokenHash Data to be hashed, may be null.
     * @param TCToken     TCToken.
     * @return TLV encoded TCToken.
     */
    public byte[] prepareTCToken(byte[] TCTokenHash, byte[] TCToken) {
        byte[] TCHash;
        // When there is no input to hash, TCHash becomes an empty array, so the value field below
        // carries only the token.
        if(TCTokenHash != null) {
            IAKDigestMethod hash = kernel.getDigestMethod();
            TCHash = hash.digest(TCTokenHash);
        }
        else {
            TCHash = new byte[0];
        }

        // The size is two headers of a 2-byte tag and a 2-byte length (8 bytes) plus the one-byte
        // value of the first element; a 32-byte hash and a 16-byte token give 9 + 48 = 57 bytes.
        ByteBuffer ttbuf = ByteBuffer.allocate((short) (9 + TCHash.length + TCToken.length));
        // Every short written below is little-endian.
        ttbuf.order(ByteOrder.LITTLE_ENDIAN);

        // First element: a tag, length 1, and a single zero byte as its value.
        ttbuf.putShort((short) 10485);
        ttbuf.putShort((short) 1);
        ttbuf.put((byte) 0);

        // Second element: a tag, then the combined length of hash and token, then the hash
        // followed by the token.
        ttbuf.putShort((short) 10486);
        ttbuf.putShort((short) (TCHash.length + TCToken.length));
        ttbuf.put(TCHash);
        ttbuf.put(TCToken);

        // The buffer is filled exactly to capacity, so its whole backing array is the result.
        return ttbuf.array();
    }

    /**
     * @deprecated Use async call instead.
     *            This method blocks until the operation is finished.
     *            See {@link #processAKAsync(UafAKRequestParams, ICompletionCallback)}.
     */
    @Deprecated
    public UafAKResponseParams processAK(UafAKRequestParams akRequestParams) {
        ResultContainer<UafAKResponseParams> resultContainer = new ResultContainer<>();
        // resultContainer::set serves as the completion callback, and the container's get() then
        // supplies the response from its data field.
        processAKAsync(akRequestParams, resultContainer::set);
        return (UafAKResponseParams) resultContainer.get().data;
    }

    public void processAKAsync(UafAKRequestParams akRequestParams,
                               ICompletionCallback<UafAKResponseParams> callback) {
        // Captured on the calling thread so handleAKResult can restore it when the kernel
        // completes.
        Tabulator tb = Tabulator.getInstance();

        // akData is shared with the kernel and later read by handleAKResult, which is how the
        // kernel passes back the attestation value.
        HashMap<IAuthenticatorKernel.AKDataKeys, Object> akData = new HashMap<>();
        akData.put(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE, akRequestParams.KSAttestationChallenge);
        akData.put(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS, akRequestParams.matcherInParams);

        List<IMatcher.Extension> extensions = akRequestParams.extensions;

        // Reset on every call so options from a previous request never carry over.
        biometricDuration = 0;
        authFpSilently = false;

        if (extensions != null && !extensions.isEmpty()) {
            for (IMatcher.Extension ext : extensions) {
                // Only the first extension with this id is read, and its data is parsed as a JSON
                // object; {"duration":30,"scan":false} sets biometricDuration to 30 and
                // authFpSilently to true. Data that is not a JSON object makes the parser throw
                // here, before the kernel is called.
                if (ext.id.equals("dorrotro.auth.biometric_options")) {
                    JsonObject biometricOptions = JsonParser.parseString(new String(ext.data)).getAsJsonObject();
                    if (biometricOptions.has("duration")) {
                        biometricDuration = biometricOptions.get("duration").getAsInt();
                    }
                    if (biometricOptions.has("scan")) {
                        authFpSilently = !biometricOptions.get("scan").getAsBoolean();
                     }
                    break;
                }
            }
        }

        // Always supplied, with the value false when no extension was present.
        akData.put(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY, authFpSilently);

        // The duration is passed to the kernel only for CMD_REGISTER and is ignored for all other
        // commands.
        if (akRequestParams.cmd == TLVCommandEncoder.CMD_REGISTER) {
            akData.put(IAuthenticatorKernel.AKDataKeys.AUTH_VALIDITY_DURATION, biometricDuration);
        }

        // The lambda captures tb, callback, akData and the request, so handleAKResult works on the
        // same objects this call built.
        kernel.processRequestAsync(akRequestParams, akData, (result, error) ->
                handleAKResult(tb, callback, akData, akRequestParams, result, error));
    }

    /**
     * Plain holder of settings and counters; the counters start at 0 and version at 1.
     */
    public static class AkConfig
    {
        public int version = 1;
        public int signCounter = 0;
        public int regCounter = 0;
        public int failCounter = 0;
        public byte[] matcherData = null;
        public byte[] enrollId = null;
    }

    public static class AuthnrAdditionalInfo
    {
        public boolean keyHandleStoredInside = false;
        public boolean builtinEnrollUI = false;
        public boolean builtinSettingUI = false;
        public boolean expectAPPID = false;
        public byte maxKeyHandle = 0;
    }

    /**
     * One authenticator entry in an info response; generalInfo is final and always present, while
     * additionalInfo can be replaced.
     */
    public static class AkAuthnrInfo
    {
        public final AuthenticatorInfo generalInfo = new AuthenticatorInfo();
        public AuthnrAdditionalInfo additionalInfo = new AuthnrAdditionalInfo();
    }

    public static class AkInfo
    {
        /**
         * authenticators starts empty and is filled in place; getAKInfo searches it.
         */
        public byte apiVersion;
        public final List<AkAuthnrInfo> authenticators = new ArrayList<>();
    }


    /**
     * The input parameter for the ASM to AK calls.
     */
    public static class UafAKRequestParams extends IAuthenticatorKernel.AKRequestParams
    {
        /**
         * Set through setCmd; processAKAsync compares it with TLVCommandEncoder.CMD_REGISTER, and
         * the conformance trace logs it.
         */
        public short cmd;
        public byte authenticatorIndex;

        public List<IMatcher.Extension> extensions;

        /**
         * processAKAsync also copies KSAttestationChallenge and matcherInParams into akData, so
         * the kernel sees them both there and in the request.
         */
        public byte[] KSAttestationChallenge;
        public IMatcher.MatcherInParams matcherInParams;

        public byte[] finalChallenge;
        public byte[] appID;
        public byte[] userName;
        public byte[] keyID;

        public byte[] additionalAKArgument;

        public byte[] aaid;
        // Key handle
        public List<byte[]> keyHandles;
        public byte[] KHAccessToken;
        public byte[] transaction;
        public byte[] transactionConfirmationToken;

        public byte[] userVerifyToken;
        public MatcherParamsHelper.AuthenticatorMatcherType matcherType;
        public byte matcherVersion;

        // For attestation
        public List<byte[]> attestationCerts;

        public PINManageParams pinManageParam;

        public short attestationType;

        public IAuthenticatorDescriptor authenticatorDescriptor;

        /**
         * pinManageParam starts non-null on every new request.
         */
        public UafAKRequestParams() {
            pinManageParam = new PINManageParams();
        }

        /**
         * Each setter stores the reference as given and returns this, so calls can be chained.
         */
        public UafAKRequestParams setAdditionalAKArgument(byte[] AdditionalAKArgument) {
            this.additionalAKArgument = AdditionalAKArgument;
            return this;
        }

        public UafAKRequestParams setAppID(byte[] AppID) {
            this.appID = AppID;
            return this;
        }

        public UafAKRequestParams setAuthenticatorDescriptor(IAuthenticatorDescriptor authenticatorDescriptor) {
            this.authenticatorDescriptor = authenticatorDescriptor;
            return this;
        }

        public UafAKRequestParams setAttestationType(short attestationType) {
            // only the two supported attestation types are accepted
            if (attestationType != TLVCommandEncoder.TAG_ATTESTATION_BASIC_SURROGATE
                    && attestationType != TLVCommandEncoder.TAG_ATTESTATION_BASIC_FULL) {
                // Thrown before assignment, so a rejected value leaves the previous
                // attestationType in place.
                throw new AsmException(Outcome.FAILURE);
            }

            this.attestationType = attestationType;
            return this;
        }

        public UafAKRequestParams setAuthenticatorIndex(byte authenticatorIndex) {
            this.authenticatorIndex = authenticatorIndex;
            return this;
        }

        public UafAKRequestParams setCmd(short cmd) {
            this.cmd = cmd;
            return this;
        }

        public UafAKRequestParams setExtensions(List<IMatcher.Extension> extensions) {
            this.extensions = extensions;
            return this;
        }

        public UafAKRequestParams setFinalChallenge(byte[] FinalChallenge) {
            this.finalChallenge = FinalChallenge;
            return this;
        }

        public UafAKRequestParams setKHAccessToken(byte[] KHAccessToken) {
            this.KHAccessToken = KHAccessToken;
            return this;
        }

        public UafAKRequestParams setKSAttestationChallenge(byte[] KSAttestationChallenge) {
            this.KSAttestationChallenge = KSAttestationChallenge;
            return this;
        }

        public UafAKRequestParams setKeyHandles(List<byte[]> KeyHandles) {
            this.keyHandles = KeyHandles;
            return this;
        }

        public UafAKRequestParams setKeyID(byte[] KeyID) {
            this.keyID = KeyID;
            return this;
        }

        public UafAKRequestParams setMatcherInParams(IMatcher.MatcherInParams MatchersInParams) {
            this.matcherInParams = MatchersInParams;
            return this;
        }

        public UafAKRequestParams setMatcherType(MatcherParamsHelper.AuthenticatorMatcherType MatcherType) {
            this.matcherType = MatcherType;
            return this;
        }

        public UafAKRequestParams setTransaction(byte[] Transaction) {
            this.transaction = Transaction;
            return this;
        }

        public UafAKRequestParams setTransactionConfirmationToken(byte[] TransactionConfirmationToken) {
            this.transactionConfirmationToken = TransactionConfirmationToken;
            return this;
        }

        public UafAKRequestParams setUserName(byte[] UserName) {
            this.userName = UserName;
            return this;
        }

        public UafAKRequestParams setUserVerifyToken(byte[] UserVerifyToken) {
            this.userVerifyToken = UserVerifyToken;
            return this;
        }
    }

    /**
     * The kernel's answer for one command: the final lists and objects start empty and are filled
     * in place, while handleAKResult sets KSAttestationX509 afterwards.
     */
    public static class UafAKResponseParams extends IAuthenticatorKernel.AKResponseParams
    {
        public short statusCode;
        public String assertion;
        public final List<AuthenticatorCore.Username> usernames = new ArrayList<>();
        public final List<GetRegistrationsOut.AppRegistration> appRegistrations = new ArrayList<>();
        public final AkInfo info = new AkInfo();
        public final AuthenticatorDatabase.RegistrationRecord regToBeStored = new AuthenticatorDatabase.RegistrationRecord();

        public byte[] additionalAKInfoToBeStored;
        public String KSAttestationX509;

        public Outcome getOutcome() {
            // Maps the raw statusCode through Outcome.fromUafCmdStatusCode.
            return Outcome.fromUafCmdStatusCode(this.statusCode);
        }
    }

    public static class PINManageParams
    {
    }
}
