package com.qualevik.fido.client.sdk.uaf.asm;

import android.content.Intent;

import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.model.Version;

/**
 * Builds the ASM intents of one ASM version. The request type is added by
 * {@link AsmIntentSender#addRequestType}.
 */
public class AsmIntentFactory {

    private final Version asmVersion;

    private AsmIntentFactory(Version asmVersion) {
        this.asmVersion = asmVersion;
    }

    public static AsmIntentFactory forVersion(Version asmVersion) {
        return new AsmIntentFactory(asmVersion);
    }

    /** An ASM intent whose request names only the ASM version. */
    public Intent build() {
        AsmRequest request = new AsmRequest();
        request.asmVersion = asmVersion;
        return new AsmIntentBuilder(request).build();
    }
}
