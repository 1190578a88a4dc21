/*
 * View model shared by the sign-in screens. It receives AuthEventListener events from any thread
 * and republishes each one as a LiveData value on the main thread. Every show/set callback posts
 * through a main-looper Handler, because setValue must run on the main thread. It also holds the
 * AuthenticationController, whose sessionParams UsernameFragment reads and edits. Alongside these
 * it keeps small UI flags: the current page kind, the sign-in mode, and whether a finished
 * operation still needs showing.
 */
package app.adaptive.signin;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthViewModel extends ViewModel implements AuthEventListener {
    /**
     * Holds the four setMethods arguments, bundled into one MethodsResult so that observers get
     * them together.
     */
    public final MutableLiveData<MethodsResult> methods = new MutableLiveData<>();

    public final MutableLiveData<HashMap<String, String>> signInPage = new MutableLiveData<>();

    public final MutableLiveData<HashMap<String, String>> signUpOption = new MutableLiveData<>();

    public final MutableLiveData<Pair<ResultType, String>> operationResult = new MutableLiveData<>();

    public final MutableLiveData<List<AdaptiveMethod>> oobMethods = new MutableLiveData<>();

    public final MutableLiveData<List<AdaptiveMethod>> passkeyMethods = new MutableLiveData<>();

    public final MutableLiveData pendingOperation = new MutableLiveData<>();

    /**
     * Must be set before UsernameFragment builds its view, because that fragment dereferences
     * getController() without a null check.
     */
    public AuthenticationController controller = null;

    /**
     * Null until the first page event. It is set to TRUE by showSignInPage and FALSE by
     * setMethods, on the calling thread before the posted value arrives.
     */
    public Boolean firstPage = null;

    public boolean signInMode = false;

    /**
     * Raised on each completed operation and cleared by showOperationResult, so the result is
     * reported to the UI only once.
     */
    public final AtomicBoolean operationShown = new AtomicBoolean();

    public MutableLiveData<MethodsResult> getMethods() {
        return methods;
    }

    public MutableLiveData<HashMap<String, String>> getShowSignInPage() {
        return signInPage;
    }

    public MutableLiveData<Pair<ResultType, String>> getOperationResult() {
        return operationResult;
    }

    public MutableLiveData<List<AdaptiveMethod>> getShowOobMethod() {
        return oobMethods;
    }

    public MutableLiveData<List<AdaptiveMethod>> getShowPasskeyMethod() {
        return passkeyMethods;
    }

    /**
     * Runs only inside runnables posted to the main looper, which setValue requires.
     */
    private void postOperationResult(ResultType result, String operationName) {
        operationResult.setValue(new Pair<>(result, operationName));
    }

    @Override
    public void showOobMethod(List<AdaptiveMethod> validMethods) {
        new Handler(Looper.getMainLooper()).post(() -> postOobMethod(validMethods));
    }

    public final void postOobMethod(List<AdaptiveMethod> validMethods) {
        oobMethods.setValue(validMethods);
    }

    public final void postMethods(List<List<AdaptiveMethod>> validMethods, MethodUIFactory.Operation operation, ResultType resultType, String resultMessage) {
        methods.setValue(new MethodsResult(validMethods, operation, resultType, resultMessage));
    }

    @Override
    public void setMethods(List<List<AdaptiveMethod>> validMethods, MethodUIFactory.Operation operation, ResultType resultType, String resultMessage) {
        // Set synchronously, so isFirstPage reflects the change before observers receive the
        // methods.
        firstPage = Boolean.FALSE;
        new Handler(Looper.getMainLooper()).post(() -> postMethods(validMethods, operation, resultType, resultMessage));
    }

    @Override
    public void onOperationCompleted(ResultType result, String operationName) {
        // The flag is raised before posting, so a reader that sees the result will also find the
        // flag set.
        operationShown.set(true);
        new Handler(Looper.getMainLooper()).post(() -> postOperationResult(result, operationName));
    }

    @Override
    public void showSignUpOption(HashMap<String, String> options) {
        new Handler(Looper.getMainLooper()).post(() -> postSignUpOption(options));
    }

    public final void postSignUpOption(HashMap<String, String> options) {
        signUpOption.setValue(options);
    }

    @Override
    public void showSignInPage(HashMap<String, String> options) {
        firstPage = Boolean.TRUE;
        new Handler(Looper.getMainLooper()).post(() -> postSignInPage(options));
    }

    public final void postSignInPage(HashMap<String, String> options) {
        signInPage.setValue(options);
    }


    public MutableLiveData<HashMap<String, String>> getShowSignUpOption() {
        return signUpOption;
    }

    public void setController(AuthenticationController controller) {
        this.controller = controller;
    }

    public AuthenticationController getController() {
        return controller;
    }

    public Boolean isFirstPage() {
        return firstPage;
    }

    public boolean isSignInMode() {
        return signInMode;
    }

    public void setSignInMode(boolean signInMode) {
        this.signInMode = signInMode;
    }

    @Override
    public void showPasskeyMethod(List<AdaptiveMethod> validMethods) {
        new Handler(Looper.getMainLooper()).post(() -> postPasskeyMethod(validMethods));
    }

    public final void postPasskeyMethod(List<AdaptiveMethod> validMethods) {
        passkeyMethods.setValue(validMethods);
    }

    /**
     * getAndSet clears the flag in one atomic step. After one completion, the first call returns
     * true and the next returns false.
     */
    public Boolean showOperationResult() {
        return operationShown.getAndSet(false);
    }

    /**
     * Immutable holder for one setMethods event.
     */
    public static class MethodsResult {
        public final List<List<AdaptiveMethod>> methodLists;
        public final MethodUIFactory.Operation operation;
        public final ResultType resultType;
        public final String message;

        public MethodsResult(List<List<AdaptiveMethod>> methodLists, MethodUIFactory.Operation operation, ResultType resultType, String message) {
            this.methodLists = methodLists;
            this.operation = operation;
            this.resultType = resultType;
            this.message = message;
        }
    }
}
