/*
 * All records are held as one JSON array under a single preferences key. Every call loads the
 * whole list, and each write changes it in memory and saves the whole list back. Updates and
 * deletes find a record by AAID and key ID. The many finder methods all go through one filter, in
 * which a null argument matches everything.
 */
package com.qualevik.fido.client.sdk.keys;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys this device registered, kept in the app's private preferences. A key is identified by
 * its AAID and key ID; lookups go by app ID, AAID, key ID and user name.
 */
public class KeyRecordStore {

    /**
     * This is the name of the private preferences file. `KEY_RECORDS` is the one key under which
     * the array is stored.
     */
    private static final String PREFS = "com.qualevik.fido.client.sdk.keys";
    private static final String KEY_RECORDS = "records";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public KeyRecordStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized List<KeyRecord> load() {
        String json = prefs.getString(KEY_RECORDS, null);
        // A missing key, or a parse that yields null, both give an empty mutable list, so callers
        // can add to it without a null check.
        List<KeyRecord> list = json != null ? gson.fromJson(json, new TypeToken<List<KeyRecord>>() { }.getType()) : null;
        return list != null ? list : new ArrayList<>();
    }

    private synchronized void save(List<KeyRecord> list) {
        // `apply` updates the in-memory preferences at once and writes to disk later, so the next
        // `load` already sees the change.
        prefs.edit().putString(KEY_RECORDS, gson.toJson(list)).apply();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The AAID is compared ignoring case and the key ID exactly. For example, "d409#0102" matches
     * "D409#0102". A record with a null AAID never matches.
     */
    private static boolean sameKey(KeyRecord record, String aaid, String keyId) {
        return record.getAaid() != null && record.getAaid().equalsIgnoreCase(aaid) && eq(record.getKeyId(), keyId);
    }

    /** Stores the record, replacing one with the same AAID and key ID. */
    public synchronized void storeKey(KeyRecord record) {
        List<KeyRecord> list = load();
        // Only the first match is replaced, and it keeps its position in the list.
        for (int i = 0; i < list.size(); i++) {
            if (sameKey(list.get(i), record.getAaid(), record.getKeyId())) {
                list.set(i, record);
                save(list);
                return;
            }
        }
        list.add(record);
        save(list);
    }

    public void update(KeyRecord record) {
        storeKey(record);
    }

    public void updateKeyRecord(KeyRecord record) {
        storeKey(record);
    }

    /** @return whether a record was removed */
    public synchronized boolean deleteKey(String aaid, String keyId) {
        List<KeyRecord> list = load();
        boolean removed = false;
        // The loop walks backwards so that a removal does not shift indices still to be visited,
        // and it removes every duplicate. The list is saved even when nothing was removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (sameKey(list.get(i), aaid, keyId)) {
                list.remove(i);
                removed = true;
            }
        }
        save(list);
        return removed;
    }

    public KeyRecord getKeyRecord(String aaid, String keyId) {
        // The returned record comes from a fresh load, so changes to it are kept only if it is
        // passed to `storeKey` again.
        for (KeyRecord r : load()) {
            if (sameKey(r, aaid, keyId)) {
                return r;
            }
        }
        return null;
    }

    public KeyRecord findKey(String aaid, String keyId) {
        return getKeyRecord(aaid, keyId);
    }

    /**
     * A null argument skips its test. The AAID is compared ignoring case and the other fields
     * exactly. For example, `select(null, "app", null, null)` returns every record of "app". A
     * record whose field is null never matches a non-null argument for that field.
     */
    private KeyRecord[] select(String aaid, String appId, String keyId, String userName) {
        List<KeyRecord> out = new ArrayList<>();
        for (KeyRecord r : load()) {
            if (aaid != null && (r.getAaid() == null || !r.getAaid().equalsIgnoreCase(aaid))) continue;
            if (appId != null && !appId.equals(r.getAppId())) continue;
            if (keyId != null && !keyId.equals(r.getKeyId())) continue;
            if (userName != null && !userName.equals(r.getUserName())) continue;
            out.add(r);
        }
        return out.toArray(new KeyRecord[0]);
    }

    /** Records of the AAID and app; a null user name matches every user. */
    public KeyRecord[] getKeyRecords(String aaid, String appId, String userName) {
        return select(aaid, appId, null, userName);
    }

    public KeyRecord[] findKeys(String aaid, String appId, String userName) {
        return select(aaid, appId, null, userName);
    }

    public KeyRecord[] findByAppId(String appId) {
        return select(null, appId, null, null);
    }

    public KeyRecord[] findRecords(String appId) {
        return select(null, appId, null, null);
    }

    public KeyRecord[] findRecords(String appId, String keyId) {
        return select(null, appId, keyId, null);
    }

    public KeyRecord[] findByAaidAndAppId(String aaid, String appId) {
        return select(aaid, appId, null, null);
    }

    /**
     * This is the same query as `findByAaidAndAppId`, with the arguments in the other order.
     */
    public KeyRecord[] findByAppIdAndAaid(String appId, String aaid) {
        return select(aaid, appId, null, null);
    }
}
