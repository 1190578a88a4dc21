/*
 * Plain response holder: fields are stored and returned as given, and the error flag, code and
 * message come from StandardDataReceive. srvUserId, regChalHref and regChalHrefSil have the same
 * names as fields of ContinueRegistrationDataSend.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of startReg: the service user id and the FIDO UAF registration request (silent authenticator).
 */
public class StartRegistrationDataReceive extends StandardDataReceive {
    private String srvUserId;
    private String regChalHref;
    private String regChalHrefSil;
    /**
     * Paired by name with fidoRegRespMsgSil in ContinueRegistrationDataSend and
     * ContinueRegistrationDataReceive.
     */
    private String fidoRegReqMsgSil;

    public String getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(String srvUserId) {
        this.srvUserId = srvUserId;
    }

    public String getRegChalHref() {
        return regChalHref;
    }

    public void setRegChalHref(String regChalHref) {
        this.regChalHref = regChalHref;
    }

    public String getRegChalHrefSil() {
        return regChalHrefSil;
    }

    public void setRegChalHrefSil(String regChalHrefSil) {
        this.regChalHrefSil = regChalHrefSil;
    }

    public String getFidoRegReqMsgSil() {
        return fidoRegReqMsgSil;
    }

    public void setFidoRegReqMsgSil(String fidoRegReqMsgSil) {
        this.fidoRegReqMsgSil = fidoRegReqMsgSil;
    }
}
