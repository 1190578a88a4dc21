/*
 * Helpers for reading SRP parameters. getRequiredParam fetches a fragment extension and throws an
 * unchecked RuntimeException when it is absent. getDigestAlgorithm maps H1 to SHA-256, H2 to
 * SHA-512, and anything else, including null, to null.
 */
package com.qualevik.sdk.authenticator.srp;

import com.qualevik.sdk.authenticator.capture.CaptureFragment;

public class SrpParams {

    public static String getRequiredParam(String name, CaptureFragment fragment) {

        String value = fragment.getExtension(name, null);

        if (value == null) {
            throw new RuntimeException("Missing mandatory SRP parameter, " + name + ".");
        }
        return value;
    }

    public static String getDigestAlgorithm(String value) {

        if (value == null) {
            return null;
        }

        switch(value) {
            case "H1":
                return "SHA-256";
            case "H2":
                return "SHA-512";
        }
        return null;
    }
}
