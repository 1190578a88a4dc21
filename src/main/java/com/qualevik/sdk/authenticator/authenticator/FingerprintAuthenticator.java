/*
 * Hardware-protected fingerprint authenticator that adds silent registration and key alias
 * bookkeeping to the silent authenticator base. register sets the registering flag, and
 * authenticate and both fragment getters clear it; isSilentRegistration reads the flag, so silent
 * options only count during register. A silent registration skips the capture fragment: it
 * prepares the registration, then creates a key under the alias from getAuthKeyAlias, which works
 * the alias out from shared preferences and the EC key store and caches its choices there. Silent
 * deregistration deletes the legacy, current and fingerprint2 key entries and clears the three
 * alias preferences.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.capture.AuthenticateFingerprintFragment;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.qualevik.sdk.authenticator.capture.RegisterFingerprintFragment;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;
import com.qualevik.sdk.device.IXAFactor;
import com.qualevik.sdk.device.IXAFingerprintFactor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.util.UUID;

public class FingerprintAuthenticator extends SilentAuthenticator {

    /**
     * Options given at construction, possibly null; createKeys is the only reader, for the
     * platform-API-only flag.
     */
    private Bundle options;
    /**
     * Set true at the start of register and reset to false by authenticate and both fragment
     * getters; isSilentRegistration returns false whenever it is false.
     */
    private boolean registering;

    public FingerprintAuthenticator(final Context context, final CaptureFragmentFactory captureFragmentFactory, Bundle options) {
        super(context, captureFragmentFactory);
        this.options = options;
    }

    public int getVersionCode() {
        return 2;
    }

    public String getID() {
        return "0749093b-c359-4304-b07d-dc786a76a31a";
    }

    public String getVersionName() {
        return "1.1.0.0";
    }

    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_authenticator_fingerprint);
    }

    public String getName() {
        return "Daon Fingerprint";
    }

    public String getDescription() {
        return "Daon Fingerprint Authenticator";
    }

    public boolean isSupported() {
        // Passes the createKeys flags, 32 or 0, so the support check sees the platform-API-only
        // option.
        return IXAFingerprintFactor.isSupported(this.getContext(), createKeys());
    }

    public Authenticator.Protection getProtection() {
        return Authenticator.Protection.HARDWARE;
    }

    public Authenticator.Factor getFactor() {
        return Authenticator.Factor.FINGERPRINT;
    }

    protected Class<?> getDefaultAuthenticationFragment() {
        return AuthenticateFingerprintFragment.class;
    }

    protected Class<?> getDefaultRegistrationFragment() {
        return RegisterFingerprintFragment.class;
    }

    protected boolean isEnrolled() {
        // Enrolment is decided by the fingerprint factor, not by enrolment storage files as in the
        // passcode and pattern authenticators.
        return IXAFingerprintFactor.hasRegisteredFinger(this.getContext());
    }

    protected String[] getEncryptedFilenames() {
        return new String[]{};
    }

    /**
     * Never rethrows, even when getKeyStore2 fails: a KeyStoreException is logged as a short
     * warning, and any other exception with its message and full stack trace, so deregister can go
     * on removing the remaining aliases.
     */
    protected static void removeKey2(Context context, String alias) throws Exception {
        try {
            SecureKeyStore kst2 = getKeyStore2(context);

            kst2.removeKey(alias);

        } catch (KeyStoreException e) {
            Log.w("DAON", "Failed to remove " + alias + " probably because it has been invalidated by the OS");

        } catch (Exception e) {

            Log.w("DAON", "Failed to remove " + alias + ". " + e.getMessage());

            // Renders the stack trace into a string so it can be passed to Log.w.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.w("DAON", errors.toString());
        }
    }

    /**
     * Works out the alias in order: a nonzero AuthKeyVersion wins; otherwise a cached or freshly
     * checked df2Mode flag selects the fixed fingerprint2 alias; otherwise the stored AuthKeyAlias
     * is used, or a new random one is generated and saved.
     */
    public static String getAuthKeyAlias(final Context context) {
        String aka;

        int akv = SharedPreference.getInt(context, "AuthKeyVersion");
        boolean df2;
        if (akv == 0) {
            //If there is no AKV check whether DF2 is present
            Log.d("DAON", "No AKV");

            //Use of DF2 is cached in the shared preferences
            String df2Str = SharedPreference.getString(context, "df2Mode");
            if (df2Str != null) {
                df2 = Boolean.parseBoolean(df2Str);
                Log.d("DAON", "DF2 flag: " + df2);
            } else {
                Log.d("DAON", "No DF2 flag. Flag whether DF2 is present.");

                // With no cached flag, the EC key store is queried once and the answer is written
                // to df2Mode, so later calls skip the key store.
                try {
                    SecureKeyStore kst2 = getKeyStore2(context);
                    df2 = kst2.hasKey("daon.fingerprint2");
                } catch (Exception e) {
                    //If reading from the keystore throws, presume the keystore entry is bad
                    Log.w("DAON", "Failed to check for " + "daon.fingerprint2" + " in key store: " + e.getMessage() + ". Presume key store entry corrupted.");
                    df2 = false;
                }

                Log.d("DAON", "Write DF2 flag: " + df2);
                SharedPreference.putString(context, "df2Mode", Boolean.toString(df2));
            }

            if (df2) {
                aka = "daon.fingerprint2";
                Log.d("DAON", "Return AKA: " + aka);
            } else {
                aka = SharedPreference.getString(context, "AuthKeyAlias");
                // With no stored alias, generateAuthKeyAlias creates and saves one, so the next
                // call returns the same value.
                if (aka == null) {
                    aka = generateAuthKeyAlias(context);
                }
                Log.d("DAON", "Return AKA:" + aka);
            }
        } else {
            // Worked example: a stored version of 3 yields the fixed fingerprint prefix with 3
            // appended, and df2Mode and AuthKeyAlias are not read.
            aka = "daon.fingerprint" + akv;
            Log.d("DAON", "AKV found. Return AKA: " + aka);
        }

        return aka;
    }

    /**
     * Starts a fresh alias: a random UUID is stored as AuthKeyAlias, the version is removed and
     * df2Mode is forced to false, so the next getAuthKeyAlias takes the stored-alias branch and
     * returns this UUID, provided the removed version reads back as 0.
     */
    public static String generateAuthKeyAlias(final Context context) {
        String aka = UUID.randomUUID().toString();
        Log.d("DAON", "write aka:" + aka);
        SharedPreference.remove(context, "AuthKeyVersion");
        SharedPreference.putString(context, "df2Mode", "false");
        SharedPreference.putString(context, "AuthKeyAlias", aka);
        return aka;
    }

    /**
     * Get the EC secure key store instance
     */
    protected static SecureKeyStore getKeyStore2(final Context context) throws SecurityFactoryException {
        // The key store is requested with the EC algorithm property; both the alias check and key
        // removal go through this instance.
        final Bundle ksProps = new Bundle();

        ksProps.putString("key.property.algorithm",
                "EC");

        return SecureStorageFactory.getKeyStoreInstance(
                context,
                ksProps);
    }

    @Override
    public void authenticate(final Authenticator.KeyInfo[] keys, final Bundle extensions, final Authenticator.AuthenticatorCallback callback) throws Exception {
        // Clears the flag so silent options in the extensions cannot make getReenrollExtension
        // return false during authentication.
        this.registering = false;
        super.authenticate(keys, extensions, callback);
    }

    protected CaptureFragment getRegistrationFragment(final Class<?> fragmentClass, final String userId, final Bundle extensions, final Authenticator.AuthenticatorCallback callback) throws Exception {
        this.registering = false;
        return super.getRegistrationFragment(fragmentClass, userId, extensions, callback);
    }

    protected CaptureFragment getAuthenticationFragment(final Class<?> fragmentClass, final Authenticator.KeyInfo[] keys, final Bundle extensions, final Authenticator.AuthenticatorCallback callback) throws Exception {
        this.registering = false;
        return super.getAuthenticationFragment(fragmentClass, keys, extensions, callback);
    }

    @Override
    protected boolean getReenrollExtension(final Bundle extensions) {
        // False only for a silent registration; after authenticate resets the flag it is always
        // true.
        return !isSilentRegistration(extensions);
    }

    /**
     * Determines whether the app has requested a registration without capture capability
     *
     * @param extensions the registration extensions holding the silent options
     * @return true if a silent registration
     */
    private boolean isSilentRegistration(final Bundle extensions) {
        // Needs the registering flag plus either the silent.registration or the silent extension
        // parsed as true.
        return registering &&
                (getBooleanOption(extensions, "silent.registration", false) ||
                        (getBooleanOption(extensions, "silent", false))
                );
    }

    /**
     * Parses a string extension with Boolean.valueOf, so any value other than true, ignoring case,
     * gives false; a null bundle or missing key gives the default.
     */
    private boolean getBooleanOption(final Bundle extensions, final String key, boolean defaultValue) {
        if (extensions != null) {
            String value = extensions.getString(key);
            if (value != null) {
                return Boolean.valueOf(value);
            }
        }
        return defaultValue;
    }

    /**
     * Creates the fingerprint key for the current alias. If the existing key cannot be recovered,
     * a new alias is generated and the key is created again.
     */
    private void createFingerprintKey(final Bundle extensions) throws Exception {
        // Worked example: the base spec 28 becomes 92 when enrollment.invalidate is absent or
        // true, and stays 28 for any other string.
        int keySpec = 28;
        //Add the invalidation flag unless the app turned it off
        if (getBooleanOption(extensions, "enrollment.invalidate", true)) {
            keySpec += 64;
        }

        // The IXAFactor instance is not kept; on UnrecoverableKeyException a new alias is
        // generated and construction is retried once under it, and a second failure propagates.
        try {
            new IXAFactor(this.getContext(), getAuthKeyAlias(this.getContext()), null, keySpec, null);
        } catch (UnrecoverableKeyException e) {
            generateAuthKeyAlias(this.getContext());

            new IXAFactor(this.getContext(), getAuthKeyAlias(this.getContext()), null, keySpec, null);
        }
    }

    /**
     * Returns 32 when "com.qualevik.finger.platformApiOnly" is "true", and 0 otherwise, including when
     * no options bundle was given.
     */
    private int createKeys() {
        boolean platformOnly = false;
        if (options != null) {
            String platformOnlyStr = options.getString("com.qualevik.finger.platformApiOnly");
            if (platformOnlyStr != null) {
                platformOnly = Boolean.valueOf(platformOnlyStr);
            }
        }

        // This local shadows the options field.
        int options = 0;
        if (platformOnly) {
            options += 32;
        }

        return options;
    }

    public void register(final String userId, Bundle extensions, final Authenticator.AuthenticatorCallback callback) throws Exception {
        // Set before the silent check, which reads this flag.
        this.registering = true;
        //If a silent registration (i.e. no fingerprint capture step)
        if (isSilentRegistration(extensions)) {
            //Set up the enrolment storage with the requested key store order
            if (!isEnrolled()) {
                StorageUtils.updateEnrolmentStorage(getContext(), getID(), getKeyStoreOrderExtension(extensions));
            }
            // Runs before both outcomes, so the error report below also follows a prepared
            // registration.
            prepareRegistration(userId, extensions, callback);
            //Abort with an error if no fingerprints are enrolled on the device
            if (isEnrolled()) {
                createFingerprintKey(extensions);
                finishRegistration();
            } else {
                // Reports code 1001 with the no-prints message and creates no key.
                this.reportResult(true, 1001, this.getContext().getString(R.string.error_no_prints));
            }

            // A silent registration never reaches the superclass capture flow.
            return;
        }

        super.register(userId, extensions, callback);
    }

    public boolean deregister(String userId, String externalId, boolean silentDeregistration) throws Exception {
        if (silentDeregistration) {
            //Delete the old v1 key and the new key
            //If the alias is not daon.fingerprint2, remove that key as well
            removeKey2(this.getContext(), "daon.fingerprint");
            // The alias is worked out before the preferences are cleared below; doing so can write
            // df2Mode or a new AuthKeyAlias, which are then removed too.
            String keyAlias = getAuthKeyAlias(this.getContext());
            removeKey2(this.getContext(), keyAlias);
            // Skips a second removal of the fingerprint2 entry when it is the current alias.
            if (!keyAlias.equals("daon.fingerprint2")) {
                removeKey2(this.getContext(), "daon.fingerprint2");
            }
            // With all three preferences gone, the next getAuthKeyAlias queries the key store
            // again.
            SharedPreference.remove(this.getContext(), "AuthKeyVersion");
            SharedPreference.remove(this.getContext(), "AuthKeyAlias");
            SharedPreference.remove(this.getContext(), "df2Mode");
        }
        return super.deregister(userId, externalId, silentDeregistration);
    }
}
