/*
 * Runs the first 2FA step, binding this device to a user, whenever the handler receives a message
 * on its Looper; the message contents are not read. It rejects users already bound on this device,
 * then sends the credentials, OTP and device details through clientDeviceBind. A valid reply
 * blocks the session token and hands the reply map to verifyUserOf. Any other reply, or a failed
 * request handled by BindErrorListener, ends on StepError.
 */
package com.dorravio.android.talrotia.fa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.request.BsSessionTokenUtil;
import app.serverconfig.ServerConfig;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.dorravio.android.talrotia.util.DeviceInfo2;
import com.talrotia.library.android.util.RootCheckUtil;
import com.android.volley.Response;

import app.qualevik.BindedSecuritiesHelper;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

class BindHandler extends Handler {
    final FAActivity activity;

    BindHandler(FAActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The stored session token is cleared before every attempt, including ones rejected just
        // below.
        FAActivity.clearSessionTokenOf(activity);

        // A stored username wins; otherwise the typed input is upper-cased, so "ab12" is both
        // checked and sent as "AB12".
        String username = !TextUtils.isEmpty(FAActivity.getUsername(activity)) ? FAActivity.getUsername(activity) : FAActivity.getUsernameInput(activity).getText().toString().toUpperCase();
        if (!TextUtils.isEmpty(username) && BindedSecuritiesHelper.isBindedUserExistByDisplayName(activity, username)) {
            Map<String, String> item = new HashMap<String, String>();
            item.put(FAActivity.messageKeyOf(activity), activity.getString(R.string.fa_error_already));
            FAActivity.showStepOf(activity, FAActivity.Step.StepError, item);
            return;
        }

        String uuid = DeviceInfo2.getDeviceSecureUUID(activity);
        // A null device UUID is sent as an empty string rather than null.
        if (uuid == null) {
            uuid = "";
        }

        final long startTime = System.currentTimeMillis();
        TradeAPIKT.DeviceBindApi.clientDeviceBind(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.i("[%s ms] 2FA clientDeviceBind", (System.currentTimeMillis() - startTime));

                // Buttons are re-enabled only for a non-empty response; an empty one goes straight
                // to StepError with no data.
                if (!TextUtils.isEmpty(response)) {

                    FAActivity.getSubmit1Button(activity).setEnabled(true);
                    FAActivity.getCancelButton(activity).setEnabled(true);
                    FAActivity.getSubmit2Button(activity).setEnabled(true);

                    Map<String, String> item = TradeUtil.getJSONData(response);

                    // Success needs a non-empty returnCode and an isValid equal to "y" in any
                    // case, so "Y" passes while "n" or a missing key sends the whole map to
                    // StepError.
                    if (!TextUtils.isEmpty(item.get("returnCode")) && !TextUtils.isEmpty(item.get("isValid")) && "y".equalsIgnoreCase(item.get("isValid"))) {
                        BsSessionTokenUtil.setSessionTokenBlocked(FAActivity.getUsername(activity), item.get("session_token"));
                        FAActivity.verifyUserOf(activity, item);
                    } else {
                        FAActivity.showStepOf(activity, FAActivity.Step.StepError, item);
                    }
                } else {
                    FAActivity.showStepOf(activity, FAActivity.Step.StepError, null);
                }
            }
        }, new BindErrorListener(this), (username), FAActivity.getFirstPasswordInput(activity).getText().toString(), FAActivity.getOtpInput(activity).getText().toString(), String.valueOf(System.currentTimeMillis()), ServerConfig.getIPAddress(), DeviceInfo2.getAppVersion(), RootCheckUtil.isDeviceRooted(), DeviceIdentifier.getFirebaseTokenOrUUID(activity), uuid, LoginUtil.getTradeAPIVersion());
    }
}
