package com.qualevik.fido.client.sdk.tlv;

import java.io.EOFException;
import java.io.IOException;

/**
 * Parses UAF authenticator TLV messages (assertions, extensions): 2-byte tag, 2-byte length, then
 * the value, all little-endian. The values of composite tags are parsed in turn.
 */
public class UafMessageParser {

    /**
     * @param reader the encoded message
     * @param strict when true, a tag that is not a UAF tag fails the parse; otherwise it is kept
     *               as a plain field
     */
    public ParsedMessage parse(ByteBufferReader reader, boolean strict) throws IOException {
        ParsedMessage message = new ParsedMessage();
        parseInto(reader, strict, message);
        return message;
    }

    private void parseInto(ByteBufferReader reader, boolean strict, ParsedMessage message) throws IOException {
        while (reader.remaining() > 0) {
            int tag = reader.readUInt16();
            int length = reader.readUInt16();
            if (strict && TlvTag.fromId(tag) == null) {
                throw new IOException(String.format("Unknown UAF tag 0x%04X", tag));
            }
            byte[] value;
            try {
                value = reader.readBytes(length);
            } catch (EOFException e) {
                throw new IOException(String.format("Tag 0x%04X: length %d runs past the message", tag, length), e);
            }
            message.put(new TlvField(tag, value));
            if (TlvTag.isComposite(tag)) {
                parseInto(new ByteBufferReader(value), strict, message);
            }
        }
    }
}
