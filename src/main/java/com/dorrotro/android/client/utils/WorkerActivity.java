/*
 * Keeps the proxy returned by ActivityProxy.onActivityCreate after the activity's own onCreate and
 * passes the activity back to it in onDestroy; activityProxy is null until onCreate runs.
 */
package com.dorrotro.android.client.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that hands its lifecycle to an {@link ActivityProxy}.
 */
public class WorkerActivity extends AppCompatActivity {

    public ActivityProxy activityProxy = null;

    public ActivityProxy getActivityProxy() {
        return activityProxy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no proxy held, the destroy is only logged.
        if (activityProxy == null) {
            Logger.e("WorkerActivity", "Activity recreated after proxy removed");
        } else {
            activityProxy.onActivityDestroy(this);
        }
    }
}
