package com.qualevik.sdk.crypto.ados;

/**
 * The server's nonce and the message sequence number; with no nonce the data is encrypted as is.
 */
public class BasicEncryptionParams implements EncryptionParams {

    private int sequence;
    private byte[] nonce;

    public BasicEncryptionParams() {
    }

    public BasicEncryptionParams(int sequence, byte[] nonce) {
        this.sequence = sequence;
        this.nonce = nonce;
    }

    public int getSequence() {
        return sequence;
    }

    public byte[] getNonce() {
        return nonce;
    }
}
