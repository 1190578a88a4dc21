/*
 * Shows the registration suggestion screen and links it to the controller through the view model's
 * LiveData. Once the view is created it observes method lists, operation results and permission
 * requests, then sends SUGGEST_UNKNOWN; a permission request is answered with SUGGEST_YES at once.
 * Each method list builds one button per method group. A tap on a button starts registration of
 * that group, while the cancel and never-ask buttons send SUGGEST_NO and SUGGEST_NEVER_ASK. The
 * registering flag ignores further method taps until the running registration reports back.
 */
package com.dorrotro.android.client.appsdk.adaptive.suggest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.MethodNameUtils;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ProgressIndicator;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.List;

import registration.RegistrationFragmentBase;
import androidx.core.content.res.ResourcesCompat;
import adaptive.viewbinding.AdaptiveSuggestItemBinding;
import adaptive.viewbinding.SuggestRegistrationBinding;

/**
 * The registration suggestion fragment responsible for displaying user interface for the
 * suggestion flow.
 */
@SuppressWarnings({"unused"})
public class SuggestRegistrationFragment extends RegistrationFragmentBase
{
    public static final String TAG = "SuggestRegistrationFragment";

    // Stays null when there is no controller, because onCreateView then returns a plain View.
    public SuggestRegistrationBinding binding;
    // Infos for the buttons currently shown; each button's click handler indexes this list by the
    // button's position.
    public List<MethodNameUtils.MethodInfo> methodInfos;
    // Set from the enforce flag of the permission request and applied the next time showMethods
    // runs.
    public boolean hideNeverButton = false;

    // set while a registration started from a method button is in progress
    public boolean registering;

    // Without a controller, the fragment shows an empty view and onViewCreated does nothing.
    public SuggestRegistrationFragment()
    {
        super(null);
    }

    public SuggestRegistrationFragment(@NonNull SuggestRegistrationController controller)
    {
        super(controller);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (controller == null)
        {
            return new View(requireContext());
        }

        binding = SuggestRegistrationBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resumes the shared progress indicator, which showing methods or a result had suspended.
        ProgressIndicator.getInstance().resume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        if (controller == null)
        {
            return;
        }
        ViewWrapper wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        // Observers are bound to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.getMethods().observe(getViewLifecycleOwner(), this::onMethodsChanged);
        viewModel.getOperationResult().observe(getViewLifecycleOwner(), this::onOperationResult);
        viewModel.getAskPermission().observe(getViewLifecycleOwner(), this::onPermissionAnswered);

        if ((savedInstanceState != null) && savedInstanceState.containsKey("Controller"))
        {
            controller = (SuggestRegistrationController) savedInstanceState.getParcelable("Controller");
        }

        // The first answer is SUGGEST_UNKNOWN: it ends the flow if never-ask was stored, and
        // otherwise fetches the methods.
        controller.processAnswer(requireActivity(),
                SuggestRegistrationController.SuggestRegisterStatus.SUGGEST_UNKNOWN,
                viewModel);
    }

    // A new list means any registration started from a button has finished, so the busy flag is
    // cleared and the progress indicator suspended.
    public final void onMethodsChanged(SuggestRegistrationViewModel.MethodsResult methods)
    {
        showMethods(methods.methods);

        ProgressIndicator.getInstance().suspend();
        registering = false;
    }

    public final void onPermissionAnswered(boolean enforceRegistration)
    {
        // Permission is granted at once; the enforce flag is kept so that never-ask is hidden when
        // the methods appear.
        hideNeverButton = enforceRegistration;
        // call processAnswer with the "suggest yes" answer
        controller.processAnswer(
                requireActivity(),
                SuggestRegistrationController.SuggestRegisterStatus.SUGGEST_YES,
                viewModel);
    }

    private void onOperationResult(@NonNull Pair<ResultType, String> result)
    {
        ProgressIndicator.getInstance().suspend();
        registering = false;
    }

    // With autoRegister set and exactly one group, that group is registered straight away with no
    // callback and no buttons. Otherwise one button is built per group, with the first using the
    // firstAuthOption style, and the cancel and never-ask buttons are underlined and wired.
    private void showMethods(List methods)
    {
        if (methods == null)
        {
            return;
        }

        if (autoRegister && (methods.size() == 1))
        {
            // if the autoRegister flag is true and there is only one method available
            // just "do register" with this method without showing the dialog
            try
            {
                controller.doRegister(requireActivity(), null, (List<AdaptiveMethod>) methods.get(0));
            }
            catch (AppSDKException ex)
            {
                Logger.e(TAG, ex.toString(), ex);
                ToastMessage.show(getContext(), ex.getMessage());
            }
            return;
        }

        binding.contentLayout.setVisibility(View.VISIBLE);

        methodInfos = MethodNameUtils.getMethodInfoList(
                methods,
                MethodUIFactory.Operation.Reg,
                getContext());

        binding.llSuggestMethods.removeAllViews();
        boolean firstMethod = true;
        for (int i = 0; i < methodInfos.size(); i++)
        {
            AdaptiveSuggestItemBinding itemBinding =
                    AdaptiveSuggestItemBinding.inflate(
                            LayoutInflater.from(getContext()),
                            binding.llSuggestMethods,
                            false);

            ViewWrapper wrapper = new ViewWrapper(itemBinding.getRoot());
            wrapper.onShow();

            // Only the first item shows firstAuthOption and the rest show authOption, so the first
            // method is styled apart from the others.
            itemBinding.firstAuthOption.setVisibility(firstMethod ? View.VISIBLE : View.GONE);
            itemBinding.authOption.setVisibility(firstMethod ? View.GONE : View.VISIBLE);

            final Button button;
            if (firstMethod)
            {
                button = itemBinding.firstAuthOption;
            }
            else
            {
                button = itemBinding.authOption;
            }
            button.setText(methodInfos.get(i).title);

            if (methodInfos.get(i).icon != null)
            {
                // if there is a resource with the specified name - set it
                //noinspection ConstantConditions
                int resId = getResources().getIdentifier(methodInfos.get(i).icon,
                        null,
                        getActivity().getPackageName());
                // getIdentifier returns 0 when no resource has that name, in which case the button
                // keeps no icon.
                if (resId != 0)
                {
                    Drawable methodIcon = ResourcesCompat.getDrawable(getResources(), resId, null);
                    button.setCompoundDrawablesWithIntrinsicBounds(methodIcon, null, null, null);
                }
            }

            // The index is copied to a final local so that each lambda captures its own button's
            // position.
            final int fi = i;
            button.setOnClickListener(v -> onMethodClicked(fi, v));

            firstMethod = false;

            binding.llSuggestMethods.addView(itemBinding.getRoot());
        }

        binding.llSuggestMethods.setVisibility(View.VISIBLE);

        {
            Button button = binding.cbNeverAsk;
            String text = button.getText().toString();
            SpannableString spannableString = new SpannableString(text);
            // The underline spans the whole label, from 0 to its length.
            spannableString.setSpan(new UnderlineSpan(), 0,
                    spannableString.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            button.setText(spannableString);

            button.setOnClickListener(this::onNeverAskClicked);
        }

        {
            Button button = binding.btnCancel;
            String text = button.getText().toString();
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new UnderlineSpan(), 0,
                    spannableString.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            button.setText(spannableString);

            button.setOnClickListener(this::onNoClicked);
        }

        // Under enforced registration the never-ask answer is not offered.
        if (hideNeverButton)
        {
            binding.cbNeverAsk.setVisibility(View.GONE);
        }
    }

    // Taps are ignored while registering is set. The flag is cleared by the next method list or
    // operation result, or here if doRegister throws an SDK exception synchronously.
    public final void onMethodClicked(int i, View view)
    {
        List<AdaptiveMethod> method = methodInfos.get(i).group;

        if (!registering)
        {
            registering = true;
            ProgressIndicator.getInstance().resume();
            try
            {
                controller.doRegister(requireActivity(), viewModel, method);
            }
            catch (AppSDKException ex)
            {
                registering = false;
                ProgressIndicator.getInstance().suspend();
                Logger.e(TAG, ex.toString(), ex);
                ToastMessage.show(getContext(), ex.getMessage());
            }
        }
    }

    private void onNoClicked(View v)
    {
        controller.processAnswer(
                requireActivity(),
                SuggestRegistrationController.SuggestRegisterStatus.SUGGEST_NO,
                viewModel);
    }

    private void onNeverAskClicked(View v)
    {
        controller.processAnswer(
                requireActivity(),
                SuggestRegistrationController.SuggestRegisterStatus.SUGGEST_NEVER_ASK,
                viewModel);
    }
}
