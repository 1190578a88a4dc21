package com.dorrotro.android.client.appsdk.adaptive;

import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * One authentication method of an adaptive sequence, as the server sends it and as it is sent back
 * (Gson field names: type, name, description, state, errorCode, statusHandle, lifetimeMillis, data).
 * The type is the method kind ("FIDO Auth", "FIDO OOB Auth", the OTP types...), the name tells
 * methods of one type apart, state is "PENDING", "CANCELLED"... and data carries the method's
 * payload (the UAF "message", "otp", "identifier", "additionalInfo", "quickData").
 */
public class AdaptiveMethod implements Cloneable {

    /** Which quick sign-in a session may start with (the "signInQuickMode" session parameter). */
    public enum QuickType {
        QUICK_NONE,
        QUICK_FIDO_ONLY,
        QUICK_EXTERNAL_ONLY,
        QUICK_FIDO_OR_EXTERNAL,
        QUICK_EXTERNAL_AND_FIDO
    }

    public String type;
    public String name;
    public String description;
    public String state;
    public String errorCode;
    /** The server's handle of a method in progress; only such a method can be cancelled at the server. */
    public String statusHandle;
    /** How long the method (an OOB push or QR) stays valid, in milliseconds. */
    public Long lifetimeMillis;
    public JsonObject data;

    public AdaptiveMethod() {}

    public AdaptiveMethod(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /** Same method when type and name are the same (a null name matches only a null name). */
    public boolean isSameTypeName(AdaptiveMethod other) {
        return other != null && Objects.equals(type, other.type) && Objects.equals(name, other.name);
    }

    /** Whether this method is of the given type. */
    public boolean checkMethodType(String methodType) {
        return type != null && type.equals(methodType);
    }

    /** Takes over every field of the given method (its data object is shared, not copied). */
    public void copyFrom(AdaptiveMethod other) {
        if (other == null) return;
        type = other.type;
        name = other.name;
        description = other.description;
        state = other.state;
        errorCode = other.errorCode;
        statusHandle = other.statusHandle;
        lifetimeMillis = other.lifetimeMillis;
        data = other.data;
    }

    @Override
    public AdaptiveMethod clone() {
        AdaptiveMethod copy = new AdaptiveMethod(type, name);
        copy.copyFrom(this);
        copy.data = data != null ? data.deepCopy() : null;
        return copy;
    }
}
