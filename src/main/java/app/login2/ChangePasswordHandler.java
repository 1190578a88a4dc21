/*
 * Turns the integer codes posted by ChangePasswordDialog into result dialogs on the looper it is
 * given. Each case reads msg.obj as text when present, builds the message from string resources
 * and shows it through the dialog's static helpers. Only the success case closes the
 * change-password dialog, and only when its confirm button is pressed.
 */
package app.login2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import me.Unit;

import ui.dialog.BaseMessageDialog;

import logging.Logger;

class ChangePasswordHandler extends Handler {

    final ChangePasswordDialog dialog;

    ChangePasswordHandler(ChangePasswordDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // An absent obj becomes the empty string, so the length and complexity cases always have a
        // string to split.
        String errorText = msg.obj != null ? msg.obj.toString() : "";

        switch (msg.what) {
            // Labels are the literal values of the dialog's successCode to errorCode fields and
            // must stay in step with them.
            case 1: // success
                BaseMessageDialog.showSingleButtonMessageDialog(AuxiliaryUtil.getCurActivity(),
                        alertDialog -> {
                            alertDialog.setTitle(AuxiliaryUtil.getString(R.string.modify_pwd_title_success))
                                    .setMessage(AuxiliaryUtil.getString(R.string.modify_pwd_success))
                                    .setButton(R.string.confirm, v -> dialog.dismiss());
                            return Unit.INSTANCE;
                                });

                break;

            case 2: // incorrect overall
                ChangePasswordDialog.showMessageDialog(dialog, AuxiliaryUtil.getString(R.string.modify_pwd_title_error),
                        AuxiliaryUtil.getString(R.string.pwd_incorrect));
                break;

            case 3: // invalid length
                // Limit -1 keeps empty trailing parts, so ",12" yields ["", "12"] and "6," yields
                // ["6", ""], giving two entries whenever the sender packed the comma.
                String[] lengths = errorText.split(",", -1);
                ChangePasswordDialog.showMessageDialog(dialog, AuxiliaryUtil.getString(R.string.modify_pwd_title_error),
                        String.format(AuxiliaryUtil.getString(R.string.newpwd_wrong_length), lengths[0], lengths[1]));
                break;

            case 4: // same password
                ChangePasswordDialog.showMessageDialog(dialog, AuxiliaryUtil.getString(R.string.modify_pwd_title_error),
                        AuxiliaryUtil.getString(R.string.newpwd_same));
                break;

            case 5: // complexity rules
                // For "REQ_NUM,INV_SPACE" the text becomes the pwd_requirement heading followed by
                // one line per known code; unknown codes are skipped silently.
                String[] codes = errorText.split(",");
                StringBuilder message = new StringBuilder(
                        AuxiliaryUtil.getString(R.string.pwd_requirement));
                for (String code : codes) {
                    if (ChangePasswordDialog.getComplexityMessages(dialog).containsKey(code)) {
                        message.append(AuxiliaryUtil.getString(ChangePasswordDialog.getComplexityMessages(dialog).get(code)));
                        message.append("\n");
                        Logger.w("modifyPwd pwd_requirement %s", String.valueOf(ChangePasswordDialog.getComplexityMessages(dialog).get(code)));
                    }

                }
                ChangePasswordDialog.showMessageDialog(dialog, AuxiliaryUtil.getString(R.string.modify_pwd_title_error), message.toString());
                break;

            case 6: // generic error
                // Empty text keeps the stored errorMessage, which is then shown; the network error
                // callback always takes this path.
                if (!TextUtils.isEmpty(errorText)) {
                    ChangePasswordDialog.setErrorMessage(dialog, errorText);
                }
                ChangePasswordDialog.showMessageDialog(dialog, AuxiliaryUtil.getString(R.string.modify_pwd_title_error), ChangePasswordDialog.getErrorMessage(dialog));
                break;
        }
    }
}
