/*
 * Plain request holder: setters store values without checks, and unset fields stay null. jwt and
 * authReqHrefSil have the same names as fields of StartLoginDataReceive, and fidoAuthRespMsgSil
 * stands where that response has fidoAuthReqMsgSil.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contLogin: the silent UAF authentication response.
 */
public class ContinueLoginDataSend {
    private String jwt;
    /**
     * A single id, where StartLoginDataSend and StartLoginDataReceive hold the array srvUserIds.
     */
    private String srvUserId;
    private String authReqHrefSil;
    private String fidoAuthRespMsgSil;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(String srvUserId) {
        this.srvUserId = srvUserId;
    }

    public String getAuthReqHrefSil() {
        return authReqHrefSil;
    }

    public void setAuthReqHrefSil(String authReqHrefSil) {
        this.authReqHrefSil = authReqHrefSil;
    }

    public String getFidoAuthRespMsgSil() {
        return fidoAuthRespMsgSil;
    }

    public void setFidoAuthRespMsgSil(String fidoAuthRespMsgSil) {
        this.fidoAuthRespMsgSil = fidoAuthRespMsgSil;
    }
}
