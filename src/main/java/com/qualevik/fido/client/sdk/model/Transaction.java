package com.qualevik.fido.client.sdk.model;

/**
 * A transaction to confirm: its content type ("text/plain" or "image/png") and base64url content.
 */
public class Transaction {
    public String contentType;
    public String content;

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
