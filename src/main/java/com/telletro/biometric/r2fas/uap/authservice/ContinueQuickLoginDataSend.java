/*
 * Plain request holder: each setter stores its argument unchecked, so a field never set stays
 * null. The authReqHref, fidoAuthRespMsg and deviceToken1 fields are named as in
 * ContinueLogin2DataSend.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contQuickLogin.
 */
public class ContinueQuickLoginDataSend {
    private String jwt;
    /**
     * One id, while StartQuickLoginDataSend and StartQuickLoginDataReceive carry the array
     * srvUserIds.
     */
    private String srvUserId;
    private String authReqHref;
    private String fidoAuthRespMsg;
    private String deviceToken1;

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

    public String getAuthReqHref() {
        return authReqHref;
    }

    public void setAuthReqHref(String authReqHref) {
        this.authReqHref = authReqHref;
    }

    public String getFidoAuthRespMsg() {
        return fidoAuthRespMsg;
    }

    public void setFidoAuthRespMsg(String fidoAuthRespMsg) {
        this.fidoAuthRespMsg = fidoAuthRespMsg;
    }

    public String getDeviceToken1() {
        return deviceToken1;
    }

    public void setDeviceToken1(String deviceToken1) {
        this.deviceToken1 = deviceToken1;
    }
}
