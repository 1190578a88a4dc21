package com.qualevik.fido.client.sdk.model;

/**
 * An account registered with an authenticator for the request's appID, offered to the
 * choose-account callback.
 */
public class AccountInfo {
    private String userName;

    public AccountInfo() {
    }

    public AccountInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
