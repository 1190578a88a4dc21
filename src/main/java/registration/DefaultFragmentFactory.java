/*
 * Default factory that builds a RegistrationFragment for the given controller.
 */
package registration;

public class DefaultFragmentFactory extends FragmentFactory {

    @Override
    public BaseRegistrationFragment createFragment(RegistrationController controller) {
        return new RegistrationFragment(controller);
    }
}
