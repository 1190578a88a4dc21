/*
 * Software-protected passcode authenticator that uses the capture fragments and counts either of
 * two stored passcode files as an enrolment. The same two file names appear in isEnrolled,
 * reenroll, getEncryptedFilenames and silent deregistration, so a new name has to be added to each
 * of them. A counter preference is cleared on every deregistration.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.capture.AuthenticatePasscodeFragment;
import com.qualevik.sdk.authenticator.capture.RegisterPasscodeFragment;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;

public class PasscodeAuthenticator extends AbstractAuthenticator {

    public PasscodeAuthenticator(final Context context, final CaptureFragmentFactory captureFragmentFactory) {
        super(context, captureFragmentFactory);
    }

    public int getVersionCode() {
        return 2;
    }

    public String getID() {
        return "f152a4f9-20c0-48e5-83a8-4b844317e99c";
    }

    public String getVersionName() {
        return "1.1.0.0";
    }

    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_authenticator_pin);
    }

    public String getName() {
        return "Daon Passcode";
    }

    public String getDescription() {
        return "Daon Passcode Authenticator";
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
        return Authenticator.Factor.PASSCODE;
    }

    protected Class<?> getDefaultAuthenticationFragment() {
        return AuthenticatePasscodeFragment.class;
    }

    protected Class<?> getDefaultRegistrationFragment() {
        return RegisterPasscodeFragment.class;
    }

    protected boolean isEnrolled() throws Exception {

        final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());

        // Either file alone counts as enrolled.
        return storage.exists("daon.passcode") || storage.exists("daon.passcode2");
    }

    @Override
    public boolean reenroll(String externalId) throws Exception {
        //Remove the stored passcode after a successful re-enrolment
        boolean ret = super.reenroll(externalId);
        if(ret) {
            final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());
            // Because || short-circuits, the second file is removed only when removing the first
            // reports false; the result is true if either removal reports true.
            ret = storage.remove("daon.passcode") || storage.remove("daon.passcode2");
        }
        return ret;
    }

    protected String[] getEncryptedFilenames() {
        // Also lists weak.codes, which isEnrolled, reenroll and deregister do not touch.
        return new String[]{
                "daon.passcode",
                "daon.passcode2",
                "weak.codes"};
    }

    public boolean deregister(final String userId,
                              final String externalId,
                              final boolean silentDeregistration) throws Exception {

        if (silentDeregistration) {
            final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());
            storage.remove("daon.passcode");
            storage.remove("daon.passcode2");
        }

        // The counter preference is cleared on every deregistration, silent or not, while the
        // passcode files are deleted only when silent.
        SharedPreference.remove(this.getContext(), "PREFS_DAON_PasscodeCounter");

        return super.deregister(userId, externalId, silentDeregistration);
    }

}
