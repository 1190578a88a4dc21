/*
 * Plain request holder: setters store values with no checks, and a field never set stays null. It
 * has the same five field names as VerifyUserDataSend, in a different order.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of startReg.
 */
public class StartRegistrationDataSend {
    private String jwt;
    private String otp;
    private String usr;
    private String pwd;
    private String srvKey;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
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

    public String getSrvKey() {
        return srvKey;
    }

    public void setSrvKey(String srvKey) {
        this.srvKey = srvKey;
    }
}
