/*
 * Software-protected pattern authenticator that uses the capture fragments and counts either of
 * two stored pattern files as an enrolment. The two file names are shared by isEnrolled, reenroll,
 * getEncryptedFilenames and silent deregistration, so they must be kept in step. A pattern counter
 * preference is cleared on every deregistration.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.capture.AuthenticatePatternFragment;
import com.qualevik.sdk.authenticator.capture.RegisterPatternFragment;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;

public class PatternAuthenticator extends AbstractAuthenticator {

    public PatternAuthenticator(final Context context, final CaptureFragmentFactory captureFragmentFactory) {
        super(context, captureFragmentFactory);
    }

    public int getVersionCode() {
        return 2;
    }

    public String getID() {
        return "3db50d11-e0a8-4f34-9e49-7eb0399bc7c9";
    }

    public String getVersionName() {
        return "1.1.0.0";
    }

    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_authenticator_pattern);
    }

    public String getName() {
        return "Daon Pattern";
    }

    public String getDescription() {
        return "Daon Pattern Authenticator";
    }

    /**
     * Always supported: no device capability is checked.
     */
    public boolean isSupported() {
        return true;
    }

    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.PATTERN;
    }

    protected Class<?> getDefaultAuthenticationFragment() {
        return AuthenticatePatternFragment.class;
    }

    protected Class<?> getDefaultRegistrationFragment() {
        return RegisterPatternFragment.class;
    }

    protected boolean isEnrolled() throws Exception {

        final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());

        // Enrolled when either pattern file exists in this authenticator's enrolment storage.
        return storage.exists("daon.pattern") || storage.exists("daon.pattern2");
    }

    @Override
    public boolean reenroll(String externalId) throws Exception {
        //Delete the enrolled pattern after a successful re-enrolment
        boolean ret = super.reenroll(externalId);
        if(ret) {
            final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());
            // With ||, the second file is only removed if removing the first reports false; the
            // result is true when either removal reports true.
            ret = storage.remove("daon.pattern") || storage.remove("daon.pattern2");
        }
        return ret;
    }

    protected String[] getEncryptedFilenames() {
        // Exactly the two files that isEnrolled checks.
        return new String[]{
                "daon.pattern",
                "daon.pattern2"};
    }

    public boolean deregister(final String userId,
                              final String externalId,
                              final boolean silentDeregistration) throws Exception {

        // Only a silent deregistration deletes the pattern files.
        if (silentDeregistration) {
            final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());
            storage.remove("daon.pattern");
            storage.remove("daon.pattern2");
        }

        // Cleared whether or not the deregistration is silent, before the superclass runs.
        SharedPreference.remove(this.getContext(), "PREFS_DAON_PatternCounter");

        return super.deregister(userId, externalId, silentDeregistration);
    }

}
