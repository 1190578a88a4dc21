/*
 * Runs a PIN pad as a small state machine that creates, checks or changes a PIN and returns the
 * outcome to the caller through ActivityInOutParams. onCreate reads the intent extras and incoming
 * params, chooses a starting UiState from the requested action and builds a PinManager. It then
 * creates a PinPad whose PinPadListener gets every entered PIN. onEnter checks each entry against
 * pinManager, moves uiState on, and rebuilds the pad through updatePinPad. The back button,
 * pausing, destruction and the InactivityTimer end the flow with CANCEL, SYSTEM_CANCELED or
 * TIMEOUT. pinCallback is cleared once a result is sent, and those paths send one only while it is
 * non-null.
 */
package com.dorrotro.android.client.asm.authui.pin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.authenticator.UVTHelper;
import com.dorrotro.android.client.asm.authui.pin.pinpad.PinPad;
import com.dorrotro.android.client.asm.pinmanagement.PinDatabase;
import com.dorrotro.android.client.asm.pinmanagement.PinManager;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITimeoutListener;
import com.dorrotro.android.client.utils.InactivityTimer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.text.MessageFormat;

import app.resources2.PinStringResources;

/**
 * Implements ITimeoutListener because the InactivityTimer built in onCreate is given this
 * activity; onTimeOut turns a timeout into a TIMEOUT result.
 */
public class PINActivity extends FragmentActivity implements ITimeoutListener {

    private static final String TAG = "PINActivity";
    /**
     * Set only in UVT mode; in settings mode it stays null, which is why finishWithResult and
     * updatePinPad only read it on paths that settings mode never reaches.
     */
    public UVTMatcherInParams inParams;

    /**
     * Decoded in onCreate from the ordinal in the "ACTION" extra; a missing extra gives
     * PinAction.MAX, which the UVT branch rejects with ERRORAUTH.
     */
    public PINMatcher.PinAction matcherOperation;

    /**
     * Bundle keys under which the PINs entered so far are kept, so a recreated activity can resume
     * a create or change flow partway through.
     */
    private static final String KEY_CURRENT_PIN = "CURRENT_PIN";
    private static final String KEY_NEW_PIN = "NEW_PIN";

    public enum UiState {
        //states for UI processing
        UI_ID_CREATEPIN(PinPad.TYPE.CREATE_PIN), // request create pin for the first time
        UI_ID_CREATEPIN_CONF(PinPad.TYPE.CONFIRM_PIN), // confirm a new pin
        UI_ID_CHECKPIN(PinPad.TYPE.ENTER_PIN), // request check pin
        UI_ID_CHANGEPIN(PinPad.TYPE.OLD_PIN), // request old pin for changing it
        UI_ID_CHANGEPIN_NEW1(PinPad.TYPE.NEW_PIN_1), // request new pin
        UI_ID_CHANGEPIN_NEW2(PinPad.TYPE.NEW_PIN_2), // confirm new pin
        UI_ID_MAX(PinPad.TYPE.INVALID_TYPE); // invalid state

        /**
         * Read by updatePinPad to choose the pad layout; INVALID_TYPE, mapped only from UI_ID_MAX,
         * makes updatePinPad cancel instead of building a pad.
         */
        public final PinPad.TYPE pinPadType;

        UiState(PinPad.TYPE type) {
            this.pinPadType = type;
        }

        public PinPad.TYPE getPinPadType() {
            return pinPadType;
        }
    }

    /**
     * Starts as UI_ID_MAX and is replaced in onCreate. onEnter also sets it to UI_ID_MAX while a
     * PIN is being verified, and onEnter has no case for that state, so entries arriving then are
     * ignored.
     */
    public UiState uiState = UiState.UI_ID_MAX;
    /**
     * Becomes true in onAttachedToWindow; onPause reports SYSTEM_CANCELED only after this, so a
     * pause before the window exists does not end the flow.
     */
    public boolean attached = false;
    /**
     * True when the incoming data is MatcherSettingsInParams rather than UVTMatcherInParams; it
     * picks the output params type in finishWithResult.
     */
    public boolean settingsMode = false;
    public PinManager pinManager;
    public PINActivity.PinPadListener pinCallback = null;
    public PinPad pinPad = null;
    public IMatcher.IAntiHammeringCallback antiHammeringCallback;
    /**
     * Stays -1 until onCreate reads the count from the anti-hammering callback; onEnter refreshes
     * it after each failed verify so showPinErrorMessage sees the latest count.
     */
    public int failedCount = -1;
    public InactivityTimer inactivityTimer;
    /**
     * Caller-supplied prompt from the "KEY_PROMPT_TEXT" extra; when null or empty, updatePinPad
     * falls back to a default chosen by matcherOperation.
     */
    public String promptText = null;
    public PinDatabase.PinConfig pinConfig;

    /*
     * Code to process the different UI states for this activity  
     */
    public class PinPadListener implements pin.PinPadListener {
        public final void finishWithResult(IMatcher.RESULT result) {
            if (settingsMode) {
                ActivityInOutParams.setResultAsync(PINActivity.this, new IMatcher.MatcherSettingsOutParams(result));
            } else {
                // In UVT mode only a SUCCESS result carries a UVT built from the AAID and
                // final challenge of inParams.
                ActivityInOutParams.setResultAsync(PINActivity.this, new UVTMatcherOutParams(result, null, null, result == IMatcher.RESULT.SUCCESS ? new UVTHelper(inParams.getAAID(), inParams.getFinalChallenge()).createUVT() : null));
            }
            // Clearing the listener marks the result as sent; onDestroy, onPause, the back
            // callback and onTimeOut check for null, so no second result follows.
            pinCallback = null;
            PINActivity.this.finish();
        }

        public void onCancel() {
            finishWithResult(IMatcher.RESULT.CANCEL);
        }

        @Override
        public void onEnter(String val) {
            // Each case handles one entry for the current state: it either advances uiState and
            // rebuilds the pad, or shows an error and stays, or finishes.
            switch (uiState) {
                case UI_ID_CREATEPIN_CONF: {
                    // newPin was stored when this PIN was entered in UI_ID_CREATEPIN; a mismatch
                    // restarts creation from the first entry rather than asking only for the
                    // confirmation again.
                    if (newPin.equals(val)) {
                        Logger.i(TAG, "Create new pin succeeded");
                        uiState = UiState.UI_ID_MAX;
                        try {
                            // Enrollment happens only after both entries match; an AsmException is
                            // reported to the caller as CANCEL.
                            pinManager.enroll(val);
                            finishWithResult(IMatcher.RESULT.SUCCESS);
                        } catch (AsmException e) {
                            Logger.e(TAG, "PIN enrollment failed");
                            finishWithResult(IMatcher.RESULT.CANCEL);
                        }
                    } else {
                        Logger.i(TAG, "Confirm pin failed");
                        uiState = UiState.UI_ID_CREATEPIN;
                        // The pad is rebuilt before the mismatch text is set, because updatePinPad
                        // replaces pinPad and text set earlier would land on the discarded pad.
                        refreshPinPadFor(PINActivity.this);
                        pinPad.setInfoText(PINActivity.this,
                                UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_no_match", PinStringResources.nnl_asm_pin_pins_dont_match));
                    }
                }
                break;
                case UI_ID_CREATEPIN: {
                    Logger.i(TAG, "Begin to confirm pin");
                    PinDatabase.PinConfig pinConfig = PINActivity.this.pinConfig; // Caching pinConfig.
                    // Fails when the PIN has a run of repeated or consecutive digits longer than
                    // the configured limits; the entry is then cleared and creation stays in this
                    // state.
                    if (meetsPinCriteria(val, pinConfig.maxRepeatDigits, pinConfig.maxSequentialDigits)) {
                        newPin = val;
                        uiState = UiState.UI_ID_CREATEPIN_CONF;
                        refreshPinPadFor(PINActivity.this);
                    } else {
                        pinPad.setInfoText(PINActivity.this,
                                UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_criteria_not_met", PinStringResources.nnl_asm_pin_not_meet_criteria));
                        pinPad.reset();
                    }
                }
                break;
                case UI_ID_CHECKPIN:
                case UI_ID_CHANGEPIN: {
                    // The original state is kept because uiState is set to UI_ID_MAX during
                    // verification; each failure branch below sets it back so the user can try
                    // again.
                    UiState origState = uiState;
                    uiState = UiState.UI_ID_MAX;
                    boolean matched;
                    IMatcher.IAntiHammeringCallback antiHammeringCallback = PINActivity.this.antiHammeringCallback;
                    PinManager.VerifyStatus status = pinManager.verify(val);
                    if (status.equals(PinManager.VerifyStatus.SUCCESS)) {
                        matched = true;
                    } else {
                        matched = false;
                        Logger.e(TAG, "PIN Match operation failed, state: " + origState);
                        // Read from the anti-hammering callback after the failed verify, so
                        // showErrorFor shows the count that includes this attempt.
                        failedCount = antiHammeringCallback.getFailedCount(); // Caching failedCount.
                        // Lockout is reported as USER_LOCKOUT and an erased PIN as
                        // KEY_DISAPPEARED_PERMANENTLY; any other failure only shows an error and
                        // lets the user retry.
                        if (status.equals(PinManager.VerifyStatus.PIN_LOCKOUT)) {
                            pinCallback.finishWithResult(IMatcher.RESULT.USER_LOCKOUT);
                        }
                        if (status.equals(PinManager.VerifyStatus.PIN_ERASED)) {
                            Logger.e(TAG, "Anti-hammering test failed");
                            pinCallback.finishWithResult(IMatcher.RESULT.KEY_DISAPPEARED_PERMANENTLY);
                        }
                    }

                    switch (origState) {
                        case UI_ID_CHECKPIN: {
                            if (matched) {
                                pinCallback.finishWithResult(IMatcher.RESULT.SUCCESS);
                            } else {
                                Logger.i(TAG, "Auth pin failed");
                                showErrorFor(PINActivity.this);
                                uiState = UiState.UI_ID_CHECKPIN;
                                pinPad.reset();
                            }
                        }
                        break;
                        case UI_ID_CHANGEPIN: {
                            if (matched) {
                                Logger.i(TAG, "Begin to confirm new pin 1");
                                // The verified old PIN is kept because pinManager.changePin needs
                                // it once the new PIN has been confirmed.
                                currentPin = val;
                                uiState = UiState.UI_ID_CHANGEPIN_NEW1;
                                refreshPinPadFor(PINActivity.this);
                            } else {
                                showErrorFor(PINActivity.this);
                                uiState = UiState.UI_ID_CHANGEPIN;
                                Logger.i(TAG, "Confirm pin failed");
                                pinPad.reset();
                            }
                        }
                        break;
                    }
                }
                break;
                case UI_ID_CHANGEPIN_NEW1: {
                    Logger.i(TAG, "Begin to confirm new pin 2");
                    String error = null;
                    PinDatabase.PinConfig pinConfig = PINActivity.this.pinConfig; // Caching pinConfig.
                    // The complexity check runs first, so a PIN that fails both checks shows only
                    // the criteria message; hasPinBeenUsed is consulted only for PINs that pass
                    // it.
                    if (!meetsPinCriteria(val, pinConfig.maxRepeatDigits, pinConfig.maxSequentialDigits)) {
                        error = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_criteria_not_met", PinStringResources.nnl_asm_pin_not_meet_criteria);
                    } else if (pinManager.hasPinBeenUsed(val)) {
                        error = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_used_before", PinStringResources.nnl_asm_pin_used_before);
                    }
                    if (error == null) {
                        newPin = val;
                        uiState = UiState.UI_ID_CHANGEPIN_NEW2;
                        refreshPinPadFor(PINActivity.this);
                    } else {
                        pinPad.setInfoText(PINActivity.this, error);
                        pinPad.reset();
                    }
                }
                break;
                case UI_ID_CHANGEPIN_NEW2: {
                    // Confirming the new PIN is the only step that changes stored data; any status
                    // other than SUCCESS from changePin is reported as CANCEL.
                    if (newPin.equals(val)) {
                        if (pinManager.changePin(currentPin, val).equals(PinManager.VerifyStatus.SUCCESS)) {
                            Logger.i(TAG, "Change pin succeeded");
                            finishWithResult(IMatcher.RESULT.SUCCESS);
                        } else {
                            Logger.i(TAG, "Change pin failed");
                            finishWithResult(IMatcher.RESULT.CANCEL);
                        }
                    } else {
                        Logger.i(TAG, "Change pin failed");
                        // A mismatch goes back to the first new-PIN entry, not to the old PIN,
                        // because currentPin is still held from the verified step.
                        uiState = UiState.UI_ID_CHANGEPIN_NEW1;
                        refreshPinPadFor(PINActivity.this);
                        pinPad.setInfoText(PINActivity.this,
                                UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_no_match", PinStringResources.nnl_asm_pin_pins_dont_match));
                    }
                }
                break;
            }
        }

        @Override
        public void onKeyDown() {
            // Each key press calls inactivityTimer.start again, so typing counts as activity; it
            // is skipped once finish has been called.
            if (!isFinishing()) {
                inactivityTimer.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG, "onDestroy");
        // A destroy that happens before any result was sent is reported as SYSTEM_CANCELED, so the
        // caller always receives a result.
        if (pinCallback != null)
            pinCallback.finishWithResult(IMatcher.RESULT.SYSTEM_CANCELED);

        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        Logger.v(TAG, "onAttachedToWindow");
        attached = true;
        super.onAttachedToWindow();
    }

    // Need to save some UI elements in state before changing them for new layout
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        // A throwaway bundle carries the pad state across the rebuild; updatePinPad reads the new
        // orientation and builds a new PinPad, which then gets the saved entry state back.
        Bundle bundle = new Bundle();
        pinPad.onSaveState(bundle);
        updatePinPad();
        pinPad.onRestoreState(bundle);
    }

    @Override
    public void onPause() {
        Logger.v(TAG, "onPause");
        // The timer is stopped first so it cannot fire while paused. Once the window is attached,
        // leaving the screen ends the flow with SYSTEM_CANCELED.
        inactivityTimer.stop();
        if (pinCallback != null && attached) {
            pinCallback.finishWithResult(IMatcher.RESULT.SYSTEM_CANCELED);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inactivity countdown runs only while the activity is in the foreground; onPause
        // stops it.
        inactivityTimer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls inactivityTimer.start on each touch, as onKeyDown does for key presses, so touches
        // count as user activity.
        inactivityTimer.start();
        return super.onTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with both PINs so onCreate can put a recreated activity back at the same
        // step, for example UI_ID_CHANGEPIN_NEW2 with the old and first new PIN still known.
        outState.putSerializable("STATE", uiState);
        outState.putString(KEY_CURRENT_PIN, currentPin);
        outState.putString(KEY_NEW_PIN, newPin);
        pinPad.onSaveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), 0);
            // VANILLA_ICE_CREAM is API 35. Apps that target it and run on it are drawn edge to
            // edge, so the decor view gets padding equal to the system bar insets.
            if ((info.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    return applySystemBarInsets(v, insets);
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so a NameNotFoundException is rethrown
            // unchecked instead of being handled.
            throw new RuntimeException(e);
        }

        // The timeout value comes from AppSDKConfig, and the timer calls back into this activity
        // through onTimeOut.
        inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());
        try {
            if (getIntent().getBooleanExtra("KEY_SHOW_WHEN_LOCKED", false)) {
                ShowWhenLocked.enable(this);
            }
            promptText = getIntent().getStringExtra("KEY_PROMPT_TEXT");
            Intent intent = getIntent();
            // When the extra is absent, global enrollment defaults to true; the value is passed to
            // PinManager in both modes.
            boolean globalEnrollment = intent.getBooleanExtra("GLOBAL_ENROLLMENT", true);
            int action = intent.getIntExtra("ACTION", PINMatcher.PinAction.MAX.ordinal());
            matcherOperation = PINMatcher.PinAction.values()[action];
            // The incoming params and PinManager are set up only when onActivityCreateAsync
            // returns true.
            if (ActivityInOutParams.onActivityCreateAsync(this)) {
                try {
                    // Assuming this is a UVT operation.
                    inParams = (UVTMatcherInParams) ActivityInOutParams.getIncomingData(PINActivity.this);
                    // ENROLL starts PIN creation, IDENTIFY and REGISTER start a PIN check, and
                    // MANAGE starts a PIN change; any other action finishes at once with
                    // ERRORAUTH.
                    if (matcherOperation == PINMatcher.PinAction.ENROLL) {
                        uiState = UiState.UI_ID_CREATEPIN;
                    } else if (matcherOperation == PINMatcher.PinAction.IDENTIFY || matcherOperation == PINMatcher.PinAction.REGISTER) {
                        uiState = UiState.UI_ID_CHECKPIN;
                    } else if (matcherOperation == PINMatcher.PinAction.MANAGE) {
                        uiState = UiState.UI_ID_CHANGEPIN;
                    } else {
                        Logger.e(TAG, "Unexpected state");
                        ActivityInOutParams.setResultAsync(this, new IMatcher.MatcherOutParams(IMatcher.RESULT.ERRORAUTH));
                        PINActivity.this.finish();
                        return;
                    }

                    antiHammeringCallback = inParams.getAntiHammeringCallback();
                    failedCount = antiHammeringCallback.getFailedCount();
                    // In UVT mode, PinManager also gets the caller, app and key ids from inParams;
                    // the settings branch below sets only global enrollment.
                    pinManager = new PinManager(inParams.getAAID(), this, antiHammeringCallback).setCallerId(inParams.getCallerId())
                            .setAppId(inParams.getAppId())
                            .setKeyId(inParams.getKeyId())
                            .setGlobalEnrollment(globalEnrollment);
                } catch (ClassCastException ex) {
                    Logger.i(TAG, "Failed to get MatcherInParams, check for PINChangeInParams");
                    IMatcher.MatcherSettingsInParams settingInParams =
                            (IMatcher.MatcherSettingsInParams) ActivityInOutParams.getIncomingData(PINActivity.this);

                    // Not UVT operation.
                    settingsMode = true;
                    // Settings mode supports only PIN change; any other action is answered with
                    // ERRORAUTH in MatcherSettingsOutParams, because settingsMode is already set.
                    if (matcherOperation != PINMatcher.PinAction.MANAGE) {
                        Logger.e(TAG, "Unexpected state, expected MANAGE state");
                        ActivityInOutParams.setResultAsync(this, new IMatcher.MatcherSettingsOutParams(IMatcher.RESULT.ERRORAUTH));
                        finish();
                        return;
                    }
                    uiState = UiState.UI_ID_CHANGEPIN;
                    antiHammeringCallback = settingInParams.getAntiHammeringCallback();
                    failedCount = antiHammeringCallback.getFailedCount();
                    pinManager = new PinManager(settingInParams.getAAID(), this, antiHammeringCallback)
                            .setGlobalEnrollment(globalEnrollment);
                }
                // Cached once here; onEnter reads its repeat and sequence limits, and
                // showPinErrorMessage reads its attempt and lockout values.
                pinConfig = pinManager.getPinConfig();
            }

            // Saved state replaces the state chosen from the action, so a recreated activity
            // continues the step it was on instead of starting over.
            if (savedInstanceState != null) {
                uiState = (UiState) savedInstanceState.getSerializable("STATE");
                currentPin = savedInstanceState.getString(KEY_CURRENT_PIN);
                newPin = savedInstanceState.getString(KEY_NEW_PIN);
            }
            // Back presses are routed to onCancel and report CANCEL; once a result has been sent,
            // pinCallback is null and back does nothing.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Logger.v(TAG, "onBackPressed");
                    PinPadListener callback = pinCallback;
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            // Created before updatePinPad, which passes it to the new PinPad and, for an invalid
            // state, cancels through it.
            pinCallback = new PinPadListener();
            updatePinPad();
            pinPad.onRestoreState(savedInstanceState);
        } catch (AsmException e) {
            // Any AsmException raised during setup ends the activity with ERRORAUTH.
            Logger.e(TAG, "Unexpected condition. This may indicate a programming issue", e);
            ActivityInOutParams.setResultAsync(this, new IMatcher.MatcherOutParams(IMatcher.RESULT.ERRORAUTH));
            PINActivity.this.finish();
        }
    }

    /**
     * Walks each pair of neighbouring characters and keeps three run lengths, counted in
     * characters: repeated, ascending by one, and descending by one. A pair that continues one run
     * resets the other two. With maxRepeatValue 2 and maxSequentialValue 3: "1112" fails at the
     * third 1 (repeat run 3), "1234" fails at 4 (ascending run 4), "1230" passes, and "90" is not
     * a run. Strings shorter than two characters always pass.
     */
    public static boolean checkPinComplexity(String pin, int maxRepeatValue, int maxSequentialValue) {
        int repeatnum = 1;
        int rincnum = 1;
        int rdecnum = 1;
        int len = pin.length();

        for (int ii = 0; ii < len - 1; ii++) {
            int cur = Character.getNumericValue(pin.charAt(ii));
            int next = Character.getNumericValue(pin.charAt(ii + 1));

            if (cur == next) {
                repeatnum += 1;
                rincnum = 1;
                rdecnum = 1;
            } else {
                if (cur == (next - 1)) {
                    rincnum += 1;
                    repeatnum = 1;
                    rdecnum = 1;
                } else {
                    if (cur == (next + 1)) {
                        rdecnum += 1;
                        repeatnum = 1;
                        rincnum = 1;
                    } else {
                        repeatnum = 1;
                        rincnum = 1;
                        rdecnum = 1;
                    }
                }
            }

            // Checked after every pair, so the method returns false as soon as any run exceeds its
            // limit, without scanning the rest of the PIN.
            if (repeatnum > maxRepeatValue) {
                return false;
            }
            if (rincnum > maxSequentialValue) {
                return false;
            }
            if (rdecnum > maxSequentialValue) {
                return false;
            }
        }
        return true;
    }

    public final void updatePinPad() {
        Logger.i(TAG, "updatePinpad. State: " + uiState);
        // A null state or UI_ID_MAX means there is no pad to show, so the flow is cancelled
        // through the listener, if one is still set.
        if (uiState == null || uiState.getPinPadType() == PinPad.TYPE.INVALID_TYPE) {
            PinPadListener callback = pinCallback;
            if (callback != null)
                callback.onCancel();
        } else {
            PinPadListener callback = pinCallback;
            PinPad.TYPE type = uiState.getPinPadType();
            final int orientation = getResources().getConfiguration().orientation;
            final PinDatabase.PinConfig pinConfig = this.pinConfig;
            // The pad's maximum entry length comes from pinManager, so pinManager must be set
            // before any pad is built.
            int maxLen = pinManager.getPinLength();
            String prompt = promptText;
            // Without a caller prompt: ENROLL and REGISTER get the register text, IDENTIFY gets
            // the transaction text when inParams carries transaction text and the sign-in text
            // otherwise, and every other action, including MANAGE, gets the sign-in text.
            if (prompt == null || prompt.isEmpty()) {
                if (matcherOperation == PINMatcher.PinAction.ENROLL || matcherOperation == PINMatcher.PinAction.REGISTER) {
                    prompt = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_FIDO_VIEW, "method_message_register", PinStringResources.nnl_asmsdk_uaf_reg_default_prompt);
                } else if (matcherOperation == PINMatcher.PinAction.IDENTIFY) {
                    if (inParams.getTransText() != null) {
                        prompt = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_transaction", PinStringResources.nnl_asmsdk_uaf_trans_default_prompt);
                    } else {
                        prompt = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", PinStringResources.nnl_asmsdk_uaf_auth_default_prompt);
                    }
                } else {
                    prompt = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", PinStringResources.nnl_asmsdk_uaf_auth_default_prompt);
                }
            }
            // A new PinPad is built on every call, so any text or entry state on the old pad is
            // lost unless the caller saves and restores it, as onConfigurationChanged does.
            pinPad = new PinPad(this, callback, type, orientation, pinConfig, maxLen, prompt);
        }
    }


    @Override
    public void onTimeOut() {
        // TIMEOUT is reported only while no other result has been sent.
        PinPadListener callback = pinCallback;
        if (callback != null) {
            callback.finishWithResult(IMatcher.RESULT.TIMEOUT);
        }
    }

    public static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        // Pads the view on all four sides by the system bar insets; the insets are returned
        // unconsumed, so child views still receive them.
        v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return insets;
    }

    /**
     * With a nonzero lockoutPeriod only the plain invalid-PIN text is shown. Otherwise the text
     * depends on failedCount against maxFalseAttempts. For 10 attempts (half is 5): below 5 shows
     * plain text; 5 shows a dialog with the count; 6 and 8 show the count inline; 7 (half plus 2)
     * shows a dialog formatted with maxFalseAttempts; 9 shows the last-attempt dialog; 10 clears
     * the text.
     */
    private void showPinErrorMessage() {
        String pinError = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_invalid", PinStringResources.nnl_asm_pin_msg_invalid_pin);
        PinDatabase.PinConfig pinConfig = this.pinConfig; // Caching pinConfig.
        if (pinConfig.lockoutPeriod != 0) {
            pinPad.setInfoText(this, pinError);
        } else {
            if (failedCount >= pinConfig.maxFalseAttempts / 2) {
                pinError = MessageFormat.format(
                        UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_incorrect_attempts", PinStringResources.nnl_asm_pin_invalid_pin_with_number),
                        failedCount);
            }
            // Checked before the other dialog cases, so when maxFalseAttempts - 1 equals another
            // threshold, as with 2 attempts where it equals the half, the last-attempt dialog is
            // shown.
            if (failedCount == pinConfig.maxFalseAttempts - 1) {
                showErrorDialog(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_last_attempt", PinStringResources.nnl_asm_pin_alert_message_before_last_attempt));
                // Set to null whenever a dialog carries the message, so the setInfoText call at
                // the end clears the inline text instead of showing it twice.
                pinError = null;
            } else if (failedCount == pinConfig.maxFalseAttempts / 2 + 2) {
                showErrorDialog(MessageFormat.format(
                        UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_message_remaining_attempts", PinStringResources.nnl_asm_pin_antihammering_alert_message),
                        pinConfig.maxFalseAttempts));
                pinError = null;
            } else if (failedCount == pinConfig.maxFalseAttempts / 2) {
                showErrorDialog(pinError);
                pinError = null;
            } else if (failedCount == pinConfig.maxFalseAttempts) {
                pinError = null;
            }
            pinPad.setInfoText(this, pinError);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; its OK button has no listener
     * and only closes the dialog.
     */
    public final void showErrorDialog(String pinError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_error_title", PinStringResources.nnl_asm_pin_alert)).setMessage(pinError).setCancelable(false)
                .setPositiveButton(UiConfig.getText(getApplicationContext(), UIConfigTags.GLOBAL_LEVEL, "ok_button",PinStringResources.nnl_asm_pin_ok), null);

        builder.create().show();
    }

    /**
     * PINs entered earlier in the flow: currentPin holds the verified old PIN during a change, and
     * newPin holds the first entry that must be confirmed. Both are written to the saved instance
     * state.
     */
    public String currentPin;
    public String newPin;

    /**
     * Static accessors let code holding a PINActivity reference read and write its state without
     * using the fields directly.
     */
    public static String getCurrentPin(PINActivity activity) {
        return activity.currentPin;
    }

    public static String getNewPin(PINActivity activity) {
        return activity.newPin;
    }

    public static InactivityTimer getInactivityTimer(PINActivity activity) {
        return activity.inactivityTimer;
    }

    /**
     * Only assigns the state; the pad shown does not change until updatePinPad runs.
     */
    public static void setUiState(PINActivity activity, UiState state) {
        activity.uiState = state;
    }

    public static void setPinCallback(PINActivity activity, PinPadListener pinCallback) {
        activity.pinCallback = pinCallback;
    }

    public static void setFailedCount(PINActivity activity, int failedCount) {
        activity.failedCount = failedCount;
    }

    public static void setCurrentPin(PINActivity activity, String currentPin) {
        activity.currentPin = currentPin;
    }

    public static void setNewPin(PINActivity activity, String newPin) {
        activity.newPin = newPin;
    }

    /**
     * Forwards to the private showPinErrorMessage so that PinPadListener.onEnter can call it
     * through this static entry point.
     */
    public static void showErrorFor(PINActivity activity) {
        activity.showPinErrorMessage();
    }

    /**
     * Forwards to updatePinPad, which replaces pinPad, so any text must be set on the pad after
     * this call returns.
     */
    public static void refreshPinPadFor(PINActivity activity) {
        activity.updatePinPad();
    }

    /**
     * Forwards unchanged to checkPinComplexity; onEnter uses it for both creating and changing a
     * PIN.
     */
    public static boolean meetsPinCriteria(String curPin, int maxRepeatValue, int maxSequentialValue) {
        return checkPinComplexity(curPin, maxRepeatValue, maxSequentialValue);
    }

    public static UiState getUiState(PINActivity activity) {
        return activity.uiState;
    }

    public static PinPadListener getPinCallback(PINActivity activity) {
        return activity.pinCallback;
    }

    public static PinPad getPinPad(PINActivity activity) {
        return activity.pinPad;
    }

    public static boolean isSettingsMode(PINActivity activity) {
        return activity.settingsMode;
    }

    public static IMatcher.IAntiHammeringCallback getAntiHammeringCallback(PINActivity activity) {
        return activity.antiHammeringCallback;
    }

    public static UVTMatcherInParams getInParams(PINActivity activity) {
        return activity.inParams;
    }

    public static PinManager getPinManager(PINActivity activity) {
        return activity.pinManager;
    }

    public static PinDatabase.PinConfig getPinConfig(PINActivity activity) {
        return activity.pinConfig;
    }
}
