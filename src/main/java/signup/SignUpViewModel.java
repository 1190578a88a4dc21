/*
 * Receives SignUpCallback calls from the controller on any thread and republishes them on the main
 * thread as LiveData for the UI to observe. It also holds the controller so a recreated
 * SignUpFragment can pick it up again.
 */
package signup;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;
import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpError;
import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpMethod;

import java.util.Map;

public class SignUpViewModel extends ViewModel implements SignUpCallback {

    /**
     * Each value pairs the context data with a nested pair of error code and error message, as
     * (attributes, (errorCode, errorMessage)).
     */
    public final MutableLiveData<Pair<Map<String, String>, Pair<SignUpError, String>>> showSignUpForm =
            new MutableLiveData<>();
    public final MutableLiveData<SignUpMethod> confirmMethod = new MutableLiveData<>();
    public SignUpController controller = null;

    @Override
    public void confirmMethodRegistration(SignUpMethod method) {
        // Posted to the main looper because MutableLiveData.setValue must run on the main thread,
        // and callbacks may arrive on other threads.
        new Handler(Looper.getMainLooper()).post(() -> setConfirmMethod(method));
    }

    @Override
    public void getSignUpData(Map<String, String> contextData, SignUpError errorCode, String errorMessage) {
        // Same main-thread hop; the three arguments are packed into the nested pair only when the
        // post runs.
        new Handler(Looper.getMainLooper()).post(() -> setSignUpData(contextData, errorCode, errorMessage));
    }

    public MutableLiveData<SignUpMethod> getConfirmMethod() {
        return confirmMethod;
    }

    public SignUpController getController() {
        return controller;
    }

    public void setController(SignUpController controller) {
        this.controller = controller;
    }

    public MutableLiveData<Pair<Map<String, String>, Pair<SignUpError, String>>> getShowSignUpForm() {
        return showSignUpForm;
    }

    public final void setConfirmMethod(SignUpMethod confirmMethod) {
        this.confirmMethod.setValue(confirmMethod);
    }

    public final void setSignUpData(Map<String, String> contextData,
                                    SignUpError errorCode, String errorMessage) {
        showSignUpForm.setValue(new Pair<>(contextData, new Pair<>(errorCode, errorMessage)));
    }

}
