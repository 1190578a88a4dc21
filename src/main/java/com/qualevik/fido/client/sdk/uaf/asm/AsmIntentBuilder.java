package com.qualevik.fido.client.sdk.uaf.asm;

import android.content.Intent;

import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.google.gson.Gson;

/**
 * Builds the intent that hands an ASM request to another app's ASM (FIDO UAF ASM Android API):
 * action FIDO_OPERATION, type "application/fido.uaf_asm+json", the request JSON in "message".
 */
public class AsmIntentBuilder {

    public static final String ACTION_FIDO_OPERATION = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String ASM_MIME_TYPE = "application/fido.uaf_asm+json";

    private final AsmRequest request;

    public AsmIntentBuilder(AsmRequest request) {
        this.request = request;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION_FIDO_OPERATION);
        intent.setType(ASM_MIME_TYPE);
        intent.putExtra("message", new Gson().toJson(request));
        return intent;
    }
}
