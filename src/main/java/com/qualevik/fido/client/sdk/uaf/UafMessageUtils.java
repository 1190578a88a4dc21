/*
 * Turns a UAF message string into checked protocol message objects and supplies the encodings
 * those messages use. validateUafMessage parses the JSON array and reads each entry's header op to
 * choose a message class. It then deserialises the entry with Gson, checks the header and body
 * against length and presence rules, and requires at least one entry with a supported version.
 * getMostPreferredMessageIndex then picks the entry to process, createFinalChallenge builds the
 * base64url fcParams bound to this app's facet ID, and validateAuthenticatorSet checks the user's
 * choice against the policy. Every failure is logged and surfaces as a UafProcessingException that
 * carries only an Error code.
 */
package com.qualevik.fido.client.sdk.uaf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.model.ChannelBinding;
import com.qualevik.fido.client.sdk.model.DeregistrationRequest;
import com.qualevik.fido.client.sdk.model.FinalChallengeParams;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.model.Version;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Parsing and checking of UAF protocol messages, and the encodings the UAF messages use.
 */
public final class UafMessageUtils {

    /** Whether a message is a server request or a client response. */
    public enum OpDirection {
        Request, Response
    }

    /** The UAF versions this client speaks, most preferred first. */
    private static final Version[] SUPPORTED_VERSIONS = {new Version(1, 1), new Version(1, 0)};

    /**
     * Upper bounds counted with String.length(), that is in UTF-16 units. checkHeader, checkBody
     * and checkChallenge enforce them, and the challenge and username must also be non-empty.
     */
    private static final int MAX_CHALLENGE_LENGTH = 64;
    private static final int MAX_USERNAME_LENGTH = 128;
    private static final int MAX_APPID_LENGTH = 512;
    private static final int MAX_SERVERDATA_LENGTH = 1536;

    private UafMessageUtils() {
    }

    /**
     * Runs the same checks but returns an array whose runtime type is the base class.
     */
    public static UafProtocolMessageBase[] validateUafMessage(String message, OpDirection direction, Operation operation) {
        return validateUafMessage(message, direction, operation, false);
    }

    /**
     * Parses a UAF message (a JSON array of protocol messages) and checks each entry.
     *
     * @param operation  the operation every entry must have, or null for any
     * @param typedArray when true (and an operation is given) the array returned is of that
     *                   operation's message class, e.g. RegistrationRequest[]
     * @throws UafProcessingException PROTOCOL_ERROR for a malformed message or a wrong operation,
     *                                UNSUPPORTED_VERSION when no entry has a supported version
     */
    public static UafProtocolMessageBase[] validateUafMessage(String message, OpDirection direction, Operation operation, boolean typedArray) {
        JsonArray array;
        try {
            JsonElement root = JsonParser.parseString(message);
            if (!root.isJsonArray() || root.getAsJsonArray().size() == 0) {
                throw protocolError("UAF message is not a non-empty array");
            }
            array = root.getAsJsonArray();
        } catch (UafProcessingException e) {
            throw e;
        } catch (RuntimeException e) {
            throw protocolError("UAF message is not valid JSON: " + e.getMessage());
        }

        Gson gson = new Gson();
        UafProtocolMessageBase[] messages;
        if (typedArray && operation != null) {
            // With an operation given, every accepted entry has that same op and so the same
            // class. This makes a typed array such as RegistrationRequest[] safe to fill, and the
            // caller can cast the result.
            messages = (UafProtocolMessageBase[]) Array.newInstance(messageClass(direction, operation), array.size());
        } else {
            messages = new UafProtocolMessageBase[array.size()];
        }
        // One entry with a supported upv is enough. For example, entries with upv 1.0 and 2.0 both
        // pass, and the 2.0 entry stays in the returned array.
        boolean versionSupported = false;
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (!element.isJsonObject()) {
                throw protocolError("UAF message entry " + i + " is not an object");
            }
            JsonObject entry = element.getAsJsonObject();
            JsonElement header = entry.get("header");
            if (header == null || !header.isJsonObject()) {
                throw protocolError("UAF message entry " + i + " has no header");
            }
            // Null means the op was missing, not a string, or not an Operation name. When an
            // operation is expected, an array that mixes operations fails here.
            Operation op = parseOperation(header.getAsJsonObject().get("op"));
            if (op == null || (operation != null && op != operation)) {
                throw protocolError("UAF message entry " + i + " has operation " + header.getAsJsonObject().get("op"));
            }
            UafProtocolMessageBase parsed;
            try {
                // The class comes from this entry's own op and the direction. Gson read errors are
                // reported as PROTOCOL_ERROR rather than escaping as JSON exceptions.
                parsed = gson.fromJson(entry, messageClass(direction, op));
            } catch (RuntimeException e) {
                throw protocolError("UAF message entry " + i + " cannot be read: " + e.getMessage());
            }
            checkHeader(parsed, i);
            checkBody(parsed, direction, i);
            if (isSupported(parsed.header.upv)) {
                versionSupported = true;
            }
            messages[i] = parsed;
        }
        if (!versionSupported) {
            SdkLogger.error("No UAF message has a supported version");
            throw new UafProcessingException(Error.UNSUPPORTED_VERSION);
        }
        return messages;
    }

    /**
     * The index of the message with the most preferred supported version.
     */
    public static int getMostPreferredMessageIndex(UafProtocolMessageBase[] messages) {
        // The outer loop runs over versions in preference order, so the version decides before the
        // position: entries with upv [1.0, 1.1] give index 1.
        for (Version version : SUPPORTED_VERSIONS) {
            for (int i = 0; i < messages.length; i++) {
                if (version.equals(messages[i].header.upv)) {
                    return i;
                }
            }
        }
        throw new UafProcessingException(Error.UNSUPPORTED_VERSION);
    }

    /**
     * The base64url final challenge parameters (appID, server challenge, this app's facet ID).
     */
    public static String createFinalChallenge(String appId, String challenge, Gson gson) {
        FinalChallengeParams params = new FinalChallengeParams();
        params.appID = appId;
        params.challenge = challenge;
        // The facet ID is read from the SDK context's Context, so the final challenge binds this
        // app's signing certificate hash.
        params.facetID = getFacetId(com.qualevik.fido.client.sdk.core.context.SdkContext.getInstance().getContext());
        params.channelBinding = new ChannelBinding();
        // The JSON of the params is taken as UTF-8 bytes and then base64url-encoded without
        // padding.
        return encodeBase64URL(gson.toJson(params).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * This app's facet ID: "android:apk-key-hash:" and the base64 SHA-1 of its signing
     * certificate.
     */
    public static String getFacetId(Context context) {
        try {
            // Only the first signing certificate is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            byte[] cert = signatures != null && signatures.length > 0 ? signatures[0].toByteArray() : new byte[0];
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert);
            // Uses the standard Base64 alphabet, not the URL-safe one, with no padding or line
            // breaks: a 20-byte SHA-1 gives 27 characters.
            return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            SdkLogger.error("Cannot compute the facet ID: " + SdkLogger.getStackTrace(e));
            throw new UafProcessingException(Error.UNEXPECTED_ERROR);
        }
    }

    public static byte[] decodeBase64URL(String data) {
        // Expects the URL-safe alphabet, with '-' and '_' in place of '+' and '/'.
        return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeBase64URL(byte[] data) {
        // Without padding, the single byte 0x01 gives "AQ".
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeBase64URLSafeStringWithPadding(byte[] data) {
        // With padding, the single byte 0x01 gives "AQ==".
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * A raw key id (KeyID TLV value) as it is written in UAF messages: base64url.
     */
    public static String uafEncodeKeyId(byte[] keyId) {
        return encodeBase64URL(keyId);
    }

    /**
     * The authenticator's own key id from the base64url form in UAF messages.
     */
    public static String uafDecodeKeyId(String keyId) {
        // Decodes base64url and reads the bytes as UTF-8 text, so the result is a String rather
        // than the raw bytes.
        return new String(decodeBase64URL(keyId), StandardCharsets.UTF_8);
    }

    private static Class<? extends UafProtocolMessageBase> messageClass(OpDirection direction, Operation op) {
        // For requests, Reg and Auth have their own classes and every other op is read as a
        // DeregistrationRequest.
        if (direction == OpDirection.Request) {
            switch (op) {
                case Reg:
                    return RegistrationRequest.class;
                case Auth:
                    return AuthenticationRequest.class;
                default:
                    return DeregistrationRequest.class;
            }
        }
        switch (op) {
            case Reg:
                return RegistrationResponse.class;
            case Auth:
                return AuthenticationResponse.class;
            default:
                return DeregistrationRequest.class;
        }
    }

    /**
     * The match is exact and case-sensitive: "Reg" is found but "reg" is not. An object or array
     * in op gives null.
     */
    private static Operation parseOperation(JsonElement op) {
        if (op == null || !op.isJsonPrimitive()) {
            return null;
        }
        for (Operation value : Operation.values()) {
            if (value.name().equals(op.getAsString())) {
                return value;
            }
        }
        return null;
    }

    /**
     * A version counts only when it equals one of SUPPORTED_VERSIONS under Version.equals.
     */
    private static boolean isSupported(Version version) {
        for (Version supported : SUPPORTED_VERSIONS) {
            if (supported.equals(version)) {
                return true;
            }
        }
        return false;
    }

    private static void checkHeader(UafProtocolMessageBase message, int index) {
        if (message.header.upv == null) {
            throw protocolError("UAF message entry " + index + " has no upv");
        }
        // appID is optional. serverData is optional too, but when present it must be 1 to 1536
        // characters long.
        if (message.header.appID != null && message.header.appID.length() > MAX_APPID_LENGTH) {
            throw protocolError("UAF message entry " + index + ": appID too long");
        }
        if (message.header.serverData != null
                && (message.header.serverData.isEmpty() || message.header.serverData.length() > MAX_SERVERDATA_LENGTH)) {
            throw protocolError("UAF message entry " + index + ": bad serverData length");
        }
    }

    private static void checkBody(UafProtocolMessageBase message, OpDirection direction, int index) {
        if (message instanceof RegistrationRequest) {
            RegistrationRequest request = (RegistrationRequest) message;
            checkChallenge(request.challenge, index);
            // A registration request needs a username of 1 to 128 characters.
            if (request.username == null || request.username.isEmpty() || request.username.length() > MAX_USERNAME_LENGTH) {
                throw protocolError("UAF message entry " + index + ": bad username");
            }
            // Only policy.accepted is required; the check does not ask for a disallowed list.
            if (request.policy == null || request.policy.accepted == null) {
                throw protocolError("UAF message entry " + index + ": no policy");
            }
        } else if (message instanceof AuthenticationRequest) {
            AuthenticationRequest request = (AuthenticationRequest) message;
            checkChallenge(request.challenge, index);
            if (request.policy == null || request.policy.accepted == null) {
                throw protocolError("UAF message entry " + index + ": no policy");
            }
        } else if (message instanceof DeregistrationRequest) {
            // Only a non-null authenticators array is required, so an empty array passes.
            if (((DeregistrationRequest) message).authenticators == null) {
                throw protocolError("UAF message entry " + index + ": no authenticators");
            }
        } else if (message instanceof RegistrationResponse) {
            RegistrationResponse response = (RegistrationResponse) message;
            // A response needs fcParams and at least one assertion.
            if (response.fcParams == null || response.assertions == null || response.assertions.length == 0) {
                throw protocolError("UAF message entry " + index + ": no fcParams or assertions");
            }
        } else if (message instanceof AuthenticationResponse) {
            AuthenticationResponse response = (AuthenticationResponse) message;
            if (response.fcParams == null || response.assertions == null || response.assertions.length == 0) {
                throw protocolError("UAF message entry " + index + ": no fcParams or assertions");
            }
        }
    }

    private static void checkChallenge(String challenge, int index) {
        // The challenge must be 1 to 64 characters long.
        if (challenge == null || challenge.isEmpty() || challenge.length() > MAX_CHALLENGE_LENGTH) {
            throw protocolError("UAF message entry " + index + ": bad challenge");
        }
    }

    /**
     * Checks that the chosen authenticators are one of the allowed sets (same authenticators, any
     * order); a set the policy does not allow is refused as NO_SUITABLE_AUTHENTICATOR.
     */
    public static void validateAuthenticatorSet(com.qualevik.fido.client.sdk.model.Authenticator[] chosen,
            com.qualevik.fido.client.sdk.model.Authenticator[][] allowed) {
        // A null or empty choice, or a null allowed list, skips the search and is refused below. A
        // set matches when it has the same length and every member is in the choice under
        // Authenticator.equals. For example, chosen [A, B] matches the allowed set [B, A], but
        // chosen [A] does not match [A, B].
        if (chosen != null && chosen.length > 0 && allowed != null) {
            java.util.List<com.qualevik.fido.client.sdk.model.Authenticator> picked = java.util.Arrays.asList(chosen);
            for (com.qualevik.fido.client.sdk.model.Authenticator[] set : allowed) {
                if (set.length == chosen.length && picked.containsAll(java.util.Arrays.asList(set))) {
                    return;
                }
            }
        }
        SdkLogger.error("The chosen authenticators are not a set the policy allows.");
        throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
    }

    /**
     * Returns rather than throws, so callers write "throw protocolError(...)" and the compiler
     * sees the branch end. The reason is logged here because the exception carries only the
     * PROTOCOL_ERROR code.
     */
    private static UafProcessingException protocolError(String reason) {
        SdkLogger.error(reason);
        return new UafProcessingException(Error.PROTOCOL_ERROR);
    }
}
