package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Error of a UAF client operation. Its {@link Outcome} becomes the UAF error code of the
 * response; the extensions and accepted authenticators it carries go into the response's
 * additional data.
 */
public class UafException extends RuntimeException {

    private final Outcome mOutcome;

    private List<Extension> mExtensions;

    private JsonArray mAcceptedAuthenticators;

    public UafException(Outcome outcome) {
        super(String.valueOf(outcome));
        mOutcome = outcome;
    }

    public UafException(Outcome outcome, String message) {
        super(message);
        mOutcome = outcome;
    }

    public UafException(Outcome outcome, List<? extends Extension> extensions) {
        super(String.valueOf(outcome));
        mOutcome = outcome;
        mExtensions = extensions != null ? new ArrayList<>(extensions) : null;
    }

    public Outcome error() {
        return mOutcome;
    }

    public List<Extension> getExtensions() {
        return mExtensions;
    }

    public void setAcceptedAuthenticators(JsonArray acceptedAuthenticators) {
        mAcceptedAuthenticators = acceptedAuthenticators;
    }

    public JsonArray getAcceptedAuthenticators() {
        return mAcceptedAuthenticators;
    }

    /**
     * The additional data of the error response: {"exts": [...], "authenticators": [...]}, each
     * part only when present.
     */
    public JsonObject getAdditionalData() {
        JsonObject data = new JsonObject();
        if (mExtensions != null && !mExtensions.isEmpty()) {
            data.add("exts", new Gson().toJsonTree(mExtensions));
        }
        if (mAcceptedAuthenticators != null) {
            data.add("authenticators", mAcceptedAuthenticators);
        }
        return data;
    }
}
