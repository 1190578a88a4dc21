/*
 * Turns PINs into stored verifier data and checks entered PINs against it, using a PinDatabase
 * bound to one authenticator. createPinData hashes a PIN either as salted SHA-256 or as a chained
 * HMAC-SHA256 keyed by an Android Keystore key; enroll and changePin store the result and push it
 * onto a newest-first list of used PINs. verify recomputes the hash with the stored algorithm and
 * parameters and reports each outcome to the anti-hammering callback. getPinConfig parses and
 * validates the PIN options once and caches them. The scope setters must be called before enroll,
 * verify or getPinLength, because the database reads and writes under whatever caller, app, key
 * and global mode are current.
 */
package com.dorrotro.android.client.asm.pinmanagement;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.pinmanagement.PinDatabase.PinData;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * The {@link PinManager} class manages all of the PIN specific interactions to provide
 * processing specific to the PIN, enrollment required for the initial PIN setup and for subsequent
 * verification.
 * <p>
 * It stores its data in a {@link PinDatabase}
 */

public class PinManager {
    public final Context context;
    public final IMatcher.IAntiHammeringCallback callback;
    /**
     * All storage goes through this object, so its scope fields (set via the setters below) decide
     * which record is read and written.
     */
    public final PinDatabase pinDatabase;
    /**
     * Null until the first getPinConfig call; enroll and changePin read this field directly, which
     * works only because they call getPinConfig just before.
     */
    public PinDatabase.PinConfig pinConfig = null;

    public PinManager(String authenticatorId, Context context, IMatcher.IAntiHammeringCallback callback) {
        pinDatabase = new PinDatabase(context, authenticatorId);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts from HMAC(key, pin), then each round computes HMAC of the running value and XORs it
     * back in. For iterations = 3 there is one initial MAC plus three rounds. The same key, PIN
     * and count always give the same bytes, which is what verify and the reuse check rely on.
     */
    public static PinData pbkdf2Hash(byte[] pinBytes, int iterations, SecretKey key)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {

        final String HMAC_ALG = "HmacSHA256";

        PinData pinData = null;
        Mac mac = CryptoProviderHelper.getMacInstance(HMAC_ALG);
        mac.init(key);
        byte[] hash = mac.doFinal(pinBytes);

        // A zero count means no count is known yet, so the loop runs for about 100 ms (at least
        // once) and the rounds actually done are recorded, letting verify repeat the exact number
        // later.
        if (iterations == 0) {
            // No iteration count given: iterate for about 100 ms
            long stop = System.currentTimeMillis() + 100;
            do {
                byte[] tmp = mac.doFinal(hash);
                for (int i = 0; i < hash.length; ++i) {
                    hash[i] ^= tmp[i];
                }
                iterations += 1;
            } while (System.currentTimeMillis() - stop < 0);
        } else {
            for (int i = 0; i < iterations; ++i) {
                byte[] tmp = mac.doFinal(hash);

                for (int j = 0; j < hash.length; ++j) {
                    hash[j] ^= tmp[j];
                }
            }
        }
        Logger.i("PinManager", iterations + " iterations has been done for hash calculation");
        if (hash != null) {
            pinData = new PinData();
            // The recorded length is the UTF-8 byte count, which equals the digit count for a PIN
            // of ASCII digits.
            pinData.setData(hash)
                    .setPinLength(pinBytes.length)
                    .setAlgorithm(Algorithm.PBKDF2)
                    .setIterationCount(iterations);
        }
        return pinData;
    }

    /**
     * With a null salt a fresh random 16-byte salt is used; with a given salt the same PIN gives
     * the same data, which is how an old PIN can be recognised. The algorithm field is left unset,
     * which PinData.getAlgorithm reads as SHA256.
     */
    public static PinData sha256Hash(byte[] pinBytes, byte[] salt) {
        Logger.i("PinManager", "Using SHA256");
        if (salt == null) {
            // Generate a 128 bit salt using a SecureRandom
            salt = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(salt);
        }

        // Compute Hash
        MessageDigest messageDigest;
        try {
            messageDigest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");

            // Hash input is salt followed by PIN bytes, e.g. 16 salt bytes plus "1234" gives 20
            // bytes.
            final byte[] tmp = new byte[salt.length + pinBytes.length];
            System.arraycopy(salt, 0, tmp, 0, salt.length);
            System.arraycopy(pinBytes, 0, tmp, salt.length, pinBytes.length);
            messageDigest.update(tmp);

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // The checked provider errors become unchecked, so callers of this method need no
            // exception handling.
            throw new IllegalStateException("Unable to calculate PIN Hash", e);
        }
        PinData pinData = new PinData();
        byte[] hash = messageDigest.digest();

        // Set data = salt + hash
        final byte[] data = new byte[salt.length + hash.length];
        System.arraycopy(salt, 0, data, 0, salt.length);
        System.arraycopy(hash, 0, data, salt.length, hash.length);
        // Stored data is salt then digest: 16 + 32 = 48 bytes.
        pinData.setData(data).setPinLength(pinBytes.length);
        return pinData;
    }

    /**
     * When PIN reuse checking is on and used PINs exist, the newest entry's parameters are reused
     * (its first 16 bytes as salt, or its iteration count) so that re-hashing an old PIN
     * reproduces its stored data; otherwise a fresh salt or a timed iteration count is used. The
     * SHA-256-only option skips the Keystore path entirely.
     */
    public final PinData createPinData(String pin) {

        Logger.i("PinManager", "Create PIN data");

        byte[] oldHash = null;
        int iterationCount = 0;

        // check pin reuse is enabled
        if (getPinConfig().nonReusableOldPINs > 0) {
            // get old pin values
            List<PinData> oldPins = pinDatabase.readUsedPinsList();
            if (oldPins != null && !oldPins.isEmpty()) {
                if (oldPins.get(0).getAlgorithm().equals(Algorithm.SHA256)) {
                    // Holds the 16-byte salt taken from the front of the newest used entry, not a
                    // hash.
                    oldHash = new byte[16];
                    // note: old pins have the format [salt][hash]
                    System.arraycopy(oldPins.get(0).getData(), 0, oldHash, 0, 16);
                } else {
                    iterationCount = oldPins.get(0).getIterationCount();
                }
            }
        }


        final byte[] pinBytes = pin.getBytes(Charsets.utf8Charset);
        AppSDKConfig config = AppSDKConfig.getInstance(context);
        // The config value is read as a boolean, so the pinSha256Only entry has to be present in
        // the app SDK configuration.
        if (config.get(AppSDKConfig.Key.pinSha256Only).getAsBoolean()) {
            //Compute a SHA-256 hash on new PIN
            return sha256Hash(pinBytes, oldHash);
        }

        Logger.i("PinManager", "Using PBKDF2");
        // Generate or extract PIN key
        SecretKey pinKey = null;
        try {
            KeyStore keyStore = CryptoProviderHelper.getKeyStoreInstance();
            // A Keystore must be loaded before getKey can be called on it.
            keyStore.load(null);
            // The same fixed alias is read in verify; changing it on one side would make existing
            // PBKDF2 data unverifiable.
            pinKey = (SecretKey) keyStore.getKey("NnlPinPbkdf2Key", null);
        } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            Logger.e("PinManager", "Unable to get PBKDF2 key", e);
        }

        // Key not available, generate a new one
        if (pinKey == null) {
            Logger.i("PinManager", "Generate a new PBKDF2 key.");
            try {
                KeyGenerator keyGenerator = CryptoProviderHelper.getKeyGeneratorInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
                // The key is created for signing, the purpose an HMAC key needs to compute a MAC.
                KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("NnlPinPbkdf2Key", KeyProperties.PURPOSE_SIGN).build();
                keyGenerator.init(keySpec);
                pinKey = keyGenerator.generateKey();
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                Logger.e("PinManager", "Unable to generate PBKDF2 key", e);
            }
        }

        // Compute Hash (pbkdf2 or sha256)
        if (pinKey != null) {
            try {
                return pbkdf2Hash(pinBytes, iterationCount, pinKey);
            } catch (NoSuchAlgorithmException | InvalidKeyException | ProviderException | NoSuchProviderException e) {
                Logger.e("PinManager", "Unable to calculate PBKDF2", e);
            }
        }
        // Reached when the key could not be loaded or generated, or the HMAC failed, so the PIN is
        // then stored as salted SHA-256 instead.
        return sha256Hash(pinBytes, oldHash);
    }

    /**
     * The old PIN is checked first, and any status other than SUCCESS is returned unchanged, so a
     * wrong old PIN also counts against the anti-hammering limit.
     */
    public VerifyStatus changePin(String oldPIN, String newPIN) {
        if (oldPIN == null || newPIN == null) {
            throw new InvalidParameterException("Invalid parameters, oldPIN or newPIN is null");
        }

        VerifyStatus verifyStatus = verify(oldPIN);

        if (!verifyStatus.equals(VerifyStatus.SUCCESS)) {
            return verifyStatus;
        }
        PinData pinData = createPinData(newPIN);
        pinDatabase.write(pinData);

        if(getPinConfig().nonReusableOldPINs > 0) {
            List<PinData> usedPinsList = pinDatabase.readUsedPinsList();
            usedPinsList.add(0, pinData);
            // Keeps the newest-first list bounded: with a limit of 3, [A,B,C] plus new D becomes
            // [D,A,B,C], and the last entry is dropped to give [D,A,B].
            if(pinConfig.nonReusableOldPINs < usedPinsList.size())
                usedPinsList.remove(usedPinsList.size() - 1);

            pinDatabase.writeUsedPinsList(usedPinsList);
        }

        return VerifyStatus.SUCCESS;
    }

    /**
     * Manages the process for the user to enter a new PIN to enroll it for
     * later verification.
     */
    public void enroll(String pin) {
        // Stores the PIN without any verification and records it in the used-PIN list exactly as
        // changePin does.
        PinData data = createPinData(pin);
        pinDatabase.write(data);

        if (getPinConfig().nonReusableOldPINs > 0) {
            List<PinData> usedPinsList = pinDatabase.readUsedPinsList();
            usedPinsList.add(0, data);
            if (pinConfig.nonReusableOldPINs < usedPinsList.size())
                usedPinsList.remove(usedPinsList.size() - 1);

            pinDatabase.writeUsedPinsList(usedPinsList);
        }
    }

    /**
     * Parsed once and cached. Rejects a minimum below 4, a maximum below the minimum, fewer than 2
     * allowed attempts, or negative periods. For min 4 and max 6 the confirmation button is turned
     * on and zero repeat or sequence limits become 6.
     */
    public PinDatabase.PinConfig getPinConfig() {
        if (pinConfig == null) {
            // The pinConfig entry is cast to JsonObject, so it has to be a JSON object in the
            // configuration.
            final JsonObject jsonPinConfig = (JsonObject) AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.pinConfig);
            // Construct PIN configuration from the app SDK configuration
            pinConfig = new Gson().fromJson(jsonPinConfig, PinDatabase.PinConfig.class);

            // Check the options for compatibility
            if (pinConfig.minLength < 4
                    || pinConfig.maxLength < pinConfig.minLength
                    || pinConfig.maxFalseAttempts <= 1
                    || pinConfig.probationPeriod < 0
                    || pinConfig.lockoutPeriod < 0) {
                throw new IllegalArgumentException("The PIN options are invalid");
            }

            // Active the confirmation button if the range needs one
            if (pinConfig.minLength != pinConfig.maxLength) {
                // This only ever turns the button on; a configured true is kept even when the
                // range is fixed.
                pinConfig.confirmationButton = true;
            }

            // Ensure the values are initialised if needed
            if (pinConfig.maxRepeatDigits == 0) {
                // Zero is treated as unset and widened to the maximum length, so it never
                // restricts the PIN.
                pinConfig.maxRepeatDigits = pinConfig.maxLength;
            }

            if (pinConfig.maxSequentialDigits == 0) {
                pinConfig.maxSequentialDigits = pinConfig.maxLength;
            }

            if (pinConfig.nonReusableOldPINs < 0) {
                // set value to 0, just in case not to be negative
                pinConfig.nonReusableOldPINs = 0;
            }
        }

        return pinConfig;
    }

    /**
     * Gets the length of the PIN if available, else returns 0
     * @return the PIN length, or 0
     */
    public int getPinLength() {
        // Uses the current scope; the raw field is tested rather than the getter, so missing
        // length data yields 0 and not the getter's default of 4.
        PinDatabase.PinData pinData = pinDatabase.read();
        if (pinData != null) {
            if (pinData.pinLength != null) {
                return pinData.getPinLength();

            }
        }
        return 0;
    }

    /**
     * Hashes the candidate with createPinData, which reuses the newest entry's salt or iteration
     * count, then compares the stored Base64 strings with at most nonReusableOldPINs entries.
     * Nothing is written, and a zero limit always returns false.
     */
    public boolean hasPinBeenUsed(String newPin){
        long oldPinsNumber = getPinConfig().nonReusableOldPINs;
        if(oldPinsNumber == 0)
            return false;

        List<PinDatabase.PinData> usedPins = pinDatabase.readUsedPinsList();
        if(usedPins == null || usedPins.isEmpty())
            return false;

        PinDatabase.PinData pinToCheck = createPinData(newPin);

        for (int index = 0; index < oldPinsNumber && index < usedPins.size(); index++) {
            if (usedPins.get(index).data.equals(pinToCheck.data))
                return true;
        }

        return false;
    }

    public boolean isEnrolled() {
        // True when the database holds any registration, not specifically PIN data.
        return pinDatabase.hasRegistrations();
    }

    public void remove() {
        // Erases the whole database, including the used-PIN list.
        pinDatabase.eraseDatabase();
    }

    public PinManager setAppId(String appId) {
        // The setters return this so calls can be chained before enroll or verify.
        pinDatabase.setAppId(appId);
        return this;
    }

    public PinManager setCallerId(String callerId) {
        pinDatabase.setCallerId(callerId);
        return this;
    }

    public PinManager setGlobalEnrollment(boolean globalEnrollment) {
        pinDatabase.setGlobalEnrollment(globalEnrollment);
        return this;
    }

    public PinManager setKeyId(String keyId) {
        pinDatabase.setKeyId(keyId);
        return this;
    }

    /**
     * Manages the process for the user to enter a new PIN to verify
     * it.
     */
    public VerifyStatus verify(String pin) {

        final byte[] pinBytes = pin.getBytes(Charsets.utf8Charset);
        boolean pinVerified = false;
        // In global mode, reading may first convert an older attestation-key enrollment into PIN
        // data.
        PinDatabase.PinData data = pinDatabase.read();
        if (data == null) {
            Logger.e("PinManager", "Empty PIN Data");
            // These early FAILED returns happen before the callback is touched, so missing or
            // unreadable data does not count as a failed attempt.
            return VerifyStatus.FAILED;
        }
        byte[] checkData = data.getData();
        if (checkData == null) {
            Logger.e("PinManager", "Invalid PIN Data");
            return VerifyStatus.FAILED;
        }

        switch (data.getAlgorithm()) {
            case SHA256: {
                // Extract salt from Authenticator Key Data
                byte[] salt = new byte[16];
                // The salt is the first 16 bytes; with 48-byte data the remaining 32 bytes are the
                // expected digest.
                System.arraycopy(data.getData(), 0, salt, 0, 16);

                // Extract Digest from Authenticator Key Data
                byte[] digest = new byte[checkData.length - 16];
                System.arraycopy(checkData, 16, digest, 0, digest.length);

                // Compute and check digest
                MessageDigest messageDigest = null;
                try {
                    messageDigest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
                    final byte[] tmp = new byte[pinBytes.length + 16];
                    // salt is at the beginning of tmp
                    System.arraycopy(salt, 0, tmp, 0, 16);
                    // add pin after salt
                    System.arraycopy(pinBytes, 0, tmp, 16, pinBytes.length);
                    messageDigest.update(tmp);
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    Logger.e("PinManager", "Unable to calculate PIN Hash", e);
                    return VerifyStatus.FAILED;
                }

                byte[] pinDigest = messageDigest.digest();
                pinVerified = Arrays.equals(pinDigest, digest);
            }
            break;
            case PBKDF2: {
                Logger.i("PinManager", "Using PBKDF2 algorithm");
                final byte[] data2check;
                try {
                    final KeyStore keyStore = CryptoProviderHelper.getKeyStoreInstance();
                    keyStore.load(null);
                    final SecretKey pinKey = (SecretKey) keyStore.getKey("NnlPinPbkdf2Key", null);
                    // The hash is recomputed with the stored iteration count so the rounds match
                    // those done at enrollment.
                    data2check = pbkdf2Hash(pinBytes, data.getIterationCount(), pinKey).getData();
                } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | NoSuchAlgorithmException | InvalidKeyException | IOException | ProviderException | NoSuchProviderException e) {
                    Logger.e("PinManager", "Unable to calculate pbkdf2Hmac", e);
                    return VerifyStatus.FAILED;
                }
                // Both arrays are the raw HMAC bytes, since getData decodes the stored Base64.
                pinVerified = Arrays.equals(data2check, checkData);
            }
            break;
            default: {
                // An unhandled algorithm leaves pinVerified false, so it is counted as a failed
                // attempt below.
                Logger.e("PinManager", "Invalid algorithm");
            }
        }

        /*
         * The anti-hammering callback is told about successes and failures.
         */
        if (pinVerified) {
            // A correct PIN clears the failure counter before SUCCESS is returned.
            callback.resetFailedCount();
            return VerifyStatus.SUCCESS;
        }

        // A true result means this failure reached the attempt limit; the locked state then
        // decides between erased and locked out.
        if (callback.incrementFailedCount()) {
            // We've hit the limit for this PIN
            if (callback.getLockedState() == 0) {
                // No lockout period, so the PIN has been erased
                return VerifyStatus.PIN_ERASED;
            } else {
                return VerifyStatus.PIN_LOCKOUT;
            }
        } else {
            // Incorrect PIN number
            return VerifyStatus.PIN_INVALID;
        }

    }

    /**
     * FAILED covers missing data and crypto errors and is not counted; PIN_INVALID is a wrong PIN
     * that was counted but stayed below the limit.
     */
    public enum VerifyStatus {
        SUCCESS,
        FAILED,
        PIN_INVALID,
        PIN_ERASED,
        PIN_LOCKOUT
    }

    /**
     * The value is stored in PinData; an unset value is read as SHA256, which is why sha256Hash
     * does not set it.
     */
    public enum Algorithm {
        SHA256,
        PBKDF2
    }
}
