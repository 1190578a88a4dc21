package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.utils.ActivityProxy;

/**
 * Matcher input of the matchers that answer with a user verification token
 * ({@link UVTMatcherOutParams}).
 */
public class UVTMatcherInParams extends IMatcher.MatcherInParams {

    public UVTMatcherInParams() {
    }

    public UVTMatcherInParams(String customUI, String transText, byte[] finalChallenge,
                              IMatcher.IAntiHammeringCallback antihammeringCallback, String AAID,
                              Boolean hasRegistrations, ActivityProxy activityProxy) {
        super(customUI, transText, finalChallenge, antihammeringCallback, AAID, hasRegistrations, activityProxy);
    }
}
