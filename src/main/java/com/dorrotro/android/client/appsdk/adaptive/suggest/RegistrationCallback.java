package com.dorrotro.android.client.appsdk.adaptive.suggest;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;

import java.util.List;

/**
 * What the registration-suggestion controller tells its screen: the method sets to offer, whether
 * to ask the user first, and how the registration ended.
 */
public interface RegistrationCallback {
    void setMethods(List<List<AdaptiveMethod>> methods, ResultType resultType, String message);

    void askPermission(boolean enforceRegistration);

    void onOperationCompleted(ResultType resultType, String message);
}
