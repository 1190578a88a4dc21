/*
 * Holds the process-wide fragment factory and creates a DefaultSignUpFragmentFactory on first
 * request unless setInstance supplied one earlier.
 */
package signup;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;

public abstract class SignUpFragmentFactory {
    public static volatile SignUpFragmentFactory instance;

    public abstract SignUpFragment createSignUpFragment(SignUpController controller);

    public static SignUpFragmentFactory getInstance() {
        // Double-checked locking; volatile lets the inner check see a factory set by another
        // thread, and setInstance can still replace it later.
        if (instance == null) {
            synchronized (SignUpFragmentFactory.class) {
                if (instance == null) {
                    setInstance(new DefaultSignUpFragmentFactory());
                }
            }
        }
        return instance;
    }

    public static void setInstance(SignUpFragmentFactory instance) {
        SignUpFragmentFactory.instance = instance;
    }

}
