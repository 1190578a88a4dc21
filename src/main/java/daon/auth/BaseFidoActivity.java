/*
 * Abstract base activity that detaches the application's broadcast receiver when it is created and
 * then starts FIDO initialization. Initialization finishes asynchronously in a callback, which
 * sets fidoReady, installs the main-activity receiver again, checks the promo push and registers a
 * push topic. onResume sends the user back through a relaunch when the welcome flow has not
 * finished, and it checks the promo push on every resume.
 */
package daon.auth;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.lifecycle.AppRestarter;

import com.dorravio.android.talrotia.BsApplication;
import com.dorravio.android.talrotia.Welcome;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;

import app.qualevik.DaonErrorReporter;
import logging.Logger;

public abstract class BaseFidoActivity extends FidoLoginActivity {

    /**
     * Set to true only when FIDO init completes, and reset about 3000 ms later by a delayed
     * runnable, so it is true just for a short window after init.
     */
    protected boolean fidoReady=false;

    private void initFido() {
        FidoOperation.init(getApplicationContext(), new FidoOperationCallback<Void>() {
            @Override
            public void operationException(FidoOperationException e) {
                // On failure the flag stays false and the receiver is not installed again, so its
                // removal in onCreate stands.
                Logger.e(e, "initDaon FidoOperation failed");
            }

            @Override
            public void operationDone(Void v) {
                Logger.i( "operationDone");
                Logger.i(UafMessageUtils.getFacetId(BaseFidoActivity.this));

                fidoReady = true;

                // A Handler made with no arguments binds to the looper of the thread that runs
                // operationDone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fidoReady)
                            fidoReady = false;
                    }
                }, 3000); //  3000ms

                // Only a BsApplication reinstalls the receiver removed in onCreate and runs the
                // promo check.
                if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getApplication() instanceof BsApplication) {
                    ((BsApplication) AuxiliaryUtil.getCurActivity().getApplication()).initMainActivityBroadcastReceiver();
                    checkBSPromoPush();
                }

                DaonErrorReporter.regBSPushTopic(getApplicationContext());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //current activity
        Activity act = AuxiliaryUtil.getCurActivity();
        // The receiver is unregistered before initFido starts, and the operationDone callback
        // registers it again afterwards.
        if (act != null) {
            Application application = act.getApplication();
            if (application instanceof BsApplication)
                ((BsApplication) application).unregisterReceiver();
        }

        initFido();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("BSDaon onResume isStaticDataExist : %s", Welcome.welcomeFinished);
        // There is no return after relaunch, so checkBSPromoPush still runs on this resume.
        if (!Welcome.welcomeFinished) {
            AppRestarter.relaunch();
        }

       checkBSPromoPush();
    }
}
