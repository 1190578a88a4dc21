package com.qualevik.fido.client.sdk.uaf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AsmRequest;
import com.qualevik.fido.client.sdk.uaf.client.UafMessageType;

/**
 * An activity that hands a UAF message to another app (a FIDO UAF client or an ASM) and gets its
 * answer back: the "message" extra of the result, and for clients the "errorCode" extra (FIDO UAF
 * Android intent API).
 */
public abstract class LockedAccount extends Activity {

    private static final int REQUEST_UAF_APP = 0x4641;

    /**
     * Called with the other app's answer.
     *
     * @param resultCode the activity result code.
     * @param response   the returned message, or null.
     * @param error      {@link Error#NO_ERROR} when the app answered.
     */
    protected abstract void onUafAppCommsComplete(int resultCode, String response, Error error);

    protected void sendUafClientIntent(UafMessageType type, Intent intent, String uafClientIdentifier) {
        SdkLogger.debug("Send UAF " + type + " intent to client: " + uafClientIdentifier);
        send(intent);
    }

    protected void sendUafAsmIntent(AsmRequest.Type type, Intent intent, String uafAsmIdentifier) {
        SdkLogger.debug("Send ASM " + type + " intent to ASM: " + uafAsmIdentifier);
        send(intent);
    }

    private void send(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_UAF_APP);
        } catch (ActivityNotFoundException e) {
            SdkLogger.error("No app handles the UAF intent.");
            onUafAppCommsComplete(RESULT_CANCELED, null, Error.UNEXPECTED_ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_UAF_APP) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            onUafAppCommsComplete(resultCode, null, Error.USER_CANCELLED);
            return;
        }
        String message = data.getStringExtra("message");
        short errorCode = data.getShortExtra("errorCode", (short) 0);
        if (errorCode != 0) {
            onUafAppCommsComplete(resultCode, message, new Error(errorCode, "The UAF app returned error " + errorCode + "."));
        } else {
            onUafAppCommsComplete(resultCode, message, Error.NO_ERROR);
        }
    }
}
