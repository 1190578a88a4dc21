package com.qualevik.sdk.authenticator.srp;

import android.os.Bundle;

import com.qualevik.sdk.authenticator.capture.CaptureFragment;

public class PassthroughProcessor implements Processor {

    @Override
    public boolean verify(CaptureFragment fragment, Bundle capture) {
        //No client validation of mutual auth server response in Passthrough
        return true;
    }

    @Override
    public byte[] createPayload(String password, CaptureFragment fragment, boolean isVerifier) {
        return password.getBytes();
    }
}
