/*
 * Wraps a Signature in a FingerprintManager.CryptoObject; both callers pass only non-null
 * signatures and use no CryptoObject otherwise.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

public final class FingerprintCryptoFactory {

  /**
   * @param signature {@link Signature}
   * @return new instance
   */
  public static FingerprintManager.CryptoObject createFingerprintCryptoObject(Signature signature) {
    return new FingerprintManager.CryptoObject(signature);
  }
}
