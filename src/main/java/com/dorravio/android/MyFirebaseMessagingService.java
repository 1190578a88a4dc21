/*
 * Routes each incoming push message down one of three paths, then handles device token refreshes.
 * A message carrying a notification payload and a "srvUserId" data entry becomes a broadcast with
 * the user id, body and title. A message with no "typeId", shown while an activity is on top and
 * not in the "PROMOTION" category, becomes a broadcast built from its data map, followed by a
 * refresh of the visible screen. Every other message is flattened into a Bundle, given defaults
 * and passed to NotificationHandler.handleMessage. onNewToken stores the new token, unregisters
 * any stored registration id and then registers the new token.
 */
package com.dorravio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NotificationHandler;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import e4.PreferenceKeys;

import logging.AppLogger;

import java.util.Iterator;
import java.util.Map;

import v1.RefreshableFragment;
import v1.RefreshableListFragment;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Refreshes the visible fragment when the app is in front and it is one of the refreshable screens.
     */
    private void refreshTopFragment() {
        // Refreshes only when the app is in front, the main fragment is set and attached, and it
        // is a RefreshableFragment or RefreshableListFragment.
        if (NotificationUtils.isTopActivity()) {
            Fragment topFragment = CommonUtils.mainFragment;
            if (topFragment != null && topFragment.isAdded()) {
                // The cast to BaseLibFragment holds only for refreshable fragments that extend it.
                if (topFragment instanceof RefreshableFragment || topFragment instanceof v1.RefreshableListFragment) {
                    ((BaseLibFragment) topFragment).refresh();
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Intent brodcastInent = new Intent();
        // This branch is checked first, so a message with a notification and {"srvUserId": "u1"}
        // is broadcast here even if it also carries "typeId".
        if(notification!=null && remoteMessage.getData().containsKey("srvUserId")){
            brodcastInent.putExtra("OUT_FCM_USERID", (String) remoteMessage.getData().get("srvUserId"));
            brodcastInent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE",notification.getBody());
            brodcastInent.putExtra("OUT_FCM_NOTIFICATION_TITLE",notification.getTitle());
            brodcastInent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
            // Without a global context the broadcast is skipped and the message is dropped.
            if(AuxiliaryUtil.getGlobalContext()!=null){
                AuxiliaryUtil.getGlobalContext().sendBroadcast(brodcastInent);
            }
        }
         else if(!(remoteMessage.getData().containsKey("typeId")) && AuxiliaryUtil.getCurActivity() != null && NotificationUtils.isTopActivity() && !"PROMOTION".equalsIgnoreCase((String)(remoteMessage.getData().get("category")))){
            // Reached only with no "typeId", a current activity on top, and a category other than
            // "PROMOTION" in any case; a missing category passes. If "body" or "title" is absent,
            // nothing is done with the message.
            if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("body") && remoteMessage.getData().containsKey("title")) {
                Map<String,String> data = remoteMessage.getData();
                brodcastInent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", data.get("body"));
                brodcastInent.putExtra("OUT_FCM_NOTIFICATION_TITLE", data.get("title"));
                // Optional fields default to an empty string, so the receiver always finds every
                // extra.
                brodcastInent.putExtra("OUT_FCM_CATEGORY", data.containsKey("category") ? data.get("category") : "");
                brodcastInent.putExtra("OUT_FCM_LINK", data.containsKey("link") ? data.get("link") : "");
                brodcastInent.putExtra("OUT_FCM_LINK_TYPE", data.containsKey("link_type") ? data.get("link_type") : "");
                brodcastInent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", data.containsKey("disable_known_button") ? data.get("disable_known_button"): "");
                brodcastInent.setAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
                if (AuxiliaryUtil.getGlobalContext() != null) {
                    AuxiliaryUtil.getGlobalContext().sendBroadcast(brodcastInent);
                }
                // The refresh comes after the broadcast, so the screen reloads once the
                // notification has been sent.
                refreshTopFragment();
            }
        } else {
        // Reached when "typeId" is present, no activity is on top, or the category is "PROMOTION".
        // Every data entry is copied into the Bundle as a string.
        Bundle msgBundle = new Bundle();
        Map<String,String> data = remoteMessage.getData();

        if (data.size() > 0) {
            AppLogger.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Iterator iter = data.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> pairs = (Map.Entry<String,String>)iter.next();
                msgBundle.putString(pairs.getKey(),pairs.getValue());
                AppLogger.d("MyFirebaseMsgService", "Message data  " + pairs.getKey() + ":" + pairs.getValue());
            }
        }
        // Here a missing "typeId" with the app on top means a "PROMOTION" message, so the screen
        // still refreshes for it.
        if(!msgBundle.containsKey("typeId")&& NotificationUtils.isTopActivity()) {
            refreshTopFragment();
        }
        // These defaults are overwritten below. The title ends up as the notification title, else
        // the data "title", else the app name resource.
        msgBundle.putInt("my_fcm_icon", com.dorravio.android.talrotia.R.drawable.fcm_push_icon);
        msgBundle.putString("app_name", getResources().getString(com.qualevik.fidosdklib.R.string.app_name));

        if(data.containsKey("title") && !TextUtils.isEmpty(data.get("title"))){
            msgBundle.putString("app_name", data.get("title"));
        }

        if (data.containsKey("body") && !TextUtils.isEmpty(data.get("body"))) {
            msgBundle.putString("message", data.get("body"));
        }

        // A data image forces type "BS" unless the data set its own "typeId".
        if (data.containsKey("image") && !TextUtils.isEmpty(data.get("image"))) {
            msgBundle.putString("image_url", data.get("image"));
            if(!msgBundle.containsKey("typeId")) {
                msgBundle.putString("typeId", "BS");
            }
        }
        //get message from notification
        if (notification != null) {
            AppLogger.d("MyFirebaseMsgService", "Message Notification payload: " + notification.getTitle() + "," + notification.getBody() + "," + notification.getIcon() + "," + notification.getSound());
            // The notification body is used only when the data gave no non-empty "body", so the
            // data body takes precedence.
            if(TextUtils.isEmpty(msgBundle.getString("message"))){
                msgBundle.putString("message", notification.getBody());
            }
            if(!TextUtils.isEmpty(notification.getTitle())){
                msgBundle.putString("app_name", notification.getTitle());
            }
            // A notification image replaces any data "image" URL.
            if (notification.getImageUrl() != null) {
                msgBundle.putString("image_url", notification.getImageUrl().toString());
                if(!msgBundle.containsKey("typeId")) {
                    msgBundle.putString("typeId", "BS");
                }
            }
        }
            // Every Bundle leaves with a "typeId"; for example, data {"body": "hi"} with no type
            // gets "BS".
            if(!msgBundle.containsKey("typeId")) {
                msgBundle.putString("typeId", "BS");
            }

            // True when there is no current activity or the app is not on top.
            msgBundle.putBoolean("isGetFromBackground",AuxiliaryUtil.getCurActivity() == null || !NotificationUtils.isTopActivity());
            NotificationHandler.handleMessage(this, msgBundle);
        }
    }

    @Override public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty or null token is ignored, and nothing is stored or registered.
        if (!TextUtils.isEmpty(token)) {
            AppLogger.d("MyFirebaseMsgService", "token refreshed");
            SharedPreferencesHelper.saveFcmDeviceToken(token, this);
            Log.d("MyFirebaseMsgService","token saved");
            String registeredToken = "";
            // Reads the previously registered id from the "PrefAll" preferences; an empty string
            // means none was stored.
            SharedPreferences preferences = AuxiliaryUtil.getGlobalContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            if(preferences!=null){
                registeredToken = preferences.getString(PreferenceKeys.REGISTRATION_ID, "");
            }

            // The old registration is removed before the new token is registered, and only when
            // one exists.
            if(!TextUtils.isEmpty(registeredToken)) {
                NotificationUtils.unregisterAll(this, registeredToken);
            }

            NotificationUtils.registerAlert4Server(this, token, true);
        }
    }

}
