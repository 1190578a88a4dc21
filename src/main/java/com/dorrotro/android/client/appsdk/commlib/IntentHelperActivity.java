/*
 * Bridges a UAF request to a client app and reports the outcome through ActivityInOutParams. In
 * onCreate, work goes ahead only when onActivityCreateAsync accepts this activity. The extras are
 * then handed to UafAppSdkIntent.processUAFMessage with this activity as the caller. A
 * NOT_INSTALLED outcome is answered at once. Otherwise the answer arrives in onActivityResult,
 * which finishes and turns resultCode and data into a FidoOut. onDestroy posts a CANCELED FidoOut
 * every time the activity is destroyed.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.framework.agent.UafAppSdkIntent;

/**
 * A helper Activity that forwards a UAF request intent and reports its outcome
 * through {@link ActivityInOutParams}.
 */
public class IntentHelperActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When onActivityCreateAsync returns false, onCreate does nothing beyond super, and the
        // activity stays open until finished elsewhere.
        if (ActivityInOutParams.onActivityCreateAsync(this)) {
            Logger.d("IntentHelperActivity", "IntentHelperActivity onCreate");
            // Copying only the extras into a blank Intent drops the launch intent's action,
            // component and data.
            Intent call = new Intent();
            call.putExtras(intent);
            Outcome result = UafAppSdkIntent.instance().processUAFMessage(this, call);
            // a missing UAF client is reported here
            if (result == Outcome.NOT_INSTALLED) {
                Logger.i("IntentHelperActivity", "Return not installed error");
                // finish() runs before the result is posted, the same order used in
                // onActivityResult.
                finish();
                FidoOut fidoOut = new FidoOut();
                fidoOut.fidoResponse = null;
                // fidoResponse stays null, so callers get only the status mapped from
                // NOT_INSTALLED.
                fidoOut.fidoStatus =  ResultType.fromOutcome(result);
                ActivityInOutParams.setResultAsync(this, fidoOut);
            }
        }
    }

    @Override
    public void onDestroy() {
        // This runs after each finish() above as well, so a CANCELED status is posted after
        // whatever result was posted earlier; fidoResponse keeps its FidoOut default.
        FidoOut fidoOut = new FidoOut();
        fidoOut.fidoStatus = ResultType.CANCELED;
        ActivityInOutParams.setResultAsync(this, fidoOut);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("IntentHelperActivity", "IntentHelperActivity onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");
        FidoOut resultOut;
        // Finishing first still lets the rest of this method run and post the result.
        finish();
        //case resultCode == -1 or 0: the result is parsed from data; a failure on cancel becomes CANCELED.
        //otherwise the result is a protocol error
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            //parse the result
            resultOut = UafIntentParser.parseUafResponseIntent(data);
            // Example: the user backs out (resultCode 0) and the parser reports FAILURE, so the
            // status becomes CANCELED; FAILURE under RESULT_OK stays FAILURE.
            if (resultOut.fidoStatus.equals(ResultType.FAILURE) && resultCode == Activity.RESULT_CANCELED){
                resultOut.fidoStatus = ResultType.CANCELED;
            }
        } else {// error: unknown.
            // Example: resultCode 1 (RESULT_FIRST_USER) lands here; data is ignored and no
            // response is set.
            resultOut  = new FidoOut();
            resultOut.fidoStatus = ResultType.PROTOCOL_ERROR;
        }
        Logger.i("IntentHelperActivity", "return from onActivity Result");
        ActivityInOutParams.setResultAsync(this, resultOut);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("IntentHelperActivity", "IntentHelperActivity onConfigurationChanged");
    }
}
