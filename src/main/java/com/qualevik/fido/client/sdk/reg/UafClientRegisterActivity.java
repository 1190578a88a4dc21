/*
 * Bridges a UAF registration request to another app's FIDO client. onCreate wraps the request
 * string from its extras in a Registration intent from UafIntentFactory and sends it through the
 * LockedAccount base to the named client, whose reply arrives in onUafAppCommsComplete. Each
 * ending closes the activity and reports to the RegistrationCallbackHub singleton, on which
 * ClientRegistrationOperation sets itself before starting this activity.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.uaf.LockedAccount;
import com.qualevik.fido.client.sdk.uaf.client.UafIntentFactory;
import com.qualevik.fido.client.sdk.uaf.client.UafMessageType;
import com.qualevik.fidosdklib.R;

/**
 * Fullscreen activity that forwards a UAF registration request, given in its intent, to the FIDO
 * client named by the identifier extra. It reports the outcome through RegistrationCallbackHub.
 */
public class UafClientRegisterActivity extends LockedAccount {

    /**
     * The UAF registration request extra of this activity's intent.
     */
    public static String EXTRA_REGISTRATION_REQUEST = "RegistrationRequest";

    /**
     * The UAF client identifier extra of this activity's intent.
     */
    public static String EXTRA_UAF_CLIENT_IDENTIFIER = "UafClientIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_client_register);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        try {
            // With no extras the Bundle is null, and the exception ends in UNEXPECTED_ERROR below.
            Bundle extras = getIntent().getExtras();
            // The request is passed on as the JSON text it arrived as and is not parsed here.
            String operation = extras.getString(EXTRA_REGISTRATION_REQUEST);
            String uafClientIdentifier = extras.getString(EXTRA_UAF_CLIENT_IDENTIFIER);
            UafMessageType type = UafMessageType.Registration;
            Intent registrationIntent = UafIntentFactory.createIntent(type, operation);
            sendUafClientIntent(type, registrationIntent, uafClientIdentifier);
        } catch (UafProcessingException e) {
            // The processing error is logged and reported to the hub as is.
            SdkLogger.error("Failed to send UAF registration client intent. Error: [" + e.getError() + "]");
            finish();
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(e.getError());
        } catch (Throwable t) {
            SdkLogger.error("Failed to send UAF registration client intent");
            SdkLogger.error(SdkLogger.getStackTrace(t));
            finish();
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(Error.UNEXPECTED_ERROR);
        }
    }

    @Override
    protected void onUafAppCommsComplete(int resultCode, String response, Error error) {
        finish();
        // Success is decided by error code, not identity; on success the client's raw reply goes
        // to the hub unparsed.
        if (error.getCode() != Error.NO_ERROR.getCode()) {
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(error);
        } else {
            RegistrationCallbackHub.getInstance().notifyRegistrationComplete(response);
        }
    }
}
