/*
 * Plain request holder with the same five field names as StartRegistrationDataSend. Each setter
 * stores its argument unchecked, and an unset field stays null.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of verifyUser: the service key, the user's login name and session token, and the one-time code.
 */
public class VerifyUserDataSend {
    private String srvKey;
    private String usr;
    private String pwd;
    private String otp;
    /**
     * jwt is sent here as a request field, and VerifyUserDataReceive also returns a jwt.
     */
    private String jwt;

    public String getSrvKey() {
        return srvKey;
    }

    public void setSrvKey(String srvKey) {
        this.srvKey = srvKey;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
