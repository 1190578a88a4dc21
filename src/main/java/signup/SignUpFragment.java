/*
 * Hosts the sign-up flow by starting SignUpActivity for itself, keeping its SignUpController in a
 * fragment-scoped SignUpViewModel so a recreated view can recover it, and telling the controller
 * to cancel when the fragment is destroyed for good.
 */
package signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpActivity;
import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.List;

public class SignUpFragment extends Fragment {

    public SignUpViewModel viewModel = null;
    public SignUpController controller;

    public SignUpFragment(SignUpController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Waits for the proxy to supply an activity before calling startSignUpActivity.
     */
    public void showModalAsync(final ActivityProxy activityProxy, final ICompletionCallback<Void> onComplete) {
        activityProxy.executeInActivityAsync(activity ->
                startSignUpActivity(activityProxy, onComplete, activity));
    }

    /**
     * Open new  activity to display the sign up UI.
     *
     * @param activityProxy activity to start the new activity
     * @param onComplete    on complete callback
     * @param activity      references current activity
     */
    public final void startSignUpActivity(ActivityProxy activityProxy, final ICompletionCallback onComplete, Activity activity) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        // ActivityInOutParams receives this fragment together with the intent before the start is
        // requested.
        ActivityInOutParams.publish(this, intent);
        activityProxy.startActivityAsync(intent);
        // onComplete fires right after the start is requested, with two nulls, not when the
        // sign-up UI closes.
        if (onComplete != null)
            onComplete.onComplete(null, null);
    }

    /**
     * Close Sign-Up UI
     */
    public void closeModal() {
        Activity activity = getActivity();
        // Does nothing when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SignUpViewModel.class);
        // The view model survives configuration changes, so an earlier instance may have stored a
        // controller there.
        if (controller == null) {
            controller = viewModel.getController();
            if (controller == null) {
                // With no controller anywhere, this fragment is removed from the parent fragment
                // manager.
                getParentFragmentManager().beginTransaction().remove(this).commit();
            }
        } else {
            // Stored so a later instance of this fragment can recover the controller.
            viewModel.setController(controller);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels unless the state was saved and the activity is finishing or changing
        // configurations, so a rotation after the state save skips onCancel.
        if (controller != null &&
                (!isStateSaved() || !requireActivity().isFinishing() && !requireActivity().isChangingConfigurations()))
            controller.onCancel();
    }

}
