package signup;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;

public class DefaultSignUpFragmentFactory extends SignUpFragmentFactory {

    @Override
    public SignUpFragment createSignUpFragment(SignUpController controller) {
        // Returns a c_2 built with the given controller, so c_2 must be a SignUpFragment.
        return new com.dorrotro.android.client.appsdk.adaptive.signup.c_2(controller);
    }

}
