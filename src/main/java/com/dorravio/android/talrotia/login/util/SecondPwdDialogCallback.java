/*
 * Receives the second-password dialog answer, stores it through LoginUtil.saveSecPwd with null
 * turned into "", then starts the gateway login with the owner's saved arguments and the
 * response's question code.
 */
package com.dorravio.android.talrotia.login.util;

import java.util.HashMap;

import app.login.SecondPasswordDialog;

public class SecondPwdDialogCallback implements SecondPasswordDialog.OnRequestListener{

    public final SecondPwdQuestionCallback owner;
    public final HashMap map;

    public SecondPwdDialogCallback(SecondPwdQuestionCallback secondPwdQuestionCallback, HashMap map) {
        this.owner = secondPwdQuestionCallback;
        this.map = map;
    }
    @Override
    public void onRequest( String answer) {
        if (answer == null) {
            answer = "";
        }
        LoginUtil.saveSecPwd(answer);
        String questionCode = (String) map.get("secondPwdQuestionCode");
        TradeLoginUtilKT.Login.startTalroTiaGatewayLogin(owner.context,owner.loginId,owner.password,owner.accountCode,questionCode,owner.request,owner.allowPrompt);
    }
}
