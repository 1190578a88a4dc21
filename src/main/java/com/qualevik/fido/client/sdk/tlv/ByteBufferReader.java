/*
 * Reads little-endian two-byte integers and byte runs from one array, advancing a single cursor.
 * Each read first checks the bytes left and throws EOFException without moving the cursor, so a
 * short input fails cleanly.
 */
package com.qualevik.fido.client.sdk.tlv;

import java.io.EOFException;

/**
 * Reads the little-endian UAF TLV encoding from a byte array.
 */
public class ByteBufferReader {

    private final byte[] data;
    private int position;

    public ByteBufferReader(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public int remaining() {
        return data.length - position;
    }

    public int readUInt16() throws EOFException {
        if (remaining() < 2) {
            throw new EOFException("Expected 2 bytes, " + remaining() + " left");
        }
        // The low byte comes first: bytes 0x01 0x3E give 0x3E01. Masking with 0xFF keeps a byte
        // such as 0x80 from turning negative.
        int value = (data[position] & 0xFF) | ((data[position + 1] & 0xFF) << 8);
        position += 2;
        return value;
    }

    public byte[] readBytes(int length) throws EOFException {
        if (length < 0 || remaining() < length) {
            throw new EOFException("Expected " + length + " bytes, " + remaining() + " left");
        }
        byte[] out = new byte[length];
        System.arraycopy(data, position, out, 0, length);
        position += length;
        return out;
    }
}
