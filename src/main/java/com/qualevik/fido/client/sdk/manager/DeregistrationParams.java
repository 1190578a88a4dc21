package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.model.DeregistrationRequest;

/**
 * What a manager deregisters: the keys of a UAF deregistration request for an app.
 */
public class DeregistrationParams {
    public String appId;
    public DeregistrationRequest request;
}
