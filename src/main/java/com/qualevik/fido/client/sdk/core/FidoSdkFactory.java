package com.qualevik.fido.client.sdk.core;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.context.SdkContext;

/**
 * Entry point of the SDK: every caller shares one {@link IFidoSdk}, bound to the application
 * context.
 */
public final class FidoSdkFactory {

    private static IFidoSdk fidoSdk;

    private FidoSdkFactory() {
    }

    public static synchronized IFidoSdk getFidoSdk(Context context) {
        SdkContext.getInstance().setContext(context);
        if (fidoSdk == null) {
            fidoSdk = new FidoSdk();
        }
        return fidoSdk;
    }
}
