/*
 * A lazily created singleton that tracks the activities passed to pushActivity and popActivity and
 * finishes them in bulk. clearBackgroundActivity finishes each tracked activity whose class
 * differs from the given one, so other instances of the same class stay open, and it leaves the
 * set unchanged. exit finishes every activity and then empties the set.
 */
package com.talrotia.library.external;

import android.app.Activity;

import androidx.annotation.Keep;

import logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class MyActivityManager {
    /**
     * A HashSet, so pushing the same activity twice stores it once, and the order of iteration is
     * unspecified.
     */
    private final Set<Activity> activities;
    private static MyActivityManager instance;

    private MyActivityManager() {
        activities = new HashSet<>();
    }

    @Keep
    public static MyActivityManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) instance = new MyActivityManager();
        return instance;
    }

    @Keep
    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    @Keep
    public void popActivity(Activity activity) {
        if (activities.contains(activity)) activities.remove(activity);
    }

    @Keep
    public void clearBackgroundActivity(Activity curAct) {
        for (Activity activity : activities) {
            if (activity != null && curAct != null) {
                try {
                    // Activities are compared by runtime class, not by identity.
                    if (!activity.getClass().equals(curAct.getClass())) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    // A failure is logged, and the loop goes on to the remaining activities.
                    Logger.w(e, "clearBackgroundActivity failed");
                }
            }
        }
    }

    @Keep
    public void exit() {
        for (Activity activity : activities) {
            try {
                activity.finish();
            } catch (Exception e) {
                Logger.w(e, "exit activity failed");
            }
        }
        // The set is cleared only after every finish call has been attempted.
        activities.clear();
    }
}
