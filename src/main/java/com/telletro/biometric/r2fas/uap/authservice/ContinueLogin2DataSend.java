/*
 * Plain request holder with no checks: each setter stores its value as given, and a field never
 * set stays null.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contLogin2: the second UAF authentication response.
 */
public class ContinueLogin2DataSend {
    /**
     * Named the same as the field in ContinueLoginDataReceive and in ContinueQuickLoginDataSend.
     */
    private String authReqHref;
    private String fidoAuthRespMsg;
    private String deviceToken1;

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
