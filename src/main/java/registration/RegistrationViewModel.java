/*
 * Adapts RegistrationCallback to LiveData. Controller results are posted to the main looper and
 * published as a MethodsState or as a result pair for the fragment to observe. It also holds the
 * controller, so the controller outlives recreation of the fragment.
 */
package registration;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorrotro.android.client.appsdk.ResultType;

import java.util.List;

public class RegistrationViewModel extends ViewModel implements RegistrationCallback {
    public final MutableLiveData methodsLiveData = new MutableLiveData<MethodsState>();
    public final MutableLiveData<Pair<ResultType, String>> operationLiveData = new MutableLiveData<>();

    /**
     * Set by BaseRegistrationFragment and read back by a recreated fragment.
     */
    public RegistrationController controller = null;

    /**
     * Immutable snapshot of one list load: the methods plus the result type and message reported
     * with them.
     */
    public static class MethodsState {
        public MethodsState(List methods, ResultType resultType, String message) {
            this.methods = methods;
            this.resultType = resultType;
            this.message = message;
        }

        public final List<MethodItem> methods;
        public final ResultType resultType;
        public final String message;
    }

    public RegistrationController getController() {
        return controller;
    }

    public void setController(RegistrationController controller) {
        this.controller = controller;
    }

    public MutableLiveData<MethodsState> getMethodRegDisplayLiveData() {
        return methodsLiveData;
    }

    public MutableLiveData<Pair<ResultType, String>> getOperationResult() {
        return operationLiveData;
    }

    @Override
    public void setMethods(List<MethodItem> methods, ResultType resultType, String message) {
        // The controller may call back from a background thread. Posting to the main looper lets
        // setValue run where LiveData requires it, on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> postMethods(methods, resultType, message));
    }

    @Override
    public void onOperationCompleted(ResultType success, String message) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> postOperationResult(success, message));
    }

    private void postMethods(List<MethodItem> methods, ResultType resultType, String message) {
        methodsLiveData.setValue(new MethodsState(methods, resultType, message));
    }

    private void postOperationResult(ResultType result, String message) {
        operationLiveData.setValue(new Pair<>(result, message));
    }
}
