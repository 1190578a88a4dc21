package com.qualevik.sdk.authenticator.pattern;

/**
 * Keeps and checks the enrolled secret (a pattern or passcode).
 */
public interface IPasscodeManager {

    void store(String passcode);

    boolean validate(String passcode);
}
