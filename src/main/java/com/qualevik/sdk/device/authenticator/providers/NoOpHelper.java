/*
 * Provides one static method that does nothing; buildPrompt calls it.
 */
package com.qualevik.sdk.device.authenticator.providers;

public final class NoOpHelper {

  //do nothing
  public static void noOp() {

  }
}
