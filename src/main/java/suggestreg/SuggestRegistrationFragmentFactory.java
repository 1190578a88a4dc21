/*
 * Holds one process-wide factory for the registration-suggestion fragment: getInstance lazily
 * installs a default that wraps the controller in a SuggestRegistrationFragment, and setInstance
 * may swap in another factory at any time.
 */
package suggestreg;

import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationController;
import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationFragment;

import registration.RegistrationFragmentBase;

/**
 * Makes the registration-suggestion screen; the app may set its own factory.
 */
public abstract class SuggestRegistrationFragmentFactory {

    /**
     * volatile so a factory written on one thread, by setInstance or the lazy default, is seen by
     * other threads without taking the lock.
     */
    public static volatile SuggestRegistrationFragmentFactory instance;

    public abstract RegistrationFragmentBase createFragment(SuggestRegistrationController controller);

    public static SuggestRegistrationFragmentFactory getInstance() {
        if (instance == null) {
            synchronized (SuggestRegistrationFragmentFactory.class) {
                // Checked again under the class lock, so getInstance callers that both passed the
                // first null test install only one default between them.
                if (instance == null) {
                    setInstance(new SuggestRegistrationFragmentFactory() {
                        @Override
                        public RegistrationFragmentBase createFragment(SuggestRegistrationController controller) {
                            return new SuggestRegistrationFragment(controller);
                        }
                    });
                }
            }
        }
        return instance;
    }

    public static void setInstance(SuggestRegistrationFragmentFactory factory) {
        instance = factory;
    }
}
