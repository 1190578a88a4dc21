/*
 * A dialog for changing the logged-in account's password. It checks the old, new and confirmation
 * fields on the device, shows a spinner, and posts the change with the stored session id. The
 * response is read as JSON, and its return and error codes become `what` codes on a Handler bound
 * to the main looper, whose handleMessage shows the result dialogs. If the caller passes an old
 * password, it is put into the old-password field and that row is hidden. The fields errorMessage,
 * succeeded and progressDialog carry state between the click, the response callbacks and the
 * handler.
 */
package app.login;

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
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger2;

import java.util.HashMap;

import app.core.AppFacade;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import kotlin.Unit;

import ui.dialog.BaseMessageDialog;

public class ChangePasswordDialog extends AlertDialog {

    public EditText oldPwdField, newPwdField, confirmPwdField;
    public Button confirmButton, cancelButton;
    public String accountId, sessionId;
    /**
     * Maps each complexity code the server may list in complexityCode to a string resource;
     * initData fills it, and the handler skips any code not found here.
     */
    public final HashMap<String, Integer> requirementMessages = new HashMap<>();
    public ProgressDialog progressDialog;
    public TextView titleView;
    /**
     * The `what` values handleModifyPwdResponse sends and ChangePasswordHandler switches on; they
     * must stay distinct. Being final ints with constant initializers, they are constant
     * variables, which is what lets them serve as case labels in the inner class.
     */
    public final int msgSuccess = 1;
    public final int msgIncorrectPwd = 2;
    public final int msgWrongLength = 3;
    public final int msgSameAsOld = 4;
    public final int msgRequirement = 5;
    public final int msgError = 6;
    /**
     * Holds the last non-empty error text a msgError brought; a later msgError that carries no
     * text, such as the non-JSON case, shows this stored value again.
     */
    public String errorMessage;
    public String newPassword;
    /**
     * Set to true only in the RTN00000 branch of handleModifyPwdResponse.
     */
    public boolean succeeded = false;
    /**
     * Defaults to "" so that bindViews hides the old-password row only when a caller supplied a
     * password.
     */
    public String oldPassword = "";
    public final Handler handler;

    //oldPassword 為null時，則顯示 old_pwd_row, 反之，則隱藏
    public ChangePasswordDialog(Context context, String oldPwd) {
        super(context);
        // Bound to the main looper so that handleMessage runs its dialog work on the UI thread,
        // whichever thread the request callbacks run on.
        handler = new ChangePasswordHandler(ChangePasswordDialog.this, Looper.getMainLooper());
        // A null or empty argument leaves oldPassword at "", so the old-password row stays
        // visible.
        if (!TextUtils.isEmpty(oldPwd)) {
            this.oldPassword = oldPwd;
        }
        // Must run after oldPassword is set, because bindViews reads it to decide whether to hide
        // the row.
        buildDialog(context);
    }

    /**
     * Without an old password, the user has to type it in the visible old-password row.
     */
    public ChangePasswordDialog(Context context) {
        super(context);
        handler = new ChangePasswordHandler(ChangePasswordDialog.this, Looper.getMainLooper());
        buildDialog(context);
    }

    /**
     * initData has to come before bindViews, because the title format in bindViews uses accountId.
     */
    public final void buildDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.change_password_dialog, null);
        this.setTitle(R.string.modify_pwd_menu);
        initData();
        bindViews(view);
        setView(view);
    }

    public final void initData() {
        this.accountId = AppFacade.getAccountId();
        // The session id is read once, when the dialog is built; every later request sends this
        // value.
        this.sessionId = LoginUtil.getValue("sessionId");
        requirementMessages.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
        requirementMessages.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
        requirementMessages.put("REQ_NUM", R.string.pwd_requirement_number);
        requirementMessages.put("INV_SPACE", R.string.pwd_requirement_nospace);
    }

    public final void bindViews(View view) {
        titleView = view.findViewById(R.id.tvModifyPwd);
        // The modify_pwd string is a format that takes the account id.
        titleView.setText(String.format(AuxiliaryUtil.getString(R.string.modify_pwd), accountId));
        oldPwdField = view.findViewById(R.id.etOldPwd);
        newPwdField = view.findViewById(R.id.etNewPwd);
        confirmPwdField = view.findViewById(R.id.etConfirmPwd);
        confirmButton = view.findViewById(R.id.btnConfirm);
        cancelButton = view.findViewById(R.id.btnCancel);
        // The hidden field is still filled in, so the empty-old-password check on confirm passes
        // and the given password is sent.
        if (!TextUtils.isEmpty(oldPassword) && view.findViewById(R.id.old_pwd_row) != null) {
            oldPwdField.setText(oldPassword);
            view.findViewById(R.id.old_pwd_row).setVisibility(View.GONE);
        }
        bindListeners();
    }

    public final void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // All three inputs are trimmed before they are checked and sent, so " abc " is
                // sent as "abc".
                newPassword = newPwdField.getText().toString().trim();
                String enterOld = oldPwdField.getText().toString().trim();
                String confirm = confirmPwdField.getText().toString().trim();
                // The checks run in order and only the first failure is shown; for example old
                // "a", new "b", confirm "c" shows confirm_pwd_isError. The request starts only
                // when all three are non-empty and confirm equals new.
                if (enterOld.equals("")) {
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.old_pwd_isNull));
                } else if (newPassword.equals("")) {
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.new_pwd_isNull));
                } else if (confirm.equals("")) {
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.confirm_pwd_isNull));
                } else if (!confirm.equals(newPassword)) {
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.confirm_pwd_isError));
                } else {
                    // The spinner is created before the request so the success callback can find
                    // it in progressDialog and close it.
                    showProgress();
                    requestChangePassword(view.getContext(), enterOld, newPassword);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Posts the session id with the old and new passwords, then logs how long the server took to
     * answer. Success goes to handleModifyPwdResponse; a transport error sends msgError with the
     * generic RTN00001 text.
     */
    public final void requestChangePassword(final Context context, String enterOld, final String newPassword) {
        final long stime = System.currentTimeMillis();
        TradeAPIKT.UserAuth.postChangePassword(context, response -> {
            Logger2.i("ChangePassword %s ms", System.currentTimeMillis() - stime);
            // The spinner is closed and cleared before the response is parsed; an exception while
            // closing is only printed, so the response is still handled.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handleModifyPwdResponse(context, response);
        }, error -> {
            if (progressDialog != null) progressDialog.dismiss();
            handler.obtainMessage(msgError, AuxiliaryUtil.getString(R.string.RTN00001)).sendToTarget();
        }, sessionId, enterOld, newPassword);
    }

    /**
     * Turns a response into one handler message. Non-JSON gives msgError with no text. returnCode
     * RTN00000 (any case) gives msgSuccess. Otherwise errorCode decides: RTN00100 wrong old
     * password, RTN00101 length limits, RTN00104 same as old, RTN00105 complexity codes, anything
     * else a general error.
     */
    public void handleModifyPwdResponse(Context context, String response) {
        boolean isJSON = TradeUtil.isJSON(response);
        if (isJSON) {
            HashMap<String, String> map = TradeUtil.getJSONData(response);
            String returnCode = map.get("returnCode");
            String errorCode = map.get("errorCode");
            // Success is decided by returnCode alone; errorCode is read only when returnCode is
            // not RTN00000.
            if (!TextUtils.isEmpty(returnCode) && returnCode.equalsIgnoreCase("RTN00000")) {
                succeeded = true;
                Message message = Message.obtain();
                message.what = msgSuccess;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00100")) {
                    message.what = msgIncorrectPwd;
                    handler.sendMessage(message);
                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00101")) {
                    // Builds "min,max" for the handler. For example minLength 6 and maxLength 12
                    // give "6,12", and only minLength 6 gives "6,". The comma is always added, so
                    // the handler's split always yields two parts.
                    StringBuilder lengthLimits = new StringBuilder();
                    if (map.containsKey("minLength")) {
                        lengthLimits.append(map.get("minLength"));
                    }
                    lengthLimits.append(",");
                    if (map.containsKey("maxLength")) {
                        lengthLimits.append(map.get("maxLength"));
                    }
                    // The StringBuilder itself goes into obj; the handler turns it into a String
                    // with toString.
                    message.obj = lengthLimits;
                    message.what = msgWrongLength;
                    handler.sendMessage(message);
                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00104")) {
                    message.what = msgSameAsOld;
                    handler.sendMessage(message);
                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("RTN00105")) {
                    // Stays empty when the key is missing, and the handler then shows only the
                    // requirement heading.
                    String complexityCodes = "";
                    if (map.containsKey("complexityCode")) {
                        complexityCodes = map.get("complexityCode");
                    }

                    message.what = msgRequirement;
                    message.obj = complexityCodes;
                    handler.sendMessage(message);
                } else {
                    message.what = msgError;
                    Logger2.w("handleModifyPwdResponse errorMsg = %s", map.get("errorMsg"));
                    // The raw errorMsg is only logged; the text shown comes from TradeLoginUtilKT,
                    // given the whole map, an empty string and the RTN00001 text.
                    message.obj = TradeLoginUtilKT.getDisplayErrorMessageFromHashMap(context, map, "", AuxiliaryUtil.getString(R.string.RTN00001));
                    handler.sendMessage(message);
                }
            }
        } else {
            // No obj is set here, so the handler shows whatever errorMessage an earlier error
            // stored.
            Message message = Message.obtain();
            message.what = msgError;
            handler.sendMessage(message);
        }
    }

    /**
     * An inner class holding the dialog, so it can use the dialog's message constants,
     * errorMessage, requirementMessages and showMessage.
     */
    public class ChangePasswordHandler extends Handler {
        final ChangePasswordDialog dialog;

        public ChangePasswordHandler(ChangePasswordDialog dialog, Looper looper) {
            super(looper);
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null obj becomes "", which the msgError case treats as "no new text".
            String text = (msg.obj != null) ? msg.obj.toString() : "";
            switch (msg.what) {
                case msgSuccess:
                    // Only the success dialog's button dismisses the change-password dialog; every
                    // error case leaves it open so the user can try again.
                    BaseMessageDialog.showSingleButtonMessageDialog(AuxiliaryUtil.getCurActivity(), builder -> {
                        builder.setTitle(AuxiliaryUtil.getString(R.string.modify_pwd_title_success))
                            .setMessage(AuxiliaryUtil.getString(R.string.modify_pwd_success))
                            .setButton(R.string.confirm, view -> dialog.dismiss());
                        return Unit.INSTANCE;
                    });
                    break;
                case msgIncorrectPwd:
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.pwd_incorrect));
                    break;
                case msgWrongLength:
                    // A limit of -1 keeps trailing empty strings, so "6," splits into ["6", ""]
                    // and index 1 always exists.
                    String[] lengthLimits = text.split(",", -1);
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), String.format(AuxiliaryUtil.getString(R.string.newpwd_wrong_length), lengthLimits[0], lengthLimits[1]));
                    break;
                case msgSameAsOld:
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), AuxiliaryUtil.getString(R.string.newpwd_same));
                    break;
                case msgRequirement:
                    String complexityCodes = text;
                    // For example "REQ_NUM,INV_SPACE" gives the heading plus two lines, each
                    // ending in a newline. Unknown codes are skipped, and empty text splits into
                    // [""], which matches nothing.
                    String[] codes = complexityCodes.split(",");
                    StringBuilder builder = new StringBuilder(AuxiliaryUtil.getString(R.string.pwd_requirement));
                    for (String key : codes) {
                        if (dialog.requirementMessages.containsKey(key)) {
                            builder.append(AuxiliaryUtil.getString(dialog.requirementMessages.get(key)))
                                .append("\n");
                            Logger2.w("modifyPwd pwd_requirement %s", String.valueOf(dialog.requirementMessages.get(key)));
                        }
                    }
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), builder.toString());
                    break;
                case msgError:
                    // Empty text keeps the previously stored errorMessage instead of clearing it.
                    if (!TextUtils.isEmpty(text)) dialog.errorMessage = text;
                    showMessage(AuxiliaryUtil.getString(R.string.modify_pwd_title_error), dialog.errorMessage);
                    break;
            }
        }
    }

    /**
     * Shows a one-button dialog over the current activity, not over this dialog's context; the
     * button is given no click action of its own.
     */
    public final void showMessage(String title, String message) {
        BaseMessageDialog.showSingleButtonMessageDialog(AuxiliaryUtil.getCurActivity(), builder -> {
            builder.setTitle(title)
                .setMessage(message)
                .setButton(R.string.confirm, null);
            return Unit.INSTANCE;
        });
    }

    public final void showProgress() {
        // A new spinner is made on every request, attached to the current activity, and it
        // replaces the reference held in progressDialog.
        progressDialog = new ProgressDialog(AuxiliaryUtil.getCurActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AuxiliaryUtil.getString(R.string.modify_pwd_going));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
