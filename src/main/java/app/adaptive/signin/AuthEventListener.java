/*
 * Callback interface for adaptive sign-in events. Every method has an empty default body, so an
 * implementer overrides only the events it handles; AuthViewModel turns them into LiveData
 * updates.
 */
package app.adaptive.signin;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;

import java.util.HashMap;
import java.util.List;

public interface AuthEventListener {
    @Deprecated
    default void onPasskeyCheckResult(Boolean result) {
    }

    /**
     * Delivers the lists of usable method sequences for an operation, together with a result type
     * and message.
     */
    default void setMethods(List<List<AdaptiveMethod>> validMethods, MethodUIFactory.Operation operation,
                            ResultType resultType, String resultMessage) {
    }

    default void onOperationCompleted(ResultType result, String operationName) {

    }

    default void showSignUpOption(HashMap<String, String> options) {
    }

    default void showSignInPage(HashMap<String, String> options) {
    }

    default void showPasskeyMethod(List<AdaptiveMethod> validMethods) {
    }

    default void showOobMethod(List<AdaptiveMethod> validMethods) {
    }
}
