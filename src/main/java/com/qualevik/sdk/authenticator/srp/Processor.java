/*
 * Contract for turning a captured passcode into an upload payload and checking the server's reply.
 */
package com.qualevik.sdk.authenticator.srp;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.capture.CaptureFragment;

public interface Processor {

    boolean verify(CaptureFragment fragment, Bundle capture);

    byte[] createPayload(String passcode, CaptureFragment fragment, boolean isVerifier);
}
