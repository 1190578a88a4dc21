/*
 * Frames a payload with its nonce and a one-byte sequence number in the layout [nonce
 * length][nonce][sequence][content]. One constructor parses that layout and getEncoded produces
 * it.
 */
package com.qualevik.sdk.crypto.ados;

public class SecureMessageData implements EncodedData {

    private byte[] content;
    private BasicEncryptionParams encryptionParams;

    public SecureMessageData(byte[] encoded) {
        int nonceLen = encoded[0];
        byte[] nonce = new byte[nonceLen];

        System.arraycopy(encoded, 1, nonce, 0, nonceLen);

        int seqIdx = nonceLen + 1;
        // The sequence byte is read unsigned, so it comes back in the range 0 to 255.
        int sequence = encoded[seqIdx] & 0xFF;

        int contentPtr = seqIdx + 1;
        // Everything after the sequence byte is content. For example, 16 bytes with a first byte
        // of 4 give a nonce at indices 1 to 4, the sequence at 5, and 10 content bytes.
        this.content = new byte[encoded.length - contentPtr];
        System.arraycopy(encoded, contentPtr, this.content, 0, this.content.length);
        this.encryptionParams = new BasicEncryptionParams(sequence, nonce);
    }

    public byte[] getContent() {
        return this.content;
    }

    @Override
    public byte[] getEncoded() {
        byte[] encoded = new byte[1 + /* nonce length */
                encryptionParams.getNonce().length +  /* nonce */
                1 +  /* sequence number */
                content.length /* the actual data */];

        encoded[0] = (byte)encryptionParams.getNonce().length;
        System.arraycopy(encryptionParams.getNonce(), 0, encoded, 1, encoded[0]);
        // Only the low 8 bits of the sequence are stored, so sequence 300 is written as 44 and
        // reads back as 44.
        encoded[1 + encoded[0]] = (byte)(encryptionParams.getSequence() & 0x000000FF);
        System.arraycopy(content, 0, encoded, 2 + encoded[0], content.length);

        return encoded;
    }

    public BasicEncryptionParams getEncryptionParams() {
        return this.encryptionParams;
    }

    public SecureMessageData(byte[] content, BasicEncryptionParams params) {
        this.content = content;
        this.encryptionParams = params;
    }
}
