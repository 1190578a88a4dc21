/*
 * Sends and receives in-process events through LocalBroadcastManager, all under the single action
 * FILTER. send puts the event name under EXTRA_EVENT and an optional Bundle under EXTRA_DATA.
 * Every receiver registered here gets every event and must read EXTRA_EVENT to tell them apart.
 */
package com.qualevik.sdk.authenticator.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EventHandler {
    public static final String FILTER = "com.qualevik.sdk.authenticator";
    public static final String EXTRA_EVENT = "status";
    public static final String EXTRA_DATA = "info";
    public static final String EVENT_CANCEL_AUTH_UI = "CancelAuthUI";

    private static EventHandler instance = null;
    private final LocalBroadcastManager broadcastManager;

    private EventHandler(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Created on first use; the context of that first call is kept and later contexts are ignored.
     */
    public static EventHandler getInstance(Context context) {
        if (instance == null) {
            instance = new EventHandler(context);
        }
        return instance;
    }

    /**
     * Null receivers are ignored here and in unregister.
     */
    public void register(EventReceiver eventReceiver) {
        if (eventReceiver != null) {
            broadcastManager.registerReceiver(eventReceiver, new IntentFilter(FILTER));
        }
    }

    public boolean send(String event, Bundle data) {
        Intent intent = new Intent(FILTER);
        intent.putExtra(EXTRA_EVENT, event);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        // True when at least one registered receiver matched the intent, false when none did.
        return broadcastManager.sendBroadcast(intent);
    }

    public void unregister(EventReceiver eventReceiver) {
        if (eventReceiver != null) {
            broadcastManager.unregisterReceiver(eventReceiver);
        }
    }
}
