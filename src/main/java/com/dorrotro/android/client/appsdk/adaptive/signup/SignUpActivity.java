/*
 * Hosts the sign-up fragment in a transparent window with no dimming, and ties the activity's
 * lifecycle to an ActivityProxy and a progress observer. On creation, it places the fragment
 * handed over through ActivityInOutParams. The proxy then receives saved state and the destroy
 * notification. The observer is enabled on each resume and disabled when the activity finishes.
 */
package com.dorrotro.android.client.appsdk.adaptive.signup;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.IProgressObserver;
import com.dorrotro.android.client.utils.ProgressObserverFactory;
import signup.SignUpFragment;

public class SignUpActivity extends AppCompatActivity {
    public ActivityProxy activityProxy = null;
    public IProgressObserver progressObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adaptive_auth);

        // When onActivityCreateAsync returns true, the object stored for this activity is fetched
        // with getDataAndRemove and cast to SignUpFragment. replace swaps out whatever already
        // occupies fl_auth_fragment.
        if(ActivityInOutParams.onActivityCreateAsync(this)) {
            SignUpFragment fragment = (SignUpFragment) ActivityInOutParams.getDataAndRemove(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_auth_fragment, fragment)
                    .commit();
        }

        // A new observer is created on every onCreate. onResume enables it, and onDestroy disables
        // it only when isFinishing is true, so a configuration-change recreation leaves it
        // enabled.
        progressObserver = ProgressObserverFactory.getInstance().createProgressObserver(this);
        activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // activityProxy stays null until the end of onCreate, so every proxy call is guarded.
        if(activityProxy != null)
            activityProxy.onActivityDestroy(this);
        if(this.isFinishing())
            progressObserver.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Uses a transparent background, a dim amount of 0 and a cleared FLAG_DIM_BEHIND, so
            // whatever lies behind the activity stays visible at full brightness.
            if(getWindow() != null) {
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.dimAmount = 0;
                getWindow().setAttributes(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }catch (Exception e) {}
        // Runs after the window changes, on every resume, including the first one after onCreate.
        progressObserver.enable(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both overloads forward only the regular Bundle to the proxy. The persistable bundle is
        // not passed on.
        if(activityProxy != null)
            activityProxy.onActivitySaveSate(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if(activityProxy != null)
            activityProxy.onActivitySaveSate(outState);
    }
}
