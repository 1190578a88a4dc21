/*
 * Shows a change-password screen. It inflates the layout, puts the user name into the title, sizes
 * the three password fields and the description labels, sends confirm clicks to
 * ConfirmClickListener, and makes cancel finish the host activity. The package-private static
 * accessors give that listener the fields, both dialogs and the requirement map, and it reads them
 * at click time. Every field and map entry is set in onViewCreated, so the accessors return null
 * fields and an empty map until the view exists. The refresh hooks are empty, so this screen never
 * loads data.
 */
package com.dorravio.android.talrotia.setting.level_two;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.UserInfoUtil;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.HashMap;

public class ChangePasswordFragment extends RefreshContentFragment {
    private EditText newPasswordField;
    private EditText oldPasswordField;
    private EditText confirmPasswordField;
    /**
     * Used by the listener for validation and server messages through showMsg, and to finish the
     * activity from its confirm button.
     */
    private final TradeMsgDialog errorDialog = new TradeMsgDialog(0);
    /**
     * Used by the listener only for the progress message shown while the change request is in
     * flight.
     */
    private final TradeMsgDialog loadingDialog = new TradeMsgDialog(2);
    /**
     * Maps each code the server may send in a comma-separated complexityCode to the string
     * resource that explains it; codes not in this map are skipped when the message is built.
     */
    private final HashMap<String, Integer> requirementIds = new HashMap<>();

    /**
     * Returns a raw HashMap, so the caller has to cast each value back to Integer before using it
     * as a resource id.
     */
    static HashMap getRequirementIds(ChangePasswordFragment fragment) {
        return fragment.requirementIds;
    }

    static EditText getConfirmPasswordField(ChangePasswordFragment fragment) {
        return fragment.confirmPasswordField;
    }

    static TradeMsgDialog getLoadingDialog(ChangePasswordFragment fragment) {
        return fragment.loadingDialog;
    }

    static TradeMsgDialog getErrorDialog(ChangePasswordFragment fragment) {
        return fragment.errorDialog;
    }

    static EditText getNewPasswordField(ChangePasswordFragment fragment) {
        return fragment.newPasswordField;
    }

    static EditText getOldPasswordField(ChangePasswordFragment fragment) {
        return fragment.oldPasswordField;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.com_talrotia_setting_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here rather than at construction; if the view is recreated, the same keys are put
        // again and replace the old values, so the map keeps four entries.
        this.requirementIds.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
        this.requirementIds.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
        this.requirementIds.put("REQ_NUM", R.string.pwd_requirement_number);
        this.requirementIds.put("INV_SPACE", R.string.pwd_requirement_nospace);
        ((TransTextView)view.findViewById(R.id.title)).setText(AuxiliaryUtil.getString(R.string.change_login_pwd) + "[" + UserInfoUtil.getUsername(view.getContext()) + "]");
        this.newPasswordField = ((EditText)view.findViewById(R.id.new_pwd));
        this.oldPasswordField = ((EditText)view.findViewById(R.id.old_pwd));
        this.confirmPasswordField = ((EditText)view.findViewById(R.id.confirm_new_pwd));
        AuxiliaryUtil.reSizeView(this.newPasswordField, 0, 32);
        AuxiliaryUtil.reSizeView(this.oldPasswordField, 0, 32);
        AuxiliaryUtil.reSizeView(this.confirmPasswordField, 0, 32);
        AuxiliaryUtil.setTextSize(this.newPasswordField, 16.0F);
        AuxiliaryUtil.setTextSize(this.oldPasswordField, 16.0F);
        AuxiliaryUtil.setTextSize(this.confirmPasswordField, 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_title), 18.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_dot_0), 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_dot_1), 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_dot_2), 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_0), 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_1), 16.0F);
        AuxiliaryUtil.setTextSize(view.findViewById(R.id.description_2), 16.0F);
        TransTextView confirmBtn = view.findViewById(R.id.confirm);
        TransTextView cancelBtn = view.findViewById(R.id.cancel);
        // The listener holds the fragment, not the text, so it reads whatever the fields contain
        // when the button is pressed.
        confirmBtn.setOnClickListener(new ConfirmClickListener(this));
        cancelBtn.setOnClickListener((v) -> {
            // getActivity can be null once the fragment is detached, and in that case the click
            // does nothing.
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }

        });
    }

    @Override
    public void sendRequest(boolean hasNew) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

}
