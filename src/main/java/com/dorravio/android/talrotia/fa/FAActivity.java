/*
 * Drives device binding and two-factor registration across four screens. Step 1 takes a username,
 * first password and OTP; step 2 takes a passcode checked either as an SMS code or as a
 * master-device code; a success or error screen ends the flow. The step-1 submit starts
 * BsServerListThread, whose message on handler runs DeviceBindHandler, which calls verifyUser to
 * store a JWT and open step 2. The step-2 submit validates the passcode and calls
 * startRegistration, which chains StartRegistrationTask, StartRegistrationCallback,
 * ContinueRegistrationTask and ContinueRegistrationCallback; those classes read this activity's
 * package-private fields and report back through showStep or reportDaonError. When launched from
 * login, the activity returns result 990 after success and 991 otherwise, carrying the encrypted
 * credentials.
 */
package com.dorravio.android.talrotia.fa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.WindowInsetsUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LoginErrorCode;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telletro.biometric.r2fas.uap.ActivityConstant;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataSend;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend;

import app.qualevik.DaonErrorReporter;
import app.request.BsSessionTokenUtil;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import logging.Logger2;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import app.core.LocaleContextWrapper;

import ui.dialog.BaseMessageDialog;

import app.serverconfig.ServerConfig;

public class FAActivity extends AppCompatActivity implements View.OnClickListener, ActivityConstant {
    /**
     * Static, so it is shared by every instance. handleIntent clears and refills it from
     * INIT_DATA_MAP, and onCreate passes it to the first showStep.
     */
    private static final HashMap<String, String> initDataMap = new HashMap<>();

    private View rootView;
    private TextView stepTitle;
    private ProgressDialog progressDialog;
    private LinearLayout step1Layout1, step1Layout2, step1Layout3;
    /**
     * Package-private because DeviceBindHandler reads all three inputs and
     * ContinueRegistrationCallback reads usernameEdit.
     */
    EditText usernameEdit, otpEdit, firstPwEdit;
    Button submitButton1;
    private LinearLayout step2Layout;
    private TextView step2ErrorHint, step2Error, stepInfo;
    private EditText step2Edit;
    /**
     * submitButton2 and cancelButton are package-private because DeviceBindHandler re-enables
     * them, along with submitButton1, on a non-empty bind reply.
     */
    Button cancelButton, submitButton2, submitButton3;
    private ImageView resultImage;

    /**
     * True when launched from login. In that case cancel, back and the result button finish with a
     * result code instead of returning to step 1.
     */
    private boolean fromLogin = false;
    private Step step = Step.Step1;
    /**
     * Taken from the intent, or set to empty when absent, and used only to fill the result intent.
     */
    private String encryptedUsername = "", encryptedPassword = "";
    /**
     * Chooses the step-2 check: false calls clientDeviceBindValPasscode with the OTP field, and
     * true calls clientDeviceBindValMasterDevicePasscode.
     */
    private boolean isPush = false;
    /**
     * Set from INIT_JWT or from verifyUser's reply, and sent by startRegistration. It stays empty
     * if neither source set it.
     */
    private String jwt = "";
    /**
     * Username given by the intent. Wherever it is empty, the code uses the typed username field
     * upper-cased instead.
     */
    String username = "";
    /**
     * Built on the main looper, so message 0 sent from BsServerListThread runs
     * DeviceBindHandler.handleMessage on the UI thread. That thread also posts error screens
     * through this handler.
     */
    final Handler handler = new DeviceBindHandler(this, Looper.getMainLooper());

    /**
     * Does nothing when no dialog is showing, so showStep can call it on every screen change.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Switches the visible screen and records the step. It first dismisses the progress dialog,
     * re-enables the three action buttons and hides both inline step-2 error views. It copies
     * data, so a null map becomes empty and the caller's map is not changed here.
     */
    void showStep(Step step, Map<String, String> data) {
        dismissProgressDialog();
        this.step = step;
        submitButton1.setEnabled(true);
        cancelButton.setEnabled(true);
        submitButton2.setEnabled(true);
        step2Error.setVisibility(View.GONE);
        step2ErrorHint.setVisibility(View.GONE);
        Map<String, String> mData = data == null ? new HashMap<>() : new HashMap<>(data);
        if (step == Step.Step2) {
            stepTitle.setText(getString(R.string.fa_step).replace("[content]", getString(R.string.fa_step2)));
            step2Edit.setText("");
            step1Layout1.setVisibility(View.GONE);
            step1Layout3.setVisibility(View.GONE);
            submitButton1.setVisibility(View.GONE);
            stepInfo.setVisibility(View.VISIBLE);
            step2Edit.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.VISIBLE);
            submitButton3.setVisibility(View.GONE);
            resultImage.setVisibility(View.GONE);
            // Step 2's info text is the server message in the current language. When that message
            // is missing, one is derived from the whole reply, with RTN_UNKNOWN as the fallback,
            // and it is also shown in a one-button dialog.
            String errorMessage = mData.get(getErrorMessageKey());
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(this, new HashMap<>(mData), getString(R.string.RTN_UNKNOWN), LoginErrorCode.ClientDeviceBind.getCode());
                String finalErrorMessage = errorMessage;
                BaseMessageDialog.showSingleButtonMessageDialog(this, dialog -> {
                    dialog
                            .setMessage(finalErrorMessage)
                            .setButton(R.string.com_talrotia_confirm, null);
                    return Unit.INSTANCE;
                });
            }
            stepInfo.setText(errorMessage);
        } else if (step == Step.StepSuccess || step == Step.StepError) {
            resultImage.setVisibility(View.VISIBLE);
            if (step == Step.StepSuccess) {
                resultImage.setImageResource(R.drawable.bind_success);
                stepTitle.setText(getString(R.string.fa_step).replace("[content]", getString(R.string.fa_step_complete)));
            } else {
                resultImage.setImageResource(R.drawable.bind_fail);
                stepTitle.setText(getString(R.string.fa_step).replace("[content]", getString(R.string.fa_step_error)));
            }
            step1Layout1.setVisibility(View.GONE);
            step1Layout3.setVisibility(View.GONE);
            submitButton1.setVisibility(View.GONE);
            step2Edit.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            stepInfo.setVisibility(View.VISIBLE);
            submitButton3.setVisibility(View.VISIBLE);
            // The result text comes from the first non-empty of these: messageWithLanguage (set by
            // the step-2 passcode handlers), then the current language key, then the derived
            // message, which is also popped up in a dialog. For example, under traditional Chinese
            // a map holding only messageTC shows that text and opens no dialog.
            String errorMessage = mData.get("messageWithLanguage");
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = mData.get(getErrorMessageKey());
            }
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(this, new HashMap<>(mData), getString(R.string.RTN_UNKNOWN), LoginErrorCode.ClientDeviceBind.getCode());
                String finalErrorMessage = errorMessage;
                BaseMessageDialog.showSingleButtonMessageDialog(this, dialog -> {
                    dialog
                            .setMessage(finalErrorMessage)
                            .setButton(R.string.com_talrotia_confirm, null);
                    return Unit.INSTANCE;
                });
            }
            stepInfo.setText(errorMessage);
        } else {
            // Step1 lands here. It clears the three step-1 inputs and shows the step-1 form again.
            stepTitle.setText(getString(R.string.fa_step).replace("[content]", getString(R.string.fa_step1)));
            usernameEdit.setText("");
            otpEdit.setText("");
            firstPwEdit.setText("");
            step1Layout1.setVisibility(View.VISIBLE);
            step1Layout3.setVisibility(View.VISIBLE);
            submitButton1.setVisibility(View.VISIBLE);
            stepInfo.setVisibility(View.GONE);
            step2Edit.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            submitButton3.setVisibility(View.GONE);
            resultImage.setVisibility(View.GONE);
        }
    }

    void clearBlockedSession() {
        BsSessionTokenUtil.clearSessionTokenBlocked();
    }

    /**
     * Exchanges the session token stored by DeviceBindHandler for a JWT, calling
     * AuthServiceClient.verifyUser in a background AsyncTask. On the UI thread it drops the stored
     * token whatever the outcome. It then keeps the JWT and opens step 2 with the bind reply,
     * shows the error screen with no data when the JWT is empty, and sends an exception or null
     * reply to reportDaonError.
     */
    @SuppressLint("StaticFieldLeak")
    void verifyUser(Map<String, String> data) {
        String sessionToken = BsSessionTokenUtil.getSessionTokenBlocked(username);
        VerifyUserDataSend verifyUserDataSend = new VerifyUserDataSend();
        verifyUserDataSend.setSrvKey("YOUR_SERVICE_KEY");
        // The user name follows the same rule as elsewhere: the intent's username, else the typed
        // field upper-cased.
        verifyUserDataSend.setUsr(!TextUtils.isEmpty(username) ? username : usernameEdit.getText().toString().toUpperCase());
        verifyUserDataSend.setPwd(sessionToken);

        long startTime = System.currentTimeMillis();
        new AsyncTask<Void, Void, VerifyUserDataReceive>() {
            private Exception error;

            @Override
            protected VerifyUserDataReceive doInBackground(Void... params) {
                VerifyUserDataReceive verifyUserDataReceive = null;
                try {
                    verifyUserDataReceive = AuthServiceClient.verifyUser(ServerConfig.getServer2FA(), verifyUserDataSend);
                } catch (AuthServiceException | IOException e) {
                    this.error = e;
                }
                return verifyUserDataReceive;
            }

            @Override
            protected void onPostExecute(VerifyUserDataReceive verifyUserDataReceive) {
                Logger2.i("[%s ms] 2FA verifyUser", System.currentTimeMillis() - startTime);
                // Cleared before the reply is examined, on success and on failure alike.
                clearBlockedSession();
                Map<String, String> mData = new HashMap<>();
                if (error == null && verifyUserDataReceive != null) {
                    if (!TextUtils.isEmpty(verifyUserDataReceive.getJwt())) {
                        Logger2.d("VerifyUser jwt received");
                        jwt = verifyUserDataReceive.getJwt();
                        // step 2
                        showStep(Step.Step2, data);
                    } else {
                        // error
                        showStep(Step.StepError, mData);
                    }
                } else {
                    // error
                    reportDaonError("AuthServiceClient.verifyUser()", error);
                }
            }
        }.execute();
    }

    /**
     * Sends the JWT from verifyUser or from the intent through StartRegistrationTask. data is the
     * step-2 reply, which travels along until ContinueRegistrationCallback shows it on the success
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void startRegistration(Map<String, String> data) {
        StartRegistrationDataSend startRegistrationDataSend = new StartRegistrationDataSend();
        startRegistrationDataSend.setJwt(jwt);
        startRegistrationDataSend.setOtp("123456");

        // Each network task logs its own elapsed time measured from this start value.
        long startTime = System.currentTimeMillis();
        new StartRegistrationTask(this, startRegistrationDataSend, startTime, data).execute();
    }

    /**
     * Builds an error map under the current language key. The value is the fa_error_dano text,
     * plus a newline and the exception's own message when it is a FidoOperationException or
     * AuthServiceException whose message is non-empty. Any other exception, or null, gives the
     * plain text. For example, an AuthServiceException with message "timeout" yields fa_error_dano
     * followed by a newline and "timeout".
     */
    private Map<String, String> buildErrorMap(Exception e) {
        Map<String, String> data = new HashMap<>();
        if (e != null) {
            if (e instanceof FidoOperationException) {
                FidoOperationException fidoOperationException = (FidoOperationException) e;
                if (!TextUtils.isEmpty(fidoOperationException.getErrorMessage())) {
                    data.put(getErrorMessageKey(), getString(R.string.fa_error_dano) + "\n" + fidoOperationException.getErrorMessage());
                } else {
                    data.put(getErrorMessageKey(), getString(R.string.fa_error_dano));
                }
            } else if (e instanceof AuthServiceException) {
                AuthServiceException authServiceException = (AuthServiceException) e;
                if (!TextUtils.isEmpty(authServiceException.getErrorMessage())) {
                    data.put(getErrorMessageKey(), getString(R.string.fa_error_dano) + "\n" + authServiceException.getErrorMessage());
                } else {
                    data.put(getErrorMessageKey(), getString(R.string.fa_error_dano));
                }
            } else {
                data.put(getErrorMessageKey(), getString(R.string.fa_error_dano));
            }
        } else {
            data.put(getErrorMessageKey(), getString(R.string.fa_error_dano));
        }
        return data;
    }

    /**
     * Picks the map key that holds the server message in the app language: messageSC for SC,
     * messageENG for ENG, and messageTC for any other globalLan value.
     */
    String getErrorMessageKey() {
        String key;
        if (SettingLibHelper.globalLan == SettingLibHelper.SC) {
            key = "messageSC";
        } else if (SettingLibHelper.globalLan == SettingLibHelper.ENG) {
            key = "messageENG";
        } else {
            key = "messageTC";
        }
        return key;
    }

    /**
     * Reads launch options from the intent extras. username, jwt, step and fromLogin change only
     * when their key is present, so otherwise they keep their field defaults. The encrypted
     * credentials and isPush are reset to empty or false when their key is absent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("INIT_NAME")) {
                    username = bundle.getString("INIT_NAME");
                }
                if (bundle.containsKey("INIT_JWT")) {
                    jwt = bundle.getString("INIT_JWT");
                }
                if (bundle.containsKey("INIT_STEP")) {
                    // Step.parse maps an unknown or missing name to StepError.
                    step = Step.parse(bundle.getString("INIT_STEP"));
                }
                if (bundle.containsKey("INIT_LOGIN")) {
                    fromLogin = bundle.getBoolean("INIT_LOGIN");
                }
                if (bundle.containsKey("INIT_ENCRYPTED_USERNAME")) {
                    encryptedUsername = bundle.getString("INIT_ENCRYPTED_USERNAME");
                } else {
                    encryptedUsername = "";
                }
                if (bundle.containsKey("INIT_ENCRYPTED_PASSWORD")) {
                    encryptedPassword = bundle.getString("INIT_ENCRYPTED_PASSWORD");
                } else {
                    encryptedPassword = "";
                }
                if (bundle.containsKey("INIT_IS_PUSH")) {
                    isPush = bundle.getBoolean("INIT_IS_PUSH", false);
                } else {
                    isPush = false;
                }
            }

            try {
                // The map is cleared first so data from an earlier launch does not linger. If
                // INIT_DATA_MAP is missing, HashMap.putAll(null) throws; that exception, like a
                // failed cast, is caught and logged, and the map stays empty.
                initDataMap.clear();
                //noinspection unchecked
                initDataMap.putAll((HashMap<String, String>) intent.getSerializableExtra("INIT_DATA_MAP"));
            } catch (Exception e) {
                Logger2.w(e, "handleIntent parse map failed");
            }
        }
    }

    /**
     * Sets the result intent carrying both encrypted credentials. Callers pass 990 after success
     * and 991 otherwise, and call finish themselves.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("encryptedUsername", encryptedUsername);
        intent.putExtra("encryptedPassword", encryptedPassword);
        setResult(result, intent);
    }

    /**
     * Creates a new spinner dialog on each call and keeps it in progressDialog so
     * dismissProgressDialog can close it. Every caller disables the action buttons just before
     * calling it.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * Sends the failed API name and exception to DaonErrorReporter, then shows the error screen
     * from its callback. A non-empty pop-up message in the returned DaonError is shown under the
     * language key; otherwise buildErrorMap describes the original exception, not the one passed
     * to onError. Both callbacks end on StepError, even when sending the report fails.
     */
    void reportDaonError(String apiName, Exception error) {
        DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), new DaonErrorReporter.DaonResponseCallback() {
            @Override
            public void onError(Exception exception) {
                showStep(Step.StepError, buildErrorMap(error));
            }

            @Override
            public void onResponse(DaonError daonError, boolean sendSuccess) {
                if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
                    Map<String, String> popUpData = new HashMap<>();
                    popUpData.put(getErrorMessageKey(), daonError.getPopUpMsg());
                    showStep(Step.StepError, popUpData);
                } else {
                    showStep(Step.StepError, buildErrorMap(error));
                }
            }
        }, "", apiName, error);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with SettingHelper's current locale before the activity uses it.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getCurLocale()));
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes with 991 when opened from login; otherwise it returns to a blank step 1.
        if (v.getId() == R.id.btn_cancel_2) {
            if (fromLogin) {
                finishWithResult(991);
                finish();
            } else {
                showStep(Step.Step1, null);
            }
        } else {
            switch (v.getId()) {
                case R.id.btn_submit_1:
                    // Each empty field gets the error background. The request starts only when
                    // both username and first password are non-empty, and the OTP field is not
                    // checked.
                    usernameEdit.setBackgroundResource(usernameEdit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
                    firstPwEdit.setBackgroundResource(firstPwEdit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
                    if (usernameEdit.getText().length() > 0 && firstPwEdit.getText().length() > 0) {
                        // The buttons stay disabled until showStep or a non-empty server reply
                        // re-enables them.
                        submitButton1.setEnabled(false);
                        cancelButton.setEnabled(false);
                        submitButton2.setEnabled(false);
                        showProgress();
                        // The thread gets the typed name upper-cased. DeviceBindHandler chooses
                        // its own name again, from username first and then the field.
                        String usr = usernameEdit.getText().toString().toUpperCase();
                        Thread t = new BsServerListThread(FAActivity.this, usr);
                        t.start();
                    }
                    break;
                case R.id.btn_submit_2:
                    step2Error.setVisibility(View.GONE);
                    step2Edit.setBackgroundResource(step2Edit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
                    if (step2Edit.getText().length() > 0) {
                        submitButton1.setEnabled(false);
                        cancelButton.setEnabled(false);
                        submitButton2.setEnabled(false);
                        showProgress();

                        // The SMS path sends the user name, the OTP field and the passcode. The
                        // push path sends the user name, the passcode, and the string gb when the
                        // language is SC or big5 otherwise.
                        if (!isPush) {
                            TradeAPIKT.ClientDeviceBind.clientDeviceBindValPasscode(response -> {
                                if (!TextUtils.isEmpty(response)) {
                                    submitButton1.setEnabled(true);
                                    cancelButton.setEnabled(true);
                                    submitButton2.setEnabled(true);
                                    Map<String, String> data = TradeUtil.getJSONData(response);
                                    // The passcode is valid only when returnCode is non-empty and
                                    // isPasscodeValid equals "y" in any case. The server message
                                    // in the current language is then copied to
                                    // messageWithLanguage so the success screen shows it first.
                                    if (!TextUtils.isEmpty(data.get("returnCode"))
                                            && !TextUtils.isEmpty(data.get("isPasscodeValid"))
                                            && "y".equalsIgnoreCase(data.get("isPasscodeValid"))) {
                                        // 2fa register
                                        data.put("messageWithLanguage", data.get(getErrorMessageKey()));
                                        startRegistration(data);
                                    } else {
                                        // A rejected passcode keeps the user on step 2 when
                                        // retrial is "y" in any case and a message exists: the
                                        // dialog closes and the message appears inline, with the
                                        // buttons already re-enabled above. Any other rejection
                                        // ends on the error screen.
                                        if (!TextUtils.isEmpty(data.get("retrial")) && "y".equalsIgnoreCase(data.get("retrial"))
                                                && !TextUtils.isEmpty(data.get(getErrorMessageKey()))) {
                                            dismissProgressDialog();

                                            step2Error.setText(data.get(getErrorMessageKey()));
                                            step2Error.setVisibility(View.VISIBLE);
                                        } else {
                                            showStep(Step.StepError, data);
                                        }
                                    }
                                } else {
                                    showStep(Step.StepError, null);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger2.w(error, "[Step 2 - SMS] clientDeviceBindValPasscode failed");
                                    showStep(Step.StepError, null);
                                }
                            }, !TextUtils.isEmpty(username) ? username : usernameEdit.getText().toString().toUpperCase(), otpEdit.getText().toString(), step2Edit.getText().toString(), LoginUtil.getTradeAPIVersion());
                        } else {
                            TradeAPIKT.ClientDeviceBind.clientDeviceBindValMasterDevicePasscode(response -> {
                                if (!TextUtils.isEmpty(response)) {
                                    submitButton1.setEnabled(true);
                                    cancelButton.setEnabled(true);
                                    submitButton2.setEnabled(true);
                                    Map<String, String> data = TradeUtil.getJSONData(response);
                                    // The push reply's displayMessage becomes messageWithLanguage,
                                    // so both the success and the error screens show it first.
                                    data.put("messageWithLanguage", data.get("displayMessage"));
                                    if (!TextUtils.isEmpty(data.get("returnCode"))
                                            && !TextUtils.isEmpty(data.get("isPasscodeValid"))
                                            && "y".equalsIgnoreCase(data.get("isPasscodeValid"))) {
                                        // 2fa register
                                        startRegistration(data);
                                    } else {
                                        // statusCode is "<code>|<Y/N>"; "Y" lets the user retry the passcode
                                        String statusCode = data.get("statusCode");
                                        if (!TextUtils.isEmpty(statusCode)) {
                                            // The split uses a literal pipe, and the second part
                                            // must be an exact upper-case Y. For example, "E01|Y"
                                            // gives an inline retry, while "E01|N", "E01|y" or
                                            // "E01" goes to the error screen.
                                            List<String> codeList = Arrays.asList(statusCode.split("\\|"));
                                            boolean isError = false;
                                            if (codeList.size() == 2) {
                                                isError = "Y".equals(codeList.get(1));
                                            }
                                            if (isError) {
                                                dismissProgressDialog();

                                                step2Error.setText(data.get("displayMessage"));
                                                step2Error.setVisibility(View.VISIBLE);
                                            } else {
                                                showStep(Step.StepError, data);
                                            }
                                        } else {
                                            showStep(Step.StepError, data);
                                        }
                                    }
                                } else {
                                    showStep(Step.StepError, null);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger2.w(error, "[Step 2 - PUSH] clientDeviceBindValMasterDevicePasscode failed");
                                    showStep(Step.StepError, null);
                                }
                            }, !TextUtils.isEmpty(username) ? username : usernameEdit.getText().toString().toUpperCase(), step2Edit.getText().toString(), SettingLibHelper.checkLan(SettingLibHelper.SC) ? "gb" : "big5", LoginUtil.getTradeAPIVersion());
                        }
                    }
                    break;
                case R.id.btn_submit_3:
                    // From login, the result button finishes with 990 after success and 991 after
                    // an error; otherwise it restarts at step 1.
                    if (fromLogin) {
                        finishWithResult(step == Step.StepSuccess ? 990 : 991);
                        finish();
                    } else {
                        showStep(Step.Step1, null);
                    }
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only above Android 9 (P), and only when the theme follows the system, does a night-mode
        // change switch the background colour. recreate runs only when the colour actually
        // changes, so a call that matches the current colour leaves the activity alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.isThemeConfigurationFollowSystem()) {
                switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        if (SettingHelper.bgColor != SettingHelper.DARK) {
                            SettingHelper.changeBgColor(SettingHelper.DARK);
                            recreate();
                        }
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        if (SettingHelper.bgColor != SettingHelper.WHITE) {
                            SettingHelper.changeBgColor(SettingHelper.WHITE);
                            recreate();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StockViewHelper.setTheme(this, false);
        setContentView(R.layout.activity_fa);
        rootView = findViewById(R.id.root_view);
        WindowInsetsUtil.setInsetForView(rootView, WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime(), (params, insets) -> {
            params.topMargin = insets.top;
            params.leftMargin = insets.left;
            params.bottomMargin = insets.bottom;
            params.rightMargin = insets.right;
            return Unit.INSTANCE;
        });

        // Enabled from the start, so it handles every back press. From login it finishes with 991
        // and drops any stored session token; otherwise back does nothing on this screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fromLogin) {
                    finishWithResult(991);
                    clearBlockedSession();
                    finish();
                }
            }
        });

        // Loads step, username and the other launch values before the final showStep uses them.
        handleIntent(getIntent());

        if (getWindow() != null) {
            // ADJUST_PAN shifts the window so the focused field stays visible above the keyboard;
            // onDestroy replaces this mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        stepTitle = rootView.findViewById(R.id.step_title);
        stepTitle.setVisibility(View.GONE);
        // step 1
        step1Layout1 = rootView.findViewById(R.id.step_1_ll_1);
        step1Layout2 = rootView.findViewById(R.id.step_1_ll_2);
        step1Layout2.setVisibility(View.GONE);
        step1Layout3 = rootView.findViewById(R.id.step_1_ll_3);
        // step 2
        step2Layout = rootView.findViewById(R.id.step_2_ll_1);
        step2ErrorHint = rootView.findViewById(R.id.tv_step_2_error);
        step2Error = rootView.findViewById(R.id.et_step_2_error);
        // step info
        stepInfo = rootView.findViewById(R.id.tv_step_info);
        // usernameEdit
        usernameEdit = rootView.findViewById(R.id.et_username);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The inequality check stops recursion. setText fires this watcher again, and the
                // second pass finds the text already upper-case; setSelection then puts the cursor
                // back after the last character.
                if (s.length() > 0 && usernameEdit != null && !TextUtils.isEmpty(usernameEdit.getText())
                        && !usernameEdit.getText().toString().equals(s.toString().toUpperCase())) {
                    // 強制全部轉成Capital
                    usernameEdit.setText(s.toString().toUpperCase());
                    usernameEdit.setSelection(usernameEdit.getText().length());
                }
            }
        });
        otpEdit = rootView.findViewById(R.id.et_otp);
        firstPwEdit = rootView.findViewById(R.id.et_first_pw);
        // step 2 otp
        step2Edit = rootView.findViewById(R.id.et_step_2);
        // All inputs start on the normal background; submit clicks switch empty ones to the error
        // background.
        usernameEdit.setBackgroundResource(R.drawable.edittext_bg);
        otpEdit.setBackgroundResource(R.drawable.edittext_bg);
        firstPwEdit.setBackgroundResource(R.drawable.edittext_bg);
        step2Edit.setBackgroundResource(R.drawable.edittext_bg);

        // buttons
        submitButton1 = rootView.findViewById(R.id.btn_submit_1);
        submitButton2 = rootView.findViewById(R.id.btn_submit_2);
        submitButton3 = rootView.findViewById(R.id.btn_submit_3);
        cancelButton = rootView.findViewById(R.id.btn_cancel_2);
        // info
        resultImage = rootView.findViewById(R.id.result_im);

        submitButton1.setOnClickListener(this);
        submitButton2.setOnClickListener(this);
        submitButton3.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Must run after every view is bound, because showStep changes them. It opens the step
        // from INIT_STEP, Step1 by default, with the intent's data map.
        showStep(step, initDataMap);
    }

    @Override
    protected void onDestroy() {
        if (getWindow() != null) {
            // Resets the soft-input mode set in onCreate and keeps the keyboard hidden while the
            // window goes away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.onDestroy();
    }

    /**
     * The screens the activity can show. showStep treats any value other than Step2, StepSuccess
     * and StepError as Step1.
     */
    public enum Step {
        Step1, Step2, StepSuccess, StepError;

        /**
         * Looks up a step by name, ignoring case; for example "step2" gives Step2. A null or
         * unknown name gives StepError, so a bad INIT_STEP opens the error screen.
         */
        public static Step parse(String name) {
            for (Step step : Step.values()) {
                if (step.name().equalsIgnoreCase(name)) {
                    return step;
                }
            }
            return StepError;
        }
    }
}
