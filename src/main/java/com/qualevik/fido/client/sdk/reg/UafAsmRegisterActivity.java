/*
 * Bridges an ASM register request to the ASM app. onCreate turns the JSON extra into a
 * RegisterAsmRequest, builds the ASM intent with AsmIntentBuilder, and sends it through the
 * LockedAccount base, whose reply arrives in onUafAppCommsComplete. Each ending closes the
 * activity and reports to the RegistrationCallbackHub singleton.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.model.RegisterAsmRequest;
import com.qualevik.fido.client.sdk.uaf.LockedAccount;
import com.qualevik.fido.client.sdk.uaf.asm.AsmIntentBuilder;
import com.qualevik.fidosdklib.R;
import com.google.gson.Gson;

/**
 * Fullscreen activity that forwards an ASM register request, given as JSON in its intent, to the
 * ASM named by the identifier extra. It reports the outcome through RegistrationCallbackHub.
 */
public class UafAsmRegisterActivity extends LockedAccount {

    /**
     * The ASM register request extra of this activity's intent.
     */
    public static String EXTRA_REGISTER_ASM_REQUEST = "RegisterAsmRequest";

    /**
     * The UAF ASM identifier extra of this activity's intent.
     */
    public static String EXTRA_UAF_ASM_IDENTIFIER = "UafAsmIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_asm_register);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        try {
            // With no extras, getExtras returns null; the resulting exception falls to the
            // Throwable branch and reports UNEXPECTED_ERROR.
            Bundle extras = getIntent().getExtras();
            String asmRegisterRequest = extras.getString(EXTRA_REGISTER_ASM_REQUEST);
            String uafAsmIdentifier = extras.getString(EXTRA_UAF_ASM_IDENTIFIER);
            RegisterAsmRequest asmRegRequest = new Gson().fromJson(asmRegisterRequest, RegisterAsmRequest.class);
            Intent uafRegRequestIntent = new AsmIntentBuilder(asmRegRequest).build();
            sendUafAsmIntent(AsmRequest.Type.Register, uafRegRequestIntent, uafAsmIdentifier);
        } catch (UafProcessingException e) {
            // A processing failure carries its own Error, which is reported instead of
            // UNEXPECTED_ERROR.
            SdkLogger.error("Failed to send UAF registration ASM intent");
            finish();
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(e.getError());
        } catch (Throwable t) {
            SdkLogger.error("Failed to send UAF registration ASM intent");
            SdkLogger.error(SdkLogger.getStackTrace(t));
            finish();
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(Error.UNEXPECTED_ERROR);
        }
    }

    @Override
    protected void onUafAppCommsComplete(int resultCode, String response, Error error) {
        // Errors are compared by code, so any Error whose code equals NO_ERROR's counts as
        // success. The response is passed on unparsed.
        finish();
        if (error.getCode() != Error.NO_ERROR.getCode()) {
            RegistrationCallbackHub.getInstance().notifyRegistrationFailed(error);
        } else {
            RegistrationCallbackHub.getInstance().notifyRegistrationComplete(response);
        }
    }
}
