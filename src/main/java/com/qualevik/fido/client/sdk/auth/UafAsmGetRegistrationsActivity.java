package com.qualevik.fido.client.sdk.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.uaf.LockedAccount;
import com.qualevik.fido.client.sdk.uaf.asm.AsmIntentBuilder;
import com.qualevik.fidosdklib.R;
import com.google.gson.Gson;

/**
 * Fullscreen activity that forwards an ASM get registrations request, given as JSON in its intent,
 * to the ASM named by the identifier extra. It reports the outcome through
 * AsmResultSender.
 */
public class UafAsmGetRegistrationsActivity extends LockedAccount {

    /**
     * The get registrations request extra from the UafAsmGetRegistrationsActivity intent.
     */
    public static String EXTRA_GET_REGISTRATIONS_ASM_REQUEST = "GetRegistrationsAsmRequest";

    /**
     * The UAF ASM identifier extra from the UafAsmGetRegistrationsActivity intent.
     */
    public static String EXTRA_UAF_ASM_IDENTIFIER = "UafAsmIdentifier";

    /**
     * The onCreate() method is called when the Activity is being started.
     * @param savedInstanceState Instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_asm_get_registrations);

        //Hide the status bar.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        // A missing extras bundle or malformed JSON throws inside this block and is reported as
        // UNEXPECTED_ERROR by the Throwable branch.
        try {

            //Get the extras from the intent.
            Bundle extras = getIntent().getExtras();

            //Extract the parameters from the intent.
            String siRequest = extras.getString(EXTRA_GET_REGISTRATIONS_ASM_REQUEST);
            // Passed on as is. It is null if the extra is absent.
            String uafAsmIdentifier = extras.getString(EXTRA_UAF_ASM_IDENTIFIER);

            //Parse the ASM get registrations request.
            AsmRequest asmRequest = new Gson().fromJson(siRequest, AsmRequest.class);

            //Create the UAF get registrations intent.
            Intent uafAuthRequestIntent = new AsmIntentBuilder(
                    asmRequest).build();

            //Send the intent to a UAF client to process.
            sendUafAsmIntent(AsmRequest.Type.GetRegistrations,
                    uafAuthRequestIntent, uafAsmIdentifier);

        } catch (UafProcessingException e) {

            // The activity is finished before the error is sent, so it closes even if reporting
            // fails.
            SdkLogger.error("Failed to send UAF get registrations ASM intent");

            //Close this activity.
            finish();

            //Report the error.
            AsmResultSender.getInstance().sendError(e.getError());

        } catch (Throwable t) {

            // Any failure other than UafProcessingException is reported as UNEXPECTED_ERROR, after
            // the stack trace is logged.
            SdkLogger.error("Failed to send UAF get registrations ASM intent");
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
            AsmResultSender.getInstance().sendResult(response);

        }
    }
}
