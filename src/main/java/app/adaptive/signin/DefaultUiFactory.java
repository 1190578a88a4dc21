/*
 * Fallback UiFactory installed by UiFactory.getInstance: it builds an AdaptiveSignInFragment
 * around the given controller for the authentication modal and a new UsernameFragment for the
 * username step.
 */
package app.adaptive.signin;

import androidx.fragment.app.Fragment;

import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationModalFragment;

public class DefaultUiFactory extends UiFactory {
    @Override
    public AuthenticationModalFragment createAuthFragment(AuthenticationController controller) {
        return new AdaptiveSignInFragment(controller);
    }

    @Override
    public Fragment createUsernameFragment() {
        return new UsernameFragment();
    }
}
