package com.qualevik.fido.client.sdk.uaf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentType;

/**
 * Sends a discovery intent to another app's FIDO client or ASM; the answer comes back to the
 * discovery task's onResponse.
 */
public interface UafSender {

    void sendUafClientIntent(UafIntentType type, Intent intent, ResolveInfo target);

    void sendUafAsmIntent(AsmRequest.Type type, Intent intent, ResolveInfo target);
}
