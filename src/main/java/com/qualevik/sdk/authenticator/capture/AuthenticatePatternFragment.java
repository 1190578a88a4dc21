/*
 * Authenticates a drawn pattern. onCreateView creates the PatternCollect view, builds parameters
 * from the extensions and inflates the layout that hosts it. start then begins capture in
 * authenticate mode, passing this fragment, which is both the pattern manager and the result
 * receiver. validate compares the pattern against enrolment storage: first a stored plain pattern,
 * then a salted scrypt hash. Results then either clear the failure counter and complete, or count
 * a failure toward a lock.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.pattern.IPasscodeManager;
import com.qualevik.sdk.authenticator.pattern.PatternCollect;
import com.qualevik.sdk.authenticator.pattern.PatternParameters;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.lambdaworks.crypto.SCrypt;

import java.util.Arrays;

public class AuthenticatePatternFragment extends CaptureFragment implements IPasscodeManager,
        PatternCollect.PatternCollectResultReceiver {

    /**
     * Created in onCreateView before createView adds it to the layout; start needs it to exist.
     */
    private PatternCollect patternCollect;
    /**
     * This default is replaced by parameters built from the extensions in onCreateView.
     */
    private PatternParameters parameters = new PatternParameters();
    private Delay fragmentFinishDelay = Delay.DEFAULT;

    @Override
    public void store(String passcode) {
        // Patterns are never stored during authentication, so any call throws.
        throw new RuntimeException("This pattern cannot be stored during authentication");
    }

    /**
     * Returns true on a plain match; otherwise the stored hash value must decode to at least 96
     * bytes, 64 of salt and then 32 of scrypt hash.
     */
    private boolean matchesPattern(String pattern) {
        String storedPattern;
        String storedPatternHashBase64;
        try
        {
            storedPattern = StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID()).read("daon.pattern");

            // A stored plain pattern that differs does not reject the pattern; the hashed form is
            // still checked.
            if (storedPattern != null && storedPattern.equals(pattern)) {
                return true;
            }

            storedPatternHashBase64 = StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID()).read("daon.pattern2");

            if (storedPatternHashBase64 != null) {
                byte[] bytesWithSaltAndHash = Base64.decode(storedPatternHashBase64, Base64.DEFAULT);
                byte[] salt = new byte[64];
                byte[] scryptHash = new byte[32];

                // Decoded data shorter than 96 bytes makes arraycopy throw, and the pattern is
                // then treated as not matching.
                System.arraycopy(bytesWithSaltAndHash, 0, salt, 0, salt.length);
                System.arraycopy(bytesWithSaltAndHash, salt.length, scryptHash, 0, scryptHash.length);

                // scrypt here uses N=64, r=4, p=1 and a 32-byte output, matching the stored hash
                // length; the pattern bytes use the platform default charset.
                byte[] comparableScryptHash = SCrypt.scrypt(pattern.getBytes(), salt, 64, 4, 1, 32);

                return Arrays.equals(scryptHash, comparableScryptHash);
            }
        } catch (Exception e) {
            // Any storage or hashing error shows its message and counts as a mismatch.
            showMessage("Exception occurred while attempting to validate the pattern.  "
                    + "Exception: " + e.getMessage(), false);
            return false;
        }

        // With neither stored form present, no pattern matches.
        return false;
    }

    protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.daon_authenticate_pattern, container, false);

        final ViewGroup frame = layout.findViewById(R.id.layout);
        // Without the frame the pattern view is never attached to the layout.
        if (frame != null) {
            frame.addView(patternCollect);
        }

        return layout;
    }

    @Override
    protected String getCounterStorageId() {
        // The same preference key is removed when a pattern is verified, which resets the failure
        // count.
        return "PREFS_DAON_PatternCounter";
    }

    public Delay getFragmentFinishDelay() {
        return fragmentFinishDelay;
    }

    protected PatternParameters getParameters(){
        return parameters;
    }

    protected PatternCollect getPatternCollect(){
        return patternCollect;
    }

    @Override
    protected void onAttempt(int attempt, boolean lastAttempt) {
        if (lastAttempt) {
            showMessage(R.string.pattern_verify_warning, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        patternCollect = new PatternCollect(getContext(), null);

        Bundle extensions = getExtensions();
        parameters = new PatternParameters(extensions);

        ViewGroup layout = createView(inflater, container, savedInstanceState);
        // Parameters are applied to the view after the layout is built.
        patternCollect.setParameters(parameters);

        return layout;
    }

    @Override
    public void onPatternCollectResult(PatternCollect.PatternCollectResult result) {
        // Results from other modes are ignored; a cancel only shows a message and counts no
        // failure.
        if (result.getMode() == PatternCollect.Mode.AUTHENTICATE) {
            switch (result.getStatus()) {
                case VERIFIED:
                    SharedPreference.remove(getContext(),
                            "PREFS_DAON_PatternCounter");
                    completeCaptureAndRegisterKeys(R.string.pattern_verify_complete,
                            R.string.pattern_verify_failed, getFragmentFinishDelay());
                    return;
                case CANCELLED:
                    showMessage(R.string.pattern_verify_user_cancelled, false);
                    return;
                case NOT_VERIFIED:
                    showMessage(R.string.pattern_verify_failed, false);
                    Bundle error = new Bundle();
                    // The error code is the ordinal of the NOT_VERIFIED status, not a fixed
                    // number.
                    error.putInt("errorCode", result.getStatus().ordinal());
                    incrementFailuresAndCheckForLock(error, getFragmentFinishDelay());
                    return;
            }
        }
    }

    public void setFragmentFinishDelay(Delay delay){
        this.fragmentFinishDelay = delay;
    }

    @Override
    protected void start() {
        // Capture begins in authenticate mode with the parameters read in onCreateView.
        patternCollect.startCapture(PatternCollect.Mode.AUTHENTICATE, this, parameters, this);
    }

    @Override
    public boolean validate(String pattern) {
        return matchesPattern(pattern);
    }

}
