/*
 * Receives controller results: a method list with its outcome, or the outcome of an add, delete or
 * load.
 */
package registration;

import com.dorrotro.android.client.appsdk.ResultType;

import java.util.List;

public interface RegistrationCallback {
    void setMethods(List<MethodItem> methods, ResultType resultType, String message);

    void onOperationCompleted(ResultType success, String message);
}
