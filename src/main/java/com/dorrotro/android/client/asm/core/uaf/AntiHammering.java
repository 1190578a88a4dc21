/*
 * Tracks failed user verifications in AuthenticatorDatabase, storing the failure count and a
 * failure time as strings, and derives a baseline, probation or lockout state from the count.
 * Callers must check getLockedState before calling incrementFailedCount or resetFailedCount,
 * because both throw in lockout. A lockout either lasts a set period, measured from the stored
 * failure time, or, when that period is 0, erases the database through the callback while keeping
 * the AK config.
 */
package com.dorrotro.android.client.asm.core.uaf;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.TimeProviderManager;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;

public final class AntiHammering extends IMatcher.IAntiHammeringCallback {

    public interface IEraseCallback {
        void onErase();
    }

    public enum State {
        BASELINE,
        PROBATION,
        LOCKOUT
    }

    public final AuthenticatorDatabase database;
    public final IEraseCallback eraseCallback;

    public AntiHammering (AuthenticatorDatabase database, IEraseCallback eraseCallback) {
        this.eraseCallback = eraseCallback;
        this.database = database;
        // Times come from currentTimeSeconds, so the probation and lockout periods are compared
        // against time differences in the same unit.
        mTimeProvider = AntiHammering::currentTimeSeconds;
    }

    public final State getState() {
        int failedCount = getFailedCount();

        // Any count at or above the maximum means lockout. Any count above zero, such as 2 with a
        // maximum of 5, means probation.
        if (failedCount >= mMaxFalseAttempts) {
            return State.LOCKOUT;
        }
        else if (failedCount > 0) {
            return State.PROBATION;
        }
        else {
            return State.BASELINE;
        }
    }

    @Override
    public int getFailedCount() {
        String failedAttemptStr = database.getAntiHammeringFailedAttempts();
        if (failedAttemptStr != null) {
            return Integer.parseInt(failedAttemptStr);
        }
        else {
            // A missing entry is written back as "0", so even this read can store to the database.
            int failedAttempts = 0;

            failedAttemptStr = Integer.toString(failedAttempts);
            database.storeAntiHammeringFailedAttempts(failedAttemptStr);

            return failedAttempts;
        }
    }

    @Override
    public long getLockedState() {
        if (getState() == State.LOCKOUT) {
            // With no lockout period, the lockout ends by wiping everything except the AK config,
            // which is read first and stored again after the erase.
            if (mLockoutPeriod == 0) {
                String akconfig = database.getAKConfig();
                eraseCallback.onErase();
                database.eraseDatabase();
                database.storeAKConfig(akconfig);
            }
        }

        // State is read again because the erase may have changed the stored count.
        if (getState() == State.LOCKOUT) {
            if (mLockoutPeriod != 0) {
                long currentTime = mTimeProvider.getCurrentTime();
                long failedTime = 0;

                String failedTimeStr = database.getAntiHammeringFailedTime();
                if (failedTimeStr != null) {
                    failedTime = Long.parseLong(failedTimeStr);
                }

                // For example, a period of 30, a failure time of 100 and a current time of 120
                // leave 10. At time 140 the result is -10, so the count is reset to 0 and 0 is
                // returned; the stored failure time is left as it was.
                long timeLeft = (mLockoutPeriod - (currentTime - failedTime));

                if (timeLeft <= 0) {
                    int failedAttempts = 0;

                    failedTimeStr = Integer.toString(failedAttempts);
                    database.storeAntiHammeringFailedAttempts(failedTimeStr);

                    timeLeft = 0;
                }

                return timeLeft;
            }
        }

        return 0;
    }

    @Override
    public boolean incrementFailedCount() {
        boolean wipedOut = false;

        switch(getState()) {
            case LOCKOUT: {
                // Reaching this means the caller skipped getLockedState.
                throw new IllegalArgumentException("Lockout state was not checked");
            }

            case PROBATION: {
                long currentTime = mTimeProvider.getCurrentTime();

                if (mProbationPeriod != 0) {
                    long failedTime = 0;

                    String failedTimeStr = database.getAntiHammeringFailedTime();
                    if (failedTimeStr != null) {
                        failedTime = Long.parseLong(failedTimeStr);
                    }

                    long probationTimeLeft = (currentTime - failedTime);
                    // With a period of 60 and a first failure at 100, a failure at 170 is 70
                    // later, so the count restarts at 1 and the window restarts now. A failure at
                    // 150 just raises the count.
                    if (probationTimeLeft > mProbationPeriod) {
                        String failedAttemptStr = Integer.toString(1);
                        database.storeAntiHammeringFailedAttempts(failedAttemptStr);

                        database.storeAntiHammeringFailedTime(Long.toString(currentTime));
                    } else {
                        String failedAttemptStr = Integer.toString(getFailedCount() + 1);
                        database.storeAntiHammeringFailedAttempts(failedAttemptStr);
                    }
                }
                else {
                    String failedAttemptStr = Integer.toString(getFailedCount() + 1);
                    database.storeAntiHammeringFailedAttempts(failedAttemptStr);
                }

                // The lockout start is stored here so that getLockedState measures the period from
                // it. Both lockout branches report true.
                if (getState() == State.LOCKOUT) {
                    if (mLockoutPeriod != 0) {
                        database.storeAntiHammeringFailedTime(Long.toString(currentTime));
                    }
                    else {
                        String akconfig = database.getAKConfig();
                        eraseCallback.onErase();
                        database.eraseDatabase();
                        database.storeAKConfig(akconfig);
                    }
                    wipedOut = true;
                }
                break;
            }

            case BASELINE: {
                String failedAttemptStr = Integer.toString(1);
                database.storeAntiHammeringFailedAttempts(failedAttemptStr);

                // The time is only needed to measure probation, so it is not stored when that
                // period is 0.
                if (mProbationPeriod != 0) {
                    long currentTime = mTimeProvider.getCurrentTime();
                    database.storeAntiHammeringFailedTime(Long.toString(currentTime));
                }
                break;
            }
        }

        return wipedOut;
    }

    @Override
    public boolean resetFailedCount() {
        switch(getState()) {
            case LOCKOUT: {
                throw new IllegalArgumentException("Lockout state was not checked");
            }

            case PROBATION: {
                // Only probation needs a reset, since in baseline the count is already 0. The
                // stored failure time is left in place.
                String failedAttemptStr = Integer.toString(0);
                database.storeAntiHammeringFailedAttempts(failedAttemptStr);
            }
        }

        return true;
    }

    public static long currentTimeSeconds() {
        // Divides the provider's value by 1000, truncating.
        return TimeProviderManager.getInstance().getCurrentTime() / 1000;
    }
}
