package com.dorrotro.android.client.appsdk.common;

import android.app.Activity;
import android.content.Context;

import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ResultContainer;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;

/**
 * Base for IAppSDK implementations. Each blocking Activity overload wraps the activity in an
 * ActivityProxy and finishes that proxy afterwards.
 */
public abstract class AppSdkBase implements IAppSDK {
    /**
     * Application context will be set by the "init" function.
     */
    protected Context mContext = null;

    protected boolean isInitialized = false;
    protected ClientLocation mClientLocation;

    @Override
    public ResultType init(Context aContext) {
        // isInitialized is not set in this class, so ALREADY_INITIALIZED is returned only after
        // something else sets it true.
        if (!isInitialized) {
            Logger.i("ConfigReporter", "APPSDK Version : 9.5.0.105");
            // The null check runs only on the first path; once initialized, a null aContext is not
            // rejected.
            if (aContext == null)
                throw new IllegalArgumentException("The aContext cannot be null!");
            // Only the application context is kept, so an Activity passed in is not held beyond
            // its own lifetime.
            mContext = aContext.getApplicationContext();
        } else {
            return ResultType.ALREADY_INITIALIZED;
        }

        return ResultType.SUCCESS;
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public void autoSetSignature(Activity activity, String accessToken) {
        // The proxy is finished in finally, even when the delegated call throws.
        ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            autoSetSignature(proxy, accessToken);
        } finally {
            proxy.finish();
        }
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public ResultType checkAuthPossible(Activity activity, String accessToken) {
        ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            ResultContainer<ResultType> result = new ResultContainer<>();
            // The async call deposits its result through result::set, and the value is read from
            // the container afterwards. A null sCode is passed.
            checkAuthPossibleAsync(proxy, accessToken, null, result::set);
            return result.get().data;
        } finally {
            proxy.finish();
        }
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public boolean hasPlatformAuthenticator(Activity activity) {
        ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            ResultContainer<Boolean> result = new ResultContainer<>();
            hasPlatformAuthenticatorAsync(proxy, result::set);
            // Unboxing data throws NullPointerException if the async call delivered a null
            // Boolean.
            return result.get().data;
        } finally {
            proxy.finish();
        }
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public FidoOut process(FidoIn in) {
        ResultContainer<FidoOut> container = new ResultContainer<>();
        // No proxy is created here, so there is nothing to finish.
        processAsync(in, container::set);
        return container.get().data;
    }

    /**
     * @deprecated avoid calling blocking versions
     */
    @Deprecated
    public void cancel() {
        // Not implemented
    }

    public void autoSetSignature(ActivityProxy proxy, String accessToken) {
        // Delegates with a null sCode and null devAuthTypes.
        autoSetSignature(proxy, accessToken, null, null);
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public void autoSetSignature(Activity activity, String accessToken, String sCode) {
        ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            autoSetSignature(proxy, accessToken, sCode);
        } finally {
            proxy.finish();
        }
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public ResultType checkAuthPossible(ActivityProxy proxy, String accessToken) {
        // Prepare the result container
        ResultContainer<ResultType> result = new ResultContainer<>();

        // Call the asynchronous method by asking it to deposit its result in container
        checkAuthPossibleAsync(proxy, accessToken, null, result::set);

        return result.get().data;
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public boolean hasPlatformAuthenticator(ActivityProxy proxy) {
        // Prepare the result container
        ResultContainer<Boolean> result = new ResultContainer<>();

        // Call the asynchronous method by asking it to deposit its result in container
        hasPlatformAuthenticatorAsync(proxy, result::set);

        return result.get().data;
    }

    public void autoSetSignature(ActivityProxy proxy, String accessToken, String sCode) {
        // Delegates with null devAuthTypes.
        autoSetSignature(proxy, accessToken, sCode, null);
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public void autoSetSignature(Activity activity, String accessToken, String sCode, String[] devAuthTypes) {
        ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            autoSetSignature(proxy, accessToken, sCode, devAuthTypes);
        } finally {
            proxy.finish();
        }
    }

    /**
     * @deprecated Avoid calling blocking version
     */
    @Deprecated
    public ResultType checkAuthPossible(ActivityProxy proxy, String accessToken, String sCode) {
        // Prepare the result container
        ResultContainer<ResultType> result = new ResultContainer<>();

        // Call the asynchronous method by asking it to deposit its result in container
        checkAuthPossibleAsync(proxy, accessToken, sCode, result::set);

        return result.get().data;
    }

    /**
     * mContext is set only by a successful init. Until then, every caller of this check gets
     * InitNotCalledException.
     */
    public void assertState() {
        if (mContext == null) {
            throw new InitNotCalledException();
        }
    }

}
