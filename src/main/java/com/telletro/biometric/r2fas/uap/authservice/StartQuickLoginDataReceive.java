/*
 * Plain response holder with the error fields of StandardDataReceive; values are stored and
 * returned as given. jwt and authReqHref have the same names as fields of
 * ContinueQuickLoginDataSend, which has fidoAuthRespMsg where this has fidoAuthReqMsg.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of startQuickLogin: the UAF authentication request and the users it is for.
 */
public class StartQuickLoginDataReceive extends StandardDataReceive {
    private String jwt;
    private String authReqHref;
    private String fidoAuthReqMsg;
    private String[] srvUserIds;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getAuthReqHref() {
        return authReqHref;
    }

    public void setAuthReqHref(String authReqHref) {
        this.authReqHref = authReqHref;
    }

    public String getFidoAuthReqMsg() {
        return fidoAuthReqMsg;
    }

    public void setFidoAuthReqMsg(String fidoAuthReqMsg) {
        this.fidoAuthReqMsg = fidoAuthReqMsg;
    }

    /**
     * The array is returned as stored, not copied.
     */
    public String[] getSrvUserIds() {
        return srvUserIds;
    }

    public void setSrvUserIds(String[] srvUserIds) {
        this.srvUserIds = srvUserIds;
    }
}
