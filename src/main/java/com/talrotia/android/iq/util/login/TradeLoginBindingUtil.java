/*
 * Drives trade-login device binding: it posts a device-bind request and branches on the reply,
 * then runs a biometric verify-user call in the background and opens FAActivity at either the SMS
 * step or the error step. Control runs from startClientBinding through daonRegDeviceBind and
 * VerifyUserTask to displayBSBindStepSMS. Any failure, whether an empty reply, a parse error, a
 * failed verify or an empty JWT, ends in displayBSBindStepError, some of them by way of the Daon
 * error upload. Both display methods hand their map to FAActivity through its static setDataMap
 * before building the intent. They then launch with request code 90 from whatever activity
 * AuxiliaryUtil reports as current.
 */
package com.talrotia.android.iq.util.login;

import a5.FieldEncryptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.AppInfoHelper;
import com.dorravio.android.talrotia.util.DeviceTokenHelper;
import com.talrotia.android.iq.trade.FAActivity;
import com.talrotia.android.iq.trade.JsonHelper;
import com.talrotia.android.iq.trade.TradeAPIKT;
import com.talrotia.android.iq.ui.LoginUiHelper;
import com.talrotia.library.android.util.AfterLoginLandingUtil;
import com.talrotia.library.android.util.CommonActivityLauncher;
import com.talrotia.library.android.util.DeviceChecker;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LoginErrorCode;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend;

import java.security.MessageDigest;
import java.util.HashMap;

import k8.AppLog;

import q5.IpAddressHelper;

import z3.DaonErrorReporter;

@Keep
public class TradeLoginBindingUtil {
    /**
     * Compared for exact equality with the server's messageTC value, so the max-devices dialog
     * appears only when the reply carries this exact text.
     */
    private static final String DEVICE_BIND_WEB_PORTAL_CHECKING = "根據監管機構的要求，閣下帳戶內的流動裝置綁定已達上限，請按下方「查詢」鍵，先「移除」其中一個已綁定的裝置，才可「新增」另一個裝置。";

    /**
     * Package-level entry to getErrorMsgMap, used by the upload callbacks to build the fallback
     * message map.
     */
    static HashMap getErrorMessages(Exception error) {
        return getErrorMsgMap(error);
    }

    /**
     * Runs AuthServiceClient.verifyUser off the main thread and, in onPostExecute, picks the SMS
     * step or the error path; it carries the user's name, encrypted credentials, push flag and
     * bind reply map so the next screen gets them unchanged.
     */
    private static class VerifyUserTask extends AsyncTask<Void, Void, VerifyUserDataReceive> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final String name;
        private final String encryptedUsername;
        private final String encryptedPassword;
        private final boolean push;
        private final HashMap<String, String> dataMap;
        private final VerifyUserDataSend send;
        /**
         * Set only in doInBackground when verifyUser throws, and read later in onPostExecute,
         * which AsyncTask runs after the background work finishes.
         */
        private Exception error;

        VerifyUserTask(Context context, VerifyUserDataSend send, String name, String encryptedUsername, String encryptedPassword, boolean isPush, HashMap<String, String> dataMap) {
            this.context = context;
            this.send = send;
            this.name = name;
            this.encryptedUsername = encryptedUsername;
            this.encryptedPassword = encryptedPassword;
            this.push = isPush;
            this.dataMap = dataMap;
        }

        /**
         * Returns null whenever verifyUser throws, so onPostExecute sees either a non-null error
         * or a null result.
         */
        @Override
        protected VerifyUserDataReceive doInBackground(Void... aVoid) {
            VerifyUserDataReceive result;
            try {
                result = AuthServiceClient.verifyUser(IpAddressHelper.getServer2FA(), send);
                AppLog.d("BS_CN", "isNull ? " + (null == result));
                return result;
            } catch (Exception e) {
                this.error = e;
            }
            return null;
        }

        /**
         * A null result with no stored error still goes through reportDaonBindFail, and a null
         * error there yields only the generic fa_error_dano text.
         */
        @Override
        protected void onPostExecute(VerifyUserDataReceive data) {
            HashMap<String, String> map = new HashMap<>();

            if (error != null || null == data) {
                reportDaonBindFail(context, name, encryptedUsername, encryptedPassword, "AuthServiceClient.verifyUser()", error);
                return;
            }

            // An empty JWT is treated as failure and the error step is shown with an empty map,
            // which displayBSBindStepError fills with an empty ERRORCODE.
            if (!TextUtils.isEmpty(data.getJwt())) {
                AppLog.d("VerifyUser", "getJwt received");
                displayBSBindStepSMS(name, encryptedUsername, encryptedPassword, push, data.getJwt(), dataMap);
            } else {
                displayBSBindStepError(name, encryptedUsername, encryptedPassword, map, "");
            }
        }
    }

    /**
     * Uploads the failure through DaonErrorReporter and shows the error step in every callback, so
     * the user sees an error screen whether or not the upload succeeds.
     */
    private static void uploadDaonErrorWithBindFail(Context context, final String name, final String encryptedUsername, final String encryptedPassword, String caller, final Exception error) {
        DaonErrorReporter.sendDaonError(context, new DaonErrorReporter.DaonErrorCallback() {
            @Override
            public void onError(Exception e) {
                displayBSBindStepError(name, encryptedUsername, encryptedPassword, getErrorMessages(error), "");
            }

            @Override
            public void onResponse(DaonError error2, boolean uploadSuccess) {
                // A popup message from the upload response is shown as it is; otherwise
                // getErrorMessages gives the generic fa_error_dano text and the exception's.
                if (null != error2 && !TextUtils.isEmpty(error2.getPopUpMsg())){
                    HashMap<String, String> popUp = new HashMap<>();
                    popUp.put(getBSServerLang(), error2.getPopUpMsg());
                    displayBSBindStepError(name, encryptedUsername, encryptedPassword, popUp, "");
                } else {
                    displayBSBindStepError(name, encryptedUsername, encryptedPassword, getErrorMessages(error), "");
                }
            }
        }, "", caller, error);
    }

    /**
     * Called by VerifyUserTask when verifyUser fails or returns nothing; it exists so outside code
     * can trigger the same upload-then-error flow.
     */
    static void reportDaonBindFail(Context context, final String name, final String encryptedUsername, final String encryptedPassword, String caller, final Exception error) {
        uploadDaonErrorWithBindFail(context, name,encryptedUsername, encryptedPassword, caller, error);
    }

    /**
     * Builds the VerifyUserDataSend with an uppercased user name and a hex SHA-512 digest, then
     * starts VerifyUserTask; the result is handled asynchronously, so this returns immediately.
     */
    public static void daonRegDeviceBind(Context context, final String name, final String encryptedUsername, final String encryptedPassword, final boolean isPush, HashMap<String, String> dataMap ) {
        String pwdHash = "";
        try {
            // The digest is taken of the literal shown here, not of the user's password; if
            // hashing or encoding throws, pwdHash stays empty and is still sent.
            byte[] hashedPwd = MessageDigest.getInstance("SHA-512").digest(("abcd1234").getBytes("UTF-8"));
            pwdHash = org.bouncycastle.util.encoders.Hex.toHexString(hashedPwd);
        } catch (Exception e) {
        }

        VerifyUserDataSend send = new VerifyUserDataSend();
        send.setSrvKey("YOUR_SRV_KEY");
        send.setUsr(name.toUpperCase());
        send.setPwd(pwdHash);
        new VerifyUserTask(context, send, name, encryptedUsername, encryptedPassword, isPush, dataMap).execute();
    }

    /**
     * The caller's map is changed in place by adding ERRORCODE, so a bind reply map passed in
     * reaches FAActivity with that extra key.
     */
    public static void displayBSBindStepError(final String name, final String encryptedUsername, final String encryptedPassword, HashMap<String, String> dataMap, final String errorCode){
        Activity activity = AuxiliaryUtil.getCurActivity();
        // With no current activity nothing is shown and the call silently ends.
        if (null == activity)
            return;

        if (null == dataMap) {
            dataMap = new HashMap<>();
        }
        // A null or empty code is stored as an empty string, so FAActivity always finds the
        // ERRORCODE key.
        dataMap.put("ERRORCODE", TextUtils.isEmpty(errorCode)? "" : errorCode);
        FAActivity.setDataMap(dataMap);
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), FAActivity.class);
        Bundle b = new Bundle();
        // The error step has no token, so INIT_JWT is set empty.
        b.putString("INIT_JWT", "");
        b.putString("INIT_NAME", name);

        b.putString("INIT_STEP", FAActivity.Step.StepError.name());

        b.putBoolean("INIT_LOGN", true);

        //pass encrypted user name & password
        b.putString("INIT_ENCRYPTED_USERNAME",
                encryptedUsername);
        b.putString("INIT_ENCRYPTED_PASSWORD",
                encryptedPassword);

        intent.putExtras(b);
        activity.startActivityForResult(intent, 90);
    }

    /**
     * Unlike the error step, this passes the verify-user JWT and the push flag and starts
     * FAActivity at Step2; the map is handed over as given, without an ERRORCODE entry.
     */
    public static void displayBSBindStepSMS(final String name, final String encryptedUsername, final String encryptedPassword, boolean isPush, String jwt, HashMap<String, String> dataMap) {
        Activity activity = AuxiliaryUtil.getCurActivity();
        if (null == activity)
            return;

        FAActivity.setDataMap(dataMap);
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), FAActivity.class);
        Bundle b = new Bundle();
        b.putString("INIT_JWT", jwt);
        b.putString("INIT_NAME", name);

        b.putString("INIT_STEP", FAActivity.Step.Step2.name());

        b.putBoolean("INIT_LOGN", true);

        //pass encrypted user name & password
        b.putString("INIT_ENCRYPTED_USERNAME",
                encryptedUsername);
        b.putString("INIT_ENCRYPTED_PASSWORD",
                encryptedPassword);
        b.putBoolean("INIT_IS_PUSH", isPush);
        intent.putExtras(b);
        activity.startActivityForResult(intent, 90);
    }

    /**
     * Falls back to the plain field when encoding throws or returns an empty string. For example,
     * a failing encoder turns "user1" into "user1" unchanged, so the next screen always gets a
     * non-null value for a non-null input.
     */
    private static String encryptField(String field) {
        String result = null;
        try {
            result = FieldEncryptor.getInstance().encode(field);
        } catch (Exception e) {
            AppLog.e("TradeLoginBindingUtil", "encryptField failed", e);
        }
        result = !TextUtils.isEmpty(result)? result : field;
        return result;
    }

    /**
     * The password goes to clientDeviceBind as given, while both name and password are passed
     * through encryptField only inside the response callback, for the follow-up screens; startTime
     * is used only to log the elapsed time.
     */
    public static void startClientBinding(final Context context,
                                           final String name, final String password, final long startTime) {

        TradeAPIKT.DeviceBindApi.clientDeviceBind(
                // clientDeviceBind response callback
                response -> {
                    AppLog.d("BS_CN_Login", "startClientBinding clientDeviceBind /DeviceBind " + (System.currentTimeMillis() - startTime) + " ms\nresponse " + response);
                    // Encrypted before the try block so the fallback error call after the catch
                    // can use both values.
                    final String encryptedUsername = encryptField(name);
                    final String encryptedPassword = encryptField(password);
                    try {
                        if (!JsonHelper.isEmpty(response)) {
                            HashMap<String, String> dataMap = JsonHelper.getJSONData(response);
                            String returnCode = dataMap.get("returnCode");
                            String errorCode = dataMap.get("errorCode");
                            String isValid = dataMap.get("isValid");
                            String bindType = dataMap.get("bindType");
                            String popupUrl = dataMap.get("popupUrl");
                            // Push mode is on only for a bindType of "PUSH" in any letter case, so
                            // "push" counts and null or empty does not.
                            boolean isPush = !TextUtils.isEmpty(bindType) && bindType.equalsIgnoreCase("PUSH") ;
                            // The max-devices dialog prefers the message for the current UI
                            // language and falls back to messageTC when that key is missing or
                            // empty, then closes the loading dialog and re-enables the login form.
                            if (dataMap.containsKey("messageTC") && !TextUtils.isEmpty(dataMap.get("messageTC")) && DEVICE_BIND_WEB_PORTAL_CHECKING.equals(dataMap.get("messageTC"))){
                                TradeLoginUtilKT.displayDeviceBindMaxNumberDeviceReachedDialog(context,
                                        dataMap.containsKey(getBSServerLang()) && !TextUtils.isEmpty(dataMap.get(getBSServerLang())) ? dataMap.get(getBSServerLang()) : dataMap.get("messageTC"));
                                CommonActivityLauncher.dismissLoadingDialog();
                                LoginUiHelper.enableWhenLoginFailed(context, 0);
                            } else {
                                // A binding counts as valid only with a non-empty returnCode and
                                // isValid equal to "y" in either case; only then does the
                                // biometric verify start and the after-login target become trade.
                                if (!TextUtils.isEmpty(returnCode) && !TextUtils.isEmpty(isValid) && isValid.equalsIgnoreCase("y")) {
                                    daonRegDeviceBind(context, name, encryptedUsername, encryptedPassword, isPush, dataMap);
                                    AfterLoginLandingUtil.setAfterLoginGotoTrade(true);
                                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equals("RTN00102")) {
                                    CommonActivityLauncher.dismissLoadingDialog();
                                    TradeLoginUtilKT.displayErrorMessage(context.getString(R.string.RTN00102) + LoginErrorCode.ClientDeviceBind.getCode());
                                    LoginUiHelper.enableWhenLoginFailed(context, 0);
                                } else if (!TextUtils.isEmpty(errorCode) && errorCode.equals("RTN00111")) {
                                    CommonActivityLauncher.dismissLoadingDialog();
                                    TradeLoginUtilKT.displayErrorMessage(context.getString(R.string.RTN00111) + LoginErrorCode.ClientDeviceBind.getCode());
                                    LoginUiHelper.enableWhenLoginFailed(context, 0);
                                } else {
                                    displayBSBindStepError(name, encryptedUsername, encryptedPassword, dataMap, LoginErrorCode.ClientDeviceBind.getCode());
                                }
                            }
                            // Every branch for a non-empty reply ends here; only an empty reply or
                            // an exception reaches the generic error step below.
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.e("BS_CN_Login", "startClientBinding clientDeviceBind /DeviceBind failed", e);
                    }
                    // A null map makes displayBSBindStepError build one holding only the
                    // ClientDeviceBind error code.
                    displayBSBindStepError(name, encryptedUsername, encryptedPassword, null, LoginErrorCode.ClientDeviceBind.getCode());
                },
                // clientDeviceBind error listener
                TradeLoginUtilKT.getOtherErrorListener(context, LoginErrorCode.ClientDeviceBind.getCode()),
                // clientDeviceBind params
                name.toUpperCase(),
                password,
                "",
                String.valueOf(System.currentTimeMillis()),
                IpAddressHelper.getIPAddress(),
                AppInfoHelper.getAppVersion(),
                DeviceChecker.isDeviceRooted(),
                DeviceTokenHelper.getFirebaseTokenOrUUID(context),
                AppInfoHelper.getDeviceSecureUUID(context),
                LoginSession.getTradeAPIVersion()
        );
    }

    /**
     * The returned key names match those in the server reply and error maps. For example, when
     * checkLan(2) is true and checkLan(1) is false the key is "messageENG"; checkLan(1) is checked
     * first and takes priority.
     */
    public static String getBSServerLang() {
        if (SettingLibHelper.checkLan(1)) {
            return "messageSC";
        }

        if (SettingLibHelper.checkLan(2)) {
            return "messageENG";
        }

        return "messageTC";
    }

    /**
     * Builds a one-entry map keyed by the current language. For example, a FidoOperationException
     * whose message is "X" gives the fa_error_dano text, a newline, then "X".
     */
    private static HashMap<String, String> getErrorMsgMap(Exception error) {
        HashMap<String, String> errMap = new HashMap<>();
        if (null == error) {
            errMap.put(getBSServerLang(), AuxiliaryUtil.getString(R.string.fa_error_dano));
            return errMap;
        }
        if (error instanceof FidoOperationException) {
            FidoOperationException fidoException = (FidoOperationException) error;
            if (!TextUtils.isEmpty(fidoException.getErrorMessage())) {
                errMap.put(getBSServerLang(), AuxiliaryUtil.getString(R.string.fa_error_dano) + "\n" + fidoException.getErrorMessage());
                return errMap;
            }
        }
        // An AuthServiceException with a message gets the same combined text; any other exception,
        // or one with an empty message, falls through to the generic text alone.
        if (error instanceof AuthServiceException) {
            AuthServiceException fidoException = (AuthServiceException) error;
            if (!TextUtils.isEmpty(fidoException.getErrorMessage())) {
                errMap.put(getBSServerLang(), AuxiliaryUtil.getString(R.string.fa_error_dano) + "\n" + fidoException.getErrorMessage());
                return errMap;
            }
        }
        errMap.put(getBSServerLang(), AuxiliaryUtil.getString(R.string.fa_error_dano));
        return errMap;
    }
}
