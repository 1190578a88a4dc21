/*
 * Public fields carry a FIDO operation's status, responses and authenticator flags.
 */
package com.dorrotro.android.client.appsdk;

/**
 * The result of a protocol client (UAF or FIDO2) operation.
 */
public class FidoOut {
    /**
     * Defaults to FAILURE, so an unset status reports failure.
     */
    public ResultType fidoStatus = ResultType.FAILURE;
    public String fidoResponse;
    public String discoveryData;
    public String responseParams;
    public AppSDKException.SubSystem subSystem;
    public boolean isQuickSupported;
    public boolean isPlatformAuthenticator;
    public boolean isSharedPasskey;
    public boolean isHybrid;

    /**
     * Returns this for chaining.
     */
    public FidoOut setStatus(ResultType status) {
        fidoStatus = status;
        return this;
    }
}
