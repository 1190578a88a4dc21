/*
 * Bridges the controller's RegistrationCallback to the fragment. setMethods, askPermission and
 * onOperationCompleted each post a Runnable to the main looper, and that Runnable stores the
 * values in the LiveData the fragment observes. Callbacks can therefore come from any thread,
 * while values are set only on the main thread. The view model also holds a controller reference
 * for the fragment.
 */
package com.dorrotro.android.client.appsdk.adaptive.suggest;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;

import java.util.List;


/**
 * Encapsulates the callback data for displaying user interface in the fragment.
 */
@SuppressWarnings({"unused"})
public class SuggestRegistrationViewModel extends ViewModel
        implements RegistrationCallback
{
    // One LiveData per callback kind; each is written with setValue, which LiveData allows only on
    // the main thread.
    public final MutableLiveData<MethodsResult> methodsData = new MutableLiveData<>();
    public final MutableLiveData<Pair<ResultType, String>> operationResultData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> askPermissionData = new MutableLiveData<>();

    public SuggestRegistrationController controller = null;

    @Override
    public void setMethods(@NonNull final List<List<AdaptiveMethod>> methods,
                           @NonNull final ResultType resultType,
                           @Nullable final String message)
    {
        // A Handler on the main looper runs postMethods there, as setValue requires.
        new android.os.Handler(Looper.getMainLooper())
                .post(() -> postMethods(methods, resultType, message));
    }

    public final void postMethods(@NonNull final List<List<AdaptiveMethod>> methods,
                                  @NonNull final ResultType resultType,
                                  @Nullable final String message)
    {
        // The three arguments are wrapped together so the observer receives them as one value.
        methodsData.setValue(new MethodsResult(methods, resultType, message));
    }

    @Override
    public void askPermission(boolean enforceRegistration)
    {
        // Posted to the main looper for the same reason as setMethods.
        new android.os.Handler(Looper.getMainLooper())
                .post(() -> postAskPermission(enforceRegistration));
    }

    public final void postAskPermission(final boolean enforceRegistration)
    {
        askPermissionData.setValue(enforceRegistration);
    }

    @Override
    public void onOperationCompleted(
            @NonNull final ResultType resultType,
            @Nullable final String message)
    {
        // Posted to the main looper for the same reason as setMethods; the fragment uses this
        // value to clear its busy state.
        new android.os.Handler(Looper.getMainLooper())
                .post(() -> postOperationResult(resultType, message));
    }

    public final void postOperationResult(
            @NonNull final ResultType resultType,
            @Nullable final String message)
    {
        operationResultData.setValue(new Pair<>(resultType, message));
    }

    /**
     * @return The observable object for the permission request.
     */
    public MutableLiveData<Boolean> getAskPermission()
    {
        return askPermissionData;
    }

    /**
     * Gets the associated controller.
     *
     * @return null if not set
     */
    public SuggestRegistrationController getController()
    {
        return this.controller;
    }

    /**
     * @return The observable object for the present methods to be displayed for registration.
     */
    public MutableLiveData<MethodsResult> getMethods()
    {
        return methodsData;
    }

    /**
     * @return The observable object for the operation result.
     */
    public MutableLiveData<Pair<ResultType, String>> getOperationResult()
    {
        return operationResultData;
    }

    /**
     * Sets the controller associated with the fragment.
     *
     * @param controller The controller associated with the fragment.
     */
    public void setController(SuggestRegistrationController controller)
    {
        this.controller = controller;
    }

    // Holds the values of one setMethods call, so the observer gets the groups, result type and
    // message together.
    public static class MethodsResult
    {
        @NonNull
        public final List<List<AdaptiveMethod>> methods;

        @NonNull
        public final ResultType resultType;

        @Nullable
        public final String message;

        public MethodsResult(List<List<AdaptiveMethod>> methods, ResultType resultType, String message)
        {
            this.methods = methods;
            this.resultType = resultType;
            this.message = message;
        }
    }
}
