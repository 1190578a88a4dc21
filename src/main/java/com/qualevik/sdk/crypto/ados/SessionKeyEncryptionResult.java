package com.qualevik.sdk.crypto.ados;

/**
 * Class for encapsulating the result of data encrypted using a session key scheme
 */
public class SessionKeyEncryptionResult  extends EncryptionResultBase {

    private byte[] iv;
    private byte[] wrappedSessionKey;

    /**
     * Constructor
     * @param encryptedData The encrypted data
     * @param iv The IV used during encryption
     * @param wrappedSessionKey The session key used to do the data encryption. In wrapped form (i.e. encrypted using another key).
     */
    public SessionKeyEncryptionResult(byte[] encryptedData, byte[] iv, byte[] wrappedSessionKey) {
        super(encryptedData);
        this.iv = iv;
        this.wrappedSessionKey = wrappedSessionKey;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getWrappedSessionKey() {
        return wrappedSessionKey;
    }
}
