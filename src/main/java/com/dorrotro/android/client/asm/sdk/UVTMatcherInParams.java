package com.dorrotro.android.client.asm.sdk;

/**
 * Matcher input of the matchers that answer with a user verification token
 * ({@link UVTMatcherOutParams}).
 */
public class UVTMatcherInParams extends IMatcher.MatcherInParams {
}
