/*
 * Username entry step shown inside an AuthenticationModalFragment. It shares the AuthViewModel
 * scoped to that parent fragment. The field is prefilled from saved state or from the sign-in page
 * options. The Next, passkey and mobile-device buttons start authentication through the view
 * model's controller. The passkey and mobile-device buttons stay hidden until the view model
 * publishes methods for them. A saved password fetched through Credential Manager is kept in the
 * controller's sessionParams as "userVerificationData". It is removed on every text change and
 * whenever the view is rebuilt.
 */
package app.adaptive.signin;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationModalFragment;
import com.dorrotro.android.client.appsdk_plus.UserDataCache;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ProgressIndicator;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import adaptive.viewbinding.UsernameFragmentBinding;

public class UsernameFragment extends Fragment {

    public static final String TAG = "UserNameFragment";
    public UsernameFragmentBinding binding;

    /**
     * Receives the Credential Manager result on the main executor. Errors are only logged.
     */
    public class CredentialCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

        private final UsernameFragment fragment;
        private final AuthViewModel authViewModel;

        public CredentialCallback(UsernameFragment fragment, AuthViewModel authViewModel) {
            this.fragment = fragment;
            this.authViewModel = authViewModel;
        }

        @Override
        public void onResult(GetCredentialResponse result) {
            Credential credential = result.getCredential();
            // Only password credentials are used; any other credential type is ignored.
            if (credential instanceof PasswordCredential) {
                PasswordCredential passwordCredential = (PasswordCredential) credential;
                String username = passwordCredential.getId();
                // Order matters: setText fires the text watcher, which removes
                // "userVerificationData", so the password has to be stored after it.
                getBinding(fragment).etUsername.setText(username);
                authViewModel.getController().sessionParams.put("userVerificationData", passwordCredential.getPassword());
            }
        }

        @Override
        public void onError(GetCredentialException e) {
            Logger.e(TAG, "Error retrieving credentials: ", e);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = UsernameFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key when the view is recreated.
        outState.putString("Username", binding.etUsername.getText().toString());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ViewWrapper(binding.getRoot()).onShow();
        // Progress is suspended while the user types; each start action resumes it.
        ProgressIndicator.getInstance().suspend();

        // Without a parent fragment the method returns here, leaving no listeners or observers
        // attached.
        AuthenticationModalFragment fragment = (AuthenticationModalFragment) getParentFragment();

        if (fragment == null) return;

        // Scoped to the parent fragment, so this fragment shares one instance with the modal.
        AuthViewModel authViewModel = new ViewModelProvider(fragment).get(AuthViewModel.class);
        if (authViewModel == null) return;

        // On first creation, the username comes from the "userName" option of the sign-in page.
        // After recreation, the saved field text is used instead. Both run before the watcher is
        // attached, so neither triggers it.
        if (savedInstanceState == null) {
            Map<String, String> signInPage = authViewModel.getShowSignInPage().getValue();
            if (signInPage != null && signInPage.containsKey("userName")) {
                binding.etUsername.setText(signInPage.get("userName"));
            }
        } else {
            binding.etUsername.setText(savedInstanceState.getString("Username"));
        }

        binding.etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text disables Next and mobile-device sign-in; the passkey button
                // does not depend on the username.
                boolean enabled = !s.toString().trim().isEmpty();
                binding.btnNext.setEnabled(enabled);
                binding.btnSignInWithMobileDevice.setEnabled(enabled);
                // Any edit drops a stored password, so it cannot be sent with a different
                // username.
                authViewModel.getController().sessionParams.remove("userVerificationData");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.etUsername.setOnClickListener(v -> fetchSavedCredential(authViewModel, v));
        binding.btnNext.setOnClickListener(v -> startSignIn(authViewModel, v));
        binding.btnPasskey.setOnClickListener(v -> startPasskeyAuth(authViewModel, v));
        binding.btnSignInWithMobileDevice.setOnClickListener(v -> startOobAuth(authViewModel, v));

        // Hidden until the view model publishes passkey or out-of-band methods.
        binding.btnPasskey.setVisibility(View.GONE);
        binding.btnSignInWithMobileDevice.setVisibility(View.GONE);

        authViewModel.getShowPasskeyMethod().observe(getViewLifecycleOwner(), this::showPasskeyButton);
        authViewModel.getShowOobMethod().observe(getViewLifecycleOwner(), this::showOobButton);
        // LiveData hands its current value to a new observer once the view is active, so an
        // already published sign-in page runs updateButtons right away.
        authViewModel.getShowSignInPage().observe(getViewLifecycleOwner(), this::updateButtons);

        String username = binding.etUsername.getText().toString();
        // When the cache says this user has a passkey, the button's first drawable is replaced by
        // the configured passkey icon and the other three are kept.
        if (!username.trim().isEmpty() && UserDataCache.getInstance(getActivity()).getUserData(username).hasPasskey()) {
            Drawable[] icons = binding.btnPasskey.getCompoundDrawablesRelative();
            final Drawable icon = UiConfig.getImage(requireContext(), UIConfigTags.GLOBAL_LEVEL, "passkey_icon", R.drawable.nnl_adaptive_passkey_icon);
            binding.btnPasskey.setCompoundDrawablesWithIntrinsicBounds(icon, icons[1], icons[2], icons[3]);
        }
        // Clears any password left over from before the view was rebuilt.
        authViewModel.getController().sessionParams.remove("userVerificationData");
    }

    public final void fetchSavedCredential(AuthViewModel authViewModel, View view) {
        // Returns before API 28, which Context.getMainExecutor below requires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        if (!AppSDKConfig.getInstance(requireContext()).get(AppSDKConfig.Key.passwordSaveAutofillEnabled).getAsBoolean()) return;

        CredentialManager credentialManager = CredentialManager.create(requireContext());
        GetPasswordOption passwordOption = new GetPasswordOption();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(passwordOption)
                .build();

        // With no cancellation signal, this fragment cannot cancel the request.
        CancellationSignal cancellationSignal = null;
        Executor executor = requireContext().getMainExecutor();

        credentialManager.getCredentialAsync(requireContext(), request, cancellationSignal, executor, new CredentialCallback(this, authViewModel));
    }

    public final void startSignIn(AuthViewModel authViewModel, View v) {
        ProgressIndicator.getInstance().resume();
        binding.btnNext.setEnabled(false);
        // Sends the trimmed username and the current sign-in page options. Next stays disabled
        // until the text changes or a new sign-in page is posted.
        String username = binding.etUsername.getText().toString().trim();
        authViewModel.getController().startAuthentication(getActivity(), username, authViewModel, authViewModel.getShowSignInPage().getValue());
    }

    public final void startOobAuth(AuthViewModel authViewModel, View v) {
        ProgressIndicator.getInstance().resume();
        binding.btnSignInWithMobileDevice.setEnabled(false);
        // The mobile-device path passes the field text as it is, while the passkey path passes no
        // username.
        authViewModel.getController().doAuthenticate(getActivity(), authViewModel, authViewModel.getShowOobMethod().getValue(), binding.etUsername.getText().toString());
    }

    public final void startPasskeyAuth(AuthViewModel authViewModel, View v) {
        ProgressIndicator.getInstance().resume();
        binding.btnPasskey.setEnabled(false);
        authViewModel.getController().doAuthenticate(getActivity(), authViewModel, authViewModel.getShowPasskeyMethod().getValue());
    }

    /**
     * The method list is not used; the button is shown and enabled whatever the username field
     * holds.
     */
    public final void showPasskeyButton(List<AdaptiveMethod> methods) {
        View btnPasskey = binding.btnPasskey;
        btnPasskey.setVisibility(View.VISIBLE);
        btnPasskey.setEnabled(true);
    }

    public final void showOobButton(List<AdaptiveMethod> methods) {
        binding.btnSignInWithMobileDevice.setVisibility(View.VISIBLE);
        // The button is enabled only when the field is non-empty. This check does not trim, unlike
        // the text watcher.
        if (!binding.etUsername.getText().toString().isEmpty()) {
            binding.btnSignInWithMobileDevice.setEnabled(true);
        }
    }

    /**
     * Runs on every sign-in page update and re-enables buttons that earlier taps disabled. The
     * passkey button is always enabled; the other two only when the field has text.
     */
    private void updateButtons(HashMap<String, String> ignored) {
        binding.btnPasskey.setEnabled(true);
        if (binding.etUsername.getText().length() > 0) {
            binding.btnNext.setEnabled(true);
            binding.btnSignInWithMobileDevice.setEnabled(true);
        }
    }

    /**
     * Lets CredentialCallback reach this fragment's binding.
     */
    public static UsernameFragmentBinding getBinding(UsernameFragment fragment) {
        return fragment.binding;
    }
}
