/*
 * Validates the three password entries when confirm is clicked and, if they pass, sends the change
 * to the server and turns the reply into a dialog. The checks run in a fixed order: old, new and
 * confirm must be non-empty, then confirm must equal new. The first check that fails shows one
 * message and stops. A valid entry shows the loading dialog and calls postChangePassword with the
 * session id and the old and new passwords, and both callbacks dismiss that dialog. A returnCode
 * of RTN00000 reports success and finishes the activity when the user confirms; known errorCode
 * values map to messages or a logout, and any other code is shown as it is.
 */
package com.dorravio.android.talrotia.setting.level_two;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.Map;

import app.core.AppFacade;

class ConfirmClickListener implements View.OnClickListener {
    final ChangePasswordFragment fragment;

    ConfirmClickListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String oldPwd = ChangePasswordFragment.getOldPasswordField(this.fragment).getText().toString();
        String newPwd = ChangePasswordFragment.getNewPasswordField(this.fragment).getText().toString();
        String confirmPwd = ChangePasswordFragment.getConfirmPasswordField(this.fragment).getText().toString();

        if (AuxiliaryUtil.isEmpty(oldPwd)) {
            // The prompt fills the input template with the field's label after removing any colon,
            // so a label ending in ":" appears without it.
            ChangePasswordFragment.getErrorDialog(this.fragment).showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.old_pwd).replace(":", "")));
        } else if (AuxiliaryUtil.isEmpty(newPwd)) {
            ChangePasswordFragment.getErrorDialog(this.fragment).showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.new_pwd).replace(":", "")));
        } else if (AuxiliaryUtil.isEmpty(confirmPwd)) {
            ChangePasswordFragment.getErrorDialog(this.fragment).showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.confirm_new_pwd).replace(":", "")));
        } else if (!confirmPwd.equals(newPwd)) {
            // On a mismatch both new-password fields are cleared and focus returns to the first
            // one; the old password is kept.
            ChangePasswordFragment.getErrorDialog(this.fragment).showMsg(AuxiliaryUtil.getString(R.string.alert));
            ChangePasswordFragment.getNewPasswordField(this.fragment).setText("");
            ChangePasswordFragment.getConfirmPasswordField(this.fragment).setText("");
            ChangePasswordFragment.getNewPasswordField(this.fragment).requestFocus();
        } else {
            Context context = view.getContext();
            // If there is no context the method returns before the loading dialog is shown, so no
            // dialog is left open.
            if (context == null) {
                return;
            }

            // Shown before the request starts; the success callback and the error callback each
            // dismiss it.
            ChangePasswordFragment.getLoadingDialog(this.fragment).Loading(AuxiliaryUtil.getString(R.string.change_pwd));
            // The callback lambdas reach the fragment through this reference.
            ConfirmClickListener self = this;
            TradeAPIKT.UserAuth.postChangePassword(context, (response) -> {
                ChangePasswordFragment.getLoadingDialog(self.fragment).dismiss();
                // A reply that is not JSON only dismisses the loading dialog, and the user sees no
                // message.
                if (TradeUtil.isJSON(response)) {
                    Map data = TradeUtil.getJSONData(response);
                    // The value is cast to String, so a returnCode of another type would throw
                    // inside the callback.
                    if (data.containsKey("returnCode") && ((String)data.get("returnCode")).equals("RTN00000")) {
                        ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(AuxiliaryUtil.getString(R.string.change_success));
                        // The listener is set after the message is shown and finishes the host
                        // activity when the user confirms the success dialog.
                        ChangePasswordFragment.getErrorDialog(self.fragment).setConfirmListener(() -> {
                            Activity activity = self.fragment.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }

                        });
                    } else {
                        String errorCode;
                        // If the reply has neither returnCode RTN00000 nor an errorCode key,
                        // nothing is shown.
                        if (data.containsKey("errorCode")) {
                            errorCode = (String)data.get("errorCode");
                            if ("RTN00003".equals(errorCode)) {
                                // This code sends the user to logout instead of showing a dialog.
                                AppFacade.goToLogout(context);
                                return;
                            }

                            if ("RTN00100".equals(errorCode)) {
                                ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(AuxiliaryUtil.getString(R.string.pwd_incorrect));
                                return;
                            }

                            if ("RTN00101".equals(errorCode)) {
                                String minLen = "";
                                String maxLen = "";
                                // A missing minLength or maxLength leaves an empty string in that
                                // slot of the length message.
                                if (data.containsKey("minLength")) {
                                    minLen = (String)data.get("minLength");
                                }

                                if (data.containsKey("maxLength")) {
                                    maxLen = (String)data.get("maxLength");
                                }

                                ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(AuxiliaryUtil.getString(R.string.newpwd_wrong_length, minLen, maxLen));
                                return;
                            }

                            if ("RTN00104".equals(errorCode)) {
                                ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(AuxiliaryUtil.getString(R.string.newpwd_same));
                                return;
                            }

                            if ("RTN00105".equals(errorCode)) {
                                String code = "";
                                if (data.containsKey("complexityCode")) {
                                    code = (String)data.get("complexityCode");

                                }

                                // A value such as "REQ_NUM,INV_SPACE" splits into two codes, and
                                // the heading gets both requirement lines, each followed by a
                                // newline. If the key is missing, "" splits into one empty code
                                // that is not in the map, so only the heading is shown.
                                String[] codeArr = code.split(",");
                                StringBuilder errorReason = new StringBuilder(AuxiliaryUtil.getString(R.string.pwd_requirement));
                                int count = codeArr.length;

                                for(int i = 0; i < count; ++i) {
                                    String code1 = codeArr[i];
                                    if (ChangePasswordFragment.getRequirementIds(self.fragment).containsKey(code1)) {
                                        errorReason.append(AuxiliaryUtil.getString(((Integer)ChangePasswordFragment.getRequirementIds(self.fragment).get(code1)).intValue()));
                                        errorReason.append("\n");
                                    }
                                }

                                ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(errorReason.toString());
                                return;
                            }

                            // An unrecognised errorCode is shown to the user exactly as the server
                            // sent it.
                            ChangePasswordFragment.getErrorDialog(self.fragment).showMsg(errorCode);
                        }
                    }
                }

            }, (error) -> {
                // A transport failure only dismisses the loading dialog and shows no error.
                ChangePasswordFragment.getLoadingDialog(self.fragment).dismiss();
            }, LoginUtil.getSessionID(), oldPwd, newPwd);
        }
    }
}
