package com.dorrotro.android.client.asm.authenticator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorrotro.android.client.utils.ICompletionCallback;

/**
 * The key store labels an authenticator's AAIDs are registered under: which key algorithm the
 * Android key store uses for it, and whether the key lives in StrongBox ("SE").
 */
public enum KsLabel {
    NNL_KS_UAF(Alg.ECDSA, false),
    NNL_KS_SFT_UAF(Alg.ECDSA, false),
    NNL_KS_RSA_UAF(Alg.RSA, false),
    NNL_KS_SFT_RSA_UAF(Alg.RSA, false),
    NNL_KS_SE_UAF(Alg.ECDSA, true),
    NNL_KS_SE_RSA_UAF(Alg.RSA, true);

    /** The signature algorithms, with their UAF algorithm id and the largest signature size. */
    public enum Alg {
        ECDSA("EC", "SHA256withECDSA", (byte) 0x02, 72),
        RSA("RSA", "SHA256withRSA/PSS", (byte) 0x04, 256);

        private final String keyAlgorithm;
        private final String signatureAlgorithm;
        private final byte calId;
        private final int signatureSize;

        Alg(String keyAlgorithm, String signatureAlgorithm, byte calId, int signatureSize) {
            this.keyAlgorithm = keyAlgorithm;
            this.signatureAlgorithm = signatureAlgorithm;
            this.calId = calId;
            this.signatureSize = signatureSize;
        }

        public String getKeyAlgorithm() {
            return keyAlgorithm;
        }

        public String getSignatureAlgorithm() {
            return signatureAlgorithm;
        }

        /** UAF ALG_SIGN_* id: SECP256R1_ECDSA_SHA256_DER or RSASSA_PSS_SHA256_DER. */
        public byte getCalId() {
            return calId;
        }

        public int getSignatureSize() {
            return signatureSize;
        }
    }

    private final Alg alg;
    private final boolean strongBox;

    KsLabel(Alg alg, boolean strongBox) {
        this.alg = alg;
        this.strongBox = strongBox;
    }

    public Alg getAlg() {
        return alg;
    }

    public boolean isStrongBox() {
        return strongBox;
    }

    /** The label of the given name; an unknown name falls back to NNL_KS_UAF. */
    public static KsLabel byName(String name) {
        if (name != null) {
            for (KsLabel label : values()) {
                if (label.name().equals(name)) {
                    return label;
                }
            }
        }
        return NNL_KS_UAF;
    }

    /** StrongBox labels need a StrongBox key store (Android 9+); the others are always there. */
    public boolean isSupported(Context context) {
        if (!strongBox) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    public void isSupportedAsync(Context context, ICompletionCallback<Boolean> callback) {
        callback.onComplete(isSupported(context), null);
    }
}
