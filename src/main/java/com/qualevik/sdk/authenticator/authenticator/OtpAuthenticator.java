/*
 * Software-protected offline OTP authenticator whose enrolment is a single data file kept in
 * enrolment storage. Registration, and authentication unless the otpTransactionUI extension is
 * true, run without a capture fragment: OtpAuthenticationHelper does the work and its result
 * bundle is merged into the info extensions before finishRegistration or reportResult. With
 * otpTransactionUI true, authentication goes through the superclass flow, whose default fragment
 * here is OOTPFragment.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.capture.OOTPFragment;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.otp.OtpAuthenticationHelper;
import com.qualevik.sdk.authenticator.util.BundleUtils;

public class OtpAuthenticator extends SilentAuthenticator {

    public OtpAuthenticator(final Context context, final CaptureFragmentFactory captureFragmentFactory) {
        super(context, captureFragmentFactory);
    }

    public int getVersionCode() {
        return 1;
    }

    public String getID() {
        return "c9c8b326-1238-11e8-b642-0ed5f89f718b";
    }

    public String getVersionName() {
        return "1.0.0.0";
    }

    @Override
    public String getName() {
        return "Daon Offline OTP";
    }

    public String getDescription() {
        return "Daon Offline OTP Authenticator";
    }

    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.SOFTWARE;
    }

    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.OTP;
    }

    protected Class<?> getDefaultAuthenticationFragment() {
        return OOTPFragment.class;
    }

    protected Class<?> getDefaultRegistrationFragment() {
        return OOTPFragment.class;
    }

    protected boolean isEnrolled() throws Exception {

        // Enrolled means the OTP data file exists in this authenticator's enrolment storage.
        final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());

        return storage.exists("daon.otp.data");
    }

    protected String[] getEncryptedFilenames() {
        // The same file name that isEnrolled checks and silent deregistration removes.
        return new String[]{"daon.otp.data"};
    }

    @Override
    protected boolean getReenrollExtension(final Bundle extensions) {
        // Also decides in authenticate whether to use the superclass UI flow; defaults to false.
        return BundleUtils.getBooleanOr(extensions, "otpTransactionUI", false);
    }

    @Override
    public void authenticate(final Authenticator.KeyInfo[] userKeys,
                             final Bundle extensions,
                             final Authenticator.AuthenticatorCallback callback) throws Exception {

        if(getReenrollExtension(extensions)) {
            super.authenticate(userKeys, extensions, callback);
            return;
        }

        // Silent path: begins authentication, merges the helper's result extensions, called with a
        // null last argument, then reports with false, code 0 and no message.
        this.beginAuthentication(userKeys,
                extensions,
                callback);

        final OtpAuthenticationHelper helper = new OtpAuthenticationHelper();

        this.getInfoExtensions().putAll(helper.authenticate(this.getContext(), this.getID(), extensions, null));

        this.reportResult(false,0, null);
    }

    public void register(final String userId,
                         final Bundle extensions,
                         final Authenticator.AuthenticatorCallback callback) throws Exception {

        // Storage settings are applied only before the first enrolment, so an existing data file
        // keeps its storage.
        if (!this.isEnrolled()) {
            StorageUtils.updateEnrolmentStorage(this.getContext(), this.getID(), this.getKeyStoreOrderExtension(extensions));
        }

        this.prepareRegistration(userId,
                extensions,
                callback);

        //Data and keys are registered so complete

        final OtpAuthenticationHelper helper = new OtpAuthenticationHelper();

        // The helper's registration result must be in the info extensions before
        // finishRegistration runs.
        this.getInfoExtensions().putAll(helper.register(this.getContext(), this.getID(), extensions));

        this.finishRegistration();
    }

    public boolean deregister(final String userId,
                              final String externalId,
                              final boolean silentDeregistration) throws Exception {

        // Only a silent deregistration deletes the OTP data file; the superclass runs either way.
        if (silentDeregistration) {
            final Storage storage = StorageUtils.getEnrolmentStorage(this.getContext(), this.getID());
            storage.remove("daon.otp.data");
        }

        return super.deregister(userId, externalId, silentDeregistration);
    }

}
