package com.qualevik.fido.client.sdk.keys;

import java.util.Date;

/**
 * One FIDO key this device registered: the app and user it is for, the authenticator (AAID) and
 * ASM that hold it, its UAF-encoded key ID, the key store it lives in, and the unlock and
 * re-enrolment counts of its authenticator.
 */
public class KeyRecord {

    private String appId;
    private String keyId;
    private String userName;
    private String aaid;
    private String asmId;
    private Date registrationDate;
    private String keyData;
    private String keyStoreOrder;
    private int unlockCounter;
    private int reenrolCounter;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAsmId() {
        return asmId;
    }

    public void setAsmId(String asmId) {
        this.asmId = asmId;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    /** The key store type the key was made in (the key info the authenticator signs with). */
    public String getKeyData() {
        return keyData;
    }

    public void setKeyData(String keyData) {
        this.keyData = keyData;
    }

    public String getKeyInfo() {
        return keyData;
    }

    public String getKeyStoreOrder() {
        return keyStoreOrder;
    }

    public void setKeyStoreOrder(String keyStoreOrder) {
        this.keyStoreOrder = keyStoreOrder;
    }

    public int getUnlockCounter() {
        return unlockCounter;
    }

    public void setUnlockCounter(int unlockCounter) {
        this.unlockCounter = unlockCounter;
    }

    public int getReenrolCounter() {
        return reenrolCounter;
    }

    public void setReenrolCounter(int reenrolCounter) {
        this.reenrolCounter = reenrolCounter;
    }
}
