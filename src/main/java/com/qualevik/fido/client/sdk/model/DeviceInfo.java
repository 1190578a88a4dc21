/*
 * Collects device and app details through setters only; each field stays null until its setter
 * runs.
 */
package com.qualevik.fido.client.sdk.model;

/**
 * The device as the SDK describes it to the server (the com.qualevik.sdk.response.deviceInfo
 * extension, as JSON).
 */
public class DeviceInfo {

    /**
     * No getters exist, so anything that reads these values must reach the private fields directly
     * rather than through methods.
     */
    private String appId;
    private String deviceId;
    private String make;
    private String model;
    private String name;
    /**
     * Setters accept null and overwrite any earlier value, so a token stays null unless one is
     * set.
     */
    private String notificationToken;
    private String osVersion;
    private String sdkVersion;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
