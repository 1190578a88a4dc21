package signup;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;

public class DefaultSignUpFragmentFactory extends SignUpFragmentFactory {

    @Override
    public SignUpFragment createSignUpFragment(SignUpController controller) {
        // The default sign-up screen is the dialog form.
        return new com.dorrotro.android.client.appsdk.adaptive.signup.SignUpDialogFragment(controller);
    }

}
