/*
 * Wraps Android Keystore key pairs for a UAF authenticator. It generates keys whose alias becomes
 * a length-prefixed key handle, exports public keys, signs data and removes keys. It also runs
 * user verification through an IMatcher, either synchronously or through a completion callback.
 * Results are returned directly, while the outcome code goes into the public statusCode field,
 * which the key and verification operations overwrite, so it must be read right after the call it
 * describes. In FP mode, verification first builds a Signature for the key alias and hands it to
 * the matcher inside rebuilt input params. All instances share one lazily created SecureRandom.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;
import android.security.keystore.UserNotAuthenticatedException;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.util.Arrays;
import java.util.Map;

/**
 * The class represents CryptoLayer of UAF Authenticator associated with Keystore key provider.
 */
public class KsUafCryptoLayer implements ICryptoLayer {
    private static final String TAG = KsUafCryptoLayer.class.getSimpleName();
    /**
     * Shared by every instance; creation in the constructor and every use in randGen and randSeed
     * happen under the KsUafCryptoLayer.class lock.
     */
    private static SecureRandom secureRandom;

    /**
     * Holds the CAL error code of the most recent key or verification operation. exportPublicKey
     * and removeKey write the literal values 0 and 1 instead of going through Outcome.
     */
    public int statusCode = 0;

    private final Context mContext;
    private final IMatcher mMatcher;
    private final KsLabel mLabel;
    /**
     * FP mode adds the Signature pre-initialisation and the silent-success path in verification,
     * and the matcher input rebuild in the matcher operations.
     */
    private final KSUtils.AkMode mAkMode;

    /**
     * Initializes an instance of KsUafCryptoLayer for the given AuthenticationMode.
     *
     * @param context       Application context.
     * @param matcher       Matcher instance.
     * @param akMode        Authenticator mode.
     * @param aaidInfo      AAID metadata.
     */
    public KsUafCryptoLayer(Context context, IMatcher matcher, KSUtils.AkMode akMode, IAuthenticatorDescriptor.AAIDInfo aaidInfo) {
        mContext = context;
        mMatcher = matcher;
        mAkMode = akMode;
        // The label resolved from the AAID metadata selects the algorithm used for signing, the
        // placeholder signature size and the CAL id returned by getInfo.
        mLabel = KsLabel.byName(aaidInfo.label);
        // The class lock makes concurrent constructors create only one SecureRandom; later
        // instances reuse the first one.
        synchronized (KsUafCryptoLayer.class) {
            if (secureRandom == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // From Android O the provider helper supplies the instance; if that lookup
                        // fails, the platform default SecureRandom is used instead.
                        secureRandom = CryptoProviderHelper.getSecureRandomInstance();
                    }
                    catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                        Logger.e(TAG, "Error during getting the SecureRandom instance. The old mechanism will be used", e);
                        secureRandom = new SecureRandom();
                    }
                }
                else {
                    secureRandom = new SecureRandom();
                }
            }
        }
    }

    /**
     * Chooses the unwrap by the first byte. 0x81 drops only that tag byte, so {0x81, 0x0A, 0x0B}
     * becomes {0x0A, 0x0B}. 0x80 passes the whole array, tag included, to KSUtils.unwrapObject.
     * Any other tag returns the same array unchanged. An empty array throws
     * ArrayIndexOutOfBoundsException when data[0] is read.
     */
    public static byte[] unwrapObjectStatic(byte[] data) {
        byte tag = data[0];
        if (tag == (byte) 0x81) {
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        else if (tag == (byte) 0x80) {
            data = KSUtils.unwrapObject(data);
        }

        return data;
    }

    public static byte[] wrapObjectStatic(byte[] data) {
        return KSUtils.wrapObject(data);
    }

    /**
     * Adds a fixed 29 bytes whatever the content, so 32 input bytes give 61.
     */
    public int wrapGetLength(int dataLength) {
        return dataLength + 29;
    }

    @Override
    public byte[] wrapObject(byte[] data) {
        return KsUafCryptoLayer.wrapObjectStatic(data);
    }

    /**
     * Follows the same tag dispatch as unwrapObjectStatic. 0x81 removes 1 byte and 0x80 removes
     * 13, so 61 with tag 0x80 gives 48. Any other tag returns the length unchanged.
     */
    public int unwrapGetLength(int wrappedLength, byte tag) {
        if (tag == (byte) 0x81) {
            return wrappedLength - 1;
        }

        if (tag == (byte) 0x80) {
            return wrappedLength - 13;
        }

        return wrappedLength;
    }

    @Override
    public byte[] unwrapObject(byte[] wrappedObject) {
        return KsUafCryptoLayer.unwrapObjectStatic(wrappedObject);
    }

    /**
     * Creates a Keystore key pair and returns its handle buffer. On failure it returns null and
     * records the cause in statusCode.
     */
    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.P)
    public byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest) {
        String keyHandle = null;

        // In FP mode below Android O, a fingerprint authentication is started and cancelled at
        // once. A SecurityException from it is only logged, and key generation still goes ahead.
        if (mAkMode == KSUtils.AkMode.FP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                FingerprintManager fingerprintManager = mContext.getSystemService(FingerprintManager.class);
                CancellationSignal cancellationSignal = new CancellationSignal();
                fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {}, null);
                cancellationSignal.cancel();
            } catch (SecurityException e) {
                Logger.e(TAG, "mFingerprintManager.authenticate failed with an exception", e);
            }
        }

        try {
            Logger.i(TAG, "Begin key generation");

            byte[] attestationChallenge = (byte[]) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE);

            // Allows at most two attempts. A second attempt happens only when the first
            // ProviderException message contains "attestation", and it runs with a null challenge.
            // StrongBoxUnavailableException (Android P and later) and any other ProviderException
            // end the loop with keyHandle still null.
            for (int i = 0; i < 2; i++) {
                try {
                    // A missing AUTH_VALIDITY_DURATION entry gives a timeout of 0.
                    int authTimeout = RAWRequest.containsKey(IAuthenticatorKernel.AKDataKeys.AUTH_VALIDITY_DURATION) ?
                                      (int) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.AUTH_VALIDITY_DURATION) : 0;
                    keyHandle = KSUtils.generateKeyStoreKeyPair(mContext, mLabel, mAkMode, attestationChallenge, authTimeout);
                    break;
                }
                catch (ProviderException e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                            e instanceof StrongBoxUnavailableException) {
                        Logger.w(TAG, "StrongBox KeyMaster is not available", e);
                        break;
                    }

                    Logger.e(TAG, "Problem during key generation", e);
                    if (e.getMessage() != null && e.getMessage().contains("attestation")) {
                        // key generation failed, possibly due to unavailable key attestation
                        // retry with null attestation challenge
                        Logger.e(TAG, "Do key generation without attestation");
                        attestationChallenge = null;
                    } else {
                        break;
                    }
                }
            }


            // Reaching here with a null handle means every attempt failed or the loop was left
            // early.
            if (keyHandle == null) {
                Logger.e(TAG, "Key generation failed");
                statusCode = Outcome.FAILURE.getCalErrorCode();
                return null;
            }

            byte[] handleBytes = keyHandle.getBytes(Charsets.utf8Charset);
            // Layout is a 2-byte little-endian length of 1 + n, then the n UTF-8 alias bytes, then
            // one trailing zero byte. For the alias "abc", the buffer is 6 bytes: 04 00 'a' 'b'
            // 'c' 00.
            ByteBuffer keyHandleBuf = ByteBuffer.allocate(3 + handleBytes.length);
            keyHandleBuf.order(ByteOrder.LITTLE_ENDIAN);
            keyHandleBuf.putShort((short) (1 + handleBytes.length));
            keyHandleBuf.put(handleBytes);

            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End key generation");

            return keyHandleBuf.array();
        } catch (AsmException e) {
            statusCode = e.error().getCalErrorCode();
            return null;
        }
    }


    @Override
    public byte[] exportPublicKey(byte[] keyHandle) {
        final String info = "Export public key";
        Logger.i(TAG, info);

        // Resets the status first, so a null export always leaves 1 and a successful one leaves 0.
        statusCode = 0;
        byte[] encodedKey = KSUtils.exportPublicKey(keyHandle);

        if (null == encodedKey) {
            statusCode = 1;
        }

        Logger.i(TAG, "Key export completed");
        return encodedKey;
    }

    /**
     * Signs dataToSign with the key named by keyHandle, using the caller's Signature when one is
     * given. The whole keyHandle array is decoded as the alias, so the length prefix built by
     * generateKey must already be stripped.
     */
    @Override
    public byte[] signData(byte[] keyHandle, byte[] dataToSign, Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest, Signature signature) {
        byte[] signedData;

        statusCode = Outcome.SUCCESS.getCalErrorCode();
        // With no data to sign, an all-zero array of the algorithm's signature size is returned
        // with SUCCESS, and no key is touched.
        if (null == dataToSign) {
            signedData = ByteBuffer.allocate(mLabel.getAlg().getSignatureSize()).array();
        } else {
            final String info = "Begin Sign command";
            Logger.i(TAG, info);

            if (keyHandle == null) {
                Logger.e(TAG, "No key handle for signing");
                statusCode = Outcome.FAILURE.getCalErrorCode();
                return null;
            }
            String keyAlias = new String(keyHandle, Charsets.utf8Charset);

            try {
                // A Signature passed in, such as one prepared for the matcher during verification,
                // is used as it is. Otherwise a fresh one is initialised for the alias.
                if (null == signature) {
                    signature = KSUtils.initSignature(mLabel, keyAlias);
                }

                signedData = KSUtils.signData(signature, mLabel, dataToSign);

                if (null == signedData) {
                    Logger.e(TAG, "Data Signing call to KeyStoreCallback failed");
                    statusCode = Outcome.FAILURE.getCalErrorCode();
                    return null;
                }
            } catch (UnrecoverableEntryException e) {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
                return null;
            } catch (InvalidKeyException e) {
                Logger.w(TAG, "Signing has failed", e);
                statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();

                if (e instanceof KeyPermanentlyInvalidatedException) {
                    statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
                }

                return null;
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "Data Signing call to KeyStoreCallback failed. Invalid KeyHandle");
                statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();
                return null;
            }

            // When the request carried an attestation challenge, the alias's certificate chain is
            // written back into the same map under KSATTESTATIONX509. The map therefore also
            // returns output, and it must be non-null and mutable on this path.
            if (null != RAWRequest.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE)) {
                RAWRequest.put(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONX509, KSUtils.getAttestationChain(keyAlias));
            }

            Logger.i(TAG, "Sign Command completed");
        }
        return signedData;
    }

    /**
     * Fills the caller's array in place and returns that same array.
     */
    public byte[] randGen(byte[] data) {
        synchronized (KsUafCryptoLayer.class) {
            secureRandom.nextBytes(data);
        }
        return data;
    }

    /**
     * Seeds the shared generator, so the seed affects every instance. For SecureRandom, setSeed
     * adds to the existing seed instead of replacing it.
     */
    public void randSeed(byte[] seed) {
        synchronized (KsUafCryptoLayer.class) {
            secureRandom.setSeed(seed);
        }
    }

    @Override
    public String getLabel() {
        return mLabel.name();
    }

    @Override
    public void removeKey(byte[] keyHandle) {
        Logger.i(TAG, "Removing the key from the CryptoProvider store");
        String keyAlias = new String(keyHandle, Charsets.utf8Charset);
        KSUtils.removeKey(keyAlias);

        statusCode = 0;
    }

    /**
     * Returns the CAL id byte of the algorithm chosen by the label.
     */
    public byte getInfo() {
        Logger.i(TAG, "Selected algorithm type is: " + getLabel());
        return mLabel.getAlg().getCalId();
    }

    /**
     * Returns the 32-byte SHA-256 digest. If the provider lookup fails, it returns an empty array,
     * not null, and statusCode is left untouched.
     */
    public byte[] hashData(byte[] data) {
        byte[] hash = {};
        try {
            MessageDigest digest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
            digest.update(data);
            hash = digest.digest();
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Logger.i(TAG, "SHA-256 algorithm does not support");
        }
        return hash;
    }

    /**
     * Runs user verification and returns the matcher output. On every failure it returns null, and
     * statusCode tells the causes apart.
     */
    public OutParams verifyUser(byte[] keyHandle, boolean isRegister, Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest) {
        OutParams result = null;

        Logger.i(TAG, "Begin verifyUser command");

        try {
            Signature signature = null;

            // The silent flag defaults to false when the entry is absent.
            boolean authSilently = RAWRequest.containsKey(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY) ?
                                   (boolean) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY) : false;

            if (mAkMode == KSUtils.AkMode.FP && !authSilently) {
                // FP verification needs the alias to build the Signature that the matcher later
                // carries. A missing handle becomes PARAMS_INVALID.
                if (keyHandle == null) {
                    throw new AsmException(Outcome.PARAMS_INVALID, "No key handle for signing");
                }
                String keyAlias = new String(keyHandle, Charsets.utf8Charset);
                try {
                    signature = KSUtils.initSignature(mLabel, keyAlias);
                } catch (InvalidKeyException e) {
                    // Any other InvalidKeyException goes to the outer handler, which maps it to
                    // FAILURE or KEY_DISAPPEARED_PERMANENTLY. After a
                    // UserNotAuthenticatedException, signature stays null.
                    if (!(e instanceof UserNotAuthenticatedException)) {
                        throw e;
                    }
                    // when validity duration is supported then
                    // this error is expected
                }
            }

            // Silent FP mode reports a successful match without calling the matcher or touching
            // the key.
            if (mAkMode == KSUtils.AkMode.FP && authSilently) {
                result = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(IMatcher.RESULT.SUCCESS)
                        .createKSMatcherOutParams(mContext);
            } else {
                result = performMatcherOperation(signature, isRegister, RAWRequest);
            }

            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End verifyUser command");
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "verifyUser has failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();

            if (e instanceof KeyPermanentlyInvalidatedException) {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
        } catch (AsmException e) {
            // Cancellation by user or system is logged only at info level, but its outcome still
            // becomes statusCode.
            if ((e.error() == Outcome.CANCELED) || (e.error() == Outcome.SYSTEM_CANCELED)) {
                Logger.i(TAG, "verifyUser has been canceled by user or system");
            } else {
                Logger.e(TAG, "verifyUser has failed", e);
            }
            statusCode = e.error().getCalErrorCode();
        } catch (UnrecoverableEntryException e) {
            Logger.e(TAG, "verifyUser has failed", e);
            statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
        }

        return result;
    }

    /**
     * Asynchronous form of verifyUser with the same preparation steps. Failures before the matcher
     * is called reach the callback as (null, null), so the cause is only in statusCode. Failures
     * reported by the matcher path are passed on as the error argument.
     */
    @Override
    public void verifyUserAsync(byte[] keyHandle, boolean isRegister, Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest, ICompletionCallback<OutParams> callback) {
        Logger.i(TAG, "Begin verifyUser command");

        try {
            Signature signature = null;

            boolean authSilently = RAWRequest.containsKey(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY) ?
                    (boolean) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY) : false;

            if (mAkMode == KSUtils.AkMode.FP && !authSilently) {
                if (keyHandle == null) {
                    throw new AsmException(Outcome.PARAMS_INVALID, "No key handle for signing");
                }
                String keyAlias = new String(keyHandle, Charsets.utf8Charset);
                try {
                    signature = KSUtils.initSignature(mLabel, keyAlias);
                } catch (InvalidKeyException e) {
                    if (!(e instanceof UserNotAuthenticatedException)) {
                        throw e;
                    }
                    // when validity duration is supported then
                    // this error is expected
                }
            }

            if (mAkMode == KSUtils.AkMode.FP && authSilently) {
                OutParams result = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(IMatcher.RESULT.SUCCESS)
                        .createKSMatcherOutParams(mContext);

                statusCode = Outcome.SUCCESS.getCalErrorCode();
                Logger.i(TAG, "End verifyUser command");
                callback.onComplete(result, null);
            } else {
                // The caller's Tabulator is captured here and reinstalled at the start of the
                // callback, so the completion code sees the same instance as the caller.
                Tabulator tab = Tabulator.getInstance();
                performMatcherOperationAsync(signature, isRegister, RAWRequest, (outParams, error) -> {
                    Tabulator.setInstance(tab);

                    if (null != error) {
                        // Errors that are not AsmException leave statusCode unchanged but are
                        // still forwarded to the callback.
                        if (error instanceof AsmException) {
                            if ((((AsmException) error).error() == Outcome.CANCELED) || (((AsmException) error).error() == Outcome.SYSTEM_CANCELED)) {
                                Logger.i(TAG, "verifyUser has been canceled by user or system");
                            } else {
                                Logger.e(TAG, "verifyUser has failed", error);
                            }
                            statusCode = ((AsmException) error).error().getCalErrorCode();
                        }
                        callback.onComplete(null, error);
                    } else {
                        statusCode = Outcome.SUCCESS.getCalErrorCode();
                        Logger.i(TAG, "End verifyUser command");
                        callback.onComplete(outParams, null);
                    }
                });
            }
        } catch (InvalidKeyException e) {
            Logger.w(TAG, "verifyUser has failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();

            if (e instanceof KeyPermanentlyInvalidatedException) {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
            callback.onComplete(null, null);
        } catch (AsmException e) {
            if ((e.error() == Outcome.CANCELED) || (e.error() == Outcome.SYSTEM_CANCELED)) {
                Logger.i(TAG, "verifyUser has been canceled by user or system");
            } else {
                Logger.e(TAG, "verifyUser has failed", e);
            }
            statusCode = e.error().getCalErrorCode();
            callback.onComplete(null, null);
        } catch (UnrecoverableEntryException e) {
            Logger.e(TAG, "verifyUser has failed", e);
            statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            callback.onComplete(null, null);
        }
    }

    /**
     * Adapts the matcher callback to an OutParams callback, capturing the current Tabulator and
     * reinstalling it when the callback runs. Success or failure is decided only from
     * getMatchResult. A result other than SUCCESS becomes an AsmException carrying that outcome.
     */
    private static ICompletionCallback<IMatcher.MatcherOutParams> getMatcherCallback(ICompletionCallback<OutParams> callback) {
        Tabulator tab = Tabulator.getInstance();
        return (matcherOutParams, error) -> {
            Tabulator.setInstance(tab);
            Outcome matcherResult = IMatcher.RESULT.fromResult(matcherOutParams.getMatchResult());
            if (matcherResult != Outcome.SUCCESS) {
                callback.onComplete(null, new AsmException(matcherResult));
            } else {
                callback.onComplete((OutParams) matcherOutParams, null);
            }
        };
    }

    /**
     * Checks the request and matcher, then calls register or authenticate. Each check failure and
     * each unsuccessful match result is thrown as AsmException, which verifyUser catches and turns
     * into statusCode.
     */
    private OutParams performMatcherOperation(Signature signature, boolean isRegister, Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest) {
        OutParams signResult;

        if (RAWRequest == null) {
            throw new AsmException(Outcome.FAILURE, "Additional parameters for the request is null.");
        }

        if (mMatcher == null) {
            throw new AsmException(Outcome.FAILURE, "Matcher object is null.");
        }

        IMatcher.MatcherInParams matcherInParams;
        try {
            // A wrong value type is turned from a ClassCastException into a FAILURE AsmException.
            matcherInParams = (IMatcher.MatcherInParams) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS);
            if (matcherInParams == null) {
                throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
            }
        } catch (ClassCastException e) {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams class is incorrect.", e);
        }

        // FP mode rebuilds the input as KSMatcherInParams, copying the caller's fields and
        // attaching the prepared Signature, which may be null.
        if (mAkMode == KSUtils.AkMode.FP) {
            matcherInParams =
                    new KSMatcherInParams()
                            .setCustomUI(matcherInParams.getCustomUI())
                            .setAntihammeringCallback(matcherInParams.getAntiHammeringCallback())
                            .setFinalChallenge(matcherInParams.getFinalChallenge())
                            .setTransText(matcherInParams.getTransText())
                            .setSignatureObject(signature)
                            .setCallerActivity(matcherInParams.getCallerActivityProxy())
                            .setExtensions(matcherInParams.getExtensions())
                            .setDbExtensions(matcherInParams.getDbExtensions());
        }

        if (isRegister) {
            signResult = (OutParams) mMatcher.register(matcherInParams);
        } else {
            signResult = (OutParams) mMatcher.authenticate(matcherInParams);
        }

        // The matcher result is translated to an Outcome, so only SUCCESS lets the output reach
        // the caller.
        Outcome matcherResult = IMatcher.RESULT.fromResult(signResult.getMatchResult());
        if (matcherResult != Outcome.SUCCESS) {
            throw new AsmException(matcherResult);
        }
        return signResult;
    }

    /**
     * Mirrors performMatcherOperation, but each check failure is reported once through the
     * callback followed by an immediate return, instead of being thrown.
     */
    private void performMatcherOperationAsync(Signature signature, boolean isRegister, Map<IAuthenticatorKernel.AKDataKeys, Object> RAWRequest, ICompletionCallback<OutParams> callback) {
        if (RAWRequest == null) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Additional parameters for the request is null."));
            return;
        }

        if (mMatcher == null) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "Matcher object is null."));
            return;
        }

        IMatcher.MatcherInParams matcherInParams;
        try {
            matcherInParams = (IMatcher.MatcherInParams) RAWRequest.get(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS);
            if (matcherInParams == null) {
                callback.onComplete(null, new AsmException(Outcome.FAILURE, "MatcherInParams is null."));
                return;
            }
        } catch (ClassCastException e) {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "MatcherInParams class is incorrect.", e));
            return;
        }

        if (mAkMode == KSUtils.AkMode.FP) {
            matcherInParams =
                    new KSMatcherInParams()
                            .setCustomUI(matcherInParams.getCustomUI())
                            .setAntihammeringCallback(matcherInParams.getAntiHammeringCallback())
                            .setFinalChallenge(matcherInParams.getFinalChallenge())
                            .setTransText(matcherInParams.getTransText())
                            .setSignatureObject(signature)
                            .setCallerActivity(matcherInParams.getCallerActivityProxy())
                            .setExtensions(matcherInParams.getExtensions())
                            .setDbExtensions(matcherInParams.getDbExtensions());
        }

        // The matcher completes through getMatcherCallback, which turns a failed match result into
        // an AsmException error for verifyUserAsync.
        if (isRegister) {
            mMatcher.registerAsync(matcherInParams, getMatcherCallback(callback));
        } else {
            mMatcher.authenticateAsync(matcherInParams, getMatcherCallback(callback));
        }
    }

}
