/*
 * Handles the response to the second-password question request and carries the login arguments
 * from LoginUtil.requestBSSecondPwdQuestion to the next step. A successful response with a usable
 * docLen shows a SecondPasswordDialog, whose answer flows to SecondPwdDialogCallback. A
 * NO_SECOND_PWD question code starts the gateway login directly, and every other outcome shows an
 * error.
 */
package com.dorravio.android.talrotia.login.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.LoginErrorCode;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.VolleyError;

import app.login.SecondPasswordDialog;
import app.network.ResultCallback;

import java.util.HashMap;

import login2.LoginOrLogoutInterface;

import app.core.JsonParser2;

import logging.Logger2;

public class SecondPwdQuestionCallback implements ResultCallback<String> {
    public final Context context;
    public final String password;
    public final String loginId;
    public final String accountCode;
    public final boolean allowPrompt;
    public final LoginRequest request;

    public SecondPwdQuestionCallback(Context context,
                                     String loginId,
                                     String password,
                                     String accountCode,
                                     LoginRequest request,
                                     boolean allowPrompt) {
        this.context = context;
        this.loginId = loginId;
        this.password = password;
        this.accountCode = accountCode;
        this.request = request;
        this.allowPrompt = allowPrompt;
    }

    @Override
    public void onFailure(Throwable error) {
        Logger2.w(error,"requestBSSecondPwdQuestion postSecondPasswordQuestion /SecondPwdQuestion failed");
        // The Throwable is wrapped in a VolleyError so the shared error listener, built with the
        // SecondPwdQuestion code, can report it.
        TradeLoginUtilKT.getOtherErrorListener(context, LoginErrorCode.SecondPwdQuestion.getCode()).onErrorResponse(new VolleyError(error));
    }

    @Override
    public void onResponse( String response) {
        // An empty response and the literal "posterror" both take the final error branch.
        if (response != null && !TextUtils.isEmpty(response) && !response.equals("posterror")) {
            HashMap<String, String> map = JsonParser2.formatLoginResult(response);
            String returnCode = map.get("returnCode");
            if (!TextUtils.isEmpty(returnCode)
                    && returnCode.equalsIgnoreCase("RTN00000")) {
                String docLen = map.get("docLen");
                String docPositions = map.get("docPositions");
                String secondPwdQuestionCode = map.get("secondPwdQuestionCode");
                // The dialog needs docLen to be digits only and at most 8, with docPositions
                // present. For example, "6" opens a dialog for 6 characters, while "12" falls
                // through to the NO_SECOND_PWD check.
                if (!TextUtils.isEmpty(docLen) && TextUtils.isDigitsOnly(docLen) && Integer.parseInt(docLen) <= 8 &&
                        docPositions != null) {
                    int length = Integer.parseInt(docLen);
                    String unicode = JsonParser2.turnUnicode(docPositions);
                    String docType = "";
                    String question = "";
                    // TC reads the Big5 fields, SC the Gb fields and ENG the Eng fields; if no
                    // language matches, docType and question stay "".
                    if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
                        docType = JsonParser2.turnUnicode(map.get("docTypeBig5"));
                        question = JsonParser2.turnUnicode( map.get("questionBig5"));
                    }else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
                        docType = JsonParser2.turnUnicode( map.get("docTypeGb"));
                        question = JsonParser2.turnUnicode( map.get("questionGb"));
                    }else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)){
                        docType = JsonParser2.turnUnicode( map.get("docTypeEng"));
                        question = JsonParser2.turnUnicode( map.get("questionEng"));
                    }
                    SecondPasswordDialog passwordDialog = new SecondPasswordDialog(context, docType, question, unicode, length,
                            new SecondPwdDialogCallback(this,map));
                    passwordDialog.show();
                } else if (!TextUtils.isEmpty(secondPwdQuestionCode) && secondPwdQuestionCode.equalsIgnoreCase("NO_SECOND_PWD")) {
                    TradeLoginUtilKT.Login.startTalroTiaGatewayLogin(context,loginId,password,accountCode,secondPwdQuestionCode,request,allowPrompt);
                } else {
                    // This path shows the network-error text with the SecondPwdQuestion code;
                    // unlike the branches below, it doesn't dismiss loading itself or re-enable
                    // login here.
                    LoginUtil.handleLoading(context,LoginErrorCode.SecondPwdQuestion);
                }

            } else {
                // A non-success return code dismisses loading, maps the error from the response
                // map and re-enables login with argument 0.
                LoginUtil.dismissLoadingDialog();
                String string = context.getString(R.string.com_talrotia_checkapiversion_E);
                TradeLoginUtilKT.displayErrorMessageWithErrorMapping(context,map,string,LoginErrorCode.SecondPwdQuestion.getCode());
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0);
            }

        } else {
            LoginUtil.dismissLoadingDialog();
            String displayError = context.getString(R.string.com_talrotia_checkapiversion_E) +
                    LoginErrorCode.SecondPwdQuestion.getCode();
            TradeLoginUtilKT.displayErrorMessage(displayError);
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0);
        }

    }

}
