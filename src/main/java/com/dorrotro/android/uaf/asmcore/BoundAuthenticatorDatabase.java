/*
 * Keeps one authenticator's data in a private SharedPreferences file named after its authenticator
 * ID, under three keys: a list of registration records, a string map of free values, and a map
 * from key ID to stashed string data. Each public call reads the whole JSON document for its key,
 * changes it in memory and writes all of it back. Every stored string passes through read and
 * write, which add Base64 and the optional CryptoModule sealing. The synchronized methods lock on
 * the instance, and that lock does not cover other instances opened on the same file.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registration database of one authenticator, kept in the app's private preferences and
 * sealed with the authenticator's {@link CryptoModule}: the registration records, free key/value
 * data (AK config, anti-hammering counters, ...) and data stashed under a key ID until its
 * registration is stored.
 */
public class BoundAuthenticatorDatabase extends AuthenticatorDatabase {

    private static final String KEY_RECORDS = "records";
    private static final String KEY_VALUES = "values";
    private static final String KEY_STASH = "stash";

    private final SharedPreferences prefs;
    private final CryptoModule crypto;
    private final Gson gson = new Gson();

    public BoundAuthenticatorDatabase(Context context, String authenticatorId, CryptoModule crypto) {
        // Each authenticator ID gets its own preferences file, so eraseDatabase clears only this
        // authenticator's data.
        this.prefs = context.getSharedPreferences("nnl_authenticator_db_" + authenticatorId, Context.MODE_PRIVATE);
        this.crypto = crypto;
    }

    private String read(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        // The steps run in the reverse order of write: Base64 is undone first, then the sealing,
        // then UTF-8 decoding.
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        if (crypto != null) {
            data = crypto.decrypt(data);
        }
        return new String(data, Charsets.utf8Charset);
    }

    private void write(String key, String value) {
        byte[] data = value.getBytes(Charsets.utf8Charset);
        if (crypto != null) {
            data = crypto.encrypt(data);
        }
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value, so the next read in this process sees it.
        prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    private synchronized List<RegistrationRecord> records() {
        String json = read(KEY_RECORDS);
        List<RegistrationRecord> list = json != null
                ? gson.fromJson(json, new TypeToken<List<RegistrationRecord>>() { }.getType()) : null;
        // A missing key or a stored JSON null both yield a fresh empty list, so callers can add to
        // the result without a null check.
        return list != null ? list : new ArrayList<>();
    }

    private synchronized void saveRecords(List<RegistrationRecord> records) {
        write(KEY_RECORDS, gson.toJson(records));
    }

    private synchronized Map<String, String> values() {
        String json = read(KEY_VALUES);
        Map<String, String> map = json != null
                ? gson.fromJson(json, new TypeToken<HashMap<String, String>>() { }.getType()) : null;
        return map != null ? map : new HashMap<>();
    }

    private synchronized Map<String, Map<String, String>> stash() {
        String json = read(KEY_STASH);
        Map<String, Map<String, String>> map = json != null
                ? gson.fromJson(json, new TypeToken<HashMap<String, HashMap<String, String>>>() { }.getType()) : null;
        return map != null ? map : new HashMap<>();
    }

    @Override
    public synchronized void addRegistration(RegistrationRecord reg) {
        List<RegistrationRecord> list = records();
        // Duplicates are not checked, so adding the same record twice stores it twice.
        list.add(new RegistrationRecord(reg));
        saveRecords(list);
    }

    /** Replaces the stored record with the same caller, app and key ID. */
    public synchronized void updateRegistrationRecord(RegistrationRecord reg) {
        List<RegistrationRecord> list = records();
        for (int i = 0; i < list.size(); i++) {
            RegistrationRecord r = list.get(i);
            // Records match on caller, app and key ID together, with null equal to null. Every
            // matching entry is replaced, and when none matches the list is saved unchanged.
            if (eq(r.callerID, reg.callerID) && eq(r.appID, reg.appID) && eq(r.keyID, reg.keyID)) {
                list.set(i, new RegistrationRecord(reg));
            }
        }
        saveRecords(list);
    }

    /** Keeps data for a key ID whose registration is not stored yet. */
    public synchronized void storeStashId(String keyId, Map<String, String> data) {
        Map<String, Map<String, String>> stash = stash();
        // A later stash under the same key ID replaces the earlier data instead of merging with
        // it.
        stash.put(keyId, new HashMap<>(data));
        write(KEY_STASH, gson.toJson(stash));
    }

    @Override
    public synchronized void transferStashedData(String callerID, RegistrationRecord reg) {
        Map<String, Map<String, String>> stash = stash();
        // The entry is removed as it is copied into reg.kvs, so the data goes to one registration
        // only. This method saves only the shrunk stash, not reg.
        Map<String, String> data = stash.remove(reg.keyID);
        if (data != null) {
            reg.kvs.putAll(data);
            write(KEY_STASH, gson.toJson(stash));
        }
    }

    @Override
    public List<RegistrationRecord> getRegistrations() {
        return records();
    }

    @Override
    public List<RegistrationRecord> getRegistrations(String callerID) {
        List<RegistrationRecord> out = new ArrayList<>();
        for (RegistrationRecord r : records()) {
            if (eq(r.callerID, callerID)) {
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public synchronized void removeRegistration(String callerID, String appID, String keyID) {
        List<RegistrationRecord> list = records();
        List<RegistrationRecord> kept = new ArrayList<>();
        for (RegistrationRecord r : list) {
            // A null or empty keyID widens the match to every key of that caller and app. For
            // example, removeRegistration(c, a, "") drops all of c's records for a.
            boolean match = eq(r.callerID, callerID) && eq(r.appID, appID) && (keyID == null || keyID.isEmpty() || eq(r.keyID, keyID));
            if (!match) {
                kept.add(r);
            }
        }
        saveRecords(kept);
    }

    @Override
    public synchronized void eraseDatabase() {
        // clear() wipes all three keys at once: records, values and stash together.
        prefs.edit().clear().apply();
    }

    @Override
    public boolean hasRegistrations() {
        return !records().isEmpty();
    }

    @Override
    public synchronized void addKeyValue(String key, String value) {
        Map<String, String> values = values();
        // A null value deletes the key, so getValue then returns null for it, just as for a key
        // that was never set.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        write(KEY_VALUES, gson.toJson(values));
    }

    @Override
    public String getValue(String key) {
        return values().get(key);
    }

    /** Drops the registrations whose user the matcher no longer accepts. */
    @Override
    public synchronized void validateUserRegistrations(IMatcher matcher) {
        List<RegistrationRecord> kept = new ArrayList<>();
        for (RegistrationRecord r : records()) {
            boolean valid;
            try {
                // Records with no user ID are kept without asking the matcher. The stored user ID
                // is Base64 text and is decoded before the check.
                valid = r.userID == null || matcher.isUserIDValid(Base64.decode(r.userID, Base64.NO_WRAP));
            } catch (Exception e) {
                // Any failure, including bad Base64 or a matcher error, counts as invalid and
                // drops the record.
                valid = false;
            }
            if (valid) {
                kept.add(r);
            }
        }
        saveRecords(kept);
    }

    private static boolean eq(String a, String b) {
        // Null-tolerant equality: two nulls are equal, and a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }
}
