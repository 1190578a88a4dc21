/*
 * Plain response holder: the five fields are stored and returned as given, and the error flag,
 * code and message come from StandardDataReceive. srvKey matches by name the field in
 * StartRegistrationDataSend, and srvUserId matches the one in StartRegistrationDataReceive.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of contReg: the server's UAF result (1200 = OK) for the silent registration.
 */
public class ContinueRegistrationDataReceive extends StandardDataReceive {
    private String fidoRegRespMsgSil;
    /**
     * Boxed Integer: null when never set, so a comparison that unboxes it, such as
     * getFidoRespCodeSil() == 1200, throws NullPointerException in that case.
     */
    private Integer fidoRespCodeSil;
    private String fidoRespMsgSil;
    private String srvKey;
    private String srvUserId;

    public String getFidoRegRespMsgSil() {
        return fidoRegRespMsgSil;
    }

    public void setFidoRegRespMsgSil(String fidoRegRespMsgSil) {
        this.fidoRegRespMsgSil = fidoRegRespMsgSil;
    }

    public Integer getFidoRespCodeSil() {
        return fidoRespCodeSil;
    }

    public void setFidoRespCodeSil(Integer fidoRespCodeSil) {
        this.fidoRespCodeSil = fidoRespCodeSil;
    }

    public String getFidoRespMsgSil() {
        return fidoRespMsgSil;
    }

    public void setFidoRespMsgSil(String fidoRespMsgSil) {
        this.fidoRespMsgSil = fidoRespMsgSil;
    }

    public String getSrvKey() {
        return srvKey;
    }

    public void setSrvKey(String srvKey) {
        this.srvKey = srvKey;
    }

    public String getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(String srvUserId) {
        this.srvUserId = srvUserId;
    }
}
