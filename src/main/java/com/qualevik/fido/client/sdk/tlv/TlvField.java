package com.qualevik.fido.client.sdk.tlv;

/**
 * One TLV field: its tag and its raw value.
 */
public class TlvField {

    public final int tag;
    public final byte[] value;

    public TlvField(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int length() {
        return value.length;
    }
}
