package registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationController;
import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationViewModel;

/**
 * Base of the registration-suggestion screens. Like {@link BaseRegistrationFragment}, the view
 * model keeps the controller, so a fragment rebuilt through the no-argument constructor finds it
 * again.
 */
public class RegistrationFragmentBase extends Fragment {

    public SuggestRegistrationController controller;
    public SuggestRegistrationViewModel viewModel = null;
    /** Start the registration at once when only one method is offered. */
    public boolean autoRegister = false;

    public RegistrationFragmentBase(SuggestRegistrationController controller) {
        this.controller = controller;
    }

    public SuggestRegistrationController getController() {
        return controller;
    }

    public RegistrationFragmentBase setAutoStartRegistration(boolean autoRegister) {
        this.autoRegister = autoRegister;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SuggestRegistrationViewModel.class);
        if (controller == null) {
            controller = viewModel.getController();
            if (controller == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else {
            viewModel.setController(controller);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
