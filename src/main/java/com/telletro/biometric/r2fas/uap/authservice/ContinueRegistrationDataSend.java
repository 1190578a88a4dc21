/*
 * Plain request holder of nine string fields. Each is stored and returned as given with no checks,
 * and a field never set stays null. srvUserId, regChalHref and regChalHrefSil have the same names
 * as fields of StartRegistrationDataReceive. fidoRegRespMsgSil stands where that response has
 * fidoRegReqMsgSil.
 */
package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Request of contReg: the UAF registration response and the device that is bound.
 */
public class ContinueRegistrationDataSend {
    private String srvUserId;
    private String regChalHref;
    private String regChalHrefSil;
    private String fidoRegRespMsgSil;
    /**
     * The four device fields are free text; nothing here limits their values, length or format,
     * and any of them may be left null.
     */
    private String operatingSystem;
    private String operatingSystemVersion;
    private String brand;
    private String model;
    /**
     * deviceToken1 also appears under this name in ContinueLogin2DataSend and
     * ContinueQuickLoginDataSend.
     */
    private String deviceToken1;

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

    public String getFidoRegRespMsgSil() {
        return fidoRegRespMsgSil;
    }

    public void setFidoRegRespMsgSil(String fidoRegRespMsgSil) {
        this.fidoRegRespMsgSil = fidoRegRespMsgSil;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceToken1() {
        return deviceToken1;
    }

    public void setDeviceToken1(String deviceToken1) {
        this.deviceToken1 = deviceToken1;
    }
}
