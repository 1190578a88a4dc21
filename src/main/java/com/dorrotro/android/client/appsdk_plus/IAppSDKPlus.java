package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Base for SDK front ends. The REST client is chosen once, at construction, from restClientParams
 * through the factory singleton.
 */
public abstract class IAppSDKPlus {
    protected final AppSdkPlusConfig mAppSdkPlusConfig;
    protected final Context mContext;
    protected final IRestClientAsync mRestClient;
    protected List<String> mSessionKeys = null;

    /**
     * IAppSDKPlus Constructor
     *
     * @param appSdkPlusConfig {@link AppSdkPlusConfig}
     * @param context {@link Context}
     */
    public IAppSDKPlus(AppSdkPlusConfig appSdkPlusConfig, Context context) {
        mAppSdkPlusConfig = appSdkPlusConfig;
        // Only the application context is kept, so a shorter-lived context passed in is not held.
        mContext = context.getApplicationContext();
        mRestClient = RestClientFactoryAsync.getInstance().createRestClient(mContext, appSdkPlusConfig.restClientParams);
    }

    /**
     * Returns the correlationId from the server response, or the given
     * correlationId if there is no response.
     *
     * @param response the response from the server
     * @param correlationId unique id for a request/response pair
     * @return the correlationId for the result.
     */
    public static String getCorrelationId(RestResponse response, String correlationId) {
        // A non-null response always wins, even if its id is null.
        return response == null ? correlationId : response.id;
    }

    /**
     * Runs a registration up to the point where the server's policy is checked, without
     * registering: whether this device can register, and with which authenticators.
     */
    public abstract void checkRegPossibleAsync(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> callback);

    public abstract void registerAsync(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> callback);

    public abstract void getQRCodeForRegAsync(SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<QRCodeSession> callback);

    public abstract void getQRCodeForAuthAsync(SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<QRCodeSession> callback);
}
