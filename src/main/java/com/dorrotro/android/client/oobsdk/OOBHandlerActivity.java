/*
 * Receives an out-of-band message from its launch intent and hands it to the shared OobReceiver
 * for processing. The message comes from intent extras, from the whole data URI, or from the
 * link_data query parameter of that URI. An optional start listener can veto processing. A static
 * set keyed by message text keeps a second launch from processing the same message while the first
 * is still running. Completion goes through a cleanup wrapper that frees the key, then to
 * OOBCompletionListener, which either defers to the app's listener or shows a toast and finishes.
 */
package com.dorrotro.android.client.oobsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.IProgressObserver;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ProgressObserverFactory;
import com.dorrotro.android.client.utils.ToastMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OOBHandlerActivity extends AppCompatActivity {

    public static final String TAG = OOBHandlerActivity.class.getSimpleName();

    // Messages currently being processed, to prevent the same message from being executed twice at the same time
    public static final Set<String> pendingMessages = Collections.synchronizedSet(new HashSet<>());

    /**
     * Static accessor used by the inner listener to read the message type of its enclosing
     * activity.
     */
    public static OobReceiver.MessageType getMessageType(OOBHandlerActivity instance) {
        return instance.messageType;
    }

    public static Set<String> getPendingMessages() {
        return pendingMessages;
    }

    public ActivityProxy activityProxy = null;

    public OobReceiver.MessageType messageType;
    public IProgressObserver progressObserver;
    public String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because the proxy is handed to processMessage and used by the listeners to
        // reach an activity later.
        activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);

        progressObserver = ProgressObserverFactory.getInstance().createProgressObserver(this);

        Intent intent = getIntent();
        // With no data URI, the launcher must supply both extras; message_type is read as a
        // serialized MessageType.
        if (intent.getData() == null) {
            this.message = intent.getStringExtra("process_message");
            this.messageType = (OobReceiver.MessageType) intent.getSerializableExtra("message_type");
        }
        else {
            String linkData = intent.getData().getQueryParameter("link_data");
            if (null == linkData) {
                // A data URI without link_data is taken whole as the message and treated as a
                // scanned QR code.
                this.message = intent.getData().toString();
                this.messageType = OobReceiver.MessageType.OOB_QR_CODE;
            } else  {
                try {
                    // link_data is URL-safe Base64, without padding or line breaks, holding UTF-8
                    // JSON whose "oobData" string is the message. A malformed value is only
                    // logged, which leaves message null while the type is still OOB_APPLINK.
                    JsonObject rootJson = JsonParser.parseString(
                            new String(Base64.decode(linkData, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                                    Charsets.utf8Charset)).getAsJsonObject();
                    this.message = rootJson.get("oobData").getAsString();
                } catch (RuntimeException e) {
                    Logger.e(TAG, "Failed to parse link data", e);
                }
                this.messageType = OobReceiver.MessageType.OOB_APPLINK;
            }
        }

        OobReceiver oobReceiver = OobReceiver.instance();
        OobReceiver.IStartListener startListener = oobReceiver.getStartListener();
        boolean onStartResult = true;
        if (null != startListener) {
            onStartResult = startListener.onStart(this, messageType, message);
        }
        // A veto returns before the message is recorded or processed.
        if (!onStartResult) {
            return;
        }

        String messageKey = message;
        // Do not allow duplicate execution of the same message
        synchronized (pendingMessages) {
            if (pendingMessages.contains(messageKey)) {
                Logger.w(TAG, "OOB message already being processed; ignoring duplicate launch");
                finish();
                return;
            }
            pendingMessages.add(messageKey);
        }

        // The inner listener receives the app-supplied completion listener, which may be null.
        OobReceiver.ICompletionListener completionListener = new OOBCompletionListener(oobReceiver.getCompletionListener());
        // Wrapping last makes cleanup outermost, so the key is freed after the inner onComplete
        // returns, even if it throws.
        completionListener = new OOBCompletionListenerWithCleanup(completionListener, messageKey);

        oobReceiver.processMessage(activityProxy, this.message, completionListener, null);
    }

    public class OOBCompletionListener implements OobReceiver.ICompletionListener {

        public final OobReceiver.ICompletionListener delegate;

        public OOBCompletionListener(OobReceiver.ICompletionListener delegate) {
            this.delegate = delegate;
        }

        /**
         * The activity parameter is unused; text and toasts come from the enclosing activity. A
         * null result shows nothing but still finishes.
         */
        public final void showResultAndFinish(ResultType resultType, AppSDK2.Operation operation, Activity activity) {
            if (resultType != null) {
                String message = null;
                if (OobReceiver.MessageType.OOB_APPLINK.equals(getMessageType(OOBHandlerActivity.this))) {
                    // App links toast only failures; SUCCESS and CANCELED finish silently.
                    if (resultType != ResultType.SUCCESS && resultType != ResultType.CANCELED) {
                        message = resultType.getMessage(OOBHandlerActivity.this);
                        ToastMessage.show(getApplicationContext(), message);
                    }
                }
                else {
                    // More specific messages for a successful OOB registration and an OOB authentication without registrations
                    if (resultType == ResultType.SUCCESS && operation == AppSDK2.Operation.OOB_REG) {
                        message = "Device is activated";
                    } else if (resultType == ResultType.NO_MATCH && operation == AppSDK2.Operation.OOB_AUTH) {
                        message = "No registrations found";
                    }

                    if (message == null) {
                        message = resultType.getMessage(OOBHandlerActivity.this);
                    }

                    ToastMessage.show(getApplicationContext(), message);
                }
            }

            if (OobReceiver.MessageType.OOB_APPLINK.equals(getMessageType(OOBHandlerActivity.this))) {
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity.
                finishAffinity();
            }
            else {
                finish();
            }
        }

        @Override
        public void onComplete(ActivityProxy activityProxy, ResultType resultType, String message, AppSDK2.Operation operation) {
            // When the app supplies a listener, it alone handles the result, and this activity
            // shows nothing and does not finish itself.
            if (null != delegate) {
                delegate.onComplete(activityProxy, resultType, message, operation);
                return;
            }

            try {
                activityProxy.executeInActivityAsync(activity -> showResultAndFinish(resultType, operation, activity));
            }
            catch (IllegalStateException ex) {
                Logger.e(TAG, "Failed to finish activity", ex);
            }
        }
    }

    public static class OOBCompletionListenerWithCleanup implements OobReceiver.ICompletionListener {

        public final OobReceiver.ICompletionListener delegate;
        public final String messageKey;

        public OOBCompletionListenerWithCleanup(OobReceiver.ICompletionListener delegate, String messageKey) {
            this.delegate = delegate;
            this.messageKey = messageKey;
        }

        @Override
        public void onComplete(ActivityProxy activityProxy, ResultType resultType, String message, AppSDK2.Operation operation) {
            try {
                if (null != delegate) {
                    delegate.onComplete(activityProxy, resultType, message, operation);
                }
            } finally {
                // Uses the static accessor because this nested class is static and has no
                // enclosing activity.
                getPendingMessages().remove(messageKey);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disabled only when the activity is really finishing, so recreation, for example on
        // rotation, keeps the observer.
        if (isFinishing()) {
            progressObserver.disable();
        }

        activityProxy.onActivityDestroy(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enabled with this instance on every resume, so a recreated activity reattaches the
        // observer.
        progressObserver.enable(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        activityProxy.onActivitySaveSate(outState);
    }
}
