/*
 * Plain response holder with the same four fields as ContinueLogin2DataReceive, plus the error
 * fields inherited from StandardDataReceive. Values are stored and returned as given.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Response of contQuickLogin.
 */
public class ContinueQuickLoginDataReceive extends StandardDataReceive {
    private String fidoAuthRespMsg;
    /**
     * Boxed Integer, so it is null when the value was never set, and unboxing it then throws
     * NullPointerException.
     */
    private Integer fidoRespCode;
    private String fidoRespMsg;
    private String result;

    public String getFidoAuthRespMsg() {
        return fidoAuthRespMsg;
    }

    public void setFidoAuthRespMsg(String fidoAuthRespMsg) {
        this.fidoAuthRespMsg = fidoAuthRespMsg;
    }

    public Integer getFidoRespCode() {
        return fidoRespCode;
    }

    public void setFidoRespCode(Integer fidoRespCode) {
        this.fidoRespCode = fidoRespCode;
    }

    public String getFidoRespMsg() {
        return fidoRespMsg;
    }

    public void setFidoRespMsg(String fidoRespMsg) {
        this.fidoRespMsg = fidoRespMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
