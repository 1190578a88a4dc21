package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.client.utils.IAntiHammeringCallback$ITimeProvider;

import java.util.List;

/**
 * This class manages anti-hammering state (retains number of unsuccessful authentication
 * attempts and calculates whether the device should be locked).
 *
 * Important: method instances with same type shares anti-hammering counter.
 *
 * Anti-hamering logic:
 * 1. Each authenticator has its own anti-hammering class counter retained in shared preferences.
 * The device is locked if counter equals or exceeds max attempts count.
 *
 * 2. It is possible to configure how counter is incremented - put a number of seconds
 * to be waited for between probation attempts. If wait time passed counter is reset to
 * 1. In other case counter is incremented without changing a time value.
 *
 * 3. It is possible to configure for how long device is locked. If lockout period passed
 * counter is reset to 0.
 *
 * State diagram:
 * BASELINE - counter equals to zero
 * PROBATION - counter is greater than zero but smaller than max attempts count
 * LOCKOUT - counter equals or exceeds max attempts count
 */
public class AdaptiveAntiHammering {

    // state is computed from the stored counter and is not saved itself
    public enum State { BASELINE, PROBATION, LOCKOUT }

    // singleton
    public static AdaptiveAntiHammering instance;

    // the application context used to access shared preferences
    public final Context context;

    // max number of allowed failed attempts
    protected int mMaxFalseAttempts = 3;
    // if more than this number of seconds passed since the saved failure time,
    // the next failed attempt resets the failed attempts count to 1
    protected long mProbationPeriod = 0;
    // after reaching the max number of failed attempts method is locked for this number of seconds
    protected long mLockoutPeriod = 0;


    // current time in seconds
    public static long currentTimeSeconds() {
        // Integer division truncates to whole seconds, so 1999 ms becomes 1 s, and every period
        // below is compared in whole seconds.
        return System.currentTimeMillis() / 1000;
    }

    // time source used for failure times
    public final IAntiHammeringCallback$ITimeProvider timeProvider = AdaptiveAntiHammering::currentTimeSeconds;

    /**
     * Field initialisers run before this body and no setter can have run yet, so the defaults
     * apply here: the maximum is 3 and the lockout period is 0, and any stored count of 3 or more
     * is cleared.
     */
    public AdaptiveAntiHammering(Context context, List<AdaptiveMethod> allMethods) {
        this.context = context;
        // reset the counters of locked methods if lockout is disabled
        for(AdaptiveMethod method: allMethods) {
            // The preferences file is named by the method type, so all methods of one type read
            // and write the same counter.
            int mStoredFalseAttempts = this.context.getSharedPreferences(method.type, Context.MODE_PRIVATE).getInt("attempts_count", 0);
            State mState = mStoredFalseAttempts >= mMaxFalseAttempts ? State.LOCKOUT
                    : mStoredFalseAttempts > 0 ? State.PROBATION : State.BASELINE;
            if (mState == State.LOCKOUT && mLockoutPeriod == 0) {
                //reset failed attempts count if lockout is disabled
                SharedPreferences preferences = this.context.getSharedPreferences(method.type, Context.MODE_PRIVATE);
                preferences.edit().remove("attempts_count").apply();
                preferences.edit().remove("fails_time").apply();
            }
        }
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * method list.
     */
    public static synchronized AdaptiveAntiHammering getInstance(Context context, List<AdaptiveMethod> allMethods) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the caller's
            // activity.
            instance = new AdaptiveAntiHammering(context.getApplicationContext(), allMethods);
        }
        return instance;
    }


    /**
     * Returns 0 when no failure time has been saved for this type.
     */
    public long getFailedTime(String mType) {
        return context.getSharedPreferences(mType, Context.MODE_PRIVATE).getLong("fails_time", 0);
    }

    /**
     * @return locked for seconds count
     */
    public long getLockedState(String mType) {
        int mFailedAttempts = context.getSharedPreferences(mType, Context.MODE_PRIVATE).getInt("attempts_count", 0);
        State mState = mFailedAttempts >= mMaxFalseAttempts ? State.LOCKOUT
                : mFailedAttempts > 0 ? State.PROBATION : State.BASELINE;
        // With a lockout period of 0, this returns 0 even when the count has reached the maximum.
        if (mState == State.LOCKOUT && mLockoutPeriod != 0) {
            // Example: lockout 60, failure saved at 1000 and now 1045 gives 45 elapsed, so 15
            // seconds are left.
            long mLockedStateLeft = timeProvider.getCurrentTime() - getFailedTime(mType);
            mLockedStateLeft = mLockoutPeriod - mLockedStateLeft;
            if (mLockedStateLeft <= 0) {
                // Only the count is reset to 0; the saved failure time stays until a later failure
                // overwrites it.
                setFailedAttempts(0, mType);
                return 0;
            }
            else return mLockedStateLeft;
        }
        return 0;
    }

    /**
     * @return true if max attempts count is reached
     */
    public boolean incrementFailedCount(String type) {
        // Callers must check getLockedState first, because a count already at the maximum throws
        // below.
        int mFalseAttempts = context.getSharedPreferences(type, Context.MODE_PRIVATE).getInt("attempts_count", 0);
        State mState = mFalseAttempts >= mMaxFalseAttempts ? State.LOCKOUT
                : mFalseAttempts > 0 ? State.PROBATION : State.BASELINE;
        switch (mState) {
            case BASELINE:
                // A first failure returns false unless the maximum is 1, in which case it reaches
                // the maximum at once.
                setFailedAttempts(1, type);
                if (mProbationPeriod != 0) {
                    //save current time
                    setFailedTime(timeProvider, type);
                }
                if (mMaxFalseAttempts <= 1) {
                    if (mLockoutPeriod != 0) {
                        setFailedTime(timeProvider, type);
                    }
                    else {
                        SharedPreferences preferences = context.getSharedPreferences(type, Context.MODE_PRIVATE);
                        preferences.edit().remove("attempts_count").apply();
                        preferences.edit().remove("fails_time").apply();
                    }
                    return true;
                }
                break;
            case PROBATION:
                // Example: probation 30 and first failure at 100. A failure at 131 is 31 > 30
                // seconds later, so the count restarts at 1 with time 131. A failure at 130
                // increments the count.
                if (mProbationPeriod != 0) {
                    //probation period logic is ON
                    if ((timeProvider.getCurrentTime() - getFailedTime(type)) > mProbationPeriod) {
                        //more time has passed, reset the counter and set timer
                        setFailedAttempts(1, type);
                        setFailedTime(timeProvider, type);
                    }
                    else {
                        //add to counter
                        mFalseAttempts = context.getSharedPreferences(type, Context.MODE_PRIVATE).getInt("attempts_count", 0) + 1;
                        setFailedAttempts(mFalseAttempts, type);
                    }
                }
                else {
                    //probation period logic is OFF
                    mFalseAttempts = context.getSharedPreferences(type, Context.MODE_PRIVATE).getInt("attempts_count", 0) + 1;
                    setFailedAttempts(mFalseAttempts, type);
                }
                // Re-reading sees the new count because apply() updates the in-memory preferences
                // at once, before the disk write.
                int mUpdatedFalseAttempts = context.getSharedPreferences(type, Context.MODE_PRIVATE).getInt("attempts_count", 0);
                mState = mUpdatedFalseAttempts >= mMaxFalseAttempts ? State.LOCKOUT
                        : mUpdatedFalseAttempts > 0 ? State.PROBATION : State.BASELINE;
                // Example: with a maximum of 3, a stored count of 2 becomes 3 here and the method
                // returns true.
                if (mState == State.LOCKOUT) {
                    if (mLockoutPeriod != 0) {
                        // The lockout timer starts at the failure that reached the maximum and
                        // overwrites any probation time.
                        setFailedTime(timeProvider, type);
                    }
                    else {
                        // Without a lockout period the counter is cleared at once, but true is
                        // still returned for this failure.
                        SharedPreferences preferences = context.getSharedPreferences(type, Context.MODE_PRIVATE);
                        preferences.edit().remove("attempts_count").apply();
                        preferences.edit().remove("fails_time").apply();
                    }
                    return true;
                }
                break;
            case LOCKOUT:
                // Reached only when the caller skipped getLockedState, or the lockout has not yet
                // expired.
                throw new IllegalArgumentException("Lockout state was not checked");
        }
        return false;
    }

    public void setFailedAttempts(int amount, String type) {
        context.getSharedPreferences(type, Context.MODE_PRIVATE).edit().putInt("attempts_count", amount).apply();
    }

    public void setFailedTime(IAntiHammeringCallback$ITimeProvider provider, String type) {
        context.getSharedPreferences(type, Context.MODE_PRIVATE).edit().putLong("fails_time", provider.getCurrentTime()).apply();
    }

    /**
     * 0 disables lockout: getLockedState then never reports time left, and reaching the maximum
     * clears the counter.
     */
    public void setLockoutPeriod(int lockoutPeriodInSeconds) {
        mLockoutPeriod = lockoutPeriodInSeconds;
    }

    /**
     * Applies to counts already stored, so lowering it can put a stored count straight into
     * lockout.
     */
    public void setMaxFalseAttemptsCount(int maxFalseAttemptsCount) {
        mMaxFalseAttempts = maxFalseAttemptsCount;
    }

    /**
     * 0 disables the reset, so failures keep adding up however far apart they are.
     */
    public void setProbationPeriod(long probationPeriodInSeconds) {
        mProbationPeriod = probationPeriodInSeconds;
    }
}
