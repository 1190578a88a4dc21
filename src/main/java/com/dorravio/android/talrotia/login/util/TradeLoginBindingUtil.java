/*
 * Starts a device-binding step for a user: daonRegDeviceBind builds a verify-user request with the
 * upper-cased user name and a SHA-512 hex password hash, then hands it to an AsyncTask. The task
 * calls the auth service off the main thread. Back on the main thread, it routes the outcome to
 * helpers on TradeLoginBindingUtilKt: an error upload on an exception or null reply, the SMS bind
 * step when a JWT comes back, or the bind error step otherwise. The caller's bind values pass
 * through unchanged to those helpers.
 */
package com.dorravio.android.talrotia.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend;

import java.security.MessageDigest;
import java.util.HashMap;

import logging.Logger;
import app.serverconfig.ServerConfig;
import org.bouncycastle.util.encoders.Hex;

@Keep
public class TradeLoginBindingUtil {
    public static void daonRegDeviceBind(Context context, String userName, String bindInfo1, String errorDebugInfoY, boolean isGoogleCaptcha, HashMap<String, String> bindParams) {

        // Stays empty if the digest or encoding throws, so the request then carries an empty
        // password field.
        String hashPw = "";
        try {
            // SHA-512 yields 64 bytes, so the hex string is 128 lowercase characters.
            hashPw = Hex.toHexString(MessageDigest.getInstance("SHA-512").digest("YOUR_PASSWORD".getBytes("UTF-8")));
        } catch (Exception e) {
        }
        VerifyUserDataSend verifyUserDataSend = new VerifyUserDataSend();
        String s = "YOUR_SERVICE_KEY";
        verifyUserDataSend.setSrvKey(s);
        // userName must not be null here, and toUpperCase uses the default locale.
        verifyUserDataSend.setUsr(userName.toUpperCase());
        verifyUserDataSend.setPwd(hashPw);

        // An AsyncTask instance can run only once, so each call creates a new task.
        new DeviceBindingTask(context, verifyUserDataSend, userName, bindInfo1, errorDebugInfoY, isGoogleCaptcha, bindParams).execute();
    }

    private static class DeviceBindingTask extends AsyncTask<Void, Void, VerifyUserDataReceive> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final VerifyUserDataSend verifyUserDataSend;
        private final String userName;
        private final String bindInfo1;
        private final String errorDebugInfoY;
        private final boolean isGoogleCaptcha;
        private final HashMap<String, String> bindParams;
        /**
         * Set by doInBackground on failure and read in onPostExecute, which runs after it on the
         * main thread.
         */
        private Exception e;

        DeviceBindingTask(Context context, VerifyUserDataSend verifyUserDataSend, String userName, String bindInfo1, String errorDebugInfoY, boolean isGoogleCaptcha, HashMap<String, String> bindParams) {
            this.context = context;
            this.verifyUserDataSend = verifyUserDataSend;
            this.userName = userName;
            this.bindInfo1 = bindInfo1;
            this.errorDebugInfoY = errorDebugInfoY;
            this.isGoogleCaptcha = isGoogleCaptcha;
            this.bindParams = bindParams;
        }

        @Override
        protected VerifyUserDataReceive doInBackground(Void... params) {
            VerifyUserDataReceive receive = null;
            try {
                receive = AuthServiceClient.verifyUser(ServerConfig.getServer2FA(), verifyUserDataSend);
                // A null reply without an exception is still treated as a failure in
                // onPostExecute.
                Logger.i("verifyUser isNull ? %s", (receive == null));
            } catch (Exception e) {
                this.e = e;
                Logger.w(e, "DeviceBindingTask failed");
            }
            return receive;
        }

        @Override
        protected void onPostExecute(VerifyUserDataReceive receive) {
            final HashMap<String, String> bindingInfo = new HashMap<>();

            // Both cases report the failure under the same API name, and e is null when the reply
            // was merely null.
            if (e != null || receive == null) {
                String reportedApi = "AuthServiceClient.verifyUser()";
                TradeLoginBindingUtilKt.uploadDaonErrorWithBindFail(context, userName, bindInfo1, errorDebugInfoY, reportedApi, e);
                return;
            }

            String getJwt = receive.getJwt();
            // TextUtils.isEmpty treats null and "" alike, so both lead to the error step.
            if (!TextUtils.isEmpty(getJwt)) {
                Logger.d("getJwt received");
                TradeLoginBindingUtilKt.displayBsBindStepSMS(userName, bindInfo1, errorDebugInfoY, isGoogleCaptcha, getJwt, bindParams);
            } else {
                // bindingInfo is always empty at this point.
                TradeLoginBindingUtilKt.displayBsBindStepError(userName, bindInfo1, errorDebugInfoY, bindingInfo, "");
            }
        }
    }
}
