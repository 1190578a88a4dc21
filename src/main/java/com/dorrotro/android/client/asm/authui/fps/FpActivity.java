/*
 * Hosts the fingerprint prompt for a register or authenticate request that FpMatcher starts.
 * onCreate reads the intent extras and the FpAuthCallback passed in through ActivityInOutParams,
 * then adds an FpsFragment that carries the callback's Signature as a CryptoObject. Every exit
 * goes through onCompleted, which wraps the result in an FpMatcher.AuthResult, returns it with
 * ActivityInOutParams.setResultAsync and finishes. Back press, inactivity timeout, and resuming or
 * pausing while the keyguard is locked all end the activity with a non-success result. The
 * inactivity timer restarts in onResume and stops in onPause.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITimeoutListener;
import com.dorrotro.android.client.utils.InactivityTimer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.security.Signature;

import ui.FpsFragment;
import app.res.LayoutIds;
import app.res.StringResourceIds;

public class FpActivity extends FragmentActivity  implements ITimeoutListener {
    /**
     * Decoded from the ordinal in the FPS_ACTION extra; showAuthenticationFragment uses it to pick
     * the default prompt.
     */
    public FPS_ACTION action;
    public InactivityTimer inactivityTimer;

    /**
     * ACTION_MAX is the fallback when the FPS_ACTION extra is absent, and onCreate stops setting
     * up when it appears.
     */
    public enum FPS_ACTION {REGISTER, AUTHENTICATE, ACTION_MAX}


    public Signature signature;
    public String transText = null;

    public static final int DEFAULT_VALUE = 0x00;
    /**
     * Set in onAttachedToWindow. Once it is true, every onPause ends the activity with
     * SYSTEM_CANCELED unless showWhenLocked is set.
     */
    public boolean attached = false ;
    public String fallbackText = null;
    public String promptText = null;
    /**
     * True only when the intent carries KEY_SHOW_WHEN_LOCKED. It stops onResume and onPause from
     * cancelling while the keyguard is locked.
     */
    public boolean showWhenLocked = false;

    public final boolean isShowWhenLocked(){return showWhenLocked;}
    public final boolean isKeyguardLocked(){
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        inactivityTimer.start();
        // A resume on a locked device that is not allowed over the lock screen reports CANCEL at
        // once.
        if(this.isKeyguardLocked() && !isShowWhenLocked()) {
            onCompleted(IMatcher.RESULT.CANCEL,null);
        }
    }

    public void resetInactivityTimer() {
        inactivityTimer.start();
    }

    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any early return, because onResume and onPause call it unconditionally.
        // When the configured timeout expires, it calls onTimeOut, which reports TIMEOUT.
        inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());

        Intent intent;
        fallbackText = getIntent().getStringExtra("KEY_FALLBACK_TEXT");
        promptText = getIntent().getStringExtra("KEY_PROMPT_TEXT");

        if(getIntent().getBooleanExtra("KEY_SHOW_WHEN_LOCKED", false)){
            showWhenLocked = true;
            ShowWhenLocked.enable(this);
        }

        setContentView(LayoutIds.nnl_asm_native_fps_activity_main);

        intent = getIntent();

        // The rest of set-up runs only when onActivityCreate returns true; otherwise only the
        // layout is shown.
        if(ActivityInOutParams.onActivityCreate(this)){
            // The ordinal must lie in 0..2. FpMatcher sends REGISTER (0) or AUTHENTICATE (1); a
            // missing extra gives ACTION_MAX (2).
            this.action = FPS_ACTION.values()[intent.getIntExtra("FPS_ACTION", FPS_ACTION.ACTION_MAX.ordinal())];
            if (FPS_ACTION.ACTION_MAX.equals(this.action)) {
                // this should not happen
                return;
            }


            if (null != (transText = intent.getStringExtra("TRANS_TEXT"))) {
                Logger.d("FpActivity", "Transaction Text: " + transText);
            }

            Logger.d("FpActivity", "Starting Identify and Sign Action");


            // This is the callback FpMatcher passed to startActivityForResultAsync. It holds the
            // Signature to be unlocked and the lockout flag set by the earlier system fingerprint
            // call.
            FpMatcher.FpAuthCallback callback = (FpMatcher.FpAuthCallback) ActivityInOutParams.getIncomingData(this);
            signature = callback.signature;
            if( signature == null){
                Logger.e("FpActivity","Signature crypto object is null");
                return;
            }

            // If FpAuthCallback.onAuthenticationError recorded a lockout, the activity reports
            // USER_LOCKOUT before any prompt is shown.
            if(callback.userLockedOut) {
                Logger.e("FpActivity","FPMatcher.UserLockout");
                onCompleted(IMatcher.RESULT.USER_LOCKOUT, null);
                return;
            }

            // Routing back presses through onCompleted ensures the caller receives CANCEL instead
            // of the activity just closing.
            getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Logger.v("FpActivity", "onBackPressed");
                    onCompleted(IMatcher.RESULT.CANCEL, null);
                }
            });

            showAuthenticationFragment();
        }
    }

    private void showAuthenticationFragment() {
        Logger.d("FpActivity", "showAuthenticationFragment");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment found by its tag, such as one restored after recreation, is reused
        // so a second one is not added. The crypto object and texts are set again on every call.
        FpsFragment mFpsFragment = (FpsFragment) fragmentManager.findFragmentByTag("FPSFragment");
        if (mFpsFragment == null) {
            mFpsFragment = new FpsFragment();
            fragmentManager.beginTransaction().add(mFpsFragment, "FPSFragment").commit();
        }

        mFpsFragment.setCryptoObject(new FingerprintManager.CryptoObject(signature));
        // Text priority: a non-empty prompt extra first, then the register default, then the
        // transaction default when TRANS_TEXT is present, and otherwise the sign-in default. Only
        // the last case sets the fallback title. For example, AUTHENTICATE with both TRANS_TEXT
        // and a fallback extra shows the transaction prompt, and the fallback is not used.
        if ( (promptText != null ) && !promptText.isEmpty() ) {
            mFpsFragment.setDescriptionText(promptText);
        } else if(FPS_ACTION.REGISTER.equals(action)) {
            mFpsFragment.setDescriptionText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_FIDO_VIEW, "method_message_register", StringResourceIds.nnl_asmsdk_uaf_reg_default_prompt));
        } else if(transText != null) {
            mFpsFragment.setDescriptionText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_transaction", StringResourceIds.nnl_asmsdk_uaf_trans_default_prompt));
        } else {
            mFpsFragment.setDescriptionText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", StringResourceIds.nnl_asmsdk_uaf_auth_default_prompt));
            if (fallbackText != null) {
                mFpsFragment.setFallbackTitle(fallbackText);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * A SUCCESS without a CryptoObject is turned into ERRORAUTH. This keeps the rule FpMatcher
     * relies on: SUCCESS always comes with a non-null cryptoObject. Other results leave
     * cryptoObject null.
     */
    @TargetApi(23)
    public void onCompleted(IMatcher.RESULT result, FingerprintManager.AuthenticationResult authenticationResult) {
        FpMatcher.AuthResult authResult = new FpMatcher.AuthResult();
        authResult.result = result;
        if (result == IMatcher.RESULT.SUCCESS) {
            if ((authenticationResult == null) || (authenticationResult.getCryptoObject() == null)) {
                authResult.result = IMatcher.RESULT.ERRORAUTH;
                authResult.cryptoObject = null;
            }
            else {
                authResult.cryptoObject = authenticationResult.getCryptoObject();
            }
        }
        ActivityInOutParams.setResultAsync(this, authResult);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 with a granted first permission shows the prompt again; any other
        // outcome is just logged.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.d("FpActivity", "FPS permission granted, performing authentication");
            showAuthenticationFragment();
            return;
        }
        Logger.d("FpActivity", "FPS permission not granted");
    }

    @Override
    public void onTimeOut() {
        onCompleted(IMatcher.RESULT.TIMEOUT, null);
    }

    @Override
    public void onPause () {
        Logger.v("FpActivity", "onPause");

        super.onPause();
        inactivityTimer.stop();
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // Pausing ends with SYSTEM_CANCELED when the activity is not allowed over the lock screen
        // and either the keyguard is locked or the window was attached.
        if (!showWhenLocked && (keyguardManager.isKeyguardLocked() || attached)) {
                onCompleted(IMatcher.RESULT.SYSTEM_CANCELED, null);
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i("FpActivity", "onAttachedToWindow");
        this.attached = true;
    }

}
