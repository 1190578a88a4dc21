package com.garletra.android.framework.tm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.Logger;

/**
 * Forwards one ASM request to an ASM of another application (FIDO UAF ASM intent API): starts
 * the ASM activity named by the "COMPONENT_NAME" extra with the request JSON of "IN_PARAM" as its
 * "message", and reports the ASM's response JSON (or null when there is none) through
 * {@link ActivityInOutParams}.
 */
public class AsmIntentHelperActivity extends Activity {

    private static final String TAG = "AsmIntentHelperActivity";
    private static final int REQUEST_ASM = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ActivityInOutParams.onActivityCreateAsync(this)) {
            return;
        }
        Intent intent = getIntent();
        ComponentName asm = intent.getParcelableExtra("COMPONENT_NAME");
        Intent asmIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        asmIntent.setType("application/fido.uaf_asm+json");
        asmIntent.setComponent(asm);
        asmIntent.putExtra("message", intent.getStringExtra("IN_PARAM"));
        try {
            startActivityForResult(asmIntent, REQUEST_ASM);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.w(TAG, "ASM activity can not be started: " + asm, e);
            finish();
            ActivityInOutParams.setResultAsync(this, null);
        }
    }

    /** Back is ignored while the ASM request is open. */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "ASM result (requestCode=" + requestCode + ", resultCode=" + resultCode + ")");
        finish();
        String response = data != null ? data.getStringExtra("message") : null;
        ActivityInOutParams.setResultAsync(this, response);
    }
}
