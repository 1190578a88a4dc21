/*
 * Builds an IAppSDK by reflection from a ProtocolType. First it picks the proxy class name: BOTH
 * and UAF share the UAF proxy, and FIDO2 asks Fido2Helper for a name that depends on the device.
 * Then it tries the local-client constructor and after that the remote one, and it keeps the first
 * that works. If nothing could be built, it throws AppSDKException with NOT_INSTALLED.
 */
package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.appsdk.common.Fido2Helper;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;

public class AppSDKFactory {

    /**
     * When stopOnFirstFailure is true, a failure on the local client ends the search, so the
     * remote client is never tried.
     */
    static public IAppSDK createInstance(ProtocolType protocolType, Context ctx, boolean stopOnFirstFailure) {
        IAppSDK appSDK = null;

        String uafAppSDKProxyClassName = null;
        String fido2AppSDKProxyClassName = null;

        switch (protocolType) {
            case BOTH:
            case UAF:
                uafAppSDKProxyClassName = "com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy";
                break;
            case FIDO2:
                // A null name means the device offers no FIDO2 service, so the method fails before
                // any reflection is attempted.
                fido2AppSDKProxyClassName = Fido2Helper.getFido2ProxyName(ctx);
                if (fido2AppSDKProxyClassName == null) {
                    throw new AppSDKException(ResultType.NOT_INSTALLED, "FIDO2 service is not available on the device");
                }
                break;
        }

        String appSDKProxyClassName = null;
        String clientProxy;

        // Local is tried before remote; clientProxy, e.g. "UAF_LOCAL_CLIENT", is only used for
        // logging.
        for (IAppSDK.ClientLocation clientLocation : new IAppSDK.ClientLocation[] {IAppSDK.ClientLocation.LOCAL_CLIENT, IAppSDK.ClientLocation.REMOTE_CLIENT}) {
            clientProxy = protocolType +"_"+ clientLocation;
            try {
                switch (protocolType) {
                    case BOTH:
                    case UAF:
                        appSDKProxyClassName = uafAppSDKProxyClassName;
                        break;
                    case FIDO2:
                        appSDKProxyClassName = fido2AppSDKProxyClassName;
                        break;
                }
                // The proxy class must have a public constructor that takes a single
                // ClientLocation.
                appSDK = (IAppSDK) Class.forName(appSDKProxyClassName).getConstructor(IAppSDK.ClientLocation.class).newInstance(clientLocation);
                Logger.i("ConfigReporter", "Client Proxy: " + clientProxy);
                // Success leaves the loop, so the remote client is not built once the local one
                // works.
                break;
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException e) {
                Logger.e("AppSDKFactory", "Protocol type not supported", e);
                // Breaking here leaves appSDK null, which leads to the NOT_INSTALLED exception
                // below.
                if (stopOnFirstFailure) {
                    break;
                }
            }
        }

        if (appSDK == null) {
            throw new AppSDKException(ResultType.NOT_INSTALLED, "AppSDK for " + protocolType + " is not available");
        }

        return appSDK;
    }

}
