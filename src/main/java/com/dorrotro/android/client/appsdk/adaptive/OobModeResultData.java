package com.dorrotro.android.client.appsdk.adaptive;

/**
 * The server's answer to an OOB mode request ({@link OobModeRequestData}), read from the method
 * data of a "FIDO OOB Auth" method: the QR image (Base64) and the raw data it encodes.
 */
public class OobModeResultData {

    public ModeResult modeResult;

    public static class ModeResult {
        public QrCode qrCode;
        public String rawData;
    }

    public static class QrCode {
        /** Base64 of the QR image. */
        public String qrImage;
    }
}
