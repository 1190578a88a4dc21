package com.qualevik.fido.client.sdk.dereg;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.model.DeregisterAsmRequest;
import com.qualevik.fido.client.sdk.uaf.LockedAccount;
import com.qualevik.fido.client.sdk.uaf.asm.AsmIntentBuilder;
import com.qualevik.fidosdklib.R;
import com.google.gson.Gson;

/**
 * Fullscreen activity that forwards an ASM deregister request, given as JSON in its intent, to
 * the ASM named by the identifier extra. It reports the outcome through DeregistrationHandler.
 */
public class UafAsmDeregisterActivity extends LockedAccount {

    /** The ASM deregister request extra of this activity's intent. */
    public static String EXTRA_DEREGISTER_ASM_REQUEST = "DeregisterAsmRequest";

    /** The UAF ASM identifier extra of this activity's intent. */
    public static String EXTRA_UAF_ASM_IDENTIFIER = "UafAsmIdentifier";

    /** ASM status code of a request the ASM carried out (FIDO UAF ASM API). */
    private static final short UAF_ASM_STATUS_OK = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uaf_asm_deregister);

        //Hide the status bar.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        try {
            Bundle extras = getIntent().getExtras();
            String asmDeregisterRequest = extras.getString(EXTRA_DEREGISTER_ASM_REQUEST);
            String uafAsmIdentifier = extras.getString(EXTRA_UAF_ASM_IDENTIFIER);

            DeregisterAsmRequest request = new Gson().fromJson(asmDeregisterRequest, DeregisterAsmRequest.class);
            Intent intent = new AsmIntentBuilder(request).build();
            sendUafAsmIntent(AsmRequest.Type.Deregister, intent, uafAsmIdentifier);
        } catch (Throwable t) {
            SdkLogger.error("Failed to send UAF deregistration ASM intent");
            SdkLogger.error(SdkLogger.getStackTrace(t));
            finish();
            DeregistrationHandler.getInstance().notifyFailure(Error.UNEXPECTED_ERROR);
        }
    }

    /** The ASM answers with an ASM response whose status code tells whether the keys were removed. */
    @Override
    protected void onUafAppCommsComplete(int resultCode, String response, Error error) {
        finish();
        if (error.getCode() != Error.NO_ERROR.getCode()) {
            DeregistrationHandler.getInstance().notifyFailure(error);
            return;
        }
        try {
            com.qualevik.fido.client.sdk.model.AsmResponse asmResponse =
                    new Gson().fromJson(response, com.qualevik.fido.client.sdk.model.AsmResponse.class);
            if (asmResponse != null && asmResponse.statusCode != UAF_ASM_STATUS_OK) {
                DeregistrationHandler.getInstance().notifyFailure(new Error(Error.UNEXPECTED_ERROR.getCode(),
                        "The ASM returned status " + asmResponse.statusCode + "."));
                return;
            }
        } catch (Throwable t) {
            SdkLogger.error("Invalid ASM deregister response: " + response);
            DeregistrationHandler.getInstance().notifyFailure(Error.PROTOCOL_ERROR);
            return;
        }
        DeregistrationHandler.getInstance().notifyComplete();
    }
}
