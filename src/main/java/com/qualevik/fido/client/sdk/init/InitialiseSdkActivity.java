/*
 * The activity runs the queued discovery tasks in order. The `tasks` list holds the tasks still to
 * run, and `current` is the task whose intents are in flight. Each task sends its intents back
 * through `sendUafClientIntent` or `sendUafAsmIntent`. The activity launches them and hands each
 * activity result to `current.onResponse`. The task then calls `onDiscovered`, which either starts
 * the next task or, on an error, stops the whole run. Success and failure are both reported once
 * through the notifier, and the activity then finishes.
 */
package com.qualevik.fido.client.sdk.init;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmInfoRetriever;
import com.qualevik.fido.client.sdk.manager.ClientDiscoveryTask;
import com.qualevik.fido.client.sdk.manager.DiscoveryCallback;
import com.qualevik.fido.client.sdk.manager.DiscoveryTask;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.uaf.UafSender;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by the initialiser when ASMs or FIDO clients of other apps were found ("asmList",
 * "clientList"): asks each of them for its authenticators, one intent at a time, first the
 * clients and then the ASMs, then reports the end of initialisation through
 * {@link InitialiseNotifier} and closes.
 */
public class InitialiseSdkActivity extends Activity implements UafSender, DiscoveryCallback {

    /**
     * The request code records whether a client or an ASM was asked, so that `onActivityResult`
     * knows which extra holds the answer.
     */
    private static final int REQUEST_CLIENT = 1;
    private static final int REQUEST_ASM = 2;

    /**
     * These are the tasks not yet started, taken from the head of the list. `current` is set back
     * to null once the run completes or fails, so any late activity result is ignored.
     */
    private final List<DiscoveryTask> tasks = new ArrayList<DiscoveryTask>();
    private DiscoveryTask current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client task is added before the ASM task, so clients are always asked first. A
        // missing or empty extra adds no task.
        ResolveInfo[] clients = toResolveInfos(getIntent().getParcelableArrayExtra("clientList"));
        ResolveInfo[] asms = toResolveInfos(getIntent().getParcelableArrayExtra("asmList"));
        if (clients != null) {
            tasks.add(new ClientDiscoveryTask(clients));
        }
        if (asms != null) {
            tasks.add(new AsmInfoRetriever(asms));
        }
        // If neither extra is present, the list is empty, so completion is reported at once and
        // the activity finishes without sending any intent.
        startNext();
    }

    /**
     * A null array and an empty array both give null, so the caller tests only for null. Any
     * element that is not a `ResolveInfo` makes the cast throw.
     */
    private static ResolveInfo[] toResolveInfos(Parcelable[] parcelables) {
        if (parcelables == null || parcelables.length == 0) {
            return null;
        }
        ResolveInfo[] result = new ResolveInfo[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            result[i] = (ResolveInfo) parcelables[i];
        }
        return result;
    }

    /**
     * Removing from index 0 keeps the client-then-ASM order. The activity passes itself both as
     * the sender of the task's intents and as its callback.
     */
    private void startNext() {
        if (tasks.isEmpty()) {
            current = null;
            InitialiseNotifier.getInstance().notifyComplete();
            finish();
        } else {
            current = tasks.remove(0);
            current.start(this, this);
        }
    }

    @Override
    public void onDiscovered(int type, String message, Throwable error) {
        // One failed task ends the run: the remaining tasks are dropped, `current` is cleared so
        // later results are ignored, and a single failure is reported.
        if (error != null) {
            SdkLogger.error(message + ": " + SdkLogger.getStackTrace(error));
            tasks.clear();
            current = null;
            InitialiseNotifier.getInstance().notifyFailed(Error.UNEXPECTED_ERROR.getCode(), "FIDO SDK failed to initalise");
            finish();
            return;
        }
        startNext();
    }

    @Override
    public void sendUafClientIntent(UafIntentType type, Intent intent, ResolveInfo target) {
        send(intent, target, REQUEST_CLIENT);
    }

    @Override
    public void sendUafAsmIntent(AsmRequest.Type type, Intent intent, ResolveInfo target) {
        send(intent, target, REQUEST_ASM);
    }

    private void send(final Intent intent, final ResolveInfo target, final int requestCode) {
        // The tasks send from their background thread; the intent goes out from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The target's package and activity name make the intent explicit, so it reaches
                // only the app that was discovered.
                intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This covers results that arrive after the run has completed or failed.
        if (current == null) {
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        // A client answers DISCOVER with "discoveryData", an ASM answers GetInfo with "message".
        String response = null;
        // The result must be `RESULT_OK` and carry extras. A cancelled result, or one with no
        // extras or with the key absent, leaves `response` null.
        if (resultCode == RESULT_OK && extras != null) {
            response = extras.getString(requestCode == REQUEST_CLIENT ? "discoveryData" : "message");
        }
        // The error depends only on whether a string came back, so an empty string still counts as
        // `NO_ERROR`.
        current.onResponse(response, response == null ? Error.UNEXPECTED_ERROR : Error.NO_ERROR);
    }
}
