package com.qualevik.fido.client.sdk.dereg;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.uaf.LockedAccount;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentFactory;
import com.qualevik.fido.client.sdk.uaf.client.UafMessageType;
import com.qualevik.fidosdklib.R;

/**
 * Fullscreen activity that hands a deregistration message to the UAF client named by the
 * identifier extra. It reports the outcome through DeregistrationHandler.
 */
public class UafClientDeregisterActivity extends LockedAccount {

    /** The deregistration request extra of this activity's intent. */
    public static String EXTRA_DEREGISTRATION_REQUEST = "DeregistrationRequest";

    /** The UAF client identifier extra of this activity's intent. */
    public static String EXTRA_UAF_CLIENT_IDENTIFIER = "UafClientIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_client_deregister);

        //Hide the status bar.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        try {
            Bundle extras = getIntent().getExtras();
            String message = extras.getString(EXTRA_DEREGISTRATION_REQUEST);
            String uafClientIdentifier = extras.getString(EXTRA_UAF_CLIENT_IDENTIFIER);

            UafMessageType type = UafMessageType.Deregistration;
            Intent intent = UafIntentFactory.createIntent(type, message);
            sendUafClientIntent(type, intent, uafClientIdentifier);
        } catch (Throwable t) {
            SdkLogger.error("Failed to send UAF deregistration client intent");
            SdkLogger.error(SdkLogger.getStackTrace(t));
            finish();
            DeregistrationHandler.getInstance().notifyFailure(Error.UNEXPECTED_ERROR);
        }
    }

    /** A client answers a deregistration with its error code alone. */
    @Override
    protected void onUafAppCommsComplete(int resultCode, String response, Error error) {
        finish();
        if (error.getCode() != Error.NO_ERROR.getCode()) {
            DeregistrationHandler.getInstance().notifyFailure(error);
        } else {
            DeregistrationHandler.getInstance().notifyComplete();
        }
    }
}
