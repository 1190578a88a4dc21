/*
 * Carries a matcher's result, key blob, DB extensions and an optional Signature back to the
 * caller. The nested builder records only a match result and a signature, then constructs the
 * object with a null key blob and null extensions. When the app SDK config flag sendFakeUVI is
 * true, the constructor replaces the inherited raw UVI with a fixed byte string, so every object
 * built with that flag carries the same UVI.
 */
package com.dorrotro.android.client.asm.authenticator.matcherparams;

import android.content.Context;

import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;

import java.security.Signature;
import java.util.List;

public class KSMatcherOutParams extends ICryptoLayer.OutParams {

    private static final byte[] MANAGED_MATCHER_UVI = "fakeRawUVI".getBytes(Charsets.utf8Charset);

    private Signature m_Signature;

    public KSMatcherOutParams(Context context, IMatcher.RESULT result, byte[] keyBlob, List<IMatcher.Extension> dbExtensions, Signature signature) {
        super(result, keyBlob, dbExtensions);
        if (signature != null) {
            m_Signature = signature;
        }

        // Config is read on every construction, so a change to sendFakeUVI affects objects built
        // afterward.
        AppSDKConfig config = AppSDKConfig.getInstance(context);

        boolean useFakeUVI = config.get(AppSDKConfig.Key.sendFakeUVI).getAsBoolean();

        if (useFakeUVI) {
            // Overwrites whatever raw UVI the superclass constructor left in the inherited field.
            this.m_RawUVI = MANAGED_MATCHER_UVI;
        }
    }

    public Signature getSignature() {
        return m_Signature;
    }

    public static class KSMatcherOutParamsBuilder {

        /**
         * No setter assigns this field, so it stays null for every builder.
         */
        private byte[] userID;

        private IMatcher.RESULT matchResult;

        private Signature mAuthSignature;


        public KSMatcherOutParamsBuilder() { }


        public KSMatcherOutParamsBuilder setMatchResult(IMatcher.RESULT result) {

            this.matchResult = result;

            return this;
        }


        public KSMatcherOutParamsBuilder setAuthSignature(Signature signature) {

            this.mAuthSignature = signature;

            return this;
        }

        public KSMatcherOutParams createKSMatcherOutParams(Context context) {

            // Key blob is always null and DB extensions are always null for objects made by the
            // builder.
            return new KSMatcherOutParams(context, matchResult, userID, null, mAuthSignature);
        }
    }

}
