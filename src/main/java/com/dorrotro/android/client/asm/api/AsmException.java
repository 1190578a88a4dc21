package com.dorrotro.android.client.asm.api;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

/**
 * Error of an ASM or authenticator step. It carries the {@link Outcome} that becomes the ASM
 * status code of the response, and the extensions the response should carry with it. Unchecked,
 * so it passes through completion callbacks and lambdas.
 */
public class AsmException extends RuntimeException {

    private final Outcome mOutcome;

    private List<Extension> mExtensions;

    public AsmException(Outcome outcome) {
        super(String.valueOf(outcome));
        mOutcome = outcome;
    }

    public AsmException(Outcome outcome, String message) {
        super(message);
        mOutcome = outcome;
    }

    public AsmException(Outcome outcome, Throwable cause) {
        super(String.valueOf(outcome), cause);
        mOutcome = outcome;
    }

    public AsmException(Outcome outcome, String message, Throwable cause) {
        super(message, cause);
        mOutcome = outcome;
    }

    public Outcome error() {
        return mOutcome;
    }

    public List<Extension> getExtensions() {
        return mExtensions;
    }

    public AsmException setExtensions(List<Extension> extensions) {
        mExtensions = extensions;
        return this;
    }
}
