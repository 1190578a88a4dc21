/*
 * Hosts the account-registration form and sends it to the server when the user leaves. onCreate
 * reads a form and a country-code list from static fields, then shows the form fragment, or an
 * error dialog if no form is set. While the form fragment is shown, finish does not close the
 * activity. Instead it submits the form if the fragment reports it as submittable, or saves it
 * otherwise, and the response listeners close the activity on success. Failures show a system
 * error toast and hide the fragment's loading view, which leaves the user on the form.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.ResponseDecoder;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.LoginAuthCapable;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.openacc.Object.AccRegAccountType;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.talrotia.library.mq.bs.openacc.Object.OpenAccObject;
import com.talrotia.library.mq.bs.openacc.Object.TelCountryCode;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import accreg.OpenedAccountHolder;
import appcommon.AppInitializer;

public class BSCreateAccountActivity
        extends LoginAuthCapable {
    /**
     * Read once in onCreate. It must be set before the activity starts; otherwise the error dialog
     * is shown.
     */
    private static AccRegFormObject accRegFormObject;
    private static List<TelCountryCode> telCountryCodes;
    private final SaveResponseListener saveResponseListener = new SaveResponseListener();
    private final SaveErrorListener saveErrorListener = new SaveErrorListener();
    private final SubmitResponseListener submitResponseListener = new SubmitResponseListener();
    private final SubmitErrorListener submitErrorListener = new SubmitErrorListener();

    /**
     * Copies the country-code list before handing it to the fragment. The save-and-leave button
     * goes through the overridden finish, so it triggers a save or a submit rather than closing at
     * once.
     */
    private void showRegisterFragment(AccRegFormObject form, List<TelCountryCode> codeList) {
        setContentView(R.layout.register_main);
        AccRegMainFragment accRegME_FM = AccRegMainFragment.newInstance(form, codeList == null ? null : new ArrayList(codeList));
        AppInitializer.changeMainFragment(this, R.id.main_content, accRegME_FM);
        ((AppCompatTextView) findViewById(R.id.tv_saveleave)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView)
            {
                BSCreateAccountActivity.this.finish();
            }
        });
    }

    private void showSystemError(String paramString) {
        // Duration 1 is Toast.LENGTH_LONG. Hiding the loading view lets the user edit the form and
        // try again.
        Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, new Object[]{paramString}), 1).show();
        Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if ((localFragment instanceof AccRegMainFragment)) {
            ((AccRegMainFragment) localFragment).setLoadingVisibility(false);
        }
    }

    // Submits or saves the form first; the activity closes once the server answers
    public void finish() {
        final Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if ((localFragment instanceof AccRegMainFragment)) {
            // The form is read and the loading view shown on the main thread, which owns the
            // fragment's views. The fragment's isSubmittable chooses between submit and save.
            runOnUiThread(new Runnable() {
                public void run() {
                    AccRegFormObject localAccRegFormObject = ((AccRegMainFragment) localFragment).getFormObject();
                    ((AccRegMainFragment) localFragment).setLoadingVisibility(true);
                    if (((AccRegMainFragment) localFragment).isSubmittable()) {
                        BSWebAPI.requestSubmitAccRegAPI(BSCreateAccountActivity.this, BSCreateAccountActivity.this.submitResponseListener, BSCreateAccountActivity.this.submitErrorListener, localAccRegFormObject);
                        return;
                    }
                    BSWebAPI.requestSaveAccRegAPI(BSCreateAccountActivity.this, BSCreateAccountActivity.this.saveResponseListener, BSCreateAccountActivity.this.saveErrorListener, localAccRegFormObject);
                }
            });
            // Returns without closing the activity. The response listeners call super.finish once
            // the server accepts the request.
            return;
        }
        // With no form fragment shown there is nothing to send, so the activity closes normally.
        super.finish();
    }

    /**
     * Back skips the save and submit path and closes the activity at once, without sending the
     * form.
     */
    public void onBackPressed() {
        super.finish();
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        AccRegFormObject object = accRegFormObject;
        if (object == null) {
            AlertDialog localAlertDialog = new AlertDialog.Builder(this).setTitle("Error").setMessage("System Error ! ").create();
            localAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface paramAnonymousDialogInterface) {
                    // Calls super.finish so the dialog path bypasses the overridden finish.
                    BSCreateAccountActivity.super.finish();
                }
            });
            localAlertDialog.show();
            return;
        }
        showRegisterFragment(object, telCountryCodes);
    }

    private class SaveErrorListener implements Response.ErrorListener {
        private SaveErrorListener() {
        }

        public void onErrorResponse(VolleyError paramVolleyError)
        {
            showSystemError("(BS)");
        }
    }

    private class SaveResponseListener implements Response.Listener<String> {
        private SaveResponseListener() {
        }

        public void onResponse(String paramString) {
            OpenAccObject res;
            AccRegFormObject entity;
            try {
                // A save counts as successful when the reply has a non-empty content field that
                // decodes and parses as a form. The activity then closes.
                res = GsonUtil.getGson().fromJson(paramString, OpenAccObject.class);
                if (!TextUtils.isEmpty(res.getContent())) {
                    entity = GsonUtil.getGson().fromJson(ResponseDecoder.decode(res.getContent()), AccRegFormObject.class);
                    BSCreateAccountActivity.super.finish();
                    return;
                }
            } catch (Exception e) {
            }
            // Reached on empty content or on any parse or decode exception. Both cases are
            // reported as the same system error.
            saveErrorListener.onErrorResponse(new VolleyError("Server return error !"));
        }
    }

    private class SubmitErrorListener implements Response.ErrorListener {
        private SubmitErrorListener() {
        }

        public void onErrorResponse(VolleyError paramVolleyError) {
            showSystemError("(BS)");
        }
    }

    private class SubmitResponseListener implements Response.Listener<String> {
        private SubmitResponseListener() {
        }
        public void onResponse(String paramString) {
            String str = null;
            Fragment localFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            // The form is read from the fragment again here, at reply time. Success needs a
            // content field that is neither empty nor the text "null" and that decodes to a
            // non-empty list of account types.
            if ((!TextUtils.isEmpty(paramString)) && ((localFragment instanceof AccRegMainFragment))) {
                try {
                    AccRegFormObject localAccRegFormObject = ((AccRegMainFragment) localFragment).getFormObject();
                    OpenAccObject localOpenAccObject = (OpenAccObject) GsonUtil.getGson().fromJson(paramString, OpenAccObject.class);
                    if ((!TextUtils.isEmpty(localOpenAccObject.getContent())) && (!"null".equalsIgnoreCase(localOpenAccObject.getContent()))) {
                        List localList = (List) GsonUtil.getGson().fromJson(ResponseDecoder.decode(localOpenAccObject.getContent()), new TypeToken<List<AccRegAccountType>>() {
                        }.getType());
                        if ((localList != null) && (localList.size() > 0)) {
                            // The account types are attached to the form, and the form is stored
                            // in OpenedAccountHolder. Page 10131 is then started with its title,
                            // and only after that does the activity close.
                            localAccRegFormObject.setAccRegAccountTypes(new ArrayList(localList));
                            OpenedAccountHolder.setAccRegFormObject(localAccRegFormObject);
                            StockViewHelper.commonActTitle = AuxiliaryUtil.getGlobalContext().getString(R.string.opened_account_title);
                            StockViewHelper.startCommonAct(10131);
                            BSCreateAccountActivity.super.finish();
                            return;
                        }
                    }
                    // When no account types come back, the server's error description, if there is
                    // one, becomes the message.
                    if (localOpenAccObject.getError() != null) {
                        str = localOpenAccObject.getError().getDescription();
                    }
                } catch (Exception localException) {
                }
            }
            // Example: an error description of "ID invalid" is passed as is into the system error
            // text. A reply with neither content nor error leaves str null, so the generic "(BS)"
            // message is shown instead.
            if (!TextUtils.isEmpty(str)) {
                showSystemError(str);
                return;
            }
            submitErrorListener.onErrorResponse(new VolleyError(str));
        }
    }
}
