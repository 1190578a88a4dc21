/*
 * Shows the registration screen as one row per MethodItem with add and delete buttons, rebuilt
 * whenever the ViewModel publishes a new list. Clicks go to the controller with the ViewModel as
 * callback, so results come back as LiveData updates on the main thread. An
 * OperationResultObserver registered with OperationResultListener passes operation results to the
 * controller, which refreshes the list after a successful deletion. The first load runs only when
 * there is no saved state.
 */
package registration;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk_plus.OperationResult;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultObserver;
import com.dorrotro.android.client.utils.DialogBuilder;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

import adaptive.viewbinding.AdaptiveMethodItemBinding;
import adaptive.viewbinding.AdaptiveRegisterBinding;
import adaptive.viewbinding.RemoveMethodConfirmDialogBinding;

public class RegistrationFragment extends BaseRegistrationFragment {

    public AdaptiveRegisterBinding binding;

    /**
     * Last list received, kept so showResult can rebuild the rows after a failed operation.
     */
    public List methods;
    public OperationResultObserver resultObserver;

    /**
     * The no-argument constructor leaves controller null; BaseRegistrationFragment then tries to
     * recover it from the ViewModel.
     */
    public RegistrationFragment() {
      this(null);
    }

    public RegistrationFragment(RegistrationController controller) {
        super(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a controller the fragment has already asked to remove itself, so an empty view
        // is returned and binding stays null.
        if (controller == null)
        {
            return new View(requireContext());
        }

        binding = AdaptiveRegisterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Unregisters the observer added in onViewCreated.
        OperationResultListener.removeInstance(resultObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Matches the guard in onCreateView, because binding is only inflated when a controller is
        // set.
        if (controller != null) {

            ViewWrapper wrapper = new ViewWrapper(binding.getRoot());
            wrapper.onShow();

            // Removing the previous observer first keeps only one registered when the view is
            // created again for the same fragment.
            OperationResultListener.removeInstance(resultObserver);
            resultObserver = new OperationResultObserver();
            OperationResultListener.addInstance(resultObserver);
            viewModel.getMethodRegDisplayLiveData().observe(getViewLifecycleOwner(), (RegistrationViewModel.MethodsState methodState) -> onMethodsChanged(methodState));
            viewModel.getOperationResult().observe(getViewLifecycleOwner(), (operation) -> showResult(operation));
            resultObserver.getLiveData().observe(getViewLifecycleOwner(), (operationResult) -> onOperationCompleted(operationResult));

            // After recreation the ViewModel still holds the last list, and LiveData delivers it
            // to the new observer, so no reload is started.
            if (savedInstanceState == null) {
                controller.onRefresh(requireActivity(), viewModel);
            }
        }
    }

    public final void onDeleteConfirmed(View sender, MethodItem item, AlertDialog dialog, View view) {
        // Disabling the sender, which is the row's delete icon, blocks repeat taps until the rows
        // are rebuilt with fresh views.
        sender.setClickable(false);
        controller.onDelete(requireActivity(), item, viewModel);
        dialog.dismiss();
    }

    public final void onAddClicked(MethodItem item, View sender) {
        sender.setClickable(false);
        controller.onAdd(requireActivity(), item, viewModel);
    }

    public final void onOperationCompleted(OperationResult operationResult) {
        controller.onOpCompleted(requireActivity(), viewModel, operationResult);
    }

    public final void addMethodView(MethodItem item) {

        // Methods whose type is not supported get no row.
        if (!MethodUIFactory.getInstance().isSupported(item.method.type)) {
            return;
        }

        AdaptiveMethodItemBinding b = AdaptiveMethodItemBinding.inflate(getLayoutInflater());

        ArrayList<String> ids = item.identifiers;
        // Registered methods list each identifier on its own ellipsized line and can be deleted.
        // Unregistered ones show their instructions and have delete disabled.
        if (ids != null && !ids.isEmpty()) {
            for (String identifier : ids) {
                TextView text = new TextView(getActivity());
                text.setTextColor(ContextCompat.getColor(requireContext(), R.color.nnl_dark_gray_color));
                text.setMaxLines(2);
                text.setTag("styles:text");
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setText(identifier);
                b.regTexts.addView(text);
            }

            b.deleteIcon.setOnClickListener(
                    (sender) -> showDetailsDialog(item, sender)
            );

        } else {
            b.deleteIcon.setEnabled(false);

            String desc = item.instructions;
            TextView text = new TextView(getActivity());
            text.setTextColor(ContextCompat.getColor(requireContext(), R.color.nnl_dark_gray_color));
            text.setMaxLines(2);
            text.setTag("styles:text");
            text.setText(desc);
            b.regTexts.addView(text);
        }

        new ViewWrapper(b.getRoot()).onShow();

        // Add is wired on every row, registered or not.
        b.addIcon.setOnClickListener(
                (sender) -> onAddClicked(item, sender)
        );

        binding.contentLayout.addView(b.getRoot());
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public final void showResult(Pair<ResultType, String> resultDescription)
    {
        // On a failure the rows are rebuilt from methods, which brings back clickable add and
        // delete buttons that the last tap disabled. CANCELED rebuilds silently; every other
        // failure also shows its message.
        if (!resultDescription.first.equals(ResultType.SUCCESS)) {

            binding.contentLayout.removeAllViews();
            if (methods != null) {
                for (Object method : methods) {
                    addMethodView((MethodItem) method);
                }
            }

            if (!resultDescription.first.equals(ResultType.CANCELED)) {
                ToastMessage.show(requireActivity(), resultDescription.second);
            }
        }

        // A success shows a toast only when it carries a message; the controller's plain success
        // path passes null.
        if (resultDescription.first.equals(ResultType.SUCCESS) && resultDescription.second != null)
        {
            ToastMessage.show(requireActivity(), resultDescription.second);
        }
    }

    public final void showDetailsDialog(MethodItem item, View sender) {

        DialogBuilder builder = DialogBuilder.getInstance(requireActivity());
        RemoveMethodConfirmDialogBinding dialogB = RemoveMethodConfirmDialogBinding.inflate(LayoutInflater.from(builder.getContext()));

        ViewWrapper wrapper = new ViewWrapper(dialogB.getRoot());
        wrapper.onShow();

        // Example: identifiers ["abc", "123"] show as "abc, 123".
        dialogB.methodData.setText(String.join(", ", item.identifiers));

        AlertDialog dialog = builder.create(dialogB.getRoot());
        dialogB.btnCancel.setOnClickListener(
                (v) -> dismissDialog(dialog, v)
        );

        // Passing sender lets onDeleteConfirmed disable the row's delete icon rather than the
        // dialog button.
        dialogB.btnConfirm.setOnClickListener(
                (v) -> onDeleteConfirmed(sender, item, dialog, v)
        );

        dialog.show();
    }

    public final void onMethodsChanged(RegistrationViewModel.MethodsState methodState) {
        methods = methodState.methods;
        // Replaces every row with one per item in the new list; a null list leaves the screen
        // empty.
        binding.contentLayout.removeAllViews();
        if (methods != null) {
            for (Object method : methods) {
                addMethodView((MethodItem) method);
            }
        }
    }
}
