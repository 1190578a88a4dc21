/*
 * Builds authenticator command messages from request parameters and turns authenticator responses
 * back into response parameters, using the UAF TLV layout. encode nests the fields of one command
 * inside a single item tagged with the command code. decode expects one item tagged with the
 * command code plus RESPONSE_OFFSET, parses the items inside it, requires a status code, and then
 * reads the fields that command returns. encodeResponseBytes goes the other way for responses, and
 * prepareGetInfoResponse lays out each authenticator's index, AAID and packed metadata, which
 * decodeAuthenticatorInfo reads back field by field.
 */
package com.dorrotro.android.uaf.asmcore;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Outcome;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the UAF authenticator commands (GetInfo, Register, Sign, Deregister, OpenSettings) and
 * their responses as UAF TLV: each item is a 2-byte tag, a 2-byte length and the value, all
 * little-endian. A tag with bit 0x1000 set holds further items.
 */
public final class TLVCommandEncoder {

    /**
     * Command codes double as the tags of the outer command item, and each has bit 0x1000 set, so
     * each is a nesting item.
     */
    public static final short CMD_GETINFO = 0x3401;
    public static final short CMD_REGISTER = 0x3402;
    public static final short CMD_SIGN = 0x3403;
    public static final short CMD_DEREGISTER = 0x3404;
    public static final short CMD_OPEN_SETTINGS = 0x3406;
    /** A command's response tag is the command tag with 0x0200 added. */
    public static final short RESPONSE_OFFSET = 0x0200;

    /**
     * These are the tags of items carried inside commands and responses. The 0x38xx and 0x3Exx
     * tags have bit 0x1000 set and nest further items, for example TAG_AUTHENTICATOR_INFO and
     * TAG_UAFV1_REG_ASSERTION.
     */
    public static final short TAG_KEYHANDLE = 0x2801;
    public static final short TAG_USERVERIFY_TOKEN = 0x2802;
    public static final short TAG_APPID = 0x2803;
    public static final short TAG_KEYHANDLE_ACCESS_TOKEN = 0x2805;
    public static final short TAG_USERNAME = 0x2806;
    public static final short TAG_ATTESTATION_TYPE = 0x2807;
    public static final short TAG_STATUS_CODE = 0x2808;
    public static final short TAG_AUTHENTICATOR_METADATA = 0x2809;
    public static final short TAG_ASSERTION_SCHEME = 0x280A;
    public static final short TAG_TC_DISPLAY_CONTENT_TYPE = 0x280C;
    public static final short TAG_AUTHENTICATOR_INDEX = 0x280D;
    public static final short TAG_API_VERSION = 0x280E;
    public static final short TAG_AUTHENTICATOR_ASSERTION = 0x280F;
    public static final short TAG_TRANSACTION_CONTENT = 0x2810;
    public static final short TAG_AUTHENTICATOR_INFO = 0x3811;
    public static final short TAG_SUPPORTED_EXTENSION_ID = 0x2812;

    /**
     * These are the items of the UAF v1 assertion itself. decode reaches TAG_UAFV1_KRD and
     * TAG_KEYID by parsing down from TAG_UAFV1_REG_ASSERTION.
     */
    public static final short TAG_UAFV1_REG_ASSERTION = 0x3E01;
    public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
    public static final short TAG_UAFV1_KRD = 0x3E03;
    public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
    public static final short TAG_SIGNATURE = 0x2E06;
    public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
    public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
    public static final short TAG_KEYID = 0x2E09;
    public static final short TAG_FINAL_CHALLENGE_HASH = 0x2E0A;
    public static final short TAG_AAID = 0x2E0B;
    public static final short TAG_PUB_KEY = 0x2E0C;
    public static final short TAG_COUNTERS = 0x2E0D;
    public static final short TAG_ASSERTION_INFO = 0x2E0E;
    public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
    public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
    public static final short TAG_EXTENSION = 0x3E11;
    public static final short TAG_EXTENSION_NON_CRITICAL = 0x3E12;
    public static final short TAG_EXTENSION_ID = 0x2E13;
    public static final short TAG_EXTENSION_DATA = 0x2E14;

    /** The response extension naming the biometric class a signature was made with. */
    public static final String EXT_BIOMETRIC_CLASS = "dorrotro.biometric_class";

    // Authenticator type bits of the metadata item.
    public static final int TYPE_SECOND_FACTOR_ONLY = 0x0001;
    /**
     * Each flag is one bit of the 16-bit type field that starts the metadata value, so flags
     * combine with OR. For example, a roaming authenticator with built-in enroll UI has type
     * 0x0002 | 0x0008 = 0x000A.
     */
    public static final int TYPE_ROAMING = 0x0002;
    public static final int TYPE_KEYHANDLE_INSIDE = 0x0004;
    public static final int TYPE_BUILTIN_ENROLL_UI = 0x0008;
    public static final int TYPE_BUILTIN_SETTINGS_UI = 0x0010;
    public static final int TYPE_EXPECTS_APPID = 0x0020;
    public static final int TYPE_USER_ENROLLED = 0x0040;

    private TLVCommandEncoder() {
    }

    /** One decoded item. */
    public static class Tlv {
        public final short tag;
        public final byte[] value;

        public Tlv(short tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }

        public short u16() {
            // Reads the first two bytes as a little-endian number. A value shorter than two bytes
            // throws BufferUnderflowException, and the result is signed, so 0xFFFF reads as -1.
            return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
    }

    // ---- writing

    public static byte[] tlv(short tag, byte[] value) {
        // Four header bytes precede the value, and the length field is value.length cast to 16
        // bits, so a value must stay within 65535 bytes. For example, a 3-byte value under tag
        // 0x2803 gives 03 28 03 00 followed by the three bytes.
        ByteBuffer b = ByteBuffer.allocate(4 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(tag);
        b.putShort((short) value.length);
        b.put(value);
        return b.array();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            // Null parts are skipped, which is how optional fields drop out of a command:
            // optional() returns null for an absent value.
            if (p != null) {
                out.write(p, 0, p.length);
            }
        }
        return out.toByteArray();
    }

    public static byte[] u8(int v) {
        return new byte[]{(byte) v};
    }

    public static byte[] u16(int v) {
        // Keeps only the low 16 bits, so u16(0x12345) gives 45 23.
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) v).array();
    }

    public static byte[] u32(long v) {
        // Keeps the low 32 bits, so unsigned values up to 0xFFFFFFFF fit; decodeAuthenticatorInfo
        // reads them back with the 0xFFFFFFFFL mask.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) v).array();
    }

    private static byte[] optional(short tag, byte[] value) {
        return value == null ? null : tlv(tag, value);
    }

    private static byte[] extensions(List<IMatcher.Extension> exts) {
        // A null list leaves extensions out entirely, while an empty list gives an empty array
        // that concat adds as nothing.
        if (exts == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (IMatcher.Extension ext : exts) {
            byte[] item = extensionTlv(ext.id, ext.data, ext.fail_if_unknown);
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    public static byte[] extensionTlv(String id, byte[] data, boolean critical) {
        // Critical extensions get tag 0x3E11 and non-critical ones 0x3E12. Null data becomes an
        // empty data item, so every extension item holds both an ID and a data item.
        return tlv(critical ? TAG_EXTENSION : TAG_EXTENSION_NON_CRITICAL,
                concat(tlv(TAG_EXTENSION_ID, id.getBytes(Charsets.utf8Charset)),
                        tlv(TAG_EXTENSION_DATA, data == null ? new byte[0] : data)));
    }

    /**
     * A non-critical extension item telling the biometric class ("strong" or "weak") of the key
     * that signed; the kernel adds it to the signed data.
     */
    public static byte[] createBiometricClassExtensionTlv(String biometricClass) {
        return extensionTlv(EXT_BIOMETRIC_CLASS, biometricClass.getBytes(Charsets.utf8Charset), false);
    }

    /**
     * The command TLV of a request.
     *
     * @throws AsmException CMD_NOT_SUPPORTED for an unknown command
     */
    public static byte[] encode(AKProcessor.UafAKRequestParams params) {
        // The one-byte index item is built for every command, though GetInfo does not use it. An
        // index above 255 keeps only its low byte.
        byte[] index = tlv(TAG_AUTHENTICATOR_INDEX, u8(params.authenticatorIndex));
        switch (params.cmd) {
            case CMD_GETINFO:
                return tlv(CMD_GETINFO, new byte[0]);
            case CMD_REGISTER:
                // Fields appear in the order of these calls. Absent optional fields vanish, while
                // the attestation type is always written.
                return tlv(CMD_REGISTER, concat(index,
                        optional(TAG_APPID, params.appID),
                        optional(TAG_FINAL_CHALLENGE_HASH, params.finalChallenge),
                        optional(TAG_USERNAME, params.userName),
                        tlv(TAG_ATTESTATION_TYPE, u16(params.attestationType)),
                        optional(TAG_KEYHANDLE_ACCESS_TOKEN, params.KHAccessToken),
                        optional(TAG_USERVERIFY_TOKEN, params.userVerifyToken),
                        extensions(params.extensions)));
            case CMD_SIGN: {
                // Each key handle becomes its own TAG_KEYHANDLE item, placed after the tokens.
                // With no handles, the command carries none.
                ByteArrayOutputStream handles = new ByteArrayOutputStream();
                if (params.keyHandles != null) {
                    for (byte[] kh : params.keyHandles) {
                        byte[] item = tlv(TAG_KEYHANDLE, kh);
                        handles.write(item, 0, item.length);
                    }
                }
                return tlv(CMD_SIGN, concat(index,
                        optional(TAG_APPID, params.appID),
                        optional(TAG_FINAL_CHALLENGE_HASH, params.finalChallenge),
                        optional(TAG_TRANSACTION_CONTENT, params.transaction),
                        optional(TAG_KEYHANDLE_ACCESS_TOKEN, params.KHAccessToken),
                        optional(TAG_USERVERIFY_TOKEN, params.userVerifyToken),
                        handles.toByteArray(),
                        extensions(params.extensions)));
            }
            case CMD_DEREGISTER:
                return tlv(CMD_DEREGISTER, concat(index,
                        optional(TAG_APPID, params.appID),
                        optional(TAG_KEYID, params.keyID),
                        optional(TAG_KEYHANDLE_ACCESS_TOKEN, params.KHAccessToken)));
            case CMD_OPEN_SETTINGS:
                return tlv(CMD_OPEN_SETTINGS, index);
            default:
                // Unknown codes are reported in hex, so 0x3405 gives "Command 0x3405".
                throw new AsmException(Outcome.CMD_NOT_SUPPORTED, String.format("Command 0x%04x", params.cmd));
        }
    }

    // ---- reading

    /** The items of a TLV sequence, in order. */
    public static List<Tlv> parse(byte[] data, int offset, int length) {
        List<Tlv> items = new ArrayList<>();
        // The buffer spans only offset to offset+length, so nested values can be parsed in place.
        // Each step needs four header bytes and then len value bytes, or parsing stops with
        // FAILURE.
        ByteBuffer b = ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() > 0) {
            if (b.remaining() < 4) {
                throw new AsmException(Outcome.FAILURE, "Truncated TLV header");
            }
            short tag = b.getShort();
            // The mask reads the length as unsigned, so 0xFFFF means 65535 rather than -1.
            int len = b.getShort() & 0xFFFF;
            if (b.remaining() < len) {
                throw new AsmException(Outcome.FAILURE, String.format("Truncated TLV 0x%04x", tag));
            }
            byte[] value = new byte[len];
            b.get(value);
            items.add(new Tlv(tag, value));
        }
        return items;
    }

    public static List<Tlv> parse(byte[] data) {
        return parse(data, 0, data.length);
    }

    /** The first item with the tag, or null. */
    public static Tlv find(List<Tlv> items, short tag) {
        // Returns the first match only, so repeated tags need a loop over the items, as the
        // GetInfo case of decode does.
        for (Tlv t : items) {
            if (t.tag == tag) {
                return t;
            }
        }
        return null;
    }

    /** The value of the single item the data holds, which must have the tag. */
    public static byte[] unwrap(byte[] data, short tag) {
        List<Tlv> items = parse(data);
        // Exactly one top-level item is required, and trailing items or a different tag fail. A
        // Sign response passed in as a Register response is therefore rejected.
        if (items.size() != 1 || items.get(0).tag != tag) {
            throw new AsmException(Outcome.FAILURE, String.format("Expected TLV 0x%04x", tag));
        }
        return items.get(0).value;
    }

    /**
     * Reads the response of the command. Register answers also give the key id (from the key
     * registration data) and the key handle to store.
     */
    public static AKProcessor.UafAKResponseParams decode(short cmd, byte[] data) {
        if (data == null) {
            throw new AsmException(Outcome.FAILURE, "No authenticator response");
        }
        // The response must be one item tagged cmd + 0x0200, for example 0x3602 for Register,
        // whose value holds the status and the command's fields.
        List<Tlv> items = parse(unwrap(data, (short) (cmd + RESPONSE_OFFSET)));
        AKProcessor.UafAKResponseParams r = new AKProcessor.UafAKResponseParams();
        Tlv status = find(items, TAG_STATUS_CODE);
        if (status == null) {
            throw new AsmException(Outcome.FAILURE, "Response without status code");
        }
        r.statusCode = status.u16();
        switch (cmd) {
            case CMD_GETINFO:
                for (Tlv t : items) {
                    if (t.tag == TAG_API_VERSION) {
                        // Only the first byte of the version value is read.
                        r.info.apiVersion = t.value[0];
                    } else if (t.tag == TAG_AUTHENTICATOR_INFO) {
                        r.info.authenticators.add(decodeAuthenticatorInfo(t.value));
                    }
                }
                break;
            case CMD_REGISTER: {
                Tlv assertion = find(items, TAG_AUTHENTICATOR_ASSERTION);
                if (assertion != null) {
                    r.assertion = b64url(assertion.value);
                    // The key ID sits three levels down: the assertion item, then the registration
                    // assertion 0x3E01, then the key registration data 0x3E03, whose TAG_KEYID
                    // value is stored as base64url.
                    byte[] krd = find(parse(unwrap(assertion.value, TAG_UAFV1_REG_ASSERTION)), TAG_UAFV1_KRD).value;
                    Tlv keyId = find(parse(krd), TAG_KEYID);
                    if (keyId != null) {
                        r.regToBeStored.keyID = b64url(keyId.value);
                    }
                }
                // The key handle is read from the response's top level, beside the assertion, not
                // from inside it.
                Tlv keyHandle = find(items, TAG_KEYHANDLE);
                if (keyHandle != null) {
                    r.regToBeStored.keyHandle = b64url(keyHandle.value);
                }
                break;
            }
            case CMD_SIGN: {
                Tlv assertion = find(items, TAG_AUTHENTICATOR_ASSERTION);
                if (assertion != null) {
                    r.assertion = b64url(assertion.value);
                }
                break;
            }
            // Deregister and OpenSettings responses carry only the status, which has already been
            // read.
            default:
                break;
        }
        return r;
    }

    /** The response TLV, base64url, as the conformance log shows it. */
    public static String encodeResponse(AKProcessor.UafAKResponseParams response, short cmd) {
        return b64url(encodeResponseBytes(response, cmd));
    }

    public static byte[] encodeResponseBytes(AKProcessor.UafAKResponseParams response, short cmd) {
        // The status item leads the Register, Sign and other non-GetInfo responses. Register and
        // Sign append the assertion and key handle only when set, turning their base64url text
        // back into bytes.
        byte[] status = tlv(TAG_STATUS_CODE, u16(response.statusCode));
        switch (cmd) {
            case CMD_GETINFO:
                // GetInfo is built by prepareGetInfoResponse, which writes its own status item, so
                // the status built above goes unused here.
                return prepareGetInfoResponse(response.info, response.statusCode);
            case CMD_REGISTER:
                return tlv((short) (cmd + RESPONSE_OFFSET), concat(status,
                        response.assertion == null ? null : tlv(TAG_AUTHENTICATOR_ASSERTION, b64urlDecode(response.assertion)),
                        response.regToBeStored.keyHandle == null ? null : tlv(TAG_KEYHANDLE, b64urlDecode(response.regToBeStored.keyHandle))));
            case CMD_SIGN:
                return tlv((short) (cmd + RESPONSE_OFFSET), concat(status,
                        response.assertion == null ? null : tlv(TAG_AUTHENTICATOR_ASSERTION, b64urlDecode(response.assertion))));
            default:
                // Any other command code gets just the status inside its response tag, for example
                // 0x3604 for Deregister.
                return tlv((short) (cmd + RESPONSE_OFFSET), status);
        }
    }

    public static byte[] prepareGetInfoResponse(AKProcessor.AkInfo info) {
        // Uses the same layout with the success status code filled in.
        return prepareGetInfoResponse(info, Outcome.SUCCESS.getUafCmdStatusCode());
    }

    private static byte[] prepareGetInfoResponse(AKProcessor.AkInfo info, short statusCode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = concat(tlv(TAG_STATUS_CODE, u16(statusCode)), tlv(TAG_API_VERSION, u8(info.apiVersion)));
        out.write(head, 0, head.length);
        // Authenticator indexes come from list position (0, 1, 2, ...), not from the stored info.
        for (int i = 0; i < info.authenticators.size(); i++) {
            byte[] item = tlv(TAG_AUTHENTICATOR_INFO, encodeAuthenticatorInfo(info.authenticators.get(i), i));
            out.write(item, 0, item.length);
        }
        return tlv((short) (CMD_GETINFO + RESPONSE_OFFSET), out.toByteArray());
    }

    private static byte[] encodeAuthenticatorInfo(AKProcessor.AkAuthnrInfo a, int index) {
        AuthenticatorInfo g = a.generalInfo;
        AKProcessor.AuthnrAdditionalInfo x = a.additionalInfo;
        // Type bits come from both the general and the additional info. For example,
        // second-factor-only with key handle inside and user enrolled gives 0x0001 | 0x0004 |
        // 0x0040 = 0x0045.
        int type = (g.isSecondFactorOnly ? TYPE_SECOND_FACTOR_ONLY : 0)
                | (g.isRoamingAuthenticator ? TYPE_ROAMING : 0)
                | (x.keyHandleStoredInside ? TYPE_KEYHANDLE_INSIDE : 0)
                | (x.builtinEnrollUI ? TYPE_BUILTIN_ENROLL_UI : 0)
                | (x.builtinSettingUI ? TYPE_BUILTIN_SETTINGS_UI : 0)
                | (x.expectAPPID ? TYPE_EXPECTS_APPID : 0)
                | (g.isUserEnrolled ? TYPE_USER_ENROLLED : 0);
        // The metadata is packed with no tags: type (2 bytes), max key handles (1), user
        // verification (4), then key protection, matcher protection, TC display and algorithm (2
        // each), 15 bytes in all.
        byte[] metadata = concat(u16(type), u8(x.maxKeyHandle), u32(g.userVerification),
                u16(g.keyProtection), u16(g.matcherProtection), u16(g.tcDisplay), u16(g.authenticationAlgorithm));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = concat(tlv(TAG_AUTHENTICATOR_INDEX, u8(index)),
                tlv(TAG_AAID, g.aaid.getBytes(Charsets.utf8Charset)),
                tlv(TAG_AUTHENTICATOR_METADATA, metadata),
                g.tcDisplayContentType == null ? null : tlv(TAG_TC_DISPLAY_CONTENT_TYPE, g.tcDisplayContentType.getBytes(Charsets.utf8Charset)),
                tlv(TAG_ASSERTION_SCHEME, g.assertionScheme.getBytes(Charsets.utf8Charset)));
        out.write(head, 0, head.length);
        // Attestation types and extension IDs follow as one repeated item per entry.
        for (Short attestationType : g.attestationTypes) {
            byte[] item = tlv(TAG_ATTESTATION_TYPE, u16(attestationType));
            out.write(item, 0, item.length);
        }
        for (String ext : g.supportedExtensionIDs) {
            byte[] item = tlv(TAG_SUPPORTED_EXTENSION_ID, ext.getBytes(Charsets.utf8Charset));
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    private static AKProcessor.AkAuthnrInfo decodeAuthenticatorInfo(byte[] value) {
        AKProcessor.AkAuthnrInfo a = new AKProcessor.AkAuthnrInfo();
        AuthenticatorInfo g = a.generalInfo;
        for (Tlv t : parse(value)) {
            switch (t.tag) {
                case TAG_AUTHENTICATOR_INDEX:
                    // The index is read unsigned from one byte, so 0xFF gives 255.
                    g.authenticatorIndex = (short) (t.value[0] & 0xFF);
                    break;
                case TAG_AAID:
                    g.aaid = new String(t.value, Charsets.utf8Charset);
                    break;
                case TAG_AUTHENTICATOR_METADATA: {
                    // Reads the fields in the same order and widths that encodeAuthenticatorInfo
                    // writes them. A value shorter than 15 bytes throws BufferUnderflowException.
                    ByteBuffer m = ByteBuffer.wrap(t.value).order(ByteOrder.LITTLE_ENDIAN);
                    int type = m.getShort() & 0xFFFF;
                    a.additionalInfo.maxKeyHandle = m.get();
                    g.userVerification = m.getInt() & 0xFFFFFFFFL;
                    g.keyProtection = m.getShort() & 0xFFFF;
                    g.matcherProtection = m.getShort() & 0xFFFF;
                    g.tcDisplay = m.getShort() & 0xFFFF;
                    g.authenticationAlgorithm = m.getShort() & 0xFFFF;
                    g.isSecondFactorOnly = (type & TYPE_SECOND_FACTOR_ONLY) != 0;
                    g.isRoamingAuthenticator = (type & TYPE_ROAMING) != 0;
                    a.additionalInfo.keyHandleStoredInside = (type & TYPE_KEYHANDLE_INSIDE) != 0;
                    a.additionalInfo.builtinEnrollUI = (type & TYPE_BUILTIN_ENROLL_UI) != 0;
                    a.additionalInfo.builtinSettingUI = (type & TYPE_BUILTIN_SETTINGS_UI) != 0;
                    a.additionalInfo.expectAPPID = (type & TYPE_EXPECTS_APPID) != 0;
                    g.isUserEnrolled = (type & TYPE_USER_ENROLLED) != 0;
                    // hasSettings mirrors the built-in settings UI bit and has no field of its own
                    // on the wire.
                    g.hasSettings = a.additionalInfo.builtinSettingUI;
                    break;
                }
                case TAG_TC_DISPLAY_CONTENT_TYPE:
                    g.tcDisplayContentType = new String(t.value, Charsets.utf8Charset);
                    break;
                case TAG_ASSERTION_SCHEME:
                    g.assertionScheme = new String(t.value, Charsets.utf8Charset);
                    break;
                case TAG_ATTESTATION_TYPE:
                    g.attestationTypes.add(t.u16());
                    break;
                case TAG_SUPPORTED_EXTENSION_ID:
                    g.supportedExtensionIDs.add(new String(t.value, Charsets.utf8Charset));
                    break;
                // Unknown tags are skipped, so extra items do not break decoding.
                default:
                    break;
            }
        }
        return a;
    }

    public static String b64url(byte[] data) {
        // Uses the URL-safe alphabet with no line breaks and no padding, so 3 bytes give 4
        // characters and 1 byte gives 2.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] b64urlDecode(String data) {
        return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
