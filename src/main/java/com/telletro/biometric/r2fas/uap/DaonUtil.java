/*
 * Reads the 2FA service-user records that SharedPreferencesHelper keeps under a securities service
 * key and a futures service key, and maps between their display names and user ids. The lookups
 * search the securities records first, then the futures ones, and return the first match. The user
 * list and the "_2FA" suffix use only the securities records. That list also decides which push
 * topics the device joins. sendDaonError gets the FCM token, posts a JSON error report with device
 * and user-mapping details, and removes a stored user when the server replies with an erase
 * action.
 */
package com.telletro.biometric.r2fas.uap;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.openacc.Common.BSWebAPI;
import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telletro.biometric.r2fas.uap.util.ServiceKeyUtil;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DaonUtil {

    /**
     * Returns "_2FA" when at least one securities user with a non-empty display name is stored,
     * otherwise ""; a null context falls back to the global one.
     */
    public static String getAdPostfix(Context p_context) {
        if(p_context == null) {
            p_context = AuxiliaryUtil.getGlobalContext();
        }
        List<String> list = getServiceUsersList(p_context);
        if(list.isEmpty()) {
            return "";
        }
        return "_2FA";
    }

    /**
     * Finds the user id for a display name, taking the first match in the securities records and
     * then in the futures records. Null entries are skipped, and the result is "" for a null
     * context, an empty name or no match.
     */
    public static String getServiceUsers(Context p_context, String p_userName){
        if (p_context == null || TextUtils.isEmpty(p_userName)) {
            return "";
        }

        StringBuilder sb = new StringBuilder("");
        SharedPreferencesHelper.UserData[] datas_sec = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getSecuritiesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_sec) {
            if (data != null) {
                if (data.getUserDisplayName().equals(p_userName)) {
                    return data.getUserId();
                }
            }
        }

        AppLogger.d("2FA_sec", sb.toString());

        SharedPreferencesHelper.UserData[] datas_fut = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getFuturesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_fut) {
            if (data != null) {
                if (data.getUserDisplayName().equals(p_userName)) {
                    return data.getUserId();
                }
            }
        }

        return "";
    }

    /**
     * Collects non-empty display names from the securities records only, in stored order and
     * keeping duplicates; a null context gives an empty list, not null.
     */
    public static List<String> getServiceUsersList(Context p_context){
        List<String> list = new ArrayList<>();

        if (p_context == null) {
            return list;
        }

        StringBuilder sb = new StringBuilder("");
        SharedPreferencesHelper.UserData[] data_sec = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getSecuritiesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: data_sec) {
            if (data != null) {
                if (!TextUtils.isEmpty(data.getUserDisplayName())) {
                    list.add(data.getUserDisplayName());
                }
            }

        }
        AppLogger.d("2FA_sec", sb.toString());

        return list;
    }

    /**
     * Maps a user id back to its display name, searching in the same order as getServiceUsers and
     * returning "" on missing input or no match.
     */
    public static String getUsersDisplayName(Context p_context, String p_userId) {
        if (p_context == null || TextUtils.isEmpty(p_userId)) {
            return "";
        }

        StringBuilder sb = new StringBuilder("");
        SharedPreferencesHelper.UserData[] datas_sec = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getSecuritiesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_sec) {
            if (data != null) {
                if (data.getUserId().equals(p_userId)) {
                    return data.getUserDisplayName();
                }
            }
        }

        AppLogger.d("2FA_sec", sb.toString());

        SharedPreferencesHelper.UserData[] datas_fut = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getFuturesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_fut) {
            if (data != null) {
                if (data.getUserId().equals(p_userId)) {
                    return data.getUserDisplayName();
                }
            }
        }

        return "";
    }

    /**
     * Runs the same search as getServiceUsers but only reports whether the display name exists in
     * either record set.
     */
    public static boolean hasServiceUsers(Context p_context, String p_userDisplayName){
        if (p_context == null || TextUtils.isEmpty(p_userDisplayName)) {
            return false;
        }

        StringBuilder sb = new StringBuilder("");
        SharedPreferencesHelper.UserData[] datas_sec = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getSecuritiesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_sec) {
            if (data != null) {
                if (data.getUserDisplayName().equals(p_userDisplayName)) {
                    return true;
                }
            }
        }

        AppLogger.d("2FA_sec", sb.toString());

        SharedPreferencesHelper.UserData[] datas_fut = SharedPreferencesHelper.getServiceUserDatas(ServiceKeyUtil.getFuturesServiceKey(), p_context);
        for (SharedPreferencesHelper.UserData data: datas_fut) {
            if (data != null) {
                if (data.getUserDisplayName().equals(p_userDisplayName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Formats an exception message to be appended to an error text: a message "timeout" gives "\n
     * (timeout)", and a null exception or empty message gives "".
     */
    public static String getErrorStringByException(Exception p_ex) {
        String ex = "";

        if (p_ex != null && !TextUtils.isEmpty(p_ex.getLocalizedMessage())) {
                ex = "\n (" + p_ex.getLocalizedMessage() + ")";
        }

        return ex;
    }

    public static void regBSPushTopic(){
        try {
            // Joins all_users first, then joins either the bound or the non-bound topic and leaves
            // the other, depending on whether any securities user is stored.
            FirebaseMessaging.getInstance().subscribeToTopic("all_users");

            // If no activity is current, the null context yields an empty list and the device is
            // treated as having no bound users.
            List<String> listusers = DaonUtil.getServiceUsersList(AuxiliaryUtil.getCurActivity());
            if(listusers != null && listusers.size() > 0) {
                FirebaseMessaging.getInstance().subscribeToTopic("binded_users");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("non_binded_users");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("non_binded_users");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("binded_users");
            }

        } catch (Exception ex) {
            AppLogger.e("Error", "reg BSTopic ", ex);
        }
    }

    /**
     * Nothing is sent until the FCM token arrives. If fetching the token fails, only a warning is
     * logged and neither listener is called. On a reply, p_listener receives the parsed DaonError,
     * while request failures go straight to p_errorListener.
     */
    public static void sendDaonError(final Context p_context, final Response.Listener<DaonError> p_listener, final Response.ErrorListener p_errorListener,
                                     final String p_userId,
                                     final String p_funcName,
                                     final Exception p_exception) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult();

                            AppLogger.d("fcm___", "fcm_token = " + token);

                            // Null or empty inputs become "" so that none of the JSON properties
                            // is sent as null.
                            if (TextUtils.isEmpty(token)) {
                                token = "";
                            }
                            String funcName = p_funcName;
                            if (TextUtils.isEmpty(funcName)) {
                                funcName = "";
                            }
                            String userId = p_userId;
                            if (TextUtils.isEmpty(userId)) {
                                userId = "";
                            }
                            String ex = (p_exception == null || p_exception.getMessage() == null) ? "" : p_exception.getMessage();

                            // Messages longer than 100000 characters are cut to their first 99999.
                            if (ex.length() > 100000) {
                                ex = ex.substring(0, 99999);
                            }
                            String map = "";
                            // Builds "id->name" pairs joined by semicolons, so two users give
                            // "u1->A;u2->B"; with no records the field stays "".
                            final SharedPreferencesHelper.UserData[] userDatas = SharedPreferencesHelper.getServiceUserDatas(p_context);
                            if (userDatas != null && userDatas.length > 0) {
                                for (int i = 0; i < userDatas.length; i++) {
                                    map += userDatas[i].getUserId() + "->" + userDatas[i].getUserDisplayName();
                                    if (i != userDatas.length - 1) {
                                        map += ";";
                                    }
                                }
                            }

                            JsonObject jsonobj = new JsonObject();

                            jsonobj.addProperty("srvuserid", userId);
                            // The display name stored for the reporting user id, or "" when none
                            // is stored.
                            jsonobj.addProperty("client_acc_id", DaonUtil.getUsersDisplayName(p_context, userId));
                            jsonobj.addProperty("os", "AOS");
                            jsonobj.addProperty("os_ver", String.valueOf(Build.VERSION.RELEASE));
                            jsonobj.addProperty("brand", Build.MANUFACTURER);
                            jsonobj.addProperty("model", Build.MODEL);
                            jsonobj.addProperty("dev_tkn_1", token);
                            jsonobj.addProperty("vendor", "TALROTIA");
                            jsonobj.addProperty("func_name", funcName);
                            jsonobj.addProperty("exception", ex);
                            jsonobj.addProperty("remark", "");
                            jsonobj.addProperty("map_2fa", map);
                            jsonobj.addProperty("app_ver", "4.0.0.54");
                            jsonobj.addProperty("lang", SettingLibHelper.getBSLang());
                            Gson gson = new GsonBuilder().create();

                            // Posts the JSON object as a string body to BSWebAPI.exceptionLogUrl.
                            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    DaonError err;
                                    try {
                                        // Parses leniently and fills only fields marked with the
                                        // Expose annotation.
                                        Gson gson = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create();

                                        err = gson.fromJson(response, DaonError.class);

                                        if (err != null && !TextUtils.isEmpty(err.getAction())) {
                                            // the user id to erase follows the six-character prefix after "erase"
                                            String action = err.getAction();
                                            // For example, the action "erase:U123" removes the
                                            // user "U123"; an action of six characters or fewer
                                            // removes nothing.
                                            if (action.startsWith("erase") && action.length() > 6) {
                                                String userId4Erase = action.substring(6);
                                                SharedPreferencesHelper.removeServiceUserData(userId4Erase, p_context);
                                            }
                                        }
                                        AppLogger.d("BS_CN_DaonError", "sendDaonError END");
                                    } catch (Exception ex) {
                                        // A reply that fails to parse or to apply still reaches
                                        // the listener, as a new empty DaonError.
                                        err = new DaonError();
                                        AppLogger.e("BS_CN_DaonError", "sendDaonError ", ex);
                                    }
                                    if (p_listener != null) {
                                        p_listener.onResponse(err);
                                    }
                                }
                            }, p_errorListener, BSWebAPI.exceptionLogUrl, gson.toJson(jsonobj));
                        }
                        else {
                            AppLogger.w("BS_CN_DaonError", "Fetching FCM Registration token failed", task.getException());
                        }
                    }
                });
    }

}
