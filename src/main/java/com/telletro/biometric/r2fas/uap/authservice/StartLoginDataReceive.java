/*
 * Plain response holder: fields are stored and returned as given, and the error fields are
 * inherited from StandardDataReceive. jwt, authReqHrefSil and srvUserIds have the same names as
 * fields of ContinueLoginDataSend and StartLoginDataSend.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of startLogin: the silent UAF authentication request.
 */
public class StartLoginDataReceive extends StandardDataReceive {
    private String jwt;
    private String authReqHrefSil;
    private String fidoAuthReqMsgSil;
    private String[] srvUserIds;
    private String srvKey;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getAuthReqHrefSil() {
        return authReqHrefSil;
    }

    public void setAuthReqHrefSil(String authReqHrefSil) {
        this.authReqHrefSil = authReqHrefSil;
    }

    public String getFidoAuthReqMsgSil() {
        return fidoAuthReqMsgSil;
    }

    public void setFidoAuthReqMsgSil(String fidoAuthReqMsgSil) {
        this.fidoAuthReqMsgSil = fidoAuthReqMsgSil;
    }

    /**
     * Returns the stored array itself, not a copy, so a change to its elements shows in this
     * object too.
     */
    public String[] getSrvUserIds() {
        return srvUserIds;
    }

    public void setSrvUserIds(String[] srvUserIds) {
        this.srvUserIds = srvUserIds;
    }

    public String getSrvKey() {
        return srvKey;
    }

    public void setSrvKey(String srvKey) {
        this.srvKey = srvKey;
    }
}
