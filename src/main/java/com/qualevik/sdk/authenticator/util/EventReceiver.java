package com.qualevik.sdk.authenticator.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the authenticator SDK's events sent through {@link EventHandler}: the event name and
 * its data bundle.
 */
public abstract class EventReceiver extends BroadcastReceiver {

    public abstract void onEventReceived(String eventName, Bundle extras);

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EventHandler.EXTRA_EVENT);
        if (event != null) {
            onEventReceived(event, intent.getBundleExtra(EventHandler.EXTRA_DATA));
        }
    }
}
