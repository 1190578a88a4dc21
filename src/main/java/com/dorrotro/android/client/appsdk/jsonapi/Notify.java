package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

/**
 * Push registration of a message: the server gives the sender id, the client answers with its
 * registration id (Google or Huawei push).
 */
public class Notify {

    public static class NotificationID {
        @Expose
        public String id;

        @Expose
        public String senderID;
    }

    @Expose
    public NotificationID gcm;

    @Expose
    public NotificationID hms;
}
