/*
 * Holds the server URLs, REST client parameters and flags that AppSDKPlus reads; setProtocolType
 * returns this so it can be chained after construction.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.dorrotro.android.client.appsdk.ProtocolType;

@SuppressWarnings("unused")
public class AppSdkPlusConfig {

    public String regServerURL;
    public String authServerURL;
    public String restClientParams;
    /**
     * With the default BOTH, a 4402 registration failure gets no computed facet id.
     */
    public ProtocolType protocolType = ProtocolType.BOTH;
    public boolean remote;
    public boolean sendDiscoveryInfo;

    public AppSdkPlusConfig(String regServerURL, String authServerURL, String restClientParams, boolean sendDiscoveryInfo) {
        super();
        this.regServerURL = regServerURL;
        this.authServerURL = authServerURL;
        this.restClientParams = restClientParams;
        this.sendDiscoveryInfo = sendDiscoveryInfo;
    }

    public AppSdkPlusConfig setProtocolType(ProtocolType type) {
        this.protocolType = type;
        return this;
    }
}
