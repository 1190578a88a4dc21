/*
 * Base for registration screens that keeps the RegistrationController in a fragment-scoped
 * RegistrationViewModel. A fragment recreated without a controller can then recover the one its
 * previous instance stored there.
 */
package registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public class BaseRegistrationFragment extends Fragment {
    public RegistrationController controller;
    public RegistrationViewModel viewModel = null;

    public BaseRegistrationFragment(RegistrationController controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);
        // If neither the constructor nor the ViewModel supplies a controller, the fragment removes
        // itself and has nothing to work with.
        if (controller == null) {
            controller = viewModel.getController();
            if (controller == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            }
        } else {
            viewModel.setController(controller);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
