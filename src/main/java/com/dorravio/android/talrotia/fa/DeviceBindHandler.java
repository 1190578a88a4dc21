/*
 * Runs step 1's device bind on the main looper once BsServerListThread reports that the server
 * list loaded; any message triggers it, whatever its what value. It refuses a username already
 * bound on this device. Otherwise it calls clientDeviceBind, and when the server marks the
 * credentials valid it stores the returned session token and moves on to FAActivity.verifyUser.
 * Every other outcome ends on the error screen.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.RootCheckUtil;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.dorravio.android.talrotia.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import app.request.BsSessionTokenUtil;

import app.qualevik.BindedSecuritiesHelper;

import logging.Logger2;

import app.serverconfig.ServerConfig;

public class DeviceBindHandler extends Handler {
    final FAActivity activity;

    public DeviceBindHandler(FAActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Drops any token left from an earlier attempt before a new bind can store one.
        activity.clearBlockedSession();
        // The username passed in by the intent takes priority; otherwise the typed field is used,
        // upper-cased.
        String usr = !TextUtils.isEmpty(activity.username) ? activity.username : activity.usernameEdit.getText().toString().toUpperCase();
        if (!TextUtils.isEmpty(usr) && BindedSecuritiesHelper.isBindedUserExistByDisplayName(activity, usr)) {
            Map<String, String> data = new HashMap<>();
            // The refusal text is stored under the current language key, which showStep reads for
            // the error screen.
            data.put(activity.getErrorMessageKey(), activity.getString(R.string.fa_error_already));
            activity.showStep(FAActivity.Step.StepError, data);
        } else {
            final String deviceUUID = DeviceInfo.getDeviceSecureUUID(activity);
            // A null secure UUID is sent as an empty string.
            String uuid = deviceUUID == null ? "" : deviceUUID;
            long startTime = System.currentTimeMillis();
            TradeAPIKT.ClientDeviceBind.clientDeviceBind(response -> {
                Logger2.i("[%s ms] 2FA clientDeviceBind", System.currentTimeMillis() - startTime);
                if (!TextUtils.isEmpty(response)) {
                    activity.submitButton1.setEnabled(true);
                    activity.cancelButton.setEnabled(true);
                    activity.submitButton2.setEnabled(true);
                    Map<String, String> data = TradeUtil.getJSONData(response);
                    // The bind counts as valid only when returnCode is non-empty and isValid
                    // equals "y" in any case. For example, isValid "Y" passes, while "N" or a
                    // missing value goes to the error screen with the reply's data.
                    if (!TextUtils.isEmpty(data.get("returnCode"))
                            && !TextUtils.isEmpty(data.get("isValid"))
                            && "y".equalsIgnoreCase(data.get("isValid"))) {
                        // verify user
                        BsSessionTokenUtil.setSessionTokenBlocked(activity.username, data.get("session_token"));
                        // verifyUser reads the token back under activity.username, the same key
                        // used just above, so both sides must keep using that field rather than
                        // the typed name.
                        activity.verifyUser(data);
                    } else {
                        activity.showStep(FAActivity.Step.StepError, data);
                    }
                } else {
                    activity.showStep(FAActivity.Step.StepError, null);
                }
            }, new DeviceBindErrorListener(this), usr, activity.firstPwEdit.getText().toString(), activity.otpEdit.getText().toString(), String.valueOf(System.currentTimeMillis()), ServerConfig.getIPAddress(), DeviceInfo.getAppVersion(),
                    RootCheckUtil.isDeviceRooted(), DeviceIdentifier.getFirebaseTokenOrUUID(activity), uuid, LoginUtil.getTradeAPIVersion());
        }
    }
}
