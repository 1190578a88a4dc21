package com.dorrotro.android.client.asm.pinmanagement;

import android.content.Context;
import android.util.Base64;

import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabaseFactory;
import com.dorrotro.android.uaf.asmcore.BoundAuthenticatorDatabase;

import java.lang.reflect.Type;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The PIN database {@link PinDatabase} virtualises the database to provide general access
 * to per-authenticator PIN data.
 */
public class PinDatabase {
    private static final String KEY_PIN = "PIN_ENROLLMENT";
    private static final String KEY_USED_PINS = "USED_PINS";
    public final BoundAuthenticatorDatabase database;
    public boolean globalEnrollment = true;
    public String callerId = null;
    public String appId = null;
    public String keyId = null;

    public PinDatabase(Context context, String authenticatorId) {

        CryptoModule crypto = new CryptoModule(authenticatorId, context);
        database = (BoundAuthenticatorDatabase) AuthenticatorDatabaseFactory.createAuthenticatorStore(
                false,
                authenticatorId,
                crypto,
                context,
                null
        );
    }

    /**
     * Checks to see if there is a PIN enrollment for the Authenticator
     * <p>
     * We check the database for any data associated with the PIN. If there is
     * none, but the database contains records then we upgrade the AK
     * enrollment to a PIN enrollment. If there are no records, then the
     * initial enrollment will create the PIN enrollment.
     */
    public final void ensurePinEnrollment() {
        // Migration runs only while no PIN record exists. Once one is written, later calls do
        // nothing.
        String pinEnrollment = database.getValue(KEY_PIN);
        if (pinEnrollment == null) {
            // Look to see if there are any registrations in the database, and if so convert the AK to
            // be a PIN enrollment
            if (database.hasRegistrations()) {
                byte[] pinData = null;
                try {
                    final AKConfig akConfig = new AKConfig();
                    akConfig.parse(database.getAKConfig());
                    if (akConfig.matcherData == null) {
                        throw new InvalidParameterException("AK config has no matcher data");
                    }
                    pinData = Arrays.copyOf(akConfig.matcherData, akConfig.matcherData.length);
                } catch (InvalidParameterException | AsmException | BufferUnderflowException e) {
                    // Failed to parse the AKconfig for the old PIN enrollment
                    // We are unable to convert this old enroll, so we erase the database to allow
                    // the PIN to be successfully enrolled
                    Logger.e("PinDatabase", "PIN DB converter failed to decode AK config ", e);
                    database.eraseDatabase();
                }

                if (pinData != null) {
                    // The migrated record has no algorithm or iteration count, so getAlgorithm()
                    // reports SHA256 and the 48 bytes are treated as salt plus digest. The length
                    // is fixed at 4 because the AK config yields no length.
                    PinData data = new PinData();
                    data.setData(pinData).setPinLength(4);
                    database.addKeyValue(KEY_PIN, new Gson().toJson(data));
                }
            }
        }
    }

    /**
     * Erase the database, removing all data
     */
    public void eraseDatabase() {
        database.eraseDatabase();
    }

    /**
     * Has the registration for the Authenticators Attestation Key,
     * or the enrollment of a PIN for a particular stashed key, or
     * a service key, already been registered
     *
     * @return the registration is present
     */
    public boolean hasRegistrations() {
        return database.hasRegistrations();
    }

    /**
     * Reads the PIN data from the database.
     *
     * @return the PIN data stored in the Database
     */
    public PinData read() {
        String pinData;
        // Global mode keeps one PIN under KEY_PIN for the whole authenticator and migrates an old
        // AK enrollment first. Otherwise the PIN lives in the key-value map of the registration
        // matching callerId, appId and keyId.
        if (globalEnrollment) {
            ensurePinEnrollment();
            pinData = database.getValue(KEY_PIN);
        } else {
            if (keyId == null) {
                throw new AsmException(Outcome.FAILURE, "Key ID not specified for per registration enrollment");
            }
            // Lookup the registration record
            List<String> keyIds = new ArrayList<>();
            keyIds.add(keyId);

            List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations(callerId, appId, keyIds);
            // No match, or more than one match, yields null rather than an error.
            if (records.size() != 1) {
                return null;
            }
            pinData = records.get(0).kvs.get(KEY_PIN);
        }
        if (pinData != null) {
            return new Gson().fromJson(pinData, PinData.class);
        }
        return null;
    }

    public List<PinData> readUsedPinsList(){
        String usedPinsValue = database.getValue(KEY_USED_PINS);
        Type listType = new TypeToken<ArrayList<PinData>>() {}.getType();
        // Gson returns null for a missing value, so an absent list reads as empty and callers can
        // add to the result.
        ArrayList<PinData> list = new Gson().fromJson(usedPinsValue, listType);
        return list != null ? list : new ArrayList<PinData>();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setGlobalEnrollment(boolean globalEnrollment) {
        this.globalEnrollment = globalEnrollment;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Stores the PIN data in the database
     *
     * @param pinData the PIN data
     */
    public void write(PinData pinData) {
        // toString() leaves out the hash, so only length, algorithm and iteration count reach the
        // log.
        Logger.d("PinDatabase", "set PIN data: " + pinData);
        if (globalEnrollment) {
            ensurePinEnrollment();
            database.addKeyValue(KEY_PIN, new Gson().toJson(pinData));
        } else {
            if (keyId == null) {
                throw new AsmException(Outcome.FAILURE, "Key ID not specified for per registration enrollment");
            }
            // Lookup the registration record
            List<String> keyIds = new ArrayList<>();
            keyIds.add(keyId);

            List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations(callerId, appId, keyIds);
            if (records.size() == 1) {
                Logger.d("PinDatabase", "write RegistrationRecord");
                AuthenticatorDatabase.RegistrationRecord record = records.get(0);
                record.kvs.put(KEY_PIN, new Gson().toJson(pinData));
                database.updateRegistrationRecord(record);
            } else {
                // With no single matching registration, the PIN is kept as stash data under keyId.
                Logger.d("PinDatabase", "write stashData");
                // Assume we have a stashed key value
                HashMap<String, String> kv = new HashMap<>();
                kv.put(KEY_PIN, new Gson().toJson(pinData));
                database.storeStashId(keyId, kv);
            }
        }
    }

    public void writeUsedPinsList(List<PinData> usedPins){
        String usedPinsValue = new Gson().toJson(usedPins);
        database.addKeyValue(KEY_USED_PINS, usedPinsValue);
    }

    /**
     * Implements a TLV unpacker for the AKConfig "used" to store the PIN
     */
    public static class AKConfig {

        public byte[] matcherData = null;

        public final void parse(String data) {
            byte[] buffer = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

            // The stored AK config is wrapped by the crypto layer, so it must be unwrapped before
            // either format can be read. Both formats are read little-endian.
            buffer = KsUafCryptoLayer.unwrapObjectStatic(buffer);

            ByteBuffer db = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);

            //handling old AKConfig format
            int versionIP = ByteBuffer.wrap(buffer, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // A first int of 1 marks the old fixed layout. Any other value is read as a run of
            // tag, size and value entries.
            if (versionIP == 0x00000001) {
                try {
                    // Skip the three leading header integers
                    db.getInt();
                    db.getInt();
                    db.getInt();
                    short pinCount = db.getShort();
                    // Up to 5 entries are accepted. A zero or negative count reads no entry and
                    // leaves matcherData null.
                    if (pinCount > 5) {
                        throw new InvalidParameterException("Invalid AKConfig old format: pins count");
                    }
                    // Each entry is flags (short), size (short), size bytes of matcher data, 32
                    // protected bytes and a trailing short. matcherData is overwritten per entry,
                    // so the first entry with flags below 5 is kept, otherwise the last one read.
                    for (int i = 0; i < pinCount; i++) {
                        short pinFlags = db.getShort();
                        short satPinSize = db.getShort();
                        matcherData = new byte[satPinSize];
                        db.get(matcherData);
                        byte[] matcherProtectedData = new byte[32];
                        db.get(matcherProtectedData);
                        // skip the trailing short of the entry
                        db.getShort();
                        if (pinFlags >= 5) continue;
                        break;
                    }
                } catch (BufferUnderflowException ue) {
                    // A count or size that runs past the buffer is reported as
                    // InvalidParameterException, which ensurePinEnrollment catches.
                    throw new InvalidParameterException("failed to parse old format AK configuration");
                }
            } else {
                try {
                    while (db.hasRemaining()) {
                        short tagid = db.getShort();
                        short size = db.getShort();

                        // tag of the matcher data (0x6224)
                        if (tagid == 25124) {
                            // The value must be exactly 48 bytes: a 16-byte salt followed by a
                            // 32-byte SHA-256 digest, the layout verify splits apart.
                            if( size != 48 )
                                throw new InvalidParameterException("Invalid matcherData length");
                            matcherData = new byte[size];
                            db.get(matcherData);
                        } else {
                            byte[] discard = new byte[size];
                            db.get(discard);
                        }
                    }
                } catch (InvalidParameterException pe) {
                    Logger.e("PinDatabase", "Failed to parse TLV AK configuration");
                    return;
                }
            }
        }
    }

    /**
     * Provides the data that the Authenticator stores to allow the PIN to be verified, along
     * with the length description. For SHA-256 the data holds the salt followed by the hash.
     */
    public static class PinData {
        @Expose
        public PinManager.Algorithm algorithm;
        @Expose
        public String data;
        @Expose
        public Integer pinLength;
        @Expose
        private Integer iterationCount;

        public PinData() {
        }

        public PinManager.Algorithm getAlgorithm() {
            // Records written without an algorithm, such as migrated AK data or sha256Hash output,
            // are treated as SHA-256.
            return algorithm == null ? PinManager.Algorithm.SHA256 : algorithm;
        }

        public byte[] getData() {
            // This uses the same URL-safe, unpadded, unwrapped Base64 as setData and the AK
            // config. Changing the flags makes stored records unreadable.
            return data != null ? Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : null;
        }

        public int getIterationCount() {
            // A missing count reads as 0, which pbkdf2Hash treats as a request to time the rounds
            // instead of repeating a count.
            return iterationCount == null ? 0 : iterationCount;
        }

        public int getPinLength() {
            // A missing length defaults to 4. PinManager.getPinLength reads the raw field to tell
            // a missing length apart from 4.
            return pinLength == null ? 4 : pinLength;
        }

        public PinData setAlgorithm(PinManager.Algorithm algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public PinData setData(byte[] data) {
            this.data = data != null ? Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : null;
            return this;
        }

        public void setIterationCount(int iterationCount) {
            this.iterationCount = iterationCount;
        }

        public PinData setPinLength(int pinLength) {
            this.pinLength = pinLength;
            return this;
        }

        @Override
        public String toString() {
            return "{length:" + pinLength + ", algorithm:" + algorithm + ", iteration count:" + iterationCount + "}";
        }
    }

    /**
     * Provides the structure that holds the PIN options read from the app SDK configuration.
     */
    public static class PinConfig {
        /**
         * Values come from the app SDK configuration and are checked and defaulted in
         * PinManager.getPinConfig().
         */
        @Expose
        public boolean confirmationButton; /* Only display if we can't detect the length */
        @Expose
        public int maxFalseAttempts;
        @Expose
        public long probationPeriod;
        @Expose
        public long lockoutPeriod;
        @Expose
        public int minLength;
        @Expose
        public int maxLength;
        @Expose
        public int maxRepeatDigits;
        @Expose
        public int maxSequentialDigits;
        /**
         * The number of previous PIN hashes kept in the used list. 0 disables the reuse check.
         */
        @Expose
        public long nonReusableOldPINs;
    }
}
