/*
 * Ties each outcome constant to four numeric codes, the UAF error, UAF ASM status, UAF command
 * status and CAL error code, held in a Codes object built by chained setters. A code not set for a
 * constant keeps the Codes default, so FAILURE and the internal outcomes share those values. The
 * four from methods turn a code back into a constant by scanning values() in declaration order,
 * and they fall back to FAILURE when nothing matches.
 */
package com.dorrotro.android.client.utils;

public enum Outcome {
    SUCCESS(new Codes().uafError(0).uafAsmStatus(0).uafCmdStatus(0).calError(0)),
    FAILURE(),
    WAIT_USER_ACTION(new Codes().uafError(1)),
    INSECURE_TRANSPORT(new Codes().uafError(2)),
    CANCELED(new Codes().uafError(3).uafAsmStatus(3).uafCmdStatus(5).calError(13)),
    NOT_COMPATIBLE(new Codes().uafError(4)),
    NO_MATCH(new Codes().uafError(5)),
    PROTOCOL_ERROR(new Codes().uafError(6)),
    APP_NOT_FOUND(new Codes().uafError(7)),
    KEY_DISAPPEARED_PERMANENTLY(new Codes().uafError(9).uafAsmStatus(9).uafCmdStatus(9).calError(14)),
    ACCESS_DENIED(new Codes().uafError(12).uafAsmStatus(2).uafCmdStatus(2)),
    INVALID_TRANSACTION_CONTENT(new Codes().uafError(13).uafAsmStatus(4).uafCmdStatus(4)),
    USER_NOT_RESPONSIVE(new Codes().uafError(14).uafAsmStatus(14).uafCmdStatus(14).calError(18)),
    INSUFFICIENT_AUTHENTICATOR_RESOURCES(new Codes().uafError(15).uafAsmStatus(15).uafCmdStatus(15)),
    USER_LOCKOUT(new Codes().uafError(16).uafAsmStatus(16).uafCmdStatus(16).calError(11)),
    AUTHENTICATOR_DISCONNECTED(new Codes().uafAsmStatus(11)),                       // asm status codes only
    USER_NOT_ENROLLED(new Codes().uafError(17).uafAsmStatus(17).uafCmdStatus(3).calError(15)),
    AUTHENTICATOR_UNAVAILABLE(new Codes().uafError(19).uafAsmStatus(19).calError(19)),
    CMD_NOT_SUPPORTED(new Codes().uafCmdStatus(6).calError(2)),
    ATTESTATION_NOT_SUPPORTED(new Codes().uafCmdStatus(7)),
    PARAMS_INVALID(new Codes().uafCmdStatus(8)),
    TIMEOUT(new Codes().uafCmdStatus(10)),
    ERR_PIN_SLOTRESET(new Codes().uafCmdStatus(13)),
    AUTHENTICATOR_EXISTS(new Codes().uafCmdStatus(17)),
    SAMSUNG_USER_LOCKOUT(new Codes().uafCmdStatus(16383)),

    // internal outcomes that carry only the default codes
    ALREADY_INITIALIZED,
    NOT_INSTALLED,
    CHANGE_AUTHENTICATOR,
    NOT_SUPPORTED,
    INVALID_MESSAGE,
    BAD_TOKEN,
    MISMATCH,

    FALLBACK(new Codes().uafError(12287).uafAsmStatus(12287).uafCmdStatus(238).calError(16)),
    SYSTEM_CANCELED(new Codes().uafError(18).uafAsmStatus(18).uafCmdStatus(18).calError(17)),
    DATABASE_DAMAGED(new Codes().uafError(20).uafAsmStatus(20).uafCmdStatus(20).calError(20)),
    ;

    public short getUafErrorCode() {
        return mCodes.mUafError;
    }

    public short getUafAsmStatusCode() {
        return mCodes.mUafAsmStatus;
    }

    public short getUafCmdStatusCode() {
        return mCodes.mUafCmdStatus;
    }

    public int getCalErrorCode() {
        return mCodes.mCalError;
    }

    /**
     * Returns the first constant in declaration order whose UAF error code equals code. For
     * example, 13 gives INVALID_TRANSACTION_CONTENT, while 11, which no constant carries, gives
     * FAILURE.
     */
    public static Outcome fromUafErrorCode(short code) {
        // A code equal to the default 0xFF is answered with FAILURE without scanning, so constants
        // that left this code at its default, such as CMD_NOT_SUPPORTED or NOT_INSTALLED, are
        // never returned here.
        if (FAILURE.getUafErrorCode() != code) {
            for (Outcome outcome : values()) {
                if (outcome.getUafErrorCode() == code) {
                    return outcome;
                }
            }
        }

        return FAILURE;
    }

    /**
     * Same scan over ASM status codes: 2 gives ACCESS_DENIED and the default 1 gives FAILURE.
     */
    public static Outcome fromAsmStatusCode(short code) {
        if (FAILURE.getUafAsmStatusCode() != code) {
            for (Outcome outcome : values()) {
                if (outcome.getUafAsmStatusCode() == code) {
                    return outcome;
                }
            }
        }

        return FAILURE;
    }

    /**
     * Same scan over command status codes, whose numbers differ from the UAF error ones: 3 gives
     * USER_NOT_ENROLLED and 5 gives CANCELED.
     */
    public static Outcome fromUafCmdStatusCode(short code) {
        if (FAILURE.getUafCmdStatusCode() != code) {
            for (Outcome outcome : values()) {
                if (outcome.getUafCmdStatusCode() == code) {
                    return outcome;
                }
            }
        }

        return FAILURE;
    }

    /**
     * Same scan over CAL error codes, compared as int: 13 gives CANCELED and 11 gives
     * USER_LOCKOUT.
     */
    public static Outcome fromCalErrorCode(int code) {
        if (FAILURE.getCalErrorCode() != code) {
            for (Outcome outcome : values()) {
                if (outcome.getCalErrorCode() == code) {
                    return outcome;
                }
            }
        }

        return FAILURE;
    }

    /**
     * Used by FAILURE and the internal outcomes, so every code stays at its default.
     */
    Outcome() {
        mCodes = new Codes();
    }

    Outcome(Codes codes) {
        mCodes = codes;
    }

    private final Codes mCodes;

    /**
     * Builder for the four codes. Each setter writes one field and returns the same object so
     * calls can be chained, and the three UAF setters narrow their int to short.
     */
    public static class Codes {
        public Codes calError(int val) {
            mCalError = val;
            return this;
        }

        public Codes uafAsmStatus(int val) {
            mUafAsmStatus = (short) val;
            return this;
        }

        public Codes uafCmdStatus(int val) {
            mUafCmdStatus = (short) val;
            return this;
        }

        public Codes uafError(int val) {
            mUafError = (short) val;
            return this;
        }

        /**
         * Defaults for any code that is not set are 0xFF for the UAF error and 1 for the other
         * three, and these are exactly what FAILURE reports.
         */
        short mUafError = 0xFF;
        short mUafAsmStatus = 0x01;
        short mUafCmdStatus = 0x01;
        int mCalError = 0x01;
    }
}
