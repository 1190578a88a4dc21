/*
 * Runs an adaptive sign-in modal. Once the view exists it observes four view-model streams:
 * methods, operation result, sign-in page and sign-up option. Each callback toggles sections of
 * the binding and passes the user's choice back to the controller. The first page hosts a username
 * child fragment in the content frame. Later pages list authentication method groups, with a
 * password field for password-based external methods. Clicks read the chosen group from a view
 * tag, and authenticate forwards it while authInProgress blocks repeat submissions. A successful
 * result may offer to store the typed password through the credential manager.
 */
package app.adaptive.signin;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.ExternalAuthHelper;
import com.dorrotro.android.client.appsdk.adaptive.MethodNameUtils;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationModalFragment;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ProgressIndicator;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.List;

import adaptive.viewbinding.AdaptiveAuthItemBinding;
import adaptive.viewbinding.AdaptiveAuthenticationBinding;

import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CredentialManager;

public class AdaptiveSignInFragment extends AuthenticationModalFragment {

    /**
     * Set only in onCreateView when a controller is present; onDestroy and onSaveInstanceState
     * check it for null before use.
     */
    public AdaptiveAuthenticationBinding binding;
    /**
     * Child fragment shown in flContent on the first page. It is removed and cleared once the
     * method list replaces it, and while it exists onMethodsChanged sends the user back to the
     * sign-in page after an error message.
     */
    public Fragment childFragment;
    /**
     * Set by authenticate and cleared by an operation result, a methods update or a thrown
     * AppSDKException; while true, further authenticate calls do nothing.
     */
    public boolean authInProgress;
    /**
     * True only for the password sign-in, so a failure message for it appears under the field
     * instead of as a toast; reset to false on success.
     */
    public boolean errorInField;
    /**
     * Kept so the previous watcher can be detached before a new one is added and again in
     * onDestroy, leaving at most one attached.
     */
    public TextWatcher passwordWatcher;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment; if
     * controller is then null, the fragment shows only an empty view.
     */
    public AdaptiveSignInFragment() {
    }

    public AdaptiveSignInFragment(AuthenticationController controller) {
        super(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With no controller an empty placeholder view is returned, and onViewCreated stops on the same
        // check, so binding stays null and no observers are attached.
        if (controller == null) {
            return new View(requireContext());
        }
        binding = AdaptiveAuthenticationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Detaches the password watcher; the progress indicator, which the page callbacks suspend,
        // is resumed after the superclass teardown.
        if (binding != null && passwordWatcher != null) {
            binding.externalPassword.removeTextChangedListener(passwordWatcher);
            passwordWatcher = null;
        }
        super.onDestroy();
        ProgressIndicator.getInstance().resume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding != null) {
            // Keeps the typed password across recreation; onViewCreated restores it from the
            // "Password" key.
            outState.putString("Password", binding.externalPassword.getText().toString());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (controller == null) {
            return;
        }
        new ViewWrapper(binding.getRoot()).onShow();

        // Without saved state the field starts empty; otherwise the saved "Password" value is put
        // back.
        binding.externalPassword.setText(savedInstanceState == null ? "" : savedInstanceState.getString("Password"));

        // Observers are bound to the view lifecycle, so they detach when the view is destroyed and
        // are registered again on the next onViewCreated.
        viewModel.getMethods().observe(getViewLifecycleOwner(), this::onMethodsChanged);
        viewModel.getOperationResult().observe(getViewLifecycleOwner(), this::onOperationResult);
        viewModel.getShowSignInPage().observe(getViewLifecycleOwner(), this::onShowSignInPage);
        viewModel.getShowSignUpOption().observe(getViewLifecycleOwner(), this::onShowSignUpOption);

        // A null isFirstPage means nothing has been loaded yet, so the controller is asked to
        // refresh. Otherwise the current value of the stream for the current page is set again, so
        // its observer redraws that page into this new view.
        if (viewModel.isFirstPage() == null) {
            controller.onRefresh(requireActivity(), viewModel);
        } else if (viewModel.isFirstPage()) {
            viewModel.getShowSignInPage().setValue(viewModel.getShowSignInPage().getValue());
        } else {
            viewModel.getMethods().setValue(viewModel.getMethods().getValue());
        }

        // Default title; showMethods replaces it with the transaction title for a transaction
        // operation.
        binding.tvTitle.setText(UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_IN_VIEW, "sign_in_title", R.string.nnl_appsdk_adaptive_sign_in_title));
    }

    /**
     * Suspends the progress indicator and turns on sign-in mode, which showMethods reads to add a
     * cancel icon. On the first page it shows the content frame and hides the method list.
     */
    public final void onShowSignInPage(HashMap<String, String> signInInfo) {
        ProgressIndicator.getInstance().suspend();

        viewModel.setSignInMode(true);
        if (viewModel.isFirstPage()) {
            binding.llTopLayout.setVisibility(View.VISIBLE);
            binding.flContent.setVisibility(View.VISIBLE);
            binding.llMethods.setVisibility(View.GONE);

            // Reuses a fragment already in flContent, for example one restored by the fragment
            // manager, so a second username fragment is not added.
            childFragment = getChildFragmentManager().findFragmentById(binding.flContent.getId());
            if (childFragment == null) {
                childFragment = UiFactory.getInstance().createUsernameFragment();
                getChildFragmentManager().beginTransaction().replace(binding.flContent.getId(), childFragment, "UserNameFragment").commit();
            }
        }
    }

    public final void onMethodsChanged(AuthViewModel.MethodsResult result) {
        // Ignored while on the first page.
        if (!viewModel.isFirstPage()) {
            authInProgress = false;
            ProgressIndicator.getInstance().suspend();

            // With no message, the method list replaces the username fragment. With a message, it
            // is shown as a toast, and the sign-in page is requested again if the username
            // fragment is still there.
            if (result.message == null) {
                binding.llTopLayout.setVisibility(View.VISIBLE);
                binding.flContent.setVisibility(View.GONE);
                binding.llMethods.setVisibility(View.VISIBLE);

                if (childFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(childFragment).commit();
                    childFragment = null;
                }

                showMethods(result.methodLists, result.operation);
            } else {
                ToastMessage.show(getActivity(), result.message);

                if (childFragment != null) {
                    viewModel.showSignInPage(controller.sessionParams);
                }
            }
        }
    }

    /**
     * Resets the new-device text, the confirm button and both cancel icons, then renders the
     * groups. A null or empty list shows only the no-methods subtitle. Otherwise each group takes
     * one of three forms: a password field with a Next button for password-based external auth, a
     * row in llMethodsList, or a single Confirm button. The Confirm button is used only when there
     * is exactly one group and a new-device message is shown.
     */
    public final void showMethods(List<List<AdaptiveMethod>> methods, MethodUIFactory.Operation operation) {
        binding.tvNewDeviceDetected.setVisibility(View.GONE);
        binding.btnConfirm.setVisibility(View.GONE);
        binding.backAndNextLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        binding.backAndConfirmLayout.getChildAt(0).setVisibility(View.GONE);
        if (methods == null || methods.isEmpty()) {
            binding.tvSubTitle.setText(UiConfig.getText(getContext(), UIConfigTags.LEVELS_SUGGEST_REG_VIEW, "suggest_no_methods_available", R.string.nnl_appsdk_adaptive_no_methods_title));
            binding.tvSubTitle.setVisibility(View.VISIBLE);
        } else {
            // Message for the first method's reason code, looked up in the configured reason code map
            String newDeviceMessage = null;
            JsonElement reasonElement;
            // The message is the "reasonCodeMap" config entry keyed by the first method's
            // description. One group then appends the single-method hint on a new line, and two or
            // more groups append the several-methods hint; nothing is shown if the lookup fails.
            if (!methods.get(0).isEmpty() && methods.get(0).get(0).description != null
                    && (reasonElement = UiConfig.getJsonWrapper(getActivity()).searchUp("reasonCodeMap", methods.get(0).get(0).description)) != null) {
                newDeviceMessage = reasonElement.getAsString();
                String msg = methods.size() == 1 ? UiConfig.getText(getActivity(), UIConfigTags.LEVELS_METHODS_VIEW, "methods_single_method", R.string.nnl_appsdk_adaptive_msg_passkey_on_new_device_one_method) :
                        UiConfig.getText(getActivity(), UIConfigTags.LEVELS_METHODS_VIEW, "methods_multi_method", R.string.nnl_appsdk_adaptive_msg_passkey_on_new_device_several_methods);
                if (msg != null) {
                    newDeviceMessage += "\n" + msg;
                }
            }

            if (newDeviceMessage != null) {
                binding.tvNewDeviceDetected.setText(newDeviceMessage);
                binding.tvNewDeviceDetected.setVisibility(View.VISIBLE);
            }

            binding.tvTitle.setText(MethodUIFactory.Operation.Trans.equals(operation) ?
                    UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_IN_VIEW, "transaction_title", R.string.nnl_appsdk_adaptive_authorize_title) :
                    UiConfig.getText(getContext(), UIConfigTags.LEVELS_SIGN_IN_VIEW, "sign_in_title", R.string.nnl_appsdk_adaptive_sign_in_title));
            // Clears earlier rows so repeated calls do not stack duplicates.
            binding.llMethodsList.removeAllViews();
            binding.externalMethod.setVisibility(View.GONE);
            binding.tvSubTitle.setVisibility(View.GONE);
            List<MethodNameUtils.MethodInfo> methodsInfoList = MethodNameUtils.getMethodInfoList(methods, operation, getActivity());

            for (int index = 0; index < methodsInfoList.size(); index++) {
                MethodNameUtils.MethodInfo methodInfo = methodsInfoList.get(index);
                // Only the group's first method decides whether it is password-based. The field is
                // cleared, then prefilled from the session's "userVerificationData" when that
                // value exists.
                if (ExternalAuthHelper.isPasswordBasedExternalAuth(methodInfo.group.get(0))) {
                    binding.externalPassword.getText().clear();
                    if (controller.sessionParams.get("userVerificationData") != null) {
                        binding.externalPassword.setText((CharSequence) controller.sessionParams.get("userVerificationData"));
                    }
                    binding.externalMethod.setVisibility(View.VISIBLE);
                    // Removing the old watcher first keeps repeated calls from stacking listeners
                    // on the same field.
                    if (passwordWatcher != null) {
                        binding.externalPassword.removeTextChangedListener(passwordWatcher);
                    }
                    passwordWatcher = new PasswordTextWatcher(this);
                    binding.externalPassword.addTextChangedListener(passwordWatcher);
                    // Next starts enabled only if the field already holds text, for example a
                    // prefilled value.
                    binding.btnNext.setEnabled(binding.externalPassword.getText() != null && binding.externalPassword.getText().length() > 0);
                    // The group travels in the button tag so onSignInClick can add the password to
                    // it.
                    binding.btnNext.setTag(methodInfo.group);
                    binding.btnNext.setOnClickListener(v -> onSignInClick(v));
                } else if (methods.size() > 1 || newDeviceMessage == null) {
                    AdaptiveAuthItemBinding authItemBinding = AdaptiveAuthItemBinding.inflate(LayoutInflater.from(getContext()), binding.llMethodsList, false);
                    new ViewWrapper(authItemBinding.getRoot()).onShow();
                    authItemBinding.authOption.setTag(methodInfo.group);
                    authItemBinding.authOption.setText(methodInfo.title);
                    if (methodInfo.icon != null) {
                        // The icon is a resource name resolved at runtime; getIdentifier returns 0
                        // when no such resource exists, and the row is then shown without an icon.
                        int iconId = getResources().getIdentifier(methodInfo.icon, null, requireActivity().getPackageName());
                        if (iconId != 0) {
                            Drawable icon = ResourcesCompat.getDrawable(getResources(), iconId, null);
                            authItemBinding.authOption.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                        }
                    }
                    binding.btnConfirm.setVisibility(View.GONE);
                    authItemBinding.authOption.setOnClickListener(v -> onMethodItemClick(v));
                    binding.llMethodsList.addView(authItemBinding.getRoot());
                } else {
                    binding.btnConfirm.setVisibility(View.VISIBLE);
                    binding.btnConfirm.setTag(methodInfo.group);
                    binding.btnConfirm.setOnClickListener(v -> onSingleMethodClick(v));
                }
            }

            // In sign-in mode exactly one cancel icon is shown, and the choice follows a fixed
            // order. A visible password section uses the Next row's icon and adds the passwordless
            // subtitle when other rows exist. Otherwise the Confirm row's icon is used, or failing
            // that the first method row's leading icon.
            if (viewModel.isSignInMode()) {
                ImageView imageView = null;
                boolean hasMethods = binding.llMethodsList.getChildCount() > 0;
                View.OnClickListener onCancelClickListener = v -> onCancelClick(v);
                if (binding.externalMethod.getVisibility() == View.VISIBLE) {
                    imageView = (ImageView) binding.backAndNextLayout.getChildAt(0);
                    if (hasMethods) {
                        binding.tvSubTitle.setText(UiConfig.getText(getContext(), UIConfigTags.LEVELS_METHODS_VIEW, "passwordless_label", R.string.nnl_appsdk_adaptive_methods_list_sub_title));
                        binding.tvSubTitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (binding.btnConfirm.getVisibility() == View.VISIBLE) {
                        imageView = (ImageView) binding.backAndConfirmLayout.getChildAt(0);
                    } else if (hasMethods) {
                        // Casts the first row's root to LinearLayout and its first child to
                        // ImageView, so the item layout must keep that shape.
                        imageView = (ImageView) ((LinearLayout) binding.llMethodsList.getChildAt(0)).getChildAt(0);
                    }
                }
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(onCancelClickListener);
                }
            }
        }
    }

    // Offers to store the entered password through the credential manager after a successful sign-in
    public void savePasswordIfNeeded() {
        // Requires API 28 or later, where getMainExecutor exists. It also needs the
        // passwordSaveAutofillEnabled config flag, a known userName, no prefilled
        // userVerificationData, and a non-empty field.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            JsonElement jsonProperty = AppSDKConfig.getInstance(requireContext()).get(AppSDKConfig.Key.passwordSaveAutofillEnabled);
            if (jsonProperty.getAsBoolean()) {
                if (controller.sessionParams.get("userName") != null && controller.sessionParams.get("userVerificationData") == null) {
                    if (binding.externalPassword.getText() != null && !binding.externalPassword.getText().toString().isEmpty()) {
                        CredentialManager client = CredentialManager.create(requireContext());
                        CreatePasswordRequest request = new CreatePasswordRequest(
                                controller.sessionParams.get("userName"),
                                binding.externalPassword.getText().toString()
                        );
                        // The null argument is the cancellation signal; the outcome is delivered
                        // on the main thread to CredentialSaveCallback.
                        client.createCredentialAsync(
                                requireContext(),
                                request,
                                null,
                                requireContext().getMainExecutor(),
                                new CredentialSaveCallback());

                    }
                }
            }
        }
    }

    public final void onShowSignUpOption(HashMap<String, String> methodList) {
        // Made visible only when the view model posts the sign-up option; clicks go to
        // onSignUpClick.
        binding.btnSignUp.setVisibility(View.VISIBLE);
        binding.btnSignUp.setOnClickListener(v -> onSignUpClick(v));
    }

    private void onOperationResult(Pair<ResultType, String> operationResult) {
        // Acts only when the view model says results should be shown. It then ends the in-progress
        // state, whatever the result type.
        if (viewModel.showOperationResult()) {
            authInProgress = false;
            ProgressIndicator.getInstance().suspend();

            // On success errorInField resets, so any accompanying message goes to a toast, and the
            // password may be offered for saving.
            if (ResultType.SUCCESS.equals(operationResult.first)) {
                errorInField = false;
                savePasswordIfNeeded();
            }

            if (operationResult.second != null) {
                // Inline display is used only after a password sign-in; every other message
                // appears as a toast and hides any earlier inline error.
                if (errorInField) {
                    binding.tvErrorMessage.setText(operationResult.second);
                    binding.tvErrorMessage.setVisibility(View.VISIBLE);
                } else {
                    binding.tvErrorMessage.setVisibility(View.GONE);
                    ToastMessage.show(getActivity(), operationResult.second);
                }
            }
        }
    }

    public final void onMethodItemClick(View v) {
        // The tag holds the method group set on this row in showMethods.
        authenticate((List<AdaptiveMethod>) v.getTag(), false);
    }

    public final void onSingleMethodClick(View v) {
        authenticate((List<AdaptiveMethod>) v.getTag(), false);
    }

    public final void onCancelClick(View v) {
        controller.onCancel(requireActivity(), viewModel);
        // Cancellation goes to the controller, and any inline password error is cleared.
        binding.tvErrorMessage.setVisibility(View.GONE);
    }

    private void onSignInClick(View v) {
        // An empty password produces a toast and no authentication call.
        if (binding.externalPassword.getText().toString().isEmpty()) {
            ToastMessage.show(getActivity(), UiConfig.getText(getContext(), UIConfigTags.LEVELS_METHODS_VIEW, "sign_in_empty_password", R.string.nnl_appsdk_adaptive_empty_password));
        } else {
            JsonObject externalData = new JsonObject();
            externalData.addProperty("userVerificationData", binding.externalPassword.getText().toString());
            List<AdaptiveMethod> methods = (List<AdaptiveMethod>) v.getTag();
            // Writes the password as "userVerificationData" JSON into the data of the tagged
            // group's first method. It then authenticates with errorInField true so a failure
            // shows under the field.
            methods.get(0).data = externalData;
            authenticate(methods, true);
        }
    }

    private void onSignUpClick(View view) {
        // The indicator is resumed before the controller takes over sign-up.
        ProgressIndicator.getInstance().resume();
        controller.doSignUp(getActivity(), viewModel);
    }

    public final void authenticate(List<AdaptiveMethod> methods, boolean errorInField) {
        // Repeat calls while a request is pending are dropped.
        if (!authInProgress) {
            this.errorInField = errorInField;
            authInProgress = true;
            ProgressIndicator.getInstance().resume();

            try {
                controller.doAuthenticate(requireActivity(), viewModel, methods);
            } catch (AppSDKException e) {
                authInProgress = false;
                ProgressIndicator.getInstance().suspend();
                Logger.e("AdaptiveAuthenticationFragment", e.toString(), e);
                ToastMessage.show(getActivity(), e.getMessage());
            }
        }
    }
}
