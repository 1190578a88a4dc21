/*
 * Runs PIN-based local user verification by launching PINActivity through the caller's activity
 * proxy for identify, enroll, register or manage flows. authenticateAsync reads the PIN policy for
 * the AAID, caller, app and key through PinManager and passes its limits to the anti-hammering
 * callback. If that callback reports a locked state, it completes with USER_LOCKOUT and shows no
 * UI. registerAsync picks ENROLL or REGISTER depending on whether a PIN is already enrolled. Both
 * flows finish in launchPinActivity, which checks the input, builds the intent, applies extensions
 * and starts the activity asynchronously, so the result arrives through the handler. settings
 * opens the manage screen synchronously and returns its result.
 */
package com.dorrotro.android.client.asm.authui.pin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.pinmanagement.PinDatabase;
import com.dorrotro.android.client.asm.pinmanagement.PinManager;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

/**
 * Matcher for PIN based local verification.
 *
 */
public class PINMatcher implements IMatcher {

    /**
     * PINActivity receives these as ordinals under the "ACTION" extra, so reordering the constants
     * changes which action an intent requests.
     */
    public enum PinAction {
        ENROLL,     // initial enrollment
        REGISTER,   // register a local (Authenticator)
        IDENTIFY,
        MANAGE,     // settings UI or the "dorrotro.manageAuthenticator" extension
        MAX,
    }

    public final Context context;

    public PINMatcher(Context context, ProtocolType protocolType) {
        this.context = context;
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(
                UVTMatcherInParams.class, UVTMatcherOutParams.class,
                MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    @Override
    public EnrollState isUserEnrolled() {
        // Always reports UNAVAILABLE, whatever PIN state is stored.
        return EnrollState.UNAVAILABLE;
    }

    @Override
    public boolean isUserIDValid(byte[] bytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void authenticateAsync(MatcherInParams inParams, final ICompletionCallback<MatcherOutParams> handler) {
        // Only the policy is read here: false-attempt limit, lockout period and probation period.
        PinDatabase.PinConfig config = new PinManager(inParams.getAAID(), this.context, null)
            .setCallerId(inParams.getCallerId())
            .setAppId(inParams.getAppId())
            .setKeyId(inParams.getKeyId())
            .setGlobalEnrollment(true)
            .getPinConfig();

        // The limits are set on the callback before getLockedState is read.
        long lockedTime = inParams.getAntiHammeringCallback()
            .setMaxFalseAttempts(config.maxFalseAttempts)
            .setLockoutPeriod(config.lockoutPeriod)
            .setProbationPeriod(config.probationPeriod)
            .getLockedState();
        // Any positive value counts as locked; zero or a negative value goes on to the PIN prompt.
        if(lockedTime > 0) { //locked
            // This is not an authenticator failure, so we send null as 1st parameter..
            handler.onComplete(null, new AsmException(Outcome.USER_LOCKOUT, "The Authenticator is locked"));
            return;
        }

        launchPinActivity(PinAction.IDENTIFY, inParams, handler);
    }

    @Override
    public void registerAsync(MatcherInParams inParams, final ICompletionCallback<MatcherOutParams> handler) {

        PinManager pinManager = new PinManager(inParams.getAAID(), this.context, null)
            .setGlobalEnrollment(true);

        // Example: with no PIN enrolled, the action is ENROLL and remove() runs before the UI
        // opens; with a PIN already enrolled, the action is REGISTER and nothing is removed.
        PinAction action = pinManager.isEnrolled() ? PinAction.REGISTER : PinAction.ENROLL;
        if(action == PinAction.ENROLL) {
            pinManager.remove();
        }

        launchPinActivity(action, inParams, handler);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams inParams) {

        // A null input gives an ERRORAUTH result, but a missing caller activity throws instead.
        if(inParams == null) {
            Logger.e("PINMatcher", "Invalid input params");
            return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
        }

        if(!inParams.getCallerActivityProxy().hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for openning PIN settings UI");
        }

        Intent intent = new Intent(context, PINActivity.class);
        intent.putExtra("ACTION", PinAction.MANAGE.ordinal());
        intent.putExtra("GLOBAL_ENROLLMENT", true);

        // This is the blocking variant, and the cast expects the proxy to return
        // MatcherSettingsOutParams.
        return (MatcherSettingsOutParams) inParams.getCallerActivityProxy().startActivityForResult(intent, inParams);
    }

    public final void launchPinActivity(final PinAction action, MatcherInParams inParams, ICompletionCallback<MatcherOutParams> handler) {

        // Wrong input types complete with an ERRORAUTH result and a null error. A missing activity
        // completes with a null result and an exception instead.
        if(!(inParams instanceof UVTMatcherInParams)) {
            Logger.e("PINMatcher", "Invalid input params, expected UVTMatcherInParams");
            handler.onComplete(new UVTMatcherOutParams(RESULT.ERRORAUTH,null,null,null), null);
            return;
        }

        if(!inParams.getCallerActivityProxy().hasActivity()) {
            handler.onComplete(null, new IllegalArgumentException("Caller Activity is required for openning PIN UI"));
            return;
        }

        Intent intent = new Intent(context, PINActivity.class);
        intent.putExtra("ACTION", action.ordinal());
        intent.putExtra("GLOBAL_ENROLLMENT", true);

        if (inParams.getExtensions() != null) {
            // Extensions are applied in order and unknown ids are ignored. The manage extension
            // replaces the requested action with MANAGE, and a repeated prompt keeps the last
            // value.
            for (Extension extension : inParams.getExtensions()) {
                switch (extension.id) {
                case "dorrotro.showWhenLocked":
                    intent.putExtra("KEY_SHOW_WHEN_LOCKED", true);
                    break;
                case "dorrotro.manageAuthenticator":
                    intent.removeExtra("ACTION");
                    intent.putExtra("ACTION", PinAction.MANAGE.ordinal());
                    break;
                case "dorrotro.prompt":
                    // The prompt data is URL-safe Base64 without padding. The decoded bytes become
                    // a String using the platform default charset.
                    intent.putExtra("KEY_PROMPT_TEXT", 
                        new String(Base64.decode(extension.data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
                    break;
                }
            }
        }

        // The proxy calls the handler once PINActivity returns.
        inParams.getCallerActivityProxy().startActivityForResultAsync(intent, inParams, handler);
    }
}
