package signup;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpError;
import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpMethod;

import java.util.Map;

/**
 * SignUp UI callback
 */
public interface SignUpCallback {

    /**
     * Callback called by SignUp controller to Forward the method's registration confirmation
     *
     * @param confirmMethod which was successfully registered
     */
    void confirmMethodRegistration(SignUpMethod confirmMethod);

    /**
     * Called by the SignUp controller to ask for sign-up data, together with the error of the
     * previous attempt, if any.
     *
     * @param serviceAttributes SignUp subject
     * @param errorCode         SignUp error
     * @param errorMessage      SignUp error message
     */
    void getSignUpData(Map<String, String> serviceAttributes, SignUpError errorCode, String errorMessage);
}
