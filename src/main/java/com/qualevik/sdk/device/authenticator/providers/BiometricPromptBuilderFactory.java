/*
 * Creates a new BiometricPrompt.Builder for the given Context; buildPrompt then fills in the texts
 * and the negative button.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public final class BiometricPromptBuilderFactory {

  /**
   * @param context {@link Context}
   */
  public static BiometricPrompt.Builder createPromptBuilder(Context context) {
    return new BiometricPrompt.Builder(context);
  }
}
