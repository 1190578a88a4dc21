package com.qualevik.fido.client.sdk.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes the UAF TLV encoding.
 */
public final class TlvEncoder {

    private TlvEncoder() {
    }

    /**
     * A tag or length as two little-endian bytes.
     */
    public static byte[] encodeInt(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * One whole field: tag, length of the value, value.
     */
    public static byte[] encodeField(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(encodeInt(tag));
            out.write(encodeInt(value.length));
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
