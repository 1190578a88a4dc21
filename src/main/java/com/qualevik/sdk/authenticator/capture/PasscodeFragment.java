/*
 * Base class for passcode screens: subclasses supply the view and call registerPasscode or
 * authenticatePasscode with the text entered. For a STANDARD authenticator, enrolment stores a
 * salted scrypt hash locally and verification compares against it. Other types enrol through an
 * SRP processor payload, and ADOS verification does too; the server's reply is later checked in
 * validateAdosSuccessResponse for mutual authentication. Local mismatches go to the failure
 * counter, which uses the key returned by getCounterStorageId and is cleared on a match. Length,
 * keyboard and weak-code rules come from a restrictions manager created each time the view is
 * built.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.srp.Processor;
import com.qualevik.sdk.authenticator.srp.ProcessorFactory;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.lambdaworks.crypto.SCrypt;

import java.security.SecureRandom;
import java.util.Arrays;

public abstract class PasscodeFragment extends CaptureFragment {

    /**
     * This delay is passed to every completion and failure path in this class that takes one.
     */
    private Delay finishDelay = Delay.DEFAULT;

    /**
     * NO_MATCH's ordinal, 2, is sent as errorCode, so reordering these constants changes that
     * value.
     */
    protected enum MatchResult {
        MATCH_ON_SERVER,
        EMPTY_PASSCODE,
        NO_MATCH,
        MATCH,
        MATCH_FAILED
    }

    private IPasscodeRestrictionsManager restrictionsManager;
    /**
     * Kept after the payload is created so that validateAdosSuccessResponse can check the server's
     * reply with the same processor; it stays null for local passcodes.
     */
    private Processor srpClient;

    private void enrolPasscode(String passcode) throws Exception {
        if (getType() == Authenticator.Type.STANDARD) {
            storePasscodeHash(passcode);
            completeRegistration(getRegistrationCompleteMessageId(), getRegistrationFailedMessageId(), getFragmentFinishDelay());
        } else {
            // Send the passcode payload for server-side enrolment / registration
            srpClient = ProcessorFactory.getProcessor(getAuthenticatorID());
            // The true flag marks enrolment; verification passes false.
            byte[] payload = srpClient.createPayload(passcode, this, true);
            completeCaptureAndRegisterKeys(payload,
                    getRegistrationCompleteMessageId(), getRegistrationFailedMessageId(), getFragmentFinishDelay());
        }
    }

    /**
     * Draws 64 random salt bytes and runs scrypt with N=64, r=4, p=1 to get a 32-byte hash.
     * getBytes uses the platform default charset, which matchesPasscode also relies on when it
     * recomputes the hash.
     */
    private void storePasscodeHash(String passcode) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[64];
        random.nextBytes(salt);
        byte[] hash = SCrypt.scrypt(passcode.getBytes(), salt, 64, 4, 1, 32);

        // The 96-byte record holds the salt in bytes 0–63 and the hash in bytes 64–95;
        // matchesPasscode splits it at the same offsets.
        byte[] saltAndHash = new byte[96];
        System.arraycopy( salt, 0, saltAndHash, 0, salt.length );
        System.arraycopy(hash, 0, saltAndHash, salt.length, hash.length);
        StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID()).write("daon.passcode2", Base64.encodeToString(saltAndHash, Base64.DEFAULT));
    }

    private MatchResult verifyPasscode(String passcode) throws Exception {
        // A null or empty passcode returns EMPTY_PASSCODE without touching the counter or
        // completing the capture, leaving the caller to react.
        if (passcode != null && passcode.length() != 0) {
            MatchResult matchResult = null;

            // For ADOS the match is decided by the server, so the local result is MATCH_ON_SERVER.
            if (getType() == Authenticator.Type.ADOS) {
                reportAuthenticationInProgress();
                // Send the passcode payload for verification on the server
                srpClient = ProcessorFactory.getProcessor(getAuthenticatorID());
                byte[] payload = srpClient.createPayload(passcode, this, false);
                completeCaptureAndRegisterKeys(payload,
                        getAuthenticationCompleteMessageId(), getAuthenticationFailedMessageId(), getFragmentFinishDelay());
                matchResult = MatchResult.MATCH_ON_SERVER;
            }
            else if (matchesPasscode(passcode)) {
                // reset the failure counter
                SharedPreference.remove(getContext(), "PREFS_DAON_PasscodeCounter");
                completeCaptureAndRegisterKeys(getAuthenticationCompleteMessageId(), getAuthenticationFailedMessageId(), getFragmentFinishDelay());
                matchResult = MatchResult.MATCH;
            }
            else {
                Bundle details = new Bundle();
                matchResult = MatchResult.NO_MATCH;
                // errorCode carries 2, the ordinal of NO_MATCH, into the failure-counter handling.
                details.putInt("errorCode", matchResult.ordinal());
                incrementFailuresAndCheckForLock(details, getFragmentFinishDelay());
            }
            return matchResult;
        } else {
            return MatchResult.EMPTY_PASSCODE;
        }
    }

    /**
     * Two stored forms are accepted. A plain value under the first key is compared directly.
     * Otherwise the salt-and-hash record is recomputed with the same scrypt parameters and
     * compared with Arrays.equals. If neither form is present, the result is false.
     */
    private boolean matchesPasscode(String passcode) throws Exception {
        String verificationCode = StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID()).read("daon.passcode");
        if (verificationCode != null && passcode.equals(verificationCode)) {
            return true;
        } else {
            String saltAndHashStr = StorageUtils.getEnrolmentStorage(getContext(), getAuthenticatorID()).read("daon.passcode2");
            if (saltAndHashStr != null) {
                byte[] saltAndHash = Base64.decode(saltAndHashStr, Base64.DEFAULT);
                byte[] salt = new byte[64];
                byte[] hash = new byte[32];
                System.arraycopy(saltAndHash, 0, salt, 0, salt.length);
                System.arraycopy(saltAndHash, salt.length, hash, 0, hash.length);
                byte[] checkHash = SCrypt.scrypt(passcode.getBytes(), salt, 64, 4, 1, 32);
                if (Arrays.equals(hash, checkHash)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any exception during verification, including SRP or storage errors, fails the capture with
     * fault 2001 and returns MATCH_FAILED.
     */
    protected MatchResult authenticatePasscode(String passcode) {
        try {
            return verifyPasscode(passcode);
        } catch (Exception e) {
            reportCaptureFailed(e, getAuthenticationFailedMessageId());
            captureFailed(2001, e.getMessage(), getFragmentFinishDelay());
            return MatchResult.MATCH_FAILED;
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected int getAuthenticationCompleteMessageId() {
        return R.string.passcode_verify_complete;
    }

    protected int getAuthenticationFailedMessageId() {
        return R.string.passcode_verify_failed;
    }

    @Override
    protected String getCounterStorageId() {
        return "PREFS_DAON_PasscodeCounter";
    }

    public Delay getFragmentFinishDelay() {
        return finishDelay;
    }

    protected IPasscodeRestrictionsManager getPasscodeRestrictionsManager() {
        return restrictionsManager;
    }

    protected int getRegistrationCompleteMessageId() {
        return R.string.passcode_enroll_complete;
    }

    protected int getRegistrationFailedMessageId() {
        return R.string.passcode_enroll_failed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The restrictions manager is rebuilt before each view is created, so createView sees
        // limits taken from the current extensions.
        readExtensions();
        return createView(inflater, container, savedInstanceState);
    }

    protected void readExtensions() {
        // A subclass that overrides readExtensions replaces this default manager.
        setPasscodeRestrictionsManager(new PasscodeRestrictionsManager(this));
    }

    /**
     * Returns true when enrolment raised no exception; a failure reports fault 2002 and returns
     * false.
     */
    protected boolean registerPasscode(String passcode) {
        try {
            reportRegistrationInProgress();
            enrolPasscode(passcode);
            return true;
        } catch (Exception e) {
            reportCaptureFailed(e, getRegistrationFailedMessageId());
            captureFailed(2002, e.getMessage(), getFragmentFinishDelay());
            return false;
        }
    }

    protected void reportAuthenticationInProgress() {
        showMessage(R.string.passcode_verify, false);
    }

    protected void reportRegistrationInProgress() {
        showMessage(R.string.passcode_enroll, false);
    }

    public void setFragmentFinishDelay(Delay delay) {
        this.finishDelay = delay;
    }

    protected void setPasscodeRestrictionsManager(IPasscodeRestrictionsManager manager) {
        restrictionsManager = manager;
    }

    @Override
    protected boolean validateAdosSuccessResponse(Bundle responseExtensions) {
        // If no SRP exchange took place, the response is accepted. Otherwise a failed verify
        // rejects it and writes "1004" as authStatusCode into the same bundle the caller passed
        // in.
        boolean retval = true;

        if ((srpClient != null) && (!srpClient.verify(this, responseExtensions))) {
            retval = false;
            Log.e("DAON", "SRP passcode mutual authentication failed");
            responseExtensions.putString("authStatusCode", "1004");
        }

        return retval;
    }
}
