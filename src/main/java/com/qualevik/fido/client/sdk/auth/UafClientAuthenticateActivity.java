package com.qualevik.fido.client.sdk.auth;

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
 * Fullscreen activity that hands a raw authentication message to the UAF client named by the
 * identifier extra. Results and errors go through AsmResultSender, the same sender as the ASM
 * authenticate activity.
 */
public class UafClientAuthenticateActivity extends LockedAccount {

    /**
     * The authentication request extra of this activity's intent.
     */
    public static String EXTRA_AUTHENTICATION_REQUEST = "AuthenticationRequest";

    /**
     * The UAF client identifier extra of this activity's intent.
     */
    public static String EXTRA_UAF_CLIENT_IDENTIFIER = "UafClientIdentifier";

    /**
     * The onCreate() method is called when the Activity is being started.
     *
     * @param savedInstanceState Instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_client_authenticate);

        //Hide the status bar.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        // A missing extras bundle throws inside this block and is reported as UNEXPECTED_ERROR by
        // the Throwable branch.
        try {

            //Get the extras from the authentication intent.
            Bundle extras = getIntent().getExtras();

            //Extract the parameters from the intent.
            String operation = extras.getString(EXTRA_AUTHENTICATION_REQUEST);
            // Passed on as is. It is null if the extra is absent.
            String uafClientIdentifier = extras.getString(EXTRA_UAF_CLIENT_IDENTIFIER);

            //Create an intent from the operation.
            UafMessageType type = UafMessageType.Authentication;
            // The message string is not parsed here; UafIntentFactory builds the intent from the
            // text as received.
            Intent authenticationIntent = UafIntentFactory.createIntent(type, operation);

            //Send the intent.
            sendUafClientIntent(type, authenticationIntent, uafClientIdentifier);

        } catch (UafProcessingException e) {

            // The error code and message are logged before finishing, then the same Error object
            // is sent on.
            SdkLogger.error("Failed to send UAF authentication client intent. Error Code: " + e.getError().getCode() + ", Message: " + e.getError().getMessage());

            //Close this activity.
            finish();

            //Report the error.
            AsmResultSender.getInstance().sendError(e.getError());

        } catch (Throwable t) {

            // Any other failure is reported as UNEXPECTED_ERROR, after the stack trace is logged.
            SdkLogger.error("Failed to send UAF authentication client intent");
            SdkLogger.error(SdkLogger.getStackTrace(t));

            //Close this activity.
            finish();

            //Report the error.
            AsmResultSender.getInstance().sendError(
                    Error.UNEXPECTED_ERROR);

        }

    }

    /**
     * The onUafAppCommsComplete() method is called when the UAF client
     * communication completes.
     *
     * @param resultCode The result code.
     * @param response   The response.
     * @param error      The error.
     */
    @Override
    protected void onUafAppCommsComplete(int resultCode, String response,
                                         Error error) {

        //Close this activity.
        finish();

        //Check if an error has occurred.
        if (error.getCode() != Error.NO_ERROR.getCode()) {

            //Report the error.
            AsmResultSender.getInstance()
                    .sendError(error);

        } else {

            //Report the result.
            AsmResultSender.getInstance().sendResult(
                    response);

        }
    }
}
