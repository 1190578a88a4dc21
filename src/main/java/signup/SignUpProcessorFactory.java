/*
 * Exposes a shared slot for the sign-up processor factory; getInstance returns whatever the public
 * instance field holds and stays null until some caller assigns it.
 */
package signup;

import java.util.HashMap;

/**
 * A factory creating sign-up processors
 */

public abstract class SignUpProcessorFactory {

    public static SignUpProcessorFactory instance;

    public static SignUpProcessorFactory getInstance() {
        // Both branches return the field as read, and the locked branch creates nothing.
        if (instance == null) {
            synchronized (SignUpProcessorFactory.class) {
                return instance;
            }
        } else
            return instance;
    }

    public abstract com.dorrotro.android.client.appsdk.adaptive.signup.SignUpProcessor createSignUpProcessor(HashMap<String, String>
                                                                                                         contextData);
}
