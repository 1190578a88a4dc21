/*
 * Keeps an AuthenticationController across fragment recreation through an AuthViewModel, launches
 * AdaptiveAuthActivity as the modal UI, and finishes the host activity on close. Destroying the
 * fragment cancels the controller unless state was saved while the activity was finishing or
 * changing configuration.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorrotro.android.client.utils.ActivityInOutParams;

import app.adaptive.signin.AuthViewModel;

public class AuthenticationModalFragment extends Fragment {
    /**
     * Set by showModal; closeModal does not reset it.
     */
    public boolean modalShown = false;
    public AuthenticationController controller = null;
    public AuthViewModel viewModel = null;

    public AuthenticationModalFragment() {}
    public AuthenticationModalFragment(AuthenticationController controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        // A fragment rebuilt through the no-arg constructor takes the controller kept in the view
        // model and removes itself if there is none. A controller passed in is stored there for
        // such a rebuild.
        if(controller == null) {
            controller = viewModel.getController();
            if (controller == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
            }
        } else {
            viewModel.setController(controller);
        }
        // Neither constructor passes a layout to Fragment, so no view is created.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // && binds tighter than ||, so cancelling is skipped when there is no controller, or when
        // state is saved and the activity is finishing or changing configuration.
        if(controller==null ||
                isStateSaved() && (requireActivity().isFinishing() || requireActivity().isChangingConfigurations())) return;
        controller.onCancel(requireActivity(), null);
    }

    /**
     * Start a modal activity within the current Context.
     */
    public void showModal(final Activity activity) {
        modalShown = true;
        Intent intent = new Intent(activity, AdaptiveAuthActivity.class);
        // The fragment is published with the intent through ActivityInOutParams before the
        // activity starts.
        ActivityInOutParams.publish(this, intent);
        activity.startActivity(intent);
    }

    /**
     * Finish the modal activity if it is still running.
     */
    public void closeModal() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    public AuthenticationController getController() {
        return controller;
    }
}
