/*
 * A mutable request object for IAppSDK.processAsync, holding the protocol request data and the
 * calling Activity. getCallerActivityProxy wraps callerActivity in an ActivityProxy the first time
 * it is needed and marks it as needing release. finishActivity then finishes and drops that proxy.
 * A proxy passed in through setCallerActivityProxy does not change proxyReleased, so
 * finishActivity does not finish it unless this object created a proxy earlier.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.List;
import java.util.Map;

public class FidoIn {

    @Expose public String uafIntent;
    @Expose public String serverURL;
    @Expose public String fidoRequest;
    @Expose public Map<String, String> channelBindings;
    @Expose public String origin;
    @Expose public String requestParams;
    @Expose public boolean checkPolicyOnly = false;
    @Expose public boolean deferredCommit = false;

    public List<String> credentialAvailability;

    @Deprecated
    public boolean sharedPasskeyEnabled = false;
    public boolean preferImmediatelyAvailableCredentials = false;
    public boolean fallbackToOlderFido2APIs = true;

    public String userName;
    public String userDisplayName;
    public boolean remote;
    public boolean userMediation;

    public IExtensionList extensions;

    public boolean proxyReleased = true;

    /**
     * Does nothing unless a proxy was created and not yet released; it also clears the field, so
     * the next getCallerActivityProxy builds a new one.
     */
    public void finishActivity(){
        if(this.proxyReleased) return;
        callerActivityProxy.finishAsync();
        callerActivityProxy = null;
        this.proxyReleased = true;
    }

    public ActivityProxy callerActivityProxy;

    /**
     * callerActivity must be set before the first call when no proxy has been supplied.
     */
    public ActivityProxy getCallerActivityProxy(){
        if(callerActivityProxy == null) {
            proxyReleased = false; // the proxy needs to be released correspondingly
            callerActivityProxy = ActivityProxy.createFromActivity(callerActivity);
        }
        return callerActivityProxy;
    }
    public FidoIn setCallerActivityProxy(ActivityProxy proxy){
        this.callerActivityProxy = proxy;
        return this;
    }

    public Activity callerActivity;
}
