/*
 * Plain data holder pairing a request string with an ActivityProxy.
 */
package com.dorrotro.android.client.mfac;

import com.dorrotro.android.client.utils.ActivityProxy;

public class ASMCommunicationClientRequest {

    public String sRequest;
    public ActivityProxy activityProxy;
}
