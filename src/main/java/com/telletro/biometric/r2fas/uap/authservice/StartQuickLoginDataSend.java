/*
 * Plain request holder with the same two fields as StartLoginDataSend. The array is stored and
 * returned as given, and unset fields stay null.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of startQuickLogin.
 */
public class StartQuickLoginDataSend {
    private String jwt;
    private String[] srvUserIds;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String[] getSrvUserIds() {
        return srvUserIds;
    }

    public void setSrvUserIds(String[] srvUserIds) {
        this.srvUserIds = srvUserIds;
    }
}
