/*
 * Keeps the device's push-notification token in a static field mirrored in the "PrefAll" shared
 * preferences, and moves the device from an old token to a new one. readOldRegisterId seeds the
 * field from storage. registerAlert4Server then compares a newly issued token with the field; on a
 * change it clears the old server registration and topic subscriptions, stores the new token and
 * re-initialises topics, and it registers alert types with GcmRegistration when the user is logged
 * in. updatePid sends a request, repeated on each call until accepted, that carries the user's old
 * and new ids, and other helpers report process and foreground state.
 */
package com.dorravio.android.talrotia.screen.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.interfaces.GcmRegisterOrUnregisterInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.crypto3.PidCipher;

import logging.Logger;

import java.util.List;

import org.json.JSONObject;

import app.push.TopicManager;

import app.news7.GcmRegistration;

import app.url.ServerEndpoint;

import prefs.PreferenceKeys;

@Keep
public class NotificationUtils {
    /**
     * Old and current id strings; updatePid joins both with the user id before encoding them into
     * its token.
     */
    private static final String gcm_pid_TALROTIA_old = "DORRAVIO";
    private static final String gcm_pid_TALROTIA = "BRIGHTSMARTFCM";
    /**
     * Preference key that writeRegisterIdFCM writes and readOldRegisterId reads back.
     */
    private static final String PREF_REGISTER_ID_FCM = "FCM_RegistrationId";
    /**
     * Boolean preference that turns true once the server accepts updatePid's request; while it is
     * false, each updatePid call sends the request again.
     */
    private static final String UPDATE_PID = "updatePid";
    /**
     * In-memory copy of the current token, empty until readOldRegisterId finds a stored one or
     * registerAlert4Server sets it; registerAlert4Server treats an empty value as "no earlier
     * token".
     */
    private static String	regId = "";
    @Keep
    public static int priceNum;
    @Keep
    public static int newsNum;


    public static String getRegId()
    {
        return regId;
    }


    public static String getGcm_pid(){

        return gcm_pid_TALROTIA;
    }

    /**
     * Compares every running process name with packageName for an exact match; the loop does not
     * stop early, so the result only says whether any process matched.
     */
    public static boolean isApplicationRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        boolean isRunning = false;
        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos){
            if(procInfo.processName.equals(packageName)){
                isRunning = true;
            }
        }
        Logger.i("isApplicationRunning App %s running.", (isRunning ? "is" : "is not"));
        return isRunning;
    }

    public static boolean isTopActivity() {
        // Reports false when no app status object is set, so an unknown state counts as
        // background.
        if (CommonUtils.getAppStatus() != null) return CommonUtils.getAppStatus().isAppOnForeground();
        else return false;
    }



    /**
     * Only a non-empty stored value replaces regId; a missing or empty preference leaves regId
     * unchanged.
     */
    public static void readOldRegisterId(Context context){
        SharedPreferences prefs = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        if (prefs != null){
            String tempStr = prefs.getString(PREF_REGISTER_ID_FCM, "");
            if(!TextUtils.isEmpty(tempStr)) {
                regId = tempStr;
            }
        }
    }




    public static void register(Context context, GcmRegisterOrUnregisterInterface groui, String api_key, String... notification_type)
    {
        GcmRegistration.register(context, groui, api_key, notification_type);
    }



    /**
     * Example: with regId "" and a new token "abc", topics "sc" and "tc" are dropped, regId
     * becomes "abc" and is persisted, and TopicManager.init runs; a second call with "abc" and
     * reinit false skips all of that and only does the logged-in registrations below.
     */
    public static void registerAlert4Server(Context context, String regId, boolean reinit)
    {
        if(!NotificationUtils.regId.equals(regId)){
            // With no earlier token only the two fixed topic groups are cleared; otherwise the old
            // token is also deleted on the server and the topics for the current language are
            // dropped.
            if(TextUtils.isEmpty(NotificationUtils.regId)){
                TopicManager.unsubscribeFromAllTopics("sc");
                TopicManager.unsubscribeFromAllTopics("tc");
            }else{
                unregisterAll(context,NotificationUtils.regId);
                TopicManager.unsubscribeFromAllTopics(SettingLibHelper.getLang());
            }
            // The field is set before TopicManager.init and before the registrations below, which
            // pass NotificationUtils.regId rather than the parameter.
            NotificationUtils.regId = regId;
            writeRegisterIdFCM(context,regId);
            TopicManager.init();
        }else{
            if (reinit){
                TopicManager.init();

            }

        }
        // Type "101" is registered for any logged-in user and "109" only when the watch-list news
        // setting is on; both run even when the token did not change.
        if(CommonUtils.loginOn) {
            GcmRegistration.register(context, null, NotificationUtils.regId, "101");
            if (SettingHelper.watchListnews_notice) {
                GcmRegistration.register(context, null, NotificationUtils.regId, "109");
            }
        }
    }

    /**
     * Sends a request on the shared thread pool to the delete-device endpoint, with the token as a
     * query parameter; only a resultCode of "0" removes the stored registration id, and a response
     * that fails to parse is logged.
     */
    public static void unregisterAll(Context context,String regId)
    {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(ServerEndpoint.MessageManagerEndpoint.DeleteDeviceServlet.INSTANCE.getReplacedDomain()).append("?token=").append(regId);
        CommonUtils.threadPool.submit(() ->
                                     RequestCommand.send4StringData(response -> {
                                         try {
                                             JSONObject response_json = new JSONObject(response);
                                             String resultCode = response_json.optString("resultCode");
                                             if (resultCode.equals("0")) {
                                                 removeOldRegisterId(context);
                                             }
                                         } catch (Exception e) {
                                             Logger.w(e, "unregisterAll failed");
                                         }
                                     }, error -> {

                                     }, sBuilder.toString(), ""));
    }

    public static void updatePid(Context context){
        SharedPreferences editor = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // Runs until the server has accepted the update once
        if(!editor.getBoolean(UPDATE_PID,false)){
            try{
                // The plain text is "uid,old id,current id" before PidCipher encodes it; an
                // exception here is caught below, and then no request is sent.
                String newTokenKey = PidCipher.getInstance().encodeUpdatePID(TalroTiaUserUtil.getUID() + "," + gcm_pid_TALROTIA_old + "," + getGcm_pid());
                String url = ServerEndpoint.MessageManagerEndpoint.ChangePriceAlertServlet.INSTANCE.getReplacedDomain();
                String tempParams = "token=" + newTokenKey;
                CommonUtils.threadPool.submit(new Thread(() -> RequestCommand.postForString(response -> {
                    try {
                        JSONObject response_json = new JSONObject(response);
                        String resultCode = response_json.optString("resultCode");
                        // Codes "0", "-2" and "-3" all count as done, so the flag is set and later
                        // calls skip the request; any other code leaves it false for a retry on
                        // the next call.
                        if (resultCode.equals("0") || resultCode.equals("-2") || resultCode.equals("-3")) {
                            editor.edit().putBoolean(UPDATE_PID,true).apply();
                        }
                    } catch (Exception e) {
                        Logger.w(e, "updatePid failed");
                    }
                }, error -> Logger.w(error, "updatePid request failed"), url, tempParams)));
            }catch (Exception e){
                Logger.w(e, "updatePid failed");

            }
        }
    }

    public static void unregister(Context context, GcmRegisterOrUnregisterInterface groui, String api_key, String unregAction, String... notification_type)
    {
        GcmRegistration.unregister(context, groui, api_key, unregAction, notification_type);
    }

    /**
     * Removes the entry under PreferenceKeys.REGISTRATION_ID, which is not the key that
     * writeRegisterIdFCM writes.
     */
    public static void removeOldRegisterId(Context context) {
        context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().remove(PreferenceKeys.REGISTRATION_ID).apply();
    }

    private static void writeRegisterId(Context context, String registerId) {
        context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putString(PreferenceKeys.REGISTRATION_ID, registerId).apply();
    }

    /**
     * Saved asynchronously with apply; readOldRegisterId reads this key back.
     */
    public static void writeRegisterIdFCM(Context context, String registerId) {
        context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putString(PREF_REGISTER_ID_FCM, registerId).apply();
    }

}
