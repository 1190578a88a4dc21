package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.ResultContainer;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.concat;
import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.tlv;
import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.u16;
import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.u32;
import static com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.u8;

/**
 * The UAF authenticator kernel over the Android key store: one key pair per registration, made
 * and used through the crypto layer. It answers the authenticator commands with UAFV1TLV
 * assertions (surrogate basic attestation: the key registration data is signed with the new key).
 * Key handles are kept by the ASM, wrapped by the crypto layer; each holds the key alias, the key
 * id and the KHAccessToken it was made for.
 */
public class KsUafAuthenticatorKernel implements IAuthenticatorKernel {

    private static final String TAG = "KsUafAuthenticatorKernel";

    public static final String ASSERTION_SCHEME = "UAFV1TLV";
    public static final short AUTHENTICATOR_VERSION = 1;
    /** Authentication modes of the assertion info: user verified, and transaction content shown too. */
    public static final byte AUTH_MODE_USER_VERIFIED = 0x01;
    public static final byte AUTH_MODE_TRANSACTION_SHOWN = 0x02;
    public static final short ALG_KEY_ECC_X962_DER = 0x0101;
    public static final short ALG_KEY_RSA_2048_DER = 0x0103;
    public static final int KEY_PROTECTION_SOFTWARE = 0x01;
    public static final int KEY_PROTECTION_HARDWARE = 0x02;
    public static final int KEY_PROTECTION_TEE = 0x04;
    public static final int KEY_PROTECTION_SECURE_ELEMENT = 0x08;
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x01;

    private static final SecureRandom sRandom = new SecureRandom();

    protected final ICryptoLayer mCryptoLayer;
    protected final IAuthenticatorDescriptor mDescriptor;
    protected final String mAaid;
    protected final KsLabel mLabel;
    /** What GetInfo reports: this kernel's one authenticator. */
    public final AKProcessor.AkInfo mAkUafInfo = new AKProcessor.AkInfo();

    public KsUafAuthenticatorKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        mCryptoLayer = cryptoLayer;
        mDescriptor = descriptor;
        String label = cryptoLayer.getLabel();
        IAuthenticatorDescriptor.AAIDInfo aaidInfo = descriptor.getAAIDInfo().get(label);
        if (aaidInfo == null) {
            // A label the key store does not know stands for the default label (KsLabel.byName).
            for (IAuthenticatorDescriptor.AAIDInfo candidate : descriptor.getAAIDInfo().values()) {
                if (KsLabel.byName(candidate.label).name().equals(label)) {
                    aaidInfo = candidate;
                    break;
                }
            }
        }
        if (aaidInfo == null) {
            throw new IllegalArgumentException("No AAID for key store label " + label);
        }
        mAaid = aaidInfo.aaid;
        mLabel = KsLabel.byName(label);

        mAkUafInfo.apiVersion = 1;
        AKProcessor.AkAuthnrInfo info = new AKProcessor.AkAuthnrInfo();
        AuthenticatorInfo g = info.generalInfo;
        g.aaid = mAaid;
        g.ksLabel = label;
        g.assertionScheme = ASSERTION_SCHEME;
        g.authenticationAlgorithm = mLabel.getAlg().getCalId();
        g.attestationTypes.add(TLVCommandEncoder.TAG_ATTESTATION_BASIC_SURROGATE);
        g.userVerification = UserVerification.toUafValue(descriptor.getUserVerification());
        g.keyProtection = label.contains("_SFT_") ? KEY_PROTECTION_SOFTWARE
                : mLabel.isStrongBox() ? KEY_PROTECTION_HARDWARE | KEY_PROTECTION_SECURE_ELEMENT
                : KEY_PROTECTION_HARDWARE | KEY_PROTECTION_TEE;
        g.matcherProtection = descriptor.getMatcherProtection().getUafValue();
        long hints = 0;
        for (AttachmentHint hint : getAttachmentHint()) {
            hints |= hint.getUafValue();
        }
        g.attachmentHint = hints;
        g.tcDisplay = TRANSACTION_CONFIRMATION_DISPLAY_ANY;
        g.tcDisplayContentType = "text/plain";
        g.hasSettings = descriptor.hasSettings();
        info.additionalInfo.expectAPPID = true;
        info.additionalInfo.builtinSettingUI = descriptor.hasSettings();
        mAkUafInfo.authenticators.add(info);
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    /**
     * Blocks until {@link #processRequestAsync} completes; a failure is thrown as AsmException.
     */
    @Override
    public AKResponseParams processRequest(AKRequestParams request, Map<AKDataKeys, Object> akData) {
        ResultContainer<AKResponseParams> result = new ResultContainer<>();
        processRequestAsync(request, akData, result::set);
        return result.get().data;
    }

    @Override
    public void processRequestAsync(AKRequestParams request, Map<AKDataKeys, Object> akData,
                                    ICompletionCallback<AKResponseParams> callback) {
        AKProcessor.UafAKRequestParams params = (AKProcessor.UafAKRequestParams) request;
        try {
            switch (params.cmd) {
                case TLVCommandEncoder.CMD_GETINFO:
                    callback.onComplete(TLVCommandEncoder.decode(TLVCommandEncoder.CMD_GETINFO,
                            TLVCommandEncoder.prepareGetInfoResponse(mAkUafInfo)), null);
                    break;
                case TLVCommandEncoder.CMD_REGISTER:
                    register(params, akData, callback);
                    break;
                case TLVCommandEncoder.CMD_SIGN:
                    sign(params, akData, callback);
                    break;
                case TLVCommandEncoder.CMD_DEREGISTER:
                    deregister(params);
                    callback.onComplete(TLVCommandEncoder.decode(TLVCommandEncoder.CMD_DEREGISTER,
                            response(TLVCommandEncoder.CMD_DEREGISTER)), null);
                    break;
                default:
                    callback.onComplete(null, new AsmException(Outcome.CMD_NOT_SUPPORTED,
                            String.format("Command 0x%04x is not supported", params.cmd)));
            }
        } catch (AsmException e) {
            callback.onComplete(null, e);
        }
    }

    private void register(AKProcessor.UafAKRequestParams params, Map<AKDataKeys, Object> akData,
                          ICompletionCallback<AKResponseParams> callback) {
        checkUserVerifyToken(params);
        byte[] generated = mCryptoLayer.generateKey(akData);
        if (generated == null) {
            throw new AsmException(cryptoOutcome(), "Key generation failed");
        }
        // [2-byte length][alias][one zero byte]; the length counts the alias and that byte
        int length = ByteBuffer.wrap(generated).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        byte[] alias = Arrays.copyOfRange(generated, 2, 1 + length);
        verifyUser(params, alias, true, akData, (signature, error) -> {
            if (error != null) {
                mCryptoLayer.removeKey(alias);
                callback.onComplete(null, error);
                return;
            }
            try {
                callback.onComplete(finishRegister(params, akData, alias, signature), null);
            } catch (AsmException e) {
                mCryptoLayer.removeKey(alias);
                callback.onComplete(null, e);
            }
        });
    }

    private AKResponseParams finishRegister(AKProcessor.UafAKRequestParams params, Map<AKDataKeys, Object> akData,
                                            byte[] alias, Signature signature) {
        byte[] publicKey = mCryptoLayer.exportPublicKey(alias);
        if (publicKey == null) {
            throw new AsmException(Outcome.FAILURE, "Public key export failed");
        }
        byte[] keyId = new byte[32];
        sRandom.nextBytes(keyId);
        short signAlg = mLabel.getAlg().getCalId();
        short keyAlg = mLabel.getAlg() == KsLabel.Alg.ECDSA ? ALG_KEY_ECC_X962_DER : ALG_KEY_RSA_2048_DER;
        byte[] krd = tlv(TLVCommandEncoder.TAG_UAFV1_KRD, concat(
                tlv(TLVCommandEncoder.TAG_AAID, mAaid.getBytes(Charsets.utf8Charset)),
                tlv(TLVCommandEncoder.TAG_ASSERTION_INFO, concat(u16(AUTHENTICATOR_VERSION), u8(AUTH_MODE_USER_VERIFIED), u16(signAlg), u16(keyAlg))),
                tlv(TLVCommandEncoder.TAG_FINAL_CHALLENGE_HASH, nonNull(params.finalChallenge)),
                tlv(TLVCommandEncoder.TAG_KEYID, keyId),
                tlv(TLVCommandEncoder.TAG_COUNTERS, concat(u32(0), u32(0))),
                tlv(TLVCommandEncoder.TAG_PUB_KEY, publicKey),
                responseExtensions(akData)));
        byte[] sig = mCryptoLayer.signData(alias, krd, akData, signature);
        if (sig == null) {
            throw new AsmException(cryptoOutcome(), "Signing the key registration data failed");
        }
        byte[] assertion = tlv(TLVCommandEncoder.TAG_UAFV1_REG_ASSERTION, concat(krd,
                tlv(TLVCommandEncoder.TAG_ATTESTATION_BASIC_SURROGATE, tlv(TLVCommandEncoder.TAG_SIGNATURE, sig))));
        byte[] keyHandle = mCryptoLayer.wrapObject(concat(u16(alias.length), alias, u16(keyId.length), keyId, nonNull(params.KHAccessToken)));
        return TLVCommandEncoder.decode(TLVCommandEncoder.CMD_REGISTER, response(TLVCommandEncoder.CMD_REGISTER,
                tlv(TLVCommandEncoder.TAG_AUTHENTICATOR_ASSERTION, assertion),
                tlv(TLVCommandEncoder.TAG_KEYHANDLE, keyHandle)));
    }

    private void sign(AKProcessor.UafAKRequestParams params, Map<AKDataKeys, Object> akData,
                      ICompletionCallback<AKResponseParams> callback) {
        checkUserVerifyToken(params);
        KeyHandle key = findKeyHandle(params);
        verifyUser(params, key.alias, false, akData, (signature, error) -> {
            if (error != null) {
                callback.onComplete(null, error);
                return;
            }
            try {
                callback.onComplete(finishSign(params, akData, key, signature), null);
            } catch (AsmException e) {
                callback.onComplete(null, e);
            }
        });
    }

    private AKResponseParams finishSign(AKProcessor.UafAKRequestParams params, Map<AKDataKeys, Object> akData,
                                        KeyHandle key, Signature signature) {
        byte[] nonce = new byte[8];
        sRandom.nextBytes(nonce);
        byte mode = params.transaction != null ? AUTH_MODE_TRANSACTION_SHOWN : AUTH_MODE_USER_VERIFIED;
        byte[] tcHash = params.transaction != null ? getDigestMethod().digest(params.transaction) : new byte[0];
        byte[] signedData = tlv(TLVCommandEncoder.TAG_UAFV1_SIGNED_DATA, concat(
                tlv(TLVCommandEncoder.TAG_AAID, mAaid.getBytes(Charsets.utf8Charset)),
                tlv(TLVCommandEncoder.TAG_ASSERTION_INFO, concat(u16(AUTHENTICATOR_VERSION), u8(mode), u16(mLabel.getAlg().getCalId()))),
                tlv(TLVCommandEncoder.TAG_AUTHENTICATOR_NONCE, nonce),
                tlv(TLVCommandEncoder.TAG_FINAL_CHALLENGE_HASH, nonNull(params.finalChallenge)),
                tlv(TLVCommandEncoder.TAG_TRANSACTION_CONTENT_HASH, tcHash),
                tlv(TLVCommandEncoder.TAG_KEYID, key.keyId),
                tlv(TLVCommandEncoder.TAG_COUNTERS, u32(0)),
                responseExtensions(akData)));
        byte[] sig = mCryptoLayer.signData(key.alias, signedData, akData, signature);
        if (sig == null) {
            throw new AsmException(cryptoOutcome(), "Signing failed");
        }
        byte[] assertion = tlv(TLVCommandEncoder.TAG_UAFV1_AUTH_ASSERTION, concat(signedData,
                tlv(TLVCommandEncoder.TAG_SIGNATURE, sig)));
        return TLVCommandEncoder.decode(TLVCommandEncoder.CMD_SIGN, response(TLVCommandEncoder.CMD_SIGN,
                tlv(TLVCommandEncoder.TAG_AUTHENTICATOR_ASSERTION, assertion)));
    }

    /** Removes the key of each given key handle made for the request's KHAccessToken whose key id is the one to deregister. */
    private void deregister(AKProcessor.UafAKRequestParams params) {
        if (params.keyHandles == null) {
            return;
        }
        for (byte[] handle : params.keyHandles) {
            KeyHandle key = KeyHandle.read(mCryptoLayer.unwrapObject(handle));
            if (MessageDigest.isEqual(key.accessToken, nonNull(params.KHAccessToken))
                    && (params.keyID == null || MessageDigest.isEqual(params.keyID, key.keyId))) {
                mCryptoLayer.removeKey(key.alias);
            }
        }
    }

    /** The first key handle made for the request's KHAccessToken. */
    private KeyHandle findKeyHandle(AKProcessor.UafAKRequestParams params) {
        if (params.keyHandles == null || params.keyHandles.isEmpty()) {
            throw new AsmException(Outcome.PARAMS_INVALID, "No key handle");
        }
        for (byte[] handle : params.keyHandles) {
            KeyHandle key = KeyHandle.read(mCryptoLayer.unwrapObject(handle));
            if (MessageDigest.isEqual(key.accessToken, nonNull(params.KHAccessToken))) {
                return key;
            }
        }
        throw new AsmException(Outcome.ACCESS_DENIED, "The key handle does not belong to this caller");
    }

    /** A user verification token from the ASM's matcher must fit this AAID and final challenge. */
    private void checkUserVerifyToken(AKProcessor.UafAKRequestParams params) {
        if (params.matcherType == MatcherParamsHelper.AuthenticatorMatcherType.USER_VERIFY_TOKEN
                && !new UVTHelper(mAaid, params.finalChallenge).isValid(params.userVerifyToken)) {
            throw new AsmException(Outcome.ACCESS_DENIED, "Invalid user verification token");
        }
    }

    /**
     * Key store matchers run through the crypto layer, which may hand back the signature object
     * the user unlocked; others verified the user before the command (token checked above).
     */
    private void verifyUser(AKProcessor.UafAKRequestParams params, byte[] alias, boolean isRegister,
                            Map<AKDataKeys, Object> akData, ICompletionCallback<Signature> callback) {
        if (params.matcherType != null && params.matcherType != MatcherParamsHelper.AuthenticatorMatcherType.KEYSTORE) {
            callback.onComplete(null, null);
            return;
        }
        mCryptoLayer.verifyUserAsync(alias, isRegister, akData, (out, error) -> {
            if (error != null) {
                callback.onComplete(null, error);
            } else if (out == null) {
                callback.onComplete(null, new AsmException(cryptoOutcome(), "User verification failed"));
            } else {
                callback.onComplete(out instanceof KSMatcherOutParams ? ((KSMatcherOutParams) out).getSignature() : null, null);
            }
        });
    }

    private Outcome cryptoOutcome() {
        if (mCryptoLayer instanceof KsUafCryptoLayer) {
            Outcome outcome = Outcome.fromCalErrorCode(((KsUafCryptoLayer) mCryptoLayer).statusCode);
            if (outcome != Outcome.SUCCESS) {
                return outcome;
            }
        }
        return Outcome.FAILURE;
    }

    private static byte[] responseExtensions(Map<AKDataKeys, Object> akData) {
        Object ext = akData == null ? null : akData.get(AKDataKeys.RESPONSE_EXTENSIONS);
        return ext instanceof byte[] ? (byte[]) ext : null;
    }

    private static byte[] response(short cmd, byte[]... items) {
        return tlv((short) (cmd + TLVCommandEncoder.RESPONSE_OFFSET), concat(
                tlv(TLVCommandEncoder.TAG_STATUS_CODE, u16(Outcome.SUCCESS.getUafCmdStatusCode())), concat(items)));
    }

    private static byte[] nonNull(byte[] data) {
        return data == null ? new byte[0] : data;
    }

    /** The content of a key handle: [2-byte length][alias][2-byte length][key id][KHAccessToken]. */
    static final class KeyHandle {
        final byte[] alias;
        final byte[] keyId;
        final byte[] accessToken;

        private KeyHandle(byte[] alias, byte[] keyId, byte[] accessToken) {
            this.alias = alias;
            this.keyId = keyId;
            this.accessToken = accessToken;
        }

        static KeyHandle read(byte[] raw) {
            try {
                ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
                byte[] alias = new byte[b.getShort() & 0xFFFF];
                b.get(alias);
                byte[] keyId = new byte[b.getShort() & 0xFFFF];
                b.get(keyId);
                byte[] token = new byte[b.remaining()];
                b.get(token);
                return new KeyHandle(alias, keyId, token);
            } catch (RuntimeException e) {
                Logger.w(TAG, "Unreadable key handle", e);
                throw new AsmException(Outcome.KEY_DISAPPEARED_PERMANENTLY, "Unreadable key handle", e);
            }
        }
    }

    @Override
    public boolean requiresKeyHandleForDereg() {
        return true;
    }

    @Override
    public boolean postProcess() {
        return true;
    }

    @Override
    public IAKDigestMethod getDigestMethod() {
        return new AKDigestMethod();
    }
}
