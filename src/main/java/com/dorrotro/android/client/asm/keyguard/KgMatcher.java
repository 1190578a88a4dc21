/*
 * Performs user verification through the device lock screen. authenticateAsync and registerAsync
 * both call launchKeyguard, differing only in the isReg flag and the result handler.
 * launchKeyguard starts KgActivity through the caller's ActivityProxy. The RESULT it returns
 * travels through completeWithResult to onAuthenticateResult or onRegisterResult, which wrap it in
 * KSMatcherOutParams. Enrollment means a secure keyguard exists; settings always fail and every
 * user id is accepted.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

public class KgMatcher implements IMatcher {
    private static final String LOG_TAG = "KgMatcher";

    public final Context        context;
    public RESULT               mResult = RESULT.SUCCESS;

    public KgMatcher(Context appContext, ProtocolType protocolType){
        this.context = appContext;
    }

/* CALLBACKS */

    public static void completeWithResult(ICompletionCallback callback, Object result, Throwable error) {
        // Casts the untyped result to RESULT, so a value of any other type throws
        // ClassCastException. The error is passed through unchanged.
        callback.onComplete((RESULT) result, error);
    }

    /**
     * The incoming Throwable is not forwarded. The caller sees a null error, and failure shows
     * only as the match result inside KSMatcherOutParams.
     */
    public final void onAuthenticateResult(final ICompletionCallback<MatcherOutParams> callback,
                                      final IMatcher.RESULT result, Throwable error) {
        if (result != RESULT.SUCCESS) {
            Logger.e(LOG_TAG, "perform authentication failed.");
        }

        callback.onComplete(
                new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(result)
                        .createKSMatcherOutParams(context), null);
    }

    /**
     * Same wrapping as onAuthenticateResult; only the log message differs.
     */
    public final void onRegisterResult(final ICompletionCallback<MatcherOutParams> callback,
                                  final IMatcher.RESULT result, Throwable error) {
        if (result != RESULT.SUCCESS) {
            Logger.e(LOG_TAG, "perform registration failed.");
        }

        callback.onComplete(
                new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(result)
                        .createKSMatcherOutParams(context), null);
    }

    public final void launchKeyguard( final MatcherInParams mp, final boolean isReg,
                                 final ICompletionCallback callback ) {

        ActivityProxy   activityProxy = mp.getCallerActivityProxy();

        // Throws synchronously instead of reporting through the callback, so the caller must
        // supply a proxy that holds an Activity.
        if(!activityProxy.hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for openning KeyGuard UI");
        }

        Intent intent = new Intent(context, KgActivity.class);

        // KgActivity reads these extras. The flag selects the registration prompt, and any
        // non-null transaction text selects the transaction prompt.
        intent.putExtra("KEY_IS_REG_OPERATION", isReg);
        intent.putExtra("TRANSACTION_TEXT", mp.getTransText());

        if (mp.getExtensions() != null) {
            // Only the first "dorrotro.prompt" extension is used. Its data is URL-safe Base64
            // without padding or line wraps.
            for(Extension ext : mp.getExtensions()) {
                if (ext.id.equals("dorrotro.prompt")) {
                    // Decoded bytes become a String in the platform default charset. Data that is
                    // not valid Base64 makes decode throw IllegalArgumentException.
                    intent.putExtra("KEY_PROMPT_TEXT", new String(Base64.decode(ext.data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
                    break;
                }
            }
        }

        // The activity's outcome is forwarded raw to completeWithResult, which casts it to RESULT.
        activityProxy.startActivityForResultAsync(intent, null,
                (result, error) ->
                        completeWithResult(callback,  result, error));
    }

    @Override
    public void authenticateAsync(MatcherInParams mp, ICompletionCallback<MatcherOutParams> callback) {
        // The cast gives the lambda the RESULT type that the raw callback parameter of
        // launchKeyguard accepts.
        launchKeyguard(mp, false, (ICompletionCallback<RESULT>) (result, error) ->
                onAuthenticateResult(callback, result, error));
    }

    @Override
    public void registerAsync(MatcherInParams mp, ICompletionCallback<MatcherOutParams> callback) {
        launchKeyguard(mp, true, (ICompletionCallback<RESULT>) (result, error) ->
                onRegisterResult(callback, result, error));
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        // Pairs the UVT in/out parameter classes with the base settings parameter classes.
        return new MatcherDefinedParamsClassList(
            UVTMatcherInParams.class, UVTMatcherOutParams.class,
            MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams msParams) {
        // Every settings request fails with ERRORAUTH, whatever its input.
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    @Override
    public EnrollState isUserEnrolled() {
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        // ENROLLED whenever a secure lock screen is set. KgActivity makes the same check before
        // prompting.
        if (km.isKeyguardSecure()) {

            return EnrollState.ENROLLED;

        } else {

            return EnrollState.NOT_ENROLLED;
        }
    }

    @Override
    public boolean isUserIDValid(byte[] aUserId) {
        // Accepts any user id, including null or empty arrays.
        return true;
    }
}
