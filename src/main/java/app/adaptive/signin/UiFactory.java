/*
 * Replaceable singleton that supplies the fragments for the sign-in flow. getInstance lazily
 * installs DefaultUiFactory when nothing has been set, and setInstance swaps in another factory at
 * any time.
 */
package app.adaptive.signin;

import androidx.fragment.app.Fragment;

import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationModalFragment;

public abstract class UiFactory {

    public static UiFactory instance;

    public static synchronized UiFactory getInstance() {
        if (instance == null) {
            setInstance(new DefaultUiFactory());
        }
        return instance;
    }

    /**
     * Passing null makes the next getInstance call install the default factory again.
     */
    public static void setInstance(UiFactory factory) {
        instance = factory;
    }

    public abstract AuthenticationModalFragment createAuthFragment(AuthenticationController controller);

    public abstract Fragment createUsernameFragment();
}
