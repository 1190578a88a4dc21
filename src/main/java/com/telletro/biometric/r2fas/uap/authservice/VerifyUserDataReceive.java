package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of verifyUser: the token that opens registration.
 */
public class VerifyUserDataReceive extends StandardDataReceive {
    private String jwt;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
