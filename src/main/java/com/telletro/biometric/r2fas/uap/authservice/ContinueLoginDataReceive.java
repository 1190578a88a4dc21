/*
 * Plain response holder. The three Sil fields and the two plain ones are stored and returned as
 * given. The error flag, code and message come from StandardDataReceive.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of contLogin: the result of the silent step and the second UAF authentication request.
 */
public class ContinueLoginDataReceive extends StandardDataReceive {
    private String fidoAuthRespMsgSil;
    /**
     * Boxed Integer: null when the value was never set, so code that unboxes it, such as
     * getFidoRespCodeSil() == 1200, throws NullPointerException in that case.
     */
    private Integer fidoRespCodeSil;
    private String fidoRespMsgSil;
    /**
     * Named the same as the authReqHref field of ContinueLogin2DataSend.
     */
    private String authReqHref;
    private String fidoAuthReqMsg;

    public String getFidoAuthRespMsgSil() {
        return fidoAuthRespMsgSil;
    }

    public void setFidoAuthRespMsgSil(String fidoAuthRespMsgSil) {
        this.fidoAuthRespMsgSil = fidoAuthRespMsgSil;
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
}
