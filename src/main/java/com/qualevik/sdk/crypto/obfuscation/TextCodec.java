/*
 * Contract for writing a string to a stream and reading it back.
 */
package com.qualevik.sdk.crypto.obfuscation;

import java.io.InputStream;
import java.io.OutputStream;

public interface TextCodec {
    void encode (String data, OutputStream os) throws CodecException;

    String decode(InputStream bis) throws CodecException;
}
