package com.qualevik.sdk.crypto.ados;

import java.security.PublicKey;

/**
 * Class to encapsulate all parameters required by an encryption scheme using a public key (e.g. RSA)
 */
public class PkEncryptionParams extends BasicEncryptionParams {

    private PublicKey publicKey;
    private byte[] iv;

    /**
     * Constructor
     * @param sequence Sequence number to use with the data to be encrypted
     * @param nonce Nonce value to use with the data to be encrypted
     * @param publicKey Public key to use for encrypting any required asymmetric key material
     */
    public PkEncryptionParams(int sequence, final byte[] nonce, final PublicKey publicKey) {
        super(sequence, nonce);
        this.publicKey = publicKey;
    }

    public byte[] getIv() {
        return iv;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Set the IV to be used by the encryption scheme.
     * @param iv IV to use, or null to have a random one generated
     */
    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public PkEncryptionParams(final PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
