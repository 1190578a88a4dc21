/*
 * Holds a replaceable factory for registration fragments. getInstance creates a
 * DefaultFragmentFactory on first use unless setInstance supplied another.
 */
package registration;

public abstract class FragmentFactory {

    public abstract BaseRegistrationFragment createFragment(RegistrationController controller);

    public static FragmentFactory instance;

    public static synchronized FragmentFactory getInstance() {
        if (instance == null) {
            setInstance(new DefaultFragmentFactory());
        }

        return instance;
    }

    public static void setInstance(FragmentFactory newInstance) {
        instance = newInstance;
    }

}
