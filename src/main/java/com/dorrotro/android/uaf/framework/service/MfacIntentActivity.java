/*
 * Runs one UAF intent request and returns its result to the app that started this activity. On a
 * fresh start it opens a request in IntentQueue, gets an id from ActivityTracker and processes the
 * incoming intent asynchronously. The result or error intent is posted on the main thread into the
 * tracker's LiveData for that id. The activity observes that LiveData and finishes with RESULT_OK
 * and the posted intent. The id is saved across recreation, so a recreated instance observes the
 * same LiveData, and the back button is disabled while it waits.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.MutableLiveData;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.IntentQueue;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

public class MfacIntentActivity extends ComponentActivity {

    /**
     * Key into ActivityTracker's LiveData. onCreateActivity assigns it on a fresh start, and it is
     * restored from the saved state on recreation, so both instances observe the same LiveData.
     */
    public int activityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i("MfacIntentActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Only a fresh start begins processing. After recreation the request already running still
        // posts to the LiveData under the restored id.
        if (savedInstanceState == null) {
            IntentQueue.startRequest();
            activityId = ActivityTracker.getInstance().onCreateActivity();
            ActivityProxy activityProxy = ActivityProxy.createFromActivity(this);
            try {
                final MfacIntentActivity activity = this;
                // The callback sends the outcome to handleProcessResult, which posts it to the
                // LiveData observed below instead of finishing directly.
                new UafIntentProcessor().processIntentAsync(activityProxy.getIntent(), activityProxy.getApplicationContext(), activityProxy, false, (result, error) -> {
                    activity.handleProcessResult(activityProxy, result, error);
                });
            } catch (Throwable e) {
                Logger.e("MfacIntentActivity", "Last Chance to catch Throwable inside MfacIntentActivity.onCreate: " + e.getMessage(), e);
                // Any throw while starting processing still produces a result: an error intent
                // carrying the FAILURE code.
                finishWithError(activityProxy);
            }
        } else {
            activityId = savedInstanceState.getInt("activityId");
        }


        final MfacIntentActivity activity = this;
        // The observer is tied to this activity's lifecycle. A value posted while the activity is
        // being recreated reaches the new instance once it is started, and that instance then
        // finishes.
        ActivityTracker.getInstance().getLiveData(activityId).observe(this, result -> {
            activity.finishWithResult(result);
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Do nothing. This essentially disables the back button while this activity is running.
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().onDestroyActivity(activityId, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activityId", activityId);
    }

    /**
     * Closes the request opened by IntentQueue.startRequest in onCreate. Error intents also arrive
     * here and are returned as RESULT_OK, so the caller tells them apart by the errorCode extra.
     */
    public final void finishWithResult(Object result) {
        IntentQueue.finishRequest();
        Intent intent = (Intent) result;
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void finishWithError(ActivityProxy proxy) {
        MutableLiveData liveData = ActivityTracker.getInstance().getLiveData(activityId);
        final Intent errorIntent = new Intent();
        errorIntent.putExtra("errorCode", Outcome.FAILURE.getUafErrorCode());

        // LiveData.setValue must run on the main thread, which is why the post goes through a
        // main-looper Handler.
        new Handler(Looper.getMainLooper()).post(() -> {
            postErrorIntent(liveData, errorIntent);
        });

        proxy.finishAsync();
    }

    public final void handleProcessResult(ActivityProxy activityProxy, Intent result, Throwable error) {
        MutableLiveData liveData = ActivityTracker.getInstance().getLiveData(activityId);
        // With no LiveData for this id, nothing is posted. An error is logged and posted as an
        // error intent. The proxy is finished on every path.
        if (liveData != null) {
            if (error != null) {
                Logger.e("MfacIntentActivity", error.getMessage());
                final Intent errorIntent = new Intent();
                errorIntent.putExtra("errorCode", Outcome.FAILURE.getUafErrorCode());
                new Handler(Looper.getMainLooper()).post(() -> {
                    postErrorIntent(liveData, errorIntent);
                });
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    postResultIntent(liveData, result);
                });
            }
        }
        activityProxy.finishAsync();
    }

    public static void postErrorIntent(MutableLiveData liveData, Intent errorIntent) {
        liveData.setValue(errorIntent);
    }

    public static void postResultIntent(MutableLiveData liveData, Intent resultIntent) {
        liveData.setValue(resultIntent);
    }

}
