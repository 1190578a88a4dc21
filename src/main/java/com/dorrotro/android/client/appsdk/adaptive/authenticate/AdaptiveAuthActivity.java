/*
 * Hosts an authentication fragment handed over through ActivityInOutParams and routes the back
 * button to that fragment's controller so that the flow is cancelled rather than simply closed. A
 * progress observer is bound to each instance: it is enabled on every resume and disabled only
 * when the activity is really finishing.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.IProgressObserver;
import com.dorrotro.android.client.utils.ProgressObserverFactory;
import com.dorrotro.android.client.utils.ViewWrapper;

import adaptive.viewbinding.ActivityAdaptiveAuthBinding;

/**
 * An activity that displays AuthenticationModalFragment.
 *
 * The fragment passed in through ActivityInOutParams is placed into the
 * fl_auth_fragment layout. Pressing back cancels the authentication.
 */
public class AdaptiveAuthActivity extends AppCompatActivity {

    public ActivityAdaptiveAuthBinding binding;

    /**
     * Both branches of onCreate assign this, and the back handler dereferences it;
     * findFragmentById returns null when the container holds no fragment.
     */
    public AuthenticationModalFragment authFragment;
    public IProgressObserver progressObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAdaptiveAuthBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewWrapper viewWrapper = new ViewWrapper(binding.getRoot());
        viewWrapper.onShow();

        // On re-creation the fragment manager has restored the fragment; the back handler below
        // dereferences it.
        if(ActivityInOutParams.onActivityCreateAsync(this)){
            authFragment = (AuthenticationModalFragment)ActivityInOutParams.getDataAndRemove(this);
            // On first creation the handed-over fragment is put into the container with replace,
            // so the container holds exactly that fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_auth_fragment, authFragment).commit();
        } else {
            authFragment = (AuthenticationModalFragment)getSupportFragmentManager().findFragmentById(R.id.fl_auth_fragment);
        }

        // Created for every instance; onResume and onDestroy both rely on it being set here.
        progressObserver = ProgressObserverFactory.getInstance().createProgressObserver(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A null listener makes the controller raise SYSTEM_CANCELED instead of CANCELED
                // on the current step.
                authFragment.controller.onCancel(AdaptiveAuthActivity.this, null);
            }
        });

        // A touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A configuration-change restart keeps the observer enabled; only a real finish disables
        // it.
        if(isFinishing()) {
            progressObserver.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is enabled again with the current instance after every resume, including
        // after re-creation.
        progressObserver.enable(this);
    }
}
