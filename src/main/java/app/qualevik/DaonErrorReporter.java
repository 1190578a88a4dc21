/*
 * Sends an error report for a user to a remote exception-log endpoint and acts on the reply.
 * sendDaonError builds a JSON body from device details, the push token, the stored user mapping
 * and the exception text, then posts it. The reply is parsed as a DaonError; an action of the form
 * "erase_<name>" makes eraseUserData revoke that user's biometric-login and passkey tokens and
 * then delete the stored user record. regBSPushTopic separately moves the device between push
 * topics depending on whether any bound securities user exists. Each helper catches its own
 * exceptions and logs them rather than rethrowing.
 */
package app.qualevik;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager;
import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.GsonUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.passkey2.PasskeyFacade;
import app.push.TopicManager;
import logging.Logger2;

public class DaonErrorReporter {


    /**
     * onResponse gets the parsed reply, or an empty DaonError if parsing failed, with needAction
     * true only when an erase was carried out; onError gets the request failure.
     */
    public interface DaonResponseCallback {
        void onResponse(DaonError daonErrorResponse, boolean needAction);

        void onError(Exception e);
    }

    /**
     * An empty or null name returns at once. Revocation runs first because revokeLoginBindings
     * reads the stored user record, so that record must still exist.
     */
    public static void eraseUserData(Context context, String displayName) {
        if (TextUtils.isEmpty(displayName))
            return;

        // in case this user is ever used by some BiometricLogin/Passkey, revoke those bindings.
        //
        revokeLoginBindings(context, displayName);

        // remove the stored service user data.
        //
        SharedPreferencesHelper.removeServiceUserData(context, displayName);
    }

    /**
     * The stored record is looked up by the given id, and its own display name is what gets
     * revoked. A missing record or empty name is thrown and caught here, so callers never see an
     * exception. If the biometric revoke throws, the passkey revoke is skipped.
     */
    public static void revokeLoginBindings(Context context, String displayName) {
        try {
            SharedPreferencesHelper.UserData userData = SharedPreferencesHelper.getServiceUserDataByUserId(context, displayName);
            if (userData == null || userData.getUserDisplayName() == null)
                throw new Exception("no userData found");

            String libDisplayName = userData.getUserDisplayName();
            if (TextUtils.isEmpty(libDisplayName))
                throw new Exception("invalid displayName");

            BiometricLoginManager.revokeBiometricToken(libDisplayName); // revoke biometricLogin token
            PasskeyFacade.revokePasskeyToken(libDisplayName); // revoke passkey token
        } catch (Exception e) {
            Logger2.w(e, "revokeLoginRelatedBinding failed");
        }
    }

    /**
     * Returns an empty string for a null exception or empty message, otherwise a suffix to append
     * to a shown error; for example, the message "timeout" gives "\n (timeout)".
     */
    public static String getErrorStringByException(final Exception e) {
        String extra = "";
        if (e != null && !TextUtils.isEmpty(e.getLocalizedMessage()))
            extra = "\n (" + e.getLocalizedMessage() + ")";
        return extra;
    }

    public static void regBSPushTopic(Context context) {
        try {
            // Every call subscribes to "all_users" whatever the binding state.
            TopicManager.subscribeToTopic("all_users");

            boolean isBinded = !BindedSecuritiesHelper.getBindedSecuritiesUsers(context).isEmpty();
            // The bound and non-bound topics are kept mutually exclusive: one is subscribed and
            // the other dropped, so a change in binding state moves the device across. An
            // exception here skips every later step, including the uat unsubscriptions.
            if (isBinded) {
                TopicManager.subscribeToTopic("binded_users");
                TopicManager.unsubscribeFromTopic("non_binded_users");

            } else {
                TopicManager.subscribeToTopic("non_binded_users");
                TopicManager.unsubscribeFromTopic("binded_users");
            }
            /*  unsubscribe from the uat Topics */
            TopicManager.unsubscribeFromTopic("all_users_uat");
            TopicManager.unsubscribeFromTopic("binded_users_uat");
            TopicManager.unsubscribeFromTopic("non_binded_users_uat");
        } catch (Exception e) {
            Logger2.w(e, "regBSPushTopic failed");
        }
    }


    /**
     * @param userId       : Service logic userId
     * @param func         : Daon logic's func
     * @param exception    : Daon logic's exception obj. Can be null
     */
    public static void sendDaonError(Context context, final DaonResponseCallback daonResponseCallback, final String userId, final String func, final Exception exception) {
        // The token may come back null or empty, and either case is sent as "".
        String firebaseToken = DeviceIdentifier.getFirebaseTokenOrUUID(context);

        Logger2.d("fcm_token = %s", firebaseToken);

        if (TextUtils.isEmpty(firebaseToken))
            firebaseToken = "";

        // without a func, no device token is sent
        if (TextUtils.isEmpty(func))
            firebaseToken = "";

        // A null or empty userId is sent as an empty string, so the JSON field is always present.
        final String tempServiceId = TextUtils.isEmpty(userId) ? "" : userId;

        String tempException;
        // A null exception, or one without a message, is reported as an empty string.
        if (exception == null || exception.getMessage() == null) {
            tempException = "";
        } else {
            tempException = exception.getMessage();
        }

        // limit the exception text to 99999 chars
        //
        if (tempException.length() > 100000) {
            tempException = tempException.substring(0, 99999);
        }

        // <srvUserId, displayName> mapping of all users on the device
        String map2FA = "";
        SharedPreferencesHelper.UserData[] allUserData = SharedPreferencesHelper.getServiceUserData(context);
        if (allUserData != null && allUserData.length > 0) {
            for (int i = 0; i < allUserData.length; i++) {
                // Entries are joined with ";" only between items; two users "a"/"A" and "b"/"B"
                // give "a->A;b->B", and no stored users give "".
                map2FA += allUserData[i].getUserId() + "->" + allUserData[i].getUserDisplayName();
                if (i != allUserData.length - 1) // not last one
                    map2FA += ";";
            }
        }


        String clientAccId = "";
        {
            // Only a bound user has a record here; otherwise, or when its name is null or empty,
            // client_acc_id is sent as "".
            SharedPreferencesHelper.UserData bindedUserData = BindedSecuritiesHelper.getBindedUsersByUserId(context, userId);
            if (bindedUserData != null)
                clientAccId = bindedUserData.getUserDisplayName();

            if (TextUtils.isEmpty(clientAccId))
                clientAccId = "";
        }

        JsonObject jsonobj = new JsonObject();
        jsonobj.addProperty("srvuserid", tempServiceId); //用戶ID
        jsonobj.addProperty("client_acc_id", clientAccId); // 證券帳號. 只有 binded_user 才會有值
        jsonobj.addProperty("os", "AOS"); //作業系統
        jsonobj.addProperty("os_ver", String.valueOf(Build.VERSION.RELEASE));
        jsonobj.addProperty("brand", Build.MANUFACTURER);
        jsonobj.addProperty("model", Build.MODEL);
        jsonobj.addProperty("dev_tkn_1", firebaseToken);
        jsonobj.addProperty("vendor", "TALROTIA");
        jsonobj.addProperty("func_name", func);
        jsonobj.addProperty("exception", tempException);
        jsonobj.addProperty("remark", "");
        jsonobj.addProperty("map_2fa", map2FA);
        jsonobj.addProperty("app_ver", "4.9.1"); // APP版本
        jsonobj.addProperty("lang", SettingLibHelper.getBSLang()); //语言

        // This plain Gson is used only to serialise the request body; the reply is parsed with
        // GsonUtil's instance.
        Gson gson = new GsonBuilder().create();

        RequestCommand.send4StringCommon(response -> {
            boolean needAction = false;
            DaonError daonError = null;

            try {
                daonError = GsonUtil.getGson().fromJson(response, DaonError.class);
                if (daonError != null && !TextUtils.isEmpty(daonError.getAction())) {
                    String action = daonError.getAction();
                    // The name is whatever follows the six-character "erase_" length, so
                    // "erase_u1" erases "u1", while "erase" or "erase_" alone does nothing and
                    // leaves needAction false.
                    if (action.startsWith("erase")) {
                        // the user follows the "erase_" prefix
                        final int minLen = "erase_".length();
                        if (action.length() > minLen) {
                            eraseUserData(context, action.substring(minLen));
                            needAction = true;
                        }
                    }

                }

                Logger2.i("sendDaonError END");
            } catch (Exception e) {
                // On a parse failure the callback still gets a non-null, empty DaonError, and
                // needAction keeps whatever value it already had.
                daonError = new DaonError();
                Logger2.w(e, "sendDaonError response failed");
            }

            // The callback is optional; without it the reply is only logged.
            if (daonResponseCallback != null)
                daonResponseCallback.onResponse(daonError, needAction);

        }, error -> {
            Logger2.w(error, "sendDaonError request failed");

            if (daonResponseCallback != null)
                daonResponseCallback.onError(error);
        }, DomainReplaceUtil.getReplacedUrl(BSWebAPI.exceptionLogUrl), gson.toJson(jsonobj));

    }
}
