/*
 * Adapts the stream-based encode and decode of a TextCodec to byte arrays, using in-memory
 * streams.
 */
package com.qualevik.sdk.crypto.obfuscation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public abstract class AbstractTextCodec implements TextCodec {
    public final byte[] encodeToBytes(String data) throws CodecException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works if encode
        // closes the stream.
        encode(data, baos);
        return baos.toByteArray();
    }

    public final String decodeFromBytes(byte[] data) throws CodecException {
        if ((data == null) || (data.length == 0)) throw new IllegalArgumentException("Cannot decode null or empty byte array");
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return decode(bais);
    }
}
