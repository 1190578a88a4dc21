package com.qualevik.fido.client.sdk.core;

/** Told, after the server's answer has been processed, of keys that will soon expire. */
public interface INotifyUafResultCallback {

    /** A registered key that expires soon. */
    class ExpiryWarning {
        private final String aaid;
        private final String keyId;
        private final long expiryDate;

        public ExpiryWarning(String aaid, String keyId, long expiryDate) {
            this.aaid = aaid;
            this.keyId = keyId;
            this.expiryDate = expiryDate;
        }

        public String getAaid() {
            return aaid;
        }

        public String getKeyId() {
            return keyId;
        }

        /** @return expiry time in ms since the epoch */
        public long getExpiryDate() {
            return expiryDate;
        }
    }

    void onExpiryWarning(ExpiryWarning[] warnings);
}
