package com.qualevik.sdk.authenticator.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevik.sdk.authenticator.Authenticator;

/**
 * A small per-authenticator store kept in the app's private preferences: the enrolment data of an
 * authenticator (passcode and pattern hashes, OTP seed data) and, for the default store, the
 * attempt lock state of every authenticator.
 *
 * Lock rules: after the allowed failed attempts the authenticator is locked for
 * "lock.suspend.init" seconds, each further lock adds "lock.suspend.inc" seconds, and once the
 * "lock.max.unlocks" temporary locks are used up the lock becomes permanent.
 */
public class Storage {

    static final int DEFAULT_MAX_UNLOCKS = 3;
    static final int DEFAULT_SUSPEND_INIT = 30;
    static final int DEFAULT_SUSPEND_INC = 30;
    static final long DEFAULT_SIGN_TIMEOUT = 30000L;

    private final SharedPreferences prefs;

    Storage(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean exists(String key) {
        return prefs.contains(key);
    }

    public String read(String key) {
        return prefs.getString(key, null);
    }

    public void write(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** @return whether there was a value to remove */
    public boolean remove(String key) {
        boolean had = prefs.contains(key);
        prefs.edit().remove(key).apply();
        return had;
    }

    private static int parse(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void updateLockParams(String id, String maxUnlocks, String suspendInit, String suspendInc) {
        SharedPreferences.Editor e = prefs.edit();
        if (maxUnlocks != null) e.putInt(id + ".lock.max.unlocks", parse(maxUnlocks, DEFAULT_MAX_UNLOCKS));
        if (suspendInit != null) e.putInt(id + ".lock.suspend.init", parse(suspendInit, DEFAULT_SUSPEND_INIT));
        if (suspendInc != null) e.putInt(id + ".lock.suspend.inc", parse(suspendInc, DEFAULT_SUSPEND_INC));
        e.apply();
    }

    public void updateSignTimeout(String id, String signTimeout) {
        if (signTimeout != null) {
            try {
                prefs.edit().putLong(id + ".sign.timeout", Long.parseLong(signTimeout.trim())).apply();
            } catch (NumberFormatException ignored) {
                // an unreadable timeout leaves the one stored before
            }
        }
    }

    /** @return the sign timeout in milliseconds */
    public long getSignTimeout(String id) {
        return prefs.getLong(id + ".sign.timeout", DEFAULT_SIGN_TIMEOUT);
    }

    /** @return the time (ms since the epoch) a temporary lock ends, 0 when not locked */
    public long getLockUntil(String id) {
        long until = prefs.getLong(id + ".lock.until", 0L);
        return until > System.currentTimeMillis() ? until : 0L;
    }

    public Authenticator.Lock getLockState(String id) {
        if (prefs.getBoolean(id + ".lock.permanent", false)) {
            return Authenticator.Lock.PERMANENT;
        }
        return getLockUntil(id) > 0 ? Authenticator.Lock.TEMPORARY : Authenticator.Lock.UNLOCKED;
    }

    /** @return the seconds left of a temporary lock */
    public int getTempLockTime(String id) {
        long left = getLockUntil(id) - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /** Records one more exhausted attempt series and returns the lock that follows from it. */
    public Authenticator.Lock updateLock(String id) {
        int locks = prefs.getInt(id + ".lock.count", 0) + 1;
        int maxUnlocks = prefs.getInt(id + ".lock.max.unlocks", DEFAULT_MAX_UNLOCKS);
        SharedPreferences.Editor e = prefs.edit().putInt(id + ".lock.count", locks);
        if (locks > maxUnlocks) {
            e.putBoolean(id + ".lock.permanent", true).apply();
            return Authenticator.Lock.PERMANENT;
        }
        int seconds = prefs.getInt(id + ".lock.suspend.init", DEFAULT_SUSPEND_INIT)
                + (locks - 1) * prefs.getInt(id + ".lock.suspend.inc", DEFAULT_SUSPEND_INC);
        e.putLong(id + ".lock.until", System.currentTimeMillis() + seconds * 1000L).apply();
        return Authenticator.Lock.TEMPORARY;
    }

    /** Clears the lock after a successful verification. */
    public void resetLock(String id) {
        prefs.edit().remove(id + ".lock.count").remove(id + ".lock.until").remove(id + ".lock.permanent").apply();
    }

    /** Lifts a lock on the server's unlock instruction. */
    public boolean unlock(String id, String code) {
        if (code == null) {
            return false;
        }
        resetLock(id);
        return true;
    }

    /** Allows the named user to enrol again on the server's re-enrol instruction. */
    public boolean allowEnroll(String id, String name) {
        if (name == null) {
            return false;
        }
        prefs.edit().putString(id + ".reenroll", name).putInt(id + ".enroll.count", 0).apply();
        return true;
    }

    public void updateEnrollCount(String id) {
        prefs.edit().putInt(id + ".enroll.count", prefs.getInt(id + ".enroll.count", 0) + 1).apply();
    }
}
