/*
 * Wraps a java.security.Signature in a BiometricPrompt.CryptoObject so that the prompt's
 * authentication is bound to it; both callers pass only non-null signatures.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.hardware.biometrics.BiometricPrompt;

import java.security.Signature;

public final class BiometricCryptoFactory {

  /**
   * @param signature {@link Signature}
   * @return new instance
   */
  public static BiometricPrompt.CryptoObject createCryptoObject(Signature signature) {
    return new BiometricPrompt.CryptoObject(signature);
  }
}
