/*
 * Presents a change-password form for the current account, checks the three fields locally, and
 * submits the old and new password with the session id through
 * TradeAPIKT.LoginApi.postChangePassword. handleModifyPwdResponse sorts the server reply into one
 * of six integer codes. It posts that code as a Message to a ChangePasswordHandler on the main
 * looper, which shows the matching result dialog and reaches back through the static accessors at
 * the bottom. A spinner dialog covers the request and is torn down in both network callbacks. The
 * public succeeded flag becomes true only when the server returns RTN00000.
 */
package app.login2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.HashMap;

import me.Unit;

import ui.dialog.BaseMessageDialog;

import app.core.AppFacade;

import logging.Logger;

public class ChangePasswordDialog extends AlertDialog {
    private TextView titleView;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button confirmButton, cancelButton;
    private ProgressDialog progressDialog;

    private String accountId, sessionId, newPassword, errorMessage;
    /**
     * Maps complexity codes returned by the server to string resources; filled in loadAccountInfo
     * and read by the handler when it splits a complexity reply.
     */
    private final HashMap<String, Integer> complexityMessages = new HashMap<>();
    /**
     * Codes 1 to 6 must match the case labels in ChangePasswordHandler.handleMessage, which
     * switches on the literal numbers rather than on these fields.
     */
    private final int successCode = 1;
    private final int incorrectCode = 2;
    private final int lengthCode = 3;
    private final int sameCode = 4;
    private final int complexityCode = 5;
    private final int errorCode = 6;

    // True when password change was successfully submitted to server
    public boolean succeeded = false;

    // Optional pre-populated old password (see constructor)
    private String initialOldPwd = "";


    /**
     * Bound to the main looper, so handleMessage and every dialog it opens run on the main thread,
     * whichever thread the network callbacks post from.
     */
    private final Handler handler = new ChangePasswordHandler(this, Looper.getMainLooper());

    public ChangePasswordDialog(Context context) {
        super(context);
        setupDialog(context);
    }

    // Overloaded constructor: allows pre-filling old password
    public ChangePasswordDialog(Context context, String oldPwd) {
        super(context);

        // initialOldPwd must be stored before setupDialog, because initViews reads it to prefill
        // and hide the old-password row; a null or empty argument keeps the default empty string.
        if (!TextUtils.isEmpty(oldPwd)) {
            this.initialOldPwd = oldPwd;
        }

        setupDialog(context);
    }


    // Inflates layout and wires up views + events
    private void setupDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.change_password_dialog, null);
        setTitle(R.string.modify_pwd_menu);

        // Runs before initViews because the title formats accountId into the modify_pwd string.
        loadAccountInfo();
        initViews(view);
        setView(view);
    }

    private void loadAccountInfo() {
        accountId = AppFacade.getAccountId();
        // Read once at construction, so a session id that changes later is not picked up by this
        // dialog.
        sessionId = LoginResultHandler.getValue("sessionId");

        complexityMessages.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
        complexityMessages.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
        complexityMessages.put("REQ_NUM", R.string.pwd_requirement_number);
        complexityMessages.put("INV_SPACE", R.string.pwd_requirement_nospace);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.ViewIds.tvModifyPwd);
        titleView.setText(String.format(AuxiliaryUtil.getString(R.string.modify_pwd), accountId));

        oldPwdInput = view.findViewById(R.ViewIds.etOldPwd);
        newPwdInput = view.findViewById(R.ViewIds.etNewPwd);
        confirmPwdInput = view.findViewById(R.ViewIds.etConfirmPwd);

        confirmButton = view.findViewById(R.ViewIds.btnConfirm);
        cancelButton = view.findViewById(R.ViewIds.btnCancel);
        // Both conditions are needed: with no supplied old password the row stays visible, and a
        // layout without old_pwd_row leaves the field empty for the user to type.
        if (!TextUtils.isEmpty(initialOldPwd) && view.findViewById(R.ViewIds.old_pwd_row) != null) {
            oldPwdInput.setText(initialOldPwd);
            view.findViewById(R.ViewIds.old_pwd_row).setVisibility(View.GONE);
        }

        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field rather than a local; all three values are trimmed, so input made
                // only of spaces counts as empty and leading or trailing spaces are never sent.
                newPassword = newPwdInput.getText().toString().trim();

                String oldPassword = oldPwdInput.getText().toString().trim();
                String confirmPassword = confirmPwdInput.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure, so with old and new
                // both empty only the old-password message appears.
                if (oldPassword.equals("")) {
                    showMessageDialog(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.old_pwd_isNull));
                    return;
                }
                if (newPassword.equals("")) {
                    showMessageDialog(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.new_pwd_isNull));
                    return;
                }
                if (confirmPassword.equals("")) {
                    showMessageDialog(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.confirm_pwd_isNull));
                    return;
                }
                // Compared after trimming, so "abc " and "abc" match.
                if (!confirmPassword.equals(newPassword)) {
                    showMessageDialog(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.confirm_pwd_isError));
                    return;
                }

                // The spinner is created before the request starts so that either callback in
                // submitPasswordChange finds it to dismiss.
                showProgress();
                submitPasswordChange(v.getContext(), oldPassword, newPassword);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submitPasswordChange(Context context, String oldPassword, String newPassword1) {
        // Captured so the success callback can log the round-trip time in milliseconds.
        final long startMs = System.currentTimeMillis();

        TradeAPIKT.LoginApi.postChangePassword(context, response -> {
            Logger.i("ChangePassword %s ms", System.currentTimeMillis() - startMs);
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called directly rather than through the handler; it only classifies the reply and
            // posts a message, leaving all UI to ChangePasswordHandler.
            handleModifyPwdResponse(context, response);
        }, error -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared unconditionally here, while the success path clears it only inside the
            // showing check.
            progressDialog = null;
            Message msg = Message.obtain();
            // Sent without obj, so the handler's generic-error case falls back to whatever
            // errorMessage already holds.
            msg.what = errorCode;
            handler.sendMessage(msg);
        }, sessionId, oldPassword, newPassword1);
    }

    // Parses response and posts appropriate handler message (Handler is a top-level class)
    public void handleModifyPwdResponse(Context context, String response) {
        if (TradeUtil.isJSON(response)) {
            HashMap respData = TradeUtil.getJSONData(response);
            // returnCode alone decides success; errorCode, compared case-insensitively, picks the
            // kind of failure.
            String returnCode = (String) respData.get("returnCode");
            // This local String shadows the int field errorCode inside the JSON block, which is
            // why the fallback branch below writes this.errorCode.
            String errorCode = (String) respData.get("errorCode");

            if (!TextUtils.isEmpty(returnCode) && returnCode.equalsIgnoreCase("RTN00000")) {
                succeeded = true;
                Message msg = Message.obtain();
                msg.what = successCode;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();

                if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00100")) {
                    msg.what = incorrectCode;
                    handler.sendMessage(msg);

                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00101")) {
                    // Packs the limits as "min,max" and keeps the comma even when a key is
                    // missing: minLength 6 and maxLength 12 give "6,12", and a missing minLength
                    // gives ",12".
                    StringBuilder sb = new StringBuilder();
                    if (respData.containsKey("minLength")) {
                        sb.append((String) respData.get("minLength"));
                    }
                    sb.append(",");
                    if (respData.containsKey("maxLength")) {
                        sb.append((String) respData.get("maxLength"));
                    }
                    msg.obj = sb;
                    msg.what = lengthCode;
                    handler.sendMessage(msg);

                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00104")) {
                    msg.what = sameCode;
                    handler.sendMessage(msg);

                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00105")) {
                    String pwdError = "";
                    if (respData.containsKey("complexityCode")) {
                        // Expected as a comma-separated list of keys from complexityMessages, such
                        // as "REQ_NUM,INV_SPACE"; when the key is absent the empty string is sent
                        // and the handler shows only the heading.
                        pwdError = (String) respData.get("complexityCode");
                    }
                    msg.what = complexityCode;
                    msg.obj = pwdError;
                    handler.sendMessage(msg);

                } else {
                    msg.what = this.errorCode;
                    Logger.w("handleModifyPwdResponse errorMsg = %s", respData.get("errorMsg"));
                    // Builds the display text from the reply map, with the RTN00001 string passed
                    // as the fallback.
                    String displayMessage = TradeLoginUtilKT.getDisplayErrorMessageFromHashMap(context, respData, "", AuxiliaryUtil.getString(R.string.RTN00001));
                    msg.obj = displayMessage;
                    handler.sendMessage(msg);
                }
            }

        } else {
            Message msg = Message.obtain();
            // The local errorCode is out of scope in this branch, so this is the int field, code
            // 6, sent with no text.
            msg.what = errorCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * Opens on the current activity rather than on this dialog's context, with one confirm button
     * that has no action.
     */
    private void showMessageDialog(String title, String message) {
        BaseMessageDialog.showSingleButtonMessageDialog(
                AuxiliaryUtil.getCurActivity(),
                alertDialog -> {
                    alertDialog.setTitle(title)
                            .setMessage(message)
                            .setButton(R.string.confirm, null);
                    return Unit.INSTANCE;
                }
        );
    }

    private void showProgress() {
        // Builds a new spinner on each call, tied to the current activity, and overwrites any
        // earlier reference.
        progressDialog = new ProgressDialog(AuxiliaryUtil.getCurActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AuxiliaryUtil.getString(R.string.modify_pwd_going));

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // Accessors used by ChangePasswordHandler
    static HashMap<String, Integer> getComplexityMessages(ChangePasswordDialog dialog) {
        return dialog.complexityMessages;
    }

    /**
     * Holds the last server display message; a generic-error message replaces it only when it
     * carries non-empty text.
     */
    static String getErrorMessage(ChangePasswordDialog dialog) {
        return dialog.errorMessage;
    }

    static void setErrorMessage(ChangePasswordDialog dialog, String errorMessage) {
        dialog.errorMessage = errorMessage;
    }

    static void showMessageDialog(ChangePasswordDialog dialog, String title, String message) {
        dialog.showMessageDialog(title, message);
    }


}
