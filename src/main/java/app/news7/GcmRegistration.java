/*
 * Builds parameter maps for one message-manager endpoint and sends them to register or unregister
 * a push token for message types, or to update the token's language. register, unregister and
 * changeLan each assemble the product id, token, optional user id, language and a fixed client
 * channel, then pass the map to RequestCommand.sendGcmRequest along with a GcmResponseHandler and
 * a Volley error listener. The handler turns the server's JSON reply into a boolean. register and
 * unregister forward that boolean to the caller's listener, while changeLan discards it. No state
 * is kept between calls.
 */
package app.news7;

import android.content.Context;
import android.text.TextUtils;

import app.url.ServerEndpoint;

import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.talrotia.library.android.interfaces.GcmRegisterOrUnregisterInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class GcmRegistration {
    /**
     * Sends every listed message type with status on, reading the language from current settings;
     * unregister takes it as an argument instead. The listener may be null, in which case the
     * outcome is dropped.
     */
    public static void register(Context context, final GcmRegisterOrUnregisterInterface listener, String token, String... messageTypeList) {
        final String url = ServerEndpoint.MessageManagerEndpoint.MobileInfoServlet.INSTANCE.getReplacedDomain();

        Map<String, String> params = new HashMap<>();
        String lang = SettingLibHelper.getLang();

        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        // uid is sent only when the current user id is non-empty, so a device without a user
        // registers by token alone.
        if (!TextUtils.isEmpty(TalroTiaUserUtil.getUID())) {
            params.put("uid", TalroTiaUserUtil.getUID());
        }
        // With no message types, messageTypeID and status are left out entirely rather than sent
        // empty.
        if (messageTypeList != null && messageTypeList.length > 0) {
            String[] messageTypeMap = buildMessageTypeValues(true, messageTypeList);
            params.put("messageTypeID", messageTypeMap[0]);
            params.put("status", messageTypeMap[1]);
        }
        params.put("lang", lang);
        params.put("clientChannel", "ADR");

        // A parsed reply goes through handleResult, while a transport or HTTP failure goes through
        // onErrorResponse, which always reports false.
        RequestCommand.sendGcmRequest(url, params, new GcmResponseHandler() {
            @Override
            public void handleResult(boolean success) {
                if (listener != null) {
                    listener.registerOrUnregisterResult(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.registerOrUnregisterResult(false);
                }
            }
        });
    }

    /**
     * Mirrors register, but each listed type is sent with status off and the caller supplies lang.
     */
    public static void unregister(Context context, final GcmRegisterOrUnregisterInterface listener, String token, String lang, String... messageTypeList) {
        final String url = ServerEndpoint.MessageManagerEndpoint.MobileInfoServlet.INSTANCE.getReplacedDomain();

        Map<String, String> params = new HashMap<>();

        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if (!TextUtils.isEmpty(TalroTiaUserUtil.getUID())) {
            params.put("uid", TalroTiaUserUtil.getUID());
        }
        if (messageTypeList != null && messageTypeList.length > 0) {
            String[] messageTypeMap = buildMessageTypeValues(false, messageTypeList);
            params.put("messageTypeID", messageTypeMap[0]);
            params.put("status", messageTypeMap[1]);
        }

        params.put("lang", lang);
        params.put("clientChannel", "ADR");

        RequestCommand.sendGcmRequest(url, params, new GcmResponseHandler() {
            @Override
            public void handleResult(boolean success) {
                if (listener != null) {
                    listener.registerOrUnregisterResult(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.registerOrUnregisterResult(false);
                }
            }
        });
    }

    /**
     * Joins the types and a matching run of on/off flags into two parallel comma lists; e.g.
     * isOn=false with ["a","b","c"] yields {"a,b,c", "off,off,off"}. Index 0 is the type list and
     * index 1 the status list, always with the same element count. An empty array would yield two
     * empty strings, but both callers only pass at least one element.
     */
    private static String[] buildMessageTypeValues(boolean isOn, String... messageTypeList) {
        int size = messageTypeList.length;
        String onOffString = isOn ? "on" : "off";

        String messageTypeString = "";
        String onOffTypeString = "";
        for (int i = 0; i < size; i++) {
            // Only the last element is appended without a trailing comma.
            if (i < (size - 1)) {
                messageTypeString += (messageTypeList[i] + ",");
                onOffTypeString += (onOffString + ",");
            } else {
                messageTypeString += messageTypeList[i];
                onOffTypeString += onOffString;
            }
        }

        return new String[]{messageTypeString, onOffTypeString};
    }

    /**
     * Resends the token with the current language and no message types, and ignores both success
     * and error, so callers get no feedback on whether the change was accepted.
     */
    public static void changeLan(Context context, String token) {

        String lang = SettingLibHelper.getLang();

        final String url = ServerEndpoint.MessageManagerEndpoint.MobileInfoServlet.INSTANCE.getReplacedDomain();

        Map<String, String> params = new HashMap<>();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if (!TextUtils.isEmpty(TalroTiaUserUtil.getUID())) {
            params.put("uid", TalroTiaUserUtil.getUID());
        }
        params.put("lang", lang);
        params.put("clientChannel", "ADR");

        RequestCommand.sendGcmRequest(url, params, new GcmResponseHandler() {
            @Override
            public void handleResult(boolean success) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Converts the raw string reply into a boolean before subclasses see it, so subclasses
     * implement only handleResult.
     */
    public static abstract class GcmResponseHandler implements Response.Listener<String> {

        public abstract void handleResult(boolean success);

        @Override
        public void onResponse(String response) {
            Logger.d("start gcm request %s", response);

            boolean success = false;
            try {
                JSONObject json = new JSONObject(response);
                // Success only when resultCode is the string "0"; a non-JSON body or a missing
                // resultCode throws JSONException, leaves success false and is logged rather than
                // rethrown.
                success = json.getString("resultCode").equals("0");
            } catch (JSONException e) {
                Logger.w(e, "start gcm request failed");
            }
            Logger.i("edn gcm request %s", success);

            // handleResult runs once per response, including after a parse failure.
            handleResult(success);
        }
    }
}
