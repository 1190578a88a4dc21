/*
 * Plain request holder: the srvUserIds getter returns the stored array itself rather than a copy,
 * and unset fields stay null.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of startLogin: the bound service user ids.
 */
public class StartLoginDataSend {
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
